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

/**
 * Pager with five fixed slots of health record images. Each slot shows either a picture or an
 * add-image layout.
 */
public class CustomPagerAdapterTwo extends PagerAdapter {

    Context mContext;
    ArrayList<HealthRecordImageEntity> imageURLs;
    LayoutInflater mLayoutInflater;
    /**
     * Fallback pictures for slots 0 to 4, used only when imageURLs is empty.
     */
    HealthRecordImageEntity imagePath1, imagePath2, imagePath3, imagePath4, imagePath5;


    public CustomPagerAdapterTwo(Context context, ArrayList<HealthRecordImageEntity> imagesList,
                                 HealthRecordImageEntity imagePath1, HealthRecordImageEntity imagePath2,
                                 HealthRecordImageEntity imagePath3, HealthRecordImageEntity imagePath4,
                                 HealthRecordImageEntity imagePath5) {
        mContext = context;
        imageURLs = imagesList;
        this.imagePath1 = imagePath1;
        this.imagePath2 = imagePath2;
        this.imagePath3 = imagePath3;
        this.imagePath4 = imagePath4;
        this.imagePath5 = imagePath5;

        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Always five pages, whatever the size of imageURLs.
        return 5;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This cast and the one in destroyItem need the root of pager_item_new_two to be a
        // LinearLayout.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = mLayoutInflater.inflate(R.layout.pager_item_new_two, container, false);

        ImageView imageView = itemView.findViewById(R.id.imageView);
        LinearLayout addImageLayout = itemView.findViewById(R.id.add_image_layout);
        // A non-empty list fills all five slots, and the imagePath fields are ignored. For a slot
        // past the list's end, get throws, the catch prints it, and the page keeps the
        // visibilities set in pager_item_new_two.
        if (imageURLs.size() > 0) {
            try {
                // A blank PictureUrl also leaves the layout's default visibilities.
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

            // With an empty list, slot 0 reads imagePath1, slot 1 reads imagePath2, and so on. A
            // null entry or a blank PictureUrl shows the add-image layout and hides the image
            // view.
            if (position == 0) {
                if (imagePath1 != null) {
                    if (!StringUtils.isBlank(imagePath1.PictureUrl)) {
                        Picasso.with(mContext).load(imagePath1.PictureUrl).into(imageView);
                        addImageLayout.setVisibility(View.GONE);
                    } else {
                        addImageLayout.setVisibility(View.VISIBLE);
                        imageView.setVisibility(View.GONE);
                    }
                } else {
                    addImageLayout.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                }
            } else if (position == 1) {
                if (imagePath2 != null) {
                    if (!StringUtils.isBlank(imagePath2.PictureUrl)) {
                        Picasso.with(mContext).load(imagePath2.PictureUrl).into(imageView);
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
                if (imagePath3 != null) {
                    if (!StringUtils.isBlank(imagePath3.PictureUrl)) {
                        Picasso.with(mContext).load(imagePath3.PictureUrl).into(imageView);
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
                if (imagePath4 != null) {
                    if (!StringUtils.isBlank(imagePath4.PictureUrl)) {
                        Picasso.with(mContext).load(imagePath4.PictureUrl).into(imageView);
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
                if (imagePath5 != null) {
                    if (!StringUtils.isBlank(imagePath5.PictureUrl)) {
                        Picasso.with(mContext).load(imagePath5.PictureUrl).into(imageView);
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


        // The page adds itself to the container. The returned view is the key that
        // isViewFromObject and destroyItem receive.
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }
}
