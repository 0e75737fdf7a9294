/*
 * Shows the user's rewards in a list, first from the local database and then from two server calls
 * made one after the other. onCreateView fills the list from BookMEDSDBHelper and, when online,
 * starts GetManufacureRewards. That task's onPostExecute stores the manufacturer rewards in
 * rewardEntityList and only then starts GetAllRewards, which appends the challenge rewards to the
 * same list and redraws it. Both tasks post the same JSON body and save every reward they receive
 * as a home-screen activity record. The progress dialog appears only when nothing is stored
 * locally, and it is closed by the second task or by either task's error path.
 */
package com.RalriMex.pedeometer;

import Utils.BookMEDSDBHelper;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.RalriMex.ChatFiles.DividerItemDecoration;
import com.RalriMex.MedicineMainActivity;
import com.RalriMex.R;
import com.RalriMex.model.ManufactureEntity;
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

public class ChallegeRewardFragment extends Fragment {
    public static final String MyPREFERENCES = null;
    Typeface font;
    BookMEDSDBHelper dbHelper;
    String loginType;
    UserKeyDetails userKeyDetails = null;
    /**
     * rewardEntityList holds the server result: GetManufacureRewards sets it to the manufacturer
     * rewards, then GetAllRewards appends the challenge rewards. rewardEntityList_new collects
     * only the manufacturer rewards.
     */
    List<ChallengeEntity> rewardEntityList, rewardEntityList_new;
    SharedPreferences app_preference = null;
    RelativeLayout noRewardLayout;
    LinearLayout create_view_layout;
    Button create_group;
    /**
     * Base URL for both reward requests; each task appends its endpoint name to it directly.
     */
    String Steplink;
    List<ChallengeEntity> rewardList;
    ChallengeREwardAdapter rewardAdapter;
    private RecyclerView myChallengesRecycelerview;
    MedicineMainActivity mainActivity;
    /**
     * Created only for a first load with an empty local list, so every dismiss checks it for null.
     */
    ProgressDialog pdialogue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //set Option menu
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_reward,null);

        try{
            mainActivity = new MedicineMainActivity();
            dbHelper = new BookMEDSDBHelper(getActivity());
            userKeyDetails = mainActivity.getTokenFromDb(getActivity());
            // Picks the production step link only when TEST_API equals this fixed URL; any other
            // value selects the test link.
            if (MedicineMainActivity.TEST_API.equalsIgnoreCase("http://steps-api.example/api/")) {
                Steplink = MedicineMainActivity.StepAppLinkProd;
            } else {
                Steplink = MedicineMainActivity.StepAppLinkTest;
            }
            rewardEntityList_new = new ArrayList<>();
             app_preference = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            // Sent as LoginType in both request bodies; defaults to "email" when nothing is
            // stored.
            loginType = app_preference.getString("LoginType", "email");
            myChallengesRecycelerview = rootView.findViewById(R.id.myChallengesRecycelerview);
            noRewardLayout = rootView.findViewById(R.id.noRewardLayout);
            create_view_layout = rootView.findViewById(R.id.create_view_layout);
            create_group = rootView.findViewById(R.id.create_group);
            rewardList = new ArrayList<>();
            // Get data from db
            rewardList = dbHelper.getAllManufactureRewards();
            // The local list keeps the same order as the server path, with manufacturer rewards
            // first and challenge rewards after; addAll needs the list returned by
            // getAllManufactureRewards to be mutable.
            List<ChallengeEntity> challengeRewards= dbHelper.getAllRewards();
            rewardList.addAll(challengeRewards);
            // Draws the stored rewards at once so the screen has content while the network calls
            // run; the server result later replaces this adapter.
            setActiveChallengesView(rewardList);

            if (MedicineMainActivity.isInternetConnected(getActivity())) {
                // The dialog blocks only a first load; when rewards are already on screen, the
                // refresh runs without it. It is cancelable, so the user can close it if the calls
                // hang.
                if (rewardList.size() == 0) {
                    pdialogue = ProgressDialog.show(getActivity(), null, getResources().getString(R.string.loading));
                    pdialogue.setCancelable(true);
                }
                // Runs only when online; offline, the screen keeps what the database returned.
                new GetManufacureRewards().execute();
            }

            font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.otf");
            create_group.setTypeface(font);
            create_group.setVisibility(View.GONE);
            create_group.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
        return rootView;
    }
    /**
     * Shows either the list or the empty-state layout. It is called once with local data and again
     * with server data, and builds a new adapter each time.
     */
    private void setActiveChallengesView(List<ChallengeEntity> rewards) {
        Gson gson = new Gson();
        if (rewards.size() > 0) {
            noRewardLayout.setVisibility(View.GONE);
            myChallengesRecycelerview.setVisibility(View.VISIBLE);
            rewardAdapter = new ChallengeREwardAdapter(getActivity(), rewards);
            myChallengesRecycelerview.setHasFixedSize(true);
            // vertical RecyclerView
            myChallengesRecycelerview.setItemAnimator(new DefaultItemAnimator());
            // Guard against stacking: without it, the second call would add another divider and
            // draw double lines.
            if (myChallengesRecycelerview.getItemDecorationCount() == 0) {
                myChallengesRecycelerview.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
            }
            myChallengesRecycelerview.setAdapter(rewardAdapter);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            myChallengesRecycelerview.setLayoutManager(mLayoutManager);
            rewardAdapter.notifyDataSetChanged();
        } else {
            noRewardLayout.setVisibility(View.VISIBLE);
            myChallengesRecycelerview.setVisibility(View.GONE);
        }
    }


    /**
     * First step of the chain. It posts the user keys to GetManufacureRewards and, on success,
     * starts GetAllRewards, which relies on rewardEntityList being set here.
     */
    public class GetManufacureRewards extends AsyncTask<String, String, String> {
        String json;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hashtable rejects null values, so a missing user id or salt throws here. execute()
            // runs this on the calling thread, inside the try block of whichever code called it.
            Hashtable<String, String> userInput = new Hashtable<>();
            userInput.put("CustomerId", userKeyDetails.getUserid());
            userInput.put("PasswordSalt", userKeyDetails.getPasswordSalt());
            userInput.put("LoginType", loginType);
            json = new GsonBuilder().disableHtmlEscaping().create().toJson(userInput);
        }

        @Override
        protected String doInBackground(String... strings) {
            // Stays empty on a non-200 reply; on an exception it becomes the exception message
            // instead of a response body.
            String result = "";
            String urlString = Steplink + "GetManufacureRewards"; // URL to call
            HttpURLConnection conn = null;

            try {
                URL url = new URL(urlString);
                conn = (HttpURLConnection) url.openConnection();

                // Connect and read are each limited to 15 seconds; exceeding either throws and
                // ends up in the catch below.
                conn.setReadTimeout(15000 /*milliseconds*/);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // Send post request
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(json);
                writer.flush();
                writer.close();
                os.close();

                // getResponseCode sends the request and waits for the reply status.
                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    // readLine drops line breaks, so a multi-line JSON body is joined into one
                    // string.
                    while ((line = br.readLine()) != null) {
                        result += line;
                    }
                }

            } catch (Exception e) {
                result = e.getMessage();
                Log.d("SignIn", "Error: " + e.getMessage());

            } finally {
                // disconnect runs whether the call succeeded or threw.
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {

                rewardEntityList = new ArrayList<>();
                Gson gson = new Gson();
                // When result is not the expected JSON, parsing or the Response dereference
                // throws. GetAllRewards then never starts, and the catch closes the dialog,
                // leaving the local list on screen.
                ManufactureEntity rewardDetailsResponse = gson.fromJson(result, ManufactureEntity.class);
                rewardEntityList = rewardDetailsResponse.Response.ManufacureRewards;
                for (int i = 0; i < rewardEntityList.size(); i++) {
                    ChallengeEntity reward = rewardEntityList.get(i);

                    UserActivityEntity activityEntity = new UserActivityEntity();
                    // Each manufacturer reward is saved as a home-screen activity: the image URL
                    // goes in ActivityDescription and the coupon list, serialized to JSON, goes in
                    // Option1Name.
                    activityEntity.ActivityType = "ManufactureRewardActivity";
                    activityEntity.ActivityGuid = reward.ManufactureId;
                    activityEntity.ActivityName = reward.ManufactureName;
                    activityEntity.ActivityDescription = reward.ManufacureImage;
                    activityEntity.Option1Name = gson.toJson(reward.Coupons);
                    mainActivity.addUpdateHomeScreenActivityDB(getActivity(), activityEntity);
                    rewardEntityList_new.add(reward);
                }

                // Started only after the loop, so GetAllRewards can append to the list built
                // above.
                new GetAllRewards().execute();


            } catch (Exception e) {
                e.printStackTrace();
                if (pdialogue != null) {
                    pdialogue.dismiss();
                }
            }

        }
    }

    /**
     * Second step: fetches the challenge rewards, saves each as a home-screen activity and shows
     * them together with the manufacturer rewards.
     */
    public class GetAllRewards extends AsyncTask<String, String, String> {
        String json;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Hashtable<String, String> userInput = new Hashtable<>();
            userInput.put("CustomerId", userKeyDetails.getUserid());
            userInput.put("PasswordSalt", userKeyDetails.getPasswordSalt());
            userInput.put("LoginType", loginType);
            json = new GsonBuilder().disableHtmlEscaping().create().toJson(userInput);
        }

        @Override
        protected String doInBackground(String... strings) {
            String result = "";
            // Uses the same request body and connection handling as GetManufacureRewards; only the
            // endpoint differs.
            String urlString = Steplink + "GetUserChallengeRewards"; // URL to call
            HttpURLConnection conn = null;

            try {
                URL url = new URL(urlString);
                conn = (HttpURLConnection) url.openConnection();

                conn.setReadTimeout(15000 /*milliseconds*/);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // Send post request
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(json);
                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while ((line = br.readLine()) != null) {
                        result += line;
                    }
                }

            } catch (Exception e) {
                result = e.getMessage();
                Log.d("SignIn", "Error: " + e.getMessage());

            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {

                // Dismissed before parsing, so the dialog closes even when the reply can't be
                // used.
                if (pdialogue != null) {
                    pdialogue.dismiss();
                }
                Gson gson = new Gson();
                // Parsed as ChallengeEntity because that class also carries the Response list used
                // as the reply wrapper.
                ChallengeEntity rewardDetailsResponse = gson.fromJson(result, ChallengeEntity.class);
                // Appends to the list set by GetManufacureRewards, so manufacturer rewards stay
                // first; for example, 2 manufacturer rewards plus 3 challenge rewards give 5 rows.
                rewardEntityList.addAll(rewardDetailsResponse.Response);
                for (int i = 0; i < rewardDetailsResponse.Response.size(); i++) {
                    ChallengeEntity reward = rewardDetailsResponse.Response.get(i);

                    UserActivityEntity activityEntity = new UserActivityEntity();
                    // Challenge rewards are stored with ChallengeId as the guid and DiscountId in
                    // Option1Name.
                    activityEntity.ActivityType = "RewardActivity";
                    activityEntity.ActivityGuid = reward.ChallengeId;
                    activityEntity.ActivityName = reward.Reward;
                    activityEntity.ActivityDescription = reward.RewardNote;
                    activityEntity.Option1Name = reward.DiscountId;
                    mainActivity.addUpdateHomeScreenActivityDB(getActivity(), activityEntity);
                }

                // Replaces the locally loaded list with the combined server list.
                setActiveChallengesView(rewardEntityList);

            } catch (Exception e) {
                if (pdialogue != null) {
                    pdialogue.dismiss();
                }
                e.printStackTrace();
            }

        }
    }
}
