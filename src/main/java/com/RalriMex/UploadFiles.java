/*
 * Runs one upload off the UI thread: onPreExecute shows the caller's dialog, doInBackground writes
 * a two-part multipart body and reads the reply, and onPostExecute passes the reply string to the
 * subclass's onResponseReceived. The task itself never dismisses the dialog, so that is left to
 * onResponseReceived.
 */
package com.RalriMex;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.RalriMex.model.ImageUpLoadModel;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads one file as the multipart part "file" to the MediaUpload endpoint, with the picture
 * type (Prescription, HealthRecord, Group, Profile) as a form field. The reply body, an
 * ImageUpLoadModel {Status, Response{URL, pictureId}}, is handed to onResponseReceived on the UI
 * thread. On a reply other than 200, an empty body or an error, the callback gets
 * {"Status":"Failed"}, so callers take their failure branch.
 */
public abstract class UploadFiles extends AsyncTask<String, String, String> {

    String fileName;
    String filePath;
    String pictureType;
    ProgressDialog dialog;

    public UploadFiles(String fileName, String filePath, Context context, ProgressDialog dialog, String pictureType) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.dialog = dialog;
        this.pictureType = pictureType;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // A dialog that is already showing is left as it is.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        String result = "";
        // The boundary must not occur inside the body; the current time in milliseconds gives each
        // request a different one.
        String boundary = "----RalriMex" + System.currentTimeMillis();
        try {
            URL url = new URL(MedicineMainActivity.TEST_API + "MediaUpload");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Reads wait up to 30 s and connecting up to 15 s; a timeout lands in the catch and
            // yields the Failed reply.
            conn.setReadTimeout(30000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            DataOutputStream os = new DataOutputStream(conn.getOutputStream());
            try {
                // Each part opens with --boundary and CRLF, then its headers, a blank line and its
                // body; the first part carries PictureType as a plain field.
                os.writeBytes("--" + boundary + "\r\n");
                os.writeBytes("Content-Disposition: form-data; name=\"PictureType\"\r\n\r\n");
                os.writeBytes(pictureType + "\r\n");
                os.writeBytes("--" + boundary + "\r\n");
                // writeBytes keeps only the low byte of each char, so the file name goes through
                // getBytes("UTF-8") to keep non-ASCII names intact.
                os.write(("Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n").getBytes("UTF-8"));
                os.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
                InputStream in = new FileInputStream(new File(filePath));
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        os.write(buffer, 0, read);
                    }
                } finally {
                    in.close();
                }
                // The CRLF ends the file bytes, and the trailing -- after the boundary closes the
                // whole body.
                os.writeBytes("\r\n--" + boundary + "--\r\n");
                os.flush();
            } finally {
                os.close();
            }

            int responseCode = conn.getResponseCode();
            // Any other status leaves result empty, which the check below turns into the Failed
            // reply.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while ((line = br.readLine()) != null) {
                    // Lines are joined without their line breaks.
                    result += line;
                }
            }
        } catch (Exception e) {
            Log.d("UploadFiles", "Error: " + e.getMessage());
        }
        // trim also catches a 200 reply whose body is only whitespace.
        if (result.trim().isEmpty()) {
            ImageUpLoadModel failed = new ImageUpLoadModel();
            failed.Status = "Failed";
            result = new Gson().toJson(failed);
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        onResponseReceived(result);
    }

    public abstract void onResponseReceived(String response);
}
