/*
 * Shows groups as RecyclerView rows with name, participant count and icon, and lets the user pick
 * one to start a battle. Tapping a row opens CreateSchoolBattle with the challenge title and goal
 * plus two group names and ids, then finishes the current activity. GroupsForAdmin decides whether
 * the tapped group is the own side or the opponent; the other side comes from static fields on
 * SelectGroupActivity. filter narrows the shown rows by a case-insensitive substring of the group
 * name, always rebuilding from the snapshot taken in the constructor.
 */
package com.RalriMex.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.R;
import com.RalriMex.SelectGroupActivity;
import com.RalriMex.model.GetGroupsEntity;
import com.RalriMex.pedeometer.CircleTransformGlide;
import com.RalriMex.pedeometer.CreateSchoolBattle;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class SelectGroupAdater extends RecyclerView.Adapter<SelectGroupAdater.MyViewHolder> implements CompoundButton.OnCheckedChangeListener {
    List<GetGroupsEntity> groupList;
    Activity activity;
    private ArrayList<GetGroupsEntity> arraylist;
    public ArrayList<String> selectedPhoneNumbers = new ArrayList<>();
    boolean GroupsForAdmin;
    int count=0;

    /**
     * groupList is kept by reference, so filter clears and refills the caller's own list. The
     * snapshot is copied once here, so groups added to that list later are lost on the next filter
     * call.
     */
    public SelectGroupAdater(Activity activity, List<GetGroupsEntity> groupList, boolean GroupsForAdmin) {
        try
        {
            this.groupList = groupList;
            this.GroupsForAdmin=GroupsForAdmin;
            this.arraylist = new ArrayList<GetGroupsEntity>();
            // The snapshot filter() rebuilds the list from.
            this.arraylist.addAll(groupList);
            this.activity = activity;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public SelectGroupAdater.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_group_adapter_layout, parent, false);
        return new SelectGroupAdater.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {

            final GetGroupsEntity groupEntity = groupList.get(position);

            holder.name.setText(groupEntity.GroupName);
            // Shows the count, a space, then the localized participants string.
            holder.phonenumber.setText(groupEntity.ParticipantCount+" "+this.activity.getResources().getString(R.string.participants));
            // Neither the admin icon nor the admin label is shown by this adapter, so both are
            // hidden on every bind.
            holder.imageView_isAdmin.setVisibility(View.GONE);
            holder.admin_text.setVisibility(View.GONE);
            // A holder can be rebound to another group after the list changes, so a blank URL
            // loads the default image to replace any icon or pending load from the previous group.
            if (!StringUtils.isBlank(groupEntity.GroupIconUrl))
                Glide.with(activity).load(groupEntity.GroupIconUrl).error(R.drawable.default_image).transform(new BitmapTransformation[]{new CircleTransformGlide(this.activity)}).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.pimg);
            else
                Glide.with(activity).load(R.drawable.default_image).into(holder.pimg);

            // The listener captures this bind's groupEntity, so a tap always reports the group the
            // row shows at that moment.
            holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(activity, CreateSchoolBattle.class);
                        intent.putExtra("ChallengeTitle", SelectGroupActivity.ChallengeName);
                        intent.putExtra("ChallengeGoal", SelectGroupActivity.ChallengeGoal);
                        intent.putExtra("ParticipateCount", groupEntity.ParticipantCount);

                        // With GroupsForAdmin true, the tapped group fills myGroupName and
                        // OwnGroupId and the opponent comes from SelectGroupActivity. With it
                        // false, the roles swap: SelectGroupActivity supplies the own side and the
                        // tapped group becomes the opponent.
                        if(GroupsForAdmin) {
                            intent.putExtra("myGroupName", groupEntity.GroupName);
                            intent.putExtra("opponentGroupName", SelectGroupActivity.opponentGroupName);
                            intent.putExtra("ParticipantGroupId", SelectGroupActivity.ParticipantGroupId);
                            intent.putExtra("OwnGroupId", groupEntity.GroupId);
                        }
                        else {
                            intent.putExtra("myGroupName", SelectGroupActivity.myGroupName);
                            intent.putExtra("OwnGroupId", SelectGroupActivity.OwnGroupId);
                            intent.putExtra("opponentGroupName", groupEntity.GroupName);
                            intent.putExtra("ParticipantGroupId", groupEntity.GroupId);
                        }

                        activity.startActivity(intent);
                        // Finishing after the start takes this picker off the back stack, so Back
                        // from CreateSchoolBattle does not return to it.
                        activity.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    // Every position gets its own view type.
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * The result goes to the activity's onRequestPermissionsResult with request code 1.
     */
    public void EnableRuntimePermission() {
        ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.READ_CONTACTS}, RequestPermissionCode);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing.
        return groupList != null ? groupList.size() : 0;
    }

    /**
     * Indexes the current, possibly filtered list, so positions match what is on screen.
     */
    public String getNameAt(int pos) {
        return groupList.get(pos).GroupName;
    }

    public ArrayList<String> getSelectedContacts() {
        return selectedPhoneNumbers;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

    }

    public static final int RequestPermissionCode = 1;

    /**
     * Caches the row's views once per inflated layout so binds skip findViewById.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        RobotoTextView name ,admin_text;
        TextView phonenumber;
        ImageView pimg;
        ImageView imageView_isAdmin;

        RelativeLayout rowLayout ,main_rel_row;

        public MyViewHolder(View view) {

            super(view);

            rowLayout =  view.findViewById(R.id.listRow_layout);
            main_rel_row=  view.findViewById(R.id.main_rel_row);
            name =  view.findViewById(R.id.name);
            admin_text=view.findViewById(R.id.admin_text);
            phonenumber =  view.findViewById(R.id.phonenumber);
            pimg =  view.findViewById(R.id.imageView);
            imageView_isAdmin=view.findViewById(R.id.imageView_isAdmin);
        }

    }

    /**
     * Both sides are lowercased with the default locale. For example, with snapshot entries
     * "Alpha" and "Beta", the text "AL" becomes "al" and keeps only Alpha, while "" restores both.
     * A null text throws before clear, so the list stays as it was.
     */
    public void filter(String charText) {
        try {
            charText = charText.toLowerCase(Locale.getDefault());
            groupList.clear();
            if (charText.length() == 0) {
                groupList.addAll(arraylist);
            } else {
                for (GetGroupsEntity wp : arraylist) {
                    if (wp.GroupName.toLowerCase(Locale.getDefault()).contains(charText)) {
                        groupList.add(wp);
                    }
                }
            }
            // The whole list may have changed, so every row is rebound.
            notifyDataSetChanged();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
