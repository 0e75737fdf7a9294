/*
 * Shows the user's one-to-one step challenges in a list, first from the local database and then
 * from a server response that replaces the local copy. onCreate builds the toolbar, shows stored
 * challenges through getChallengeLocally and, when online, starts GetAllChallengeAsync, which
 * posts the user's credentials as JSON on a background thread. On a success status the returned
 * list is sorted and shown by setUpData, then written back by saveDataToLocalDb, which also hides
 * the create button once the user owns three or more running challenges. Pull-to-refresh repeats
 * the request, and a failed or empty response sends at most one extra request until a later
 * success clears challengeRetried.
 */
package com.RalriMex;

import Utils.BookMEDSDBHelper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.model.UserActivityEntity;
import com.RalriMex.model.UserKeyDetails;
import com.RalriMex.pedeometer.ChallengeEntity;
import com.RalriMex.pedeometer.CreateOne2OneChallenge;
import com.RalriMex.pedeometer.GetAllChallengeResponse;
import com.RalriMex.pedeometer.One2OneChallengeAdapter;
import com.RalriMex.pedeometer.StepMainActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class One2OneChallenge extends AppCompatActivity {

    /**
     * Steplink is the base address picked in onCreate, to which GetAllChallengeAsync appends the
     * endpoint name; loginType is read from preferences with "email" as the default and is sent
     * with every request.
     */
    public static String Steplink, loginType;
    /**
     * Set to the resumed instance in onResume and cleared in onDestroy only while it still points
     * at this instance, so destroying an older instance does not wipe a newer one's reference.
     */
    public static One2OneChallenge one2OneChallenge;
    UserKeyDetails userKeyDetails;
    BookMEDSDBHelper dbHelper;
    /**
     * Created with new and used here only for its helper methods: token lookup, date parsing and
     * home-screen activity writes and deletes.
     */
    MedicineMainActivity mainActivity;
    One2OneChallengeAdapter one2OneRecyclerAdapter;
    RecyclerView recycler_one2oneChallenge;
    RobotoTextView startNewChallenge;
    RelativeLayout noChallengeLayout;
    SwipeRefreshLayout swipeContainer;
    SharedPreferences app_preference = null;
    /**
     * Number of challenges created by the current user in which neither of the first two
     * participants has left or reached the goal; reset to zero on each save and compared against
     * 3.
     */
    int createdChallenge = 0;
    /**
     * Set when a retry request is sent and cleared only on a success status, so a run of failures
     * produces at most one extra request.
     */
    boolean challengeRetried = false;
    private List<ChallengeEntity> ActivechallengeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one2_one_challenge);

        Toolbar toolBar = findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);

        Drawable upArrow = getResources().getDrawable(R.drawable.vector_back_white_icon);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        View customView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.titleview, null);
        TextView title = customView.findViewById(R.id.title);
        title.setText(getResources().getString(R.string.one2onechallenge));
        getSupportActionBar().setCustomView(customView);

        // userKeyDetails must be loaded here before any GetAllChallengeAsync runs, because its
        // onPreExecute reads the user id and password salt from it.
        mainActivity = new MedicineMainActivity();

        dbHelper = new BookMEDSDBHelper(this);
        // get the user key details from DB
        userKeyDetails = mainActivity.getTokenFromDb(getApplicationContext());
        app_preference = getSharedPreferences(MedicineMainActivity.MyPREFERENCES, Context.MODE_PRIVATE);
        loginType = app_preference.getString("LoginType", "email");

        // The base API setting is compared case-insensitively with the production address to
        // choose between the two step-service links.
        if (MedicineMainActivity.TEST_API.equalsIgnoreCase("http://prod-api.example/api/")) {
            Steplink = MedicineMainActivity.StepAppLinkProd;
        } else {
            Steplink = MedicineMainActivity.StepAppLinkTest;
        }

        // Initialize Views
        recycler_one2oneChallenge = findViewById(R.id.recycler_one2oneChallenge);
        startNewChallenge = findViewById(R.id.startNewChallenge);
        noChallengeLayout = findViewById(R.id.noChallengeLayout);
        swipeContainer = findViewById(R.id.swipeRefresh);
        // OnClick Listeners
        startNewChallenge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(One2OneChallenge.this, CreateOne2OneChallenge.class);
                startActivity(intent);
            }
        });
        // Display Data from the Local DB
        getChallengeLocally();

        // Stored data is shown first so the screen is filled while the request runs; with no
        // connection only the stored data is ever shown.
        if (MedicineMainActivity.isInternetConnected(this)) {
            // Call Server request API
            new GetAllChallengeAsync().execute();
        }

        // Swipe Listener
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    if (MedicineMainActivity.isInternetConnected(One2OneChallenge.this)) {
                        new GetAllChallengeAsync().execute();
                    } else {
                        // No request is started, so nothing else would stop the refresh spinner.
                        swipeContainer.setRefreshing(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        swipeContainer.setColorSchemeResources(R.color.AppThemeColor);
    }

    /**
     * get the Challenges from local db and set data to the list
     */
    public void getChallengeLocally() {
        // Loads stored rows tagged with the one-to-one type, the same tag saveDataToLocalDb writes
        // and deleteAllChallenge clears.
        ActivechallengeList = dbHelper.getChallenges(true, "ONETOONECHALLENGE");
        // An empty list only shows the placeholder and leaves the recycler and adapter as they
        // were.
        if (ActivechallengeList.size() == 0) {
            noChallengeLayout.setVisibility(View.VISIBLE);
        } else {
            noChallengeLayout.setVisibility(View.GONE);
            setUpData(ActivechallengeList);
        }
    }

    /**
     * This method Used to refresh the current activity
     */
    public void refreshPage() {
        try {
            // Reuses the launching intent and restarts the activity with both transitions set to
            // zero, so the reload shows without animation.
            Intent intent = getIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            finish();
            overridePendingTransition(0, 0);
            startActivity(intent);
            overridePendingTransition(0, 0);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /*
  To pass the data from server response to local DB to display
   */
    private void saveDataToLocalDb(List<ChallengeEntity> ActivechallengeList) {
        // Reset so the count covers only the list from this response.
        createdChallenge = 0;
        Gson gson = new Gson();
        for (int i = 0; i < ActivechallengeList.size(); i++) {
            ChallengeEntity challenge = ActivechallengeList.get(i);
            // Example: the user created three challenges, all with both participants still in and
            // unfinished, so the count reaches 3 and the button is hidden; if one participant has
            // left one of them, the count is 2 and the button stays visible. Indices 0 and 1 are
            // read, so each owned challenge needs at least two participants.
            if (!StringUtils.isBlank(challenge.CreatedBy) && challenge.CreatedBy.equalsIgnoreCase(userKeyDetails.getUserid())) {
                if (!challenge.Participants.get(0).IsUserLeft && !challenge.Participants.get(1).IsUserLeft) {
                    if (!challenge.Participants.get(0).IsChallengeReached && !challenge.Participants.get(1).IsChallengeReached) {
                        ++createdChallenge;
                    }
                }
            }
            // Deleted challenges are removed from the activity store by id instead of being saved.
            if (!challenge.IsDelete) {
                UserActivityEntity challengeActivity = new UserActivityEntity();
                challengeActivity.ActivityType = "ChallengeActivity";
                challengeActivity.ActivityGuid = challenge.ChallengeId;
                challengeActivity.ActivityName = challenge.ChallengeName;
                challengeActivity.ActivityDescription = challenge.Description;
                if (!StringUtils.isBlank(challenge.ReachedStepsCount)) {
                    // Both strings are parsed as integers, so TargetSteps must be numeric whenever
                    // ReachedStepsCount is not blank. Example: reached "12000" against target
                    // "10000" is stored as "10000"; reached "8000" is kept.
                    if (Integer.valueOf(challenge.ReachedStepsCount) > Integer.valueOf(challenge.TargetSteps)) {
                        // Cap reached steps at the target
                        challenge.ReachedStepsCount = challenge.TargetSteps;
                    }
                }
                // setting challenge information so it can be stored locally
                challengeActivity.Option1Name = challenge.TargetSteps;
                challengeActivity.Option2Name = challenge.ReachedStepsCount;
                // The type tag lets getChallenges and deleteAllChallenge select only one-to-one
                // rows.
                challengeActivity.Option3Name = "ONETOONECHALLENGE";
                // Participants are kept as one JSON string in a text field.
                challengeActivity.Option4Name = gson.toJson(challenge.Participants);
                challengeActivity.OwnerName = challenge.CreatedBy;
                challengeActivity.StartDate = challenge.StartDate;
                challengeActivity.EndDate = challenge.EndDate;
                // Each true flag is stored as 1; false flags leave the value at its default.
                if (challenge.IsParticipant) {
                    challengeActivity.Option2Value = 1;
                }
                if (challenge.IsChallengeReached) {
                    challengeActivity.Option3Value = 1;
                }
                if (challenge.IsActive) {
                    challengeActivity.Option4Value = 1;
                }
                if (challenge.IsUserLeft) {
                    challengeActivity.Option5Value = 1;
                }
                mainActivity.addUpdateHomeScreenActivityDB(this, challengeActivity);

            } else {
                // Remove the deleted challenge
                mainActivity.deleteGroupFromDB(this, "ChallengeActivity", challenge.ChallengeId);
            }
        }
        // Three running challenges created by the user is the point at which starting a new one is
        // hidden.
        if (createdChallenge >= 3) {
            startNewChallenge.setVisibility(View.GONE);
        } else {
            startNewChallenge.setVisibility(View.VISIBLE);
        }
    }

    /*
      set the Data to Adapter
       */
    private void setUpData(List<ChallengeEntity> ActivechallengeList) {
        if (ActivechallengeList.size() > 0) {
            // Newest first: the comparator compares the second item's creation time to the
            // first's. Example: A created at 1000 ms and B at 5000 ms gives B before A. The list
            // is sorted in place, so the caller's list is reordered too.
            Collections.sort(ActivechallengeList, new Comparator<ChallengeEntity>() {
                @Override
                public int compare(ChallengeEntity challengeEntity1, ChallengeEntity challengeEntity2) {
                    return Long.valueOf(mainActivity.parseUTCDateTomillisec(challengeEntity2.CreatedOnUtc))
                            .compareTo(mainActivity.parseUTCDateTomillisec(challengeEntity1.CreatedOnUtc));
                }
            });
            noChallengeLayout.setVisibility(View.GONE);
            recycler_one2oneChallenge.setVisibility(View.VISIBLE);
            // A new adapter is built on each call and replaces the previous one.
            one2OneRecyclerAdapter = new One2OneChallengeAdapter(this, ActivechallengeList, recycler_one2oneChallenge);
            recycler_one2oneChallenge.setHasFixedSize(true);
            recycler_one2oneChallenge.setItemAnimator(new DefaultItemAnimator());
            recycler_one2oneChallenge.setAdapter(one2OneRecyclerAdapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recycler_one2oneChallenge.setLayoutManager(layoutManager);
            one2OneRecyclerAdapter.notifyDataSetChanged();
        } else {
            noChallengeLayout.setVisibility(View.VISIBLE);
            recycler_one2oneChallenge.setVisibility(View.GONE);
        }
    }
    // Server request to get all one-to-one challenges

    public class GetAllChallengeAsync extends AsyncTask<String, String, String> {

        /**
         * Built on the UI thread in onPreExecute and read later by doInBackground.
         */
        String json;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hashtable rejects null values, so a null user id, salt or login type throws a
            // NullPointerException here before any request is made.
            Hashtable<String, String> jsonTable = new Hashtable<>();
            jsonTable.put("CustomerId", userKeyDetails.getUserid());
            jsonTable.put("PasswordSalt", userKeyDetails.getPasswordSalt());
            jsonTable.put("LoginType", loginType);
            jsonTable.put("ChallengeType", "ONETOONECHALLENGE");

            // HTML escaping is turned off so characters such as <, > or = in the values are
            // written as they are instead of as unicode escapes.
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            json = gson.toJson(jsonTable);

        }

        @Override
        protected String doInBackground(String... params) {

            String result = "";
            HttpURLConnection conn = null;
            try {
                // The request body is the JSON prepared in onPreExecute, sent with POST.
                URL url = new URL(Steplink + "GetChallenges");
                // Send POST data request
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                try {
                    writer.write(json);
                    writer.flush();
                } finally {
                    // Writer and stream are closed in finally, so they are released even when
                    // writing fails.
                    writer.close();
                    os.close();
                }

                // A response other than HTTP 200 leaves result empty, which onPostExecute treats
                // as blank and retries.
                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    try {
                        String line;

                        while ((line = in.readLine()) != null) {
                            // Lines are joined without separators, which keeps a JSON body intact.
                            result += line;
                        }
                    } finally {
                        in.close();
                    }

                }
            } catch (Exception e) {
                // The exception message is passed on as the response; a null message counts as
                // blank and takes the retry path.
                result = e.getMessage();
                Log.d("SignIn", "Error: " + e.getMessage());
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }

            return result;
        }

        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {

                GetAllChallengeResponse getAllChallengeResponse;
                Gson gson = new Gson();
                if (!StringUtils.isBlank(response)) {
                    getAllChallengeResponse = gson.fromJson(response, GetAllChallengeResponse.class);
                    // A null Status throws here and ends in the catch block, which stops the
                    // spinner and shows the toast.
                    if (getAllChallengeResponse.Status.equalsIgnoreCase(MedicineMainActivity.Success)) {
                        List<ChallengeEntity> getAllChallenge = getAllChallengeResponse.Response;
                        challengeRetried = false;
                        // Delete the Local DB for Repetitive data append
                        dbHelper.deleteAllChallenge("ONETOONECHALLENGE");
                        // setUpData runs before saveDataToLocalDb, so the list is already sorted
                        // newest first when it is saved.
                        setUpData(getAllChallenge);
                        saveDataToLocalDb(getAllChallenge);

                    } else {
                        // Failure Response retry the API once
                        // Call Server request API
                        if (!challengeRetried) {
                            challengeRetried = true;
                            // A new task is created because an AsyncTask instance can be executed
                            // only once.
                            new GetAllChallengeAsync().execute();
                        }
                    }

                } else {
                    // Retry the API once
                    // Call Server request API
                    if (!challengeRetried) {
                        challengeRetried = true;
                        new GetAllChallengeAsync().execute();
                    }
                }

                // Reached after both the success and the failure branches, so the spinner stops
                // even while a retry request is still running.
                if (swipeContainer != null) {
                    swipeContainer.setRefreshing(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (swipeContainer != null) {
                    swipeContainer.setRefreshing(false);
                }
                // Any exception while parsing or updating the list ends here.
                Toast.makeText(getApplicationContext(), "!Oh sorry.. Something went wrong please try again", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        one2OneChallenge = this;
    }

    @Override
    protected void onDestroy() {
        if (one2OneChallenge == this) {
            one2OneChallenge = null;
        }
        super.onDestroy();
    }

    // Back Button click Event
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling finishes this activity, StepMainActivity is opened with
        // Position 4.
        Intent intent = new Intent(getApplicationContext(), StepMainActivity.class);
        intent.putExtra("Position", 4);
        startActivity(intent);
    }

    // Back Button Click event Listener
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow is routed through onBackPressed, so both ways back open
        // StepMainActivity.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
