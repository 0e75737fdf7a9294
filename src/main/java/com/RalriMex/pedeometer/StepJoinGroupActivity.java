/*
 * Joins the user to the step group after a short delay. onCreate picks the step service URL, reads
 * the stored login details and login type, sets up the collapsing toolbar and header image, then
 * starts a five-second timer. When the timer finishes with a connection and a non-blank nickname,
 * JoinGroup posts a JSON body to the join endpoint and, on a positive reply, stores the joined
 * flag and opens StepMainActivity; a blank nickname instead shows a dialog leading to ProfileEdit.
 * CheckJoinedUser follows the same request pattern against the check endpoint behind a progress
 * dialog. Back returns to HomeScreen when the user came from ProfileEdit, else finishes.
 */
package com.RalriMex.pedeometer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.RalriMex.HomeScreen;
import com.RalriMex.MedicineMainActivity;
import com.RalriMex.ProfileEdit;
import com.RalriMex.R;
import com.RalriMex.model.UserKeyDetails;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;

import org.apache.commons.lang3.StringUtils;

public class StepJoinGroupActivity extends AppCompatActivity {
    /**
     * Base URL chosen in onCreate; each request appends its endpoint name to it directly.
     */
    String Steplink;
    MedicineMainActivity mainActivity;
    /**
     * Shared with onStop, which dismisses it if still showing when the screen leaves view.
     */
    ProgressDialog pdialogue;
    UserKeyDetails userKeyDetails = null;
    Toolbar toolbar;
    SharedPreferencesActivity preferencesActivity;
    CollapsingToolbarLayout collapsingToolbarLayout;
    ImageView topImage;
    String loginType;
    boolean isLive;
    Button button_join_group;
    public static final String MyPREFERENCES = null;
    SharedPreferences app_preference = null;
    /**
     * Name of the launching screen from the intent extra; decides where back goes.
     */
    String previousScreen;
    CountDownTimer joinTimer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step_join_group);
        mainActivity=new MedicineMainActivity();
        preferencesActivity =SharedPreferencesActivity.getInstance(this);
        // When TEST_API equals the fixed API address the production step link is used; any other
        // value selects the test link.
        if(MedicineMainActivity.TEST_API.equalsIgnoreCase("http://stepapp.example/api/"))
            Steplink=MedicineMainActivity.StepAppLinkProd;
        else
            Steplink=MedicineMainActivity.StepAppLinkTest;


        isLive = mainActivity.isInternetConnected(this);
        userKeyDetails=mainActivity.getTokenFromDb(this);
        app_preference = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // Falls back to "email" when no login type has been saved; this value is sent with both
        // requests.
        loginType=app_preference.getString("LoginType","email");
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // show the app icon as up navigation
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitle(getString(R.string.joinDescHeading));
        collapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(R.color.transperent));

        button_join_group=findViewById(R.id.button_join_group);
        topImage=findViewById(R.id.headerimage);
        Bitmap bmp= BitmapFactory.decodeResource(this.getResources(),R.drawable.stepjoin_top);
        topImage.setImageBitmap(bmp);
        previousScreen=getIntent().getStringExtra(getString(R.string.previousScreen));

        // Only warns; setup continues, and the timer checks connectivity again before joining.
        if (!mainActivity.isInternetConnected(this)) {
            Toast.makeText(getApplicationContext(), getString(R.string.checkInternetCon), Toast.LENGTH_SHORT).show();
        }
        // The join button is hidden and its click handler is empty; joining is started by the
        // timer in ActionStartsHere instead.
        button_join_group.setVisibility(View.GONE);
        button_join_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        ActionStartsHere();

    }

    public void ActionStartsHere() {
        // Total and interval are both 5000 ms and onTick does no work, so what matters is
        // onFinish, which runs once, five seconds after start.
        joinTimer = new CountDownTimer(5000, 5000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                if (mainActivity.isInternetConnected(StepJoinGroupActivity.this)) {
                    // The nickname is required because it is sent as Username in the join request;
                    // when blank, the dialog sends the user to ProfileEdit with "StepJoin" as the
                    // previous screen.
                    if (!StringUtils.isBlank(userKeyDetails.getNickname())) {
                        new JoinGroup().execute();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(StepJoinGroupActivity.this);
                        builder.setMessage(getResources().getString(R.string.enteryourname));
                        builder.setPositiveButton(getResources().getString(R.string.updateProfile),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent profileEdit=new Intent(StepJoinGroupActivity.this,ProfileEdit.class);
                                        profileEdit.putExtra(getString(R.string.previousScreen),"StepJoin");
                                        startActivity(profileEdit);

                                    }
                                });
                        AlertDialog alert11 = builder.create();
                        alert11.show();
                        // Buttons of an AlertDialog exist only after show(), so the positive
                        // button's colour is set after the dialog is shown.
                        alert11.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.AppThemeColor));

                    }
                } else {

                    Toast.makeText(getApplicationContext(), getString(R.string.checkInternetCon), Toast.LENGTH_SHORT).show();
                }
            }
        }.start();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        // Coming back from ProfileEdit opens HomeScreen without finishing this activity; any other
        // or missing previousScreen, such as null, fails the check and simply finishes.
        if(!StringUtils.isBlank(previousScreen)&&previousScreen.equalsIgnoreCase("ProfileEdit")) {
            startActivity(new Intent(StepJoinGroupActivity.this, HomeScreen.class));
        }else{
            finish();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onFinish from firing after the activity is gone, where it would start a
        // request or show a dialog on a destroyed screen.
        if (joinTimer != null) {
            joinTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismisses the progress dialog so it does not outlive the visible activity window.
        if(pdialogue!=null&&pdialogue.isShowing()){
            pdialogue.dismiss();
        }
    }

    /**
     * Sends the join request: the body is built on the UI thread, posted in the background, and
     * the reply decides on the UI thread whether the user is marked joined.
     */
    public class JoinGroup extends AsyncTask<String, String, String> {
        String resultText;
        String json;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Called before the request is sent, so the event is logged regardless of the
            // request's outcome.
            mainActivity.appsFlyerEvents(StepJoinGroupActivity.this,getResources().getString(R.string.event_join_step_app));
            // Hashtable rejects null values with a NullPointerException, so every value put here
            // must be non-null or the task fails before posting. Putting the same key again
            // replaces the earlier value, so the JSON still holds one Username and one DeviceType.
            Hashtable<String,String> stringStringHashtable=new Hashtable<>();
            stringStringHashtable.put("CustomerId",userKeyDetails.getUserid());
            stringStringHashtable.put("PasswordSalt",userKeyDetails.getPasswordSalt());
            stringStringHashtable.put("LoginType",loginType);
            stringStringHashtable.put("Username",userKeyDetails.getNickname());
            stringStringHashtable.put("DeviceType","Android");
            stringStringHashtable.put("Username",userKeyDetails.getNickname());
            stringStringHashtable.put("DeviceType","Android");
            // Version falls back to an empty string when no VersionNo is stored.
            stringStringHashtable.put("Version", app_preference.getString("VersionNo", ""));
            stringStringHashtable.put("DeviceModel",android.os.Build.MODEL);
            stringStringHashtable.put("DeviceBrand",android.os.Build.BRAND);
            stringStringHashtable.put("DeviceVersion",android.os.Build.VERSION.RELEASE);
            // disableHtmlEscaping keeps characters such as <, > and & literal instead of writing
            // them as Unicode escapes.
            json = new GsonBuilder().disableHtmlEscaping().create().toJson(stringStringHashtable);
        }

        @Override
        protected String doInBackground(String... args) {
            String final_url =Steplink+"joinuser";
            HttpURLConnection conn = null;
            BufferedReader in = null;
            try {
                URL url = new URL(final_url);
                conn = (HttpURLConnection) url.openConnection();
                // Connect and read each time out after 15 seconds; a timeout throws and ends in
                // the catch below.
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(json);
                writer.flush();
                writer.close();
                os.close();
                int responseCode = conn.getResponseCode();
                resultText = "";
                // Only a 200 response is read; any other status returns the empty string set just
                // above, which onPostExecute treats as failure.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    in = new BufferedReader(
                            new InputStreamReader(
                                    conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    String line = "";
                    while ((line = in.readLine()) != null) {
                        // readLine drops line breaks, so a multi-line body is joined into one
                        // line.
                        sb.append(line);
                    }
                    in.close();
                    resultText = sb.toString();

                }

            } catch (Exception e) {
                // On an exception the result is left empty, which fails the blank check below.
                resultText = "";
                Log.d("SignIn", "Error: " + e.getMessage());
            } finally {
                try {
                    // Closes the reader and disconnects on every path, including after an
                    // exception.
                    if (in != null) in.close();
                } catch (IOException ignored) {
                }
                if (conn != null) conn.disconnect();
            }
            return resultText;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Success means a non-blank body with no "false" anywhere in it: a body of
                // {"Status":"true"} marks the user joined, while {"Status":"false"} or an empty
                // result shows the error toast. A "false" in any other field also counts as
                // failure.
                if(!StringUtils.isBlank(result)&&!result.contains("false")){
                  // The joined flag is stored before StepMainActivity opens with
                  // "StepJoinActivity" as its previous screen; this activity is not finished.
                  preferencesActivity.setIsJoined(true);
                    Intent Step_intent = new Intent(StepJoinGroupActivity.this, StepMainActivity.class);
                    Step_intent.putExtra(getString(R.string.previousScreen), "StepJoinActivity");
                    startActivity(Step_intent);
                }
                else {
                    Toast.makeText(getApplicationContext(),R.string.something_went_wrong,Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Asks the checkuser endpoint whether the customer has already joined, sending only
     * CustomerId, PasswordSalt and LoginType while a progress dialog is shown.
     */
    public class CheckJoinedUser extends AsyncTask<String, String, String> {
        String resultText;
        String json;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdialogue = ProgressDialog.show(StepJoinGroupActivity.this, null, getResources().getString(R.string.joiningGroup));
            Hashtable<String,String> stringStringHashtable=new Hashtable<>();
            stringStringHashtable.put("CustomerId",userKeyDetails.getUserid());
            stringStringHashtable.put("PasswordSalt",userKeyDetails.getPasswordSalt());
            stringStringHashtable.put("LoginType",loginType);
            json = new GsonBuilder().disableHtmlEscaping().create().toJson(stringStringHashtable);
        }

        @Override
        protected String doInBackground(String... args) {
            String final_url =Steplink+"checkuser";
            try {
                URL url = new URL(final_url);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(json);
                writer.flush();
                writer.close();
                os.close();
                int responseCode = conn.getResponseCode();
                resultText = "";

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(
                                    conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    String line = "";
                    while ((line = in.readLine()) != null) {

                        sb.append(line);
                    }
                    in.close();
                    resultText = sb.toString();

                }

            } catch (Exception e) {
                // Unlike JoinGroup, an exception stores its message as the result.
                resultText = e.getMessage();

                Log.d("SignIn", "Error: " + e.getMessage());
            }
            return resultText;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {

                // Any result without "false" counts as joined, including the empty string left by
                // a non-200 response, so that case also sets the flag and opens StepMainActivity.
                if(!result.contains("false")){
                    preferencesActivity.setIsJoined(true);
                    Intent Step_intent = new Intent(StepJoinGroupActivity.this, StepMainActivity.class);
                    Step_intent.putExtra(getString(R.string.previousScreen), "StepJoinActivity");
                    startActivity(Step_intent);
                }

                // Reached after either outcome of the check; onStop also dismisses the dialog if
                // the screen leaves view first.
                pdialogue.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
