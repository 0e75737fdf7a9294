package com.RalriMex.ChatFiles;

import android.os.AsyncTask;
import android.util.Log;

import com.RalriMex.MedicineMainActivity;
import com.RalriMex.model.ChatMessageEntity;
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
 * Uploads a chat picture: the message (APIFor "ChatPicture", Base64 ChatPictureBinary and
 * ThumbNailBinary, MimeType, SeoFilename, PictureType) is posted as JSON to the chat endpoint. The
 * reply, which carries the stored picture's Id and ImagePath, goes to onResponseReceived on the UI
 * thread; it is "" on a reply other than 200 or an error.
 */
public abstract class UploadingMediaImageFile extends AsyncTask<String, String, String> {

    ChatMessageEntity chatMessage;
    String json;

    public UploadingMediaImageFile(ChatMessageEntity chatMessage) {
        this.chatMessage = chatMessage;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // HTML escaping is off so '=' and '+' in the Base64 data are sent as they are.
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        json = gson.toJson(chatMessage);
    }

    @Override
    protected String doInBackground(String... params) {
        String response = "";
        try {
            URL url = new URL(MedicineMainActivity.TEST_API + "chat");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(30000);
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
            Log.d("UploadingMediaImageFile", "Error:" + e.getMessage());
        }
        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        onResponseReceived(result);
    }

    public abstract void onResponseReceived(String result);
}
