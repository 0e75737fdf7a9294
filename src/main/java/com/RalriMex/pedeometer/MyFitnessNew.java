/*
 * Fragment that shows the user's step figures: today's count, total and average, a seven-day line
 * chart, a bar chart that sets the user's average against two national averages and a target, and
 * a national challenge card. onCreateView binds the views, fills the text fields from shared
 * preferences, draws the seven-day chart from the local database and starts a POST request for
 * national challenges, whose result is stored through the host activity and then shown on the
 * card. onResume reloads counts from the database; when the stored current count is zero and the
 * device is online, getUserData fetches the user's figures, writes them to preferences and the
 * database, and redraws the text fields and both charts. onResume and onPause set a public static
 * reference to the instance and a visibility flag, and onDestroy clears the reference together
 * with the static last-sync label.
 */
package com.RalriMex.pedeometer;

import Utils.BookMEDSDBHelper;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.RalriMex.AppConstant;
import com.RalriMex.MedicineMainActivity;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.NewUi.ValueLineChart;
import com.RalriMex.One2OneChallenge;
import com.RalriMex.PickMediaActivity;
import com.RalriMex.R;
import com.RalriMex.model.GraphicsUtil;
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
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.eazegraph.lib.charts.BarChart;
import org.eazegraph.lib.charts.PieChart;
import org.eazegraph.lib.communication.IOnPointFocusedListener;
import org.eazegraph.lib.models.BarModel;
import org.eazegraph.lib.models.LegendModel;
import org.eazegraph.lib.models.PieModel;
import org.eazegraph.lib.models.ValueLinePoint;
import org.eazegraph.lib.models.ValueLineSeries;

public class MyFitnessNew extends Fragment {
    public final static String ACTION_PAUSE_STATE_CHANGED = "PAUSE_CHANGED";
    /**
     * Default step length: feet in the US, centimeters elsewhere
     */
    static final float DEFAULT_STEP_SIZE = Locale.getDefault() == Locale.US ? 2.5f : 75;
    /**
     * "cm" if {@link #DEFAULT_STEP_SIZE} is cm, "ft" otherwise
     */
    static final String DEFAULT_STEP_UNIT = Locale.getDefault() == Locale.US ? "ft" : "cm";
    public static final NumberFormat formatter = NumberFormat.getInstance(Locale.getDefault());
    public static final String MyPREFERENCES = null;
    /**
     * Set to this fragment in onResume; onDestroy clears it only while it still points to this
     * instance, so destroying an older fragment does not clear a newer one.
     */
    public static MyFitnessNew MyFitness;
    /**
     * True between onResume and onPause.
     */
    public static boolean IsScreenVisible = false;
    /**
     * Static, so updateSync can reach the label without a fragment reference; onDestroy nulls it
     * together with MyFitness.
     */
    public static RobotoTextView tv_lastSync;
    /**
     * Reassigned by updateBars, so later callers such as setNationalChallenge and getUserData use
     * the most recently created helper.
     */
    BookMEDSDBHelper db;
    ValueLineChart lineChart;
    BarChart barChartNational;
    RobotoTextView indonesia_avg_count, malaysia_avg_count, joinDays, ChallengeName, ChallengeId;
    RobotoTextView text_compare_goal;
    TextView date_first, date_last;
    RelativeLayout sharelayout, myBargraph_layout, national_barGraphLayout;
    SharedPreferencesActivity preferencesActivity;
    RelativeLayout national_challenge_layout;
    RobotoTextView see_all_challenges;
    private MedicineMainActivity mainActivity;
    UserKeyDetails userKeyDetails = null;
    SharedPreferences app_preference = null;
    CardView card_one2oneChallenge, card_national_challenge;
    LinearLayout average_layout;
    RobotoTextView today_date;
    /**
     * Daily goal from the "pedometer" preferences, 10000 when unset.
     */
    private int goal;
    /**
     * Current step count from the database; a zero here makes onResume fetch from the server, and
     * getUserData then overwrites it with the server total.
     */
    private int since_boot;
    private TextView stepsView, totalView, average_count;
    /**
     * Set in onCreateOptionsMenu: paused whenever a pauseCount preference exists.
     */
    private boolean isPaused;
    /**
     * Stored total of all days except today, read in onResume.
     */
    private int total_start;
    private ArrayList<LegendModel> legendModels;
    /**
     * Today's stored step count; the pause receiver subtracts the steps counted during a pause
     * from it.
     */
    private int todayOffset;
    private int total_days;
    private PieModel sliceCurrent;
    private PieModel sliceGoal;
    private PieChart pieChart;
    private float mLimit = 10;
    private float[] mLastValues = new float[3 * 2];
    private float[] mScale = new float[2];
    private float mYOffset;
    private float[] mLastDirections = new float[3 * 2];
    private float[][] mLastExtremes = {new float[3 * 2], new float[3 * 2]};
    private float[] mLastDiff = new float[3 * 2];
    private int mLastMatch = -1;
    private int lastSavedStep = 0;
    private boolean showSteps = true;
    /**
     * When it receives a broadcast, it subtracts the stepsDuringPause extra (0 when absent) from
     * todayOffset and rebuilds the options menu, so the pause/resume item is redrawn.
     */
    private final BroadcastReceiver pauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            todayOffset -= intent.getIntExtra("stepsDuringPause", 0);
            getActivity().invalidateOptionsMenu();

        }
    };
    /**
     * Base URL chosen in onCreateView; the endpoint names GetChallenges and getuserdata are
     * appended to it directly, so it must end with a separator.
     */
    String Steplink;
    /**
     * Sent as LoginType with both server requests; "email" when the preference is missing.
     */
    String loginType;

    /**
     * Last update value read from preferences in onCreateView.
     */
    int value_tobe_updated;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Required so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


         // Inflated without a parent, so the view is not attached here; the framework attaches the
         // returned view.
         View view = inflater.inflate(R.layout.step_main_topbar1, null);
        stepsView = view.findViewById(R.id.today_count);
        totalView = view.findViewById(R.id.total_count);
        average_count = view.findViewById(R.id.avrg_count);
        today_date = view.findViewById(R.id.today_date);
        joinDays = view.findViewById(R.id.joinDays);
        indonesia_avg_count = view.findViewById(R.id.indonesia_avg_count);
        malaysia_avg_count = view.findViewById(R.id.malysia_avg_count);
        text_compare_goal = view.findViewById(R.id.text_compare_goal);
        date_first = view.findViewById(R.id.date_first);
        date_last = view.findViewById(R.id.date_last);
        sharelayout = view.findViewById(R.id.sharelayout);
        average_layout = view.findViewById(R.id.average_layout);
        lineChart = view.findViewById(R.id.bargraph);
        barChartNational = view.findViewById(R.id.bargraphInternational);
        myBargraph_layout = view.findViewById(R.id.myBargraph_layout);
        pieChart = view.findViewById(R.id.graph);
        national_barGraphLayout = view.findViewById(R.id.national_barGraphLayout);
        card_one2oneChallenge = view.findViewById(R.id.card_one2oneChallenge);
        card_national_challenge = view.findViewById(R.id.card_national_challenge);
        see_all_challenges = view.findViewById(R.id.see_all_challenges);
        ChallengeName = view.findViewById(R.id.ChallengeName);
        ChallengeId = view.findViewById(R.id.ChallengeId);
        tv_lastSync = view.findViewById(R.id.tv_lastSync);
        national_challenge_layout = view.findViewById(R.id.national_challenge_layout);


        // Used only as a holder for helper methods: token lookup here, and later the share dialog,
        // local time conversion and home-screen database updates.
        mainActivity = new MedicineMainActivity();
        db = new BookMEDSDBHelper(getActivity());
        // Supplies the user id, password salt and profile picture used by the requests and the
        // first average row.
        userKeyDetails = mainActivity.getTokenFromDb(getActivity());
        app_preference = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        preferencesActivity = SharedPreferencesActivity.getInstance(getActivity());

        loginType = app_preference.getString("LoginType", "email");


        // The production link is chosen only when the test API constant equals the production API
        // address; any other value selects the test link.
        if (MedicineMainActivity.TEST_API.equalsIgnoreCase("http://stepapi.example/api/")) {
            Steplink = MedicineMainActivity.StepAppLinkProd;
        } else {
            Steplink = MedicineMainActivity.StepAppLinkTest;

        }

        // Draws the seven-day series as a smoothed curve with the area under it filled.
        lineChart.setUseCubic(true);
        lineChart.setUseOverlapFill(true);
        value_tobe_updated = preferencesActivity.getLastUpdateValue();

        see_all_challenges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Opens the one-to-one challenge screen.
        card_one2oneChallenge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), One2OneChallenge.class);
                getActivity().startActivity(intent);
            }
        });
        // Each tap builds a fresh media picker whose permission callback opens the share dialog
        // only when the gallery permission set is granted; the check runs right after, with the
        // galleryNeverAskAgain string as its message.
        sharelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickMediaActivity = new PickMediaActivity() {
                    @Override
                    public void allPermissionsGranted(Activity activity, boolean isGallery) {
                        if (isGallery)
                            mainActivity.showShareDialog(getActivity());

                    }
                };
                pickMediaActivity.checkPermission(getActivity(), AppConstant.PERMISSIONS_GALLERY_SINGLE, getResources().getString(R.string.galleryNeverAskAgain));

            }
        });

        // Passes the id currently shown in the ChallengeId view, which stays empty until
        // setNationalChallenge has filled it.
        national_challenge_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NationalChallengeConsumer.class);
                intent.putExtra("ChallengeId", ChallengeId.getText().toString());

                getActivity().startActivity(intent);
            }
        });


        // Fills the date, sync label, goal comparison, total and average from preferences before
        // the charts are drawn.
        setUpData();


        // Legend labels are taken from the entries in reverse list order, the same order
        // updateBars uses when adding points.
        List<Pair<String, Integer>> list = db.getSevenDaysEntries(7);
        db.close();
        legendModels = new ArrayList<>();
        legendModels.clear();
        ValueLineSeries series = new ValueLineSeries();


        for (int i = list.size() - 1; i >= 0; i--) {
            Pair<String, Integer> dayEntry = list.get(i);
            LegendModel legendModel = new LegendModel(dayEntry.first);
            legendModels.add(legendModel);
        }


        // Shows a standard value line and a focus indicator, both in the theme pink, with whole
        // numbers only.
        lineChart.setShowStandardValue(true);
        lineChart.setShowDecimal(false);
        lineChart.setIndicatorColor(getResources().getColor(R.color.appthemePink));
        lineChart.setStandardValueColor(getResources().getColor(R.color.appthemePink));
        lineChart.setShowIndicator(true);
        // Focusing a point only logs its position.
        lineChart.setOnPointFocusedListener(new IOnPointFocusedListener() {
            @Override
            public void onPointFocused(int position){
                Log.d("Test","Pos: " + position);

            }
        });

        // Draws the seven-day series and fills the first and last date labels.
        updateBars();
        // Fills the national challenge card.
        new GetAllChallengeAsync().execute();


        return view;
    }

    // Sets the vertical offset and the scale factors used by the step detection.
    public void stepDetector() {

        // A fixed density of 480 gives mYOffset 480 × 0.5 = 240; each scale is that offset times
        // its own factor, negated.
        float DisplayDensity = 480.0f;
        mYOffset = DisplayDensity * 0.5f;
        mScale[0] = -(mYOffset * 0.05098581f);
        mScale[1] = -(mYOffset * 0.016666668f);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Published before anything else so that code using MyFitness or tv_lastSync sees the
        // resumed instance.
        MyFitness = this;
        IsScreenVisible = true;

        BookMEDSDBHelper db = new BookMEDSDBHelper(getActivity());
        // Today's count from the database becomes the base that the pause receiver adjusts.
        todayOffset = db.getSteps(Util.getToday());
        SharedPreferences prefs = getActivity().getSharedPreferences("pedometer", Context.MODE_PRIVATE);
        goal = prefs.getInt("goal", 10000);
        since_boot = db.getCurrentSteps();
        // Steps taken since the pause began, e.g. current 500 and stored pauseCount 420 give 80;
        // without a pauseCount the default equals since_boot, giving 0.
        int pauseDifference = since_boot - prefs.getInt("pauseCount", since_boot);
        total_start = db.getTotalWithoutToday();
        total_days = db.getDays();

        // Must run after onCreateView, because it looks up the unit label through getView.
        stepsDistanceChanged();

        // A zero current count means no local data: when online the server copy is fetched and its
        // onPostExecute fills the views; offline, the fields keep what setUpData wrote.
        if (since_boot == 0) {
            if (MedicineMainActivity.isInternetConnected(getActivity())){
                new getUserData().execute();
            }
        } else {
            // Local data: today's count and the current count go to the text fields, then the
            // comparison chart is rebuilt from the stored averages.
            updateTotal_Avg(db.getSteps(Util.getToday()), db.getCurrentSteps());
            updateBarChartInternational();
        }
        db.close();
    }

    /**
     * Writes today's count and the total as text and the average from preferences; any exception,
     * such as from a missing view, is printed and ignored.
     */
    public void updateTotal_Avg(int todaycount, int totalCount) {
        try {
            stepsView.setText("" + todaycount);
            totalView.setText("" + totalCount);
            average_count.setText(String.valueOf(preferencesActivity.getMyAvg()));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Appends the sync time in parentheses after the lastSynced string; a null or blank time
     * leaves the label as it is, and exceptions, including those from a detached fragment, are
     * printed and ignored.
     */
    public void updateSync(String lastSyncTime) {
        try {
            if (!StringUtils.isBlank(lastSyncTime)) {
                tv_lastSync.setText(" (" + getActivity().getResources().getString(R.string.lastSynced)+ lastSyncTime + ")");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        IsScreenVisible = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the statics only if they still belong to this instance.
        if (MyFitness == this) {
            MyFitness = null;
            tv_lastSync = null;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);

        // The first item of the main menu is the pause/resume toggle.
        MenuItem stepsItem = menu.getItem(0);
        Drawable stepsDrawable;

        SharedPreferences prefs = getActivity().getSharedPreferences("pedometer", Context.MODE_PRIVATE);
        // pauseCount reads -1 when absent, so any stored count, including 0, counts as paused.
        isPaused = prefs.getInt("pauseCount", -1) > -1;

        if (isPaused) {
            stepsItem.setTitle(R.string.resume);
            stepsDrawable = getResources().getDrawable(R.drawable.ic_resume);
        } else {
            stepsItem.setTitle(R.string.pause);
            stepsDrawable = getResources().getDrawable(R.drawable.ic_pause);
        }

        // Tints the chosen icon white before setting it on the item.
        stepsDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        stepsItem.setIcon(stepsDrawable);
    }

    public void updateBarChartInternational() {
        try {


            // Removes earlier bars so repeated calls do not stack a second set onto the chart.
            if (barChartNational.getData().size() > 0) {
                barChartNational.clearChart();
            }


            ArrayList<Integer> mData = new ArrayList<>();


            // Collects the three averages; the sort below orders them from highest to lowest, e.g.
            // 1200, 8000, 5000 becomes 8000, 5000, 1200.
            mData.add(preferencesActivity.getMyAvg());
            mData.add(preferencesActivity.getIndonesianAvg());
            mData.add(preferencesActivity.getMalaysianAvg());



            // Descending order
            Collections.sort(mData, new Comparator<Integer>() {
                public int compare(Integer c1, Integer c2) {
                    return c2.compareTo(c1);
                }
            });

            boolean isAvailable = false;
            // Four bars in fixed order: You, Indonesia, Malaysia and Target; You and Target get
            // their own colours and the two national bars share the default colour.
            for (int i = 0; i < 4; i++) {
                int value = 0;
                String title = "You";
                String color_code = "#75747c";
                if (i == 0) {
                    value = preferencesActivity.getMyAvg();  //your
                    color_code = "#000000";
                } else if (i == 1) {
                    value = preferencesActivity.getIndonesianAvg();  //Indonesian
                    title = "Indonesia";
                } else if (i == 2) {
                    value = preferencesActivity.getMalaysianAvg();  //Malaysian
                    title = "Malaysia";
                } else if (i == 3) {
                    value = preferencesActivity.getTarget();  //Target
                    title = "Target";
                    color_code = "#713399";
                } else {
                    value = 0;
                    title = "You";
                    color_code = "#ce1126";
                }


                BarModel barModelYou = new BarModel(title, value, Color.parseColor(color_code));
                barModelYou.setValue(value);
                barChartNational.addBar(barModelYou);




                // Any bar above zero marks the chart as worth showing.
                if (value>0)
                    isAvailable = true;
            }

            // When all four values are zero, e.g. before any server data was saved, the whole
            // layout is hidden; otherwise it is shown, animated, and the average rows below it are
            // rebuilt.
            if (barChartNational.getData().size() > 0 && isAvailable) {
                national_barGraphLayout.setVisibility(View.VISIBLE);
                barChartNational.startAnimation();

                updateAverageValues();
            } else {
                national_barGraphLayout.setVisibility(View.GONE);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the user's credentials with ChallengeType NATIONALCHALLENGE as JSON to GetChallenges,
     * then stores the returned challenges and refreshes the national challenge card on the UI
     * thread.
     */
    public class GetAllChallengeAsync extends AsyncTask<String, String, String> {
        String json;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Lets Put all the values into the hashtable
            Hashtable<String, String> map = new Hashtable<String, String>();
            // Hashtable refuses null values, so a null user id, salt or login type throws
            // NullPointerException here, before the background work starts.
            map.put("CustomerId", userKeyDetails.getUserid());
            map.put("PasswordSalt", userKeyDetails.getPasswordSalt());
            map.put("LoginType", loginType);
            map.put("ChallengeType", "NATIONALCHALLENGE");


            // With HTML escaping off, characters such as = and < in values like the salt are
            // written literally instead of as unicode escapes.
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            json = gson.toJson(map);
        }

        protected String doInBackground(String... params) {

            HttpURLConnection  conn = null;
            try {
                // No timeouts are set for this request, so the platform's default ones apply.
                URL url = new URL(Steplink + "GetChallenges");
                conn = (HttpURLConnection) url.openConnection();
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

                // Reading the response code sends the written body and waits for the server's
                // reply.
                int responseCode = conn.getResponseCode();

                String result = "";

                // Only a 200 response body is read, with its lines joined without separators; any
                // other code gives an empty result.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while ((line = br.readLine()) != null) {
                        result += line;
                    }
                    br.close();

                } else {
                    result = "";

                }

                return result;
            } catch (Exception e) {
                Log.d("SignIn", "Error: " + e.getMessage());
                // The exception's message becomes the result, so onPostExecute may try to parse
                // it; its catch absorbs the parse error.
                return  e.getMessage();
            } finally {
                // Runs on every path, including after a return, so the connection is always
                // released.
                if (conn != null) {
                    conn.disconnect();
                }
            }

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                Gson gson = new Gson();

                if (!StringUtils.isBlank(result)) {
                    GetAllChallengeResponse challengeResponse = gson.fromJson(result, GetAllChallengeResponse.class);

                    // Status is compared with the Success constant ignoring case; a null Status
                    // throws and is caught below, leaving the card as it was.
                    if (challengeResponse.Status.equalsIgnoreCase(MedicineMainActivity.Success)) {

                        List<ChallengeEntity> list = challengeResponse.Response;

                        // A non-empty list is saved first and the card is then filled from the
                        // database's challenge of the month; an empty list hides the card.
                        if (list.size() > 0) {
                            saveDataToLocalDb(list);
                           setNationalChallenge();
                        } else {
                            card_national_challenge.setVisibility(View.GONE);
                        }

                    } else {
                        Log.d("GetChallenges", "Request not successful; national challenge card left as it was");
                    }
                } else {
                    // A blank result comes from a non-200 response or an exception with a blank or
                    // null message.
                    Log.d("GetChallenges", "Empty response; national challenge card left as it was");
                }

            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Fetches the user's totals and averages for today's date from getuserdata and copies them
     * into preferences, the database and the views.
     */
    public class getUserData extends AsyncTask<String, String, String> {
        String json;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Hashtable<String, String> map = new Hashtable<String, String>();
            map.put("CustomerId", userKeyDetails.getUserid());
            map.put("PasswordSalt", userKeyDetails.getPasswordSalt());
            map.put("LoginType", loginType);
            // Today's date in milliseconds from Util.getToday, formatted with the dd-MMM-yyyy
            // pattern.
            map.put("Today", Util.getdateFromMillisTime(String.valueOf(Util.getToday()),"dd-MMM-yyyy"));



            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            json = gson.toJson(map);
        }

        protected String doInBackground(String... params) {

            HttpURLConnection  conn = null;
            try {
                URL url = new URL(Steplink + "getuserdata");
                conn = (HttpURLConnection) url.openConnection();
                // Both the connect and the read wait give up after 15000 ms, about 15 seconds; the
                // timeout exception's message becomes the result.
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

                String result = "";

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while ((line = br.readLine()) != null) {
                        result += line;
                    }
                    br.close();

                } else {
                    result = "";

                }

                return result;
            } catch (Exception e) {
                Log.d("SignIn", "Error: " + e.getMessage());
                return  e.getMessage();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {

                Gson gson = new Gson();
                // A null or blank result makes fromJson return null and a non-JSON message makes
                // it throw; either way the statements below are skipped and the old values stay.
                StepCounterModel stepsUser = gson.fromJson(result, StepCounterModel.class);


                // The casts to int drop any fractional part of the server's numbers.
                preferencesActivity.setMyAvg((int) stepsUser.AverageCount);
                preferencesActivity.setIndonesianAvg((int) stepsUser.IndonesianAvg);
                preferencesActivity.setMalaysianAvg((int) stepsUser.MalaysianAvg);
                preferencesActivity.setMyTotal((int) stepsUser.TotalCount);
                preferencesActivity.setDailyCount((int) stepsUser.DailyCount);
                preferencesActivity.setTarget(stepsUser.Target);
                preferencesActivity.setJoinedDays(stepsUser.JoinedDays);
                preferencesActivity.setDate(mainActivity.getLocalTimeToShowInFitness(stepsUser.DateTime));

                // Reruns the text setup so the total, average and goal comparison use the values
                // just saved.
                setUpData();

                since_boot = (int) stepsUser.TotalCount;
                // The server total is kept as the current step count that onResume reads through
                // getCurrentSteps, and today's count is stored both as the last update value and
                // as today's database entry.
                db.saveCurrentSteps((int) stepsUser.TotalCount);

                //Update Today Steps
                preferencesActivity.setLastUpdateValue((int) stepsUser.DailyCount);

                //Save in DB
                db.insertDayFromBackup(Util.getToday(),(int) stepsUser.DailyCount,true,0);
                db.close();

                // Today's count is shown as given by the server.
                stepsView.setText(String.valueOf((int) stepsUser.DailyCount));

                // Redraws both charts with the new averages and the updated entry for today.
                updateBarChartInternational();
                updateBars();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the average rows from scratch: the layout is emptied, then one row is added per
     * pass, the first for your average and the second for the Indonesian average.
     */
    private void updateAverageValues() {


        average_layout.removeAllViews();
        for (int i = 0; i < 2; i++) {
            String title = "";
            int value = 0;
            if (i == 0) {
                value = preferencesActivity.getMyAvg();  //your
                title = "Your Avg";
            } else if (i == 1) {
                value = preferencesActivity.getIndonesianAvg();  //Indonesian
                title = "Indonesian Avg";
            } else if (i == 2) {
                value = preferencesActivity.getMalaysianAvg();  //Malaysian
                title = "Malaysian Avg";
            } else {
                value = 0;
                title = "You";
            }

            addAvgLayout(title, value, i);
        }

    }

    /**
     * Inflates one row with a title and value and picks its icon by position: the profile picture
     * through Glide for 0 when one is set, the indonesia and malaysia drawables cut to circles for
     * 1 and 2, the default image for any other position.
     */
    private void addAvgLayout(String title, int value, int position) {
        View convertView = getActivity().getLayoutInflater().inflate(R.layout.step_list_row, null);
        RobotoTextView tv_average_name = convertView.findViewById(R.id.tv_average_name);
        RobotoTextView average_value = convertView.findViewById(R.id.average_value);
        ImageView profile_icon = convertView.findViewById(R.id.profile_icon);
        tv_average_name.setText(title);
        average_value.setText(String.valueOf(value));

        if (position == 0) {
            // A blank picture leaves the icon the row layout defines.
            if (!StringUtils.isBlank(userKeyDetails.getprofilePicture())) {
                Glide.with(getActivity())
                        .load(userKeyDetails.getprofilePicture())
                        .error(R.drawable.default_image)
                        .transform(new CircleTransformGlide(getActivity()))
                        .diskCacheStrategy(DiskCacheStrategy.ALL).into(profile_icon);


            }
        } else if (position == 1) {
            Bitmap bp = BitmapFactory.decodeResource(getActivity().getResources(),
                    R.drawable.indonesia);
            Bitmap bp1 = new GraphicsUtil().getCircleBitmap(bp, 10);
            profile_icon.setImageBitmap(bp1);
        } else if (position == 2) {
            Bitmap bp = BitmapFactory.decodeResource(getActivity().getResources(),
                    R.drawable.malaysia);
            Bitmap bp1 = new GraphicsUtil().getCircleBitmap(bp, 10);
            profile_icon.setImageBitmap(bp1);
        } else {
            profile_icon.setBackgroundDrawable(getActivity().getResources().getDrawable( R.drawable.default_image));
        }

        // Rows built for position 2 are not added to the layout.
        if (position != 2) {
            average_layout.addView(convertView);
        }
    }


    /**
     * Returns its argument unchanged, so updateBars plots each stored count as it is, e.g. 3200
     * steps plots as 3200.
     */
    public int getSteps(int steps) {
        return steps;
    }


    private PickMediaActivity pickMediaActivity;


    /**
     * With showSteps set the label reads the steps string; otherwise the stored step-size unit
     * picks the distance unit, "cm" giving km and any other value giving mi.
     */
    private void stepsDistanceChanged() {
        if (showSteps) {
            ((TextView) getView().findViewById(R.id.unit)).setText(getString(R.string.steps));
        } else {
            String unit = getActivity().getSharedPreferences("pedometer", Context.MODE_PRIVATE)
                    .getString("stepsize_unit", DEFAULT_STEP_UNIT);
            unit = unit.equals("cm") ? "km" : "mi";
            ((TextView) getView().findViewById(R.id.unit)).setText(unit);
        }

    }

    /**
     * Shows today's date in the dd-MMM-yyyy pattern with English month names in the device's
     * default time zone, then the sync label, the goal comparison and the stored total and
     * average.
     */
    public void setUpData() {

        try {

            String currentDateAndTime;

            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy",Locale.ENGLISH);
            sdf.setTimeZone(TimeZone.getTimeZone(TimeZone.getDefault().getID()));
            currentDateAndTime = sdf.format(Calendar.getInstance(Locale.ENGLISH).getTime());
            today_date.setText(currentDateAndTime);

            updateSync(preferencesActivity.getlastStepSync());

            // A target of zero or less hides the goal comparison.
            if (preferencesActivity.getTarget()>0){
                // Steps still missing to the target, never negative: a target of 10000 and an
                // average of 7400 give 2600, while an average of 12000 gives 0 and the reached
                // message.
                int compareGoal = Math.max(preferencesActivity.getTarget() - preferencesActivity.getMyAvg(), 0 );
                if (compareGoal==0){
                    text_compare_goal.setText(getActivity().getResources().getString(R.string.youreachedtarget));
                }else {
                    text_compare_goal.setText(getActivity().getResources().getString(R.string.youRbelowtarget)+" "+ compareGoal + " "+getActivity().getResources().getString(R.string.letsChase));
                }

                text_compare_goal.setVisibility(View.VISIBLE);
            }else {

                text_compare_goal.setVisibility(View.GONE);
            }

            totalView.setText(""+preferencesActivity.getMyTotal());
            average_count.setText(""+preferencesActivity.getMyAvg());


        } catch (Exception ex) {
            ex.printStackTrace();

        }

    }

    /**
     * Reads seven daily entries and plots them from the last list entry to the first, replacing
     * any earlier series.
     */
    private void updateBars() {

        try {

            SimpleDateFormat sdf = new SimpleDateFormat("E", Locale.ENGLISH);

            // Replaces the shared helper with a new one and closes it right after the read.
            db = new BookMEDSDBHelper(getActivity());
            List<Pair<String, Integer>> list = db.getSevenDaysEntries(7);
            db.close();
            ValueLineSeries series = new ValueLineSeries();

            for (int j = list.size() - 1; j >= 0; j--) {
                Pair<String, Integer> dayEntry = list.get(j);
                int stepsCount = dayEntry.second;
                int otherStepsValue = getSteps(stepsCount);
                series.addPoint(new ValueLinePoint(dayEntry.first, otherStepsValue));
            }
            series.setColor(getResources().getColor(R.color.appthemePinkMixed));
            lineChart.clearChart();
            lineChart.addSeries(series);
            myBargraph_layout.setVisibility(View.VISIBLE);
            lineChart.startAnimation();
            // date_first shows entry 0 and date_last entry 6; with fewer than seven entries
            // list.get(6) throws, the catch prints it, and the chart stays drawn while the date
            // labels keep their old text.
            date_first.setText("" + list.get(0).first);
            date_last.setText("" + list.get(6).first);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the challenge of the month from the database that saveDataToLocalDb just filled; a
     * blank name hides the card, otherwise its id and name are shown and the id feeds the tap
     * handler's Intent extra.
     */
    private void setNationalChallenge() {
        ChallengeEntity challengeOfTheMonth = db.getChallengeOfTheMonth();
        if (!StringUtils.isBlank(challengeOfTheMonth.ChallengeName)) {
            ChallengeId.setText(challengeOfTheMonth.ChallengeId);
            ChallengeName.setText(challengeOfTheMonth.ChallengeName);

            card_national_challenge.setVisibility(View.VISIBLE);
        } else {
            card_national_challenge.setVisibility(View.GONE);
        }
    }

    /**
     * Each challenge not marked deleted becomes a ChallengeActivity home-screen record keyed by
     * its challenge id; a deleted one is removed by that id instead.
     */
    private void saveDataToLocalDb(List<ChallengeEntity> challengeList) {
        Gson gson = new Gson();
        for (int i = 0; i < challengeList.size(); i++) {
            ChallengeEntity challenge = challengeList.get(i);

            if (!challenge.IsDelete) {

                UserActivityEntity userActivityEntity = new UserActivityEntity();
                userActivityEntity.ActivityType = "ChallengeActivity";
                userActivityEntity.ActivityGuid = challenge.ChallengeId;
                userActivityEntity.ActivityName = challenge.ChallengeName;
                userActivityEntity.ActivityDescription = challenge.Description;
                userActivityEntity.ActivityIcon = challenge.PictureUrl;

                // The reached count is capped at the target, e.g. 12500 reached against a target
                // of 10000 stores 10000; a non-numeric or null count or target throws
                // NumberFormatException, which ends the loop and reaches onPostExecute's catch.
                if (!StringUtils.isBlank(challenge.ReachedStepsCount) && Integer.valueOf(challenge.ReachedStepsCount) > Integer.valueOf(challenge.TargetSteps)) {
                    challenge.ReachedStepsCount = challenge.TargetSteps;
                }

                // Option1Name holds the target and Option2Name the capped reached count, and
                // Option3Name marks the record as a national challenge.
                userActivityEntity.Option1Name = challenge.TargetSteps;
                userActivityEntity.Option2Name = challenge.ReachedStepsCount;
                userActivityEntity.Option3Name = "NATIONALCHALLENGE";
                userActivityEntity.OwnerName = challenge.CreatedBy;
                userActivityEntity.StartDate = challenge.StartDate;
                userActivityEntity.EndDate = challenge.EndDate;
                userActivityEntity.Option1Value = challenge.DisplayOrder;

                // Each true flag stores 1 in its option value (participant, reached, active,
                // left); a false flag leaves the entity's value as it was.
                if (challenge.IsParticipant) {
                    userActivityEntity.Option2Value = 1;
                }

                if (challenge.IsChallengeReached) {
                    userActivityEntity.Option3Value = 1;
                }

                if (challenge.IsActive) {
                    userActivityEntity.Option4Value = 1;
                }

                if (challenge.IsUserLeft) {
                    userActivityEntity.Option5Value = 1;
                }


                // Adds the record, or updates it when it already exists, through the host
                // activity's helper.
                mainActivity.addUpdateHomeScreenActivityDB(getActivity(), userActivityEntity);
            } else {
                mainActivity.deleteGroupFromDB(getActivity(), "ChallengeActivity", challenge.ChallengeId);
            }

        }

    }

}
