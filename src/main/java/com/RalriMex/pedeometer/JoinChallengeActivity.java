/*
 * Shows one challenge stored in the local database and lets the user join or leave it. onCreate
 * loads the challenge by the id passed in the intent, fills the header, day count, HTML
 * description and picture, and decides which of the join and leave buttons to show. Either button
 * starts an AcceptChallenge task, which builds the JSON request on the UI thread and posts it in
 * the background. On a successful status it records a home-screen update, then either opens
 * ChallengeConsumer or hides the leave button. The task reads the base link, id, login type and
 * token that onCreate stores in fields.
 */
package com.RalriMex.pedeometer;

import Utils.BookMEDSDBHelper;

import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.RalriMex.ChallengeConsumer;
import com.RalriMex.MedicineMainActivity;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.R;
import com.RalriMex.model.UserActivityEntity;
import com.RalriMex.model.UserKeyDetails;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class JoinChallengeActivity extends AppCompatActivity {

    AppBarLayout app_bar;
    WebView challengeDetails;
    FloatingActionButton fab_Share;
    RobotoTextView tv_challengeName,tv_challengeValue,tv_challengeday;
    Button button_join_challenge,button_join_group,button_leave_challenge;
    SharedPreferencesActivity preferencesActivity;
    BookMEDSDBHelper dbHelper;
    /**
     * Steplink is the base address that AcceptChallenge appends UserChallengeAccept to;
     * ChallengeId comes from the launching intent.
     */
    String ChallengeId,Steplink;
    ImageView headerimage;
    /**
     * Read once in onCreate; AcceptChallenge copies its user id and password salt into every
     * request.
     */
    UserKeyDetails userKeyDetails = null;
    MedicineMainActivity mainActivity;
    public static final String MyPREFERENCES = null;
    SharedPreferences app_preference = null;
    Toolbar toolbar;
    CollapsingToolbarLayout collapsingToolbarLayout;
    boolean isLive;
    boolean LeaveChallenge;
    /**
     * Created anew by each AcceptChallenge in onPreExecute and dismissed in its onPostExecute.
     */
    ProgressDialog pdialogue;
    /**
     * Read from preferences in onCreate, defaulting to "email" when no LoginType is stored, and
     * sent with every request.
     */
    String loginType;

    /**
     * The database row for ChallengeId; the labels, the button choice and the share action all
     * read from it.
     */
    ChallengeEntity challengeEntity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_challenge);
        mainActivity = new MedicineMainActivity();
        dbHelper = new BookMEDSDBHelper(this);
        preferencesActivity = SharedPreferencesActivity.getInstance(this);

        // The StepAppLinkProd link is used only when TEST_API equals this fixed address, ignoring
        // case; any other value selects StepAppLinkTest.
        if ( MedicineMainActivity.TEST_API.equalsIgnoreCase("http://prod-api.example/api/"))
        {
            Steplink = MedicineMainActivity.StepAppLinkProd;
        } else {
            Steplink = MedicineMainActivity.StepAppLinkTest;
        }

        isLive=mainActivity.isInternetConnected(this);
        userKeyDetails = mainActivity.getTokenFromDb(this);
        app_preference = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        loginType = app_preference.getString("LoginType", "email");
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns the toolbar just set, and enabling up makes the home item
        // reach onOptionsItemSelected as android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true);
        collapsingToolbarLayout=findViewById(R.id.collapsing_toolbar);
        // A transparent expanded title keeps the collapsing title invisible while expanded, when
        // tv_challengeName shows the name instead.
        collapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(R.color.transperent));
        button_join_challenge= findViewById(R.id.button_join_challenge);
        button_leave_challenge= findViewById(R.id.button_leave_challenge);
        tv_challengeName= findViewById(R.id.tv_challengeName);
        tv_challengeValue= findViewById(R.id.tv_challengeValue);
        tv_challengeday= findViewById(R.id.tv_challengeday);
        challengeDetails= findViewById(R.id.challengeDetails);
        headerimage= findViewById(R.id.headerimage);
        fab_Share= findViewById(R.id.fab_Share);
        app_bar= findViewById(R.id.app_bar);
        Intent intent=getIntent();
        ChallengeId=intent.getStringExtra("ChallengeId");
        // Defaults to false when the launching intent has no LeaveChallenge extra.
        LeaveChallenge=intent.getBooleanExtra("LeaveChallenge",false);
        // The row must exist, since its fields are read right below without a null check.
        challengeEntity=dbHelper.getCHallengeDetails(ChallengeId);

        tv_challengeName.setText(challengeEntity.ChallengeName);
        tv_challengeValue.setText(challengeEntity.TargetSteps);
        collapsingToolbarLayout.setTitle(challengeEntity.ChallengeName);
        // getDaysCount works on the stored start and end dates; for 30 the label reads "30 "
        // followed by the localized days string.
        int Days =  mainActivity.getDaysCount(challengeEntity.StartDate,challengeEntity.EndDate);
        String Day = String.valueOf(Days) + " " + getResources().getString(R.string.days);
        tv_challengeday.setText(Day);
        boolean isActive;
        // The remaining time is a difference in milliseconds. For example, an end of 1,000 and a
        // current time of 1,500 give -500, so the challenge counts as ended. Zero also counts as ended.
        long currentMillis = Util.getCurrentTime();
        long EndTime = mainActivity.parseUTCDateTomillisecEndDate(challengeEntity.EndDate);
        long remainingMillis = EndTime - currentMillis;
        if (remainingMillis <= 0) {
            isActive = false;
        } else {
            isActive = true;
        }

        // Both buttons are hidden once the user has left, the target is reached, the row is marked
        // inactive, or the end time has passed.
        if (challengeEntity.IsUserLeft || challengeEntity.IsChallengeReached || !challengeEntity.IsActive || !isActive)
        {
            button_leave_challenge.setVisibility(View.GONE);
            button_join_challenge.setVisibility(View.GONE);
        } else {
            // Reaching this branch means IsUserLeft is already false, so IsParticipant alone picks
            // the button: a non-participant sees join, a participant sees leave.
            if (challengeEntity.IsUserLeft || !challengeEntity.IsParticipant)
            {
                button_leave_challenge.setVisibility(View.GONE);
                button_join_challenge.setVisibility(View.VISIBLE);
            } else {
                button_leave_challenge.setVisibility(View.VISIBLE);
                button_join_challenge.setVisibility(View.GONE);
            }
        }
        // The description is rendered as HTML, and only when it holds non-whitespace text;
        // otherwise the WebView keeps its layout content.
        if (!StringUtils.isBlank(challengeEntity.Description)) {
            challengeDetails.loadDataWithBaseURL(null, challengeEntity.Description, "text/html", "utf-8", null);
        }
        if (!StringUtils.isBlank(challengeEntity.PictureUrl))
        {
            // DiskCacheStrategy.ALL keeps both the downloaded and the resized image on disk for
            // later loads of the same URL.
            Glide.with(this)
                    .load(challengeEntity.PictureUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(headerimage);
        }

        fab_Share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
		
                mainActivity.ShareChallenge(JoinChallengeActivity.this,challengeEntity);
            }
        });

        button_join_challenge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked at click time, so a connection lost after onCreate still
                // shows the toast instead of starting the task.
                if (mainActivity.isInternetConnected(JoinChallengeActivity.this))
                {
                    // true becomes IsParticipant in the request; the leave button passes false.
                    new AcceptChallenge(true).execute();
                } else {
                    mainActivity.showToast(JoinChallengeActivity.this,getString(R.string.checkInternetCon));
                }
            }
        });
        button_leave_challenge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mainActivity.isInternetConnected(JoinChallengeActivity.this))
                {
                    new AcceptChallenge(false).execute();
                }
                else {
                    mainActivity.showToast(JoinChallengeActivity.this,getString(R.string.checkInternetCon));
                }
            }
        });

        app_bar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // Offsets are zero or negative; with a scroll range of 300, an offset of -300
                // gives 300 >= 300, so the bar counts as collapsed and the name label is hidden.
                if (Math.abs(offset) >= appBarLayout.getTotalScrollRange()) { // if collapsed
                    tv_challengeName.setVisibility(View.GONE);
                    toolbar.setBackgroundResource(R.drawable.gradient_background_home);
                } else { // if expanded
                    tv_challengeName.setVisibility(View.VISIBLE);
                    toolbar.setBackgroundResource(R.drawable.border_transparent);
                }
            }
        });


    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id)
        {
            case R.id.action_settings:
                // Opens StepMainActivity with Position 3 as an extra and the two custom swipe
                // animations.
                Intent intent=new Intent(this, StepMainActivity.class);
                intent.putExtra("Position",3);
                startActivity(intent, ActivityOptions.makeCustomAnimation(this, R.anim.next_swipe2, R.anim.next_swipe1).toBundle());
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default: return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onBackPressed() {
        // Ends this screen directly; the toolbar's up arrow also routes here.
        finish();
    }
    /**
     * Handles one join or leave request. It must be started on the UI thread, because onPreExecute
     * builds the dialog and the JSON there before doInBackground posts it and onPostExecute acts
     * on the reply.
     */
    public class AcceptChallenge extends AsyncTask<String, String, String> {


        String json;
        ChallengeEntity request ;
        boolean acceptChallenge;
        public AcceptChallenge(boolean acceptChallenge)
        {
            this.acceptChallenge=acceptChallenge;
        }
        @Override
        protected void onPreExecute() {
            pdialogue = new ProgressDialog(JoinChallengeActivity.this);
            pdialogue.setMessage(getResources().getString(R.string.loading));
            pdialogue.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pdialogue.setCancelable(true);
            pdialogue.show();

            // The request carries only the customer id, password salt, participation flag,
            // challenge id and login type.
            request=new ChallengeEntity();
            request.CustomerId=userKeyDetails.getUserid();
            request.PasswordSalt=userKeyDetails.getPasswordSalt();
            request.IsParticipant=acceptChallenge;
            request.ChallengeId=ChallengeId;
            request.LoginType = loginType;
            Gson gson = new GsonBuilder()
                    .disableHtmlEscaping()
                    .create();
            json=gson.toJson(request);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            HttpURLConnection conn = null;
            try {
                // A POST with 15-second connect and read timeouts.
                URL url = new URL(Steplink + "UserChallengeAccept");
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Accept", "application/json");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // The writer and stream are flushed and closed before getResponseCode, so the full
                // body has been sent before the reply is read.
                try (OutputStream os = conn.getOutputStream();
                     BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"))) {
                writer.write(json);
                writer.flush();
                }
                int responseCode = conn.getResponseCode();
                // Only a 200 reply's body is read; any other code returns the empty string, which
                // onPostExecute skips.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                    while ((line = br.readLine()) != null) {
                        // Lines are joined with no separator, so the reply is treated as one JSON
                        // text.
                        result += line;
                    }
                    }
                }
            } catch (Exception e) {
                // Any failure, including a timeout, is only logged; the task returns whatever was
                // read so far, often nothing.
                Log.d("GetPinCode", "Error:" + e.getMessage());
                e.printStackTrace();
            } finally {
                // conn is still null when building the URL or opening the connection failed.
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (!StringUtils.isBlank(result)) {
                    JSONObject jObjAll = new JSONObject(result);
                    // A reply without a Status key throws JSONException, which the catch below
                    // handles.
                    String responseStatus = jObjAll.getString("Status");
                    // Success is matched ignoring case; any other status changes nothing on screen
                    // besides closing the dialog.
                    if (!StringUtils.isBlank(responseStatus) && responseStatus.equalsIgnoreCase("Success")) {

                        // Joining sets the option 1 and 3 update flags on the home-screen record;
                        // leaving also sets option 4.
                        if (acceptChallenge) {
                            UserActivityEntity requestnew = new UserActivityEntity();
                            requestnew.ActivityGuid = ChallengeId;
                            requestnew.ActivityType = "ChallengeActivity";
                            requestnew.IsOption1ValueUpdated = true;
                            requestnew.IsOption3ValueUpdated = true;
                            mainActivity.addUpdateHomeScreenActivityDB(JoinChallengeActivity.this, requestnew);
                            // After joining, ChallengeConsumer opens for the same id while this
                            // screen stays in the back stack.
                            Intent intent=new Intent(JoinChallengeActivity.this, ChallengeConsumer.class);
                            intent.putExtra("ChallengeId",ChallengeId);
                            startActivity(intent);
                        } else {
                            UserActivityEntity requestnew = new UserActivityEntity();
                            requestnew.ActivityGuid = ChallengeId;
                            requestnew.ActivityType = "ChallengeActivity";
                            requestnew.IsOption1ValueUpdated = true;
                            requestnew.IsOption4ValueUpdated = true;
                            requestnew.IsOption3ValueUpdated = true;

                            mainActivity.addUpdateHomeScreenActivityDB(JoinChallengeActivity.this, requestnew);
                            // Only the leave button needs hiding: join was already hidden whenever
                            // leave was shown.
                            button_leave_challenge.setVisibility(View.GONE);
                        }
                    }
                }
                // Also reached for a blank result or a status other than Success, so the dialog
                // closes in those cases too.
                pdialogue.dismiss();



            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
