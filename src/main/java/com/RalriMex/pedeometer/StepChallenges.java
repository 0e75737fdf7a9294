/*
 * Shows the user's one-to-one step challenges in two sections: pending challenge requests, built
 * row by row into a LinearLayout, and active challenges in a RecyclerView backed by
 * StepChallengesAdapter. displayChallenges first renders from the local database. When online,
 * GetAllChallenges posts the user's credentials to the server, saves or deletes each returned
 * challenge in the database, and calls displayChallenges again so the screen shows the refreshed
 * rows. onResume also re-renders from the database, and showSearchedChallenges filters the active
 * list by name. The pendingActiveChallenges counter is shared between displayChallenges and
 * addchallengeRequestLayout, and it must be reset before each rebuild.
 */
package com.RalriMex.pedeometer;

import Utils.BookMEDSDBHelper;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.RalriMex.ChatFiles.DividerItemDecoration;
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
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class StepChallenges extends Fragment {
    String Steplink;
    LinearLayout challengeRequestlinearLayout;
    RecyclerView myChallengesRecycelerview;
    MedicineMainActivity mainActivity;
    StepChallengesAdapter stepChallengesAdapter;
    BookMEDSDBHelper dbHelper;
    List<ChallengeEntity> ActivechallengeEntities;
    List<ChallengeEntity> PendingchallengeEntities;
    /**
     * Passed as the preferences file name to getSharedPreferences in onCreateView.
     */
    public static final String MyPREFERENCES = null;
    SharedPreferences app_preference = null;
    UserKeyDetails userKeyDetails = null;
    /**
     * Number of pending requests actually shown, which excludes expired ones. displayChallenges
     * resets it to zero, and addchallengeRequestLayout increments it for each row it adds.
     */
    int pendingActiveChallenges = 0;
    RobotoTextView tv_pending;
    RelativeLayout top_right_layout, challengeRequestFullLayout, myChallengesLayout, noChallengeLayout, statusLayout;
    String loginType;
    Button create_group;
    LinearLayout create_view_layout;
    SharedPreferencesActivity sharedPreferencesActivity;
    /**
     * Created in GetAllChallenges.onPreExecute and dismissed in onPostExecute.
     */
    ProgressDialog pdialogue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.step_challange_main, container, false);
        // This instance is used here only for its helper methods: token lookup, date parsing, day
        // counting and database writes.
        mainActivity = new MedicineMainActivity();
        dbHelper = new BookMEDSDBHelper(getActivity());
        sharedPreferencesActivity = new SharedPreferencesActivity(getActivity());
        // Picks the production step link when TEST_API matches the production API address, and the
        // test link otherwise. GetAllChallenges appends endpoint names to Steplink.
        if (MedicineMainActivity.TEST_API.equalsIgnoreCase("http://api-prod.example/api/"))
            Steplink = MedicineMainActivity.StepAppLinkProd;
        else
            Steplink = MedicineMainActivity.StepAppLinkTest;

        // The user id and password salt read here go into the request body built by
        // GetAllChallenges, so this must run before that task starts.
        userKeyDetails = mainActivity.getTokenFromDb(getActivity());
        app_preference= getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // Defaults to "email" when no login type has been stored.
        loginType = app_preference.getString("LoginType", "email");
        challengeRequestlinearLayout = view.findViewById(R.id.challengeRequestlinearLayout);
        myChallengesRecycelerview = view.findViewById(R.id.myChallengesRecycelerview);
        tv_pending = view.findViewById(R.id.tv_pending);
        top_right_layout = view.findViewById(R.id.top_right_layout);
        challengeRequestFullLayout = view.findViewById(R.id.challengeRequestFullLayout);
        myChallengesLayout = view.findViewById(R.id.myChallengesLayout);
        noChallengeLayout = view.findViewById(R.id.noChallengeLayout);
        create_view_layout = view.findViewById(R.id.create_view_layout);
        create_group = view.findViewById(R.id.create_group);
        statusLayout = view.findViewById(R.id.statusLayout);
        // Tapping the top-right area opens the challenge request screen.
        top_right_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               getActivity().startActivity(new Intent(getActivity(), StepChallengesRequest.class));
            }
        });

        // Tapping create hides the button, shows the status layout and stores the choice, so the
        // check below restores the same state when the view is created again.
        create_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sharedPreferencesActivity.setRequestedChallenge(true);
                create_group.setVisibility(View.GONE);
                statusLayout.setVisibility(View.VISIBLE);
            }
        });

        // Restores the create button and status layout visibility from the stored flag.
        if(sharedPreferencesActivity.getRequestedChallenge()){
            create_group.setVisibility(View.GONE);
            statusLayout.setVisibility(View.VISIBLE);
        }
        else{
            create_group.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.GONE);
        }

        // Local rows are shown at once. If the network task starts, it re-renders once the server
        // data has been saved.
        displayChallenges();
        if (MedicineMainActivity.isInternetConnected(getActivity())) {
            new GetAllChallenges().execute();
        }
        return view;
    }

    /**
     * Inflates one pending-request row and appends it to challengeRequestlinearLayout only if the
     * challenge has not ended; an ended challenge is deleted from the database instead. The method
     * only appends and increments, so callers must first clear the container and reset
     * pendingActiveChallenges, as displayChallenges does.
     */
    private void addchallengeRequestLayout(final ChallengeEntity challengeEntity) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.challenge_row_layout, null);
        RelativeLayout challengeBg = view.findViewById(R.id.challengeBg);
        final TextView challengeId = view.findViewById(R.id.challengeId);
        final RobotoTextView tv_challengeName = view.findViewById(R.id.tv_challengeName);
        final RobotoTextView tv_challengetime = view.findViewById(R.id.tv_challengetime);
        final RobotoTextView tv_challengevalue = view.findViewById(R.id.tv_challengevalue);
        final ImageView img_challengeBg = view.findViewById(R.id.img_challengeBg);

        // The id is kept in the row's TextView so the click handler can read it back.
        challengeId.setText(challengeEntity.ChallengeId);
        tv_challengeName.setText(challengeEntity.ChallengeName);
        // Shows the challenge's total length in days, counted from its start date to its end date.
        int daysCount = mainActivity.getDaysCount(challengeEntity.StartDate, challengeEntity.EndDate);
        tv_challengetime.setText(String.valueOf(daysCount) + " " + getResources().getString(R.string.days));
        if (!StringUtils.isBlank(challengeEntity.PictureUrl))
            Glide.with(getActivity()).load(challengeEntity.PictureUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(img_challengeBg);
        tv_challengevalue.setText(String.valueOf(challengeEntity.TargetSteps));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), JoinChallengeActivity.class);
                // JoinChallengeActivity receives the id under the "ChallengeId" extra.
                intent.putExtra("ChallengeId", challengeId.getText().toString());
                startActivity(intent);

            }
        });

        // Only challenges that have not yet ended are listed; expired ones are removed from the database
        long currentTime =  Util.getCurrentTime();
        long endTime= mainActivity.parseUTCDateTomillisecEndDate(challengeEntity.EndDate);
        long timeLeftMillis= endTime-currentTime;
        // If the end is 1000 ms after now, timeLeftMillis is 1000 and the row is added. If the end
        // is exactly now, the difference is 0 and the challenge is deleted.
        if(timeLeftMillis > 0) {
            challengeRequestlinearLayout.addView(view);
            pendingActiveChallenges = pendingActiveChallenges + 1;
        }else{
            // Once deleted here, the challenge is absent from the next displayChallenges read.
            mainActivity.deleteGroupFromDB(getActivity(),"ChallengeActivity",challengeEntity.ChallengeId);
        }
    }

    /**
     * Splits the challenges into running and finished groups and binds a new adapter with running
     * ones first. It also sets the visibility of myChallengesLayout, which displayChallenges reads
     * afterwards.
     */
    private void setActiveChallengesView(List<ChallengeEntity> challenges) {
        List<ChallengeEntity> runningChallenges = new ArrayList<>();
        List<ChallengeEntity> completed_chalenegeLs = new ArrayList<>();
        for (int i = 0; i < challenges.size(); i++) {
            long currentTime = Util.getCurrentTime();
            // A challenge counts as finished when its end time minus now is negative, so a
            // difference of exactly zero still counts as running here.
            boolean challengeIsfinished = (mainActivity.parseUTCDateTomillisecEndDate(challenges.get(i).EndDate) - currentTime) >= 0 ? false : true;
            // A challenge goes to the finished group if its target was reached, the user left it,
            // or its end time has passed.
            if (challenges.get(i).IsChallengeReached || challenges.get(i).IsUserLeft || challengeIsfinished)
                completed_chalenegeLs.add(challenges.get(i));
            else
                runningChallenges.add(challenges.get(i));

        }
        // Running challenges first, then reached, left or ended ones
        List<ChallengeEntity> sortedList = new ArrayList<>();
        sortedList.addAll(runningChallenges);
        sortedList.addAll(completed_chalenegeLs);

        Gson gsonData = new Gson();
        if (sortedList.size() > 0)
            myChallengesLayout.setVisibility(View.VISIBLE);
        else
            myChallengesLayout.setVisibility(View.GONE);
        stepChallengesAdapter = new StepChallengesAdapter(getActivity(), sortedList);
        myChallengesRecycelerview.setHasFixedSize(true);
        myChallengesRecycelerview.setItemAnimator(new DefaultItemAnimator());
        // The check stops a further divider from being stacked each time the list is rebuilt by a
        // search, a resume or a refresh.
        if (myChallengesRecycelerview.getItemDecorationCount() == 0)
            myChallengesRecycelerview.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        myChallengesRecycelerview.setAdapter(stepChallengesAdapter);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        myChallengesRecycelerview.setLayoutManager(mLayoutManager);
        // A new adapter is created on every call, so this notification only covers the list just
        // passed in.
        stepChallengesAdapter.notifyDataSetChanged();
    }

    /**
     * Reads active (true) and pending (false) one-to-one challenges from the database and picks
     * which of the three sections to show. Example: 0 active and 2 pending, both expired, leaves
     * pendingActiveChallenges at 0 and the request section hidden. myChallengesLayout is gone
     * because the sorted list is empty, so the empty-state layout is shown.
     */
    private void displayChallenges() {
        ActivechallengeEntities = dbHelper.getChallenges(true, "ONETOONECHALLENGE");
        PendingchallengeEntities = dbHelper.getChallenges(false, "ONETOONECHALLENGE");
        if (ActivechallengeEntities.size() == 0 && PendingchallengeEntities.size() == 0) {
            challengeRequestFullLayout.setVisibility(View.GONE);
            myChallengesLayout.setVisibility(View.GONE);
            noChallengeLayout.setVisibility(View.VISIBLE);
        } else {
            noChallengeLayout.setVisibility(View.GONE);
            setActiveChallengesView(ActivechallengeEntities);
            // Old request rows are removed before new ones are added, because
            // addchallengeRequestLayout only appends.
            challengeRequestlinearLayout.removeAllViews();
            if (PendingchallengeEntities.size() > 0) {
                challengeRequestFullLayout.setVisibility(View.VISIBLE);
                // Reset so the count reflects only this pass.
                pendingActiveChallenges = 0;
                for (int i = 0; i < PendingchallengeEntities.size(); i++) {

                    addchallengeRequestLayout(PendingchallengeEntities.get(i));
                }
                // For example, 3 pending rows, one of them expired, gives "(2 " followed by the
                // Pending string and ")".
                String pendingText = "(" + pendingActiveChallenges + " " + getString(R.string.Pending) + ")";
                tv_pending.setText(pendingText);
                // Every pending request had expired. If no active challenges are visible either,
                // the screen falls back to the empty-state layout.
                if (pendingActiveChallenges == 0) {
                    challengeRequestFullLayout.setVisibility(View.GONE);
                    if (myChallengesLayout.getVisibility() != View.VISIBLE) {
                        challengeRequestFullLayout.setVisibility(View.GONE);
                        myChallengesLayout.setVisibility(View.GONE);
                        noChallengeLayout.setVisibility(View.VISIBLE);
                    }

                }
            } else {
                challengeRequestFullLayout.setVisibility(View.GONE);

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-renders from the database each time the fragment returns to the foreground.
        displayChallenges();
    }

    /**
     * Keeps active challenges whose name contains the query, ignoring case; a blank query keeps
     * them all. For example, "walk" matches "Morning Walk". The pending request rows are left
     * unchanged.
     */
    public void showSearchedChallenges(String query) {
        ActivechallengeEntities = dbHelper.getChallenges(true, "ONETOONECHALLENGE");

        List<ChallengeEntity> searchedList = new ArrayList<>();
        if (!StringUtils.isBlank(query)) {
            for (int i = 0; i < ActivechallengeEntities.size(); i++) {
                if (ActivechallengeEntities.get(i).ChallengeName.toLowerCase().contains(query.toLowerCase()))
                    searchedList.add(ActivechallengeEntities.get(i));
            }
        } else
            searchedList.addAll(ActivechallengeEntities);
        setActiveChallengesView(searchedList);
    }

    /**
     * Fetches all of the customer's challenges from the server and mirrors them into the local
     * database. The result string holds the raw body on HTTP 200, stays empty for other status
     * codes, or holds the exception message on failure. onPostExecute parses it and catches and
     * prints any failure.
     */
    public class GetAllChallenges extends AsyncTask<String, String, String> {
        String json;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pdialogue = ProgressDialog.show(getActivity(), null, getResources().getString(R.string.loadingChallenges));
            pdialogue.setCancelable(true);
            // The request body is a JSON object with CustomerId, PasswordSalt and LoginType.
            Hashtable<String, String> loginTable = new Hashtable<>();
            loginTable.put("CustomerId", userKeyDetails.getUserid());
            loginTable.put("PasswordSalt", userKeyDetails.getPasswordSalt());
            loginTable.put("LoginType", loginType);
            GsonBuilder gsonBuilder = new GsonBuilder();
            // With HTML escaping disabled, characters such as = or < stay literal in the JSON
            // instead of becoming unicode escapes.
            gsonBuilder.disableHtmlEscaping();
            Gson gson = gsonBuilder.create();
            json = gson.toJson(loginTable);
        }

        @Override
        protected String doInBackground(String... args) {
            String result = "";
            HttpURLConnection conn = null;
            try {
                // The endpoint is the chosen base link followed by "GetAllCustomerChallenges".
                URL url = new URL(Steplink + "GetAllCustomerChallenges");
                conn = (HttpURLConnection) url.openConnection();
                // Read and connect timeouts are each 15 seconds (1000 * 15 ms).
                conn.setReadTimeout(1000 * 15);
                conn.setConnectTimeout(1000 * 15);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(json);
                writer.flush();
                writer.close();
                os.close();
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line = null;
                    String jsonData = "";
                    try {
                        while ((line = br.readLine()) != null) {
                            // Lines are joined without separators, which leaves a JSON body
                            // intact.
                            jsonData += line;
                        }
                    } finally {
                        br.close();
                    }
                    result = jsonData;
                }

            } catch (Exception e) {
                // The message becomes the result, so parsing it in onPostExecute fails and is
                // caught there.
                result = e.getMessage();
                Log.d("SignIn", "Error: " + e.getMessage());
            } finally {
                if (conn != null)
                    conn.disconnect();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // The dialog is dismissed before parsing, so it closes even when parsing throws.
                pdialogue.dismiss();
                PendingchallengeEntities = new ArrayList<>();
                ActivechallengeEntities = new ArrayList<>();
                Gson gson = new Gson();
                // The server response wraps the challenge list in the Response field of a
                // ChallengeEntity.
                ChallengeEntity challengeResponse = gson.fromJson(result, ChallengeEntity.class);
                List<ChallengeEntity> challengeList = challengeResponse.Response;
                for (int i = 0; i < challengeList.size(); i++) {
                    ChallengeEntity challengeEntity = challengeList.get(i);
                    // Each challenge that is not deleted is saved as a "ChallengeActivity" row;
                    // each deleted one is removed by its id.
                    if (!challengeEntity.IsDelete) {
                        UserActivityEntity userActivityEntity = new UserActivityEntity();
                        userActivityEntity.ActivityType = "ChallengeActivity";
                        userActivityEntity.ActivityGuid = challengeEntity.ChallengeId;
                        userActivityEntity.ActivityName = challengeEntity.ChallengeName;
                        userActivityEntity.ActivityDescription = challengeEntity.Description;
                        // Reached steps are capped at the target
                        if (!StringUtils.isBlank(challengeEntity.ReachedStepsCount) && (Integer.valueOf(challengeEntity.ReachedStepsCount) > Integer.valueOf(challengeEntity.TargetSteps))) {
                            // For example, 12000 reached against a 10000 target is stored as
                            // 10000, so the adapter's progress bar never goes past its maximum.
                            challengeEntity.ReachedStepsCount = challengeEntity.TargetSteps;
                        }
                        userActivityEntity.Option1Name = challengeEntity.TargetSteps;
                        userActivityEntity.Option2Name = challengeEntity.ReachedStepsCount;
                        userActivityEntity.ActivityIcon = challengeEntity.PictureUrl;
                        userActivityEntity.OwnerName = challengeEntity.CreatedBy;
                        userActivityEntity.StartDate = challengeEntity.StartDate;
                        userActivityEntity.EndDate = challengeEntity.EndDate;
                        // The four flags go into the generic option slots in this order:
                        // participant, reached, active, left.
                        userActivityEntity.IsOption1ValueUpdated = challengeEntity.IsParticipant;
                        userActivityEntity.IsOption2ValueUpdated = challengeEntity.IsChallengeReached;
                        userActivityEntity.IsOption3ValueUpdated = challengeEntity.IsActive;
                        userActivityEntity.IsOption4ValueUpdated = challengeEntity.IsUserLeft;
                        mainActivity.addUpdateHomeScreenActivityDB(getActivity(), userActivityEntity);
                    } else {
                        mainActivity.deleteGroupFromDB(getActivity(), "ChallengeActivity", challengeEntity.ChallengeId);
                    }
                }


                // Runs after the loop so it reads the rows just written.
                displayChallenges();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


}
