/*
 * Shows the user's school-battle challenges as a list, first from the local database and then
 * refreshed from a server. onCreate loads the cached challenges through getChallengeLocally and,
 * when online, starts GetAllChallengeAsync, which posts the user's credentials as JSON to the
 * GetChallenges endpoint; pull-to-refresh repeats that request. On a success status the cached
 * "SCHOOLBATTLE" challenges are cleared, each returned challenge is written or deleted through
 * saveDataToLocalDb, and the list is rebuilt newest first. The static fields loginType, Steplink
 * and group2GroupChallenge expose state to code outside the instance.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.RalriMex.MedicineMainActivity;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.R;
import com.RalriMex.adapter.Group2GroupChallengeAdapter;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class Group2GroupChallenge extends AppCompatActivity {

    RecyclerView recycler_group2groupChallenge;
    RobotoTextView startNewChallenge;
    UserKeyDetails userKeyDetails;
    SharedPreferences app_preference = null;
    /**
     * Static, so the values chosen in onCreate stay readable from other classes after this screen
     * is created.
     */
    public static String loginType,Steplink;
    MedicineMainActivity mainActivity;
    BookMEDSDBHelper dbHelper;

    RelativeLayout noChallengeLayout;
    Group2GroupChallengeAdapter group2GroupChallengeAdapter;
    SwipeRefreshLayout swipeContainer;
    /**
     * Holds the challenges read from the local database; setUpData sorts this same list in place.
     */
    private List<ChallengeEntity> ActivechallengeList;
    int createdChallenge=0;
    /**
     * Set in onResume to the instance being shown, so code outside the activity can reach the live
     * screen, for example to call refreshPage.
     */
    public static Group2GroupChallenge group2GroupChallenge;
    int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group2_group_challenge);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        final Drawable upArrow = getResources().getDrawable(R.drawable.vector_back_white_icon);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(getApplicationContext());
        View mCustomView = mInflater.inflate(R.layout.titleview, null);
        TextView title1 = mCustomView.findViewById(R.id.title);
        title1.setText(getResources().getString(R.string.groupChallenge));
        getSupportActionBar().setCustomView(mCustomView);

        mainActivity = new MedicineMainActivity();
        dbHelper=new BookMEDSDBHelper(this);

        // These key details supply the id, salt and phone number that GetAllChallengeAsync puts
        // into every request, so they must be loaded before any task is started.
        userKeyDetails = mainActivity.getTokenFromDb(getApplicationContext());

        app_preference = getSharedPreferences(MedicineMainActivity.MyPREFERENCES, Context.MODE_PRIVATE);
        // Falls back to "email" when no login type has been stored.
        loginType = app_preference.getString("LoginType", "email");

        // Picks the endpoint base: StepAppLinkProd when TEST_API equals this string ignoring case,
        // otherwise StepAppLinkTest.
        if(MedicineMainActivity.TEST_API.equalsIgnoreCase("http://api-host.example/api/"))
            Steplink = MedicineMainActivity.StepAppLinkProd;
        else
            Steplink = MedicineMainActivity.StepAppLinkTest;

        recycler_group2groupChallenge = findViewById(R.id.recycler_group2groupChallenge);
        startNewChallenge = findViewById(R.id.startNewChallenge);
        swipeContainer = findViewById(R.id.swipeRefresh);
        noChallengeLayout=findViewById(R.id.noChallengeLayout);

        startNewChallenge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(getApplicationContext(), CreateSchoolBattle.class);
                startActivity(i);
            }
        });


        // The cached list is shown first, so the screen has content while offline or while the
        // request is pending.
        getChallengeLocally();

        if (MedicineMainActivity.isInternetConnected(getApplicationContext())) {
            // Offline, no request is made and the cached list stays as shown.
            new GetAllChallengeAsync().execute();
        }
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {

                    if (MedicineMainActivity.isInternetConnected(Group2GroupChallenge.this)) {
                        new GetAllChallengeAsync().execute();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        swipeContainer.setColorSchemeResources((R.color.AppThemeColor));
    }

    /**
     * Reads the stored SCHOOLBATTLE challenges; an empty result only shows the placeholder,
     * otherwise the list is handed to setUpData.
     */
    public void getChallengeLocally(){
        ActivechallengeList=dbHelper.getChallenges(true,"SCHOOLBATTLE");
        if(ActivechallengeList.size()==0){
            noChallengeLayout.setVisibility(View.VISIBLE);
        }else{
            noChallengeLayout.setVisibility(View.GONE);
            setUpData(ActivechallengeList);
        }
    }

    /**
     * Sorts the given list in place by CreatedOnUtc, newest first, then binds it to the
     * RecyclerView with a new adapter on every call; an empty list shows the placeholder and hides
     * the list instead.
     */
    private void setUpData(List<ChallengeEntity> challenges){
        if(challenges.size()>0) {
            //sort the list by date descending
            Collections.sort(challenges, new Comparator<ChallengeEntity>() {
                @Override
                public int compare(ChallengeEntity o1, ChallengeEntity o2) {
                    // Arguments are swapped to get descending order: if o1 parses to 1000 ms and
                    // o2 to 5000 ms, 5000 compared with 1000 is positive, so o2 is placed before
                    // o1.
                    return Long.valueOf(mainActivity.parseUTCDateTomillisec(o2.CreatedOnUtc)).compareTo((Long.valueOf(mainActivity.parseUTCDateTomillisec(o1.CreatedOnUtc))));
                }
            });

            noChallengeLayout.setVisibility(View.GONE);
            recycler_group2groupChallenge.setVisibility(View.VISIBLE);
            group2GroupChallengeAdapter = new Group2GroupChallengeAdapter(
                    Group2GroupChallenge.this, challenges, recycler_group2groupChallenge);
            recycler_group2groupChallenge.setHasFixedSize(true);
            recycler_group2groupChallenge.setItemAnimator(new DefaultItemAnimator());
            recycler_group2groupChallenge.setAdapter(group2GroupChallengeAdapter);

            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
            recycler_group2groupChallenge.setLayoutManager(layoutManager);

            group2GroupChallengeAdapter.notifyDataSetChanged();
        }else{
            noChallengeLayout.setVisibility(View.VISIBLE);
            recycler_group2groupChallenge.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reassigned on every resume, so the static field points at whichever instance was resumed
        // last.
        group2GroupChallenge=this;
    }

    /**
     * Reloads the screen by finishing this instance and starting the same intent again, which runs
     * onCreate and its local and network loads anew.
     */
    public void refreshPage() {
        try {
            Intent intent = getIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            finish();
            // Called after finish and again after startActivity, so neither the closing nor the
            // opening screen animates.
            overridePendingTransition(0, 0);
            startActivity(intent);
            overridePendingTransition(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the user's credentials to GetChallenges on a background thread and applies the reply
     * on the UI thread.
     */
    public class GetAllChallengeAsync extends AsyncTask<String, String, String> {
        String json;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            /* prepare post request json*/
            Hashtable<String, String> params = new Hashtable<String, String>();
            params.put("CustomerId", userKeyDetails.getUserid());
            params.put("PasswordSalt", userKeyDetails.getPasswordSalt());
            params.put("LoginType", loginType);
            params.put("PhoneNumber", userKeyDetails.getPhoneNumber());
            params.put("ChallengeType", "SCHOOLBATTLE");
            // With HTML escaping off, characters such as < > & = are written as they are instead
            // of as unicode escapes.
            json = new GsonBuilder().disableHtmlEscaping().create().toJson(params);
        }
        @Override
        protected String doInBackground(String... params) {
            String result = "";
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(Steplink+"GetChallenges");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                /* write the json string to the connection output stream*/
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // The body is written and the stream closed before getResponseCode, which is the
                // call that completes the exchange and waits for the reply.
                writer.write(json);
                writer.flush();
                writer.close();
                os.close();

                /* read the response body only on HTTP 200 */
                int responseCode = urlConnection.getResponseCode();
                // Any status other than 200 leaves result as "", which onPostExecute treats as
                // blank and so keeps the cached challenges.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader input = new BufferedReader(
                            new InputStreamReader(
                                    urlConnection.getInputStream()));
                    String line = "";
                    try {
                        while ((line = input.readLine()) != null) {
                            // Lines are joined without separators, which keeps a JSON body intact.
                            result += line;
                        }
                    } finally {
                        input.close();
                    }
                }
            } catch (Exception e) {
                // The returned string is then the exception message; a null message counts as
                // blank in onPostExecute, and a message that is not a JSON object makes parsing
                // throw into the catch that shows the toast.
                result = e.getMessage();
                Log.d("SignIn", "Error: " + e.getMessage());
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                Gson gsonResponse = new Gson();
                GetAllChallengeResponse response;

                // Blank covers null, "" and whitespace-only replies.
                if (!StringUtils.isBlank(s)) {
                    response = gsonResponse.fromJson(s, GetAllChallengeResponse.class);

                    if (response.Status.equalsIgnoreCase(MedicineMainActivity.Success)) {
                        List<ChallengeEntity> challengeList = response.Response;
                        // The stored list is cleared before the server list is saved and shown, so
                        // the screen ends up matching the server's reply.
                        dbHelper.deleteAllChallenge("SCHOOLBATTLE");
                        saveDataToLocalDb(challengeList);
                        setUpData(challengeList);
                    } else {
                        Log.d("GetChallenges", "Request not successful; cached challenges kept");
                    }
                } else {
                    Log.d("GetChallenges", "Empty response; cached challenges kept");
                }

                // The spinner is cleared after every response, whether or not it succeeded.
                if(swipeContainer !=null)
                    swipeContainer.setRefreshing(false);

            } catch (Exception e) {
                e.printStackTrace();
                if(swipeContainer !=null)
                    swipeContainer.setRefreshing(false);
                Toast.makeText(getApplicationContext(), "!Oh sorry.. Something went wrong please try again", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Maps each challenge to a home-screen activity record: a challenge not flagged deleted is
     * added or updated, one flagged deleted is removed by its id.
     */
    private void saveDataToLocalDb(List<ChallengeEntity> challenges) {
        createdChallenge=0;

        Gson gson=new Gson();
        for (int i = 0; i < challenges.size(); i++) {

            ChallengeEntity challenge = challenges.get(i);
            if(!StringUtils.isBlank(challenge.CreatedBy))
            if(challenge.CreatedBy.equalsIgnoreCase(userKeyDetails.getUserid())){

            }

            if(challenge.IsDelete==false) {

                UserActivityEntity userActivityEntity = new UserActivityEntity();
                userActivityEntity.ActivityType = "ChallengeActivity";
                userActivityEntity.ActivityGuid =challenge.ChallengeId;
                userActivityEntity.ActivityName=challenge.ChallengeName;
                userActivityEntity.ActivityDescription=challenge.Description;
                // Caps progress at the target: reached "12000" with target "10000" is stored as
                // "10000". A blank reached count is left as it is, and a non-numeric value throws
                // NumberFormatException, which reaches the catch in onPostExecute.
                if (!StringUtils.isBlank(challenge.ReachedStepsCount) && Integer.valueOf(challenge.ReachedStepsCount) > Integer.valueOf(challenge.TargetSteps)) {
                    // This changes the challenge object itself, so setUpData, called afterwards
                    // with the same list, also shows the capped value.
                    challenge.ReachedStepsCount=challenge.TargetSteps;
                }
                userActivityEntity.Option1Name=challenge.TargetSteps;
                userActivityEntity.Option2Name =challenge.ReachedStepsCount;
                userActivityEntity.Option3Name="SCHOOLBATTLE";
                // The participating groups are kept as one JSON string in Option4Name.
                String Participants=gson.toJson(challenge.ChallengeGroups);
                userActivityEntity.Option4Name=Participants;
                userActivityEntity.OwnerName=challenge.CreatedBy;
                userActivityEntity.StartDate=challenge.StartDate;
                userActivityEntity.EndDate=challenge.EndDate;

                // Each true flag becomes 1 in its Option value; a false flag leaves that field as
                // the new entity holds it.
                if(challenge.IsParticipant==true)
                    userActivityEntity.Option2Value=1;
                if(challenge.IsChallengeReached==true)
                    userActivityEntity.Option3Value=1;
                if(challenge.IsActive==true)
                    userActivityEntity.Option4Value=1;
                if(challenge.IsUserLeft==true)
                    userActivityEntity.Option5Value=1;
                if(challenge.IsAdmin == true)
                    userActivityEntity.Option1Value=1;

                mainActivity.addUpdateHomeScreenActivityDB(this, userActivityEntity);
            }else{
                mainActivity.deleteSchoolBattlefromDb(this,"ChallengeActivity",challenge.ChallengeId,"SCHOOLBATTLE");
            }

        }


    }

    /**
     * super finishes this screen, then StepMainActivity is opened with Position 4.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();
        Intent i = new Intent(getApplicationContext(), StepMainActivity.class);
        i.putExtra("Position", 4);
        startActivity(i);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Routes the toolbar's up arrow through onBackPressed, so it does the same as the back
        // button.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
