/*
 * Feeds a ViewPager with exactly five pages of health record images, and each empty page shows an
 * add-image layout. If the list passed in has any entries, page n reads the list's n-th entry.
 * Otherwise page n reads one of the five slot fields given to the constructor. Each page is newly
 * inflated, added to the container and returned as its own key, and destroyItem removes it by that
 * key.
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
import com.RalriMex.model.HealthRecordImageEntity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class CustomPagerAdapterTwo extends PagerAdapter {

    Context mContext;
    ArrayList<HealthRecordImageEntity> imageURLs;
    LayoutInflater mLayoutInflater;
    /**
     * The slots are read only when imageURLs is empty; with a non-empty list they are ignored.
     */
    HealthRecordImageEntity imageSlot1, imageSlot2, imageSlot3, imageSlot4, imageSlot5;


    public CustomPagerAdapterTwo(Context context, ArrayList<HealthRecordImageEntity> imagesList,
                                 HealthRecordImageEntity imageSlot1, HealthRecordImageEntity imageSlot2,
                                 HealthRecordImageEntity imageSlot3, HealthRecordImageEntity imageSlot4,
                                 HealthRecordImageEntity imageSlot5) {
        mContext = context;
        imageURLs = imagesList;
        this.imageSlot1 = imageSlot1;
        this.imageSlot2 = imageSlot2;
        this.imageSlot3 = imageSlot3;
        this.imageSlot4 = imageSlot4;
        this.imageSlot5 = imageSlot5;

        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Always five pages, whatever the list size, so a list with two entries still gives five
        // pages.
        return 5;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Each call inflates a new view, so the visibility changes below start from the layout's
        // defaults and never carry over between pages.
        View itemView = mLayoutInflater.inflate(R.layout.pager_item_new_two, container, false);

        ImageView imageView = itemView.findViewById(R.id.imageView);
        LinearLayout addImageLayout = itemView.findViewById(R.id.add_image_layout);
        // With a list of two entries, pages 0 and 1 load their pictures; for pages 2 to 4, get
        // throws, one of the catches prints the error, and the page keeps the layout's default
        // visibility.
        if (imageURLs.size() > 0) {
            try {
                // A blank PictureUrl changes nothing here, so the page shows the layout's default
                // state rather than the add-image layout that the slot branches set.
                if (!StringUtils.isBlank(imageURLs.get(position).PictureUrl)) {
                    Picasso.with(mContext).load(imageURLs.get(position).PictureUrl).into(imageView);
                    addImageLayout.setVisibility(View.GONE);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            // With an empty list, slot 0 reads imageSlot1, slot 1 reads imageSlot2, and so on. A
            // null entry or a blank PictureUrl shows the add-image layout and hides the image
            // view.
            if (position == 0) {
                if (imageSlot1 != null) {
                    if (!StringUtils.isBlank(imageSlot1.PictureUrl)) {
                        Picasso.with(mContext).load(imageSlot1.PictureUrl).into(imageView);
                        addImageLayout.setVisibility(View.GONE);
                    } else {
                        addImageLayout.setVisibility(View.VISIBLE);
                        // Hiding the image view leaves only the add-image layout on the page; on a
                        // successful load, the image view keeps the visibility the layout gives
                        // it.
                        imageView.setVisibility(View.GONE);
                    }
                } else {
                    addImageLayout.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                }
            } else if (position == 1) {
                if (imageSlot2 != null) {
                    if (!StringUtils.isBlank(imageSlot2.PictureUrl)) {
                        Picasso.with(mContext).load(imageSlot2.PictureUrl).into(imageView);
                        addImageLayout.setVisibility(View.GONE);
                    } else {
                        addImageLayout.setVisibility(View.VISIBLE);
                        imageView.setVisibility(View.GONE);
                    }
                } else {
                    addImageLayout.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                }
            }else if (position == 2) {
                if (imageSlot3 != null) {
                    if (!StringUtils.isBlank(imageSlot3.PictureUrl)) {
                        Picasso.with(mContext).load(imageSlot3.PictureUrl).into(imageView);
                        addImageLayout.setVisibility(View.GONE);
                    } else {
                        addImageLayout.setVisibility(View.VISIBLE);
                        imageView.setVisibility(View.GONE);
                    }
                } else {
                    addImageLayout.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                }
            } else if (position == 3) {
                if (imageSlot4 != null) {
                    if (!StringUtils.isBlank(imageSlot4.PictureUrl)) {
                        Picasso.with(mContext).load(imageSlot4.PictureUrl).into(imageView);
                        addImageLayout.setVisibility(View.GONE);
                    } else {
                        addImageLayout.setVisibility(View.VISIBLE);
                        imageView.setVisibility(View.GONE);
                    }
                } else {
                    addImageLayout.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                }
            }else if (position == 4) {
                if (imageSlot5 != null) {
                    if (!StringUtils.isBlank(imageSlot5.PictureUrl)) {
                        Picasso.with(mContext).load(imageSlot5.PictureUrl).into(imageView);
                        addImageLayout.setVisibility(View.GONE);
                    } else {
                        addImageLayout.setVisibility(View.VISIBLE);
                        imageView.setVisibility(View.GONE);
                    }
                } else {
                    addImageLayout.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                }
            }
        }


        // The adapter adds the page to the container itself, as PagerAdapter requires, and the
        // returned view also serves as the key that isViewFromObject compares.
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the page root in pager_item_new_two to be a LinearLayout, the same
        // rule as in isViewFromObject.
        container.removeView((LinearLayout) object);
    }
}
