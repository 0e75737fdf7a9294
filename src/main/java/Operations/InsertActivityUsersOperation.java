/*
 * POSTs a participant JSON supplied by the caller to one of two ActivityDesigner endpoints under
 * TEST_API, with 15-second connect and read timeouts. The endpoint depends on whether
 * parentActivityGuid is the "no_parent_" sentinel. The response body is kept only for HTTP 200 and
 * is otherwise empty. onPostExecute ignores the response and only inspects the context's class
 * name and the invited-numbers string.
 */
package Operations;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.RalriMex.MedicineMainActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class InsertActivityUsersOperation extends AsyncTask<String, String, String> {
    public String parentActivityGuid = null;
    public String participantJson = null;
    String getinvitedPhoneNumbers = null;
    Context act;

    /**
     * participantJson is sent unchanged as the request body; getinvitedPhoneNumbers is only
     * examined after the request completes.
     */
    public InsertActivityUsersOperation(Context act, String parentActivityGuid,
                                        String participantJson, String getinvitedPhoneNumbers) {
        this.parentActivityGuid = parentActivityGuid;
        this.participantJson = participantJson;
        this.act = act;
        this.getinvitedPhoneNumbers = getinvitedPhoneNumbers;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        String response = "";
        try {
            String WebService;
            // top-level activities and container sub-activities use different endpoints
            if(parentActivityGuid.equals("no_parent_")){
                WebService = "InsertActivityUsers";
            } else {
                WebService = "InsertContainerSubActivityUsers";
            }

            String strUrl = MedicineMainActivity.TEST_API + "api/ActivityDesigner/" + WebService;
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
            writer.write(participantJson);

            writer.flush();
            writer.close();
            os.close();

            // Only 200 leads to reading the body; any other status leaves response empty.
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

        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(String line) {
        // The cast requires act to be an Activity; a plain Context throws ClassCastException here
        // on the UI thread.
        Activity activity = (Activity) act;
        // The inner block runs only when the context's simple class name is PickAddContacts and
        // the invited list is non-null and not the literal "[]" (any case).
        if(act.getClass().getSimpleName().equals("PickAddContacts")){
            if(getinvitedPhoneNumbers!=null&&!getinvitedPhoneNumbers.equalsIgnoreCase("[]")){
                try{
                    MedicineMainActivity mainActivity = new MedicineMainActivity();
                }catch(Exception e){
                    e.printStackTrace();
                }

            }


        }
    }
}
