/*
 * Feeds a ViewPager with one page per image URL in the given list, and each page shows a single
 * picture loaded by Picasso. instantiateItem inflates a page, starts its image load, adds it to
 * the container and returns the view as the page key. isViewFromObject and destroyItem rely on
 * that key being the page's root LinearLayout.
 */
package com.RalriMex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.RalriMex.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CustomPagerAdapter extends PagerAdapter {

    Context mContext;
    ArrayList<String> imageURLs;
    LayoutInflater mLayoutInflater;


    public CustomPagerAdapter(Context context,ArrayList<String> imagesList) {
        mContext = context;
        imageURLs = imagesList;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The page count follows the list's current size.
        return imageURLs.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the page view itself, so this is an identity
        // check. The cast succeeds only while the root of pager_item_new is a LinearLayout.
        return view== ((LinearLayout)object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = mLayoutInflater.inflate(R.layout.pager_item_new, container, false);

        ImageView imageView = itemView.findViewById(R.id.imageView);
        Picasso.with(mContext).load(imageURLs.get(position)).into(imageView);


        // PagerAdapter expects instantiateItem to add the page to the container itself, which is
        // why the inflate above passes false for attachToRoot.
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem added, using the key object as the view.
        container.removeView((LinearLayout) object);
    }
}
