/*
 * Feeds a ListView with product search suggestions held as ProductSearchEntity objects, one row
 * per entry, using the recent-search row layout. getView inflates a row only when no recycled view
 * is offered, caches the row's child views in a ViewHolder stored as the row's tag, and then binds
 * the entry's name and an identifier. Whether the search icon shows is fixed at construction by
 * showSearchMed and applied once per inflated row.
 */
package com.RalriMex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.RalriMex.NewUi.FontelloIconTextView;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.R;
import com.RalriMex.model.ProductSearchEntity;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SearchAdapterCategory extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Backing list read by getCount, getItem and getView; the constructor stores the caller's list
	 * reference, so positions always index straight into that list.
	 */
	private List<ProductSearchEntity> mSubcategories ;
	/**
	 * Overwritten on every getView call, so it only ever holds the entry bound most recently.
	 */
	private ProductSearchEntity subcategory ;
	Context context;
	 View view;
	 boolean showSearchMed=false;
	 String activityName;


	public SearchAdapterCategory(Context context, List<ProductSearchEntity> subcategories,boolean showSearchMed) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSubcategories = subcategories;
		this.showSearchMed=showSearchMed;
		activityName=context.getClass().getSimpleName();
		this.context=context;

	}

	public int getCount() {
		return mSubcategories.size();
	}

	public Object getItem(int position) {
		return mSubcategories.get(position);
	}

	public long getItemId(int position) {
		// The row id is just the position, so an id follows the slot and not the entry when the
		// list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A ViewHolder keeps references to children views to avoid unnecessary calls
		// to findViewById() on each row.
		ViewHolder holder;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_view_item_search_recent, parent, false);
			
			holder = new ViewHolder();
			holder.text = convertView.findViewById(R.id.search_text);
			holder.tv_catrgory=convertView.findViewById(R.id.MedicineType);
			holder.view=convertView.findViewById(R.id.view);
			holder.ParentType=convertView.findViewById(R.id.ParentType);
			holder.search_imageLayout=convertView.findViewById(R.id.search_imageLayout);
			holder.manufacturerName=convertView.findViewById(R.id.manufacturerName);
			holder.search_image=convertView.findViewById(R.id.search_image);
			holder.search_icon=convertView.findViewById(R.id.search_icon);
			holder.productId=convertView.findViewById(R.id.productId);
			// Visibility is set only when a row is inflated, and recycled rows keep it; this works
			// because showSearchMed is never changed after construction.
			if(showSearchMed)
			{
				holder.search_icon.setVisibility(View.VISIBLE);
			}else{
				holder.search_icon.setVisibility(View.GONE);
			}
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Bind the data efficiently with the holder.
		subcategory = mSubcategories.get(position);
	
		// The type label is filled but kept hidden, so Type travels with the row without being
		// displayed.
		holder.tv_catrgory.setVisibility(View.GONE);
		holder.tv_catrgory.setText(subcategory.Type);
		holder.text.setText(subcategory.Name);
		
		// Generic entries put GenericCode into the id view, and every other type, blank or null
		// included, puts Id there. For example Type "GenericMaster" matches because the comparison
		// ignores case.
		if (!StringUtils.isBlank(subcategory.Type) && subcategory.Type.equalsIgnoreCase("genericmaster")) {
			holder.productId.setText(subcategory.GenericCode);
		
		}else{
			holder.productId.setText(subcategory.Id);
			
		}
		
		return convertView;
	}

	private static class ViewHolder {
		public RobotoTextView text;
		public View icon;
		TextView tv_catrgory;
		View view;
		TextView ParentType;
		RelativeLayout search_imageLayout;
		TextView manufacturerName;
		ImageView search_image;
		FontelloIconTextView search_icon;
		TextView productId;

	
	}

}
