/*
 * Backs a list of place name strings for a place search, one text row per string, reusing rows
 * through a ViewHolder kept as the view's tag.
 */
package com.RalriMex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.RalriMex.R;

import java.util.ArrayList;

public class GooglePlacesSearchAdapter extends BaseAdapter {


    private LayoutInflater mInflater;
    private ArrayList<String> mPlaceNames;

    public GooglePlacesSearchAdapter(final Context context, ArrayList<String> placeNames) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Kept by reference; its size and order define the rows.
        this.mPlaceNames = placeNames;
    }

    public int getCount() {
        return mPlaceNames.size();
    }

    public Object getItem(int position) {
        return mPlaceNames.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.google_place_search_listview_row, parent, false);
            holder = new ViewHolder();
            holder.placeName = (TextView) convertView
                    .findViewById(R.id.placename);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every call, for new and reused rows alike, so a recycled row never keeps an old
        // name.
        String text = mPlaceNames.get(position);
        holder.placeName.setText(text);

        return convertView;
    }

    /*
     * Holder for holding individual entry
     */
    private static class ViewHolder {
        public TextView placeName;
    }
}
