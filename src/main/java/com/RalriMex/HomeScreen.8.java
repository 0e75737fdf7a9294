package com.RalriMex;

import Utils.BookMEDSDBHelper;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.RalriMex.model.CategoryHomeScreenEntity;
import com.RalriMex.model.ManufacturersModel;
import com.RalriMex.pedeometer.SharedPreferencesActivity;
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
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DailyTotalResult;
import com.google.android.gms.fitness.result.DataReadResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rx2androidnetworking.Rx2AndroidNetworking;
import com.squareup.picasso.Picasso;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Home screen that shows today's Google Fit steps, calories and distance, plus a strip of
 * manufacturer brands.
 */
public class HomeScreen extends AppCompatActivity implements SensorEventListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    static int i;
    ProgressDialog progressDialog;
    LinearLayout brand_to_shop_layout, brand_to_shop_linear;
    Gson gson;




    ArrayList<CategoryHomeScreenEntity> HealthIssuesHomeScreenEntities = new ArrayList<>();
    Intent intent;


    private BookMEDSDBHelper dbHelper;
    private GoogleApiClient mGoogleApiClient;
    private TextView today_step_km;
    private TextView today_step_calories;
    private TextView step_count_today;
    private SimpleDateFormat originalFormat;
    private boolean authInProgress = false;
    private ResultCallback<Status> mSubscribeResultCallback;
    private DataReadRequest readRequest;
    SharedPreferencesActivity preferencesActivity;

    /**
     * Builds a Fitness client tied to this activity through enableAutoManage. On connect it
     * subscribes to recording and then reads today's totals.
     */
    public void getGoofleFitData()
    {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Fitness.HISTORY_API)
                .addApi(Fitness.RECORDING_API)
                .addApi(Fitness.SENSORS_API)
                .addApi(Fitness.CONFIG_API)
                .addScope(new Scope(Scopes.FITNESS_ACTIVITY_WRITE))
                .addScope(new Scope(Scopes.FITNESS_LOCATION_WRITE))
                .enableAutoManage(this, 0, this)
                .useDefaultAccount()
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

                    @Override
                    public void onConnected(Bundle bundle) {
                        try {
                            // Recording subscriptions make Google Fit collect these types so that
                            // later history reads have data. All three subscriptions report to the
                            // same callback.
                            Fitness.RecordingApi.subscribe(mGoogleApiClient, DataType.TYPE_STEP_COUNT_DELTA)
                                    .setResultCallback(mSubscribeResultCallback);
                            Fitness.RecordingApi.subscribe(mGoogleApiClient, DataType.TYPE_CALORIES_EXPENDED)
                                    .setResultCallback(mSubscribeResultCallback);
                            Fitness.RecordingApi.subscribe(mGoogleApiClient, DataType.TYPE_DISTANCE_DELTA)
                                    .setResultCallback(mSubscribeResultCallback);
                            // Today's date in "yyyy-MM-dd" form. fetchUserGoogleFitData parses it
                            // again and uses the current date if parsing fails.
                            Date today = Calendar.getInstance().getTime();
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                            String todayDate = formatter.format(today);

                            HomeScreen.this.fetchUserGoogleFitData(todayDate);

                         } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onConnectionSuspended(int i) {

                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {

                    @Override
                    public void onConnectionFailed(ConnectionResult result) {
                        // With no resolution available, only an error dialog is shown and no
                        // sign-in is attempted.
                        if (!result.hasResolution()) {
                            GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(),
                                    HomeScreen.this, 0).show();
                            return;
                        }
                        // Missing OAuth permissions are resolved with request code 10. The general
                        // resolution below can still run afterwards with request code 1.
                        if (result.getErrorCode() == FitnessStatusCodes.NEEDS_OAUTH_PERMISSIONS) {
                            try {
                                result.startResolutionForResult(HomeScreen. this, 10);
                            } catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                            }
                        }
                        // authInProgress keeps repeated failure callbacks from starting another
                        // resolution. Nothing here sets it back to false, so this path runs at
                        // most once per activity instance.
                        if (!authInProgress) {
                            try {
                                authInProgress = true;
                                result.startResolutionForResult(HomeScreen.this, 1);
                            } catch (IntentSender.SendIntentException e) {
                            }
                        }
                    }
                })
                .build();
        mGoogleApiClient.connect();
    }


    //Fetch Steps
    public void FetchSteps() {
        try {
            // await blocks the calling thread for up to 30 seconds, so this must be called off the
            // main thread.
            DailyTotalResult result = Fitness.HistoryApi.readDailyTotal(mGoogleApiClient, DataType.TYPE_STEP_COUNT_DELTA).await(30, TimeUnit.SECONDS);
            if (result.getStatus().isSuccess()) {
                DataSet totalSet = result.getTotal();
                long total = 0;
                if (totalSet != null) {
                    // An empty data set counts as 0. Otherwise the first data point holds the
                    // day's total.
                    total = totalSet.isEmpty()
                            ? 0
                            : totalSet.getDataPoints().get(0).getValue(Field.FIELD_STEPS)
                            .asInt();

                    step_count_today.setText(total+"");
                }
            } else {
                Log.w("MainActivity Steps", "There was a problem getting the step count.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void FetchCalories()
    {
        try {
            // Same pattern as FetchSteps, using the calories type and field.
            DailyTotalResult result = Fitness.HistoryApi.readDailyTotal(mGoogleApiClient, DataType.TYPE_CALORIES_EXPENDED).await(30, TimeUnit.SECONDS);
            if (result.getStatus().isSuccess()) {
                DataSet totalSet = result.getTotal();
                long total = 0;
                if (totalSet != null) {
                    total = totalSet.isEmpty()
                            ? 0
                            : totalSet.getDataPoints().get(0).getValue(Field.FIELD_CALORIES)
                            .asInt();

                    today_step_calories.setText(total+"");
                }
            } else {
                Log.w("MainActivity Steps", "There was a problem getting the calories.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void FetchDistance()
    {
        try {
            // Same pattern as FetchSteps, using the cumulative distance type.
            DailyTotalResult result = Fitness.HistoryApi.readDailyTotal(mGoogleApiClient, DataType.TYPE_DISTANCE_CUMULATIVE).await(30, TimeUnit.SECONDS);
            if (result.getStatus().isSuccess()) {
                DataSet totalSet = result.getTotal();
                long total = 0;
                if (totalSet != null) {
                    total = totalSet.isEmpty()
                            ? 0
                            : totalSet.getDataPoints().get(0).getValue(Field.FIELD_DISTANCE)
                            .asInt();

                    today_step_km.setText(total+"");
                }
            } else {
                Log.w("MainActivity Steps", "There was a problem getting the calories.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void fetchUserGoogleFitData(String start_date) {

        // Reads are attempted only when the client exists, is connected and has the History API.
        // Otherwise the call only logs.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected() && mGoogleApiClient.hasConnectedApi(Fitness.HISTORY_API)) {
            Date startDate = null;

            try {
                // A parse failure leaves startDate null. Calendar.setTime(null) then throws, and
                // the catch below falls back to the current date.
                startDate = originalFormat.parse(start_date);
            } catch (Exception ex) {
            }
            Calendar cal = Calendar.getInstance();

            try {
                cal.setTime(startDate);
            } catch (Exception ex) {
                cal.setTime(new Date());
            }
            // Calendar.MONTH is zero-based and goes straight back into cal.set(Calendar.MONTH) in
            // queryDateFitnessData, so no adjustment is needed.
            readRequest = queryDateFitnessData(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));

            // Starts the chain steps, then calories, then distance. Each task starts the next one
            // from its background thread.
            new  FetchStepsAsync().execute();
            Log.d("HistoryAPI", "Connected");
        } else {
            Log.d("HistoryAPI", "Not connected");
        }
    }
    /**
     * Builds a request for one local calendar day. The end time 23:59:59.999 is set first, then
     * the same calendar is reset to 00:00:00.000, so both times fall on the same date. On a
     * 24-hour day the span is 86,399,999 ms, so bucketByTime of one day gives a single bucket.
     */
    private DataReadRequest queryDateFitnessData(int year, int month, int dayOfMonth) {
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        // End of the given day
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        long endTime = cal.getTimeInMillis();

        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long startTime = cal.getTimeInMillis();


        // Steps are aggregated from the derived "estimated_steps" stream published by the Google
        // Play services package, not from the raw step delta type.
        DataSource device_source = new DataSource.Builder()
                .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                .setType(DataSource.TYPE_DERIVED)
                .setStreamName("estimated_steps")
                .setAppPackageName("com.google.android.gms")
                .build();


        // This one request is reused by all three fetch tasks. Each task picks its own data type
        // out of the returned buckets.
        DataReadRequest.Builder builder = new DataReadRequest.Builder()
                .aggregate(device_source, DataType.AGGREGATE_STEP_COUNT_DELTA)
                .aggregate(DataType.TYPE_DISTANCE_DELTA, DataType.AGGREGATE_DISTANCE_DELTA)
                .aggregate(DataType.TYPE_CALORIES_EXPENDED, DataType.AGGREGATE_CALORIES_EXPENDED)
                .aggregate(DataType.TYPE_ACTIVITY_SEGMENT, DataType.AGGREGATE_ACTIVITY_SUMMARY)
                .bucketByTime(1, TimeUnit.DAYS)
                .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS);
        return builder.build();
    }

    /**
     * Reads the day's aggregate off the main thread, waiting up to one minute. It sums the first
     * step data point of every bucket and posts the total to the UI through runOnUiThread.
     */
    private class FetchStepsAsync extends AsyncTask<Object, Object, Integer> {
        @Override
        protected Integer doInBackground(Object... params) {
            int total = 0;
            try {
                DataReadResult dataReadResult =
                        Fitness.HistoryApi.readData(mGoogleApiClient, readRequest)
                                .await(1, TimeUnit.MINUTES);
                for (Bucket bucket : dataReadResult.getBuckets()) {
                    List<DataSet> dataSets = bucket.getDataSets();
                    for (DataSet dataSet : dataSets) {
                        String string = dataSet.getDataType().getName();
                        // Aggregated buckets can hold several data types. Only data sets whose
                        // type name matches the step delta are summed.
                        if (string.equals("com.google.step_count.delta")) {
                            // Empty data sets are skipped so that get(0) cannot throw.
                            if (dataSet.getDataPoints().size() > 0) {
                                int fitnessActivity =  dataSet.getDataPoints().get(0).getValue(Field.FIELD_STEPS).asInt();
                                total = total + fitnessActivity;
                            }
                        }
                    }
                }


                final int finalTotal = total;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        step_count_today.setText(finalTotal+"");
                    }
                });
                // The calorie task is started on both success and failure, so a failed step read
                // does not stop the later reads.
                new FetchCalorieAsync().execute();
            } catch (Exception ex) {
                ex.printStackTrace();
                // Same hand-off as the success path, so the chain keeps going after an exception.
                new FetchCalorieAsync().execute();
            }
            return total;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            Log.i("MainActivity Steps", "Total steps: " + result);
        }
    }

    private class FetchCalorieAsync extends AsyncTask<Object, Object, Float> {
        @Override
        protected Float doInBackground(Object... params) {

            float total = 0;
            try {
                DataReadResult dataReadResult =
                        Fitness.HistoryApi.readData(mGoogleApiClient, readRequest)
                                .await(1, TimeUnit.MINUTES);

                for (Bucket bucket : dataReadResult.getBuckets()) {
                    List<DataSet> dataSets = bucket.getDataSets();
                    for (DataSet dataSet : dataSets) {
                        String string = dataSet.getDataType().getName();
                        if (string.equals("com.google.calories.expended")) {
                            if (dataSet.getDataPoints().size() > 0) {
                                float fitnessActivity =   dataSet.getDataPoints().get(0).getValue(Field.FIELD_CALORIES).asFloat();
                                total = total + fitnessActivity;
                            }
                        }
                    }
                }

                final float finalTotal = total;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The cast truncates rather than rounds, so 1234.9 kcal is shown as 1234.
                        int my_total = (int)finalTotal;
                        today_step_calories.setText(my_total + "");
                    }
                });

                // Distance is fetched after calories whether or not this read succeeded.
                new FetchDistanceAsync().execute();
            } catch (Exception ex) {
                ex.printStackTrace();
                new FetchDistanceAsync().execute();
            }
            return total;
        }

        @Override
        protected void onPostExecute(Float result) {
            super.onPostExecute(result);
            Log.i("MainActivity Steps", "Total calories: " + result);
        }
    }

    /**
     * Last task in the chain; it starts nothing further.
     */
    private class FetchDistanceAsync extends AsyncTask<Object, Object, Float> {
        @Override
        protected Float doInBackground(Object... params) {

            float total = 0;
            try {
                DataReadResult dataReadResult =
                        Fitness.HistoryApi.readData(mGoogleApiClient, readRequest)
                                .await(1, TimeUnit.MINUTES);
                for (Bucket bucket : dataReadResult.getBuckets()) {
                    List<DataSet> dataSets = bucket.getDataSets();
                    for (DataSet dataSet : dataSets) {
                        String string = dataSet.getDataType().getName();
                        if (string.equals("com.google.distance.delta")) {
                            if (dataSet.getDataPoints().size() > 0) {
                                float fitnessActivity =   dataSet.getDataPoints().get(0).getValue(Field.FIELD_DISTANCE).asFloat();
                                total = total + fitnessActivity;
                            }
                        }
                    }
                }

                final float finalTotal = total;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Converts metres to kilometres with at most two decimals. For example,
                        // 3456.0 m becomes 3.456 and is shown as "3.46".
                        double my_total =finalTotal / 1000.0;
                        DecimalFormat df = new DecimalFormat("##.##");
                        today_step_km.setText(df.format((float)my_total) + "");
                    }
                });

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return total;
        }
        @Override
        protected void onPostExecute(Float result) {
            super.onPostExecute(result);
            Log.i("MainActivity Steps", "Total calories: " + result);
        }
    }

    /**
     * Posts a request for page 1 with page size 5. On success it stores the manufacturers and
     * rebuilds the brand strip on the main thread.
     */
    private void loadManufacturers() {
        try {
            Hashtable<String, Object> healthCaregiverModel = new Hashtable<>();
            healthCaregiverModel.put("PageNumber",1);
            healthCaregiverModel.put("PageSize",5);
            String jsonJsonObjectRequest = gson.toJson(healthCaregiverModel);

            // Any exception thrown while building the request is caught below and only printed.
            progressDialog.setMessage("Setting up Manufacturers...");
            Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "GetManufacturers")
                    .addJSONObjectBody(new JSONObject(jsonJsonObjectRequest))
                    .addHeaders("Content-type", "application/json")
                    .build()
                    .getJSONObjectObservable()
                    .subscribeOn(Schedulers.io())
                    .debounce(1300, TimeUnit.MILLISECONDS)
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(final JSONObject j) {
                            if (j != null) {
                                try {
                                    ManufacturersModel manufacturersModelObj = new ManufacturersModel();
                                    Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                                    manufacturersModelObj = gson.fromJson(j.toString(), ManufacturersModel.class);

                                    //Lets update the manufacturers table
                                    if (!StringUtils.isBlank(j.toString())) {
                                        // Only a case-insensitive "Success" status changes
                                        // anything. Any other status leaves the brand strip as it
                                        // was.
                                        if (manufacturersModelObj.Status.equalsIgnoreCase("Success")) {
                                            // The strip is cleared before refilling so that a
                                            // repeated response does not duplicate brands.
                                            brand_to_shop_linear.removeAllViews();
                                            // The response is stored and its last-updated ticks
                                            // saved. The strip is then built from the database
                                            // read-back, not directly from the response.
                                            dbHelper.addUpdateHomeManufacturersToDb(manufacturersModelObj.Response.manufacturerModels);
                                            preferencesActivity.setManufacturersTopLastTimeTicks(manufacturersModelObj.Response.lastUpdatedTimeTicks);

                                            ArrayList<ManufacturersModel> modelArrayList = dbHelper.getManufacturesHomeScreen(true);
                                            for(int i = 0; i < modelArrayList.size(); i++) {

                                                // Kept final so the click listener captures this
                                                // specific manufacturer.
                                                final ManufacturersModel manufacturersModel = modelArrayList.get(i);
                                                LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                                                // Inflated with a null parent, so the layout
                                                // parameters of the XML root are not applied.
                                                View viewToAdd = inflater.inflate(R.layout.brand_to_shop_in_layout, null);


                                                ImageView brand_logo = (ImageView) viewToAdd.findViewById(R.id.brand_logo);
                                                TextView brand_name = (TextView) viewToAdd.findViewById(R.id.brand_name);

                                                if (!StringUtils.isBlank(manufacturersModel.Name)) {
                                                    brand_name.setText(manufacturersModel.Name);
                                                    brand_name.setVisibility(View.VISIBLE);
                                                } else {
                                                    brand_name.setVisibility(View.GONE);
                                                }
                                                // With no image source, the logo keeps the layout's
                                                // default content.
                                                if (manufacturersModel.Image != null && !StringUtils.isBlank(manufacturersModel.Image.src)) {
                                                    Picasso.with(getApplicationContext()).load(manufacturersModel.Image.src).into(brand_logo);
                                                }

                                                brand_logo.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        //let us start the activity
                                                        Intent intent = new Intent(getApplicationContext(), ManufacturerProductsActivity.class);
                                                        intent.putExtra("manufactureName", manufacturersModel.Name);
                                                        intent.putExtra("manufactureId", manufacturersModel.Id);
                                                        startActivity(intent);
                                                    }
                                                });
                                                brand_to_shop_linear.addView(viewToAdd);
                                                // The section is made visible only once at least one
                                                // brand view has been added.
                                                brand_to_shop_layout.setVisibility(View.VISIBLE);
                                            }

                                            // Hides the whole section when the database returns no
                                            // manufacturers.
                                            if(modelArrayList.size() <= 0) {
                                                brand_to_shop_layout.setVisibility(View.GONE);
                                            }
                                        }
                                    }


                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Network errors are swallowed, and the strip keeps what it already
                            // showed.
                            e.getMessage();
                        }

                        @Override
                        public void onComplete() {
                        }
                    });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private class GetDataFromBackend extends AsyncTask {

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Creates the dialog that loadManufacturers later updates. It is shown only while no
            // health issue entries have been loaded.
            progressDialog = new ProgressDialog(HomeScreen.this);
            progressDialog.setMessage("Setting up your data please wait...");
            if (HealthIssuesHomeScreenEntities.size() == 0) {
                progressDialog.show();
            }

        }
    }

    public void SendButton() {

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * The activity is passed to enableAutoManage as its failure listener, and this handler does
     * nothing. Resolution happens in the builder's own listener.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

}
