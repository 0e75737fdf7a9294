/*
 * Binds a list of group participant records into RecyclerView rows. Each row shows the name, phone
 * number, today, average and total steps, a round profile picture, a colour bar and an admin
 * badge. When the signed-in user is an admin, long-pressing another participant's row opens a
 * confirmation dialog. Confirming builds a VerifyNumberModel and hands it to the hosting
 * GetGroupDetailsActivity's removeParticipant. Display names come from a separate Names list
 * indexed by the same position as the records. Exceptions during construction and binding are
 * printed and swallowed.
 */
package com.RalriMex.pedeometer.groups;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.RalriMex.LogInActivity;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.R;
import com.RalriMex.firebase.VerifyNumberModel;
import com.RalriMex.model.UserKeyDetails;
import com.RalriMex.pedeometer.CircleTransformGlide;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class GetGroupDetailsAdapter extends RecyclerView.Adapter<GetGroupDetailsAdapter.MyViewHolder> implements CompoundButton.OnCheckedChangeListener {

    /**
     * Backing list read by getItemCount and onBindViewHolder; it is stored as passed in, so the
     * caller's list is the data source.
     */
    public List<GroupDetailsModel> groupDetailsList;
    boolean isAdmin;
    /**
     * phone_number is the signed-in user's number, compared case-insensitively with each row to
     * label that row "You". GroupId is kept as text and parsed to an int only when a removal is
     * confirmed.
     */
    String phone_number, GroupId;
    UserKeyDetails userKeyDetails;
    int count = 0;
    /**
     * Display names indexed by the same position as groupDetailsList; it must be at least as long
     * for every row that is not the user's own, or binding that row stops at the lookup.
     */
    ArrayList<String> Names;
    Activity activity;
    SharedPreferences app_preference;
    /**
     * Holds the most recently built removal dialog so its button listeners can dismiss it; each
     * new long-press replaces the reference.
     */
    private AlertDialog alert11;

    boolean isCheckVisible;

    public GetGroupDetailsAdapter(Activity activity, List<GroupDetailsModel> groupDetailsList, ArrayList<String> Names, UserKeyDetails userKeyDetails, boolean isAdmin, String GroupId) {
        try {
            this.groupDetailsList = groupDetailsList;
            this.isCheckVisible = isCheckVisible;
            // Read before the other assignments, so if userKeyDetails is null the exception is
            // caught below and every field assigned after this line stays null or false.
            phone_number = userKeyDetails.getPhoneNumber();
            this.userKeyDetails = userKeyDetails;
            this.isAdmin = isAdmin;
            this.Names = Names;
            this.GroupId = GroupId;
            this.activity = activity;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored here; because getItemViewType makes it unique per position, each
        // position inflates its own row.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.get_group_details_adapter_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    // Every position gets its own view type, so rows are never recycled into other positions
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        try {

            GroupDetailsModel groupDetailsModel = groupDetailsList.get(position);
            String phone_no = groupDetailsModel.PhoneNumber;
            // A null PhoneNumber throws here, and the catch at the end skips the rest of this
            // row's binding. For the user's own row the number view is left untouched.
            if (phone_no.equalsIgnoreCase(phone_number)) {
                holder.name.setText("You");
            } else {

                holder.name.setText(Names.get(position));
                holder.number.setText(groupDetailsModel.PhoneNumber);
            }
            // Appending "" turns the int counts into text; setText(int) would instead treat them
            // as string resource ids.
            holder.average_step_count.setText(groupDetailsModel.AverageStepsCount + "");
            holder.today_step_count.setText(groupDetailsModel.TodayStepsCount + "");
            holder.total_step_count.setText(groupDetailsModel.TotalStepsCount + "");

            if (!StringUtils.isBlank(groupDetailsModel.ProfilePicture)) {
                // Glide loads the URL asynchronously, crops it to a circle and caches it on disk
                // in all forms, falling back to default_image on failure.
                Glide.with(activity)
                        .load(groupDetailsModel.ProfilePicture).error(R.drawable.default_image).transform(new CircleTransformGlide(activity)).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.pimg);
            } else {
                // Without a picture URL the placeholder is set as the view's background rather
                // than its image content.
                holder.pimg.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.default_image));
            }
            if (!StringUtils.isBlank(groupDetailsModel.ColorCode)) {
                // parseColor accepts forms such as "#RRGGBB"; a malformed code throws, and the
                // outer catch then skips the admin badge and long-press setup for this row.
                holder.view_row_vertical.setBackgroundColor((Color.parseColor(groupDetailsModel.ColorCode)));
            }
            if (groupDetailsModel.IsAdmin) {
                holder.AdminTv.setVisibility(View.VISIBLE);

            } else {
                holder.AdminTv.setVisibility(View.GONE);

            }
            holder.rowLayout.setOnLongClickListener(new View.OnLongClickListener() {

                public boolean onLongClick(View v) {
                    try {

                        // The user's own row is recognised by its "You" label, so an admin cannot
                        // remove themselves; for non-admins the long-press shows nothing.
                        if (isAdmin && !holder.name.getText().toString().equalsIgnoreCase("You")) {

                            AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
                            builder1.setMessage(activity.getResources().getString(R.string.removeParicipantText));
                            builder1.setPositiveButton(
                                    activity.getResources().getString(R.string.remove),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int id) {
                                            // The participant's number is read from the first child of the row's parent layout
                                            RelativeLayout layout = (RelativeLayout) v.getParent();
                                            String phone_number = ((TextView) layout.getChildAt(0)).getText().toString();
                                            app_preference = activity.getSharedPreferences(LogInActivity.MyPREFERENCES, Context.MODE_PRIVATE);
                                            // Falls back to "email" when no login type has been
                                            // stored.
                                            String loginType = app_preference.getString("LoginType", "email");
                                            // The request combines the signed-in user's id and
                                            // password salt with the pressed row's number. The
                                            // hosting activity must be a GetGroupDetailsActivity,
                                            // because the request goes to its removeParticipant.
                                            VerifyNumberModel verifyNumberModel = new VerifyNumberModel();
                                            verifyNumberModel.CustomerId = userKeyDetails.getUserid();
                                            verifyNumberModel.PasswordSalt = userKeyDetails.getPasswordSalt();
                                            verifyNumberModel.PhoneNumber = phone_number;
                                            verifyNumberModel.LoginType = loginType;
                                            // Throws NumberFormatException for a non-numeric
                                            // GroupId. This listener runs after onLongClick has
                                            // returned, so that method's try does not catch it.
                                            verifyNumberModel.GroupId = Integer.parseInt(GroupId);
                                            ((GetGroupDetailsActivity) activity).removeParticipant(activity, verifyNumberModel);
                                            alert11.dismiss();

                                        }
                                    });

                            builder1.setNegativeButton(
                                    activity.getResources().getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int id) {
                                            alert11.dismiss();
                                        }
                                    });

                            alert11 = builder1.create();
                            alert11.show();
                            // getButton is called after show(), once the dialog has created its
                            // buttons; both buttons are tinted with the app theme colour.
                            alert11.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(R.color.AppThemeColor));
                            alert11.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(activity.getResources().getColor(R.color.AppThemeColor));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Always consumes the long-press, even when no dialog was shown, so no
                    // ordinary click fires on release.
                    return true;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }



    }

    @Override

    public int getItemCount() {
        // Reports zero rows for a null list instead of throwing.
        return groupDetailsList != null ? groupDetailsList.size() : 0;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView number, today_step_count, average_step_count, total_step_count, AdminTv;
        RobotoTextView name;
        ImageView pimg;
        RelativeLayout main_rel_row, rowLayout;
        View view_row_vertical;
        RelativeLayout cardView;


        public MyViewHolder(View view) {
            super(view);

            // Views are looked up once per holder. The removal dialog relies on rowLayout's parent
            // being a RelativeLayout whose first child is the text view holding the phone number.
            rowLayout = view.findViewById(R.id.listRow_layout);
            main_rel_row = view.findViewById(R.id.main_rel_row);
            name = view.findViewById(R.id.name);
            today_step_count = view.findViewById(R.id.today_step_count);
            average_step_count = view.findViewById(R.id.average_step_count);
            total_step_count = view.findViewById(R.id.total_step_count);
            number = view.findViewById(R.id.number);
            pimg = view.findViewById(R.id.imageView);
            view_row_vertical = view.findViewById(R.id.view_row_vertical);
            cardView = view.findViewById(R.id.cardView);
            AdminTv = view.findViewById(R.id.isAdmin);


        }
    }
}
