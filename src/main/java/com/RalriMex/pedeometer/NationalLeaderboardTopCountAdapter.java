/*
 * Binds challenge participants to step_list_row rows, alternating white and tinted backgrounds.
 * Entries with a blank or "0" customer id show the row's title text instead of the participant
 * layout. Other entries show rank, name, step count and a circular Glide-loaded picture. The
 * constructor loads the signed-in user's keys so binding can note whether a row is theirs.
 * handlePlusbutton slides the bottom bar handed in by the activity.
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class NationalLeaderboardTopCountAdapter extends RecyclerView.Adapter<NationalLeaderboardTopCountAdapter.MyViewHolder> {
    List<ChallengeEntity> leaderboardData;
    /**
     * Overwritten on every bind, so it holds only the most recently bound entry.
     */
    ChallengeEntity participant;
    Context activity;
    RecyclerView recyclerView;
    MedicineMainActivity mainActivity;
    /**
     * Reflects only the latest bound participant row: true when that row belongs to the signed-in
     * user.
     */
    boolean isScrollable;
    CardView bottomBar;
    UserKeyDetails userKeyDetails;

    /**
     * The list is kept by reference, so later changes to it show up after a notify call.
     */
    public NationalLeaderboardTopCountAdapter(Context act, List<ChallengeEntity> Data, CardView bottomBar, RecyclerView recyclerView) {
        try {
            this.activity = act;
            this.bottomBar = bottomBar;
            this.leaderboardData = Data;
            mainActivity = new MedicineMainActivity();
            this.recyclerView = recyclerView;
            userKeyDetails = mainActivity.getTokenFromDb(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        RobotoTextView avg_name, avg_value, position, title_text;
        ImageView image;
        RelativeLayout fulllayout;

        public MyViewHolder(View view) {
            super(view);
            try {
                avg_name = view.findViewById(R.id.tv_average_name);
                avg_value = view.findViewById(R.id.average_value);
                image = view.findViewById(R.id.profile_icon);
                position = view.findViewById(R.id.position);
                fulllayout = view.findViewById(R.id.fullLayout);
                title_text = view.findViewById(R.id.title_text);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * viewType equals the position (see getItemViewType), so a holder is only reused for the same
     * position.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        View itemView = null;
        try {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.step_list_row, parent, false);

            return new MyViewHolder(itemView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        try {
            // Cleared first because a recycled holder can still show an earlier bind's values.
            holder.avg_name.setText("");
            holder.avg_value.setText("");
            holder.position.setText("");
            holder.image.setImageBitmap(null);
            //assign the data
            participant = leaderboardData.get(position);
            holder.position.setVisibility(View.VISIBLE);

            // Even positions are white and odd ones tinted, e.g. 0 white, 1 tinted, 2 white.
            if (position % 2 == 0) {
                holder.fulllayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
            } else {
                holder.fulllayout.setBackgroundColor(activity.getResources().getColor(R.color.leaderboardBg_color));
            }
            // A blank name leaves the row cleared, with layout and title visibility as set by any
            // earlier bind.
            if (!StringUtils.isBlank(participant.Name)) {
                // An entry without a real customer id acts as a heading: the participant layout is
                // hidden and the title text shown.
                if (StringUtils.isBlank(participant.CustomerId) || participant.CustomerId.equalsIgnoreCase("0")) {
                    holder.fulllayout.setVisibility(View.GONE);
                    holder.title_text.setVisibility(View.VISIBLE);
                } else {
                    holder.position.setText(participant.Rank + ".");
                    holder.avg_name.setText(participant.Name);
                    holder.avg_value.setText(participant.ReachedStepsCount);

                    if (!StringUtils.isBlank(participant.ProfilePicture)) {
                        Glide.with(activity).load(participant.ProfilePicture).error(R.drawable.default_image).transform(new CircleTransformGlide(activity)).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.image);
                    } else {
                        holder.image.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.default_image));
                    }
                    // The comparison with the signed-in user's id ignores case.
                    if (participant.CustomerId.equalsIgnoreCase(userKeyDetails.getUserid()))
                        isScrollable = true;
                    else
                        isScrollable = false;

                    holder.fulllayout.setVisibility(View.VISIBLE);
                    holder.title_text.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        if (leaderboardData != null)
            return leaderboardData.size();
        else return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type.
        return position;
    }


    /**
     * true plays slide_down on the bottom bar and false plays slide_up; both animations are
     * reloaded on each call.
     */
    public void handlePlusbutton(boolean isShown) {
        Animation slideUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
        Animation slideDownAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);

        if (isShown) {
            bottomBar.startAnimation(slideDownAnimation);
        } else {
            bottomBar.startAnimation(slideUpAnimation);
        }
    }
}
