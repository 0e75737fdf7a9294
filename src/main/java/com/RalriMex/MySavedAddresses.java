/*
 * Lets a signed-in user choose, refresh, edit and delete delivery addresses, or use the device's
 * current location as the delivery point, and then returns to the calling screen with every order
 * extra it was started with. Saved addresses are loaded from local storage through the
 * MedicineMainActivity helper. Each one is drawn as an inflated row inside saved_addressLayout,
 * and a pull-to-refresh replaces the local table with the server's copy. A Places autocomplete
 * search runs off the UI thread, and Android's Geocoder turns typed text or coordinates into
 * names, pincodes and coordinates. These values are written to shared preferences under keys such
 * as LocalName, Pincode, FullAddress, the New* keys, Latitude and Longitude. Row taps, edit taps
 * and GPS taps share the isAddressEditClicked and isRadioButtonSelected flags and the CurrentAddId
 * preference, so each handler depends on the flag values the previous click wiring set.
 */
package com.RalriMex;

import Operations.AddAdress;

import Utils.BookMEDSDBHelper;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.RalriMex.NewUi.MaterialDesignIconsTextView;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.adapter.GooglePlacesSearchAdapter;
import com.RalriMex.model.AddAdressEntity;
import com.RalriMex.model.AddressResponse;
import com.RalriMex.model.UserKeyDetails;
import com.RalriMex.pedeometer.SharedPreferencesActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rx2androidnetworking.Rx2AndroidNetworking;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own touch listener for the three GPS-row views. It is also the platform
 * LocationListener for the network updates requested in GetDeviceCurrentLocation, and the Play
 * services connection callback whose onConnected starts the location-settings check.
 */
public class MySavedAddresses extends AppCompatActivity implements View.OnTouchListener,LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Tag used only by the Log.e calls in getPlacesList when the autocomplete request or its JSON
     * parsing fails.
     */
    private static final String LOG_TAG = "AutoCompleteSearch";

    /**
     * getPlacesList joins these parts into one request URL in this order: base, type, output
     * format, then the key as the first query parameter, followed by the country and input
     * parameters.
     */
    private static final String PLACES_API_BASE = "https://maps.googleapis.com/maps/api/place";
    private static final String TYPE_AUTOCOMPLETE = "/autocomplete";
    private static final String OUT_JSON = "/json";
    private static final String API_KEY = "YOUR_PLACES_API_KEY";
    /**
     * Holds the permission helper created by the latest add-address tap or edit tap.
     * onRequestPermissionsResult forwards to whichever helper is current, so a newer tap replaces
     * the callback that an older pending request would have reached.
     */
    private PickMediaActivity pickMediaActivity;

    /**
     * Passed as the preferences name in onCreate. Every preference read and write in this class
     * goes through app_preference, which is obtained with it.
     */
    public static final String MyPREFERENCES = null;
    SharedPreferences app_preference = null;
    BookMEDSDBHelper db;
    /**
     * Snapshots of GPS-provider state and connectivity, refreshed in onCreate and onTouch;
     * onResume refreshes the GPS flag as well. The click handlers read these fields instead of
     * querying again, so they reflect the last refresh rather than the current moment.
     */
    boolean isGPSEnabled = false;
    boolean isLive = false;
    MaterialDesignIconsTextView gpsCheckB;
    private ImageView backButton;
    RelativeLayout backLayout;
    LocationManager locationManager;
    /**
     * Used here only as a helper: stored token, connectivity checks, analytics events, pincode
     * parsing and the local address store. It is created directly with new rather than obtained
     * from the platform.
     */
    MedicineMainActivity mainActivity = null;
    LinearLayout saved_addressLayout;
    LinearLayout savedAddressFullLaout;
    LinearLayout gpsCheckBoxLayout;
    /**
     * showSavedAddress replaces this list on every redraw. addAddress compares a row's position
     * with its size to hide the divider under the last row, so the list must be reloaded before
     * rows are added.
     */
    ArrayList<AddAdressEntity> UserAddressList = null;
    View dividerBelowGps;
    UserKeyDetails userKeyDetails;
    CardView card_addressFullLayout;
    RelativeLayout searchListLayout,noAddressLayout;

    /**
     * Set in onCreate when the stored profile has no address, and cleared by the add-address
     * submit handler.
     */
    boolean NoSavedAddress = false;

    /**
     * Tells the shared row click handler whether the tap came from the edit button, which opens
     * MapsActivity, or is a plain selection. The edit and radio handlers set it just before
     * calling performClick, and the row handler clears it. addNewAddress also reads it to skip the
     * prefill and passes it on when saving.
     */
    boolean isAddressEditClicked = false;
    boolean googlePlaceSearchCsreen = false;

    RobotoTextView titleTextV;
    TextView gpsText;
    Dialog dialog;
    String AppThemeColor;
    ProgressDialog pdialogue;
    SharedPreferencesActivity sharedPreferencesActivity;
    EditText landmark,adress_details,city,pincode,et_other;
    TextView addressIdPopup;
    Spinner stateSpinner,addCategorySpinner;
    ArrayAdapter<String> addressadapter;
    RobotoTextView submit;
    LinearLayout othertypeLayout;
    TextView searchIcon;
    EditText searchPlaceET;
    ListView listView;
    GooglePlacesSearchAdapter placerAdapter;
    LinearLayout searchHeader;
    RelativeLayout bottomBarLayout;

    /**
     * Read from preferences once in onCreate and used by getPlacesList to limit predictions to one
     * country. The geocoding methods write a new code only to preferences, and onLocationChanged
     * uses a local variable of the same name, so searches keep the value read when the screen was
     * created.
     */
    static String countryCode;
    Geocoder geocoder;
    List<Address> addresses;
    LatLng coordinate;
    RobotoTextView currentGPSAddressTV;
    String currentLocationPincode = null;
    String gpsFullAddress;

    /**
     * LocalName preference read at creation. onCreate marks the GPS row as selected when the
     * current-address text contains this value.
     */
    String currentLocation= null;
    String selectedAddressId,selectedAddressType;

    boolean isFromUploadPresActivity = false;
    boolean isCartDetails = false;
    /**
     * Becomes true once a saved row or the GPS row is marked. onCreate considers marking the GPS
     * row only while this is false, and the edit button resets it.
     */
    boolean isRadioButtonSelected = false;

    String CityName = null;
    /**
     * Delete confirmation dialog. Its button handlers dismiss it through this field, so the field
     * is assigned before the dialog is shown.
     */
    AlertDialog alert11 = null;
    String activityType = null;
    String originalActivityGuid = null;
    String addParentUser =null;
    String selectedArea = null;
    String detailAddress = null;
    String parentActivityGuid = null;
    String medicineJson = null;
    String orderId = null;
    String ownerGuid = null;
    String ownerName = null;
    String medicineQuantity = null;
    String filePath = null;
    String prescriptionDetails = null;
    String medicineDetailListJson = null;
    String googlePinCode = null;
    String loginType;
    String doctorName = null;
    String patientName = null;
    boolean isPrescriptive = false;
    boolean getIsRefillOrder = false;
    boolean addVendor = false;
    String activityJson = null;
    String previousScreen = null;
    String previousOrderId = null;

    // location request
    GoogleApiClient mGoogleApiClient;

    /**
     * Request code for the location-settings resolution that onConnected starts and
     * onActivityResult matches.
     */
    static final int REQUEST_LOCATION = 199;
    private SwipeRefreshLayout swipeContainer;

    RobotoTextView tv_add_newAddress;

    boolean isRefresh = false;

    int updatecount=0;

    RobotoTextView tv_deliveryAdd;

    LocationRequest mLocationRequest;
    PendingResult<LocationSettingsResult> result;
    ScrollView scrolllayout;
    /**
     * Set by the DeleteAddress task's constructor and read in its onPostExecute as the context for
     * the local delete. The inner class has no field of this name, so both refer to this outer
     * field.
     */
    Activity activity = null;

    /**
     * Sets up the screen in this order: views, intent extras, preference snapshots, scroll and
     * search handlers, the add-address bar, and finally the saved rows and the GPS-row mark. The
     * whole body is inside one try block, so any exception skips the rest of the setup and is only
     * printed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.google_place_search);
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setElevation(0);
            getSupportActionBar().setTitle("");

            final Drawable upArrow = getResources().getDrawable(R.drawable.vector_back_white_icon);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);

            this.backButton = findViewById(R.id.backButon);
            titleTextV = findViewById(R.id.toolbar_title);
            gpsText = findViewById(R.id.use_gps);
            gpsCheckB = findViewById(R.id.checkBox_for_ralrimex);
            searchIcon = findViewById(R.id.searchicon);
            saved_addressLayout = findViewById(R.id.saved_addressLayout);
            savedAddressFullLaout = findViewById(R.id.addressFullLayout);
            gpsCheckBoxLayout = findViewById(R.id.checkBoxLayout);
            tv_add_newAddress = findViewById(R.id.tv_add_new);
            currentGPSAddressTV = findViewById(R.id.currentAddressTV);
            bottomBarLayout = findViewById(R.id.bottomLayout);
            dividerBelowGps = findViewById(R.id.divider2);
            card_addressFullLayout = findViewById(R.id.card_addressFullLayour);
            noAddressLayout = findViewById(R.id.noAddressLayout);
            backLayout = findViewById(R.id.backLayout);
            swipeContainer = findViewById(R.id.swipeContainer);
            tv_deliveryAdd = findViewById(R.id.tv_deliveryAdd);

            UserAddressList = new ArrayList<AddAdressEntity>();
            // The stored token supplies the user id, salt, phone, country and profile address used
            // by the requests and by the local profile writes below. addAddress reads it again for
            // each row.
            mainActivity = new MedicineMainActivity();
            userKeyDetails = mainActivity.getTokenFromDb(MySavedAddresses.this);

            scrolllayout = findViewById(R.id.scrolllayout);

            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            sharedPreferencesActivity = new SharedPreferencesActivity(getApplicationContext());
            db = new BookMEDSDBHelper(MySavedAddresses.this);

            // These extras describe the order flow that opened this screen. onBackPressed sends
            // all of them back unchanged, so a new extra has to be read here and also put back
            // there.
            Intent intent = getIntent();
            googlePlaceSearchCsreen = intent.getBooleanExtra("googlePlaceSearchCsreen", false);
            orderId = intent.getStringExtra("OrderId");
            ownerGuid = intent.getStringExtra("ownerGuid");
            ownerName = intent.getStringExtra("ownerName");
            filePath = intent.getStringExtra("FilePath");
            prescriptionDetails = intent.getStringExtra("PrescriptionDetails");
            medicineJson = intent.getStringExtra("MedicineJson");
            medicineQuantity = intent.getStringExtra("medicineQuantity");
            doctorName = intent.getStringExtra("doctorName");
            patientName = intent.getStringExtra("patientName");

            isCartDetails = intent.getBooleanExtra("isCartDetails", false);
            isPrescriptive = intent.getBooleanExtra("isPrescriptive", false);

            mainActivity = new MedicineMainActivity();

            medicineDetailListJson = intent.getStringExtra("MedicineDetailListJson");
            isFromUploadPresActivity = intent.getBooleanExtra("IsFromUploadPresActivtiy", false);
            activityJson = intent.getStringExtra(getString(R.string.activityJson));
            previousScreen = intent.getStringExtra(getResources().getString(R.string.previousScreen));
            getIsRefillOrder = intent.getBooleanExtra("IsRefillOrder", false);
            previousOrderId = intent.getStringExtra("OldOrderId");

            addVendor = intent.getBooleanExtra("addVendor", false);

            isLive = mainActivity.isInternetConnected(this);

            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // The GPS flag is only a first snapshot. onTouch and onResume query the provider
            // again, because the user can turn GPS on from the settings screen that
            // buildAlertMessageNoGps opens.
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            app_preference = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);

            // Values cached by earlier location lookups. They are written, among other places, by
            // the geocoding methods further down in this class.
            currentLocation = app_preference.getString("LocalName", "");
            gpsFullAddress = app_preference.getString("FullAddress", "");

            currentLocationPincode = app_preference.getString("Pincode", "");
            countryCode = app_preference.getString("CountryCode", null);
            // The three GPS-row views share one touch listener, onTouch. It consumes every event
            // and triggers the row action on ACTION_DOWN.
            gpsText.setOnTouchListener(this);
            gpsCheckB.setOnTouchListener(this);
            gpsCheckBoxLayout.setOnTouchListener(this);

            loginType = app_preference.getString("LoginType","email");

            mainActivity.appsFlyerEvents(this,getResources().getString(R.string.event_saved_addresses));

            // API 23 and later offer a per-view scroll listener, while older versions use the tree
            // observer, which fires for any scroll in the window. In both branches,
            // pull-to-refresh is enabled only while some part of tv_deliveryAdd is visible in the
            // scroll view. The rect filled by getHitRect is overwritten by getLocalVisibleRect,
            // and only its boolean result matters.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    scrolllayout.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                        @Override
                        public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                            Rect scrollBounds = new Rect();
                            scrolllayout.getHitRect(scrollBounds);

                            if (tv_deliveryAdd.getLocalVisibleRect(scrollBounds)) {
                                swipeContainer.setEnabled(true);
                            } else {
                                swipeContainer.setEnabled(false);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {

                scrolllayout.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {

                        Rect scrollBounds = new Rect();
                        scrolllayout.getHitRect(scrollBounds);

                        if (tv_deliveryAdd.getLocalVisibleRect(scrollBounds)) {
                            swipeContainer.setEnabled(true);
                        } else {
                            swipeContainer.setEnabled(false);
                        }
                    }
                });

            }

            searchPlaceET = findViewById(R.id.search_field_editT);
            listView = findViewById(R.id.lisiview);
            searchListLayout = findViewById(R.id.searchListLayout);
            searchHeader = findViewById(R.id.searchHeaderLayout);

            // Installs a thread policy that permits every operation on the UI thread. The Geocoder
            // lookups that the click and location handlers make on this thread run under it.
            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            // Connecting leads to onConnected, which checks the location settings and may show the
            // system dialog whose answer arrives in onActivityResult.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).build();

            mGoogleApiClient.connect();

            // A suggestion is the Places description string. The text before the first comma
            // becomes LocalName; for example, 'Park Road, Townsville, State' stores 'Park Road'.
            // Clearing the field triggers the watcher's short-text branch, which hides the list.
            // The coordinates and pincode are then resolved synchronously on the UI thread, and
            // saved rows are unchecked because the searched place takes their place.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String selectedPlace = (String) parent.getItemAtPosition(position);
                    try {

                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(listView.getWindowToken(), 0);

                        String[] part = selectedPlace.split("\\,");
                        String localName = part[0];
                        SharedPreferences.Editor edit = app_preference.edit();
                        edit.putString("LocalName", localName);
                        edit.commit();
                        bottomBarLayout.setVisibility(View.VISIBLE);
                        searchPlaceET.setText(null);
                        if (Geocoder.isPresent()) {
                            GetCoordinatesFromPlace(selectedPlace);
                        }
                        uncheckAllAddress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            // The GPS row action. When offline it shows a toast. When the GPS provider is off it
            // shows the settings prompt. Otherwise it reads the last known location, unchecks
            // every saved row and records 'gps' as CurrentAddId. It relies on the isLive and
            // isGPSEnabled snapshots that onTouch refreshes just before calling performClick.
            gpsCheckBoxLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (isLive) {
                            if (!isGPSEnabled) {
                                buildAlertMessageNoGps();
                            } else {
                                GetDeviceCurrentLocation();
                                uncheckAllAddress();

                                final SharedPreferences.Editor edit = app_preference.edit();
                                edit.putString("CurrentAddId","gps");
                                edit.commit();
                            }
                        } else {
                            Toast.makeText(MySavedAddresses.this,getResources().getString(R.string.checkInternetCon),Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            // Touches on this view are consumed by onTouch, so this handler runs only when
            // performClick is called on the view directly. It then forwards to the row action.
            gpsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        gpsCheckBoxLayout.performClick();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Same forwarding as the text label above, for the check glyph.
            gpsCheckB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        gpsCheckBoxLayout.performClick();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Acts as a clear button once the watcher has switched the glyph to the x mark.
            // Clearing the text runs the watcher again, and its short-text branch restores the
            // search glyph.
            searchIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(searchPlaceET.getText().toString() != null && !searchPlaceET.getText().toString().equalsIgnoreCase(""))
                    {
                        searchPlaceET.setText(null);
                    }
                }
            });


            // Two characters is the minimum query length. At two or more, every change starts a
            // new background request. Below two, the adapter is removed, the list and its header
            // are hidden and the add-address bar comes back. The offline toast appears after the
            // request has already started.
            searchPlaceET.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        if (s.length() >= 2) {
                            final String query = s.toString();
                            // The request runs off the UI thread; its list is shown only while
                            // the field still holds the text it was asked for.
                            new AsyncTask<Void, Void, ArrayList<String>>() {
                                @Override
                                protected ArrayList<String> doInBackground(Void... params) {
                                    return getPlacesList(query);
                                }

                                @Override
                                protected void onPostExecute(ArrayList<String> placesList) {
                                    if (placesList != null && query.equals(searchPlaceET.getText().toString())) {
                                        gpsCheckB.setText(getString(R.string.material_location_gpsoff));
                                        gpsCheckB.setTextColor(getResources().getColor(R.color.viewcolor));
                                        bottomBarLayout.setVisibility(View.GONE);
                                        listView.setVisibility(View.VISIBLE);
                                        searchListLayout.setVisibility(View.VISIBLE);
                                        listView.setAdapter(new GooglePlacesSearchAdapter(MySavedAddresses.this, placesList));
                                    }
                                }
                            }.execute();
                            // Switches the icon to the clear glyph as soon as a query starts,
                            // before any result arrives.
                            searchIcon.setText(R.string.fontello_x_mark_masked);
                            if (!isLive){
                                Toast.makeText(MySavedAddresses.this,getResources().getString(R.string.checkInternetCon),Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            listView.setAdapter(null);
                            searchHeader.setVisibility(View.GONE);
                            bottomBarLayout.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                            searchListLayout.setVisibility(View.GONE);
                            searchIcon.setText(R.string.fontello_search);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Opens MapsActivity in add mode only after the GPS permissions are granted. The
            // helper is kept in pickMediaActivity so that onRequestPermissionsResult can hand the
            // result to it.
            bottomBarLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    pickMediaActivity = new PickMediaActivity() {
                        @Override
                        public void allPermissionsGranted(Activity act, boolean allgranted) {
                            if(allgranted){
                                mainActivity.appsFlyerEvents(MySavedAddresses.this,act.getResources().getString(R.string.event_add_address));
                                Intent intent = new Intent(MySavedAddresses.this, MapsActivity.class);
                                intent.putExtra("googleSearchCsreen",true);
                                intent.putExtra(act.getResources().getString(R.string.previousScreen),previousScreen);
                                act.startActivity(intent);
                            }
                        }
                    };
                    pickMediaActivity.checkPermission(MySavedAddresses.this, AppConstant.PERMISSIONS_GPS,getString(R.string.GPSNeverAskAgain));
                }
            });


            // An empty or null profile address in the stored token marks the user as having no
            // saved address.
            if (userKeyDetails.getprofileadress() == null || userKeyDetails.getprofileadress().equalsIgnoreCase("")){
                NoSavedAddress = true;
            }

            // Show saved addrees to UI.
            showSavedAddress();


            // The title is singular only when exactly one address was loaded; with zero or two or
            // more addresses it uses the plural text.
            if (UserAddressList.size() == 1)
            {
                titleTextV.setText(getResources().getString(R.string.myaddress_single));
            }else {
                titleTextV.setText(getResources().getString(R.string.myaddress));
            }

            // When no row has been marked yet, the GPS glyph is switched on if the current-address
            // text contains the cached LocalName. This also sets isRadioButtonSelected, so this
            // check runs only once.
            if(!isRadioButtonSelected)
            {
                if (currentGPSAddressTV.getText().toString().trim().contains(currentLocation))
                {
                    gpsCheckB.setText(getResources().getString(R.string.material_location_gpson));
                    gpsCheckB.setTextColor(getResources().getColor(R.color.AppThemeColor));
                    isRadioButtonSelected = true;
                }
            }


            // A pull replaces the local address table with the server copy through
            // getAllAddressFromServer, which also stops the spinner. When offline, only a toast is
            // shown.
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    isRefresh = true;
                    try {
                        if (mainActivity.isInternetConnected(MySavedAddresses.this)) {
                            getAllAddressFromServer();
                        } else {
                            Toast.makeText(MySavedAddresses.this, getString(R.string.checkInternetCon), Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });

            swipeContainer.setColorSchemeResources(R.color.AppThemeColor);


        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Forwards every permission result to the helper created by the latest add or edit tap. If
     * neither tap has happened, the call fails inside the try block and the exception is only
     * printed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            pickMediaActivity.activityPermissionsResult(MySavedAddresses.this,requestCode, permissions, grantResults);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Clears the radio button in every drawn row; each child of saved_addressLayout is an inflated
     * address_layout1 row that contains rb_address. CurrentAddId is left for the caller to set.
     */
    private void uncheckAllAddress() {

        for (int i = 0 ; i < saved_addressLayout.getChildCount(); i++)
        {
            View view = saved_addressLayout.getChildAt(i);

            RadioButton radioButton = view.findViewById(R.id.rb_address);
            radioButton.setChecked(false);

        }
    }

    /**
     * Shows the address form dialog. For a new address, the fields are prefilled from the New*
     * preferences that the geocoding methods write. City and pincode are disabled, so they can
     * only hold those prefilled values. Submitting validates the form, writes it into the local
     * user details, and saves it to the server through AddAdress.
     */
    private void addNewAddress() {
        try {
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.address_popup);

            final String address2;

            String address  = userKeyDetails.getprofileadress();
            if (userKeyDetails.getLandmark() != null && !userKeyDetails.getLandmark().equalsIgnoreCase("null")) {
                address = address + " " + userKeyDetails.getLandmark();
            }
            if (userKeyDetails.getprofilecity() != null && !userKeyDetails.getprofilecity().equalsIgnoreCase("null")) {
                address = address + " " + userKeyDetails.getprofilecity();
            }
            if (userKeyDetails.getPinCode() != null && !userKeyDetails.getPinCode().equalsIgnoreCase("null")) {
                address = address + " " + userKeyDetails.getPinCode();
            }
            if (userKeyDetails.getprofilestate() != null && !userKeyDetails.getprofilestate().equalsIgnoreCase("null")) {
                address2 = address + " " + userKeyDetails.getprofilestate();
            } else {
                address2 = address;
            }



            landmark = dialog.findViewById(R.id.landmarkText);
            adress_details = dialog.findViewById(R.id.profile_adress_details);
            addressIdPopup = dialog.findViewById(R.id.addressIdPopup);
            city = dialog.findViewById(R.id.login_city);
            city.setEnabled(false);
            pincode = dialog.findViewById(R.id.pincodeText);
            pincode.setEnabled(false);
            et_other = dialog.findViewById(R.id.et_otherType);
            stateSpinner = dialog.findViewById(R.id.stateSpinner);
            addCategorySpinner =dialog.findViewById(R.id.addCategorySpinner);

            submit = dialog.findViewById(R.id.submit);

            othertypeLayout = dialog.findViewById(R.id.othertypeLayout);

            try {
                if (!isAddressEditClicked){

                    landmark.setText(app_preference.getString("NewLandMark", ""));
                    adress_details.setText(app_preference.getString("NewLocalName", ""));
                    city.setText(app_preference.getString("NewCityName", ""));
                    pincode.setText(app_preference.getString("NewPincode", ""));
                }

                // The category names are copied into an ArrayList so the adapter gets a list it
                // can change. Choosing 'Other' in the spinner shows the free-text type field.
                final List<String> addressCategories = Arrays.asList(getResources().getStringArray(R.array.addressSpinner));
                List<String> addressspinnerlist = new ArrayList<String>(addressCategories.size());
                addressspinnerlist.addAll(addressCategories);
                addressadapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, addressspinnerlist);
                addressadapter.setDropDownViewResource(R.layout.spinner_list_item);
                addCategorySpinner.setAdapter(addressadapter);
            }catch (Exception e){
                e.printStackTrace();
            }

            addCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (addCategorySpinner.getSelectedItem().toString().equals("Other")) {
                        othertypeLayout.setVisibility(View.VISIBLE);
                    } else {
                        othertypeLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // The category is the spinner text, or the typed text when 'Other' is chosen. Address,
            // pincode, city and category must all be non-empty before a request is built; the
            // landmark is not part of that check.
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String selectedAddressCategory;

                        if(addCategorySpinner.getSelectedItem().toString().equals("Other"))
                        {
                            selectedAddressCategory = et_other.getText().toString().trim();
                        }
                        else {
                            selectedAddressCategory = addCategorySpinner.getSelectedItem().toString().trim();
                        }
                        if(adress_details.getText().toString().length() != 0 && pincode.getText().toString().length() !=0 && city.getText().toString().length() != 0 && selectedAddressCategory.length() != 0)
                        {
                            AddAdressEntity addAdressEntity = new AddAdressEntity();
                            addAdressEntity.PhoneNumber = userKeyDetails.getPhoneNumber();
                            addAdressEntity.Email = userKeyDetails.getemailadress();
                            addAdressEntity.Address1 = adress_details.getText().toString().trim();
                            addAdressEntity.City = city.getText().toString().trim();
                            addAdressEntity.Address2 = landmark.getText().toString().trim();
                            addAdressEntity.APIFor = "EditAddress";
                            addAdressEntity.LoginType = loginType;
                            addAdressEntity.CustomerId = userKeyDetails.getUserid();
                            addAdressEntity.PasswordSalt = userKeyDetails.getPasswordSalt();
                            addAdressEntity.Country = userKeyDetails.getCountry();
                            addAdressEntity.ZipPostalCode = pincode.getText().toString().trim();
                            // The id comes from the dialog's hidden addressIdPopup view. For a new
                            // address it is whatever that view holds, and the server's reply
                            // replaces it.
                            addAdressEntity.AddressId = addressIdPopup.getText().toString().trim();
                            addAdressEntity.AddressCategory = selectedAddressCategory;
                            // The local user details take the form values before the server call.
                            // They therefore change even when the server save fails or returns no
                            // id.
                            addToken(userKeyDetails.getUserid(), addAdressEntity);

                            Gson gson = new Gson();
                            if (mainActivity.isInternetConnected(getApplication())) {
                                // The server's id replaces the one sent, when the request ends. A
                                // null or empty id keeps the dialog open and saves nothing to the
                                // address list.
                                new AddAdress(MySavedAddresses.this, addAdressEntity) {
                                    @Override
                                    protected void onPostExecute(String addressId) {
                                        if (addressId!=null && !addressId.equalsIgnoreCase(""))
                                        {
                                            addAdressEntity.AddressId = addressId;
                                            saveAdditionalAddress(addAdressEntity, isAddressEditClicked);
                                            isAddressEditClicked = false;
                                            dialog.dismiss();
                                        }
                                    }
                                }.execute();
                            } else {
                                Toast.makeText(MySavedAddresses.this, "Check your internet connection", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // Reached when a required field is empty. Errors are shown one at a
                            // time in this order, and the landmark check can fire first. For
                            // example, with address and pincode filled but landmark and city
                            // empty, the landmark error appears, and the city error waits for the
                            // next submit.
                            if(adress_details.getText().toString().length() == 0)
                            {
                                adress_details.setError(getText(R.string.enteraddress));
                                return;
                            }
                            if (pincode.getText().toString().length() == 0)
                            {
                                pincode.setError(getText(R.string.pincode));
                                return;
                            }
                            if (landmark.getText().toString().length() == 0)
                            {
                                landmark.setError(getText(R.string.enterlandmark));
                                return;
                            }
                            if(city.getText().toString().length() == 0)
                            {
                                city.setError(getText(R.string.entercity));
                                return;
                            }
                            if (addCategorySpinner.getSelectedItem().toString().equals("Other") && et_other.getText().toString().length() == 0){
                                et_other.setVisibility(View.VISIBLE);
                                et_other.setError("Please enter Address1 type");
                                return;
                            }
                        }
                        // Runs after any submit that passed validation, whether or not a request
                        // was sent.
                        NoSavedAddress = false;
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            dialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Passes the edit flag to the helper's local address store along with the entity, which
     * carries the server-assigned id.
     */
    private void saveAdditionalAddress(AddAdressEntity addAdressEntity, boolean isAddressEditClicked) {
        mainActivity.saveAdditionalAddress(MySavedAddresses.this, addAdressEntity,isAddressEditClicked);
    }

    /**
     * Runs on the search task's background thread. The URL carries the key, then the country
     * restriction, then the URL-encoded input; for example, input 'main st' is sent as 'main+st'.
     * Returns null when the URL or the connection fails, and the description of each prediction,
     * in response order, on success. On a JSON error it returns whatever was built so far, or null
     * if the error comes before 'predictions' is read.
     */
    public ArrayList<String> getPlacesList(String input) {
        ArrayList<String> resultList = null;

        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try {

            String countryParam = "&components=country:"+countryCode;
            String inputParam = "&input=";
            String keyParam = "?key=" + API_KEY;
            String encodedInput = URLEncoder.encode(input, "utf8");
            StringBuilder sb = new StringBuilder(PLACES_API_BASE+TYPE_AUTOCOMPLETE+OUT_JSON+keyParam+countryParam+inputParam+encodedInput);
            URL url = new URL(sb.toString());
            // Log the endpoint without the API key
            System.out.println("URL: " + PLACES_API_BASE + TYPE_AUTOCOMPLETE + OUT_JSON);
            conn = (HttpURLConnection) url.openConnection();
            // The body is read in 1024-character chunks until end of stream. An InputStreamReader
            // with no charset argument decodes with the platform default.
            InputStreamReader in = new InputStreamReader(conn.getInputStream());
            char[] buff = new char[1024];
            int read;
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }

        }
        catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Error processing Places API URL", e);
            return resultList;
        } catch (IOException e) {
            Log.e(LOG_TAG, "Error connecting to Places API", e);
            return resultList;
        } finally {
            // The finally block also runs on the two early returns, so the connection is released
            // on every path.
            if (conn != null) {
                conn.disconnect();
            }
        }

        try {

            // Create a JSON object hierarchy from the results
            JSONObject jsonObj = new JSONObject(jsonResults.toString());
            // The response must contain a 'predictions' array. If it is missing, getJSONArray
            // throws and the method returns null.
            JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");

            resultList = new ArrayList<>(predsJsonArray.length());
            // Extract the Place descriptions from the results
            for (int i = 0; i < predsJsonArray.length(); i++) {
                System.out.println(predsJsonArray.getJSONObject(i).getString("description"));
                System.out.println("============================================================");
                resultList.add(predsJsonArray.getJSONObject(i).getString("description"));
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Cannot process JSON results", e);
        }

        return resultList;
    }

    /**
     * Writes a new details object to the local store through addUpdateUserDetails. Address, phone,
     * country, coordinates and pincode come from the entity, while nickname and picture are
     * carried over from the current userKeyDetails. It is called after both form submission and
     * row selection, so the stored profile address follows whichever happened last.
     */
    public void addToken(String CustomerId, AddAdressEntity addAdressEntity) {
        db = new BookMEDSDBHelper(MySavedAddresses.this);
        UserKeyDetails details = new UserKeyDetails();
        details.setUserid(CustomerId);
        details.setprofileadress(addAdressEntity.Address1);
        details.setPhoneNumber(addAdressEntity.PhoneNumber);
        details.setLandmark(addAdressEntity.Address2);
        details.setprofilecity(addAdressEntity.City);
        details.setCountry(addAdressEntity.Country);
        details.setLatitude(addAdressEntity.Latitude);
        details.setLongitude(addAdressEntity.Longitude);
        details.setPinCode(addAdressEntity.ZipPostalCode);
        details.setNickname(userKeyDetails.getNickname());
        details.setprofilePicture(userKeyDetails.getprofilePicture());
        db.addUpdateUserDetails(details);
    }


    /**
     * Rebuilds every row from the local store. It runs at load time, after a delete and after a
     * server sync. A null or empty list hides both address containers and shows the empty-state
     * layout.
     */
    private void showSavedAddress() {
        try {
            saved_addressLayout.removeAllViews();

            UserAddressList = mainActivity.getAllAddress(this);
            if (UserAddressList != null && UserAddressList.size() > 0) {
                noAddressLayout.setVisibility(View.GONE);
                savedAddressFullLaout.setVisibility(View.VISIBLE);
                for (int i = 0; i < UserAddressList.size(); i++) {
                    addAddress(UserAddressList.get(i), i);
                }
            } else {
                savedAddressFullLaout.setVisibility(View.GONE);
                card_addressFullLayout.setVisibility(View.GONE);
                noAddressLayout.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Inflates one row, fills it from the entity, and wires its select, edit and delete handlers.
     * The address id and coordinates are kept in hidden text views, and the click handler reads
     * every value back from the row's views rather than from the entity.
     */
    private void addAddress(AddAdressEntity addAdressEntity, final int position) {
        try {
            userKeyDetails = mainActivity.getTokenFromDb(MySavedAddresses.this);

            final View cell = getLayoutInflater().inflate(R.layout.address_layout1, null);

            final RobotoTextView addressType = cell.findViewById(R.id.address_type);
            final RobotoTextView savedAddressTV = cell.findViewById(R.id.addressTV);
            final RobotoTextView savedPinCodeTV = cell.findViewById(R.id.pincodeTV);
            final RobotoTextView savedLandmarkTV = cell.findViewById(R.id.landmarkTV);
            final RobotoTextView savedCityTV = cell.findViewById(R.id.cityTV);
            final RobotoTextView savedCategoryTV = cell.findViewById(R.id.categoryTV);
            final RobotoTextView tv_address = cell.findViewById(R.id.tv_address);
            final RadioButton rb_address = cell.findViewById(R.id.rb_address);
            final RelativeLayout editlayout = cell.findViewById(R.id.editlayout);
            final View viewLine = cell.findViewById(R.id.view_line);
            final RelativeLayout deleteLayout = cell.findViewById(R.id.deletelayout);
            final TextView tv_addressId = cell.findViewById(R.id.addressId);
            final TextView latitude = cell.findViewById(R.id.latitude);
            final TextView longitude = cell.findViewById(R.id.longitude);

            latitude.setText(addAdressEntity.Latitude);
            longitude.setText(addAdressEntity.Longitude);

            // Hides the separator under the last row only. This relies on the index parameter and
            // UserAddressList being the same list that showSavedAddress is iterating.
            if (position == UserAddressList.size()-1)
            {
                viewLine.setVisibility(View.GONE);
            }


            deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Uses the connectivity snapshot from onCreate or the last GPS-row touch, not
                    // a fresh check.
                    if(isLive)
                    {
                        showAddressDeletePopUp(tv_addressId.getText().toString().trim());
                    }
                    else {
                        Toast.makeText(MySavedAddresses.this,getResources().getString(R.string.checkInternetCon),Toast.LENGTH_SHORT).show();
                    }

                }
            });

            ImageView addressIcon = cell.findViewById(R.id.address_icon);

            addressType.setText(addAdressEntity.AddressCategory);
            savedCategoryTV.setText(addAdressEntity.AddressCategory);

            // The category is compared, ignoring case, with the home, work and add-new string
            // resources. Empty, null, the literal text 'null' and any other category all get the
            // location pin icon.
            if(addAdressEntity.AddressCategory != null && !addAdressEntity.AddressCategory.equalsIgnoreCase("null") && !addAdressEntity.AddressCategory.equalsIgnoreCase("")){

                if (addAdressEntity.AddressCategory.equalsIgnoreCase(getResources().getString(R.string.home_address))){
                    addressIcon.setBackground(getResources().getDrawable(R.drawable.ic_home_black_24dp));
                }else if (addAdressEntity.AddressCategory.equalsIgnoreCase(getResources().getString(R.string.work))){
                    addressIcon.setBackground(getResources().getDrawable(R.drawable.ic_work_black_24dp));
                }else if (addAdressEntity.AddressCategory.equalsIgnoreCase(getResources().getString(R.string.add_new_address))){
                    addressIcon.setBackground(getResources().getDrawable(R.drawable.ic_add_circle_black_24dp));
                }else{
                    addressIcon.setBackground(getResources().getDrawable(R.drawable.ic_location_on_black_24dp));
                }
            }else {
                addressIcon.setBackground(getResources().getDrawable(R.drawable.ic_location_on_black_24dp));
            }

            tv_addressId.setText(addAdressEntity.AddressId);

            String TotalAddress = addAdressEntity.Address1;

            userKeyDetails.getprofileadress();

            savedAddressTV.setText(addAdressEntity.Address1);

            // Parts whose text is the literal 'null' are skipped. For example, Address1 '12 Lane',
            // Address2 'Near Park', City 'Town' and Zip '123456' give '12 Lane Near Park Town
            // 123456'. A null Address1 leaves tv_address unset.
            if (TotalAddress != null) {
                if (addAdressEntity.Address2 != null && !addAdressEntity.Address2.equalsIgnoreCase("null")) {
                    TotalAddress = TotalAddress + " " + addAdressEntity.Address2;
                    savedLandmarkTV.setText(addAdressEntity.Address2);
                }
                if (addAdressEntity.City != null && !addAdressEntity.City.equalsIgnoreCase("null")) {
                    TotalAddress = TotalAddress + " " + addAdressEntity.City;
                    savedCityTV.setText(addAdressEntity.City);
                }
                if (addAdressEntity.ZipPostalCode != null && !addAdressEntity.ZipPostalCode.equalsIgnoreCase("null")) {
                    TotalAddress = TotalAddress + " " + addAdressEntity.ZipPostalCode;
                    savedPinCodeTV.setText(addAdressEntity.ZipPostalCode);
                }

                tv_address.setText(TotalAddress);
            }

            // Handles both selecting and editing. Its position is the row's current index in the
            // layout, which equals the list index because showSavedAddress appends rows in list
            // order.
            final View.OnClickListener cel_onclick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        int position = saved_addressLayout.indexOfChild(v);

                        selectedAddressType = addressType.getText().toString().trim();
                        final String selectedAddressSavedFromDB = tv_address.getText().toString().trim();
                        final String selectedNamePlace = savedAddressTV.getText().toString().trim();
                        final String selectedpincode = savedPinCodeTV.getText().toString().trim();
                        final String selectedLandmark = savedLandmarkTV.getText().toString().trim();
                        final String selectedCity = savedCityTV.getText().toString().trim();
                        final String selectedCategory = savedCategoryTV.getText().toString().trim();
                        selectedAddressId = tv_addressId.getText().toString().trim();
                        final String selectedLatitude = latitude.getText().toString().trim();
                        final String selectedLongitude = longitude.getText().toString().trim();

                        // Selecting a row or starting an edit always turns the GPS glyph off.
                        gpsCheckB.setText(getString(R.string.material_location_gpsoff));
                        gpsCheckB.setTextColor(getResources().getColor(R.color.viewcolor));

                        // Only the edit path leaves this screen. MapsActivity receives the id of
                        // the row taken from the hidden addressId view. The flag is cleared for
                        // the next tap, which selects a row unless it comes from an edit button.
                        if (isAddressEditClicked)
                        {
                            isAddressEditClicked = false;
                            pickMediaActivity = new PickMediaActivity() {
                                @Override
                                public void allPermissionsGranted(Activity act, boolean allgranted) {
                                    if(allgranted){
                                        Intent intent = new Intent(act, MapsActivity.class);
                                        intent.putExtra("isAddressEditClicked",true);
                                        intent.putExtra("addressId",selectedAddressId);
                                        act.startActivity(intent);
                                    }
                                }
                            };
                            pickMediaActivity.checkPermission(MySavedAddresses.this, AppConstant.PERMISSIONS_GPS,getString(R.string.GPSNeverAskAgain));
                        } else {
                            // Otherwise the row becomes the chosen delivery address.
                            rb_address.setChecked(true);
                            // Passes the row's index so the other rows are cleared, and the chosen
                            // row's name, landmark, city and pincode become the preferences and
                            // the stored profile address.
                            makeOthersUncheck(position, selectedNamePlace, selectedLandmark, selectedCity, selectedpincode);
                            SharedPreferences.Editor edit = app_preference.edit();
                            edit.putString("CurrentAddId", selectedAddressId);
                            edit.commit();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            cell.setOnClickListener(cel_onclick);

            // Sets the edit flag and resets the selection flag, then reuses the row handler, which
            // opens MapsActivity instead of selecting the row.
            editlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isAddressEditClicked = true;
                    isRadioButtonSelected = false;
                    cell.performClick();
                }
            });


            // Clears the edit flag first, so the shared cell handler selects the row instead of
            // opening the editor.
            rb_address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isAddressEditClicked = false;
                    cell.performClick();
                }
            });

            saved_addressLayout.setPadding(5, 5, 5, 5);
            // Rows are appended in call order, so child index i matches UserAddressList index i.
            saved_addressLayout.addView(cell);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Unchecks every row except the one at except. For that row it sets the title, stores Pincode
     * and LocalName unless the pincode text is the literal 'null', and writes the row into the
     * local user details through addToken. A null pickup_name skips the addToken write.
     */
    private void makeOthersUncheck(int except,String pickup_name, String pickup_landmark,String pickup_city, String pickup_pincode) {
        try {
            for (int i = 0; i < saved_addressLayout.getChildCount(); i++) {
                if (i != except) {
                    boolean checked = false;
                    RadioButton radioButton = saved_addressLayout.getChildAt(i).findViewById(R.id.rb_address);
                    radioButton.setChecked(checked);
                } else {
                    isRadioButtonSelected = true;
                    titleTextV.setText(pickup_name);

                    if (pickup_pincode != null && !pickup_pincode.equalsIgnoreCase("null")) {

                        SharedPreferences.Editor edit = app_preference.edit();
                        edit.putString("Pincode", pickup_pincode);
                        edit.putString("LocalName", pickup_name);
                        edit.commit();
                    }

                    AddAdressEntity addAdressEntity = new AddAdressEntity();

                    if (pickup_name != null) {

                        // Builds the address text from the name, landmark, city, the user's
                        // country and the pincode, skipping literal 'null' values. Only the entity
                        // fields are passed on.
                        String address = pickup_name;

                        if (pickup_landmark != null && !pickup_landmark.equalsIgnoreCase("null")) {
                            address = address + " " + pickup_landmark;
                            addAdressEntity.Address2 = pickup_landmark;

                        }
                        if (pickup_city != null && !pickup_city.equalsIgnoreCase("null")) {
                            address = address + " " + pickup_city;
                            addAdressEntity.City = pickup_city;
                        }
                        if (userKeyDetails.getCountry() != null && !userKeyDetails.getCountry().equalsIgnoreCase("null")) {
                            address = address + " " + userKeyDetails.getCountry();
                            addAdressEntity.Country = userKeyDetails.getCountry();
                        }
                        if (pickup_pincode != null && !pickup_pincode.equalsIgnoreCase("null")) {
                            address = address + " " + pickup_pincode;
                            addAdressEntity.ZipPostalCode = pickup_pincode;
                        }
                        addAdressEntity.Address1 = pickup_name;
                        // The stored details keep the user's own phone number.
                        addAdressEntity.PhoneNumber = userKeyDetails.getPhoneNumber();
                        addToken(userKeyDetails.getUserid(),addAdressEntity);

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Refreshes connectivity and the GPS-provider flag on ACTION_DOWN, shows the matching glyph,
     * and runs the row action at once in every branch. The row action then decides between the
     * toast, the settings prompt and reading the location.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isLive = mainActivity.isInternetConnected(this);
                if (isLive) {
                    isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    if (isGPSEnabled) {
                        gpsCheckB.setText(getResources().getString(R.string.material_location_gpson));
                        gpsCheckB.setTextColor(getResources().getColor(R.color.AppThemeColor));
                        gpsCheckBoxLayout.performClick();
                    } else {
                        gpsCheckB.setText(getString(R.string.material_location_gpsoff));
                        gpsCheckB.setTextColor(getResources().getColor(R.color.viewcolor));
                        gpsCheckBoxLayout.performClick();
                    }
                } else {
                    gpsCheckB.setText(getString(R.string.material_location_gpsoff));
                    gpsCheckB.setTextColor(getResources().getColor(R.color.viewcolor));
                    gpsCheckBoxLayout.performClick();
                }
                break;
            // No action on release or cancel, because the row action already ran on ACTION_DOWN.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                break;
            // Other actions, such as moves, repaint the glyph from the last snapshot, and only
            // while online.
            default:
                if (!isLive)
                    break;
                if (isGPSEnabled) {
                    gpsCheckB.setText(getResources().getString(R.string.material_location_gpson));
                    gpsCheckB.setTextColor(getResources().getColor(R.color.AppThemeColor));
                } else {
                    gpsCheckB.setText(getString(R.string.material_location_gpsoff));
                    gpsCheckB.setTextColor(getResources().getColor(R.color.viewcolor));
                }
                break;
        }
        // Returning true consumes every event, so the views' own click handling never starts from
        // a touch. The performClick on ACTION_DOWN is what triggers the row action.
        return true;
    }

    /**
     * Deletes an address with a PUT to the 'address' endpoint, with APIFor set to DeleteAddress.
     * The JSON body is built once in the constructor from the current user details.
     */
    public class DeleteAddress extends AsyncTask<String,String,String>{

        Context con = null;
        Activity act = null;
        Gson gson;
        AddAdressEntity alladressEntity;
        String JsonData = null;
        String json;

        public DeleteAddress(Activity activity, String addressId) {

            MySavedAddresses.this.activity = activity;
            alladressEntity = new AddAdressEntity();
            alladressEntity.CustomerId = userKeyDetails.getUserid();
            alladressEntity.PasswordSalt = userKeyDetails.getPasswordSalt();
            alladressEntity.AddressId = addressId;
            alladressEntity.APIFor = "DeleteAddress";
            alladressEntity.LoginType = MySavedAddresses.this.loginType;
            alladressEntity.DeviceUniqueId = userKeyDetails.getDeviceuniqueid();
            // HTML escaping is disabled, so characters such as '<', '>', '&' and '=' in the fields
            // are written as they are instead of as unicode escapes.
            gson = new GsonBuilder().disableHtmlEscaping().create();
            JsonData = gson.toJson(alladressEntity);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }


        /**
         * Only an HTTP 200 body is read, line by line, with the line breaks dropped. Any other
         * status or exception returns an empty string.
         */
        @Override
        protected String doInBackground(String... params) {

            String result="";

            String url = mainActivity.TEST_API+"address";

            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("PUT");
                conn.setRequestProperty("Accept", "application/json");

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(JsonData);
                writer.flush();
                writer.close();
                os.close();

                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line;
                    while ((line = in.readLine()) != null) {
                        result += line;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        /**
         * Removes the local row and redraws whatever the response, including an empty one.
         */
        @Override
        protected void onPostExecute(String feedJson) {

            mainActivity.deleteAddressFromLocalStorage(activity,alladressEntity.AddressId);
            showSavedAddress();
        }

    }

    /**
     * Deletes an address through the DeleteCustomerAddress endpoint. The local row is removed and
     * the list redrawn only when the response Status is 'Success', compared ignoring case. Any
     * other status dismisses the progress dialog and shows a toast.
     */
    public void DeleteAddress(final String addressId) {
        try {
            final ProgressDialog pdialogue = new ProgressDialog(this);
            pdialogue.setMessage("Deleting Address..");
            pdialogue.show();

            Hashtable<String, String> hashtable = new Hashtable<>();
            hashtable.put("customerid", userKeyDetails.getUserid());
            hashtable.put("addressid",addressId);

            final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

            String json = gson.toJson(hashtable);

            // Rx2AndroidNetworking performs the request on the io scheduler, and the callbacks run
            // on the main thread, where the views and dialog are touched.
            Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "DeleteCustomerAddress")
                    .addJSONObjectBody(new JSONObject(json))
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

                            if (response != null)
                            {
                                try {
                                    AddAdressEntity deleteAddress = gson.fromJson(response.toString(), AddAdressEntity.class);
                                    if(deleteAddress.Status.equalsIgnoreCase("Success"))
                                    {
                                        mainActivity.deleteAddressFromLocalStorage(MySavedAddresses.this,addressId);
                                        showSavedAddress();
                                        if(pdialogue != null)
                                        {
                                            pdialogue.dismiss();
                                        }
                                    }
                                    else {
                                        if(pdialogue != null)
                                        {
                                            pdialogue.dismiss();
                                        }
                                        Toast.makeText(getApplicationContext(),"Something went wrong ! Can't save address.",Toast.LENGTH_SHORT).show();
                                    }
                                }catch (Exception e)
                                {
                                    e.printStackTrace();
                                }

                            }
                        }

                        // A transport or parsing failure dismisses the progress dialog, shows the
                        // same toast as a failed status, and changes nothing locally.
                        @Override
                        public void onError(Throwable e) {

                            if (pdialogue!=null)
                            {
                                pdialogue.dismiss();
                            }

                            Toast.makeText(getApplicationContext(),"Something went wrong ! Can't save address.",Toast.LENGTH_SHORT).show();
                            e.getMessage();

                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches all addresses with a PUT to the 'address' endpoint, with APIFor set to
     * GetAllAddress. It expects the list at the top-level Address field of the response, unlike
     * getAllAddressFromServer, which reads Response.Address.
     */
    public class GetAdditionalAddress extends AsyncTask<String,String,String>{

        AddAdressEntity alladressEntity;
        String JsonData = null;
        Gson gson;
        String json;

        public GetAdditionalAddress(){
            try {

                alladressEntity = new AddAdressEntity();
                alladressEntity.CustomerId = userKeyDetails.getUserid();
                alladressEntity.PasswordSalt = userKeyDetails.getPasswordSalt();
                alladressEntity.APIFor = "GetAllAddress";
                alladressEntity.LoginType = loginType;
                gson = new GsonBuilder().disableHtmlEscaping().create();
                JsonData = gson.toJson(alladressEntity);

            }catch (Exception e) {
                System.err.println("NumberParseException was thrown: " + e.toString());
            }
        }


        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }


        /**
         * Same transport as DeleteAddress: only an HTTP 200 body is kept, and everything else
         * yields an empty string.
         */
        @Override
        protected String doInBackground(String... params) {

            String result="";

            String url = mainActivity.TEST_API+"address";

            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("PUT");
                conn.setRequestProperty("Accept", "application/json");

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(JsonData);
                writer.flush();
                writer.close();
                os.close();

                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line;
                    while ((line = in.readLine()) != null) {
                        result += line;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String feedJson) {
            super.onPostExecute(feedJson);

            try {

                // An empty or unparsable body makes this step throw. The exception is only
                // printed, and the local table and the spinner are left untouched.
                AddressResponse addressResponse = gson.fromJson(feedJson, AddressResponse.class);
                ArrayList<AddAdressEntity> addressList = addressResponse.Address;
                // The local table is emptied before the copies are saved, so it ends up holding
                // exactly the returned list.
                db.removeAddressFromDb();
                if (addressList.size() > 0) {
                    for (int i = 0; i < addressList.size(); i++) {
                        AddAdressEntity addAdressEntity = new AddAdressEntity();
                        addAdressEntity.Address1 = addressList.get(i).Address1;
                        addAdressEntity.City = addressList.get(i).City;
                        addAdressEntity.Country = addressList.get(i).Country;
                        addAdressEntity.PhoneNumber = addressList.get(i).PhoneNumber;
                        addAdressEntity.Latitude = addressList.get(i).Latitude;
                        addAdressEntity.Longitude = addressList.get(i).Longitude;
                        addAdressEntity.Country = addressList.get(i).Country;
                        addAdressEntity.Address2 = addressList.get(i).Address2;
                        addAdressEntity.Landmark = addressList.get(i).Landmark;
                        addAdressEntity.LocationName = addressList.get(i).LocationName;
                        addAdressEntity.ZipPostalCode = addressList.get(i).ZipPostalCode;
                        addAdressEntity.AddressCategory = addressList.get(i).AddressCategory;
                        addAdressEntity.Company = addressList.get(i).Company;
                        addAdressEntity.StateProvinceId = addressList.get(i).StateProvinceId;
                        addAdressEntity.FaxNumber = addressList.get(i).FaxNumber;
                        addAdressEntity.CustomAttributes = addressList.get(i).CustomAttributes;
                        addAdressEntity.CreatedOnUtc = addressList.get(i).CreatedOnUtc;
                        addAdressEntity.AddressId = addressList.get(i).AddressId;
                        mainActivity.saveAdditionalAddress(MySavedAddresses.this, addAdressEntity,false);
                    }
                }
                showSavedAddress();
                swipeContainer.setRefreshing(false);

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Returning true without inflating anything leaves the options menu with no items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * The toolbar's up arrow goes through the same return path as the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Returns to the screen named by previousScreen, or to HomeScreen when none was given. Every
     * order extra received in onCreate is sent back, along with the address detail and
     * selectedNewLocation set to true, using a custom slide animation.
     */
    @Override
    public void onBackPressed() {
        Intent i = null;

        if (previousScreen != null){
            if (previousScreen.equalsIgnoreCase(getResources().getString(R.string.choose_pharmacy))){
                i = new Intent(MySavedAddresses.this, ChoosePharmacy.class);
            }else if (previousScreen.equalsIgnoreCase(getResources().getString(R.string.prescriptionMedicine))){
                i = new Intent(MySavedAddresses.this, PrescriptionMedicine.class);
            }else if (previousScreen.equalsIgnoreCase(getResources().getString(R.string.cartDetails))){
                i = new Intent(MySavedAddresses.this, CartDetails.class);
            }
        }else {
            i = new Intent(MySavedAddresses.this,HomeScreen.class);
        }

        i.putExtra("OrderId",orderId);
        i.putExtra("sentLocation",detailAddress);
        i.putExtra("MedicineJson",medicineJson);
        i.putExtra("medicineQuantity",medicineQuantity);
        i.putExtra("IsFromUploadPresActivtiy",isFromUploadPresActivity);
        i.putExtra("ownerGuid",ownerGuid);
        i.putExtra("PrescriptionDetails",prescriptionDetails);
        i.putExtra("FilePath",filePath);
        i.putExtra("ownerName",ownerName);
        i.putExtra("selectedNewLocation",true);
        i.putExtra("doctorName",doctorName);
        i.putExtra("patientName",patientName);
        i.putExtra("isCartDetails",isCartDetails);
        i.putExtra(getResources().getString(R.string.activityJson),activityJson);
        i.putExtra("isPrescriptive",isPrescriptive);
        i.putExtra("MedicineDetailListJson",medicineDetailListJson);
        i.putExtra("IsRefillOrder",getIsRefillOrder);
        i.putExtra("OldOrderId",previousOrderId);
        i.putExtra("addVendor",addVendor);
        startActivity(i, ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.back_swipe2, R.anim.back_swipe1).toBundle());
    }

    /**
     * Re-reads the GPS-provider state when the user comes back, for example from the location
     * settings screen opened by the GPS prompt.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Stops the location updates a GPS row tap asked for.
     */
    @Override
    protected void onDestroy() {
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    /**
     * The dialog cannot be dismissed by tapping outside. Yes opens the system location settings,
     * and onResume picks up the change when the user returns.
     */
    protected void buildAlertMessageNoGps() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setMessage("Enable your GPS to get pharmacies around you."+
                "Do you wish to do it?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns silently on API 23 and later when neither the fine nor the coarse location
     * permission is granted. Otherwise it uses the last known network fix, falling back to the
     * last GPS fix, and geocodes it through the LatLng overload. Neither fix being available
     * leaves the display unchanged.
     */
    private void GetDeviceCurrentLocation() {
        try {
            LocationManager locationService = (LocationManager) getSystemService(this.LOCATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && this.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && this.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            Location location = locationService.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                onLocationChanged(new LatLng(location.getLatitude(), location.getLongitude()));
            } else {
                location = locationService.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location != null) {
                    onLocationChanged(new LatLng(location.getLatitude(), location.getLongitude()));
                }
            }
            // Requests network updates at most every 20000 ms, with no minimum distance. They are
            // delivered to onLocationChanged(Location), not to the LatLng overload, and onDestroy
            // removes them.
            locationService.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,20000,0f,this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Receives the updates requested in GetDeviceCurrentLocation and does no work with them, so
     * only the last known fix reaches the geocoding overload.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Reverse-geocodes one result on the calling thread. It builds the display address by
     * appending city, state and country with ', ', skipping null and literal 'null' parts, then
     * adds ' - ' and the pincode. For example, 'Street 5', 'Town', 'State', 'Country' and '123456'
     * give 'Street 5, Town, State, Country - 123456'. It also caches the parts in preferences.
     */
    public void onLocationChanged(LatLng location) {
        double latitude = location.latitude;
        double longitude = location.longitude;
        coordinate = new LatLng(latitude, longitude);
        geocoder = new Geocoder(this, Locale.getDefault());
        try {
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
            String address = addresses.get(0).getAddressLine(0);
            CityName = addresses.get(0).getLocality();
            String state = addresses.get(0).getAdminArea();
            String country = addresses.get(0).getCountryName();
            String countryCode = addresses.get(0).getCountryCode();
            String postalCode = addresses.get(0).getPostalCode();
            double lat = addresses.get(0).getLatitude();
            double longg = addresses.get(0).getLongitude();
            // Falls back to the second address line when the first is null.
            if (address == null)
                address = addresses.get(0).getAddressLine(1);
            String subLocality = addresses.get(0).getSubLocality();
            String fullAddress = address;
            if (CityName != null && !CityName.equalsIgnoreCase("null")) {
                fullAddress = fullAddress + ", " + CityName;
            }
            if (state != null && !state.equalsIgnoreCase("null")) {
                fullAddress = fullAddress + ", " + state;
            }

            if (country != null && !country.equalsIgnoreCase("null")) {
                fullAddress = fullAddress + ", " + country;
            }
            // The GPS glyph is shown off and the title shows the street line, even though the GPS
            // row triggered this lookup.
            gpsCheckB.setText(getString(R.string.material_location_gpsoff));
            gpsCheckB.setTextColor(getResources().getColor(R.color.viewcolor));
            titleTextV.setText(address);

            // These keys are committed before the pincode is known. The New* values are the ones
            // addNewAddress later uses to prefill its form.
            SharedPreferences.Editor edit = app_preference.edit();
            edit.putString("CountryName", country);
            edit.putString("CountryCode", countryCode);
            edit.putString("LocalName", address);
            edit.putString("StateName", state);
            edit.putString("NewCityName", CityName);
            edit.putString("NewStateName", state);
            edit.putString("NewLandMark", subLocality);
            edit.putString("NewLocalName", address);
            edit.putString("Longitude", String.valueOf(longg));
            edit.putString("Latitude", String.valueOf(lat));

            edit.commit();

            // With no postal code, up to ten address lines are scanned, stopping at the first null
            // line. The first non-empty pincode that containsPinCode finds is appended and saved;
            // if none is found, FullAddress and Pincode keep their previous values. This branch
            // does not write NewPincode.
            if (postalCode == null) {
                for (int i = 0; i < 10; i++) {
                    String curAddress = addresses.get(0).getAddressLine(i);
                    if (curAddress == null)
                        break;
                    String pin = mainActivity.containsPinCode(curAddress);
                    if (pin != null && !pin.equalsIgnoreCase("")) {
                        fullAddress = fullAddress + " " + "-" + " " + pin;
                        SharedPreferences.Editor edit2 = app_preference.edit();
                        edit2.putString("Pincode", pin);
                        edit2.putString("FullAddress", fullAddress);
                        edit2.commit();
                        break;
                    }
                }
            } else {
                fullAddress = fullAddress + " " + "-" + " " + postalCode;
                edit = app_preference.edit();
                edit.putString("Pincode", postalCode);
                edit.putString("NewPincode", postalCode);
                edit.putString("FullAddress", fullAddress);
                edit.commit();
            }

            // Shows the GPS address line and its divider when the text is non-empty, and hides
            // both otherwise.
            if (fullAddress != null && !fullAddress.equalsIgnoreCase("")) {
               dividerBelowGps.setVisibility(View.VISIBLE);
               currentGPSAddressTV.setVisibility(View.VISIBLE);
               currentGPSAddressTV.setText(fullAddress);
            } else {
                dividerBelowGps.setVisibility(View.GONE);
                currentGPSAddressTV.setVisibility(View.GONE);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forward-geocodes the chosen suggestion, asking for up to five candidates. Each candidate
     * with coordinates writes its coordinates, country and pincode and commits in turn, so the
     * last such candidate decides the stored values. A candidate with no postal code triggers a
     * reverse lookup through getPostalcode.
     */
    public void GetCoordinatesFromPlace(String locationName) {
        try {
            List<Address> addresses;
            SharedPreferences.Editor edit = app_preference.edit();
            Geocoder geoCoder = new Geocoder(this);
            // IOException is ignored, leaving the preferences as they were. Only that exception
            // type is caught here.
            addresses = geoCoder.getFromLocationName(locationName, 5);
            List<Address> list = new ArrayList<Address>(addresses.size());
            for (Address candidate : addresses) {
                if (candidate.hasLatitude() && candidate.hasLongitude()) {
                    edit.putString("Longitude", String.valueOf(candidate.getLongitude()));
                    edit.putString("Latitude", String.valueOf(candidate.getLatitude()));

                    if (candidate.getCountryName() != null) {
                        edit.putString("CountryName", candidate.getCountryName());
                    }
                    if (candidate.getCountryCode() != null) {
                        edit.putString("CountryCode", candidate.getCountryCode());
                    }
                    if (candidate.getPostalCode() != null) {
                        edit.putString("Pincode", candidate.getPostalCode());
                        edit.putString("NewPincode", candidate.getPostalCode());
                    } else {
                        double lat = candidate.getLatitude();
                        double lng = candidate.getLongitude();
                        getPostalcode(lat, lng);
                    }
                    edit.commit();
                }
            }
        } catch (IOException ex) {

        }
    }

    /**
     * Reverse-geocodes one result to fill the New* keys, the country values and the pincode.
     * NewLocalName takes the second address line. The pincode lookup uses the same fallback scan
     * as onLocationChanged, but here both Pincode and NewPincode are written.
     */
    private void getPostalcode(double lat, double lng) {
        SharedPreferences.Editor edit = app_preference.edit();
        geocoder = new Geocoder(this, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
            Log.v("log_tag", "Address+)_+++" + addresses);
            String address = addresses.get(0).getAddressLine(1);
            String subLocality = addresses.get(0).getSubLocality();
            CityName = addresses.get(0).getLocality();
            String state = addresses.get(0).getAdminArea();
            String country = addresses.get(0).getCountryName();
            String countryCode = addresses.get(0).getCountryCode();
            String postalCode = addresses.get(0).getPostalCode();
            double latitude = addresses.get(0).getLatitude();
            double longitude = addresses.get(0).getLongitude();

            edit.putString("NewCityName", CityName);
            edit.putString("NewStateName", state);
            edit.putString("NewLandMark", subLocality);
            edit.putString("NewLocalName", address);

            // Each non-null country value commits as soon as it is set, which also commits the
            // New* keys put above it.
            if (country != null) {
                edit.putString("CountryName", country);
                edit.commit();
            }
            if (countryCode != null) {
                edit.putString("CountryCode", countryCode);
                edit.commit();
            }
            if (postalCode == null) {

                for (int i = 0; i < 10; i++) {
                    String curAddress = addresses.get(0).getAddressLine(i);
                    if (curAddress == null)
                        break;
                    String pin = mainActivity.containsPinCode(curAddress);
                    if (pin != null && !pin.equalsIgnoreCase("")) {
                        edit.putString("Pincode", pin);
                        edit.putString("NewPincode", pin);
                        edit.commit();
                        break;
                    }
                }
            } else {
                edit.putString("Pincode", postalCode);
                edit.putString("NewPincode", postalCode);
                edit.commit();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Syncs with the GetCustomerAddress endpoint, sending the customer id and the tick value from
     * the last successful sync. On a 'Success' status, the local table is cleared and refilled
     * from Response.Address, the new tick value is stored, and the rows are redrawn. A parse
     * failure or transport error stops the spinner and the progress dialog and shows a toast.
     */
    public void getAllAddressFromServer() {

        try {
            final ProgressDialog pdialogue = new ProgressDialog(this);
            pdialogue.setMessage("Getting Address..");
            pdialogue.show();

            Hashtable<String, Object> hashtable = new Hashtable<>();
            hashtable.put("customerid", userKeyDetails.getUserid());
            // The tick value stored after the previous successful sync, sent with the request.
            hashtable.put("LastUpdatedTimeTicks",sharedPreferencesActivity.getAddressListLastTimeTicks());

            final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

            String json = gson.toJson(hashtable);

            Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "GetCustomerAddress")
                    .addJSONObjectBody(new JSONObject(json))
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

                            if (response != null)
                            {
                                try {
                                    AddressResponse addressResponse = gson.fromJson(response.toString(), AddressResponse.class);
                                    ArrayList<AddAdressEntity> addressList = new ArrayList<>();
                                    // Any status other than 'Success', compared ignoring case,
                                    // leaves the local table and the stored ticks untouched. Only
                                    // the progress dialog is dismissed.
                                    if(addressResponse.Status.equalsIgnoreCase("Success")){

                                        addressList = addressResponse.Response.Address;
                                        db.removeAddressFromDb();
                                        if (addressList.size() > 0) {
                                            for (int i = 0; i < addressList.size(); i++) {
                                                AddAdressEntity addAdressEntity = new AddAdressEntity();
                                                addAdressEntity.Address1 = addressList.get(i).Address1;
                                                addAdressEntity.City = addressList.get(i).City;
                                                addAdressEntity.Country = addressList.get(i).Country;
                                                addAdressEntity.PhoneNumber = addressList.get(i).PhoneNumber;
                                                addAdressEntity.Latitude = addressList.get(i).Latitude;
                                                addAdressEntity.Longitude = addressList.get(i).Longitude;
                                                addAdressEntity.Country = addressList.get(i).Country;
                                                addAdressEntity.Address2 = addressList.get(i).Address2;
                                                addAdressEntity.Landmark = addressList.get(i).Landmark;
                                                addAdressEntity.LocationName = addressList.get(i).LocationName;
                                                addAdressEntity.ZipPostalCode = addressList.get(i).ZipPostalCode;
                                                addAdressEntity.AddressCategory = addressList.get(i).AddressCategory;
                                                addAdressEntity.Company = addressList.get(i).Company;
                                                addAdressEntity.StateProvinceId = addressList.get(i).StateProvinceId;
                                                addAdressEntity.FaxNumber = addressList.get(i).FaxNumber;
                                                addAdressEntity.CustomAttributes = addressList.get(i).CustomAttributes;
                                                addAdressEntity.CreatedOnUtc = addressList.get(i).CreatedOnUtc;
                                                addAdressEntity.AddressId = addressList.get(i).AddressId;
                                                mainActivity.saveAdditionalAddress(MySavedAddresses.this, addAdressEntity,false);
                                            }
                                        }
                                        // The ticks are stored only after every returned address
                                        // has been saved, so a failure partway through leaves the
                                        // old tick value for the next sync.
                                        sharedPreferencesActivity.setAddressListLastTimeTicks(addressResponse.Response.LastUpdatedTimeTicks);
                                        showSavedAddress();
                                        if (swipeContainer!=null){
                                            swipeContainer.setRefreshing(false);
                                        }
                                    }
                                    if(pdialogue != null)
                                    {
                                        pdialogue.dismiss();
                                    }
                                }catch (Exception e)
                                {
                                    e.printStackTrace();

                                    if(pdialogue != null)
                                    {
                                        pdialogue.dismiss();
                                    }
                                    if (swipeContainer!=null){
                                        swipeContainer.setRefreshing(false);
                                    }

                                    Toast.makeText(getApplicationContext(),"Something went wrong ! Can't save address.",Toast.LENGTH_SHORT).show();

                                }

                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                            if (pdialogue!=null)
                            {
                                pdialogue.dismiss();
                            }
                            if (swipeContainer!=null){
                                swipeContainer.setRefreshing(false);
                            }

                            Toast.makeText(getApplicationContext(),"Something went wrong ! Can't save address.",Toast.LENGTH_SHORT).show();
                            e.getMessage();

                        }

                        @Override
                        public void onComplete() {
                        }
                    });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs once the Play services client connects. It builds a high-accuracy request with a 30 s
     * interval and a 5 s fastest interval, and asks the settings API whether the device meets it.
     * Only the resolution case acts, by showing the system dialog that reports to
     * onActivityResult.
     */
    @Override
    public void onConnected(Bundle bundle) {
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(30 * 1000);
        mLocationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);

        builder.setAlwaysShow(true);

        result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final com.google.android.gms.common.api.Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied.
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied, but the user can be asked to fix them.
                        try {
                            // Show the dialog; the result arrives in onActivityResult().
                            status.startResolutionForResult(
                                    MySavedAddresses.this,
                                    REQUEST_LOCATION);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                }
            }
        });
    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Only REQUEST_LOCATION is handled. On RESULT_OK, the last known location is read and geocoded
     * right away, and a toast confirms. A cancel only shows a toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("onActivityResult()", Integer.toString(resultCode));

        switch (requestCode) {
            case REQUEST_LOCATION:

                switch (resultCode) {
                    case Activity.RESULT_OK: {
                        // All required changes were successfully made
                        GetDeviceCurrentLocation();
                        Toast.makeText(this, "Location enabled by user!", Toast.LENGTH_LONG).show();
                        break;
                    }
                    case Activity.RESULT_CANCELED: {
                        // The user was asked to change settings, but chose not to
                        Toast.makeText(this, "Location not enabled, user cancelled.", Toast.LENGTH_LONG).show();

                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
        }
    }

    /**
     * Asks for confirmation before deleting. The delete goes through the Rx-based DeleteAddress
     * method, which updates local storage only after the server reports success.
     */
    private void showAddressDeletePopUp(final String addressId) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.deleteAddressText));

        builder.setPositiveButton(getResources().getString(R.string.delete_address), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                DeleteAddress(addressId);
                alert11.dismiss();
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                alert11.dismiss();
            }
        });
        alert11 = builder.create();
        alert11.show();
        // The buttons are coloured after show, because an AlertDialog's buttons exist only once
        // the dialog has been shown.
        alert11.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.AppThemeColor));
        alert11.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.AppThemeColor));
    }
}
