/*
 * Builds and submits a pharmacy order from the confirmation screen. It lists the cart, or a stored
 * refill order, as priced rows, adds the vendor's delivery and service fees, applies coupon
 * discounts, handles the delivery address and prescription image, and posts the finished order as
 * JSON. onCreate reads Intent extras and two preference stores, then calls setAddressData,
 * addVendorLayout, generateLinearLayout and applyCouponCode in that order. That order matters:
 * addVendorLayout sets the fee fields that generateLinearLayout adds to the total, and
 * updateTotalValues then subtracts its discount from that total. Leaving for another screen goes
 * through persistDataOnBackPress, and the confirm button runs onNextPressed, which checks the
 * names and the delivery distance before PlaceConfirmOrder.
 */
package com.RalriMex;

import Operations.AddAdress;

import Utils.BookMEDSDBHelper;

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
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.RalriMex.NewUi.MaterialDesignIconsTextView;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.NewUi.TouchImageView;
import com.RalriMex.adapter.CustomPagerAdapter;
import com.RalriMex.customInicator.DotsIndicator;
import com.RalriMex.model.ActivityDetails;
import com.RalriMex.model.ActivityEntity;
import com.RalriMex.model.ActivityUserEntity;
import com.RalriMex.model.AddAdressEntity;
import com.RalriMex.model.ApplyCouponModel;
import com.RalriMex.model.CouponCodeEntity;
import com.RalriMex.model.CouponRequestEntity;
import com.RalriMex.model.HealthRecordImageEntity;
import com.RalriMex.model.MedicineDetails;
import com.RalriMex.model.MedicinePriceDetails;
import com.RalriMex.model.OrderEntity;
import com.RalriMex.model.OrderItemEntity;
import com.RalriMex.model.UserActivityEntity;
import com.RalriMex.model.UserKeyDetails;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.rx2androidnetworking.Rx2AndroidNetworking;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class OrderConfirmation extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * prescription_medLayout and non_prescription_medLayout are the two containers that
     * generateLinearLayout empties and refills, one inflated row per order item, split by the
     * item's ParentCategory.
     */
    LinearLayout layoutDoctoename, layoutpatientName, headerLayout, prescriptionFull_Layout, non_prescriptionFull_Layout, saved_addressLayout, prescription_medLayout = null, non_prescription_medLayout = null, imageDescriptionLayout, othertypeLayout;
    RelativeLayout pharmacyLayout, viewPrescriptionLayout, uploadPrescriptionLayout, change_addressLayout, overAllPriceLayout, storeTimeLayout, backLayout, savedAddressFullLayout, you_saveCouponLayout, noSavedAddressLayout, couponDiscountLayout, coupon_appliedMsgLayout, applyCouponlayout, subtotal_presc, subtotal_non_presc, card_couponCode, combined_subtotal_layout, maps_layout;
    /**
     * Name of the preference store holding doctorName, patientName, OrderInstruction, BillRequired
     * and UploadLater. persistDataOnBackPress and onNextPressed write it and onCreate reads it
     * back, so typed names survive a trip to the address or pharmacy screens.
     */
    public static final String MyPrescripTionDetailsPREFERENCES = "PrescriptionDetails";
    /**
     * Store name used for app_pref, which supplies CountryName, LocalName, Pincode, LoginType and
     * CurrentAddId. The address rows write the chosen address back into it, and the camera branch
     * of onActivityResult reads currentImageUri through the same name.
     */
    public static final String MyPREFERENCES = null;
    /**
     * Items of the current order. generateLinearLayout and updateDiscountvalues reload them from
     * the cart or, for refills, from the stored order; updateTotalValues walks this list for
     * per-item coupons, so it must already be loaded when a coupon is applied.
     */
    ArrayList<OrderItemEntity> medicineList;
    MedicineMainActivity mainActivity;
    DecimalFormat wholeNumberFormat;
    BookMEDSDBHelper helper;
    /**
     * Coupon results set by updateTotalValues and applyCouponCode, partly cleared by RemoveCoupon,
     * and copied into the outgoing order by onNextPressed. CurrentAddId is the address id read
     * from app_pref at start.
     */
    String DiscountId, Discountdetails, CurrentAddId, OrderDiscount, OrderInstruction, DiscountTypeId;
    UserKeyDetails userKeyDetails;
    AddAdressEntity addressEntity;
    ActivityEntity vendorEntity;
    boolean removeCoupon;
    private TextView titleTextV;
    private ImageView backButton;
    ImageView cancelCoupon, remove_AppliedDiscount;
    RobotoTextView Pricetxt;
    /**
     * Coupon parsed by applyCouponCode; the discount info dialog shows its Description as plain
     * text.
     */
    CouponCodeEntity couponEntity;
    RobotoTextView WrongcouponMessage, tv_add_newAddress, combineSubTotalToShow, totalPriceTopRight, totalPriceTopRightToShow, coupon_youSavedPrice, coupon_appliedMsg1, coupon_appliedMsg2, couponDiscount, detils, peopleRated, storeTime, txt_addaress, total_prescriptionMed, total_non_prescriptionMed, total_non_prescriptionMedToShow, total_prescriptionMedToShow, tv_finalTotalToShow, totalPrice, applyDiscount, tv_pincode, tv_finalTotal, phnoTV, tv_list_header, tv_myOrder_time, delivery_fee_Bill, tv_placeOrder, submit, tv_combineSubTotal;
    TextView addressIdPopup, priceDetail;
    CardView total_cardView;
    RelativeLayout confirmOrderLayout, ConfirmOrder;
    Dialog dialog;
    /**
     * filepath holds a JSON array of HealthRecordImageEntity objects whose PictureUrl values the
     * prescription viewer pages through. onActivityResult replaces it with a one-element array for
     * a newly picked image, and onNextPressed sends it as PrescriptionUrl.
     */
    String mCurrentPhotoPath, orderId, previousOrderId, OrderNumber, prescriptionId, ownerGuid, ownerName, activityJson, vendorJson, doctorName, patientName, selectedAddress, countryName, loginType, selectedAddressType;
    private String currentLocation, currentLocationPincode;
    TextView VendorName;
    Spinner stateSpinner, addCategorySpinner;
    ArrayAdapter<String> addressadapter;
    EditText instructionTv, et_other, city, pincode, landmark, adress_details, doctorNameTV, patientNameTV;
    SharedPreferences app_preference, app_pref;
    /**
     * Flags copied from the launching Intent. isPrescriptive decides whether the doctor and
     * patient fields and the prescription controls are shown; ShowPharmacyList is only passed on
     * to the next screen by navigateScreen.
     */
    boolean fromRefillOrder, ShowPharmacyList, IsFromUploadPresActivtiy, isPrescriptive, isCartDetails, isEditPrescription;
    String medicineQuantity, txt_prescriptionDetails;
    Gson gson;
    MedicineDetails medicineDetails;
    List<MedicineDetails> medicineDetailList;
    File directory;
    /**
     * getIsRefillOrder switches the item source, the order details and the doctor and patient
     * names from the cart and preferences to the stored order identified by orderId.
     */
    boolean getIsRefillOrder, getIsOrderConformation;
    /**
     * Order read from the activityJson extra or, for refills, from the local database.
     * onNextPressed takes StoreId, customerid, PictureId and HasPrescription from it, and
     * updateTotalValues matches its StoreId against a coupon's pharmacy list.
     */
    OrderEntity activityentity;
    int num = 0;
    int delivery_fee;
    /**
     * Sum of all item totals after per-item discounts, without any fee; generateLinearLayout sets
     * it and onNextPressed sends it as OrderSubtotal.
     */
    BigDecimal totalExcludingDeliveryCharge = BigDecimal.ZERO;
    ProgressDialog pdialogue;
    StringBuilder medicineNameList = new StringBuilder();
    /**
     * Request codes compared in onActivityResult. The coupon screen's REQUEST_CODE is tested
     * first; the gallery and camera codes are handled only when the result is RESULT_OK.
     */
    private static int SELECT_FILE_GALLERY = 2;
    private static int SELECT_FILE_CAMERA = 1;
    private static int SELECT_FILE_HEALTH_RECORD = 3;
    CheckBox billRequiredCb;
    View line, view_below_address;
    JSONObject root;
    Bitmap bitmap;
    TouchImageView prescriptionimage;
    Boolean isSDPresent = false;
    boolean isGallery = false, isCamera = false;
    FirebaseAnalytics mFirebaseAnalytics;
    Uri currentImageUri, selectedImageUri;
    String filename = null, filepath;
    String imagePath = null;
    byte[] imageInByte = null;
    boolean NoSavedAddress = false;
    ArrayList<AddAdressEntity> AddressList = null;
    boolean isAddressEditClicked = false, isRadioButtonSelected = false, isLive = false, IsDialogShowing = false;
    boolean BillRequired = false;
    AlertDialog alert;
    private AlertDialog alert11;
    /**
     * priceTotal is the stored order total that addVendorLayout compares with the vendor minimum
     * to decide whether a delivery fee applies. medDiscount takes the digits of a vendor's flat or
     * upto offer text.
     */
    long priceTotal = 0, medDiscount;
    /**
     * deliveryfee and servicefee are decimal strings, or null when no charge applies, that
     * generateLinearLayout adds to the subtotal. pharmacyDeliveryRadius is in meters, since
     * checkValidDistance divides it by 1000 to compare with kilometers, so the default allows 50
     * km.
     */
    String deliveryfee = "0", pharmacyDeliveryRadius = "50000", servicefee = null;
    /**
     * Kept in a field so onRequestPermissionsResult can hand the permission result to the handler
     * created by the last address click.
     */
    private PickMediaActivity pickMediaActivity;

    /**
     * Coupon JSON from the Intent. applyCouponCode parses it at the end of onCreate, onNextPressed
     * copies it into the order, and a successful RemoveCoupon clears it.
     */
    String CouponJson = null;
    /**
     * totalIncludingDeliveryCost is the amount payable: generateLinearLayout sets it to items plus
     * fees, updateTotalValues lowers it by the discount, and onNextPressed sends it as OrderTotal.
     * calculated_discountPrice is the order-level discount that updateTotalValues works out.
     */
    BigDecimal totalIncludingDeliveryCost = BigDecimal.ZERO, calculated_discountPrice = BigDecimal.ZERO;
    /**
     * Delivery plus service fee, set by showServicefee; it becomes the whole total when a
     * prescription order has no items.
     */
    BigDecimal allCharges = null;

    /**
     * Sets up the screen in a fixed order: views are bound, extras and preferences read, the
     * address and vendor loaded, the item list priced, and any coupon from the Intent applied
     * last. Listeners set here start the coupon, address, map, prescription and confirm flows.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_order_confirmation_new);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Set up Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0.0f); // No shadow

        // Set Back arrow manually
        final Drawable upArrow = getResources().getDrawable(R.drawable.vector_back_white_icon);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        titleTextV = findViewById(R.id.toolbar_title);

        backButton = findViewById(R.id.backButon);
        backLayout = findViewById(R.id.backLayout);
        maps_layout = findViewById(R.id.maps_layout);
        billRequiredCb = findViewById(R.id.billRequiredCb);
        view_below_address = findViewById(R.id.view_below_address);
        delivery_fee_Bill = findViewById(R.id.delivery_fee2);

        WrongcouponMessage = findViewById(R.id.WrongcouponMessage);
        tv_myOrder_time = findViewById(R.id.tv_myOrder_time);
        total_cardView = findViewById(R.id.total_cardViewww);
        combined_subtotal_layout = findViewById(R.id.combined_subtotal_layout);

        titleTextV.setText(getString(R.string.confirmOrder));
        // The toolbar's custom back area ends the screen the same way as the system back key,
        // which only calls finish.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        you_saveCouponLayout = findViewById(R.id.you_saveCouponLayout);
        // The instance is never shown on screen. It serves only to reach helper methods such as
        // database reads, price parsing and currency formatting, each of which is given this
        // activity as the context.
        mainActivity = new MedicineMainActivity();
        // Formats a BigDecimal as a whole number with no grouping, using half-even rounding, so a
        // subtotal of 1234.56 is shown as 1235.
        wholeNumberFormat = new DecimalFormat("####0");
        // The stored user record supplies the phone number, e-mail, user id and password salt used
        // by the order and address requests.
        userKeyDetails = mainActivity.getTokenFromDb(this);
        overAllPriceLayout = findViewById(R.id.overAllPriceLayout);
        imageDescriptionLayout = findViewById(R.id.imageDescriptionLayout);
        prescriptionFull_Layout = findViewById(R.id.prescriptionFull_Layout);
        non_prescriptionFull_Layout = findViewById(R.id.non_prescriptionFull_Layout);
        saved_addressLayout = findViewById(R.id.saved_addressLayout);
        viewPrescriptionLayout = findViewById(R.id.viewPrescriptionLayout);
        subtotal_presc = findViewById(R.id.subtotal_presc);
        subtotal_non_presc = findViewById(R.id.subtotal_non_presc);
        card_couponCode = findViewById(R.id.card_couponCode);
        tv_combineSubTotal = findViewById(R.id.Total);
        line = findViewById(R.id.line);
        helper = new BookMEDSDBHelper(getApplicationContext());
        prescription_medLayout = findViewById(R.id.pres_medicinesLayout);
        non_prescription_medLayout = findViewById(R.id.non_pres_medicinesLayout);
        total_non_prescriptionMed = findViewById(R.id.total_non_prescriptionMed);
        total_non_prescriptionMedToShow = findViewById(R.id.total_non_prescriptionMedToShow);
        total_prescriptionMed = findViewById(R.id.total_prescriptionMed);
        total_prescriptionMedToShow = findViewById(R.id.total_prescriptionMedToShow);
        totalPriceTopRight = findViewById(R.id.totalPrice);
        totalPriceTopRightToShow = findViewById(R.id.totalPriceToShow);
        tv_finalTotal = findViewById(R.id.tv_finalTotal);
        tv_finalTotalToShow = findViewById(R.id.tv_finalTotalToShow);
        tv_list_header = findViewById(R.id.list_header_social_day);
        ConfirmOrder = findViewById(R.id.confirmButtonLayout);
        totalPrice = findViewById(R.id.rupeesText);
        txt_addaress = findViewById(R.id.txt_addaress);
        change_addressLayout = findViewById(R.id.change_addressLayout);
        combineSubTotalToShow = findViewById(R.id.rupeesTextToShow);
        applyCouponlayout = findViewById(R.id.applyCouponlayout);
        headerLayout = findViewById(R.id.header);
        VendorName = findViewById(R.id.vendorname);
        storeTimeLayout = findViewById(R.id.storetimeLayout);
        noSavedAddressLayout = findViewById(R.id.noSavedAddressLayout);
        savedAddressFullLayout = findViewById(R.id.ll_address);
        star5 = findViewById(R.id.star5);
        star4 = findViewById(R.id.star4);
        star3 = findViewById(R.id.star3);
        star2 = findViewById(R.id.star2);
        star1 = findViewById(R.id.star1);
        peopleRated = findViewById(R.id.peopleRated);
        storeTime = findViewById(R.id.storeTime);
        uploadPrescriptionLayout = findViewById(R.id.uploadPrescriptionLayout);
        logo = findViewById(R.id.pharmacy_logo);
        tv_add_newAddress = findViewById(R.id.tv_add_new);
        Pricetxt = findViewById(R.id.Pricetxt);
        cancelCoupon = findViewById(R.id.cancelCoupon);
        couponDiscountLayout = findViewById(R.id.couponDiscountLayout);
        coupon_appliedMsgLayout = findViewById(R.id.coupon_appliedMsgLayout);
        coupon_appliedMsg1 = findViewById(R.id.coupon_appliedMsg1);
        coupon_appliedMsg2 = findViewById(R.id.coupon_appliedMsg2);
        coupon_youSavedPrice = findViewById(R.id.coupon_youSavedPrice);
        couponDiscount = findViewById(R.id.couponDiscountToShow);
        applyDiscount = findViewById(R.id.applyDiscount);
        tv_pincode = findViewById(R.id.tv_pincode);
        phnoTV = findViewById(R.id.tv_myOrder_phoneNumber);
        doctorNameTV = findViewById(R.id.tv_myOrder_doctName);
        patientNameTV = findViewById(R.id.tv_myOrder_patientName);
        instructionTv = findViewById(R.id.new_message_et_content);
        layoutDoctoename = findViewById(R.id.layoutDoctorName);
        layoutpatientName = findViewById(R.id.layoutPatientName);
        pharmacyLayout = findViewById(R.id.pharmacyLayout);

        // Connectivity is sampled once here. The delete buttons of the address rows rely on this
        // value, while confirming the order and saving a new address check connectivity again at
        // click time.
        isLive = MedicineMainActivity.isInternetConnected(OrderConfirmation.this);

        info_serviceCharge = findViewById(R.id.info_serviceCharge);
        info_AppliedDiscount = findViewById(R.id.info_AppliedDiscount);
        remove_AppliedDiscount = findViewById(R.id.remove_AppliedDiscount);

        // navigateScreen and the address flows put these same keys into their outgoing Intents, so
        // the order, vendor, image and flags are carried along as extras.
        Intent data = getIntent();
        medicineDetailList = new ArrayList<MedicineDetails>();
        isCartDetails = data.getBooleanExtra("isCartDetails", false);
        prescriptionId = data.getStringExtra("PrescriptionId");
        orderId = data.getStringExtra("OrderId");
        activityJson = data.getStringExtra(getString(R.string.activityJson));
        vendorJson = data.getStringExtra("vendorJson");
        ShowPharmacyList = data.getBooleanExtra("ShowPharmacyList", false);

        getIsRefillOrder = data.getBooleanExtra("IsRefillOrder", false);
        getIsOrderConformation = data.getBooleanExtra("IsOrderConformation", false);
        fromRefillOrder = data.getBooleanExtra("fromRefillOrder", false);
        isPrescriptive = data.getBooleanExtra("isPrescriptive", false);
        ownerGuid = data.getStringExtra("ownerGuid");
        ownerName = data.getStringExtra("ownerName");
        previousOrderId = data.getStringExtra("OldOrderId");
        OrderNumber = data.getStringExtra("OrderNumber");
        filepath = data.getStringExtra("FilePath");
        IsFromUploadPresActivtiy = data.getBooleanExtra("IsFromUploadPresActivtiy", false);
        medicineQuantity = data.getStringExtra("medicineQuantity");
        CouponJson = data.getStringExtra("CouponJson");
        if (removeCoupon) {
            CouponJson = "";
        }

        txt_prescriptionDetails = data.getStringExtra("PrescriptionDetails");

        ownerName = data.getStringExtra("ownerName");
        doctorName = data.getStringExtra("doctorName");
        patientName = data.getStringExtra("patientName");

        AddressList = new ArrayList<AddAdressEntity>();
        vendorEntity = new ActivityEntity();
        gson = new Gson();
        // Gson returns null for a null JSON string, so without the extra activityentity stays null
        // unless the refill branch below loads it.
        activityentity = gson.fromJson(activityJson, OrderEntity.class);

        // For a refill the stored order replaces the parsed one, and its doctor and patient names
        // take priority over the saved preference values read further down.
        if (getIsRefillOrder) {
            activityentity = mainActivity.getOrderdetailsFromDb(OrderConfirmation.this, orderId);
            doctorName = activityentity.DoctorName;
            patientName = activityentity.PatientName;
        }

        // Shows today's date as a two-digit day, an English month abbreviation and a four-digit
        // year; the English locale keeps the month text independent of the device language.
        try {
            Date myDate = Calendar.getInstance(Locale.ENGLISH).getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
            String timeText = sdf.format(myDate);
            tv_myOrder_time.setText(" " + timeText);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Read before addVendorLayout, which compares this total with the vendor's minimum order
        // to choose the delivery fee.
        priceTotal = mainActivity.getTotalPrice(OrderConfirmation.this, orderId);

        app_preference = getSharedPreferences(MyPrescripTionDetailsPREFERENCES, Context.MODE_PRIVATE);
        app_pref = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // Outside refills the names come from the preference store that persistDataOnBackPress and
        // onNextPressed fill, with empty strings when none were saved.
        doctorName = getIsRefillOrder ? doctorName : app_preference.getString("doctorName", "");
        patientName = getIsRefillOrder ? patientName : app_preference.getString("patientName", "");
        OrderInstruction = app_preference.getString("OrderInstruction", "");
        BillRequired = app_preference.getBoolean("BillRequired", false);
        countryName = app_pref.getString("CountryName", "Indonesia");
        currentLocation = app_pref.getString("LocalName", "");
        currentLocationPincode = app_pref.getString("Pincode", "");
        loginType = app_pref.getString("LoginType", "email");

        // The id saved when an address row was last chosen; setAddressData loads that address for
        // the labels and the map.
        CurrentAddId = app_pref.getString("CurrentAddId", null);
        selectedAddress = CurrentAddId;
        setAddressData(selectedAddress);

        // The coupon screen's answer comes back to onActivityResult under REQUEST_CODE, where the
        // server totals are shown.
        applyCouponlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.appsFlyerEvents(OrderConfirmation.this, getResources().getString(R.string.event_apply_discount));

                Intent answerIntent = new Intent(OrderConfirmation.this, CouponCodeActivity.class);
                OrderConfirmation.this.startActivityForResult(answerIntent, REQUEST_CODE);
            }
        });

        // Any failure here, including a null activityentity, is ignored. The preference value
        // applied a few lines below overwrites the checkbox in any case.
        try {
            String note = activityentity.Note;
            if (note != null) {
                note.equalsIgnoreCase("");
            }
            billRequiredCb.setChecked(activityentity.BillRequired);
        } catch (Exception e) {

        }

        // When no doctor name is known the soft keyboard is forced open so the user can type it;
        // the same is done for a missing patient name.
        if (doctorName != null && !doctorName.equalsIgnoreCase("")) {
            doctorNameTV.setText(doctorName);
            layoutDoctoename.setVisibility(View.VISIBLE);
        } else {
            ((InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        }

        if (patientName != null && !patientName.equalsIgnoreCase("")) {
            patientNameTV.setText(patientName);
            layoutpatientName.setVisibility(View.VISIBLE);
            patientNameTV.setSelection(patientNameTV.getText().length());
        } else {
            ((InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        }
        phnoTV.setText(userKeyDetails.getPhoneNumber());
        if (!StringUtils.isBlank(OrderInstruction)) {
            instructionTv.setText(OrderInstruction);
        }
        billRequiredCb.setChecked(BillRequired);

        // Must run before generateLinearLayout, because it sets deliveryfee and servicefee, which
        // the layout adds to the subtotal.
        addVendorLayout();
        // For refills every item's stored Discount is reset to zero before the rows are built, so
        // discounts left by an earlier coupon are not shown again.
        if (getIsRefillOrder) {
            updateDiscountvalues();
        }
        generateLinearLayout(orderId);
        // Refill orders override the visibility chosen by generateLinearLayout: the prescription
        // viewer appears when the stored order has a PrescriptionUrl, and each name row shows only
        // when the stored order has that name.
        if (fromRefillOrder || getIsRefillOrder) {

            if (activityentity.PrescriptionUrl != null) {
                viewPrescriptionLayout.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
            }

            if (!StringUtils.isBlank(activityentity.DoctorName)) {
                doctorNameTV.setText(doctorName);
                layoutDoctoename.setVisibility(View.VISIBLE);
            } else {
                layoutDoctoename.setVisibility(View.GONE);
            }

            if (!StringUtils.isBlank(activityentity.PatientName)) {
                patientNameTV.setText(patientName);
                layoutpatientName.setVisibility(View.VISIBLE);
                patientNameTV.setSelection(patientNameTV.getText().length());
            } else {
                layoutpatientName.setVisibility(View.GONE);
            }
        }

        // Opens the pharmacy chooser in change-address mode; navigateScreen saves the typed input
        // and forwards the order state first.
        change_addressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OrderConfirmation.this, ChoosePharmacy.class);
                intent.putExtra("ChangeAddress", true);
                navigateScreen(intent);
            }
        });

        // Opens any app that handles geo URIs at the selected address, e.g.
        // "geo:12.500000,-3.250000", since %f prints six decimals. Missing or non-numeric
        // coordinates are caught and nothing opens.
        maps_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String geoUri = String.format(Locale.ENGLISH, "geo:%f,%f", Double.parseDouble(addressEntity.Latitude), Double.parseDouble(addressEntity.Longitude));
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // true marks the upload entry point; the edit button inside the prescription viewer calls
        // the same helper with false.
        uploadPrescriptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.ShowOptions(OrderConfirmation.this, orderId, true);
            }
        });

        // Both the cancel icon and the remove icon ask the server to drop the coupon named by
        // couponCodeName, which is set from the coupon screen's result.
        cancelCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UndoAppliedCoupon(couponCodeName);
            }
        });

        remove_AppliedDiscount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UndoAppliedCoupon(couponCodeName);
            }
        });

        // Shows the fee breakdown with each fee rounded to a whole number; e.g. servicefee
        // "1500.4" and deliveryfee "9999.6" show 1500 and 10000 with a total of 11500. A blank fee
        // shows 0 and adds nothing, and a non-numeric one ends in the catch before the labels are
        // complete.
        info_serviceCharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new Dialog(OrderConfirmation.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.price_break_layout);
                RobotoTextView servicefee2 = dialog.findViewById(R.id.servicefee);
                RobotoTextView delivery_fee2 = dialog.findViewById(R.id.delivery_fee_popup);
                RobotoTextView totalAmount2 = dialog.findViewById(R.id.total_prc);
                try {
                    long totalAmount = 0;
                    if (!StringUtils.isBlank(servicefee)) {
                        servicefee2.setText("" + (int) Math.round((Double.parseDouble(servicefee))));
                        totalAmount = (int) Math.round((Double.parseDouble(servicefee)));
                    } else {
                        servicefee2.setText("0");
                    }
                    if (!StringUtils.isBlank(deliveryfee)) {
                        delivery_fee2.setText("" + (int) Math.round((Double.parseDouble(deliveryfee))));
                        totalAmount = totalAmount + (int) Math.round((Double.parseDouble(deliveryfee)));
                    } else {
                        delivery_fee2.setText("0");
                    }
                    totalAmount2.setText("" + totalAmount);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.show();
            }
        });

        // Coupon descriptions may hold HTML, so the text is converted to plain characters before
        // it is shown.
        info_AppliedDiscount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = new Dialog(OrderConfirmation.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.coupon_dialog_layout);
                RobotoTextView couponDesc = dialog.findViewById(R.id.couponDesc);

                Button ok_couponDialog = dialog.findViewById(R.id.ok_couponDialog);

                ok_couponDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                if (couponEntity != null) {
                    if (!StringUtils.isBlank(couponEntity.Description)) {
                        String HeaderText = Html.fromHtml(couponEntity.Description).toString();
                        couponDesc.setText(HeaderText);

                    }
                }
                dialog.show();
            }
        });

        // IsDialogShowing stops repeated taps from stacking viewers. It is reset when the dialog
        // is dismissed or when building it fails, e.g. when filepath is null and the parsed list
        // is null.
        viewPrescriptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    if (!IsDialogShowing) {
                        ArrayList<HealthRecordImageEntity> HealthRecordImageEntityList = new ArrayList<>();
                        ArrayList<String> listofUrls = new ArrayList<>();

                        // filepath is parsed as a list, so a picked image must be stored as a JSON
                        // array; onActivityResult does this with a one-element list.
                        ArrayList<HealthRecordImageEntity> HealthRecordImageEntityList2 = gson.fromJson(filepath,
                                new TypeToken<ArrayList<HealthRecordImageEntity>>() {
                                }.getType());

                        IsDialogShowing = true;
                        dialog = new Dialog(OrderConfirmation.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.view_prescription_new);

                        ViewPager viewPager = dialog.findViewById(R.id.viewpager);
                        DotsIndicator dotsIndicator = dialog.findViewById(R.id.indicator);
                        dotsIndicator.setViewPager(viewPager);
                        for (int p = 0; p < HealthRecordImageEntityList2.size(); p++) {
                            listofUrls.add(HealthRecordImageEntityList2.get(p).PictureUrl);
                        }
                        viewPager.setAdapter(new CustomPagerAdapter(OrderConfirmation.this, listofUrls));

                        RelativeLayout editLayout = dialog.findViewById(R.id.editLayout);
                        RelativeLayout okLayout = dialog.findViewById(R.id.okLayout);

                        okLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        editLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The flag tells onActivityResult to decode the next picked image
                                // into prescriptionimage instead of switching the upload and
                                // viewer rows.
                                isEditPrescription = true;
                                mainActivity.ShowOptions(OrderConfirmation.this, orderId, false);
                            }
                        });

                        dialog.show();
                        // The listener is attached after show, so the flag is released on every
                        // later dismissal, including the OK button.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                IsDialogShowing = false;
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    IsDialogShowing = false;
                }
            }
        });

        // Adding an address needs location permission. Once it is granted the current input is
        // saved and MapsActivity receives the same order extras as navigateScreen sends, apart
        // from ShowPharmacyList.
        tv_add_newAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickMediaActivity = new PickMediaActivity() {
                    @Override
                    public void allPermissionsGranted(Activity context, boolean isGranted) {
                        if (isGranted) {
                            Intent intent = new Intent(context, MapsActivity.class);
                            persistDataOnBackPress();
                            intent.putExtra("IsOrderConformation", true);
                            intent.putExtra(getString(R.string.activityJson), activityJson);
                            intent.putExtra("vendorJson", vendorJson);
                            intent.putExtra("FilePath", filepath);
                            intent.putExtra("OrderId", orderId);
                            intent.putExtra("isCartDetails", isCartDetails);
                            intent.putExtra("IsRefillOrder", getIsRefillOrder);
                            intent.putExtra("medicineQuantity", medicineQuantity);
                            intent.putExtra("IsFromUploadPresActivtiy", IsFromUploadPresActivtiy);
                            intent.putExtra("PrescriptionDetails", txt_prescriptionDetails);
                            intent.putExtra("isPrescriptive", isPrescriptive);
                            context.startActivity(intent, ActivityOptions.makeCustomAnimation(context, R.anim.next_swipe2, R.anim.next_swipe1).toBundle());

                        }
                    }
                };

                pickMediaActivity.checkPermission(OrderConfirmation.this, AppConstant.PERMISSIONS_GPS, getString(R.string.GPSNeverAskAgain));
            }
        });

        // Connectivity is checked at the moment of the tap rather than taken from isLive.
        ConfirmOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MedicineMainActivity.isInternetConnected(OrderConfirmation.this)) {
                    onNextPressed();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.checkInternetCon), Toast.LENGTH_LONG).show();
                }
            }
        });

        // NoSavedAddress marks a user whose stored profile address is empty; the address dialog
        // clears it after a submit.
        if (userKeyDetails.getprofileadress() == null || userKeyDetails.getprofileadress().equalsIgnoreCase("")) {
            NoSavedAddress = true;

        }

        // Runs last so updateTotalValues discounts the total that generateLinearLayout has just
        // built from items and fees.
        if (!StringUtils.isBlank(CouponJson)) {
            applyCouponCode(CouponJson);
        }
    }

    /**
     * Passes the result to the PickMediaActivity created by the last address click, which then
     * calls its allPermissionsGranted. If no click has created one, the null access is caught.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            pickMediaActivity.activityPermissionsResult(this, requestCode, permissions, grantResults);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the address with the given id and shows it with each comma turned into a line break,
     * e.g. "12 Main St, Block B" becomes "12 Main St" and " Block B" on two lines. It then asks
     * the map fragment for a callback to onMapReady, which reads addressEntity; any failure, such
     * as an unknown id, leaves the labels as they were.
     */
    private void setAddressData(String selectedAddress) {
        try {
            addressEntity = mainActivity.getAddress(this, selectedAddress);
            String addressText = addressEntity.Address1.replace(",", "\n");
            txt_addaress.setText(" " + addressText);
            tv_pincode.setText("" + addressEntity.ZipPostalCode);

            try {
                SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.map);
                mapFragment.getMapAsync(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the current input with persistDataOnBackPress before copying the order state into the
     * Intent, so the extras carry the refreshed activityJson with address id, delivery fee, note
     * and bill flag.
     */
    private void navigateScreen(Intent intent) {
        persistDataOnBackPress();
        intent.putExtra("IsOrderConformation", true);
        intent.putExtra(getString(R.string.activityJson), activityJson);
        intent.putExtra("vendorJson", vendorJson);
        intent.putExtra("FilePath", filepath);
        intent.putExtra("OrderId", orderId);
        intent.putExtra("isCartDetails", isCartDetails);
        intent.putExtra("IsRefillOrder", getIsRefillOrder);
        intent.putExtra("medicineQuantity", medicineQuantity);
        intent.putExtra("IsFromUploadPresActivtiy", IsFromUploadPresActivtiy);
        intent.putExtra("PrescriptionDetails", txt_prescriptionDetails);
        intent.putExtra("isPrescriptive", isPrescriptive);
        intent.putExtra("ShowPharmacyList", ShowPharmacyList);
        startActivity(intent, ActivityOptions.makeCustomAnimation(OrderConfirmation.this, R.anim.next_swipe2, R.anim.next_swipe1).toBundle());
    }

    /**
     * Shows a dialog to add or edit an address. Fields are prefilled from the New* preference keys
     * unless an edit is in progress, city and pincode are read-only, and choosing "Other" in the
     * category spinner reveals a free-text type field.
     */
    private void addNewAddress() {
        try {
            dialog = new Dialog(OrderConfirmation.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.address_popup);
            String completeAddress = userKeyDetails.getprofileadress();
            if (userKeyDetails.getLandmark() != null && !userKeyDetails.getLandmark().equalsIgnoreCase("null")) {
                completeAddress = completeAddress + " " + userKeyDetails.getLandmark();
            }
            if (userKeyDetails.getprofilecity() != null && !userKeyDetails.getprofilecity().equalsIgnoreCase("null")) {
                completeAddress = completeAddress + " " + userKeyDetails.getprofilecity();
            }
            if (userKeyDetails.getPinCode() != null && !userKeyDetails.getPinCode().equalsIgnoreCase("null")) {
                completeAddress = completeAddress + " " + userKeyDetails.getPinCode();
            }
            if (userKeyDetails.getprofilestate() != null && !userKeyDetails.getprofilestate().equalsIgnoreCase("null")) {
                completeAddress = completeAddress + " " + userKeyDetails.getprofilestate();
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
            addCategorySpinner = dialog.findViewById(R.id.addCategorySpinner);
            submit = dialog.findViewById(R.id.submit);
            othertypeLayout = dialog.findViewById(R.id.othertypeLayout);
            try {

                if (!isAddressEditClicked) {
                    landmark.setText(app_pref.getString("NewLandMark", ""));
                    adress_details.setText(app_pref.getString("NewLocalName", ""));
                    city.setText(app_pref.getString("NewCityName", ""));
                    pincode.setText(app_pref.getString("NewPincode", ""));
                }
                String[] addressArray = getResources().getStringArray(R.array.addressSpinner);
                List<String> fixedSizeList = Arrays.asList(addressArray);

                // Copied into a growable ArrayList because Arrays.asList returns a fixed-size
                // list, on which add or remove through the adapter would throw.
                ArrayList<String> stringList = new ArrayList<>(fixedSizeList.size());
                stringList.addAll(fixedSizeList);
                addressadapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, stringList);
                addressadapter.setDropDownViewResource(R.layout.spinner_list_item);
                addCategorySpinner.setAdapter(addressadapter);
            } catch (Exception e) {
                e.printStackTrace();
            }

            addCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    if (addCategorySpinner.getSelectedItem().toString().equals("Other")) {
                        othertypeLayout.setVisibility(View.VISIBLE);
                    } else {
                        othertypeLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            // Saving needs address, pincode, city and a category. If any is empty the else branch
            // reports the first problem in the order address, pincode, landmark, city, other type,
            // so an empty landmark is reported only when a required field is also empty.
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        noSavedAddressLayout.setVisibility(View.GONE);

                        String category;
                        if (addCategorySpinner.getSelectedItem().toString().equals("Other")) {
                            category = et_other.getText().toString().trim();
                        } else {
                            category = addCategorySpinner.getSelectedItem().toString().trim();
                        }

                        if (adress_details.getText().toString().length() != 0 && pincode.getText().toString().length() != 0 && city.getText().toString().length() != 0 && category.length() != 0) {

                            AddAdressEntity newAddress = new AddAdressEntity();
                            newAddress.PhoneNumber = userKeyDetails.getPhoneNumber();
                            newAddress.Email = userKeyDetails.getemailadress();
                            newAddress.Address1 = adress_details.getText().toString().trim();
                            newAddress.City = city.getText().toString().trim();
                            newAddress.LoginType = loginType;
                            newAddress.Address2 = landmark.getText().toString().trim();
                            // One request type serves both modes; APIFor tells the server whether
                            // AddressId names an existing address to edit.
                            if (isAddressEditClicked) {
                                newAddress.APIFor = "EditAddress";
                            } else {
                                newAddress.APIFor = "AddAddress";
                            }
                            newAddress.CustomerId = userKeyDetails.getUserid();
                            newAddress.PasswordSalt = userKeyDetails.getPasswordSalt();
                            newAddress.Country = userKeyDetails.getCountry();
                            newAddress.ZipPostalCode = pincode.getText().toString().trim();
                            newAddress.AddressId = addressIdPopup.getText().toString().trim();
                            newAddress.AddressCategory = category;
                            // The address is written into the local user record before the request
                            // is sent, whether or not the server later accepts it.
                            addToken(userKeyDetails.getUserid(), newAddress);
                            new Gson();
                            if (MedicineMainActivity.isInternetConnected(getApplication())) {

                                AddAdress addAddressTask = new AddAdress(OrderConfirmation.this, newAddress);
                                // execute().get() waits on the calling thread for the task's
                                // result. Only a non-empty id from the server stores the address
                                // locally and closes the dialog; otherwise the dialog stays open
                                // for another try.
                                String savedAddressId = addAddressTask.execute().get();
                                if (savedAddressId != null && !savedAddressId.equalsIgnoreCase("")) {
                                    newAddress.AddressId = savedAddressId;
                                    saveAdditionalAddress(newAddress, isAddressEditClicked);
                                    isAddressEditClicked = false;
                                    dialog.dismiss();
                                }
                            } else {
                                Toast.makeText(OrderConfirmation.this, "Check your internet connection", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            if (adress_details.getText().toString().length() == 0) {
                                adress_details.setError(getText(R.string.enteraddress));
                                return;
                            }
                            if (pincode.getText().toString().length() == 0) {
                                pincode.setError(getText(R.string.pincode));
                                return;
                            }
                            if (landmark.getText().toString().length() == 0) {
                                landmark.setError(getText(R.string.enterlandmark));
                                return;
                            }
                            if (city.getText().toString().length() == 0) {
                                city.setError(getText(R.string.entercity));
                                return;
                            }

                            if (addCategorySpinner.getSelectedItem().toString().equals("Other")) {
                                if (et_other.getText().toString().length() == 0) {
                                    et_other.setVisibility(View.VISIBLE);
                                    et_other.setError("Please enter Address1 type");
                                    return;
                                }
                            }
                        }

                        // Reached after a save attempt or the offline message, but not after a
                        // validation error, which returns earlier.
                        NoSavedAddress = false;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveAdditionalAddress(AddAdressEntity additionalAddress, boolean isEditClick) {
        mainActivity.saveAdditionalAddress(this, additionalAddress, isEditClick);
    }

    /**
     * Rebuilds the list of saved addresses from the local store, one row per address through
     * addAddress with its index; an empty or missing list shows the no-address placeholder
     * instead. DeleteAddress calls this after each delete attempt.
     */
    private void showSavedAddress() {
        try {

            saved_addressLayout.removeAllViews();
            AddressList = mainActivity.getAllAddress(this);
            if (AddressList != null && AddressList.size() > 0) {
                noSavedAddressLayout.setVisibility(View.GONE);
                saved_addressLayout.setVisibility(View.VISIBLE);
                for (int address = 0; address < AddressList.size(); address++) {
                    addAddress(AddressList.get(address), address);
                }
            } else {
                noSavedAddressLayout.setVisibility(View.VISIBLE);
                saved_addressLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sends analytics hits queued on the device whenever the screen goes to the background.
        GoogleAnalytics.getInstance(getBaseContext()).dispatchLocalHits();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so a choice to upload later made on another screen hides the
        // prescription controls when the user returns.
        if (app_preference.getBoolean("UploadLater", false)) {
            viewPrescriptionLayout.setVisibility(View.GONE);
            uploadPrescriptionLayout.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the pharmacy header and sets the fee fields. The vendor comes from vendorJson or, for
     * refills, from the order named by previousOrderId; a blank VendorGuid shows generic texts.
     * When Option4ColorCode holds a minimum order value, a total below it takes the delivery fee
     * from Option3Name and a total at or above it gets none; e.g. with minimum 50000 a total of
     * 42000 is charged and 60000 is not. Option5Name gives the service fee and Option4Name the
     * delivery radius.
     */
    private void addVendorLayout() {
        try {
            vendorEntity = gson.fromJson(vendorJson, ActivityEntity.class);
            if (fromRefillOrder) {
                vendorEntity = mainActivity.getVendorDetailsFromDB(OrderConfirmation.this, previousOrderId);
            }
            if (vendorEntity.VendorGuid == null || vendorEntity.VendorGuid.equalsIgnoreCase("")) {
                VendorName.setText(getResources().getString(R.string.qualify_string));
                Pricetxt.setText(getResources().getString(R.string.actualPrice_string));
            } else {
                if (vendorEntity.VendorLogo != null) {
                    try {
                        // Glide loads the logo off the main thread, caches it on disk and falls
                        // back to the bundled pharmacy icon on error.
                        Glide.with(getApplicationContext())
                                .load(vendorEntity.VendorLogo)
                                .error(R.drawable.pharmacy_icon_mixed_color)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(logo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    logo.setImageDrawable(getResources().getDrawable(R.drawable.pharmacy_icon_mixed_color));
                }

                VendorName.setText(vendorEntity.VendorName);

                if (vendorEntity.VendorAddress != null) {
                    // VendorAddress is a '^'-separated string whose first token is the address.
                    // When it mentions a flat or upto offer, the digits of the last token become
                    // medDiscount, e.g. "Shop^Flat 10% off" gives 10.
                    String[] addressTokens = vendorEntity.VendorAddress.split("\\^");
                    if (vendorEntity.VendorAddress.contains("Flat") || vendorEntity.VendorAddress.contains("Upto") || vendorEntity.VendorAddress.contains("flat") || vendorEntity.VendorAddress.contains("upto")) {

                        String discountToken = addressTokens[addressTokens.length - 1];
                        try {
                            medDiscount = mainActivity.getLongValue(discountToken.replaceAll("[^0-9]", ""));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    String address = addressTokens[0];

                } else if (vendorEntity.Option1ColorCode != null && !vendorEntity.Option1ColorCode.equalsIgnoreCase("")) {

                    double vendorRating = Double.parseDouble(vendorEntity.Option1ColorCode);
                }

                // Option3ColorCode holds the store hours text; without it the hours row is hidden.
                if (vendorEntity.Option3ColorCode != null && !vendorEntity.Option3ColorCode.equalsIgnoreCase("")) {
                    storeTime.setText(vendorEntity.Option3ColorCode);

                } else {
                    storeTimeLayout.setVisibility(View.GONE);
                }

                if ((vendorEntity.Option4ColorCode != null) && (!vendorEntity.Option4ColorCode.equalsIgnoreCase(""))) {

                }

                if ((vendorEntity.Option5ColorCode != null) && (!vendorEntity.Option5ColorCode.equalsIgnoreCase(""))) {

                }

            }
            // This block runs even for a vendor with a blank VendorGuid. Without Option4ColorCode,
            // deliveryfee keeps its "0" default, servicefee stays null and showServicefee is not
            // called.
            if (vendorEntity.Option4ColorCode != null && !vendorEntity.Option4ColorCode.equalsIgnoreCase("")) {
                String minOrder = mainActivity.getActualPriceInBigDecimal(this, vendorEntity.Option4ColorCode).toPlainString();
                double minOrderValue = Double.parseDouble(minOrder);
                if (priceTotal < minOrderValue) {
                    if (vendorEntity.Option3Name != null) {
                        deliveryfee = vendorEntity.Option3Name;
                    } else {
                        deliveryfee = null;
                    }
                } else {
                    deliveryfee = null;
                }
                if (!StringUtils.isBlank(vendorEntity.Option5Name)) {
                    servicefee = vendorEntity.Option5Name;
                } else {
                    servicefee = null;
                }
                showServicefee();

            }
            if (vendorEntity.Option4Name != null && (!vendorEntity.Option4Name.equalsIgnoreCase(""))) {
                pharmacyDeliveryRadius = vendorEntity.Option4Name;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the priced item rows and all totals. Each row's price comes from the item's
     * PriceValue through getActualPrice; rows go into the prescription or non-prescription group
     * by ParentCategory, and their totals add up to totalExcludingDeliveryCharge, to which the
     * fees are added to give totalIncludingDeliveryCost. updateTotalValues calls this again after
     * saving per-item discounts, so the rebuilt totals include them.
     */
    private void generateLinearLayout(String orderId) {

        try {
            // Refills read the stored order's items; every other case reads the current cart.
            if (!StringUtils.isBlank(orderId) && getIsRefillOrder) {
                medicineList = mainActivity.getAllMedicines(getApplicationContext(), orderId);
            } else {
                medicineList = mainActivity.getAllCartMedicine(getApplicationContext());
            }
            BigDecimal TotalPriceWithout = BigDecimal.ZERO;
            BigDecimal total_prescription = BigDecimal.ZERO;
            BigDecimal total_non_prescription = BigDecimal.ZERO;
            // Both groups are emptied first because this method runs again after a coupon is
            // applied, and the old rows would otherwise be shown twice.
            prescription_medLayout.removeAllViews();
            non_prescription_medLayout.removeAllViews();
            if (medicineList.size() > 0) {
                overAllPriceLayout.setVisibility(View.VISIBLE);
                for (int pos = 0; pos < medicineList.size(); pos++) {
                    final View medLayout = getLayoutInflater().inflate(R.layout.medicinecartitem_new, null);

                    RobotoTextView medicineName = medLayout.findViewById(R.id.medicineName);
                    RobotoTextView medicineQty = medLayout.findViewById(R.id.medicineqty);
                    RobotoTextView productPrice = medLayout.findViewById(R.id.productprice);
                    RobotoTextView productpriceToShow = medLayout.findViewById(R.id.productpriceToShow);
                    RobotoTextView unitPrice = medLayout.findViewById(R.id.medicineunitprice);
                    RobotoTextView unitPriceToShow = medLayout.findViewById(R.id.medicineunitpriceToShow);

                    RobotoTextView dottedView = medLayout.findViewById(R.id.tv_dotted);
                    TextView ProductDiscount = medLayout.findViewById(R.id.discount);

                    RobotoTextView productType = medLayout.findViewById(R.id.productType);
                    RelativeLayout itemDiscLayout = medLayout.findViewById(R.id.itemDiscLayout);
                    RobotoTextView couponDiscoun_item_tToShow = medLayout.findViewById(R.id.couponDiscoun_item_tToShow);
                    View pricecutView = medLayout.findViewById(R.id.view_pricecut);
                    RobotoTextView manufacturerName = medLayout.findViewById(R.id.manufacturerName);

                    if (StringUtils.isBlank(medicineList.get(pos).ManufacturerName)) {
                        manufacturerName.setVisibility(View.GONE);
                    } else {
                        manufacturerName.setText(medicineList.get(pos).ManufacturerName);
                        manufacturerName.setVisibility(View.VISIBLE);
                    }

                    unitPrice.setText((medicineList.get(pos).PriceValue));
                    medicineName.setText(medicineList.get(pos).Name);
                    // The quantity is parsed for the arithmetic, while the row shows the raw
                    // quantity text after an "x".
                    int medicineReqdQty = mainActivity.getIntValue(medicineList.get(pos).Quantity);
                    medicineQty.setText("x" + medicineList.get(pos).Quantity);
                    String priceString = unitPrice.getText().toString();
                    BigDecimal results = BigDecimal.ZERO;
                    if (!(priceString == null || priceString.equalsIgnoreCase(""))) {
                        // The plain unit label shows the price rounded half up, e.g. 1250.5
                        // becomes 1251, while the formatted label beside it keeps the unrounded
                        // value.
                        double computedPrice = mainActivity.getActualPrice(this, priceString);
                        long totalPrice = Math.round(computedPrice);
                        unitPrice.setText(String.valueOf(totalPrice));
                        unitPriceToShow.setText(mainActivity.getCurrency("" + computedPrice));

                        String discount = medicineList.get(pos).Discount;

                        double doubleDiscount = 0;
                        if (!StringUtils.isBlank(discount)) {
                            doubleDiscount = Double.parseDouble(discount);
                            Double.parseDouble(medicineList.get(pos).Price);
                        }

                        // Without a discount the line total is quantity times the unrounded unit
                        // price, e.g. 3 × 1250.5 = 3751.5.
                        if (doubleDiscount == 0) {
                            ProductDiscount.setText("-");
                            ProductDiscount.setVisibility(View.VISIBLE);
                            double totalMedPrice = medicineReqdQty * computedPrice;
                            BigDecimal finalTotalMedPrice = BigDecimal.valueOf(totalMedPrice);
                            results = finalTotalMedPrice;
                            productPrice.setText(String.valueOf(finalTotalMedPrice));
                            String finalTotalMedPriceToShow = mainActivity.getCurrencyfromBigDec(finalTotalMedPrice);
                            productpriceToShow.setText(getResources().getString(R.string.currency) + finalTotalMedPriceToShow);
                            itemDiscLayout.setVisibility(View.GONE);
                            pricecutView.setVisibility(View.GONE);
                        } else {
                            // With a discount the line total uses the rounded unit price and
                            // subtracts the whole stored discount, floored at zero; e.g. 2 × 999.6
                            // rounds to 2 × 1000 = 2000, minus 300 gives 1700. The row shows 2000
                            // as the struck price and 1700 as the discounted one.
                            ProductDiscount.setText(discount);

                            long medicineTotalPricequantity = medicineReqdQty * totalPrice;
                            double Discount_item = (double) medicineTotalPricequantity - doubleDiscount;

                            BigDecimal finalPrice = BigDecimal.valueOf(Discount_item);
                            if (finalPrice.compareTo(BigDecimal.ZERO) < 0) {
                                finalPrice = BigDecimal.ZERO;
                            }
                            results = finalPrice;
                            productPrice.setText(String.valueOf(finalPrice));
                            String unitfinalPricetoShow = mainActivity.getCurrencyfromBigDec(finalPrice);
                            itemDiscLayout.setVisibility(View.VISIBLE);
                            couponDiscoun_item_tToShow.setText(getResources().getString(R.string.currency) + unitfinalPricetoShow);
                            pricecutView.setVisibility(View.VISIBLE);

                            BigDecimal productPriceTotal = BigDecimal.valueOf(medicineTotalPricequantity);
                            productPrice.setText(String.valueOf(productPriceTotal));
                            String totalPriceToShow = mainActivity.getCurrencyfromBigDec(productPriceTotal);
                            productpriceToShow.setText(getResources().getString(R.string.currency) + totalPriceToShow);

                        }

                        // the raw price field ends up holding the item total after discount
                        productPrice.setText(String.valueOf(results));
                    }

                    // assign text color to the dotted marker
                    try {
                        // An unparsable color string makes Color.parseColor throw, which the catch
                        // absorbs, leaving the marker's default color; a null code gives white.
                        if (null != medicineList.get(pos).ColorCode) {
                            dottedView.setTextColor(Color.parseColor(medicineList.get(pos).ColorCode));
                        } else {
                            dottedView.setTextColor(getResources().getColor(R.color.white));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String parentCat;
                    // A blank ParentCategory counts as "0", so only items whose ParentCategory is
                    // "1" land in the prescription group.
                    if (medicineList.get(pos).ParentCategory != null && !medicineList.get(pos).ParentCategory.equalsIgnoreCase("")) {
                        parentCat = medicineList.get(pos).ParentCategory;
                    } else {
                        parentCat = "0";
                    }

                    // Without a CategoryName the label is chosen from ParentCategory; with one,
                    // that name is shown and the colored marker is made visible.
                    if (StringUtils.isBlank(medicineList.get(pos).CategoryName)) {
                        if (parentCat.equalsIgnoreCase("1")) {
                            productType.setText("Prescription Medicine");
                        } else {
                            productType.setText("Non Prescription Medicine");
                        }
                    } else {
                        productType.setText(medicineList.get(pos).CategoryName);
                        dottedView.setVisibility(View.VISIBLE);
                        productType.setVisibility(View.VISIBLE);
                    }

                    if (parentCat != null) {
                        if (parentCat.equalsIgnoreCase("1")) {
                            total_prescription = total_prescription.add(results);
                            prescription_medLayout.addView(medLayout);
                            prescription_medLayout.setPadding(5, 5, 5, 5);

                        } else {
                            total_non_prescription = total_non_prescription.add(results);
                            non_prescription_medLayout.addView(medLayout);
                            non_prescription_medLayout.setPadding(5, 5, 5, 5);
                        }
                    }
                    // The overall subtotal adds every row's discounted total, whichever group it
                    // went to.
                    TotalPriceWithout = TotalPriceWithout.add(results);

                } //end for loop
                // Group subtotals are rounded to whole numbers for display, while the combined
                // subtotal keeps its decimals until a service fee is added.
                String total_prescription_medicines_str = wholeNumberFormat.format(total_prescription);
                String total_non_prescription_mediciens_str = wholeNumberFormat.format(total_non_prescription);

                int prescLayouts = prescription_medLayout.getChildCount();
                int nonPrescLayouts = non_prescription_medLayout.getChildCount();
                String combinedSubtotal = String.valueOf(TotalPriceWithout);
                totalExcludingDeliveryCharge = TotalPriceWithout;
                total_non_prescriptionMed.setText(getResources().getString(R.string.currency) + total_non_prescription_mediciens_str);
                String getCurrencytoShow = mainActivity.getCurrency(total_non_prescription_mediciens_str);
                total_non_prescriptionMedToShow.setText(getResources().getString(R.string.currency) + getCurrencytoShow);

                total_prescriptionMed.setText(getResources().getString(R.string.currency) + total_prescription_medicines_str);
                // The formatted prescription subtotal is built from the rounded string, so it
                // shows the same whole number as the plain label.
                BigDecimal finalPrescription = new BigDecimal(total_prescription_medicines_str);
                String getCurrencytoShowPrescri = mainActivity.getCurrencyfromBigDec(finalPrescription);
                total_prescriptionMedToShow.setText(getResources().getString(R.string.currency) + getCurrencytoShowPrescri);
                combineSubTotalToShow.setText(getResources().getString(R.string.currency) + mainActivity.getCurrencyfromBigDec(totalExcludingDeliveryCharge));

                /************** calculating delivery and service fee *******************************/
                BigDecimal chargesTotal = null;
                try {

                    // The delivery fee is added exactly as a BigDecimal, but a non-zero service
                    // fee rounds both the running subtotal and the fee to whole numbers; e.g.
                    // 3751.5 plus delivery "5000" gives 8751.5, then service "1000" gives
                    // round(8751.5) + 1000 = 9752. A service fee of "0" is skipped.
                    if (!StringUtils.isBlank(deliveryfee)) {
                        combinedSubtotal = String.valueOf(new BigDecimal(combinedSubtotal).add(new BigDecimal(deliveryfee)));
                        chargesTotal = new BigDecimal(deliveryfee);
                    }
                    if (!StringUtils.isBlank(servicefee)) {
                        if (!servicefee.equalsIgnoreCase("0")) {
                            combinedSubtotal = String.valueOf(Math.round(Double.parseDouble(combinedSubtotal)) + Math.round(Double.parseDouble(servicefee)));
                            if (chargesTotal != null) {
                                chargesTotal = chargesTotal.add(new BigDecimal(servicefee));
                            } else {
                                chargesTotal = new BigDecimal(servicefee);
                            }

                        }
                    }

                    // chargesTotal is the sum of the fees alone, shown on the bill line. When
                    // neither fee is set it stays null and this block ends in the catch, leaving
                    // the info icon's visibility as it was.
                    delivery_fee_Bill.setText(getResources().getString(R.string.currency) + mainActivity.getCurrencyfromBigDec(chargesTotal));
                    if (chargesTotal.compareTo(BigDecimal.ZERO) > 0) {
                        info_serviceCharge.setVisibility(View.VISIBLE);
                    } else {
                        info_serviceCharge.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This is the amount coupons are taken from. The plain labels show the raw string,
                // while the ToShow labels show the currency-formatted value.
                totalIncludingDeliveryCost = new BigDecimal(combinedSubtotal);
                String currencyfinalPrice = mainActivity.getCurrencyfromBigDec(totalIncludingDeliveryCost);
                totalPrice.setText(getResources().getString(R.string.currency) + combinedSubtotal);
                totalPriceTopRight.setText(getResources().getString(R.string.currency) + combinedSubtotal);
                tv_finalTotal.setText(getResources().getString(R.string.currency) + combinedSubtotal);

                tv_finalTotalToShow.setText(getResources().getString(R.string.currency) + currencyfinalPrice);
                totalPriceTopRightToShow.setText(getResources().getString(R.string.currency) + currencyfinalPrice);

                // A group and its subtotal are shown only when at least one row went into it.
                if (nonPrescLayouts > 0) {
                    non_prescriptionFull_Layout.setVisibility(View.VISIBLE);
                    subtotal_non_presc.setVisibility(View.VISIBLE);
                } else {
                    non_prescriptionFull_Layout.setVisibility(View.GONE);
                    subtotal_non_presc.setVisibility(View.GONE);
                }
                if (prescLayouts > 0) {
                    prescriptionFull_Layout.setVisibility(View.VISIBLE);
                    subtotal_presc.setVisibility(View.VISIBLE);
                } else {
                    prescriptionFull_Layout.setVisibility(View.GONE);
                    subtotal_presc.setVisibility(View.GONE);
                }

            }
            // A prescription order with no cart items has no item subtotal, so the total becomes
            // the fees alone from allCharges, or zero when showServicefee never ran.
            if (isPrescriptive) {
                if (medicineList.size() == 0) {
                    overAllPriceLayout.setVisibility(View.VISIBLE);
                    imageDescriptionLayout.setVisibility(View.GONE);

                    combineSubTotalToShow.setVisibility(View.GONE);
                    tv_combineSubTotal.setVisibility(View.GONE);
                    totalIncludingDeliveryCost = allCharges != null ? allCharges : BigDecimal.ZERO;
                    totalPriceTopRightToShow.setText(getResources().getString(R.string.currency) + totalIncludingDeliveryCost);
                    tv_finalTotal.setText(getResources().getString(R.string.currency) + totalIncludingDeliveryCost);
                    tv_finalTotalToShow.setText(getResources().getString(R.string.currency) + mainActivity.getCurrencyfromBigDec(totalIncludingDeliveryCost));

                    total_cardView.setVisibility(View.GONE);
                    combined_subtotal_layout.setVisibility(View.GONE);
                    subtotal_presc.setVisibility(View.GONE);
                    subtotal_non_presc.setVisibility(View.GONE);

                }

                // An attached image shows the viewer; without one the upload row is offered,
                // unless the user chose to upload later, in which case both rows are hidden.
                if (!StringUtils.isBlank(filepath)) {
                    viewPrescriptionLayout.setVisibility(View.VISIBLE);
                    line.setVisibility(View.VISIBLE);
                } else {
                    if (app_preference.getBoolean("UploadLater", false)) {
                        viewPrescriptionLayout.setVisibility(View.GONE);
                        uploadPrescriptionLayout.setVisibility(View.GONE);
                        line.setVisibility(View.GONE);
                    } else {
                        viewPrescriptionLayout.setVisibility(View.GONE);
                        uploadPrescriptionLayout.setVisibility(View.VISIBLE);
                        line.setVisibility(View.VISIBLE);
                    }
                }
                layoutpatientName.setVisibility(View.VISIBLE);
                layoutDoctoename.setVisibility(View.VISIBLE);
            } else {
                layoutpatientName.setVisibility(View.GONE);
                layoutDoctoename.setVisibility(View.GONE);
                viewPrescriptionLayout.setVisibility(View.GONE);
                uploadPrescriptionLayout.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ImageView logo;
    ImageView info_serviceCharge, info_AppliedDiscount;
    private MaterialDesignIconsTextView star5, star4, star3, star2, star1;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's home arrow leads to the same finish as the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returning true without inflating a menu keeps the options menu empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Checks the screen and sends the order. The order is rebuilt from activityJson and filled
     * with address, fee, discount, coupon, prescription, app version, user and total fields. If
     * the doctor row is visible both names must be filled and the address must lie within the
     * delivery radius; otherwise only the radius is checked. The first failing check shows its
     * message, in the order patient name, doctor name, distance; a passing order is serialized
     * back into activityJson and posted.
     */
    private void onNextPressed() {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "1");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, this.getClass().getSimpleName());
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "OrderPlaced");
            mFirebaseAnalytics.logEvent("PlaceOrder", bundle);
            doctorName = doctorNameTV.getText().toString().trim();
            patientName = patientNameTV.getText().toString().trim();

            // Names are saved for later visits only when both are filled in.
            if (patientName != null && !patientName.equalsIgnoreCase("") && doctorName != null && !doctorName.equalsIgnoreCase("")) {
                SharedPreferences.Editor editor = getSharedPreferences(MyPrescripTionDetailsPREFERENCES, MODE_PRIVATE).edit();
                editor.putString("patientName", patientName);
                editor.putString("doctorName", doctorName);
                editor.commit();
            }
            OrderEntity orderEntity = null;
            // Without activityJson orderEntity stays null and the first field write throws, which
            // the outer catch absorbs, so nothing is sent.
            if (activityJson != null) {
                orderEntity = gson.fromJson(activityJson, OrderEntity.class);
                orderEntity.addressid = selectedAddress;
            }

            if (getIsRefillOrder) {
                orderEntity.PictureId = activityentity.PictureId;
                orderEntity.PrescriptionUrl = filepath;
                orderEntity.HasPrescription = activityentity.HasPrescription;
            }

            // The catch is empty, so if a value such as addressEntity is missing, the fields after
            // the failing line keep the values parsed from activityJson and the order still goes
            // on to the checks.
            try {
                orderEntity.addressid = selectedAddress;
                orderEntity.StoreId = activityentity.StoreId;
                orderEntity.customerid = activityentity.customerid;

                orderEntity.DeliveryFee = deliveryfee;
                orderEntity.OrderDiscount = OrderDiscount;
                orderEntity.DiscountId = DiscountId;
                orderEntity.DiscountDetails = Discountdetails;
                orderEntity.ServiceCharge = servicefee;
                orderEntity.DiscountTypeId = DiscountTypeId;

                orderEntity.CouponJson = CouponJson;

                orderEntity.PrescriptionUrl = filepath;
                orderEntity.HasPrescription = activityentity.HasPrescription;

                orderEntity.DeviceType = "Android";
                PackageInfo pInfo = null;
                // The app's own package is looked up to send its version name with the order.
                try {
                    pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                orderEntity.Version = pInfo.versionName;
                orderEntity.FirstName = userKeyDetails.getNickname();
                orderEntity.Email = userKeyDetails.getemailadress();

                orderEntity.City = addressEntity.City;
                orderEntity.Address1 = addressEntity.Address1;
                orderEntity.Address2 = addressEntity.Address2;
                orderEntity.ZipPostalCode = addressEntity.ZipPostalCode;
                orderEntity.PhoneNumber = userKeyDetails.getPhoneNumber();

                orderEntity.Longitude = addressEntity.Longitude;
                orderEntity.Latitude = addressEntity.Latitude;
                orderEntity.AddressCategory = addressEntity.AddressCategory;
                // OrderTotal already has any order-level coupon discount taken off by
                // updateTotalValues, while OrderSubtotal is the item sum without fees.
                orderEntity.OrderTotal = String.valueOf(totalIncludingDeliveryCost);
                orderEntity.OrderSubtotal = String.valueOf(totalExcludingDeliveryCharge);
            } catch (Exception e) {

            }

            String note = instructionTv.getText().toString();
            if (note != null) {
                if (!note.equalsIgnoreCase("")) {
                    orderEntity.Note = note;
                }
            }

            if (billRequiredCb.isChecked()) {
                orderEntity.BillRequired = true;
            } else {
                orderEntity.BillRequired = false;
            }

            // The distance check runs once before the branch, so the prescription and
            // non-prescription paths use the same result.
            boolean isCheckDistance = checkValidDistance();
            if (layoutDoctoename.getVisibility() == View.VISIBLE) {
                if (patientName.length() > 0 && doctorName.length() > 0 && isCheckDistance) {
                    if (doctorName != null && patientName != null) {
                        orderEntity.DoctorName = doctorName;
                        orderEntity.PatientName = patientName;
                    }
                    orderEntity.HasPrescription = true;
                    // Storing the serialized order in the activityJson field matters: the success
                    // handler of PlaceConfirmOrder passes that field to the thank-you screen.
                    activityJson = gson.toJson(orderEntity);
                    PlaceConfirmOrder(activityJson);
                } else if (patientName.length() < 1) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.enter_patient_name), Toast.LENGTH_SHORT).show();
                    return;
                } else if (doctorName.length() < 1) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.enter_doc_name), Toast.LENGTH_SHORT).show();
                    return;
                } else if (!isCheckDistance) {
                    showLocationDialog();
                    return;
                }
            } else if (!isCheckDistance) {
                showLocationDialog();
                return;
            } else {
                activityJson = gson.toJson(orderEntity);
                PlaceConfirmOrder(activityJson);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Posts the order JSON to the CreateOrder endpoint behind a progress dialog that cannot be
     * cancelled. The request runs on the io scheduler and the answer is handled on the main
     * thread; debounce holds the single response for 1300 ms before it is delivered. A Status of
     * "Success" empties the local cart and opens the thank-you screen; any other status, a parse
     * failure or a network error dismisses the dialog and shows a message.
     */
    public void PlaceConfirmOrder(String activityJson) {

        ProgressDialog progressDialog = new ProgressDialog(OrderConfirmation.this);
        progressDialog.setMessage("Placing order please wait..");
        progressDialog.setCancelable(false);
        progressDialog.show();
        try {

            // MedicineMainActivity.TEST_API is the base for each request built here: CreateOrder,
            // RemoveDiscountCoupon and address.
            String CREATE_ORDER_URL = MedicineMainActivity.TEST_API + "CreateOrder";
            Rx2AndroidNetworking.post(CREATE_ORDER_URL)
                    .addJSONObjectBody(new JSONObject(activityJson))
                    .addHeaders("Content-type", "application/json")
                    .build()
                    .getJSONObjectObservable().subscribeOn(Schedulers.io())
                    .debounce(1300, TimeUnit.MILLISECONDS)
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(JSONObject jsonResponse) {
                            if (jsonResponse != null) {

                                try {
                                    OrderEntity orderEntity = gson.fromJson(jsonResponse.toString(), OrderEntity.class);
                                    if (orderEntity.Status.equalsIgnoreCase("Success")) {
                                        try {
                                            // The cart is cleared only after the server reports
                                            // success, so a failed order keeps the items for
                                            // another attempt.
                                            helper.deleteCartItems();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        Intent orderDetailsActivity = new Intent(OrderConfirmation.this, ThankyouScreen.class);
                                        orderDetailsActivity.putExtra(getString(R.string.activityJson), OrderConfirmation.this.activityJson);
                                        Bundle bundle = ActivityOptions.makeCustomAnimation(OrderConfirmation.this, R.anim.next_swipe2, R.anim.next_swipe1).toBundle();
                                        startActivity(orderDetailsActivity, bundle);
                                        // The dialog is dismissed after the next screen has been
                                        // started.
                                        if (progressDialog != null)
                                            progressDialog.dismiss();

                                    } else {
                                        if (progressDialog != null)
                                            progressDialog.dismiss();
                                        Toast.makeText(getApplicationContext(), "Something went wrong !  Can't place order..", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (progressDialog != null)
                                        progressDialog.dismiss();
                                    Toast.makeText(getApplicationContext(), "Something went wrong ! Can't place order..", Toast.LENGTH_SHORT).show();

                                }
                            }
                        }

                        // Network and HTTP failures arrive here; the cart and screen stay as they
                        // are so the user can try again.
                        @Override
                        public void onError(Throwable e) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(getApplicationContext(), "Something went wrong ! Can't place order..", Toast.LENGTH_SHORT).show();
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
     * Tells the user the chosen address is outside the pharmacy's delivery radius; its button
     * calls onBackPressed, which finishes this screen.
     */
    private void showLocationDialog() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_longdistance);
        dialog.setCancelable(true);
        TextView tv_oops = dialog.findViewById(R.id.tv_oops);
        Typeface oops_font = Typeface.createFromAsset(getAssets(), "fonts/buxton-sketch.ttf");
        tv_oops.setTypeface(oops_font);
        RelativeLayout choosePharmacy_changeLocationBtn = dialog.findViewById(R.id.choosePharmacy);
        choosePharmacy_changeLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        dialog.show();
    }

    /**
     * Returns true only when the selected address lies within pharmacyDeliveryRadius of the
     * vendor. The vendor position is read from Option1Name as "lat^long", both points go into
     * Location objects, and distanceTo gives meters; e.g. a radius of "50000" allows 50 km, so
     * 12300 m, 12.3 km, passes. A missing '^', unparsable numbers or a null addressEntity all end
     * in false, which onNextPressed treats as out of range.
     */
    private boolean checkValidDistance() {
        boolean isDistanceValid = false;
        try {
            String option1Name = vendorEntity.Option1Name;
            if (null != option1Name) {
                if (option1Name.contains("^")) {
                    String[] vendorLatLong = option1Name.split("\\^");
                    float vendorLat = 0, vendorLong = 0;
                    vendorLat = Float.parseFloat(vendorLatLong[0]);
                    vendorLong = Float.parseFloat(vendorLatLong[1]);
                    LatLng myLatLng = new LatLng(Double.parseDouble(addressEntity.Latitude), Double.parseDouble(addressEntity.Longitude));
                    LatLng vendorLatLng = new LatLng(vendorLat, vendorLong);
                    Location pickupLocation = new Location("");
                    pickupLocation.setLatitude(Float.parseFloat(addressEntity.Latitude));
                    pickupLocation.setLongitude(Float.parseFloat(addressEntity.Longitude));
                    Location dropLocation = new Location("");
                    dropLocation.setLatitude(vendorLat);
                    dropLocation.setLongitude(vendorLong);
                    float distanceInMeters = pickupLocation.distanceTo(dropLocation);
                    float distanceInKms = distanceInMeters / 1000;
                    if (distanceInKms <= (Double.parseDouble(pharmacyDeliveryRadius) / 1000)) {
                        isDistanceValid = true;
                    }
                }
            }
        } catch (Exception e) {
        }

        return isDistanceValid;
    }

    /**
     * Back leaves without saving typed input; only the navigation paths call
     * persistDataOnBackPress.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Saves the typed input before another screen opens: names only when both are filled, the
     * instruction only when not blank, and the bill flag every time. It also zeroes item discounts
     * through updateDiscountvalues and rewrites activityJson with the selected address id,
     * delivery fee, note and bill flag. activityJson must be non-null, because the DeliveryFee
     * write uses the parsed order.
     */
    private void persistDataOnBackPress() {
        updateDiscountvalues();
        SharedPreferences.Editor editor = getSharedPreferences(MyPrescripTionDetailsPREFERENCES, MODE_PRIVATE).edit();
        doctorName = doctorNameTV.getText().toString().trim();
        patientName = patientNameTV.getText().toString().trim();

        if (patientName != null && !patientName.equalsIgnoreCase("") && doctorName != null && !doctorName.equalsIgnoreCase("")) {
            editor.putString("patientName", patientName);
            editor.putString("doctorName", doctorName);
            editor.commit();
        }
        if (!StringUtils.isBlank(instructionTv.getText().toString())) {
            editor.putString("OrderInstruction", instructionTv.getText().toString());
            editor.commit();
        }

        editor.putBoolean("BillRequired", billRequiredCb.isChecked());
        editor.commit();

        OrderEntity orderEntity = null;
        if (activityJson != null) {
            orderEntity = gson.fromJson(activityJson, OrderEntity.class);
            orderEntity.addressid = selectedAddress;
        }
        orderEntity.DeliveryFee = deliveryfee;

        String note = instructionTv.getText().toString();
        if (note != null) {
            if (!note.equalsIgnoreCase("")) {
                orderEntity.Note = note;
            }
        }

        if (billRequiredCb.isChecked()) {
            orderEntity.BillRequired = true;
        } else {
            orderEntity.BillRequired = false;
        }
        activityJson = gson.toJson(orderEntity);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Confirmation dialog whose OK button places the order through onNextPressed. Both buttons are
     * tinted after show, because the dialog's buttons exist only once it has been created.
     */
    private void showAlertDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setMessage(getResources().getString(R.string.pharmacy_offline_chat));

        alertDialogBuilder
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        onNextPressed();
                        alert11.dismiss();
                    }
                });

        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alert11.dismiss();
            }
        });

        alert11 = alertDialogBuilder.create();
        alert11.show();
        Button positiveButton = alert11.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setTextColor(getResources().getColor(R.color.AppThemeColor));
        Button negativeButton = alert11.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setTextColor(getResources().getColor(R.color.AppThemeColor));

    }

    public void SendButton() {
    }

    /**
     * Writes a zero discount for each order item back to the cart store, with Price set to unit
     * price times quantity; e.g. a price worth 1200 with quantity 2 stores "2400.0". It runs
     * before a refill is shown and before leaving the screen, so a coupon's per-item discounts are
     * not carried over.
     */
    private void updateDiscountvalues() {
        try {
            if (!StringUtils.isBlank(orderId) && getIsRefillOrder) {
                medicineList = mainActivity.getAllMedicines(getApplicationContext(), orderId);
            } else {
                medicineList = mainActivity.getAllCartMedicine(getApplicationContext());
            }
            for (int pos = 0; pos < medicineList.size(); pos++) {
                OrderItemEntity medicineDetails = new OrderItemEntity();
                medicineDetails.Id = medicineList.get(pos).Id;
                String Discount = "0";
                medicineDetails.Discount = Discount;
                String unitPrice = medicineList.get(pos).PriceValue;
                double computedPrice = mainActivity.getActualPrice(this, unitPrice);
                int medicineQuantity = mainActivity.getIntValue(medicineList.get(pos).Quantity);
                double total = computedPrice * medicineQuantity;
                medicineDetails.Price = String.valueOf(total);
                medicineDetails.IsBackendPersistance = true;

                mainActivity.savetoCart(OrderConfirmation.this, medicineDetails);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows an image file in ivImage at reduced size. A bounds-only decode reads the dimensions,
     * and the sample size doubles while both halves stay at least 400 pixels, e.g. 3000×4000 gives
     * scale 4 and a decoded image of about 750×1000. The EXIF orientation then turns the result
     * upright. An unreadable file shows a message, and running out of memory is caught with its
     * own message.
     */
    public void decodeFile(String filePath, ImageView ivImage) throws OutOfMemoryError {
        // Decode image size
        BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        boundsOptions.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeFile(filePath, boundsOptions);

            // The new size we want to scale to
            final int REQUIRED_SIZE = 400;

            // Find the correct scale value. It should be the power of 2.
            int width_tmp = boundsOptions.outWidth, height_tmp = boundsOptions.outHeight;
            int scale = 1;
            while (true) {
                // Stops as soon as either side would drop below 400 after halving, so the decoded
                // image keeps both sides at or above that size when the source allows it.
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
            Bitmap bitmap = BitmapFactory.decodeFile(filePath, decodeOptions);
            if (bitmap == null) {
                Toast.makeText(this, "Please select valid image file!", Toast.LENGTH_LONG).show();
                return;
            }
            String orientationString;
            try {
                // When EXIF cannot be read the orientation falls back to "0", a value none of
                // rotateImage's rotation cases matches.
                ExifInterface exif = new ExifInterface(filePath);
                orientationString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            } catch (Exception e) {
                e.printStackTrace();
                orientationString = "0";
            }
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 60, byteStream);

            byte[] imageBytes = byteStream.toByteArray();
            if (bitmap == null) {
                Toast.makeText(this, "Error during image decoding.",
                        Toast.LENGTH_LONG).show();
                return;
            }
            int orientation = mainActivity.getIntValue(orientationString);
            Bitmap bitmap_orientation = rotateImage(orientation, bitmap);
            ivImage.setImageBitmap(bitmap_orientation);
        } catch (OutOfMemoryError oom) {
            Toast.makeText(this, "Job closed as memory is low!",
                    Toast.LENGTH_LONG).show();
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Rotates by the angle the EXIF orientation names. Normal, mirrored and unknown values get an
     * identity matrix, so the image comes back unrotated; filtering smooths pixels in a rotated
     * copy. Any failure returns the input bitmap.
     */
    private Bitmap rotateImage(int orientation, Bitmap bitmap) {
        try {
            Matrix matrix = new Matrix();
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    // Do nothing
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
                default:
                    break;
            }
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    matrix, true);
        } catch (Exception e) {
            return bitmap;
        }
    }

    /**
     * Helper created anew by each addToken call.
     */
    BookMEDSDBHelper db;

    /**
     * Saves the given address as the user's profile address in the local user record. Id, address,
     * phone, landmark, city, country, coordinates and pincode come from the address; nickname and
     * profile picture are copied from the current record so they are kept.
     */
    public void addToken(String uId, AddAdressEntity addAdressEntity) {
        db = new BookMEDSDBHelper(this);
        UserKeyDetails userKeyDetails = new UserKeyDetails();

        userKeyDetails.setUserid(uId);
        userKeyDetails.setprofileadress(addAdressEntity.Address1);
        userKeyDetails.setPhoneNumber(addAdressEntity.PhoneNumber);
        userKeyDetails.setLandmark(addAdressEntity.Address2);
        userKeyDetails.setprofilecity(addAdressEntity.City);
        userKeyDetails.setCountry(addAdressEntity.Country);
        userKeyDetails.setLatitude(addAdressEntity.Latitude);
        userKeyDetails.setLongitude(addAdressEntity.Longitude);
        userKeyDetails.setPinCode(addAdressEntity.ZipPostalCode);
        userKeyDetails.setNickname(this.userKeyDetails.getNickname());
        userKeyDetails.setprofilePicture(this.userKeyDetails.getprofilePicture());

        db.addUpdateUserDetails(userKeyDetails);
    }

    /**
     * Creates a temporary image file in the public pictures directory
     */
    private Uri createImageFile() throws IOException {
        // createTempFile adds random digits between the time-stamp prefix and the ".jpg" suffix,
        // so two calls in the same second still get different files. mCurrentPhotoPath set here is
        // what the camera branch of onActivityResult prefers over the stored Uri.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                timeStamp,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        mCurrentPhotoPath = image.getAbsolutePath();
        return Uri.fromFile(image);
    }

    /**
     * Request code for the coupon screen, tested before resultCode in onActivityResult.
     */
    private static final int REQUEST_CODE = 200;
    private String couponCodeName;
    private ImageView dropDownImage;

    /**
     * Handles the coupon screen and the gallery or camera pickers. The coupon branch runs for any
     * result code and shows the discount and total from the server model; a missing Intent or
     * coupon data ends in the catch. For an OK image result the picked path becomes a one-element
     * JSON list in filepath, or null when no path was found, and the prescription rows are
     * updated.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            try {
                String couponCodeData = data.getStringExtra("CouponCodeData");
                couponCodeName = data.getStringExtra("couponCodeName");
                ApplyCouponModel couponModel = gson.fromJson(couponCodeData, ApplyCouponModel.class);
                // The totals shown here come straight from the server's OrderTotalsModel, not from
                // the local calculation in updateTotalValues.
                if (!StringUtils.isBlank(couponModel.Response.OrderTotalsModel.OrderTotalDiscount)) {
                    couponDiscountLayout.setVisibility(View.VISIBLE);
                    couponDiscount.setText("-" + getString(R.string.currency) + " " + couponModel.Response.OrderTotalsModel.OrderTotalDiscount);
                    tv_finalTotalToShow.setText(getString(R.string.currency) + " " + couponModel.Response.OrderTotalsModel.OrderTotal);
                }

                coupon_appliedMsgLayout.setVisibility(View.VISIBLE);
                applyCouponlayout.setVisibility(View.GONE);
                coupon_appliedMsg1.setText("" + couponCodeName);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (resultCode == RESULT_OK) {

            if (requestCode == SELECT_FILE_GALLERY) {
                try {
                    selectedImageUri = data.getData();
                    imagePath = getRealPathFromURI(selectedImageUri);
                    // When no path can be resolved only file Uris fall back to their own path;
                    // other schemes leave imagePath null, which clears filepath below.
                    if (imagePath.equalsIgnoreCase("")) {
                        int lengthUri = selectedImageUri.toString().length();
                        imagePath = "file".equalsIgnoreCase(selectedImageUri.getScheme()) ? selectedImageUri.getPath() : null;
                    }
                } catch (Exception e) {
                    Toast.makeText(this, "Internal error", Toast.LENGTH_LONG).show();
                } catch (OutOfMemoryError oom) {
                    Toast.makeText(this, "Out of memory", Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == SELECT_FILE_CAMERA) {
                try {
                    SharedPreferences app_preference = OrderConfirmation.this.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                    // The camera Uri is read from preferences under currentImageUri; a path set by
                    // createImageFile in this instance takes priority.
                    currentImageUri = Uri.parse(app_preference.getString("currentImageUri", ""));
                    galleryAddPic();
                    if (mCurrentPhotoPath == null) {
                        imagePath = currentImageUri.getPath();
                    } else {
                        imagePath = mCurrentPhotoPath;
                    }

                } catch (Exception e) {
                    Toast.makeText(this, "Internal error", Toast.LENGTH_LONG).show();
                } catch (OutOfMemoryError oom) {
                    Toast.makeText(this, "Out of memory", Toast.LENGTH_LONG).show();
                }
            }
            HealthRecordImageEntity pickedImage = new HealthRecordImageEntity();
            pickedImage.PictureUrl = imagePath;
            filepath = imagePath == null ? null : gson.toJson(Arrays.asList(pickedImage));
            if (imagePath != null) {
                // The edit flow set by the viewer's edit button decodes the image into
                // prescriptionimage; a first upload instead swaps the upload row for the viewer
                // row.
                if (isEditPrescription) {
                    decodeFile(imagePath, prescriptionimage);
                    isEditPrescription = false;
                } else {
                    uploadPrescriptionLayout.setVisibility(View.GONE);
                    viewPrescriptionLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Turns a picked Uri into a file path, or returns "" when none is found. Document Uris are
     * resolved by provider: external storage ids such as "primary:DCIM/a.jpg" become a path under
     * the external storage root; download ids starting with "raw:" return the text after the
     * colon; other download ids and media ids such as "image:42" are looked up in MediaStore.
     * Plain content Uris are queried for their DATA column directly.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String result = "";
        try {
            final int currentapiVersion = Build.VERSION.SDK_INT;
            boolean isKitKat = currentapiVersion >= Build.VERSION_CODES.KITKAT;
            String[] proj = {MediaStore.Images.Media.DATA};
            if (isKitKat && DocumentsContract.isDocumentUri(this, contentUri)) {

                if (isExternalStorageDocument(contentUri)) {
                    String docId = DocumentsContract.getDocumentId(contentUri);
                    String[] split = docId.split(":");
                    String type = split[0];

                    // Non-primary volumes use the SECONDARY_STORAGE, or failing that the
                    // EXTERNAL_SDCARD_STORAGE, environment variable as their root.
                    if ("primary".equalsIgnoreCase(type)) {
                        result = Environment.getExternalStorageDirectory() + "/" + split[1];
                    } else {
                        String SDcardPath = System.getenv("SECONDARY_STORAGE");
                        if (SDcardPath == null || SDcardPath.length() == 0) {
                            SDcardPath = System.getenv("EXTERNAL_SDCARD_STORAGE");
                        }
                        result = SDcardPath + "/" + split[1];
                    }

                } else if (isDownloadsDocument(contentUri)) {

                    String id = DocumentsContract.getDocumentId(contentUri);
                    String fileName = id.split(":")[0];
                    if ("raw".equalsIgnoreCase(fileName))
                        return id.substring(id.indexOf(':') + 1);
                    // An id with a colon uses the number after it as a MediaStore Files id; a bare
                    // number is looked up under the public downloads Uri. Long.valueOf throws for
                    // any other text, which ends in the outer catch and returns "".
                    Uri contentUri1 = id.contains(":")
                            ? ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"),
                                    Long.valueOf(id.substring(id.indexOf(':') + 1)))
                            : ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                    Cursor cursor = getContentResolver().query(contentUri1, proj, null, null, null);
                    int column_index = cursor.getColumnIndex(proj[0]);
                    if (cursor.moveToFirst()) {
                        result = cursor.getString(column_index);
                    }
                    cursor.close();

                } else if (isMediaDocument(contentUri)) {

                    final String docId = DocumentsContract.getDocumentId(contentUri);
                    final String[] split = docId.split(":");
                    final String type = split[0];
                    Cursor cursor = null;
                    String selection = MediaStore.Images.Media._ID + "=?";
                    String id = split[1];
                    String[] selectionArgs = new String[]{id};

                    // The images column names are reused for video and audio, since DATA and _ID
                    // name the same columns across MediaStore tables. Any other type leaves cursor
                    // null and ends in the catch.
                    if ("image".equals(type)) {
                        cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, selection, selectionArgs, null);
                    } else if ("video".equals(type)) {
                        cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, selection, selectionArgs, null);
                    } else if ("audio".equals(type)) {
                        cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, selection, selectionArgs, null);
                    }

                    int column_index = cursor.getColumnIndex(proj[0]);
                    if (cursor.moveToFirst()) {
                        result = cursor.getString(column_index);
                    }
                    cursor.close();

                }
            } else {
                Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
                int column_index = cursor.getColumnIndex(proj[0]);
                if (cursor.moveToFirst()) {
                    result = cursor.getString(column_index);
                }
                cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Each of these three checks compares the Uri authority with a platform document provider and
     * picks the branch taken in getRealPathFromURI.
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
     * Opens a picker for images whose result returns under SELECT_FILE_GALLERY: before KitKat
     * through a GET_CONTENT chooser, later through the document picker limited to openable images.
     */
    private void getPhotoFromGallery(Context context) {
        try {

            int currentApiVersion = Build.VERSION.SDK_INT;

            if (currentApiVersion < Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Image to upload "), SELECT_FILE_GALLERY);
            } else {

                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                // Filter to only show results that can be "opened"
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // Filter to show only images, using the image MIME data type.
                intent.setType("image/*");
                startActivityForResult(intent, SELECT_FILE_GALLERY);

            }
        } catch (Exception e) {
            e.getMessage();
        }

    }

    /**
     * Asks the media scanner to index the camera image so it appears in gallery apps.
     */
    private void galleryAddPic() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(currentImageUri);
        this.sendBroadcast(mediaScanIntent);
    }

    /**
     * Adds one selectable row for a saved address and may make it the selected one. While no row
     * is selected, a row is chosen if its id equals CurrentAddId, else if its zip code and first
     * line equal the stored current location, else if its full text equals the user's profile
     * address; a chosen row writes its pincode, name and coordinates to app_pref. Tapping the row
     * selects it or, in edit mode, opens the map screen to edit it.
     */
    private void addAddress(final AddAdressEntity addressEntity, int pos) {
        try {
            userKeyDetails = mainActivity.getTokenFromDb(this);
            final View addLayout = getLayoutInflater().inflate(R.layout.address_layout, null);

            RobotoTextView address_type = addLayout.findViewById(R.id.address_type);
            RobotoTextView addressTV = addLayout.findViewById(R.id.addressTV);
            RobotoTextView pincodeTV = addLayout.findViewById(R.id.pincodeTV);
            RobotoTextView landmarkTV = addLayout.findViewById(R.id.landmarkTV);
            RobotoTextView cityTV = addLayout.findViewById(R.id.cityTV);
            RobotoTextView categoryTV = addLayout.findViewById(R.id.categoryTV);
            RobotoTextView tv_address = addLayout.findViewById(R.id.tv_address);
            RadioButton rb_address = addLayout.findViewById(R.id.rb_address);
            ImageView editButton = addLayout.findViewById(R.id.editButton);
            ImageView deleteButton = addLayout.findViewById(R.id.deleteButton);
            RelativeLayout deletelayout = addLayout.findViewById(R.id.deletelayout);
            TextView addressId = addLayout.findViewById(R.id.addressId);
            TextView latitude = addLayout.findViewById(R.id.latitude);
            TextView longitude = addLayout.findViewById(R.id.longitude);
            View topView = addLayout.findViewById(R.id.topView);
            latitude.setText(addressEntity.Latitude);
            longitude.setText(addressEntity.Longitude);
            // The separator above a row is hidden for the first one only.
            if (pos == 0) {
                topView.setVisibility(View.GONE);
            } else {
                topView.setVisibility(View.VISIBLE);
            }

            deletelayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isLive was read once in onCreate, so later connectivity changes do not
                    // affect this check. Deleting the address currently saved as selected clears
                    // the selection so the rebuilt list can choose again.
                    if (isLive) {
                        String currentAddId = app_pref.getString("CurrentAddId", "gps");
                        if (addressId.getText().toString().trim().length() > 0 && currentAddId.length() > 0 && addressId.getText().toString().trim().equalsIgnoreCase(currentAddId)) {
                            isRadioButtonSelected = false;
                            selectedAddress = null;
                        }

                        String addressIdS = addressId.getText().toString().trim();
                        OrderConfirmation.DeleteAddress deleteAddress = new OrderConfirmation.DeleteAddress(OrderConfirmation.this, addressIdS);
                        deleteAddress.execute();

                    } else {
                        Toast.makeText(OrderConfirmation.this, getResources().getString(R.string.checkInternetCon), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            MaterialDesignIconsTextView img_address = addLayout.findViewById(R.id.img_address);

            address_type.setText(addressEntity.AddressCategory);
            categoryTV.setText(addressEntity.AddressCategory);

            // The icon follows the category compared, ignoring case, with the home and work
            // resource strings; any other or missing category shows the generic icon.
            if (addressEntity.AddressCategory != null && !addressEntity.AddressCategory.equalsIgnoreCase("null") && !addressEntity.AddressCategory.equalsIgnoreCase("")) {
                if (addressEntity.AddressCategory.equalsIgnoreCase(getResources().getString(R.string.home_address))) {
                    img_address.setText(getResources().getString(R.string.material_icon_home_variant));

                } else if (addressEntity.AddressCategory.equalsIgnoreCase(getResources().getString(R.string.work))) {
                    img_address.setText(getResources().getString(R.string.material_workAddress));
                } else {
                    img_address.setText(getResources().getString(R.string.material_otherAddress));
                }
            } else {
                img_address.setText(getResources().getString(R.string.material_otherAddress));
            }
            addressId.setText(addressEntity.AddressId);
            String addressData = addressEntity.Address1;
            // profileAddress joins the profile address with landmark, city and pincode, skipping
            // values that are null or the text "null", in the same order as addressData below, so
            // the two can be compared as whole strings.
            String profileAddress = userKeyDetails.getprofileadress();
            addressTV.setText(addressEntity.Address1);

            if (profileAddress != null) {
                if (userKeyDetails.getLandmark() != null && !userKeyDetails.getLandmark().equalsIgnoreCase("null")) {
                    profileAddress = profileAddress + " " + userKeyDetails.getLandmark();
                }
                if (userKeyDetails.getprofilecity() != null && !userKeyDetails.getprofilecity().equalsIgnoreCase("null")) {
                    profileAddress = profileAddress + " " + userKeyDetails.getprofilecity();
                }
                if (userKeyDetails.getPinCode() != null && !userKeyDetails.getPinCode().equalsIgnoreCase("null")) {
                    profileAddress = profileAddress + " " + userKeyDetails.getPinCode();
                }

            }

            if (addressData != null) {

                if (addressEntity.Address2 != null && !addressEntity.Address2.equalsIgnoreCase("null")) {
                    addressData = addressData + " " + addressEntity.Address2;
                    landmarkTV.setText(addressEntity.Address2);
                }
                if (addressEntity.City != null && !addressEntity.City.equalsIgnoreCase("null")) {
                    addressData = addressData + " " + addressEntity.City;
                    cityTV.setText(addressEntity.City);
                }
                if (addressEntity.ZipPostalCode != null && !addressEntity.ZipPostalCode.equalsIgnoreCase("null")) {
                    addressData = addressData + " " + addressEntity.ZipPostalCode;
                    pincodeTV.setText(addressEntity.ZipPostalCode);
                }
                tv_address.setText(addressData);

            }
            // isRadioButtonSelected is shared across rows, so once a row matches a rule, later
            // rows are not tested and keep the radio button unchecked.
            if (!isRadioButtonSelected) {
                String selectedAddress = app_pref.getString("CurrentAddId", "gps");
                if (selectedAddress != null && !selectedAddress.equalsIgnoreCase("gps")) {
                    if (selectedAddress.equalsIgnoreCase(addressEntity.AddressId)) {
                        rb_address.setChecked(true);
                        // The local selectedAddress read from preferences hides the field, so
                        // this.selectedAddress is needed to store the choice.
                        this.selectedAddress = addressEntity.AddressId;
                        titleTextV.setText(addressEntity.Address1);
                        if (addressEntity.ZipPostalCode != null && !addressEntity.ZipPostalCode.equalsIgnoreCase("null")) {
                            SharedPreferences.Editor editor = app_pref.edit();
                            editor.putString("Pincode", addressEntity.ZipPostalCode);
                            editor.putString("LocalName", addressEntity.Address1);
                            editor.putString("Latitude", addressEntity.Latitude);
                            editor.putString("Longitude", addressEntity.Longitude);
                            editor.commit();
                        }
                        isRadioButtonSelected = true;
                    }
                }
            }
            if (!isRadioButtonSelected) {
                // Second rule: zip code and first address line both equal the location stored
                // under Pincode and LocalName.
                if (addressEntity.ZipPostalCode != null && addressEntity.ZipPostalCode.equalsIgnoreCase(currentLocationPincode)) {
                    if (addressEntity.Address1 != null && addressEntity.Address1.equalsIgnoreCase(currentLocation)) {
                        rb_address.setChecked(true);
                        this.selectedAddress = addressEntity.AddressId;
                        titleTextV.setText(addressEntity.Address1);
                        if (addressEntity.ZipPostalCode != null && !addressEntity.ZipPostalCode.equalsIgnoreCase("null")) {
                            SharedPreferences.Editor editor = app_pref.edit();
                            editor.putString("Pincode", addressEntity.ZipPostalCode);
                            editor.putString("LocalName", addressEntity.Address1);
                            editor.putString("Latitude", addressEntity.Latitude);
                            editor.putString("Longitude", addressEntity.Longitude);
                            editor.commit();
                        }
                        isRadioButtonSelected = true;
                    }
                }
                if (!isRadioButtonSelected) {
                    // Third rule; when currentLocation is empty every profile address contains it,
                    // so only the equality with addressData decides.
                    if (profileAddress != null && profileAddress.contains(currentLocation)) {
                        if (addressData != null && profileAddress != null && addressData.equalsIgnoreCase(profileAddress)) {
                            rb_address.setChecked(true);
                            this.selectedAddress = addressEntity.AddressId;
                            titleTextV.setText(addressEntity.Address1);
                            if (addressEntity.ZipPostalCode != null && !addressEntity.ZipPostalCode.equalsIgnoreCase("null")) {
                                SharedPreferences.Editor editor = app_pref.edit();
                                editor.putString("Pincode", addressEntity.ZipPostalCode);
                                editor.putString("LocalName", addressEntity.Address1);
                                editor.putString("Latitude", addressEntity.Latitude);
                                editor.putString("Longitude", addressEntity.Longitude);
                                editor.commit();
                            }
                            isRadioButtonSelected = true;
                        } else {
                            rb_address.setChecked(false);
                        }
                    } else {
                        // A row matching none of the rules stays unchecked and the title falls
                        // back to the stored location name.
                        rb_address.setChecked(false);
                        titleTextV.setText(currentLocation);
                    }
                }
            }

            // Row values are read back from the row's own text views, so the click uses what this
            // row shows; its position among the rows gives the index that makeOthersUncheck keeps
            // checked.
            addLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int index = saved_addressLayout.indexOfChild(v);
                        selectedAddressType = address_type.getText().toString().trim();
                        selectedAddress = addressId.getText().toString().trim();
                        String Address = addressTV.getText().toString().trim();
                        String pincode = pincodeTV.getText().toString().trim();
                        String LandMark = landmarkTV.getText().toString().trim();
                        String city = cityTV.getText().toString().trim();
                        String category = categoryTV.getText().toString().trim();
                        String AddId = addressId.getText().toString().trim();
                        String Latitude = latitude.getText().toString().trim();
                        String Longitude = longitude.getText().toString().trim();
                        // In edit mode the current input is saved into activityJson and
                        // preferences, then, once location permission is granted, the map screen
                        // opens with addressId and isAddressEditClicked set.
                        if (isAddressEditClicked) {
                            pickMediaActivity = new PickMediaActivity() {
                                @Override
                                public void allPermissionsGranted(Activity context, boolean isGranted) {
                                    if (isGranted) {
                                        OrderEntity orderEntity = null;
                                        if (activityJson != null) {
                                            orderEntity = gson.fromJson(activityJson, OrderEntity.class);
                                            orderEntity.addressid = selectedAddress;
                                        }
                                        String note = instructionTv.getText().toString();
                                        if (note != null) {
                                            if (!note.equalsIgnoreCase("")) {
                                                orderEntity.Note = note;
                                            }
                                        }

                                        if (billRequiredCb.isChecked()) {
                                            orderEntity.BillRequired = true;
                                        } else {
                                            orderEntity.BillRequired = false;
                                        }
                                        activityJson = gson.toJson(orderEntity);

                                        doctorName = doctorNameTV.getText().toString().trim();
                                        patientName = patientNameTV.getText().toString().trim();

                                        if (patientName != null && !patientName.equalsIgnoreCase("") && doctorName != null && !doctorName.equalsIgnoreCase("")) {
                                            SharedPreferences.Editor editor = getSharedPreferences(MyPrescripTionDetailsPREFERENCES, MODE_PRIVATE).edit();
                                            editor.putString("patientName", patientName);
                                            editor.putString("doctorName", doctorName);
                                            editor.commit();
                                        }

                                        Intent intent = new Intent(context, MapsActivity.class);
                                        intent.putExtra("isAddressEditClicked", true);
                                        intent.putExtra("addressId", AddId);
                                        intent.putExtra("IsOrderConformation", true);
                                        intent.putExtra("IsOrderConformation", true);
                                        intent.putExtra(context.getResources().getString(R.string.activityJson), activityJson);
                                        intent.putExtra("vendorJson", vendorJson);
                                        intent.putExtra("FilePath", filepath);
                                        intent.putExtra("OrderId", orderId);
                                        intent.putExtra("isCartDetails", isCartDetails);
                                        intent.putExtra("IsRefillOrder", getIsRefillOrder);
                                        intent.putExtra("medicineQuantity", medicineQuantity);
                                        intent.putExtra("IsFromUploadPresActivtiy", IsFromUploadPresActivtiy);
                                        intent.putExtra("PrescriptionDetails", txt_prescriptionDetails);
                                        intent.putExtra("isPrescriptive", isPrescriptive);
                                        context.startActivity(intent, ActivityOptions.makeCustomAnimation(context, R.anim.next_swipe2, R.anim.next_swipe1).toBundle());
                                    }
                                }
                            };
                            pickMediaActivity.checkPermission(OrderConfirmation.this, AppConstant.PERMISSIONS_GPS, getString(R.string.GPSNeverAskAgain));

                        } else {
                            // A normal tap checks this row, unchecks the others, makes the address
                            // the profile address through makeOthersUncheck, and saves its id,
                            // pincode, name and coordinates so the next start preselects it.
                            rb_address.setChecked(true);
                            selectedAddress = AddId;
                            makeOthersUncheck(index, Address, LandMark, city, pincode);
                            SharedPreferences.Editor editor = OrderConfirmation.this.app_pref.edit();
                            editor.putString("CurrentAddId", AddId);
                            editor.putString("Pincode", pincode);
                            editor.putString("LocalName", Address);
                            editor.putString("Longitude", Longitude);
                            editor.putString("Latitude", Latitude);
                            editor.commit();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Edit sets the flags and reuses the row's click handler; clearing
            // isRadioButtonSelected lets a rebuilt list choose a selection again.
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isAddressEditClicked = true;
                    isRadioButtonSelected = false;
                    addLayout.performClick();
                }
            });

            // A tap on the radio button itself leaves edit mode and runs the same row click.
            rb_address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isAddressEditClicked = false;
                    addLayout.performClick();
                }
            });

            saved_addressLayout.setPadding(5, 5, 5, 5);
            saved_addressLayout.addView(addLayout);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unchecks every row except the one at pos. For that row it marks a selection, shows its
     * address in the title, stores pincode and name when the pincode is not the text "null", and
     * saves the address, with the user's country, as the profile address through addToken.
     */
    private void makeOthersUncheck(int pos, String Address, String LandMark, String city, String pincode) {
        try {

            for (int j = 0; j < saved_addressLayout.getChildCount(); j++) {
                if (j != pos) {
                    View addLayout = saved_addressLayout.getChildAt(j);
                    RadioButton rb_address = addLayout.findViewById(R.id.rb_address);
                    rb_address.setChecked(false);
                } else {
                    isRadioButtonSelected = true;
                    titleTextV.setText(Address);
                    if (pincode != null && !pincode.equalsIgnoreCase("null")) {
                        SharedPreferences.Editor editor = app_pref.edit();
                        editor.putString("Pincode", pincode);
                        editor.putString("LocalName", Address);
                        editor.commit();
                    }
                    AddAdressEntity newAddress = new AddAdressEntity();
                    if (Address != null) {
                        String addressData = Address;
                        if (LandMark != null && !LandMark.equalsIgnoreCase("null")) {
                            addressData = addressData + " " + LandMark;
                            newAddress.Address2 = LandMark;
                        }
                        if (city != null && !city.equalsIgnoreCase("null")) {
                            addressData = addressData + " " + city;
                            newAddress.City = city;
                        }
                        if (userKeyDetails.getCountry() != null && !userKeyDetails.getCountry().equalsIgnoreCase("null")) {
                            addressData = addressData + " " + userKeyDetails.getCountry();
                            newAddress.Country = userKeyDetails.getCountry();
                        }
                        if (pincode != null && !pincode.equalsIgnoreCase("null")) {
                            addressData = addressData + " " + pincode;
                            newAddress.ZipPostalCode = pincode;
                        }
                        newAddress.Address1 = Address;
                        addToken(userKeyDetails.getUserid(), newAddress);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes one saved address on the server from a background thread and then refreshes the
     * list. The constructor serializes the user id, password salt, address id and login type with
     * APIFor "DeleteAddress"; HTML escaping is off so characters such as '=' or '&' are written as
     * they are.
     */
    public class DeleteAddress extends AsyncTask<String, String, String> {
        String JsonData = null, json;
        boolean isDeleted = false;
        Context con = null;
        Activity act = null;
        AddAdressEntity alladressEntity = new AddAdressEntity();
        Gson gson;

        public DeleteAddress(Activity activity, String addressID) {
            this.alladressEntity.CustomerId = userKeyDetails.getUserid();
            this.alladressEntity.PasswordSalt = userKeyDetails.getPasswordSalt();
            this.alladressEntity.AddressId = addressID;
            this.alladressEntity.LoginType = loginType;
            this.alladressEntity.APIFor = "DeleteAddress";
            gson = new GsonBuilder().disableHtmlEscaping().create();
            JsonData = gson.toJson(this.alladressEntity);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Sends the JSON with PUT to the address endpoint. Only an HTTP 200 marks the delete as
         * done, and any exception leaves isDeleted false.
         */
        @Override
        protected String doInBackground(String... params) {

            String inputLine = "";
            String DELETE_ADDRESS_URL = MedicineMainActivity.TEST_API + "address";
            try {

                //Connect
                HttpURLConnection urlConnection = (HttpURLConnection) ((new URL(DELETE_ADDRESS_URL).openConnection()));
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("PUT");
                urlConnection.setRequestProperty("Accept", "application/json");

                //Write
                OutputStream outputStream = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                writer.write(JsonData);
                writer.flush();
                writer.close();
                outputStream.close();
                //Read
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader bufferedReader1 = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String line1 = null;

                    while ((line1 = bufferedReader1.readLine()) != null) {
                        inputLine += line1;

                    }
                    bufferedReader1.close();
                    isDeleted = true;
                }
                urlConnection.disconnect();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return inputLine;
        }

        @Override
        protected void onPostExecute(String result) {

            // The local copy is removed only after a server-confirmed delete, but the list is
            // rebuilt in both cases.
            if (isDeleted) {
                mainActivity.deleteAddressFromLocalStorage(OrderConfirmation.this, alladressEntity.AddressId);
            }
            showSavedAddress();

        }
    }

    /**
     * Puts a marker on the selected address, centers on it and animates to zoom level 12 over 1000
     * ms. Missing or non-numeric coordinates are caught and the map keeps its default view.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            LatLng latlong = new LatLng(Double.parseDouble(addressEntity.Latitude), Double.parseDouble(addressEntity.Longitude));
            googleMap.addMarker(new MarkerOptions().position(latlong));
            CameraUpdate center = CameraUpdateFactory.newLatLng(latlong);
            CameraUpdateFactory.zoomBy(2);
            googleMap.moveCamera(center);
            googleMap.animateCamera(CameraUpdateFactory.zoomTo(12), 1000, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the keyboard when a touch ends or moves outside the focused text field. The raw screen
     * point is moved into the field's parent coordinates before the bounds test; e.g. a field with
     * left 40 sitting at screen x 100 turns a touch at raw x 90 into 90 + 40 - 100 = 30, which is
     * left of 40, so the keyboard closes. The event is passed on in every case.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View v = getCurrentFocus();
        if (v != null &&
                (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_MOVE) &&
                v instanceof EditText &&
                !v.getClass().getName().startsWith("android.webkit.")) {
            int scrcoords[] = new int[2];
            v.getLocationOnScreen(scrcoords);
            float x = ev.getRawX() + v.getLeft() - scrcoords[0];
            float y = ev.getRawY() + v.getTop() - scrcoords[1];
            if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom())
                ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow((this.getWindow().getDecorView().getApplicationWindowToken()), 0);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Stores a local record of an ordered item for the user's activity list. Each call uses a new
     * random id; when ownerGuid was passed the record belongs to that owner, otherwise to the
     * current user. The home-screen entry and the owner user are built from the same record and
     * saved together in one ActivityDetails.
     */
    protected void saveMedicineLocally(String ActivityNickName,
                                       String ActivityDescription, String deliveryStatusColor,
                                       String parentGuid, String orderStatusColor, String pharmacyColorCode, String PharmacyName) {

        try {
            String ActivityId = UUID.randomUUID().toString();
            ActivityEntity serverActivity = new ActivityEntity();
            serverActivity.ActivityCurrentStatus = "Active";
            String currentUserId = userKeyDetails.getUserid();
            String currentUserName = userKeyDetails.getNickname();
            if (ownerGuid != null) {
                serverActivity.OwnerGuid = ownerGuid;
                serverActivity.UserGuid = ownerGuid;
                serverActivity.UserGuidTrimmed = ownerGuid;
                // In this branch OwnerName receives the current user id, while the other branch
                // uses the nickname.
                serverActivity.OwnerName = currentUserId;
            } else {
                serverActivity.UserGuid = currentUserId;
                serverActivity.OwnerGuid = currentUserId;
                serverActivity.UserGuidTrimmed = currentUserId;
                serverActivity.OwnerName = currentUserName;
            }
            serverActivity.IsOwnerGuidUpdated = true;
            serverActivity.NickName = currentUserName;
            serverActivity.IsNickNameUpdated = true;
            serverActivity.ActivityGuid = ActivityId;
            serverActivity.ParentActivityGuid = parentGuid;
            serverActivity.Option2ColorCode = pharmacyColorCode;
            serverActivity.IsOption2ColorCodeUpdated = true;
            serverActivity.Option3ColorCode = deliveryStatusColor;
            serverActivity.Option5ColorCode = orderStatusColor;
            serverActivity.Option1ColorCode = PharmacyName;
            serverActivity.IsOption1ColorCodeUpdated = true;
            serverActivity.ActivityName = ActivityNickName;
            serverActivity.ActivityDescription = ActivityDescription;
            serverActivity.IsActivityDescriptionUpdated = true;
            serverActivity.IsActivityNameUpdated = true;
            serverActivity.ActivityType = "OrderItemActivity";
            serverActivity.IsOwnerGuidUpdated = true;
            serverActivity.CreatorGuid = currentUserId;
            serverActivity.IsCreatorGuidUpdated = true;
            serverActivity.LastMessageType = "OrderdMedicine";
            // .NET ticks: 100ns units since 0001-01-01
            serverActivity.LastMessageTime = String.valueOf((System.currentTimeMillis() * 10000) + 621355968000000000L);
            serverActivity.LastMessageBy = "system_message";
            serverActivity.IsLastMessageByUpdated = true;
            serverActivity.IsLastMessageTimeUpdated = true;
            UserActivityEntity userActivityObj = mainActivity.CreateHomeScreenEntry(serverActivity);
            ActivityUserEntity ownerUser = mainActivity.CreateOwnerUser(serverActivity);
            ActivityDetails saveActivityToLocal = new ActivityDetails();
            saveActivityToLocal.ActivityBasicInfo = serverActivity;
            saveActivityToLocal.ActivityUserDetailInfo = ownerUser;
            saveActivityToLocal.ChildUserActivities = new ArrayList<>();
            saveActivityToLocal.ChildUserActivities.add(userActivityObj);
            mainActivity.addUpdateActivityDetailsToDB(this, saveActivityToLocal);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Applies a coupon to the totals. A coupon limited to pharmacies applies only when the order's
     * StoreId is in its list. Percentage coupons read DiscountDetails as "percentage^maximum",
     * fixed coupons as one amount; type 1 discounts the whole total, types 2, 5 and 6 matching
     * items, type 25 the delivery fee and type 30 the service fee. Order-level discounts are taken
     * from totalIncludingDeliveryCost, while item discounts are saved to the cart and
     * generateLinearLayout rebuilds the totals with them.
     */
    private void updateTotalValues(CouponCodeEntity couponData) {
        try {
            boolean pharmacyIsValid = false;

            if (couponData.PharmacyList != null && couponData.PharmacyList.size() > 0) {
                for (int pharmacyIndex = 0; pharmacyIndex < couponData.PharmacyList.size(); pharmacyIndex++) {
                    CouponCodeEntity.PharcyId pharmacyIdFromCoupon = couponData.PharmacyList.get(pharmacyIndex);
                    if (activityentity.StoreId.equalsIgnoreCase(pharmacyIdFromCoupon.PharmacyId)) {
                        pharmacyIsValid = true;
                        break;
                    }
                }
            } else {
                pharmacyIsValid = true;
            }

            // A coupon for another pharmacy leaves all totals and rows unchanged.
            if (pharmacyIsValid == false) {
                Toast.makeText(getApplicationContext(), getString(R.string.notvalixdPharma), Toast.LENGTH_SHORT).show();
                return;
            }
            if (couponData.Description != null) {
                info_AppliedDiscount.setVisibility(View.VISIBLE);
            } else {
                info_AppliedDiscount.setVisibility(View.GONE);
            }
            // sum of per-item discounts
            BigDecimal totalPriceFromCoupon = BigDecimal.ZERO;
            calculated_discountPrice = BigDecimal.ZERO;
            DiscountId = couponData.DiscountId;
            Discountdetails = couponData.DiscountDetails;

            if (couponData.IsPercentage) {

                // DiscountDetails holds "percentage^maximum amount"
                String percentageSplit;
                String discountAmount;
                // E.g. "10^5000" gives 10 percent with at most 5000 off; details without '^' give
                // percentage 0, so the discount is zero.
                if (Discountdetails != null && Discountdetails.contains("^")) {
                    String[] splitCoupondetails = Discountdetails.split("\\^");
                    percentageSplit = splitCoupondetails[0];
                    discountAmount = "0";
                    try {
                        discountAmount = splitCoupondetails[1];
                    } catch (Exception e) {

                    }
                } else {
                    discountAmount = "";
                    percentageSplit = "0";
                }
                BigDecimal discountAmountTotal = BigDecimal.ZERO;

                if (discountAmount != null && !discountAmount.equalsIgnoreCase("")) {
                    discountAmountTotal = new BigDecimal(discountAmount);
                }
                if (couponData.DiscountTypeId == 1) {

                    // E.g. a total of 80000 at 10 percent gives 8000, capped to 5000 when the
                    // maximum is 5000. Dividing by 100 always ends in a finite decimal, so
                    // BigDecimal.divide does not throw here.
                    calculated_discountPrice = (totalIncludingDeliveryCost).multiply(new BigDecimal(percentageSplit)).divide(BigDecimal.valueOf(100));

                    if (discountAmountTotal.compareTo(BigDecimal.ZERO) > 0) {
                        if (calculated_discountPrice.compareTo(discountAmountTotal) > 0) {
                            calculated_discountPrice = discountAmountTotal;
                        }
                    }
                } else if (couponData.DiscountTypeId == 6 || couponData.DiscountTypeId == 5 || couponData.DiscountTypeId == 2) {
                    for (int productIdIterator = 0; productIdIterator < medicineList.size(); productIdIterator++) {
                        CouponRequestEntity couponRequestEntity = new CouponRequestEntity();
                        couponRequestEntity.ProductId = medicineList.get(productIdIterator).Id;
                        if (checkIfCouponIsApplied(couponData, medicineList.get(productIdIterator))) {

                            int quantity = mainActivity.getIntValue(medicineList.get(productIdIterator).Quantity);
                            // A non-zero MaximumDiscountedQuantity limits how many units get the
                            // discount; e.g. a limit of "2" with quantity 5 discounts 2 units.
                            if (couponData.MaximumDiscountedQuantity != null && !couponData.MaximumDiscountedQuantity.equalsIgnoreCase("0")) {
                                if (Double.parseDouble(couponData.MaximumDiscountedQuantity) <= quantity) {
                                    quantity = (int) Math.round((Double.parseDouble(couponData.MaximumDiscountedQuantity)));
                                }
                            }

                            double computedPrice = mainActivity.getActualPrice(this, medicineList.get(productIdIterator).PriceValue);
                            BigDecimal discountApplied = BigDecimal.valueOf(computedPrice * quantity).multiply(new BigDecimal(percentageSplit)).divide(new BigDecimal(100));
                            // The maximum caps each item's discount separately, not their sum.
                            if (discountAmountTotal.compareTo(BigDecimal.ZERO) > 0 && discountApplied.compareTo(discountAmountTotal) > 0) {
                                discountApplied = discountAmountTotal;
                            }
                            totalPriceFromCoupon = totalPriceFromCoupon.add(discountApplied);

                            OrderItemEntity orderItemEntity = new OrderItemEntity();
                            orderItemEntity.Id = couponRequestEntity.ProductId;
                            orderItemEntity.Discount = String.valueOf(discountApplied);
                            orderItemEntity.IsBackendPersistance = true;
                            // Only Id, Discount and IsBackendPersistance are set on this entity;
                            // generateLinearLayout reads the saved Discount on its next run.
                            mainActivity.savetoCart(this, orderItemEntity);
                        }
                    }
                    // Rebuilding here sets totalIncludingDeliveryCost to the reduced total, while
                    // calculated_discountPrice stays zero, so nothing is subtracted twice below.
                    generateLinearLayout(orderId);
                } else if (couponData.DiscountTypeId == 25) {
                    // Only a positive delivery fee can be discounted; otherwise the discount stays
                    // zero.
                    if (!StringUtils.isBlank(deliveryfee) && Double.parseDouble(deliveryfee) > 0) {
                        calculated_discountPrice = new BigDecimal(deliveryfee).multiply(new BigDecimal(percentageSplit)).divide(new BigDecimal(100));
                        if (discountAmountTotal.compareTo(BigDecimal.ZERO) > 0) {
                            if (calculated_discountPrice.compareTo(discountAmountTotal) > 0) {
                                calculated_discountPrice = discountAmountTotal;
                            }
                        }
                    }
                } else if (couponData.DiscountTypeId == 30) {
                    if (!StringUtils.isBlank(servicefee) && Double.parseDouble(servicefee) > 0) {
                        calculated_discountPrice = new BigDecimal(servicefee).multiply(new BigDecimal(percentageSplit)).divide(new BigDecimal(100));
                        if (discountAmountTotal.compareTo(BigDecimal.ZERO) > 0) {
                            if (calculated_discountPrice.compareTo(discountAmountTotal) > 0) {
                                calculated_discountPrice = discountAmountTotal;
                            }
                        }
                    }
                }

            } else {

                BigDecimal discountAmount = BigDecimal.ZERO;
                if (Discountdetails != null && !Discountdetails.equalsIgnoreCase("")) {
                    // Non-numeric details make new BigDecimal throw, which ends in the catch with
                    // the totals unchanged.
                    discountAmount = new BigDecimal(Discountdetails);
                }
                if (couponData.DiscountTypeId == 1) {
                    calculated_discountPrice = discountAmount;
                } else if (couponData.DiscountTypeId == 6 || couponData.DiscountTypeId == 2 || couponData.DiscountTypeId == 5) {

                    for (int productIdIterator = 0; productIdIterator < medicineList.size(); productIdIterator++) {
                        CouponRequestEntity couponRequestEntity = new CouponRequestEntity();
                        couponRequestEntity.ProductId = medicineList.get(productIdIterator).Id;
                        if (checkIfCouponIsApplied(couponData, medicineList.get(productIdIterator))) {
                            int quantity = mainActivity.getIntValue(medicineList.get(productIdIterator).Quantity);
                            if (couponData.MaximumDiscountedQuantity != null && !couponData.MaximumDiscountedQuantity.equalsIgnoreCase("0")) {
                                if (Double.parseDouble(couponData.MaximumDiscountedQuantity) <= quantity) {
                                    quantity = (int) Math.round((Double.parseDouble(couponData.MaximumDiscountedQuantity)));
                                }
                            }

                            BigDecimal computedPriceToApply = mainActivity.getActualPriceInBigDecimal(this, medicineList.get(productIdIterator).PriceValue);
                            BigDecimal MedTotalPriceWithout = (computedPriceToApply).multiply(new BigDecimal(quantity));

                            // E.g. 3000 off per unit for 2 units of a 2500 item gives 6000, capped
                            // to the items' own 5000.
                            BigDecimal discountApplied = new BigDecimal(quantity).multiply(discountAmount);
                            if (discountApplied.compareTo(MedTotalPriceWithout) > 0) {
                                discountApplied = MedTotalPriceWithout;
                            }

                            totalPriceFromCoupon = totalPriceFromCoupon.add(discountApplied);

                            OrderItemEntity orderItemEntity = new OrderItemEntity();
                            orderItemEntity.Id = couponRequestEntity.ProductId;
                            orderItemEntity.Discount = String.valueOf(discountApplied);
                            orderItemEntity.IsBackendPersistance = true;
                            mainActivity.savetoCart(this, orderItemEntity);
                        }
                    }
                    generateLinearLayout(orderId);

                } else if (couponData.DiscountTypeId == 25) {
                    if (!StringUtils.isBlank(deliveryfee) && Double.parseDouble(deliveryfee) > 0) {
                        calculated_discountPrice = discountAmount;
                        // The fixed amount cannot exceed the fee it discounts.
                        if (calculated_discountPrice.compareTo(new BigDecimal(deliveryfee)) > 0) {
                            calculated_discountPrice = new BigDecimal(deliveryfee);
                        }
                    }
                } else if (couponData.DiscountTypeId == 30) {
                    if (!StringUtils.isBlank(servicefee) && Double.parseDouble(servicefee) > 0) {
                        calculated_discountPrice = discountAmount;
                        if (calculated_discountPrice.compareTo(new BigDecimal(servicefee)) > 0) {
                            calculated_discountPrice = new BigDecimal(servicefee);
                        }
                    }
                }

            }

            // When the discount reaches or passes the total, it is cut down to the total and the
            // payable amount becomes zero; e.g. a total of 4000 with 5000 off shows 4000 saved and
            // 0 to pay.
            BigDecimal priceWithoutDiscountTobeSubtractedFromFullDelivery = totalIncludingDeliveryCost.subtract(calculated_discountPrice);
            if (calculated_discountPrice.compareTo(BigDecimal.ZERO) > 0) {
                if (priceWithoutDiscountTobeSubtractedFromFullDelivery.compareTo(BigDecimal.ZERO) <= 0) {
                    calculated_discountPrice = totalIncludingDeliveryCost;
                }

                // OrderDiscount is what onNextPressed sends with the order.
                OrderDiscount = String.valueOf(calculated_discountPrice);

                couponDiscountLayout.setVisibility(View.GONE);
                couponDiscount.setVisibility(View.VISIBLE);
                applyDiscount.setVisibility(View.GONE);
                couponDiscount.setText("-" + getString(R.string.currency) + mainActivity.getCurrencyfromBigDec(calculated_discountPrice));

                coupon_appliedMsgLayout.setVisibility(View.GONE);
                applyCouponlayout.setVisibility(View.GONE);

                coupon_youSavedPrice.setText(getString(R.string.currency) + mainActivity.getCurrencyfromBigDec(calculated_discountPrice));
                coupon_appliedMsg1.setText(couponData.CouponCode);

                you_saveCouponLayout.setVisibility(View.VISIBLE);
            } else if (totalPriceFromCoupon.compareTo(BigDecimal.ZERO) > 0) {
                BigDecimal TotalamountTocalculate = priceWithoutDiscountTobeSubtractedFromFullDelivery.compareTo(BigDecimal.ZERO) <= 0 ? totalIncludingDeliveryCost : totalPriceFromCoupon;
                coupon_youSavedPrice.setText(getString(R.string.currency) + mainActivity.getCurrencyfromBigDec(TotalamountTocalculate));
                coupon_appliedMsg1.setText(couponData.CouponCode);
                couponDiscountLayout.setVisibility(View.GONE);
                applyDiscount.setVisibility(View.GONE);
                remove_AppliedDiscount.setVisibility(View.GONE);

                coupon_appliedMsgLayout.setVisibility(View.VISIBLE);
                applyCouponlayout.setVisibility(View.GONE);

                you_saveCouponLayout.setVisibility(View.VISIBLE);
            } else {
                // No discount at all restores the coupon area so another coupon can be applied.
                coupon_appliedMsgLayout.setVisibility(View.GONE);
                applyCouponlayout.setVisibility(View.VISIBLE);
                couponDiscountLayout.setVisibility(View.GONE);
                couponDiscount.setVisibility(View.GONE);
                applyDiscount.setVisibility(View.VISIBLE);
                remove_AppliedDiscount.setVisibility(View.GONE);
                you_saveCouponLayout.setVisibility(View.GONE);
            }

            // Clamped at zero before it becomes the new payable total shown in every total label.
            if (priceWithoutDiscountTobeSubtractedFromFullDelivery.compareTo(BigDecimal.ZERO) < 0) {
                priceWithoutDiscountTobeSubtractedFromFullDelivery = BigDecimal.ZERO;
            }
            totalIncludingDeliveryCost = priceWithoutDiscountTobeSubtractedFromFullDelivery;
            String szTotalvalue = totalIncludingDeliveryCost.toString();
            String currencyToShowdelivery = mainActivity.getCurrencyfromBigDec(totalIncludingDeliveryCost);

            totalPrice.setText(getString(R.string.currency) + (szTotalvalue));
            totalPriceTopRight.setText(getString(R.string.currency) + (szTotalvalue));
            tv_finalTotal.setText(getString(R.string.currency) + szTotalvalue);
            tv_finalTotalToShow.setText(getString(R.string.currency) + currencyToShowdelivery);
            totalPriceTopRightToShow.setText(getString(R.string.currency) + currencyToShowdelivery);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets allCharges to delivery plus service fee, shows it on the bill line, and hides the fee
     * info icon when the sum is zero or less; e.g. "5000" and "1000" give 6000. Blank fees count
     * as zero, and a non-numeric fee throws to the caller.
     */
    private void showServicefee() {
        allCharges = BigDecimal.ZERO;
        if (!StringUtils.isBlank(deliveryfee)) {
            allCharges = new BigDecimal(deliveryfee);
        }
        if (!StringUtils.isBlank(servicefee)) {
            allCharges = (allCharges).add(new BigDecimal(servicefee));
        }

        delivery_fee_Bill.setText(getResources().getString(R.string.currency) + mainActivity.getCurrencyfromBigDec(allCharges));
        if (allCharges.compareTo(BigDecimal.ZERO) <= 0) {
            info_serviceCharge.setVisibility(View.GONE);
        }
    }

    /**
     * Single entry point used by both coupon remove icons.
     */
    private void UndoAppliedCoupon(String couponCode) {
        RemoveCoupon(couponCode);

    }

    /**
     * Asks the server to remove a coupon for the current user. On "Success" the local discount
     * fields are cleared so the next order carries no discount, the apply-coupon row returns, and
     * any totals in the response are shown; otherwise the server's message or a generic error is
     * shown. The progress dialog is dismissed on success, on a failure status, on a parse failure
     * and on a network error.
     */
    public void RemoveCoupon(String couponCode) {

        try {
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Removing coupon..");
            progressDialog.show();
            // The parameters are serialized with Gson into the JSON body, one property per key.
            Hashtable<String, Object> params = new Hashtable<>();
            params.put("CustomerId", userKeyDetails.getUserid());
            params.put("CouponCode", couponCode);
            String requestJson = gson.toJson(params);
            String RemoveCouponUrl = MedicineMainActivity.TEST_API + "RemoveDiscountCoupon";
            Rx2AndroidNetworking.post(RemoveCouponUrl)
                    .addJSONObjectBody(new JSONObject(requestJson))
                    .addHeaders("Content-type", "application/json")
                    .build()
                    .getJSONObjectObservable().subscribeOn(Schedulers.io())
                    .debounce(1300, TimeUnit.MILLISECONDS)
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(JSONObject jsonResponse) {
                            if (jsonResponse != null) {
                                try {
                                    Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                                    if (!StringUtils.isBlank(jsonResponse.toString())) {
                                        ApplyCouponModel couponModel = gson.fromJson(jsonResponse.toString(), ApplyCouponModel.class);
                                        if (couponModel.Status.equalsIgnoreCase("Success")) {

                                            Toast.makeText(OrderConfirmation.this, "Coupon code Removed", Toast.LENGTH_SHORT).show();
                                            OrderDiscount = null;
                                            DiscountId = null;
                                            CouponJson = null;
                                            if (progressDialog != null) {
                                                progressDialog.dismiss();
                                            }
                                            if (!StringUtils.isBlank(couponModel.Response.OrderTotalsModel.OrderTotalDiscount)) {
                                                couponDiscountLayout.setVisibility(View.GONE);
                                                couponDiscount.setText(getString(R.string.currency) + " " + couponModel.Response.OrderTotalsModel.OrderTotalDiscount);
                                                tv_finalTotalToShow.setText(getString(R.string.currency) + " " + couponModel.Response.OrderTotalsModel.OrderTotal);
                                            }
                                            coupon_appliedMsgLayout.setVisibility(View.GONE);
                                            applyCouponlayout.setVisibility(View.VISIBLE);
                                        } else {
                                            if (progressDialog != null) {
                                                progressDialog.dismiss();
                                            }
                                            Toast.makeText(OrderConfirmation.this, "" + couponModel.Response.Message, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.getMessage();
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(OrderConfirmation.this, "Something went wrong ! Can't remove coupon..", Toast.LENGTH_SHORT).show();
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
     * Returns true when the order item matches the coupon by product id, by any of its category
     * ids or by any of its manufacturer ids, comparing ids without regard to case. The item's
     * CategoryId and ManufacturerId hold JSON arrays, parsed here into lists. A break leaves only
     * the inner loop, so the outer loop keeps running, which changes nothing once a match is
     * found.
     */
    private boolean checkIfCouponIsApplied(CouponCodeEntity coupondata, OrderItemEntity orderItemEntity) {

        ArrayList<MedicinePriceDetails> CategoryIdArray = gson.fromJson(orderItemEntity.CategoryId, new
                TypeToken<List<MedicinePriceDetails>>() {
                }.getType());
        ArrayList<MedicinePriceDetails> ManufacturerIdArray = gson.fromJson(orderItemEntity.ManufacturerId, new
                TypeToken<List<MedicinePriceDetails>>() {
                }.getType());

        boolean couponIsApplied = false;
        Gson gson = new Gson();
        CouponCodeEntity.ProductID productIdFromCoupon = null;
        if (coupondata.ProductList.size() > 0) {
            for (int productIdIterator = 0; productIdIterator < coupondata.ProductList.size(); productIdIterator++) {
                productIdFromCoupon = new CouponCodeEntity.ProductID();
                productIdFromCoupon = coupondata.ProductList.get(productIdIterator);
                if (orderItemEntity.Id.equalsIgnoreCase(productIdFromCoupon.ProductId)) {
                    couponIsApplied = true;
                    break;
                }
            }
        }

        if (coupondata.CategoryList.size() > 0) {
            for (int loop = 0; loop < CategoryIdArray.size(); loop++) {
                for (int categoryIndex = 0; categoryIndex < coupondata.CategoryList.size(); categoryIndex++) {
                    CouponCodeEntity.CategoryID categoryIDfromCoupon = coupondata.CategoryList.get(categoryIndex);
                    if (CategoryIdArray.get(loop).CategoryId != null && CategoryIdArray.get(loop).CategoryId.equalsIgnoreCase(categoryIDfromCoupon.CategoryId)) {
                        couponIsApplied = true;
                        break;
                    }
                }
            }
        }

        if (coupondata.ManufacturerList.size() > 0) {
            for (int loop = 0; loop < ManufacturerIdArray.size(); loop++) {
                for (int manufacturerIndex = 0; manufacturerIndex < coupondata.ManufacturerList.size(); manufacturerIndex++) {
                    CouponCodeEntity.ManufactureId manufactureIdfromCoupon = coupondata.ManufacturerList.get(manufacturerIndex);
                    if (ManufacturerIdArray.get(loop).ManufacturerId != null && ManufacturerIdArray.get(loop).ManufacturerId.equalsIgnoreCase(manufactureIdfromCoupon.ManufacturerId)) {
                        couponIsApplied = true;
                        break;
                    }
                }
            }
        }
        return couponIsApplied;
    }

    /**
     * Parses the coupon JSON and stores its type id for the order. An applied coupon updates the
     * totals, while one the server did not apply shows its message in WrongcouponMessage; blank
     * input shows the invalid-coupon message.
     */
    private void applyCouponCode(String CouponJSon) {
        try {
            Gson gson = new Gson();
            if (CouponJSon != null && !CouponJSon.equalsIgnoreCase("")) {
                couponEntity = gson.fromJson(CouponJSon, CouponCodeEntity.class);
                DiscountTypeId = String.valueOf(couponEntity.DiscountTypeId);
                if (couponEntity.IsApplied) {
                    updateTotalValues(couponEntity);
                } else {
                    WrongcouponMessage.setVisibility(View.VISIBLE);
                    WrongcouponMessage.setText(couponEntity.Message);
                }

            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.invalidCoupon), Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
