/*
 * Supplies a spinner with one row per entry of a String array: each row is inflated from
 * custom_spinner_item and its textView shows the entry at that position. getCount follows the
 * array length, while getItem and getItemId return fixed values that do not depend on the
 * position.
 */
package com.RalriMex.firebase;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.RalriMex.R;

public class CustomAdapter extends BaseAdapter {
    Context context;

    String countryNames[];
    LayoutInflater inflter;

    /**
     * parameterized constructor of the class getting arguments
     *
     * @param applicationContext
     * @param countryNames       list to fill the spinner
     */
    public CustomAdapter(Context applicationContext, String[] countryNames) {
        this.context = applicationContext;
        this.countryNames = countryNames;
        inflter = (LayoutInflater.from(applicationContext));
    }

    /**overide getCount method
     * @return countryNames legth
     */
    @Override
    public int getCount() {
        return countryNames.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is never reused, so each position
        // builds a new view.
        View view = inflter.inflate(R.layout.custom_spinner_item, null);
        TextView names = view.findViewById(R.id.textView);
        names.setText(countryNames[position]);
        return view;
    }
}
