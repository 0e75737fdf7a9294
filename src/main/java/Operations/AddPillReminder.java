/*
 * Builds the reminder's JSON once in the constructor and, when executed, writes it to the
 * endpoint, reading back the body only on HTTP 200. Failures are printed and produce an empty
 * string. onPostExecute passes the result to the superclass and nothing else, so the response is
 * not used by this class.
 */
package Operations;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

import com.RalriMex.MedicineMainActivity;
import com.RalriMex.model.AddPillReminderEntity;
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

/**
 * Sends one pill reminder as JSON to "pillreminder". The isEdit flag picks PUT for an edit and POST
 * for a new reminder. No progress dialog is shown.
 */
public class AddPillReminder extends AsyncTask<String, String, String> {

    String JsonData = null;
    Activity activity;
    Gson gson;

    StringBuilder responseBuilder;
    AddPillReminderEntity addPillReminderEntity;
    ProgressDialog pdialogue;
    Dialog dialog;
    boolean reminderEdit;


    /**
     * isEdit is kept for doInBackground, where it decides the HTTP method. The entity is
     * serialized immediately with HTML escaping off, so later edits to it are not sent.
     */
    public AddPillReminder(Activity con, AddPillReminderEntity pillReminderEntity, boolean isEdit) {
        activity=con;
        addPillReminderEntity=pillReminderEntity;
        gson = new GsonBuilder().disableHtmlEscaping().create();
        JsonData = gson.toJson(this.addPillReminderEntity);
        reminderEdit = isEdit;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    protected String doInBackground(String... arg0) {
        String Message = "";

        String strUrl = MedicineMainActivity.TEST_API+"pillreminder";

        try {

            HttpURLConnection connection = (HttpURLConnection) (new URL(strUrl)
                    .openConnection());

            // Output must be enabled before getOutputStream so the JSON body can be written, for
            // PUT as well as POST.
            connection.setDoOutput(true);
            // editing an existing reminder uses PUT, a new one POST
            if(reminderEdit) {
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

            // The status is read after the body is closed. Only 200 fills Message, so a 404 or 500
            // leaves it empty.
            int statusCode = connection.getResponseCode();

            if (statusCode == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(
                        connection.getInputStream()));

                String line = "";
                // Each line is appended without its newline, so a multi-line body arrives as a
                // single line.
                while ((line = br.readLine()) != null) {
                    Message += line;
                }
                br.close();

            }
            connection.disconnect();
        } catch (Exception e) {
            // Any URL or I/O error is only printed. Message is still returned, empty or holding
            // the lines read before the failure.
            e.printStackTrace();
        }

        return Message;
    }

    @Override
    protected void onPostExecute(String message) {
        super.onPostExecute(message);

    }

}
