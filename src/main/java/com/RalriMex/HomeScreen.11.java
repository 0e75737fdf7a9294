package com.RalriMex;

import Utils.BookMEDSDBHelper;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.os.AsyncTask;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.model.AddAdressEntity;
import com.RalriMex.model.AddPillReminderEntity;
import com.RalriMex.model.LogInEntity;
import com.RalriMex.model.UserKeyDetails;
import com.RalriMex.pedeometer.SharedPreferencesActivity;
import com.RalriMex.pedeometer.StepCounterModel;
import com.RalriMex.pedeometer.Util;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class HomeScreen extends AppCompatActivity implements SensorEventListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    static int i;
    SharedPreferencesActivity preferencesActivity;
    RobotoTextView avrg_count;
    RobotoTextView today_steps;
    TextView tv_recordStep;
    private BookMEDSDBHelper dbHelper;

    String loginType;
    MedicineMainActivity mainActivity;

    SharedPreferences app_preference = null;

    UserKeyDetails userKeyDetails = null;
    String Steplink;

    /**
     * Posts the customer id, salt and login type to the leaderboard endpoint. Each returned day's
     * count is stored in the local step database.
     */
    public class getLastWeekData extends AsyncTask<String, String, String> {
        String json;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Hashtable hd_LoginType = new Hashtable();
            hd_LoginType.put("customerid", userKeyDetails.getUserid());
            hd_LoginType.put("PasswordSalt", userKeyDetails.getPasswordSalt());
            hd_LoginType.put("LoginType", loginType);
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            json = gson.toJson(hd_LoginType);
        }

        @Override
        protected String doInBackground(String... params) {
            String res = "";
            HttpURLConnection huc;
            int response_code;
            try {
                // Steplink is concatenated directly, so it must already end with the path
                // separator.
                URL url = new URL(Steplink + "getlastweekleaderboarddata");
                huc = (HttpURLConnection) url.openConnection();
                huc.setRequestMethod("POST");
                huc.setDoInput(true);
                huc.setDoOutput(true);
                OutputStream os = huc.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(json);
                writer.flush();
                writer.close();
                os.close();
                response_code = huc.getResponseCode();
                // Any non-200 status leaves res empty. Gson returns null for an empty string, so
                // the field access below throws and the catch re-runs the request.
                if (response_code == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(huc.getInputStream()));
                    String temp1;
                    while ((temp1 = reader.readLine()) != null) {
                        // readLine drops line breaks, so a multi-line body is joined without
                        // separators; JSON parsing is unaffected.
                        res += temp1;
                    }
                }
            }catch (Exception e) {
                // On failure the body becomes the exception message, which is not valid JSON, so
                // onPostExecute fails to parse it and starts the task again. A null message
                // reaches the same retry through a NullPointerException.
                res = e.getMessage();
                Log.d("SignIn", "Error: " + e.getMessage());
            }
            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {

                Gson gson = new Gson();
                StepCounterModel stepcountermodel = gson.fromJson(s, StepCounterModel.class);
                ArrayList<StepCounterModel> listdata = new ArrayList<>();
                listdata=stepcountermodel.LastWeekLeaderBoardData;

                for (int m=0;m<listdata.size();m++){
                    // Each DateTime string becomes epoch millis through mainActivity, which must
                    // be set. A null list or a bad date throws and falls into the retry below.
                    long todays = mainActivity.parseDateTomillisec(listdata.get(m).DateTime);
                    dbHelper.insertDayFromBackup(todays, (int)listdata.get(m).DailyCount, true, 0);

                }


            } catch (Exception e) {
                e.printStackTrace();
                // retry when the response could not be parsed
                new getLastWeekData().execute();
            }
        }

    }
    /**
     * Fetches the user's step summary for the local date. It copies the figures into preferences
     * and the local database, then into the on-screen counters.
     */
    public class getUserData extends AsyncTask<String, String, String> {
        String json;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Hashtable hd_LoginType = new Hashtable();
            hd_LoginType.put("customerid", userKeyDetails.getUserid());
            hd_LoginType.put("PasswordSalt", userKeyDetails.getPasswordSalt());
            hd_LoginType.put("LoginType", loginType);
            // Today is sent as day, abbreviated month and four-digit year, built from
            // Util.getToday().
            hd_LoginType.put("Today", Util.getdateFromMillisTime(Util.getToday() + "", "dd-MMM-yyyy"));
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            json = gson.toJson(hd_LoginType);
        }

        @Override
        protected String doInBackground(String... params) {
            String res = "";
            HttpURLConnection huc;
            int response_code;
            try {
                URL url = new URL(Steplink + "getuserdata");
                huc = (HttpURLConnection) url.openConnection();
                // Fifteen-second connect and read limits apply here. getLastWeekData sets none, so
                // it uses the connection defaults.
                huc.setReadTimeout(15000);
                huc.setConnectTimeout(15000);
                huc.setRequestMethod("POST");
                huc.setDoInput(true);
                huc.setDoOutput(true);
                OutputStream os = huc.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(json);
                writer.flush();
                writer.close();
                os.close();
                response_code = huc.getResponseCode();
                if (response_code == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(huc.getInputStream()));
                    String temp1;
                    while ((temp1 = reader.readLine()) != null) {
                        res += temp1;
                    }
                }
            }catch (Exception e) {
                res = e.getMessage();
                Log.d("SignIn", "Error: " + e.getMessage());
            }
            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {

                Gson gson = new Gson();
                StepCounterModel stepcountermodel = gson.fromJson(s, StepCounterModel.class);
                preferencesActivity.setMyAvg((int) stepcountermodel.AverageCount);
                preferencesActivity.setIndonesianAvg((int) stepcountermodel.IndonesianAvg);
                preferencesActivity.setMalaysianAvg((int) stepcountermodel.MalaysianAvg);
                preferencesActivity.setMyTotal((int) stepcountermodel.TotalCount);
                preferencesActivity.setDailyCount((int) stepcountermodel.DailyCount);
                preferencesActivity.setTarget(stepcountermodel.Target);
                preferencesActivity.setJoinedDays(stepcountermodel.JoinedDays);
                String datess=mainActivity.getLocalTimeToShowInFitness(stepcountermodel.DateTime);
                preferencesActivity.setDate(datess);
                // The last-update baseline is set to the same daily count that is shown, so the
                // next local count starts from the server value.
                preferencesActivity.setLastUpdateValue((int) stepcountermodel.DailyCount);
                dbHelper.saveCurrentSteps((int) stepcountermodel.TotalCount);
                // Both writes must happen before close() on the next line; the helper is closed
                // after today's row is stored.
                dbHelper.insertDayFromBackup(Util.getToday(), (int)stepcountermodel.DailyCount, true, 0);
                dbHelper.close();

                today_steps.setText(String.valueOf((int) stepcountermodel.DailyCount));

                // These views read back from preferences, so they show what was just stored rather
                // than the raw response.
                tv_recordStep.setText("" + preferencesActivity.getMyTotal());
                avrg_count.setText("" + preferencesActivity.getMyAvg());


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Asks the server whether this customer has joined; only a positive answer is stored.
     */
    public class CheckJoinedUser extends AsyncTask<String, String, String> {
        String json;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Hashtable hd_LoginType = new Hashtable();
            hd_LoginType.put("customerid", userKeyDetails.getUserid());
            hd_LoginType.put("PasswordSalt", userKeyDetails.getPasswordSalt());
            hd_LoginType.put("LoginType", loginType);
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            json = gson.toJson(hd_LoginType);
        }

        @Override
        protected String doInBackground(String... params) {
            String res = "";
            HttpURLConnection huc;
            int response_code;
            try {
                URL url = new URL(Steplink + "checkuser");
                huc = (HttpURLConnection) url.openConnection();
                huc.setReadTimeout(15000);
                huc.setConnectTimeout(15000);
                huc.setRequestMethod("POST");
                huc.setDoInput(true);
                huc.setDoOutput(true);
                OutputStream os = huc.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(json);
                writer.flush();
                writer.close();
                os.close();
                response_code = huc.getResponseCode();
                if (response_code == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(huc.getInputStream()));
                    String temp1;
                    while ((temp1 = reader.readLine()) != null) {
                        res += temp1;
                    }
                }
            }catch (Exception e) {
                res = e.getMessage();
                Log.d("SignIn", "Error: " + e.getMessage());
            }
            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // The user is marked joined unless the body contains "false" anywhere. An empty
                // body from a non-200 status, or an exception message, therefore also sets joined.
                // This code never sets joined back to false.
                if (!s.contains("false")) {
                    preferencesActivity.setIsJoined(true);
                }
                boolean res = SharedPreferencesActivity.getInstance(HomeScreen.this).getIsJoined();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Logs call state changes. isPhoneCalling remembers an off-hook state so that the return to
     * idle can be told apart from an idle with no call.
     */
    private class PhoneCallListener extends PhoneStateListener {

        private boolean isPhoneCalling = false;

        String LOG_TAG = "LOGGING 123";

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            if (TelephonyManager.CALL_STATE_RINGING == state) {
                Log.i(LOG_TAG, "RINGING, number: " + incomingNumber);
            }

            if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
                Log.i(LOG_TAG, "OFFHOOK");isPhoneCalling = true;
            }

            if (TelephonyManager.CALL_STATE_IDLE == state) {
                Log.i(LOG_TAG, "IDLE");

                // Resetting the flag limits the "restart app" log to once per call.
                if (isPhoneCalling) {Log.i(LOG_TAG, "restart app");
                    isPhoneCalling = false;
                }
            }
        }
    }

    /**
     * saveLanguage runs off the main thread. refreshLayout runs afterwards on the UI thread, then
     * the updating flag is cleared and the dialog closed.
     */
    private class UpdateHomeScreenWithLanguage extends AsyncTask {
        ProgressDialog dialog;
        public UpdateHomeScreenWithLanguage(ProgressDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            saveLanguage();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            try{
                refreshLayout();
                SharedPreferences.Editor editor = app_preference.edit();
                editor.putBoolean("isLanguageUpdating",false);
                // commit writes synchronously, so the flag is stored as false before the dialog is
                // dismissed.
                editor.commit();
                dialog.dismiss();
            }catch(Exception e){
                e.printStackTrace();
            }
        }


    }
    /**
     * Sends the profile fields with APIFor "UpdateData" as a PUT to the customer endpoint; the
     * response is not used.
     */
    public class AdditionalDetails extends AsyncTask<Void,Void,String>{


        LogInEntity profileEntity;
        String json;
        protected void onPreExecute() {
            super.onPreExecute();
            profileEntity = new LogInEntity();
            profileEntity.CustomerId = userKeyDetails.getUserid();
            profileEntity.PasswordSalt = userKeyDetails.getPasswordSalt();
            // This local variable hides the field. The value comes from preferences and falls back
            // to "email" when none is stored.
            String loginType= app_preference.getString("LoginType", "email");
            profileEntity.LoginType = loginType;
            // The picture is sent only when it is non-null and non-empty; otherwise the entity's
            // own default is serialized.
            if (userKeyDetails.getprofilePicture() != null && !userKeyDetails.getprofilePicture().equalsIgnoreCase("")) {
                profileEntity.ProfilePicture = userKeyDetails.getprofilePicture();
            }
            profileEntity.APIFor = "UpdateData";
            profileEntity.IsPhoneVerified =  app_preference.getBoolean("IsVerifiedPhoneNumber", false);
            profileEntity.Username = userKeyDetails.getNickname();
            profileEntity.Gender = userKeyDetails.getGender();
            profileEntity.DeviceUniqueId = userKeyDetails.getDeviceuniqueid();
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            json = gson.toJson(profileEntity);
        }

        protected String doInBackground(Void... arg0) {
            String res = "";
            try{
                URL url = new URL(MedicineMainActivity.TEST_API+"customer");
                HttpURLConnection huc = (HttpURLConnection) url.openConnection();
                huc.setReadTimeout(15 * 1000);
                huc.setConnectTimeout(15 * 1000);
                huc.setRequestMethod("PUT");
                huc.setDoInput(true);
                huc.setDoOutput(true);


                OutputStream os = huc.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(json);
                writer.flush();

                writer.close();
                os.close();

                int response_code = huc.getResponseCode();

                if (response_code == HttpURLConnection.HTTP_OK) {

                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(huc.getInputStream()));
                    String temp1;
                    while ((temp1 = reader.readLine()) != null) {
                        res += temp1;
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }

            return res;
        }

        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);

        }
    }

    public static class Menu1{
        public boolean ischecked;
        public String name;

    }

    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The list position is handed to displayView unchanged, so menu order must match
            // displayView's position handling.
            HomeScreen.this.displayView(position);



        }
    }
    /**
     * The payload is built in the constructor on the calling thread, not in onPreExecute.
     * userKeyDetails and loginType must therefore be set before the task object is created.
     */
    public class GetAllPillReminders extends AsyncTask<String,String,String> {
        String json;
        String JsonData = null;
        AddPillReminderEntity allpillreminderEntity;
        Gson gson;
        public GetAllPillReminders() {

            try {
                allpillreminderEntity = new AddPillReminderEntity();
                allpillreminderEntity.CustomerId = userKeyDetails.getUserid();
                allpillreminderEntity.Passwordsalt = userKeyDetails.getPasswordSalt();
                allpillreminderEntity.APIFor = "GetAllPillReminders";
                allpillreminderEntity.LoginType = loginType;
                allpillreminderEntity.IsRecurring = true;
                allpillreminderEntity.IsModuler = true;

                gson = new GsonBuilder().disableHtmlEscaping().create();
                JsonData = gson.toJson(allpillreminderEntity);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String res = "";
            URL url;
            HttpURLConnection httpConn =null;
            String finalURL = MedicineMainActivity.TEST_API + "pillreminder";
            try {

                url = new URL(finalURL);
                httpConn = (HttpURLConnection) url.openConnection();
                httpConn.setDoOutput(true);

                httpConn.setRequestMethod("POST");
                httpConn.setRequestProperty("Accept", "application/json");
                OutputStream os = httpConn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(JsonData);
                writer.flush();
                writer.close();
                os.close();

                int response_code = httpConn.getResponseCode();

                if (response_code == HttpURLConnection.HTTP_OK) {

                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(httpConn.getInputStream()));
                    String temp1;

                    while ((temp1 = reader.readLine()) != null) {

                        res += temp1;

                    }

                }

            }

            catch ( Exception e ) {
                e.printStackTrace();
            }
            return res;
        }



        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);

            try{
                if(file_url!=null && file_url!="null" && !file_url.equalsIgnoreCase("")){
                    Type listType = new TypeToken<List<AddPillReminderEntity>>() {}.getType();
                    // The Gson instance comes from the constructor. If that constructor threw
                    // before assigning it, this call throws and the catch below only logs.
                    List<AddPillReminderEntity> result = gson.fromJson(file_url, listType);

                    if(result != null) {
                        for (int i = 0; i < result.size(); i++) {
                            // Each reminder is saved locally before its alarm is scheduled, one
                            // entry at a time.
                            mainActivity.saveAddPillReminderListTodb(HomeScreen.this, result.get(i));
                            setAlermReminder(result.get(i));

                        }
                    }
                }else{
                    // empty response: request the reminders again
                    new GetAllPillReminders().execute();
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
    SuperDialog dialog;

    /**
     * Sends the stored address timestamp and customer id to the customer address endpoint. The
     * response is stored locally from the background thread; onPostExecute does nothing further.
     */
    public class GetAdditionalAddress extends AsyncTask<String,String,String> {
        String json;
        String JsonData = null;
        AddAdressEntity alladressEntity;
        Gson gson;
        public GetAdditionalAddress() {

            try {
                alladressEntity = new AddAdressEntity();

                // The stored last-update ticks travel with the customer id. The stored value must
                // already be saved before this task is constructed.
                alladressEntity.LastUpdatedTimeTicks = preferencesActivity.getAddressListLastTimeTicks();
                alladressEntity.CustomerId = userKeyDetails.getUserid();

                gson = new GsonBuilder().disableHtmlEscaping().create();
                JsonData = gson.toJson(alladressEntity);
            }
            catch (Exception e) {
                System.err.println( "NumberParseException was thrown: " + e.toString());
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String res = "";
            URL url;
            HttpURLConnection httpConn =null;
            String finalURL = MedicineMainActivity.TEST_API + "GetCustomerAddress";
            try {

                url = new URL(finalURL);
                httpConn = (HttpURLConnection) url.openConnection();
                httpConn.setDoOutput(true);

                httpConn.setRequestMethod("PUT");
                httpConn.setRequestProperty("Accept", "application/json");
                OutputStream os = httpConn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(JsonData);
                writer.flush();
                writer.close();
                os.close();

                int response_code = httpConn.getResponseCode();

                if (response_code == HttpURLConnection.HTTP_OK) {

                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(httpConn.getInputStream()));
                    String temp1;

                    while ((temp1 = reader.readLine()) != null) {

                        res += temp1;

                    }

                }
                // This runs on the background thread. It is also reached with an empty string when
                // the status is not 200.
                saveAddressToLacaldb(res);

            }

            catch ( Exception e ) {
                e.printStackTrace();
            }
            return res;
        }



        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);

        }
    }


}
