package Operations;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Lists the files attached to an activity. The caller sets json (a FileDownloadRequest with the
 * ActivityGuid) and calls doInBackground(url) directly; the request is POSTed to url and the
 * reply body, a JSON array of JSON strings each describing one HomeScreenCardFileDetails, is
 * returned ("" on a reply other than 200 or an error).
 */
public class LongOperationGetMediaFile extends AsyncTask<String, String, String> {

    Activity act;
    String activityGuid;
    String json;

    public LongOperationGetMediaFile(Activity act, String activityGuid) {
        this.act = act;
        this.activityGuid = activityGuid;
    }

    @Override
    protected String doInBackground(String... params) {
        String response = "";
        try {
            URL url = new URL(params[0]);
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
            e.printStackTrace();
        }
        return response;
    }
}
