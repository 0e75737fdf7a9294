package Operations;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.RalriMex.MedicineMainActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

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
        try {
            return MedicineMainActivity.sendJson(MedicineMainActivity.TEST_API + "api/ActivityDesigner/GetCurrentDateArticles", "POST", json, 15000, 15000);
        } catch (Exception e) {
            Log.d("GetCurrentDateArticles", "Error:" + e.getMessage());
        }
        return "";
    }
}
