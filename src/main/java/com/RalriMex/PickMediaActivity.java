/*
 * Gives activities that extend it a way to take a photo with the camera or pick one from the
 * gallery. It also turns a content URI into a file path, runs runtime permission requests that
 * remember a "never ask again" choice, checks whether GPS is on, and shows a time picker that
 * writes a formatted date and time into a TextView. checkPermission either shows a go-to-settings
 * alert, asks for the permissions, or calls the abstract allPermissionsGranted at once. Denials
 * later passed to activityPermissionsResult are saved as flags in the
 * MedicineMainActivity.MyPREFERENCES file, and checkPermission reads those flags on its next call.
 * PreSetCalender fills the m* date and time fields, which ShowTimePicker then uses as the picker's
 * starting time.
 */
package com.RalriMex;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public abstract class PickMediaActivity extends AppCompatActivity {

  
    private static String TAG = "PickMediaActivity";
    /**
     * getPhotoFromCamera sets currentImageUri to the file: URI of the new photo file and also
     * saves its string form in preferences under "currentImageUri".
     */
    Uri currentImageUri,selectedImageUri;
    /**
     * Each of these three checks compares the URI authority with a system document provider;
     * getRealPathFromURI uses them to choose how to parse the document id. A null uri throws
     * NullPointerException here.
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

    /**
     * PreSetCalender fills these from a Calendar. mmonth is zero-based like Calendar.MONTH, which
     * is why updateDate adds 1. mhour is in 24-hour form, 0 to 23.
     */
    int mday;
    int mhour;
    int mmin;
    int mmonth;
    int myear;
    /**
     * IsNeverAskAgainPermission reassigns this on every call.
     */
    public SharedPreferences app_preference;

    /**
     * In this class it is used only to show the toasts in showDeniedResponse.
     */
    MedicineMainActivity MedicineMainActivity_2 = new MedicineMainActivity();
    /**
     * This request code is passed with every permission request. activityPermissionsResult only
     * handles results that carry it; results with any other code go to showDeniedResponse.
     */
    public static final int PERMISSION_REQUEST_CODE = 0;
    private AlertDialog alert;
    /**
     * Absolute path of the last file createImageFile made; null until the first camera request.
     */
    String mCurrentPhotoPath=null;
    String presetTime = "";
    /**
     * Request codes given to startActivityForResult: 1 when the camera app is launched, 2 when the
     * gallery chooser is launched.
     */
    public static int SELECT_FILE_CAMERA = 1;
    private static int SELECT_FILE_GALLERY = 2;
    private static int PIC_CROP = 3;
    public static int SELECT_PLACE_PICKER = 7;
    /**
     * Static, so every instance of every subclass shares it. onStart, onPause and onDestroy set it
     * to an empty string, while the Remove option sets it to null.
     */
    static  String  filePath ;
    /**
     * Holds the media option dialog so that the Cancel item can cancel it.
     */
    AlertDialog alertDialog;
    /**
     * showDeniedResponse names a feature in its toast by indexing values() with the position of a
     * grant result.
     */
    private enum permissionFeatures{
        CAMERA
    }



    /**
     * The which index 0 to 3 follows the order of the items array: camera, gallery, remove,
     * cancel. Reordering the array changes which branch runs. Both the camera and the gallery need
     * external storage in the MEDIA_MOUNTED state; otherwise a toast is shown and nothing is
     * launched.
     */
    public void ShowDialogOptionForMidiaPick(final Context context) {
        try {

            final CharSequence[] items = {context.getString(R.string.takeNewPhoto), context.getString(R.string.chooseFromGallery),
                    context.getString(R.string.remove), context.getString(R.string.cancel)};
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // The storage state is read again on each click, not once when the dialog is
                    // built.
                    boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
                    if (which == 0) {
                        if (isSDPresent) {
                            getPhotoFromCamera(context);
                        } else {
                            Toast.makeText(context, context.getString(R.string.SDCardNotAvailable), Toast.LENGTH_SHORT).show();
                        }
                    } else if (which == 1) {
                        if (isSDPresent) {
                            getPhotoFromGallery(context);
                        } else {
                            Toast.makeText(context, context.getString(R.string.SDCardNotAvailable), Toast.LENGTH_SHORT).show();
                        }
                    } else if(which==2) {
                        // Remove sets filePath to null, not to an empty string, unlike the
                        // lifecycle resets.
                        filePath = null;
                    }
                    else{
                        // alertDialog is assigned before show() is called, so it is already set
                        // when an item is clicked.
                        alertDialog.cancel();
                    }
                }

            });
            // The dialog is stored in the field before it is shown so that the click listener can
            // reach it.
            alertDialog = builder.create();
            alertDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

  //pick camera
    protected void getPhotoFromCamera(Context context) {
        try {
            // Installs an empty VM policy, which turns off StrictMode's VM checks for the whole
            // process, including the check on exposed file: URIs.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            try {
                // If createImageFile fails, the IOException handler shows a toast and returns
                // before the camera is launched.
                currentImageUri = createImageFile();


                // Saves the URI with commit(), which writes synchronously, to the same preferences
                // file that the permission flags use.
                SharedPreferences.Editor editor = context.getSharedPreferences(MedicineMainActivity.MyPREFERENCES, Context.MODE_PRIVATE).edit();
                editor.putString("currentImageUri", String.valueOf(currentImageUri));
                editor.commit();

            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(context, context.getString(R.string.SDCardNotAvailable), Toast.LENGTH_SHORT).show();
                return;
            }

            // Below API 24 the raw file: URI is handed to the camera app. From API 24 on it is
            // wrapped by FileProvider with the authority packageName + ".provider", for example
            // "com.RalriMex.provider". getUriForFile throws if no provider path covers the file,
            // and the outer catch only prints that exception.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, currentImageUri);
            } else {
                File file = new File(currentImageUri.getPath());
                Uri fileUri = FileProvider.getUriForFile(context,
                        context.getPackageName() + ".provider", file);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            }
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // If no app can handle the capture intent, nothing happens and no message is shown. A
            // context that is not an Activity fails the cast, and the outer catch swallows it.
            if (cameraIntent.resolveActivity(context.getPackageManager()) != null) {
                ((Activity) context).startActivityForResult(cameraIntent, SELECT_FILE_CAMERA);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    protected void getPhotoFromGallery(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            ((Activity) context).startActivityForResult(Intent.createChooser(intent, context.getString(R.string.selectImageToUpload)), SELECT_FILE_GALLERY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Uses the public Pictures directory, or DCIM if Pictures does not exist. If neither exists,
     * image stays null, getAbsolutePath throws, and the catch rethrows it as an IOException, so
     * the caller sees every failure as an IOException.
     */
    private Uri createImageFile() throws IOException {
        // The prefix is 14 digits of the current local time. createTempFile adds random digits
        // after the prefix and then ".jpg", so two calls in the same second still give different
        // names.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        File image = null;
        try {
            File storageDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES);
            if (storageDir.exists()) {
                image = File.createTempFile(
                        timeStamp,  /* prefix */
                        ".jpg",         /* suffix */
                        storageDir      /* directory */
                );
            } else {
                File dcimDir = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DCIM);
                if (dcimDir.exists()) {
                    image = File.createTempFile(
                            timeStamp,
                            ".jpg",
                            dcimDir
                    );
                }
            }
            mCurrentPhotoPath = image.getAbsolutePath();

        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e);
        }
        return Uri.fromFile(image);
    }

    /*****************Pick media image uri*************************/




    private String getRealPathFromURI(Context context, Uri contentUri) {
        // The result is the MediaStore DATA column of the first matching row. The method returns
        // an empty string when no row matches or when any step throws.
        String path = "";
        try {
            final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
            String[] proj = { MediaStore.Images.Media.DATA };
            // Storage access framework document URIs are parsed by provider authority; every other
            // URI is queried directly at the bottom of the method.
            if (isKitKat && DocumentsContract.isDocumentUri(context, contentUri)) {

                // ExternalStorageProvider
                if (isExternalStorageDocument(contentUri)) {
                    final String docId = DocumentsContract.getDocumentId(contentUri);
                    // A docId such as "primary:DCIM/a.jpg" splits into the type "primary" and
                    // "DCIM/a.jpg", which gives the external storage directory + "/DCIM/a.jpg".
                    final String[] split = docId.split(":");
                    final String type = split[0];

                    if ("primary".equalsIgnoreCase(type)) {
                        path = Environment.getExternalStorageDirectory() + "/" + split[1];
                    } else {

                        // For a volume other than primary, the relative part is still appended to
                        // the primary external storage directory.
                        File sdcard = Environment.getExternalStorageDirectory();
                        String secStore  = System.getenv("SECONDARY_STORAGE");
                        if (secStore == null || secStore.length() == 0) {
                            secStore = System.getenv("EXTERNAL_SDCARD_STORAGE");
                        }
                        path = sdcard + "/" + split[1];


                    }
                }
                // DownloadsProvider
                else if (isDownloadsDocument(contentUri)) {

                    final String id = DocumentsContract.getDocumentId(contentUri);
                    final String[] split = id.split(":");
                    final String type = split[0];

                    // A "raw:" id is the file's path itself; another prefixed id ("msf:42") is looked up among
                    // the external files, and a plain number among the public downloads.
                    if ("raw".equalsIgnoreCase(type))
                        return id.substring(id.indexOf(':') + 1);
                    // An id part that is not numeric makes Long.valueOf throw; the outer catch
                    // handles it and the method returns an empty string.
                    Uri contentUri2 = id.contains(":")
                            ? ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"),
                                    Long.valueOf(id.substring(id.indexOf(':') + 1)))
                            : ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));

                    // This uses the activity's own content resolver rather than the one from the
                    // context parameter.
                    Cursor cursor = getContentResolver().query(contentUri2, proj, null, null, null);
                    int column_index = cursor.getColumnIndex(proj[0]);
                    if (cursor.moveToFirst()) {
                        path = cursor.getString(column_index);
                    }
                    cursor.close();

                }
                // MediaProvider
                else if (isMediaDocument(contentUri)) {

                    final String docId = DocumentsContract.getDocumentId(contentUri);
                    // A docId such as "image:57" selects the Images table and queries the row
                    // whose _id is "57".
                    final String[] split = docId.split(":");
                    final String type = split[0];

                    Cursor cursor = null;
                    final Uri contentUri2;

                    if ("image".equals(type)) {
                        contentUri2 = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        final String selection = "_id=?";
                        final String[] selectionArgs = new String[] {
                                split[1]
                        };
                        cursor = getContentResolver().query(contentUri2, proj, selection, selectionArgs, null);
                    }
                    else if ("video".equals(type)) {
                        contentUri2 = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        cursor = getContentResolver().query(contentUri2, proj, "_id=?", new String[]{split[1]}, null);
                    }
                    else if ("audio".equals(type)) {
                        contentUri2 = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        cursor = getContentResolver().query(contentUri2, proj, "_id=?", new String[]{split[1]}, null);
                    }

                    // If the type is not image, video or audio, cursor is still null here. The
                    // exception that follows is caught and the method returns an empty string.
                    int column_index = cursor.getColumnIndex(proj[0]);
                    if (cursor.moveToFirst()) {
                        path = cursor.getString(column_index);
                    }
                    cursor.close();

                }
            }
            else {

                Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
                if (cursor == null) {
                    path = contentUri.getPath();
                } else {
                    int column_index = cursor.getColumnIndex(proj[0]);
                    if (cursor.moveToFirst()) {
                        path = cursor.getString(column_index);
                    }
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /*********************************************************/

    protected void onStart() {
        super.onStart();
        // filePath is cleared at the start, pause and destruction of each activity that extends
        // this class.
        filePath ="";
    }

    public void onResume() {
        super.onResume();
    }
    protected  void  onPause(){
        super.onPause();
        try {
            filePath ="";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected  void  onDestroy(){
        super.onDestroy();
        filePath = "";
    }


/******************************************Permission management**************************************************/


    public abstract void allPermissionsGranted(Activity activity, boolean allPermissionsGranted);

    /**
     * Returns true only when no permission in permString is missing, and in that case it also
     * calls allPermissionsGranted(activity, true) before returning. When a permission is missing
     * it returns false. If a never-ask-again flag is stored under neverAskAgainPermission, it
     * shows a settings alert; otherwise it asks for the permissions.
     */
    public boolean checkPermission(Activity activity, String[] permString, String neverAskAgainPermission) {
        boolean return_value = false;
        try {
            PermissionsChecker checker = new PermissionsChecker(activity);

            if (checker.lacksPermissions(permString)) {
                // The key is the string resource value, the same value
                // DetectUserChoiceOnPermission writes. A key that matches none of the camera,
                // gallery or GPS strings shows no alert.
                if (IsNeverAskAgainPermission(activity, neverAskAgainPermission)) {
                    try {
                        if (neverAskAgainPermission.equalsIgnoreCase(activity.getString(R.string.cameraNeverAskAgain))) {
                            Resources resources = activity.getResources();
                            String noPermission = resources.getString(R.string.camera_permission);
                            buildAlertNoPermission(activity, noPermission);
                        } else if (neverAskAgainPermission.equalsIgnoreCase(activity.getString(R.string.galleryNeverAskAgain))) {
                            Resources resources = activity.getResources();
                            String noPermission = resources.getString(R.string.gallery_permission);
                            buildAlertNoPermission(activity, noPermission);
                        } else if (neverAskAgainPermission.equalsIgnoreCase(activity.getString(R.string.GPSNeverAskAgain))) {
                            Resources resources = activity.getResources();
                            String noPermission = resources.getString(R.string.location_permission);
                            buildAlertNoPermission(activity, noPermission);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    requestPermissions(activity, permString);
                }
            } else {
                return_value = true;
                allPermissionsGranted(activity, return_value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return return_value;
    }

    /**
     * A non-Activity context on API 23 or later falls through to this activity's own framework
     * requestPermissions(String[], int), because the private varargs overload needs a Context
     * first. Below API 23 with a non-Activity context, nothing is requested.
     */
    private void requestPermissions(Context context, String... permissions) {
        try {
            if (context instanceof Activity) {
                // PERMISSION_REQUEST_CODE is the code activityPermissionsResult handles.
                ActivityCompat.requestPermissions((Activity) context, permissions, PERMISSION_REQUEST_CODE);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(permissions, PERMISSION_REQUEST_CODE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This no-argument overload is separate from the abstract callback; it closes the activity.
     */
    private void allPermissionsGranted() {
        finish();
    }

    /**
     * For our request code, each denied permission is checked for a never-ask-again choice. The
     * callback then runs with true only if every result is granted; on a partial or full denial
     * the callback is not called at all. permissions and grantResults are read as parallel arrays.
     */
    public void activityPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        try {
            if (requestCode == PERMISSION_REQUEST_CODE) {
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];

                    if (grantResults[i]==PackageManager.PERMISSION_DENIED) {
                        // user rejected the permission
                        DetectUserChoiceOnPermission(activity,permission);
                    }
                }


                if (hasAllPermissionsGranted(grantResults)) {
                    allPermissionsGranted(activity,true);

                }
            } else {
                showDeniedResponse(grantResults);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless there is more than one result. It shows one toast for each result that
     * is not granted, naming the permissionFeatures constant at the same index.
     */
    private void showDeniedResponse(int[] grantResults) {
        try {
            if (grantResults.length > 1) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        MedicineMainActivity_2.showToast(this, getString(R.string.permission_unavailable, permissionFeatures.values()[i]));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty array, as from an interrupted request, counts as not granted.
     */
    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        // The catch falls through to return true.
        try {
            if (grantResults.length == 0) {
                return false;
            }
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


    /**
     * Opens the app's details settings screen through a "package:" URI built from the package
     * name, such as "package:com.RalriMex". The context must be an Activity; otherwise the cast in
     * the click handler throws, the exception is printed, and no settings screen opens.
     */
    protected void buildAlertNoPermission(final Context context, String prompt) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.MyAlertDialogStyle);
        builder.setMessage(prompt)
                .setCancelable(true)
                .setPositiveButton(context.getResources().getString(R.string.goto_settings), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            Activity activity = (Activity) context;
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package",
                                    context.getPackageName(), null);
                            intent.setData(uri);
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * A denial with no rationale to show means the user chose not to be asked again. That choice
     * is stored under the key that checkPermission later compares against. The camera permission
     * writes the cameraNeverAskAgain key, storage permissions write galleryNeverAskAgain, and both
     * location permissions write GPSNeverAskAgain. Any other permission is ignored.
     */
    private void DetectUserChoiceOnPermission(Activity context,String permission) {
        try {
            switch (permission) {
                case Manifest.permission.CAMERA:
                {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(context, permission)) {
                       SetToSharePreference(context, context.getString(R.string.cameraNeverAskAgain), true);

                    }
                    break;
                }
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(context, permission)) {
                        SetToSharePreference(context, context.getString(R.string.galleryNeverAskAgain), true);

                    }
                    break;
                }
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(context, permission)) {
                       SetToSharePreference(context, context.getString(R.string.galleryNeverAskAgain), true);

                    }
                    break;
                }
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(context, permission)) {
                       SetToSharePreference(context, context.getString(R.string.GPSNeverAskAgain), true);

                    }
                    break;
                }
                case Manifest.permission.ACCESS_FINE_LOCATION:
                {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(context, permission)) {
                       SetToSharePreference(context, context.getString(R.string.GPSNeverAskAgain), true);

                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes with commit() to the file that IsNeverAskAgainPermission reads. In this class it is
     * only called with true, so a flag stays set once written.
     */
    public void SetToSharePreference(Activity context, String permission, boolean value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(MedicineMainActivity.MyPREFERENCES, Context.MODE_PRIVATE).edit();
            editor.putBoolean(permission, value);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean IsNeverAskAgainPermission(Context context, String permission) {
        boolean isNeverAskAgain = false;
        try {
            app_preference = context.getSharedPreferences(MedicineMainActivity.MyPREFERENCES, Context.MODE_PRIVATE);
            // A key that has never been written reads as false, so the permission is requested
            // normally.
            isNeverAskAgain = app_preference.getBoolean(permission, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return isNeverAskAgain;
    }
    /*****************************************Check if GPS enable******************************************/
    public boolean IsGPSOn(Activity context) {
        boolean isOn = false;
        try {
            LocationManager service = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            // Reports only the GPS provider, not network location. The result is false if the
            // service lookup or the query throws.
            isOn = service.isProviderEnabled(LocationManager.GPS_PROVIDER);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOn;
    }
    /**********************************DateTime picker**************************************************************/
    public void ShowTimePicker(Activity context, final String currentSetDate, final TextView dateTimeTV, String time) {
        try {

            // Because is_time is true, the date argument is ignored. A blank time starts the
            // picker at the current time.
            PreSetCalender(time, "", true);
            // The false argument opens the picker in 12-hour view at mhour:mmin. When the user
            // sets a time, currentSetDate is written to the TextView unchanged, followed by the
            // formatted time.
            TimePickerDialog timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                    updateTime(dateTimeTV, currentSetDate, hourOfDay, minute);
                }
            }, mhour, mmin, false);


            timePickerDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateDate(Activity context, final TextView dateTimeTV, String Time) {
        try {
            // Builds the date from the fields left by the last PreSetCalender call, without zero
            // padding: mmonth 2 becomes 3, and a day of 5 stays "5". trim() removes the trailing
            // space.
            ShowTimePicker(context, (mday + "-" + (mmonth + 1) + "-" + myear + " ").trim(), dateTimeTV, Time);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateTime(TextView dateTimeTV, String currentSetDate, int hours, int mins) {
        try {
            // The AM/PM marker has to be taken before hours is changed below, because after 13
            // becomes 1 it would wrongly read as AM.
            String timeSet = AMorPM(hours);

            // Converts 24-hour time to 12-hour time: 13 becomes 1 PM, 0 becomes 12 AM, and 12
            // stays 12 PM.
            if (hours > 12)
                hours -= 12;
            else if (hours == 0)
                hours += 12;
            // Minutes below 10 get a leading zero, so 13:07 is shown as "1:07 PM" and the text
            // becomes currentSetDate + " , 1:07 PM".
            String aTime = hours + ":" + ((mins < 10) ? "0" + mins : String.valueOf(mins)) + " " + timeSet;
            dateTimeTV.setText(currentSetDate + " , " + aTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void PreSetCalender(String set_time, String set_date, boolean is_time) {
        try {
            // Starts from the current time. setTime replaces it completely, so after only a time
            // is parsed, myear, mmonth and mday no longer hold today's date.
            Calendar c = Calendar.getInstance();
            if (is_time) {
                if (!StringUtils.isBlank(set_time)) {
                    // "9:30 PM" parses to mhour 21 and mmin 30. The AM/PM marker is read using the
                    // default locale.
                    SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
                    Date parsedDate = sdf.parse(set_time);
                    c.setTime(parsedDate);
                }
            } else {
                if (!StringUtils.isBlank(set_date)) {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                    Date parsedDate = sdf.parse(set_date);
                    c.setTime(parsedDate);
                }
            }
            // If parsing throws, these assignments are skipped and the fields keep their earlier
            // values, or 0 if they were never set.
            myear = c.get(Calendar.YEAR);
            mmonth = c.get(Calendar.MONTH);
            mday = c.get(Calendar.DAY_OF_MONTH);
            mhour = c.get(Calendar.HOUR_OF_DAY);
            mmin = c.get(Calendar.MINUTE) ;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public String AMorPM(int hours) {
        String timeSet = "";
        // Hours of 12 and above give "PM", and 0 to 11 give "AM"; the two PM branches together
        // amount to hours >= 12.
        if (hours > 12)
            timeSet = "PM";
        else if (hours == 12)
            timeSet = "PM";
        else
            timeSet = "AM";
        return timeSet;
    }
}
