/*
 * Handles an alarm broadcast by reading its "From" extra and, for non-appointment alarms, starting
 * the pill reminder screen with the alarm's "slotId" extra passed along unchanged.
 */
package com.RalriMex.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.RalriMex.PillReminderAlarmActivity;

public class AlarmReceiver extends BroadcastReceiver {

    public String status,slotId,From,AppointmentId;
    @Override
    public void onReceive(Context context, Intent intent) {
        // Appointment alarms are ignored; every other alarm opens the pill reminder screen
        From=intent.getStringExtra("From");
        if(!From.equalsIgnoreCase("Appointment")){
            slotId=intent.getStringExtra("slotId");
            Intent intent1 = new Intent(context, PillReminderAlarmActivity.class);
            intent1.putExtra("slotId",slotId);
            // The receiver's context is not an activity, so starting an activity from it needs the
            // new-task flag.
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent1);
        }


    }
}
