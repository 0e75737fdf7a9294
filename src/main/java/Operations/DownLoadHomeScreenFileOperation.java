package Operations;

import android.app.Activity;
import android.os.AsyncTask;

import com.RalriMex.MedicineMainActivity;

/**
 * Downloads one home-screen card file. The caller sets fileToDownload, ActivityId, act and json (a
 * FileDownloadRequest with ActivityGuid and FileName) and calls doInBackground(url) directly; the
 * request is sent with PUT, as the other file downloads are, and the reply body, the file as a
 * quoted Base64 string, is returned ("" on a reply other than 200 or an error).
 */
public class DownLoadHomeScreenFileOperation extends AsyncTask<String, String, String> {

    String fileToDownload;
    String ActivityId;
    Activity act;
    String json;

    @Override
    protected String doInBackground(String... params) {
        try {
            return MedicineMainActivity.sendJson(params[0], "PUT", json, 15000, 15000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
