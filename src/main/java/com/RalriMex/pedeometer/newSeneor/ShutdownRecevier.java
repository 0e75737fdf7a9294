package com.RalriMex.pedeometer.newSeneor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.RalriMex.pedeometer.SharedPreferencesActivity;

/**
 * Registered by SensorListenerNew for ACTION_SHUTDOWN. Every step counted so far is already in the
 * database; what a shutdown breaks is the step-counter baseline: the hardware counter starts again
 * from 0 after boot, so the saved baseline (lastSavedStep) is set to 0 and the first reading after
 * boot is credited in full.
 */
public class ShutdownRecevier extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            SharedPreferencesActivity.getInstance(context).setLastSavedStep(0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
