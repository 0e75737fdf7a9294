/*
 * The position is read once, in the constructor, from the providers' cached fixes; no updates are
 * requested, so a fresh reading needs a new GPSTracker. getIsGPSTrackingEnabled reports whether a
 * provider is switched on, which can be true while latitude and longitude are still 0, and
 * showSettingsAlert lets the user switch one on.
 */
package com.RalriMex.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Reads the device's last known position when location is switched on: from GPS, or from the
 * network provider when GPS has none. latitude and longitude stay 0 when no position is known.
 */
public class GPSTracker {

    private final Activity activity;
    private boolean isGPSTrackingEnabled;
    public double latitude;
    public double longitude;

    public GPSTracker(Activity activity) {
        this.activity = activity;
        getLocation();
    }

    private void getLocation() {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // With GPS off and network on this is still true, so a device with only network location
        // enabled reports tracking as on.
        isGPSTrackingEnabled = gpsEnabled || networkEnabled;
        try {
            Location location = null;
            if (gpsEnabled) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            // The network fix is tried only when GPS gave none, so a GPS fix is used even when it
            // is older than the network one.
            if (location == null && networkEnabled) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            // Without a fix the fields keep their default 0, so 0,0 here means no position.
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        } catch (SecurityException e) {
            // Location permission not granted yet: no position.
            e.printStackTrace();
        }
    }

    public boolean getIsGPSTrackingEnabled() {
        return isGPSTrackingEnabled;
    }

    /**
     * Tells the user location is off and offers the system location settings.
     */
    public void showSettingsAlert() {
        new AlertDialog.Builder(activity)
                .setTitle("GPS is off")
                .setMessage("Location is not enabled. Do you want to go to the settings menu?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Returning from the settings screen does not refresh the fields; the
                        // caller has to build a new GPSTracker.
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }
}
