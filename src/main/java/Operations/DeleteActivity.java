/*
 * Deletes a designer activity on the server and then restarts the calling screen. The constructor
 * stores a caret-separated details string plus navigation values. onPreExecute shows a cancelable
 * dialog and turns the details into ActivityDetailsRequest JSON, and doInBackground POSTs that
 * JSON with 15-second timeouts. onPostExecute dismisses the dialog, records request timing in
 * SharedPreferences and fires an Intent back to the context's own class carrying the stored
 * values, without checking the response.
 */
package Operations;

import Utils.ActivityDetailsRequest;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.RalriMex.MedicineMainActivity;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class DeleteActivity extends AsyncTask<String, String, String> {

    String activityDetails = null;
    String unreadMessageCount = null;
    Gson gson = new Gson();
    Context con = null;
    String json;
    Activity act = null;
    private static final String MyPREFERENCES = null;
    SharedPreferences app_preference = null;
    long read = 0;
    boolean isRefillFromOrderOptionActivity=false,isRefillOrder=false;
    String orderGuid;
    String ownerGuid;
    String ownerName;
    int setPosition=1;
    String prescriptionId;
    ProgressDialog pdialogue = null;


    /**
     * aDetais must hold at least five '^'-separated fields, in the order type, user id, activity
     * id, parent id and user type. onPreExecute indexes them directly, so fewer fields throw
     * ArrayIndexOutOfBoundsException on the UI thread.
     */
    public DeleteActivity(Context con, String aDetais, String ownerGuid,
                          String ownerName, String prescriptionid, String orderGuid,boolean isRefillFromOrderOptionActivity,boolean isRefillOrder, int setPosition) {
        activityDetails = aDetais;
        this.con = con;
        this.orderGuid=orderGuid;
        this.ownerGuid=ownerGuid;
        this.ownerName=ownerName;
        this.prescriptionId=prescriptionid;
        this.isRefillOrder=isRefillOrder;
        this.isRefillFromOrderOptionActivity=isRefillFromOrderOptionActivity;
        this.setPosition=setPosition;
        act = new Activity();
        // These preferences are written in onPostExecute after the request finishes.
        app_preference = con.getSharedPreferences(
                MyPREFERENCES, Context.MODE_PRIVATE);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
       pdialogue=   ProgressDialog.show(con, null,
                "Deleting.. ");
        // Cancelable lets the user close the dialog with back; onPostExecute still calls dismiss
        // afterwards.
        pdialogue.setCancelable(true);
        String ActivityType = null;
        String UserGuid = null;
        String ActivityGuid = null;
        String ParentActivityGuid = null;
        String UserType = null;
        // set activity details request with user details..
        String[] strarray = activityDetails.split("\\^");
        ActivityDetailsRequest activityDetailsRequest = new ActivityDetailsRequest();
        ActivityType = strarray[0];
        UserGuid = strarray[1];
        ActivityGuid = strarray[2];
        ParentActivityGuid = strarray[3];
        UserType = strarray[4];
        activityDetailsRequest.UserGuid = UserGuid;
        activityDetailsRequest.ActivityGuid = ActivityGuid;
        // The sentinel "no_parent_" (any case) passes through unchanged, while any other parent id
        // gets the "parent_" prefix, so "abc" becomes "parent_abc".
        if(ParentActivityGuid.equalsIgnoreCase("no_parent_")){
            activityDetailsRequest.ParentActivityGuid = ParentActivityGuid;
        }else{
            activityDetailsRequest.ParentActivityGuid = "parent_" + ParentActivityGuid;
        }
        activityDetailsRequest.UserType = UserType;
        activityDetailsRequest.ActivityType = ActivityType;

        Log.i("request", "Webservice: " + activityDetailsRequest);
        // json must be ready before doInBackground writes it, which holds because AsyncTask runs
        // onPreExecute first.
        json = gson.toJson(activityDetailsRequest);
    }

    @Override
    protected String doInBackground(String... params) {
        String response = "";
        String strUrl = MedicineMainActivity.TEST_API + "api/ActivityDesigner/DeleteActivity";
        try {
            URL urlObj = new URL(strUrl);
            HttpURLConnection conn = (HttpURLConnection) urlObj
                    .openConnection();
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(json);

            writer.flush();
            writer.close();
            os.close();

            // Only a 200 status fills response; other statuses and caught exceptions return an
            // empty string.
            int statusCode = conn.getResponseCode();

            if (statusCode == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(
                        conn.getInputStream()));

                String line;
                while ((line = br.readLine()) != null) {
                    response = response + line;

                }
                br.close();
            }
            conn.disconnect();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(String response) {
        pdialogue.dismiss();
        SharedPreferences.Editor edit = app_preference.edit();
        // The timing values are reset even when the delete failed, since the response is not
        // inspected: ResponseTimeTicks becomes 0 and LastRequestTime the current epoch
        // milliseconds.
        edit.putLong("ResponseTimeTicks", 0);
        edit.putLong("LastRequestTime", System.currentTimeMillis());
        edit.commit();

        // reopen the calling screen so it reflects the deletion
        Intent in = new Intent(con, con.getClass());
        in.putExtra("setPosition", setPosition);
        in.putExtra("PrescriptionId", prescriptionId);
        in.putExtra("OrderId", orderGuid);
        in.putExtra("ownerGuid", ownerGuid);
        in.putExtra("ownerName", ownerName);
        in.putExtra("IsRefillOrder", isRefillOrder);
        // IsFromDeleteActivity is set to true to mark this launch as following a delete; the other
        // extras replay the values passed to the constructor.
        in.putExtra("IsFromDeleteActivity", true);
        in.putExtra("IsRefillFromOrderOptionActivity", isRefillFromOrderOptionActivity);
        con.startActivity(in);

    }

}
