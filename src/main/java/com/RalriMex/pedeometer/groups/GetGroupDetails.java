package com.RalriMex.pedeometer.groups;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.RalriMex.MedicineMainActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one group's details (members with their step counts for DetailsFor, e.g. "Week", up to
 * Today) from the step app's Group/GetGroupDetails. The request is the given GroupDetailsModel
 * (CustomerId, PasswordSalt, PhoneNumber, LoginType, GroupId, DetailsFor, Today). The result is the
 * raw reply {Status, Response:[GroupDetailsModel]}, or "" on a reply other than 200 or an error.
 */
public class GetGroupDetails extends AsyncTask<String, String, String> {

    Context context;
    String JsonData;

    public GetGroupDetails(Context context, GroupDetailsModel groupDetailsRequest) {
        this.context = context;
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        JsonData = gson.toJson(groupDetailsRequest);
    }

    @Override
    protected String doInBackground(String... params) {
        String response = "";
        try {
            // Same base choice as the other group calls in RalriMexNotificationService.
            String apiLink = MedicineMainActivity.TEST_API.equalsIgnoreCase("http://prod-api.example/api/") ? MedicineMainActivity.StepAppLinkProd : MedicineMainActivity.StepAppLinkTest;
            URL url = new URL(apiLink + "Group/GetGroupDetails");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Content-Type", "application/json");
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(JsonData);
            writer.flush();
            writer.close();
            os.close();

            if (conn.getResponseCode() == 200) {
                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                while ((line = br.readLine()) != null) {
                    response += line;
                }
            }
        } catch (Exception e) {
            Log.d("GetGroupDetails", "Error:" + e.getMessage());
        }
        return response;
    }
}
