/*
 * RecyclerView adapter that draws one reward per row from a list of ChallengeEntity, where an item
 * may be a manufacturer reward or a challenge reward. onBindViewHolder picks which of two cards to
 * show, fills the texts and logo, and builds one coupon view per coupon inside add_layout. Tapping
 * an eligible coupon opens RewardDetailActivity with that coupon's code.
 */
package com.RalriMex.pedeometer;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ChallengeREwardAdapter extends RecyclerView.Adapter<ChallengeREwardAdapter.MyViewHolder>{
    /**
     * Held by reference, not copied: it is the list the fragment passed in, so changes to it show
     * only after a notify call.
     */
    List<ChallengeEntity> ChallengeData;
    ChallengeEntity challenge;
    Activity activity;
    public ChallengeREwardAdapter(Activity activity, List<ChallengeEntity> challengeList) {
        try{
            this.activity = activity;
            this.ChallengeData = challengeList;

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Looks up every row view once. cardView_first is shown when the item has a manufacturer name
     * and id, and cardView_second otherwise.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        RobotoTextView txt_reward_desc, reward_name,challengeId;
        RelativeLayout shareLayout,info_layout;
        LinearLayout add_layout;
        ImageView logo_reward;
        CardView cardView_first,cardView_second;

        public MyViewHolder(View view) {
            super(view);
            try{
                txt_reward_desc = view.findViewById(R.id.txt_reward_desc);
                reward_name = view.findViewById(R.id.reward_name);
                challengeId = view.findViewById(R.id.challengeId);
                shareLayout = view.findViewById(R.id.shareLayout);
                info_layout = view.findViewById(R.id.info_layout);
                add_layout = view.findViewById(R.id.add_layout);
                logo_reward = view.findViewById(R.id.logo_reward);
                cardView_first = view.findViewById(R.id.cardView_first);
                cardView_second = view.findViewById(R.id.cardView_second);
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
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rewards_list_row, parent, false);

            return new MyViewHolder(itemView);
        }catch (Exception e){
            e.printStackTrace();
        }
        return new MyViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return ChallengeData == null ? 0 : ChallengeData.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        try {
            // challenge is a field and is overwritten on every bind.
            challenge =  ChallengeData.get(position);


            // Card choice: if both manufacturer name and id are set, the first card shows.
            // Otherwise, if neither RewardNote nor ManufactureName is set, both cards are hidden;
            // in any other case the second card shows. For example, a reward with only RewardNote
            // "10% off" gets the second card, and so does one with a ManufactureName but a blank
            // ManufactureId.
            if (!StringUtils.isBlank(challenge.ManufactureName) && !StringUtils.isBlank(challenge.ManufactureId)) {
                holder.cardView_first.setVisibility(View.VISIBLE);
                holder.cardView_second.setVisibility(View.GONE);
            } else {
                if(StringUtils.isBlank(challenge.RewardNote) && StringUtils.isBlank(challenge.ManufactureName)){
                    holder.cardView_second.setVisibility(View.GONE);
                    holder.cardView_first.setVisibility(View.GONE);
                }else{
                    holder.cardView_second.setVisibility(View.VISIBLE);
                    holder.cardView_first.setVisibility(View.GONE);
                }
            }

            // Cleared first, so a recycled holder never shows the previous item's note or id when
            // RewardNote or ChallengeId is blank.
            holder.txt_reward_desc.setText("");
            holder.challengeId.setText("");
            holder.challengeId.setText(challenge.ChallengeId);

            if(!StringUtils.isBlank(challenge.RewardNote)){
                holder.txt_reward_desc.setText(challenge.RewardNote);
            }
            if(!StringUtils.isBlank(challenge.ManufactureName)){
                holder.reward_name.setText(challenge.ManufactureName);
            }
            // With an image URL, Glide loads the logo as a circle and falls back to default_image
            // on failure; DiskCacheStrategy.ALL caches both the download and the transformed
            // result. Without a URL, the logo is hidden.
            if(!StringUtils.isBlank(challenge.ManufacureImage)){
                holder.logo_reward.setVisibility(View.VISIBLE);
                Glide.with(activity)
                        .load(challenge.ManufacureImage)
                        .error(R.drawable.default_image)
                        .transform(new CircleTransformGlide(activity))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.logo_reward);
            }else {
                holder.logo_reward.setVisibility(View.GONE);
            }

            if(challenge.Coupons != null) {
                // recycled holders still carry the previous item's coupon views
                holder.add_layout.removeAllViews();
                for (int i = 0; i < challenge.Coupons.size(); i++) {
                    // Every coupon view gets the same weight of 1, so add_layout splits its space
                    // evenly among them.
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    View convertView = activity.getLayoutInflater().inflate(R.layout.rewards_step_coupon_layout, null);
                    convertView.setLayoutParams(param);
                    RobotoTextView steps_count = convertView.findViewById(R.id.steps_count);
                    final RobotoTextView rupees = convertView.findViewById(R.id.rupees);
                    // The leading "" forces string concatenation, and the steps text follows the
                    // number with no space; for example, Steps 5000 gives "5000" directly followed
                    // by R.string.steps. A null coupon code shows as "null".
                    steps_count.setText("" + challenge.Coupons.get(i).Steps + activity.getString(R.string.steps));
                    rupees.setText("" + challenge.Coupons.get(i).DiscountCouponCode);
                    holder.add_layout.addView(convertView);
                    // Only eligible coupons are clickable. The listener reads the code back from
                    // its own rupees view, not from the shared challenge field, which later binds
                    // overwrite.
                    if (challenge.Coupons.get(i).IsEligible == true) {
                        rupees.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent i = new Intent(activity, RewardDetailActivity.class);
                                i.putExtra("coupnCode", rupees.getText().toString());
                                activity.startActivity(i);
                            }
                        });
                    }
                }
            }


        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
