/*
 * Shows one pharmacy chosen for an order, with its logo, address, rating, hours, minimum order,
 * distance and a map marking both the user's saved location and the pharmacy, and turns a tap on
 * the place-order area into an order passed to OrderConfirmation. onCreate reads saved location
 * preferences and the intent's order state, totals the cart, requests the map asynchronously and
 * fills the vendor views; onMapReady later draws markers from the same saved coordinates and
 * vendorEntity. Placing an order runs a minimum-amount check, then CreateVendorOrder and
 * CreateOrderActivity, which build the order and vendor JSON, store the vendor and route by
 * prescription and cart flags. Images picked in the gallery or camera return through
 * onActivityResult and are forwarded too, while back navigation reopens ChoosePharmacy with the
 * same extras.
 */
package com.RalriMex;

import Utils.BookMEDSDBHelper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.RalriMex.NewUi.MaterialDesignIconsTextView;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.model.ActivityEntity;
import com.RalriMex.model.HealthRecordImageEntity;
import com.RalriMex.model.OrderEntity;
import com.RalriMex.model.OrderItemEntity;
import com.RalriMex.model.UserKeyDetails;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.bumptech.glide.Glide;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Most intent extras read in onCreate are kept in fields only to be forwarded to whichever screen
 * comes next, so a new extra has to be added to each outgoing intent that should carry it.
 */
public class PharmacyDetails extends AppCompatActivity implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Name given to getSharedPreferences in both onCreate and onActivityResult; both reads use
     * this same value, so they see the same store.
     */
    public static final String MyPREFERENCES = null;
    /**
     * Request codes matched in onActivityResult: 1 marks a camera result and 2 a gallery pick. A
     * RESULT_OK with any other code skips both branches yet still opens OrderConfirmation.
     */
    private static int SELECT_FILE_CAMERA = 1;
    private static int SELECT_FILE_GALLERY = 2;
    GoogleMap googleMap;
    LatLng position;
    LatLng coordinate;
    MarkerOptions markerOptions;
    List<Address> addresses;
    Geocoder geocoder;
    RelativeLayout viewDetailsLayout, storeTimeLayout;
    LinearLayout linear_fulllayout, headerLayout;
    /**
     * One Gson instance decodes vendorJson in addVendorLayout and encodes the order and vendor
     * copy in CreateOrderActivity.
     */
    Gson gson = null;
    JSONObject root;
    /**
     * Order and prescription state copied from the launching intent. CreateOrderActivity
     * overwrites vendorJson and activityJson with the JSON of the order it builds, and onCreate
     * replaces a blank orderId with previousOrderId.
     */
    String vendorJson = null, activityJson = null, prescriptionId = null, ownerGuid = null, ownerName = null, orderId = null, previousOrderId = null, OrderNumber = null, medicineJson = null, txt_prescriptionDetails = null, medicineQuantity = null;
    ActivityEntity activityentity = null;
    /**
     * Whether the user came from the cart; together with isPrescriptive and imagePath it decides
     * which screen CreateOrderActivity opens and whether the minimum-order dialog offers Add
     * items.
     */
    boolean isCartDetail;
    TextView titleTextV, pharmacyName, pharmacylocation, pharmacyLogoTextv, pharmacyId, pharmacyNumber;
    ImageView pharmacyLogo, backbutton;
    RobotoTextView tv_discount, tv_delivery_fee, distance, tv_list_header, opetionalTime, minOrder, peopleRated, rating;
    MaterialDesignIconsTextView star1, star2, star3, star4, star5;
    LinearLayout starLayout, discountLayout, distanceLayout;
    RelativeLayout placeOrderLayout;
    RelativeLayout minOrderlayout;
    /**
     * The user's saved coordinates from preferences; they stay 0.0 when nothing is saved, which
     * puts the user's marker at 0,0.
     */
    double Latitude = 0.0;
    double Longitude = 0.0;
    String googlePinCode = null;
    /**
     * The pharmacy on screen, decoded from vendorJson or, for refill orders, loaded from the
     * database; openMap and the order methods all read it.
     */
    ActivityEntity vendorEntity = null;
    UserKeyDetails userKeyDetails = null;
    Boolean isSDPresent = false;
    boolean isGallery = false;
    boolean isCamera = false;
    boolean isPrescriptive = false;
    boolean IsFromUploadPresActivtiy, fromRefillOrder;
    boolean existingPrescription = false;
    String filename = null;
    String countryName = null;
    /**
     * Prescription image path from the intent, replaced by onActivityResult with the picked or
     * captured image; forwarded as FilePath by every outgoing intent.
     */
    String imagePath = null;
    File directory = null;
    Bitmap bitmap;
    RelativeLayout PlaceOrderLayout;
    AlertDialog alert;
    MedicineMainActivity mainActivity;
    private PickMediaActivity pickMediaActivity;
    RelativeLayout backLayout;
    ProgressDialog pdialogue;

    /**
     * Target URI of a camera capture, read back from preferences in onActivityResult and handed to
     * the media scanner by galleryAddPic.
     */
    Uri currentImageUri;
    Uri selectedImageUri;
    String mCurrentPhotoPath;
    /**
     * Position of the last tapped marker, reverse-geocoded in the marker click handler set in
     * onMapReady.
     */
    double latFromMarker = 0.0;
    double longfromamrker = 0.0;
    BookMEDSDBHelper db;
    SharedPreferences app_preference = null;
    private String currentLocationName;
    /**
     * Cart total worked out once in onCreate; the place-order check compares it with the minimum
     * order and never recomputes it.
     */
    double priceTotal = 0.0;
    View line;
    /**
     * Refill flag forwarded as IsRefillOrder; fromRefillOrder instead decides whether the vendor
     * is loaded from the database.
     */
    boolean getIsRefillOrder;
String getlocation;
    /**
     * Sets up the toolbar, reads saved location and intent extras, totals the cart, requests the
     * map and fills the vendor views before wiring the back and place-order taps. Everything sits
     * in one try, so any exception is only printed and leaves the screen partly set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.pharmacy_details);


            Toolbar toolbar = findViewById(R.id.toolbar);

            setSupportActionBar(toolbar);

            // Home-as-up shows the white back arrow; its tap reaches onOptionsItemSelected and
            // from there onBackPressed.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
            getSupportActionBar().setElevation(0);
            Drawable upArrow = getResources().getDrawable(R.drawable.vector_back_white_icon);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);

            backLayout = findViewById(R.id.backLayout);
            titleTextV = findViewById(R.id.toolbar_title);
            backbutton = findViewById(R.id.backButon);
            tv_delivery_fee = findViewById(R.id.tv_delivery_fee);



            app_preference = getSharedPreferences(MyPREFERENCES, Activity.MODE_PRIVATE);

            googlePinCode = app_preference.getString("Pincode", "");
            countryName = app_preference.getString("CountryName", null);
            currentLocationName=app_preference.getString("LocalName",null);

            String latitude = app_preference.getString("Latitude", null);

            // Coordinates are stored as text, e.g. "12.5" becomes 12.5; a missing key keeps the
            // 0.0 default, and text that is not a number throws into the outer catch, skipping the
            // rest of setup.
            if (latitude != null) {
                Latitude = Double.valueOf(latitude);
            }

            String longitude = app_preference.getString("Longitude", null);

            if (longitude != null) {
                Longitude = Double.valueOf(longitude);
            }

            // The place name becomes the title only when one was saved and it is not the literal
            // text "null"; otherwise the title keeps the empty text set above.
            if(currentLocationName!=null && !currentLocationName.equalsIgnoreCase("null"))
            {
                titleTextV.setText(currentLocationName);
            }


            gson = new Gson();

            pharmacyLogoTextv = findViewById(R.id.vendorLogo);

            pharmacylocation = findViewById(R.id.pharmacyLocation);
            pharmacyLogo = findViewById(R.id.pharmacy_logo);
            pharmacyName = findViewById(R.id.pharmacyname);
            pharmacyId = findViewById(R.id.pharmacyid);
            pharmacyNumber = findViewById(R.id.pharmacynumber);
            tv_discount = findViewById(R.id.discount);// for discount
            opetionalTime = findViewById(R.id.operatingTime);
            minOrder = findViewById(R.id.minOrder);
            starLayout = findViewById(R.id.starLayout);
            placeOrderLayout = findViewById(R.id.placeOrderLayout);
            minOrderlayout = findViewById(R.id.minOrderlayout);
            PlaceOrderLayout = findViewById(R.id.confirmButtonLayout);
            viewDetailsLayout = findViewById(R.id.viewDetails);
            storeTimeLayout = findViewById(R.id.storetimeLayout);


            star5 = findViewById(R.id.star5);
            star4 = findViewById(R.id.star4);
            star3 = findViewById(R.id.star3);
            star2 = findViewById(R.id.star2);
            star1 = findViewById(R.id.star1);
            peopleRated = findViewById(R.id.peopleRated);
            rating = findViewById(R.id.rating);
            distance = findViewById(R.id.distance);
            distanceLayout = findViewById(R.id.distanceLayout);
            discountLayout = findViewById(R.id.discountLayout);
            linear_fulllayout = findViewById(R.id.linear_fulllayout);

            // Extras from the launching screen; most are kept only to be passed on again by
            // CreateOrderActivity, ShowExistingOptions, onActivityResult and onBackPressed.
            Intent intent = getIntent();
            getlocation=intent.getStringExtra("sentLocation");
            isCartDetail = intent.getBooleanExtra("isCartDetails", false);
            prescriptionId = intent.getStringExtra("PrescriptionId");
            orderId = intent.getStringExtra("OrderId");
            activityJson = intent.getStringExtra(getString(R.string.activityJson));
            vendorJson = intent.getStringExtra("vendorJson");
            getIsRefillOrder = intent.getBooleanExtra("IsRefillOrder", false);
            fromRefillOrder = intent.getBooleanExtra("fromRefillOrder", false);
            isPrescriptive = intent.getBooleanExtra("isPrescriptive", false);

            ownerGuid = intent.getStringExtra("ownerGuid");
            ownerName = intent.getStringExtra("ownerName");
            previousOrderId = intent.getStringExtra("OldOrderId");
            OrderNumber = intent.getStringExtra("OrderNumber");
            imagePath = intent.getStringExtra("FilePath");
            IsFromUploadPresActivtiy = intent.getBooleanExtra("IsFromUploadPresActivtiy", false);
            medicineQuantity = intent.getStringExtra("medicineQuantity");



            gson = new Gson();
            // MedicineMainActivity is created with new rather than started, and is used here only
            // to call its helper methods, each given a context from this screen.
            mainActivity = new MedicineMainActivity();
            // The user id and password salt held here are copied into each order by
            // CreateOrderActivity.
            userKeyDetails = mainActivity.getTokenFromDb(this);


            // A blank order id falls back to the previous order's id, so a refill reuses the old
            // order's id.
            if (StringUtils.isBlank(orderId)) {
                orderId = previousOrderId;
            }
            // Must follow the orderId fallback above; e.g. two cart items whose converted prices
            // are 120 and 80 give a total of 200.
            priceTotal = getTotalPrice(orderId);

            // The map loads asynchronously; onMapReady later calls openMap, which reads
            // vendorEntity set by addVendorLayout below.
            MapFragment mapFragment = (MapFragment) getFragmentManager()
                    .findFragmentById(R.id.googleMap);
            mapFragment.getMapAsync(this);


            // Without either location permission setup stops here: the geocoder, the vendor views
            // and both tap listeners stay unset, although the map request above has already been
            // made.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }


            // Used by the marker click handler to turn a marker position into place names.
            geocoder = new Geocoder(this, Locale.getDefault());

            addVendorLayout();



            // The toolbar's back area acts like the system back key and opens ChoosePharmacy.
            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    onBackPressed();
                }
            });


            // Place-order tap: with a minimum order shown, a cart below it needs confirming in a
            // dialog; otherwise the order is created at once.
            placeOrderLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        // The amount comes from the displayed text, read as a price: "Rs.250"
                        // gives "250" and "200.00" gives "200".
                        String minOrderTxt = minOrder.getText().toString();

                        // An empty minimum-order text skips the check, and the else branch below
                        // orders at once.
                        if (minOrderTxt != null && !minOrderTxt.equalsIgnoreCase("")) {

                            String OrderAmount = mainActivity.getActualPriceInBigDecimal(PharmacyDetails.this, minOrderTxt).stripTrailingZeros().toPlainString();

                            // Example: a cart total of 180 against a minimum of 250 opens the
                            // warning dialog; a total of 250 or more orders directly.
                            if (priceTotal >= Double.valueOf(OrderAmount)) {

                                CreateVendorOrder();

                            } else {

                                androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(PharmacyDetails.this);

                                String vendorNameTxt = pharmacyName.getText().toString();
                                String currency = getResources().getString(R.string.currency);

                                // The vendor name and amount are wrapped in font tags so
                                // Html.fromHtml colours them with the theme colour inside the
                                // message.
                                String vendor = "<font color=" + getResources().getColor(R.color.AppThemeColor) + ">" + vendorNameTxt + "</font>";

                                String amount = "<font color=" + getResources().getColor(R.color.AppThemeColor) + ">" + currency+OrderAmount + "</font>";

                                alertDialog.setMessage(Html.fromHtml(getResources().getString(R.string.minordervalidationText1)
                                        + " " + vendor + " " + getResources().getString(R.string.minordervalidationText2) + " "
                                        + amount + " " + getResources().getString(R.string.andAbove)));


                                alertDialog.setCancelable(true);

                                String txt_continue = "<font color=" + getResources().getColor(R.color.AppThemeColor) + ">" + getResources().getString(R.string.txt_continue) + "</font>";

                                // Add items is dropped for a prescription order that already has
                                // an image and did not come from the cart, leaving only Continue.
                                boolean isPresViewEnabled = true;
                                if (isPrescriptive && imagePath != null && !isCartDetail)
                                    isPresViewEnabled = false;

                                // Continue creates the order even though the cart is below the
                                // minimum.
                                alertDialog.setPositiveButton(getResources().getString(R.string.txt_continue), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        CreateVendorOrder();
                                    }
                                });

                                // Add items finishes this activity, returning to whatever screen
                                // lies beneath it.
                                if (isPresViewEnabled)
                                    alertDialog.setNegativeButton(getResources().getString(R.string.addItems), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            PharmacyDetails.this.finish();
                                        }
                                    });


                                androidx.appcompat.app.AlertDialog alert = alertDialog.create();
                                // Button colours are set only after show(), because the dialog
                                // creates its buttons when it is shown.
                                alert.show();

                                alert.getButton(androidx.appcompat.app.AlertDialog.BUTTON_NEGATIVE)
                                        .setTextColor(getResources().getColor(R.color.AppThemeColor));
                                alert.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE)
                                        .setTextColor(getResources().getColor(R.color.AppThemeColor));
                            }
                        } else {
                            CreateVendorOrder();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the user's marker, then the pharmacy's, and centres the camera on the last point
     * drawn; it needs googleMap from onMapReady.
     */
    private void openMap() {


        int type = GoogleMap.MAP_TYPE_NORMAL;
        googleMap.setMapType(type);


        // Returns with no markers when neither location permission is held; this check comes
        // before any use of vendorEntity.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }

        double latdecimal_point = 0.0;
        double londecimal_point = 0.0;

        // Two passes fix the drawing order: pass 0 the user, pass 1 the pharmacy. Option1Name
        // "12.97^77.59" puts the pharmacy at 12.97, 77.59 and the camera follows it; without a '^'
        // the pharmacy is skipped and the camera stays on the user.
        for (int i = 0; i < 2; i++) {
            if (i == 1) {
                if (vendorEntity.Option1Name != null && vendorEntity.Option1Name.contains("^")) {
                    String[] latArray = vendorEntity.Option1Name.split("\\^");
                    latdecimal_point = Float.valueOf(latArray[0]);
                    londecimal_point = Float.valueOf(latArray[1]);
                    drawMarker(new LatLng(latdecimal_point, londecimal_point), true);
                }
            } else if (i == 0) {
                latdecimal_point = Latitude;
                londecimal_point = Longitude;
                drawMarker(new LatLng(Latitude, Longitude), false);
            }
        }

        // Overwrites the value drawMarker left, with the same last-drawn point.
        coordinate = new LatLng(latdecimal_point, londecimal_point);

        // The camera pans to the point, jumps there at zoom 8 and then animates to zoom 15, so the
        // map ends at street level on that point.
        googleMap.animateCamera(CameraUpdateFactory
                .newLatLng(coordinate));
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinate, 8));
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));
    }

    /**
     * true marks the pharmacy with its own icon and title and false marks the user; either way a
     * marker is added and the point is recorded in coordinate.
     */
    private void drawMarker(LatLng point, boolean value) {
        MarkerOptions markerOptions1;
        if (value) {
            markerOptions1 = new MarkerOptions().position(point);
            markerOptions1.title("Pharmacy Location");
            markerOptions1.icon(BitmapDescriptorFactory.fromResource(R.drawable.pharmacy_location));
        } else {
            markerOptions1 = new MarkerOptions().position(point);
            markerOptions1.title("Your Location");
            markerOptions1.icon(BitmapDescriptorFactory.fromResource(R.drawable.home_location));
        }
        // adding marker
        googleMap.addMarker(markerOptions1);

        coordinate = point;
    }

    /**
     * Fills the vendor views from vendorEntity; the Option fields carry vendor data whose meanings
     * the comments in CreateOrderActivity list.
     */
    private void addVendorLayout() {

        this.vendorEntity = gson.fromJson(vendorJson, ActivityEntity.class);

        // Refill orders ignore the passed JSON and load the vendor stored against the previous
        // order id.
        if (fromRefillOrder) {
            this.vendorEntity = mainActivity.getVendorDetailsFromDB(this, previousOrderId);
        }

        if (vendorEntity.VendorLogo != null) {

            // The pharmacy list hands the logo on as its picture URL.
            Glide.with(getApplicationContext()).load(vendorEntity.VendorLogo).into(pharmacyLogo);
        }

        pharmacyName.setText(vendorEntity.VendorName);

        if (vendorEntity.VendorAddress != null) {

            // VendorAddress holds '^'-separated parts. With two, e.g. "Main Road^Shop 4", part 0
            // fills the location line and part 1 the tv_discount text; with four or more, parts 0
            // and 3 are used; one or three parts hide discountLayout.
            String[] addressParts = vendorEntity.VendorAddress.split("\\^");


            if (addressParts.length == 2) {

                String address = addressParts[1];
                tv_discount.setText(address);

                String location = addressParts[0];
                pharmacylocation.setText(location);

            } else if (addressParts.length >= 4) {

                String address = addressParts[3];
                tv_discount.setText(address);

                String location = addressParts[0];
                pharmacylocation.setText(location);
            } else {

                discountLayout.setVisibility(View.GONE);
            }
        } else {
            discountLayout.setVisibility(View.GONE);

        }


        // The delivery fee text replaces the layout's only when one is present.
        if (vendorEntity.Option3Name != null) {
            tv_delivery_fee.setText(vendorEntity.Option3Name);
        }

        // The rating text is parsed as a number and lights one star per whole point from 1 to 4,
        // while only exactly 5 lights all five: 3.7 lights three, and a value between 0 and 1 or
        // above 5 shows the row with no yellow stars. Non-numeric text throws out to onCreate's
        // catch.
        if (vendorEntity.Option1ColorCode != null && !vendorEntity.Option1ColorCode.equalsIgnoreCase("")) {

            double rating = Double.valueOf(vendorEntity.Option1ColorCode);

            if (rating > 0) {

                if (rating >= 1 && rating < 2) {

                    star1.setTextColor(getResources().getColor(R.color.material_yellow_500));
                } else if (rating >= 2 && rating < 3) {

                    star1.setTextColor(getResources().getColor(R.color.material_yellow_500));
                    star2.setTextColor(getResources().getColor(R.color.material_yellow_500));
                } else if (rating >= 3 && rating < 4) {
                    star1.setTextColor(getResources().getColor(R.color.material_yellow_500));
                    star2.setTextColor(getResources().getColor(R.color.material_yellow_500));
                    star3.setTextColor(getResources().getColor(R.color.material_yellow_500));
                } else if (rating >= 4 && rating < 5) {
                    star1.setTextColor(getResources().getColor(R.color.material_yellow_500));
                    star2.setTextColor(getResources().getColor(R.color.material_yellow_500));
                    star3.setTextColor(getResources().getColor(R.color.material_yellow_500));
                    star4.setTextColor(getResources().getColor(R.color.material_yellow_500));

                } else if (rating == 5) {
                    star1.setTextColor(getResources().getColor(R.color.material_yellow_500));
                    star2.setTextColor(getResources().getColor(R.color.material_yellow_500));
                    star3.setTextColor(getResources().getColor(R.color.material_yellow_500));
                    star4.setTextColor(getResources().getColor(R.color.material_yellow_500));
                    star5.setTextColor(getResources().getColor(R.color.material_yellow_500));
                }

                // Option2ColorCode is shown as the number of people who rated.
                peopleRated.setText(vendorEntity.Option2ColorCode);

                starLayout.setVisibility(View.VISIBLE);
            } else {
                starLayout.setVisibility(View.GONE);
            }


        }


        // Store hours are shown when present; otherwise their whole row is hidden.
        if (vendorEntity.Option3ColorCode != null && !vendorEntity.Option3ColorCode.equalsIgnoreCase("")) {

            opetionalTime.setText(vendorEntity.Option3ColorCode);
        } else {

            storeTimeLayout.setVisibility(View.GONE);
        }


        // The minimum order shown here is what the place-order handler reads back and compares
        // with the cart total.
        if (vendorEntity.Option4ColorCode != null && !vendorEntity.Option4ColorCode.equalsIgnoreCase("")) {

            minOrder.setText(vendorEntity.Option4ColorCode);
        }


        if (vendorEntity.Option5ColorCode != null && !vendorEntity.Option5ColorCode.equalsIgnoreCase("")) {


            // "away" is removed in vendorEntity itself, e.g. "2.3 km away" becomes "2.3 km ", so
            // the stripped text is also what CreateOrderActivity copies into the vendor JSON.
            vendorEntity.Option5ColorCode = vendorEntity.Option5ColorCode.replace("away", "");

            distance.setText(vendorEntity.Option5ColorCode);
        } else {
            distanceLayout.setVisibility(View.GONE);

        }
    }

    /**
     * The order id doubles as the new order's ActivityGuid; with neither an order id nor a
     * previous one, a random UUID is used. OutOfMemoryError is caught as well as exceptions, and
     * both are only printed.
     */
    public void CreateVendorOrder() {
        try {
            OrderEntity orderEntity = new OrderEntity();

            if (orderId != null) {
                orderEntity.ActivityGuid = orderId;
            } else {
                orderEntity.ActivityGuid = UUID.randomUUID().toString();
            }

            CreateOrderActivity(orderEntity);

        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the order and a copy of the vendor, saves the vendor through mainActivity, then picks
     * the next screen from isPrescriptive, imagePath and isCartDetail. A null userKeyDetails or
     * vendorEntity throws into the catch and nothing opens.
     */
    public void CreateOrderActivity(OrderEntity orderEntity) {
        try {
            orderEntity.customerid = userKeyDetails.getUserid();
            orderEntity.PasswordSalt = userKeyDetails.getPasswordSalt();
            orderEntity.ActivityType = "OrderActivity";

            // The medicineQuantity extra becomes AllOrderItems only when it is non-empty.
            if (medicineQuantity != null && !medicineQuantity.equalsIgnoreCase("")) {
                orderEntity.AllOrderItems = medicineQuantity;
            }

            orderEntity.OrderStatusId = 10;
            orderEntity.VendorName = vendorEntity.VendorName;
            orderEntity.StoreId = vendorEntity.VendorGuid;

            SimpleDateFormat curFormaterDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
            SimpleDateFormat curFormaterTime = new SimpleDateFormat("h:mm a", Locale.ENGLISH);

            Calendar c = Calendar.getInstance();

            String strDate = curFormaterDate.format(c.getTime());
            String strTime = curFormaterTime.format(c.getTime());

            // The creation time stored on the order comes from mainActivity.getCurrentTime.
            orderEntity.CreatedOnUtc = mainActivity.getCurrentTime(this);

            // Copy of the vendor carrying the new order's guid; its JSON becomes vendorJson for
            // the next screen.
            ActivityEntity activityEntity = new ActivityEntity();

            activityEntity.ActivityGuid = orderEntity.ActivityGuid;
            activityEntity.VendorGuid = vendorEntity.VendorGuid;
            activityEntity.VendorAddress = vendorEntity.VendorAddress;
            activityEntity.VendorName = vendorEntity.VendorName;
            activityEntity.VendorLogo = vendorEntity.VendorLogo;
            activityEntity.VendorPhoneNumber = vendorEntity.VendorPhoneNumber;
            activityEntity.Option1ColorCode = vendorEntity.Option1ColorCode;// vendor rating
            activityEntity.Option2ColorCode = vendorEntity.Option2ColorCode;// number of people rated
            activityEntity.Option3ColorCode = vendorEntity.Option3ColorCode;// vendor store time
            activityEntity.Option4ColorCode = vendorEntity.Option4ColorCode;// vendor min order
            activityEntity.Option5ColorCode = vendorEntity.Option5ColorCode;// vendor distance
            activityEntity.Option1Name = vendorEntity.Option1Name;// vendor latitude^longitude
            activityEntity.Option3Name = vendorEntity.Option3Name;// vendor delivery fee
            activityEntity.Option4Name = vendorEntity.Option4Name;// vendor delivery radius
            activityEntity.Option5Name = vendorEntity.Option5Name;// vendor service charge

            // Giving the stored vendor the order's guid ties its database record to this order,
            // and ShowExistingOptions later passes this guid on.
            vendorEntity.ActivityGuid = orderEntity.ActivityGuid;

            mainActivity.AddVendorDetailsToDB(this, vendorEntity);
            // Both JSON fields are replaced here, so later hand-offs from ShowExistingOptions and
            // onActivityResult send the order just built, not the launching screen's JSON.
            vendorJson = gson.toJson(activityEntity);
            activityJson = gson.toJson(orderEntity);

            String address = userKeyDetails.getprofileadress();

            // Routing: a prescription with an image from the cart asks whether to reuse it; with
            // an image otherwise it goes straight to OrderConfirmation; a prescription without an
            // image hands the order guid to mainActivity.ShowOptions; a non-prescription order
            // goes straight to OrderConfirmation.
            if (isPrescriptive) {

                if (imagePath != null) {

                    if (isCartDetail) {

                        ShowExistingOptions();
                    } else {
                        Intent intent = new Intent(PharmacyDetails.this, OrderConfirmation.class);
                        intent.putExtra(getString(R.string.activityJson), activityJson);
                        intent.putExtra("vendorJson", vendorJson);
                        intent.putExtra("FilePath", imagePath);
                        intent.putExtra("IsFromUploadPresActivtiy", IsFromUploadPresActivtiy);
                        intent.putExtra("isCartDetails", isCartDetail);
                        intent.putExtra("isPrescriptive", isPrescriptive);
                        intent.putExtra("medicineQuantity", medicineQuantity);
                        intent.putExtra("IsRefillOrder", getIsRefillOrder);
                        intent.putExtra("OrderId", orderId);
                        // Every forward hand-off here uses the same next_swipe slide animation.
                        PharmacyDetails.this.startActivity(intent, (ActivityOptions.makeCustomAnimation(PharmacyDetails.this, R.anim.next_swipe2, R.anim.next_swipe1)).toBundle());
                    }
                } else {
                    mainActivity.ShowOptions(this, orderEntity.ActivityGuid, true);

                }

            } else {
                // Non-prescription orders carry the same extras as the prescription branch above,
                // including FilePath, which may be null.
                Intent intent = new Intent(PharmacyDetails.this, OrderConfirmation.class);
                intent.putExtra(getString(R.string.activityJson), activityJson);
                intent.putExtra("vendorJson", vendorJson);
                intent.putExtra("FilePath", imagePath);
                intent.putExtra("IsFromUploadPresActivtiy", IsFromUploadPresActivtiy);
                intent.putExtra("isCartDetails", isCartDetail);
                intent.putExtra("isPrescriptive", isPrescriptive);
                intent.putExtra("medicineQuantity", medicineQuantity);
                intent.putExtra("IsRefillOrder", getIsRefillOrder);
                intent.putExtra("OrderId", orderId);
                PharmacyDetails.this.startActivity(intent, (ActivityOptions.makeCustomAnimation(PharmacyDetails.this, R.anim.next_swipe2, R.anim.next_swipe1)).toBundle());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets a cart order with a prescription image reuse it, opening OrderConfirmation with that
     * image and the order JSON, or take a new one through mainActivity.ShowOptions for the same
     * order guid. The dialog is kept in alert and can be cancelled, which does nothing.
     */
    public void ShowExistingOptions() {
        final CharSequence[] imageList = {"Using existing prescription", "Take new prescription"};

        AlertDialog.Builder builder = new AlertDialog.Builder(PharmacyDetails.this);

        builder.setCancelable(true);

        builder.setItems(imageList, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    existingPrescription = true;

                    // Reuse forwards imagePath as received, along with the owner details and the
                    // fixed orientation and from extras that onActivityResult also sends.
                    if (imagePath != null) {

                        Intent i_Existing = new Intent(PharmacyDetails.this, OrderConfirmation.class);
                        i_Existing.putExtra(getString(R.string.activityJson), activityJson);
                        i_Existing.putExtra("vendorJson", vendorJson);
                        i_Existing.putExtra("ownerGuid", ownerGuid);
                        i_Existing.putExtra("ownerName", ownerName);
                        i_Existing.putExtra("FilePath", imagePath);
                        i_Existing.putExtra("isCartDetails", isCartDetail);
                        i_Existing.putExtra("IsRefillOrder", getIsRefillOrder);
                        i_Existing.putExtra("orientation", "0");
                        i_Existing.putExtra("from", 89);
                        i_Existing.putExtra("OrderId", orderId);
                        i_Existing.putExtra("MedicineJson", medicineJson);
                        i_Existing.putExtra("medicineQuantity", medicineQuantity);
                        i_Existing.putExtra("IsFromUploadPresActivtiy", IsFromUploadPresActivtiy);
                        i_Existing.putExtra("isPrescriptive", isPrescriptive);
                        Bundle bndlanimation =
                                ActivityOptions.makeCustomAnimation(PharmacyDetails.this, R.anim.next_swipe2, R.anim.next_swipe1).toBundle();
                        startActivity(i_Existing, bndlanimation);
                    }
                } else if (item == 1) {
                    // vendorEntity.ActivityGuid was set to the order's guid in
                    // CreateOrderActivity, so the new prescription is requested for this order.
                    mainActivity.ShowOptions(PharmacyDetails.this, vendorEntity.ActivityGuid, true);
                }
            }
        });
        alert = builder.create();
        alert.show();
    }

    /**
     * Asks the media scanner to index the captured photo at currentImageUri so it appears in the
     * device gallery; onActivityResult sets that URI first.
     */
    private void galleryAddPic() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(currentImageUri);
        this.sendBroadcast(mediaScanIntent);
    }

    /**
     * Only successful results act; a cancelled pick does nothing. The picked or captured image
     * becomes imagePath, and OrderConfirmation is then opened with it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);


        if (resultCode == RESULT_OK) {

            if (requestCode == SELECT_FILE_GALLERY) {
                try {
                    // Gallery URIs are turned into a file path; on failure a toast appears and
                    // imagePath keeps its old value, yet the intent below is still sent.
                    selectedImageUri = data.getData();
                    imagePath = getRealPathFromURI(selectedImageUri);
                    app_preference = getSharedPreferences(MyPREFERENCES, Activity.MODE_PRIVATE);

                } catch (Exception e) {

                    Toast.makeText(this, "Internal error", Toast.LENGTH_LONG).show();
                } catch (OutOfMemoryError e) {
                    Toast.makeText(this, "Out of memory", Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == SELECT_FILE_CAMERA) {
                try {
                    app_preference = getSharedPreferences(MyPREFERENCES, Activity.MODE_PRIVATE);
                    // The camera's target URI is read back from the currentImageUri preference,
                    // not from data.
                    currentImageUri = Uri.parse(app_preference.getString("currentImageUri", ""));

                    galleryAddPic();

                    if (mCurrentPhotoPath == null) {
                        imagePath = currentImageUri.getPath();
                    } else {
                        imagePath = mCurrentPhotoPath;
                    }
                } catch (Exception e) {
                    Toast.makeText(this, "Internal error", Toast.LENGTH_LONG).show();
                } catch (OutOfMemoryError e) {
                    Toast.makeText(this, "Out of memory", Toast.LENGTH_LONG).show();
                }

            }
            // OrderConfirmation reads FilePath as a JSON list of {PictureUrl}.
            HealthRecordImageEntity pickedImage = new HealthRecordImageEntity();
            pickedImage.PictureUrl = imagePath;
            Intent intent = new Intent(PharmacyDetails.this, OrderConfirmation.class);
            intent.putExtra(getString(R.string.activityJson), activityJson);
            intent.putExtra("vendorJson", vendorJson);
            intent.putExtra("ownerGuid", ownerGuid);
            intent.putExtra("ownerName", ownerName);
            // A null imagePath is sent as null rather than as a list holding an empty entry.
            intent.putExtra("FilePath", imagePath == null ? null : new Gson().toJson(java.util.Collections.singletonList(pickedImage)));
            intent.putExtra("isCartDetails", isCartDetail);
            intent.putExtra("OrderId", orderId);
            intent.putExtra("MedicineJson", medicineJson);
            intent.putExtra("medicineQuantity", medicineQuantity);
            intent.putExtra("IsFromUploadPresActivtiy", IsFromUploadPresActivtiy);
            intent.putExtra("isPrescriptive", isPrescriptive);
            // orientation and from are fixed values, the same ones ShowExistingOptions sends.
            intent.putExtra("orientation", "0");
            intent.putExtra("from", 89);
            PharmacyDetails.this.startActivity(intent, (android.app.ActivityOptions.makeCustomAnimation(PharmacyDetails.this, R.anim.next_swipe2, R.anim.next_swipe1)).toBundle());
        }
    }

    /**
     * Resolves a content URI to a file path. Document URIs from the external storage, downloads
     * and media providers are handled by their id format; other URIs are queried directly for the
     * DATA column. Errors are printed and the path found so far, empty by default, is returned.
     */
    @SuppressLint("NewApi")
    private String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = null;
        String filePath = "";
        try {

            boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;


            String[] proj = {MediaStore.Images.Media.DATA};
            if (isKitKat && DocumentsContract.isDocumentUri(this, contentUri)) {
                if (isExternalStorageDocument(contentUri)) {
                    String docId = DocumentsContract.getDocumentId(contentUri);
                    String[] split = docId.split(":");
                    String type = split[0];
                    // e.g. id "primary:DCIM/a.jpg" gives the external storage directory plus
                    // /DCIM/a.jpg; other volumes use the SECONDARY_STORAGE variable, or
                    // EXTERNAL_SDCARD_STORAGE when that is unset or empty.
                    if ("primary".equalsIgnoreCase(type)) {
                        filePath = Environment.getExternalStorageDirectory() + "/" + split[1];
                    } else {
                        String SecStore = System.getenv("SECONDARY_STORAGE");//Secondary External Storage
                        if (SecStore == null || SecStore.length() == 0) {
                            SecStore = System.getenv("EXTERNAL_SDCARD_STORAGE");//External Storage
                        }
                        filePath = SecStore + "/" + split[1];
                    }
                } else if (isDownloadsDocument(contentUri)) {
                    String id = DocumentsContract.getDocumentId(contentUri);
                    String[] split = id.split(":");
                    String type = split[0];

                    // A "raw:" id is the file's path itself; another prefixed id ("msf:42") is looked up among
                    // the external files, and a plain number among the public downloads.
                    if ("raw".equalsIgnoreCase(type))
                        return id.substring(id.indexOf(':') + 1);
                    Uri contentUriForDoc = id.contains(":")
                            ? ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"),
                                    Long.valueOf(id.substring(id.indexOf(':') + 1)))
                            : ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                    // The looked-up row's DATA column holds the path; no row leaves it empty.
                    Cursor cur = getContentResolver().query(contentUriForDoc, proj, null, null, null);
                    int columnIndex = cur.getColumnIndex(proj[0]);
                    if (cur.moveToFirst()) {
                        filePath = cur.getString(columnIndex);
                    }
                    cur.close();

                } else if (isMediaDocument(contentUri)) {
                    String docId = DocumentsContract.getDocumentId(contentUri);
                    String[] split = docId.split(":");
                    String type = split[0];
                    Uri contentUriForDoc = null;
                    // Media ids look like "image:42": the type picks the image, video or audio
                    // table and 42 is matched against _id to read its DATA path.
                    if ("image".equals(type)) {
                        contentUriForDoc = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        cursor = getContentResolver().query(contentUriForDoc, proj, "_id=?", new String[]{split[1]}, null);
                    } else if ("video".equals(type)) {
                        contentUriForDoc = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        cursor = getContentResolver().query(contentUriForDoc, proj, "_id=?", new String[]{split[1]}, null);
                    } else if ("audio".equals(type)) {
                        contentUriForDoc = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        cursor = getContentResolver().query(contentUriForDoc, proj, "_id=?", new String[]{split[1]}, null);
                    }

                    int columnIndex = cursor.getColumnIndex(proj[0]);

                    if (cursor.moveToFirst()) {
                        filePath = cursor.getString(columnIndex);
                    }
                    cursor.close();
                }

            } else {

                // Plain content URIs, and all URIs before KitKat, are asked for the DATA column
                // directly; no row leaves the path empty.
                Cursor cursor1 = getContentResolver().query(contentUri, proj, null, null, null);
                int column_index = cursor1.getColumnIndex(proj[0]);
                if (cursor1.moveToFirst()) {
                    filePath = cursor1.getString(column_index);
                }
                cursor1.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return filePath;
    }

    /**
     * Each of these helpers compares the URI's authority with a system documents provider, so
     * getRealPathFromURI knows which id format to parse.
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
     * Only the toolbar home arrow is handled, by the same path as the back key; other items go to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Opens ChoosePharmacy with the order, prescription and owner state so a different pharmacy
     * can be picked. Neither super nor finish is called, so this activity stays on the back stack
     * beneath it.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(PharmacyDetails.this, ChoosePharmacy.class);
        intent.putExtra("OrderId", orderId);

        intent.putExtra("MedicineJson", medicineJson);
        intent.putExtra("medicineQuantity", medicineQuantity);
        intent.putExtra("IsFromUploadPresActivtiy", IsFromUploadPresActivtiy);
        intent.putExtra("ownerGuid", ownerGuid);
        intent.putExtra("FilePath", imagePath);
        intent.putExtra("ownerName", ownerName);
        intent.putExtra("isCartDetails", isCartDetail);
        intent.putExtra("isPrescriptive", isPrescriptive);
        intent.putExtra("IsRefillOrder", getIsRefillOrder);
        PharmacyDetails.this.startActivity(intent, (ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.back_swipe2, R.anim.back_swipe1)).toBundle());

    }

    public void SendButton() {

    }

    /**
     * Adds up the converted price (the line total) of every cart item whose quantity is above 0,
     * as ChoosePharmacy does; the order's items are the cart's. Quantity only decides whether an
     * item is included. An exception part-way through returns the sum reached so far, and no
     * items gives 0.
     */
    private double getTotalPrice(String activityGuid) {

        double totalPrice = 0;

        try {

            List<OrderItemEntity> medicineEntities = mainActivity.getAllCartMedicine(getApplicationContext());

            if (medicineEntities.size() > 0) {

                for (int i = 0; i < medicineEntities.size(); i++) {
                    // A null Quantity counts as 0 and skips the item; non-numeric text throws
                    // NumberFormatException into the catch.
                    int quantity = medicineEntities.get(i).Quantity != null ? Integer.valueOf(medicineEntities.get(i).Quantity) : 0;
                    if (medicineEntities.get(i).Price != null && quantity > 0) {
                        double price = mainActivity.getActualPrice(this, medicineEntities.get(i).Price);
                        totalPrice = totalPrice + price;

                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return totalPrice;
    }

    /**
     * Registers two callbacks on a support map fragment: this activity's onMapReady, which draws
     * the markers, and one that only stores the map.
     */
    private void initGoogleMap() {

        SupportMapFragment fm = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.googleMap));

        fm.getMapAsync(this);
        fm.getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(GoogleMap googleMap1) {
                googleMap = googleMap1;
            }
        });
    }

    /**
     * With either location permission held, turns on the map's my-location layer and checks the
     * network provider's last known fix; if there is one, openMap draws the markers, using the
     * saved preference coordinates rather than that fix. The GPS fix is read only when the network
     * one is null.
     */
    private void ShowGoogleMapWithCurrentLocation() {
        try {

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                return;
            }

            googleMap.setMyLocationEnabled(true);
            googleMap.setMyLocationEnabled(true);
            geocoder = new Geocoder(this, Locale.getDefault());
            LocationManager locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);

            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            if (location != null) {

                double latitude = location.getLatitude();
                double longitude = location.getLongitude();

                openMap();

            } else {

                Location Gpslocation = locationManager.getLastKnownLocation(LocationManager
                        .GPS_PROVIDER);
                if (Gpslocation != null)

                {
                    final double latitude = Gpslocation.getLatitude();
                    final double longitude = Gpslocation.getLongitude();

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnected(Bundle bundle) {


    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {


    }

    /**
     * Runs once the map requested in onCreate is loaded: keeps the map, draws the markers and
     * makes a marker tap show that spot's area as a toast.
     */
    @Override
    public void onMapReady(GoogleMap googlemap) {
        googleMap = googlemap;

        openMap();

        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                position = marker.getPosition();

                latFromMarker = position.latitude;
                longfromamrker = position.longitude;

                try {
                    // Reverse-geocodes to at most one address and shows "subLocality,locality",
                    // where a missing sub-locality appears as "null". Geocoder errors or an empty
                    // result are swallowed, so the tap then shows nothing.
                    addresses = geocoder.getFromLocation(latFromMarker, longfromamrker, 1);
                    Log.v("log_tag", "Address+)_+++" + addresses);

                    String cityName = addresses.get(0).getSubLocality() + ","
                            + addresses.get(0).getLocality();
                    Toast.makeText(getApplicationContext(), cityName,
                            Toast.LENGTH_SHORT).show();
                } catch (Exception e) {

                }
                // Returning true consumes the tap, so the map does not also open the marker's info
                // window or move the camera.
                return true;
            }
        });


    }


    /**
     * Permission results go to the shared pickMediaActivity held statically by
     * MedicineMainActivity; super is not called, and a failure there is only printed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        try {
            MedicineMainActivity.pickMediaActivity.activityPermissionsResult(this, requestCode, permissions, grantResults);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
