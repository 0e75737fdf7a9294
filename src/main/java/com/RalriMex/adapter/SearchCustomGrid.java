/*
 * Shows category tiles in a RecyclerView, each with a name and an image loaded through Picasso,
 * and opens the next screen when a tile is tapped. Each ViewHolder registers itself as the click
 * listener of its item view and passes the adapter position to onItemClick. onItemClick picks the
 * activity to open from the category's ParentCategoryId.
 */
package com.RalriMex.adapter;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.RalriMex.CategoryListActivity;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.R;
import com.RalriMex.SubCategoriesActivity;
import com.RalriMex.model.CategoryHomeScreenEntity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class SearchCustomGrid extends RecyclerView.Adapter<SearchCustomGrid.ViewHolder> {

	Context context;
	LayoutInflater mInflater;
    /**
     * Read directly by position in binding, counting and clicks, so its order must match what the
     * RecyclerView displays.
     */
    ArrayList<CategoryHomeScreenEntity> enities;

    public SearchCustomGrid(Context context, ArrayList<CategoryHomeScreenEntity> enities) {
        this.context=context;
        this.enities=enities;
        this.mInflater = LayoutInflater.from(context);

    }

    @Override
    public SearchCustomGrid.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		// Each tile is inflated from activity_categories with attachToRoot false, because
		// RecyclerView attaches the view itself.
		View view= mInflater.inflate(R.layout.activity_categories, viewGroup, false);
        return new SearchCustomGrid.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SearchCustomGrid.ViewHolder viewHolder, int i) {
        CategoryHomeScreenEntity entity = enities.get(i);
                      
        viewHolder.textView.setText(entity.Name);
        // Picasso is called only for a non-blank ImageUrl; otherwise any pending load is cancelled
        // and the cell's image view is cleared.
        if(!StringUtils.isBlank(entity.ImageUrl)){
            Picasso.with(context).load(entity.ImageUrl).into(viewHolder.imageView);


            } else {
            Picasso.with(context).cancelRequest(viewHolder.imageView);
            viewHolder.imageView.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return enities.size();
    }
    public CategoryHomeScreenEntity getItem(int position) {
    	return enities.get(position);
    }
    
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    	RobotoTextView textView;
    	ImageView imageView;

        public ViewHolder(View view) {
            super(view);
           textView = view.findViewById(R.id.grid_text);
            imageView = view.findViewById(R.id.grid_image);

            // The whole tile is the click target, not just the image or text.
            view.setOnClickListener(this);
        }


		@Override
		public void onClick(View view) {
			int position = getAdapterPosition();
			// The position is NO_POSITION when the holder's item has been removed or positions are
			// being recomputed; the tap is dropped then, because indexing the list with it would
			// fail.
			if (position == RecyclerView.NO_POSITION) {
				return;
			}
			onItemClick(view, position);
		}

    }

	public void onItemClick(View v,int position) {
		// Top-level categories, marked by ParentCategoryId "0", open SubCategoriesActivity to
		// choose a child category, and all others open CategoryListActivity. Both paths pass the
		// same CategoryId and CategoryName extras and use the same animation pair.
		if(enities.get(position).ParentCategoryId.equalsIgnoreCase("0")){

			Intent i=new Intent(context, SubCategoriesActivity.class);
			i.putExtra("CategoryId", enities.get(position).Id);
			i.putExtra("CategoryName", enities.get(position).Name);
			// makeCustomAnimation takes the enter animation first, so next_swipe2 plays on the
			// incoming screen and next_swipe1 on the outgoing one.
			Bundle bndlanimation =ActivityOptions.makeCustomAnimation(context, R.anim.next_swipe2, R.anim.next_swipe1).toBundle();
			context.startActivity(i, bndlanimation);
		}else{
			Intent i=new Intent(context, CategoryListActivity.class);
			i.putExtra("CategoryId",enities.get(position).Id);
			i.putExtra("CategoryName", enities.get(position).Name);
			Bundle bndlanimation =ActivityOptions.makeCustomAnimation(context, R.anim.next_swipe2, R.anim.next_swipe1).toBundle();
			context.startActivity(i, bndlanimation);
		}
	}

}
