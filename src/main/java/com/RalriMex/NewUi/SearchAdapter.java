/*
 * Supplies list rows for search results from a list of SearchMedicineEntity objects. getCount,
 * getItem and getItemId expose that list by position. getView inflates a row or reuses a recycled
 * one, caching its child views in a ViewHolder stored as the row's tag, and then fills it from the
 * entity at that position. The simple class name of the hosting context picks the row content. For
 * "Articles" the row shows only the tag text. Otherwise it shows categories, manufacturer, name,
 * admin comment, price, id, the entity as JSON and its first image.
 */
package com.RalriMex.NewUi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.RalriMex.R;
import com.RalriMex.model.Categories;
import com.RalriMex.model.SearchMedicineEntity;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SearchAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<SearchMedicineEntity> mSearchResults;
	/**
	 * Holds the entity bound by the most recent getView call and is overwritten for every row.
	 */
	private SearchMedicineEntity searchResult;
	boolean showSearchMed = false;
	Context context;
	/**
	 * Compared case-insensitively with "Articles" in getView to choose what a row shows.
	 */
	String activityName;
	String searchedText;
	/**
	 * Serialises each bound entity into the JSON text written to info_text.
	 */
	Gson gson = new Gson();

	/**
	 * The list is kept by reference, and activityName is read once, so a context whose class is
	 * Articles yields "Articles".
	 */
	public SearchAdapter(Context context, List<SearchMedicineEntity> sMedicineEntities, boolean show_search_med, String text) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSearchResults = sMedicineEntities;
		showSearchMed = show_search_med;
		searchedText = text;
		this.context = context;
		activityName = context.getClass().getSimpleName();
		
	}

	@Override
	public int getCount() {
		return mSearchResults.size();
	}

	@Override
	public Object getItem(int position) {
		return mSearchResults.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are simply positions, so the same entity gets a different id if it moves in the
		// list.
		return position;
	}

	/**
	 * Caches the findViewById lookups once per inflated row, so recycled rows skip them.
	 */
	private static class ViewHolder {
		public RobotoTextView price1;
		public RobotoTextView text;
		public View icon;
		TextView tv_catrgory;
		TextView productId;
		View view;
		TextView info_text;
		FontelloIconTextView search_icon;
		ImageView search_image;
		RelativeLayout search_imageLayout;
		TextView manufacturerName;
		TextView ParentType;
		TextView admin_comment;
		LinearLayout bottom_layout;
		LinearLayout price_layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no row to recycle; attachToRoot is false because the
		// ListView adds the row itself.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_view_item_search_new, parent, false);
			holder = new ViewHolder();
			holder.text = convertView.findViewById(R.id.search_text);
			holder.price1 = convertView.findViewById(R.id.price1);
			holder.tv_catrgory = convertView.findViewById(R.id.MedicineType);
			holder.view = convertView.findViewById(R.id.view);
			holder.ParentType = convertView.findViewById(R.id.ParentType);
			holder.admin_comment = convertView.findViewById(R.id.admin_comment);
			holder.info_text = convertView.findViewById(R.id.info_text);
			holder.search_imageLayout = convertView.findViewById(R.id.search_imageLayout);
			holder.bottom_layout = convertView.findViewById(R.id.bottom_layout);
			holder.price_layout = convertView.findViewById(R.id.price_layout);
			holder.manufacturerName = convertView.findViewById(R.id.manufacturerName);
			holder.search_image = convertView.findViewById(R.id.search_image);
			holder.search_icon = convertView.findViewById(R.id.search_icon);
			holder.productId = convertView.findViewById(R.id.productId);
			
			// Icon visibility is set only at inflation; INVISIBLE still reserves the icon's space,
			// unlike GONE.
			if (showSearchMed) {
				holder.search_icon.setVisibility(View.VISIBLE);
			} else {
				holder.search_icon.setVisibility(View.INVISIBLE);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		searchResult = mSearchResults.get(position);

		// Article rows show only the tag, hide the image area and pad the text by 15 pixels on
		// every side.
		if (activityName.equalsIgnoreCase("Articles")) {
			holder.text.setText(searchResult.Tag);
			holder.search_image.setVisibility(View.INVISIBLE);
			holder.search_imageLayout.setVisibility(View.GONE);
			holder.text.setPadding(15, 15, 15, 15);
		} else {
			String MedicineType = null;
			String parentType = null;
			ArrayList<Categories> catArrayList = searchResult.categories;
			if (searchResult.categories != null) {
				// The first category is either a dosage form or the parent category;
				// the second one is the dosage form.
				for (int i = 0; i < catArrayList.size(); i++) {
					// For example, ["Tablets"] gives type "Tablets" and parent "0", while
					// ["Antibiotics","Capsules"] gives parent "Antibiotics" and type "Capsules".
					// Categories after the second are ignored, and an empty list leaves both
					// values null.
					if (i == 0) {
						if (catArrayList.get(i).CategoryName.equalsIgnoreCase("Injection") || catArrayList.get(i).CategoryName.equalsIgnoreCase("Tablets") || 
								catArrayList.get(i).CategoryName.equalsIgnoreCase("Capsules") || catArrayList.get(i).CategoryName.equalsIgnoreCase("Syrup") 
								|| catArrayList.get(i).CategoryName.equalsIgnoreCase("Cream")) {
							MedicineType = catArrayList.get(i).CategoryName;
							parentType = "0";
						} else {
							parentType = catArrayList.get(i).CategoryName;
						}
					} else if (i == 1) {
						MedicineType = catArrayList.get(i).CategoryName;
					}
				}
				holder.tv_catrgory.setText(MedicineType);
				holder.ParentType.setText(parentType);
			} else {
				// Without a category list, the flat Category and ParentCategory fields are shown
				// instead.
				holder.tv_catrgory.setText(searchResult.Category);
				holder.ParentType.setText(searchResult.ParentCategory);
			}
			
			holder.manufacturerName.setText(searchResult.ManufacturerName);
			// Concatenating with "" shows a null name as the text "null".
			holder.text.setText(searchResult.Name+"");
			// isBlank is true for null, empty and whitespace-only text, which hides the comment
			// row.
			if (!StringUtils.isBlank(searchResult.AdminComment)) {
				holder.admin_comment.setText(searchResult.AdminComment+"");
				holder.bottom_layout.setVisibility(View.VISIBLE);
			} else 
				holder.bottom_layout.setVisibility(View.GONE);
			if (!StringUtils.isBlank(searchResult.PriceValue)) {
				holder.price1.setText(searchResult.PriceValue+"");
				holder.price_layout.setVisibility(View.VISIBLE);
			} else 
				holder.price_layout.setVisibility(View.GONE);
			
			holder.productId.setText(searchResult.Id);
			
			MedicineType = holder.tv_catrgory.getText().toString().trim();
			String searchData = gson.toJson(searchResult);
			holder.info_text.setText(searchData+"");
			// Only the first image is loaded, with a pill drawable shown if loading fails.
			if (searchResult.Images != null && searchResult.Images.size()>0) {
				Picasso.with(context).load(searchResult.Images.get(0).src).error(R.drawable.ic_pills_new).into(holder.search_image);
			} else {
				// Cancelling any pending load stops a recycled row from later receiving an earlier
				// row's image.
				Picasso.with(context).cancelRequest(holder.search_image);
				holder.search_image.setImageDrawable(null);
			}
		}

		return convertView;
	}

}
