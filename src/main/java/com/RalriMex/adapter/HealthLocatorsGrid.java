/*
 * Backs a grid of health locator types. Each cell shows the item's Name and a circular icon loaded
 * with Picasso, plus a selection overlay when the item is checked. getView reuses convertView when
 * it can and binds the item. As a side effect it keeps IdsArrayList in step with each item's
 * checked flag, so Ids() reflects only items whose cells have been bound since their flag last
 * changed. The list is held by reference, and clear() empties that same list.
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

import com.RalriMex.R;
import com.RalriMex.model.HealthLocatorTypeModel;
import com.RalriMex.pedeometer.groups.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * Adapter class for grid
 *
 */
public class HealthLocatorsGrid extends BaseAdapter {
    /**
     * Ids of checked items, as strings. Entries are added and removed only while a cell is
     * bound in getView.
     */
    ArrayList<String> IdsArrayList = new ArrayList<>();
    private Context mContext;
    public ArrayList<HealthLocatorTypeModel> healthLocatorTypeModels;

    /**
     * Keeps the caller's list by reference, so changes to it show up after notifyDataSetChanged.
     */
    public HealthLocatorsGrid(Context c, ArrayList<HealthLocatorTypeModel> list) {
        mContext = c;
        healthLocatorTypeModels=list;

    }

    public int getCount() {
        return healthLocatorTypeModels.size();
    }

    public HealthLocatorTypeModel getItem(int position) {
        return healthLocatorTypeModels.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    // Builds a grid cell only when there is no view to recycle
    public View getView(final int position, View convertView, ViewGroup parent) {
        View grid;
        TextView textView;
        ImageView imageView;
        RelativeLayout relativeLayout;

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A recycled view is reused and bound again to the item at this position.
        if (convertView == null) {
            grid = new View(mContext);
            // Inflated with a null parent, so the cell gets no layout params from the grid.
            grid = inflater.inflate(R.layout.grid_single, null);
        } else {
            grid = convertView;
        }
            // Looked up again on every call, because no holder is cached on the cell.
            textView = grid.findViewById(R.id.grid_text);
            imageView = grid.findViewById(R.id.grid_image);
            relativeLayout=grid.findViewById(R.id.selected_layout);

            HealthLocatorTypeModel healthLocatorTypeModel=healthLocatorTypeModels.get(position);
            textView.setText(healthLocatorTypeModel.Name);
            if(!StringUtils.isBlank(healthLocatorTypeModel.IconImage)) {
                Picasso.with(mContext)
                        .load(healthLocatorTypeModel.IconImage)
                        .transform(new CircleTransform())
                        .into(imageView);
            } else {
                // Cancels any pending load for a reused view, so another item's icon cannot arrive
                // later, and then clears the image.
                Picasso.with(mContext).cancelRequest(imageView);
                imageView.setImageDrawable(null);
            }
            // Each id of a checked item is kept once, so remove() drops it entirely.
            if (healthLocatorTypeModels.get(position).isChecked()==true) {
                relativeLayout.setVisibility(View.VISIBLE);
                // Example: an item with Id 7 that is checked adds "7" once; binding it later while
                // unchecked removes "7".
                if (!IdsArrayList.contains(""+healthLocatorTypeModel.Id)) {
                    IdsArrayList.add(""+healthLocatorTypeModel.Id);
                }
            } else {
                if(IdsArrayList.contains(""+healthLocatorTypeModel.Id)){
                    // The argument is a String, so ArrayList.remove(Object) runs rather than the
                    // index form.
                    IdsArrayList.remove(""+healthLocatorTypeModel.Id);
                }
                relativeLayout.setVisibility(View.GONE);
            }
        return grid;
    }
    public ArrayList<String> Ids(){
        // Returns the live list, not a copy.
        return IdsArrayList;
    }

    public void clear(){
        // Empties the caller's list as well, because it is the same object.
        healthLocatorTypeModels.clear();
        notifyDataSetChanged();
    }

}
