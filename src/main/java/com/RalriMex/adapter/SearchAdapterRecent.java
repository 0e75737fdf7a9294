/*
 * Binds medicine search results, held as SearchMedicineEntity objects, to ListView rows, inflating
 * a row only when none is recycled and caching its views in a ViewHolder kept as the row's tag.
 * When the constructing context's class is named "Articles", a row shows only the entry's Tag.
 * Otherwise getView derives a dosage type and a parent category, fills name, manufacturer and
 * product id, and then chooses the row's icon from the derived type. searchedText only matters
 * when no type can be derived.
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
import com.RalriMex.model.Categories;
import com.RalriMex.model.SearchMedicineEntity;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapterRecent extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<SearchMedicineEntity> mSearchResults ;
	private SearchMedicineEntity searchResult ;
	Context context;
	 View view;
	 /**
	  * Only tested against null: when a row has no derived type, a non-null value selects the info
	  * icon instead of the tablet icon.
	  */
	 String searchedText;
	 boolean  showSearchMed=false;
	 /**
	  * Simple class name of the constructing context, for example "Articles", which switches
	  * getView to tag-only rows.
	  */
	 String activityName;


	public SearchAdapterRecent(Context context, List<SearchMedicineEntity> searchResults,boolean showSearchMed, String searchedText) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSearchResults = searchResults;
		this.showSearchMed=showSearchMed;
		this.searchedText=searchedText;
		activityName=context.getClass().getSimpleName();
		this.context=context;

	}

	public int getCount() {
		return mSearchResults.size();
	}

	public Object getItem(int position) {
		return mSearchResults.get(position);
	}

	public long getItemId(int position) {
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
			if(showSearchMed)
			{
				holder.search_icon.setVisibility(View.GONE);
			}else{
				holder.search_icon.setVisibility(View.GONE);
			}
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Bind the data efficiently with the holder.
		searchResult = mSearchResults.get(position);
		
			// Article rows hide the image and its layout and pad the text by 15 pixels on every
			// side, because setPadding takes pixels and not dp.
			if(activityName.equalsIgnoreCase("Articles"))
			{
				holder.text.setText(searchResult.Tag);
				holder.search_image.setVisibility(View.INVISIBLE);
				holder.search_imageLayout.setVisibility(View.GONE);
				holder.text.setPadding(15, 15, 15,15);
			}else{
				//check that categories is not null
				ArrayList<Categories> categories=searchResult.categories;
				if(searchResult.categories!=null)
				{
					String categoryName=null;
					String parentCategory=null;
					// Only the first two categories are read. For ["Pain Relief", "Tablets"] the
					// parent becomes "Pain Relief" and the type "Tablets". For ["Syrup"] the type
					// becomes "Syrup" and the parent "0". A second entry always overrides a type
					// taken from the first.
					for (int i = 0; i < categories.size(); i++) {
						if(i==0)
						{
							// The first category counts as a dosage type only if it is one of
							// these five names, compared ignoring case; any other name is treated
							// as the parent.
							if(categories.get(i).CategoryName.equalsIgnoreCase("Injection") || categories.get(i).CategoryName.equalsIgnoreCase("Tablets") || categories.get(i).CategoryName.equalsIgnoreCase("Capsules") || categories.get(i).CategoryName.equalsIgnoreCase("Syrup") || categories.get(i).CategoryName.equalsIgnoreCase("Cream")){
						
								categoryName=categories.get(i).CategoryName;
								parentCategory="0";
						}else{
							parentCategory=categories.get(i).CategoryName;
						}
						}else if(i==1)
						{	
							categoryName=categories.get(i).CategoryName;
						}
						
					}
						
					// For an empty categories list both values stay null, and the labels show as
					// empty because a TextView displays null text as empty.
					holder.tv_catrgory.setText(categoryName);
					holder.ParentType.setText(parentCategory);
					
				}
				else{
					
				
				// Entries without a categories list fall back to the flat Category and
				// ParentCategory fields.
				holder.tv_catrgory.setText(searchResult.Category);
				holder.ParentType.setText(searchResult.ParentCategory);
				}
				holder.manufacturerName.setText(searchResult.ManufacturerName);
				holder.text.setText(searchResult.Name);
				holder.productId.setText(searchResult.ProductId);
				// The type is read back from the label, so it comes from whichever source filled
				// the label above.
				String medicineType=holder.tv_catrgory.getText().toString().trim();
				
				if(medicineType.length()>0)
				{
					// Matching ignores case, so "SIRUP" selects the syrup icon. A non-empty type
					// that matches no list, such as "Drops", falls to ic_tablet. The icon is set
					// as the view's background rather than its image.
					if(medicineType.equalsIgnoreCase("Vial") || medicineType.equalsIgnoreCase("Injection")){
						holder.search_image.setBackgroundResource(R.drawable.injection_icon);
					}else if(medicineType.equalsIgnoreCase("Tablets & Capsules") || medicineType.equalsIgnoreCase("Tablets and Capsules")||  medicineType.equalsIgnoreCase("Kaplet") ||medicineType.equalsIgnoreCase("Tablets") || medicineType.equalsIgnoreCase("Capsule") || medicineType.equalsIgnoreCase("kapsul") || medicineType.equalsIgnoreCase("Miscellaneous")|| medicineType.equalsIgnoreCase("Capsules")){
						holder.search_image.setBackgroundResource(R.drawable.tablets_icon);
					}else if(medicineType.equalsIgnoreCase("Bottol") ||medicineType.equalsIgnoreCase("Syrup") ||medicineType.equalsIgnoreCase("Sirup")){
						holder.search_image.setBackgroundResource(R.drawable.syrup);
					}else if(medicineType.equalsIgnoreCase("Cream") ||medicineType.equalsIgnoreCase("cream")){
						holder.search_image.setBackgroundResource(R.drawable.cream_icon);
					}else{
						holder.search_image.setBackgroundResource(R.drawable.ic_tablet);
					}}else{

					// An empty type means neither the categories nor the Category field supplied a
					// usable name.
					if(searchedText!=null)
					{
						holder.search_image.setBackgroundResource(R.drawable.info_outline);
					}else{holder.search_image.setBackgroundResource(R.drawable.ic_tablet);}
				}

					
				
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
