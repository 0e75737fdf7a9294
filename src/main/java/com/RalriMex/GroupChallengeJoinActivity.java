/*
 * Shows one national step challenge, read from the local database by the ChallengeId extra, and
 * lets the user join it through a web request. onCreate also sets the shared login type and step
 * service base address on One2OneChallenge, choosing the production address when the main API
 * address is the production one and the test address otherwise. The join button runs
 * ChallengeAcceptDeclineAsync. That task builds the JSON body on the UI thread, posts it in the
 * background and, on a success status, records the challenge as a home screen activity and opens
 * NationalChallengeConsumer.
 */
package com.RalriMex;

import Utils.BookMEDSDBHelper;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.model.UserActivityEntity;
import com.RalriMex.model.UserKeyDetails;
import com.RalriMex.pedeometer.ChallengeEntity;
import com.RalriMex.pedeometer.NationalChallengeConsumer;
import com.RalriMex.pedeometer.StepMainActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class GroupChallengeJoinActivity extends AppCompatActivity {
    RobotoTextView battle_heading, date_battle, steps_goal_count, participant_count, challenge_desc;
    ImageView sample_bg;
    Button join_challenge;
    MedicineMainActivity mainActivity;
    private ProgressDialog pdialogue;
    UserKeyDetails userKeyDetails;
    /**
     * Read once from the intent; both the local lookup and the join request use it.
     */
    String ChallengeId;
    private SharedPreferences app_preference;
    BookMEDSDBHelper dbHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_group_challenge);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setElevation(0);
        Drawable upArrow = getResources().getDrawable(R.drawable.vector_back_white_icon);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        battle_heading = findViewById(R.id.battle_heading);
        date_battle = findViewById(R.id.date_battle);
        steps_goal_count = findViewById(R.id.steps_goal_count);
        participant_count = findViewById(R.id.participant_count);
        challenge_desc = findViewById(R.id.challenge_desc);
        sample_bg = findViewById(R.id.sample_bg);
        join_challenge = findViewById(R.id.join_challenge);

        mainActivity = new MedicineMainActivity();
        userKeyDetails = mainActivity.getTokenFromDb(getApplicationContext());
        dbHelper = new BookMEDSDBHelper(this);

        app_preference = getSharedPreferences(MedicineMainActivity.MyPREFERENCES, Context.MODE_PRIVATE);
        // Stored in a static on One2OneChallenge and read back when the request body is built;
        // falls back to email when no login type was saved.
        One2OneChallenge.loginType = app_preference.getString("LoginType", "email");
        // Picks the step service base address according to which main API address is configured;
        // the join request URL is built from it.
        if (MedicineMainActivity.TEST_API.equalsIgnoreCase("http://api.prod-server.example/api/")) {
            One2OneChallenge.Steplink = MedicineMainActivity.StepAppLinkProd;
        }else{
            One2OneChallenge.Steplink = MedicineMainActivity.StepAppLinkTest;
        }
        Intent intent = getIntent();
        ChallengeId = intent.getStringExtra("ChallengeId");

        // Needs ChallengeId to be assigned first, since it looks the challenge up by that id.
        setViewLocally();

        join_challenge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked before the task starts; without a connection only a
                // toast is shown and no dialog opens.
                if (mainActivity.isInternetConnected(GroupChallengeJoinActivity.this)) {

                    // Passing true makes the request a join rather than a leave; the empty array
                    // fills the varargs of execute, and doInBackground does not read it.
                    new ChallengeAcceptDeclineAsync(true).execute(new String[0]);

                } else {
                    mainActivity.showToast(GroupChallengeJoinActivity.this, getResources().getString(R.string.checkInternetCon));

                }
            }
        });
    }

    private void setViewLocally() {
        ChallengeEntity challenge = dbHelper.getCHallengeDetails(ChallengeId);
        setUpData(challenge);
    }

    /**
     * Fills the toolbar title and each view from the stored challenge. The description and picture
     * are set only when non-blank, so blank values leave the layout's defaults in place.
     */
    private void setUpData(ChallengeEntity challenge) {
        getSupportActionBar().setTitle(challenge.ChallengeName);
        battle_heading.setText(challenge.ChallengeName);
        date_battle.setText(mainActivity.getLocalTimeToShowInFitness(challenge.StartDate));
        steps_goal_count.setText(challenge.TargetSteps);
        // Concatenating an empty string turns the count into text for setText.
        participant_count.setText(challenge.ParticipantCount + "");
        if (!StringUtils.isBlank(challenge.Description)) {
            // Android N and later take a mode flag; older versions only have the single-argument
            // form.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                challenge_desc.setText(Html.fromHtml(challenge.Description, Html.FROM_HTML_MODE_COMPACT));
            } else {
                challenge_desc.setText(Html.fromHtml(challenge.Description));
            }
        }

        if (!StringUtils.isBlank(challenge.PictureUrl)) {
            // Loaded with the application context, so the request is not bound to this activity's
            // lifecycle. A failed load shows the bundled step background, and both the source and
            // the transformed image are cached on disk.
            Glide.with(getApplicationContext()).load(challenge.PictureUrl)
                    .error(R.drawable.sample_bg_steps)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(sample_bg);
        }

    }

    /**
     * super finishes this activity first; StepMainActivity is then started with Position 4.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), StepMainActivity.class);
        intent.putExtra("Position", 4);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up runs the same back handling; the method still falls through to super and returns its
        // result.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Posts a join or leave request for ChallengeId and handles the reply. It uses the activity's
     * pdialogue, userKeyDetails and mainActivity, so it is created from this activity.
     */
    public class ChallengeAcceptDeclineAsync extends AsyncTask<String, String, String> {
        String json;
        boolean isParticipant;

        public ChallengeAcceptDeclineAsync(boolean isParticipant) {
            this.isParticipant = isParticipant;
        }

        /**
         * Runs on the UI thread before the request. It shows the progress dialog, which every
         * branch of onPostExecute dismisses, and serialises the request map into json for
         * doInBackground.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            pdialogue = ProgressDialog.show(GroupChallengeJoinActivity.this, null, getResources().getString(R.string.loading));
            Hashtable<String, Object> request = new Hashtable<>();
            request.put("customerid", userKeyDetails.getUserid());
            request.put("PasswordSalt", userKeyDetails.getPasswordSalt());
            request.put("LoginType", One2OneChallenge.loginType);
            request.put("ChallengeType", "NATIONALCHALLENGE");
            request.put("IsParticipant", isParticipant);
            // A leave request adds IsLeft; a join sends only IsParticipant set to true.
            if (!isParticipant) {
                request.put("IsLeft", true);
            }
            request.put("ChallengeId", ChallengeId);

            // HTML escaping is turned off, so characters such as < > & = in values are written
            // as-is rather than as unicode escapes.
            GsonBuilder builder = new GsonBuilder().disableHtmlEscaping();
            Gson gson = builder.create();
            json = gson.toJson(request);
        }

        protected String doInBackground(String... params) {
            HttpURLConnection conn = null;
            try {

                URL url = new URL(One2OneChallenge.Steplink + "UserChallengeAccept");

                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // The body is written and the stream closed before getResponseCode, which sends
                // the request and waits for the reply.
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                try {
                    writer.write(json);
                    writer.flush();
                } finally {
                    writer.close();
                    os.close();
                }

                int responseCode = conn.getResponseCode();
                String line;
                String returnValue = "";

                // A non-200 reply returns an empty string. A connection failure returns null.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    try {
                        while ((line = br.readLine()) != null) {
                            // readLine strips line breaks, so a multi-line reply is joined into
                            // one string.
                            returnValue += line;
                        }
                    } finally {
                        br.close();
                    }
                }

                return returnValue;

            } catch (Exception e) {
                String errorMessage = e.getMessage();
                // The failure is only logged; returning null makes onPostExecute treat it the same
                // as a blank reply.
                Log.d("SignIn", "Error: " + e.getMessage());
                return null;
            } finally {
                // Disconnect runs on every path, including the return from the catch block.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                Gson gson = new Gson();
                // A blank reply or any status other than success dismisses the dialog; a blank
                // reply shows the connection message, any other failure (including a reply that
                // is not JSON) asks the user to try again.
                if (!StringUtils.isBlank(result)) {
                    JSONObject jsonObj = new JSONObject(result);
                    if (jsonObj.has("Status") && jsonObj.getString("Status").equalsIgnoreCase(MedicineMainActivity.Success)) {
                        pdialogue.dismiss();
                        // For a join, the challenge is saved as a ChallengeActivity entry with
                        // option flags 1 and 3 marked updated, and then the consumer screen opens;
                        // a successful leave only dismisses the dialog.
                        if (isParticipant) {
                            UserActivityEntity activityEntity = new UserActivityEntity();
                            activityEntity.ActivityGuid = ChallengeId;
                            activityEntity.ActivityType = "ChallengeActivity";
                            activityEntity.IsOption1ValueUpdated = true;
                            activityEntity.IsOption3ValueUpdated = true;
                            mainActivity.addUpdateHomeScreenActivityDB(getApplicationContext(), activityEntity);

                            Intent intent = new Intent(GroupChallengeJoinActivity.this, NationalChallengeConsumer.class);
                            intent.putExtra("ChallengeId", ChallengeId);
                            startActivity(intent);
                        }
                    } else {
                        pdialogue.dismiss();
                        mainActivity.showToast(GroupChallengeJoinActivity.this, getResources().getString(R.string.please_try_again));
                    }
                } else {
                    pdialogue.dismiss();
                    mainActivity.showToast(GroupChallengeJoinActivity.this, getResources().getString(R.string.checkInternetCon));
                }

            } catch (Exception e) {
                e.printStackTrace();
                pdialogue.dismiss();
                mainActivity.showToast(GroupChallengeJoinActivity.this, getResources().getString(R.string.please_try_again));
            }
        }
    }

}
