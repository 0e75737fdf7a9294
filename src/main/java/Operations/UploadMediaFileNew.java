/*
 * Compresses an image file, Base64-encodes it and posts it as JSON to the picture endpoint along
 * with the user's stored credentials. The constructor does the file work, loads the token details
 * and login type, and shows a progress dialog. onPreExecute then builds the JSON body, and
 * doInBackground sends it and closes the dialog. The body must be built before sending, which
 * AsyncTask's order of onPreExecute before doInBackground guarantees. A failed compression still
 * uploads, with an empty PictureBinary.
 */
package Operations;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.RalriMex.MedicineMainActivity;
import com.RalriMex.NewUi.ImageUtil;
import com.RalriMex.model.UserKeyDetails;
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

public class UploadMediaFileNew extends AsyncTask<Void,Void,String> {

    Context activity;
    MedicineMainActivity mainActivity;
    UserKeyDetails userKeyDetails;
    boolean isLive = false;
    public SharedPreferences app_preference;
    byte[] buffer;
    String loginType;
    String json;
    String localPath = null,fileName,actualFileName=null, base64String = null,activityName=null,activityType=null,filePath,version,ClassName=null;

    StringBuilder builder;
    ProgressDialog dialog;

    public UploadMediaFileNew(Context activity, String uploadFileName, String fileName){
        this.activity = activity;
        this.ClassName = this.activity.getClass().getSimpleName();
        this.mainActivity = new MedicineMainActivity();
        userKeyDetails = new UserKeyDetails();
        // The token details come from getTokenFromDb for this context and replace the
        // UserKeyDetails created on the line above.
        this.userKeyDetails = mainActivity.getTokenFromDb(activity);
        this.isLive = MedicineMainActivity.isInternetConnected(this.activity);
        app_preference = this.activity.getSharedPreferences(MedicineMainActivity.MyPREFERENCES, Context.MODE_PRIVATE);
        // Falls back to "email" when no LoginType has been saved.
        loginType = app_preference.getString("LoginType", "email");
        localPath = uploadFileName;
        dialog = new ProgressDialog(activity);
        dialog.setTitle("Uploading Prescription..");
        dialog.show();

        try{
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            this.actualFileName = fileName;

            // If compression or encoding throws, the error is logged and base64String is left empty.
            byte[] img = ImageUtil.compressImage(localPath);
            base64String = Base64.encodeToString(img, Base64.DEFAULT);

        }
        catch (Exception e){
            Log.d("UploadMediaFileNew", "Error: " + e.getMessage());
            base64String = "";

        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Hashtable rejects null values, so a null file name, user id or salt makes put throw
        // here, before any request is sent.
        Hashtable table = new Hashtable();
        table.put("PictureBinary", base64String);
        table.put("MimeType", "image/jpeg");
        table.put("SeoFilename",actualFileName);
        table.put("PictureType","GroupPicture");
        table.put("CustomerId",userKeyDetails.getUserid());
        table.put("Passwordsalt",userKeyDetails.getPasswordSalt());
        table.put("APIFor","AddPicture");
        table.put("LoginType",loginType);

        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        json = gson.toJson(table);

    }

    @Override
    protected String doInBackground(Void... params) {

        String result = "";
        HttpURLConnection conn = null;
        try {

            String productUrl = MedicineMainActivity.TEST_API+"picture";
            URL url = new URL(productUrl);

            conn = (HttpURLConnection) url.openConnection();
            // Connect and read each wait at most 15000 ms; a timeout is caught below and its
            // message becomes the result.
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();

            BufferedWriter writer = new BufferedWriter( new OutputStreamWriter(os, "UTF-8"));
            try {
                writer.write(json);
                writer.flush();
            } finally {
                writer.close();
            }
            os.close();

            int response_code = conn.getResponseCode();

            // Only a 200 status reads the body; any other status returns an empty string.
            if (response_code == HttpURLConnection.HTTP_OK) {

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                try {
                    String output = "";String aux = "";
                    while ((aux = reader.readLine()) != null) {
                        // Lines are concatenated with no separator, so line breaks in the response
                        // are dropped.
                        output = output + aux;
                    }
                    result = output;
                } finally {
                    reader.close();
                }

            }
        } catch (Exception e) {
            // Unlike the non-200 case, an exception returns its message, which may be null,
            // instead of an empty string.
            result = e.getMessage();
            Log.d("SignIn", "Error: " + e.getMessage());
        } finally {
            // Runs on success and failure alike, so the connection is released either way.
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Closes the dialog opened in the constructor whatever the outcome of the request.
        dialog.dismiss();
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
       // The result is not used after the upload finishes.
       super.onPostExecute(result);

    }

}
