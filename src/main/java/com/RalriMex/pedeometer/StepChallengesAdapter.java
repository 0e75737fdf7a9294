/*
 * Binds each challenge to a row that shows its name, picture, a progress bar of reached against
 * target steps, and the days remaining. Tapping a row opens ChallengeConsumer with the challenge
 * id. StepChallenges builds a new adapter with an already ordered list on each refresh, and the
 * adapter only reads that list. Errors during binding are caught and printed for each row.
 */
package com.RalriMex.pedeometer;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.RalriMex.ChallengeConsumer;
import com.RalriMex.MedicineMainActivity;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.R;
import com.RalriMex.model.UserKeyDetails;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class StepChallengesAdapter extends RecyclerView.Adapter<StepChallengesAdapter.MyViewHolder> {
    Context activity;
    RecyclerView recyclerView;
    CardView bottomBar;
    boolean isScrollable;
    List<ChallengeEntity> ChallengeData;
    MedicineMainActivity mainActivity;
    /**
     * Holds the entity of the most recently bound row; it is set in onBindViewHolder.
     */
    ChallengeEntity challengeEntity;
    UserKeyDetails userKeyDetails;

    public StepChallengesAdapter(Context activity, List<ChallengeEntity> ChallengeData) {
        // Construction errors, such as a failed token lookup, are caught and printed, so the
        // adapter is still created.
        try {
            this.activity = activity;
            this.bottomBar = bottomBar;
            this.ChallengeData = ChallengeData;
            mainActivity = new MedicineMainActivity();
            this.recyclerView = recyclerView;
            userKeyDetails = mainActivity.getTokenFromDb(this.activity);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        RobotoTextView tv_challengeName, tv_days_left, tv_challengevalue;
        ProgressBar progressBar1;
        RelativeLayout fulllayout;
        ImageView img_challengeBg;
        RobotoTextView challengeId;

        public MyViewHolder(View view) {
            super(view);
            try {
                tv_challengeName = view.findViewById(R.id.tv_challengeName);
                tv_days_left = view.findViewById(R.id.tv_days_left);
                progressBar1 = view.findViewById(R.id.progressBar1);
                tv_challengevalue = view.findViewById(R.id.tv_challengevalue);
                img_challengeBg = view.findViewById(R.id.img_challengeBg);
                challengeId = view.findViewById(R.id.challengeId);

                // The listener reads the id from the row's challengeId view, which
                // onBindViewHolder refreshes, so a recycled row opens the challenge currently
                // bound to it.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, ChallengeConsumer.class);
                        intent.putExtra("ChallengeId", challengeId.getText().toString());
                        // The next_swipe2 and next_swipe1 animations are passed as the launch
                        // options.
                        Bundle bndlanimation =
                                ActivityOptions.makeCustomAnimation(activity, R.anim.next_swipe2,
                                        R.anim.next_swipe1).toBundle();
                        activity.startActivity(intent, bndlanimation);
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = null;
        try {
            rowView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.step_my_challenge_list_row, parent, false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new MyViewHolder(rowView);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return (ChallengeData != null ? ChallengeData.size() : 0);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        try {
            challengeEntity = ChallengeData.get(position);
            // Text is cleared first so a recycled row shows no stale text if a later step throws.
            holder.tv_challengeName.setText("");
            holder.tv_days_left.setText("");
            holder.tv_challengevalue.setText("");
            holder.challengeId.setText("");
            holder.challengeId.setText(challengeEntity.ChallengeId);
            // TargetSteps and ReachedStepsCount must be numeric strings. For example, max 10000
            // and progress 4000 give the label "4000/10000". A non-numeric value throws, is caught
            // below, and leaves the row partly filled.
            holder.progressBar1.setMax(Integer.valueOf(challengeEntity.TargetSteps));
            holder.progressBar1.setProgress(Integer.valueOf(challengeEntity.ReachedStepsCount));
            holder.tv_challengeName.setText(challengeEntity.ChallengeName);
            String ReachedSteps = challengeEntity.ReachedStepsCount + "/" + challengeEntity.TargetSteps;
            holder.tv_challengevalue.setText(ReachedSteps);
            if (!StringUtils.isBlank(challengeEntity.PictureUrl))
                Glide.with(activity).load(challengeEntity.PictureUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.img_challengeBg);
            else {
                // Clearing any pending Glide load stops a recycled row from showing the previous
                // challenge's image.
                Glide.with(activity).clear(holder.img_challengeBg);
                holder.img_challengeBg.setImageDrawable(null);
            }
            holder.tv_challengeName.setText(challengeEntity.ChallengeName);
            int totalDaysCount = mainActivity.getDaysCount(challengeEntity.StartDate, challengeEntity.EndDate);
            // Counts the days elapsed from the start date to the current time.
            int daycountbetweenDates= mainActivity.getDaysCount(challengeEntity.StartDate, mainActivity.getCurrentTime(activity));
            if(!challengeEntity.IsUserLeft) {
                // For example, 30 total days and 12 elapsed show 18 followed by the Days_left
                // string. A value of zero or less shows the completed string.
                int daysLeft = totalDaysCount - daycountbetweenDates;
                if (daysLeft > 0) {
                    holder.tv_days_left.setText(String.valueOf(daysLeft) + " " + activity.getResources().getString(R.string.Days_left));
                } else {
                    holder.tv_days_left.setText(activity.getResources().getString(R.string.completed));
                }
            }else{
                // A user who left sees this message whatever the remaining days.
                holder.tv_days_left.setText(activity.getResources().getString(R.string.youLeftTheChallenge));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
