/*
 * Shows the standings of one national step challenge, chosen by the "ChallengeId" intent extra. It
 * first draws whatever the local database holds for that challenge. When online, it posts the
 * user's keys and the challenge id as JSON to the GetChallengeDetails endpoint on a background
 * thread. A successful reply redraws the same views through setUpData. It is then written back to
 * the home-screen activity store, or removed there when the server marks the challenge deleted.
 * Pull-to-refresh repeats the request, and handling the reply stops the refresh spinner.
 */
package com.RalriMex.pedeometer;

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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.RalriMex.MedicineMainActivity;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.R;
import com.RalriMex.model.UserActivityEntity;
import com.RalriMex.model.UserKeyDetails;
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
import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.commons.lang3.StringUtils;

public class NationalChallengeConsumer extends AppCompatActivity {
    RobotoTextView my_name_bottomview, my_count, my_position, tv_totalSteps, tv_yourRank, tv_participants;
    ArrayList<LeaderBoardEntity.LeaderboardData> AllLeaderBoardData;
    TextView title;
    ImageView my_profilePic;
    RecyclerView listview_leaderboard, recycler_one2oneChallenge;
    SharedPreferences app_preference = null;
    LeaderboardTopCountAdapter leaderBoardAdapter;
    NationalLeaderboardTopCountAdapter one2OneRecyclerAdapter;
    RobotoTextView startNewChallenge, tv_daysLeft;
    RelativeLayout noChallengeLayout, footerLayout, relaLayScrollDynamic;
    private CardView bottomBar;
    BookMEDSDBHelper dbHelper;
    /**
     * Both are static, so they are shared by every instance of this activity; onCreate sets them
     * before any request is built, and GetAllChallengeAsync reads them.
     */
    public static String loginType, Steplink;
    /**
     * Replaced in onCreate by the intent extra; it is both the local database key and a field of
     * the request body.
     */
    String ChallengeId = "";
    SharedPreferencesActivity preferencesActivity;
    SwipeRefreshLayout swipeContainer;
    UserKeyDetails userKeyDetails;
    MedicineMainActivity mainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.national_challenge_consumer);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Drawable icon = getResources().getDrawable(R.drawable.vector_back_white_icon);
        getSupportActionBar().setHomeAsUpIndicator(icon);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setElevation(0f);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        LayoutInflater inflator = LayoutInflater.from(getApplicationContext());
        View view = inflator.inflate(R.layout.titleview, null);
        title = view.findViewById(R.id.title);
        getSupportActionBar().setCustomView(view);

        tv_totalSteps = findViewById(R.id.tv_totalSteps);
        tv_yourRank = findViewById(R.id.tv_yourRank);
        tv_participants = findViewById(R.id.tv_participants);
        listview_leaderboard = findViewById(R.id.listview_leaderboard);

        my_name_bottomview = findViewById(R.id.my_tv_average_name);
        my_count = findViewById(R.id.my_average_value);
        my_profilePic = findViewById(R.id.my_profile_icon);

        bottomBar = findViewById(R.id.bottomBar);
        my_position = findViewById(R.id.my_position);
        footerLayout = findViewById(R.id.footerLayout);
        swipeContainer = findViewById(R.id.swiperefresh);

        // Looked up by the same id as listview_leaderboard, so both fields refer to one
        // RecyclerView; the participant adapter is attached through this field.
        recycler_one2oneChallenge = findViewById(R.id.listview_leaderboard);
        tv_daysLeft = findViewById(R.id.tv_daysLeft);

        // Created directly rather than started, so here it serves only as the source of helper
        // methods such as getTokenFromDb, isInternetConnected and getDaysCount.
        mainActivity = new MedicineMainActivity();
        dbHelper = new BookMEDSDBHelper(getApplicationContext());
        // Get Customer id from database
        userKeyDetails = mainActivity.getTokenFromDb(getApplicationContext());

        app_preference = getSharedPreferences(MedicineMainActivity.MyPREFERENCES, Context.MODE_PRIVATE);
        // Falls back to "email" when no login type has been stored.
        loginType = app_preference.getString("LoginType", "email");
        // Picks the step service base URL: the production link when the shared TEST_API value
        // matches this fixed address (ignoring case), the test link otherwise.
        if (MedicineMainActivity.TEST_API.equalsIgnoreCase("http://stepapp.example/api/")) {
            Steplink = MedicineMainActivity.StepAppLinkProd;
        } else {
            Steplink = MedicineMainActivity.StepAppLinkTest;
        }

        // Must be read before RefreshLeaderboard, since the local lookup and the request body both
        // use it.
        ChallengeId = getIntent().getStringExtra("ChallengeId");
        RefreshLeaderboard();

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    // When offline no task is started.
                    if (mainActivity.isInternetConnected(NationalChallengeConsumer.this)) {
                        GetAllChallengeAsync getAllChallenge = new GetAllChallengeAsync();
                        getAllChallenge.execute();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        swipeContainer.setColorSchemeResources(R.color.AppThemeColor);
    }

    /**
     * Draws the cached copy first so the screen has content at once; when connected, the network
     * result later overwrites the same views.
     */
    public void RefreshLeaderboard() {
        setViewLocally();
        if (mainActivity.isInternetConnected(NationalChallengeConsumer.this)) {
            GetAllChallengeAsync getAllChallenge = new GetAllChallengeAsync();
            getAllChallenge.execute();
        }
    }

    private void setViewLocally() {
        // Any exception raised while drawing is caught inside setUpData, so the network fetch in
        // RefreshLeaderboard still runs afterwards.
        ChallengeEntity response = dbHelper.getCHallengeDetails(ChallengeId);
        setUpData(response);
    }

    /**
     * Packs the challenge into the generic activity record: Option1-5Name hold target steps,
     * reached steps, the "NATIONALCHALLENGE" marker and the participants and rank as JSON.
     * Option1Value holds display order, and Option2-5Value are set to 1 for participant, reached,
     * active and left when those flags are true.
     */
    private void saveDataToLocalDb(ChallengeEntity response) {
        final Gson gson = new Gson();
        if (!response.IsDelete) {
            UserActivityEntity userActivityEntity = new UserActivityEntity();
            userActivityEntity.ActivityType = "ChallengeActivity";
            userActivityEntity.ActivityGuid = response.ChallengeId;
            userActivityEntity.ActivityName = response.ChallengeName;
            userActivityEntity.ActivityDescription = response.Description;

            if (!StringUtils.isBlank(response.ReachedStepsCount)) {
                // Caps reached steps at the target, e.g. reached "12000" with target "10000"
                // stores "10000". Non-numeric values make Integer.valueOf throw, which is caught
                // in onPostExecute.
                if (Integer.valueOf(response.ReachedStepsCount) > Integer.valueOf(response.TargetSteps)) {
                    response.ReachedStepsCount = response.TargetSteps;
                }
            }

            userActivityEntity.Option1Name = response.TargetSteps;
            userActivityEntity.Option2Name = response.ReachedStepsCount;
            userActivityEntity.Option3Name = "NATIONALCHALLENGE";
            // Serialised to JSON strings so the nested participant list and rank object fit the
            // record's string slots.
            userActivityEntity.Option4Name = gson.toJson(response.Participants);
            userActivityEntity.Option5Name = gson.toJson(response.MyRank);

            userActivityEntity.OwnerName = response.CreatedBy;
            userActivityEntity.StartDate = response.StartDate;
            userActivityEntity.EndDate = response.EndDate;
            userActivityEntity.Option1Value = response.DisplayOrder;

            // Each flag slot is left untouched when its flag is false.
            if (response.IsParticipant) {
                userActivityEntity.Option2Value = 1;
            }

            if (response.IsChallengeReached) {
                userActivityEntity.Option3Value = 1;
            }

            if (response.IsActive) {
                userActivityEntity.Option4Value = 1;
            }

            if (response.IsUserLeft) {
                userActivityEntity.Option5Value = 1;
            }

            mainActivity.addUpdateHomeScreenActivityDB(NationalChallengeConsumer.this, userActivityEntity);
        } else {
            // A challenge flagged as deleted is removed from the home-screen store by type
            // "ChallengeActivity" and its id instead of being saved.
            mainActivity.deleteGroupFromDB(NationalChallengeConsumer.this, "ChallengeActivity", response.ChallengeId);
        }
    }

    /**
     * Used for both the cached and the server copy. The whole body is inside one try, so an
     * exception partway through leaves earlier views updated and later ones unchanged.
     */
    private void setUpData(ChallengeEntity response) {
        try {
            // Concatenating with an empty string turns a non-string value into text; a null name
            // would show as the word null.
            title.setText(response.ChallengeName + "");
            tv_participants.setText(response.ParticipantCount + "");
            tv_totalSteps.setText(response.TargetSteps);

            // The rank and footer views are only filled when MyRank is present; otherwise they
            // keep their previous contents.
            if (response.MyRank != null) {
                tv_yourRank.setText(response.MyRank.Rank);

                my_name_bottomview.setText(userKeyDetails.getNickname());
                my_count.setText(response.MyRank.ReachedStepsCount + "");

                my_position.setText(response.MyRank.Rank + ".");
                if (!StringUtils.isBlank(response.MyRank.ProfilePicture)) {
                    Glide.with(getApplicationContext()).load(response.MyRank.ProfilePicture).error(R.drawable.default_image).transform(new CircleTransformGlide(getApplicationContext())).diskCacheStrategy(DiskCacheStrategy.ALL).into(my_profilePic);
                } else {
                    my_profilePic.setBackgroundDrawable(getResources().getDrawable(R.drawable.default_image));
                }
            }

            int totalDays = mainActivity.getDaysCount(response.StartDate, response.EndDate);
            int Currentdaycount = mainActivity.getDaysCount(response.StartDate, mainActivity.getCurrentTime(NationalChallengeConsumer.this));
            // Days left is the whole span minus the days already elapsed, e.g. 30 total and 12
            // elapsed gives "18 Days left"; zero or negative hides the label.
            int RemainingDays = totalDays - Currentdaycount;

            if (RemainingDays > 0) {
                tv_daysLeft.setText(String.valueOf(RemainingDays) + " " + getString(R.string.Days_left));
                tv_daysLeft.setVisibility(View.VISIBLE);
            } else {
                tv_daysLeft.setVisibility(View.GONE);
            }
            // A null or empty participant list leaves any earlier adapter in place; otherwise a
            // fresh adapter replaces it on each call.
            if (response.Participants != null && response.Participants.size() > 0) {
                one2OneRecyclerAdapter = new NationalLeaderboardTopCountAdapter(getApplicationContext(), response.Participants, bottomBar, recycler_one2oneChallenge);
                recycler_one2oneChallenge.setHasFixedSize(true);
                RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
                recycler_one2oneChallenge.setItemAnimator(itemAnimator);
                recycler_one2oneChallenge.setAdapter(one2OneRecyclerAdapter);
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(NationalChallengeConsumer.this);
                recycler_one2oneChallenge.setLayoutManager(layoutManager);
                one2OneRecyclerAdapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Finishing this screen is followed by opening StepMainActivity with Position 4, so both
        // the back key and the Up arrow land there.
        Intent stepMainIntent = new Intent(getApplicationContext(), StepMainActivity.class);
        stepMainIntent.putExtra("Position", 4);
        startActivity(stepMainIntent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        // The Up arrow goes through the same back handling.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * onPreExecute builds the JSON body on the UI thread into the json field, doInBackground posts
     * it, and onPostExecute applies the reply on the UI thread.
     */
    public class GetAllChallengeAsync extends AsyncTask<String, String, String> {

        String json;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hashtable throws NullPointerException for a null value, so the user id, salt, login
            // type and challenge id must all be non-null here.
            Hashtable<String, String> objHashTable = new Hashtable<String, String>();
            objHashTable.put("CustomerId", userKeyDetails.getUserid());
            objHashTable.put("PasswordSalt", userKeyDetails.getPasswordSalt());
            objHashTable.put("LoginType", loginType);
            objHashTable.put("ChallengeId", ChallengeId);

            GsonBuilder gsonBuilder = new GsonBuilder().disableHtmlEscaping();
            Gson gson = gsonBuilder.create();
            json = gson.toJson(objHashTable);
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            HttpURLConnection client = null;
            try {
                URL url = new URL(Steplink + "GetChallengeDetails");
                client = (HttpURLConnection) url.openConnection();
                client.setRequestMethod("POST");
                client.setDoInput(true);
                client.setDoOutput(true);
                OutputStream outputStream = client.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                writer.write(json);
                writer.flush();
                writer.close();
                outputStream.close();
                // Blocks until the server answers; only HTTP 200 reads the body.
                int responseCode = client.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(client.getInputStream()));
                    try {
                        while ((line = br.readLine()) != null) {
                            // Lines are joined without separators, which leaves a JSON body
                            // intact.
                            result += line;
                        }
                    } finally {
                        br.close();
                    }
                } else {
                    // Any other status yields an empty string, which onPostExecute treats as "keep
                    // the cached data".
                    result = "";
                }
            } catch (Exception e) {
                // The exception message becomes the result; onPostExecute then tries to parse it,
                // and a parse failure lands in its catch block, which still stops the spinner.
                result = e.getMessage();
                Log.d("SignIn", "Error: " + e.getMessage());
            } finally {
                if (client != null)
                    client.disconnect();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                Gson gson = new Gson();
                // A blank body or a non-success Status keeps the cached standings; the user can
                // pull to refresh.
                if (!StringUtils.isBlank(response)) {
                    ChallengeDetailsResponse detailsResponse = gson.fromJson(response, ChallengeDetailsResponse.class);
                    // A missing Status field throws here and is handled by the catch below.
                    if (detailsResponse.Status.equalsIgnoreCase(MedicineMainActivity.Success)) {
                        // Views are drawn before saving; saveDataToLocalDb then caps
                        // ReachedStepsCount on this same object, so only the stored copy is
                        // capped.
                        setUpData(detailsResponse.Response);
                        saveDataToLocalDb(detailsResponse.Response);
                    } else {
                        Log.d("GetChallengeDetails", "Request not successful; cached standings kept");
                    }
                } else {
                    Log.d("GetChallengeDetails", "Empty response; cached standings kept");
                }
                // The spinner is stopped on every path through onPostExecute, including the catch
                // block.
                if (swipeContainer != null) {
                    swipeContainer.setRefreshing(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (swipeContainer != null) {
                    swipeContainer.setRefreshing(false);
                }
            }
        }
    }
}
