/*
 * Reacts to connectivity broadcasts by asking NetworkUtils for a status string and storing the
 * result in SharedPreferencesActivity. When connected, it also sets the static isInternetConnected
 * flag and calls PersistBackEndChanges on a MedicineMainActivity helper instance.
 */
package com.RalriMex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.RalriMex.pedeometer.SharedPreferencesActivity;

public class NetworkChangeReceiver extends BroadcastReceiver {

    public static boolean isInternetConnected=false;
    SharedPreferencesActivity sharedPreferencesActivity;
    @Override
    public void onReceive(final Context context, final Intent intent) {
      try {
        sharedPreferencesActivity = SharedPreferencesActivity.getInstance(context);
        String status = NetworkUtils.getConnectivityStatusString(context);

        // Runs on every broadcast, whether connected or not, before the status is checked.
        sharedPreferencesActivity.setIsStepBackendCallRunning(false);

        // Depends on NetworkUtils returning exactly this text when offline; a null status also
        // takes the offline branch.
        if (status != null && !status.equalsIgnoreCase("Not connected to Internet")) {
            isInternetConnected=true;
            sharedPreferencesActivity.setInternet(true);
            new MedicineMainActivity().PersistBackEndChanges(context);
        }else{
            sharedPreferencesActivity.setInternet(false);
        }
      } catch (Exception e) {
          e.printStackTrace();
      }
    }


}
