/*
 * Serializes one AddAdressEntity to JSON when it is constructed. On execution it shows a progress
 * dialog, POSTs that JSON to the "address" path under MedicineMainActivity.TEST_API and returns
 * the response body. The body is collected only for HTTP 200; any other status or a thrown
 * exception yields an empty string. onPostExecute only calls the superclass, so this class itself
 * does nothing with the result.
 */
package Operations;

import android.app.Activity;
import android.app.ProgressDialog;

import com.RalriMex.MedicineMainActivity;
import com.RalriMex.model.AddAdressEntity;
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

public  class AddAdress extends AsyncTask<String, String, String> {

    String RegistrationApi = null;
    String JsonData = null;
    Activity activity;
    Gson gson;
    String medicineName;
    StringBuilder responseBuilder;
    String LogInApi;
    LogInEntity loginEntity;
    ProgressDialog pdialogue;
    AddAdressEntity addAdressEntity;

    public AddAdress(Activity con, AddAdressEntity addAdressEntity) {
        activity=con;
        this.addAdressEntity=addAdressEntity;
        // The JSON is built once here with HTML escaping off, so changes made to the entity after
        // construction are not sent.
        JsonData = new GsonBuilder().disableHtmlEscaping().create().toJson(this.addAdressEntity);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
         // The dialog is created on the UI thread before doInBackground runs, and doInBackground
         // dismisses it at its end whether or not the request succeeded.
         pdialogue = new ProgressDialog(activity);
         pdialogue.setMessage("Saving Address1..");
        pdialogue.show();
    }
    protected String doInBackground(String... params) {
        String Message = "";

        String strUrl = MedicineMainActivity.TEST_API+"address";

        try {
            HttpURLConnection connection = (HttpURLConnection) (new URL(strUrl)
                    .openConnection());

            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Accept", "application/json");
            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(JsonData);
            writer.flush();
            writer.close();
            os.close();

            // getResponseCode completes the request and waits for the status. Only 200 leads to
            // reading the body, so a 201 or 500 returns an empty string.
            int statusCode = connection.getResponseCode();

            if (statusCode == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(
                        connection.getInputStream()));

                String line = "";
                // Lines are concatenated without their line breaks, so a two-line body "a" and "b"
                // becomes "ab".
                while ((line = br.readLine()) != null) {
                    Message += line;
                }
                br.close();

            }
            connection.disconnect();
        } catch (Exception e) {
           e.printStackTrace();
        }
        pdialogue.dismiss();
        return Message;
    }

    @Override
    protected void onPostExecute(String message) {
        super.onPostExecute(message);
    }}
