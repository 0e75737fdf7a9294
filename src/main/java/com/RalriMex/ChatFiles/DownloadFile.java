/*
 * Runs one HTTP GET for an attachment on a background thread and streams the body into a file in a
 * fixed folder on external storage, then hands the result to the subclass's onResponseReceived on
 * the UI thread. The caller gives the URL and file name to the constructor; the parameters passed
 * to execute are not read. The returned path is non-empty only when the server answered 200 and
 * the whole body was written without an exception.
 */
package com.RalriMex.ChatFiles;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a chat attachment from its URL into
 * <external storage>/RalriMex/RalriMex Documents/<fileName>, where the chat list looks for it.
 * onResponseReceived gets the saved file's path, or "" when the download failed.
 */
public abstract class DownloadFile extends AsyncTask<String, String, String> {

    /**
     * Used as given except for trim when the connection is opened.
     */
    String fileUrl;
    /**
     * Resolved against the documents folder, so it must name a file directly inside it.
     */
    String fileName;

    public DownloadFile(Context context, String fileUrl, String fileName) {
        this.fileUrl = fileUrl;
        this.fileName = fileName;
    }

    @Override
    protected String doInBackground(String... params) {
        // Stays "" unless every step below succeeds; any thrown exception falls through to the log
        // and this value is returned.
        String savedPath = "";
        try {
            File directory = new File(Environment.getExternalStorageDirectory().toString() + "/RalriMex/RalriMex Documents");
            if (!directory.exists()) {
                // mkdirs also creates the RalriMex parent folder; its result is not checked here.
                directory.mkdirs();
            }
            File file = new File(directory, fileName);
            // A name that would resolve outside the documents folder is not written.
            if (!file.getCanonicalPath().startsWith(directory.getCanonicalPath() + File.separator)) {
                return "";
            }

            // trim drops surrounding whitespace from the stored URL; the request is sent when
            // getResponseCode is first called.
            HttpURLConnection conn = (HttpURLConnection) new URL(fileUrl.trim()).openConnection();
            try {
                conn.setReadTimeout(30000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("GET");
                // Any other status leaves savedPath as "" and no file is written.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream in = null;
                    FileOutputStream out = null;
                    try {
                        in = conn.getInputStream();
                        // false truncates an existing file of the same name, so a repeated
                        // download replaces it.
                        out = new FileOutputStream(file, false);
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                        out.flush();
                    } finally {
                        // Nested finally: the input stream is closed even when closing the output
                        // throws.
                        try {
                            if (out != null) {
                                out.close();
                            }
                        } finally {
                            if (in != null) {
                                in.close();
                            }
                        }
                    }
                    // Reached only after the copy loop ended at -1 without an exception.
                    savedPath = file.getAbsolutePath();
                }
            } finally {
                // Runs both after a successful copy and after a reply other than 200.
                conn.disconnect();
            }
        } catch (Exception e) {
            Log.d("DownloadFile", "Error:" + e.getMessage());
        }
        return savedPath;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // onPostExecute runs on the UI thread, so the subclass may update views in
        // onResponseReceived.
        onResponseReceived(result);
    }

    public abstract void onResponseReceived(String result);
}
