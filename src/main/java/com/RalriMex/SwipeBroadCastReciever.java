/*
 * Handles a broadcast that carries ActivityGuid and MessageTime extras by passing both, with the
 * context and true, to MedicineMainActivity.removeNotification. Any exception from that call is
 * printed and swallowed, so onReceive always returns normally.
 */
package com.RalriMex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SwipeBroadCastReciever extends BroadcastReceiver{
    MedicineMainActivity mainActivity;

    public SwipeBroadCastReciever() {
        mainActivity = new MedicineMainActivity();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String activityGuid = intent.getStringExtra("ActivityGuid");
        String messageTime = intent.getStringExtra("MessageTime");
        intent.getStringExtra("MessageType");
        try {
            mainActivity.removeNotification(activityGuid,messageTime,context,true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
