package Operations;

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
import java.util.Hashtable;

/**
 * Fetches the activities published for one day (date as MMddyyyy) of one content type, "Article"
 * or "Survey", from api/ActivityDesigner/GetCurrentDateArticles. The result is the reply body, a
 * JSON array of ActivityEntity, or "" on a reply other than 200 or an error. AlarmReceiver waits
 * for it with execute().get() and stores each entry as a home-screen card.
 */
public class GetCurrentDateArticles extends AsyncTask<String, String, String> {

    Context context;
    String currentDate;
    String contentType;
    String json;

    public GetCurrentDateArticles(Context context, String currentDate, String contentType) {
        this.context = context;
        this.currentDate = currentDate;
        this.contentType = contentType;
        Hashtable<String, Object> ht = new Hashtable<String, Object>();
        ht.put("Date", currentDate);
        ht.put("ContentType", contentType);
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        json = gson.toJson(ht);
    }

    @Override
    protected String doInBackground(String... params) {
        String output = "";
        try {
            URL url = new URL(MedicineMainActivity.TEST_API + "api/ActivityDesigner/GetCurrentDateArticles");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Content-Type", "application/json");
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(json);
            writer.flush();
            writer.close();
            os.close();

            if (conn.getResponseCode() == 200) {
                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                while ((line = br.readLine()) != null) {
                    output = output + line;
                }
            }
        } catch (Exception e) {
            Log.d("GetCurrentDateArticles", "Error:" + e.getMessage());
        }
        return output;
    }
}
