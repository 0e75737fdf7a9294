/*
 * Abstract base for order requests. The constructor serializes an OrderEntity to JSON,
 * doInBackground sends it to the orders path under TEST_API, and onPostExecute hands the body to
 * the subclass's onresponseRecieved. The HTTP method is chosen from the entity's APIFor field.
 * Only a 200 response produces a body; on any other status or after an exception, subclasses
 * receive an empty string.
 */
package Operations;

import android.content.Context;

import com.RalriMex.MedicineMainActivity;
import com.RalriMex.model.LogInEntity;
import com.RalriMex.model.OrderEntity;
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

public abstract class OrderPersistanceInBackend extends AsyncTask<String, String, String> {

    String RegistrationApi = null;
    String JsonData = null;
    Context activity;
    Gson gson;
    String medicineName;
    StringBuilder responseBuilder;
    String LogInApi;
    LogInEntity profileentity;
    OrderEntity ordrEntity;


    public OrderPersistanceInBackend(Context con, OrderEntity ordrEntity) {
        activity=con;
        this.ordrEntity=ordrEntity;
        gson = new GsonBuilder().disableHtmlEscaping().create();
        // The JSON is serialized once, but doInBackground reads APIFor from the live entity.
        // Changing APIFor after construction therefore changes the HTTP method but not the JSON
        // that is sent.
        JsonData = gson.toJson(this.ordrEntity);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    protected String doInBackground(String... params) {
        String Message = "";

        String strUrl =MedicineMainActivity.TEST_API+"orders";

        HttpURLConnection connection = null;
        try {

            connection = (HttpURLConnection) (new URL(strUrl)
                    .openConnection());

            connection.setDoOutput(true);
            // fetching orders uses PUT, saving an order POST
            if(ordrEntity.APIFor.equalsIgnoreCase("GetOrders")) {
                connection.setRequestMethod("PUT");
            } else {
                connection.setRequestMethod("POST");
            }
            connection.setRequestProperty("Accept", "application/json");
            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(JsonData);
            writer.flush();
            writer.close();
            os.close();

            int statusCode = connection.getResponseCode();

            // Only 200 fills Message; a 201 or error status delivers an empty string to the
            // callback.
            if (statusCode == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(
                        connection.getInputStream()));

                String line = "";
                while ((line = br.readLine()) != null) {
                    Message += line;
                }
                br.close();

            }
        } catch (Exception e) {
           e.printStackTrace();
        } finally {
            // connection stays null if URL parsing or openConnection fails, so the null check
            // prevents a second exception in finally.
            if (connection != null) {
                connection.disconnect();
            }
        }

        return Message;
    }

    @Override
    protected void onPostExecute(String message) {
        onresponseRecieved(message);

    }

    /**
     * Called from onPostExecute with the collected body, which is empty for a non-200 status or a
     * failed request. Subclasses must implement it to use the result.
     */
    protected abstract void onresponseRecieved(String response);

}
