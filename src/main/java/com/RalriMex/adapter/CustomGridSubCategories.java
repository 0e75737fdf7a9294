/*
 * Shows sub category entities in a RecyclerView grid with the same cell layout and image handling
 * as the category grid. Each tap always opens CategoryListActivity for the tapped entity. The
 * ViewHolder ignores taps that have no adapter position. onItemClick logs the tap and passes the
 * entity's Id and Name as extras.
 */
package com.RalriMex.adapter;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.RalriMex.CategoryListActivity;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.R;
import com.RalriMex.model.CategoryHomeScreenEntity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class CustomGridSubCategories extends RecyclerView.Adapter<CustomGridSubCategories.ViewHolder> {
    Context context;
    ArrayList<CategoryHomeScreenEntity> enities;
    LayoutInflater mInflater;

    public CustomGridSubCategories(Context mContext, ArrayList<CategoryHomeScreenEntity> enities) {
        this.context = mContext;
        this.enities = enities;
        this.mInflater = LayoutInflater.from(mContext);

    }


  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the category cell layout, so the grid_text and grid_image ids read in ViewHolder
        // must exist in activity_categories.
        View view = mInflater.inflate(R.layout.activity_categories, parent, false);
      return  new ViewHolder(view);
    }



    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        CategoryHomeScreenEntity entity = enities.get(i);
        viewHolder.textView.setText(entity.Name);
         // On a blank ImageUrl, the pending load for this recycled image view is cancelled and the
         // image is cleared, so a picture from an earlier bound entity cannot land on this cell.
         if (!StringUtils.isBlank(entity.ImageUrl)) {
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

    public class ViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener{
        public RobotoTextView textView;
        public ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.grid_text);
            imageView = itemView.findViewById(R.id.grid_image);
            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // While the list is being changed, getAdapterPosition can return -1; returning here
            // keeps enities.get from being called with that index.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            onItemClick(v, position);

        }

        }

    public CategoryHomeScreenEntity getItem(int position) {
        return enities.get(position);
    }

     // Opens the category list of the clicked sub category
     public void onItemClick(View view, int position) {
         // The log text uses the entity's toString, and getItem does the same list lookup as the
         // lines below.
         Log.i("TAG", "You clicked number " + getItem(position).toString() + ", which is at cell position " + position);
         Intent i = new Intent(context, CategoryListActivity.class);
         i.putExtra("CategoryId", enities.get(position).Id);
         i.putExtra("CategoryName", enities.get(position).Name);
         // The new screen enters with next_swipe2 while the current one leaves with next_swipe1.
         Bundle bndlanimation =
                 ActivityOptions.makeCustomAnimation(context, R.anim.next_swipe2, R.anim.next_swipe1).toBundle();
         context.startActivity(i, bndlanimation);
     }

    }
