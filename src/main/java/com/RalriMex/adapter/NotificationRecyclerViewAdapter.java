/*
 * Shows notification rows and opens a different screen depending on the notification's type.
 * onBindViewHolder fills each row and also writes its ActivityId and routing type into two row
 * text views. Two tap handlers exist. The listener set on the card in onBindViewHolder routes
 * order and profile messages by MessageType, using the list entry. The holder's own onClick reads
 * the routing text back from the tapped view for group, challenge and order screens. refresh adds
 * newer items at the head of the same list the caller passed in.
 */
package com.RalriMex.adapter;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.RalriMex.MedicineMainActivity;
import com.RalriMex.MyOrders;
import com.RalriMex.MyProfileNew;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.One2OneChallenge;
import com.RalriMex.OrderDetailsConsumer;
import com.RalriMex.R;
import com.RalriMex.model.NotificationEntityModel;
import com.RalriMex.model.UserKeyDetails;
import com.RalriMex.pedeometer.Group2GroupChallenge;
import com.RalriMex.pedeometer.NationalChallengeConsumer;
import com.RalriMex.pedeometer.groups.GetGroupDetailsActivity;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class NotificationRecyclerViewAdapter extends RecyclerView.Adapter<NotificationRecyclerViewAdapter.MyViewHolder> {
    /**
     * Used both as the factory for every Intent and to start the target activities, so it must be
     * able to start activities.
     */
    Context activity;
    /**
     * Reassigned on every bind and every card click, so it holds whichever row was touched last,
     * not a particular row.
     */
    NotificationEntityModel notification;
    UserKeyDetails userKeyDetails;
    MedicineMainActivity mainActivity;
    List<NotificationEntityModel> notificationList;

    public NotificationRecyclerViewAdapter(Context activity, List<NotificationEntityModel> notificationList, UserKeyDetails userKeyDetails) {
        try{
            this.activity=activity;
            this.notificationList=notificationList;
            this.userKeyDetails=userKeyDetails;
            // This instance exists only so onBindViewHolder can call getLocalTimeToShowWithYear on
            // message times.
            mainActivity=new MedicineMainActivity();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The second return is reached only when inflation threw, and then itemView is still null.
        View itemView=null;
        try {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_list_adapter, parent, false);
            return new MyViewHolder(itemView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
            return new MyViewHolder(itemView);
    }


    @Override
    public int getItemCount() {
        // A null list shows zero rows instead of throwing.
        return notificationList!=null?notificationList.size():0;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        try{
            // Holders are recycled, so both texts are cleared first; a blank MessageBody then
            // leaves the description empty instead of showing the previous row's text.
            holder.notification_title.setText("");holder.notification_description.setText("");
            notification=notificationList.get(position);
            // The title shows only for a non-null ActivityId other than "0", for example "0" hides
            // it, and any other value is appended to the orderID string.
            if(notification.ActivityId!=null) {
                if(!notification.ActivityId.equalsIgnoreCase("0")) {
                    holder.notification_title.setText(activity.getResources().getString(R.string.orderID)+notification.ActivityId);
                    holder.notification_title.setVisibility(View.VISIBLE);
                }else holder.notification_title.setVisibility(View.GONE);
            }else holder.notification_title.setVisibility(View.GONE);
            if(!StringUtils.isBlank(notification.MessageBody)) {
                holder.notification_description.setText(notification.MessageBody);
            }
            // System-generated notifications get a grey card; every other row is reset to white so
            // recycled rows lose the grey.
            if(notification.SystemGenerated) holder.card_notification.setBackgroundColor(activity.getResources().getColor(R.color.main_color_grey_200));
            else holder.card_notification.setBackgroundColor(activity.getResources().getColor(R.color.white));
            if(!StringUtils.isBlank(notification.MessageTime)) {
                holder.txt_notiDate.setText(mainActivity.getLocalTimeToShowWithYear(notification.MessageTime));
                holder.txt_notiDate.setVisibility(View.VISIBLE);
            } else holder.txt_notiDate.setVisibility(View.GONE);
            // A null ActivityId becomes empty text, which makes the holder's fallback branch skip
            // opening the order screen.
            if(notification.ActivityId!=null){
                holder.activityGuid.setText(notification.ActivityId);
            }else holder.activityGuid.setText("");
            // The row tap below routes by this text: the push's APIFor for group updates, its
            // ActivityType (the challenge kind) otherwise.
            holder.groupType.setText("GroupUpdate".equalsIgnoreCase(notification.APIFor) ? notification.APIFor : notification.MessageType);
            // The position is captured at bind time, and the shared notification field is reassigned on
            // every click.
            holder.card_notification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The list is read again at click time, so a refresh that shifts items
                        // before the click makes this position point at a different entry.
                        notification = notificationList.get(position);
                        if(notification!=null){
                            // A null MessageType throws here, the catch below logs it, and nothing
                            // opens.
                            if (notification.MessageType.equalsIgnoreCase("OrderPlaced") || notification.MessageType.equalsIgnoreCase("ForwardOrder")) {
                                Intent intent = new Intent(activity, MyOrders.class);
                                intent.putExtra("FromNotifications", true);
                                activity.startActivity(intent);
                            } else if (notification.MessageType.equalsIgnoreCase("ProfileUpdate")) {
                                Intent intent = new Intent(activity, MyProfileNew.class);
                                intent.putExtra("FromNotifications", true);
                                activity.startActivity(intent);
                            } else if (notification.MessageType.equalsIgnoreCase("OrderStatusUpdated")) {
                                Intent intent = new Intent(activity, OrderDetailsConsumer.class);
                                intent.putExtra("OrderGuid", notification.ActivityId);
                                activity.startActivity(intent);
                            }
                        }
                    } catch (Exception e) {e.printStackTrace(); }
                }
            });
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Returns the live list entry and throws for a position outside the list.
     */
    public NotificationEntityModel getDashboardModel(int position){
            return notificationList.get(position);
    }
    /**
     * Inserting at index 0 moves every old item down by one; for example, with three items the old
     * first item becomes position 1. The full notifyDataSetChanged rebinds every row so the
     * positions captured in the click listeners move with the items.
     */
    public void refresh(NotificationEntityModel model){
        notificationList.add(0,model);
        notifyDataSetChanged();
    }

    /**
     * Routes taps using only the text in the row's hidden views, so it depends on onBindViewHolder
     * having filled activityid and groupType.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RobotoTextView notification_title,notification_description,activityGuid,groupType,txt_notiDate;
        CardView card_notification;

        public MyViewHolder(View itemView) {
            super(itemView);
            try {
                // The holder listens on the whole row; the card has its own listener set at bind
                // time.
                itemView.setOnClickListener(this);
                card_notification = itemView.findViewById(R.id.card_notification);
                notification_title = itemView.findViewById(R.id.txtnoti_heading);
                notification_description = itemView.findViewById(R.id.txt_notiDesc);
                activityGuid = itemView.findViewById(R.id.activityid);
                groupType =itemView.findViewById(R.id.groupType);
                txt_notiDate=itemView.findViewById(R.id.txt_notiDate);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        @Override
        public void onClick(View view) {
            try {
                // The cast assumes the row root is a RelativeLayout; if it is not, the catch below
                // logs the error and nothing opens.
                RelativeLayout rel=(RelativeLayout)view;
                RobotoTextView groupType=rel.findViewById(R.id.groupType);
                RobotoTextView title = rel.findViewById(R.id.txtnoti_heading);
                RobotoTextView activityId=rel.findViewById(R.id.activityid);
                // The matches ignore case. A group update opens group details with the activity
                // text as GroupId and the visible title text as GroupName.
                if (groupType.getText().toString().equalsIgnoreCase("GroupUpdate")) {
                    try{
                       Intent intent = new Intent(activity, GetGroupDetailsActivity.class);
                        intent.putExtra("GroupId", activityId.getText().toString());
                        intent.putExtra("notification_screen",true);
                        intent.putExtra("GroupName", title.getText().toString());
                        activity.startActivity(intent);
                    }catch (Exception ex){ex.printStackTrace();
                    }
                }else if(groupType.getText().toString().equalsIgnoreCase("ONETOONECHALLENGE")){
                    Intent intent =new Intent(activity, One2OneChallenge.class);intent.putExtra("notification_screen",true);
                    activity.startActivity(intent);
                } else if(groupType.getText().toString().equalsIgnoreCase("NATIONALCHALLENGE")){
                    // The national and school-battle screens receive the activity text as
                    // ChallengeId, while the one-to-one screen gets only the notification flag.
                    Intent intent =new Intent(activity, NationalChallengeConsumer.class);intent.putExtra("ChallengeId",activityId.getText().toString());intent.putExtra("notification_screen",true);
                    activity.startActivity(intent);
                } else if(groupType.getText().toString().equalsIgnoreCase("SCHOOLBATTLE")){
                    Intent intent =new Intent(activity, Group2GroupChallenge.class);intent.putExtra("ChallengeId",activityId.getText().toString());intent.putExtra("notification_screen",true);
                    activity.startActivity(intent);
                }else {
                    // Any other type opens order details with a custom slide animation, but only
                    // when the activity text is neither blank nor "0".
                    if(!StringUtils.isBlank(activityId.getText().toString())){
                        if(!activityId.getText().toString().equalsIgnoreCase("0")) {
                            Intent intent = new Intent(activity, OrderDetailsConsumer.class);
                            intent.putExtra("OrderGuid", activityId.getText().toString());
                            Bundle animation = ActivityOptions.makeCustomAnimation(activity, R.anim.next_swipe2, R.anim.next_swipe1).toBundle();
                            activity.startActivity(intent, animation);
                        }
                    }
                }
            } catch (Exception e) {
               e.printStackTrace();
            }
        }
    }
}
