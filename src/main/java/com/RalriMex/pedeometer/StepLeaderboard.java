/*
 * A fragment that shows a step-count leaderboard. onCreateView binds the views, shows the user's
 * nickname, cached average and photo, and renders any cached leaderboard JSON at once. When online
 * it starts GetLeaderboardData, which posts the user's credentials and caches the reply. It then
 * passes the reply to setLeaderboardView, and swipe-to-refresh and RefreshLeaderboard take the
 * same path. setLeaderboardView rebuilds AllLeaderBoardData, which the bottom-bar click handler
 * later searches to scroll to the user's own row.
 */
package com.RalriMex.pedeometer;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.RalriMex.ChatFiles.DividerItemDecoration;
import com.RalriMex.MedicineMainActivity;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.R;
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

public class StepLeaderboard extends Fragment {

    public static final String MyPREFERENCES = null;
    String loginType;
    private ProgressDialog pdialogue;
    ImageView my_profilePic;
    SharedPreferences app_preference = null;
    LeaderboardTopCountAdapter leaderBoardAdapter;
    /**
     * Null until the first successful render. It then holds the top entries, then an optional
     * separator row whose CustomerId is "0", then the entries nearest the user.
     */
    ArrayList<LeaderBoardEntity.LeaderboardData> AllLeaderBoardData;
    RecyclerView listview_leaderboard,list_nearestData;
    RobotoTextView my_position, my_name_bottomview, my_count;
    ImageView refreshButton;
    boolean isLive;
    MedicineMainActivity mainActivity;
    UserKeyDetails userKeyDetails = null;
    /**
     * Base address chosen in onCreateView; the request appends "getleaderboarddata" to it.
     */
    String Steplink;
    SwipeRefreshLayout swipeContainer;
    RelativeLayout relaLayScrollDynamic;
    CardView bottomBar;
    RelativeLayout footerLayout;

    SharedPreferencesActivity preferencesActivity;

    public StepLeaderboard() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup
            container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.step_leaderboard, container, false);
        mainActivity = new MedicineMainActivity();
        mainActivity.appsFlyerEvents(getActivity(),getActivity().getResources().getString(R.string.event_leaderboard ));

        // The production step link is used only when TEST_API matches the production API address,
        // ignoring case; any other value selects the test link.
        if (MedicineMainActivity.TEST_API.equalsIgnoreCase("http://pedometer-api.example/api/")){
            Steplink = MedicineMainActivity.StepAppLinkProd;
        }else{
            Steplink = MedicineMainActivity.StepAppLinkTest;
        }
        isLive = MedicineMainActivity.isInternetConnected(getActivity());
        userKeyDetails = mainActivity.getTokenFromDb(getActivity());

        // Shared preferences wrapper that supplies the cached leaderboard JSON and the user's
        // average, and receives the position and the new cache.
        preferencesActivity = SharedPreferencesActivity.getInstance(getActivity());
        // LoginType falls back to "email" when it has never been stored.
        app_preference = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        loginType = app_preference.getString("LoginType", "email");

        listview_leaderboard = view.findViewById(R.id.listview_leaderboard);
        list_nearestData = view.findViewById(R.id.list_nearestData);

        my_name_bottomview = view.findViewById(R.id.my_tv_average_name);
        my_count = view.findViewById(R.id.my_average_value);
        my_profilePic = view.findViewById(R.id.my_profile_icon);
        bottomBar = view.findViewById(R.id.bottomBar);

        my_position = view.findViewById(R.id.my_position);
        footerLayout = view.findViewById(R.id.footerLayout);
        refreshButton = view.findViewById(R.id.refresh);

        swipeContainer = view.findViewById(R.id.swiperefresh);
        // The nickname and cached average show before any network data; setLeaderboardView later
        // overwrites my_count with the server's TotalCount.
        my_name_bottomview.setText(userKeyDetails.getNickname());
        my_count.setText(String.valueOf(preferencesActivity.getMyAvg()));
        relaLayScrollDynamic = footerLayout;
        AbsListView.LayoutParams newFooterParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        ((ViewManager) relaLayScrollDynamic.getParent()).removeView(relaLayScrollDynamic);
        relaLayScrollDynamic.setLayoutParams(newFooterParams);

        // The photo loads only for a non-blank URL, is cropped by CircleTransformGlide, falls back
        // to default_image on error, and is disk-cached.
        if (!StringUtils.isBlank(userKeyDetails.getprofilePicture())) {
            Glide.with(getActivity()).load(userKeyDetails.getprofilePicture())
                    .error(R.drawable.default_image)
                    .transform(new CircleTransformGlide(getActivity())).diskCacheStrategy(DiskCacheStrategy.ALL).into(my_profilePic);
        }

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Connectivity is checked again at refresh time; when offline the spinner is
                // stopped and a toast shown, and the current list stays as it is.
                if (MedicineMainActivity.isInternetConnected(getActivity())) {
                    RefreshLeaderboard();
                } else {
                    if (swipeContainer != null) {
                        swipeContainer.setRefreshing(false);
                    }
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.checkInternetCon), Toast.LENGTH_SHORT).show();
                }
            }

            public void onClick(View v) {

            }
        });

        swipeContainer.setColorSchemeResources(R.color.AppThemeColor);

        listview_leaderboard.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast relies on setLeaderboardView having installed a LinearLayoutManager.
                LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                layoutManager.findFirstCompletelyVisibleItemPosition();
                // Pull-to-refresh only while the list is scrolled to the very top
                if ((layoutManager.findFirstVisibleItemPosition()==0)&&(layoutManager.findFirstCompletelyVisibleItemPosition()==0)){
                    swipeContainer.setEnabled(true);
                }else {
                    swipeContainer.setEnabled(false);
                }
            }
        });

        // Rendering the cache first means the list appears while the network fetch runs; the fetch
        // re-renders when it finishes.
        if (!StringUtils.isBlank(preferencesActivity.getsavedLeaderboardData())) {
            setLeaderboardView(preferencesActivity.getsavedLeaderboardData());
        }

        if (MedicineMainActivity.isInternetConnected(getActivity())) {
            new GetLeaderboardData().execute();
        } else {
            if (!StringUtils.isBlank(preferencesActivity.getsavedLeaderboardData())) {
                setLeaderboardView(preferencesActivity.getsavedLeaderboardData());
            }
        }

        bottomBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the first render are ignored.
                if (AllLeaderBoardData == null) {
                    return;
                }
                // Finds the first real row (non-blank id, not the "0" separator) whose id matches
                // the user's id, ignoring case. For example, with 10 top rows, the separator at
                // index 10 and the user at index 13, it scrolls to 13; if the user is also in the
                // top list, that earlier index wins because of the break.
                for (int i = 0; i < AllLeaderBoardData.size(); i++) {
                    if (!StringUtils.isBlank(AllLeaderBoardData.get(i).CustomerId)&&!AllLeaderBoardData.get(i).CustomerId.equalsIgnoreCase("0")) {
                        if (AllLeaderBoardData.get(i).CustomerId.equalsIgnoreCase(userKeyDetails.getUserid())) {
                            listview_leaderboard.smoothScrollToPosition(i);
                            break;
                        }
                    }
                }
            }
        });
        return view;
    }

    /**
     * Blank input changes nothing. Malformed JSON, such as an exception message passed on from
     * GetLeaderboardData, or a missing list makes Gson or addAll throw; the catch then leaves the
     * previous list and labels on screen.
     */
    private void setLeaderboardView(String leaderboardData) {
        try {
            Gson gson = new Gson();
            if (!StringUtils.isBlank(leaderboardData)) {
                LeaderBoardEntity leaderboardEntity = gson.fromJson(leaderboardData, LeaderBoardEntity.class);
                AllLeaderBoardData = new ArrayList<>();
                ArrayList<LeaderBoardEntity.LeaderboardData> topEntries = leaderboardEntity.LeaderBoardData;
                ArrayList<LeaderBoardEntity.LeaderboardData> nearestEntries = leaderboardEntity.NearestLeaderBoardData;
                AllLeaderBoardData.addAll(topEntries);
                // The separator and nearest rows are added only when the server returned at least
                // one nearest entry.
                if (nearestEntries.size() > 0) {
                    // Separator row ahead of the entries around the user's own rank
                    LeaderBoardEntity.LeaderboardData leaderData = new LeaderBoardEntity.LeaderboardData();
                    leaderData.UserName = "Your position";
                    leaderData.CustomerId = "0";
                    AllLeaderBoardData.add(leaderData);
                    AllLeaderBoardData.addAll(nearestEntries);
                }
                leaderBoardAdapter = new LeaderboardTopCountAdapter(getActivity(), AllLeaderBoardData,bottomBar,listview_leaderboard);
                // The position gets a " ." suffix, so position 7 shows as "7 .".
                my_position.setText(leaderboardEntity.Position+" .");
                my_count.setText(leaderboardEntity.TotalCount);

                preferencesActivity.setMyPosition(leaderboardEntity.Position);
                listview_leaderboard.setHasFixedSize(true);
                listview_leaderboard.setItemAnimator(new DefaultItemAnimator());
                // This method runs on every refresh, so the divider is added only once to keep
                // dividers from stacking.
                if (listview_leaderboard.getItemDecorationCount() == 0) {
                    listview_leaderboard.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                }
                listview_leaderboard.setAdapter(leaderBoardAdapter);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());

                listview_leaderboard.setLayoutManager(mLayoutManager);
                leaderBoardAdapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same online/offline choice as onCreateView, exposed so other code can trigger a reload.
     */
    public void RefreshLeaderboard() {
        if (MedicineMainActivity.isInternetConnected(getActivity())) {
            new GetLeaderboardData().execute();
        } else {
            if (!StringUtils.isBlank(preferencesActivity.getsavedLeaderboardData())) {
                setLeaderboardView(preferencesActivity.getsavedLeaderboardData());
            }
        }
    }

    /**
     * Posts the user's credentials as JSON, then caches a successful response and renders whatever
     * string comes back.
     */
    public class GetLeaderboardData extends AsyncTask<String, String, String> {

        /**
         * Built on the UI thread in onPreExecute; AsyncTask runs that before doInBackground, which
         * reads it.
         */
        String json;
        /**
         * Set only when the server answered HTTP 200 and the body was read completely.
         */
        boolean fetched;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdialogue = new ProgressDialog(getActivity());
            pdialogue.setMessage(getResources().getString(R.string.loadingleaderboard_data));
            // The blocking dialog appears only when there is no cache, so a cached list is not
            // hidden during the fetch.
            if (StringUtils.isBlank(preferencesActivity.getsavedLeaderboardData())) {
                pdialogue.show();
            }
            Hashtable<String, Object> jsonHashtable = new Hashtable<String, Object>();
            jsonHashtable.put("customerid", userKeyDetails.getUserid());
            jsonHashtable.put("PasswordSalt", userKeyDetails.getPasswordSalt());
            jsonHashtable.put("LoginType", loginType);
            jsonHashtable.put("FilterId", 20);
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            json = gson.toJson(jsonHashtable);
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays empty for a non-200 status; after an exception it becomes the exception
            // message, which may be null.
            String result = "";
            HttpURLConnection conn = null;
            try {
                URL url = new URL(Steplink + "getleaderboarddata");
                conn = (HttpURLConnection) url.openConnection();
                // Each of the connect and read phases may wait up to 15 seconds before throwing,
                // which lands in the catch.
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

                if (responseCode == HttpURLConnection.HTTP_OK) {

                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(
                                    conn.getInputStream()));
                    // Lines are joined without separators; this keeps a JSON body intact but drops
                    // the original line breaks.
                    StringBuffer sb = new StringBuffer("");
                    String line = "";

                    while ((line = in.readLine()) != null) {

                        sb.append(line);
                    }

                    in.close();
                    result = sb.toString();
                    fetched = true;
                }
            } catch (Exception e) {
                result = e.getMessage();
                Log.d("SignIn", "Error: " + e.getMessage());
            } finally {
                // Disconnecting in finally releases the connection on success, a non-200 status
                // and an exception alike.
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
                // pdialogue was shown only when there was no cache, so it is dismissed only if it
                // is actually showing.
                if (pdialogue.isShowing()) {
                    pdialogue.dismiss();
                }
                // A successful result is cached and timestamped before it is rendered.
                if (fetched) {
                    preferencesActivity.setLastLeaderBoardUpdateTime(System.currentTimeMillis());
                    preferencesActivity.saveLeaderboardData(result);
                }

                // Called whether or not the fetch succeeded; a blank or non-JSON result leaves the
                // current view as it was.
                setLeaderboardView(result);
                // Stops the swipe spinner whether the refresh came from a swipe or not.
                if (swipeContainer != null) {
                    swipeContainer.setRefreshing(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (pdialogue.isShowing()) {
                    pdialogue.dismiss();
                }
            }
        }
    }
}
