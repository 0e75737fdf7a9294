/*
 * Sends a LogInEntity as JSON to the customer endpoint built from MedicineMainActivity.TEST_API on
 * a background thread. The constructor serializes the entity once. doInBackground then writes that
 * body, using PUT when APIFor is GetDetails or UpdateData and POST for every other value. The
 * response body is returned only for HTTP 200; any other status or any exception yields an empty
 * string, and onPostExecute does nothing with it.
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

public class Registration  extends AsyncTask<String, String, String> {
    Gson gson;
    Activity activity;
    StringBuilder builder;
    String RegistrationApi = null;
    LogInEntity loginEntity;
    String JsonData = null, LogInApi ;
    String medicineName ;

    public Registration(Activity activity, LogInEntity entity ) {
        this.activity = activity;
        this.loginEntity = entity;
        // HTML escaping is off so characters like <, > and = stay literal in the body; because the
        // JSON is built here, changes made to the entity after construction are not sent.
        gson = new GsonBuilder().disableHtmlEscaping().create();
        JsonData = gson.toJson(loginEntity);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {

        String productUrl = MedicineMainActivity.TEST_API+"customer";
        String result = "";
        try {
            URL url = new URL(productUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);

            // The comparison ignores case; a null APIFor throws here and the catch below turns it
            // into an empty result.
            if(loginEntity.APIFor.equalsIgnoreCase("GetDetails") ||  loginEntity.APIFor.equalsIgnoreCase("UpdateData")){
                conn.setRequestMethod("PUT");
            }
            else{
                conn.setRequestMethod("POST");
            }
            conn.setRequestProperty("Accept", "application/json");

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(JsonData);
            writer.flush();
            writer.close();
            os.close();

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Reading data from conn
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                StringBuilder builder = new StringBuilder();
                String aux = "";

                // Lines are joined with no separator, so line breaks in the response body are
                // dropped.
                while ((aux = reader.readLine()) != null) {
                    builder.append(aux);
                }

                result = result + builder.toString();
                reader.close();
                conn.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
    }
}
