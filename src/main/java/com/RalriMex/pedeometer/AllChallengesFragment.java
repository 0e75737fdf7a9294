/*
 * Lists national challenges, first from the local database cache and then, when online, from a
 * POST to the step service's GetChallenges endpoint. A successful non-empty reply rebuilds the
 * list and is written back to the database, so the next visit shows it offline. onCreateView must
 * set Steplink, userKeyDetails and loginType before the async task starts, because the task's
 * onPreExecute reads them. Each row opens the consumer screen for challenges the user already
 * joined and the join screen otherwise. Two fixed tiles open the one-to-one and group challenge
 * screens.
 */
package com.RalriMex.pedeometer;

import Utils.BookMEDSDBHelper;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.RalriMex.GroupChallengeJoinActivity;
import com.RalriMex.MedicineMainActivity;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.One2OneChallenge;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AllChallengesFragment extends Fragment {

    RobotoTextView tv_national_challenges, tv_challengeName;
    LinearLayout national_challenges_layout;
    RelativeLayout fullLayout, school_battle_relative, one2oneChallenge_relative;
    MedicineMainActivity mainActivity;
    BookMEDSDBHelper dbHelper;
    SharedPreferences app_preference;
    UserKeyDetails userKeyDetails;
    /**
     * Steplink is the service base URL chosen in onCreateView; request paths are appended to it
     * directly.
     */
    String loginType, Steplink;


    /**
     * Filled from the cache; setUpData sorts whatever list it is given in place.
     */
    List<ChallengeEntity> challengeList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout params declared on the XML root are not applied.
        View rootView = inflater.inflate(R.layout.activity_all_challenges, null);
        // All setup shares one try, so an exception partway leaves later fields unset and
        // listeners unattached, but the view is still returned.
        try {
            school_battle_relative = rootView.findViewById(R.id.school_battle_relative);
            one2oneChallenge_relative = rootView.findViewById(R.id.one2oneChallenge_relative);
            fullLayout = rootView.findViewById(R.id.fullLayout);
            national_challenges_layout = rootView.findViewById(R.id.national_challenges_layout);
            tv_national_challenges = rootView.findViewById(R.id.tv_national_challenges);
            tv_challengeName = rootView.findViewById(R.id.tv_challengeName);

            // A fresh instance is used only as a helper; the methods called on it are given the
            // fragment's activity as context.
            mainActivity = new MedicineMainActivity();
            dbHelper = new BookMEDSDBHelper(getActivity());
            userKeyDetails = mainActivity.getTokenFromDb(getActivity());
            app_preference = getActivity().getSharedPreferences(MedicineMainActivity.MyPREFERENCES, Context.MODE_PRIVATE);
            // Falls back to "email" when no login type is stored; the value is sent in the request
            // body.
            loginType = app_preference.getString("LoginType", "email");

            // The production step link is used only when TEST_API matches this URL, ignoring case;
            // any other value selects the test link.
            if (MedicineMainActivity.TEST_API.equalsIgnoreCase("http://service-host.example/api/")) {
                Steplink = MedicineMainActivity.StepAppLinkProd;
            } else {
                Steplink = MedicineMainActivity.StepAppLinkTest;
            }

            // Showing the cache first gives the screen content offline and before the network
            // reply arrives.
            challengeList = dbHelper.getChallenges(true, "NATIONALCHALLENGE");

            setUpData(challengeList);

            if (mainActivity.isInternetConnected(getActivity())) {
                new GetAllChallengeAsync().execute();
            }

            one2oneChallenge_relative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), One2OneChallenge.class);
                    startActivity(intent);
                }
            });

            school_battle_relative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(getActivity(), Group2GroupChallenge.class);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });

            // Tapping the name label forwards to the school battle tile, so it opens the same
            // group screen.
            tv_challengeName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    school_battle_relative.performClick();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;

    }

    /**
     * Clears the container first, so the second call with network data replaces the cached rows
     * instead of appending to them; an empty list leaves the container empty.
     */
    private void setUpData(List<ChallengeEntity> challengeList) {
        national_challenges_layout.removeAllViews();
        if (challengeList.size() > 0) {
            // newest first
            Collections.sort(challengeList, new Comparator<ChallengeEntity>() {
                @Override
                public int compare(ChallengeEntity first, ChallengeEntity second) {
                    // Comparing second to first gives descending order: creation times 1000 and
                    // 2000 put the 2000 entry first.
                    return Long.valueOf(mainActivity.parseUTCDateTomillisec(second.CreatedOnUtc)).compareTo(Long.valueOf(mainActivity.parseUTCDateTomillisec(first.CreatedOnUtc)));
                }
            });
            for (int i = 0; i < challengeList.size(); i++) {
                addLayout(challengeList.get(i));
            }
        }

    }

    /**
     * The id and participant flag are kept in the row's text views, and the click handler reads
     * them back from there rather than from the entity.
     */
    private void addLayout(final ChallengeEntity challengeEntity) {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View add_layout = inflater.inflate(R.layout.challenge_layout_row1, null);

        RobotoTextView challengeName = add_layout.findViewById(R.id.tv_challengeName);
        final RobotoTextView challengeId_value = add_layout.findViewById(R.id.challenge_id);
        final RobotoTextView challenge_accepted = add_layout.findViewById(R.id.challenge_accepted);

        challengeName.setText(challengeEntity.ChallengeName);
        challengeId_value.setText(challengeEntity.ChallengeId);
        // String.valueOf gives "true" or "false", which the click handler compares.
        challenge_accepted.setText(String.valueOf(challengeEntity.IsParticipant));

        add_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                if (challenge_accepted.getText().toString().equalsIgnoreCase("true"))
                    intent = new Intent(getActivity(), NationalChallengeConsumer.class);
                else
                    intent = new Intent(getActivity(), GroupChallengeJoinActivity.class);
                // Both target screens receive the id under the same "ChallengeId" extra.
                intent.putExtra("ChallengeId", challengeId_value.getText().toString());
                startActivity(intent);
            }
        });

        national_challenges_layout.addView(add_layout);

    }

    /**
     * onPreExecute builds the JSON body on the UI thread, doInBackground sends it, and
     * onPostExecute parses the reply back on the UI thread.
     */
    public class GetAllChallengeAsync extends AsyncTask<String, String, String> {
        String json;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Hashtable rejects null values, so a null user id or salt throws here.
            Hashtable<String, String> request = new Hashtable<String, String>();
            request.put("CustomerId", userKeyDetails.getUserid());
            request.put("PasswordSalt", userKeyDetails.getPasswordSalt());
            request.put("LoginType", loginType);
            request.put("ChallengeType", "NATIONALCHALLENGE");

            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            json = gson.toJson(request);
        }

        @Override
        protected String doInBackground(String... params) {
            String res = "";
            HttpURLConnection conn = null;
            try {
                URL url = new URL(Steplink + "GetChallenges");
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);


                // The body is sent as UTF-8, and the writer and stream are closed before the
                // response code is read.
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(json);

                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();
                // Only a 200 body is returned. Any other code falls through with res still "",
                // which onPostExecute treats as blank.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String inputLine;
                    try {
                        while ((inputLine = in.readLine()) != null) {
                            // Lines are joined without separators, which is harmless for JSON.
                            res = res + inputLine;
                        }
                    } finally {
                        in.close();
                    }

                    return res;
                }
            } catch (Exception ex) {
                // The exception message becomes the result, so onPostExecute may receive non-JSON
                // text; its catch absorbs the parse failure, and a null message counts as blank.
                res = ex.getMessage();
                Log.d("SignIn", "Error: " + ex.getMessage());
            } finally {
                // The connection is released on the success, non-200 and exception paths alike.
                if (conn != null)
                    conn.disconnect();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                Gson gson = new Gson();
                if (!StringUtils.isBlank(result)) {
                    GetAllChallengeResponse response = gson.fromJson(result, GetAllChallengeResponse.class);
                    // A null Status throws here, and the catch below absorbs it, leaving the
                    // cached rows in place.
                    if (response.Status.equalsIgnoreCase(MedicineMainActivity.Success)) {
                        List<ChallengeEntity> challengeEntityList = response.Response;
                        // An empty list neither clears the screen nor touches the database. Rows
                        // are rebuilt before saving, so a save failure still leaves the fresh list
                        // shown.
                        if (challengeEntityList.size() > 0) {
                            setUpData(challengeEntityList);
                            saveDataToLocalDb(challengeEntityList);
                        }
                    } else
                        Log.d("GetChallenges", "Request not successful; cached challenges kept");
                } else {
                    Log.d("GetChallenges", "Empty response; cached challenges kept");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Each entity is either upserted as a "ChallengeActivity" row keyed by ChallengeId or, when
     * IsDelete is set, removed by that id.
     */
    private void saveDataToLocalDb(List<ChallengeEntity> challengeEntityList) {
        Gson gson = new Gson();
        for (int i = 0; i < challengeEntityList.size(); i++) {
            ChallengeEntity ce = challengeEntityList.get(i);
            if (!ce.IsDelete) {
                UserActivityEntity userActivity = new UserActivityEntity();
                userActivity.ActivityType = "ChallengeActivity";
                userActivity.ActivityGuid = ce.ChallengeId;
                userActivity.ActivityName = ce.ChallengeName;
                userActivity.ActivityDescription = ce.Description;
                userActivity.ActivityIcon = ce.PictureUrl;
                // Caps progress at the target: reached "12000" against target "10000" stores
                // "10000". Non-numeric counts throw NumberFormatException, which stops the loop
                // and is caught in onPostExecute.
                if (!StringUtils.isBlank(ce.ReachedStepsCount) && Integer.valueOf(ce.ReachedStepsCount) > Integer.valueOf(ce.TargetSteps))
                    ce.ReachedStepsCount = ce.TargetSteps;
                // The names hold target steps, reached steps and the challenge type tag, in that
                // order.
                userActivity.Option1Name = ce.TargetSteps;
                userActivity.Option2Name = ce.ReachedStepsCount;
                userActivity.Option3Name = "NATIONALCHALLENGE";
                userActivity.OwnerName = ce.CreatedBy;
                userActivity.StartDate = ce.StartDate;
                userActivity.EndDate = ce.EndDate;
                userActivity.Option1Value = ce.DisplayOrder;
                // Options 2 to 5 are set to 1 for participant, reached, active and left, and stay
                // unset when the flag is false.
                if (ce.IsParticipant)
                    userActivity.Option2Value = 1;
                if (ce.IsChallengeReached)
                    userActivity.Option3Value = 1;
                if (ce.IsActive)
                    userActivity.Option4Value = 1;
                if (ce.IsUserLeft)
                    userActivity.Option5Value = 1;
                mainActivity.addUpdateHomeScreenActivityDB(getActivity(), userActivity);
            } else {
                mainActivity.deleteGroupFromDB(getActivity(), "ChallengeActivity", ce.ChallengeId);
            }

        }
    }
}
