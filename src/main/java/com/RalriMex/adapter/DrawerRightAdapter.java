/*
 * Backs a right-hand navigation drawer list of PinCodeUserEntity pharmacies, one row per entity,
 * showing name, nickname, id, a circular profile picture decoded from Base64 and a five-star
 * rating. getView reuses rows through a ViewHolder stored as the view's tag, so every field is
 * first reset to empty and the stars to their original color before the current entity's values
 * are applied. An exception during binding is printed and the row keeps whatever was set before
 * it.
 */
package com.RalriMex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.RalriMex.NewUi.MaterialDesignIconsTextView;
import com.RalriMex.R;
import com.RalriMex.model.GraphicsUtil;
import com.RalriMex.model.PinCodeUserEntity;

import java.util.ArrayList;
import java.util.List;

public class DrawerRightAdapter extends BaseAdapter {


    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The constructor swaps this for the passed list reference; its size and order define the
     * rows.
     */
    List<PinCodeUserEntity> pharmaciesList = new ArrayList<>();
    /**
     * Overwritten on each getView call with the entity being drawn.
     */
    PinCodeUserEntity pharmacy;

    public DrawerRightAdapter(final Context context, List<PinCodeUserEntity> pharmacylist) {

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        pharmaciesList = pharmacylist;
        this.mContext = context;


    }

    public int getCount() {
        return pharmaciesList.size();
    }

    public Object getItem(int position) {
        return pharmaciesList.get(position);
    }

    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        pharmacy = pharmaciesList.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.list_view_item_navigation_drawer_right, parent,
                    false);
            holder = new ViewHolder();
            holder.starLinLayout=convertView.findViewById(R.id.starLayout);
            holder.icon = (ImageView) convertView
                    .findViewById(R.id.header_navigation_drawer_media_image_right);

            holder.userName = (TextView) convertView
                    .findViewById(R.id.header_navigation_drawer_media_username_right);
            holder.userGuid=convertView.findViewById(R.id.userID);
            holder.nickName=convertView.findViewById(R.id.nickname);
            holder.ratingCount=convertView.findViewById(R.id.navigation_drawer_right_ratingCount);
            holder.star1=convertView.findViewById(R.id.star1);
            holder.star2=convertView.findViewById(R.id.star2);
            holder.star3=convertView.findViewById(R.id.star3);
            holder.star4=convertView.findViewById(R.id.star4);
            holder.star5=convertView.findViewById(R.id.star5);
            // Captures star1's color list as inflated, before any rating tint, so later binds can
            // restore uncolored stars.
            holder.starDefault=holder.star1.getTextColors();
            holder.peopleRated=convertView.findViewById(R.id.peopleRated);
            holder.rating=convertView.findViewById(R.id.rating);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Recycled rows still carry the previous pharmacy's values; resetting here keeps a row
        // with missing fields from showing them.
        holder.userName.setText("");
        holder.ratingCount.setText("");
        holder.icon.setBackgroundResource(0);
        holder.icon.setImageBitmap(null);
        holder.userGuid.setText("");
        holder.nickName.setText("");
        holder.peopleRated.setText("");
        holder.rating.setText("");
        holder.star1.setTextColor(holder.starDefault);
        holder.star2.setTextColor(holder.starDefault);
        holder.star3.setTextColor(holder.starDefault);
        holder.star4.setTextColor(holder.starDefault);
        holder.star5.setTextColor(holder.starDefault);
        try {

            if( pharmacy.PharmacyName !=null)
                holder.userName.setText(pharmacy.PharmacyName);
            if( pharmacy.PeopleRated !=null)
                holder.ratingCount.setText(pharmacy.PeopleRated);
            if(pharmacy.Id !=null)
                holder.userGuid.setText(pharmacy.Id);
            if( pharmacy.NickName !=null)
                holder.nickName.setText(pharmacy.NickName);
            // Surrounding double quotes are stripped before decoding, then the decoded bitmap is
            // made circular by GraphicsUtil with 16 as its second argument.
            if(pharmacy.ProfilePicture !=null && !pharmacy.ProfilePicture.equalsIgnoreCase("")) {
                byte[] decodedString = Base64.decode(pharmacy.ProfilePicture.replaceAll("^\"|\"$", ""), Base64.DEFAULT);
                Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                GraphicsUtil graphicsUtil = new GraphicsUtil();
                Bitmap roundedBmp = graphicsUtil.getCircleBitmap(decodedBitmap, 16);
                holder.icon.setImageBitmap(roundedBmp);
            }
            // Stars are colored by the rating's whole part: 3.7 colors stars one to three, and
            // exactly 5 colors all five. A rating above 0 but below 1, or above 5, colors none yet
            // still shows the star layout; 0 or less hides it.
            if(pharmacy.Rating>0) {
                if(pharmacy.Rating>=1 && pharmacy.Rating<2) {
                    holder.star1.setTextColor(mContext.getResources().getColor(R.color.material_yellow_500));
                }
                else if(pharmacy.Rating>=2 && pharmacy.Rating<3) {
                    holder.star1.setTextColor(mContext.getResources().getColor(R.color.material_yellow_500));
                    holder.star2.setTextColor(mContext.getResources().getColor(R.color.material_yellow_500));
                }
                else if(pharmacy.Rating>=3 && pharmacy.Rating<4) {
                    holder.star1.setTextColor(mContext.getResources().getColor(R.color.material_yellow_500));
                    holder.star2.setTextColor(mContext.getResources().getColor(R.color.material_yellow_500));
                    holder.star3.setTextColor(mContext.getResources().getColor(R.color.material_yellow_500));
                }
                else if(pharmacy.Rating>=4 && pharmacy.Rating<5){
                    holder.star1.setTextColor(mContext.getResources().getColor(R.color.material_yellow_500));
                    holder.star2.setTextColor(mContext.getResources().getColor(R.color.material_yellow_500));
                    holder.star3.setTextColor(mContext.getResources().getColor(R.color.material_yellow_500));
                    holder.star4.setTextColor(mContext.getResources().getColor(R.color.material_yellow_500));
                }
                else if(pharmacy.Rating==5){
                    holder.star1.setTextColor(mContext.getResources().getColor(R.color.material_yellow_500));
                    holder.star2.setTextColor(mContext.getResources().getColor(R.color.material_yellow_500));
                    holder.star3.setTextColor(mContext.getResources().getColor(R.color.material_yellow_500));
                    holder.star4.setTextColor(mContext.getResources().getColor(R.color.material_yellow_500));
                    holder.star5.setTextColor(mContext.getResources().getColor(R.color.material_yellow_500));
                }
                holder.starLinLayout.setVisibility(View.VISIBLE);
                // The count text first holds the raw PeopleRated and is wrapped in parentheses
                // only when that parses above 0, so "12" becomes "(12)".
                holder.peopleRated.setText(pharmacy.PeopleRated);
                holder.rating.setText(String.valueOf(pharmacy.Rating));
                // A null or non-numeric PeopleRated throws here, which leaves the count as set above.
                if(Integer.valueOf(pharmacy.PeopleRated)>0)
                holder.ratingCount.setText("("+pharmacy.PeopleRated+")");
            }
            else
                    holder.starLinLayout.setVisibility(View.GONE);
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

        return convertView;
    }

    /*
     * Holder for holding individual entry
     */
    private static class ViewHolder {
        /**
         * Filled once at inflation; starDefault is the stars' uncolored color list.
         */
        LinearLayout starLinLayout;
        public ImageView icon;
        public TextView userName,ratingCount,userGuid,nickName,peopleRated,rating;
        MaterialDesignIconsTextView star1,star2,star3,star4,star5;
        ColorStateList starDefault;
    }

}
