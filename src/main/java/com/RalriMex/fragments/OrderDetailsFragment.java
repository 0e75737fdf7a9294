/*
 * Shows one stored order: its header, its items split into prescription and other lists with
 * subtotals and bill lines, a seven-step status tracker, and its prescription images. onCreateView
 * binds the views and attaches the listeners that need no order data. onViewCreated reads the
 * "circleId" argument, loads the order from the local database and passes it to getDetailsLocally.
 * That method runs generateLinearLayout, showPrescriptionView and RecreateFromExistingData in that
 * order, and all three read the shared activityEntity and backendData. The user can cancel (status
 * 80 is stored first, and cancelFailed restores the old one if the server refuses), mark the order
 * complete and rate it through AsyncTask posts, refill through AddToCart and then pharmacy choice,
 * or send a status-check chat. Whether the tracker is expanded lives in isStatusBarOpen, which
 * onClick toggles between openStatusBar and closeStatusBar.
 */
package com.RalriMex.fragments;

import Utils.BookMEDSDBHelper;
import Utils.OrderResponseEntity;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.RalriMex.AppConstant;
import com.RalriMex.BottomSheet3DialogFragment;
import com.RalriMex.ChatFiles.AskPharmacistChatActivity;
import com.RalriMex.ChatFiles.ChatFragment1;
import com.RalriMex.ChatFiles.PersistMessagesNew;
import com.RalriMex.ChoosePharmacy;
import com.RalriMex.HomeScreen;
import com.RalriMex.MapsActivity;
import com.RalriMex.MedicineMainActivity;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.NewUi.TouchImageView;
import com.RalriMex.OrderDetailsConsumer;
import com.RalriMex.PickMediaActivity;
import com.RalriMex.R;
import com.RalriMex.ReOrder;
import com.RalriMex.adapter.CustomPagerAdapter;
import com.RalriMex.customInicator.DotsIndicator;
import com.RalriMex.model.ActivityDetails;
import com.RalriMex.model.ActivityEntity;
import com.RalriMex.model.AddAdressEntity;
import com.RalriMex.model.AttatchmentsEntity;
import com.RalriMex.model.CartItemModel;
import com.RalriMex.model.ChatMessageEntity;
import com.RalriMex.model.CommomModelMessage;
import com.RalriMex.model.CommonModel;
import com.RalriMex.model.FileDownloadRequest;
import com.RalriMex.model.HealthRecordImageEntity;
import com.RalriMex.model.OrderEntity;
import com.RalriMex.model.OrderItemEntity;
import com.RalriMex.model.OrderStatusLog;
import com.RalriMex.model.PictureEntity;
import com.RalriMex.model.UserActivityEntity;
import com.RalriMex.model.UserKeyDetails;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.snackbar.Snackbar;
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
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Needs an OrderDetailsConsumer host, because several paths cast getActivity() to it to reach the
 * chat fragment or to refresh. It also needs the order guid in its arguments under "circleId".
 * View fields are bound once in onCreateView and later methods use them without null checks.
 */
public class OrderDetailsFragment extends Fragment implements View.OnClickListener {
    /**
     * Built with new in onCreateView instead of being taken from the host. It serves only as a
     * helper whose methods receive getActivity() as their context, for database reads,
     * connectivity checks, time strings and currency formatting.
     */
    MedicineMainActivity mainActivity;
    /**
     * Null until openBottomSheet creates it. dismissDialog and updateStatus call dismiss on it
     * directly, so both need openBottomSheet to have run first.
     */
    BottomSheetDialogFragment bottomSheetDialogFragment;

    /**
     * Set up in onCreateView with pattern "####0.##" and '.' as the decimal separator: no grouping
     * and at most two fraction digits. For example, 7.126 prints as "7.13" and 3.00 as "3".
     * generateLinearLayout passes its output back into new BigDecimal.
     */
    DecimalFormat twoDForm;

    /**
     * Shared by the price breakdown, cancel, prescription viewer and rating dialogs and by
     * onBackPressed. Each one overwrites it, so a dismiss() on this field acts on whichever dialog
     * was created last.
     */
    Dialog dialog;
    /**
     * Points at the cancel dialog's comment box after showcancelDialog, and at the rating dialog's
     * box after show_star_popupWindow. saveRating reads it, so it relies on the rating dialog
     * having been the last to assign it.
     */
    EditText comment;
    /**
     * The tracker has seven steps. Step n has a row (staus<n>layout), a circle (img_status<n>),
     * title and date texts (status<n>_text, status<n>_date_text) and, from step 2 on, a connector
     * (dots<n>). Steps 1 to 7 stand for Pending, Awaiting, Confirmed, Processing, Dispatched,
     * Delivered and Complete.
     */
    RobotoTextView status1_text, status2_text, status3_text, status4_text, status5_text, status6_text, status7_text;
    RobotoTextView status1_date_text, status2_date_text, status3_date_text, status4_date_text, status5_date_text, status6_date_text, status7_date_text, statusCancel_date_text;
    ImageView statusArrow, statusArrow2, statusArrow3, statusArrow4, statusArrow5, statusArrow6, statusArrow7;
    RelativeLayout statusArrowLayout;
    RelativeLayout img_status1, img_status2, img_status3, img_status4, img_status5, img_status6, img_status7;
    ImageView info_serviceCharge;
    RelativeLayout staus1layout, staus2layout, staus3layout, staus4layout, staus5layout, staus6layout, staus7layout;
    RelativeLayout statusArrowLayout_orderdetails, statusArrowUpLayout_orderdetails, uploadPresLayout;
    RelativeLayout Orderdetails_chatbutton;
    /**
     * Created once in onCreateView. cancellOrder shows it, and both the response handler in
     * cancelOrder and cancelFailed dismiss it.
     */
    ProgressDialog cancelProgressDialog;
    LinearLayout layoutDoctorName, layoutPatientName;
    RobotoTextView discText;
    RobotoTextView tv_list_header;
    RobotoTextView rupesText, rupeesTextToShow, orderNoTextview;
    RelativeLayout relative_viewdetails, relative_orderstatus;
    RobotoTextView VendorName, vendorName, orderId, orderPendingText, orderConfirmedText, orderTransitText, orderCompleteText, orderDeliverText,
            refillButtonText, prescriptionDetailsText, tv_eta,
            tv_total_price, tv_total_priceToShow, coupon_youSavedPrice, tv_patientname, tv_docname, tv_phonenumber, tv_address, tv_finalTotal, tv_finalTotalToShow,
            orderStatus, orderGuidTextView, searchhint, total_non_prescriptionMed,
            total_non_prescriptionMedToShow, total_prescriptionMed, total_prescriptionMedToShow;
    TextView prescriptionHideText;
    ImageView view_Pending, view_Confirmed, view_Transit, view_Complete, view_Deliver;
    View bottomBarDevider;
    TextView dots2, dots3, dots4, dots5, dots6, dots7;
    RelativeLayout progressBarLayout, refilButtonLayout;
    CardView card_progressLayout;
    LinearLayout statusBarLayout, cancelBarlayout;
    CoordinatorLayout snackbarLayout;
    RelativeLayout overAllPriceLayout,
            checkStatus_lauout,
            completeLayout,
            fullLayout,
            cancelOrderLayout,
            escalateLayout, you_saveCouponLayout,
            subtotal_presc, subtotal_non_presc, cancelreasonLayout,
            couponDiscountLayout, orderstattus_new;
    LinearLayout headerLayout, billDetailsFullLayout, AdditionaldetailsLayout;
    LinearLayout prescriptionFull_Layout, non_prescriptionFull_Layout;
    CardView card_additionaldetails, card_billDetailsFullLayout;
    RobotoTextView txt_cancelview, couponDiscount, serviceCharcge, packageingCharge, delivery_fee2;
    RobotoTextView cancelOrder;
    RobotoTextView overAllPriceTextView;
    LinearLayout reasonLayout, order_details_layout;
    /**
     * medicineNameList collects one "name:qty:unitPrice:type" entry per listed item, with '^'
     * between entries, in generateLinearLayout. navigateToPharmacyOnRefillOrder copies it into the
     * refill order. It is created in onCreateView and afterwards only appended to.
     */
    StringBuilder medNamelist, medicineNameList;
    private RelativeLayout bottomLayout;
    View bottomsheet;
    View rootView, medRowDivider;

    BookMEDSDBHelper dbHelper;

    private PickMediaActivity pickMediaActivity;

    private String priceInINCurrency;
    /**
     * Set only in the Cancelled branch of RecreateFromExistingData, which fills it with a greeting
     * line and the numbered cancellation reasons. The escalate button passes it to the chat
     * screen, so it is null there if that branch never ran.
     */
    String escalateString;
    int totalProductCount = 0;
    View cancelreasonView;
    LinearLayout medcineColumnLayout;
    String AppThemeColor;
    String PharmacyAddress;
    String pharmacyLogo;
    Intent intent;
    ArrayList<ActivityEntity> medicineList;
    /**
     * Order guid taken from the "circleId" argument in onViewCreated. It is the key for the item
     * and order reads and the status writes here, and is sent to the server as OrderId or
     * ActivityId.
     */
    String activityGuid = null;
    String loginType;
    String userType = null;
    String localFilePath = null;
    String userGuid = null;
    String ownerGuid = null;
    String userName = null;
    String ownerName = null;
    String orderNumber = null;
    /**
     * The order currently on screen. After getDetailsLocally it is the same object as
     * newOrderEntity and backendData. Changes made through any of these names (updateStatus,
     * navigateToPharmacyOnRefillOrder, DownloadFileOperation) are therefore seen through all
     * three.
     */
    OrderEntity activityEntity;
    OrderEntity newOrderEntity;
    /**
     * Holds a blank OrderEntity from onCreateView until getDetailsLocally assigns the loaded
     * order. RecreateFromExistingData reads its Comments for cancellation reasons, and
     * generateLinearLayout reads its DiscountDetails.
     */
    OrderEntity backendData;
    ActivityEntity newOrderVendorEntity;
    /**
     * Reset and recomputed by generateLinearLayout. unitPrice ends up holding the last listed
     * item's PriceValue. totalMedicinesPrice is the sum of unit price times quantity over the
     * listed items.
     */
    BigDecimal totalMedicinesPrice = BigDecimal.ZERO, unitPrice = BigDecimal.ZERO;
    boolean isLive = false;
    public static final String MyPREFERENCES = null;
    boolean isRefillFromOrderOptionActivity = false;
    /**
     * HTML escaping is turned off, so characters such as '<', '>', '=' and '&' are written as
     * themselves instead of as unicode escapes in the JSON sent to the server.
     */
    Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * Bytes decoded from the picture's base64 text in DownloadFileOperation, then written to disk
     * by SaveImageoDirectory.
     */
    byte[] getByteArray = null;
    ProgressDialog pdialogue = null;
    String medicineJson = null;
    String medicineQuantity = null;
    String fileToDownload = null;
    String presDetails = null;
    String medicineType = null;
    String attechementName = null;
    private String prevousVendorId = null;
    String activityJson = null;
    String fontsCalibriBold = "fonts/Roboto-Regular.ttf";
    String fontsCalibriLight = "fonts/Roboto-Regular.ttf";
    Typeface typeFaceCaliBold;
    Typeface typeFaceCaliLight;
    UserKeyDetails userKeyDetails = null;
    Bitmap bitmap = null;
    /**
     * True from onResume until onStop.
     */
    boolean isActive = false;
    boolean isFromoderdetailsconsumer = false;
    String previousOrderId = null;
    String previousScreen = null;
    String pharmacyName = null;
    ActivityDetails activityDetails = null;
    int submitclickCount = 0;
    /**
     * isCancelPopUpShowing stops a second cancel dialog from opening while one is up. The dialog's
     * dismiss listener clears it.
     */
    boolean IsUpdated = false, isCancelPopUpShowing = false;
    /**
     * generateLinearLayout first builds this from the item subtotals plus any non-free service,
     * packaging and delivery charges. It then replaces it with the order's OrderTotal. The rounded
     * copy below is what the bill and the rating dialog show.
     */
    BigDecimal totalExcludingDeliveryCharge = BigDecimal.ZERO;
    LinearLayout prescription_medLayout = null, non_prescription_medLayout = null;
    SharedPreferences app_preference = null;
    String currentLocationAddress = null, countryName = null;
    BigDecimal totalExcludingDeliveryChargeRounded = BigDecimal.ZERO;
    /**
     * IsDialogShowing stops the prescription viewer from opening twice. showDownloadedImageFile
     * sets it; the viewer's dismiss listener, its catch block and onDismiss clear it.
     */
    boolean isRefresh = false, IsDialogShowing = false, isOnCreate = false;
    boolean isRatingPopupActive = false;
    /**
     * Static, so it reflects whichever instance last ran onResume or onPause. It is true between
     * those two calls and can be read through isIsScreenVisible.
     */
    public static boolean isScreenVisible;

    private SwipeRefreshLayout swipeContainer;

    String deliveryAddress = "";
    /**
     * Static guid of the order whose screen is resumed, set back to "" on pause, so other code can
     * tell which order is in front.
     */
    public static String ActivityID = "";
    /**
     * isStatusBarOpen records whether the tracker is expanded (openStatusBar) or collapsed
     * (closeStatusBar). IsResumed is set in onResume and cleared in the Cancelled branch.
     * RecreateFromExistingData shows the current step's dots only when both are true.
     */
    boolean isStatusBarOpen = false, IsResumed = false;
    /**
     * Sum of the per-item discount figures from generateLinearLayout, reset at the start of each
     * run. applyDiacount adds the order discount to it for the "you save" line.
     */
    BigDecimal totalProductDiscount = BigDecimal.ZERO;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates orderdetails_new, builds the helpers, reads the LocalName, LoginType (default
     * "email") and CountryName preferences, binds the views and attaches the listeners that need
     * no order data. Everything sits in one try. An exception part-way through is printed, the
     * remaining fields stay null, and rootView is still returned. Order data is not read here;
     * onViewCreated does that afterwards.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            rootView = inflater.inflate(R.layout.orderdetails_new, container,
                    false);
            mainActivity = new MedicineMainActivity();
            // Connectivity snapshot. It is taken again in onResume, in refresh and when cancel is
            // tapped, and the swipe handler and SendCheckStatusMessgae branch on it.
            isLive = mainActivity.isInternetConnected(getActivity());
            // The logged-in user's token record. Later requests read its user id, nickname, phone
            // number, password salt and device id. If it is null, the phone number call below
            // throws and the catch ends binding at that point.
            userKeyDetails = mainActivity.getTokenFromDb(getActivity());
            isOnCreate = true;
            medNamelist = new StringBuilder();
            medicineNameList = new StringBuilder();
            dbHelper = new BookMEDSDBHelper(getActivity());
            app_preference = getActivity().getSharedPreferences(MyPREFERENCES,
                    Context.MODE_PRIVATE);

            currentLocationAddress = app_preference.getString(
                    "LocalName", null);
            loginType = app_preference.getString("LoginType", "email");

            couponDiscountLayout = rootView.findViewById(R.id.couponDiscountLayout);
            couponDiscount = rootView.findViewById(R.id.couponDiscountToShow);
            countryName = app_preference.getString("CountryName", null);
            serviceCharcge = rootView.findViewById(R.id.serviceTax);
            packageingCharge = rootView.findViewById(R.id.packegCharges);
            reasonLayout = rootView.findViewById(R.id.reasonLayout);
            order_details_layout =  rootView
                    .findViewById(R.id.order_details_layout);
            cancelreasonLayout = rootView.findViewById(R.id.cancelreasonLayout);
            statusArrowLayout_orderdetails =
                    rootView.findViewById(R.id.statusArrowLayout_orderdetails);
            statusArrowUpLayout_orderdetails =
                    rootView.findViewById(R.id.statusArrowUpLayout_orderdetails);
            escalateLayout =  rootView
                    .findViewById(R.id.escalateLayout);
            txt_cancelview =  rootView
                    .findViewById(R.id.txt_cancelview);
            cancelreasonView =  rootView
                    .findViewById(R.id.cancelreasonView);
            completeLayout = rootView.findViewById(R.id.completeLayout);

            bottomsheet = rootView.findViewById(R.id.bottom_sheet_home_page);
            fullLayout =  rootView
                    .findViewById(R.id.fullLayout);
            you_saveCouponLayout =  rootView
                    .findViewById(R.id.you_saveCouponLayout);
            snackbarLayout = (CoordinatorLayout) rootView
                    .findViewById(R.id.snackbarLayout);
            subtotal_presc = (RelativeLayout) rootView
                    .findViewById(R.id.subtotal_presc);
            subtotal_non_presc = (RelativeLayout) rootView
                    .findViewById(R.id.subtotal_non_presc);
            twoDForm = new DecimalFormat("####0.##");
            DecimalFormatSymbols symbols = new DecimalFormatSymbols();
            // Forcing '.' keeps the formatted text parsable by new BigDecimal(...) in
            // generateLinearLayout, even when the device locale uses ',' as its decimal separator.
            symbols.setDecimalSeparator('.');

            twoDForm.setDecimalFormatSymbols(symbols);

            discText = (RobotoTextView) rootView
                    .findViewById(R.id.discount);

            bottomBarDevider = rootView
                    .findViewById(R.id.line);
            tv_list_header = (RobotoTextView) rootView
                    .findViewById(R.id.list_header_social_day);
            VendorName = (RobotoTextView) rootView
                    .findViewById(R.id.vendorname);

            layoutDoctorName = (LinearLayout) rootView
                    .findViewById(R.id.layoutDoctorName);
            layoutPatientName = (LinearLayout) rootView
                    .findViewById(R.id.layoutPatientName);
            orderId = (RobotoTextView) rootView
                    .findViewById(R.id.orderID);
            overAllPriceTextView = (RobotoTextView) rootView
                    .findViewById(R.id.Total);
            rupesText = (RobotoTextView) rootView
                    .findViewById(R.id.rupeesText);
            rupeesTextToShow = (RobotoTextView) rootView
                    .findViewById(R.id.rupeesTextToShow);
            orderPendingText = (RobotoTextView) rootView
                    .findViewById(R.id.txt_pending);
            orderConfirmedText = (RobotoTextView) rootView
                    .findViewById(R.id.txt_confirmed);
            orderTransitText = (RobotoTextView) rootView
                    .findViewById(R.id.txt_transit);
            orderCompleteText = (RobotoTextView) rootView
                    .findViewById(R.id.txt_Complete);
            orderDeliverText = (RobotoTextView) rootView
                    .findViewById(R.id.txt_deliver);
            refillButtonText = (RobotoTextView) rootView
                    .findViewById(R.id.refillButton);
            prescriptionHideText = (TextView) rootView
                    .findViewById(R.id.prescriptionText);
            prescriptionDetailsText = (RobotoTextView) rootView
                    .findViewById(R.id.prescriptionDetails);

            tv_eta = (RobotoTextView) rootView
                    .findViewById(R.id.tv_eta);
            tv_total_price = (RobotoTextView) rootView
                    .findViewById(R.id.total_price);
            tv_total_priceToShow = (RobotoTextView) rootView
                    .findViewById(R.id.total_priceToShow);
            cancelBarlayout =  rootView
                    .findViewById(R.id.cancelBarlayout);
            statusBarLayout =  rootView
                    .findViewById(R.id.statusBarLayout);
            tv_patientname = (RobotoTextView) rootView
                    .findViewById(R.id.tv_myOrder_patientName);
            tv_docname = (RobotoTextView) rootView
                    .findViewById(R.id.tv_myOrder_doctorName);
            tv_phonenumber =  rootView
                    .findViewById(R.id.tv_myOrder_phoneNumber);
            tv_address =  rootView
                    .findViewById(R.id.et_myOrder_address);
            cancelOrder =  rootView
                    .findViewById(R.id.tv_cancel);

            total_non_prescriptionMed = rootView
                    .findViewById(R.id.total_non_prescriptionMed);
            total_non_prescriptionMedToShow = rootView
                    .findViewById(R.id.total_non_prescriptionMedToShow);
            total_prescriptionMed = rootView
                    .findViewById(R.id.total_prescriptionMed);
            total_prescriptionMedToShow = rootView
                    .findViewById(R.id.total_prescriptionMedToShow);
            tv_finalTotal = rootView.findViewById(R.id.tv_finalTotal);
            tv_finalTotalToShow = rootView.findViewById(R.id.tv_finalTotalToShow);
            tv_phonenumber.setText(userKeyDetails.getPhoneNumber());
            view_Pending = rootView.findViewById(R.id.view_Pending);
            view_Confirmed = (ImageView) rootView
                    .findViewById(R.id.view_Confirm);
            view_Transit = rootView.findViewById(R.id.view_Transit);
            view_Complete = (ImageView) rootView
                    .findViewById(R.id.view_Complete);
            view_Deliver = rootView.findViewById(R.id.view_Deliver);
            uploadPresLayout = (RelativeLayout) rootView
                    .findViewById(R.id.uploadPresLayout);
            Orderdetails_chatbutton = (RelativeLayout) rootView
                    .findViewById(R.id.chatLayout);
            headerLayout =  rootView
                    .findViewById(R.id.header);

            medcineColumnLayout =  rootView
                    .findViewById(R.id.medicineCoumnLayout);
            medRowDivider = rootView.findViewById(R.id.medRowDevider);
            refilButtonLayout =  rootView
                    .findViewById(R.id.refillButtonLayout);
            progressBarLayout =  rootView
                    .findViewById(R.id.progressLayout);
            card_progressLayout =  rootView
                    .findViewById(R.id.card_progressLayout);
            overAllPriceLayout =  rootView
                    .findViewById(R.id.overAllPriceLayout);
            cancelOrderLayout =  rootView
                    .findViewById(R.id.cancelOrderLayout);
            bottomLayout =  rootView
                    .findViewById(R.id.editPrescription);
            delivery_fee2 = rootView.findViewById(R.id.delivery_fee2);

            relative_viewdetails = rootView
                    .findViewById(R.id.relative_viewdetails);
            relative_orderstatus =  rootView
                    .findViewById(R.id.relative_orderstatus);
            billDetailsFullLayout =  rootView
                    .findViewById(R.id.billDetailsFullLayout);
            prescriptionFull_Layout =  rootView
                    .findViewById(R.id.prescriptionFull_Layout);
            non_prescriptionFull_Layout = rootView.findViewById(R.id.non_prescriptionFull_Layout);
            AdditionaldetailsLayout =  rootView
                    .findViewById(R.id.AdditionaldetailsLayout);
            card_additionaldetails =  rootView
                    .findViewById(R.id.card_AdditionaldetailsLayout);
            card_billDetailsFullLayout =  rootView
                    .findViewById(R.id.card_billDetailsFullLayout);
            prescription_medLayout =  rootView
                    .findViewById(R.id.pres_medicinesLayout);
            non_prescription_medLayout =  rootView
                    .findViewById(R.id.non_pres_medicinesLayout);
            swipeContainer = (SwipeRefreshLayout) rootView
                    .findViewById(R.id.swipeContainer);
            coupon_youSavedPrice = (RobotoTextView) rootView
                    .findViewById(R.id.coupon_youSavedPrice);

            status1_text = rootView.findViewById(R.id.status1_text);
            status2_text = rootView.findViewById(R.id.status2_text);
            status3_text = rootView.findViewById(R.id.status3_text);
            status4_text = rootView.findViewById(R.id.status4_text);
            status5_text = rootView.findViewById(R.id.status5_text);
            status6_text = rootView.findViewById(R.id.status6_text);
            status7_text = rootView.findViewById(R.id.status7_text);

            status1_date_text = rootView.findViewById(R.id.status1_date_text);
            status2_date_text = rootView.findViewById(R.id.status2_date_text);
            status3_date_text = rootView.findViewById(R.id.status3_date_text);
            status4_date_text = rootView.findViewById(R.id.status4_date_text);
            status5_date_text = rootView.findViewById(R.id.status5_date_text);
            status6_date_text = rootView.findViewById(R.id.status6_date_text);
            status7_date_text = rootView.findViewById(R.id.status7_date_text);
            statusCancel_date_text = rootView.findViewById(R.id.statusCancel_date_text);

            staus1layout = rootView.findViewById(R.id.status1Layout);
            staus2layout = rootView.findViewById(R.id.status2Layout);
            staus3layout = rootView.findViewById(R.id.status3Layout);
            staus4layout = rootView.findViewById(R.id.status4Layout);
            staus5layout = rootView.findViewById(R.id.status5Layout);
            staus6layout = rootView.findViewById(R.id.status6Layout);
            staus7layout = rootView.findViewById(R.id.status7Layout);

            img_status1 = rootView.findViewById(R.id.status1);
            img_status2 = rootView.findViewById(R.id.status2);
            img_status3 = rootView.findViewById(R.id.status3);
            img_status4 = rootView.findViewById(R.id.status4);
            img_status5 = rootView.findViewById(R.id.status5);
            img_status6 = rootView.findViewById(R.id.status6);
            img_status7 = rootView.findViewById(R.id.status7);

            statusArrow5 = (ImageView) rootView
                    .findViewById(R.id.statusArrow5);
            statusArrow3 = rootView.findViewById(R.id.statusArrow3);
            statusArrow4 = rootView.findViewById(R.id.statusArrow4);
            statusArrow6 = rootView.findViewById(R.id.statusArrow6);
            statusArrow7 = rootView.findViewById(R.id.statusArrow7);
            statusArrow2 = rootView.findViewById(R.id.statusArrow2);
            statusArrow = rootView.findViewById(R.id.statusArrow);
            statusArrowLayout =  rootView
                    .findViewById(R.id.statusArrowLayout);
            info_serviceCharge = rootView.findViewById(R.id.info_serviceCharge);
            checkStatus_lauout =  rootView
                    .findViewById(R.id.checkStatus_lauout);
            // Non-null default until getDetailsLocally assigns the loaded order.
            backendData = new OrderEntity();
            dots2 = rootView.findViewById(R.id.dots2);
            dots3 = rootView.findViewById(R.id.dots3);
            dots4 = rootView.findViewById(R.id.dots4);
            dots5 = rootView.findViewById(R.id.dots5);
            dots6 = rootView.findViewById(R.id.dots6);
            dots7 = rootView.findViewById(R.id.dots7);

            orderstattus_new = rootView.findViewById(R.id.orderstattus_new);

            // All seven arrows and the arrow row route to this fragment's onClick, which toggles
            // the tracker between openStatusBar and closeStatusBar.
            statusArrow2.setOnClickListener(this);
            statusArrow3.setOnClickListener(this);
            statusArrow4.setOnClickListener(this);
            statusArrow5.setOnClickListener(this);
            statusArrow6.setOnClickListener(this);
            statusArrow7.setOnClickListener(this);
            statusArrow.setOnClickListener(this);
            statusArrowLayout.setOnClickListener(this);

            // Records an order-details view event through the host helper.
            mainActivity.appsFlyerEvents(getActivity(),
                    getResources().getString(R.string.event_order_details));

            //Cancel Order Dialog
            cancelProgressDialog = new ProgressDialog(getActivity());
            // Shown by cancellOrder while the UpdateOrderStatus request is outstanding.
            cancelProgressDialog.setMessage("Cancelling Order..");
            // Starts collapsed: the down-arrow row is visible and the details block hidden. The
            // two listeners below swap all three views together, so exactly one arrow row is
            // visible at a time.
            statusArrowLayout_orderdetails.setVisibility(View.VISIBLE);
            statusArrowUpLayout_orderdetails.setVisibility(View.GONE);
            order_details_layout.setVisibility(View.GONE);

            statusArrowLayout_orderdetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    statusArrowUpLayout_orderdetails.setVisibility(View.VISIBLE);
                    statusArrowLayout_orderdetails.setVisibility(View.GONE);
                    order_details_layout.setVisibility(View.VISIBLE);
                }
            });
            statusArrowUpLayout_orderdetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    statusArrowUpLayout_orderdetails.setVisibility(View.GONE);
                    statusArrowLayout_orderdetails.setVisibility(View.VISIBLE);
                    order_details_layout.setVisibility(View.GONE);
                }
            });
            // Builds a fee popup from activityEntity. Service charge and delivery fee are each
            // rounded to whole units with Math.round; a "Free" or "Bebas" value is shown as text
            // and adds nothing. For example, ServiceCharge "2.5" and DeliveryFee "10.4" show 3 and
            // 10 with a total of 13. A null DeliveryFee shows "0". A non-numeric value throws in
            // Double.valueOf, the catch prints it, and the dialog still opens with whatever text
            // was already set.
            info_serviceCharge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.price_break_layout);
                    RobotoTextView servicefee = dialog.findViewById(R.id.servicefee);
                    RobotoTextView delivery_fee_popup = dialog.findViewById(R.id.delivery_fee_popup);
                    RobotoTextView total_prc = dialog.findViewById(R.id.total_prc);
                    try {
                        long totalCharge = 0;
                        if (activityEntity.ServiceCharge != null) {
                            if (activityEntity.ServiceCharge.equalsIgnoreCase("Free") || activityEntity.ServiceCharge.equalsIgnoreCase("Bebas")) {
                                servicefee.setText(activityEntity.ServiceCharge);
                            } else {
                                servicefee.setText(String.valueOf((int) Math.round(Double.valueOf(activityEntity.ServiceCharge))));
                                totalCharge = (int) Math.round(Double.valueOf(activityEntity.ServiceCharge));
                            }
                        }
                        if (activityEntity.DeliveryFee != null) {
                            if (activityEntity.DeliveryFee.equalsIgnoreCase("Free") || activityEntity.DeliveryFee.equalsIgnoreCase("Bebas")) {
                                delivery_fee_popup.setText(activityEntity.DeliveryFee);
                            } else {
                                delivery_fee_popup.setText(String.valueOf((int) Math.round(Double.valueOf(activityEntity.DeliveryFee))));
                                totalCharge = totalCharge + ((int) Math.round(Double.valueOf(activityEntity.DeliveryFee)));
                            }
                        } else {
                            delivery_fee_popup.setText("0");
                        }
                        total_prc.setText(String.valueOf(totalCharge));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialog.show();
                }
            });
            // Opens the host helper's attach options for this order guid so a prescription can be
            // added. showPrescriptionView makes this button visible when the order has
            // HasPrescription but no PrescriptionUrl.
            uploadPresLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainActivity.ShowOptions(getActivity(), activityGuid, false);
                }
            });

            // An empty listener still marks the card clickable, so taps on it are consumed instead
            // of reaching views beneath it.
            card_progressLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            checkStatus_lauout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The message text is the checkStatus_text resource followed directly by the
                    // order guid, with nothing in between.
                    String message = getString(R.string.checkStatus_text) + activityGuid;
                    SendCheckStatusMessgae(message);
                }
            });
            escalateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the chat screen on tab 1 and passes the escalation flag and the reason
                    // summary built in escalateString.
                    Intent intent = new Intent(getActivity(), AskPharmacistChatActivity.class);
                    intent.putExtra("TabPosition", 1);
                    intent.putExtra("Escalate", "Escalate");
                    intent.putExtra("EscalateString", escalateString);
                    getActivity().startActivity(intent);
                }
            });
            // Pull-to-refresh does not reload the order: refresh only re-checks connectivity and
            // stops the spinner. When offline, the spinner is stopped here and a toast is shown
            // instead.
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    isRefresh = true;
                    if (isLive)
                        refresh(swipeContainer);
                    else {
                        if (swipeContainer != null)
                            swipeContainer.setRefreshing(false);
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.checkInternetCon), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            swipeContainer.setColorSchemeResources(R.color.AppThemeColor);


        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * Deserializes json into typeOfT with a fresh default Gson. Callers build typeOfT from a
     * TypeToken when the target is a generic list.
     */
    public static Object fromJson(String json, Type typeOfT) {
        return new Gson().fromJson(json, typeOfT);
    }

    /**
     * Runs after onCreateView. Takes the user id and nickname from userKeyDetails and the order
     * guid from the "circleId" argument, attaches the listeners that use that guid, and loads the
     * fonts. It then reads the stored order and hands it to getDetailsLocally. With no arguments
     * or no token, the outer catch prints the error and nothing is rendered. super.onViewCreated
     * is called at the end.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            userGuid = userKeyDetails.getUserid();
            userName = userKeyDetails.getNickname();
            Intent intent = getActivity().getIntent();
            activityGuid = getArguments().getString("circleId");
            Orderdetails_chatbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Opens the prescription pager only once; the flag stays set until that
                        // dialog is dismissed. PrescriptionUrl holds a JSON array of pictures,
                        // which showDownloadedImageFile parses.
                        if (!IsDialogShowing) {
                            IsDialogShowing = true;
                            mainActivity.appsFlyerEvents(getActivity(),getResources().getString(R.string.event_view_pres_inOrderDetails));
                            showDownloadedImageFile(activityEntity.PrescriptionUrl);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            if (ownerGuid != null) {
                headerLayout.setVisibility(View.VISIBLE);
                userGuid = ownerGuid;
                tv_list_header.setText("you are placing order for '"
                        + ownerName + "'");
            }

            // Read from the host activity's intent, not from the arguments. onBackPressed uses it
            // to return to ReOrder instead of HomeScreen.
            isRefillFromOrderOptionActivity = intent.getBooleanExtra(
                    "IsRefillFromOrderOptionActivity", false);


            refilButtonLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String prescriptionText = prescriptionHideText.getText()
                            .toString();

                    // Confirmation before refilling. Only a positive button is set, so declining
                    // means dismissing the dialog. Yes starts AddItemsToCart.
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            getActivity());
                    builder.setMessage(getActivity().getResources()
                            .getString(R.string.refillOrderText));

                    builder.setPositiveButton(
                            getActivity().getResources().getString(R.string.yes),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    AddItemsToCart();
                                }
                            });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    // AlertDialog buttons exist only after show(), so the theme colour is applied
                    // here rather than on the builder.
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getActivity().getResources().getColor(R.color.AppThemeColor));

                }
            });
            cancelOrderLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Connectivity is checked again at tap time because it may have changed since
                    // the screen opened.
                    isLive = mainActivity.isInternetConnected(getActivity());
                    if (isLive) {
                        if (!isCancelPopUpShowing) {
                            isCancelPopUpShowing = true;
                            showcancelDialog();
                        }
                    } else {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.checkInternetCon), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            try {
                // Both names point at the same Roboto asset, so the two typefaces are identical.
                typeFaceCaliBold = Typeface.createFromAsset(getActivity()
                        .getAssets(), fontsCalibriBold);
                typeFaceCaliLight = Typeface.createFromAsset(getActivity()
                        .getAssets(), fontsCalibriLight);

                // Rendering happens only when a guid came in the arguments. If the database
                // returns null, getDetailsLocally throws on it and the catch leaves the screen
                // unrendered.
                if (activityGuid != null) {
                    activityEntity = new OrderEntity();

                    activityEntity = mainActivity.getOrderdetailsFromDb(
                            getActivity(), activityGuid);
                    getDetailsLocally(activityEntity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Collapses the tracker to the current step. Step 1's row is hidden and, depending on
     * OrderStatus, earlier rows are hidden while the current row stays visible with its
     * highlighted circle and without its dots. For example, "Processing" hides rows 1–3 and keeps
     * row 4. Pending and Cancelled have empty branches, so only step 1 is hidden for them. Rows
     * after the current step are left alone, since neither openStatusBar nor
     * RecreateFromExistingData shows them.
     */
    private void closeStatusBar() {
        statusArrow.setBackgroundResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
        staus1layout.setVisibility(View.GONE);
        isStatusBarOpen = false;
        if (activityEntity.OrderStatus.equalsIgnoreCase("Pending")) {


        } else if (activityEntity.OrderStatus.equalsIgnoreCase("Awaiting")) {
            staus2layout.setVisibility(View.VISIBLE);

            img_status2.setBackgroundResource(R.drawable.gradient_bg_round_26dp);

            dots2.setVisibility(View.GONE);

        } else if (activityEntity.OrderStatus.equalsIgnoreCase("Confirmed")) {
            staus2layout.setVisibility(View.GONE);

            staus3layout.setVisibility(View.VISIBLE);

            img_status3.setBackgroundResource(R.drawable.gradient_bg_round_26dp);

            dots3.setVisibility(View.GONE);

        } else if (activityEntity.OrderStatus.equalsIgnoreCase("Processing")) {
            staus2layout.setVisibility(View.GONE);
            staus3layout.setVisibility(View.GONE);

            staus4layout.setVisibility(View.VISIBLE);

            img_status4.setBackgroundResource(R.drawable.gradient_bg_round_26dp);
            img_status2.setBackgroundResource(R.drawable.gradient_bg_round_26dp);
            img_status3.setBackgroundResource(R.drawable.gradient_bg_round_26dp);

            dots4.setVisibility(View.GONE);

        } else if (activityEntity.OrderStatus.equalsIgnoreCase("Dispatched")) {
            staus2layout.setVisibility(View.GONE);
            staus3layout.setVisibility(View.GONE);
            staus4layout.setVisibility(View.GONE);

            staus5layout.setVisibility(View.VISIBLE);

            img_status5.setBackgroundResource(R.drawable.gradient_bg_round_26dp);

            dots5.setVisibility(View.GONE);

        } else if (activityEntity.OrderStatus.equalsIgnoreCase("Delivered")) {
            staus2layout.setVisibility(View.GONE);
            staus3layout.setVisibility(View.GONE);
            staus4layout.setVisibility(View.GONE);
            staus5layout.setVisibility(View.GONE);

            staus6layout.setVisibility(View.VISIBLE);

            dots6.setVisibility(View.GONE);

            img_status6.setBackgroundResource(R.drawable.gradient_bg_round_26dp);

        } else if (activityEntity.OrderStatus.equalsIgnoreCase("Complete")) {
            staus2layout.setVisibility(View.GONE);
            staus3layout.setVisibility(View.GONE);
            staus4layout.setVisibility(View.GONE);
            staus5layout.setVisibility(View.GONE);
            staus6layout.setVisibility(View.GONE);

            staus7layout.setVisibility(View.VISIBLE);

            img_status7.setBackgroundResource(R.drawable.gradient_bg_round_26dp);

            dots7.setVisibility(View.GONE);

        } else if (activityEntity.OrderStatus.equalsIgnoreCase("Cancelled")) {

        }
    }

    /**
     * Expands the tracker. It hides all seven rows, shows row 1 and resets every circle to the
     * plain background. Then, for the current OrderStatus (step n), it shows rows 1..n, highlights
     * circle n, shows dots 2..n and greys the title and date of the steps before n. For example,
     * "Dispatched" gives rows 1–5, circle 5 highlighted, dots 2–5 and grey text on steps 1–4.
     * Pending highlights circle 1 only.
     */
    private void openStatusBar() {

        staus1layout.setVisibility(View.GONE);
        staus2layout.setVisibility(View.GONE);
        staus3layout.setVisibility(View.GONE);
        staus4layout.setVisibility(View.GONE);
        staus5layout.setVisibility(View.GONE);
        staus6layout.setVisibility(View.GONE);
        staus7layout.setVisibility(View.GONE);

        staus1layout.setVisibility(View.VISIBLE);
        statusArrow.setBackgroundResource(R.drawable.ic_keyboard_arrow_up_black_24dp);

        img_status1.setBackgroundResource(R.drawable.app_thm_bg_circle1);
        img_status2.setBackgroundResource(R.drawable.app_thm_bg_circle1);
        img_status3.setBackgroundResource(R.drawable.app_thm_bg_circle1);
        img_status4.setBackgroundResource(R.drawable.app_thm_bg_circle1);
        img_status5.setBackgroundResource(R.drawable.app_thm_bg_circle1);
        img_status6.setBackgroundResource(R.drawable.app_thm_bg_circle1);
        img_status7.setBackgroundResource(R.drawable.app_thm_bg_circle1);

        isStatusBarOpen = true;

        if (activityEntity.OrderStatus.equalsIgnoreCase("Pending")) {


            img_status1.setBackgroundResource(R.drawable.gradient_bg_round_26dp);

        } else if (activityEntity.OrderStatus.equalsIgnoreCase("Awaiting")) {
            staus2layout.setVisibility(View.VISIBLE);

            img_status2.setBackgroundResource(R.drawable.gradient_bg_round_26dp);

            dots2.setVisibility(View.VISIBLE);

            status1_text.setTextColor(getResources().getColor(R.color.statusGrey));
            status1_date_text.setTextColor(getResources().getColor(R.color.main_color_grey_400));

        } else if (activityEntity.OrderStatus.equalsIgnoreCase("Confirmed")) {
            staus2layout.setVisibility(View.VISIBLE);

            staus3layout.setVisibility(View.VISIBLE);

            img_status3.setBackgroundResource(R.drawable.gradient_bg_round_26dp);

            dots2.setVisibility(View.VISIBLE);
            dots3.setVisibility(View.VISIBLE);

            status1_text.setTextColor(getResources().getColor(R.color.statusGrey));
            status1_date_text.setTextColor(getResources().getColor(R.color.main_color_grey_400));
            status2_text.setTextColor(getResources().getColor(R.color.statusGrey));
            status2_date_text.setTextColor(getResources().getColor(R.color.main_color_grey_400));

        } else if (activityEntity.OrderStatus.equalsIgnoreCase("Processing")) {
            staus2layout.setVisibility(View.VISIBLE);
            staus3layout.setVisibility(View.VISIBLE);

            staus4layout.setVisibility(View.VISIBLE);

            img_status4.setBackgroundResource(R.drawable.gradient_bg_round_26dp);

            dots2.setVisibility(View.VISIBLE);
            dots3.setVisibility(View.VISIBLE);
            dots4.setVisibility(View.VISIBLE);

            status1_text.setTextColor(getResources().getColor(R.color.statusGrey));
            status1_date_text.setTextColor(getResources().getColor(R.color.main_color_grey_400));
            status2_text.setTextColor(getResources().getColor(R.color.statusGrey));
            status2_date_text.setTextColor(getResources().getColor(R.color.main_color_grey_400));
            status3_text.setTextColor(getResources().getColor(R.color.statusGrey));
            status3_date_text.setTextColor(getResources().getColor(R.color.main_color_grey_400));

        } else if (activityEntity.OrderStatus.equalsIgnoreCase("Dispatched")) {
            staus2layout.setVisibility(View.VISIBLE);
            staus3layout.setVisibility(View.VISIBLE);
            staus4layout.setVisibility(View.VISIBLE);

            staus5layout.setVisibility(View.VISIBLE);

            img_status5.setBackgroundResource(R.drawable.gradient_bg_round_26dp);

            dots2.setVisibility(View.VISIBLE);
            dots3.setVisibility(View.VISIBLE);
            dots4.setVisibility(View.VISIBLE);
            dots5.setVisibility(View.VISIBLE);
            status1_text.setTextColor(getResources().getColor(R.color.statusGrey));
            status1_date_text.setTextColor(getResources().getColor(R.color.main_color_grey_400));
            status2_text.setTextColor(getResources().getColor(R.color.statusGrey));
            status2_date_text.setTextColor(getResources().getColor(R.color.main_color_grey_400));
            status3_text.setTextColor(getResources().getColor(R.color.statusGrey));
            status3_date_text.setTextColor(getResources().getColor(R.color.main_color_grey_400));
            status4_text.setTextColor(getResources().getColor(R.color.statusGrey));
            status4_date_text.setTextColor(getResources().getColor(R.color.main_color_grey_400));

        } else if (activityEntity.OrderStatus.equalsIgnoreCase("Delivered")) {
            staus2layout.setVisibility(View.VISIBLE);
            staus3layout.setVisibility(View.VISIBLE);
            staus4layout.setVisibility(View.VISIBLE);
            staus5layout.setVisibility(View.VISIBLE);

            staus6layout.setVisibility(View.VISIBLE);

            img_status6.setBackgroundResource(R.drawable.gradient_bg_round_26dp);

            dots2.setVisibility(View.VISIBLE);
            dots3.setVisibility(View.VISIBLE);
            dots4.setVisibility(View.VISIBLE);
            dots5.setVisibility(View.VISIBLE);
            dots6.setVisibility(View.VISIBLE);
            status1_text.setTextColor(getResources().getColor(R.color.statusGrey));
            status1_date_text.setTextColor(getResources().getColor(R.color.main_color_grey_400));
            status2_text.setTextColor(getResources().getColor(R.color.statusGrey));
            status2_date_text.setTextColor(getResources().getColor(R.color.main_color_grey_400));
            status3_text.setTextColor(getResources().getColor(R.color.statusGrey));
            status3_date_text.setTextColor(getResources().getColor(R.color.main_color_grey_400));
            status4_text.setTextColor(getResources().getColor(R.color.statusGrey));
            status4_date_text.setTextColor(getResources().getColor(R.color.main_color_grey_400));
            status5_text.setTextColor(getResources().getColor(R.color.statusGrey));
            status5_date_text.setTextColor(getResources().getColor(R.color.main_color_grey_400));


        } else if (activityEntity.OrderStatus.equalsIgnoreCase("Complete")) {
            staus2layout.setVisibility(View.VISIBLE);
            staus3layout.setVisibility(View.VISIBLE);
            staus4layout.setVisibility(View.VISIBLE);
            staus5layout.setVisibility(View.VISIBLE);
            staus6layout.setVisibility(View.VISIBLE);
            staus7layout.setVisibility(View.VISIBLE);

            img_status7.setBackgroundResource(R.drawable.gradient_bg_round_26dp);

            dots2.setVisibility(View.VISIBLE);
            dots3.setVisibility(View.VISIBLE);
            dots4.setVisibility(View.VISIBLE);
            dots5.setVisibility(View.VISIBLE);
            dots6.setVisibility(View.VISIBLE);
            dots7.setVisibility(View.VISIBLE);

            status1_text.setTextColor(getResources().getColor(R.color.statusGrey));
            status1_date_text.setTextColor(getResources().getColor(R.color.main_color_grey_400));
            status2_text.setTextColor(getResources().getColor(R.color.statusGrey));
            status2_date_text.setTextColor(getResources().getColor(R.color.main_color_grey_400));
            status3_text.setTextColor(getResources().getColor(R.color.statusGrey));
            status3_date_text.setTextColor(getResources().getColor(R.color.main_color_grey_400));
            status4_text.setTextColor(getResources().getColor(R.color.statusGrey));
            status4_date_text.setTextColor(getResources().getColor(R.color.main_color_grey_400));
            status5_text.setTextColor(getResources().getColor(R.color.statusGrey));
            status5_date_text.setTextColor(getResources().getColor(R.color.main_color_grey_400));
            status6_text.setTextColor(getResources().getColor(R.color.statusGrey));
            status6_date_text.setTextColor(getResources().getColor(R.color.main_color_grey_400));

        } else if (activityEntity.OrderStatus.equalsIgnoreCase("Cancelled")) {


        }
    }

    /**
     * Clears the static visibility flag and ActivityID so nothing treats this order as in front
     * while paused, then pushes queued analytics hits.
     */
    @Override
    public void onPause() {

        super.onPause();
        try {
            isScreenVisible = false;
            ActivityID = "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        GoogleAnalytics.getInstance(getActivity()).dispatchLocalHits();
    }

    /**
     * Marks the screen visible and publishes this order's guid in ActivityID. IsResumed lets
     * RecreateFromExistingData show the current step's dots.
     */
    @Override
    public void onResume() {
        super.onResume();
        isActive = true;
        isScreenVisible = true;
        ActivityID = activityGuid;
        IsResumed = true;
        isLive = mainActivity.isInternetConnected(getActivity());
    }

    /**
     * Delegates to the host's refreshScreen. The cast throws if the host is not an
     * OrderDetailsConsumer.
     */
    public void refresScreen() {
        ((OrderDetailsConsumer) getActivity()).refreshScreen(getActivity());
    }

    /**
     * Shows a white-text snackbar saying the order changed, with a Refresh action that calls
     * refresScreen. setDuration replaces the LENGTH_LONG given to make, so the snackbar stays
     * until acted on or swiped away. Any exception, such as from a detached fragment, is printed
     * and no snackbar appears.
     */
    public void ShowSnackbarForUpdate() {

        try {
            String message = getActivity().getString(R.string.activityUpdated);

            Snackbar snackbar = Snackbar
                    .make(snackbarLayout, message, Snackbar.LENGTH_LONG)
                    .setAction(getActivity().getString(R.string.refresh), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            refresScreen();
                        }
                    });
            snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
            snackbar.setActionTextColor(getActivity().getResources().getColor(
                    R.color.white));
            View sbView = snackbar.getView();
            TextView textView = sbView
                    .findViewById(R.id.snackbar_text);
            textView.setTextColor(getActivity().getResources().getColor(
                    R.color.white_75));

            snackbar.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the cancellation dialog. Five reason rows forward taps to their checkboxes, an
     * "others" box stands alone, and Submit joins the checked reasons and the comment into one
     * '^'-separated string for cancellOrder. The dismiss listener re-arms the cancel button by
     * clearing isCancelPopUpShowing.
     */
    protected void showcancelDialog() {

        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.cancel_order);


        TextView tv_Submit = (TextView) dialog
                .findViewById(R.id.submit_button);
        comment = (EditText) dialog
                .findViewById(R.id.leave_a_comment_text);
        RelativeLayout purchased_medicines_layout = (RelativeLayout) dialog
                .findViewById(R.id.purchased_medicines);
        RelativeLayout wrong_address_layout = (RelativeLayout) dialog
                .findViewById(R.id.wrong_address);
        RelativeLayout wrong_medicines_layout = (RelativeLayout) dialog
                .findViewById(R.id.wrong_medicines);
        RelativeLayout late_delivery_layout = (RelativeLayout) dialog
                .findViewById(R.id.late_delivery);
        RelativeLayout changeOfmind_layout = (RelativeLayout) dialog
                .findViewById(R.id.change_of_mind);

        CheckBox purchased_medicines_checkbox = (CheckBox) dialog
                .findViewById(R.id.purchased_medicines_checkbox);
        CheckBox wrong_address_checkbox = (CheckBox) dialog
                .findViewById(R.id.wrong_address_checkbox);
        CheckBox wrong_medicines_checkbox = (CheckBox) dialog
                .findViewById(R.id.wrong_medicines_checkbox);
        CheckBox late_delivery_checkbox = (CheckBox) dialog
                .findViewById(R.id.late_delivery_checkbox);
        CheckBox change_of_mind_checkbox = (CheckBox) dialog
                .findViewById(R.id.change_of_mind_checkbox);
        CheckBox others_checkbox = (CheckBox) dialog
                .findViewById(R.id.others_checkbox);

        // Tapping anywhere on the row acts like tapping its checkbox: performClick toggles the box
        // and runs its listener.
        purchased_medicines_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                purchased_medicines_checkbox.performClick();

            }
        });

        // setChecked with the state the box already has does not fire the listener again, so this
        // listener and the similar ones below do not loop.
        purchased_medicines_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    purchased_medicines_checkbox.setChecked(true);
                } else {
                    purchased_medicines_checkbox.setChecked(false);
                }

            }
        });

        wrong_address_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                wrong_address_checkbox.performClick();

            }
        });

        wrong_address_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    wrong_address_checkbox.setChecked(true);
                } else {
                    wrong_address_checkbox.setChecked(false);
                }

            }
        });

        wrong_medicines_layout
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        wrong_medicines_checkbox.performClick();

                    }
                });

        wrong_medicines_checkbox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(
                            CompoundButton buttonView,
                            boolean isChecked) {
                        if (isChecked) {
                            wrong_medicines_checkbox.setChecked(true);
                        } else {
                            wrong_medicines_checkbox.setChecked(false);
                        }

                    }
                });

        late_delivery_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                late_delivery_checkbox.performClick();

            }
        });

        late_delivery_checkbox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(
                            CompoundButton buttonView,
                            boolean isChecked) {
                        if (isChecked) {
                            late_delivery_checkbox.setChecked(true);
                        } else {
                            late_delivery_checkbox.setChecked(false);
                        }

                    }
                });

        changeOfmind_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                change_of_mind_checkbox.performClick();

            }
        });

        change_of_mind_checkbox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(
                            CompoundButton buttonView,
                            boolean isChecked) {
                        if (isChecked) {
                            change_of_mind_checkbox.setChecked(true);
                        } else {
                            change_of_mind_checkbox.setChecked(false);
                        }

                    }
                });

        // The others box has no row wrapper, so it toggles only when the box itself is tapped.
        others_checkbox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(
                            CompoundButton buttonView,
                            boolean isChecked) {
                        if (isChecked) {
                            others_checkbox.setChecked(true);
                        } else {
                            others_checkbox.setChecked(false);
                        }

                    }
                });


        tv_Submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mainActivity.appsFlyerEvents(getActivity(), getResources().getString(R.string.event_cancel_order));
                try {
                    String selectedReasons = "";
                    String text = "";
                    // Reasons are read only when at least one of the five main boxes is checked.
                    // The others box is read inside this block, so ticking it alone sends just the
                    // comment.
                    if (purchased_medicines_checkbox.isChecked() || wrong_address_checkbox.isChecked() || wrong_medicines_checkbox.isChecked()
                            || late_delivery_checkbox.isChecked() || change_of_mind_checkbox.isChecked()) {

                        // Each later checked reason is put in front of the string, so the final
                        // order is others, purchased, wrong address, wrong medicines, late
                        // delivery, change of mind. For example, late delivery and wrong address
                        // give "<address label>^<late label>", using each checkbox's own text.
                        if (change_of_mind_checkbox.isChecked() && change_of_mind_checkbox.getText().toString().length() > 0) {
                            selectedReasons = change_of_mind_checkbox.getText().toString();
                        }

                        if (late_delivery_checkbox.isChecked() && late_delivery_checkbox.getText().toString().length() > 0) {
                            if (!selectedReasons.equalsIgnoreCase("")) {
                                selectedReasons = late_delivery_checkbox.getText().toString() + "^" + selectedReasons;
                            } else {
                                selectedReasons = late_delivery_checkbox.getText().toString();
                            }
                        }

                        if (wrong_medicines_checkbox.isChecked() && wrong_medicines_checkbox.getText().toString().length() > 0) {
                            if (!selectedReasons.equalsIgnoreCase("")) {
                                selectedReasons = wrong_medicines_checkbox.getText().toString() + "^" + selectedReasons;
                            } else {
                                selectedReasons = wrong_medicines_checkbox.getText().toString();
                            }
                        }

                        if (wrong_address_checkbox.isChecked() && wrong_address_checkbox.getText().toString().length() > 0) {
                            if (!selectedReasons.equalsIgnoreCase("")) {
                                selectedReasons = wrong_address_checkbox.getText().toString() + "^" + selectedReasons;
                            } else {
                                selectedReasons = wrong_address_checkbox.getText().toString();
                            }
                        }

                        if (purchased_medicines_checkbox.isChecked() && purchased_medicines_checkbox.getText().toString().length() > 0) {
                            if (!selectedReasons.equalsIgnoreCase("")) {
                                selectedReasons = purchased_medicines_checkbox.getText().toString() + "^" + selectedReasons;
                            } else {
                                selectedReasons = purchased_medicines_checkbox.getText().toString();
                            }
                        }

                        if (others_checkbox.isChecked() && others_checkbox.getText().toString().length() > 0) {

                            if (!selectedReasons.equalsIgnoreCase("")) {
                                selectedReasons = others_checkbox.getText().toString() + "^" + selectedReasons;
                            } else {
                                selectedReasons = others_checkbox.getText().toString();
                            }
                        }
                    }

                    // When any reason is present, the comment follows after one more '^', for
                    // example "<address>^<late>^my note". With no reason, the text is the comment
                    // alone, possibly empty.
                    if (!selectedReasons.equalsIgnoreCase("")) {
                        text = selectedReasons + "^" + comment.getText().toString();
                    } else {
                        text = comment.getText().toString();
                    }
                    // The dialog is dismissed before the request starts. cancellOrder dismisses it
                    // again, which has no further effect.
                    dialog.dismiss();
                    cancellOrder(text);


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // The dismiss listener is attached after show(). It still fires for any later dismissal,
        // including the one from Submit.
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                isCancelPopUpShowing = false;
            }

        });

    }

    /**
     * The order is recorded locally as status 80 and the screen switches to the cancelled layout
     * before the request is sent. A refused or failed request puts both back (cancelFailed).
     */
    protected void cancellOrder(String cancelReason) {

        cancelProgressDialog.show();
        dialog.dismiss();
        // 80 is the id setStatusLog maps to the cancel date, so the local record reads as
        // cancelled before the server answers.
        dbHelper.addStatusToActivityDetailsDb(activityGuid,
                80);
        // These visibility changes match the Cancelled branch of RecreateFromExistingData, so the
        // screen looks final at once.
        progressBarLayout.setVisibility(View.VISIBLE);
        card_progressLayout.setVisibility(View.VISIBLE);
        cancelBarlayout.setVisibility(View.VISIBLE);
        statusBarLayout.setVisibility(View.GONE);
        orderstattus_new.setVisibility(View.GONE);
        // The cancel date shows the device's current time, not a server timestamp.
        String currentTime = mainActivity.getCurrentTime(getActivity());
        statusCancel_date_text.setText(mainActivity.getLocalTimeForStatus(currentTime));
        cancelOrderLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        refilButtonLayout.setVisibility(View.GONE);
        statusArrow.setVisibility(View.GONE);
        String deleteOrderMsg = "You have cancelled the order " + orderNumber;
        // Request body: the order guid, ChangedBy "Customer", the '^'-joined reason text as
        // Comment, the user id and status 80.
        OrderEntity updateOrderRequest = new OrderEntity();
        updateOrderRequest.OrderId = activityGuid;
        updateOrderRequest.ChangedBy = "Customer";
        updateOrderRequest.Comment = cancelReason;
        updateOrderRequest.UserId = userKeyDetails.getUserid();
        updateOrderRequest.OrderStatusId = 80;

        try {
            // Hides the chat input in the sibling chat fragment when it is a ChatFragment1. If the
            // host is not an OrderDetailsConsumer, the cast fails and the catch skips this step.
            Fragment chatFragment = ((OrderDetailsConsumer) getActivity())
                    .getChatFragment();
            if (chatFragment instanceof ChatFragment1)
                ((ChatFragment1) chatFragment).hideChatTypeLayout(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Same settings as the field initializer. The JSON is turned back into a JSONObject in
            // cancelOrder.
            gson = new GsonBuilder().disableHtmlEscaping().create();

            String json = gson.toJson(updateOrderRequest);

            cancelOrder(json);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts the serialized update to UpdateOrderStatus. The progress dialog opened in cancellOrder
     * is dismissed on a response, on a parse error and on a network error alike. The toast appears
     * only when Status equals "Success"; otherwise cancelFailed undoes the cancel on the device.
     */
    public void cancelOrder(String json) {
        try {


            // The network work runs on the io scheduler and the callbacks on the main thread, so
            // the UI changes in onNext and cancelFailed happen on the UI thread.
            Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "UpdateOrderStatus")
                    .addJSONObjectBody(new JSONObject(json)) // posting json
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
                        public void onNext(JSONObject responseBody) {
                            try {
                                if (responseBody != null) {

                                    // A response without Status makes equalsIgnoreCase throw. The
                                    // catch then treats it as a failure and calls cancelFailed.
                                    CommomModelMessage cancelResponse = gson.fromJson(responseBody.toString(), CommomModelMessage.class);
                                    if (cancelResponse.Status.equalsIgnoreCase("Success")) {
                                        Toast.makeText(getActivity(), "Order has been cancelled", Toast.LENGTH_SHORT).show();
                                    } else {
                                        cancelFailed();
                                    }
                                    if (cancelProgressDialog != null)
                                        cancelProgressDialog.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                cancelFailed();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            String msg = e.getMessage();
                            // Any network or HTTP error restores the previous status through
                            // cancelFailed.
                            cancelFailed();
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
     * The cancel was not saved: the stored status goes back to the order's own, and the screen is
     * drawn again from it.
     */
    private void cancelFailed() {
        if (cancelProgressDialog != null)
            cancelProgressDialog.dismiss();
        // Once the dialog is gone, a detached fragment has no activity or resources, so the method
        // stops before using getString or getActivity.
        if (!isAdded())
            return;
        // activityEntity still holds the status loaded before the cancel, so the stored record
        // goes back to it.
        dbHelper.addStatusToActivityDetailsDb(activityGuid, activityEntity.OrderStatusId);
        Toast.makeText(getActivity(), getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
        // Recreating the activity reruns onCreateView and onViewCreated, which redraw from the
        // restored database record.
        getActivity().recreate();
    }

    /**
     * Draws the collapsed tracker for orderEntity.OrderStatus and sets the status-dependent
     * controls. It hides every row and dot, then shows only the current step, highlighted with
     * dark text. Per status it also prompts for completion (Delivered), shows refill and hides the
     * chat input (Complete), or switches to the cancel bar and lists reasons (Cancelled). An
     * unknown status leaves every row hidden. If the tracker was expanded, openStatusBar redraws
     * it expanded at the end.
     */
    private void RecreateFromExistingData(OrderEntity orderEntity) {
        try {

            staus1layout.setVisibility(View.GONE);
            staus2layout.setVisibility(View.GONE);
            staus3layout.setVisibility(View.GONE);
            staus4layout.setVisibility(View.GONE);
            staus5layout.setVisibility(View.GONE);
            staus6layout.setVisibility(View.GONE);
            staus7layout.setVisibility(View.GONE);

            dots2.setVisibility(View.GONE);
            dots3.setVisibility(View.GONE);
            dots4.setVisibility(View.GONE);
            dots5.setVisibility(View.GONE);
            dots6.setVisibility(View.GONE);
            dots7.setVisibility(View.GONE);

            if (orderEntity.OrderStatus.equalsIgnoreCase("Pending")) {

                img_status1.setBackgroundResource(R.drawable.gradient_bg_round_26dp);
                staus1layout.setVisibility(View.VISIBLE);

                status1_date_text.setTextColor(getResources().getColor(R.color.main_color_grey_800));
                status1_text.setTextColor(getResources().getColor(R.color.black));
                // A pending order has no earlier steps to expand, so the arrow is hidden.
                statusArrow.setVisibility(View.GONE);

            } else if (orderEntity.OrderStatus.equalsIgnoreCase("Awaiting")) {
                staus2layout.setVisibility(View.VISIBLE);

                // The current step's dots appear only when the screen has resumed and the tracker
                // is expanded. The same test repeats in the branches below.
                if (IsResumed && isStatusBarOpen)
                    dots2.setVisibility(View.VISIBLE);
                else
                    dots2.setVisibility(View.GONE);

                img_status2.setBackgroundResource(R.drawable.gradient_bg_round_26dp);

                status2_date_text.setTextColor(getResources().getColor(R.color.main_color_grey_800));
                status2_text.setTextColor(getResources().getColor(R.color.black));

            } else if (orderEntity.OrderStatus.equalsIgnoreCase("Confirmed")) {
                staus3layout.setVisibility(View.VISIBLE);

                img_status3.setBackgroundResource(R.drawable.gradient_bg_round_26dp);
                if (IsResumed && isStatusBarOpen)
                    dots3.setVisibility(View.VISIBLE);
                else
                    dots3.setVisibility(View.GONE);

                status3_date_text.setTextColor(getResources().getColor(R.color.main_color_grey_800));
                status3_text.setTextColor(getResources().getColor(R.color.black));

            } else if (orderEntity.OrderStatus.equalsIgnoreCase("Processing")) {
                staus4layout.setVisibility(View.VISIBLE);

                img_status4.setBackgroundResource(R.drawable.gradient_bg_round_26dp);

                if (IsResumed && isStatusBarOpen)
                    dots4.setVisibility(View.VISIBLE);
                else
                    dots4.setVisibility(View.GONE);

                status4_date_text.setTextColor(getResources().getColor(R.color.main_color_grey_800));
                status4_text.setTextColor(getResources().getColor(R.color.black));

            } else if (orderEntity.OrderStatus.equalsIgnoreCase("Dispatched")) {
                staus5layout.setVisibility(View.VISIBLE);

                img_status5.setBackgroundResource(R.drawable.gradient_bg_round_26dp);

                if (IsResumed && isStatusBarOpen)
                    dots5.setVisibility(View.VISIBLE);
                else
                    dots5.setVisibility(View.GONE);

                status5_date_text.setTextColor(getResources().getColor(R.color.main_color_grey_800));
                status5_text.setTextColor(getResources().getColor(R.color.black));


            } else if (orderEntity.OrderStatus.equalsIgnoreCase("Delivered")) {
                staus6layout.setVisibility(View.VISIBLE);

                img_status6.setBackgroundResource(R.drawable.gradient_bg_round_26dp);

                if (IsResumed && isStatusBarOpen)
                    dots6.setVisibility(View.VISIBLE);
                else
                    dots6.setVisibility(View.GONE);

                status6_date_text.setTextColor(getResources().getColor(R.color.main_color_grey_800));
                status6_text.setTextColor(getResources().getColor(R.color.black));

                // Prompts only while "Rated_<guid>" is false; SendRatingToBackend sets that flag.
                // With "NotDelivered_<guid>" set, the prompt is a persistent snackbar whose action
                // opens the sheet; otherwise the sheet opens directly. The static
                // IsBottomSheetOpen flag keeps a second sheet from opening.
                if (!app_preference.getBoolean("Rated_" + activityGuid, false)) {
                    if (app_preference.getBoolean("NotDelivered_" + activityGuid, false)) {
                        Snackbar snackbar = Snackbar
                                .make(fullLayout, "Your order has been delivered", Snackbar.LENGTH_INDEFINITE)
                                .setAction("COMPLETE ORDER", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (!MedicineMainActivity.IsBottomSheetOpen)
                                            openBottomSheet();
                                    }
                                });
                        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                        textView.setTextColor(getResources().getColor(R.color.main_color_grey_400));
                        textView.setTextSize(12f);
                        snackbar.show();
                        snackbar.setActionTextColor(Color.WHITE);

                    } else {
                        if (!MedicineMainActivity.IsBottomSheetOpen)
                            openBottomSheet();

                    }
                }

            } else if (orderEntity.OrderStatus.equalsIgnoreCase("Complete")) {
                staus7layout.setVisibility(View.VISIBLE);

                img_status7.setBackgroundResource(R.drawable.gradient_bg_round_26dp);

                if (IsResumed && isStatusBarOpen)
                    dots7.setVisibility(View.VISIBLE);
                else
                    dots7.setVisibility(View.GONE);

                status7_date_text.setTextColor(getResources().getColor(R.color.main_color_grey_700));
                status7_text.setTextColor(getResources().getColor(R.color.black));

                // INVISIBLE rather than GONE keeps the cancel row's space, so the layout does not
                // shift.
                cancelOrderLayout.setVisibility(View.INVISIBLE);
                refilButtonLayout.setVisibility(View.VISIBLE);
                card_progressLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                try {

                    Fragment chatFragment = ((OrderDetailsConsumer) getActivity())
                            .getChatFragment();
                    if (chatFragment instanceof ChatFragment1)
                        ((ChatFragment1) chatFragment).hideChatTypeLayout(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (orderEntity.OrderStatus.equalsIgnoreCase("Cancelled")) {
                statusArrow.setVisibility(View.GONE);

                // Cancellation reasons come from backendData.Comments, the order getDetailsLocally
                // was given. Reasons are listed only when the text contains '^'.
                if (backendData.Comments != null
                        && !backendData.Comments.equalsIgnoreCase("")) {
                    // Greeting line for the escalate button. The loop below appends the numbered
                    // reasons.
                    escalateString = "Hi there, my order " + activityGuid + " has been cancelled by " + orderEntity.VendorName + " for the following reasons :";


                    if (backendData.Comments.contains("^")) {
                        cancelreasonLayout.setVisibility(View.VISIBLE);
                        txt_cancelview.setVisibility(View.INVISIBLE);
                        cancelreasonView.setVisibility(View.VISIBLE);
                        // String.split drops trailing empty parts, so "Late^" yields one reason.
                        // For example, "Late^Wrong address^note" gives the rows "1. Late", "2.
                        // Wrong address" and "3. note", and the same numbered lines in
                        // escalateString.
                        String[] reasonList = backendData.Comments.split("\\^");
                        // When the last part equals the user id wrapped in asterisks, the loop is
                        // skipped and no reasons are listed.
                        String customerId = "*" + userKeyDetails.getUserid() + "*";
                        if (!reasonList[reasonList.length - 1].equalsIgnoreCase(customerId)) {
                            for (int i = 0; i < reasonList.length; i++) {
                                TextView textView = new TextView(getActivity());
                                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                textView.setLayoutParams(params);
                                textView.setText((i + 1) + "." + " " + reasonList[i]);
                                escalateString = escalateString + "\n\n" + (i + 1) + "." + " " + reasonList[i];
                                textView.setPadding(0, 5, 0, 0);
                                // Rows are appended to whatever reasonLayout already holds.
                                reasonLayout.addView(textView);
                                reasonLayout.setPadding(10, 0, 0, 0);
                            }

                        }
                    }

                }

                // Switches to the cancelled layout: the cancel bar replaces the status bar, and
                // the cancel, bottom and refill controls are hidden.
                cancelOrder.setText("");
                cancelBarlayout.setVisibility(View.VISIBLE);
                statusBarLayout.setVisibility(View.GONE);
                progressBarLayout.setVisibility(View.VISIBLE);
                card_progressLayout.setVisibility(View.VISIBLE);
                cancelOrderLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                refilButtonLayout.setVisibility(View.GONE);
                // Cleared so that dots in later redraws stay hidden until the next onResume.
                IsResumed = false;
                try {

                    Fragment chatFragment = ((OrderDetailsConsumer) getActivity())
                            .getChatFragment();
                    if (chatFragment instanceof ChatFragment1)
                        ((ChatFragment1) chatFragment).hideChatTypeLayout(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Redraws the expanded view when the user had it open, since the code above collapsed
        // every row.
        if (isStatusBarOpen)
            openStatusBar();
    }

    /**
     * Rebuilds the item rows and the bill from the stored items for activityGuid. Placeholder
     * names are skipped. Each remaining item gets a row with quantity, unit price, line total and
     * optional discount. It goes into the prescription list when ParentCategory is "1" and into
     * the other list otherwise. Per-list subtotals and a combined subtotal are shown,
     * applyDiacount fills the discount lines, and the final total comes from
     * orderEntity.OrderTotal. Any exception stops the build at that point and the catch prints it.
     */
    private void generateLinearLayout(OrderEntity orderEntity) {


        BigDecimal totalPrice = BigDecimal.ZERO;
        BigDecimal totalPrescMedPrice = BigDecimal.ZERO;
        BigDecimal totalNonPrescMedPrice = BigDecimal.ZERO;
        // The shared totals are reset so a repeated call does not add to the previous run.
        totalMedicinesPrice = BigDecimal.ZERO;
        totalProductDiscount = BigDecimal.ZERO;

        try {
            // Old rows are removed before new ones are added.
            non_prescription_medLayout.removeAllViews();
            prescription_medLayout.removeAllViews();

            ArrayList<OrderItemEntity> medicines = mainActivity.getAllMedicines(getActivity(), activityGuid);
            // Counts every stored item, including the placeholders skipped below.
            totalProductCount = medicines.size();
            if (medicines.size() > 0) {
                for (int i = 0; i < medicines.size(); i++) {

                    // Items with a null or empty name, or one of the two placeholder names, get no
                    // row and count toward no total.
                    if (medicines.get(i).Name != null && !medicines.get(i).Name.equalsIgnoreCase("") && !medicines.get(i).Name.equalsIgnoreCase("Prescription Medicine") && !medicines.get(i).Name.equalsIgnoreCase("Prescription OrderItems")) {

                        BigDecimal medicineObjsum = BigDecimal.ZERO;


                        int intQtyValue = mainActivity.getIntValue(medicines.get(i).Quantity);

                        // Strips a currency marker from Price, which is used below as the discount
                        // figure. "Rs." keeps the text after the first '.', so "Rs.120" becomes
                        // "120" but "Rs.12.50" becomes "12.50". "$5" becomes "5". Only the first
                        // matching marker, in this order, is removed.
                        if (medicines.get(i).Price != null) {

                            if (medicines.get(i).Price.contains(getResources().getString(R.string.currency))) {
                                medicines.get(i).Price = medicines.get(i).Price.replace(getResources().getString(R.string.currency), "");
                            } else if (medicines.get(i).Price.contains("Rs.")) {
                                medicines.get(i).Price = medicines.get(i).Price.substring(medicines.get(i).Price.indexOf('.') + 1);
                            } else if (medicines.get(i).Price.contains("Rs")) {
                                medicines.get(i).Price = medicines.get(i).Price.replace("Rs", "");
                            } else if (medicines.get(i).Price.contains("$")) {
                                medicines.get(i).Price = medicines.get(i).Price.replace("$", "");

                            } else if (medicines.get(i).Price.contains("RM")) {
                                medicines.get(i).Price = medicines.get(i).Price.replace("RM", "");
                            }

                        }

                        // Prices come from PriceValue. new BigDecimal throws on a null or
                        // non-numeric value, which ends the whole build in the outer catch.
                        BigDecimal priceinJson = new BigDecimal(medicines.get(i).PriceValue);
                        String priceString = medicines.get(i).Price;
                        String discountString = medicines.get(i).Discount;

                        unitPrice = priceinJson;
                        // Line total used for the sums, for example a unit price of 12.50 times
                        // quantity 3 gives 37.50. It ignores any per-item discount.
                        medicineObjsum = unitPrice.multiply(new BigDecimal(intQtyValue));

                        View medicineRow = getActivity().getLayoutInflater().inflate(R.layout.medicinecartitem_new, null);

                        TextView medicinename = (TextView) medicineRow
                                .findViewById(R.id.medicineName);
                        TextView medicineqty = (TextView) medicineRow
                                .findViewById(R.id.medicineqty);
                        TextView productprice = (TextView) medicineRow
                                .findViewById(R.id.productprice);
                        RobotoTextView productType = (RobotoTextView) medicineRow
                                .findViewById(R.id.productType);

                        RelativeLayout itemDiscLayout = medicineRow.findViewById(R.id.itemDiscLayout);
                        RobotoTextView couponDiscoun_item_tToShow = medicineRow.findViewById(R.id.couponDiscoun_item_tToShow);
                        RobotoTextView productpriceToShow = medicineRow.findViewById(R.id.productpriceToShow);
                        RobotoTextView medicineunitpriceToShow = medicineRow.findViewById(R.id.medicineunitpriceToShow);

                        RobotoTextView medicineunitprice = (RobotoTextView) medicineRow
                                .findViewById(R.id.medicineunitprice);
                        TextView dis_per = (TextView) medicineRow
                                .findViewById(R.id.discount);
                        View lineDisc = medicineRow.findViewById(R.id.view_pricecut);
                        RobotoTextView manufacturerName = (RobotoTextView) medicineRow
                                .findViewById(R.id.manufacturerName);
                        RobotoTextView tv_dotted = (RobotoTextView) medicineRow
                                .findViewById(R.id.tv_dotted);
                        // Removes character 65533 and any '?' from the name before showing it.
                        // These cleaned names also go into medicineNameList.
                        if (medicines.get(i).Name.contains("" + (char) 65533))
                            medicines.get(i).Name = medicines.get(i).Name.replace(((char) 65533) + "", "");

                        if (medicines.get(i).Name.contains("?"))
                            medicines.get(i).Name = medicines.get(i).Name.replace("?", "");


                        if (!StringUtils.isBlank(medicines.get(i).ManufacturerName)) {
                            manufacturerName.setText(medicines.get(i).ManufacturerName);
                            manufacturerName.setVisibility(View.VISIBLE);
                        } else {
                            manufacturerName.setVisibility(View.GONE);
                        }
                        if (!StringUtils.isBlank(medicines.get(i).CategoryName)) {
                            productType.setText(medicines.get(i).CategoryName);
                            tv_dotted.setVisibility(View.VISIBLE);
                            productType.setVisibility(View.VISIBLE);
                        } else {
                            tv_dotted.setVisibility(View.INVISIBLE);
                            productType.setVisibility(View.INVISIBLE);
                        }


                        medicineunitprice.setText(twoDForm.format(priceinJson));
                        BigDecimal totalPriceItem = BigDecimal.valueOf(intQtyValue).multiply(priceinJson);
                        medicineunitpriceToShow.setText(mainActivity.getCurrencyfromBigDec(totalPriceItem));

                        medicinename.setText(medicines.get(i).Name);
                        medicineqty.setText("x " + String.valueOf(intQtyValue));

                        // ParentCategory "1" marks a prescription item below. An empty or null
                        // value becomes "0".
                        if (medicines.get(i).ParentCategory != null && !medicines.get(i).ParentCategory.equalsIgnoreCase("")) {
                            medicineType = medicines.get(i).ParentCategory;
                        } else {
                            medicineType = "0";
                        }

                        try {
                            // A null or "0" ColorCode paints the dot white. An unparsable code
                            // throws from Color.parseColor, and the catch leaves the colour
                            // unchanged.
                            if (medicines.get(i).ColorCode != null && !medicines.get(i).ColorCode.equalsIgnoreCase("0")) {
                                tv_dotted.setTextColor(Color.parseColor(medicines.get(i).ColorCode));
                            } else {
                                tv_dotted.setTextColor(getActivity().getResources().getColor(R.color.white));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // With a discount, Price becomes the discount figure; for "Flat" or "Upto"
                        // text, every non-digit is stripped first. That figure is shown, added
                        // once to totalProductDiscount, and multiplied by quantity for the
                        // displayed price, while the undiscounted line total appears struck
                        // through. For example, PriceValue 20, Price "Flat 15" and quantity 2 give
                        // a discount of 15, a shown price of 30 and a struck price of 40.
                        if (!StringUtils.isBlank(discountString)) {
                            if (priceString.contains("Flat") || priceString.contains("Upto")) {
                                priceString = priceString.replaceAll("\\D+", "");
                            }
                            dis_per.setText(priceString);
                            totalProductDiscount = totalProductDiscount.add(new BigDecimal(priceString));
                            BigDecimal totAfterDisc = BigDecimal.valueOf(intQtyValue).multiply(new BigDecimal(priceString));
                            totalPriceItem = BigDecimal.valueOf(intQtyValue).multiply(new BigDecimal(medicines.get(i).PriceValue));


                            productprice.setText(String.valueOf(totalPriceItem));

                            String subTotal = mainActivity.getCurrencyfromBigDec(totalPriceItem);
                            String subTotalAfterDisc = mainActivity.getCurrencyfromBigDec(totAfterDisc);
                            productpriceToShow.setText(getResources().getString(R.string.currency) + subTotalAfterDisc);
                            itemDiscLayout.setVisibility(View.VISIBLE);
                            couponDiscoun_item_tToShow.setText(getResources().getString(R.string.currency) + subTotal);
                            lineDisc.setVisibility(View.VISIBLE);
                        } else {
                            // Without a discount the field shows "-", productprice shows
                            // PriceValue, and the displayed price is the unit price, not unit
                            // times quantity.
                            discText.setVisibility(View.VISIBLE);
                            dis_per.setVisibility(View.VISIBLE);
                            dis_per.setText("-");
                            totalPriceItem = BigDecimal.valueOf(intQtyValue).multiply(new BigDecimal(medicines.get(i).PriceValue));
                            productprice.setText(medicines.get(i).PriceValue);
                            String totAfterDis = mainActivity.getCurrencyfromBigDec(priceinJson);

                            productpriceToShow.setText(getResources().getString(R.string.currency) + totAfterDis);
                            itemDiscLayout.setVisibility(View.GONE);
                            lineDisc.setVisibility(View.GONE);

                        }
                        totalMedicinesPrice = totalMedicinesPrice.add(medicineObjsum);

                        //show prescription's details and segregrate different medicines
                        if (medicineType != null) {
                            // Each line total goes through twoDForm before it is added, so list
                            // subtotals use values with at most two decimals. For example, 1.125
                            // formats to "1.12" under DecimalFormat's default half-even rounding.
                            if (medicineType.equalsIgnoreCase("1")) {
                                String value = twoDForm.format(medicineObjsum);
                                totalPrescMedPrice = totalPrescMedPrice.add(new BigDecimal(value));

                                prescription_medLayout.addView(medicineRow);
                                prescription_medLayout.setPadding(5, 5, 5, 5);
                            } else {
                                String value = twoDForm.format(medicineObjsum);
                                totalNonPrescMedPrice = totalNonPrescMedPrice.add(new BigDecimal(value));
                                non_prescription_medLayout.addView(medicineRow);
                                non_prescription_medLayout.setPadding(5, 5, 5, 5);
                            }
                        } else {
                            String value = twoDForm.format(medicineObjsum);
                            totalNonPrescMedPrice = totalNonPrescMedPrice.add(new BigDecimal(value));
                            non_prescription_medLayout.addView(medicineRow);
                            non_prescription_medLayout.setPadding(5, 5, 5, 5);
                        }


                        // for Display
                        totalPrice = totalPrescMedPrice.add(totalNonPrescMedPrice);

                        // unitPrice is this item's PriceValue. The entry is
                        // "name:quantity:unitPrice:type", followed by '^' unless this is the last
                        // stored item.
                        String price = String.valueOf(unitPrice);
                        medicineNameList.append(medicines.get(i).Name + ":" + intQtyValue + ":" + price + ":" + medicineType);
                        if (i != medicines.size() - 1)
                            medicineNameList.append("^");
                    }
                }

            }


            // The plain fields get the raw BigDecimal text; the ToShow fields get the host's
            // currency formatting.
            total_prescriptionMed.setText(getResources().getString(R.string.currency) + totalPrescMedPrice);
            total_non_prescriptionMed.setText(getResources().getString(R.string.currency) + totalNonPrescMedPrice);
            String show = mainActivity.getCurrencyfromBigDec(totalPrescMedPrice);
            total_prescriptionMedToShow.setText(getResources().getString(R.string.currency) + show);
            String show1 = mainActivity.getCurrencyfromBigDec(totalNonPrescMedPrice);
            total_non_prescriptionMedToShow.setText(getResources().getString(R.string.currency) + show1);
            // Running example: items totalling 100, ServiceCharge "5", PackageCharge "2" and
            // DeliveryFee "10" give 117. A "free" or "bebas" charge, in any case, adds nothing.
            totalExcludingDeliveryCharge = totalPrice;
            String show2 = mainActivity.getCurrencyfromBigDec(totalPrice);
            rupeesTextToShow.setText(getResources().getString(R.string.currency) + show2);

            String getcurrent_svcCharge = orderEntity.ServiceCharge;

            String getcurrent_pkgCharge = orderEntity.PackageCharge;

            String getcurrent_delivery_fee = orderEntity.DeliveryFee;
            if (getcurrent_svcCharge != null && !getcurrent_svcCharge.equalsIgnoreCase("free") && !getcurrent_svcCharge.equalsIgnoreCase("bebas")) {
                totalExcludingDeliveryCharge = totalExcludingDeliveryCharge.add(new BigDecimal(getcurrent_svcCharge));
            }

            if (getcurrent_pkgCharge != null && !getcurrent_pkgCharge.equalsIgnoreCase("free") && !getcurrent_pkgCharge.equalsIgnoreCase("bebas")) {
                totalExcludingDeliveryCharge = totalExcludingDeliveryCharge.add(new BigDecimal(getcurrent_pkgCharge));
            }

            if (getcurrent_delivery_fee != null && !getcurrent_delivery_fee.equalsIgnoreCase("free") && !getcurrent_delivery_fee.equalsIgnoreCase("bebas")) {
                totalExcludingDeliveryCharge = totalExcludingDeliveryCharge.add(new BigDecimal(getcurrent_delivery_fee));

            }

            // applyDiacount reads activityEntity, which is the same object as orderEntity after
            // getDetailsLocally.
            applyDiacount();

            String couponDetails = backendData.DiscountDetails;
            // The displayed final total is the order's own OrderTotal; the sum built above is
            // replaced here. A null OrderTotal throws and skips the visibility updates below.
            totalExcludingDeliveryCharge = new BigDecimal(orderEntity.OrderTotal);
            totalExcludingDeliveryChargeRounded = totalExcludingDeliveryCharge;
            // The combined subtotal line appears only when both lists have rows; otherwise the
            // single list's subtotal already equals it.
            if (prescription_medLayout.getChildCount() > 0 && non_prescription_medLayout.getChildCount() > 0) {
                overAllPriceTextView.setText(R.string.combined_sub_total);
                overAllPriceTextView.setVisibility(View.VISIBLE);
                rupeesTextToShow.setVisibility(View.VISIBLE);

            } else {
                rupesText.setVisibility(View.GONE);
                rupeesTextToShow.setVisibility(View.GONE);
                overAllPriceTextView.setVisibility(View.GONE);

            }
            // priceInINCurrency is the formatted final total. rupesText and tv_finalTotal get the
            // raw BigDecimal text after the currency resource.
            priceInINCurrency = mainActivity.getCurrencyfromBigDec(totalExcludingDeliveryChargeRounded);
            rupesText.setText(getResources().getString(R.string.currency) + totalExcludingDeliveryChargeRounded);
            tv_finalTotal.setText(getResources().getString(R.string.currency) + totalExcludingDeliveryChargeRounded);
            tv_finalTotalToShow.setText(getResources().getString(R.string.currency) + priceInINCurrency);
            // Each section and its subtotal are shown only when that list received at least one
            // row.
            if (non_prescription_medLayout.getChildCount() > 0) {
                non_prescriptionFull_Layout.setVisibility(View.VISIBLE);
                subtotal_non_presc.setVisibility(View.VISIBLE);
            } else {
                non_prescriptionFull_Layout.setVisibility(View.GONE);
                subtotal_non_presc.setVisibility(View.GONE);
            }

            if (prescription_medLayout.getChildCount() > 0) {
                prescriptionFull_Layout.setVisibility(View.VISIBLE);
                subtotal_presc.setVisibility(View.VISIBLE);
            } else {
                prescriptionFull_Layout.setVisibility(View.GONE);
                subtotal_presc.setVisibility(View.GONE);
            }

            overAllPriceLayout.setVisibility(View.VISIBLE);
            card_billDetailsFullLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the order-level coupon line when OrderDiscount is above zero, and a "you save" line
     * for the item discounts plus that coupon. For example, totalProductDiscount 15 and
     * OrderDiscount "10" give a coupon line of "-<currency>10" and "you save" 25. A non-numeric
     * OrderDiscount throws from Float.parseFloat; the catch prints it and neither line is updated.
     */
    private void applyDiacount() {
        try {
            String newOrderDisc = activityEntity.OrderDiscount;
            BigDecimal tootalDiscoun = BigDecimal.ZERO;
            if (!StringUtils.isBlank(newOrderDisc) && Float.parseFloat(newOrderDisc) > 0) {
                BigDecimal couponDiscValue = BigDecimal.ZERO;
                if (!StringUtils.isBlank(newOrderDisc) && Double.parseDouble(newOrderDisc) > 0) {
                    couponDiscValue = tootalDiscoun.add(new BigDecimal(newOrderDisc));


                }
                String currency = mainActivity.getCurrencyfromBigDec(couponDiscValue);
                couponDiscount.setText("-" + getString(R.string.currency) + currency);
                couponDiscountLayout.setVisibility(View.VISIBLE);

            }
            BigDecimal discountPrice = BigDecimal.ZERO;
            if (totalProductDiscount.compareTo(BigDecimal.ZERO) > 0) {
                discountPrice = totalProductDiscount;
            }
            if (!StringUtils.isBlank(newOrderDisc) && Double.parseDouble(newOrderDisc) > 0) {
                discountPrice = discountPrice.add(new BigDecimal(newOrderDisc));
            }
            if (discountPrice.compareTo(BigDecimal.ZERO) > 0) {
                you_saveCouponLayout.setVisibility(View.VISIBLE);
                String youSave = mainActivity.getCurrencyfromBigDec(discountPrice);
                coupon_youSavedPrice.setText(getString(R.string.currency) + youSave);

            } else {
                you_saveCouponLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getQuantity(int k) {
        String quantity = null;
        try {

            String quantityEntry = medicineQuantity;
            if (medicineQuantity.contains("" + (char) 9824)) {
                quantityEntry = medicineQuantity.split("\u2660")[k];
            } else if (medicineQuantity.contains("?")) {
                quantityEntry = medicineQuantity.split("\\?")[k];
            }
            String[] splited = quantityEntry.split(":");

            String medicineName = splited[0];
            quantity = splited[1];
            int intQuantity = Integer.valueOf(quantity);

        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return quantity;
    }

    /**
     * Splits the same way as getQuantity and returns the third field only when the entry has
     * exactly three parts. For example, "A:2:10" gives "10" and "A:2" gives null.
     */
    private String getPrice(int i) {
        String price = null;
        try {


            String priceEntry = medicineQuantity;
            if (medicineQuantity.contains("" + (char) 9824)) {
                priceEntry = medicineQuantity.split("\u2660")[i];
            } else if (medicineQuantity.contains("?")) {
                priceEntry = medicineQuantity.split("\\?")[i];
            }
            String[] splited = priceEntry.split(":");
            String medicineName = splited[0];
            if (splited.length == 3)
                price = splited[2];


        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return price;
    }

    /**
     * Inflates order_details_menu with the host activity's menu inflater and reports the menu as
     * handled.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getActivity().getMenuInflater().inflate(R.menu.order_details_menu, menu);
        return true;
    }

    /**
     * The toolbar's home item runs onBackPressed; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts ReOrder when the screen was opened as a refill from the order options. Otherwise it
     * starts HomeScreen, opened at position 4 when previousScreen is "MyOrders" or on the health
     * wall otherwise. The owner extras are added whenever userGuid differs from ownerGuid,
     * including when ownerGuid is null. The host activity is not finished here.
     */
    public void onBackPressed() {
        dialog = new Dialog(getActivity());
        if (isRefillFromOrderOptionActivity) {
            Intent intent = new Intent(getActivity(), ReOrder.class);

            intent.putExtra("IsRefillFromOrderOptionActivity",
                    isRefillFromOrderOptionActivity);
            if (!userGuid.equalsIgnoreCase(ownerGuid)) {
                intent.putExtra("ownerGuid", ownerGuid);
                intent.putExtra("ownerName", ownerName);
            }
            Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getActivity(), R.anim.back_swipe2, R.anim.back_swipe1).toBundle();
            getActivity().startActivity(intent, bndlanimation);
        } else {
            Intent intent = new Intent(getActivity(), HomeScreen.class);

            if (previousScreen != null && previousScreen.equalsIgnoreCase("MyOrders")) {
                intent.putExtra("setPosition", 4);
            } else {
                intent.putExtra("showHealthWall", true);
            }
            if (!userGuid.equalsIgnoreCase(ownerGuid)) {
                intent.putExtra("ownerGuid", ownerGuid);
                intent.putExtra("ownerName", ownerName);
            }
            Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getActivity(), R.anim.back_swipe2, R.anim.back_swipe1).toBundle();
            getActivity().startActivity(intent, bndlanimation);
        }

    }


    /**
     * Needs openBottomSheet to have run, because bottomSheetDialogFragment is null until then.
     */
    public void dismissDialog() {
        bottomSheetDialogFragment.dismiss();
    }

    public boolean isIsScreenVisible() {
        return isScreenVisible;
    }

    /**
     * Marks the order complete on screen and in the database. It greys step 6, sets OrderStatus to
     * "Complete" and redraws through RecreateFromExistingData, stamps step 7 with the device time
     * and shows the refill controls. It then hides completeLayout, dismisses the bottom sheet and
     * stores status 70, the id setStatusLog maps to step 7. If the sheet is null, the dismiss
     * throws before the database write.
     */
    public void updateStatus() {
        dots6.setVisibility(View.VISIBLE);
        img_status6.setBackgroundResource(R.drawable.app_thm_bg_circle1);
        status6_text.setTextColor(getResources().getColor(R.color.statusGrey));
        status6_date_text.setTextColor(getResources().getColor(R.color.main_color_grey_400));

        // Changing OrderStatus in memory is what makes RecreateFromExistingData draw the Complete
        // row and the refill controls.
        activityEntity.OrderStatus = "Complete";
        RecreateFromExistingData(activityEntity);
        String currentTime = mainActivity.getCurrentTime(getActivity());
        status7_date_text.setText(mainActivity.getLocalTimeForStatus(currentTime));
        completeLayout.setVisibility(View.GONE);
        cancelOrderLayout.setVisibility(View.INVISIBLE);
        refilButtonLayout.setVisibility(View.VISIBLE);
        card_progressLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        statusBarLayout.setVisibility(View.GONE);
        progressBarLayout.setVisibility(View.VISIBLE);
        card_progressLayout.setVisibility(View.VISIBLE);
        bottomSheetDialogFragment.dismiss();
        try {
            // Stored after the UI changes. If the chat fragment lookup below throws, the status
            // has already been written.
            dbHelper.addStatusToActivityDetailsDb(activityGuid, 70);
            Fragment chatFragment = ((OrderDetailsConsumer) getActivity())
                    .getChatFragment();
            if (chatFragment instanceof ChatFragment1)
                ((ChatFragment1) chatFragment).hideChatTypeLayout(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the stored order for the given guid, replacing activityEntity, and refreshes only
     * the prescription controls.
     */
    public void showViewPrescriptionLayout(OrderDetailsConsumer context, String activityGuidId) {
        activityEntity = mainActivity.getOrderdetailsFromDb(getActivity(), activityGuidId);

        showPrescriptionView(activityEntity);
    }

    /**
     * Writes byteArray as <name>.jpg under <external storage>/MoCahet/MoCahet Images, creating
     * both folders and deleting any file of that name first. localFilePath is set to that path
     * before writing, even when byteArray is null and nothing is written. For example, name "123"
     * gives ".../MoCahet/MoCahet Images/123.jpg". Errors such as a denied storage permission are
     * printed and swallowed.
     */
    public void SaveImageoDirectory(byte[] byteArray, String name) {
        String finalName = name + ".jpg";
        try {
            String root = Environment.getExternalStorageDirectory().toString();
            File myDir = new File(root + "/MoCahet");
            if (!myDir.exists()) {
                myDir.mkdirs();
            }
            File parentFile = myDir.getParentFile();
            // Concatenating the File with a string uses its path text, so this nests the images
            // folder inside MoCahet.
            myDir = new File(myDir + "/MoCahet Images");
            if (!myDir.exists()) {
                myDir.mkdirs();
            }
            Random generator = new Random();

            File file = new File(myDir, finalName);
            localFilePath = myDir + "/" + finalName;

            if (file.exists()) {
                file.delete();
            }
            if (byteArray != null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                FileOutputStream fos = new FileOutputStream(file, false);
                fos.write(byteArray);
                fos.flush();
                fos.close();


            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends message as a chat from this user to receiver "1" behind a progress dialog. When
     * offline, the dialog is closed and nothing is sent or shown. When online, PersistMessagesNew
     * posts the JSON. A result containing "Success" or "Sent" stores the message locally and opens
     * the pharmacist chat; anything else shows the upload_fail toast.
     */
    public void SendCheckStatusMessgae(String message) {
        final ProgressDialog dialog = ProgressDialog
                .show(getActivity(), "", "Loading...");
        final ChatMessageEntity chatMessage = new ChatMessageEntity();
        chatMessage.APIFor = "SendChat";
        chatMessage.LoginType = loginType;
        chatMessage.MessageBody = message;
        chatMessage.MessageFrom = userName;
        chatMessage.MessageType = "Message";
        chatMessage.SenderId = userKeyDetails.getUserid();
        chatMessage.PasswordSalt = userKeyDetails
                .getPasswordSalt();
        chatMessage.ReceiverId = "1";
        chatMessage.SenderName = userKeyDetails.getNickname();
        chatMessage.UserType = "Customer";
        chatMessage.SystemGenerated = false;

        if (isLive) {
            String json = gson.toJson(chatMessage);

            new PersistMessagesNew(json, getActivity(), 0) {

                @Override
                public void onResponseReceived(String result, long unixTimeStamp) {
                    try {
                        if (result != null && (result.contains("Success") || result.contains("Sent"))) {

                            JSONObject json = new JSONObject(result);
                            // The server's HealthIssueId becomes the message id unless it is
                            // absent or the literal text "null".
                            if (json.has("HealthIssueId") && !"null".equals(json.getString("HealthIssueId")))
                                chatMessage.MessageId = json.getString("HealthIssueId");

                            // Both the timestamp and the creation time use the device's current
                            // time.
                            chatMessage.TimeStamp = mainActivity.getCurrentTime(getActivity());
                            chatMessage.ActivityId = "1";
                            chatMessage.CreatedOnUtc = chatMessage.TimeStamp;
                            chatMessage.MediaUploadStatus = 3;

                            mainActivity.addsendermessaget(getActivity(), chatMessage);
                            dialog
                                    .dismiss();

                            Intent intent = new Intent(getActivity(), AskPharmacistChatActivity.class);
                            getActivity().startActivity(intent);

                        } else {
                            dialog.dismiss();
                            Toast.makeText(getActivity(), getString(R.string.upload_fail), Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Once the host is destroyed its window is gone and dismiss throws,
                        // which must not escape onResponseReceived.
                        try {
                            dialog.dismiss();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

            }.execute();
        } else {
            dialog.dismiss();
        }

    }

    /**
     * Parses downloadUrl as a JSON array of HealthRecordImageEntity, collects each PictureUrl, and
     * shows them in a paged dialog with a dots indicator. OK closes it, and dismissal clears
     * IsDialogShowing. Gson returns null for a null or empty string, so size() then throws; the
     * catch clears the flag and no dialog appears.
     */
    protected void showDownloadedImageFile(String downloadUrl) {
        try {
            ArrayList<HealthRecordImageEntity> normalItemDetails = new ArrayList<>();
            ArrayList<String> mImageList = new ArrayList<>();
            // The anonymous TypeToken subclass keeps the generic list type, which Gson needs in
            // order to build HealthRecordImageEntity elements instead of maps.
            TypeToken<ArrayList<HealthRecordImageEntity>> token = new TypeToken<ArrayList<HealthRecordImageEntity>>() {
            };
            normalItemDetails = gson.fromJson(downloadUrl, token.getType());

            IsDialogShowing = true;
            dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.view_prescription_new);

            final ViewPager viewPager = dialog.findViewById(R.id.viewpager);
            DotsIndicator dotsIndicator = dialog.findViewById(R.id.indicator);
            dotsIndicator.setViewPager(viewPager);
            for (int j = 0; j < normalItemDetails.size(); j++) {
                mImageList.add(normalItemDetails.get(j).PictureUrl);
            }

            // Pages are built from the collected URL strings in their JSON order.
            final CustomPagerAdapter mCustomPagerAdapter = new CustomPagerAdapter(getActivity(), mImageList);
            viewPager.setAdapter(mCustomPagerAdapter);


            RelativeLayout editLayout = (RelativeLayout) dialog
                    .findViewById(R.id.editLayout);
            RelativeLayout okLayout = (RelativeLayout) dialog
                    .findViewById(R.id.okLayout);

            okLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            dialog.show();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    IsDialogShowing = false;
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
            IsDialogShowing = false;
        }


    }

    /**
     * Loads orderEntity into the screen, making the same object backendData, newOrderEntity and
     * activityEntity. The header, creation time, status dates and vendor are set first. The rest
     * runs only when OrderId is non-null: address, doctor and patient, fee summary, then
     * generateLinearLayout, showPrescriptionView and RecreateFromExistingData in that order. The
     * tracker comes last because its Delivered branch passes tv_eta's text to the bottom sheet and
     * its Cancelled branch reads backendData, both set above.
     */
    public void getDetailsLocally(OrderEntity orderEntity) {
        newOrderEntity = new OrderEntity();
        backendData = orderEntity;

        if (backendData.DeviceType != null && backendData.DeviceType.equalsIgnoreCase("Website")) {
            try {

                Fragment chatFragment = ((OrderDetailsConsumer) getActivity()).getChatFragment();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        newOrderEntity = orderEntity;
        activityEntity = newOrderEntity;

        try {
            // On any failure the creation time is left as it was; the catch is empty.
            String formattedTime = mainActivity.getLocalTimeToShow(newOrderEntity.CreatedOnUtc);
            tv_eta.setText(" " + formattedTime);
        } catch (Exception e) {
        }
        // Status dates are refreshed only when the order carries logs.
        if (orderEntity.OrderStatusLogs != null) {
            setStatusLog(orderEntity.OrderStatusLogs);
        }
        orderId.setText(newOrderEntity.OrderId);

        if (newOrderEntity.VendorName != null) {
            VendorName.setText(newOrderEntity.VendorName);
            pharmacyName = newOrderEntity.VendorName;
        }

        if (newOrderEntity.OrderId != null) {
            medicineJson = newOrderEntity.AllOrderItems;

            orderNumber = newOrderEntity.OrderId;
            // The host's title becomes "Order no. " followed by the id.
            getActivity().setTitle("Order no. " + newOrderEntity.OrderId);
            orderNumber = newOrderEntity.OrderId;

            String addressid = newOrderEntity.addressid;
            tv_address.setText(newOrderEntity.Address1);

            // The doctor and patient rows appear only when both names are present.
            if (newOrderEntity.DoctorName != null && newOrderEntity.PatientName != null) {
                String drname = newOrderEntity.DoctorName;
                String pt_name = newOrderEntity.PatientName;
                tv_patientname.setText(pt_name);
                tv_docname.setText(drname);
                layoutDoctorName.setVisibility(View.VISIBLE);
                layoutPatientName.setVisibility(View.VISIBLE);


            } else {
                layoutDoctorName.setVisibility(View.GONE);
                layoutPatientName.setVisibility(View.GONE);
            }
            try {
                // Summary shown next to the info icon: service charge plus delivery fee, with
                // packaging left out. For example, "5" and "10" give 15 and show the icon; two
                // free charges give 0 and hide it. A blank but non-null DeliveryFee throws in new
                // BigDecimal, and the catch leaves the summary unchanged.
                BigDecimal serviceCharge = BigDecimal.ZERO;
                if (!StringUtils.isBlank(newOrderEntity.ServiceCharge) && !newOrderEntity.ServiceCharge.equalsIgnoreCase("free") && !newOrderEntity.ServiceCharge.equalsIgnoreCase("bebas")) {
                    serviceCharge = new BigDecimal(newOrderEntity.ServiceCharge);
                }

                if (newOrderEntity.DeliveryFee != null && !newOrderEntity.DeliveryFee.equalsIgnoreCase("free") && !newOrderEntity.DeliveryFee.equalsIgnoreCase("bebas")) {
                    serviceCharge = serviceCharge.add(new BigDecimal(newOrderEntity.DeliveryFee));
                }
                String totalPrice = mainActivity.getCurrencyfromBigDec(serviceCharge);
                delivery_fee2.setText(totalPrice);
                if (serviceCharge.compareTo(BigDecimal.ZERO) > 0) {
                    info_serviceCharge.setVisibility(View.VISIBLE);
                } else {
                    info_serviceCharge.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();


            }


            generateLinearLayout(newOrderEntity);
            showPrescriptionView(newOrderEntity);
            RecreateFromExistingData(newOrderEntity);
        }
    }

    /**
     * Chooses the prescription controls. With a PrescriptionUrl, the view button is shown and the
     * hidden text gets "<PictureId>.jpg". With HasPrescription but no URL, the upload button is
     * shown. Otherwise the view button and the divider are hidden. When PictureId is null or "0",
     * attechementName keeps its earlier value, which is null on first use.
     */
    private void showPrescriptionView(OrderEntity orderEntity) {
        if (orderEntity.PictureId != null && !orderEntity.PictureId.equalsIgnoreCase("0")) {
            attechementName = orderEntity.PictureId + ".jpg";
        }
        if (!StringUtils.isBlank(orderEntity.PrescriptionUrl)) {
            prescriptionHideText.setText(attechementName);
            Orderdetails_chatbutton.setVisibility(View.VISIBLE);
            bottomBarDevider.setVisibility(View.VISIBLE);
            uploadPresLayout.setVisibility(View.GONE);
        } else if (orderEntity.HasPrescription && StringUtils.isBlank(orderEntity.PrescriptionUrl)) {
            uploadPresLayout.setVisibility(View.VISIBLE);
            Orderdetails_chatbutton.setVisibility(View.GONE);
            bottomBarDevider.setVisibility(View.VISIBLE);
        } else {
            try {
                Orderdetails_chatbutton.setVisibility(View.GONE);
                bottomBarDevider.setVisibility(View.GONE);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Hides the dates of steps 2–7 and the cancel date, then fills and reveals a date for each log
     * entry by id. Ids "10" to "70" map to steps 1–7 and "80" to the cancel date. Step 1's date is
     * filled but not hidden here. Unknown ids are ignored, and a later entry with the same id
     * overwrites an earlier one.
     */
    private void setStatusLog(ArrayList<OrderStatusLog> orderStatusLogs) {
        status2_date_text.setVisibility(View.GONE);
        status3_date_text.setVisibility(View.GONE);
        status4_date_text.setVisibility(View.GONE);
        status5_date_text.setVisibility(View.GONE);
        status6_date_text.setVisibility(View.GONE);
        status7_date_text.setVisibility(View.GONE);
        statusCancel_date_text.setVisibility(View.GONE);
        for (int i = 0; i < orderStatusLogs.size(); i++) {
            OrderStatusLog orderStatusLog = orderStatusLogs.get(i);
            if (orderStatusLog.OrderStatusId.equalsIgnoreCase("10")) {
                status1_date_text.setText(mainActivity.getLocalTimeForStatus(orderStatusLog.CreatedOnUtc));

            } else if (orderStatusLog.OrderStatusId.equalsIgnoreCase("20")) {
                status2_date_text.setText(mainActivity.getLocalTimeForStatus(orderStatusLog.CreatedOnUtc));
                status2_date_text.setVisibility(View.VISIBLE);
            } else if (orderStatusLog.OrderStatusId.equalsIgnoreCase("30")) {
                status3_date_text.setText(mainActivity.getLocalTimeForStatus(orderStatusLog.CreatedOnUtc));
                status3_date_text.setVisibility(View.VISIBLE);

            } else if (orderStatusLog.OrderStatusId.equalsIgnoreCase("40")) {
                status4_date_text.setText(mainActivity.getLocalTimeForStatus(orderStatusLog.CreatedOnUtc));
                status4_date_text.setVisibility(View.VISIBLE);
            } else if (orderStatusLog.OrderStatusId.equalsIgnoreCase("50")) {
                status5_date_text.setText(mainActivity.getLocalTimeForStatus(orderStatusLog.CreatedOnUtc));
                status5_date_text.setVisibility(View.VISIBLE);
            } else if (orderStatusLog.OrderStatusId.equalsIgnoreCase("60")) {
                status6_date_text.setText(mainActivity.getLocalTimeForStatus(orderStatusLog.CreatedOnUtc));
                status6_date_text.setVisibility(View.VISIBLE);
            } else if (orderStatusLog.OrderStatusId.equalsIgnoreCase("70")) {
                status7_date_text.setText(mainActivity.getLocalTimeForStatus(orderStatusLog.CreatedOnUtc));
                status7_date_text.setVisibility(View.VISIBLE);
            } else if (orderStatusLog.OrderStatusId.equalsIgnoreCase("80")) {
                statusCancel_date_text.setText(mainActivity.getLocalTimeForStatus(orderStatusLog.CreatedOnUtc));
                statusCancel_date_text.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the delivery confirmation and rating dialog for this order. Yes reveals the star
     * section and starts OrederComplete to mark the order complete on the server; No hides the
     * stars and closes. The stars work as a cumulative scale: checking star n checks every lower
     * star, and unchecking star n clears the higher ones. Submit passes the highest checked star
     * to saveRating; for 1–3 stars the dialog closes only when a comment was written.
     */
    protected void show_star_popupWindow() {
        isRatingPopupActive = true;
        dialog = new Dialog(getActivity(),
                R.style.MyAlertDialogStyle);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.star_rating);
        dialog.setCanceledOnTouchOutside(true);

        final RelativeLayout ratingLayout = (RelativeLayout) dialog
                .findViewById(R.id.ratingLayout);

        RelativeLayout yesLayout = (RelativeLayout) dialog
                .findViewById(R.id.yesLayout);
        RelativeLayout noLayout = (RelativeLayout) dialog
                .findViewById(R.id.NoLayout);

        CheckBox star1 = dialog.findViewById(R.id.star1);
        CheckBox star2 = dialog.findViewById(R.id.star2);
        CheckBox star3 = dialog.findViewById(R.id.star3);
        CheckBox star4 = dialog.findViewById(R.id.star4);
        CheckBox star5 = dialog.findViewById(R.id.star5);
        RobotoTextView tv_submit = (RobotoTextView) dialog
                .findViewById(R.id.submit);
        RobotoTextView gotOrder = (RobotoTextView) dialog
                .findViewById(R.id.tv_gotOrder);
        RobotoTextView pharmacy_name = (RobotoTextView) dialog
                .findViewById(R.id.pharmacy_name);
        // Reassigns the shared comment field to this dialog's box, which saveRating reads.
        comment = dialog.findViewById(R.id.comment);
        RobotoTextView orderNumber_tv = (RobotoTextView) dialog
                .findViewById(R.id.orderNumber);
        RobotoTextView orderTotalPrice = (RobotoTextView) dialog
                .findViewById(R.id.order_TotalPrice);

        pharmacy_name.setText(VendorName.getText().toString());
        orderNumber_tv.setText(orderNumber);
        String coloredOrderNumber = "<font color=" + getResources().getColor(R.color.AppThemeColor) + ">" + orderNumber + "</font>";
        gotOrder.setText(Html.fromHtml(getResources().getString(R.string.onRatingget_it) + " " + coloredOrderNumber + " ?"));
        // The total shown is totalExcludingDeliveryChargeRounded, which generateLinearLayout set
        // to the order's OrderTotal.
        orderTotalPrice.setText(getActivity().getResources().getString(R.string.currency) + totalExcludingDeliveryChargeRounded);

        yesLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ratingLayout.setVisibility(View.VISIBLE);

                new OrederComplete().execute();

            }
        });

        noLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ratingLayout.setVisibility(View.GONE);
                dialog.dismiss();
            }
        });


        star1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    star1.setButtonDrawable(R.drawable.star_rating);
                } else {
                    // For example, with stars 1–4 checked, unchecking star 1 clears stars 2–5, and
                    // each cleared star's own listener also resets its drawable.
                    star4.setChecked(false);
                    star3.setChecked(false);
                    star5.setChecked(false);
                    star2.setChecked(false);

                    star1.setButtonDrawable(R.drawable.star);
                    star2.setButtonDrawable(R.drawable.star);
                    star5.setButtonDrawable(R.drawable.star);
                    star4.setButtonDrawable(R.drawable.star);
                    star3.setButtonDrawable(R.drawable.star);

                }
            }
        });

        star2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    // Checking star 2 also checks star 1, whose own listener then fills its
                    // drawable.
                    star1.setChecked(true);
                    star1.setButtonDrawable(R.drawable.star_rating);
                    star2.setButtonDrawable(R.drawable.star_rating);
                } else {
                    star4.setChecked(false);
                    star3.setChecked(false);
                    star5.setChecked(false);
                    star2.setChecked(false);

                    star2.setButtonDrawable(R.drawable.star);
                    star5.setButtonDrawable(R.drawable.star);
                    star4.setButtonDrawable(R.drawable.star);
                    star3.setButtonDrawable(R.drawable.star);
                }
            }
        });

        star3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    star1.setChecked(true);
                    star2.setChecked(true);
                    star3.setButtonDrawable(R.drawable.star_rating);
                    star1.setButtonDrawable(R.drawable.star_rating);
                    star2.setButtonDrawable(R.drawable.star_rating);
                } else {
                    star4.setChecked(false);
                    star3.setChecked(false);
                    star5.setChecked(false);

                    star5.setButtonDrawable(R.drawable.star);
                    star4.setButtonDrawable(R.drawable.star);
                    star3.setButtonDrawable(R.drawable.star);
                }
            }
        });

        star4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    star3.setChecked(true);
                    star1.setChecked(true);
                    star2.setChecked(true);
                    star1.setButtonDrawable(R.drawable.star_rating);
                    star2.setButtonDrawable(R.drawable.star_rating);
                    star3.setButtonDrawable(R.drawable.star_rating);
                    star4.setButtonDrawable(R.drawable.star_rating);
                } else {
                    star4.setChecked(false);
                    star5.setChecked(false);
                    star4.setButtonDrawable(R.drawable.star);
                    star5.setButtonDrawable(R.drawable.star);
                }
            }
        });


        star5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    star4.setChecked(true);
                    star3.setChecked(true);
                    star1.setChecked(true);
                    star2.setChecked(true);
                    star1.setButtonDrawable(R.drawable.star_rating);
                    star2.setButtonDrawable(R.drawable.star_rating);
                    star3.setButtonDrawable(R.drawable.star_rating);
                    star4.setButtonDrawable(R.drawable.star_rating);
                    star5.setButtonDrawable(R.drawable.star_rating);
                } else {
                    star5.setButtonDrawable(R.drawable.star);
                }
            }
        });


        tv_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The highest checked star wins. With no star checked, nothing happens.
                if (star5.isChecked()) {
                    saveRating(5);
                    dialog.dismiss();
                } else if (star4.isChecked()) {
                    saveRating(4);
                    dialog.dismiss();
                } else if (star3.isChecked()) {
                    saveRating(3);
                    if (comment.getText().toString().length() > 0)
                        dialog.dismiss();
                } else if (star2.isChecked()) {
                    saveRating(2);
                    if (comment.getText().toString().length() > 0)
                        dialog.dismiss();
                } else if (star1.isChecked()) {
                    saveRating(1);
                    if (comment.getText().toString().length() > 0)
                        dialog.dismiss();
                }

            }
        });
        dialog.show();
    }

    /**
     * Submits when a comment is present, or when the rating is 4 or 5 even without one. Ratings
     * 1–3 without a comment put an error on the comment box and keep the dialog open. The success
     * toast appears at once, before SendRatingToBackend has finished.
     */
    protected void saveRating(int rating) {
        if (comment.getText().toString().length() > 0) {
            dialog.dismiss();
            new SendRatingToBackend(rating, comment.getText().toString()).execute();
            Toast.makeText(getActivity(), "Review submitted successfully", Toast.LENGTH_SHORT).show();
        } else {
            if (rating < 4) {
                comment.setError("Please write your comment");
            } else {
                dialog.dismiss();
                new SendRatingToBackend(rating, comment.getText().toString()).execute();
                Toast.makeText(getActivity(), "Review submitted successfully", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Builds an ActivityDetails with the order as its basic info and one child home-screen entry
     * made by the host helper. It sets the option flags and update markers next to the rating
     * fields, serializes the result into activityJson, and persists it locally. A null comment
     * leaves Option1Name unmarked.
     */
    private void sendRatingToBackend(int rating, String comment) {
        try {

            ActivityDetails activityDetails = new ActivityDetails();


            ActivityEntity activityEntity = new ActivityEntity();
            activityEntity.ActivityName = orderNumber;
            activityEntity.ActivityGuid = activityGuid;
            activityEntity.ParentActivityGuid = "no_parent_";
            // Rating goes in Data4Name, review text in Option1Name
            activityEntity.Data4Name = String.valueOf(rating);
            activityEntity.Option5Value = 0;

            activityEntity.Option1Value = 0;
            activityEntity.Option2Value = 0;
            activityEntity.Option3Value = 0;
            activityEntity.Option4Value = 1;
            activityEntity.IsData4NameUpdated = true;
            if (comment != null) {
                activityEntity.Option1Name = comment;
                activityEntity.IsOption1NameUpdated = true;
            }
            activityEntity.IsActivityPersistanceRequired = true;

            activityDetails.IsActivityPersistanceRequired = true;


            UserActivityEntity userActivityEntity = mainActivity.CreateHomeScreenEntry(activityEntity);
            activityDetails.ActivityBasicInfo = activityEntity;
            activityDetails.ChildUserActivities = new ArrayList<UserActivityEntity>();
            activityDetails.ChildUserActivities.add(userActivityEntity);

            activityJson = gson.toJson(activityDetails);

            mainActivity.PersistActivityLocally(getActivity(), activityJson);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the image file in viewImage at reduced size, rotated according to EXIF. A bounds-only
     * decode gets the size; then the sample size doubles while both halved sides stay at least
     * 400. For example, 3200×2400 gives scale 4 and a bitmap of about 800×600. A file that does
     * not decode gives a toast, and an OutOfMemoryError gives a low-memory toast instead of
     * propagating.
     */
    public void decodeFile(String filePath, TouchImageView viewImage) throws OutOfMemoryError {
        // Decode image size
        BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        // Only the width and height are read in this pass; no pixels are allocated.
        boundsOptions.inJustDecodeBounds = true;
        Bitmap bm = null;
        String exifVal = "";

        try {
            BitmapFactory.decodeFile(filePath, boundsOptions);

            // The new size we want to scale to
            final int REQUIRED_SIZE = 400;

            // Find the correct scale value. It should be the power of 2.
            int width_tmp = boundsOptions.outWidth, height_tmp = boundsOptions.outHeight;
            int scale = 1;
            while (true) {
                if (width_tmp / 2 < REQUIRED_SIZE
                        || height_tmp / 2 < REQUIRED_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            // Decode with inSampleSize
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            // An inSampleSize of 4 keeps every fourth pixel in each direction.
            decodeOptions.inSampleSize = scale;

            bm = BitmapFactory.decodeFile(filePath, decodeOptions);
            if (bm == null) {
                Toast.makeText(getActivity(),
                        "Please select valid image file!", Toast.LENGTH_LONG)
                        .show();
                return;
            }
            try {
                ExifInterface exif = new ExifInterface(filePath);
                exifVal = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ByteArrayOutputStream byteArrOut = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.PNG, 60, byteArrOut);
            if (bm == null) {
                Toast.makeText(getActivity(),
                        "Error during image decoding.", Toast.LENGTH_LONG)
                        .show();
                return;
            }

            viewImage.setImageBitmap(null);
            // An absent orientation tag counts as normal. A non-numeric tag would throw in
            // parseInt and end in the general catch.
            bm = rotateImage(StringUtils.isBlank(exifVal) ? ExifInterface.ORIENTATION_NORMAL : Integer.parseInt(exifVal), bm);
            viewImage.setImageBitmap(bm);

        } catch (OutOfMemoryError e) {
            Toast.makeText(getActivity(),
                    "Job closed as memory is low!", Toast.LENGTH_LONG).show();
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rotates by 90, 180 or 270 degrees for the matching EXIF orientation. Normal and any other
     * values use the identity matrix. If createBitmap throws, the input bitmap is returned.
     */
    private Bitmap rotateImage(int exifVal, Bitmap bm) {
        try {
            Matrix matrix = new Matrix();
            if (exifVal == ExifInterface.ORIENTATION_NORMAL) {
            } else if (exifVal == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (exifVal == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (exifVal == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
            return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
                    bm.getHeight(), matrix, true);
        } catch (Exception ex) {
            return bm;
        }
    }

    /**
     * Only updates isLive and stops the spinner; no order data is reloaded.
     */
    public void refresh(SwipeRefreshLayout layout) {
        try {
            isLive = mainActivity.isInternetConnected(getActivity());
            if (layout != null)
                layout.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears IsDialogShowing so the prescription viewer can be opened again.
     */
    public void onDismiss(DialogInterface dialogInterface) {
        IsDialogShowing = false;
    }

    /**
     * Shows BottomSheet3DialogFragment and gives it the order guid, the vendor name, the creation
     * time text from tv_eta and the login type. The arguments are attached right after show(),
     * which only schedules the fragment transaction.
     */
    public void openBottomSheet() {
        bottomSheetDialogFragment = new BottomSheet3DialogFragment();
        bottomSheetDialogFragment.show(getActivity().getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
        Bundle bundle = new Bundle(1);
        bundle.putString("OrderId", activityGuid);
        bundle.putString("PharmacyName", activityEntity.VendorName);
        bundle.putString("Date", tv_eta.getText().toString());
        bundle.putString("LogInType", loginType);
        bottomSheetDialogFragment.setArguments(bundle);
    }

    /**
     * Any arrow or the arrow row toggles the tracker according to isStatusBarOpen.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.statusArrowLayout || v.getId() == R.id.statusArrow
                || v.getId() == R.id.statusArrow2 || v.getId() == R.id.statusArrow3
                || v.getId() == R.id.statusArrow4 || v.getId() == R.id.statusArrow5
                || v.getId() == R.id.statusArrow6 || v.getId() == R.id.statusArrow7) {
            if (isStatusBarOpen)
                closeStatusBar();
            else
                openStatusBar();
        }
    }

    /**
     * Turns newOrderEntity into a new Pending order for the refill and opens intent with it. It
     * takes its items from medicineNameList, the user's credentials and the device time;
     * ActivityGuid is set to the old OrderId, and OrderId is cleared. Because newOrderEntity is
     * the same object as activityEntity, the fragment's own order reads as Pending with no OrderId
     * afterwards. The JSON goes in the extra named by the activityJson resource, together with
     * IsRefillOrder and OldOrderId.
     */
    private void navigateToPharmacyOnRefillOrder(Intent intent) {
        if (medicineNameList != null) {
            newOrderEntity.AllOrderItems = medicineNameList.toString();
        }
        newOrderEntity.ActivityType = "OrderActivity";
        newOrderEntity.customerid = userKeyDetails.getUserid();
        newOrderEntity.PasswordSalt = userKeyDetails.getPasswordSalt();
        newOrderEntity.CreatedOnUtc = mainActivity.getCurrentTime(getActivity());
        newOrderEntity.OrderStatus = "Pending";
        newOrderEntity.ActivityGuid = newOrderEntity.OrderId;
        newOrderEntity.OrderId = null;
        activityJson = gson.toJson(newOrderEntity);
        String prescriptionName = prescriptionHideText.getText().toString();
        String prescriptionPath = Environment.getExternalStorageDirectory().toString() + "/MoCahet/MoCahet Images/" + prescriptionName;
        intent.putExtra(getString(R.string.activityJson), activityJson);
        intent.putExtra("IsRefillOrder", true);
        intent.putExtra("OldOrderId", activityGuid);
        Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getActivity(), R.anim.next_swipe2, R.anim.next_swipe1).toBundle();
        getActivity().startActivity(intent, bndlanimation);
    }

    /**
     * Sends every stored item of this order, placeholders included, to AddToCart, using the item's
     * Id as product id and quantity 1 when the quantity is blank. On a Success status, it checks
     * for saved addresses. With at least one, it makes sure a current address is chosen and opens
     * ChoosePharmacy. With none, it asks for location permission and opens MapsActivity if
     * granted. Network errors and non-success responses end without any message.
     */
    public void AddItemsToCart() {
        try {
            ArrayList<OrderItemEntity> cartItems = new ArrayList<>();
            ArrayList<OrderItemEntity> medicines = mainActivity.getAllMedicines(getActivity(), activityGuid);
            for (int i = 0; i < medicines.size(); i++) {
                OrderItemEntity cartItem = new OrderItemEntity();
                cartItem.Id = "0";
                cartItem.ProductId = medicines.get(i).Id;
                if (StringUtils.isBlank(medicines.get(i).Quantity)) {
                    cartItem.Quantity = "1";
                } else {
                    cartItem.Quantity = medicines.get(i).Quantity;
                }
                cartItem.ShoppingCartTypeId = "1";
                cartItems.add(cartItem);
            }
            CartItemModel cartItemModel = new CartItemModel();
            cartItemModel.CustomerId = userKeyDetails.getUserid();
            cartItemModel.StoreId = "1";
            cartItemModel.OrderItems = cartItems;
            String json = gson.toJson(cartItemModel);

            Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "AddToCart")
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
                        public void onNext(JSONObject responseBody) {
                            if (responseBody != null) {
                                try {
                                    // A response without Status throws here, and the catch ends
                                    // the refill without a message.
                                    CommonModel commonModel = gson.fromJson(responseBody.toString(), CommonModel.class);
                                    if (commonModel.Status.equalsIgnoreCase("Success")) {
                                        mainActivity.appsFlyerEvents(getActivity(), getResources().getString(R.string.event_refill_order_inOrderDetails));
                                        ArrayList<AddAdressEntity> allAddress = mainActivity.getAllAddress(getActivity());
                                        if (allAddress.size() > 0) {
                                            // A stored value of "gps", which is also the default
                                            // when unset, is replaced with the first saved address
                                            // id.
                                            if (app_preference.getString("CurrentAddId", "gps").equalsIgnoreCase("gps")) {
                                                SharedPreferences.Editor editor = app_preference.edit();
                                                editor.putString("CurrentAddId", allAddress.get(0).AddressId);
                                                editor.commit();
                                            }
                                            Intent intent = new Intent(getActivity(), ChoosePharmacy.class);
                                            navigateToPharmacyOnRefillOrder(intent);
                                        } else {
                                            // The anonymous helper is kept in pickMediaActivity so
                                            // that onRequestPermissionsResult can forward the
                                            // permission answer to it.
                                            pickMediaActivity = new PickMediaActivity() {
                                                @Override
                                                public void allPermissionsGranted(Activity activity, boolean granted) {
                                                    if (granted) {
                                                        Intent intent = new Intent(OrderDetailsFragment.this.getActivity(), MapsActivity.class);
                                                        intent.putExtra(activity.getResources().getString(R.string.previousScreen),
                                                                activity.getResources().getString(R.string.cartDetails));
                                                        OrderDetailsFragment.this.navigateToPharmacyOnRefillOrder(intent);
                                                    }
                                                }
                                            };
                                            pickMediaActivity.checkPermission(getActivity(), AppConstant.PERMISSIONS_GPS, getString(R.string.GPSNeverAskAgain));
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        isActive = false;
    }

    /**
     * Forwards the permission result to this fragment's helper and to the static helper on
     * MedicineMainActivity. Each call sits in its own try, so a null helper in one does not stop
     * the other.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            pickMediaActivity.activityPermissionsResult(getActivity(),
                    requestCode, permissions, grantResults);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            MedicineMainActivity.pickMediaActivity.activityPermissionsResult(getActivity(),
                    requestCode, permissions, grantResults);
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * Marks the order complete on the server. onPreExecute builds the JSON on the main thread.
     * doInBackground posts it to the "orders" endpoint with 15-second timeouts and returns the
     * body for HTTP 200, an empty string for other codes, or the exception message. onPostExecute
     * treats any result containing "Success" as done: it stores status 70 and shows the completed
     * layout. A null result, from an exception without a message, ends in the empty catch and
     * changes nothing.
     */
    public class OrederComplete extends AsyncTask<String, String, String> {
        String json;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Hashtable rejects null values, which is why DeliveryFee is put only when non-blank.
            // Any other null value here throws NullPointerException out of onPreExecute.
            Hashtable<String, Object> data = new Hashtable<String, Object>();

            data.put("customerid", userKeyDetails.getUserid());
            data.put("PasswordSalt", userKeyDetails.getPasswordSalt());
            data.put("ActivityId", activityGuid);
            data.put("OrderId", activityGuid);
            data.put("ActivityType", "OrderActivity");
            data.put("OrderStatus", "Complete");
            data.put("LoginType", loginType);
            if (!StringUtils.isBlank(activityEntity.DeliveryFee)) {
                data.put("DeliveryFee", activityEntity.DeliveryFee);
            }
            data.put("DeviceUniqueId", userKeyDetails.getDeviceuniqueid());
            data.put("APIFor", "UpdateOrder");
            data.put("HasPrescription", activityEntity.HasPrescription);

            json = new GsonBuilder().disableHtmlEscaping().create().toJson(data);

        }

        @Override
        protected String doInBackground(String... params) {
            URL url;
            String response = "";
            HttpURLConnection conn = null;
            try {
                url = new URL(MedicineMainActivity.TEST_API + "orders");

                conn = (HttpURLConnection) url
                        .openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                try {
                    writer.write(json);

                    writer.flush();
                } finally {
                    writer.close();
                }
                os.close();
                // Reading the response code waits for the server's reply to the request written
                // above.
                int responseCode = conn.getResponseCode();

                // Codes other than 200 leave response empty, which onPostExecute does not count as
                // success.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    BufferedReader br = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));
                    while ((line = br.readLine()) != null) {
                        response += line;
                    }
                    br.close();
                }

            } catch (Exception e) {
                response = e.getMessage();

                Log.d("SignIn", "Error: " + e.getMessage());
            } finally {
                if (conn != null)
                    conn.disconnect();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (result.contains("Success")) {
                    // 70 is the id setStatusLog maps to the Complete step.
                    dbHelper.addStatusToActivityDetailsDb(activityGuid, 70);
                    // Unlike updateStatus, which hides completeLayout, this path shows it.
                    completeLayout.setVisibility(View.VISIBLE);

                    cancelOrderLayout.setVisibility(View.INVISIBLE);
                    refilButtonLayout.setVisibility(View.VISIBLE);
                    card_progressLayout.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    statusBarLayout.setVisibility(View.GONE);
                    progressBarLayout.setVisibility(View.VISIBLE);
                    card_progressLayout.setVisibility(View.VISIBLE);
                    try {

                        Fragment chatFragment = ((OrderDetailsConsumer) getActivity())
                                .getChatFragment();
                        if (chatFragment instanceof ChatFragment1)
                            ((ChatFragment1) chatFragment).hideChatTypeLayout(getActivity());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Posts the rating and comment to the "feedback" endpoint. The constructor builds the JSON on
     * the calling thread. doInBackground sends it and, unless the request threw, sets
     * "Rated_<guid>" in preferences whatever the HTTP status. That flag stops
     * RecreateFromExistingData from prompting again for this order. Hashtable rejects nulls, so a
     * null comment throws in the constructor.
     */
    public class SendRatingToBackend extends AsyncTask {
        String json;

        public SendRatingToBackend(int rating, String comment) {

            Hashtable<String, Object> params = new Hashtable<String, Object>();

            params.put("customerid", userKeyDetails.getUserid());
            params.put("PasswordSalt", userKeyDetails.getPasswordSalt());
            params.put("ActivityId", activityGuid);
            params.put("ActivityType", "OrderActivity");
            params.put("Comment", comment);
            params.put("Rating", rating);
            params.put("LoginType", loginType);
            params.put("DeviceUniqueId", userKeyDetails.getDeviceuniqueid());

            json = new GsonBuilder().disableHtmlEscaping().create().toJson(params);

        }


        @Override
        protected Object doInBackground(Object[] params) {
            URL url;
            String response = "";
            HttpURLConnection conn = null;
            try {
                url = new URL(MedicineMainActivity.TEST_API + "feedback");

                conn = (HttpURLConnection) url
                        .openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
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
                    BufferedReader br = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));
                    while ((line = br.readLine()) != null) {
                        response += line;
                    }
                    br.close();
                }

            } catch (Exception e) {
                // On an exception the method returns before the rated flag is written, so the
                // prompt can appear again.
                response = e.getMessage();

                Log.d("SignIn", "Error: " + e.getMessage());
                return response;
            } finally {
                if (conn != null)
                    conn.disconnect();
            }

            try {
                SharedPreferences.Editor edit = app_preference
                        .edit();
                edit.putBoolean("Rated_" + activityGuid, true);
                edit.commit();
            } catch (Exception e) {
            }

            return response;
        }

        protected void onPostExecute(String result) {
            try {
                SharedPreferences.Editor edit = app_preference
                        .edit();
                edit.putBoolean("Rated_" + activityGuid, true);
                edit.commit();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Downloads the order's picture and shows it. The constructor stores the picture id in the
     * fragment's fileToDownload, and onPreExecute builds the request from it. doInBackground sends
     * it with PUT to the "picture" endpoint and returns the body for HTTP 200, else an empty
     * string. onPostExecute decodes the first picture's base64, saves it as <PictureId>.jpg,
     * records the attachment in the database and opens the viewer on the saved file.
     */
    public class DownloadFileOperation extends AsyncTask<String, String, String> {
        String json;
        StringBuilder s;
        boolean isActivityDownload = false;

        public DownloadFileOperation(String lPictureId, boolean isActivity) {
            fileToDownload = lPictureId;
            isActivityDownload = isActivity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            FileDownloadRequest fileDownloadRequest = new FileDownloadRequest();

            fileDownloadRequest.CustomerId = userKeyDetails.getUserid();
            fileDownloadRequest.PasswordSalt = userKeyDetails.getPasswordSalt();
            fileDownloadRequest.PictureId = fileToDownload;

            fileDownloadRequest.LoginType = loginType;
            gson = new GsonBuilder().disableHtmlEscaping().create();
            json = gson.toJson(fileDownloadRequest);
        }

        @Override
        protected String doInBackground(String... params) {
            URL url;

            StringBuffer responseBuffer = new StringBuffer(0);
            String responseText = "";
            HttpURLConnection conn = null;

            try {

                url = new URL(MedicineMainActivity.TEST_API + "picture");
                conn = (HttpURLConnection) url.openConnection();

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

                    String line1;
                    BufferedReader br = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));
                    while ((line1 = br.readLine()) != null) {
                        responseBuffer.append(line1);
                    }
                    br.close();

                    responseText = String.valueOf(responseBuffer);


                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (conn != null)
                    conn.disconnect();
            }
            return responseText;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Gson returns null for an empty result, and an empty Pictures list throws on
                // get(0). Both cases end in the catch with nothing shown.
                OrderResponseEntity orderResponseEntity = gson
                        .fromJson(result, OrderResponseEntity.class);
                ArrayList<PictureEntity> pictures = orderResponseEntity.Pictures;

                PictureEntity picture = new PictureEntity();
                picture.PictureBinary = pictures.get(0).PictureBinary;
                picture.PictureId = pictures.get(0).PictureId;
                picture.SeoFilename = pictures.get(0).SeoFilename;

                // The order takes the server's file name only when it had none, and is saved back
                // to the database in that case.
                if (activityEntity.ImageName == null || activityEntity.ImageName.equalsIgnoreCase("")) {
                    activityEntity.ImageName = pictures.get(0).SeoFilename;
                    mainActivity.saveOrderActivityToDb(getActivity(), activityEntity);
                }
                if (picture.PictureBinary != null) {
                    String imageBase64 = picture.PictureBinary;
                    // Removes one double quote at the start and one at the end, so "\"xyz\""
                    // becomes xyz before decoding.
                    imageBase64 = imageBase64.replaceAll("^\"|\"$", "");
                    // Reset first so that, if decoding here fails, the previous picture's bytes
                    // are not left in place.
                    getByteArray = null;

                    getByteArray = Base64.decode(imageBase64, Base64.DEFAULT);
                }

                if (getByteArray != null) {
                    prescriptionDetailsText.setText(presDetails);
                    // SaveImageoDirectory sets localFilePath, which the attachment record below
                    // uses, so it has to run first.
                    SaveImageoDirectory(getByteArray, activityEntity.PictureId);
                    prescriptionHideText.setText(activityEntity.PictureId + ".jpg");
                    AttatchmentsEntity attatchmentsEntity = new AttatchmentsEntity();
                    attatchmentsEntity.AttatchmentsName = activityEntity.PictureId + ".jpg";
                    attatchmentsEntity.ActivityGuid = activityGuid;
                    attatchmentsEntity.FilePath = localFilePath;
                    attatchmentsEntity.PictureId = activityEntity.PictureId;
                    mainActivity.addAttatchmentsToDB(getActivity(), attatchmentsEntity);
                    // Same path SaveImageoDirectory wrote to. The viewer opens only when the file
                    // exists there.
                    String newPath = Environment.getExternalStorageDirectory()
                            .toString()
                            + "/MoCahet/MoCahet Images/"
                            + activityEntity.PictureId + ".jpg";
                    File file = new File(newPath);
                    if (file.exists()) {
                        // The viewer reads a JSON list of pictures, so the saved file goes in as one.
                        HealthRecordImageEntity savedPicture = new HealthRecordImageEntity();
                        savedPicture.PictureUrl = Uri.fromFile(file).toString();
                        showDownloadedImageFile(gson.toJson(Collections.singletonList(savedPicture)));
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError oom) {
                oom.printStackTrace();
            }
        }
    }

}
