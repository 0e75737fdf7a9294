/*
 * Sets the stored running flag to false on any broadcast, whatever its action, so a step backend
 * call is not treated as still in progress; errors are printed, not thrown.
 */
package com.RalriMex.pedeometer.newSeneor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.RalriMex.pedeometer.SharedPreferencesActivity;

// Clears the flag marking a step backend call as running.
public class BootReceiver extends  BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            SharedPreferencesActivity.getInstance(context).setIsStepBackendCallRunning(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


}
