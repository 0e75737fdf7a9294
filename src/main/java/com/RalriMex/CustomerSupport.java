/*
 * Shows a customer support screen with a toolbar title, a back control, a link to a support social
 * profile and a floating button that phones support. The social link opens one profile URL in a
 * browser or app; if that launch throws, it tries a second URL form. A call-state listener is
 * registered on creation and logs ringing, off-hook and idle changes. It keeps a flag so that only
 * an idle state following an active call is treated as the end of a call. The call button needs
 * the CALL_PHONE permission before it dials.
 */
package com.RalriMex;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.RalriMex.NewUi.RobotoTextView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class CustomerSupport extends AppCompatActivity {

    RobotoTextView titleTextV;
    RelativeLayout twitterlayout;
    RelativeLayout backLayout;
    RelativeLayout bottomBar;
    TextView callUs, phonenumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_support);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // This works only because setSupportActionBar ran on the line before; elevation 0 removes
        // the toolbar's shadow.
        getSupportActionBar().setElevation(0);
        titleTextV = findViewById(R.id.toolbar_title);
        titleTextV.setText(getResources().getString(R.string.customerSupport));
        backLayout = findViewById(R.id.backLayout);
        callUs = findViewById(R.id.txt_callUs);
        twitterlayout = findViewById(R.id.twitterlayout);
        // The typeface is read from the app's assets each time the screen is created, and only the
        // call-us label uses it.
        Typeface type = Typeface.createFromAsset(getAssets(), "fonts/buxton-sketch.ttf");
        callUs.setTypeface(type);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish() closes this screen and returns to whatever screen started it.
                finish();
            }
        });

        twitterlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent openTwitter = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/@ExampleSupportDesk"));
                    startActivity(openTwitter);
                } catch (Exception e) {
                    // Used only if the first startActivity throws, such as when no app handles the
                    // view intent. An exception from this second call is caught and ignored.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/#!/[@ExampleSupportDesk]")));
                    } catch (Exception ignored) {
                    }

                }
            }
        });
        // A new listener is built on each creation and kept alive only by the telephony
        // registration below.
        PhoneCallListener phoneListener = new PhoneCallListener();
        TelephonyManager telephonyManager = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        // LISTEN_CALL_STATE limits the callbacks to call-state changes, which arrive in
        // onCallStateChanged.
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_CALL starts the call at once instead of opening the dialer, which is why
                // the CALL_PHONE check below is needed.
                Intent i = new Intent(Intent.ACTION_CALL);
                i.setData(Uri.parse("tel:+625550100000"));

                //here the word 'tel' is important for making a call...

                if (ActivityCompat.checkSelfPermission(CustomerSupport.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    // Without the permission, the system dialog is shown with request code 1 and
                    // the tap ends there. The user has to tap again after granting to reach
                    // startActivity.
                    ActivityCompat.requestPermissions(CustomerSupport.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                    return;
                }
                startActivity(i);

            }

        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);
    }


    //monitor phone call activities
    private class PhoneCallListener extends PhoneStateListener {

        /**
         * Set on off-hook and cleared on the next idle, so it marks a call in progress between
         * those two states.
         */
        private boolean isPhoneCalling = false;

        /**
         * Tag used for every log line from this listener.
         */
        String LOG_TAG = "LOGGING 123";

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            if (TelephonyManager.CALL_STATE_RINGING == state) {
                // phone ringing
                Log.i(LOG_TAG, "RINGING, number: " + incomingNumber);
            }

            // Off-hook covers both an answered incoming call and an outgoing one.
            if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
                // active
                Log.i(LOG_TAG, "OFFHOOK");

                isPhoneCalling = true;
            }

            if (TelephonyManager.CALL_STATE_IDLE == state) {
                // run when class initial and phone call ended,
                // need detect flag from CALL_STATE_OFFHOOK
                Log.i(LOG_TAG, "IDLE");

                // Only an idle that follows an off-hook passes. For the sequence off-hook, idle,
                // idle, "restart app" is logged once, because the flag is cleared on the first
                // idle.
                if (isPhoneCalling) {

                    Log.i(LOG_TAG, "restart app");

                    isPhoneCalling = false;
                }

            }
        }
    }
}
