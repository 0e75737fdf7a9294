/*
 * Shows category entities in a RecyclerView grid, one cell per entity with its name and image, and
 * turns a tap on a cell into the start of another screen. onCreateViewHolder inflates each cell
 * and onBindViewHolder fills it from the list at that position. Each ViewHolder listens for clicks
 * on its own cell and passes its adapter position to onItemClick. onItemClick picks the screen to
 * open from activityname first and then from isFromSubCategories, and passes the entity's id and
 * name as extras. The adapter keeps the list reference it is given, so the caller shares it.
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
import com.RalriMex.HelathIssuesListActivity;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.R;
import com.RalriMex.SubCategoriesActivity;
import com.RalriMex.model.CategoryHomeScreenEntity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class CustomGrid extends RecyclerView.Adapter<CustomGrid.ViewHolder> {
    Context context;
    ArrayList<CategoryHomeScreenEntity> enities;
    LayoutInflater mInflater;
    /**
     * Used only when activityname is not "HealthIssuesActivity": true opens CategoryListActivity,
     * and false opens SubCategoriesActivity.
     */
    boolean isFromSubCategories;
    /**
     * Compared without regard to case, so "healthissuesactivity" also selects the health issue
     * branch. Any other value falls through to the isFromSubCategories choice.
     */
    String activityname;

    public CustomGrid(Context mContext, ArrayList<CategoryHomeScreenEntity> enities, boolean isFromSubCategories, String activityname) {
        this.context = mContext;
        this.enities = enities;
        this.isFromSubCategories = isFromSubCategories;
        this.mInflater = LayoutInflater.from(mContext);
        this.activityname = activityname;

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the returned view itself; the parent
        // is still passed so the cell's layout params resolve against it.
        View view = mInflater.inflate(R.layout.activity_categories, parent, false);
        return new ViewHolder(view);
    }



    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        CategoryHomeScreenEntity entity = enities.get(i);
        viewHolder.textView.setText(entity.Name);
        // A recycled holder may still have a load running for the entity it showed before.
        // Cancelling that load and clearing the drawable stops an older picture from appearing on
        // a cell with a blank ImageUrl.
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
            View.OnClickListener {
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
            // Passes the adapter-wide isFromSubCategories flag, so every cell in one grid routes
            // the same way. A cell without a position (-1 while the list changes) opens nothing.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            onItemClick(v, position, isFromSubCategories);

        }

    }

    /**
     * Reads straight from the shared list with no range check, so an index outside 0..size-1
     * throws the list's IndexOutOfBoundsException.
     */
    public CategoryHomeScreenEntity getItem(int position) {
        return enities.get(position);
    }

    // Opens the health issue list, the category list or the sub categories for the clicked cell
    public void onItemClick(View view, int position, boolean isFromSubCategories) {

        if (activityname.equalsIgnoreCase("HealthIssuesActivity")) {
            Intent i = new Intent(context, HelathIssuesListActivity.class);
            // This branch sends HealthIssueId under the key "CategoryId", while the other two
            // branches send Id under the same key.
            i.putExtra("CategoryId", enities.get(position).HealthIssueId);
            i.putExtra("CategoryName", enities.get(position).Name);
            // makeCustomAnimation takes the enter animation first, so next_swipe2 animates the new
            // screen in and next_swipe1 animates this one out.
            Bundle bndlanimation =
                    ActivityOptions.makeCustomAnimation(context, R.anim.next_swipe2, R.anim.next_swipe1).toBundle();
            context.startActivity(i, bndlanimation);
        } else {
            if (isFromSubCategories) {
                Intent i = new Intent(context, CategoryListActivity.class);
                i.putExtra("CategoryId", enities.get(position).Id);
                i.putExtra("CategoryName", enities.get(position).Name);
                Bundle bndlanimation =
                        ActivityOptions.makeCustomAnimation(context, R.anim.next_swipe2, R.anim.next_swipe1).toBundle();
                context.startActivity(i, bndlanimation);
            } else {
                Intent i = new Intent(context, SubCategoriesActivity.class);
                i.putExtra("CategoryId", enities.get(position).Id);
                i.putExtra("CategoryName", enities.get(position).Name);
                Bundle bndlanimation =
                        ActivityOptions.makeCustomAnimation(context, R.anim.next_swipe2, R.anim.next_swipe1).toBundle();
                context.startActivity(i, bndlanimation);
            }
        }
    }
}
