package com.RalriMex.ChatFiles;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.RalriMex.MedicineMainActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a ready-made chat message JSON (APIFor "SendChat") to the chat endpoint. The raw reply, ""
 * on a reply other than 200 or an error, goes to onResponseReceived on the UI thread together with
 * the id the caller mapped the message to.
 */
public abstract class PersistMessagesNew extends AsyncTask<String, String, String> {

    String json;
    Context context;
    long mappedMessageId;

    public PersistMessagesNew(String json, Context context, long mappedMessageId) {
        this.json = json;
        this.context = context;
        this.mappedMessageId = mappedMessageId;
    }

    @Override
    protected String doInBackground(String... params) {
        String response = "";
        try {
            URL url = new URL(MedicineMainActivity.TEST_API + "chat");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(json);
            writer.flush();
            writer.close();
            os.close();

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                while ((line = br.readLine()) != null) {
                    response += line;
                }
            }
        } catch (Exception e) {
            Log.d("PersistMessagesNew", "Error:" + e.getMessage());
        }
        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        onResponseReceived(result, mappedMessageId);
    }

    public abstract void onResponseReceived(String result, long mappedMessageId);
}
