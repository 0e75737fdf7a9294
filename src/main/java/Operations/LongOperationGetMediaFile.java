package Operations;

import android.app.Activity;
import android.os.AsyncTask;

import com.RalriMex.MedicineMainActivity;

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
        try {
            return MedicineMainActivity.sendJson(params[0], "POST", json, 15000, 15000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
