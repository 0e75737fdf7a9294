package Operations;

import android.content.Context;

import com.RalriMex.MedicineMainActivity;

import io.fabric.sdk.android.services.concurrency.AsyncTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends an order update (APIFor "UpdateOrder", e.g. a newly uploaded prescription) to the "orders"
 * endpoint. Subclasses receive the raw response body on the UI thread through onResponseReceived;
 * it is "" on a reply other than 200 or an error.
 */
public abstract class OrderUpdateLongOperation extends AsyncTask<String, String, String> {

    Context activity;
    String JsonData;

    public OrderUpdateLongOperation(Context con, String orderJson) {
        activity = con;
        JsonData = orderJson;
    }

    @Override
    protected String doInBackground(String... params) {
        String Message = "";
        try {
            HttpURLConnection connection = (HttpURLConnection) (new URL(MedicineMainActivity.TEST_API + "orders")
                    .openConnection());
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(JsonData);
            writer.flush();
            writer.close();
            os.close();

            if (connection.getResponseCode() == 200) {
                BufferedReader br = new BufferedReader(new InputStreamReader(
                        connection.getInputStream()));
                String line;
                while ((line = br.readLine()) != null) {
                    Message += line;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Message;
    }

    @Override
    protected void onPostExecute(String message) {
        onResponseReceived(message);
    }

    public abstract void onResponseReceived(String response);
}
