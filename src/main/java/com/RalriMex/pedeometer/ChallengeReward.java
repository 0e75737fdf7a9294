/*
 * Shows the user's challenge rewards. Rewards stored in the local database appear at once. When
 * the device is online, a POST to the step service's GetUserChallengeRewards endpoint then fetches
 * the current list. GetAllRewards builds the JSON body on the UI thread, sends it in the
 * background and, on success, writes each reward into the home-screen activity table before
 * redrawing through setActiveChallengesView. Both paths share that one view method, which either
 * fills the RecyclerView or shows the empty-state layout. The user id, password salt and login
 * type sent to the server come from the stored token and the preferences read in onCreate.
 */
package com.RalriMex.pedeometer;

import Utils.BookMEDSDBHelper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.RalriMex.ChatFiles.DividerItemDecoration;
import com.RalriMex.MedicineMainActivity;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.R;
import com.RalriMex.model.UserActivityEntity;
import com.RalriMex.model.UserKeyDetails;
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
import java.util.List;

public class ChallengeReward extends AppCompatActivity {

    private RecyclerView myChallengesRecycelerview;
    MedicineMainActivity mainActivity;
    ChallengeREwardAdapter stepChallengesAdapter;
    Typeface font;
    UserKeyDetails userKeyDetails = null;
    SharedPreferences app_preference = null;
    public static final String MyPREFERENCES = null;
    /**
     * Base URL of the step service; doInBackground appends the endpoint name to it with no
     * separator, so the link needs its own trailing slash.
     */
    String Steplink;
    RobotoTextView toolbar_text;
    /**
     * rewardList holds the database copy shown first, and rewardEntityList the server copy that
     * replaces it on a successful download.
     */
    List<ChallengeEntity> rewardList;
    List<ChallengeEntity> rewardEntityList;
    RelativeLayout backLayout, noRewardLayout;
    LinearLayout create_view_layout;
    Button create_group;
    BookMEDSDBHelper dbHelper;

    String loginType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any failure during setup is printed and swallowed, so the activity stays open with
        // whatever views were set up before the failure.
        try{
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_reward);
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setElevation(0);
            getSupportActionBar().setTitle("");
            Drawable drawable = getResources().getDrawable(R.drawable.vector_back_white_icon);
            getSupportActionBar().setHomeAsUpIndicator(drawable);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            // This instance is only used to call getTokenFromDb and addUpdateHomeScreenActivityDB;
            // it is not started as an activity here.
            mainActivity = new MedicineMainActivity();
            dbHelper = new BookMEDSDBHelper(this);
            userKeyDetails = mainActivity.getTokenFromDb(ChallengeReward.this);
            // The production step link is chosen only when TEST_API equals this fixed API address;
            // any other value selects the test link.
            if(MedicineMainActivity.TEST_API.equalsIgnoreCase("http://api-host.example/api/")){
                Steplink = MedicineMainActivity.StepAppLinkProd;
            }else {
                Steplink = MedicineMainActivity.StepAppLinkTest;
            }
            app_preference = getSharedPreferences(MyPREFERENCES, Activity.MODE_PRIVATE);
            // LoginType falls back to "email" when the preference was never saved, and is sent
            // unchanged to the server.
            loginType = app_preference.getString("LoginType", "email");
            myChallengesRecycelerview = findViewById(R.id.myChallengesRecycelerview);
            toolbar_text = findViewById(R.id.toolbar_title);
            backLayout = findViewById(R.id.backLayout);
            noRewardLayout = findViewById(R.id.noRewardLayout);
            create_view_layout = findViewById(R.id.create_view_layout);
            create_group = findViewById(R.id.create_group);

            toolbar_text.setText(getResources().getString(R.string.rewards));
            rewardList = new ArrayList<>();
            // The database copy is shown first, so rewards appear offline or before the request
            // answers.
            rewardList = dbHelper.getAllRewards();
            setActiveChallengesView(rewardList);

            // Offline, the network refresh is skipped and the database list stays on screen.
            if(MedicineMainActivity.isInternetConnected(ChallengeReward.this)) {
                new GetAllRewards().execute();
            }

            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            font = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.otf");
            create_group.setTypeface(font);

            create_group.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each call builds a new adapter over the given list; an empty list hides the RecyclerView and
     * shows noRewardLayout instead.
     */
    private void setActiveChallengesView(List<ChallengeEntity> stepChallengesList){
        Gson gson = new Gson();
        if (stepChallengesList.size()>0) {
            noRewardLayout.setVisibility(View.GONE);
            myChallengesRecycelerview.setVisibility(View.VISIBLE);
            stepChallengesAdapter = new ChallengeREwardAdapter(ChallengeReward.this, stepChallengesList);
            myChallengesRecycelerview.setHasFixedSize(true);
            myChallengesRecycelerview.setItemAnimator(new DefaultItemAnimator());
            // This method runs once for the database list and again after the download, so the
            // check keeps a second divider from being stacked onto the rows.
            if (myChallengesRecycelerview.getItemDecorationCount() == 0) {
                myChallengesRecycelerview.addItemDecoration(new DividerItemDecoration(ChallengeReward.this, LinearLayoutManager.VERTICAL));
            }
            myChallengesRecycelerview.setAdapter(stepChallengesAdapter);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(ChallengeReward.this);
            myChallengesRecycelerview.setLayoutManager(mLayoutManager);
            stepChallengesAdapter.notifyDataSetChanged();
        }else{
            noRewardLayout.setVisibility(View.VISIBLE);
            myChallengesRecycelerview.setVisibility(View.GONE);
        }
    }

    /**
     * onPreExecute runs on the UI thread before doInBackground, so json is always built before the
     * request is sent; onPostExecute then stores and shows the reply on the UI thread.
     */
    public class GetAllRewards extends AsyncTask<String,String,String> {

        ProgressDialog pdialogue;
        String json;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdialogue = ProgressDialog.show(ChallengeReward.this, null,getResources().getString(R.string.loading));
            pdialogue.setCancelable(true);
            Hashtable<String, String> postDataParams = new Hashtable<>();
            postDataParams.put("CustomerId",userKeyDetails.getUserid());
            postDataParams.put("PasswordSalt",userKeyDetails.getPasswordSalt());
            postDataParams.put("LoginType",loginType);


            GsonBuilder gsonBuilder = new GsonBuilder();
            // Keeps Gson from turning characters such as < > & = ' in the id or salt into unicode
            // escapes in the request body.
            gsonBuilder.disableHtmlEscaping();
            Gson gson = gsonBuilder.create();
            json = gson.toJson(postDataParams);


        }

        @Override
        protected String doInBackground(String... params) {

            String result = "";
            HttpURLConnection connection = null;

            try {

                URL url = new URL(Steplink + "GetUserChallengeRewards");
                connection = (HttpURLConnection) url.openConnection();
                // Connecting and reading each give up after 15 seconds, which surfaces as an
                // exception handled below.
                connection.setReadTimeout(15000);
                connection.setConnectTimeout(15000);
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);

                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // The writer and stream are closed in finally, so the body is flushed and the
                // stream released even when writing throws.
                try {
                    writer.write(json);

                    writer.flush();
                } finally {
                    writer.close();
                    os.close();
                }

                int responseCode = connection.getResponseCode();

                // Only HTTP 200 yields a body; its lines are joined without newlines, which does
                // not change the JSON.
                if (responseCode == HttpURLConnection.HTTP_OK) {

                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    try {
                        while ((line = br.readLine()) != null) {
                            result += line;
                        }
                    } finally {
                        br.close();
                    }

                } else {
                    // Any other status returns an empty string, which onPostExecute cannot turn
                    // into a list.
                    result = "";

                }
            } catch (Exception e) {
                // On an exception the message, not JSON, is returned; parsing it fails in
                // onPostExecute and the database list stays shown.
                result = e.getMessage();
                Log.d("SignIn", "Error: " + e.getMessage());
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }

            return result;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // The dialog is dismissed first, so it closes even when parsing below throws.
                pdialogue.dismiss();

                rewardEntityList = new ArrayList<>();
                Gson gson = new Gson();
                // The reply is an object whose Response array holds the rewards; an empty or
                // non-JSON result makes this line or the Response access throw, and the catch
                // keeps the database list on screen.
                ChallengeEntity challengeEntity = gson.fromJson(result,ChallengeEntity.class);
                rewardEntityList = challengeEntity.Response;

                for (int i = 0; i < rewardEntityList.size(); i++) {
                    ChallengeEntity challengeEntity1 = rewardEntityList.get(i);
                    // Each reward becomes a RewardActivity entry for the home screen, keyed by its
                    // ChallengeId, with the discount id stored as option 1.
                    UserActivityEntity userActivityEntity = new UserActivityEntity();
                    userActivityEntity.ActivityType = "RewardActivity";
                    userActivityEntity.ActivityGuid = challengeEntity1.ChallengeId;
                    userActivityEntity.ActivityName = challengeEntity1.Reward;
                    userActivityEntity.ActivityDescription = challengeEntity1.RewardNote;
                    userActivityEntity.Option1Name = challengeEntity1.DiscountId;
                    mainActivity.addUpdateHomeScreenActivityDB(ChallengeReward.this,userActivityEntity);
                }

                // The view is redrawn from the server list; an empty list shows noRewardLayout.
                setActiveChallengesView(rewardEntityList);
            }catch (Exception e){
                e.printStackTrace();
            }



        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Both backLayout and the up arrow end here, so each way out closes this activity.
        super.onBackPressed();
        finish();
    }
}
