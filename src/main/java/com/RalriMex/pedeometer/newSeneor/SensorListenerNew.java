/*
 * Counts steps in a background service and keeps the totals in a local database. Steps come from
 * the hardware step counter when there is one, or else from accelerometer samples passed through a
 * low-pass filter and a threshold check. Each step count adds to today's total and to today's
 * unsynced count, and updates whichever step screen is visible. Once enough new steps build up, an
 * UpdateCount task posts them to the backend. A preference flag marks an upload in progress so two
 * uploads never run together, and onSensorChanged clears that flag 30 minutes after the last
 * successful sync.
 */
package com.RalriMex.pedeometer.newSeneor;

import Utils.BookMEDSDBHelper;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.RalriMex.HomeScreen;
import com.RalriMex.MedicineMainActivity;
import com.RalriMex.R;
import com.RalriMex.model.UserKeyDetails;
import com.RalriMex.pedeometer.Accelerometer;
import com.RalriMex.pedeometer.MyFitnessNew;
import com.RalriMex.pedeometer.SharedPreferencesActivity;
import com.RalriMex.pedeometer.StepCounterModel;
import com.RalriMex.pedeometer.StepCounterResponse;
import com.RalriMex.pedeometer.StepEntity;
import com.RalriMex.pedeometer.StepMainActivity;
import com.RalriMex.pedeometer.Util;
import com.google.android.gms.internal.zzahg;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * onCreate must run before any sensor event, because onSensorChanged reads app_preference and
 * preferencesActivity. The static fields below keep their values across instances, so a restarted
 * service carries on from the last threshold state and counter reading.
 */
public  class SensorListenerNew extends IntentService implements SensorEventListener {

    public static final String ACTION_PAUSE = "pause";
    public static final String ACTION_UPDATE_NOTIFICATION = "updateNotificationState";
    /**
     * Used as the preference file name by both the service and UpdateCount, so both read the same
     * "LoginType" and "LogInStep" entries.
     */
    public static final String MyPREFERENCES = null;
    private static final long SAVE_OFFSET_TIME = 3600000L;
    static int SAVE_OFFSET_STEPS;
    /**
     * Holds the most recent event from any registered sensor.
     */
    public static SensorEvent sensorEvent;
    private static final String TAG = "StepDetector";
    private static final int NOTIFICATION_ID = 1;

    private static final long MICROSECONDS_IN_ONE_MINUTE = 60000000;


    private Handler handler;

    /**
     * Set each time updateIfNecessary writes a new baseline.
     */
    private static long lastSaveTime;
    int since_boot;
    private BroadcastReceiver powerReceiver;
    String gmtTime="";


    private static final int BELOW = 0;
    private static final int ABOVE = 1;

    /**
     * BELOW/ABOVE tracks which side of the 10.5 threshold filteredvalue.R was on. A step counts
     * only on a move from BELOW to ABOVE.
     */
    private static int CURRENT_STATE=BELOW;
    private static int PREVIOUS_STATE=BELOW;

    /**
     * Last raw reading of the hardware step counter. updateNotificationState seeds it from the
     * database when it is still 0.
     */
    private static int steps;

    private  float mYOffset;
    private  float mLimit = 10;
    private  float mLastValues[] = new float[3*2];
    private  float mScale[] = new float[2];
    private  float mLastDirections[] = new float[3*2];
    private  float mLastExtremes[][] = { new float[3*2], new float[3*2] };

    private  float mLastDiff[] = new float[3*2];
    private  int mLastMatch = -1;
    SharedPreferencesActivity  preferencesActivity;
    private long startTime;
    private long streakStartTime;
    private long streakPrevTime;
    private LineGraphSeries<DataPoint> rawData;
    private LineGraphSeries<DataPoint> lpData;


    int value_tobe_updated;
      String loginType;
    MedicineMainActivity mainActivity;
    String Steplink;
    boolean isLive;

    /**
     * Low-pass filter state, starting at zero. With a steady input of 9.8 it reads only 0.98 after
     * the first sample, so the first samples stay below the threshold.
     */
    private float[] prev = new float[] { 0, 0, 0};
    private int rawPoints = 0;

    private int sampleCount = 0;
    boolean SAMPLING_ACTIVE = true;

    /**
     * Registered in registerBroadcastReceiver, which only runs from onStartCommand's posted task,
     * so onDestroy must tolerate it being unregistered.
     */
    private final BroadcastReceiver shutdownReceiver = new ShutdownRecevier();
    UserKeyDetails userKeyDetails = null;

    SharedPreferences app_preference = null;
    /**
     * Counter reading that has already been added to the totals. Only the rise above it counts as
     * new steps.
     */
    private int lastSavedStep = 0;
    boolean isBackendCallRunning = false;

    public SensorListenerNew()
    {
        super("SensorListenerNew");
    }

    /**
     * First clears a stale upload flag, then sends accelerometer samples to the threshold detector
     * or turns a step-counter reading into a rise over the saved baseline. The flag is cleared
     * once the last sync, parsed with the same "d MMM y hh:mm:ss a" pattern UpdateCount writes, is
     * at least 30 minutes (1,800,000 ms) old, so a lost upload cannot block syncing for good.
     * Parse failures are caught and leave the flag as it is.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        sensorEvent = event;

        try {
            if (preferencesActivity==null)
            {
                preferencesActivity = SharedPreferencesActivity.getInstance(getApplicationContext());
            }
            if (preferencesActivity.getIsStepBackendCallRunning() == true) {
                long lastStepupdate = Util.getDateInMillis(preferencesActivity.getlastStepSync(), "d MMM y hh:mm:ss a");
                long cur_time = System.currentTimeMillis();
                long diff = cur_time - lastStepupdate;
                if (diff >= 30 * 60 * 1000) {
                    preferencesActivity.setIsStepBackendCallRunning(false);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        int sensorType = event.sensor.getType();

        switch (sensorType){
            case Sensor.TYPE_ACCELEROMETER:
                handleEvent(event);
                break;
            case Sensor.TYPE_STEP_COUNTER:


                BookMEDSDBHelper db = new BookMEDSDBHelper(SensorListenerNew.this);
                 // since_boot is reloaded from the database on every counter event, so the
                 // in-memory value always starts from the stored total.
                 since_boot= db.getCurrentSteps();
                lastSavedStep = preferencesActivity.getLastSavedStep();

                // On a new day, or straight after login, the baseline jumps to the current reading
                // so counts from before that point are not added.
                if (db.checkNewDay(Util.getToday()) || app_preference.getBoolean("LogInStep",false)) {
                    lastSavedStep= (int) event.values[0];

                }

                db.close();
                steps =(int) event.values[0];
                // A reading of 0 or one below the baseline means the counter restarted, for
                // example after a reboot. The baseline drops to 0 so the whole reading counts:
                // baseline 5000 and reading 120 give a rise of 120.
                if(steps==0||steps<lastSavedStep) {
                    lastSavedStep=0;
                }
                // Normal case: baseline 4000 and reading 4030 add 30 to since_boot. After login
                // the flag is cleared and only the new baseline is stored, so nothing is counted
                // on that event.
                if (!app_preference.getBoolean("LogInStep",false))
                {

                    since_boot = since_boot + steps - lastSavedStep;
                    updateIfNecessary();
                }
                else
                {
                    SharedPreferences.Editor editor = app_preference.edit();
                    editor.putBoolean("LogInStep", false);
                    editor.commit();
                    preferencesActivity.setLastSavedStep(lastSavedStep);

                }

                break;

            default:
                break;

        }
    }

    /**
     * Adds the counter rise since the baseline to today's total and to today's unsynced count,
     * then moves the baseline to the current reading. When no unsynced data exists, there is no
     * rise and today already has a row, it returns without writing. With unsynced data, or on a new
     * day, it continues even at zero rise, so the day's row and the new baseline are stored.
     */
    private void updateIfNecessary() {
        BookMEDSDBHelper db = new BookMEDSDBHelper(SensorListenerNew.this);

        if (db.checkIfUnsyncedData() || db.checkNewDay(Util.getToday())) {

        } else if (!(steps - this.lastSavedStep > 0)) {
            db.close();
            return;
        }
            // Today's total and today's unsynced count both grow by the same rise. When the helper
            // returns true, the server sync baseline is reset to 0.
            if (db.insertDayFromBackup(Util.getToday(), (db.getSteps(Util.getToday()) + steps) - this.lastSavedStep, false, db.getUnsyncedSteps(Util.getToday()) + steps - this.lastSavedStep)) {
                preferencesActivity.setLastUpdateValue(0);
            }
            db.saveCurrentSteps(since_boot);
            db.close();
            // The baseline moves only after the write, so the next event counts just the steps
            // taken since this one.
            this.lastSavedStep=steps;
            lastSaveTime = System.currentTimeMillis();
             preferencesActivity.setLastSavedStep(lastSavedStep);

            try {
                // An upload starts once today's total is at least 13 past the value last sent.
                // With a total of 1013 and a last sent value of 1000, the upload starts.
                if (db.getSteps(Util.getToday()) - preferencesActivity.getLastUpdateValue() >= 13) {
                    if (preferencesActivity.getInternet()) {
                        value_tobe_updated = since_boot;

                        zzahg.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {


                            }
                        });
                        zzahg.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {


                            }
                        });

                        // The shared flag keeps a second UpdateCount from starting while one is in
                        // flight.
                        if (preferencesActivity.getIsStepBackendCallRunning() == false) {
                            new UpdateCount().execute();
                        }

                    } else {

                        // With no connection the flag is cleared, so a later event can start an
                        // upload once the connection returns.
                        preferencesActivity.setIsStepBackendCallRunning(false);
                        zzahg.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {


                            }
                        });

                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }


    }

    boolean isInternet = false;

    /**
     * Runs an HTTP check on a separate thread and joins it, so the caller blocks until that thread
     * ends. The result is true only for a 200 response. Any exception gives false, and the join
     * makes the field written by the thread visible to the caller.
     */
    public boolean isOnline() {
        isInternet = false;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL("http://www.google.com");
                    HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                    urlc.setConnectTimeout(3000);
                    urlc.connect();

                    if(urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        isInternet= true;

                    }
                    urlc.disconnect();
                } catch (MalformedURLException e1) {
                    e1.printStackTrace();
                    isInternet = false;
                } catch (IOException e) {
                    e.printStackTrace();
                    isInternet = false;
                }
                catch (Exception e) {
                    e.printStackTrace();
                    isInternet = false;
                }
            }
        });
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            // Restores the interrupt status. isInternet is then returned as it stood when the
            // interrupt arrived.
            Thread.currentThread().interrupt();
        }
        return isInternet;

    }

    /**
     * Called once per step the accelerometer detects. It adds one to since_boot, today's total and
     * today's unsynced count, then refreshes the visible screen.
     */
    public void onStep() {
        BookMEDSDBHelper db = new BookMEDSDBHelper(SensorListenerNew.this);
        since_boot= since_boot+1;
        db.saveCurrentSteps(since_boot);

        if (db.insertDayFromBackup(Util.getToday(), db.getSteps(Util.getToday()) + 1, false, db.getUnsyncedSteps(Util.getToday()) + 1)) {
            preferencesActivity.setLastUpdateValue(0);
        }


        try {
            // HomeScreen takes priority. MyFitnessNew is refreshed only when HomeScreen is hidden,
            // and any exception here is caught after the database writes are already done.
            if (HomeScreen.isScreenVisible == true) {
                HomeScreen.homeScreen.setStepData(since_boot, db.getSteps(Util.getToday()), preferencesActivity.getMyAvg());
            } else {
                if (MyFitnessNew.IsScreenVisible == true) {
                    MyFitnessNew.MyFitness.updateTotal_Avg(db.getSteps(Util.getToday()), since_boot);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Unlike updateIfNecessary, this path starts an upload when today's unsynced count reaches
        // 13, not when the total passes the last sent value.
        if (db.getUnsyncedSteps(Util.getToday()) >= 13) {
             if (preferencesActivity.getInternet()) {
                value_tobe_updated = since_boot;
                if (preferencesActivity.getIsStepBackendCallRunning() == false) {
                    new UpdateCount().execute();
                }

            } else {

                preferencesActivity.setIsStepBackendCallRunning(false);
            }
        }
        db.close();


    }
    /**
     * Filters the sample, then counts a step on each BELOW-to-ABOVE move of filteredvalue.R across
     * 10.5. A value of exactly 10.5 changes no state. Staying above the threshold counts nothing
     * more.
     */
    private void handleEvent(SensorEvent event) {
        try {


            prev = lowPassFilter(event.values, prev);
            Accelerometer value = new Accelerometer(event.values);
            Accelerometer filteredvalue = new Accelerometer(prev);

            // A step is counted when the filtered magnitude rises above the threshold,
            // ignoring rises that follow the previous one within 250 ms
            if (filteredvalue.R > 10.5) {
                CURRENT_STATE = ABOVE;
                if (PREVIOUS_STATE != CURRENT_STATE) {
                    streakStartTime = System.currentTimeMillis();

                    // Example: with the previous step at t=1000, a rise at t=1200 (200 ms) is
                    // rejected and streakPrevTime becomes 1200. A rise at t=1500 (300 ms later)
                    // then counts.
                    if (streakStartTime - streakPrevTime > 250) {
                        streakPrevTime = streakStartTime;
                        Log.d("STATES:", streakPrevTime + " " + streakStartTime);

                        onStep();
                    } else {
                        // The return skips setting PREVIOUS_STATE, so the next sample above the
                        // threshold is tested as a rise again. Because streakPrevTime moves each
                        // time, samples under 250 ms apart keep being rejected.
                        streakPrevTime = System.currentTimeMillis();
                        return;
                    }
                }
                PREVIOUS_STATE = CURRENT_STATE;

            } else if (filteredvalue.R < 10.5) {
                CURRENT_STATE = BELOW;
                PREVIOUS_STATE = CURRENT_STATE;
               }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Moves each output component 10% of the way toward the input and updates the array in place.
     * Example: 9.0 with an input of 12.0 becomes 9.3. Returns null if either array is null, and
     * output must be at least as long as input.
     */
    private float[] lowPassFilter( float[] input, float[] output ) {
        if ( output == null || input == null) return null;
        for ( int i=0; i<input.length; i++ ) {
            output[i] = output[i] + 0.1f * (input[i] - output[i]);
        }
        return output;
    }

    /**
     * Example with the fixed 480: h is 240, so mYOffset is 240, mScale[0] is about -12.2366 and
     * mScale[1] is -4.0.
     */
    public void  stepDetector(){
            float h = (float) (480 *.5);
            mYOffset = h;
            mScale[0] = -(h * 0.05098581f);
            mScale[1] = -(h * 0.016666668f);
        }

    /**
     * Applies the sync flags returned by the server to local day rows. Other days keep their
     * stored totals and get 0 unsynced steps.
     */
    private void updatelocalDb(List<StepCounterModel.DayWiseStepDatas> stepdata, BookMEDSDBHelper db) {
        for(int i =0;i< stepdata.size();i++){
            StepCounterModel.DayWiseStepDatas values =  stepdata.get(i);
            // For today, unsynced becomes the local total minus LastUpdateValue. UpdateCount has
            // just set that value to the server's DailyCount, so a local 1200 against a server
            // 1150 leaves 50 unsynced.
            if( mainActivity.parseDateTomillisec(values.Day)==Util.getToday()){
                db.insertDayFromBackup(Util.getToday(),db.getSteps(Util.getToday()),values.IsSynced,db.getSteps(Util.getToday())-preferencesActivity.getLastUpdateValue());
            }else{
                db.insertDayFromBackup(mainActivity.parseDateTomillisec(values.Day), db.getSteps(mainActivity.parseDateTomillisec(values.Day)), values.IsSynced, 0);
            }
        }
    }


    @Override
    protected void onHandleIntent(Intent intent) {

    }

    /**
     * The work is posted to a Handler created here, so it runs later on this thread's looper. That
     * work re-registers the sensor, reloads since_boot, registers receivers and starts an upload
     * if unsynced rows exist. START_STICKY asks the system to recreate the service after it is
     * killed.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        handler = new Handler();
        handler.post(new Runnable() {
            public void run() {
                reRegisterSensor();

                BookMEDSDBHelper db = new BookMEDSDBHelper(getApplicationContext());

                since_boot = db.getCurrentSteps();
                db.close();
                registerBroadcastReceiver();

                // On a new day the last sent value resets to 0, so the 13-step threshold is
                // measured from the start of the day.
                if (db.checkNewDay(Util.getToday()))
                {
                    preferencesActivity.setLastUpdateValue(0);
                }
                if (db.checkIfUnsyncedData()) {
                     if (preferencesActivity.getInternet()) {
                        value_tobe_updated = since_boot;

                        zzahg.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {


                            }
                        });
                        if (preferencesActivity.getIsStepBackendCallRunning() == false) {
                            new UpdateCount().execute();
                        }

                    } else {

                        preferencesActivity.setIsStepBackendCallRunning(false);

                    }
                }

            }
        });

        return START_STICKY;
    }

    /**
     * Registers the sensor and loads the token, login type and preferences that later sensor
     * events and uploads read. Steplink is the production step link when the main activity's test
     * API base equals a fixed address, and the test link otherwise.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        reRegisterSensor();
        mainActivity = new MedicineMainActivity();
        if (mainActivity.TEST_API.equalsIgnoreCase("http://steps-api.example/api/")) {
            Steplink = MedicineMainActivity.StepAppLinkProd;
           } else {
            Steplink = MedicineMainActivity.StepAppLinkTest;
           }
        isLive = mainActivity.isInternetConnected(this);

        userKeyDetails = mainActivity.getTokenFromDb(this);
        app_preference = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        loginType = (app_preference.getString("LoginType", "email"));

         preferencesActivity = SharedPreferencesActivity.getInstance(this);
        // Seeds value_tobe_updated from the last value sent to the server.
        value_tobe_updated = preferencesActivity.getLastUpdateValue();
        stepDetector();
    }

    /**
     * Starts the service again when the app's task is removed, so counting continues.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Intent restartService = new Intent(getApplicationContext(), SensorListenerNew.class);
        startService(restartService);

    }

    /**
     * Shows an ongoing, minimum-priority notification with today's steps, or a paused title when
     * "pauseCount" exists in the "pedometer" preferences. Tapping it opens StepMainActivity. It
     * then refreshes the visible step screen on the UI thread.
     */
    private void updateNotificationState() {
        SharedPreferences state = getSharedPreferences("pedometer", Context.MODE_PRIVATE);

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        int goal = state.getInt("goal", 10000);

        BookMEDSDBHelper db = new BookMEDSDBHelper(this);

        final int todaySteps = db.getSteps(Util.getToday());

         if (SensorListenerNew.steps == 0)
            SensorListenerNew.steps = db.getCurrentSteps();
        db.close();

        Notification.Builder notificationBuilder = new Notification.Builder(this);

        boolean isPause = state.contains("pauseCount");

        notificationBuilder.setPriority(Notification.PRIORITY_MIN).setContentTitle(isPause ? getString(R.string.ispaused) : getString(R.string.today) + " :  " + Integer.toString(todaySteps) + " " + getString(R.string.steps))
                .setContentIntent(
                        PendingIntent.getActivity(this, 0, new Intent(this, StepMainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT)
                )
                .setSmallIcon(R.drawable.icon)
                .setOngoing(true);

        nm.notify(NOTIFICATION_ID, notificationBuilder.build());
        try {
                zzahg.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (HomeScreen.isScreenVisible) {

                            HomeScreen.homeScreen.setStepData(since_boot, todaySteps, preferencesActivity.getMyAvg());
                        } else {
                            if (MyFitnessNew.IsScreenVisible)
                                MyFitnessNew.MyFitness.updateTotal_Avg(todaySteps, since_boot);
                        }

                    }
                });


        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the power receiver in line with the "pause_on_power" preference. It is registered when
     * the preference is on and no receiver exists, and removed when the preference is off and one
     * exists. The shutdown receiver is registered on every call.
     */
    private void registerBroadcastReceiver() {
        SharedPreferences prefs = getSharedPreferences("pedometer", Context.MODE_PRIVATE);
        if (powerReceiver == null && prefs.getBoolean("pause_on_power", false)) {
            powerReceiver = new PowerReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_POWER_CONNECTED);
            filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            registerReceiver(powerReceiver, filter);
        } else if (powerReceiver != null && !prefs.getBoolean("pause_on_power", false)) {
            unregisterReceiver(powerReceiver);
            powerReceiver = null;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SHUTDOWN);
        registerReceiver(shutdownReceiver, filter);
    }


    /**
     * Prefers the hardware step counter and falls back to the accelerometer. The last argument is
     * a maximum report latency of 300,000,000 µs (300 s), so events may arrive in batches up to
     * five minutes late.
     */
    private void reRegisterSensor() {
        SensorManager sMgr = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor detector = sMgr.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (detector == null) {
             detector = sMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }

        sMgr.registerListener(this, detector, SensorManager.SENSOR_DELAY_NORMAL, 300000000);
    }

    /**
     * Unregisters the sensor and receivers, then starts the service again, so destroying it leads
     * straight to a restart.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        ((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
        try {
            unregisterReceiver(shutdownReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (powerReceiver != null) {
            unregisterReceiver(powerReceiver);
            powerReceiver = null;
        }
        Intent restartService = new Intent(this, SensorListenerNew.class);
        startService(restartService);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Returns null, so clients cannot bind to the service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Uploads step data to the backend and applies the server's response to preferences, the
     * database and the visible screen. onPreExecute sets the shared in-progress flag, and
     * onPostExecute always clears it.
     */
    public class UpdateCount extends AsyncTask<String, String, String> {
        String json;
        StepEntity entity = new StepEntity();
        MedicineMainActivity medicineMainActivity;
        SharedPreferences app_preference = null;
        BookMEDSDBHelper db = new BookMEDSDBHelper(getApplicationContext());
        UserKeyDetails userKeyDetails;
        String result = "";
        SharedPreferencesActivity preferencesActivity;

        /**
         * Runs on the thread that calls execute. It builds the request from the token, login type,
         * day-wise data since the last sent value, today's date as "dd-MMM-yyyy" and
         * IsDaySteps=true.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();

            try {
                medicineMainActivity = new MedicineMainActivity();
                userKeyDetails = medicineMainActivity.getTokenFromDb(getApplicationContext());
                preferencesActivity = SharedPreferencesActivity.getInstance(getApplicationContext());
                preferencesActivity.setIsStepBackendCallRunning(true);
                app_preference = getApplicationContext().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                loginType = (app_preference.getString("LoginType", "email"));


                entity.CustomerId = userKeyDetails.getUserid();
                entity.PasswordSalt = userKeyDetails.getPasswordSalt();
                entity.LoginType = loginType;
                entity.DayWiseStepData = db.getStepsWithDate(preferencesActivity.getLastUpdateValue());
                entity.Today = Util.getdateFromMillisTime(String.valueOf(Util.getToday()), "dd-MMM-yyyy");
                entity.IsDaySteps = true;

                // The last sent value moves to today's total before the request. The next 13-step
                // threshold counts from here, even if this upload fails.
                preferencesActivity.setLastUpdateValue(db.getSteps(Util.getToday()));

                json = new GsonBuilder().disableHtmlEscaping().create().toJson(entity);
            }
            catch (Exception e)
            {
                // If the token or any step above throws, the flag is cleared, json stays null and
                // the upload does not go ahead as built.
                preferencesActivity.setIsStepBackendCallRunning(false);

                zzahg.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                    }
                });
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

        }

        @Override
        public String doInBackground(String... string) {
            try {

                // The request runs in a runnable called directly on this task's background
                // thread, so result is complete when doInBackground returns.
                new Runnable() {
                    @Override
                    public void run() {
                        HttpURLConnection urlConnection = null;
                        try {
                            URL url = new URL(Steplink + "AddUserStepCount");
                            // The flag is first set in onPreExecute and set again here. It is
                            // cleared after the response is read, in the catch block, and again
                            // in onPostExecute.
                            preferencesActivity.setIsStepBackendCallRunning(true);
                            urlConnection = (HttpURLConnection) url.openConnection();
                            urlConnection.setRequestMethod("POST");
                            urlConnection.setDoInput(true);
                            urlConnection.setDoOutput(true);

                            OutputStream outputStream = urlConnection.getOutputStream();
                            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                            bufferedWriter.write(json);

                            bufferedWriter.flush();
                            bufferedWriter.close();
                            outputStream.close();

                            // On a 200 response the body lines are joined without separators. Any
                            // other status leaves result empty, and nothing from the response is
                            // applied.
                            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                                String line;
                                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                                while ((line = bufferedReader.readLine()) != null) {
                                    result += line;
                                }
                                bufferedReader.close();
                            } else {
                                result = "";
                            }


                            if (preferencesActivity != null)
                                preferencesActivity.setIsStepBackendCallRunning(false);
                            else {
                                preferencesActivity = SharedPreferencesActivity.getInstance(getApplicationContext());
                                preferencesActivity.setIsStepBackendCallRunning(false);
                            }
                            if (!StringUtils.isBlank(result)) {
                                StepCounterResponse response = new Gson().fromJson(result, StepCounterResponse.class);

                                if (response.Status.equalsIgnoreCase(MedicineMainActivity.Success)) {


                                    // This pattern matches the one onSensorChanged parses when it
                                    // checks the 30-minute flag expiry.
                                    final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d MMM y hh:mm:ss a");
                                    gmtTime = simpleDateFormat.format(new Date());
                                    preferencesActivity.setlastStepSync(gmtTime);



                                    if (MyFitnessNew.IsScreenVisible) {
                                        zzahg.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The screen may have closed since the check.
                                                if (MyFitnessNew.MyFitness != null)
                                                    MyFitnessNew.MyFitness.updateSync(gmtTime);

                                            }
                                        });

                                    }

                                    StepCounterModel profileData = response.Response.ProfileData;
                                    preferencesActivity.setIndonesianAvg((int) profileData.IndonesianAvg);
                                    preferencesActivity.setMyAvg((int) profileData.AverageCount);
                                    preferencesActivity.setIndonesianAvg((int) profileData.IndonesianAvg);
                                    preferencesActivity.setMalaysianAvg((int) profileData.MalaysianAvg);
                                    preferencesActivity.setTarget(profileData.Target);
                                    preferencesActivity.setDate(mainActivity.getLocalTimeToShowInFitness(profileData.DateTime));
                                    // The server's DailyCount becomes the last sent value before
                                    // updatelocalDb runs, and updatelocalDb uses it to work out
                                    // today's unsynced count.
                                    preferencesActivity.setLastUpdateValue((int) profileData.DailyCount);
                                    updatelocalDb(response.Response.SyncResult.DayWiseStepData, db);
                                    final int tota = (int) profileData.TotalCount;
                                    zzahg.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Keeps the larger of the server and local totals. A
                                            // server 5000 against a local 4800 sets since_boot to
                                            // 5000, and the result is saved to preferences and the
                                            // database.
                                            if (tota > since_boot) {
                                                preferencesActivity.setMyTotal(tota);
                                                since_boot = tota;
                                            } else {
                                                preferencesActivity.setMyTotal(since_boot);

                                            }
                                            if (db != null)
                                                db.saveCurrentSteps(since_boot);
                                        }
                                    });

                                    preferencesActivity.setDailyCount((int)profileData.DailyCount);


                                }
                            }

                        } catch (Exception e) {
                            // On any failure the exception message becomes the task's result.
                            preferencesActivity.setIsStepBackendCallRunning(false);
                            result = e.getMessage();
                            Log.d("SignIn", "Error: " + e.getMessage());
                        } finally {
                            if (urlConnection != null)
                                urlConnection.disconnect();
                        }
                    }
                }.run();


            } catch (Exception e) {
                preferencesActivity.setIsStepBackendCallRunning(false);
            }
            return result;

        }

        /**
         * Clears the flag whatever happened in doInBackground, so a failed upload does not block
         * the next one.
         */
        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                preferencesActivity.setIsStepBackendCallRunning(false);
            } catch (Exception e) {
                e.printStackTrace();
                preferencesActivity.setIsStepBackendCallRunning(false);
            }

        }
    }

}
