/*
 * Requests a user's health records. onPreExecute packs the user id, password salt, login type and
 * the fixed APIFor value "GetAllHealthRecords" into a JSON object, and doInBackground sends it
 * with PUT to the healthrecords path under TEST_API. The body is returned only for HTTP 200 and is
 * otherwise empty. onPostExecute is empty, so this class itself does nothing with the result.
 */
package Operations;

import android.app.Activity;

import com.RalriMex.MedicineMainActivity;
import com.RalriMex.model.LogInEntity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.fabric.sdk.android.services.concurrency.AsyncTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;

// we are getting all healthRecords of user profile from backend

public class GetAllHealthRecordsFromBackend extends AsyncTask<String, String, String> {

    String RegistrationApi = null;
    String UserId=null;
    String JsonData = null;
    Activity activity;
    Gson gson;
    String medicineName;
    StringBuilder responseBuilder;
    String LogInApi;
    LogInEntity loginEntity;
    String PasswordSalt;
    String loginType;


    /**
     * The values are only stored here; they are packed into JSON later in onPreExecute.
     */
    public GetAllHealthRecordsFromBackend(Activity con,String userId,String passwordSalt,String loginType) {
        activity=con;
        this.UserId=userId;
        this.PasswordSalt=passwordSalt;
        this.loginType=loginType;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Hashtable rejects null keys and values, so a null userId, passwordSalt or loginType
        // throws NullPointerException here on the UI thread.
        Hashtable<String, String> params = new Hashtable();
        params.put("UserId",UserId);
        params.put("Passwordsalt",PasswordSalt);
        params.put("APIFor","GetAllHealthRecords");
        params.put("LoginType",loginType);
        Gson gson = new Gson();
        // doInBackground writes JsonData, so it must be built here. Field order in the JSON
        // follows Hashtable iteration rather than insertion order, and keys are sent exactly as
        // spelled, such as "Passwordsalt".
        JsonData= new GsonBuilder().disableHtmlEscaping().create().toJson(params);
    }
    protected String doInBackground(String... arg0) {
        String Message = "";

        String strUrl = MedicineMainActivity.TEST_API+"healthrecords";

        try {

            HttpURLConnection connection = (HttpURLConnection) (new URL(strUrl)
                    .openConnection());

            connection.setDoOutput(true);
            // This read request uses PUT, with the query fields carried in the body.
            connection.setRequestMethod("PUT");
            connection.setRequestProperty("Accept", "application/json");
            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(JsonData);
            writer.flush();
            writer.close();
            os.close();

            int statusCode = connection.getResponseCode();

            // A non-200 status skips the read and returns an empty string.
            if (statusCode == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(
                        connection.getInputStream()));

                String line = "";
                while ((line = br.readLine()) != null) {
                    Message += line;
                }
                br.close();
            }
            connection.disconnect();
        }catch (Exception e) {
            // Errors are only printed, and whatever Message holds at that point is returned.
            e.printStackTrace();
        }

        return Message;
    }

    @Override
    protected void onPostExecute(String message) {

    }

  }
