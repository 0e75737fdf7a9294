/*
 * Shows one saved health record. The record id and launch flags come from the starting intent, and
 * the record is loaded through a MedicineMainActivity helper. It fills the text views, parses the
 * record's picture list and adds one thumbnail row per picture to mediaLayout; tapping a thumbnail
 * opens a zoomable full-screen dialog. Two AsyncTask classes send a JSON PUT to the "picture"
 * endpoint, decode the base64 image, add a thumbnail, write the bytes under the app's files
 * directory and register an attachment in the database. Those tasks share getByteArray and
 * localFilePath with SaveImageoDirectory, which must run before the attachment entity is built.
 */
package com.RalriMex;

import Utils.OrderResponseEntity;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.NewUi.TouchImageView;
import com.RalriMex.model.AttatchmentsEntity;
import com.RalriMex.model.CreateHealthRecordEntity;
import com.RalriMex.model.FileDownloadRequest;
import com.RalriMex.model.UserKeyDetails;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class HealthRecordDetails extends AppCompatActivity {

    ImageView backButton;
    /**
     * Overwritten on every pass of the loop in setHealthRecordImage, so after the loop these hold
     * the last picture's URL and view.
     */
    String imageUrl = null;
    ImageView imageViewUrl;
    UserKeyDetails userKeyDetails = null;
    String healthRecordId = null;
    String PictureId = null;
    /**
     * First read from the intent, then replaced in getRecordDetails by the time stored with the
     * record.
     */
    String healthRecordTime = null;
    Gson gson = new Gson();
    String imageID1,imageID2,imageID3;

    /**
     * Bytes of the most recently decoded download, written by either download task and passed
     * straight on to SaveImageoDirectory.
     */
    byte[] getByteArray = null;
    boolean isLive = false;
    boolean isDownloaded = false;

    String previousScreen = null;
    List<String> mediaFiles = new ArrayList<String>();
    /**
     * Set by SaveImageoDirectory to the destination path and read right after it by the download
     * tasks to fill the attachment's FilePath.
     */
    String localFilePath = null;
    String loginType;
    int imageNo = 0;
    JSONObject responseJson;
    /**
     * Replaced by the list Gson parses in getRecordDetails.
     */
    ArrayList<CreateHealthRecordEntity.PictureUrl> PicUrlList = new ArrayList<CreateHealthRecordEntity.PictureUrl>();
    public final static String MyPREFERENCES = null ;
    SharedPreferences app_preference = null;
    /**
     * The one tracked image dialog; each click handler dismisses it if showing before
     * showDownloadedImageFile assigns a new one.
     */
    Dialog dialog = null;
    MedicineMainActivity mainActivity;
    /**
     * EXIF orientation string from the last decodeFile call; it is not cleared, so if the EXIF
     * read throws, the value from a previous call is used.
     */
    String imgOrient;
      /**
       * Chooses the screen that onBackPressed starts: HomeScreen when true, the HealthRecord list
       * otherwise.
       */
      boolean getFromhomeScreen=false;

    LinearLayout mediaLayout;
    RelativeLayout backLauout;
    private RobotoTextView titleTextV;
    RobotoTextView tv_title,tv_description,tv_doctorName,tv_patientName,tv_eta,tv_recordType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_health_record_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Blank action bar title because the toolbar_title text view shows the title instead.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setElevation(0);
        Drawable drawable = getResources().getDrawable(R.drawable.vector_back_white_icon);

        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        backButton = findViewById(R.id.backButon);
        titleTextV = findViewById(R.id.toolbar_title);
        titleTextV.setText(getResources().getString(R.string.recordDetails));


        mediaLayout = findViewById(R.id.mediaLayout);
        backLauout = findViewById(R.id.backLayout);

        tv_title = findViewById(R.id.title);
        tv_description = findViewById(R.id.description);
        tv_doctorName = findViewById(R.id.doctorname);
        tv_patientName = findViewById(R.id.patientName);
        tv_recordType = findViewById(R.id.reportType);
        tv_eta = findViewById(R.id.eta);


        // Created with new and used only as a helper for token, database, time and analytics
        // calls; it is not started as an activity.
        mainActivity = new MedicineMainActivity();
        // Supplies the user id that getRecordDetails needs, so it must be loaded before that call.
        userKeyDetails = mainActivity.getTokenFromDb(HealthRecordDetails.this);
        //Check internet is connected or not
        isLive = MedicineMainActivity.isInternetConnected(HealthRecordDetails.this);
        Intent intent = getIntent();
        healthRecordId = intent.getStringExtra("healthRecordId");
        healthRecordTime = intent.getStringExtra("healthRecordTime");
        PictureId = intent.getStringExtra("pictureId");
        previousScreen = intent.getStringExtra(getString(R.string.previousScreen));
        getFromhomeScreen = intent.getBooleanExtra("FromHomeScreen", false);

        // LoginType falls back to "email" when absent; both download tasks send this value in
        // their requests.
        app_preference = getSharedPreferences(MyPREFERENCES, Activity.MODE_PRIVATE);
        loginType = app_preference.getString("LoginType", "email");
        // Runs last because it reads the views found above and userKeyDetails.
        getRecordDetails();


        // The custom back layout behaves the same as the system back button.
        backLauout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        // Sends queued analytics hits whenever the screen leaves the foreground.
        GoogleAnalytics.getInstance(getBaseContext()).dispatchLocalHits();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the record-details event each time the screen returns to the foreground, not only
        // on first creation.
        mainActivity.appsFlyerEvents(this, getResources().getString(R.string.event_health_record_details));
    }


    /**
     * Callers pass either a remote URL (thumbnails built from the record) or a local file path
     * (downloaded or decoded files); Glide loads both. The new dialog replaces the dialog field so
     * later taps can dismiss it.
     */
    protected void showDownloadedImageFile(String directory) {

        dialog = new Dialog(HealthRecordDetails.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.view_prescription);

        TouchImageView imageDisplay = dialog.findViewById(R.id.imageview_prescription);

        RelativeLayout editLayout = dialog.findViewById(R.id.editPrescription);
        // The edit area of the shared prescription layout is hidden because this dialog only views
        // the image.
        editLayout.setVisibility(View.GONE);




        // Shows a loading image until done and a fallback image on failure; DiskCacheStrategy.ALL
        // caches both the source and the resized result.
        Glide.with(this).load(directory).
                placeholder(R.drawable.loadingimage).error(R.drawable.no_image_available)
                .diskCacheStrategy(DiskCacheStrategy.ALL).
                into(imageDisplay);

        dialog.show();

    }


    private void getRecordDetails() {
        // Looks up the full record by the user id and the record id from the intent.
        CreateHealthRecordEntity healthRecordDetails = mainActivity.getHealthRecordCompleteDetails(HealthRecordDetails.this, userKeyDetails.getUserid(), healthRecordId);

        String HealthRecordTitle = healthRecordDetails.Title;
        String HealthRecordDescription = healthRecordDetails.Description;
        String HealthRecordDoctor = healthRecordDetails.HealthRecordDoctor;
        String HealthRecordPatient = healthRecordDetails.HealthRecordPatient;
        String HealthrecordType = healthRecordDetails.HealthRecordType;
        healthRecordTime = healthRecordDetails.HealthRecordTime;

        //Set pictureUrl
        String pictureUrl = healthRecordDetails.PictureId;

        // A TypeToken keeps the element type, which a plain List class would lose to erasure.
        TypeToken<List<CreateHealthRecordEntity.PictureUrl>> pictureUrlListType = new TypeToken<List<CreateHealthRecordEntity.PictureUrl>>() {
        };
        // The cast holds because Gson builds an ArrayList for a List target type.
        PicUrlList = (ArrayList<CreateHealthRecordEntity.PictureUrl>) gson.fromJson(pictureUrl, pictureUrlListType.getType());

        tv_doctorName.setText(HealthRecordDoctor);
        tv_patientName.setText(HealthRecordPatient);
        tv_recordType.setText(HealthrecordType);

        tv_title.setText(HealthRecordTitle);
        // Converts the stored time into the local display form through the helper.
        String etaTime = mainActivity.getLocalTimeToShow(healthRecordTime);
        tv_eta.setText(etaTime);
        // Replaces the generic title set in onCreate with the record's own title.
        titleTextV.setText(HealthRecordTitle);
        tv_description.setText(HealthRecordDescription);

        setHealthRecordImage(PicUrlList);
    }

    /**
     * Adds one inflated row per entry, in list order; an empty list adds nothing.
     */
    private void setHealthRecordImage(ArrayList<CreateHealthRecordEntity.PictureUrl> picUrl) {

        for (int i = 0; i < picUrl.size(); i++) {
            View v = getLayoutInflater().inflate(R.layout.healthrecord_image_layout, null);
            final ImageView imageView = v.findViewById(R.id.view1);
            final TextView fileName = v.findViewById(R.id.view1_filename);
            final TextView filePath = v.findViewById(R.id.view1_filePath);

            // The URL is stored as the row's text so the click handler can read it back from the
            // view rather than from the loop variable.
            fileName.setText(picUrl.get(i).PictureUrl);
            imageView.setImageBitmap(null);

            imageUrl = picUrl.get(i).PictureUrl;
            imageViewUrl = imageView;


            Glide.with(this).load(imageUrl).
                    placeholder(R.drawable.loadingimage).error(R.drawable.no_image_available)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).
                    into(imageView);


            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only one image dialog is kept open at a time.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    String filename = fileName.getText().toString();
                    showDownloadedImageFile(filename);
                }
            });

            // Re-applied on each pass with the same values, so the count of rows does not change
            // the padding.
            mediaLayout.setPadding(5, 5, 5, 5);
            // Adds the view to the layout
            mediaLayout.addView(v);
        }
    }


    /*---------------SAVE FILE -------------------*/
    public void SaveImageoDirectory(byte[] byteArray, String fileName) {

        // Names without a dot get ".jpg" added, so "abc" becomes "abc.jpg" and "scan.png" stays as
        // it is.
        if (!fileName.contains(".")) {
            fileName = fileName + ".jpg";
        }

        File dest = null;

        try {
            //Create RalriMex directory in the app's own files, which other apps can't read

            String sdCardPath = getFilesDir().toString();
            // Files go to <filesDir>/RalriMex/Health Records, created on first use; the click
            // handlers build the same path to find them.
            File dir = new File(sdCardPath + "/RalriMex");
            if (!dir.exists())
                dir.mkdirs();
            dir.getParentFile();
            // Create child directory with its name
            File storeFileLocation = new File(dir + "/Health Records");
            if (!storeFileLocation.exists())
                storeFileLocation.mkdirs();

            Random myRandom = new Random();
            dest = new File(storeFileLocation, fileName);
            if (dest != null) {
                // Set before anything is written, so it holds the path even when byteArray is null
                // or the write fails.
                localFilePath = storeFileLocation + "/" + fileName;
            }
            // Deleting first means a new download fully replaces an older file of the same name.
            if (dest.exists()) {

                dest.delete();
            }

            // With a null array nothing is written and the file stays absent after the delete.
            if (byteArray != null) {
                File filePath = new File(dest.toString());
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                // Append is false, so the file is truncated and rewritten.
                FileOutputStream fos = new FileOutputStream(filePath, false);
                try {
                    fos.write(byteArray);
                    fos.flush();
                } finally {
                    fos.close();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            error.printStackTrace();

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.health_record_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts as back and the edit item opens the edit screen; other items go to the
        // superclass.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.edit:
                onEditPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onEditPressed() {
        Intent intent = new Intent(HealthRecordDetails.this, CreateHealthRecords.class);
        // The record id travels under the extra key "userID", and previousScreen is set to this
        // screen's name.
        intent.putExtra("userID", healthRecordId);
        intent.putExtra(getString(R.string.previousScreen), "HealthRecordDetails");
        startActivity(intent, ActivityOptions.makeCustomAnimation(this, R.anim.next_swipe2, R.anim.next_swipe1).toBundle());

    }


    @Override
    public void onBackPressed() {
        try {
            Intent intent = new Intent(HealthRecordDetails.this, HomeScreen.class);
            // super.onBackPressed() is never called; back always starts a screen with the
            // back-swipe animation, and any exception is swallowed.
            startActivity(getFromhomeScreen?intent:new Intent(HealthRecordDetails.this, HealthRecord.class), ActivityOptions.makeCustomAnimation(this, R.anim.back_swipe2, R.anim.back_swipe1).toBundle());

        } catch (Exception e) {

        }
    }

    /*------------IMAGE DOWNSCALING--------------*/

    public void decodeFile(String filePath, String fileName, TouchImageView destination) throws OutOfMemoryError {

        // Decode image size

        BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        // Reads only the image size, without allocating pixel memory.
        boundsOptions.inJustDecodeBounds = true;

        try {
            BitmapFactory.decodeFile(filePath, boundsOptions);

            // Halves both sides while both halves stay at least 400; e.g. 3000x2000 becomes
            // 1500x1000 (scale 2), then 750x500 (scale 4), and stops because 500/2 is under 400,
            // giving inSampleSize 4.
            final int REQUIRED_SIZE = 400;

            int width_tmp = boundsOptions.outWidth, height_tmp = boundsOptions.outHeight;
            int scale = 1;
            while (true) {
                if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            // Decode with inSampleSize

            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = scale;
            // The second decode allocates pixels at the reduced size chosen above.
            Bitmap bmp = BitmapFactory.decodeFile(filePath, decodeOptions);

            // A file that cannot be decoded shows a toast and stops before any view is touched.
            if (bmp == null) {
                Toast.makeText(HealthRecordDetails.this, "Please select valid image file!", Toast.LENGTH_SHORT).show();
                return;
            } else {

                try {
                    //Getting image orientation
                        ExifInterface exif = new ExifInterface(filePath);
                        // The orientation tag is read as text, and the rows below parse it into an
                        // int.
                        imgOrient = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value has no effect for this format.
                bmp.compress(Bitmap.CompressFormat.PNG, 60, stream);// 60 -- compression goes here
                byte[] byteArray = stream.toByteArray();
            }


            if (bmp != null) {
            } else {
                Toast.makeText(HealthRecordDetails.this, "Error during image decoding.", Toast.LENGTH_LONG).show();
                return;
            }
            // With no destination a new thumbnail row is appended to mediaLayout; otherwise the
            // rotated bitmap goes into the given view.
            if (destination == null) {

                View v = getLayoutInflater().inflate(R.layout.healthrecord_image_layout, null);
                final ImageView imageView = v.findViewById(R.id.view1);
                final TextView fileNameView = v.findViewById(R.id.view1_filename);
                final TextView fileFilePath = v.findViewById(R.id.view1_filePath);


                fileNameView.setText(fileName);
                imageView.setImageBitmap(null);
                // A missing tag counts as normal orientation; a non-numeric tag makes parseInt
                // throw, which the outer Exception catch logs.
                imageView.setImageBitmap(rotateImage(imgOrient == null ? ExifInterface.ORIENTATION_NORMAL : Integer.parseInt(imgOrient), bmp));

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        String filename = fileNameView.getText().toString();
                        String filePath = getFilesDir().toString();
                        // Opens the image only if a file with this name exists in the health
                        // records folder; otherwise the tap does nothing.
                        filePath = filePath + "/RalriMex/Health Records/" + filename;

                        File localFile = new File(filePath);
                        if (localFile.exists()) {
                            showDownloadedImageFile(filePath);
                        }
                    }
                });

                mediaLayout.setPadding(5, 5, 5, 5);

                // Adds the view to the layout
                mediaLayout.addView(v);
            } else {


                destination.setImageBitmap(rotateImage(imgOrient == null ? ExifInterface.ORIENTATION_NORMAL : Integer.parseInt(imgOrient), bmp));
            }
        } catch (OutOfMemoryError oe) {
            Toast.makeText(HealthRecordDetails.this, "Job closed as memory is low!", Toast.LENGTH_LONG).show();
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only the three rotation values add a rotation; normal and every other EXIF value (flips,
     * transposes) keep the identity matrix, giving an unrotated copy. A 90 degree turn of a
     * 400x300 bitmap yields 300x400. On any exception the original bitmap is returned.
     */
    private Bitmap rotateImage(int orientation, Bitmap bitmap) {
        try {
            Matrix matrix = new Matrix();
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270);
                    break;
            }
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
        } catch (Exception ex) {
            return bitmap;
        }
    }


    /*---------------GET PICTURE FILE FROM SERVER, SAVE IT AND ADD IT TO DB -------------------*/
    public class DownloadFileOperation extends AsyncTask<String, String, String> {
        /**
         * JSON request body built on the UI thread in onPreExecute and sent in doInBackground.
         */
        String json;
        StringBuilder builder;
        String fileToDownload;
        int imagenumber;

        public DownloadFileOperation(String fileName, int imgNo) {
            fileToDownload = fileName;
            imagenumber = imgNo;

        }

        /**
         * The request carries the activity's PictureId, the file name given to the constructor and
         * the login type.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            FileDownloadRequest fileData = new FileDownloadRequest();
            fileData.PictureId = PictureId;
            fileData.FileName = fileToDownload;
            fileData.LoginType = loginType;

            json = gson.toJson(fileData);

        }

        protected String doInBackground(String... args) {
            String response = "";

            try {

                StringBuffer chaine = new StringBuffer("");


                // Sends the JSON as a PUT body to the "picture" endpoint with 15 second connect
                // and read timeouts.
                java.net.URL url1 = new java.net.URL(MedicineMainActivity.TEST_API + "picture");

                HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("PUT");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(json);
                writer.flush();
                writer.close();
                os.close();
                int responseCode = conn.getResponseCode();
                // Only a 200 reply is read; other codes and any exception leave the result as an
                // empty string.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    try {
                        // Lines are joined without separators, which is enough for a single base64
                        // string.
                        while ((line = br.readLine()) != null) {
                            response += line;
                        }
                    } finally {
                        br.close();
                    }
                }
                conn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            try {

                // An empty result skips decoding, the new row and the database entry.
                if (fileToDownload != null && !result.isEmpty()) {

                    // Removes one leading and one trailing double quote, so a JSON string body
                    // becomes plain base64.
                    String base64Data = result.replaceAll("^\"|\"$", "");
                    getByteArray = Base64.decode(base64Data, Base64.DEFAULT);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(getByteArray, 0, getByteArray.length, options);
                    // The division is done on ints before the float, e.g. width 1500 gives
                    // 1500/640 = 2 and inSampleSize 2; widths under 640 give 0, which the decoder
                    // treats like 1.
                    float scale = options.outWidth / 640;
                    options.inJustDecodeBounds = false;

                    options.inSampleSize = (int) scale;
                    // If decoding fails no row is added, but the bytes are still saved and
                    // recorded below.
                    final Bitmap bmp = BitmapFactory.decodeByteArray(getByteArray, 0, getByteArray.length, options);
                    if (bmp != null) {
                        View v = getLayoutInflater().inflate(R.layout.healthrecord_image_layout, null);
                        final ImageView imageView = v.findViewById(R.id.view1);
                        final TextView fileName = v.findViewById(R.id.view1_filename);
                        final TextView filePath = v.findViewById(R.id.view1_filePath);

                        fileName.setText(fileToDownload);
                        imageView.setImageBitmap(null);
                        imageView.setImageBitmap(bmp);

                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                // Looks for <PictureId>.jpg, the name SaveImageoDirectory gives
                                // when PictureId has no dot.
                                String filePath = getFilesDir().toString() + "/RalriMex/Health Records/" + PictureId + ".jpg";
                                File localFile = new File(filePath);
                                if (localFile.exists()) {
                                    showDownloadedImageFile(filePath);
                                }
                            }
                        });
                        mediaLayout.setPadding(5, 5, 5, 5);

                        // Adds the view to the layout
                        mediaLayout.addView(v);

                    }

                    // Must come before the entity is filled, because it sets localFilePath.
                    SaveImageoDirectory(getByteArray, PictureId);
                    AttatchmentsEntity attEntity = new AttatchmentsEntity();
                    attEntity.AttatchmentsName = PictureId + ".jpg";
                    attEntity.ActivityGuid = PictureId;
                    attEntity.FilePath = localFilePath;
                    // The attachment is keyed by PictureId through ActivityGuid.
                    mainActivity.addAttatchmentsToDB(HealthRecordDetails.this, attEntity);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /*---------------GET HEALTH RECORD FILE FROM SERVER, SAVE IT AND ADD IT TO DB -------------------*/

    private class DownloadHealthRecordFileOperation extends AsyncTask<String, String, String> {
        String json;
        StringBuilder builder;
        String fileToDownload;
        String UserID = null;
        String PictureID = null;
        String Passwordsalt = null;

        /**
         * Stores the values sent in the request; fileToDownload is filled later from the server
         * reply.
         */
        public DownloadHealthRecordFileOperation(String userId, String passwordSalt, String pictureId) {
            UserID = userId;
            PictureID = pictureId;
            Passwordsalt = passwordSalt;

        }

        /**
         * The request identifies the customer, picture and password salt plus the login type.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            FileDownloadRequest fileDownloadData = new FileDownloadRequest();
            fileDownloadData.CustomerId = UserID;
            fileDownloadData.PictureId = PictureID;
            fileDownloadData.PasswordSalt = Passwordsalt;
            fileDownloadData.LoginType = loginType;
            Gson gson = new Gson();
            // HTML escaping is off so characters such as '=' or '<' in the values are sent as they
            // are, not as unicode escapes.
            json = new GsonBuilder().disableHtmlEscaping().create().toJson(fileDownloadData);

        }

        /**
         * Same PUT exchange as DownloadFileOperation, with a different request body.
         */
        protected String doInBackground(String... args) {
            String response = "";

            try {

                StringBuffer chaine = new StringBuffer("");


                java.net.URL url1 = new java.net.URL(MedicineMainActivity.TEST_API + "picture");

                HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("PUT");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(json);
                writer.flush();
                writer.close();
                os.close();
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    try {
                        while ((line = br.readLine()) != null) {
                            response += line;
                        }
                    } finally {
                        br.close();
                    }
                }
                conn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            try {

                OrderResponseEntity picture = null;
                String base64Data = null;
                // A literal "null" body means there is no picture and is skipped.
                if (result != null && !result.equalsIgnoreCase("null")) {
                    picture = gson.fromJson(result, OrderResponseEntity.class);

                    if (picture.Pictures != null) {

                        // Only the first picture is used
                        for (int j = 0; j < picture.Pictures.size(); j++) {
                            if (j == 0) {
                                // Takes the first picture's SEO file name and its binary, with
                                // surrounding quotes removed as in the other task.
                                fileToDownload = picture.Pictures.get(j).SeoFilename;
                                String byteString = picture.Pictures.get(j).PictureBinary;
                                base64Data = byteString.replaceAll("^\"|\"$", "");
                            }

                        }


                    }

                }
                // Nothing is shown or saved when no picture binary was found.
                if (base64Data != null) {

                    getByteArray = Base64.decode(base64Data, Base64.DEFAULT);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(getByteArray, 0, getByteArray.length, options);
                    // Same integer downscale as the other task: the width divided by 640, rounded
                    // down.
                    float scale = options.outWidth / 640;
                    options.inJustDecodeBounds = false;

                    options.inSampleSize = (int) scale;
                    final Bitmap bmp = BitmapFactory.decodeByteArray(getByteArray, 0, getByteArray.length, options);
                    if (bmp != null) {

                        View v = getLayoutInflater().inflate(R.layout.healthrecord_image_layout, null);
                        final ImageView imageView = v.findViewById(R.id.view1);
                        final TextView fileName = v.findViewById(R.id.view1_filename);
                        final TextView filePath = v.findViewById(R.id.view1_filePath);

                        // The label uses the same name SaveImageoDirectory will give the file, so
                        // the click handler's path matches the saved file.
                        fileName.setText(PictureID + ".jpg");
                        imageView.setImageBitmap(null);
                        imageView.setImageBitmap(bmp);

                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }

                                String filePath = getFilesDir().toString();
                                filePath = filePath + "/RalriMex/Health Records/" + fileName.getText().toString();
                                File localFile = new File(filePath);
                                if (localFile.exists()) {
                                    showDownloadedImageFile(filePath);
                                }
                            }
                        });
                        mediaLayout.setPadding(5, 5, 5, 5);

                        // Adds the view to the layout
                        mediaLayout.addView(v);

                    }

                    // Saves first so localFilePath is set before the entity reads it.
                    SaveImageoDirectory(getByteArray, PictureID);
                    AttatchmentsEntity attEntity = new AttatchmentsEntity();
                    attEntity.AttatchmentsName = PictureID + ".jpg";
                    attEntity.ActivityGuid = PictureID;
                    // Unlike DownloadFileOperation, this attachment is also linked to the current
                    // record through HealthRecordID.
                    attEntity.HealthRecordID = healthRecordId;
                    attEntity.FilePath = localFilePath;
                    mainActivity.addAttatchmentsToDB(HealthRecordDetails.this, attEntity);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
