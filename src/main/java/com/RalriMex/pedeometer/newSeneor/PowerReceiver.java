/*
 * Shows a long toast with fixed text whenever a broadcast arrives, whatever its action, and does
 * nothing else.
 */
package com.RalriMex.pedeometer.newSeneor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class PowerReceiver  extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, "Power reciever", Toast.LENGTH_LONG).show();
    }
}
