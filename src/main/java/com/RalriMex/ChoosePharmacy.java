/*
 * Shows the pharmacies near the chosen delivery address and lets the user sort, search and pick
 * one for the current order. onCreate reads the order context from the launching intent and from
 * shared preferences, then loads the saved address through setAddressData, which starts a search
 * when both coordinates are nonzero. GetAllPharmacies posts the coordinates, gives each vendor a
 * score (ScaleValue) and a delivery fee (ConvienceCharge), and then starts GetAllVoucher.
 * GetAllVoucher adds each vendor's count of usable coupons to its score, and SortByActiveSynch
 * orders the list by score with active vendors first before DisplayListSynch binds a
 * PharmacyCustomAdapter. Menu items re-sort pinCodeVendorList by other keys, and search filters
 * mainPharmacyList, the last full sorted list. Prescription choices and picked images forward the
 * gathered order fields to OrderConfirmation, and back navigation returns them to the cart or the
 * home screen.
 */
package com.RalriMex;

import Utils.BookMEDSDBHelper;
import Utils.PinCodeBasedVendorListRequest;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.RalriMex.NewUi.DirectionsJSONParser;
import com.RalriMex.NewUi.FontelloIconTextView;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.adapter.PharmacyCustomAdapter;
import com.RalriMex.model.ActivityEntity;
import com.RalriMex.model.AddAdressEntity;
import com.RalriMex.model.CouponCodeEntity;
import com.RalriMex.model.CouponRequestEntity;
import com.RalriMex.model.MedicinePriceDetails;
import com.RalriMex.model.OrderItemEntity;
import com.RalriMex.model.PharmacyModel;
import com.RalriMex.model.PinCodeUserEntity;
import com.RalriMex.model.UserKeyDetails;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.rx2androidnetworking.Rx2AndroidNetworking;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Keeps the order being placed as plain fields (JSON strings, ids, names and flags). Every forward
 * or back navigation copies these fields into intent extras, so a field that is changed here must
 * also be changed in each putExtra block that forwards it.
 */
public class ChoosePharmacy extends AppCompatActivity {

    private ImageView backButton;
    private RelativeLayout backLayout;
    private View item;
    private RelativeLayout locationLayout;

    RelativeLayout empty_rel_layout;
    LocationManager locationManager;
    Geocoder geocoder;
    List<Address> addresses;
    private String currentLocationName;
    RelativeLayout pbcontainer;
    RelativeLayout recyclerView_list_layout;
    ListView pharmacyList;
    /**
     * These are filled in onCreateOptionsMenu so that onOptionsItemSelected can move the tick icon
     * between the sort entries. They stay null until the menu has been inflated.
     */
    MenuItem action_settings, action_discount, action_rating, action_distance,action_coupon,action_delivery_fee;
    /**
     * Launch flags read from intent extras. OnlyAddVendor and ChangeAddress are only handed to
     * PharmacyCustomAdapter. IsFromHomeScreen is passed back in onBackPressed. ShowPharmacyList
     * also picks the back target and is forwarded to OrderConfirmation.
     */
    boolean OnlyAddVendor;
    boolean IsFromHomeScreen;
    boolean ShowPharmacyList;
    boolean ChangeAddress;
    /**
     * Parsed from the activityJson extra in onCreate and handed to every adapter that
     * DisplayListSynch builds.
     */
    ActivityEntity OrderEntity;
    /**
     * Created only when the user taps the "add new address" row. onRequestPermissionsResult
     * forwards grant results to it.
     */
    private PickMediaActivity pickMediaActivity;
    /**
     * Used as the preferences name in every getSharedPreferences call in this class, so all reads
     * and writes here go to the same store.
     */
    public static final String MyPREFERENCES = null;
    /**
     * Request codes that onActivityResult compares against: 1 for a camera capture and 2 for a
     * gallery pick.
     */
    private static int SELECT_FILE_CAMERA = 1, SELECT_FILE_GALLERY = 2;
    /**
     * Order context strings. onCreate fills them from the intent; ShowExistingOptions,
     * OpenBottomSheet or getPreferenceData can overwrite them; the navigation blocks forward them.
     */
    String filePath = null, prescriptionDetails = null,
            previousOrderId = null, vendorListJson = null, medicineQuantity = null,
            orderId = null, prescriptionId = null, ownerName = null, ownerGuid = null, getlocation = null;
    MarkerOptions markerOptions;
    /**
     * Discounts from the last successful GetAllVoucher reply. Each entry is matched against every
     * vendor in turn.
     */
    ArrayList<CouponCodeEntity> CouponList;

    /**
     * Stays null until DisplayListSynch shows a non-empty list. The search icon and sortByRating
     * refuse to act while it is null.
     */
    private PharmacyCustomAdapter pharmacyCustomAdapter;
    String[] pharmacyName;
    /**
     * Cart medicines loaded by getTotalPrice. calculateCoupon walks this list for the
     * product-based discount types (2, 5 and 6).
     */
    List<OrderItemEntity> medicineList;
    TextView titleTextV, tv_noPharmacy, locationText;
    RobotoTextView tv_list_header, tv_placeOrder, tv_total_price,txtDelivering_to, txt_addaress;
    ImageView topImage;
    FontelloIconTextView searchIcon, cancelicon;
    EditText search_field_editT;
    RelativeLayout parentLayout, mapFullLayout, priceFullLayout;
    ImageView showSpinnerButon;
    SwipeRefreshLayout swipeContainer;
    LatLng coordinate;
    String[] location = {"Hyderabad"};
    AlertDialog alert;
    boolean isCartDetails, isFromUploadPresActivity;
    Gson gson;
    LinearLayout headerLayout;
    UserKeyDetails userKeyDetails;
    /**
     * Id of the delivery address in use. It starts from the "CurrentAddId" preference, and tapping
     * an address row replaces it.
     */
    String medicineJson = null, CurrentAddId;
    String activityJson = null, vendorJson = null;
    double total = 0.0;
    DecimalFormat twoDForm = null;

    boolean isPrescriptive;
    String detailAddress = null, CityName = null;
    boolean isNewAreaSelected;

    public static LinearLayout placeOrderLayout;
    customButtonListener customListner;
    String currentDeviceLocation = null, selectedLocation = null;
    String medicineDetailListJson = null;
    MedicineMainActivity mainActivity = null;
    boolean isLive = false;
    boolean isLocationManager = false;
    /**
     * Centre of the pharmacy search. The values start from intent extras and are then replaced by
     * the saved address coordinates. A value of exactly 0.0 on either axis counts as "no
     * location".
     */
    double Latitude, Longitude;
    String loginType;
    CardView address_bottomLayout;
    AddAdressEntity addressEntity;
    /**
     * pinCodeVendorList holds the latest server reply, and the score, fee and coupon fields are
     * written into its elements. mainPharmacyList is the last sorted list built outside a search,
     * and search filters from it.
     */
    List<PinCodeUserEntity> pinCodeVendorList, mainPharmacyList;

    BottomSheetDialog bottomSheetAddressDialog;
    LinearLayout saved_addressLayout;
    ImageView tick_image;
    /**
     * When true, back navigation goes to OrderDetailsConsumer instead of the cart or home screen.
     */
    boolean getIsRefillOrder = false, isGPSEnabled = false;
    String doctorName = null, patientName = null;

    Uri currentImageUri;
    String googlePinCode;
    SharedPreferences app_preference;
    Bitmap bitmap;
    ImageView refreshButton;
    String getpinCode = null;
    Boolean isSDPresent = false;
    boolean isGallery = false, isCamera = false, existingPrescription = false;
    String filename = null, imagePath = null;
    File directory = null;
    Uri selectedImageUri;

    String AppThemeColor = null, selectedAddress, mCurrentPhotoPath;
    boolean gotPharmacyList = false;
    /**
     * Cart total from getTotalPrice. Zero means no priced cart items. In that case calculateScale
     * and calculateDeliveryCost skip the minimum-order fee, and several coupon types count as
     * usable.
     */
    double priceTotal = 0.0;
    LinearLayout viewPharmacyLayout;
    /**
     * Once a row has been pre-checked in addAddress, later rows skip the pre-check and hide their
     * tick. A row tap clears the flag so that the next sheet checks the stored address again.
     */
    boolean isRadioButtonSelected = false;

    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All setup sits in one try block. An exception prints its trace and skips every remaining
        // step, including the listener wiring below.
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.choose_pharmacy);
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            // The action bar's own title is blanked. The toolbar_title TextView set later carries
            // the visible title.
            getSupportActionBar().setTitle("");
            getSupportActionBar().setElevation(0);

            // specifying the action bar's back button(Top Left)
            getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.vector_back_white_icon));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);

            searchIcon = findViewById(R.id.SearchIcon);
            cancelicon = findViewById(R.id.cancelSearch);
            search_field_editT = findViewById(R.id.search_field_editT);
            parentLayout = findViewById(R.id.parentLayout);
            tv_list_header = findViewById(R.id.list_header_social_day);
            headerLayout = findViewById(R.id.header);
            locationText = findViewById(R.id.txt_locationname);
            pharmacyList = findViewById(R.id.pharmacy_list);
            mapFullLayout = findViewById(R.id.layout);
            showSpinnerButon = findViewById(R.id.showSpinnerButon);
            titleTextV = findViewById(R.id.toolbar_title);
            backButton = findViewById(R.id.backButon);
            backLayout = findViewById(R.id.backLayout);
            empty_rel_layout = findViewById(R.id.empty_rel_layout);
            recyclerView_list_layout = findViewById(R.id.recyclerView_list_layout);
            swipeContainer = findViewById(R.id.swipeContainer);
            // MedicineMainActivity is created directly and used only as a helper for token,
            // address, cart, price and connectivity lookups, with this activity passed in as the
            // context.
            mainActivity = new MedicineMainActivity();
            // Supplies the user id and password salt that both server requests send.
            userKeyDetails = mainActivity.getTokenFromDb(ChoosePharmacy.this);

            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Records whether the GPS provider is switched on when the screen opens.
            isLocationManager = locationManager.isProviderEnabled(locationManager.GPS_PROVIDER);

            pharmacyName = new String[]{getString(R.string.ralrimex)};
            tv_noPharmacy = findViewById(R.id.tv_noPharmacy);
            address_bottomLayout = findViewById(R.id.address_bottomLayout);

            this.topImage = findViewById(R.id.expandable_lv_social_background_image);
            tv_total_price = findViewById(R.id.tv_total_price);
            priceFullLayout = findViewById(R.id.totalPriceFullLayout);
            pbcontainer = findViewById(R.id.pbcontainer);
            btn_next = findViewById(R.id.btn_next);
            viewPharmacyLayout = findViewById(R.id.view_pharmacyLayout);
            placeOrderLayout = findViewById(R.id.view_placeOrder);
            txtDelivering_to = findViewById(R.id.txtDelivering_to);
            txt_addaress = findViewById(R.id.txt_addaress);
            app_preference = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

            isLive = MedicineMainActivity.isInternetConnected(this);

            // When the activity is rebuilt, the camera photo path stored under "currentImagePath"
            // is restored. onActivityResult prefers this path over the URI kept in preferences.
            if (savedInstanceState != null) {
                this.mCurrentPhotoPath = savedInstanceState.getString("currentImagePath");
            }


            Intent mapsIntent = getIntent();
            prescriptionId = mapsIntent.getStringExtra("PrescriptionId");
            googlePinCode = mapsIntent.getStringExtra("googlePinCode");
            Latitude = mapsIntent.getDoubleExtra("Latitude", 0.0);
            Longitude = mapsIntent.getDoubleExtra("Longitude", 0.0);
            isPrescriptive = mapsIntent.getBooleanExtra("isPrescriptive", false);
            isNewAreaSelected = mapsIntent.getBooleanExtra("selectedNewLocation", false);
            activityJson = mapsIntent.getStringExtra(getString(R.string.activityJson));
            OrderEntity = new ActivityEntity();
            gson = new Gson();
            // Gson returns null for a null string, so a missing activityJson extra leaves
            // OrderEntity null.
            OrderEntity = gson.fromJson(activityJson, ActivityEntity.class);
            getIsRefillOrder = mapsIntent.getBooleanExtra("IsRefillOrder", false);
            medicineDetailListJson = mapsIntent.getStringExtra("MedicineDetailListJson");
            orderId = mapsIntent.getStringExtra("OrderId");
            previousOrderId = mapsIntent.getStringExtra("OldOrderId");
            filePath = mapsIntent.getStringExtra("FilePath");
            ownerGuid = mapsIntent.getStringExtra("ownerGuid");
            isFromUploadPresActivity = mapsIntent.getBooleanExtra("IsFromUploadPresActivtiy", false);
            isCartDetails = mapsIntent.getBooleanExtra("isCartDetails", false);
            prescriptionDetails = mapsIntent.getStringExtra("PrescriptionDetails");
            ownerName = mapsIntent.getStringExtra("ownerName");
            medicineJson = mapsIntent.getStringExtra("MedicineJson");
            vendorListJson = mapsIntent.getStringExtra("vendorList");
            medicineQuantity = mapsIntent.getStringExtra("medicineQuantity");
            getlocation = mapsIntent.getStringExtra("sentLocation");
            this.doctorName = mapsIntent.getStringExtra("doctorName");
            this.patientName = mapsIntent.getStringExtra("patientName");
            OnlyAddVendor = mapsIntent.getBooleanExtra("OnlyAddVendor", false);
            IsFromHomeScreen = mapsIntent.getBooleanExtra("IsFromHomeScreen", false);
            ShowPharmacyList = mapsIntent.getBooleanExtra("ShowPharmacyList", false);
            ChangeAddress = mapsIntent.getBooleanExtra("ChangeAddress", false);

            CurrentAddId = app_preference.getString("CurrentAddId", "");
            // The pincode read from the intent a few lines above is replaced here by the stored
            // "Pincode" preference, or by an empty string when none is stored.
            googlePinCode = app_preference.getString("Pincode", "");
            currentLocationName = app_preference.getString("LocalName", null);
            loginType = app_preference.getString("LoginType", "email");
            addressEntity = new AddAdressEntity();
            pinCodeVendorList = new ArrayList<>();

            mainPharmacyList = new ArrayList<>();
            // Loads the stored address. When it has nonzero coordinates, this starts the first
            // pharmacy request; otherwise the empty state is shown.
            setAddressData(CurrentAddId);


            // A blank orderId (null, empty or only whitespace) falls back to the previous order
            // id, so that back navigation and the adapter still carry an order.
            if (StringUtils.isBlank(orderId)) {
                orderId = previousOrderId;
            }

            // Must run before any scoring, because calculateScale, calculateDeliveryCost and
            // calculateCoupon all read priceTotal.
            priceTotal = getTotalPrice(orderId);
            gson = new Gson();
            titleTextV.setText(getString(R.string.select_pharmacy));

            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh()
                {
                    // Connectivity is checked again on each pull. When offline, the spinner is
                    // stopped here because no request will stop it.
                    isLive = mainActivity.isInternetConnected(ChoosePharmacy.this);
                    if (isLive) {
                        getAllLocalPharmacies();
                    } else {
                        if (swipeContainer != null)
                            swipeContainer.setRefreshing(false);
                        Toast.makeText(ChoosePharmacy.this, getResources().getString(R.string.checkInternetCon), Toast.LENGTH_SHORT).show();
                        hidePB();
                    }
                }
            });

            swipeContainer.setColorSchemeResources(R.color.AppThemeColor);

            // pull-to-refresh is only enabled while the list is scrolled to its top
            pharmacyList.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int i) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // The top of the first visible row is negative once the list is scrolled down.
                    // An empty list counts as being at the top, so refresh stays enabled.
                    int topRowVerticalPosition = (view == null || view.getChildCount() == 0) ?
                            0 : view.getChildAt(0).getTop();
                    swipeContainer.setEnabled(topRowVerticalPosition >= 0);
                }
            });


            // Opens PharmacyDetails with the vendorJson that OpenBottomSheet or
            // ShowExistingOptions stored. Before either runs, vendorJson is still null.
            viewPharmacyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    Intent intent = new Intent(ChoosePharmacy.this, PharmacyDetails.class);
                    intent.putExtra(getString(R.string.activityJson), activityJson);
                    intent.putExtra("vendorJson", vendorJson);
                    intent.putExtra("FilePath", filePath);
                    intent.putExtra("IsFromUploadPresActivtiy", isFromUploadPresActivity);
                    intent.putExtra("isCartDetails", isCartDetails);
                    intent.putExtra("isPrescriptive", isPrescriptive);
                    intent.putExtra("medicineQuantity", medicineQuantity);
                    intent.putExtra("sentLocation", selectedLocation);
                    intent.putExtra("OrderId", orderId);
                    intent.putExtra("IsRefillOrder", getIsRefillOrder);

                    Bundle bndlanimation =
                            ActivityOptions.makeCustomAnimation(ChoosePharmacy.this, R.anim.next_swipe2, R.anim.next_swipe1).toBundle();
                    startActivity(intent, bndlanimation);
                }
            });

            // Passes the row position saved by OpenBottomSheet to the listener registered through
            // setCustomButtonListner. With no listener registered, the tap does nothing.
            placeOrderLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (customListner != null) {
                        customListner.onButtonClickListner(position);
                    }
                }
            });

            searchIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (pharmacyCustomAdapter != null) {
                            // The search field opens only when a list is shown and the last reply
                            // had at least one vendor. Otherwise a toast explains that there is
                            // nothing to search.
                            if (pinCodeVendorList.size() > 0) {
                                titleTextV.setVisibility(View.GONE);
                                search_field_editT.setVisibility(View.VISIBLE);
                                cancelicon.setVisibility(View.VISIBLE);
                                searchIcon.setVisibility(View.GONE);
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                // Forces the soft keyboard open so that the user can type into the
                                // field as soon as it appears.
                                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                                search_field_editT.requestFocus();
                            } else {
                                Toast.makeText(ChoosePharmacy.this, "No pharmacies available to search", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(ChoosePharmacy.this, "No pharmacies available to search", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            cancelicon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting the text to "" fires onTextChanged with an empty keyword, which is
                    // skipped. The full list then comes back through sortByActive on
                    // mainPharmacyList with isSearch false.
                    search_field_editT.setText("");
                    sortByActive(mainPharmacyList, false);
                    titleTextV.setVisibility(View.VISIBLE);
                    search_field_editT.setVisibility(View.GONE);
                    cancelicon.setVisibility(View.INVISIBLE);
                    searchIcon.setVisibility(View.VISIBLE);
                    InputMethodManager systemService = (InputMethodManager) ChoosePharmacy.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (ChoosePharmacy.this.getCurrentFocus() != null && systemService != null) {
                        systemService.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
            });

            search_field_editT.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        // Filters on every change of at least one character. Deleting all the text
                        // by hand leaves the last filtered list on screen until cancel is tapped.
                        String searchKeyword = search_field_editT.getText().toString();
                        if (searchKeyword.length() >= 1)
                            addListToAdapter(searchKeyword);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        String searchKeyword = search_field_editT.getText().toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            address_bottomLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openAddressBottomSheet();
                }
            });
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Rebuilds the address picker each time it opens: every saved address gets a row, and a
     * synthetic "add new address" row is added at the end. Choosing a saved row changes the
     * delivery address and searches again; the synthetic row asks for GPS permission and opens the
     * map screen.
     */
    private void openAddressBottomSheet() {
        //implement bottom sheet
        View view = getLayoutInflater().inflate(R.layout.bottom_sheet_address_layout, null);

        bottomSheetAddressDialog = new BottomSheetDialog(ChoosePharmacy.this);
        bottomSheetAddressDialog.setContentView(view);
        RelativeLayout cancelLayout = view.findViewById(R.id.address_cancel_layout);
        saved_addressLayout = view.findViewById(R.id.saved_addressLayout);

        saved_addressLayout.removeAllViews();

        ArrayList<AddAdressEntity> allAddressList = mainActivity.getAllAddress(this);
        //add address by default
        AddAdressEntity addAdressEntity = new AddAdressEntity();
        addAdressEntity.AddressCategory = getResources().getString(R.string.add_new_address);
        addAdressEntity.Address1 = getResources().getString(R.string.add_new_address_desc);
        addAdressEntity.AddressId = "0";

        // Appended after the saved addresses so it shows last. Its AddressId "0" is what the row
        // click handler checks for to send the user to the map instead of selecting an address.
        allAddressList.add(addAdressEntity);

        if (allAddressList != null && allAddressList.size() > 0) {
            for (int i = 0; i < allAddressList.size(); i++) {
                addAddress(allAddressList.get(i), i);
            }
        }

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetAddressDialog.cancel();
            }
        });

        bottomSheetAddressDialog.show();
    }

    /**
     * Shows the address with the given id and takes its coordinates. A null Latitude or Longitude
     * string keeps the value already held, and a non-numeric string throws NumberFormatException
     * to the caller's catch. For example, Latitude "17.4" with Longitude null keeps the earlier
     * Longitude, and the search runs only if that value is nonzero.
     */
    private void setAddressData(String addressId) {
        addressEntity = mainActivity.getAddress(this, addressId);
        txt_addaress.setText(addressEntity.Address1);
        txtDelivering_to.setText(getResources().getString(R.string.delivering_to) + " " + addressEntity.AddressCategory);
        if (addressEntity.Latitude != null) {
            Latitude = Double.valueOf(addressEntity.Latitude);
        }
        if (addressEntity.Longitude != null) {
            Longitude = Double.valueOf(addressEntity.Longitude);
        }
        // A coordinate of exactly 0.0 on either axis is treated as unset, so the empty-state
        // message is shown instead of sending a request.
        if (Latitude != 0.0 && Longitude != 0.0)
            getAllLocalPharmacies();
        else {
            recyclerView_list_layout.setVisibility(View.GONE);
            empty_rel_layout.setVisibility(View.VISIBLE);
            tv_noPharmacy.setText(getResources().getString(R.string.nopharmacyFound));
            hidePB();
        }
    }

    /**
     * Case-insensitive substring match on PharmacyName over mainPharmacyList. For example, the
     * keyword "care" matches "City Care Store". The matches are sorted by score with isSearch
     * true, so mainPharmacyList stays the full list.
     */
    private void addListToAdapter(String searchKeyword) {
        List<PinCodeUserEntity> filteredList = new ArrayList<>();

        for (int i = 0; i < mainPharmacyList.size(); i++) {
            if (mainPharmacyList.get(i).PharmacyName.toLowerCase().contains(searchKeyword.toLowerCase())) {
                filteredList.add(mainPharmacyList.get(i));
            }
        }
        sortByActive(filteredList, true);
    }

    /**
     * Sorts the given list in place by descending Rating and then moves active vendors ahead of
     * inactive ones. A toast is shown instead when no adapter exists yet or the list is empty.
     */
    private void sortByRating(List<PinCodeUserEntity> pinCodeVendorList) {
        try {
            if (pharmacyCustomAdapter != null) {
                if (pinCodeVendorList.size() > 0) {
                    Collections.sort(pinCodeVendorList, new Comparator<PinCodeUserEntity>() {
                        @Override
                        public int compare(PinCodeUserEntity pinCodeUserEntity1, PinCodeUserEntity pinCodeUserEntit2) {
                            // The arguments are swapped to give descending order; for example, a
                            // rating of 4.5 comes before 3.8.
                            return Double.compare(pinCodeUserEntit2.Rating, pinCodeUserEntity1.Rating);
                        }
                    });

                    // Collections.sort is stable and this loop keeps the sorted order inside each
                    // group, so the result is active vendors by the sort key, then inactive
                    // vendors by the sort key.
                    List<PinCodeUserEntity> activeList = new ArrayList<>();
                    List<PinCodeUserEntity> inActiveList = new ArrayList<>();

                    for (int i = 0; i < pinCodeVendorList.size(); i++) {
                        if (pinCodeVendorList.get(i).IsActive)
                            activeList.add(pinCodeVendorList.get(i));
                        else
                            inActiveList.add(pinCodeVendorList.get(i));
                    }
                    List<PinCodeUserEntity> list = new ArrayList<>();
                    list.addAll(activeList);
                    list.addAll(inActiveList);
                    displayPharmacy(list);
                } else {
                    Toast.makeText(this, "No pharmacies available to sort", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "No pharmacies available to sort", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.d("GetAllUserActivities", "Error:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Every sort path ends here; the list is bound through DisplayListSynch.
     */
    private void displayPharmacy(List<PinCodeUserEntity> pinCodeVendorList) {
        new DisplayListSynch(pinCodeVendorList).execute();
    }

    /**
     * Orders vendors by the number formed from the digits of the Discount text, largest first. For
     * example, "Flat 50" gives 50 and "10% OFF" gives 10, so the flat 50 comes first. Ties between
     * a flat and a non-flat discount fall back to plain string order. Other ties put the greater
     * Distance first.
     */
    private void sortByDiscount(List<PinCodeUserEntity> pinCodeVendorList) {
        try {
            Collections.sort(pinCodeVendorList, new Comparator<PinCodeUserEntity>() {
                @Override
                public int compare(PinCodeUserEntity pinCodeUserEntity1, PinCodeUserEntity pinCodeUserEntit2) {

                    int comparaOutput = 0;
                    try {

                        // Removing every non-digit turns "15% off" into 15. A Discount with no
                        // digits gives "", and Integer.valueOf("") throws. The catch below then
                        // returns 0, so that pair counts as equal.
                        int pinCodeUserEntity1Discount = Integer.valueOf(pinCodeUserEntity1.Discount.replaceAll("[^0-9]", ""));
                        int pinCodeUserEntity2Discount = Integer.valueOf(pinCodeUserEntit2.Discount.replaceAll("[^0-9]", ""));

                        boolean pinCodeUserEntity1DiscountisFlat = false, pinCodeUserEntity2DiscountisFlat = false;

                        if (pinCodeUserEntity1.Discount.contains("Flat") || pinCodeUserEntity1.Discount.contains("FLAT"))
                            pinCodeUserEntity1DiscountisFlat = true;

                        if (pinCodeUserEntit2.Discount.contains("Flat") || pinCodeUserEntit2.Discount.contains("FLAT"))
                            pinCodeUserEntity2DiscountisFlat = true;

                        if (pinCodeUserEntity1Discount == pinCodeUserEntity2Discount) {
                            if (pinCodeUserEntity1DiscountisFlat != pinCodeUserEntity2DiscountisFlat) {
                                // Equal numbers where only one side says "Flat" fall back to
                                // String.compareTo on the raw text. For example, "10% OFF" sorts
                                // before "Flat 10" because '1' comes before 'F'.
                                comparaOutput = pinCodeUserEntity1.Discount.compareTo(pinCodeUserEntit2.Discount);
                            } else {
                                comparaOutput = Double.compare(pinCodeUserEntit2.Distance, pinCodeUserEntity1.Distance);
                            }
                        } else {
                            comparaOutput = Integer.compare(pinCodeUserEntity2Discount, pinCodeUserEntity1Discount);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return comparaOutput;
                }
            });

            List<PinCodeUserEntity> activeList = new ArrayList<>();
            List<PinCodeUserEntity> inActiveList = new ArrayList<>();

            for (int i = 0; i < pinCodeVendorList.size(); i++) {
                if (pinCodeVendorList.get(i).IsActive)
                    activeList.add(pinCodeVendorList.get(i));
                else
                    inActiveList.add(pinCodeVendorList.get(i));
            }
            List<PinCodeUserEntity> list = new ArrayList<>();
            list.addAll(activeList);
            list.addAll(inActiveList);
            // The progress bar is hidden before display; DisplayListSynch hides it again when it
            // finishes.
            hidePB();
            displayPharmacy(list);
        } catch (Exception e) {
            Log.d("GetAllUserActivities", "Error:" + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sends queued analytics hits whenever the screen is paused.
        GoogleAnalytics.getInstance(getBaseContext()).dispatchLocalHits();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a select-pharmacy event each time the screen comes to the front.
        mainActivity.appsFlyerEvents(this, getResources().getString(R.string.event_Select_pharmacy));
    }


    /**
     * Starts the location search only when a connection is available; otherwise it shows a toast.
     * The offline branch does not stop the pull-to-refresh spinner, so the refresh listener stops
     * it itself.
     */
    private void getAllLocalPharmacies() {
        try {
            if (mainActivity.isInternetConnected(this)) {
                GetAllPharmacies();
            } else {
                Toast.makeText(this, getResources().getString(R.string.checkInternetCon), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * showPB is called from the UI thread; hidePB posts through runOnUiThread so that background
     * work can call it too.
     */
    void showPB() {
        pbcontainer.setVisibility(View.VISIBLE);
    }

    void hidePB() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pbcontainer.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Bound in onCreate.
     */
    Button btn_next;

    /**
     * Requests pharmacies near Latitude/Longitude, scores them with their coupons and shows them
     * sorted. Every outcome dismisses the progress dialog and stops the refresh spinner. Both a
     * failed status and a network error leave the empty-state view with its message.
     */
    public void GetAllPharmacies() {


        try {
            // The dialog is shown before the request starts. It is effectively final so that the
            // observer callbacks can dismiss it.
            ProgressDialog pdialogue = new ProgressDialog(ChoosePharmacy.this);
            pdialogue.setMessage("Fetching pharmacies.. ");
            pdialogue.show();
            // Serialised to {"Latitude":…, "Longitude":…} by a Gson instance built with HTML
            // escaping turned off.
            Hashtable searchRequest = new Hashtable();
            searchRequest.put("Latitude", Latitude);
            searchRequest.put("Longitude", Longitude);

            GsonBuilder builder = new GsonBuilder();
            builder.disableHtmlEscaping();
            Gson gson = builder.create();

            String searchRequestString = gson.toJson(searchRequest);
            // The request runs on the io scheduler and yields a single JSON reply. debounce and
            // distinctUntilChanged let that one item through, and observeOn delivers it on the
            // main thread so that the callbacks can touch views directly.
            Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "GetNearestPharmacies")
                    .addJSONObjectBody(new JSONObject(searchRequestString))
                    .addHeaders("Content-type", "application/json")
                    .build()
                    .getJSONObjectObservable()
                    .subscribeOn(Schedulers.io())
                    .debounce(1300, TimeUnit.MILLISECONDS)
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {

                        }

                        @Override
                        public void onNext(JSONObject response) {
                            String pharmacyResultString = null;
                            PharmacyModel pharmacyModel = null;
                            if (response != null) {
                                try {
                                    pharmacyResultString = response.toString();
                                    // Uses the local Gson instance built above. The status check
                                    // ignores case, so "success" and "SUCCESS" both pass.
                                    pharmacyModel = gson.fromJson(pharmacyResultString, PharmacyModel.class);
                                    if (pharmacyModel.Status.equalsIgnoreCase("Success")) {

                                        // Replaces the previous reply. mainPharmacyList is not
                                        // changed here; it is refreshed once GetAllVoucher calls
                                        // sortByActive with isSearch false.
                                        pinCodeVendorList = pharmacyModel.Response;
                                        if (pinCodeVendorList.size() == 0) {
                                            recyclerView_list_layout.setVisibility(View.GONE);
                                            empty_rel_layout.setVisibility(View.VISIBLE);
                                            tv_noPharmacy.setText(getResources().getString(R.string.nopharmacyFound));
                                        } else {
                                            recyclerView_list_layout.setVisibility(View.VISIBLE);
                                            empty_rel_layout.setVisibility(View.GONE);

                                            // Computes the score and delivery fee for each vendor
                                            // right away. GetAllVoucher recomputes both and adds
                                            // coupon counts before anything is sorted or shown.
                                            for (int i = 0; i < pinCodeVendorList.size(); i++) {
                                                double scale = calculateScale(pinCodeVendorList.get(i));
                                                pinCodeVendorList.get(i).ScaleValue = scale;

                                                double deliveryCharge = calculateDeliveryCost(pinCodeVendorList.get(i));
                                                pinCodeVendorList.get(i).ConvienceCharge = deliveryCharge;
                                            }
                                            // The list is displayed once the coupons have been
                                            // counted into the scores; GetAllVoucher then sorts it.
                                            new GetAllVoucher().execute();

                                        }
                                        if (pdialogue != null) {
                                            pdialogue.dismiss();
                                        }
                                        hidePB();
                                    } else {
                                        hidePB();
                                        if (pdialogue != null) {
                                            pdialogue.dismiss();
                                        }
                                        recyclerView_list_layout.setVisibility(View.GONE);
                                        empty_rel_layout.setVisibility(View.VISIBLE);
                                        tv_noPharmacy.setText(getResources().getString(R.string.nopharmacyFound));
                                        Toast.makeText(getApplicationContext(), "Something went wrong ! Can't save address.", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Stops the pull-to-refresh spinner for every reply.
                            if (swipeContainer != null)
                                swipeContainer.setRefreshing(false);
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (swipeContainer != null)
                                swipeContainer.setRefreshing(false);
                            hidePB();
                            if (pdialogue != null) {
                                pdialogue.dismiss();
                            }
                            Toast.makeText(getApplicationContext(), "Something went wrong ! Can't save address.", Toast.LENGTH_SHORT).show();
                            recyclerView_list_layout.setVisibility(View.GONE);
                            empty_rel_layout.setVisibility(View.VISIBLE);
                            tv_noPharmacy.setText(getResources().getString(R.string.nopharmacyFound));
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
     * Parses a directions JSON string with DirectionsJSONParser into lists of string maps. It
     * returns null when the text is not valid JSON or parsing fails.
     */
    private List<List<HashMap<String, String>>> parserTask(String jsonData) {
        try {
            JSONObject jObject = new JSONObject(jsonData);
            DirectionsJSONParser parser = new DirectionsJSONParser();

            // Starts parsing data
            return parser.parse(jObject);


        } catch (Exception e) {


            e.printStackTrace();
        }
        return null;
    }

    /**
     * In-place sort by ascending Distance (nearest first), then active vendors before inactive
     * ones.
     */
    private void sortByDistance(List<PinCodeUserEntity> pinCodeVendorList) {
        try {
            Collections.sort(pinCodeVendorList, new Comparator<PinCodeUserEntity>() {
                @Override
                public int compare(PinCodeUserEntity pinCodeUserEntity1, PinCodeUserEntity pinCodeUserEntit2) {
                    return (Double.compare(pinCodeUserEntity1.Distance, pinCodeUserEntit2.Distance));

                }
            });

            List<PinCodeUserEntity> activeList = new ArrayList<>();
            List<PinCodeUserEntity> inActiveList = new ArrayList<>();

            for (int i = 0; i < pinCodeVendorList.size(); i++) {
                if (pinCodeVendorList.get(i).IsActive)
                    activeList.add(pinCodeVendorList.get(i));
                else
                    inActiveList.add(pinCodeVendorList.get(i));
            }
            List<PinCodeUserEntity> list = new ArrayList<>();
            list.addAll(activeList);
            list.addAll(inActiveList);
            displayPharmacy(list);
        } catch (Exception e) {
            Log.d("GetAllUserActivities", "Error:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * In-place sort by descending CouponAvailable, the count that GetAllVoucher stores; vendors
     * with more usable coupons come first.
     */
    private void sortByCoupon(List<PinCodeUserEntity> pinCodeVendorList) {
        try {
            Collections.sort(pinCodeVendorList, new Comparator<PinCodeUserEntity>() {
                @Override
                public int compare(PinCodeUserEntity pinCodeUserEntity1, PinCodeUserEntity pinCodeUserEntit2) {
                    return (Double.compare(pinCodeUserEntit2.CouponAvailable, pinCodeUserEntity1.CouponAvailable));

                }
            });

            List<PinCodeUserEntity> activeList = new ArrayList<>();
            List<PinCodeUserEntity> inActiveList = new ArrayList<>();

            for (int i = 0; i < pinCodeVendorList.size(); i++) {
                if (pinCodeVendorList.get(i).IsActive)
                    activeList.add(pinCodeVendorList.get(i));
                else
                    inActiveList.add(pinCodeVendorList.get(i));
            }
            List<PinCodeUserEntity> list = new ArrayList<>();
            list.addAll(activeList);
            list.addAll(inActiveList);
            displayPharmacy(list);
        } catch (Exception e) {
            Log.d("GetAllUserActivities", "Error:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * In-place sort by ascending ConvienceCharge, so vendors whose computed fee is 0.0 come first;
     * then active vendors before inactive ones.
     */
    private void sortByDeliveryFee(List<PinCodeUserEntity> pinCodeVendorList) {
        try {
            Collections.sort(pinCodeVendorList, new Comparator<PinCodeUserEntity>() {
                @Override
                public int compare(PinCodeUserEntity pinCodeUserEntity1, PinCodeUserEntity pinCodeUserEntit2) {
                    return (Double.compare(pinCodeUserEntity1.ConvienceCharge, pinCodeUserEntit2.ConvienceCharge));

                }
            });

            List<PinCodeUserEntity> activeList = new ArrayList<>();
            List<PinCodeUserEntity> inActiveList = new ArrayList<>();

            for (int i = 0; i < pinCodeVendorList.size(); i++) {
                if (pinCodeVendorList.get(i).IsActive)
                    activeList.add(pinCodeVendorList.get(i));
                else
                    inActiveList.add(pinCodeVendorList.get(i));
            }
            List<PinCodeUserEntity> list = new ArrayList<>();
            list.addAll(activeList);
            list.addAll(inActiveList);
            displayPharmacy(list);
        } catch (Exception e) {
            Log.d("GetAllUserActivities", "Error:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Reuses the star_rating layout with its rating part hidden to ask for a pincode. An empty
     * entry shows a field error and keeps the dialog open. Any exception while building the dialog
     * is ignored.
     */
    private void getPincodeDialog() {
        try {

            dialog = new Dialog(ChoosePharmacy.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.star_rating);
            dialog.setCanceledOnTouchOutside(false);

            final RelativeLayout fullLayout = dialog.findViewById(R.id.fullLayout);
            fullLayout.setVisibility(View.GONE);
            final RelativeLayout relPincode = dialog.findViewById(R.id.relative_pincode);
            final TextView submitPincode = dialog.findViewById(R.id.submit_pincode);
            final EditText pincode = dialog.findViewById(R.id.pincode);
            relPincode.setVisibility(View.VISIBLE);
            submitPincode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View vi) {


                    getpinCode = pincode.getText().toString();
                    if (getpinCode.length() > 0) {
                        // The search below still uses Latitude and Longitude. The new pincode
                        // reaches PharmacyCustomAdapter the next time DisplayListSynch builds it.
                        googlePinCode = getpinCode;


                        GetAllPharmacies();
                        UserKeyDetails userKeyDetails1 = new UserKeyDetails();
                        userKeyDetails1.setUserid(userKeyDetails.getUserid());
                        userKeyDetails1.setPinCode(getpinCode);
                        // Saves the pincode against the current user id in the local database.
                        BookMEDSDBHelper sqLiteHelper = new BookMEDSDBHelper(ChoosePharmacy.this);
                        sqLiteHelper.addUpdateUserDetails(userKeyDetails1);
                        dialog.cancel();


                    } else {
                        pincode.setError("Enter your pincode");
                    }

                }
            });
            dialog.show();

        } catch (Exception e) {

        }

    }

    /**
     * Inflates the sort menu and keeps references to its items so that their tick icons can be
     * switched later.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.choose_pharmacy, menu);


        this.action_rating = menu.findItem(R.id.action_rating);
        this.action_discount = menu.findItem(R.id.action_discount);
        this.action_distance = menu.findItem(R.id.action_distance);
        this.action_coupon = menu.findItem(R.id.action_coupon);
        this.action_delivery_fee = menu.findItem(R.id.action_delivery_fee);
        this.action_settings = menu.findItem(R.id.action_settings);

        return true;
    }


    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each sort entry shows the tick icon on itself and a transparent icon on the other four.
        // All sort entries work on pinCodeVendorList, the last server reply, not on the filtered
        // search results.
        switch (id) {

            case R.id.action_rating:
                sortByRating(pinCodeVendorList);
                this.action_rating.setIcon(R.drawable.ic_tick_color_24dp);
                this.action_discount.setIcon(R.drawable.ic_tick_color_transparent);
                this.action_distance.setIcon(R.drawable.ic_tick_color_transparent);
                this.action_coupon.setIcon(R.drawable.ic_tick_color_transparent);
                this.action_delivery_fee.setIcon(R.drawable.ic_tick_color_transparent);
                return true;
            case R.id.action_discount:
                this.action_rating.setIcon(R.drawable.ic_tick_color_transparent);
                this.action_discount.setIcon(R.drawable.ic_tick_color_24dp);
                this.action_distance.setIcon(R.drawable.ic_tick_color_transparent);
                this.action_coupon.setIcon(R.drawable.ic_tick_color_transparent);
                this.action_delivery_fee.setIcon(R.drawable.ic_tick_color_transparent);
                sortByDiscount(pinCodeVendorList);
                return true;
            case R.id.action_distance:
                this.action_rating.setIcon(R.drawable.ic_tick_color_transparent);
                this.action_discount.setIcon(R.drawable.ic_tick_color_transparent);
                this.action_distance.setIcon(R.drawable.ic_tick_color_24dp);
                this.action_coupon.setIcon(R.drawable.ic_tick_color_transparent);
                this.action_delivery_fee.setIcon(R.drawable.ic_tick_color_transparent);
                sortByDistance(pinCodeVendorList);
                return true;
            case R.id.action_coupon:
                this.action_rating.setIcon(R.drawable.ic_tick_color_transparent);
                this.action_discount.setIcon(R.drawable.ic_tick_color_transparent);
                this.action_distance.setIcon(R.drawable.ic_tick_color_transparent);
                this.action_coupon.setIcon(R.drawable.ic_tick_color_24dp);
                this.action_delivery_fee.setIcon(R.drawable.ic_tick_color_transparent);
                sortByCoupon(pinCodeVendorList);
                return true;
            case R.id.action_delivery_fee:
                this.action_rating.setIcon(R.drawable.ic_tick_color_transparent);
                this.action_discount.setIcon(R.drawable.ic_tick_color_transparent);
                this.action_distance.setIcon(R.drawable.ic_tick_color_transparent);
                this.action_coupon.setIcon(R.drawable.ic_tick_color_transparent);
                this.action_delivery_fee.setIcon(R.drawable.ic_tick_color_24dp);
                sortByDeliveryFee(pinCodeVendorList);
                return true;
            // The toolbar's up arrow goes through the same navigation as the hardware back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Callback set by setCustomButtonListner; the place-order tap passes it the row position
     * stored by OpenBottomSheet.
     */
    public interface customButtonListener {

        public void onButtonClickListner(int position);
    }

    /**
     * Starts the previous screen explicitly, with a reverse slide animation, instead of calling
     * super. The order context goes back as extras so that the target screen can rebuild its
     * state.
     */
    @Override
    public void onBackPressed() {

        if (!getIsRefillOrder) {
            Intent intent;

            // A cart flow that did not come from the pharmacy-list entry goes back to CartDetails;
            // every other non-refill case goes to HomeScreen.
            if (isCartDetails && !ShowPharmacyList) {
                intent = new Intent(this, CartDetails.class);
            } else {

                intent = new Intent(this, HomeScreen.class);
            }

            intent.putExtra("ownerGuid", ownerGuid);

            // With no orderId, the ActivityGuid from activityJson is sent instead. When both are
            // missing, no OrderId extra is added.
            if (orderId != null && !orderId.equalsIgnoreCase("")) {
                intent.putExtra("OrderId", orderId);
            } else {
                if (activityJson != null) {
                    ActivityEntity orderEntity = gson.fromJson(activityJson, ActivityEntity.class);
                    intent.putExtra("OrderId", orderEntity.ActivityGuid);
                }
            }

            intent.putExtra("IsFromHomeScreen", IsFromHomeScreen);
            intent.putExtra("OldOrderId", previousOrderId);
            intent.putExtra("IsRefillOrder", getIsRefillOrder);
            intent.putExtra("ownerName", ownerName);
            intent.putExtra("FilePath", filePath);
            intent.putExtra("IsFromUploadPresActivtiy", isFromUploadPresActivity);
            intent.putExtra("PrescriptionDetails", prescriptionDetails);

            intent.putExtra("IsRefillOrder", getIsRefillOrder);
            intent.putExtra("isCartDetails", isCartDetails);
            intent.putExtra("doctorName", doctorName);
            intent.putExtra("patientName", patientName);
            intent.putExtra("isPrescriptive", isPrescriptive);
            intent.putExtra("MedicineJson", medicineJson);
            intent.putExtra("medicineQuantity", medicineQuantity);
            Bundle bndlanimation =
                    ActivityOptions.makeCustomAnimation(this, R.anim.back_swipe2, R.anim.back_swipe1).toBundle();
            startActivity(intent, bndlanimation);
        } else {
            // OrderGuid ends up holding orderId, because the second putExtra under the same key
            // replaces the first.
            Intent intent = new Intent(this, OrderDetailsConsumer.class);
            intent.putExtra("OrderGuid", previousOrderId);
            intent.putExtra("OrderGuid", orderId);
            Bundle bndlanimation =
                    ActivityOptions.makeCustomAnimation(this, R.anim.back_swipe2, R.anim.back_swipe1).toBundle();
            startActivity(intent, bndlanimation);
        }

    }

    /**
     * Stores the order context passed in, then asks whether to reuse the existing prescription or
     * take a new one. Reusing it opens OrderConfirmation only when imagePath is non-null;
     * otherwise the choice does nothing. Taking a new one hands the order id to
     * MedicineMainActivity.ShowOptions.
     */
    public void ShowExistingOptions(String activityJson, String vendorJson, String imagePath, String medicineJson,
                                    String medicineQuantity, String orderId, String ownerGuid,
                                    String ownerName, boolean isfromUploadPresActivtiy,
                                    String prescriptionDetails, String doctorName,
                                    String patientName, boolean iscartDetails,
                                    boolean isPrescriptive, boolean getIsRefillOrder) {

        this.activityJson = activityJson;
        this.vendorJson = vendorJson;
        this.imagePath = imagePath;
        this.medicineJson = medicineJson;
        this.medicineQuantity = medicineQuantity;
        this.orderId = orderId;
        this.ownerGuid = ownerGuid;
        this.ownerName = ownerName;
        this.isPrescriptive = isPrescriptive;
        this.isFromUploadPresActivity = isfromUploadPresActivtiy;
        this.prescriptionDetails = prescriptionDetails;
        this.doctorName = doctorName;
        this.patientName = patientName;
        this.isCartDetails = iscartDetails;
        this.getIsRefillOrder = getIsRefillOrder;
        final CharSequence[] items = {"Using existing prescription", "Take new prescription"};

        AlertDialog.Builder builder = new AlertDialog.Builder(ChoosePharmacy.this);
        builder.setCancelable(true);
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    existingPrescription = true;

                    if (ChoosePharmacy.this.imagePath != null) {

                        Intent intent = new Intent(ChoosePharmacy.this, OrderConfirmation.class);
                        intent.putExtra(getString(R.string.activityJson), ChoosePharmacy.this.activityJson);
                        intent.putExtra("vendorJson", ChoosePharmacy.this.vendorJson);
                        intent.putExtra("ownerGuid", ChoosePharmacy.this.ownerGuid);
                        intent.putExtra("ownerName", ChoosePharmacy.this.ownerName);
                        intent.putExtra("FilePath", ChoosePharmacy.this.imagePath);
                        intent.putExtra("isCartDetails", isCartDetails);
                        intent.putExtra("IsRefillOrder", ChoosePharmacy.this.getIsRefillOrder);
                        intent.putExtra("orientation", "0");
                        intent.putExtra("from", 89);
                        intent.putExtra("OrderId", ChoosePharmacy.this.orderId);
                        intent.putExtra("MedicineJson", ChoosePharmacy.this.medicineJson);
                        intent.putExtra("medicineQuantity", ChoosePharmacy.this.medicineQuantity);
                        intent.putExtra("IsFromUploadPresActivtiy", ChoosePharmacy.this.isFromUploadPresActivity);
                        intent.putExtra("PrescriptionDetails", ChoosePharmacy.this.prescriptionDetails);
                        intent.putExtra("MedicineDetailListJson", ChoosePharmacy.this.medicineDetailListJson);
                        intent.putExtra("isPrescriptive", ChoosePharmacy.this.isPrescriptive);
                        intent.putExtra("doctorName", ChoosePharmacy.this.doctorName);
                        intent.putExtra("patientName", ChoosePharmacy.this.patientName);

                        Bundle bndlanimation =
                                ActivityOptions.makeCustomAnimation(ChoosePharmacy.this, R.anim.next_swipe2, R.anim.next_swipe1).toBundle();
                        startActivity(intent, bndlanimation);
                    }
                } else if (which == 1) {
                    mainActivity.ShowOptions(ChoosePharmacy.this, ChoosePharmacy.this.orderId, true);
                }
            }
        });
        alert = builder.create();
        alert.show();

    }

    /**
     * Forwards permission results to both the local picker and the shared one in
     * MedicineMainActivity. Each forward has its own try, so a failure in the first (for example,
     * the local picker still being null) does not block the second.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        try {
            pickMediaActivity.activityPermissionsResult(ChoosePharmacy.this, requestCode, permissions, grantResults);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            MedicineMainActivity.pickMediaActivity.activityPermissionsResult(ChoosePharmacy.this, requestCode, permissions, grantResults);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Broadcasts a media-scan request for currentImageUri so that a captured photo is indexed by
     * the media store.
     */
    private void galleryAddPic() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(currentImageUri);
        sendBroadcast(mediaScanIntent);
    }

    /**
     * Only RESULT_OK is handled. A gallery pick resolves the file path, and a camera capture uses
     * mCurrentPhotoPath or the URI kept in preferences; both reload the order fields from
     * preferences. Any successful result, including request codes with no branch, then opens
     * OrderConfirmation with whatever imagePath holds. This also happens after a caught error.
     */
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_FILE_GALLERY) {
                try {
                    selectedImageUri = data.getData();
                    this.imagePath = getRealPathFromURI(selectedImageUri);
                    app_preference = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                    // Replaces the order fields with the copies kept in preferences, so the extras
                    // forwarded below come from storage, not from the launching intent.
                    getPreferenceData();

                } catch (Exception e) {
                    Toast.makeText(ChoosePharmacy.this, getResources().getString(R.string.internal_error), Toast.LENGTH_LONG).show();
                } catch (OutOfMemoryError e) {
                    Toast.makeText(ChoosePharmacy.this, "Out of memory", Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == SELECT_FILE_CAMERA) {
                try {

                    app_preference = getSharedPreferences(MyPREFERENCES,
                            Context.MODE_PRIVATE);
                    // Defaults to "" when no URI was stored. The path taken from it below is then
                    // empty unless mCurrentPhotoPath is set.
                    String tempUri = app_preference.getString("currentImageUri", "");
                    getPreferenceData();


                    currentImageUri = Uri.parse(tempUri);
                    galleryAddPic();
                    if (this.mCurrentPhotoPath == null) {

                        this.imagePath = currentImageUri.getPath();
                    } else {
                        this.imagePath = mCurrentPhotoPath;
                    }

                } catch (Exception e) {
                    Toast.makeText(ChoosePharmacy.this, getResources().getString(R.string.internal_error), Toast.LENGTH_LONG).show();
                } catch (OutOfMemoryError e) {
                    Toast.makeText(ChoosePharmacy.this, "Out of memory", Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == MedicineMainActivity.FILR_UPLOAD_LATER) {

            }

            Intent intent = new Intent(ChoosePharmacy.this, OrderConfirmation.class);
            intent.putExtra(getString(R.string.activityJson), activityJson);
            intent.putExtra("vendorJson", vendorJson);
            intent.putExtra("ownerGuid", ownerGuid);
            intent.putExtra("ownerName", ownerName);
            intent.putExtra("FilePath", imagePath);
            intent.putExtra("isCartDetails", isCartDetails);
            intent.putExtra("IsRefillOrder", getIsRefillOrder);
            intent.putExtra("orientation", "0");
            intent.putExtra("from", 89);
            intent.putExtra("OrderId", orderId);
            intent.putExtra("MedicineJson", medicineJson);
            intent.putExtra("medicineQuantity", medicineQuantity);
            intent.putExtra("IsFromUploadPresActivtiy", isFromUploadPresActivity);
            intent.putExtra("PrescriptionDetails", prescriptionDetails);
            intent.putExtra("MedicineDetailListJson", medicineDetailListJson);
            intent.putExtra("isPrescriptive", isPrescriptive);
            intent.putExtra("doctorName", doctorName);
            intent.putExtra("patientName", patientName);
            intent.putExtra("ShowPharmacyList", ShowPharmacyList);

            Bundle bndlanimation =
                    ActivityOptions.makeCustomAnimation(ChoosePharmacy.this, R.anim.next_swipe2, R.anim.next_swipe1).toBundle();
            startActivity(intent, bndlanimation);
        }

    }

    /**
     * Binds a list to the ListView. The background step does no work of its own: it posts the
     * binding to the UI thread, and onPostExecute hides the progress bar.
     */
    public class DisplayListSynch extends AsyncTask<Void, Void, Void> {

        List<PinCodeUserEntity> pinCodeVendorList;

        DisplayListSynch(List<PinCodeUserEntity> pinCodeVendorList) {
            this.pinCodeVendorList = pinCodeVendorList;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... voids) {


            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (pinCodeVendorList.size() > 0) {
                            // A new adapter is built for every display and receives the whole
                            // order context, so any field added to the context must also be added
                            // to this constructor call.
                            pharmacyCustomAdapter = new PharmacyCustomAdapter(ChoosePharmacy.this, pinCodeVendorList, prescriptionId, medicineJson, isCartDetails, orderId, medicineQuantity, ownerGuid,
                                    ownerName, filePath, isFromUploadPresActivity, prescriptionDetails, currentDeviceLocation, selectedLocation, medicineDetailListJson, previousOrderId, getIsRefillOrder, doctorName, patientName, googlePinCode, isPrescriptive, OnlyAddVendor, OrderEntity, priceTotal, ShowPharmacyList, ChangeAddress);
                            pharmacyList.setAdapter(pharmacyCustomAdapter);
                            pharmacyCustomAdapter.notifyDataSetChanged();
                            recyclerView_list_layout.setVisibility(View.VISIBLE);
                            empty_rel_layout.setVisibility(View.GONE);
                        } else {
                            recyclerView_list_layout.setVisibility(View.GONE);
                            empty_rel_layout.setVisibility(View.VISIBLE);
                            tv_noPharmacy.setText(getResources().getString(R.string.nopharmacyFound));
                            hidePB();
                        }
                        gotPharmacyList = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        hidePB();
                    }
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            hidePB();
        }
    }

    /**
     * Older request path that posts the user id, salt, coordinates and login type to the
     * "pharmacysearch" endpoint. It then hands a non-empty reply straight to GetAllVoucher for
     * scoring and sorting.
     */
    public class GetAllPharmacies extends AsyncTask<String, String, String> {
        String json;
        PinCodeBasedVendorListRequest request;

        @Override
        protected void onPreExecute() {
            showPB();
            request = new PinCodeBasedVendorListRequest();
            request.CustomerId = userKeyDetails.getUserid();
            request.PasswordSalt = userKeyDetails.getPasswordSalt();
            request.APIFor = "GPSPharmacySearch";
            request.Latitude = Latitude;
            request.Longitude = Longitude;
            request.LoginType = loginType;


            GsonBuilder builder = new GsonBuilder();
            builder.disableHtmlEscaping();
            // Assigns the activity's gson field, not a local variable, so later parsing in this
            // class (for example, onBackPressed) uses this non-escaping instance.
            gson = builder.create();
            json = gson.toJson(request);
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            // Stays "" on a non-200 status or any exception; onPostExecute treats "" as "no
            // pharmacies". Lines are joined without separators, which is enough for JSON.
            String jsonData = "";
            URL url;
            String line;
            HttpURLConnection urlConnection;
            OutputStream os;
            BufferedReader reader;
            BufferedWriter writer;
            try {
                url = new URL(MedicineMainActivity.TEST_API + "pharmacysearch");
                urlConnection = (HttpURLConnection) url.openConnection();
                // Each request waits at most 15 seconds to connect and 15 seconds between reads.
                urlConnection.setReadTimeout(15000 /* milliseconds */);
                urlConnection.setConnectTimeout(15000 /* milliseconds */);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                os = urlConnection.getOutputStream();
                writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(json);
                writer.flush();
                writer.close();
                os.close();
                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    while ((line = reader.readLine()) != null) //Read till there is something available
                    {
                        jsonData += line;     //Read and save line by line
                    }

                }
            } catch (Exception exception) {
                Log.d("GetPinCode", "Error:" + exception.getMessage());
                exception.printStackTrace();
            }
            return jsonData;
        }

        @Override
        protected void onPostExecute(final String s) {

            PharmacyModel pharmacyModel = null;
            try {
                // Cleared before parsing, so search finds nothing until SortByActiveSynch stores
                // the new sorted list.
                mainPharmacyList = new ArrayList<>();
                if (s != null) {
                    if (!s.equalsIgnoreCase("")) {

                        pharmacyModel = gson.fromJson(s, PharmacyModel.class);

                        pinCodeVendorList = pharmacyModel.Response;
                        if (pinCodeVendorList.size() == 0) {
                            recyclerView_list_layout.setVisibility(View.GONE);
                            empty_rel_layout.setVisibility(View.VISIBLE);
                            tv_noPharmacy.setText(getResources().getString(R.string.nopharmacyFound));
                            hidePB();
                        } else {
                            recyclerView_list_layout.setVisibility(View.VISIBLE);
                            empty_rel_layout.setVisibility(View.GONE);
                            new GetAllVoucher().execute();
                        }
                    } else {
                        recyclerView_list_layout.setVisibility(View.GONE);
                        empty_rel_layout.setVisibility(View.VISIBLE);
                        tv_noPharmacy.setText(getResources().getString(R.string.nopharmacyFound));
                        hidePB();
                    }
                } else {
                    recyclerView_list_layout.setVisibility(View.GONE);
                    empty_rel_layout.setVisibility(View.VISIBLE);
                    tv_noPharmacy.setText(getResources().getString(R.string.nopharmacyFound));
                    hidePB();
                }

                if (swipeContainer != null)
                    swipeContainer.setRefreshing(false);
            } catch (Exception e) {

                Log.d("GetAllUserActivities", "Error:" + e.getMessage());
                hidePB();
                e.printStackTrace();

            }
        }
    }

    /**
     * Turns a picked content URI into a file-system path, or returns "" when it cannot resolve one
     * or the query finds no row. Document URIs from external storage, downloads and media
     * providers each need their own mapping, and any other URI is queried for its DATA column
     * directly.
     */
    private String getRealPathFromURI(Uri uri) {
        String realPath = "";
        try {
            int sdk = Build.VERSION.SDK_INT;
            String[] column = {MediaStore.Images.Media.DATA};
            boolean isKitKat = sdk >= Build.VERSION_CODES.KITKAT;
            String selection = null;
            String[] selectionArgs = null;
            if (isKitKat && DocumentsContract.isDocumentUri(this, uri)) {
                if (isExternalStorageDocument(uri)) {
                    final String docId = DocumentsContract.getDocumentId(uri);
                    final String[] split = docId.split(":");
                    // A document id such as "primary:DCIM/a.jpg" becomes the external storage
                    // directory followed by "/DCIM/a.jpg". A volume other than "primary" is joined
                    // to the path from SECONDARY_STORAGE, or from EXTERNAL_SDCARD_STORAGE when the
                    // first variable is empty.
                    final String type = split[0];

                    if ("primary".equalsIgnoreCase(type)) {
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                    } else {
                        String SDcardpath = System.getenv("SECONDARY_STORAGE");
                        if (SDcardpath == null || SDcardpath.length() == 0)
                            SDcardpath = System.getenv("EXTERNAL_SDCARD_STORAGE");
                        return SDcardpath + "/" + split[1];
                    }
                } else if (isDownloadsDocument(uri)) {
                    final String id = DocumentsContract.getDocumentId(uri);
                    final String[] split = id.split(":");
                    final String type = split[0];
                    // A "raw:" id already holds a file path; everything after the first colon is
                    // returned as is.
                    if ("raw".equalsIgnoreCase(type))
                        return id.substring(id.indexOf(':') + 1);
                    // Other ids with a colon take the number after the colon as a row id in the
                    // external Files collection. Ids without a colon are row ids in public
                    // downloads. A non-numeric id throws, and the outer catch returns "".
                    final Uri contentUri = id.contains(":")
                            ? ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"),
                                    Long.valueOf(id.substring(id.indexOf(':') + 1)))
                            : ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));

                    final Cursor cursor = getContentResolver().query(contentUri, column, selection, selectionArgs, null);
                    final int column_index = cursor.getColumnIndex(column[0]);

                    if (cursor.moveToFirst()) {
                        realPath = cursor.getString(column_index);
                    }
                    cursor.close();
                } else if (isMediaDocument(uri)) {
                    final String docId = DocumentsContract.getDocumentId(uri);
                    final String[] split = docId.split(":");
                    final String type = split[0];

                    Uri contentUri = null;
                    // The id prefix picks the media collection, for example "image:45" queries
                    // images with _id 45. A prefix that is not image, video or audio leaves
                    // contentUri null, and that query throws into the catch.
                    if ("image".equals(type)) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(type)) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(type)) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }

                    final String selection_1 = "_id=?";
                    final String[] selectionArgs_1 = new String[]{split[1]};

                    final Cursor cursor = getContentResolver().query(contentUri, column, selection_1, selectionArgs_1, null);
                    final int column_index = cursor.getColumnIndex(column[0]);

                    if (cursor.moveToFirst()) {
                        realPath = cursor.getString(column_index);
                    }
                    cursor.close();
                }
            } else {
                Cursor cursor = getContentResolver().query(uri, column, selection, selectionArgs, null);
                int column_index = cursor.getColumnIndex(column[0]);

                if (cursor.moveToFirst()) {
                    realPath = cursor.getString(column_index);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return realPath;
    }

    /**
     * The three helpers below match a document URI's authority against the platform's external
     * storage, downloads and media document providers.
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
     * Reloads the order fields from preferences. A missing string key reads as null and a missing
     * boolean as false. The keys are not spelled like the fields (for example "isCartDetail" and
     * "getIsRefillorder"), so a key written under another spelling reads as its default.
     */
    private void getPreferenceData() {
        activityJson = app_preference.getString(("activityJson"), null);
        vendorJson = app_preference.getString(("vendorJson"), null);
        this.medicineJson = app_preference.getString(("medicineJson"), null);
        medicineQuantity = app_preference.getString(("medicineQuantity"), null);

        this.orderId = app_preference.getString(("orderId"), null);
        this.ownerGuid = app_preference.getString(("ownerGuid"), null);
        this.ownerName = app_preference.getString(("ownerName"), null);
        isFromUploadPresActivity = app_preference.getBoolean("isFromUploadPresActivity", false);

        prescriptionDetails = app_preference.getString(("prescriptionDetails"), null);
        doctorName = app_preference.getString(("doctorName"), null);
        patientName = app_preference.getString(("patientName"), null);
        isCartDetails = app_preference.getBoolean("isCartDetail", false);
        getIsRefillOrder = app_preference.getBoolean("getIsRefillorder", false);
        isPrescriptive = app_preference.getBoolean("IsPrescriptive", false);
    }

    /**
     * Adds getActualPrice of each cart item's Price once when its Quantity is above zero; the
     * quantity only decides whether the item is counted. For example, items (Price "120", Quantity
     * "2") and (Price "80", Quantity "0") give getActualPrice("120"). An empty cart marks the
     * order as a prescription upload and returns 0. A parse failure returns the sum reached so
     * far.
     */
    private double getTotalPrice(String orderId) {
        double total = 0.0;
        int quantity = 0;
        try {

            medicineList = mainActivity.getAllCartMedicine(getApplicationContext());
            if (medicineList.size() > 0) {
                total = 0.0;
                for (int i = 0; i < medicineList.size(); i++) {
                    quantity = 0;
                    if (medicineList.get(i).Quantity != null)
                        quantity = Integer.valueOf(medicineList.get(i).Quantity);
                    if (medicineList.get(i).Price != null && quantity > 0) {
                        total = total + mainActivity.getActualPrice(this, medicineList.get(i).Price);
                    }
                }
            } else {
                isFromUploadPresActivity = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return total;
    }

    /**
     * Returns the body of the given map URL through MedicineMainActivity.ReadMapUrl, or null when
     * the read fails.
     */
    private String DownloadTask(String url) {

        String data = null;
        try {

            data = mainActivity.ReadMapUrl(url);
        } catch (Exception e) {
            Log.d("Background Task", e.toString());
        }
        return data;
    }

    /**
     * Runs the score sort in the background. isSearch true keeps mainPharmacyList unchanged so
     * that a filter result does not replace the full list.
     */
    private void sortByActive(List<PinCodeUserEntity> pinCodeVendorList, boolean isSearch) {

        new SortByActiveSynch(pinCodeVendorList, isSearch).execute();
    }

    /**
     * Sorts the given list in place by descending ScaleValue, then builds a new list with active
     * vendors ahead of inactive ones. A non-search result becomes mainPharmacyList, and
     * onPostExecute displays the result.
     */
    public class SortByActiveSynch extends AsyncTask<Void, Void, List<PinCodeUserEntity>> {

        List<PinCodeUserEntity> list;
        boolean isSearch;

        SortByActiveSynch(List<PinCodeUserEntity> list, boolean isSearch) {
            this.list = list;
            this.isSearch = isSearch;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<PinCodeUserEntity> doInBackground(Void... voids) {

            gotPharmacyList = true;

            Comparator<PinCodeUserEntity> scaleComparator = new Comparator<PinCodeUserEntity>() {
                public int compare(PinCodeUserEntity vendor1, PinCodeUserEntity vendor2) {
                    return Double.compare(vendor2.ScaleValue, vendor1.ScaleValue);
                }
            };
            // Sorts the caller's list object itself, so pinCodeVendorList or the filtered list
            // ends up in score order as well.
            Collections.sort(list, scaleComparator);

            List<PinCodeUserEntity> activeList = new ArrayList<>();
            List<PinCodeUserEntity> inActiveList = new ArrayList<>();

            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).IsActive)
                    activeList.add(list.get(i));
                else
                    inActiveList.add(list.get(i));
            }
            // This local list shadows the field of the same name and holds the active-first
            // result.
            List<PinCodeUserEntity> list = new ArrayList<>();
            list.addAll(activeList);
            list.addAll(inActiveList);
            if (!isSearch)
                mainPharmacyList = list;
            return list;
        }

        @Override
        protected void onPostExecute(List<PinCodeUserEntity> list) {
            displayPharmacy(list);
        }
    }

    /**
     * Score = Rating − Distance/10 + the digits of Discount, minus DeliveryCost when 0 <
     * priceTotal < MinOrder. For example, Rating 4.0, Distance 10 and "15% off" give 4.0 − 1 + 15
     * = 18.0. With priceTotal 300, MinOrder "500" and DeliveryCost "40", the score becomes −22.0.
     * A parse failure returns the part already summed.
     */
    private double calculateScale(PinCodeUserEntity pinCodeVendor) {
        double scale = 0.0;
        try {
            scale = pinCodeVendor.Rating;
            scale = scale - (pinCodeVendor.Distance * 5 / 50);
            if (!StringUtils.isBlank(pinCodeVendor.Discount)) {
                scale = scale + Integer.valueOf(pinCodeVendor.Discount.replaceAll("[^0-9]", ""));
            }
            if (priceTotal > 0.0 && !StringUtils.isBlank(pinCodeVendor.MinOrder)) {
                if (priceTotal < Double.parseDouble(pinCodeVendor.MinOrder)) {
                    if (!StringUtils.isBlank(pinCodeVendor.DeliveryCost)) {
                        scale = scale - Double.parseDouble(pinCodeVendor.DeliveryCost);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return scale;
    }

    /**
     * Returns DeliveryCost only when the cart total is above zero but below the vendor's MinOrder;
     * otherwise it returns 0.0. For example, with MinOrder "500" and DeliveryCost "40", a total of
     * 300 gives 40.0, while totals of 600 or 0 give 0.0.
     */
    private double calculateDeliveryCost(PinCodeUserEntity pinCodeVendor) {

        double deliverCost = 0.0;
        try {

            if (priceTotal > 0.0 && !StringUtils.isBlank(pinCodeVendor.MinOrder)) {
                if (priceTotal < Double.parseDouble(pinCodeVendor.MinOrder)) {
                    if (!StringUtils.isBlank(pinCodeVendor.DeliveryCost)) {
                        deliverCost = Double.parseDouble(pinCodeVendor.DeliveryCost);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return deliverCost;
    }


    /**
     * Fetches the customer's coupons for the current coordinates and folds them into each vendor's
     * score. A blank reply, a failed status or an empty discount list still scores and sorts the
     * vendors without coupons, so the list is always shown once the reply has been parsed.
     */
    private class GetAllVoucher extends AsyncTask<String, String, String> {
        String json;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


            PinCodeBasedVendorListRequest request = new PinCodeBasedVendorListRequest();
            request.CustomerId = userKeyDetails.getUserid();
            request.PasswordSalt = userKeyDetails.getPasswordSalt();
            request.Latitude = Latitude;
            request.Longitude = Longitude;
            request.LoginType = loginType;


            GsonBuilder builder = new GsonBuilder();
            builder.disableHtmlEscaping();
            // Replaces the activity's gson field with a non-escaping instance, as GetAllPharmacies
            // does.
            gson = builder.create();
            json = gson.toJson(request);

        }

        @Override
        protected String doInBackground(String... params) {
            String jsonData = "";
            URL url;
            String line;
            HttpURLConnection urlConnection;
            OutputStream os;
            BufferedReader reader;
            BufferedWriter writer;
            try {
                url = new URL(MedicineMainActivity.TEST_API + "Discount/GetCustomerCoupons");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setReadTimeout(15000 /* milliseconds */);
                urlConnection.setConnectTimeout(15000 /* milliseconds */);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                os = urlConnection.getOutputStream();
                writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(json);
                writer.flush();
                writer.close();
                os.close();
                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    while ((line = reader.readLine()) != null) //Read till there is something available
                    {
                        jsonData += line;     //Read and save line by line
                    }

                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return jsonData;
        }

        @Override
        protected void onPostExecute(final String s) {
            super.onPostExecute(s);
            try {
                CouponCodeEntity couponCodeEntity = null;

                Gson gson = new Gson();

                boolean isSuccess = false;

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String status = jsonObject.getString("Status");
                    // isSuccess stays false when the body is not JSON, has no "Status", or has any
                    // status other than "Success" (case ignored).
                    isSuccess = StringUtils.isBlank(status) || !status.equalsIgnoreCase("Success") ? false : true;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (StringUtils.isBlank(s) || !isSuccess) {
                    for (int i = 0; i < pinCodeVendorList.size(); i++) {
                        double scale = calculateScale(pinCodeVendorList.get(i));
                        pinCodeVendorList.get(i).ScaleValue = scale;
                        double deliveryCharge = calculateDeliveryCost(pinCodeVendorList.get(i));
                        pinCodeVendorList.get(i).ConvienceCharge = deliveryCharge;

                    }
                    sortByActive(pinCodeVendorList, false);
                } else {
                    couponCodeEntity = new CouponCodeEntity();
                    try {
                        couponCodeEntity = gson.fromJson(s, CouponCodeEntity.class);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    CouponList = couponCodeEntity.Response.Discounts;


                    if (CouponList.size() > 0) {
                        for (int i = 0; i < pinCodeVendorList.size(); i++) {

                            double scale = calculateScale(pinCodeVendorList.get(i));
                            String vendorId = pinCodeVendorList.get(i).Id;

                            boolean pharcyIdPresent = false;
                            int coupon = 0;

                            // A coupon with an empty PharmacyList applies to every vendor.
                            // Otherwise the vendor's Id must equal one of the coupon's PharmacyId
                            // values, ignoring case. calculateCoupon then decides whether the
                            // coupon can be used with the current cart.
                            for (int j = 0; j < CouponList.size(); j++) {


                                if (CouponList.get(j).PharmacyList.size() > 0) {
                                    for (int k = 0; k < CouponList.get(j).PharmacyList.size(); k++) {
                                        CouponCodeEntity.PharcyId pharcyId = CouponList.get(j).PharmacyList.get(k);
                                        pharcyIdPresent = false;
                                        if (vendorId.equalsIgnoreCase(CouponList.get(j).PharmacyList.get(k).PharmacyId)) {
                                            pharcyIdPresent = true;
                                            break;
                                        }
                                    }
                                } else {
                                    pharcyIdPresent = true;
                                }

                                if (pharcyIdPresent) {

                                    if (calculateCoupon(CouponList.get(j), i)) {
                                        coupon = coupon + 1;
                                    }
                                }

                                // Written on every pass of the coupon loop, so after the last
                                // coupon these fields hold the final count. For example, a base
                                // score of 3.0 with two usable coupons out of three gives
                                // ScaleValue 5.0 and CouponAvailable 2.
                                pinCodeVendorList.get(i).ScaleValue = coupon + scale;
                                pinCodeVendorList.get(i).CouponAvailable = coupon;
                                double deliveryCharge = calculateDeliveryCost(pinCodeVendorList.get(i));
                                pinCodeVendorList.get(i).ConvienceCharge = deliveryCharge;
                            }


                        }
                        sortByActive(pinCodeVendorList, false);
                    } else {
                        for (int i = 0; i < pinCodeVendorList.size(); i++) {

                            double scale = calculateScale(pinCodeVendorList.get(i));

                            pinCodeVendorList.get(i).ScaleValue = scale;
                            double deliveryCharge = calculateDeliveryCost(pinCodeVendorList.get(i));
                            pinCodeVendorList.get(i).ConvienceCharge = deliveryCharge;
                        }
                        sortByActive(pinCodeVendorList, false);
                    }

                }
            } catch (Exception e) {
                hidePB();
                e.printStackTrace();
            }
        }
    }

    /**
     * Decides by DiscountTypeId whether a coupon can be used for the vendor at pharmacyIndex with
     * the current cart, and returns false for any type id not handled here. An unparseable numeric
     * string throws out to GetAllVoucher.onPostExecute, whose catch hides the progress bar without
     * sorting.
     */
    private boolean calculateCoupon(CouponCodeEntity couponCodeEntity, int pharmacyIndex) {


        boolean couponAvailable = false;
        String discoutDel = couponCodeEntity.DiscountDetails;


        if (couponCodeEntity.DiscountTypeId == 1) {

            // Type 1 (order total): usable with no MinOrderTotal, with an empty cart total, or
            // when priceTotal is strictly above the minimum. For example, with MinOrderTotal
            // "499", a total of 499 fails and 500 passes.
            if (!StringUtils.isBlank(couponCodeEntity.MinOrderTotal)) {

                if (priceTotal > 0.0) {
                    if (priceTotal > Double.valueOf(couponCodeEntity.MinOrderTotal)) {

                        couponAvailable = true;
                    }
                } else {
                    couponAvailable = true;
                }
            } else {
                couponAvailable = true;
            }

        } else if (couponCodeEntity.DiscountTypeId == 6 || couponCodeEntity.DiscountTypeId == 5 || couponCodeEntity.DiscountTypeId == 2) {
            // Types 2, 5 and 6 are usable when any cart medicine matches the coupon's product,
            // category or manufacturer lists.
            for (int i = 0; i < medicineList.size(); i++) {
                CouponRequestEntity couponRequest = new CouponRequestEntity();
                couponRequest.ProductId = medicineList.get(i).Id;
                if (checkIfCouponIsApplied(couponCodeEntity, couponRequest.ProductId)) {
                    couponAvailable = true;

                }
            }

        } else if (couponCodeEntity.DiscountTypeId == 25) {
            // Type 25 is delivery-based. When the vendor has a positive MinOrder, the coupon is
            // usable with an empty cart total, or when a DeliveryCost is set and the cart is below
            // MinOrder. When it has no such minimum, the coupon is usable only if DeliveryCost is
            // above zero.
            if (!StringUtils.isBlank(pinCodeVendorList.get(pharmacyIndex).MinOrder) && Double.valueOf(pinCodeVendorList.get(pharmacyIndex).MinOrder) > 0.0) {

                if (priceTotal > 0.0) {
                    if ((!StringUtils.isBlank(pinCodeVendorList.get(pharmacyIndex).DeliveryCost) && priceTotal < Double.parseDouble(pinCodeVendorList.get(pharmacyIndex).MinOrder))) {
                        couponAvailable = true;
                    }
                } else {
                    couponAvailable = true;
                    return couponAvailable;
                }
            } else if (!StringUtils.isBlank(pinCodeVendorList.get(pharmacyIndex).DeliveryCost) && Double.valueOf(pinCodeVendorList.get(pharmacyIndex).DeliveryCost) > 0.0) {
                couponAvailable = true;
            } else {
                couponAvailable = false;
            }
        } else if (couponCodeEntity.DiscountTypeId == 30) {

            // Type 30 is usable only when the vendor's ServiceCharge is above zero.
            if (!StringUtils.isBlank(pinCodeVendorList.get(pharmacyIndex).ServiceCharge) && Double.valueOf(pinCodeVendorList.get(pharmacyIndex).ServiceCharge) > 0.0) {


                couponAvailable = true;

            } else {
                couponAvailable = false;
            }
        }
        return couponAvailable;
    }

    /**
     * Returns true when the medicine id matches a coupon product, or any category or manufacturer
     * row stored for that medicine matches the coupon's lists, ignoring case. Each break leaves
     * only the inner loop, so the remaining checks still run after a match, but a true result is
     * never reset.
     */
    private boolean checkIfCouponIsApplied(CouponCodeEntity couponCodeEntity, String medicineId) {
        boolean isCouponApplied = false;
        // The flag argument picks the lookup: true returns the medicine's category rows and false
        // its manufacturer rows.
        ArrayList<MedicinePriceDetails> categoryList = mainActivity.getCategoryList(this, medicineId, true);
        ArrayList<MedicinePriceDetails> maufacturerList = mainActivity.getCategoryList(this, medicineId, false);
        Gson gson = new Gson();
        if (couponCodeEntity.ProductList.size() > 0) {

            for (int i = 0; i < couponCodeEntity.ProductList.size(); i++) {
                CouponCodeEntity.ProductID productID = new CouponCodeEntity.ProductID();
                if (medicineId.equalsIgnoreCase(couponCodeEntity.ProductList.get(i).ProductId)) {
                    isCouponApplied = true;
                    break;
                }
            }

        }

        if (couponCodeEntity.CategoryList.size() > 0) {

            for (int i = 0; i < categoryList.size(); i++) {
                for (int j = 0; j < couponCodeEntity.CategoryList.size(); j++) {
                    CouponCodeEntity.CategoryID categoryID = couponCodeEntity.CategoryList.get(j);
                    if (categoryList.get(i).CategoryId != null && categoryList.get(i).CategoryId.equalsIgnoreCase(categoryID.CategoryId)) {
                        isCouponApplied = true;
                        break;
                    }
                }
            }

        }

        if (couponCodeEntity.ManufacturerList.size() > 0) {

            for (int i = 0; i < maufacturerList.size(); i++) {
                for (int j = 0; j < couponCodeEntity.ManufacturerList.size(); j++) {
                    CouponCodeEntity.ManufactureId manufactureId = couponCodeEntity.ManufacturerList.get(j);
                    if (maufacturerList.get(i).ManufacturerId != null && maufacturerList.get(i).ManufacturerId.equalsIgnoreCase(manufactureId.ManufacturerId)) {
                        isCouponApplied = true;
                        break;
                    }
                }
            }
        }

        return isCouponApplied;
    }

    /**
     * Row index passed by OpenBottomSheet; the place-order tap forwards it to customListner.
     */
    int position;

    /**
     * Stores the order context for the tapped pharmacy row and slides up the
     * bottom_sheet_home_page view. Its view-pharmacy and place-order actions then use vendorJson
     * and position from here.
     */
    public void OpenBottomSheet(String activityJson, String vendorJson, String imagePath, String medicineJson,
                                String medicineQuantity, String orderId, String ownerGuid,
                                String ownerName, boolean isfromUploadPresActivtiy,
                                String prescriptionDetails, String doctorName, String patientName,
                                boolean iscartDetails, boolean isPrescriptive,
                                boolean getIsRefillOrder, int position, View item) {
        this.activityJson = activityJson;
        this.vendorJson = vendorJson;
        this.imagePath = imagePath;
        this.medicineJson = medicineJson;
        this.medicineQuantity = medicineQuantity;
        this.orderId = orderId;
        this.ownerGuid = ownerGuid;
        this.ownerName = ownerName;
        this.isPrescriptive = isPrescriptive;
        this.isFromUploadPresActivity = isfromUploadPresActivtiy;
        this.prescriptionDetails = prescriptionDetails;
        this.doctorName = doctorName;
        this.patientName = patientName;
        this.isCartDetails = iscartDetails;
        this.getIsRefillOrder = getIsRefillOrder;
        this.position = position;
        this.item = item;

        View view = findViewById(R.id.bottom_sheet_home_page);
        Animation slide_up = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        view.startAnimation(slide_up);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Registers the receiver for place-order taps; only the latest listener is kept.
     */
    public void setCustomButtonListner(customButtonListener listener) {
        this.customListner = listener;
    }


    /**
     * Inflates one address row and appends it to the sheet. The icon follows the category text
     * (home, work, add new, or a location pin otherwise). The row matching the stored address is
     * pre-selected, and a tap either selects the address or sends the user to the map to add one.
     */
    private void addAddress(AddAdressEntity addAdressEntity, int count) {

        try {


            LayoutInflater li = getLayoutInflater();
            View view = li.inflate(R.layout.address_row_layout_choose_pharmacy, null);


            RobotoTextView address_type = view.findViewById(R.id.address_type);
            RobotoTextView addressTV = view.findViewById(R.id.addressTV);
            tick_image = view.findViewById(R.id.tick_image);
            RadioButton rb_address = view.findViewById(R.id.rb_address);
            TextView addressId = view.findViewById(R.id.addressId);
            ImageView img_address = view.findViewById(R.id.img_address);


            address_type.setText(addAdressEntity.AddressCategory);
            if (addAdressEntity.AddressCategory != null && !addAdressEntity.AddressCategory.equalsIgnoreCase("null") && !addAdressEntity.AddressCategory.equalsIgnoreCase("")) {
                if (addAdressEntity.AddressCategory.equalsIgnoreCase(getResources().getString(R.string.home_address))) {
                    img_address.setBackground(getResources().getDrawable(R.drawable.ic_home_black_24dp));
                } else if (addAdressEntity.AddressCategory.equalsIgnoreCase(getResources().getString(R.string.work))) {
                    img_address.setBackground(getResources().getDrawable(R.drawable.ic_work_black_24dp));
                } else if (addAdressEntity.AddressCategory.equalsIgnoreCase(getResources().getString(R.string.add_new_address))) {
                    img_address.setBackground(getResources().getDrawable(R.drawable.ic_add_circle_black_24dp));
                } else
                    img_address.setBackground(getResources().getDrawable(R.drawable.ic_location_on_black_24dp));

            } else
                img_address.setBackground(getResources().getDrawable(R.drawable.ic_location_on_black_24dp));

            addressId.setText(addAdressEntity.AddressId);
            String address = (addAdressEntity.Address1 + "-" + addAdressEntity.ZipPostalCode);
            addressTV.setText(addAdressEntity.Address1);

            if (!isRadioButtonSelected) {
                // A missing "CurrentAddId" reads as "gps". In that case, no row is pre-checked and
                // each tick keeps its layout default.
                String previousId = app_preference.getString("CurrentAddId", "gps");
                if (previousId != null && !previousId.equalsIgnoreCase("gps")) {
                    if (previousId.equalsIgnoreCase(addAdressEntity.AddressId)) {
                        rb_address.setChecked(true);
                        tick_image.setVisibility(View.VISIBLE);

                        selectedAddress = addAdressEntity.AddressId;

                        // The pincode, name and coordinates are saved only when ZipPostalCode is
                        // present and not the text "null". The coordinates below are parsed either
                        // way, and a missing value throws into this method's catch, which also
                        // skips adding the row.
                        if (addAdressEntity.ZipPostalCode != null && !addAdressEntity.ZipPostalCode.equalsIgnoreCase("null")) {
                            SharedPreferences.Editor editor = app_preference.edit();
                            editor.putString("Pincode", addAdressEntity.ZipPostalCode);
                            editor.putString("LocalName", addAdressEntity.Address1);
                            editor.putString("Longitude", addAdressEntity.Longitude);
                            editor.putString("Latitude", addAdressEntity.Latitude);
                            editor.commit();
                        }
                        Latitude = Double.parseDouble(addAdressEntity.Latitude);
                        Longitude = Double.parseDouble(addAdressEntity.Longitude);

                        isRadioButtonSelected = true;
                    } else
                        tick_image.setVisibility(View.INVISIBLE);
                }
            } else {
                tick_image.setVisibility(View.INVISIBLE);

            }


            // The address id is read back from the hidden addressId TextView on the row. Id "0"
            // marks the synthetic add-new row; every other id selects that saved address.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (!addressId.getText().toString().trim().equalsIgnoreCase("0")) {
                            int index = saved_addressLayout.indexOfChild(view);
                            empty_rel_layout.setVisibility(View.GONE);

                            selectedAddress = addressId.getText().toString().trim();
                            CurrentAddId = selectedAddress;
                            // Clearing the flag lets the next sheet pre-check the newly stored
                            // address.
                            isRadioButtonSelected = false;
                            rb_address.setChecked(true);


                            makeOthersUncheck(index);

                            // Reloads the displayed address and coordinates for the chosen id
                            // before the id is saved to preferences.
                            setAddressData(selectedAddress);

                            SharedPreferences.Editor editor = app_preference.edit();
                            editor.putString("CurrentAddId", selectedAddress);
                            editor.commit();
                            bottomSheetAddressDialog.dismiss();
                            if (Latitude != 0.0 && Longitude != 0.0)
                                getAllLocalPharmacies();
                        } else {

                            // For the add-new row, GPS permission is requested first, and
                            // MapsActivity opens only after the grant arrives through
                            // allPermissionsGranted. onRequestPermissionsResult delivers that
                            // grant by forwarding results to this picker.
                            pickMediaActivity = new PickMediaActivity() {
                                @Override
                                public void allPermissionsGranted(Activity context, boolean granted) {
                                    if (granted) {

                                        Intent intent = new Intent(ChoosePharmacy.this, MapsActivity.class);
                                        intent.putExtra(context.getResources().getString(R.string.previousScreen), context.getResources().getString(R.string.choose_pharmacy));
                                        navigateScreen(context, intent);


                                    }
                                }
                            };
                            pickMediaActivity.checkPermission(ChoosePharmacy.this,
                                    AppConstant.PERMISSIONS_GPS, getString(R.string.GPSNeverAskAgain));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            saved_addressLayout.setPadding(5, 5, 5, 5);
            saved_addressLayout.addView(view);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Copies the order context onto the given intent and starts it with the forward slide
     * animation, so that the map screen can return with the same order. A failure is only printed.
     */
    private void navigateScreen(Context context, Intent intent) {

        try {
            intent.putExtra("OrderId", orderId);
            intent.putExtra("googlePinCode", googlePinCode);
            intent.putExtra("sentLocation", getlocation);
            intent.putExtra("MedicineJson", medicineJson);
            intent.putExtra("medicineQuantity", medicineQuantity);
            intent.putExtra("FilePath", filePath);
            intent.putExtra("IsFromUploadPresActivtiy", isFromUploadPresActivity);
            intent.putExtra("PrescriptionDetails", prescriptionDetails);
            intent.putExtra("MedicineDetailListJson", medicineDetailListJson);
            intent.putExtra("isPrescriptive", isPrescriptive);
            intent.putExtra("ownerGuid", ownerGuid);
            intent.putExtra("isCartDetails", isCartDetails);
            intent.putExtra("ownerName", ownerName);
            intent.putExtra("doctorName", doctorName);
            intent.putExtra("patientName", patientName);
            intent.putExtra("ShowPharmacyList", ShowPharmacyList);
            intent.putExtra(context.getResources().getString(R.string.previousScreen), context.getResources().getString(R.string.choose_pharmacy));

            Bundle bndlanimation =
                    ActivityOptions.makeCustomAnimation(context, R.anim.next_swipe2, R.anim.next_swipe1).toBundle();
            context.startActivity(intent, bndlanimation);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the tick on the row at index and unchecks and hides the tick on every other row. The
     * caller checks the chosen row's radio button itself.
     */
    private void makeOthersUncheck(int index) {

        try {
            for (int i = 0; i < saved_addressLayout.getChildCount(); i++) {
                if (i != index) {
                    RadioButton rb_address = saved_addressLayout.getChildAt(i).findViewById(R.id.rb_address);
                    rb_address.setChecked(false);

                    ImageView tick_img = saved_addressLayout.getChildAt(i).findViewById(R.id.tick_image);
                    tick_img.setVisibility(View.GONE);

                } else {
                    ImageView tick_img = saved_addressLayout.getChildAt(i).findViewById(R.id.tick_image);
                    tick_img.setVisibility(View.VISIBLE);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void SendButton() {

    }
}
