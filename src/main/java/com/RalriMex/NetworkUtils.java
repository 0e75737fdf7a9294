/*
 * Turns the active network into a numeric code (Wi-Fi, mobile or not connected) and a matching
 * status string; NetworkChangeReceiver compares that string to decide whether the device is
 * online.
 */
package com.RalriMex;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED = 0;

    public static int getConnectivityStatus(Context context) {

        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null != cm) {
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                // Without braces, the else attaches to the inner if, so a null active network
                // skips both checks. A null manager, any network type other than Wi-Fi or mobile,
                // or an exception all fall through to TYPE_NOT_CONNECTED.
                if (activeNetwork != null)
                    if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                        return TYPE_WIFI;

                    else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                        return TYPE_MOBILE;

            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return TYPE_NOT_CONNECTED;
    }

    /**
     * Maps the code to display text; status stays null only when the code matches none of the
     * three constants.
     */
    public static String getConnectivityStatusString(Context context) {

        String status=null;
        try {
            int conn = NetworkUtils.getConnectivityStatus(context);
            if (conn == NetworkUtils.TYPE_WIFI) {
                status = "Wifi enabled";
            } else if (conn == NetworkUtils.TYPE_MOBILE) {
                status = "Mobile data enabled";
            } else if (conn == NetworkUtils.TYPE_NOT_CONNECTED) {
                status = "Not connected to Internet";
            }
        }catch(Exception e){
            e.printStackTrace();}
        return status;
    }
}
