package com.RalriMex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import com.RalriMex.model.AddAdressEntity;
import com.RalriMex.model.AddressResponse;
import com.RalriMex.model.UserKeyDetails;
import com.RalriMex.pedeometer.SharedPreferencesActivity;
import com.RalriMex.slidemenu.SlideSideMenuTransitionLayout;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rx2androidnetworking.Rx2AndroidNetworking;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;

/**
 * Home screen that handles the Google Fit sign-in result and gallery or camera picks, then sends
 * the chosen image to pharmacy selection or to the map.
 */
public class HomeScreen extends AppCompatActivity implements SensorEventListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private CharSequence mTitle;

    public static final String MyPREFERENCES = null;
    static int i;
    static Menu getmenu;
    MedicineMainActivity mainActivity;
    private GoogleApiClient mGoogleApiClient;

    private ResultCallback<com.google.android.gms.common.api.Status> mSubscribeResultCallback;
    /*To Handle SlideMenu started*/
    private SlideSideMenuTransitionLayout mSlideSideMenu;
    /*To Handle SlideMenu Ended*/
    private PickMediaActivity pickMediaActivity;
    private ArrayList<AddAdressEntity> UserAddressList;
    private void initCallbacks() {
        // Logs the Recording API subscription result; non-success results are ignored.
        mSubscribeResultCallback = new ResultCallback<com.google.android.gms.common.api.Status>() {
            @Override
            public void onResult(com.google.android.gms.common.api.Status status) {
                if (status.isSuccess()) {
                    // -5001: already subscribed
                    if (status.getStatusCode() == -5001) {
                        Log.e("RecordingAPI", "Already subscribed to the Recording API");
                    } else {
                        Log.e("RecordingAPI", "Subscribed to the Recording API");
                    }
                }
            }
        };
    }
    @Override
    public void setTitle(int titleId) {
        setTitle(getString(titleId));
    }

    /**
     * Only records the title in mTitle; the base implementation is not called.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    private void ShowViewasMenu() {
        show_callDialog();
    }

    /**
     * Stored statically, so the menu is shared by every instance of this activity.
     */
    public static void setMenu(Menu menu2) {
        getmenu = menu2;
    }

    private void galleryAddPic() {

        // Asks the media scanner to index the captured image so it appears in gallery listings.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(currentImageUri);
        this.sendBroadcast(mediaScanIntent);
    }

    Uri currentImageUri;
    Uri selectedImageUri;
    Intent intent;

    String mCurrentPhotoPath;
    String imagePath = null;
    SharedPreferences app_preference = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 1 is the Google Fit sign-in resolution; it clears authInProgress and
        // connects only when the client is neither connecting nor connected, so connect is never
        // issued twice.
        if (requestCode == 1) {
            authInProgress = false;
            if (resultCode == RESULT_OK) {
                if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.connect();
                }
            } else if (resultCode == RESULT_CANCELED) {
                Log.e("GoogleFit", "RESULT_CANCELED");
            }
        } else {
            if (resultCode == Activity.RESULT_OK) {

                if (requestCode == MedicineMainActivity.SELECT_FILE_GALLERY) {
                    try {
                        selectedImageUri = intent.getData();
                        imagePath = getRealPathFromURI(selectedImageUri);

                        if (imagePath.equalsIgnoreCase("")) {
                            imagePath = selectedImageUri.toString()
                                    .substring(7, selectedImageUri.toString().length());
                        }
                    } catch (Exception e) {
                        Toast.makeText(HomeScreen.this, "Internal error", Toast.LENGTH_LONG).show();
                    }

                } else if (requestCode == MedicineMainActivity.SELECT_FILE_CAMERA) {
                    try {

                        // The camera capture URI is read back from preferences under
                        // "currentImageUri" rather than from the result intent.
                        app_preference = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
                        currentImageUri = Uri.parse(app_preference.getString("currentImageUri", ""));

                        galleryAddPic();
                        // A set mCurrentPhotoPath takes precedence over the path of the stored
                        // capture URI.
                        if (mCurrentPhotoPath == null) {
                            imagePath = currentImageUri.getPath();
                        } else {
                            imagePath = mCurrentPhotoPath;
                        }
                    } catch (Exception e) {
                        Toast.makeText(HomeScreen.this, "Internal error", Toast.LENGTH_LONG).show();
                    } catch (OutOfMemoryError e) {

                    }

                }
                if (imagePath != null) {
                    UserAddressList = mainActivity.getAllAddress(HomeScreen.this);
                    // With at least one saved address, a CurrentAddId still at its "gps" default
                    // is replaced by the first saved address before the pharmacy screen opens.
                    if (UserAddressList.size() > 0) {
                        String currentLoc = app_preference.getString("CurrentAddId", "gps");
                        if (currentLoc.equalsIgnoreCase("gps")) {
                            SharedPreferences.Editor edit1 = app_preference.edit();
                            edit1.putString("CurrentAddId", UserAddressList.get(0).AddressId);
                            edit1.commit();
                        }
                        // These extras mark the image as a prescription uploaded from the home
                        // screen.
                        Intent ObjInt2 = new Intent(HomeScreen.this, ChoosePharmacy.class);
                        ObjInt2.putExtra("FilePath", imagePath);
                        ObjInt2.putExtra("isPrescriptive", true);
                        ObjInt2.putExtra("IsFromUploadPresActivtiy", true);
                        ObjInt2.putExtra("fromHomeScreen", true);
                        startActivity(ObjInt2, ActivityOptions
                                .makeCustomAnimation(HomeScreen.this, R.anim.next_swipe2, R.anim.next_swipe1)
                                .toBundle());
                    } else {
                        // With no saved addresses, MapsActivity opens only after the GPS
                        // permission check reports isPermissionArrayNull as true; otherwise
                        // nothing is started.
                        pickMediaActivity = new PickMediaActivity() {
                            @Override
                            public void allPermissionsGranted(Activity mContext, boolean isPermissionArrayNull) {
                                if (isPermissionArrayNull) {
                                    Intent GetListDatasIntent = new Intent(HomeScreen.this, MapsActivity.class);
                                    GetListDatasIntent
                                            .putExtra(mContext.getResources().getString(R.string.previousScreen), mContext.getResources().getString(R.string.homescreen));
                                    GetListDatasIntent.putExtra("FilePath", HomeScreen.this.imagePath);
                                    GetListDatasIntent.putExtra("isPrescriptive", true);
                                    GetListDatasIntent.putExtra("IsFromUploadPresActivtiy", true);
                                    GetListDatasIntent.putExtra("fromHomeScreen", true);
                                    mContext.startActivity(GetListDatasIntent);
                                }
                            }

                        };
                        pickMediaActivity.checkPermission((Activity) HomeScreen.this, AppConstant.PERMISSIONS_GPS, getString(R.string.GPSNeverAskAgain));

                    }
                }
            }
        }
    }

    /**
     * Maps a content or document URI to a file system path; returns "" when no row or path is
     * found or any exception is caught.
     */
    @SuppressLint("NewApi")
    private String getRealPathFromURI(Uri contentUri) {

        String result = "";
        try {
            // Document URIs only exist from API 19, so older versions always take the plain
            // content query.
            final boolean needToCheckUri = Build.VERSION.SDK_INT >= 19;
            String selection = null;
            String[] selectionArgs = null;
            // Uri is different in versions after KITKAT (Android 4.4), we need to
            // deal with different Uris.
            if (needToCheckUri && DocumentsContract.isDocumentUri(this, contentUri)) {
                if (isExternalStorageDocument(contentUri)) {
                    final String docId = DocumentsContract.getDocumentId(contentUri);
                    // A document id such as "primary:DCIM/a.jpg" splits into "primary" and
                    // "DCIM/a.jpg", giving the external storage directory plus "/DCIM/a.jpg".
                    final String[] split = docId.split(":");
                    if ("primary".equalsIgnoreCase(split[0])) {
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                    } else //SD Card URI
                    {
                        String SDPath = System.getenv("SECONDARY_STORAGE");
                        if (SDPath == null || SDPath.length() == 0) {
                            SDPath = System.getenv("EXTERNAL_SDCARD_STORAGE");
                        }
                        result = SDPath + "/" + split[1];
                    }
                } else if (isDownloadsDocument(contentUri)) {
                    final String id = DocumentsContract.getDocumentId(contentUri);
                    final String idsplit = id.split(":")[0];
                    // The downloads document id is parsed as a long and appended to the public
                    // downloads URI; a non-numeric id throws, the catch below swallows it, and the
                    // method returns "".
                    contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                    final String[] proj = {MediaStore.Images.Media.DATA};
                    Cursor cursor1 = this.getContentResolver().query(contentUri, proj, selection, selectionArgs, null);
                    int idx = cursor1.getColumnIndex(proj[0]);
                    if (cursor1.moveToFirst()) {
                        result = cursor1.getString(idx);
                    }
                    cursor1.close();

                } else if (isMediaDocument(contentUri)) {
                    Cursor cursor = null;
                    final String docId = DocumentsContract.getDocumentId(contentUri);
                    final String idsplit = docId.split(":")[0];
                    // A media document id such as "image:42" gives the type "image" and the row id
                    // "42", which only the image query uses as its _id filter.
                    final String split = docId.split(":")[1];
                    Uri contentUri2 = null;
                    if ("image".equals(idsplit)) {
                        contentUri2 = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        final String[] proj = {MediaStore.Images.Media.DATA};
                        cursor = this.getContentResolver().query(contentUri2, proj, "_id=?", new String[]{split}, null);
                    } else if ("video".equals(idsplit)) {
                        contentUri2 = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        final String[] proj = {MediaStore.Images.Media.DATA};
                        cursor = this.getContentResolver().query(contentUri2, proj, null, null, null);
                    } else if ("audio".equals(idsplit)) {
                        contentUri2 = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        final String[] proj = {MediaStore.Images.Media.DATA};
                        cursor = this.getContentResolver().query(contentUri2, proj, null, null, null);
                    }
                    int idx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (cursor.moveToFirst()) {
                        result = cursor.getString(idx);
                    }
                    cursor.close();
                }
            } else {
                // Non-document URIs are queried directly for the DATA column.
                final String[] proj = {MediaStore.Images.Media.DATA};
                final Cursor cursor = this.getContentResolver().query(contentUri, proj, selection, selectionArgs, null);

                int idx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    result = cursor.getString(idx);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * True only for URIs from the external storage documents provider.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }


    /**
     * True only for URIs from the downloads documents provider.
     */
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * True only for URIs from the media documents provider.
     */
    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
            // The capture path is saved only when a capture URI exists.
            if (currentImageUri != null) {
                outState.putString("currentImagePath", currentImageUri.getPath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Back first closes an open side menu; only when nothing was closed does it send the
            // user to the launcher instead of finishing this activity.
            if (mSlideSideMenu != null) {
                boolean isColsed = mSlideSideMenu.closeSideMenu();
                if (isColsed)
                    return;
            }
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    SharedPreferencesActivity preferencesActivity;
    private boolean authInProgress = false;

    Gson gson;
    UserKeyDetails userKeyDetails = null;

    /**
     * Sends the customer id and the last update ticks, saves every returned address locally, then
     * records the new ticks; any exception, including unset user details, is caught and printed.
     */
    public void getAllAddressFromServer() {
        try {
            Hashtable<String, String> paramsHashtable = new Hashtable<>();
            paramsHashtable.put("customerid", userKeyDetails.getUserid());
            paramsHashtable.put("LastUpdatedTimeTicks", preferencesActivity.getAddressListLastTimeTicks());
            // HTML escaping is off so characters such as '<' or '=' in the values are sent
            // literally rather than as unicode escapes.
            final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            String parameters = gson.toJson(paramsHashtable);
            // The request emits a single response; debounce holds it for 1300 ms before it reaches
            // the main thread.
            Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "GetCustomerAddress")
                    .addJSONObjectBody(new JSONObject(parameters))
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
                        public void onNext(JSONObject jsonObject) {
                            if (jsonObject != null) {
                                try {
                                    AddressResponse response = new AddressResponse();
                                    response = gson.fromJson(jsonObject.toString(), AddressResponse.class);
                                    ArrayList<AddAdressEntity> localAddressResponse = new ArrayList<>();
                                    // Only a "Success" status saves addresses; other statuses
                                    // leave local data and ticks as they were.
                                    if (response.Status.equalsIgnoreCase("Success")) {
                                        localAddressResponse = response.Response.Address;
                                        if (localAddressResponse.size() > 0) {
                                            for (int i = 0; i < localAddressResponse.size(); i++) {
                                                // Each address is copied field by field into a fresh
                                                // entity before it is saved.
                                                AddAdressEntity addAdressEntity = new AddAdressEntity();
                                                addAdressEntity.Address1 = localAddressResponse.get(i).Address1;
                                                addAdressEntity.City = localAddressResponse.get(i).City;
                                                addAdressEntity.Country = localAddressResponse.get(i).Country;
                                                addAdressEntity.PhoneNumber = localAddressResponse.get(i).PhoneNumber;
                                                addAdressEntity.Latitude = localAddressResponse.get(i).Latitude;
                                                addAdressEntity.Longitude = localAddressResponse.get(i).Longitude;
                                                addAdressEntity.Country = localAddressResponse.get(i).Country;
                                                addAdressEntity.Address2 = localAddressResponse.get(i).Address2;
                                                addAdressEntity.Landmark = localAddressResponse.get(i).Landmark;
                                                addAdressEntity.LocationName = localAddressResponse.get(i).LocationName;
                                                addAdressEntity.ZipPostalCode = localAddressResponse.get(i).ZipPostalCode;
                                                addAdressEntity.AddressCategory = localAddressResponse.get(i).AddressCategory;
                                                addAdressEntity.Company = localAddressResponse.get(i).Company;
                                                addAdressEntity.StateProvinceId = localAddressResponse.get(i).StateProvinceId;
                                                addAdressEntity.FaxNumber = localAddressResponse.get(i).FaxNumber;
                                                addAdressEntity.CustomAttributes = localAddressResponse.get(i).CustomAttributes;
                                                addAdressEntity.CreatedOnUtc = localAddressResponse.get(i).CreatedOnUtc;
                                                addAdressEntity.AddressId = localAddressResponse.get(i).AddressId;
                                                mainActivity.saveAdditionalAddress(HomeScreen.this, addAdressEntity, false);
                                            }
                                        }
                                        // Ticks advance only after every address is saved; if a
                                        // save throws, the catch skips this line and the next
                                        // request asks for the same changes again.
                                        preferencesActivity.setAddressListLastTimeTicks(response.Response.LastUpdatedTimeTicks);
                                    }
                                } catch (Exception ee) {
                                    ee.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Network errors are dropped, leaving the stored ticks unchanged.
                            String msg = e.getMessage();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    private void saveAddressToLacaldb(String response) {
        try {
            final SharedPreferences.Editor editor = app_preference.edit();
            // The count is bumped and committed before the response is parsed, so it grows even
            // when parsing fails.
            updatecount += 1;
            editor.putInt("addUpdateCount", updatecount);
            editor.commit();
            AddressResponse response1 = new AddressResponse();
            response1 = gson.fromJson(response, AddressResponse.class);
            // The last-update ticks are stored before the status check, so they advance even when
            // the status is not "Success".
            preferencesActivity.setAddressListLastTimeTicks(response1.Response.LastUpdatedTimeTicks);

            if (response1.Status.equalsIgnoreCase("Success")) {
                ArrayList<AddAdressEntity> localAddressResponse = new ArrayList<AddAdressEntity>();
                localAddressResponse = response1.Address;
                if (localAddressResponse.size() > 0) {
                    for (int i = 0; i < localAddressResponse.size(); i++) {
                        AddAdressEntity addAdressEntity = new AddAdressEntity();
                        addAdressEntity.Address1 = localAddressResponse.get(i).Address1;
                        addAdressEntity.City = localAddressResponse.get(i).City;
                        addAdressEntity.Country = localAddressResponse.get(i).Country;
                        addAdressEntity.PhoneNumber = localAddressResponse.get(i).PhoneNumber;
                        addAdressEntity.Latitude = localAddressResponse.get(i).Latitude;
                        addAdressEntity.Longitude = localAddressResponse.get(i).Longitude;
                        addAdressEntity.Country = localAddressResponse.get(i).Country;
                        addAdressEntity.Address2 = localAddressResponse.get(i).Address2;
                        addAdressEntity.Landmark = localAddressResponse.get(i).Landmark;
                        addAdressEntity.LocationName = localAddressResponse.get(i).LocationName;
                        addAdressEntity.ZipPostalCode = localAddressResponse.get(i).ZipPostalCode;
                        addAdressEntity.AddressCategory = localAddressResponse.get(i).AddressCategory;
                        addAdressEntity.Company = localAddressResponse.get(i).Company;
                        addAdressEntity.StateProvinceId = localAddressResponse.get(i).StateProvinceId;
                        addAdressEntity.FaxNumber = localAddressResponse.get(i).FaxNumber;
                        addAdressEntity.CustomAttributes = localAddressResponse.get(i).CustomAttributes;
                        addAdressEntity.CreatedOnUtc = localAddressResponse.get(i).CreatedOnUtc;
                        addAdressEntity.AddressId = localAddressResponse.get(i).AddressId;
                        mainActivity.saveAdditionalAddress(HomeScreen.this, addAdressEntity, false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts at 1, so the first call to saveAddressToLacaldb stores 2 under "addUpdateCount".
     */
    int updatecount = 1;
}
