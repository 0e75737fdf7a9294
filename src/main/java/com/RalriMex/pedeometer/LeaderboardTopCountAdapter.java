/*
 * Binds leaderboard rows to step_list_row views in a RecyclerView. A row with a blank or "0"
 * CustomerId is shown as a title; any other row with a UserName shows its position, name, count
 * and a circular profile picture loaded with Glide. The constructor keeps the list, a bottom bar
 * card and the token read from the database, and binding compares each full row's CustomerId with
 * that token's user id. handlePlusbutton animates the bottom bar independently of binding.
 */
package com.RalriMex.pedeometer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.RalriMex.MedicineMainActivity;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.R;
import com.RalriMex.model.UserKeyDetails;
import com.RalriMex.pedeometer.LeaderBoardEntity.LeaderboardData;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * A simple {@link RecyclerView.Adapter} subclass.
 */
public class LeaderboardTopCountAdapter extends RecyclerView.Adapter<LeaderboardTopCountAdapter.MyViewHolder> {
    LeaderboardData currentRow;
    ArrayList<LeaderboardData> leaderboardData;
    MedicineMainActivity mainActivity;
    UserKeyDetails userKeyDetails;
    RecyclerView recyclerView;
    /**
     * Used as the Context for Glide, resources and the bottom bar animations.
     */
    Context activity;
    CardView bottomBar;
    /**
     * Rewritten on each bind of a full row: true only when that row belongs to the signed-in user,
     * so it reflects the last row bound.
     */
    boolean isScrollable;
    public LeaderboardTopCountAdapter(Context context, ArrayList<LeaderboardData> leaderboardData, CardView bottombar, RecyclerView recyclerView) {
        try
        {
            this.activity=context;
            this.bottomBar=bottombar;
            this.leaderboardData=leaderboardData;
            mainActivity=new MedicineMainActivity();
            this.recyclerView=recyclerView;
            // The token is read once here; onBindViewHolder compares every full row with its user
            // id.
            userKeyDetails=mainActivity.getTokenFromDb(activity);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        MyViewHolder holder = null;
        View itemLayoutView = null;
        try {
            itemLayoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.step_list_row, parent, false);
            holder = new MyViewHolder(itemLayoutView);

        } catch(Exception e){
            e.printStackTrace();
            holder = new MyViewHolder(itemLayoutView);
        }

        return holder;
    }



    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            // Text and image are cleared first, so nothing from an earlier bind remains when this
            // row sets fewer fields.
            holder.avg_name.setText("");
            holder.avg_value.setText("");
            holder.position.setText("");
            holder.image.setImageBitmap(null);
            currentRow = leaderboardData.get(position);

            holder.position.setVisibility(View.VISIBLE);

            // A row with a blank UserName gets only the cleared fields; its layout and title
            // visibility stay as they were.
            if (!StringUtils.isBlank(currentRow.UserName)) {

                // rows without a real customer id are shown as section titles
                if ( StringUtils.isBlank(currentRow.CustomerId) || currentRow.CustomerId.equalsIgnoreCase("0"))
                {
                    holder.fulllayout.setVisibility(View.GONE);
                    holder.title_text.setVisibility(View.VISIBLE);
                }
                else {
                    // The position is shown with a trailing " .", so "3" is displayed as "3 .".
                    holder.position.setText(currentRow.Position + " .");
                    holder.avg_name.setText(currentRow.UserName);
                    holder.avg_value.setText(currentRow.TotalCount);

                    if (!(StringUtils.isBlank(currentRow.ProfilePicture))) {

                        Glide.with(activity)
                                .load(currentRow.ProfilePicture).error(R.drawable.default_image)
                                .transform(new CircleTransformGlide(activity))
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(holder.image);

                    } else {

                        // The default picture is set as the background, because the image itself
                        // was cleared above.
                        holder.image.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.default_image));
                    }




                    // Matched ignoring case against the signed-in user's id.
                    if (currentRow.CustomerId.equalsIgnoreCase(userKeyDetails.getUserid())) {
                        isScrollable = true;
                    } else {
                        isScrollable = false;
                    }


                    holder.fulllayout.setVisibility(View.VISIBLE);
                    holder.title_text.setVisibility(View.GONE);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }




    @Override
    public int getItemCount() {
        // A null list yields zero rows rather than an exception.
        return leaderboardData != null ? leaderboardData.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returning the position gives each row its own view type, so RecyclerView only reuses a
     * holder for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        RobotoTextView avg_name,avg_value;
        ImageView image;
        RobotoTextView position;
        RelativeLayout fulllayout;
        RobotoTextView title_text;

        public MyViewHolder(View v) {
            super(v);
            try {
                avg_name = v.findViewById(R.id.tv_average_name);
                avg_value = v.findViewById(R.id.average_value);
                image = v.findViewById(R.id.profile_icon);
                position = v.findViewById(R.id.position);
                fulllayout = v.findViewById(R.id.fullLayout);
                title_text= v.findViewById(R.id.title_text);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns the row at that index without a bounds check.
     */
    public LeaderboardData getDashboardModel(int position)
    {

        return  leaderboardData.get(position);

    }


    /**
     * Sync true plays slide_down on the bottom bar and false plays slide_up; both animations are
     * loaded again on every call.
     */
    public void handlePlusbutton(boolean Sync)
    {
        Animation slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
        Animation slideDown= AnimationUtils.loadAnimation(activity, R.anim.slide_down);
        if (Sync)
        {
            bottomBar.startAnimation(slideDown);
        } else {
            bottomBar.startAnimation(slideUp);
        }

    }

}
