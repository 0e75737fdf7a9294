/*
 * Lets the user pick prescription images from the camera, a multi-select gallery picker or saved
 * health records, then adds a cart entry and moves on to pharmacy, order or address screens. Each
 * source returns through onActivityResult, which fills imagepaths or healthRecordImageEntities.
 * UpLoadProfilePicture compresses and uploads each local path, and the response that brings the
 * collected entities up to the number of paths calls AddItemsToCart. Health records skip uploading
 * and go straight to AddItemsToCart, which posts a fixed cart line and, on success, passes the
 * entities on as the FilePath extra. Permission prompts run through PickMediaActivity helpers,
 * whose results are forwarded from onRequestPermissionsResult.
 */
package com.RalriMex;

import android.Manifest;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.view.ViewCompat;

import com.RalriMex.MultipleMediaPicker.Gallery;
import com.RalriMex.NewUi.DonutProgress;
import com.RalriMex.NewUi.ImageUtil;
import com.RalriMex.model.AddAdressEntity;
import com.RalriMex.model.CartItemModel;
import com.RalriMex.model.CommonModel;
import com.RalriMex.model.HealthRecordImageEntity;
import com.RalriMex.model.ImageUpLoadModel;
import com.RalriMex.model.OrderItemEntity;
import com.RalriMex.model.UserKeyDetails;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rx2androidnetworking.Rx2AndroidNetworking;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class UploadPrescriptionActivity extends Activity {
    ImageView why_upload_arrow, valid_precription_arrow;
    LinearLayout valid_prescription_layout, why_upload_layout;
    RelativeLayout my_records_layout, back_layout, camera_layout, gallery_layout;
    Bitmap bitmap;
    boolean isGallery = false, isCamera = false;
    Uri selectedImageUri, currentImageUri;
    SharedPreferences app_preference = null;
    /**
     * Local file paths waiting to be uploaded; its size is the target count that
     * UpLoadProfilePicture compares against the collected entities to know when a batch is done.
     */
    ArrayList<String> imagepaths;
    /**
     * imagePath holds different things per branch: a resolved file path for a gallery pick, a JSON
     * array of paths after a camera capture, or the raw health-record JSON.
     */
    String imgOrient, imagePath = null;
    String mCurrentPhotoPath;
    /**
     * Request code for the health-record picker, checked in onActivityResult next to the
     * MedicineMainActivity gallery and camera codes and OPEN_MEDIA_PICKER.
     */
    static final int SELECT_HEALTH_RECORD = 10;
    /**
     * isHealthRecord is set by every result branch and decides whether onActivityResult uploads
     * files or goes straight to the cart; isFromPharmacy comes from the launching intent and
     * selects the OrderConfirmation route.
     */
    boolean isHealthRecord, isFromPharmacy;
    String currentLocationPincode = null;
    private ArrayList<AddAdressEntity> UserAddressList;
    /**
     * A plain instance created with new in onCreate, used here only to reach its helper methods
     * for the token, the camera and saved addresses.
     */
    MedicineMainActivity mainActivity;
    byte[] imageInByte = null;
    Boolean isSDPresent = false;
    Gson gson = new Gson();
    UserKeyDetails userKeyDetails;
    /**
     * Either the records returned by the health-record picker or the pictures collected from
     * successful uploads; serialized as the FilePath extra for the next screen.
     */
    ArrayList<HealthRecordImageEntity> healthRecordImageEntities;
    /**
     * Loading dialog with a donut animation, shown during image uploads and dismissed on failure
     * or when the batch completes.
     */
    Dialog progressDialog;
    DonutProgress donut_progress;
    File directory = null;
    /**
     * Separate spinner shown before AddItemsToCart on the health-record path and dismissed by
     * AddItemsToCart's failure paths.
     */
    private ProgressDialog progressDialogAddtoCart;
    /**
     * Passed through unchanged to OrderConfirmation when the activity was opened from a pharmacy.
     */
    String activityJson = null;
    String vendorJson = null;
    static final int OPEN_MEDIA_PICKER = 7;
    /**
     * Holds the most recently created permission helper so onRequestPermissionsResult can hand it
     * the grant results and fire its allPermissionsGranted callback.
     */
    private PickMediaActivity pickMediaActivity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_upload_prescription);
            why_upload_arrow = findViewById(R.id.why_upload_arrow);
            valid_precription_arrow = findViewById(R.id.valid_precription_arrow);
            valid_prescription_layout = findViewById(R.id.valid_prescription_layout);
            why_upload_layout = findViewById(R.id.why_upload_layout);
            my_records_layout = findViewById(R.id.my_records_layout);
            back_layout = findViewById(R.id.back_layout);
            camera_layout = findViewById(R.id.camera_layout);
            gallery_layout = findViewById(R.id.gallery_layout);

            // Both information panels start expanded with their arrows unrotated, so the first tap
            // on an arrow collapses the panel and turns the arrow to 180 degrees.
            valid_prescription_layout.setVisibility(View.VISIBLE);
            why_upload_layout.setVisibility(View.VISIBLE);
            // userKeyDetails is read once here; AddItemsToCart later takes the customer id from
            // it.
            mainActivity = new MedicineMainActivity();
            healthRecordImageEntities = new ArrayList<>();
            userKeyDetails = mainActivity.getTokenFromDb(getApplicationContext());

            // The upload dialog is built once and reused for every image; donut_progress inside it
            // is the target of the animation started in UpLoadProfilePicture.
            progressDialog = new Dialog(UploadPrescriptionActivity.this);
            progressDialog.setContentView(R.layout.progress_loading_layout);
            donut_progress = progressDialog.findViewById(R.id.donut_progress);

            app_preference = getSharedPreferences(ArticleConsumer.MyPREFERENCES,
                    Context.MODE_PRIVATE);
            progressDialogAddtoCart = new ProgressDialog(UploadPrescriptionActivity.this);
            progressDialogAddtoCart.setMessage("Saving prescription..");
            imagepaths = new ArrayList<>();
            // Both dialogs ignore back presses and outside taps, so they close only through the
            // dismiss calls in the network callbacks.
            progressDialog.setCancelable(false);
            progressDialogAddtoCart.setCancelable(false);

            why_upload_arrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Toggles the panel between visible and gone and rotates the arrow to match,
                    // 180 degrees when collapsed and 0 when open.
                    if (why_upload_layout.getVisibility() == View.VISIBLE) {
                        why_upload_layout.setVisibility(View.GONE);
                        ViewCompat.animate(why_upload_arrow).rotation(180.0F).start();
                    } else {
                        why_upload_layout.setVisibility(View.VISIBLE);
                        ViewCompat.animate(why_upload_arrow).rotation(0.0F).start();
                    }
                }
            });

            // The extras are read after the first listener is attached but before any click can
            // fire, so the handlers always see them.
            Intent intent = getIntent();
            activityJson = intent.getStringExtra(getString(R.string.activityJson));
            vendorJson = intent.getStringExtra("vendorJson");
            isFromPharmacy = intent.getBooleanExtra("isFromPharmacy", false);

            back_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            valid_precription_arrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (valid_prescription_layout.getVisibility() == View.VISIBLE) {
                        valid_prescription_layout.setVisibility(View.GONE);
                        ViewCompat.animate(valid_precription_arrow).rotation(180.0F).start();
                    } else {
                        valid_prescription_layout.setVisibility(View.VISIBLE);
                        ViewCompat.animate(valid_precription_arrow).rotation(0.0F).start();
                    }
                }
            });

            my_records_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent healthRecordIntent = new Intent(
                                getApplicationContext(), HealthRecordsList.class);
                        // The isFrom extra tells HealthRecordsList which screen opened it; its
                        // choice returns under SELECT_HEALTH_RECORD with the records as JSON.
                        healthRecordIntent.putExtra("isFrom", "UploadPrecription");
                        startActivityForResult(healthRecordIntent, SELECT_HEALTH_RECORD);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            gallery_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new helper replaces any earlier one on every tap, so the permission result
                    // is delivered to the callback of the button pressed last.
                    pickMediaActivity = new PickMediaActivity() {
                        @Override
                        public void allPermissionsGranted(Activity thisActivity, boolean permissionsGranted) {
                            if (permissionsGranted) {
                                try {
                                    Intent mediaPickerIntent = new Intent(thisActivity, Gallery.class);
                                    mediaPickerIntent.putExtra("title", "Select media");
                                    // The picker is asked for at most five items, and its list
                                    // returns under OPEN_MEDIA_PICKER in the result extra.
                                    mediaPickerIntent.putExtra("mode", 2);
                                    mediaPickerIntent.putExtra("maxSelection", 5);
                                    thisActivity.startActivityForResult(mediaPickerIntent, OPEN_MEDIA_PICKER);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    };

                    // checkPermission asks for the gallery and camera permissions;
                    // allPermissionsGranted then opens the picker only when they were granted.
                    pickMediaActivity.checkPermission(UploadPrescriptionActivity.this, AppConstant.PERMISSIONS_GALLERY_CAMERA, getResources().getString(R.string.galleryNeverAskAgain));

                }
            });


            camera_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickMediaActivity = new PickMediaActivity() {
                        @Override
                        public void allPermissionsGranted(Activity thisActivity, boolean permissionsGranted) {
                            if (permissionsGranted) {
                                // When permitted, MedicineMainActivity opens the camera; this
                                // activity's camera branch later reads the capture's URI from the
                                // currentImageUri preference.
                                mainActivity.openCamera(UploadPrescriptionActivity.this);
                            }
                        }
                    };

                    pickMediaActivity.checkPermission(UploadPrescriptionActivity.this, AppConstant.PERMISSIONS_GALLERY_CAMERA, getResources().getString(R.string.galleryNeverAskAgain));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored entirely, so nothing below runs and the previous
        // selection stays as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == MedicineMainActivity.SELECT_FILE_GALLERY) {
                try {
                    isHealthRecord = false;
                    // The picked URI is turned into a file path; getRealPathFromURI returns an
                    // empty string whenever it cannot resolve one.
                    selectedImageUri = data.getData();
                    imagePath = getRealPathFromURI(selectedImageUri);

                    if (imagePath.equalsIgnoreCase("")) {
                        imagePath = selectedImageUri.toString().substring(7, selectedImageUri.toString().length());
                    }

                } catch (Exception e) {
                    Toast.makeText(UploadPrescriptionActivity.this,
                            "Internal error", Toast.LENGTH_LONG).show();
                }

            } else if (requestCode == MedicineMainActivity.SELECT_FILE_CAMERA) {
                try {
                    isHealthRecord = false;

                    // Clearing first makes the upload loop below send only the new capture and not
                    // paths left over from an earlier pick.
                    if (imagepaths != null) {
                        imagepaths.clear();
                    }

                    app_preference = getSharedPreferences(ArticleConsumer.MyPREFERENCES,
                            Context.MODE_PRIVATE);
                    // The capture's URI was stored in shared preferences before the camera opened,
                    // so it is read back from there rather than from the result intent.
                    currentImageUri = Uri.parse(app_preference.getString("currentImageUri", ""));
                    // Broadcasts a media-scan request for the captured file so it shows up in the
                    // device gallery.
                    galleryAddPic();

                    // With no mCurrentPhotoPath set, the file path is taken from the stored URI's
                    // path part.
                    if (mCurrentPhotoPath == null) {
                        imagePath = currentImageUri.getPath();
                    } else {
                        imagePath = mCurrentPhotoPath;
                    }

                    imagepaths.add(imagePath);
                    // imagePath becomes a JSON array such as ["/storage/a.jpg"]; the upload loop
                    // itself reads imagepaths, not this string.
                    imagePath = gson.toJson(imagepaths);

                } catch (OutOfMemoryError e) {

                } catch (Exception e) {
                    Toast.makeText(UploadPrescriptionActivity.this,
                            "Internal error", Toast.LENGTH_LONG).show();
                }

            } else if (requestCode == SELECT_HEALTH_RECORD) {
                try {
                    isHealthRecord = true;

                    if (imagepaths != null) {
                        imagepaths.clear();
                    }

                    // The extra holds a JSON list of already uploaded records; the TypeToken
                    // supplies the generic list type that Gson needs to rebuild
                    // HealthRecordImageEntity objects.
                    imagePath = data.getStringExtra("HalthRecordsDate");
                    java.lang.reflect.Type type = new TypeToken<ArrayList<HealthRecordImageEntity>>() {
                    }.getType();
                    healthRecordImageEntities = gson.fromJson(imagePath, type);
                    app_preference = getSharedPreferences(ArticleConsumer.MyPREFERENCES,
                            Context.MODE_PRIVATE);

                } catch (OutOfMemoryError e) {

                } catch (Exception e) {
                    Toast.makeText(UploadPrescriptionActivity.this,
                            "Internal error", Toast.LENGTH_LONG).show();
                }

            } else if (requestCode == OPEN_MEDIA_PICKER && resultCode == RESULT_OK && data != null) {
                isHealthRecord = false;

                if (imagepaths != null) {
                    imagepaths.clear();
                }
                // The picker's list replaces the field outright, so the loop below and the
                // completion check in UpLoadProfilePicture both use this new list.
                imagepaths = data.getStringArrayListExtra("result");
            }

            // Health records are already on the server and go straight to the cart; otherwise the
            // entity list is reset and one upload starts per path, e.g. three paths start three
            // uploads and the third success makes the sizes 3 and 3.
            if (isHealthRecord) {
                progressDialogAddtoCart.show();
                AddItemsToCart();
            } else {
                healthRecordImageEntities = new ArrayList<>();
                for (int i = 0; i < imagepaths.size(); i++) {
                    UpLoadProfilePicture(imagepaths.get(i));
                }
            }
        }

    }


    /**
     * ACTION_MEDIA_SCANNER_SCAN_FILE asks the media scanner to index the file at currentImageUri.
     */
    private void galleryAddPic() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(currentImageUri);
        this.sendBroadcast(mediaScanIntent);
    }

    /**
     * Resolves a content URI to a filesystem path by provider type; any exception is logged and
     * the value built so far, usually an empty string, is returned.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String res = "";
        try {
            // DocumentsContract and its document URIs exist from API 19, so older devices always
            // use the plain query in the last branch.
            final boolean needToCheckUri = Build.VERSION.SDK_INT >= 19;

            // DocumentProvider
            if (needToCheckUri && DocumentsContract.isDocumentUri(UploadPrescriptionActivity.this, contentUri)) {
                // ExternalStorageProvider
                if (isExternalStorageDocument(contentUri)) {
                    final String docId = DocumentsContract.getDocumentId(contentUri);
                    // A document id looks like primary:DCIM/a.jpg, giving the volume primary and
                    // the relative path DCIM/a.jpg, which resolves to the external storage
                    // directory plus /DCIM/a.jpg.
                    final String[] split = docId.split(":");
                    final String type = split[0];

                    if ("primary".equalsIgnoreCase(type)) {
                        res = Environment.getExternalStorageDirectory() + "/" + split[1];
                    } else {
                        // Non-primary volume: resolve from the secondary storage environment variables
                        String sdCardPath = System.getenv("SECONDARY_STORAGE");
                        if (sdCardPath == null || sdCardPath.length() == 0) {
                            sdCardPath = System.getenv("EXTERNAL_SDCARD_STORAGE");
                        }
                        res = sdCardPath + "/" + split[1];
                    }

                }
                // DownloadsProvider
                else if (isDownloadsDocument(contentUri)) { final String id = DocumentsContract.getDocumentId(contentUri);
                    // The part before the first colon tells the id form; an id with no colon
                    // yields the whole id here.
                    final String type = id.split(":")[0];

                    // A "raw:" id is the file's path itself; another prefixed id ("msf:42") is looked up among
                    // the external files, and a plain number among the public downloads.
                    if ("raw".equalsIgnoreCase(type))
                        return id.substring(id.indexOf(':') + 1);
                    // msf:42 resolves to row 42 of the external files table and 1234 to row 1234
                    // of public downloads; a non-numeric id makes Long.valueOf throw, and the
                    // outer catch returns res unchanged.
                    final Uri downloadUri = id.contains(":")
                            ? ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"),
                                    Long.valueOf(id.substring(id.indexOf(':') + 1)))
                            : ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));

                    // Only the DATA column is requested, and only the first row is read.
                    final Cursor cursor = getContentResolver().query(downloadUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                    final int column_index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);

                    if (cursor.moveToFirst()) {
                        res = cursor.getString(column_index);
                    }

                    cursor.close();
                }
                // MediaProvider
                else if (isMediaDocument(contentUri)) {
                    final String docId = DocumentsContract.getDocumentId(contentUri);
                    final String[] split = docId.split(":");
                    final String type = split[0];
                    final String selection = "_id=?";
                    // The part after the colon is the row id matched by the _id selection.
                    final String[] args = new String[]{split[1]};

                    Cursor cursor = null;

                    // The prefix picks the image, video or audio table; any other prefix leaves
                    // cursor null, so the next line throws and the outer catch returns res as it
                    // stands.
                    if ("image".equals(type)) {
                        cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA}, selection, args, null);
                    } else if ("video".equals(type)) {
                        cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media.DATA}, selection, args, null);
                    } else if ("audio".equals(type)) {
                        cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media.DATA}, selection, args, null);
                    }

                    final int column_index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (cursor.moveToFirst()) {
                        res = cursor.getString(column_index);
                    }

                    cursor.close();
                }
            } else {
                // URIs that are not document URIs, or any URI before API 19, are queried directly
                // for their DATA column.
                final Cursor cursor = getContentResolver().query(contentUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                final int column_index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (cursor.moveToFirst()) {
                    res = cursor.getString(column_index);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Each of these checks compares the URI authority with the fixed authority of one system
     * document provider.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        try {
            // Results go first to this activity's own helper; if none was created, the exception
            // is logged and handling continues.
            pickMediaActivity.activityPermissionsResult(UploadPrescriptionActivity.this, requestCode, permissions, grantResults);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Results also go to the shared helper kept by MedicineMainActivity, so a request
            // raised through it gets its callback here too.
            MedicineMainActivity.pickMediaActivity.activityPermissionsResult(UploadPrescriptionActivity.this, requestCode, permissions, grantResults);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Request code 5 covers the phone-state flow: when READ_PHONE_STATE is granted a call is
        // placed, but only if CALL_PHONE is also held, otherwise the method returns at once.
        switch (requestCode) {
            case 5:
                try {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        int grantResult = grantResults[i];

                        if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                            if (grantResult == PackageManager.PERMISSION_GRANTED) {
                                Intent callIntent = new Intent(Intent.ACTION_CALL);
                                callIntent.setData(Uri.parse("tel:+620000000000"));
                                if (ActivityCompat.checkSelfPermission(UploadPrescriptionActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                    return;
                                }
                                startActivity(callIntent);
                            } else {
                                Toast.makeText(UploadPrescriptionActivity.this, "Permission denied to call ", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    // Returning here means the superclass never sees results for code 5; every
                    // other code falls through to super.
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Uploads one image and records the returned URL and picture id; called once per path, and the
     * response that makes the entity count equal the path count moves on to the cart.
     */
    public void UpLoadProfilePicture(String selectedImagePath) {
        progressDialog.setCancelable(false);
        // The dialog is shown again on each call, so a multi-image batch shows one non-cancelable
        // dialog until a failure or the completed batch dismisses it.
        progressDialog.show();

        // The loaded animator set runs on the donut view inside the dialog with a decelerating
        // curve.
        AnimatorSet animation = (AnimatorSet) AnimatorInflater.loadAnimator(UploadPrescriptionActivity.this, R.animator.progress_anim);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setTarget(donut_progress);
        animation.start();

        try {
            // The image is compressed first and the compressed file's path is what gets uploaded.
            String filepathcompressed = ImageUtil.compressImageFilePath(selectedImagePath);
            File imageFile = new File(filepathcompressed);

            // The multipart request sends the file under the field name file to the MediaUpload
            // endpoint of MedicineMainActivity.TEST_API.
            Rx2AndroidNetworking.upload(MedicineMainActivity.TEST_API + "MediaUpload")
                    .addMultipartFile("file", imageFile)
                    .setTag("uploadTest")
                    .setPriority(Priority.HIGH)
                    .build()
                    .setUploadProgressListener(new UploadProgressListener() {
                        @Override
                        public void onProgress(long bytesUploaded, long totalBytes) {

                        }
                    })
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                // The JSON response is mapped onto ImageUpLoadModel; a missing
                                // Status or Response throws and lands in the catch below.
                                ImageUpLoadModel imageUpLoadModel = gson.fromJson(response.toString(), ImageUpLoadModel.class);

                                // Status is compared case-insensitively, so Success and SUCCESS
                                // both count.
                                if (imageUpLoadModel.Status.equalsIgnoreCase("Success")) {

                                    String PictureUrl = imageUpLoadModel.Response.URL;
                                    String PictureId = imageUpLoadModel.Response.pictureId;

                                    HealthRecordImageEntity healthRecordImageEntity = new HealthRecordImageEntity();
                                    healthRecordImageEntity.PictureUrl = PictureUrl;
                                    healthRecordImageEntity.PictureId = PictureId;

                                    healthRecordImageEntities.add(healthRecordImageEntity);

                                    // Completion is judged by count alone: with two paths, the
                                    // first success leaves sizes 2 and 1 and waits, and the second
                                    // makes them equal and calls AddItemsToCart.
                                    if (imagepaths.size() == healthRecordImageEntities.size()) {
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }
                                        AddItemsToCart();
                                    }
                                } else {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    Toast.makeText(UploadPrescriptionActivity.this, "Sorry please try again", Toast.LENGTH_SHORT).show();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                Toast.makeText(UploadPrescriptionActivity.this, "Sorry please try again", Toast.LENGTH_SHORT).show();
                            }


                        }

                        @Override
                        public void onError(ANError error) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(UploadPrescriptionActivity.this, "Sorry please try again", Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (Exception e) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Toast.makeText(UploadPrescriptionActivity.this, "Sorry please try again", Toast.LENGTH_SHORT).show();

            e.printStackTrace();
        }
    }

    /**
     * Posts a cart with a single fixed line item for the current customer, then routes to the next
     * screen based on where the activity was opened from and whether any address is saved.
     */
    public void AddItemsToCart() {

        try {
            ArrayList<OrderItemEntity> AddCartsList = new ArrayList<>();
            // The line item always carries the same fixed ids and a quantity of 1; the uploaded
            // images travel separately as the FilePath extra.
            OrderItemEntity addCartItemEntity = new OrderItemEntity();
            addCartItemEntity.Id = "0";
            addCartItemEntity.ProductId = "1";
            addCartItemEntity.ShoppingCartTypeId = "1";
            addCartItemEntity.Quantity = "1";
            AddCartsList.add(addCartItemEntity);

            CartItemModel cartItemModel = new CartItemModel();
            // Customer id comes from the token read in onCreate, and the store id is fixed at 1.
            cartItemModel.CustomerId = userKeyDetails.getUserid();
            cartItemModel.StoreId = "1";
            cartItemModel.OrderItems = AddCartsList;

            String addCartjson = gson.toJson(cartItemModel);

            // The request runs on the io scheduler and its result is observed on the main thread,
            // so the dialogs, toasts and activity starts in onNext are safe to touch.
            Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "AddToCart")
                    .addJSONObjectBody(new JSONObject(addCartjson))
                    .addHeaders("Content-type", "application/json")
                    .build()
                    .getJSONObjectObservable()
                    .subscribeOn(Schedulers.io())
                    .debounce(1300, TimeUnit.MILLISECONDS)
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(JSONObject response) {
                            try {
                                // A null response takes no action at all, leaving any shown dialog
                                // open.
                                if (response == null) {

                                } else {

                                    CommonModel commonModel = gson.fromJson(response.toString(), CommonModel.class);
                                    // A non-success status, an exception or an error dismisses
                                    // the saving dialog here.
                                    if (commonModel.Status.equalsIgnoreCase("Success")) {
                                        // FilePath is the JSON of whichever entities this run
                                        // collected, either uploaded pictures or chosen health
                                        // records.
                                        String filePathJosn = gson.toJson(healthRecordImageEntities);
                                        UserAddressList = mainActivity.getAllAddress(UploadPrescriptionActivity.this);

                                        // Addresses saved by the user decide the route: with at
                                        // least one, go to ordering; with none, ask for location
                                        // access and open the map.
                                        if (UserAddressList.size() > 0) {

                                            // The OrderConfirmation route needs both the pharmacy
                                            // flag and activity JSON that is not null, empty or
                                            // whitespace; otherwise ChoosePharmacy opens.
                                            if (isFromPharmacy && !StringUtils.isBlank(activityJson)) {
                                                Intent intent = new Intent(UploadPrescriptionActivity.this, OrderConfirmation.class);
                                                intent.putExtra(getString(R.string.activityJson), activityJson);
                                                intent.putExtra("vendorJson", vendorJson);
                                                intent.putExtra("FilePath", filePathJosn);
                                                intent.putExtra("IsFromUploadPresActivtiy", true);
                                                intent.putExtra("isCartDetails", false);
                                                intent.putExtra("isPrescriptive", true);
                                                intent.putExtra("medicineQuantity", "");
                                                intent.putExtra("IsRefillOrder", false);
                                                intent.putExtra("ShowPharmacyList", false);
                                                intent.putExtra("OrderId", "");
                                                Bundle b = ActivityOptions.makeCustomAnimation(UploadPrescriptionActivity.this,
                                                        R.anim.next_swipe2, R.anim.next_swipe1).toBundle();
                                                UploadPrescriptionActivity.this.startActivity(intent, b);
                                            } else {
                                                // CurrentAddId falls back to gps when unset; while
                                                // it still says gps, the first saved address becomes
                                                // the current one.
                                                String AddId = app_preference.getString("CurrentAddId",
                                                        "gps");

                                                if (AddId.equalsIgnoreCase("gps")) {
                                                    SharedPreferences.Editor editor = app_preference.edit();
                                                    editor.putString("CurrentAddId", UserAddressList.get(0).AddressId);
                                                    // commit writes synchronously, so ChoosePharmacy
                                                    // sees the new CurrentAddId when it starts.
                                                    editor.commit();
                                                }
                                                Intent i = new Intent(UploadPrescriptionActivity.this, ChoosePharmacy.class);
                                                // A new random UUID is made as the order id each
                                                // time this route runs.
                                                i.putExtra("OrderId", UUID.randomUUID().toString());
                                                i.putExtra("FilePath", filePathJosn);
                                                i.putExtra("isPrescriptive", true);
                                                i.putExtra("IsFromUploadPresActivtiy", true);
                                                i.putExtra("fromUploadPrescriptionActivity", true);
                                                Bundle b = ActivityOptions.makeCustomAnimation(UploadPrescriptionActivity.this,
                                                        R.anim.next_swipe2, R.anim.next_swipe1).toBundle();
                                                UploadPrescriptionActivity.this.startActivity(i, b);
                                            }
                                        } else {
                                            // A new helper replaces pickMediaActivity, so the
                                            // location permission result reaches this callback and
                                            // MapsActivity opens only when access is granted.
                                            pickMediaActivity = new PickMediaActivity() {
                                                @Override
                                                public void allPermissionsGranted(Activity thisActivity, boolean permissionsGranted) {
                                                    if (permissionsGranted) {
                                                        Intent i = new Intent(UploadPrescriptionActivity.this, MapsActivity.class);
                                                        i.putExtra(thisActivity.getResources().getString(R.string.previousScreen), thisActivity.getResources().getString(R.string.homescreen));
                                                        i.putExtra("FilePath", filePathJosn);
                                                        i.putExtra("isPrescriptive", true);
                                                        i.putExtra("OrderId", UUID.randomUUID().toString());
                                                        i.putExtra("fromUploadPrescriptionActivity", true);
                                                        thisActivity.startActivity(i);
                                                    }
                                                }
                                            };

                                            pickMediaActivity.checkPermission(UploadPrescriptionActivity.this, AppConstant.PERMISSIONS_GPS, getString(R.string.GPSNeverAskAgain));
                                        }

                                    } else {
                                        // A non-success status dismisses the saving dialog and
                                        // reports failure without leaving the screen.
                                        if (progressDialogAddtoCart != null) {
                                            progressDialogAddtoCart.dismiss();
                                        }
                                        Toast.makeText(UploadPrescriptionActivity.this, "Sorry please try again", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                if (progressDialogAddtoCart != null) {
                                    progressDialogAddtoCart.dismiss();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Network or parsing errors in the stream close the saving dialog
                            // without a message.
                            if (progressDialogAddtoCart != null) {
                                progressDialogAddtoCart.dismiss();
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
