package com.RalriMex.ChatFiles;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.RalriMex.MedicineMainActivity;

/**
 * Posts a ready-made chat message JSON (APIFor "SendChat") to the chat endpoint. The raw reply, ""
 * on a reply other than 200 or an error, goes to onResponseReceived on the UI thread together with
 * the id the caller mapped the message to.
 */
public abstract class PersistMessagesNew extends AsyncTask<String, String, String> {

    String json;
    long mappedMessageId;

    public PersistMessagesNew(String json, Context context, long mappedMessageId) {
        this.json = json;
        this.mappedMessageId = mappedMessageId;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            return MedicineMainActivity.sendJson(MedicineMainActivity.TEST_API + "chat", "POST", json, 15000, 15000);
        } catch (Exception e) {
            Log.d("PersistMessagesNew", "Error:" + e.getMessage());
        }
        return "";
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        onResponseReceived(result, mappedMessageId);
    }

    public abstract void onResponseReceived(String result, long mappedMessageId);
}
