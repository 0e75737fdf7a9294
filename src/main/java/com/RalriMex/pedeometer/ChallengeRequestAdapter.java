/*
 * RecyclerView adapter that lists challenge requests. Each row shows the challenge name, target
 * steps, background picture and a day count, and tapping the row opens JoinChallengeActivity for
 * that challenge. The click listener is set once per holder and reads the challenge id from the
 * row's challengeId view at tap time, so onBindViewHolder must write the id there on every bind
 * for the right challenge to open.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

public class ChallengeRequestAdapter extends RecyclerView.Adapter<ChallengeRequestAdapter.MyViewHolder>{
    List<ChallengeEntity> ChallengeData;
    ChallengeEntity challengeEntity;
    Context activity;
    MedicineMainActivity mainActivity;
    UserKeyDetails userKeyDetails;
    CardView bottomBar;
    RecyclerView recyclerView;
    boolean isScrollable;
    public ChallengeRequestAdapter(Context activity, List<ChallengeEntity> challengeList) {
        try{
            this.activity = activity;
            this.bottomBar = bottomBar;
            this.ChallengeData = challengeList;
            mainActivity = new MedicineMainActivity();
            recyclerView = recyclerView;
            // Reads the user token through MedicineMainActivity once, when the adapter is built.
            userKeyDetails = mainActivity.getTokenFromDb(activity);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public class MyViewHolder extends RecyclerView.ViewHolder {
        RobotoTextView tv_challengeName, tv_days_left,tv_challengevalue;
        RelativeLayout challengeBg;
        ImageView img_challengeBg;
        TextView challengeId;

        public MyViewHolder(View view) {
            super(view);
            try{
                challengeBg = view.findViewById(R.id.challengeBg);
                tv_challengeName = view.findViewById(R.id.tv_challengeName);
                tv_days_left = view.findViewById(R.id.tv_challengetime);
                tv_challengevalue = view.findViewById(R.id.tv_challengevalue);
                img_challengeBg = view.findViewById(R.id.img_challengeBg);
                challengeId = view.findViewById(R.id.challengeId);
                // One listener per holder: because holders are recycled, it takes the id from the
                // view rather than from a captured item.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(activity, JoinChallengeActivity.class);
                        i.putExtra("ChallengeId",challengeId.getText().toString());
                        // Passes next_swipe2 and next_swipe1 as the custom enter and exit
                        // animations for the launch.
                        Bundle bndlanimation = ActivityOptions.makeCustomAnimation(activity, R.anim.next_swipe2,R.anim.next_swipe1).toBundle();
                        activity.startActivity(i,bndlanimation);
                    }
                });

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = null;
        try{
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.challenge_request_row_layout, parent, false);
            return new MyViewHolder(itemView);
        }catch (Exception e){
            e.printStackTrace();
        }
        return new MyViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return ChallengeData == null ? 0 : ChallengeData.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        try {
            challengeEntity = ChallengeData.get(position);
            holder.tv_challengeName.setText("");
            holder.tv_days_left.setText("");
            holder.tv_challengevalue.setText("");
            holder.challengeId.setText("");

            // The id written here is what the click listener sends, so it must be set on every
            // bind.
            holder.challengeId.setText(challengeEntity.ChallengeId);
            holder.tv_challengeName.setText(challengeEntity.ChallengeName);
            holder.tv_challengevalue.setText(challengeEntity.TargetSteps);
            // Without a picture URL, any Glide load on the view is cleared, so a recycled row
            // doesn't keep showing the previous challenge's image.
            if(!StringUtils.isBlank(challengeEntity.PictureUrl)){
                Glide.with(activity)
                        .load(challengeEntity.PictureUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.img_challengeBg);
            } else {
                Glide.with(activity).clear(holder.img_challengeBg);
            }

            // getDaysCount receives both date strings as stored. The label is the number, a space,
            // then the days string; for example, 7 gives "7 " followed by R.string.days.
            int daysCount = mainActivity.getDaysCount(challengeEntity.StartDate, challengeEntity.EndDate);
            String daysLeft = String.valueOf(daysCount) + " " + activity.getResources().getString(R.string.days);
            holder.tv_days_left.setText(daysLeft);

        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
