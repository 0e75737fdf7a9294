package com.RalriMex;

import Operations.GetAllHealthRecordsFromBackend;

import Utils.BookMEDSDBHelper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.model.AddPillReminderEntity;
import com.RalriMex.model.BannerNavigationModel;
import com.RalriMex.model.CreateHealthRecordEntity;
import com.RalriMex.model.LogInEntity;
import com.RalriMex.model.Sliders;
import com.RalriMex.model.UserKeyDetails;
import com.RalriMex.pedeometer.LeaderBoardEntity;
import com.RalriMex.pedeometer.SharedPreferencesActivity;
import com.RalriMex.pedeometer.StepCounterModel;
import com.RalriMex.pedeometer.Util;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity whose inner tasks share its user details, login type, preferences and database helper.
 * UpdateAppVersion fills these fields when they are still unset.
 */
public class HomeScreen extends AppCompatActivity implements SensorEventListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    static int i;
    SharedPreferences app_preference = null;
    Intent intent;
    public static final String MyPREFERENCES = null;
    SharedPreferencesActivity preferencesActivity;
    String Steplink;
    private BookMEDSDBHelper dbHelper;
    RobotoTextView avrg_count, today_steps;
    TextView tv_recordStep;
    UserKeyDetails userKeyDetails = null;
    String loginType;
    Gson gson;
    MedicineMainActivity mainActivity;
    boolean isRunning = false;

    /**
     * Banner pager in which each page is its own inflated view, and that view also serves as the
     * page's key object.
     */
    class CustomPagerAdapter extends PagerAdapter {

        Activity mContext;
        LayoutInflater mLayoutInflater;
        List<BannerNavigationModel> imageList;

        public CustomPagerAdapter(Activity context, List<BannerNavigationModel> list) {
            mContext = context;
            imageList = list;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // A null list shows no pages.
            return imageList != null ? imageList.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // This matches because instantiateItem returns the page view itself as its key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = mLayoutInflater.inflate(R.layout.image_view_pager, container, false);

            ImageView imageView = (ImageView) itemView.findViewById(R.id.product_details_image);
            final BannerNavigationModel imageModel = imageList.get(position);
            final TextView entityId = (TextView) itemView.findViewById(R.id.entity_id);
            final TextView entity_category = (TextView) itemView.findViewById(R.id.entity_category);
            TextView header = (TextView) itemView.findViewById(R.id.entity_header);
            // String concatenation turns a null value into the text "null", which the click
            // handler treats as a real id since it is not "0".
            entityId.setText("" + imageModel.NavigationId);
            header.setText("" + imageModel.PageHeader);
            entity_category.setText("" + imageModel.BannerType);

            if (imageModel.ImageUrl != null) {
                Glide.with(mContext)
                        .load(imageModel.ImageUrl)
                        .into(imageView);
            }

            // Open the screen that matches the banner's navigation type
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An id of "0" means the banner has no target, and unmatched categories also
                    // do nothing. All matching is case-insensitive.
                    if (!entityId.getText().toString().equalsIgnoreCase("0")) {
                        if (entity_category.getText().toString().equalsIgnoreCase("Category")) {
                            String categoryName = dbHelper.getHealthIssueName(entityId.getText().toString());
                            Intent intent = new Intent(getApplicationContext(), HelathIssuesListActivity.class);
                            intent.putExtra("CategoryId", entityId.getText().toString());
                            intent.putExtra("CategoryName", categoryName);
                            startActivity(intent);
                        } else if (entity_category.getText().toString().equalsIgnoreCase("Product")) {
                            Intent intent = new Intent(getApplicationContext(), ProductDetailsActivity.class);
                            intent.putExtra("productId", entityId.getText().toString());
                            startActivity(intent);
                        } else if (entity_category.getText().toString().equalsIgnoreCase("Manufacturer")) {
                            String manufactureName = dbHelper.getManufactureName(entityId.getText().toString());
                            Intent intent = new Intent(getApplicationContext(), ManufacturerProductsActivity.class);
                            intent.putExtra("manufactureName", manufactureName);
                            intent.putExtra("manufactureId", entityId.getText().toString());
                            startActivity(intent);
                        }
                    }


                }
            });
            container.addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key object is the page view added in instantiateItem.
            container.removeView((View) object);
        }
    }

    private class GetPopUpImageUrl extends AsyncTask<String, String, String> {

        LogInEntity productEntity = new LogInEntity();


        String json;

        protected void onPreExecute() {
            // userKeyDetails must already be set; this task does not load it itself.
            productEntity.CustomerId = userKeyDetails.getUserid();
            productEntity.PasswordSalt = userKeyDetails.getPasswordSalt();
            productEntity.LoginType = loginType;
            productEntity.BannerType = "BannerHomePopUp";
            gson = new GsonBuilder().disableHtmlEscaping().create();
            json = gson.toJson(productEntity);
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(String... params) {
            String str = "";
            HttpURLConnection urlConnection;

            try {
                // This connection keeps its default timeouts, unlike the 15-second limits set in
                // the other tasks.
                URL url = new URL(MedicineMainActivity.TEST_API + "Banner/GetBanners");

                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);


                OutputStream outputStream = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(outputStream, "UTF-8"));
                writer.write(json);

                writer.flush();
                writer.close();
                outputStream.close();


                // Any other status returns the empty string without reading the error body.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String line;

                    while ((line = bufferedReader.readLine()) != null) {
                        // readLine strips line endings, so a multi-line body is joined with no
                        // separators; JSON parses the same either way.
                        str += line;

                    }
                }
            } catch (Exception ex) {
                Log.d("GetError", "Error:" + ex.getMessage());
                ex.printStackTrace();
            }
            return str;
        }

        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            if (str != null && str != "null") {
                try {
                    if (!str.equalsIgnoreCase("")) {
                        Sliders sliders = gson.fromJson(str, Sliders.class);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public class UpdateAppVersion extends AsyncTask<String, String, String> {
        String json;

        protected void onPreExecute() {
            super.onPreExecute();
            // Fills mainActivity, the preferences and the user details when they are unset.
            // JoinGroup and GetLeaderboardData read these fields without null checks.
            if (mainActivity == null) {
                mainActivity = new MedicineMainActivity();
            }
            if (app_preference == null) {
                app_preference = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                preferencesActivity = SharedPreferencesActivity.getInstance(HomeScreen.this);
            }

            if (userKeyDetails == null) {
                userKeyDetails = mainActivity.getTokenFromDb(HomeScreen.this);
            }
            Hashtable<String, Object> data = new Hashtable<>();
            data.put("customerid", userKeyDetails.getUserid());
            data.put("PasswordSalt", userKeyDetails.getPasswordSalt());
            data.put("LoginType", loginType);
            data.put("DeviceType", "Android");
            data.put("DeviceId", userKeyDetails.getDeviceid());
            data.put("DeviceUniqueId", userKeyDetails.getDeviceuniqueid());
            // Hashtable keeps one value per key, so this second put leaves DeviceType unchanged.
            data.put("DeviceType", "Android");
            data.put("Version", app_preference.getString("VersionNo", ""));
            data.put("DeviceModel", Build.MODEL);
            data.put("DeviceBrand", Build.BRAND);
            data.put("DeviceVersion", Build.VERSION.RELEASE);
            json = new GsonBuilder().disableHtmlEscaping().create().toJson(data);

        }

        @Override
        protected String doInBackground(String... params) {
            String str = "";
            HttpURLConnection urlConnection;
            try {
                URL url = new URL(MedicineMainActivity.TEST_API + "Customer/UpdateAppVersion");
                urlConnection = (HttpURLConnection) url.openConnection();
                // Both limits are in milliseconds: 15000 gives 15 seconds to connect and 15 more
                // for each read.
                urlConnection.setReadTimeout(15000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                OutputStream outputStream = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                writer.write(json);
                writer.flush();
                writer.close();
                outputStream.close();
                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    while (true) {
                        String str2 = bufferedReader.readLine();
                        if (str2 == null) {
                            break;
                        }
                        str = str + str2;
                    }
                }
            } catch (Exception e) {
                // On failure the exception message is returned in place of a body; it may be null.
                str = e.getMessage();
                Log.d("SignIn", "Error: " + e.getMessage());
            }
            return str;
        }

        protected void onPostExecute(String str) {
            super.onPostExecute(str);
        }
    }

    public class GetAllDataAsync extends AsyncTask<String, String, String> {


        ProgressDialog pdialogue;
        Gson gson = new Gson();
        String JsonData = null;
        AddPillReminderEntity allpillreminderEntity;
        String json;

        protected void onPreExecute() {
            super.onPreExecute();
            pdialogue = ProgressDialog.show(HomeScreen.this, null, "Fetching Data...");
            // Back can dismiss the dialog, but that does not stop the task; onPostExecute
            // dismisses it again.
            pdialogue.setCancelable(true);


        }


        @Override
        protected String doInBackground(String... params) {
            // These tasks are only started here, not awaited, so their results may arrive after
            // the health records are stored.
            try {
                //join the step group
                new JoinGroup().execute();
                //get Last week Data From backend
                new getLastWeekData().execute();
                //get LeaderBoard Data
                new GetLeaderboardData().execute();
                //get Additional details for facebook
                if (loginType.equalsIgnoreCase("facebook")) {
                    new AdditionalDetails().execute();
                }

                // get Health Records
                isRunning = true;
                GetAllHealthRecordsFromBackend healthRecordsFromBackend = new GetAllHealthRecordsFromBackend(HomeScreen.this, userKeyDetails.getUserid(), userKeyDetails.getPasswordSalt(), loginType);
                // get() blocks this background thread until the health-record call returns its
                // result.
                String jsonData = healthRecordsFromBackend.execute().get();
                JSONObject mainObject;
                try {
                    mainObject = new JSONObject(jsonData);
                    if (mainObject.getString("healthRecordResponselist") != null) {
                        JSONArray jsonRecordsArray = mainObject.getJSONArray("healthRecordResponselist");
                        for (int i = 0; i < jsonRecordsArray.length(); i++) {
                            CreateHealthRecordEntity healthRecordEntity = new CreateHealthRecordEntity();
                            JSONObject jsonObject = jsonRecordsArray.getJSONObject(i);
                            // Each getString and getJSONArray throws on a missing key. The first
                            // incomplete record ends the loop, and records already added stay
                            // stored.
                            healthRecordEntity.UserId = jsonObject.getString("UserId");
                            // The server's HealthIssueId is stored as HealthRecordId, and
                            // CreatedOnUtc below is stored as LastModifiedDate.
                            healthRecordEntity.HealthRecordId = jsonObject.getString("HealthIssueId");
                            healthRecordEntity.Title = jsonObject.getString("Title");
                            healthRecordEntity.Description = jsonObject.getString("Description");
                            healthRecordEntity.HealthRecordDoctor = jsonObject.getString("HealthRecordDoctor");
                            healthRecordEntity.HealthRecordType = jsonObject.getString("HealthRecordType");
                            healthRecordEntity.HealthRecordPatient = jsonObject.getString("HealthRecordPatient");
                            healthRecordEntity.LastModifiedDate = jsonObject.getString("CreatedOnUtc");
                            if (jsonObject.getJSONArray("HealthRecordImages") != null) {
                                healthRecordEntity.PictureId = jsonObject.getJSONArray("HealthRecordImages").toString();
                            }

                            // A new helper is made for every record and replaces the activity's
                            // dbHelper, which banner clicks and JoinGroup also use.
                            dbHelper = new BookMEDSDBHelper(getApplicationContext());
                            dbHelper.addHealthRecord(healthRecordEntity);
                        }
                    }
                } catch (Exception e) {
                    Log.d("GetAllHealthRecord", "Error:" + e.getMessage());
                    e.printStackTrace();
                }



                // Reached only when nothing above escaped to the outer catch. JSON errors are
                // caught inside, but an interrupted or failed get() skips the pill reminders.
                new GetAllPillReminders().execute();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);

            pdialogue.dismiss();
        }


    }

    public class GetLeaderboardData extends AsyncTask<String, String, String> {
        String json;

        protected void onPreExecute() {
            super.onPreExecute();
            Hashtable<String, Object> data = new Hashtable<>();
            data.put("customerid", userKeyDetails.getUserid());
            data.put("PasswordSalt", userKeyDetails.getPasswordSalt());
            data.put("LoginType", loginType);
            data.put("FilterId", 20);
            json = new GsonBuilder().disableHtmlEscaping().create().toJson(data);


        }

        @Override
        protected String doInBackground(String... params) {
            String str = "";
            HttpURLConnection urlConnection;
            try {
                URL url = new URL(Steplink + "getleaderboarddata");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setReadTimeout(15000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                OutputStream outputStream = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                writer.write(json);
                writer.flush();
                writer.close();
                outputStream.close();
                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    while (true) {
                        String str2 = bufferedReader.readLine();
                        if (str2 == null) {
                            break;
                        }
                        str = str + str2;
                    }
                }
            } catch (Exception e) {
                str = e.getMessage();
                Log.d("SignIn", "Error: " + e.getMessage());
            }
            return str;
        }

        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            try {
                // The update time and the raw body are saved even when the request failed, so the
                // stored leaderboard data may be an empty string or an exception message.
                preferencesActivity.setLastLeaderBoardUpdateTime(System.currentTimeMillis());
                preferencesActivity.saveLeaderboardData(str);
                // This uses the activity's gson field, which GetPopUpImageUrl assigns. While that
                // field is null this line throws, and only the position is lost because the time
                // and raw data are already saved.
                LeaderBoardEntity model = gson.fromJson(str, LeaderBoardEntity.class);
                preferencesActivity.setMyPosition(model.Position);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public class JoinGroup extends AsyncTask<String, String, String> {
        String json;

        protected void onPreExecute() {
            super.onPreExecute();
            // Needs mainActivity, app_preference and userKeyDetails already set, as
            // UpdateAppVersion does; this method has no null checks of its own.
            mainActivity.appsFlyerEvents(HomeScreen.this, getResources().getString(R.string.event_join_step_app));
            Hashtable<String, Object> data = new Hashtable<>();
            data.put("customerid", userKeyDetails.getUserid());
            data.put("PasswordSalt", userKeyDetails.getPasswordSalt());
            data.put("LoginType", loginType);
            data.put("Username", userKeyDetails.getNickname());
            data.put("DeviceType", "Android");
            data.put("Version", app_preference.getString("VersionNo", ""));
            data.put("DeviceModel", Build.MODEL);
            data.put("DeviceBrand", Build.BRAND);
            data.put("DeviceVersion", Build.VERSION.RELEASE);
            // Today's date is formatted as a two-digit day, a short month name and a four-digit
            // year.
            data.put("Today", Util.getdateFromMillisTime(String.valueOf(Util.getToday()), "dd-MMM-yyyy"));
            json = new GsonBuilder().disableHtmlEscaping().create().toJson(data);


        }

        @Override
        protected String doInBackground(String... params) {
            String str = "";
            HttpURLConnection urlConnection;
            try {
                URL url = new URL(Steplink + "joinuser");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setReadTimeout(15000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                OutputStream outputStream = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                writer.write(json);
                writer.flush();
                writer.close();
                outputStream.close();
                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    while (true) {
                        String str2 = bufferedReader.readLine();
                        if (str2 == null) {
                            break;
                        }
                        str = str + str2;
                    }
                }
            } catch (Exception e) {
                str = e.getMessage();
                Log.d("SignIn", "Error: " + e.getMessage());
            }
            return str;
        }

        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            // A blank body (a non-200 reply, or an exception with no message) or any body
            // containing "false" starts a fresh JoinGroup, and this repeats with no limit until
            // the server answers otherwise.
            if (StringUtils.isBlank(str) || str.contains("false")) {
                new JoinGroup().execute();
            } else {
                // The joined flag is set before parsing, so it stays true even if the body fails
                // to parse below.
                preferencesActivity.setIsJoined(true);
                try {
                    Gson gson = new Gson();
                    StepCounterModel model = gson.fromJson(str, StepCounterModel.class);
                    // If a count carries a fraction, the cast drops it, so 7432.9 is stored as
                    // 7432.
                    preferencesActivity.setMyAvg((int) model.AverageCount);
                    preferencesActivity.setIndonesianAvg((int) model.IndonesianAvg);
                    preferencesActivity.setMalaysianAvg((int) model.MalaysianAvg);
                    preferencesActivity.setMyTotal((int) model.TotalCount);
                    preferencesActivity.setDailyCount((int) model.DailyCount);
                    preferencesActivity.setTarget(model.Target);
                    preferencesActivity.setJoinedDays(model.JoinedDays);
                    preferencesActivity.setDate(mainActivity.getLocalTimeToShowInFitness(model.DateTime));
                    preferencesActivity.setLastUpdateValue((int) model.DailyCount);
                    preferencesActivity.setIsJoined(true);
                    dbHelper.saveCurrentSteps((int) model.TotalCount);
                    dbHelper.insertDayFromBackup(Util.getToday(), (int) model.DailyCount, true, 0);
                    dbHelper.close();
                    today_steps.setText(String.valueOf((int) model.DailyCount));
                    tv_recordStep.setText("" + preferencesActivity.getMyTotal());
                    avrg_count.setText("" + preferencesActivity.getMyAvg());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
