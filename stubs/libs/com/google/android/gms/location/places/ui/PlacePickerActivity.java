// Stand-in for the place picker screen of Places (com.google.android.gms:play-services-places, not served by
// any registry). With no map service it offers the device's most recent known location: it shows the address
// Geocoder finds for it (or the coordinates), and "Select this location" returns it as the picked place.
// Without a known location (or the location permission) only Cancel is left.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

/**
 * Unlike the map-based Places picker, offers no map or search: the only place to pick is one
 * last-known fix, so the returned place carries that fix's coordinates and a geocoded or
 * coordinate-string name.
 */
public class PlacePickerActivity extends Activity {

    private TextView addressView;
    private Button selectButton;
    private String name;
    private String address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        addressView = new TextView(this);
        selectButton = new Button(this);
        selectButton.setText("Select this location");
        Button cancelButton = new Button(this);
        cancelButton.setText(android.R.string.cancel);
        layout.addView(addressView);
        layout.addView(selectButton);
        layout.addView(cancelButton);
        setContentView(layout);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        final Location location = lastKnownLocation();
        if (location == null) {
            addressView.setText("Current location unavailable");
            selectButton.setVisibility(View.GONE);
            return;
        }
        // Name and address start as the coordinates with six decimals and a dot in any locale,
        // e.g. 12.345678, -1.234567; a later geocoding result may replace them.
        name = String.format(Locale.ENGLISH, "%.6f, %.6f", location.getLatitude(), location.getLongitude());
        address = name;
        addressView.setText(address);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra(PlacePicker.EXTRA_NAME, name);
                data.putExtra(PlacePicker.EXTRA_ADDRESS, address);
                data.putExtra(PlacePicker.EXTRA_LATITUDE, location.getLatitude());
                data.putExtra(PlacePicker.EXTRA_LONGITUDE, location.getLongitude());
                setResult(RESULT_OK, data);
                finish();
            }
        });
        // Reverse geocoding may go to the network, so it runs off the main thread.
        selectButton.setEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Address> addresses = null;
                try {
                    addresses = new Geocoder(PlacePickerActivity.this, Locale.getDefault())
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Address found = addresses == null || addresses.isEmpty() ? null : addresses.get(0);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (found != null && found.getMaxAddressLineIndex() >= 0) {
                            StringBuilder lines = new StringBuilder(found.getAddressLine(0));
                            for (int i = 1; i <= found.getMaxAddressLineIndex(); i++) {
                                lines.append(", ").append(found.getAddressLine(i));
                            }
                            address = lines.toString();
                            if (found.getFeatureName() != null) {
                                name = found.getFeatureName();
                            }
                            addressView.setText(address);
                        }
                        selectButton.setEnabled(true);
                    }
                });
            }
        }).start();
    }

    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                // Among enabled providers, the fix with the latest timestamp wins; a provider
                // refused for lack of permission is skipped.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException e) {
                // no location permission: this provider gives nothing
            }
        }
        return best;
    }
}
