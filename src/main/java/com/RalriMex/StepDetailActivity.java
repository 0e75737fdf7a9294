/*
 * Shows a daily activity screen: step, calorie and distance totals read from Google Fit for a
 * chosen day, plus a body-mass index card built from the stored user's height and weight. onCreate
 * wires the views, prepares the subscription callback, then builds and connects a Google API
 * client. Once connected, the client subscribes to recording of the three data types and fetches
 * today's totals. Picking a day in the horizontal calendar turns that day into one 24-hour read
 * request. Three AsyncTasks run the request in a fixed chain (steps, then calories, then
 * distance), each writing its own text view on the UI thread.
 */
package com.RalriMex;

import Utils.BookMEDSDBHelper;

import android.annotation.SuppressLint;
import android.content.IntentSender;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;

import com.RalriMex.customCalendar.DayDateMonthYearModel;
import com.RalriMex.customCalendar.HorizontalCalendarListener;
import com.RalriMex.customCalendar.HorizontalCalendarView;
import com.RalriMex.model.UserKeyDetails;
import com.RalriMex.pedeometer.CircleTransformGlide;
import com.RalriMex.pedeometer.SharedPreferencesActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessStatusCodes;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

/**
 * The connection and calendar interfaces are implemented here, but the activity's own connection
 * methods are empty. The working connection handlers are the anonymous ones given to the client
 * builder, and the calendar reaches this class through newDateSelected.
 */
public class StepDetailActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, HorizontalCalendarListener {

    /**
     * Declared but not read anywhere in this class.
     */
    private static final String AUTH_PENDING = "auth_state_pending";
    /**
     * Request code passed to startResolutionForResult when the Fit connection failure has a
     * resolution the user can complete.
     */
    private static final int REQUEST_OAUTH = 1;
    /**
     * Guards the resolution flow so a second connection failure does not start another resolution
     * screen while one is already open; nothing in this class sets it back to false.
     */
    private boolean authInProgress = false;
    /**
     * Created once in getGoofleFitData; every Fit read and subscription in this class goes through
     * it, and fetchUserGoogleFitData does nothing until it is connected.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Shared by all three Recording API subscriptions; initCallbacks must assign it before the
     * client connects, or the subscriptions would get a null callback.
     */
    private ResultCallback<Status> mSubscribeResultCallback;
    ImageView imageView_step;
    public HorizontalCalendarView horizontalCalendarView;
    private TextView datePickerTextView;
    public ImageView arrow;
    public LinearLayout date_picker_button;
    /**
     * Holds the most recent day request built by fetchUserGoogleFitData; the same object is handed
     * along all three fetch tasks.
     */
    private DataReadRequest readRequest;
    private DataReadRequest readRequestDistance;
    RelativeLayout back_layout, bmi_circle_layout;
    /**
     * Filled by calculatebmi only when the stored value is not blank; otherwise it keeps the field
     * default of 0.
     */
    private double valueweight;
    private double valueheight;
    private BookMEDSDBHelper dbHelper;
    private MedicineMainActivity mainActivity;
    private TextView step_count_today, bodymass_index_status, tv_weight, today_step_calories, today_step_km, today_date_step;
    /**
     * BMI rounded to one decimal, which decides the category branch in calculatebmi.
     */
    private double bmi;
    int conditionColor;
    UserKeyDetails userKeyDetails;
    CardView card_bmi;
    SharedPreferencesActivity sharedPreferencesActivity;

    /**
     * Parses the "yyyy-MM-dd" strings that fetchUserGoogleFitData receives; it is assigned in
     * onCreate only after setCurrentDate, which uses the other formats.
     */
    private SimpleDateFormat originalFormat;
    /**
     * Short "day, month" form used for the date picker subtitle; English locale keeps month names
     * the same on every device.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd, MMM", Locale.ENGLISH);
    private SimpleDateFormat dateFormatYear = new SimpleDateFormat("dd, MMM yyyy", Locale.ENGLISH);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // All setup runs inside one try block, so an exception at any step (for example a null
            // userKeyDetails) skips every later step, including the BMI card.
            setContentView(R.layout.activity_step_detail);
            dbHelper = new BookMEDSDBHelper(getApplicationContext());
            // The instance is used only to call getTokenFromDb for the stored user record.
            mainActivity = new MedicineMainActivity();
            card_bmi = findViewById(R.id.card_bmi);
            horizontalCalendarView = findViewById(R.id.horizontalCalendarView);
            date_picker_button = findViewById(R.id.date_picker_button);
            back_layout = findViewById(R.id.back_layout);
            bmi_circle_layout = findViewById(R.id.bmi_circle_layout);
            step_count_today = findViewById(R.id.step_count_today);
            imageView_step = findViewById(R.id.imageView_step);
            arrow = findViewById(R.id.date_picker_arrow);
            bodymass_index_status = findViewById(R.id.bodymass_index_status);
            tv_weight = findViewById(R.id.tv_weight);
            today_step_calories = findViewById(R.id.today_step_calories);
            today_step_km = findViewById(R.id.today_step_km);
            today_date_step = findViewById(R.id.today_date_step);
            datePickerTextView = findViewById(R.id.date_picker_text_view);

            horizontalCalendarView.setContext(StepDetailActivity.this, false);
            // The returned record supplies the profile picture, height and weight used later in
            // this method and in calculatebmi.
            userKeyDetails = mainActivity.getTokenFromDb(getApplicationContext());
            sharedPreferencesActivity = new SharedPreferencesActivity(getApplicationContext());
             /*This is only current date */
            setCurrentDate(new Date());
            originalFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            // Only a non-empty picture path is loaded; Glide crops it to a circle and falls back
            // to the default user drawable on a load error.
            if (userKeyDetails.getprofilePicture() != null && !userKeyDetails.getprofilePicture().equalsIgnoreCase("")) {
                Glide.with(getApplicationContext()).load(userKeyDetails.getprofilePicture()).transform(new CircleTransformGlide(getApplicationContext())).error(R.drawable.user).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView_step);
            }
            back_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            // The toggle button starts hidden with the calendar shown, so the click listener below
            // only takes effect if something makes the button visible.
            date_picker_button.setVisibility(View.GONE);
            horizontalCalendarView.setVisibility(View.VISIBLE);

            date_picker_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Hiding the calendar turns the arrow 180 degrees and showing it turns the
                        // arrow back to 0, so the arrow always reflects the calendar's state.
                        if (horizontalCalendarView.getVisibility() == View.VISIBLE) {
                            horizontalCalendarView.setVisibility(View.GONE);
                            ViewCompat.animate(arrow).rotation(180).start();
                        } else {
                            horizontalCalendarView.setVisibility(View.VISIBLE);
                            ViewCompat.animate(arrow).rotation(0).start();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            try {
                // The heading uses the device's default locale, unlike the English-only subtitle
                // formats.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy");
                String date = simpleDateFormat.format(Calendar.getInstance().getTime());
                today_date_step.setText("" + date);
                try {
                    // Must run before getGoofleFitData so the subscription callback exists when
                    // onConnected subscribes.
                    initCallbacks();
                    // On a freshly created activity the field is still null, so the client is
                    // built and connected here.
                    if (mGoogleApiClient == null) {
                        getGoofleFitData();
                    }
                    // Reached only if callback setup and client creation did not throw.
                    sharedPreferencesActivity.setStepData(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            calculatebmi();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Create a Callback for Recording API
    @SuppressLint("LongLogTag")
    private void initCallbacks() {
        mSubscribeResultCallback = new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                if (status.isSuccess()) {
                    if (status.getStatusCode() == FitnessStatusCodes.SUCCESS_ALREADY_SUBSCRIBED) {
                        Log.e("RecordingAPI", "Already subscribed to the Recording API");
                    } else {
                        Log.e("RecordingAPI", "Subscribed to the Recording API");
                    }
                }
            }
        };
    }


    /**
     * Computes BMI from the stored height and weight and shows the coloured category card. The
     * formula, with weight presumably in kilograms and height in centimetres, is 10000 × weight /
     * height²; for example weight 70 and height 175 give 700000 / 30625 ≈ 22.857.
     */
    private void calculatebmi() {
        try {
            if (!StringUtils.isBlank(userKeyDetails.getBmiheight()))
                valueheight = Double.parseDouble((userKeyDetails.getBmiheight()));
            if (!StringUtils.isBlank(userKeyDetails.getBmiweight()))
                valueweight = Double.parseDouble((userKeyDetails.getBmiweight()));

            bmi = 10000.0 * valueweight / (valueheight * valueheight);
            String value = String.valueOf(bmi);
            if (value.contains(",")) {
                value = value.replace(",", ".");
            }
            // Rounds to one decimal, so 22.857 becomes "22.9". Because the ranges below are
            // checked on the rounded value, no one-decimal value falls between them; 24.95 rounds
            // to 25.0, for example.
            String updated_bmi = String.format("%.1f", Double.parseDouble(value));

            // String.format uses the default locale, which may write a comma as the decimal
            // separator; changing it to a dot lets parseDouble read the value back.
            if (updated_bmi.contains(",")) {
                updated_bmi = updated_bmi.replace(",", ".");
            }
            bmi = Double.parseDouble(updated_bmi);
            // A BMI of exactly 0, which happens when the weight is blank or zero with a nonzero
            // height, hides the BMI card, as does an infinite or undefined BMI from a zero height.
            if (bmi != 0.0 && !Double.isInfinite(bmi) && !Double.isNaN(bmi)) {
                tv_weight.setText(Double.toString(bmi));
                // Exactly 18.5 lands here, not in the normal range, because this branch is tested
                // first.
                if (bmi <= 18.5) {
                    conditionColor = Color.parseColor("#7657fd");
                    card_bmi.setVisibility(View.VISIBLE);
                    bmi_circle_layout.setBackgroundResource(R.drawable.image_border_under_weight);
                    tv_weight.setTextColor(Color.parseColor("#b159f4"));
                    bodymass_index_status.setText(getResources().getString(R.string.underweight));
                } else if (bmi >= 18.5 && bmi <= 24.9) {
                    conditionColor = Color.parseColor("#0ba31a");
                    card_bmi.setVisibility(View.VISIBLE);
                    bmi_circle_layout.setBackgroundResource(R.drawable.image_border_normal);
                    tv_weight.setTextColor(Color.parseColor("#1cc800"));
                    bodymass_index_status.setText(getResources().getString(R.string.normal));
                } else if (bmi >= 25 && bmi <= 29.9) {
                    conditionColor = Color.parseColor("#e3ff00");
                    card_bmi.setVisibility(View.VISIBLE);
                    bmi_circle_layout.setBackgroundResource(R.drawable.image_border_over_weight);
                    tv_weight.setTextColor(Color.parseColor("#f44320"));
                    bodymass_index_status.setText(getResources().getString(R.string.overweight));
                } else if (bmi >= 30 && bmi <= 39.9) {
                    conditionColor = Color.parseColor("#e3ff00");
                    card_bmi.setVisibility(View.VISIBLE);
                    bmi_circle_layout.setBackgroundResource(R.drawable.image_border_obese);
                    tv_weight.setTextColor(Color.parseColor("#A30000"));
                    // The obese labels are fixed English text, while the three lower categories
                    // come from string resources.
                    bodymass_index_status.setText("Obese");
                } else if (bmi >= 40) {
                    conditionColor = Color.parseColor("#e3ff00");
                    card_bmi.setVisibility(View.VISIBLE);
                    bmi_circle_layout.setBackgroundResource(R.drawable.image_border_obese);
                    tv_weight.setTextColor(Color.parseColor("#A30000"));
                    bodymass_index_status.setText("Extreme Obese");
                }

            } else {
                card_bmi.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // A non-numeric height or weight makes parseDouble throw, and the card is hidden the
            // same way as for a zero or undefined BMI.
            card_bmi.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }


    /**
     * Shows the given date in the date picker subtitle.
     *
     * @param currentDate date selected
     */
    public void setCurrentDate(Date currentDate) {
        // Used only for today's date in onCreate; dates picked later are written by
        // newDateSelected directly.
        setSubtitle(dateFormat.format(currentDate));
    }

    public void setSubtitle(String subtitle) {
        datePickerTextView.setText(subtitle);
    }

    public void getGoofleFitData() {
        // Builds a client with the History, Recording, Sensors and Config APIs and read-write
        // scopes for activity and location data on the default account. enableAutoManage ties the
        // client's connection to this activity's lifecycle.
        mGoogleApiClient = new GoogleApiClient.Builder(StepDetailActivity.this)
                .addApi(Fitness.HISTORY_API)
                .addApi(Fitness.RECORDING_API)
                .addApi(Fitness.SENSORS_API)
                .addApi(Fitness.CONFIG_API)
                .addScope(new Scope(Scopes.FITNESS_ACTIVITY_READ_WRITE))
                .addScope(new Scope(Scopes.FITNESS_LOCATION_READ_WRITE))
                .enableAutoManage(StepDetailActivity.this, 0, StepDetailActivity.this)
                .useDefaultAccount()
                .addConnectionCallbacks(
                        new GoogleApiClient.ConnectionCallbacks() {
                            @Override
                            public void onConnected(Bundle bundle) {
                                try {
                                    //SubscribeToSensor
                                    Fitness.RecordingApi.subscribe(mGoogleApiClient, DataType.TYPE_STEP_COUNT_DELTA)
                                            .setResultCallback(mSubscribeResultCallback);
                                    //SubscribetoCalori
                                    Fitness.RecordingApi.subscribe(mGoogleApiClient, DataType.TYPE_CALORIES_EXPENDED)
                                            .setResultCallback(mSubscribeResultCallback);
                                    //SubscribetoDistance
                                    Fitness.RecordingApi.subscribe(mGoogleApiClient, DataType.TYPE_DISTANCE_DELTA)
                                            .setResultCallback(mSubscribeResultCallback);

                                    // read today's google fit data
                                    Date currentDate = Calendar.getInstance().getTime();
                                    // Today is formatted as "yyyy-MM-dd" so it goes through the
                                    // same parsing path as dates picked in the calendar.
                                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                                    String currentDateString = format.format(currentDate);
                                    fetchUserGoogleFitData(currentDateString);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onConnectionSuspended(int i) {

                            }
                        }
                )
                .addOnConnectionFailedListener(
                        new GoogleApiClient.OnConnectionFailedListener() {
                            @Override
                            public void onConnectionFailed(@NonNull ConnectionResult result) {

                                // Without a resolution, Play Services shows its own error dialog
                                // and no retry is made.
                                if (!result.hasResolution()) {
                                    // show the localized error dialog
                                    GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), StepDetailActivity.this, 0).show();
                                    return;
                                } else if (!authInProgress) {
                                    try {
                                        // Set before starting the resolution so a repeated failure
                                        // during that flow is ignored.
                                        authInProgress = true;
                                        result.startResolutionForResult(StepDetailActivity.this, REQUEST_OAUTH);
                                    } catch (IntentSender.SendIntentException e) {

                                    }
                                }
                            }
                        }
                )
                .build();
        mGoogleApiClient.connect();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Reconnects an existing client when the activity returns to the foreground; the first
        // connect is made in getGoofleFitData.
        if (null != mGoogleApiClient) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void newDateSelected(DayDateMonthYearModel date_modal) {
        try {
            // The picked day is shown in two forms: "date, month" in the picker subtitle and
            // "date, month year" in the heading.
            String date_string = date_modal.date + ", " + date_modal.month;
            String date_string_full = date_modal.date + ", " + date_modal.month + " " + date_modal.year;
            datePickerTextView.setText("" + date_string);
            today_date_step.setText("" + date_string_full);
            // The numeric parts are joined as year-month-day without padding; the "yyyy-MM-dd"
            // parser still reads single-digit month or day values.
            String current_date = date_modal.year + "-" + date_modal.monthNumeric + "-" + date_modal.date;
            fetchUserGoogleFitData(current_date);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void updateMonthOnScroll(DayDateMonthYearModel model) {

    }


    /**
     * Converts a "yyyy-MM-dd" day string into a one-day read request and starts the fetch chain.
     * It does nothing but log while the client is missing, disconnected or lacking the History
     * API, so a day picked before the first connection shows no data.
     */
    public void fetchUserGoogleFitData(String current_date) {
        if (null != mGoogleApiClient
                && mGoogleApiClient.isConnected()
                && mGoogleApiClient.hasConnectedApi(Fitness.HISTORY_API)) {


            Date fday_current_date = null;
            try {
                // A parse failure is swallowed and leaves the date null.
                fday_current_date = originalFormat.parse(current_date);

            } catch (Exception e) {

            }


            Calendar cal = Calendar.getInstance();
            try {
                // A null date makes setTime throw, so an unreadable string falls back to today's
                // date.
                cal.setTime(fday_current_date);
            } catch (Exception e) {
                cal.setTime(new Date());
            }

            int year_final = cal.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, and queryDateFitnessData sets it back with the same
            // numbering, so no offset is applied.
            int month_final = cal.get(Calendar.MONTH);
            int date_final = cal.get(Calendar.DATE);

            readRequest = queryDateFitnessData(year_final, month_final, date_final);
            // Only the step task is started here; it starts the calorie task, which in turn starts
            // the distance task.
            new FetchStepsAsync().execute(readRequest);
            Log.d("HistoryAPI", "Connected");

        } else {
            Log.d("HistoryAPI", "Not connected");
        }
    }

    /**
     * Reads the day request on a background thread, waiting up to one minute, and totals steps
     * from the data sets whose type name is the step count delta. It then starts FetchCalorieAsync
     * with the same request, whether or not the read succeeded.
     */
    private class FetchStepsAsync extends AsyncTask<Object, Object, Integer> {

        protected Integer doInBackground(Object... params) {
            int total = 0;
            try {
                DataReadResult dataReadResult =
                        Fitness.HistoryApi.readData(mGoogleApiClient, (DataReadRequest) params[0]).await(1, TimeUnit.MINUTES);

                if (dataReadResult.getBuckets().size() > 0) {

                    for (Bucket bucket : dataReadResult.getBuckets()) {

                        List<DataSet> dataSets = bucket.getDataSets();
                        for (DataSet dataSet : dataSets) {

                            if (dataSet.getDataType().getName().equals("com.google.step_count.delta")) {
                                if (dataSet.getDataPoints().size() > 0) {
                                    // Only the first data point of each matching data set is
                                    // added; with one aggregated 24-hour bucket that point carries
                                    // the day's total.
                                    total = total
                                            + dataSet.getDataPoints().get(0).getValue(Field.FIELD_STEPS)
                                            .asInt();
                                }
                            }

                        }


                    }

                }
                final float finalTotal = total;

                // Views can only be changed on the UI thread, so the total is posted there rather
                // than set from doInBackground.
                StepDetailActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        step_count_today.setText("" + finalTotal);
                    }
                });
                new FetchCalorieAsync().execute(params[0]);

            } catch (Exception e) {

                e.printStackTrace();
                // Starting the calorie task on failure as well keeps the calorie and distance
                // views updating after a failed step read.
                new FetchCalorieAsync().execute(params[0]);
            }
            return total;
        }

        @Override
        protected void onPostExecute(Integer total) {
            super.onPostExecute(total);
            Log.i("MainActivity Steps", "Total steps: " + total);
        }
    }

    /**
     * Last task in the chain: sums the distance deltas for the day and shows them in kilometres.
     * Nothing is chained after it.
     */
    private class FetchDistanceAsync extends AsyncTask<Object, Object, Float> {

        protected Float doInBackground(Object... params) {
            float total = 0;
            try {
                DataReadResult dataReadResult =
                        Fitness.HistoryApi.readData(mGoogleApiClient, (DataReadRequest) params[0]).await(1, TimeUnit.MINUTES);

                if (dataReadResult.getBuckets().size() > 0) {

                    for (Bucket bucket : dataReadResult.getBuckets()) {

                        List<DataSet> dataSets = bucket.getDataSets();
                        for (DataSet dataSet : dataSets) {

                            if (dataSet.getDataType().getName().equals("com.google.distance.delta")) {
                                if (dataSet.getDataPoints().size() > 0) {
                                    total = total
                                            + dataSet.getDataPoints().get(0).getValue(Field.FIELD_DISTANCE)
                                            .asFloat();
                                }
                            }

                        }


                    }

                }
                final float finalTotal = total;

                StepDetailActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        DecimalFormat precision = new DecimalFormat("##.##");
                        // Google Fit reports distance in metres; dividing by 1000 gives
                        // kilometres, and "##.##" keeps at most two decimals, so 1234.5 m shows as
                        // 1.23.
                        today_step_km.setText("" + precision.format(Float.valueOf((float) (finalTotal / 1000.0))));
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
            return total;
        }

        @Override
        protected void onPostExecute(Float total) {
            super.onPostExecute(total);
            Log.i("MainActivity Steps", "Total calories: " + total);
        }
    }

    /**
     * Middle task in the chain: sums the day's calories, shows them, then starts
     * FetchDistanceAsync with the same request, on success or failure.
     */
    private class FetchCalorieAsync extends AsyncTask<Object, Object, Float> {

        protected Float doInBackground(Object... params) {
            float total = 0;
            try {
                DataReadResult dataReadResult =
                        Fitness.HistoryApi.readData(mGoogleApiClient, (DataReadRequest) params[0]).await(1, TimeUnit.MINUTES);

                if (dataReadResult.getBuckets().size() > 0) {

                    for (Bucket bucket : dataReadResult.getBuckets()) {

                        List<DataSet> dataSets = bucket.getDataSets();
                        for (DataSet dataSet : dataSets) {

                            if (dataSet.getDataType().getName().equals("com.google.calories.expended")) {
                                if (dataSet.getDataPoints().size() > 0) {
                                    total = total
                                            + dataSet.getDataPoints().get(0).getValue(Field.FIELD_CALORIES)
                                            .asFloat();
                                }
                            }

                        }


                    }

                }
                final float finalTotal = total;

                StepDetailActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // The cast truncates rather than rounds, so 152.8 calories shows as 152.
                        today_step_calories.setText("" + (int) finalTotal);
                    }
                });
                new FetchDistanceAsync().execute(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
                new FetchDistanceAsync().execute(params[0]);
            }
            return total;
        }

        @Override
        protected void onPostExecute(Float total) {
            super.onPostExecute(total);
            Log.i("MainActivity Steps", "Total calories: " + total);
        }
    }


    @NonNull
    private DataReadRequest queryDateFitnessData(int year, int month, int date) {

        // Begin by creating the query.
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DATE, date);
        // The end of the day is set first; the same calendar is then moved back to midnight, so
        // both times fall on the same day.
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        long endTime = calendar.getTimeInMillis();

        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long startTime = calendar.getTimeInMillis();

        // Steps are read from Google Play services' derived estimated_steps stream, while
        // distance, calories and activity segments use their default data types.
        DataSource readDataSource = new DataSource.Builder()
                .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                .setType(DataSource.TYPE_DERIVED)
                .setStreamName("estimated_steps")
                .setAppPackageName("com.google.android.gms")
                .build();
        return new DataReadRequest.Builder()
                .aggregate(readDataSource, DataType.AGGREGATE_STEP_COUNT_DELTA)
                .aggregate(DataType.TYPE_DISTANCE_DELTA, DataType.AGGREGATE_DISTANCE_DELTA)
                .aggregate(DataType.TYPE_CALORIES_EXPENDED, DataType.AGGREGATE_CALORIES_EXPENDED)
                .aggregate(DataType.TYPE_ACTIVITY_SEGMENT, DataType.AGGREGATE_ACTIVITY_SUMMARY)
                .bucketByTime(24, TimeUnit.HOURS)
                .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                .build();
    }
}
