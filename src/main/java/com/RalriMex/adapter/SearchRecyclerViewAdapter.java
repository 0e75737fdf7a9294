/*
 * Shows medicine search results as RecyclerView cards, each set to half the screen width, with
 * name, product id, manufacturer, price and a picture. onBindViewHolder derives a dosage type and
 * a parent category from the entity's categories list or from its flat fields. It loads ImagePath
 * through Glide when one is present, and otherwise picks a drawable from the derived type. Price
 * and buy controls are hidden for a row whose name carries the "no medicine found" message.
 * getItemViewType returns the position, so every row forms its own view type.
 */
package com.RalriMex.adapter;

import Utils.BookMEDSDBHelper;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.RalriMex.MedicineMainActivity;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.R;
import com.RalriMex.model.Categories;
import com.RalriMex.model.OrderItemEntity;
import com.RalriMex.model.SearchMedicineEntity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SearchRecyclerViewAdapter extends RecyclerView.Adapter<SearchRecyclerViewAdapter.ViewHolder> {

	/**
	 * The constructor replaces this initial list with the caller's list, which is then read
	 * directly by position.
	 */
	List<SearchMedicineEntity> searchResults=new ArrayList<SearchMedicineEntity>();
	OrderItemEntity productEntity=new OrderItemEntity();
	Activity context;
    private LayoutInflater mInflater;
    String orderGuid;
    /**
     * Overwritten on every bind, so it only holds the entry bound most recently.
     */
    private SearchMedicineEntity searchResult ;
	MedicineMainActivity mainActivity;
	AlertDialog alert11 = null;
    BookMEDSDBHelper db;
	

    public SearchRecyclerViewAdapter(Activity context, List<SearchMedicineEntity> searchResults) {
        this.mInflater = LayoutInflater.from(context);
        this.searchResults= searchResults;
       this.context=context;
        this.orderGuid=orderGuid;
		mainActivity=new MedicineMainActivity();
        // A database helper is created for each adapter instance, using the activity as its
        // context.
        db=new BookMEDSDBHelper(context);

    }

    @Override
    public SearchRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
        View view = mInflater.inflate(R.layout.list_view_item_search, parent, false);
        return new SearchRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SearchRecyclerViewAdapter.ViewHolder holder, int position) {

		searchResult = searchResults.get(position);
		int dimenInDp = 0;
		// With dimenInDp at 0 the pixel offset is 0, so a cell is half the screen width: a 1080
		// pixel wide display gives gridCellWidth 540.
		int dimenInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimenInDp, context.getResources().getDisplayMetrics());
		DisplayMetrics displaymetrics = new DisplayMetrics();
		// Reading the display through the window manager needs an Activity, which the
		// constructor's parameter type guarantees.
		context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		int width = displaymetrics.widthPixels;

		int gridViewWidth = width - dimenInPx;
		int gridCellWidth = gridViewWidth / 2;

		// Create new layout parameters for the row.
		android.widget.RelativeLayout.LayoutParams layoutParams =
				new android.widget.RelativeLayout.LayoutParams(android.
						widget.
						RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.
						RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Update the width.
		layoutParams.width = gridCellWidth;
		// Update the layout parameters.
		holder.itemView.setLayoutParams(layoutParams);

				ArrayList<Categories> categories=searchResult.categories;
				if(searchResult.categories!=null)
				{
					String categoryName=null;
					String parentType=null;
					// Same rule as the list adapter, but the names here are singular "Tablet" and
					// "Capsule". For ["Tablets"] alone, "Tablets" becomes the parent and the type
					// stays null.
					for (int i = 0; i < categories.size(); i++) {
						if(i==0)
						{
							if(categories.get(i).CategoryName.equalsIgnoreCase("Injection") || categories.get(i).CategoryName.equalsIgnoreCase("Tablet") || categories.get(i).CategoryName.equalsIgnoreCase("Capsule") || categories.get(i).CategoryName.equalsIgnoreCase("Syrup") || categories.get(i).CategoryName.equalsIgnoreCase("Cream")){
						
								categoryName=categories.get(i).CategoryName;
								parentType="0";
						}else{
							parentType=categories.get(i).CategoryName;
						}
						}else if(i==1)
						{	
							categoryName=categories.get(i).CategoryName;
						}
					}

								
					holder.tv_catrgory.setText(categoryName);
					holder.ParentType.setText(parentType);
					
				}
				else{
					
				
				holder.tv_catrgory.setText(searchResult.Category);
				holder.ParentType.setText(searchResult.ParentCategory);
				}
		// The manufacturer label gets the "Mfr : " prefix and is made visible only when a name is
		// present.
		if(!StringUtils.isBlank(searchResult.ManufacturerName)) {
			holder.manufacturerName.setText("Mfr : " + searchResult.ManufacturerName);
			holder.manufacturerName.setVisibility(View.VISIBLE);
		}
				holder.genericName.setVisibility(View.GONE);
			// Price must parse as a number for Double.valueOf. It is shown as "Buy@ ", then the
			// currency string resource, then the value formatted with
			// MedicineMainActivity.decimalFormat.
			if(!StringUtils.isBlank(searchResult.Price)) {
				holder.price1.setText("Buy@ " + context.getResources().getString(R.string.currency) + MedicineMainActivity.decimalFormat.format(Double.valueOf(searchResult.Price)));
			}
				
				holder.text.setText(searchResult.Name);
				holder.productId.setText(searchResult.ProductId);
				// The type is read back from the label, so it reflects whichever source filled the
				// label above.
				String medicineType=holder.tv_catrgory.getText().toString().trim();
				
				  if(!StringUtils.isBlank(searchResult.ImagePath)){
						
                      // ic_pills is shown if the load fails, and DiskCacheStrategy.ALL keeps both
                      // the downloaded and the resized image on disk for later binds.
                      Glide.with(context).load(searchResult.ImagePath).error(R.drawable.ic_pills).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.search_image);
						
					  }else{
					// A load still pending for the row this view showed before is dropped, so it
					// cannot replace the type icon set below.
					Glide.with(context).clear(holder.search_image);
				
				if(medicineType!=null)
				{
					// Matching ignores case, so "vial" gives the injection icon, and an empty or
					// unmatched type falls to ic_tablet.
					if(medicineType.equalsIgnoreCase("Vial") || medicineType.equalsIgnoreCase("Injection")){
						holder.search_image.setImageResource(R.drawable.injection_icon);
					}else if(medicineType.equalsIgnoreCase("Tablets & Capsules") || medicineType.equalsIgnoreCase("Tablets and Capsules")||  medicineType.equalsIgnoreCase("Kaplet") ||medicineType.equalsIgnoreCase("Tablets") || medicineType.equalsIgnoreCase("Capsule") || medicineType.equalsIgnoreCase("kapsul") || medicineType.equalsIgnoreCase("Miscellaneous")|| medicineType.equalsIgnoreCase("Capsules")){
						holder.search_image.setImageResource(R.drawable.tablets_icon);
					}else if(medicineType.equalsIgnoreCase("Bottol") ||medicineType.equalsIgnoreCase("Syrup") ||medicineType.equalsIgnoreCase("Sirup")){
						holder.search_image.setImageResource(R.drawable.syrup);
					}else if(medicineType.equalsIgnoreCase("Cream") ||medicineType.equalsIgnoreCase("cream")){
						holder.search_image.setImageResource(R.drawable.cream_icon);
					}else{
						holder.search_image.setImageResource(R.drawable.ic_tablet);
					}
				}else{
					holder.search_image.setImageResource(R.drawable.ic_tablet);
				}}

			//To hide the price when no medicine found with searched medicine
			if(holder.text.getText().toString().contains(context.getResources().getString(R.string.noMedicineFoundWith))){
				holder.price1.setVisibility(View.GONE);
				holder.buy_layout.setVisibility(View.GONE);
			}

 }

    public class ViewHolder extends RecyclerView.ViewHolder  {
        public RobotoTextView text;
        public View icon;
        RobotoTextView tv_catrgory;
        View view;
        TextView ParentType;
        RelativeLayout search_imageLayout;
		LinearLayout buy_layout;
        RobotoTextView manufacturerName;
		RobotoTextView genericName;
        ImageView search_image;
        TextView productId;
		RobotoTextView price1;

        public ViewHolder(View itemView) {
            super(itemView);

            // get the reference of item view's
            text = itemView.findViewById(R.id.search_text);
            tv_catrgory=itemView.findViewById(R.id.MedicineType);
            this.view=itemView.findViewById(R.id.view);
            ParentType=itemView.findViewById(R.id.ParentType);
            search_imageLayout=itemView.findViewById(R.id.search_imageLayout);
			buy_layout=itemView.findViewById(R.id.buy_layout);
            manufacturerName=itemView.findViewById(R.id.manufacturerName);
			genericName=itemView.findViewById(R.id.genericName);
            search_image=itemView.findViewById(R.id.search_image);
            productId=itemView.findViewById(R.id.productId);
			price1=itemView.findViewById(R.id.price1);

        }

    }

   
	/**
	 * Every position gets a distinct view type, so pooled holders are reused only for the same
	 * position, and each position creates its own holder the first time it appears.
	 */
	@Override
	public int getItemViewType(int position) {
		return position;
	}

	@Override
	public int getItemCount() {
		return searchResults.size();
	}

	public SearchMedicineEntity getItem(int position) {
		return searchResults.get(position);
	}
					


}
