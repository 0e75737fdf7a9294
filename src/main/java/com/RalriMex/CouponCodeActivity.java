/*
 * Shows the discount coupons a customer can use on the current order, and applies one that the
 * user picks or types. onCreate reads the order context from the Intent and the stored location
 * from SharedPreferences. When online, loadDiscounts fetches coupons over Rx networking and lists
 * those that carry a code. The apply button sends the typed code to ApplyDiscountCoupon and, on
 * success, hands the server JSON back to the caller with result code 200. A second path runs on
 * AsyncTasks: GetAllVoucher fetches the customer's coupons, keeps those that match the order's
 * store and that calculateCoupon finds eligible, and shows them through CouponCodeAdapter, whose
 * buttons start the ApplyCoupon task that opens OrderConfirmation. Both paths share the progress
 * dialog, gson, CouponList, OrderTotal and the parsed orderEntity, and the Rx subscriptions are
 * collected in disposables so onDestroy can drop them.
 */
package com.RalriMex;

import Utils.PinCodeBasedVendorListRequest;

import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.adapter.PromoCodeListAdapter;
import com.RalriMex.model.ActivityEntity;
import com.RalriMex.model.ApplyCouponModel;
import com.RalriMex.model.CouponCodeEntity;
import com.RalriMex.model.CouponRequestEntity;
import com.RalriMex.model.MedicinePriceDetails;
import com.RalriMex.model.OrderEntity;
import com.RalriMex.model.OrderItemEntity;
import com.RalriMex.model.UserKeyDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.rx2androidnetworking.Rx2AndroidNetworking;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.zip.Inflater;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class CouponCodeActivity extends AppCompatActivity {
    boolean fromRefillOrder;
    EditText et_couponCode;
    /**
     * The ApplyCoupon task makes this visible and fills it with the server's message when a reply
     * says the coupon was not applied.
     */
    RobotoTextView WrongcouponMessage;
    boolean isCartDetails;
    UserKeyDetails userKeyDetails;
    RelativeLayout applylayout;
    ListView list_offers;
    String txt_prescriptionDetails;
    OrderEntity orderEntity;
    boolean IsFromUploadPresActivtiy;
    RelativeLayout offersCard;
    /**
     * Cart items for orderId, loaded in onCreate; calculateCoupon matches product, category and
     * manufacturer coupons against each entry.
     */
    ArrayList<OrderItemEntity> medicineList;
    private PromoCodeListAdapter promoCodeListAdapter;
    private ProgressDialog progressDialog;
    /**
     * Holds every Rx network subscription so that onDestroy can dispose all of them in one call.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    String patientName;
    /**
     * Filled by loadDiscounts with the coupons that have a non-blank code, and replaced outright
     * by the list that GetAllVoucher receives.
     */
    ArrayList<CouponCodeEntity> CouponList;
    /**
     * Parsed from the OrderTotalvalue extra and left null, not zero, when that extra is blank;
     * calculateCoupon compares it against coupon and order minimums.
     */
    BigDecimal OrderTotal;
    /**
     * The boolean
     * Is refill order
     */
    boolean getIsRefillOrder;
    /**
     * The boolean
     * Is order conformation
     */
    boolean getIsOrderConformation;
    /**
     * Both stay 0.0 when no location is stored in preferences; GetAllVoucher sends both in its
     * request.
     */
    double Latitude;
    double Longitude;
    /**
     * Order identifiers taken from the intent; orderId also selects which cart medicines are
     * loaded, and it is passed on to OrderConfirmation.
     */
    String OrderNumber = null;
    String previousOrderId = null;
    String orderId = null;
    String ownerName = null;
    String ownerGuid = null;
    /**
     * Built by GetAllVoucher over the coupons that pass its pharmacy and eligibility filters.
     */
    CouponCodeAdapter couponCodeAdapter;
    String prescriptionId = null;
    /**
     * The String
     * Json
     */
    String activityJson = null;
    /**
     * The String
     * Json
     */
    String vendorJson = null;
    /**
     * The String
     * Filepath
     */
    String filepath = null;
    /**
     * The String
     * Login type
     */
    String loginType;
    /**
     * The String
     * Medicine Quantity
     */
    String medicineQuantity = null;
    /**
     * Activity entity
     */
    ActivityEntity vendorEntity;
    public final static String MyPREFERENCES = null;
    SharedPreferences app_preference = null;
    /**
     * Created in onCreate; it parses the order and vendor extras and serialises the ApplyCoupon
     * method's request body.
     */
    Gson gson;
    String doctorName;
    boolean isPrescriptive;
    boolean ShowPharmacyList;
    /**
     * The Main activity
     */
    MedicineMainActivity mainActivity;
    RelativeLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.couponcode_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar has run, so the
        // calls that follow depend on this order.
        getSupportActionBar().setElevation(0);
        Drawable backicon = getResources().getDrawable(R.drawable.vector_back_white_icon);
        getSupportActionBar().setHomeAsUpIndicator(backicon);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.your_Offers));

        // mainActivity serves here only as a helper object: it supplies the stored user token used
        // by every request and the cart medicines for this order.
        mainActivity = new MedicineMainActivity();
        userKeyDetails = mainActivity.getTokenFromDb(CouponCodeActivity.this);

        list_offers = findViewById(R.id.listView_offers);
        WrongcouponMessage = findViewById(R.id.WrongcouponMessage);
        et_couponCode = findViewById(R.id.et_couponCode);
        applylayout = findViewById(R.id.applylayout);
        offersCard = findViewById(R.id.offersCard);
        CouponList = new ArrayList<>();
        // Latitude and longitude are stored as strings, and each must parse as a double, because
        // Double.valueOf throws on any other text and nothing here catches that.
        app_preference = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
        progressDialog = new ProgressDialog(CouponCodeActivity.this);
        progressDialog.setMessage("Loading coupon codes..");
        String lat = app_preference.getString("Latitude", null);
        if (lat != null) {
            Latitude = Double.valueOf(lat);
        }
        String longi = app_preference.getString("Longitude", null);
        if (longi != null) {
            Longitude = Double.valueOf(longi);
        }
        Intent intent = getIntent();
        // A blank or missing total leaves OrderTotal null, while non-numeric text would make the
        // BigDecimal constructor throw.
        String orderTotalValue = intent.getStringExtra("OrderTotalvalue");
        if (!StringUtils.isBlank(orderTotalValue)) {
            OrderTotal = new BigDecimal(orderTotalValue);
        }
        loginType = intent.getStringExtra("LoginType");
        isCartDetails = intent.getBooleanExtra("isCartDetails", false);
        prescriptionId = intent.getStringExtra("PrescriptionId");
        orderId = intent.getStringExtra("OrderId");
        activityJson = intent.getStringExtra(getString(R.string.activityJson));
        vendorJson = intent.getStringExtra("vendorJson");
        getIsRefillOrder = intent.getBooleanExtra("IsRefillOrder", false);
        getIsOrderConformation = intent.getBooleanExtra("IsOrderConformation", false);
        fromRefillOrder = intent.getBooleanExtra("fromRefillOrder", false);
        isPrescriptive = intent.getBooleanExtra("isPrescriptive", false);
        ownerGuid = intent.getStringExtra("ownerGuid");
        ownerName = intent.getStringExtra("ownerName");
        previousOrderId = intent.getStringExtra("OldOrderId");
        OrderNumber = intent.getStringExtra("OrderNumber");
        filepath = intent.getStringExtra("FilePath");
        IsFromUploadPresActivtiy = intent.getBooleanExtra("IsFromUploadPresActivtiy", false);
        medicineQuantity = intent.getStringExtra("medicineQuantity");
        txt_prescriptionDetails = intent.getStringExtra("PrescriptionDetails");
        ownerName = intent.getStringExtra("ownerName");
        doctorName = intent.getStringExtra("doctorName");
        patientName = intent.getStringExtra("patientName");
        ShowPharmacyList = intent.getBooleanExtra("ShowPharmacyList", false);
        gson = new Gson();

        // Gson returns null for a null JSON string, so a missing activityJson or vendorJson extra
        // leaves orderEntity or vendorEntity null; calculateCoupon and GetAllVoucher both read
        // fields of orderEntity.
        orderEntity = gson.fromJson(activityJson, OrderEntity.class);
        vendorEntity = gson.fromJson(vendorJson, ActivityEntity.class);
        // This call must come after orderId is read from the intent, because the items it returns
        // are what the product-based coupons are checked against.
        medicineList = mainActivity.getAllMedicines(getApplicationContext(), orderId);

        // Coupons are requested only when a connection exists; otherwise the screen stays without
        // offers and a toast is the only feedback.
        if (MedicineMainActivity.isInternetConnected(getApplicationContext())) {
            loadDiscounts();
        } else {
            Toast.makeText(CouponCodeActivity.this, "Check internet connection", Toast.LENGTH_SHORT).show();
        }

        applylayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means a code made only of spaces counts as empty and is rejected with a
                // toast instead of being sent.
                String coupon = et_couponCode.getText().toString().trim();
                if (coupon.length() > 0) {
                    ApplyCoupon(coupon);
                } else {
                    Toast.makeText(getApplicationContext(), R.string.PlzenterCouponCode, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Clearing disposes any pending network call before the activity goes, so its onNext and
        // onError never run against dead views; dismissing the dialog keeps its window from
        // outliving the activity.
        disposables.clear();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Posts CustomerId and CouponCode to ApplyDiscountCoupon and handles the single JSON reply. A
     * reply whose Status is Success, in any letter case, ends the activity with the reply as
     * CouponCodeData and the code as couponCodeName; any other status shows the server's
     * Response.Message. Parse errors and network failures show a generic toast. The ApplyCoupon
     * task class below has the same name, and the adapter's new ApplyCoupon(...) creates that
     * task, not a call to this method.
     */
    public void ApplyCoupon(String coupon) {
        try {
            progressDialog.setMessage("Applying coupon..");
            progressDialog.show();
            // Hashtable rejects null values, so a null user id makes put throw
            // NullPointerException, which the outer catch only logs.
            Hashtable<String, String> hashtable = new Hashtable<>();
            hashtable.put("CustomerId", userKeyDetails.getUserid());
            hashtable.put("CouponCode", coupon);
            String orderJson = gson.toJson(hashtable);
            // The request runs on the io scheduler and the reply is observed on the main thread,
            // because the handlers below touch the dialog, toasts and activity result.
            Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "ApplyDiscountCoupon")
                    .addJSONObjectBody(new JSONObject(orderJson))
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
                            // Registering the subscription lets onDestroy dispose this call.
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(JSONObject jsonObjects) {
                            if (jsonObjects != null) {
                                try {
                                    Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                                    if (!StringUtils.isBlank(jsonObjects.toString())) {
                                        ApplyCouponModel applyCouponModel = gson.fromJson(jsonObjects.toString(), ApplyCouponModel.class);
                                        // A reply without Status throws here and lands in the
                                        // catch, which shows the generic error toast.
                                        if (applyCouponModel.Status.equalsIgnoreCase("Success")) {
                                            Toast.makeText(CouponCodeActivity.this, "Coupon code Applied", Toast.LENGTH_SHORT).show();
                                            if (progressDialog != null) {
                                                progressDialog.dismiss();
                                            }
                                            Intent intent = new Intent();
                                            intent.putExtra("CouponCodeData", jsonObjects.toString());
                                            intent.putExtra("couponCodeName", coupon);
                                            // The result code is the literal 200, not RESULT_OK,
                                            // and the raw reply JSON is passed back unchanged.
                                            setResult(200, intent);
                                            finish();
                                        } else {
                                            if (progressDialog != null) {
                                                progressDialog.dismiss();
                                            }
                                            // The empty-string prefix turns a null Message into
                                            // the text "null" instead of throwing; a missing
                                            // Response still throws and reaches the catch.
                                            Toast.makeText(CouponCodeActivity.this, "" + applyCouponModel.Response.Message, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    Toast.makeText(CouponCodeActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            String msg = e.getMessage();
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            // Network and HTTP failures end here; the dialog closes and only a
                            // generic message is shown.
                            Toast.makeText(CouponCodeActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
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
     * Posts the customer id with LastUpdatedTimeTicks set to 0 to GetDiscounts, appends every
     * returned discount with a non-blank CouponCode to CouponList, and shows them through
     * PromoCodeListAdapter. The offers list and card are hidden when nothing is kept, and every
     * failure only closes the dialog, with no message to the user.
     */
    private void loadDiscounts() {
        try {
            // The dialog still carries the loading message set in onCreate; the ApplyCoupon method
            // changes it later.
            progressDialog.show();
            Hashtable<String, Object> hashtable = new Hashtable<>();
            hashtable.put("CustomerId", userKeyDetails.getUserid());
            hashtable.put("LastUpdatedTimeTicks", 0);
            String orderJson = gson.toJson(hashtable);
            Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "GetDiscounts")
                    .addJSONObjectBody(new JSONObject(orderJson))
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
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(JSONObject jsonObject) {
                            if (jsonObject != null) {
                                try {
                                    // A separate Gson with HTML escaping disabled parses the
                                    // reply, so the shared gson field is left unchanged.
                                    Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                                    if (!StringUtils.isBlank(jsonObject.toString())) {
                                        CouponCodeEntity couponCodeEntity = gson.fromJson(jsonObject.toString(), CouponCodeEntity.class);
                                        // A reply without Response or Discounts throws here; the
                                        // catch only closes the dialog.
                                        for (int i = 0; i < couponCodeEntity.Response.Discounts.size(); i++) {
                                            // Discounts with a blank code are skipped; for
                                            // example, from three discounts where one has an empty
                                            // CouponCode, two are added.
                                            if (!StringUtils.isBlank(couponCodeEntity.Response.Discounts.get(i).CouponCode)) {
                                                CouponList.add(couponCodeEntity.Response.Discounts.get(i));
                                            }
                                        }
                                        if (CouponList.size() > 0) {
                                            promoCodeListAdapter = new PromoCodeListAdapter(CouponCodeActivity.this, CouponList, true);
                                            list_offers.setAdapter(promoCodeListAdapter);
                                            list_offers.setVisibility(View.VISIBLE);
                                            offersCard.setVisibility(View.VISIBLE);
                                        } else {
                                            list_offers.setVisibility(View.GONE);
                                            offersCard.setVisibility(View.GONE);
                                        }

                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }
                                    } else {
                                        // A blank reply hides the list but leaves the visibility
                                        // of offersCard as it was.
                                        list_offers.setVisibility(View.GONE);
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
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
                            // Unlike the ApplyCoupon method, a failure here only closes the
                            // dialog, and the user sees no error text.
                            String msg = e.getMessage();
                            if (progressDialog != null) {
                                progressDialog.dismiss();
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


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The Up arrow takes the same path as the system back key.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Checks whether the coupon applies to the current order
     *
     * @param couponCode the coupon Code
     * @return boolean
     */
    private boolean calculateCoupon(CouponCodeEntity couponCode) {
        // The result starts false and is set only by the branch for the coupon's DiscountTypeId,
        // so types other than 1, 2, 5, 6, 25 and 30 are never eligible. Any exception, such as
        // from a null OrderTotal or orderEntity or a non-numeric amount, is logged, and the value
        // found so far is returned.
        boolean IsApplied = false;
        try {
            String discountDetails = couponCode.DiscountDetails;
            if (couponCode.DiscountTypeId == 1) {

                // Order-total coupons apply when no minimum is set, when the total is zero or
                // less, or when the total is strictly above the minimum. With MinOrderTotal "500",
                // a total of 600 qualifies but exactly 500 does not. A blank minimum
                // short-circuits before OrderTotal is read.
                if (StringUtils.isBlank(couponCode.MinOrderTotal) || (OrderTotal.compareTo(BigDecimal.ZERO) <= 0 || OrderTotal.compareTo((new BigDecimal(couponCode.MinOrderTotal))) > 0)) {
                    IsApplied = true;
                }

            } else if (couponCode.DiscountTypeId == 6 || couponCode.DiscountTypeId == 5 || couponCode.DiscountTypeId == 2) {

                // Types 2, 5 and 6 qualify when at least one cart item matches. The loop continues
                // after a match, so if a later item throws, the catch still returns true because
                // the flag was already set.
                for (int i = 0; i < medicineList.size(); i++) {
                    CouponRequestEntity Item = new CouponRequestEntity();
                    Item.ProductId = medicineList.get(i).Id;
                    if (checkIfCouponIsApplied(couponCode, medicineList.get(i))) {
                        IsApplied = true;
                    }
                }
            } else if (couponCode.DiscountTypeId == 25) {

                // With a positive order minimum, a delivery-fee coupon qualifies when the total is
                // zero or less, or when a delivery fee value is present and the total is at or
                // below the minimum. With MinOrder "300" and a DeliveryFee present, totals of 250
                // and 300 qualify and 350 does not.
                if (!StringUtils.isBlank(orderEntity.MinOrder) && Double.valueOf(orderEntity.MinOrder) > 0) {
                    if (OrderTotal.compareTo(BigDecimal.ZERO) <= 0 || (!StringUtils.isBlank(orderEntity.DeliveryFee) && OrderTotal.compareTo(new BigDecimal(orderEntity.MinOrder)) <= 0)) {
                        IsApplied = true;
                    }

                } else {
                    // Without a positive order minimum, the coupon qualifies only when a delivery
                    // fee above zero is set.
                    if (!StringUtils.isBlank(orderEntity.DeliveryFee) && Double.valueOf(orderEntity.DeliveryFee) > 0) {
                        IsApplied = true;
                    }
                }

            } else if (couponCode.DiscountTypeId == 30) {
                // Service-charge coupons need a ServiceCharge above zero on the order.
                if (!StringUtils.isBlank(orderEntity.ServiceCharge) && Double.valueOf(orderEntity.ServiceCharge) > 0) {
                    IsApplied = true;
                }
            }
            return IsApplied;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return IsApplied;
    }

    /**
     * Tells whether one cart item falls under a coupon by product id, category or manufacturer; a
     * single match of any kind is enough. The item's CategoryId and ManufacturerId fields hold
     * JSON arrays that are parsed into MedicinePriceDetails lists, and every id comparison ignores
     * letter case. An empty coupon list skips its check, so a coupon whose three lists are all
     * empty never matches.
     */
    private boolean checkIfCouponIsApplied(CouponCodeEntity couponEntity, OrderItemEntity CartData) {
        Gson gson = new Gson();
        Type listType = new TypeToken<List<MedicinePriceDetails>>() {
        }.getType();

        // Gson returns null for a null string, so an item without category or manufacturer JSON
        // throws NullPointerException at size() once the coupon has that kind of list;
        // calculateCoupon's catch absorbs it.
        ArrayList<MedicinePriceDetails> Categorylist = gson.fromJson(CartData.CategoryId, listType);
        ArrayList<MedicinePriceDetails> ManafactureList = gson.fromJson(CartData.ManufacturerId, listType);

        boolean IsApplied1 = false, IsApplied2 = false, IsApplied3 = false;
        if (couponEntity.ProductList.size() > 0) {
            for (int j = 0; j < couponEntity.ProductList.size(); j++) {
                CouponCodeEntity.ProductID product = couponEntity.ProductList.get(j);

                if (CartData.Id.equalsIgnoreCase(product.ProductId)) {
                    IsApplied1 = true;
                    break;
                }
            }
        }
        if (couponEntity.CategoryList.size() > 0) {
            // The break leaves only the inner loop, so the item's remaining categories are still
            // scanned; once set, the flag stays true.
            for (int j = 0; j < Categorylist.size(); j++) {
                for (int k = 0; k < couponEntity.CategoryList.size(); k++) {
                    CouponCodeEntity.CategoryID category = couponEntity.CategoryList.get(k);
                    if (Categorylist.get(j).CategoryId != null && Categorylist.get(j).CategoryId.equalsIgnoreCase(category.CategoryId)) {
                        IsApplied2 = true;
                        break;
                    }
                }
            }
        }
        if (couponEntity.ManufacturerList.size() > 0) {
            // Manufacturers are matched the same way as categories, and the break again ends only
            // the inner loop.
            for (int j = 0; j < ManafactureList.size(); j++) {
                for (int k = 0; k < couponEntity.ManufacturerList.size(); k++) {
                    CouponCodeEntity.ManufactureId manufactureId = couponEntity.ManufacturerList.get(k);
                    if (ManafactureList.get(j).ManufacturerId != null && ManafactureList.get(j).ManufacturerId.equalsIgnoreCase(manufactureId.ManufacturerId)) {
                        IsApplied3 = true;
                        break;
                    }
                }
            }
        }

        if (IsApplied1 == true || IsApplied2 == true || IsApplied3 == true) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Converts a UTC server timestamp into a short date in the device's zone, as dd MMM or, with
     * isYearRequired, dd MMM yyyy. It first tries the pattern with milliseconds and falls back to
     * the one without. A null, "null" or unparseable string leaves milliseconds at 0, so the
     * result is the epoch date shown in the local zone instead of an error.
     */
    public String getLocalTime(String dataString, boolean isYearRequired) {
        SimpleDateFormat formatterSys = null;
        long milliseconds = 0;
        Date date;
        try {
            formatterSys = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH);
            formatterSys.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The literal text "null" is treated the same as a missing value.
            if (dataString != null && !dataString.equalsIgnoreCase("null")) {
                date = formatterSys.parse(dataString);
                milliseconds = date.getTime();
            }
        } catch (Exception ex) {
            // Fall back to the format without milliseconds
            try {
                formatterSys = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
                formatterSys.setTimeZone(TimeZone.getTimeZone("UTC"));
                if (dataString != null && !dataString.equalsIgnoreCase("null")) {
                    date = formatterSys.parse(dataString);
                    milliseconds = date.getTime();
                }
            } catch (Exception ignored) {
            }
        }

        String dateFormat = "dd MMM";
        if (isYearRequired) {
            dateFormat = "dd MMM yyyy";
        }

        // The calendar uses the device's default zone, so the same UTC instant can show as a
        // different day on devices in other zones.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(TimeZone.getDefault().getID()), Locale.getDefault());
        calendar.setTimeInMillis(milliseconds);
        // android.text.format.DateFormat formats the Calendar directly with the chosen pattern.
        CharSequence dateAndTime = DateFormat.format(dateFormat, calendar);
        return dateAndTime.toString();
    }

    /**
     * Applies a coupon code on the server
     */
    public class ApplyCoupon extends AsyncTask<Void, Void, String> {
        /**
         * Request body, built in onPreExecute on the UI thread and sent in doInBackground.
         */
        String json;
        String coupon;
        ProgressDialog pdialogue;

        public ApplyCoupon(String couponCode) {
            coupon = couponCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so it blocks the screen until onPostExecute
            // dismisses it.
            pdialogue = ProgressDialog.show(CouponCodeActivity.this, null, CouponCodeActivity.this.getResources().getString(R.string.Applying));
            pdialogue.setCancelable(false);
            //AppsFlyer events
            mainActivity.appsFlyerEvents(CouponCodeActivity.this, CouponCodeActivity.this.getResources().getString(R.string.event_apply_discount));
            CouponRequestEntity couponRequestEntity = new
                    CouponRequestEntity();
            couponRequestEntity.CouponCode = coupon;
            couponRequestEntity.CustomerId = userKeyDetails.getUserid();
            couponRequestEntity.PasswordSalt = userKeyDetails.getPasswordSalt();
            couponRequestEntity.LoginType = loginType;
            // String.valueOf sends the text "null" when OrderTotal was never set.
            couponRequestEntity.OrderTotal = String.valueOf(OrderTotal);
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            json = gson.toJson(couponRequestEntity);
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Posts the JSON to the Discount endpoint with 15-second connect and read timeouts.
            // Only an HTTP 200 body is read; any other status, or any exception, returns an empty
            // string, which onPostExecute ignores.
            String response = "";
            try {
                URL url = new URL(MedicineMainActivity.TEST_API + "Discount");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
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
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while ((line = br.readLine()) != null) {
                        // readLine strips line breaks, so the body is joined into one line, which
                        // JSON parsing does not need.
                        response += line;
                    }
                    br.close();
                }
                conn.disconnect();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // The dialog is dismissed first so it closes on every outcome. A reply with IsApplied
            // true opens OrderConfirmation with the same order extras this activity received plus
            // the reply as CouponJson; otherwise the server's Message goes into
            // WrongcouponMessage. An empty reply changes nothing on screen, and parse errors are
            // only logged.
            try {
                pdialogue.dismiss();
                Gson gson = new Gson();
                if (response != null && !response.equalsIgnoreCase("")) {
                    ArrayList<CouponCodeEntity> couponCodeEntities = new ArrayList<>();
                    CouponCodeEntity couponCode = gson.fromJson(response, CouponCodeEntity.class);
                    if (couponCode.IsApplied == true) {
                        Intent intent = new Intent(CouponCodeActivity.this, OrderConfirmation.class);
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
                        intent.putExtra("CouponJson", response);
                        // get the transition bundle
                        Bundle transitionBundle = ActivityOptions.makeCustomAnimation(CouponCodeActivity.this, R.anim.next_swipe2, R.anim.next_swipe1).toBundle();
                        startActivity(intent, transitionBundle);
                    } else {
                        WrongcouponMessage.setVisibility(View.VISIBLE);
                        WrongcouponMessage.setText(couponCode.Message);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Fetches the customer's coupons from Discount/GetCustomerCoupons and shows those that fit
     * this order. The request carries the user id, password salt, login type and stored
     * coordinates. The reply's Discounts replace CouponList, and a coupon is kept when its
     * pharmacy check passes and calculateCoupon accepts it.
     */
    private class GetAllVoucher extends AsyncTask<String, String, String> {
        String json;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PinCodeBasedVendorListRequest activityRequest = new PinCodeBasedVendorListRequest();
            activityRequest.CustomerId = userKeyDetails.getUserid();
            activityRequest.PasswordSalt = userKeyDetails.getPasswordSalt();
            activityRequest.Latitude = Latitude;
            activityRequest.Longitude = Longitude;
            activityRequest.LoginType = loginType;
            // This assigns the activity-wide gson field, not a local, so later serialisation by
            // the ApplyCoupon method also uses this instance.
            gson = new GsonBuilder().disableHtmlEscaping().create();
            json = gson.toJson(activityRequest);
        }

        @Override
        protected String doInBackground(String... strings) {
            // Uses the same POST pattern as the ApplyCoupon task, plus an Accept header; a non-200
            // status or any exception yields an empty string.
            String result = "";
            URL url;
            HttpURLConnection urlConnection;
            try {
                url = new URL(MedicineMainActivity.TEST_API + "Discount/GetCustomerCoupons");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setReadTimeout(15000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(json);
                writer.flush();
                writer.close();
                os.close();

                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    while ((line = br.readLine()) != null) {
                        result += line;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Gson gson = new Gson();
            // A blank result leaves the screen untouched.
            if (!StringUtils.isBlank(result)) {
                CouponCodeEntity couponCodeEntity = gson.fromJson(result, CouponCodeEntity.class);
                // No try block surrounds this parse, so a reply missing Response or Discounts
                // throws out of this method.
                CouponList = couponCodeEntity.Response.Discounts;
                if (CouponList.size() > 0) {
                    ArrayList<CouponCodeEntity> list = new ArrayList<>();
                    for (int t = 0; t < CouponList.size(); t++) {
                        CouponCodeEntity coupon = CouponList.get(t);
                        boolean IsPharmacyApplied = false;
                        // A coupon without pharmacy restrictions fits any store; otherwise the
                        // order's StoreId must equal one of its PharmacyId values, ignoring case.
                        // For example, a coupon listing two pharmacies is kept only when StoreId
                        // matches one of them.
                        if (coupon.PharmacyList != null && coupon.PharmacyList.size() > 0) {
                            for (int i = 0; i < coupon.PharmacyList.size(); i++) {
                                CouponCodeEntity.PharcyId pharcyId = coupon.PharmacyList.get(i);

                                if (orderEntity.StoreId.equalsIgnoreCase(pharcyId.PharmacyId)) {
                                    IsPharmacyApplied = true;
                                    break;
                                }
                            }
                        } else {
                            IsPharmacyApplied = true;
                        }

                        // Because of the && operator, calculateCoupon runs only for coupons that
                        // passed the pharmacy check.
                        if (IsPharmacyApplied == true && calculateCoupon(coupon)) {
                            list.add(coupon);
                        }
                    }
                    // The adapter is set even when the filtered list is empty; only the card's
                    // visibility shows whether anything is listed.
                    couponCodeAdapter = new CouponCodeAdapter(getApplicationContext(), list);
                    list_offers.setAdapter(couponCodeAdapter);

                    if (list.size() > 0) {
                        offersCard.setVisibility(View.VISIBLE);
                    } else {
                        offersCard.setVisibility(View.GONE);
                    }

                } else {
                    offersCard.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Renders each coupon as a row with its name, a label and icon chosen by discount type, its
     * validity dates and a button titled with the code. Tapping the button starts the ApplyCoupon
     * task with that button's text.
     */
    private class CouponCodeAdapter extends BaseAdapter {
        ArrayList<CouponCodeEntity> couponList;
        CouponCodeEntity couponCodeEntity;
        Context context;
        Inflater inflater;

        public CouponCodeAdapter(Context c, ArrayList<CouponCodeEntity> couponList) {
            this.couponList = couponList;
            context = c;
        }

        @Override
        public int getCount() {
            return couponList.size();
        }

        @Override
        public Object getItem(int position) {
            return couponList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so items cannot be told apart by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The shared field is overwritten for every row but read only within this call, so
            // each row shows its own coupon.
            couponCodeEntity = couponList.get(position);

            // A new row is inflated on every call, and convertView is not reused.
            View view = getLayoutInflater().inflate(R.layout.coupon_list_row, null);

            TextView name = view.findViewById(R.id.promo_code_name);
            TextView description = view.findViewById(R.id.promo_code_desc);
            TextView periodLabel = view.findViewById(R.id.promo_period);
            TextView Applddate = view.findViewById(R.id.promo_code_date);
            ImageView imageView = view.findViewById(R.id.promo_code_image);
            final Button btnCouponCode = view.findViewById(R.id.promo_code_btn);
            btnCouponCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The code comes from the button's own label, which getView sets from
                    // CouponCode; the button is hidden when that code is blank.
                    String coupon = btnCouponCode.getText().toString().trim();
                    if (coupon.length() > 0) {
                        new ApplyCoupon(coupon).execute();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.PlzenterCouponCode, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            if (!StringUtils.isBlank(couponCodeEntity.Name)) {
                description.setText(couponCodeEntity.Name);
            } else {
                description.setVisibility(View.GONE);
            }
            // Types 1, 6, 25 and 30 get a label and icon; any other type, such as 2 or 5, keeps
            // the row layout's defaults.
            if (couponCodeEntity.DiscountTypeId == 1) {
                name.setText("OrderTotal");
                imageView.setImageResource(R.drawable.ic_order_total);
            } else if (couponCodeEntity.DiscountTypeId == 6) {
                name.setText("Manufacturers");
                imageView.setImageResource(R.drawable.ic_manufacute_image);
            } else if (couponCodeEntity.DiscountTypeId == 25) {
                name.setText("DeliveryFee");
                imageView.setImageResource(R.drawable.ic_delivery_image);
            } else if (couponCodeEntity.DiscountTypeId == 30) {
                name.setText("ServiceCharge");
                imageView.setImageResource(R.drawable.ic_service_charge);
            }

            periodLabel.setText(context.getResources().getString(R.string.promo_period));

            try {
                // Dates appear only when both are present; the start omits the year and the end
                // includes it, giving a range shaped like dd MMM - dd MMM yyyy.
                if (!StringUtils.isBlank(couponCodeEntity.EndDateUtc) && !StringUtils.isBlank(couponCodeEntity.StartDateUtc)) {
                    Applddate.setText(getLocalTime(couponCodeEntity.StartDateUtc, false) + " - " + getLocalTime(couponCodeEntity.EndDateUtc, true));
                } else {
                    Applddate.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!StringUtils.isBlank(couponCodeEntity.CouponCode)) {
                btnCouponCode.setText(couponCodeEntity.CouponCode);
            } else {
                btnCouponCode.setVisibility(View.GONE);
            }

            return view;
        }
    }
}
