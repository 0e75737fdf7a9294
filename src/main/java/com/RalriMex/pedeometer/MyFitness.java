/*
 * Counts the user's steps, stores a running total and shows it with today's count and averages,
 * syncing with a step server over HTTP. Steps come from the step detector sensor, or, when there
 * is none, from peaks in the accelerometer signal found in onSensorChanged. onResume registers the
 * listener and loads the stored total into since_boot. If that total is zero it fetches the
 * server's figures through getUserData; otherwise it shows local values and may push unsent steps
 * with UpdateCount. Each onStep saves the new total and starts an upload once at least 7 steps are
 * unsent, using the "last update" preference as the mark of steps already sent. onPause and onStop
 * save the total and start SensorListenerNew.
 */
package com.RalriMex.pedeometer;

import com.RalriMex.pedeometer.newSeneor.SensorListenerNew;
import Utils.BookMEDSDBHelper;

import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.RalriMex.MedicineMainActivity;
import com.RalriMex.NewUi.RobotoTextView;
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
import org.eazegraph.lib.models.BarModel;

/**
 *
 * MyFitness: fragment that counts steps and shows the user's totals and averages
 *
 *
 */
public class MyFitness extends Fragment implements SensorEventListener {
    private static final String TAG = "StepDetector";
    private static final String TEXT_NUM_STEPS = "Number of Steps: ";
    public static final String MyPREFERENCES = null ;
    RobotoTextView today_date;
    BarChart barChart;
    String Steplink;
    BarChart barChartNational;
    Dialog dialog;
    /**
     * Last since_boot value for which an UpdateCount was started, so the same total is not
     * uploaded twice; seeded from the stored last-update mark.
     */
    int value_tobe_updated;
    float currenty = 0, previousy = 0;
    boolean isLive;
    RelativeLayout myBargraph_layout, national_barGraphLayout;

    SensorManager sm;
    Sensor sensor;
    ProgressDialog pdialogue;
    private int total_start = 0;
    private int total_days;
    /**
     * since_boot is the running step total: loaded from the database in onResume, raised by onStep
     * and replaced by the server total when that is larger.
     */
    private int since_boot, todayOffset;
    String loginType;
    RobotoTextView textViewStepCounter;
    private int stepsTaken = 0, reportedSteps = 0;
    private int stepDetector = 0;
    /**
     * Today's step count, read from the database in updateTotal_Avg and raised by one in onStep.
     */
    private int numSteps;
    MedicineMainActivity mainActivity;
    RobotoTextView total_count, average_count;
    boolean showSteps;
    LinearLayout average_layout;
    RelativeLayout sharelayout, toplayout;
    BookMEDSDBHelper db;
    SharedPreferencesActivity preferencesActivity;
    UserKeyDetails userKeyDetails = null;
    SharedPreferences app_preference = null;
    private int goal;
    private ArrayList<StepListener> mStepListeners = new ArrayList<>();

    /*
     * (non-Javadoc)
     *
     * @see android.app.Fragment#onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.step_main_topbar, container, false);
        today_date = view.findViewById(R.id.today_date);
        textViewStepCounter = view.findViewById(R.id.today_count);
        total_count = view.findViewById(R.id.total_count);
        average_count = view.findViewById(R.id.avrg_count);
        average_layout = view.findViewById(R.id.average_layout);
        barChartNational = view.findViewById(R.id.bargraphInternational);
        barChart = view.findViewById(R.id.bargraph);
        sharelayout = view.findViewById(R.id.sharelayout);
        toplayout = view.findViewById(R.id.toplayout);
        myBargraph_layout = view.findViewById(R.id.myBargraph_layout);
        preferencesActivity = SharedPreferencesActivity.getInstance(getActivity());
        value_tobe_updated = preferencesActivity.getLastUpdateValue();
        mainActivity = new MedicineMainActivity();
        // The date is formatted in UTC, so near midnight the label can show a different day than
        // the device's local date.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM, dd yyyy", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        String Today_date = sdf.format(calendar.getTime());
        today_date.setText(Today_date);
        // Picks the production or the test step link, depending on which API base mainActivity is
        // set to; every request below appends its endpoint name to Steplink.
        if (mainActivity.TEST_API.equalsIgnoreCase("http://steps-api.example/api/")) {
            Steplink = mainActivity.StepAppLinkProd;
        } else {
            Steplink = mainActivity.StepAppLinkTest;
        }
        // Sampled once here; onStep and onResume check connectivity again on their own rather than
        // reading this field.
        isLive = mainActivity.isInternetConnected(getActivity());
        userKeyDetails = mainActivity.getTokenFromDb(getActivity());
        app_preference = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        national_barGraphLayout = view.findViewById(R.id.national_barGraphLayout);
        // Defaults to "email" when no login type is stored; the value is sent with every request
        // body.
        loginType = app_preference.getString("LoginType", "email");
        db = new BookMEDSDBHelper(getActivity());
        sm = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        // Falls back to the accelerometer when no step detector exists. Only that path
        // needs the scales set up by stepDetector().
        sensor = sm.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        if (sensor == null) {
            sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            stepDetector();
        }
        // The share row opens mainActivity's share dialog with this fragment's activity.
        sharelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.showShareDialog(getActivity());
            }
        });
        return view;
    }


    /**
     * Persists the in-memory total before closing the helper, then starts SensorListenerNew. Any
     * failure, such as a detached activity, is only logged.
     */
    public void onPause() {
        super.onPause();
        try {
            // The total is written before the helper is closed so the started service can read the
            // latest value.
            db.saveCurrentSteps(since_boot);
            db.close();
            getActivity().startService(new Intent(getActivity(), SensorListenerNew.class));
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
    /**
     * Smallest swing between the last minimum and maximum of the averaged signal that can count as
     * a step; setSensitivity replaces it.
     */
    private float mLimit = 10;
    /**
     * Per-channel arrays of six, but onSensorChanged only reads and writes index k = 0.
     */
    private float[] mLastValues = new float[6];
    private float mYOffset;
    private float[] mScale = new float[2];
    private float[] mLastDirections = new float[6];
    /**
     * Row 0 holds the last minimum and row 1 the last maximum of the averaged signal.
     */
    private float[][] mLastExtremes = {new float[6], new float[6]};
    private float[] mLastDiff = new float[6];
    /**
     * Extreme type (0 or 1) of the last accepted step, or -1 after a swing that was large enough
     * but rejected.
     */
    private int mLastMatch = -1;

    /**
     * Turns sensor events into calls to onStep. A step detector event is one step. An
     * accelerometer sample is averaged over three axes, and a step is counted when the signal
     * turns and the swing since the opposite extreme passes mLimit and is close in size to the
     * previous swing.
     */
    public void onSensorChanged(SensorEvent event) {
        // Skips events whose first value is zero; for the accelerometer this also drops any sample
        // whose x axis reads exactly zero.
        if (event.values[0] > Integer.MAX_VALUE ||
                event.values[0] == 0) {
            return;
        }
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                // j is 1 when the chosen sensor is the accelerometer, selecting mScale[1] set up
                // by stepDetector.
                int j = (sensor.getType() == Sensor.TYPE_ACCELEROMETER) ? 1 : 0;
                if (j == 1) {
                    float vSum = 0;
                    for (int i = 0; i < 3; i++) {
                        // Each axis is shifted and scaled: with mYOffset 240 and mScale[1] -4, an
                        // axis reading 9.81 becomes 240 - 39.24 = 200.76.
                        final float v = mYOffset + event.values[i] * mScale[j];
                        vSum += v;
                    }
                    int k = 0;
                    float v = vSum / 3;
                    // Direction is +1, -1 or 0 relative to the previous averaged value.
                    float direction = (v > mLastValues[k] ? 1 : (v < mLastValues[k] ? -1 : 0));
                    // A turn is a direction opposite to the last one. A flat sample after a flat
                    // sample also matches, because 0 equals -0 in float comparison, and it records
                    // the value as a maximum.
                    if (direction == -mLastDirections[k]) {
                        // Direction changed
                        int extType = (direction > 0 ? 0 : 1); // minumum or
                        // maximum?
                        mLastExtremes[extType][k] = mLastValues[k];
                        float diff = Math.abs(mLastExtremes[extType][k] - mLastExtremes[1 - extType][k]);
                        if (diff > mLimit) {
                            // Example: previous swing 30, new swing 25: 25 > 20 and 30 > 8.3 both
                            // hold, so the step is accepted unless the last match was the opposite
                            // extreme type.
                            boolean isAlmostAsLargeAsPrevious = diff > (mLastDiff[k] * 2 / 3);
                            boolean isPreviousLargeEnough = mLastDiff[k] > (diff / 3);
                            boolean isNotContra = (mLastMatch != 1 - extType);

                            if (isAlmostAsLargeAsPrevious
                                    && isPreviousLargeEnough
                                    && isNotContra) {
                                Log.i(TAG, "step");
                                onStep();

                                mLastMatch = extType;
                            } else {
                                mLastMatch = -1;
                            }
                        }
                        // Stored even when the swing is below mLimit, so a small swing still sets
                        // the comparison base for the next one.
                        mLastDiff[k] = diff;
                    }
                    // Direction and value are kept on every accelerometer sample, turn or not.
                    mLastDirections[k] = direction;
                    mLastValues[k] = v;
                }
                break;
            case Sensor.TYPE_STEP_DETECTOR:
                onStep();
                break;
        }
    }

    /**
     * Fetches the user's totals and averages and adopts them. onPreExecute builds the JSON body on
     * the UI thread, doInBackground posts it, and onPostExecute stores the figures and redraws.
     */
    public class getUserData extends AsyncTask<String, String, String> {
        String json;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Hashtable rejects null keys and values, so a null user id, salt or login type throws
            // here on the UI thread.
            Hashtable<String, Object> user = new Hashtable<String, Object>();
            user.put("CustomerId", userKeyDetails.getUserid());
            user.put("PasswordSalt", userKeyDetails.getPasswordSalt());
            user.put("LoginType", loginType);


            // HTML escaping is off so characters such as '=' or '<' in the salt are sent as
            // written.
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            json = gson.toJson(user);

        }


        @Override
        protected String doInBackground(String... params) {

            String response = "";
            try {
                URL url = new URL(Steplink + "getuserdata");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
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
                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while ((line = br.readLine()) != null) {
                        response += line;
                    }
                    br.close();
                    conn.disconnect();
                } else {
                    response = "";

                }
            } catch (Exception e) {
                Log.d("SignIn", "Error: " + e.getMessage());
                response = e.getMessage();
            }
            return response;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                db=new BookMEDSDBHelper(getActivity());
                preferencesActivity.setLastUpdateValue(since_boot);
                Gson gson = new Gson();
                StepCounterModel counterModel = gson.fromJson(result, StepCounterModel.class);
                preferencesActivity.setMyAvg((int) counterModel.AverageCount);
                preferencesActivity.setIndonesianAvg((int) counterModel.IndonesianAvg);
                preferencesActivity.setMalaysianAvg((int) counterModel.MalaysianAvg);
                preferencesActivity.setMyTotal((int) counterModel.TotalCount);
                preferencesActivity.setDailyCount((int) counterModel.DailyCount);
                total_count.setText(String.valueOf((int) counterModel.TotalCount));
                // The server total becomes the local total and, below, the stored total and the
                // upload mark, so the next UpdateCount sends only steps counted after this point.
                since_boot=(int) counterModel.TotalCount;
                average_count.setText(String.valueOf((int) counterModel.AverageCount));
                db.saveCurrentSteps((int) counterModel.TotalCount);
                preferencesActivity.setLastUpdateValue((int) counterModel.TotalCount);
                db.close();
                textViewStepCounter.setText(String.valueOf((int) counterModel.DailyCount));
                // Today's count is also taken from the server, replacing whatever onStep had
                // counted.
                numSteps=(int) counterModel.DailyCount;
                updateBarChartInternational();
                updateBars();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Posts the same user body to the getlastweekleaderboarddata endpoint and then hides the
     * personal bar graph through updateBars.
     */
    public class getLastWeekData extends AsyncTask<String, String, String> {
        String json;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Hashtable<String, Object> user = new Hashtable<String, Object>();
            user.put("CustomerId", userKeyDetails.getUserid());
            user.put("PasswordSalt", userKeyDetails.getPasswordSalt());
            user.put("LoginType", loginType);


            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            json = gson.toJson(user);

        }


        @Override
        protected String doInBackground(String... params) {

            String response = "";
            try {
                URL url = new URL(Steplink + "getlastweekleaderboarddata");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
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
                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while ((line = br.readLine()) != null) {
                        response += line;
                    }
                    br.close();
                    conn.disconnect();
                } else {
                    response = "";

                }
            } catch (Exception e) {
                Log.d("SignIn", "Error: " + e.getMessage());
                response = e.getMessage();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                Gson gson = new Gson();

                StepCounterModel counterModel = gson.fromJson(result, StepCounterModel.class);
                List<StepCounterModel> stepechallengesList = new ArrayList<>();
                ArrayList<StepCounterModel> models=counterModel.LastWeekLeaderBoardData;
                for(int i=0;i<models.size();i++){
                    mainActivity.parseUTCDateTomillisec(models.get(i).DateTime);
                }

                updateBars();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uploads steps counted since the last mark to the addsteps endpoint, then adopts the server's
     * averages and the larger of the server and local totals.
     */
    public class UpdateCount extends AsyncTask<String, String, String> {
        String json;
        /**
         * Steps included in this request; kept so a failed send can move the mark back by the same
         * amount.
         */
        int sentSteps;
        /**
         * Set only when the server answers HTTP 200.
         */
        boolean sent;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Hashtable<String, Object> user = new Hashtable<String, Object>();
            user.put("CustomerId", userKeyDetails.getUserid());
            user.put("PasswordSalt", userKeyDetails.getPasswordSalt());
            user.put("LoginType", loginType);
            // Example: since_boot 120 and mark 110 send 10; if the mark is ahead of the total, 0
            // is sent rather than a negative count.
            sentSteps = Math.max(since_boot-preferencesActivity.getLastUpdateValue(),0);
            user.put("StepsCount", sentSteps);
            // The mark moves here, before the request runs; if the request fails, onPostExecute
            // moves it back by the steps sent.
            preferencesActivity.setLastUpdateValue(since_boot);


            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            json = gson.toJson(user);

        }


        @Override
        protected String doInBackground(String... params) {

            String response = "";
            try {
                URL url = new URL(Steplink + "addsteps");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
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
                    String line;
                    sent = true;
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while ((line = br.readLine()) != null) {
                        response += line;
                    }
                    br.close();
                    conn.disconnect();
                } else {
                    response = "";

                }
            } catch (Exception e) {
                Log.d("SignIn", "Error: " + e.getMessage());
                response = e.getMessage();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Rollback example: the mark moved from 110 to 120; on failure it becomes 120 - 10 =
            // 110. If something else moved the mark in the meantime, the subtraction applies to
            // that new value.
            if (!sent) {
                preferencesActivity.setLastUpdateValue(preferencesActivity.getLastUpdateValue() - sentSteps);
            }
            try {
                Gson gson = new Gson();
                // An empty result parses to null, so everything after this line is skipped by the
                // catch block; any rollback above has already happened.
                StepCounterModel counterModel = gson.fromJson(result, StepCounterModel.class);

                preferencesActivity.setIndonesianAvg((int) counterModel.IndonesianAvg);
                preferencesActivity.setMyAvg((int) counterModel.AverageCount);
                preferencesActivity.setIndonesianAvg((int) counterModel.IndonesianAvg);
                preferencesActivity.setMalaysianAvg((int) counterModel.MalaysianAvg);
                // Example: server 500 and local 480 make 500 the total and the mark. A server
                // total of 480 or less keeps the local total on screen and in preferences.
                if((int) counterModel.TotalCount>since_boot){
                    preferencesActivity.setMyTotal((int) counterModel.TotalCount);
                    total_count.setText(String.valueOf((int) counterModel.TotalCount));
                    since_boot=(int) counterModel.TotalCount;
                    preferencesActivity.setLastUpdateValue(since_boot);
                }else {
                    preferencesActivity.setMyTotal(since_boot);
                    total_count.setText(String.valueOf(since_boot));
                }

                preferencesActivity.setDailyCount((int) counterModel.DailyCount);
                updateBarChartInternational();
                // A null challenge list throws here, after the averages and the chart have been
                // updated.
                updateChallengeDb(counterModel.UserChallenges);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows today's count from the database, clamped to at least 0 for display while numSteps
     * keeps the raw value, plus the local total and the stored average.
     */
    private void updateTotal_Avg() {
        numSteps = db.getTodayCount(Util.getToday());
        textViewStepCounter.setText(String.valueOf(Math.max(numSteps,0)));
        db.getDaysWithoutToday();
        db.close();
        total_count.setText(String.valueOf(since_boot));
        average_count.setText(String.valueOf(preferencesActivity.getMyAvg()));
    }


    /**
     * Rebuilds the comparison bar chart from the stored averages; existing bars are cleared first
     * so repeated calls do not stack bars.
     */
    private void updateBarChartInternational() {
        if (barChartNational.getData().size() > 0)
            barChartNational.clearChart();
        ArrayList<Integer> myNumbers = new ArrayList<>();
        myNumbers.add(preferencesActivity.getMyAvg());
        myNumbers.add(preferencesActivity.getIndonesianAvg());
        myNumbers.add(preferencesActivity.getMalaysianAvg());
        Collections.sort(myNumbers, new Comparator<Integer>() {
            public int compare(Integer o1, Integer o2) {
                return o2 - o1;
            }
        });
        boolean checkValue = false;
        // The loop adds two bars: index 0 for the user's average and index 1 for the Indonesian
        // average.
        for (int i = 0; i < 2; i++) {
            String colorName = "#ffcc00", countryName = "You";
            int avgValue;
            if (i == 0) {
                avgValue = preferencesActivity.getMyAvg();
                countryName = "You";
            } else if (i == 1) {
                avgValue = preferencesActivity.getIndonesianAvg();
                colorName = "#ce1126";
                countryName = "Indonesia";
            } else if (i == 2) {
                avgValue = preferencesActivity.getMalaysianAvg();
                countryName = "Malaysia";
            } else {
                avgValue = 0;
                colorName = "#ce1126";
            }
            // The chart is shown only when at least one bar is above zero; with both averages at 0
            // the layout is hidden.
            if (avgValue > 0) {
                checkValue = true;
            }
            BarModel barModel = new BarModel(countryName, avgValue, Color.parseColor(colorName));


            barModel.setValue(avgValue);
            barChartNational.addBar(barModel);
        }
        if (barChartNational.getData().size() > 0 && checkValue) {
            national_barGraphLayout.setVisibility(View.VISIBLE);
            barChartNational.startAnimation();
            updateAverageValues();
        } else {
            national_barGraphLayout.setVisibility(View.GONE);
        }

    }



    /**
     * Clears the average rows and adds one row for index 0 (the user) and one for index 1
     * (Indonesia) through addAvgLayout.
     */
    private void updateAverageValues() {
        average_layout.removeAllViews();
        for (int i = 0; i < 2; i++) {
            int avgValue;
            String Name = "You";
            if (i == 0) {
                avgValue = preferencesActivity.getMyAvg();
                Name = "Your Avg";
            } else if (i == 1) {
                avgValue = preferencesActivity.getIndonesianAvg();
                Name = "Indonesian Avg";
            } else if (i == 2) {
                avgValue = preferencesActivity.getMalaysianAvg();
                Name = "Malaysian Avg";
            } else {
                avgValue = 0;

            }

            addAvgLayout(Name, avgValue, i);
        }
    }





    /**
     * Hides the personal bar-graph layout; both server tasks and onResume call it after loading
     * data.
     */
    private void updateBars() {
        myBargraph_layout.setVisibility(View.GONE);
    }




    /**
     * Inflates one average row with a name, a value and an icon chosen by position. Inflating with
     * a null parent ignores the row's root layout parameters.
     */
    private void addAvgLayout(String avgName, int count, int position) {
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View sort_row_layout = layoutInflater.inflate(R.layout.step_list_row, null);
        RobotoTextView tv_average_name = sort_row_layout.findViewById(R.id.tv_average_name);
        RobotoTextView averageValue = sort_row_layout.findViewById(R.id.average_value);
        ImageView profile_icon = sort_row_layout.findViewById(R.id.profile_icon);
        tv_average_name.setText(avgName);
        averageValue.setText(String.valueOf(count));
        if (position == 0) {
            // A blank picture URL skips loading, leaving the icon from the row layout; a failed
            // load shows default_image. The result is circle-cropped and cached on disk.
            if (!(StringUtils.isBlank(userKeyDetails.getprofilePicture()))) {
                Glide.with(getActivity())
                        .load(userKeyDetails.getprofilePicture())
                        .error(R.drawable.default_image).
                        transform(new CircleTransformGlide(getActivity()))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(profile_icon);
            }
        } else if (position == 1) {
            Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.india_flag);
            profile_icon.setImageBitmap(new GraphicsUtil().getCircleBitmap(bitmap, 10));
        } else if (position == 2) {
            Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.malaysia);
            profile_icon.setImageBitmap(new GraphicsUtil().getCircleBitmap(bitmap, 10));
        } else {
            profile_icon.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.default_image));
        }
        // Rows for position 2 are built but not added to average_layout.
        if (position != 2)
            average_layout.addView(sort_row_layout);

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Handles one step: opens a helper, raises both counters, saves the total and refreshes the
     * views. When online and at least 7 steps are unsent, it starts an upload.
     */
    public void onStep() {
        db = new BookMEDSDBHelper(getActivity());
        since_boot++;
        numSteps++;
        db.saveCurrentSteps(since_boot);
        db.close();
        updateTotal_Avg();
        boolean isLive = mainActivity.isInternetConnected(getActivity());
        if (isLive) {
            // Example: mark 100 and total 107 gives 7, which starts an upload; at 106 it waits.
            if (since_boot - preferencesActivity.getLastUpdateValue() >= 7) {
                // Blocks a second upload for the same total, such as when the mark was rolled back
                // after a failed send.
                if (value_tobe_updated != since_boot) {
                    value_tobe_updated = since_boot;
                    new UpdateCount().execute();
                }
            }
        }

    }


    @Override
    public void onStop() {
        super.onStop();
        try {
            // Unregistering happens here, not in onPause; onResume registers again on return.
            SensorManager sm = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            sm.unregisterListener(this);

            db.saveCurrentSteps(since_boot);
            db.close();
            getActivity().startService(new Intent(getActivity(), SensorListenerNew.class));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the offset and scales used to map accelerometer axes. mYOffset is 240, mScale[0] is
     * -240 / (2 * 9.80665), about -12.24, and mScale[1] is -240 / 60 = -4. onCreateView calls it
     * only when no step detector exists.
     */
    public void stepDetector() {

        mYOffset = 480 * 0.5f;
        mScale[0] = -(480 * 0.5f * (1.0f / (SensorManager.STANDARD_GRAVITY * 2)));
        mScale[1] = -(480 * 0.5f * (1.0f / (SensorManager.MAGNETIC_FIELD_EARTH_MAX)));


    }

    /**
     * Larger values need bigger swings. With mScale[1] at -4, the default 10 equals an average
     * swing of 2.5 m/s² across the three axes.
     */
    public void setSensitivity(float sensitivity) {
        mLimit = sensitivity;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen-view event through mainActivity with the event_my_fitness string.
        mainActivity.appsFlyerEvents(getActivity(),getActivity().getResources().getString(R.string.event_my_fitness));
        sm = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        sensor = sm.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        if (sensor == null) {
            sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        // A max report latency of 0 asks for events to be delivered without batching.
        sm.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL, 0);


        // todayOffset is read from the database for today's date key from Util.getToday().
        todayOffset = db.getSteps(Util.getToday());

        since_boot = db.getCurrentSteps();

        // A stored total of zero is treated as no local data: the server is asked for the figures
        // when online, and offline the views keep their inflated contents.
        if (since_boot == 0) {
            if (mainActivity.isInternetConnected(getActivity())) {
                new getUserData().execute();
                new getLastWeekData().execute();
            }

        } else {
            updateTotal_Avg();
            updateBars();
            updateBarChartInternational();
            if (mainActivity.isInternetConnected(getActivity())) {
                // Same upload threshold and duplicate guard as in onStep, so steps counted while
                // the fragment was away are pushed on return.
                if (since_boot - preferencesActivity.getLastUpdateValue() >= 7) {
                    if (value_tobe_updated != since_boot) {
                        value_tobe_updated = since_boot;
                        new UpdateCount().execute();
                    }
                }
            }
        }
    }


    /**
     * Returns its argument unchanged.
     */
    public int getSteps(int currentDay) {
        return currentDay;
    }

    /**
     * Converts each server challenge into a UserActivityEntity of type "ChallengeActivity" and
     * passes it to mainActivity to add or update the home-screen entry.
     */
    private void updateChallengeDb(ArrayList<ChallengeEntity> challengeChangesEntities) {
        for (int j = 0; j < challengeChangesEntities.size(); j++) {
            ChallengeEntity challengeEntity = challengeChangesEntities.get(j);
            UserActivityEntity userActivityEntity = new UserActivityEntity();
            userActivityEntity.ActivityType = "ChallengeActivity";
            userActivityEntity.ActivityGuid = challengeEntity.ChallengeId;
            userActivityEntity.ActivityName = challengeEntity.ChallengeName;
            // Caps progress at the target: reached "12000" with target "10000" is stored as
            // "10000". A blank reached count skips the check, and a non-numeric value throws
            // NumberFormatException into UpdateCount's catch block.
            if (!StringUtils.isBlank(challengeEntity.ReachedStepsCount) && Integer.valueOf(challengeEntity.ReachedStepsCount) > Integer.valueOf(challengeEntity.TargetSteps))
                challengeEntity.ReachedStepsCount = challengeEntity.TargetSteps;
            userActivityEntity.Option1Name = String.valueOf(challengeEntity.TargetSteps);
            userActivityEntity.Option2Name = String.valueOf(challengeEntity.ReachedStepsCount);
            userActivityEntity.OwnerName = challengeEntity.CreatedBy;
            userActivityEntity.StartDate = challengeEntity.StartDate;
            userActivityEntity.EndDate = challengeEntity.EndDate;
            userActivityEntity.IsOption2ValueUpdated = challengeEntity.IsChallengeReached;
            userActivityEntity.IsOption3ValueUpdated = challengeEntity.IsActive;
            userActivityEntity.IsOption4ValueUpdated = challengeEntity.IsUserLeft;
            mainActivity.addUpdateHomeScreenActivityDB(getActivity(), userActivityEntity);
        }
    }


}
