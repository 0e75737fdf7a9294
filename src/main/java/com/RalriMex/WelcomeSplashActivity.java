/*
 * Splash screen that decides where a launch goes. Below Lollipop it only shows a message whose
 * button opens the home screen. Otherwise onCreate loads the stored user token, records the app
 * version, applies the saved language, reacts to dynamic links, starts a background
 * version-control POST when online and, when no user id is stored, asks for location permission
 * and GPS. onResume then may geocode the last known device location into shared preferences and
 * calls startAnimating, whose animation-end listener picks the next screen from the user id and
 * stored flags. State is shared through app_preference, userKeyDetails and isGPSDenied, which the
 * GPS dialog sets and onResume reads.
 */
package com.RalriMex;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.RalriMex.model.SearchMedicineEntity;
import com.RalriMex.model.UserKeyDetails;
import com.RalriMex.pedeometer.SharedPreferencesActivity;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The LocationListener callbacks this class receives are all empty; location work goes through the
 * separate onLocationChanged(LatLng) overload, which GetDeviceCurrentLocation calls with a cached
 * fix.
 */
public class WelcomeSplashActivity extends Activity implements LocationListener {
    String SplashThemecolor=null;
    MedicineMainActivity mainActivity=null;
    UserKeyDetails userKeyDetails=null;
    /**
     * Both location permissions are requested together under PERMISSION_REQUEST_CODE by
     * requestPermission.
     */
    String[] PERMISSIONS={Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private FirebaseAnalytics mFirebaseAnalytics;
    // shared preferences
    SharedPreferences app_preference = null;
    public static final String MyPREFERENCES = null;
    private static final String TWITTER_KEY = "YOUR_TWITTER_KEY";
    private static final String TWITTER_SECRET = "YOUR_TWITTER_SECRET";
    ActionBar actionBar;
    boolean isGPSEnabled = false;
    SharedPreferencesActivity sharedPreferencesActivity;
    //flag for GPS status communication across functions
    boolean isLive = false;
    /**
     * Becomes true only when the user answers No in the GPS dialog. onResume then starts the
     * splash animation instead of showing the dialog again, and startAnimating calls
     * startAnimation explicitly only while it is true.
     */
    boolean isGPSDenied=false;

    List<Address> addresses;
    Geocoder geocoder;
    private LocationManager locationManager;
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 1000 ;
    /**
     * 100000 * 60 = 6,000,000 ms, which is 100 minutes; the product fits in an int before widening
     * to long.
     */
    private static final long MIN_TIME_BW_UPDATES = 100000*60;
    String detailAddress=null;
    private ArrayList<String> dummy_arrayList;
    String CityName = null;
    /**
     * Null or the text "null" means no location has been resolved yet, which makes onResume look
     * up the device location.
     */
    String currentLocationName=null;
    private static final int PERMISSION_REQUEST_CODE = 1;
    LatLng coordinate;
    Location mobileLocation = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception from the setup below is printed and swallowed, so the activity stays open
        // with whatever was set up before the failure.
        try {
            // Below Lollipop no layout is set; the dialog cannot be cancelled and its only button
            // starts the home screen in a new task.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyAlertDialogStyle);
                builder.setMessage("RalriMex doesn't support the current version of your mobile. Sorry! For the inconvenience.").setCancelable(false)

                        .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Go to Home
                                Intent intent=new Intent(Intent.ACTION_MAIN);
                                intent.addCategory(Intent.CATEGORY_HOME);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                WelcomeSplashActivity.this.startActivity(intent);
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
            } else {
                /*
                 * setting the layout
				 */

                setContentView(R.layout.welcomesplash);

//firebase event
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                // MedicineMainActivity is constructed directly and used here for its helper
                // methods, such as getTokenFromDb and isInternetConnected.
                mainActivity = new MedicineMainActivity();
                userKeyDetails=mainActivity.getTokenFromDb(this);

                sharedPreferencesActivity = SharedPreferencesActivity.getInstance(getApplicationContext());

                // The internet flag is only ever set to true here, never cleared in this class.
                if( mainActivity.isInternetConnected(getApplicationContext())){
                    sharedPreferencesActivity.setInternet(true);
                }

                app_preference=getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                dummy_arrayList=new ArrayList<String>();

                // Must run after app_preference is assigned, since it writes VersionNo there;
                // ForceUpdateLongOperation.onPreExecute reads it back.
                saveVersionNumber();

                // The listeners run asynchronously and are tied to this activity. When a link is
                // present, the success listener only records HomeFragment = 1, the same marker
                // processReferralIntent writes; deepLink itself is not stored.
                FirebaseDynamicLinks.getInstance()
                        .getDynamicLink(getIntent())
                        .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                            @Override
                            public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                                // Get deep link from result (may be null if no link is found)
                                Uri deepLink = null;
                                if (pendingDynamicLinkData != null) {
                                    deepLink = pendingDynamicLinkData.getLink();

                                    SharedPreferences.Editor editor=app_preference.edit();
                                    editor.putInt("HomeFragment", 1);
                                    editor.commit();

                                }

                            }
                        })
                        .addOnFailureListener(this, new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.w("ContentValues", "getDynamicLink:onFailure", e);
                            }
                        });


                // update the language preference
                SharedPreferences.Editor editor = app_preference.edit();
                // Only "Hindi - India" (case-insensitive) selects Hindi. A missing or any other
                // value takes the English branch, which also rewrites the stored value, so for
                // example "Tamil" is saved back as "English".
                String language=app_preference.getString("language", "");
                if(language.equalsIgnoreCase("Hindi - India")){
                    Locale locale = new Locale("hi");
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;
                    // The configuration is applied to the application context's resources rather
                    // than only to this activity.
                    getApplicationContext().getResources().updateConfiguration(config, null);

                    editor.putString("language","Hindi - India");
                    editor.commit();


                }else{
                    Locale locale = new Locale("");
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;
                    getApplicationContext().getResources().updateConfiguration(config, null);

                    editor.putString("language","English");
                    editor.commit();


                }

                // The address line that onLocationChanged saves under "LocalName".
                currentLocationName = app_preference.getString("LocalName", null);
                // isLive gates the version-control request and is computed separately from the
                // setInternet call above.
                isLive = mainActivity.isInternetConnected(this);
                if (isLive)
                {
                    WelcomeSplashActivity.ForceUpdateLongOperation forceUpdateTask = new WelcomeSplashActivity.ForceUpdateLongOperation();
                    forceUpdateTask.execute();
                }

                //region current Location for mobile
                locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                isGPSEnabled = locationManager
                        .isProviderEnabled(LocationManager.GPS_PROVIDER);

                // StringUtils.isBlank treats null, "" and whitespace alike, so permission and GPS
                // prompts appear for any of these user ids.
                if(StringUtils.isBlank(userKeyDetails.getUserid())){
                    // Permission is requested only on API 23+ when neither fine nor coarse
                    // location is granted.
                    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

                        if ( checkSelfPermission( Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED
                                &&  checkSelfPermission( Manifest.permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED )
                        {
                               requestPermission();

                        }
                    }

                    // The dialog's Yes button opens location settings; when the user returns,
                    // onResume checks the provider again.
                    if(!isGPSEnabled) {
                        buildAlertMessageNoGps();
                    }
                }

                //endregion

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * If the package lookup fails, pinfo stays null and reading versionName throws, which ends
     * onCreate's try block.
     */
    private void saveVersionNumber() {
        PackageInfo pinfo = null;
        try {
            pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String versionName = pinfo.versionName;

        SharedPreferences.Editor editor = app_preference.edit();
        editor.putString("VersionNo",versionName);
        editor.commit();
    }

    Animation spinin;
    /**
     * Attaches the fade-in as a layout animation on Splashlayout and registers the listener that
     * performs navigation when the animation ends.
     */
    private void startAnimating() {


        spinin = AnimationUtils.loadAnimation(this, R.anim.fade_in_welcomesplash);
        LayoutAnimationController controller = new LayoutAnimationController(
                spinin);
        RelativeLayout relativeLayout = findViewById(R.id.Splashlayout);
        relativeLayout.setLayoutAnimation(controller);
        spinin.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The token is read again instead of reusing the value from onResume, so the
                // routing below uses the store's current state.
                userKeyDetails = mainActivity.getTokenFromDb(WelcomeSplashActivity.this);

                // Routing: with no user id, LogInActivity opens if IsLogInScreen is set, otherwise
                // a first entry is created and Introduction_new opens. With an id, HomeScreen
                // opens only if IsVerifiedPhoneNumber is true and the db update marker is already
                // 8; otherwise LogInActivity opens.
                if (userKeyDetails.getUserid() == null) {

                    if (app_preference.getBoolean("IsLogInScreen",false)) {
                        startActivity(new Intent(WelcomeSplashActivity.this, LogInActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        finish();
                    }else{
                        try {
                            // A failure while creating the first entry is ignored, so the
                            // introduction screen still opens.
                            mainActivity.CreateFirstEntry(WelcomeSplashActivity.this);
                        }catch (Exception e){

                        }

                        startActivity(new Intent(WelcomeSplashActivity.this, Introduction_new.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        finish();
                    }

                } else {
                    if(userKeyDetails.getUserid()==null){
                        startActivity(new Intent(WelcomeSplashActivity.this, LogInActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        finish();
                    }else {
                        if(app_preference.getBoolean("IsVerifiedPhoneNumber",false)){
                            SharedPreferencesActivity sharedPreferencesActivity =SharedPreferencesActivity.getInstance(WelcomeSplashActivity.this);
                            // 8 is the value this block itself writes. The first verified launch
                            // with any other value shows the VersionHandler dialog, opens
                            // LogInActivity and stores 8, so later launches go straight to
                            // HomeScreen.
                            if(sharedPreferencesActivity.getUpdateDb()!= 8) {
                                new VersionHandler().createDialog(WelcomeSplashActivity.this);
                                startActivity(new Intent(WelcomeSplashActivity.this, LogInActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                finish();
                                sharedPreferencesActivity.setUpdateDb(8);
                            }else{
                                startActivity(new Intent(WelcomeSplashActivity.this, HomeScreen.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                finish();
                            }

                        }else{
                            startActivity(new Intent(WelcomeSplashActivity.this, LogInActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            finish();

                        }
                    }

                }
            }
        });
        // Without this call the animation runs only as the layout animation set above.
        if(isGPSDenied){
            relativeLayout.startAnimation(spinin);
        }

    }

    /**
     * The dialog is non-cancelable, so the user must pick one of the two buttons.
     */
    protected void buildAlertMessageNoGps() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyAlertDialogStyle);
        builder.setMessage(getResources().getString(R.string.enableGps))
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                        isGPSDenied=true;
                        // onResume is called directly, outside the lifecycle. With GPS still off
                        // and isGPSDenied now true, that call goes straight to startAnimating.
                        onResume();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    //region Current Location for mobile
    private void GetDeviceCurrentLocation() {
        // Uses only cached fixes and makes no fresh request. The network fix wins over the GPS one
        // when both exist. Nothing happens if neither is cached or if, on API 23+, neither
        // location permission is granted. Unchecked exceptions from onLocationChanged also end in
        // this catch.
        try {
            LocationManager mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            Location gpsLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location networkLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (networkLocation != null) {
                onLocationChanged(new LatLng(networkLocation.getLatitude(), networkLocation.getLongitude()));
            } else if (gpsLocation != null) {
                onLocationChanged(new LatLng(gpsLocation.getLatitude(), gpsLocation.getLongitude()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //endregion

    private class ForceUpdateLongOperation extends AsyncTask<String, String, String> {
        /**
         * Holds the JSON body built on the UI thread in onPreExecute, for doInBackground to send.
         */
        String JsonData;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reads the version stored by saveVersionNumber, or "" if it was never written.
            String versionNo = app_preference.getString("VersionNo", "");

            //region set version control

            Hashtable<String, String> dataEntity=new Hashtable<String, String>();
            dataEntity.put("VersionId", versionNo);
            dataEntity.put("ProductType","android-consumer");
            dataEntity.put("DeviceType","Android");
            // Hashtable rejects null values, so defaultString turns a missing customer or device
            // id into "".
            dataEntity.put("customerid",StringUtils.defaultString(userKeyDetails.getUserid()));
            dataEntity.put("DeviceId",StringUtils.defaultString(userKeyDetails.getDeviceid()));

            Gson gson = new Gson();
            JsonData = new GsonBuilder().disableHtmlEscaping().create().toJson(dataEntity);

            //endregion


        }

        @Override
        protected String doInBackground(String... params) {
            StringBuilder sb = new StringBuilder();
            // The endpoint is the VersionControl path appended to MedicineMainActivity.TEST_API.
            String url_select = mainActivity.TEST_API+"VersionControl";

            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(url_select);
                urlConnection = (HttpURLConnection) url.openConnection();

                // setDoOutput must come before getOutputStream; together with the POST method it
                // makes the JSON the request body.
                urlConnection.setDoOutput(true);

                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Accept", "application/json");

                    sb = new StringBuilder();
                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(JsonData);
                    writer.flush();
                    writer.close();
                    os.close();

                    // getResponseCode completes the exchange; only a 200 response has its body
                    // read.
                    int HttpResult = urlConnection.getResponseCode(); //Its return the response code

                    if (HttpResult == HttpURLConnection.HTTP_OK) {
                        BufferedReader br = new BufferedReader(
                                new InputStreamReader(urlConnection.getInputStream()));
                        String line = null;
                        while ((line = br.readLine()) != null) {
                            sb.append(line);
                        }
                        br.close();
                    }
            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }


            // Returns the response lines joined without line breaks, or "" for a non-200 status or
            // any exception.
            return sb.toString();
        }
    }

    /**
     * Reverse-geocodes one LatLng into address parts stored in app_preference. For example,
     * address line L1, city C, state S, country N and postal code P give FullAddress "L1, C, S, N
     * - P", and a city that is null or equal to "null" is simply skipped. Only IOException is
     * caught here; an empty geocoder result makes get(0) throw, which reaches the caller's catch.
     */
    public void onLocationChanged(LatLng location) {
        double current_lattitude = location.latitude;
        double current_longitude = location.longitude;

        coordinate = new LatLng( current_lattitude, current_longitude );

        geocoder = new Geocoder(this, Locale.getDefault());
        try {
            addresses = geocoder.getFromLocation(current_lattitude, current_longitude, 1);
            String address = addresses.get(0).getAddressLine(0);
            CityName = addresses.get(0).getLocality();
            String state=addresses.get(0).getAdminArea();
            String country = addresses.get(0).getCountryCode();
            String countryName=addresses.get(0).getCountryName();
            String pincode=addresses.get(0).getPostalCode();
            double Longitude = addresses.get(0).getLongitude();
            double Latitude = addresses.get(0).getLatitude();

            if( address == null ){
                address = addresses.get(0).getAddressLine( 1 );
            }

            String Landmark = addresses.get(0).getSubLocality();
            String LocalArea = address;
            String completeAddress = address;
            if (CityName != null && !CityName.equalsIgnoreCase("null")) {
                completeAddress = completeAddress + ", " + CityName;
            }
            if (state != null && !state.equalsIgnoreCase("null")) {
                completeAddress = completeAddress + ", " + state;
            }

            if (countryName != null && !countryName.equalsIgnoreCase("null")) {
                completeAddress = completeAddress + ", " + countryName;
            }
            SharedPreferences.Editor editor=app_preference.edit();
            editor.putString("CountryName", countryName);
            editor.putString("CountryCode", country);
            // onCreate later reads this address line back as currentLocationName.
            editor.putString("LocalName", LocalArea);
            editor.putString("StateName", state);
            editor.putString("NewCityName", CityName);
            editor.putString("NewStateName", state);
            editor.putString("NewLandMark", Landmark);
            editor.putString("NewLocalName", LocalArea);
            editor.putString("Longitude", String.valueOf(Longitude));
            editor.putString("Latitude", String.valueOf(Latitude));

            // CurrentAddId becomes "gps" only when it is blank, so an id stored earlier is kept.
            String CurrentAddId= app_preference.getString("CurrentAddId",null);
            if(StringUtils.isBlank(CurrentAddId)){
                editor.putString("CurrentAddId","gps");

            }
            editor.commit();




            // Pincode, NewPincode and FullAddress are written only when a code is found; otherwise
            // they keep their earlier values.
            if(pincode==null) {
                // no postal code from the geocoder, try to extract one from the address lines
                for (int i = 0; i < 10; i++) {
                    String addressLine = addresses.get(0).getAddressLine(i);
                    if (addressLine == null) {
                        break;
                    }
                    String ExtractPincode = mainActivity.containsPinCode(addressLine);
                    if (ExtractPincode != null && !ExtractPincode.equalsIgnoreCase("")) {
                        completeAddress = completeAddress + " - " + ExtractPincode;
                        SharedPreferences.Editor editorPincode=app_preference.edit();
                        editorPincode.putString("Pincode", ExtractPincode);
                        editorPincode.putString("NewPincode", ExtractPincode);
                        editorPincode.putString("FullAddress", completeAddress);

                        editorPincode.commit();
                        break;
                    }
                }
            }else {
                completeAddress = completeAddress + " - " + pincode;
                SharedPreferences.Editor editorPincode=app_preference.edit();
                editorPincode.putString("Pincode", pincode);
                editorPincode.putString("NewPincode", pincode);
                editorPincode.putString("FullAddress", completeAddress);

                editorPincode.commit();
            }

        } catch ( IOException e ) {
            e.printStackTrace();
        }
    }

    /**
     * If the system reports that a rationale should be shown for either permission, nothing is
     * requested and no rationale is shown; otherwise both permissions are requested together.
     */
    private void requestPermission(){
        try {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            } else {
                ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_REQUEST_CODE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, String permissions[], int[] grantResults)  {

        // For this request code the loop reads each grant result without acting on it and returns
        // before super; other codes fall through to super. Grant state is checked again by
        // GetDeviceCurrentLocation when it runs.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:

                try {
                    for( int x = 0; x < permissions.length; x++ ) {
                        String permission = permissions[x];
                        boolean grantResult = (grantResults[x] == PackageManager.PERMISSION_GRANTED) ? true : false;

                        if( permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION) ) {
                        }
                    }
                    return;
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
                break;
        }

        super.onRequestPermissionsResult( requestCode, permissions, grantResults );
    }

    // back key quits the app
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // System.exit(0) ends the whole process after finish, not just this activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            System.exit(0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the splash animation while paused; on most paths onResume calls startAnimating
        // again to set it up.
        RelativeLayout relativeLayout = findViewById(R.id.Splashlayout);
        relativeLayout.clearAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try{

            // The helper is recreated and the token re-read on each resume, so the branch below
            // reflects the current store.
            mainActivity = new MedicineMainActivity();
            userKeyDetails=mainActivity.getTokenFromDb(this);
           // user ID is null and no location for customer
            if(StringUtils.isBlank(userKeyDetails.getUserid())){
                //check gps is enable or not.
                locationManager = ( LocationManager ) getSystemService( LOCATION_SERVICE );
                isGPSEnabled = locationManager
                        .isProviderEnabled( LocationManager.GPS_PROVIDER );

                if(!isGPSEnabled) {
                    if(isGPSDenied){
                        startAnimating();
                    }else {

                        buildAlertMessageNoGps();
                    }
                }else{
                    // The device location is looked up only when none is saved. Geocoding runs
                    // synchronously before startAnimating, so its values are stored before
                    // navigation can start.
                    if (currentLocationName == null || currentLocationName.equalsIgnoreCase("null") ){
                        GetDeviceCurrentLocation();
                    }
                    startAnimating();
                    }
            }else{
                startAnimating();
            }

                // Referral intents are checked on every resume, and each one rewrites HomeFragment
                // = 1.
                Intent intent = getIntent();
                if (AppInviteReferral.hasReferral(intent)) {
                    processReferralIntent(intent);
                }


            // Reports the splash_screen event through mainActivity on every resume.
            mainActivity.appsFlyerEvents(this,"splash_screen");


        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Parses the bundled medicine_data.xml asset and passes one SearchMedicineEntity per product
     * element to mainActivity.saveAllMedicine, taking the first name and type texts. Any
     * exception, including a product missing one of these tags, ends the loop silently; products
     * already passed on are not undone here.
     */
    private void saveAllMedicine() {

        try {
            AssetManager am = this.getApplicationContext().getAssets();
            InputStream is = am.open("medicine_data.xml");
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(is);
            Element rootElement = doc.getDocumentElement();
            NodeList nList = rootElement.getElementsByTagName("product");
            for (int i = 0; i < nList.getLength(); i++) {
                SearchMedicineEntity searchMedicineEntity=new SearchMedicineEntity();
                Node nNode = nList.item(i);


                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element eElement = (Element) nNode;
                    String Name = getValue("name", eElement);
                    String category = getValue("type", eElement);
                    searchMedicineEntity.Name = Name;
                    searchMedicineEntity.Category = category;
                    mainActivity.saveAllMedicine(WelcomeSplashActivity.this,searchMedicineEntity);
                }
            }
        }catch(Exception e){
            String message=e.getMessage();
        }
    }

    /**
     * Returns the value of the first child node of the first matching element, so <name>X</name>
     * gives "X". A missing tag or an empty element leads to a NullPointerException.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        return node.getNodeValue();
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * This Location overload is the LocationListener callback and does nothing; the LatLng
     * overload above does the geocoding.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    /**
     * Records the same HomeFragment = 1 marker as the dynamic-link listener in onCreate; the
     * invitation id and deep link are only logged.
     */
    private void processReferralIntent(Intent intent) {

        String invitationId = AppInviteReferral.getInvitationId(intent);
        String deepLink = AppInviteReferral.getDeepLink(intent);

        SharedPreferences.Editor editor=app_preference.edit();
        editor.putInt("HomeFragment", 1);
        editor.commit();
        Log.d("ContentValues", "Found Referral: " + invitationId + ":" + deepLink);
    }
}
