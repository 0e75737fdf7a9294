/*
 * Hosts the step-tracking section: five tab layouts each swap one of five fragments into the
 * content container, and the toolbar is set to match that tab. The Position extra from the
 * launching intent picks the first fragment. A tab click sets Position and fragment, then calls
 * navigateScreen and setButtonsEnable to show the fragment and highlight its tab. The search field
 * forwards its text to the current fragment when it is a challenges or groups list. The refresh
 * icon runs UpdateCount, which posts day-wise step data from the local database as JSON to the
 * step service, then stores the returned averages, target and totals in shared preferences and the
 * local database, and redraws the fitness screen if it is visible.
 */
package com.RalriMex.pedeometer;

import Utils.BookMEDSDBHelper;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.RalriMex.HomeScreen;
import com.RalriMex.MedicineMainActivity;
import com.RalriMex.NewUi.FontelloIconTextView;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.R;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class StepMainActivity extends AppCompatActivity{
    /**
     * Tab index: 0 fitness, 1 groups, 2 leaderboard, 3 rewards, 4 challenges. navigateScreen
     * builds the fragment from this value, so it, not a fragment assigned beforehand, decides
     * which tab is shown.
     */
    int Position;
    /**
     * The fragment currently in the content container. The search, cancel and add-group handlers
     * choose what to call by its runtime type.
     */
    Fragment fragment;
     BookMEDSDBHelper db;
    public static final String MyPREFERENCES = null;
    SensorManager sensorManager;
    RelativeLayout rewards_layout,challenge_layout,leaderboard_layout,groups_layout,fitness_layout,national_barGraphLayout,backLayout;
    TextView my_fitness_tv,groups_tv,leaderboard_tv,rewards_tv,my_challenge_tv;

    MedicineMainActivity mainActivity;
    /**
     * Steplink is the base URL that UpdateCount appends "AddUserStepCount" to; it is chosen in
     * onCreate by comparing the configured API host.
     */
    String Steplink,loginType;
    boolean isLive;
    UserKeyDetails userKeyDetails = null;
    SharedPreferences app_preference = null;
    RobotoTextView toolbar_title,average_count,total_count;
    FontelloIconTextView searchIcon,cancelicon;
    ImageView refreshIcon;
    EditText search_field_editT;
    String previousScreen;
    LinearLayout average_layout;
    /**
     * Static, so it holds the add-group view of the most recently created instance of this
     * activity; onCreate reassigns it each time.
     */
    public static RelativeLayout add_group;
    int value_tobe_updated;

    RobotoTextView textViewStepCounter;
    private static final String TAG = "StepDetector";
    private static final String TEXT_NUM_STEPS = "Number of Steps: ";
    private int goal;
    private int total_start;
    private int total_days;
    /**
     * Loaded from the local db before each upload and raised to the server's TotalCount when that
     * is larger.
     */
    private int localTotalSteps;
    private int todayOffset;
    SharedPreferencesActivity preferencesActivity;
    /**
     * Made anew in onPreExecute for each upload. It is dismissed after a non-blank response, in
     * the failure path, or in onPostExecute if still showing.
     */
    ProgressDialog pdialogue;

    /**
     * Time of the last successful sync, formatted as "d MMM y hh:mm:ss a" in the device's default
     * time zone and stored in preferences.
     */
    String gmtTime;
    private float mYOffset;
    Sensor sensor;
    float currenty = 0.0f,previousy = 0.0f;
    private int stepsTaken = 0,reportedSteps = 0,
            stepDetector = 0;
    private float mLimit = 10;
    private float mLastValues[] = new float[3 * 2];
    private float mScale[] = new float[2];
    private float mLastDirections[] = new float[3 * 2];
    private float mLastExtremes[][] = { new float[3 * 2], new float[3 * 2] };
    private float mLastDiff[] = new float[3 * 2];
    private int mLastMatch = -1;
    private ArrayList<StepListener> mStepListeners = new ArrayList<StepListener>();
    private boolean showSteps =true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.step_main_layout);

        backLayout = findViewById(R.id.backLayout);
        toolbar_title = findViewById(R.id.toolbar_title);
        refreshIcon = findViewById(R.id.refresh);
        searchIcon = findViewById(R.id.SearchIcon);
        cancelicon = findViewById(R.id.cancelSearch);
        search_field_editT =findViewById(R.id.search_field_editT);
        add_group = findViewById(R.id.add_group);


        rewards_layout =findViewById(R.id.rewards_layout);
        challenge_layout =findViewById(R.id.challenge_layout);
        leaderboard_layout =findViewById(R.id.leaderboard_layout);
        groups_layout =findViewById(R.id.groups_layout);
        fitness_layout =findViewById(R.id.fitness_layout);
        my_fitness_tv =findViewById(R.id.my_fitness_tv);
        groups_tv =findViewById(R.id.groups_tv);
        leaderboard_tv =findViewById(R.id.leaderboard_tv);
        rewards_tv =findViewById(R.id.rewards_tv);
        my_challenge_tv =findViewById(R.id.my_challenge_tv);

        Intent myIntent = getIntent(); // gets the previously created intent
        // Defaults to 0, so an intent without the extra opens the fitness tab.
        Position = myIntent.getIntExtra("Position",0);
        previousScreen = myIntent.getStringExtra(getString(R.string.previousScreen));
        // Created directly rather than launched, only to reach its helpers for connectivity, the
        // stored token and time conversion.
        mainActivity = new MedicineMainActivity();
        // pick the step service link matching the configured API host
        if (MedicineMainActivity.TEST_API.equalsIgnoreCase("http://steps-api.example/api/")){
            Steplink = MedicineMainActivity.StepAppLinkProd;
        }else {
            Steplink = MedicineMainActivity.StepAppLinkTest;
        }
        // A one-time snapshot taken at creation; the refresh handler checks connectivity again on
        // each click.
        isLive =  mainActivity.isInternetConnected(this);
        userKeyDetails = mainActivity.getTokenFromDb(this);
        app_preference = getSharedPreferences(MyPREFERENCES,MODE_PRIVATE);
        national_barGraphLayout = findViewById(R.id.national_barGraphLayout);
        // Falls back to "email" when no login type has been stored.
        loginType = app_preference.getString("LoginType","email");
        db = new BookMEDSDBHelper(this);

        sensorManager = (SensorManager)this.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        // fall back to the accelerometer when no step counter is available
        if (sensor == null ) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }


            // fragment is still null here, so Position alone picks the first screen. This call
            // must follow the findViewById calls above, because navigateScreen and
            // setButtonsEnable change those views.
            navigateScreen();

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The upload starts only while connected. A new UpdateCount is created per click because
        // an AsyncTask instance can be executed only once.
        refreshIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mainActivity.isInternetConnected(getApplicationContext()))
                    new UpdateCount().execute();
            }
        });

        // Sets Position to 1 before navigateScreen, which creates its own MyGroup from that value
        // and updates the toolbar for the groups tab.
        groups_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Position = 1;
                fragment = new MyGroup();
                navigateScreen();
                setButtonsEnable(false,true,false,false,false);
            }
        });

        // Tapping the label goes through groups_layout.performClick, so label and layout share one
        // code path; the fitness and challenge labels below do the same.
        groups_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                groups_layout.performClick();

            }
        });

        fitness_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                fragment = new MyFitnessNew();
                Position = 0;
                navigateScreen();
                setButtonsEnable(false,false,false,true,false);
            }
        });

        my_fitness_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

              fitness_layout.performClick();
            }
        });

        leaderboard_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment = new StepLeaderboard();
                Position = 2;
                navigateScreen();
                setButtonsEnable(false,false,true,false,false);
            }
        });

        rewards_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Position = 3;
                fragment = new ChallegeRewardFragment();
                navigateScreen();
                setButtonsEnable(true,false,false,false,false);
            }
        });

        challenge_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Position = 4;
                fragment = new AllChallengesFragment();
                navigateScreen();
                setButtonsEnable(false,false,false,false,true);
            }
        });

        my_challenge_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              challenge_layout.performClick();
            }
        });

        // Opens search mode: the title and search icon are hidden, the field and cancel icon
        // shown, the soft keyboard forced open and focus moved to the field.
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toolbar_title.setVisibility(View.GONE);
                search_field_editT.setVisibility(View.VISIBLE);
                cancelicon.setVisibility(View.VISIBLE);
                searchIcon.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                search_field_editT.requestFocus();
            }
        });
        // Acts only while the groups fragment is shown; navigateScreen makes add_group visible on
        // that tab alone.
        add_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fragment instanceof MyGroup) {
                    ((MyGroup)fragment).creatGroup();
                }
            }
        });


        // Works in two stages. A press while the field holds text only clears it, and the clear
        // fires onTextChanged with an empty query. A press on an empty or hidden field closes
        // search mode, passes "" to the list fragment and hides the keyboard.
        cancelicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (search_field_editT.getVisibility()==View.VISIBLE&&search_field_editT.getText().toString().length()>0) {
                    search_field_editT.setText("");
                }else {
                    toolbar_title.setVisibility(View.VISIBLE);
                    search_field_editT.setVisibility(View.GONE);
                    cancelicon.setVisibility(View.INVISIBLE);
                    searchIcon.setVisibility(View.VISIBLE);
                    if (fragment instanceof StepChallenges)
                        ((StepChallenges)fragment).showSearchedChallenges("");
                    else if (fragment instanceof MyGroup)
                        ((MyGroup)fragment).showSearchedGroups("");
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    // Hiding the keyboard is skipped when no view has focus or the input service
                    // is unavailable.
                    if (getCurrentFocus() != null && inputManager != null)
                        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });


        search_field_editT.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                try {

                    String search_text = search_field_editT.getText().toString();

                    if (search_text.length() > 0) {

                        try {

                            if (fragment instanceof StepChallenges)
                                ((StepChallenges)fragment).showSearchedChallenges(search_text);
                            else if (fragment instanceof MyGroup)
                                ((MyGroup)fragment).showSearchedGroups(search_text);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        if (fragment instanceof StepChallenges)
                            ((StepChallenges)fragment).showSearchedChallenges(search_text);
                        else if (fragment instanceof MyGroup)
                            ((MyGroup)fragment).showSearchedGroups(search_text);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

                try {

                    String search_text = search_field_editT.getText().toString();


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Maps Position to a new fragment instance and tab highlight, commits a replace into
     * R.id.content, then sets the toolbar by fragment type. Each call builds a fresh fragment, so
     * state from the previous instance of that tab is not kept. A Position outside 0–4 keeps the
     * fragment already set.
     */
    private void navigateScreen(){


        if (Position == 0){
            fragment = new MyFitnessNew();
            setButtonsEnable(false,false,false,true,false);
        }
        else if (Position == 1){
            fragment = new MyGroup();
            setButtonsEnable(false,true,false,false,false);
        }
        else if (Position == 2){
            fragment = new StepLeaderboard();
            setButtonsEnable(false,false,true,false,false);
        }
        else if (Position == 3){
            fragment = new ChallegeRewardFragment();
            setButtonsEnable(true,false,false,false,false);
        }

        else if (Position == 4){
            fragment = new AllChallengesFragment();
            setButtonsEnable(false,false,false,false,true);
        }


        // Only reached when Position is outside 0–4 and no fragment was set yet. For example, an
        // intent with Position 7 at creation lands on the fitness tab.
        if (fragment == null){
            fragment = new MyFitnessNew();
            setButtonsEnable(false,false,false,true,false);
        }

        // replace removes whatever fragment the container held. commit schedules the transaction
        // rather than running it at once.
        getFragmentManager().beginTransaction().replace(R.id.content,fragment).commit();
        // Only the fitness tab shows refresh, and only the groups tab shows search and add_group.
        // Every branch hides the search field and cancel icon and shows the title, so switching
        // tabs leaves search mode.
        if (fragment instanceof MyFitnessNew) {
            toolbar_title.setText(getResources().getString(R.string.title_myactivities));
            refreshIcon.setVisibility(View.VISIBLE);
            searchIcon.setVisibility(View.GONE);
            add_group.setVisibility(View.GONE);
            search_field_editT.setVisibility(View.GONE);
            toolbar_title.setVisibility(View.VISIBLE);
            cancelicon.setVisibility(View.INVISIBLE);

        }
        else if (fragment instanceof MyGroup) {
            toolbar_title.setText(getResources().getString(R.string.title_groups));
            refreshIcon.setVisibility(View.GONE);
            searchIcon.setVisibility(View.VISIBLE);
            add_group.setVisibility(View.VISIBLE);
            search_field_editT.setVisibility(View.GONE);
            toolbar_title.setVisibility(View.VISIBLE);
            cancelicon.setVisibility(View.INVISIBLE);

        }
        else if (fragment instanceof StepLeaderboard) {
            toolbar_title.setText(getResources().getString(R.string.title_leaderboard));
            refreshIcon.setVisibility(View.GONE);
            searchIcon.setVisibility(View.GONE);
            add_group.setVisibility(View.GONE);
            search_field_editT.setVisibility(View.GONE);
            toolbar_title.setVisibility(View.VISIBLE);
            cancelicon.setVisibility(View.INVISIBLE);
        }

        else if (fragment instanceof ChallegeRewardFragment) {
            toolbar_title.setText(getResources().getString(R.string.rewards));
            refreshIcon.setVisibility(View.GONE);
            searchIcon.setVisibility(View.GONE);
            add_group.setVisibility(View.GONE);
            search_field_editT.setVisibility(View.GONE);
            toolbar_title.setVisibility(View.VISIBLE);
            cancelicon.setVisibility(View.INVISIBLE);
        }

        else if (fragment instanceof AllChallengesFragment) {
            toolbar_title.setText(getResources().getString(R.string.all_challenges));
            refreshIcon.setVisibility(View.GONE);
            searchIcon.setVisibility(View.GONE);
            add_group.setVisibility(View.GONE);
            search_field_editT.setVisibility(View.GONE);
            toolbar_title.setVisibility(View.VISIBLE);
            cancelicon.setVisibility(View.INVISIBLE);
        }




    }

    /**
     * Syncs steps with the server. onPreExecute runs on the UI thread: it builds the request
     * entity and JSON and shows the progress dialog. doInBackground posts the JSON, parses the
     * reply and stores the results. onPostExecute clears the running flag and dismisses the
     * dialog. The preferences, token and db fields here shadow the activity's fields with the same
     * names.
     */
    public class UpdateCount extends AsyncTask<String, String, String> {
        SharedPreferencesActivity preferencesActivity;
        StepEntity entity = new StepEntity();
        SharedPreferences app_preference=null;
        UserKeyDetails userKeyDetails;
        MedicineMainActivity medicineMainActivity;
        BookMEDSDBHelper db;
        /**
         * result collects the response body line by line, so it starts empty rather than null.
         */
        String result = "",json;

        /**
         * Opens the task's own db helper with the application context, separate from the
         * activity's db.
         */
        public UpdateCount(){
            db = new BookMEDSDBHelper(getApplicationContext());
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            try{
                medicineMainActivity = new MedicineMainActivity();
                userKeyDetails = medicineMainActivity.getTokenFromDb(getApplicationContext());
                preferencesActivity = SharedPreferencesActivity.getInstance(getApplicationContext());
                preferencesActivity.setIsStepBackendCallRunning(true);
                app_preference = getApplicationContext().getSharedPreferences(MyPREFERENCES,MODE_PRIVATE);
                loginType = app_preference.getString("LoginType","email");
                // The user id and password salt come from the stored token. A missing token makes
                // these calls throw, and the catch below runs.
                entity.CustomerId=userKeyDetails.getUserid();
                entity.PasswordSalt=userKeyDetails.getPasswordSalt();
                entity.LoginType=loginType;
                // Reads the day rows using the last-update value stored before this sync. This
                // must happen before that value is overwritten a few lines below.
                entity.DayWiseStepData=db.getStepsWithDate(preferencesActivity.getLastUpdateValue());
                // Today's date is sent as "dd-MMM-yyyy" text, the same pattern updatelocalDb uses
                // to parse each Day back.
                entity.Today = Util.getdateFromMillisTime(String.valueOf(Util.getToday()),"dd-MMM-yyyy");
                entity.IsDaySteps = true;
                // The local total, which the server's TotalCount may only raise.
                localTotalSteps = db.getCurrentSteps();
                pdialogue = new ProgressDialog(StepMainActivity.this);
                pdialogue.setMessage(getResources().getString(R.string.snycingdata));
                pdialogue.show();

                // Replaces the last-update value with today's local step count. On success
                // doInBackground overwrites it again with the server's DailyCount.
                preferencesActivity.setLastUpdateValue(db.getSteps(Util.getToday()));


                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.disableHtmlEscaping();
                json = gsonBuilder.create().toJson(entity);


            }catch (Exception e){
                preferencesActivity.setIsStepBackendCallRunning(false);
                // A failure before the dialog was made leaves nothing to dismiss.
                if (pdialogue != null)
                    pdialogue.dismiss();
                runOnUiThread(new Runnable() {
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
        public String doInBackground(String... params) {

            try {
                URL url = new URL(Steplink+"AddUserStepCount");
                // The running flag is raised in onPreExecute and again just before connecting, so
                // the step service sends nothing while this upload waits. It is cleared on every exit:
                // after the response is read, in the catch block, and again in onPostExecute.
                preferencesActivity.setIsStepBackendCallRunning(true);
                // A POST with output enabled; the JSON is the whole request body.
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");

                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                // The body is encoded as UTF-8. Closing the writer flushes it before the response
                // is requested.
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(json);
                writer.flush();
                writer.close();
                os.close();

                // Blocks until the server answers. Any status other than 200 leaves result empty,
                // so nothing is parsed or stored and onPostExecute only tidies up.
                int responseCode=conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line;
                    // Lines are joined without separators, which is harmless for a JSON body.
                    while ((line=br.readLine()) != null) {
                        result+=line;
                    }
                    br.close();
                }
                else {
                    result="";
                }
                conn.disconnect();
                if (preferencesActivity != null)
                    preferencesActivity.setIsStepBackendCallRunning(false);
                else {
                    preferencesActivity = SharedPreferencesActivity.getInstance(getApplicationContext());
                    preferencesActivity.setIsStepBackendCallRunning(false);
                }
                // isBlank treats null, empty and whitespace-only bodies alike, and all of them
                // skip parsing.
                if (!StringUtils.isBlank(result)) {


                    try {
                        // Any exception from dismissing the dialog is caught here, so parsing and
                        // storing still go ahead.
                        pdialogue.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Gson gson=new Gson();
                    // Gson maps the body into StepCounterResponse. Stored values are written only
                    // when Status matches MedicineMainActivity.Success, compared ignoring case.
                    StepCounterResponse response=gson.fromJson(result,StepCounterResponse.class);

                    if (response.Status.equalsIgnoreCase(MedicineMainActivity.Success)) {
                        SimpleDateFormat sdf = new SimpleDateFormat("d MMM y hh:mm:ss a");
                        gmtTime = sdf.format(new Date());
                        preferencesActivity.setlastStepSync(gmtTime);

                        StepCounterModel model = response.Response.ProfileData;
                        preferencesActivity.setIndonesianAvg((int)model.IndonesianAvg);
                        preferencesActivity.setMyAvg((int) model.AverageCount);
                        preferencesActivity.setIndonesianAvg((int) model.IndonesianAvg);
                        preferencesActivity.setMalaysianAvg((int) model.MalaysianAvg);
                        preferencesActivity.setTarget(model.Target);
                        // The server DateTime is converted by getLocalTimeToShowInFitness before
                        // it is stored.
                        preferencesActivity.setDate(mainActivity.getLocalTimeToShowInFitness(model.DateTime));
                        // This must run before updatelocalDb, which subtracts this stored value
                        // from today's local count.
                        preferencesActivity.setLastUpdateValue((int) model.DailyCount);
                        updatelocalDb(entity, db);

                        // Keeps the larger of the server total and localTotalSteps, so a lower server
                        // figure never lowers the stored total. For example, a server total of
                        // 12000 with localTotalSteps 11500 stores 12000, while 9000 with localTotalSteps
                        // 11500 stores 11500. localTotalSteps is written to the local db either way.
                        if ((int) model.TotalCount > localTotalSteps) {
                            preferencesActivity.setMyTotal((int) model.TotalCount);
                            localTotalSteps=(int) model.TotalCount;
                        }else {
                            preferencesActivity.setMyTotal(localTotalSteps);
                        }
                        db.saveCurrentSteps(localTotalSteps);

                        preferencesActivity.setDailyCount((int)model.DailyCount);

                        // The visibility flag is read on this background thread, but the chart
                        // refresh is posted to the UI thread because views may only be changed
                        // there.
                        if(MyFitnessNew.IsScreenVisible) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The screen may have closed since the check.
                                    if (MyFitnessNew.MyFitness == null)
                                        return;
                                    MyFitnessNew.MyFitness.updateBarChartInternational();
                                    MyFitnessNew.MyFitness.setUpData();
                                }
                            });

                        }

                    }


                }


            } catch(Exception e) {
                // Records the exception message as the result and clears the flag. The inner catch
                // repeats the cleanup in case logging or dismissing throws.
                try{
                    preferencesActivity.setIsStepBackendCallRunning(false);
                    result= e.getMessage();
                    Log.d("SignIn","Error: "+e.getMessage());
                    pdialogue.dismiss();
                }catch(Exception es){
                    preferencesActivity.setIsStepBackendCallRunning(false);
                    pdialogue.dismiss();
                }
            }
            return result;
        }


        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                preferencesActivity.setIsStepBackendCallRunning(false);
                if (pdialogue.isShowing())
                    pdialogue.dismiss();

            } catch (Exception e) {
                e.printStackTrace();
                preferencesActivity.setIsStepBackendCallRunning(false);
            }
        }
    }

    /**
     * Rewrites each day that was uploaded. Today's row gets today's local count and, as its last
     * argument, that count minus the stored last-update value, which after a successful sync is
     * the server's DailyCount. For example, 5000 local steps against a DailyCount of 4200 gives
     * 800. Every other day is rewritten with its stored count and 0.
     */
    private void updatelocalDb(StepEntity request,BookMEDSDBHelper db){
        // Uses the activity's own preferencesActivity field, not UpdateCount's, so it is fetched
        // here when the activity never set it.
        if (preferencesActivity == null)
            preferencesActivity = SharedPreferencesActivity.getInstance(getApplicationContext());
        for (int i=0;i < request.DayWiseStepData.size();i++){
            StepEntity entity = request.DayWiseStepData.get(i);
            // The parsed day is compared with Util.getToday() by exact millisecond value, so only
            // a Day string that parses to that same instant counts as today.
            if(Util.getDateInMillis(entity.Day, "dd-MMM-yyyy") == Util.getToday())
                db.insertDayFromBackup(Util.getDateInMillis(entity.Day, "dd-MMM-yyyy"),db.getSteps(Util.getToday()),true,db.getSteps(Util.getToday()) - preferencesActivity.getLastUpdateValue());
            else
              db.insertDayFromBackup(Util.getDateInMillis(entity.Day, "dd-MMM-yyyy"),db.getSteps(Util.getDateInMillis(entity.Day, "dd-MMM-yyyy")),true,0);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.medicine, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's home button is handled the same way as the back key.
        if (id == android.R.id.home){
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Does not call super.onBackPressed(), so back does not finish this activity here; it only
     * starts HomeScreen.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this,HomeScreen.class);
        startActivity(intent);
    }


    /**
     * Highlights one tab: it gets the stroked background and pink text, and the other four get the
     * plain background and white text. The flags are tested in parameter order, so the first true
     * one wins, and all-false changes nothing. The parameter order differs from Position, so the
     * fitness tab (Position 0) passes true fourth.
     */
    public void setButtonsEnable(boolean rewards, boolean groups, boolean leaderboard, boolean fitness, boolean challenge){
        if (rewards){

            rewards_layout.setBackgroundResource(R.drawable.gradient_bg_corner_stroke);
            leaderboard_layout.setBackgroundResource(R.drawable.gradient_bg_corner);
            groups_layout.setBackgroundResource(R.drawable.gradient_bg_corner);
            fitness_layout.setBackgroundResource(R.drawable.gradient_bg_corner);

            my_fitness_tv.setTextColor(getResources().getColor(R.color.white));
            groups_tv.setTextColor(getResources().getColor(R.color.white));
            leaderboard_tv.setTextColor(getResources().getColor(R.color.white));
            rewards_tv.setTextColor(getResources().getColor(R.color.appthemePinkMixed));

            challenge_layout.setBackgroundResource(R.drawable.gradient_bg_corner);
            my_challenge_tv.setTextColor(getResources().getColor(R.color.white));


        }else if (groups){

            rewards_layout.setBackgroundResource(R.drawable.gradient_bg_corner);
            leaderboard_layout.setBackgroundResource(R.drawable.gradient_bg_corner);
            groups_layout.setBackgroundResource(R.drawable.gradient_bg_corner_stroke);
            fitness_layout.setBackgroundResource(R.drawable.gradient_bg_corner);

            my_fitness_tv.setTextColor(getResources().getColor(R.color.white));
            groups_tv.setTextColor(getResources().getColor(R.color.appthemePinkMixed));
            leaderboard_tv.setTextColor(getResources().getColor(R.color.white));
            rewards_tv.setTextColor(getResources().getColor(R.color.white));

            challenge_layout.setBackgroundResource(R.drawable.gradient_bg_corner);
            my_challenge_tv.setTextColor(getResources().getColor(R.color.white));

        }
        else if (leaderboard){

            rewards_layout.setBackgroundResource(R.drawable.gradient_bg_corner);
            leaderboard_layout.setBackgroundResource(R.drawable.gradient_bg_corner_stroke);
            groups_layout.setBackgroundResource(R.drawable.gradient_bg_corner);
            fitness_layout.setBackgroundResource(R.drawable.gradient_bg_corner);

            my_fitness_tv.setTextColor(getResources().getColor(R.color.white));
            groups_tv.setTextColor(getResources().getColor(R.color.white));
            leaderboard_tv.setTextColor(getResources().getColor(R.color.appthemePinkMixed));
            rewards_tv.setTextColor(getResources().getColor(R.color.white));

            challenge_layout.setBackgroundResource(R.drawable.gradient_bg_corner);
            my_challenge_tv.setTextColor(getResources().getColor(R.color.white));


        }
        else if (fitness){

            rewards_layout.setBackgroundResource(R.drawable.gradient_bg_corner);
            leaderboard_layout.setBackgroundResource(R.drawable.gradient_bg_corner);
            groups_layout.setBackgroundResource(R.drawable.gradient_bg_corner);
            fitness_layout.setBackgroundResource(R.drawable.gradient_bg_corner_stroke);

            my_fitness_tv.setTextColor(getResources().getColor(R.color.appthemePinkMixed));
            groups_tv.setTextColor(getResources().getColor(R.color.white));
            leaderboard_tv.setTextColor(getResources().getColor(R.color.white));
            rewards_tv.setTextColor(getResources().getColor(R.color.white));

            challenge_layout.setBackgroundResource(R.drawable.gradient_bg_corner);
            my_challenge_tv.setTextColor(getResources().getColor(R.color.white));

        }
        else if (challenge){

            rewards_layout.setBackgroundResource(R.drawable.gradient_bg_corner);
            leaderboard_layout.setBackgroundResource(R.drawable.gradient_bg_corner);
            groups_layout.setBackgroundResource(R.drawable.gradient_bg_corner);
            fitness_layout.setBackgroundResource(R.drawable.gradient_bg_corner);
            challenge_layout.setBackgroundResource(R.drawable.gradient_bg_corner_stroke);
            my_challenge_tv.setTextColor(getResources().getColor(R.color.appthemePinkMixed));


            my_fitness_tv.setTextColor(getResources().getColor(R.color.white));
            groups_tv.setTextColor(getResources().getColor(R.color.white));
            leaderboard_tv.setTextColor(getResources().getColor(R.color.white));
            rewards_tv.setTextColor(getResources().getColor(R.color.white));



        }

    }

}
