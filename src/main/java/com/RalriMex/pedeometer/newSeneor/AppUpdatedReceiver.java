/*
 * A broadcast receiver whose onReceive does nothing with any broadcast it gets.
 */
package com.RalriMex.pedeometer.newSeneor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AppUpdatedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
