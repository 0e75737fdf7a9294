/*
 * Handles a broadcast carrying an activity's ids and flags. Unless APIFor is blank or "Order", it
 * first calls removeNotification for that ActivityGuid and MessageTime, then opens HomeScreen or
 * OrderDetailsConsumer depending on ClickEvent, APIFor and SenderId. A private helper builds a
 * UserActivityEntity for the home screen from the stored user token and stamps it with a
 * tick-based time. Both paths go through the shared MedicineMainActivity instance and print,
 * rather than rethrow, any exception.
 */
package com.RalriMex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.RalriMex.model.UserActivityEntity;
import com.RalriMex.model.UserKeyDetails;

import org.apache.commons.lang3.StringUtils;

public class ClickBroadCastReciever extends BroadcastReceiver {

    /**
     * This instance is reused for the removeNotification, getTokenFromDb and
     * addUpdateHomeScreenActivityDB calls, and it is created along with the receiver.
     */
    MedicineMainActivity mainActivity = new MedicineMainActivity();

    @Override
    public void onReceive(Context context, Intent intent) {
        String ActivityGuid = intent.getStringExtra("ActivityGuid");
        String MessageTime = intent.getStringExtra("MessageTime");
        String MessageType = intent.getStringExtra("MessageType");
        String APIFor = intent.getStringExtra("APIFor");
        String SenderId = intent.getStringExtra("SenderId");
        // Defaults to false when the extra is absent, which sends control to the plain HomeScreen
        // launch.
        boolean onClick = intent.getBooleanExtra("ClickEvent", false);
        Intent i = null;
        try {

            // isBlank also covers null, so a missing APIFor skips the removal, and "order" in any
            // letter case skips it too.
            if (!StringUtils.isBlank(APIFor) && !APIFor.equalsIgnoreCase("Order")){
                mainActivity.removeNotification(ActivityGuid, MessageTime, context, true);
            }

            if (onClick) {
                // Needs its own null check because the removal test above does not guard this
                // branch.
                if (APIFor != null && APIFor.equalsIgnoreCase("Chat")) {
                    // A SenderId of "1" opens HomeScreen on tab 1, and any other value opens that
                    // order's details on tab 1. A null SenderId throws here and lands in the
                    // catch, so no screen starts.
                    if (SenderId.equalsIgnoreCase("1")) {
                        i = new Intent(context, HomeScreen.class);
                        i.putExtra("TabPosition", 1);
                        // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not
                        // an Activity.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    } else {
                        i = new Intent(context, OrderDetailsConsumer.class);
                        i.putExtra("OrderGuid", ActivityGuid);
                        i.putExtra("TabPosition", 1);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    }
                } else {
                    // Clicks that are not chat open the order's details on tab 0.
                    i = new Intent(context, OrderDetailsConsumer.class);
                    i.putExtra("OrderGuid", ActivityGuid);
                    i.putExtra("TabPosition", 0);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }

            } else {
                i = new Intent(context, HomeScreen.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addHomeScreenEntry(String activityGuid, String Text, Context context) {

        try {

            UserKeyDetails userDetails = mainActivity.getTokenFromDb(context);

            UserActivityEntity activityEntity = new UserActivityEntity();
            activityEntity.ActivityType = "ImageLinkActivity";
            activityEntity.ActivityName = Text;
            activityEntity.ActivityGuid = activityGuid;
            activityEntity.OwnerName = userDetails.getNickname();
            activityEntity.DisplayOnHomeScreen = true;
            activityEntity.UpdateDisplay = true;
            activityEntity.OwnerGuid = userDetails.getUserid();

            // Current time as .NET ticks (100 ns units since 0001-01-01)
            long ticksSince1970;
            long utcTime;
            // Milliseconds times 10000 gives 100 ns units, so 1 ms becomes 10000 ticks.
            ticksSince1970 = System.currentTimeMillis() * 10000;

            utcTime = ticksSince1970 + 621355968000000000L;
            // The tick count is stored as a decimal string.
            activityEntity.LastMessageTime = String.valueOf(utcTime);

            mainActivity.addUpdateHomeScreenActivityDB(context, activityEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
