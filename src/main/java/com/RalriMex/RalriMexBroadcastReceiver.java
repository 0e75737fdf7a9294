package com.RalriMex;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * Receives push messages and hands each one to RalriMexNotificationService while holding a wake
 * lock. The service releases it with completeWakefulIntent once the message is handled.
 */
public class RalriMexBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName comp = new ComponentName(context.getPackageName(),
                RalriMexNotificationService.class.getName());
        startWakefulService(context, intent.setComponent(comp));
    }
}
