package Operations;

import android.content.Context;

import com.RalriMex.MedicineMainActivity;

import io.fabric.sdk.android.services.concurrency.AsyncTask;

/**
 * Sends an order update (APIFor "UpdateOrder", e.g. a newly uploaded prescription) to the "orders"
 * endpoint. Subclasses receive the raw response body on the UI thread through onResponseReceived;
 * it is "" on a reply other than 200 or an error.
 */
public abstract class OrderUpdateLongOperation extends AsyncTask<String, String, String> {

    Context activity;
    String JsonData;

    public OrderUpdateLongOperation(Context con, String orderJson) {
        activity = con;
        JsonData = orderJson;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            return MedicineMainActivity.sendJson(MedicineMainActivity.TEST_API + "orders", "POST", JsonData, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    protected void onPostExecute(String message) {
        onResponseReceived(message);
    }

    public abstract void onResponseReceived(String response);
}
