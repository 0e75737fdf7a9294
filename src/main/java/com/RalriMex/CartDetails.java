package com.RalriMex;

import Operations.GetMedicineDescriptionsFromAzure;

import Utils.BookMEDSDBHelper;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.RalriMex.NewUi.MaterialDesignIconsTextView;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.NewUi.SearchAdapter;
import com.RalriMex.adapter.DataAdapter;
import com.RalriMex.model.ActivityEntity;
import com.RalriMex.model.AddAdressEntity;
import com.RalriMex.model.CartItemModel;
import com.RalriMex.model.CommonModel;
import com.RalriMex.model.MedicineDetails;
import com.RalriMex.model.MedicinePriceDetails;
import com.RalriMex.model.OrderEntity;
import com.RalriMex.model.OrderItemEntity;
import com.RalriMex.model.SearchMedicineEntity;
import com.RalriMex.model.SearchMedicineResponse;
import com.RalriMex.model.UserKeyDetails;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * The activity owns all cart state itself; MedicineMainActivity and BookMEDSDBHelper are used only
 * as helpers for storage, prices and order creation.
 */
public class CartDetails extends AppCompatActivity {
    RelativeLayout relative;
    LinearLayout headerLayout, productDetailsLayout, medicineslayout = null;
    RelativeLayout searchListLayout, footerLayout, BackLayout, locationLayout, loading_cart_layout, nocartLayout, cart_fullLayout;
    RobotoTextView total_priceToShow, grand_total_priceToShow, tv_continue, total_price, discount, tv_add_new_address;
    TextView medicine_id;
    TextView titleTextV, cart_count;
    RobotoTextView tv_list_header;
    TextView discountValue;
    String AppThemeColor = null;
    CardView total_cardViewww;
    ImageView dropDownImage, backButton, gif_imageview;
    LinearLayout relaLayScrollDynamic, new_footer_layout;
    ListView mDynamicListView, mListView;
    RelativeLayout detailFullLayout, addButtonLayout, add_item_layout, searchbar, wish_list_layout_top;
    Gson gson = null;
    LocationManager locationManager;
    /**
     * Mostly copied from intent extras in onCreate and passed on again by navigateScreen; any
     * extra the caller did not supply stays null.
     */
    String vendorJson, medicineDetailListJson, medicineJson, medicineQuantity, prescriptionId, ownerGuid, ownerName, orderId, previousOrderId, OrderNumber;
    /**
     * Scratch counter shared by every plus and minus listener on this screen; each handler
     * re-reads it from its own quantity field before changing it, so no value carries over between
     * rows.
     */
    int num = 0;
    /**
     * Pattern "#.##" prints at most two decimals and drops trailing zeros, so 12.5 prints as
     * "12.5" and 7.0 as "7".
     */
    DecimalFormat twoDForm;
    Boolean isSDPresent = false;
    Bitmap bitmap;
    MenuItem next_btn;
    boolean isGallery = false, isCamera = false, existingPrescription = false;
    String filename, imagePath;
    byte[] imageInByte = null;
    Boolean isUpload = false;
    Uri selectedImageUri, currentImageUri;
    TextView item_number;
    File directory = null;
    String localFilePath = null, imgOrient = "0";
    private static final String MyPREFERENCES = null;
    /**
     * Holds the pending search delay; the search field's watcher cancels it on every change, so
     * only the last text typed within 600 ms is searched.
     */
    private Timer timer;
    private EditText mSearchField;
    String finaltotal_price, googlePinCode, currentLocationName;
    /**
     * Copied from the most recently fetched product details in showFetchedMedicine and written as
     * JSON into the next item saved by saveMedicineLocally.
     */
    ArrayList<MedicinePriceDetails> CategoryList, ManufacturerList;
    private static int SELECT_FILE_CAMERA = 1;
    private static int SELECT_FILE_GALLERY = 2;
    private PickMediaActivity pickMediaActivity;
    String filepath = null;
    SharedPreferences app_preference = null;
    TextView colorCode;

    List<MedicineDetails> medicineDetailList;
    String activityJson;
    BookMEDSDBHelper db;
    ProgressDialog pdialogue;

    String maxDiscountStr = "";
    boolean isFromorderDetails = false;
    String searchedText;
    String refillMedName, activityGuid, refillMedType;
    boolean addVendor = false;
    /**
     * Current search results; the watcher and getItemList reset it to an empty list and the search
     * task replaces it with the parsed response.
     */
    ArrayList<SearchMedicineEntity> wordList;
    /**
     * Starts as the stored cart size from getDueOrder, is bumped on add and undo, and is
     * overwritten with the adapter's row count every time updateTotalCount runs.
     */
    int cartCount = 0;
    private TextView txtViewWishlistCount;
    boolean isRalrimexActive = true, isLocationManager = false;
    private ArrayList countries = new ArrayList();
    boolean getIsRefillOrder = false;
    JSONObject root;
    /**
     * Created with new and used only as a holder of helper methods such as storage reads, price
     * parsing and cart writes; this screen never starts it as an activity.
     */
    MedicineMainActivity mainActivity;
    String userId, userName, medcineDescription, countryName, ManufacturerName;
    Animation animation, animation_left;
    MaterialDesignIconsTextView cart;
    UserKeyDetails userKeyDetails;
    ArrayList<OrderItemEntity> medicineList;
    private Paint p = new Paint();
    boolean isLive;
    boolean ShowPharmacyList = false;
    /**
     * Copy of the last removed row, read from storage before the delete so the snackbar's UNDO can
     * save it again.
     */
    OrderItemEntity deletedItemEntity;
    /**
     * The row view whose hidden id, type and name fields the slide-out animations read once they
     * finish.
     */
    View currentCell;
    String deleted_id;

    /**
     * Stays false until onCreate checks connectivity, so nothing that tests isLive before then
     * treats the device as online.
     */
    public CartDetails() {
        super();
        isLive = false;
    }

    boolean IsFromHomeScreen = false;

    /**
     * Order inside matters: extras and the helper must be read before getDueOrder fixes orderId,
     * and the footer must be detached before any list rebuild removes it as a footer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yourcart_items);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);
        Drawable upArrow = getResources().getDrawable(R.drawable.vector_back_white_icon);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        db = new BookMEDSDBHelper(this);
        dropDownImage = findViewById(R.id.showSpinnerButon);
        backButton = findViewById(R.id.backButon);
        wish_list_layout_top = findViewById(R.id.wish_list_layout_top);
        gif_imageview = findViewById(R.id.gif_imageview);
        locationLayout = findViewById(R.id.locationLayout);
        locationLayout = findViewById(R.id.locationLayout);
        add_item_layout = findViewById(R.id.add_item_layout);
        nocartLayout = findViewById(R.id.nocartLayout);
        loading_cart_layout = findViewById(R.id.loading_cart_layout);
        BackLayout = findViewById(R.id.backLayout);
        titleTextV = findViewById(R.id.toolbar_title);
        cart_count = findViewById(R.id.cart_count);
        txtViewWishlistCount = findViewById(R.id.txtViewWishlistCount);
        cart = findViewById(R.id.cart);
        cart_fullLayout = findViewById(R.id.cart_fullLayout);
        searchListLayout = findViewById(R.id.searchListLayout);

        tv_add_new_address = findViewById(R.id.tv_add_new_address);
        // Preferences supply the saved location name, country and pincode; missing keys give null,
        // null and an empty string respectively.
        app_preference = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
        currentLocationName = app_preference.getString("LocalName", null);
        countryName = app_preference.getString("CountryName", null);
        titleTextV.setText(getResources().getString(R.string.my_cart));
        googlePinCode = app_preference.getString("Pincode", "");
        mDynamicListView = findViewById(R.id.activity_swip_to_dissmiss_shop_dynamic_listview);
        tv_list_header = findViewById(R.id.list_header_social_day);
        tv_continue = findViewById(R.id.tv_continue);
        headerLayout = findViewById(R.id.header);
        medicineslayout = findViewById(R.id.layout);
        productDetailsLayout = findViewById(R.id.productDetailsLayout);
        detailFullLayout = findViewById(R.id.detailFullLayout);
        addButtonLayout = findViewById(R.id.addButtonLayout);
        relative = findViewById(R.id.relative);
        discount = findViewById(R.id.discount_price);
        total_price = findViewById(R.id.total_price);
        total_priceToShow = findViewById(R.id.total_priceToShow);
        grand_total_priceToShow = findViewById(R.id.grand_total_priceToShow);
        mSearchField = findViewById(R.id.search_field_editT);
        searchbar = findViewById(R.id.linear_searchbar);
        mListView = findViewById(R.id.list_view);
        item_number = findViewById(R.id.cart_item_number);
        footerLayout = findViewById(R.id.footerLayout);
        new_footer_layout = findViewById(R.id.new_footer_layout);
        mainActivity = new MedicineMainActivity();
        // Holds the signed-in user's details; its user id is sent as the customer id in every cart
        // request made here.
        userKeyDetails = mainActivity.getTokenFromDb(this);
        Intent previousScreen = getIntent();
        medicineDetailList = new ArrayList<MedicineDetails>();
        // Intent extras from the previous screen; string extras the caller did not set come back
        // as null and boolean ones as false.
        prescriptionId = previousScreen.getStringExtra("PrescriptionId");
        orderId = previousScreen.getStringExtra("OrderId");
        medicineJson = previousScreen.getStringExtra("MedicineJson");
        medicineQuantity = previousScreen.getStringExtra("medicineQuantity");
        getIsRefillOrder = previousScreen.getBooleanExtra("IsRefillOrder", false);
        isPrescriptive = previousScreen.getBooleanExtra("isPrescriptive", false);
        ownerGuid = previousScreen.getStringExtra("ownerGuid");
        ownerName = previousScreen.getStringExtra("ownerName");
        previousOrderId = previousScreen.getStringExtra("OldOrderId");
        OrderNumber = previousScreen.getStringExtra("OrderNumber");
        filepath = previousScreen.getStringExtra("FilePath");
        IsFromHomeScreen = previousScreen.getBooleanExtra("IsFromHomeScreen", false);
        isFromorderDetails = previousScreen.getBooleanExtra("isFromorderDetails", false);
        addVendor = previousScreen.getBooleanExtra("addVendor", false);
        // The extra's key is a string resource, so callers must put it under that same resource
        // text.
        activityJson = previousScreen.getStringExtra(getString(R.string.activityJson));
        vendorJson = previousScreen.getStringExtra("vendorJson");
        ShowPharmacyList = previousScreen.getBooleanExtra("ShowPharmacyList", false);


        // Forced to false whatever the extra said; UpdateCartItems recomputes it with
        // checkIfPrescriptive just before moveNext, and navigateScreen passes that value on.
        isPrescriptive = false;
        twoDForm = new DecimalFormat("#.##");
        medicineNameList = new StringBuilder();
        mainActivity = new MedicineMainActivity();
        // Connectivity is checked here and not rechecked; search and product-detail fetches later
        // use this stored answer.
        isLive = mainActivity.isInternetConnected(this);
        medicineDetailList = new ArrayList<MedicineDetails>();

        isLive = mainActivity.isInternetConnected(this);

        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // Only records whether the GPS provider is on at creation time.
        isLocationManager = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        userKeyDetails = mainActivity.getTokenFromDb(this);
        userId = userKeyDetails.getUserid();
        userName = userKeyDetails.getNickname();
        // The search results and the small item badge stay hidden until a search or count update
        // makes them visible.
        mListView.setVisibility(View.GONE);
        searchListLayout.setVisibility(View.GONE);
        cart.setVisibility(View.INVISIBLE);
        item_number.setVisibility(View.GONE);
        gson = new Gson();
        countries.add("Australia");
        countries.add("India");
        countries.add("United States of America");
        countries.add("Germany");
        countries.add("Russia");
        // Must run before any cart code here: it sets orderId from a pending order or a fresh
        // UUID, and sets cartCount from storage.
        getDueOrder();


        // With at least one saved address the Continue button is shown, otherwise the add-address
        // button; both lead to onNextPressed, and moveNext repeats the same address check to pick
        // where to go.
        UserAddressList = mainActivity.getAllAddress(CartDetails.this);
        if (UserAddressList.size() > 0) {
            tv_continue.setVisibility(View.VISIBLE);
            tv_add_new_address.setVisibility(View.GONE);
        } else {
            tv_continue.setVisibility(View.GONE);
            tv_add_new_address.setVisibility(View.VISIBLE);
        }


        new_footer_layout.setEnabled(false);
        new_footer_layout.setClickable(false);
        relaLayScrollDynamic = new_footer_layout;
        relaLayScrollDynamic.setEnabled(false);
        relaLayScrollDynamic.setClickable(false);
        // A view placed inside a ListView needs AbsListView layout params rather than its old
        // parent's params.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        ((ViewManager) new_footer_layout.getParent()).removeView(new_footer_layout);
        relaLayScrollDynamic.setLayoutParams(params);


        discount.setVisibility(View.INVISIBLE);
        // Opens the product screen with no order extras, unlike addButtonLayout below, which
        // passes the current order context.
        add_item_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(CartDetails.this, PrescriptionMedicine.class);
                Bundle bndlanimation =
                        ActivityOptions.makeCustomAnimation(CartDetails.this, R.anim.next_swipe2, R.anim.next_swipe1).toBundle();
                startActivity(intent, bndlanimation);
            }
        });

        // A non-null owner id means the order is being placed for someone else, so the header
        // names that owner.
        if (ownerGuid != null) {
            headerLayout.setVisibility(View.VISIBLE);
            tv_list_header.setText(getString(R.string.placing_order) + " '" + ownerName + "'");
        }

        // Loads the animated loading image from the app's assets; a failure only leaves the image
        // empty.
        try {
            Glide.with(getApplicationContext()).load("file:///android_asset/cart_loading.gif").
                    into(new GlideDrawableImageViewTarget(gif_imageview));
        } catch (Exception e) {
            e.printStackTrace();
        }

        wish_list_layout_top.setVisibility(View.VISIBLE);
        wish_list_layout_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goToWishlist = new Intent(getApplicationContext(), WishListActivity.class);
                startActivity(goToWishlist);
            }
        });
        // The wishlist badge is filled once here; a failed storage read is printed and the badge
        // stays as laid out.
        try {
            setWishlistCount();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Tapping the cart icon closes the search list and product card and shows the cart layout
        // again.
        cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchListLayout.setVisibility(View.GONE);
                detailFullLayout.setVisibility(View.GONE);
                medicineslayout.setVisibility(View.VISIBLE);

            }
        });


        BackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((RobotoTextView) findViewById(R.id.tv_add_new_address)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextPressed();
            }
        });

        // Starts the server sync; the loading layout it shows is hidden only by the GetCartItems
        // reply handlers.
        AddItemsToCart();
        animation_left = AnimationUtils.loadAnimation(this, R.anim.slide_left);

        // Both removal animations run the same steps when they end: show an UNDO snackbar,
        // snapshot the row, delete it from storage, then rebuild the list and totals.
        animation_left.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Any exception in these steps is swallowed, so if currentCell is null or lacks
                // these views the row simply stays in the cart.
                try {
                    Snackbar snackbar = Snackbar
                            .make(cart_fullLayout, getResources().getString(R.string.productRemoved), Snackbar.LENGTH_LONG)
                            .setAction("UNDO", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Reads the field when UNDO is tapped, not when the snackbar
                                    // is built, so it gets the snapshot taken a few lines below; a
                                    // later removal overwrites it.
                                    undoItem(deletedItemEntity);
                                }
                            })
                            .setDuration(5000)
                            .setActionTextColor(Color.YELLOW);
                    View snackbarView = snackbar.getView();
                    TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    snackbar.show();

                    // The row's ids are read from its hidden views before it is deleted and the
                    // list is rebuilt.
                    TextView medicine_UUID = currentCell.findViewById(R.id.medicine_UUID);
                    TextView medicine_ActivityType = currentCell.findViewById(R.id.medicine_ActivityType);
                    TextView medicine_name = currentCell.findViewById(R.id.medicine_name);
                    String id = medicine_UUID.getText().toString();
                    deleted_id=id;
                    // The snapshot lookup reads local storage by order and name, so it has to come
                    // before the delete on the next lines.
                    deletedItemEntity = mainActivity.getExistingMedicineStatus(CartDetails.this, orderId, medicine_name.getText().toString().trim());
                    String activityType = medicine_ActivityType.getText().toString();
                    db.deleteorderItemsFromLocaclStorage(CartDetails.this, id, orderId);
                    // Rebuilding before the totals matters because updateTotalCount sums the new
                    // adapter this call creates.
                    generateLinearLayout(orderId);
                    updateTotalCount();

                    Toast.makeText(CartDetails.this, getResources().getString(R.string.productRemoved), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {

                }
            }
        });
        // Second removal animation with the same end steps as animation_left above; only the slide
        // direction differs.
        animation = AnimationUtils.loadAnimation(this, R.anim.slide_out);

        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                try {
                    Snackbar snackbar = Snackbar
                            .make(cart_fullLayout, getResources().getString(R.string.productRemoved), Snackbar.LENGTH_LONG)
                            .setAction("UNDO", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    undoItem(deletedItemEntity);
                                }
                            })
                            .setDuration(5000)
                            .setActionTextColor(Color.YELLOW);
                    View snackbarView = snackbar.getView();
                    TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    snackbar.show();

                    TextView medicine_UUID = currentCell.findViewById(R.id.medicine_UUID);
                    TextView medicine_ActivityType = currentCell.findViewById(R.id.medicine_ActivityType);
                    TextView medicine_name = currentCell.findViewById(R.id.medicine_name);
                    String id = medicine_UUID.getText().toString();
                    deleted_id=id;
                    deletedItemEntity = mainActivity.getExistingMedicineStatus(CartDetails.this, orderId, medicine_name.getText().toString().trim());
                    String activityType = medicine_ActivityType.getText().toString();
                    db.deleteorderItemsFromLocaclStorage(CartDetails.this, id, orderId);
                    generateLinearLayout(orderId);
                    updateTotalCount();

                    Toast.makeText(CartDetails.this, getResources().getString(R.string.productRemoved), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {

                }
            }
        });

        // Opens the product screen with the current order, owner, file path, refill flag and
        // vendor flag so items added there join this order.
        addButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CartDetails.this, PrescriptionMedicine.class);
                intent.putExtra("OrderId", orderId);
                intent.putExtra("ownerGuid", ownerGuid);
                intent.putExtra("ownerName", ownerName);
                intent.putExtra("FilePath", filepath);
                intent.putExtra("OldOrderId", previousOrderId);
                intent.putExtra("IsRefillOrder", getIsRefillOrder);
                intent.putExtra("addVendor", addVendor);
                Bundle bndlanimation =
                        ActivityOptions.makeCustomAnimation(CartDetails.this, R.anim.back_swipe2, R.anim.back_swipe1).toBundle();
                startActivity(intent, bndlanimation);


            }
        });
        tv_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextPressed();
            }
        });
        // A tapped search row carries its name, manufacturer, product id and parent type in its
        // own text views; these are handed to fetchMedicineDetailsFromServer.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, final int position, long rowId) {
                mListView.setVisibility(View.VISIBLE);
                searchListLayout.setVisibility(View.VISIBLE);
                LinearLayout relative_full = itemView.findViewById(R.id.relative_full);
                RobotoTextView selected = relative_full.findViewById(R.id.search_text);
                TextView Manufactur = relative_full.findViewById(R.id.manufacturerName);
                // Kept in a field because addPills shows it and saveMedicineLocally saves it with
                // the item.
                ManufacturerName = Manufactur.getText().toString();
                String medicineName = selected.getText().toString();
                TextView productId = itemView.findViewById(R.id.productId);
                String product_Id = productId.getText().toString();
                String medicineType = "0";

                TextView ParentType = itemView.findViewById(R.id.ParentType);
                medicineType = ParentType.getText().toString();
                fetchMedicineDetailsFromServer(medicineName, product_Id, medicineType);

            }
        });


        // Every change cancels the pending timer and schedules a new one, so typing "pa" then
        // "par" within 600 ms searches only "par".
        mSearchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // The results list is emptied on each change, so stale results are never shown
                    // for new text.
                    wordList = new ArrayList<SearchMedicineEntity>();
                    if (timer != null) {
                        timer.cancel();
                    }
                    String searchMed = mSearchField.getText().toString();
                    searchedText = searchMed;
                    // Texts shorter than two characters, or a change made while a result tap is
                    // being handled, clear the list instead of searching.
                    if (isSearchListMedClicked == false && searchMed.length() >= 2) {
                        editboxTypeStopDetect(searchMed, 600);
                    } else {
                        mListView.setAdapter(null);
                        searchListLayout.setVisibility(View.GONE);
                    }
                    // The tap flag is consumed by one text change, so the following change
                    // searches again.
                    isSearchListMedClicked = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * Posts {"customerid": id} to GetCartItems and, on a Success status, copies every returned
     * product whose cart type is "1" into local storage before rebuilding the list.
     */
    public void getAllCartItemFromServer() {

        try {
            Hashtable<String, String> loginInfo = new Hashtable<>();

            loginInfo.put("customerid", userKeyDetails.getUserid());


            final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            String loginData = gson.toJson(loginInfo);
            Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "GetCartItems")
                    .addJSONObjectBody(new JSONObject(loginData))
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
                            // A null reply changes nothing, so the loading layout stays shown.
                            if (response != null) {
                                try {
                                    CartItemModel model = gson.fromJson(response.toString(), CartItemModel.class);
                                    if (model.Status.equalsIgnoreCase("Success")) {
                                        for (int i = 0; i < model.Response.size(); i++) {
                                            // Products of any other cart type, such as wishlist
                                            // entries, are skipped.
                                            if (model.Response.get(i).ShoppingCartTypeId.equalsIgnoreCase("1")) {
                                                db.AdditemstoCart(model.Response.get(i).Product);
                                            }
                                        }
                                        loading_cart_layout.setVisibility(View.GONE);
                                        // The argument does not affect the rebuild, which reads
                                        // every cart item from storage.
                                        generateLinearLayout("");
                                        updateTotalCount();
                                    } else {
                                        loading_cart_layout.setVisibility(View.GONE);
                                        Toast.makeText(CartDetails.this, "Something went wrong..", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (final Exception e) {
                                    e.printStackTrace();
                                    loading_cart_layout.setVisibility(View.GONE);
                                    Toast.makeText(CartDetails.this, "Something went wrong..", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        // Network or parse failures only hide the loading layout and show a toast;
                        // local storage is left as it was.
                        @Override
                        public void onError(Throwable e) {

                            loading_cart_layout.setVisibility(View.GONE);
                            Toast.makeText(CartDetails.this, "Something went wrong..", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {


                        }
                    });
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends every locally stored cart item to AddToCart and, only on a Success reply, fetches the
     * server cart back. A blank quantity goes out as "1", so an item stored with "" is sent as
     * quantity 1 and one with "3" as 3.
     */
    public void AddItemsToCart() {

        try {
            // Shown here and hidden only by getAllCartItemFromServer; if this request fails,
            // nothing hides it.
            loading_cart_layout.setVisibility(View.VISIBLE);
            ArrayList<OrderItemEntity> itemsToAddtocart = new ArrayList<OrderItemEntity>();
            medicineList = mainActivity.getAllCartMedicine(getApplicationContext());
            for (int i = 0; i < medicineList.size(); i++) {
                OrderItemEntity addtocartItems = new OrderItemEntity();
                // Each row goes out with Id "0" and the product id taken from the stored item's
                // Id.
                addtocartItems.Id = "0";
                addtocartItems.ProductId = medicineList.get(i).Id;
                if (StringUtils.isBlank(medicineList.get(i).Quantity)) {
                    addtocartItems.Quantity = "1";
                } else {
                    addtocartItems.Quantity = medicineList.get(i).Quantity;
                }

                // Type "1" marks a plain cart row, the same type getAllCartItemFromServer keeps
                // when reading back.
                addtocartItems.ShoppingCartTypeId = "1";
                itemsToAddtocart.add(addtocartItems);
            }
            CartItemModel cartItemModel = new CartItemModel();
            cartItemModel.CustomerId = userKeyDetails.getUserid();

            // The store id is fixed at "1" for every request sent from this screen.
            cartItemModel.StoreId = "1";
            cartItemModel.OrderItems = itemsToAddtocart;

            String addtocartdata = gson.toJson(cartItemModel);
            Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "AddToCart")
                    .addJSONObjectBody(new JSONObject(addtocartdata))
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
                            if (response != null) {
                                try {

                                    CommonModel commonModel = gson.fromJson(response.toString(), CommonModel.class);
                                    // Only a Success status starts the read-back; any other status
                                    // or an error leaves the list unbuilt and the loading layout
                                    // visible.
                                    if (commonModel.Status.equalsIgnoreCase("Success")) {
                                        getAllCartItemFromServer();
                                    }
                                } catch (final Exception e) {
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

    /**
     * Sends the quantities shown in the adapter, not those in storage, to AddToCart, then either
     * leaves the screen (back) or prepares the order and moves on (next). Nothing happens unless
     * the reply has Success status, and onBackPressed leaves leaving the screen entirely to this
     * callback.
     */
    public void UpdateCartItems(boolean isBackPressed) {

        try {

            ArrayList<OrderItemEntity> itemsToAddtocart = new ArrayList<OrderItemEntity>();
            ArrayList<OrderItemEntity> dataList = new ArrayList<OrderItemEntity>();

            // Requires generateLinearLayout to have created the adapter; before that, the null
            // adapter throws, the outer catch prints it and no request is sent.
            for (int i = 0; i < myOrdersWithListAdapter.getCount(); i++) {
                dataList.add(myOrdersWithListAdapter.getItem(i));
            }
            for (int i = 0; i < dataList.size(); i++) {
                OrderItemEntity addtocartItems = new OrderItemEntity();
                addtocartItems.Id = "0";
                addtocartItems.ProductId = dataList.get(i).Id;
                if (StringUtils.isBlank(dataList.get(i).Quantity)) {
                    addtocartItems.Quantity = "1";
                } else {
                    addtocartItems.Quantity = dataList.get(i).Quantity;
                }
                addtocartItems.ShoppingCartTypeId = "1";
                itemsToAddtocart.add(addtocartItems);
            }


            CartItemModel cartItems = new CartItemModel();
            cartItems.CustomerId = userKeyDetails.getUserid();

            cartItems.StoreId = "1";
            cartItems.OrderItems = itemsToAddtocart;

            String addtocartdata = gson.toJson(cartItems);
            Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "AddToCart")
                    .addJSONObjectBody(new JSONObject(addtocartdata))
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
                            if (response != null) {
                                try {
                                    CommonModel commonModel = gson.fromJson(response.toString(), CommonModel.class);
                                    if (commonModel.Status.equalsIgnoreCase("Success")) {
                                        // On back, changed quantities are first written to
                                        // storage, then the screen returns to the refill order's
                                        // details, to the home screen, or just finishes, in that
                                        // order of preference.
                                        if (isBackPressed) {
                                            updateStripsCount();
                                            if (getIsRefillOrder) {
                                                Intent gotoOrderDetails = new Intent(CartDetails.this, OrderDetailsConsumer.class);
                                                gotoOrderDetails.putExtra("OrderGuid", previousOrderId);
                                                gotoOrderDetails.putExtra("OrderNumber", OrderNumber);
                                                Bundle bndlanimation =
                                                        ActivityOptions.makeCustomAnimation(CartDetails.this, R.anim.back_swipe2, R.anim.back_swipe1).toBundle();
                                                startActivity(gotoOrderDetails, bndlanimation);
                                            } else if (IsFromHomeScreen) {
                                                Intent gotoNext = new Intent(CartDetails.this, HomeScreen.class);
                                                Bundle bndlanimation =
                                                        ActivityOptions.makeCustomAnimation(CartDetails.this, R.anim.back_swipe2, R.anim.back_swipe1).toBundle();
                                                startActivity(gotoNext, bndlanimation);
                                            } else {
                                                finish();
                                            }


                                        } else {
                                            updateStripsCount();
                                            // Builds medicineNameList and medNamelist from
                                            // storage; the check below reads medNamelist, so this
                                            // call must come first.
                                            SaveQuantityDetails(orderId);
                                            // An empty name list means the cart is empty, so the
                                            // user is asked to add items instead of moving on.
                                            if (medNamelist.toString().length() != 0) {
                                                // Reset first because checkIfPrescriptive only ever
                                                // sets the flag to true.
                                                isPrescriptive = false;
                                                checkIfPrescriptive(orderId);
                                                moveNext();
                                            } else {
                                                Toast.makeText(getApplicationContext(), getString(R.string.addmedicines), Toast.LENGTH_SHORT).show();
                                            }
                                        }


                                    }

                                } catch (final Exception e) {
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


    /**
     * Shows the number of stored wishlist products and hides the badge when there are none.
     */
    public void setWishlistCount() {
        int count = db.getWishlistProducts(false).size();
        if (count > 0) {
            txtViewWishlistCount.setVisibility(View.VISIBLE);
            txtViewWishlistCount.setText(String.valueOf(count));
        } else {
            txtViewWishlistCount.setVisibility(View.GONE);
        }
    }

    /**
     * Needs a focused view in the given activity, because the window token is taken from
     * getCurrentFocus.
     */
    public void hideSoftKeyboard(Activity context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
    }

    ArrayList<AddAdressEntity> UserAddressList;

    /**
     * Saves the removed row again with a fresh order item id, since the guid passed is null, then
     * rebuilds; updateTotalCount afterwards replaces the bumped cartCount with the adapter's row
     * count.
     */
    private void undoItem(OrderItemEntity deletedItemEntity) {

        saveMedicineLocally(deletedItemEntity.Name, deletedItemEntity.Description, deletedItemEntity.ParentCategory, deletedItemEntity.Quantity, deletedItemEntity.Discount, null, deletedItemEntity.PriceValue, deletedItemEntity.Id, deletedItemEntity.ColorCode, deletedItemEntity);
        cartCount++;
        generateLinearLayout(orderId);
        updateTotalCount();
    }

    /**
     * Set when a search result is tapped and cleared by the next search-field change, so that
     * change does not start a search.
     */
    boolean isSearchListMedClicked = false;

    /**
     * The timer fires on its own background thread, so the search is posted back to the UI thread,
     * where getItemList can touch views and start the AsyncTask.
     */
    public void editboxTypeStopDetect(final String inputText, long DELAY) {
        try {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getItemList(inputText);
                        }
                    });
                }
            }, DELAY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Repeats the two-character check because the delay can run after the field changed; offline,
     * only a toast is shown and no request is made.
     */
    private void getItemList(String medName) {
        if (medName.length() >= 2) {
            wordList = new ArrayList<SearchMedicineEntity>();
            if (isLive) {
                new GetSearchedMedicinesName(medName).execute();
            } else {
                Toast.makeText(this, "No internet connection", Toast.LENGTH_LONG).show();
            }

        } else {
            mListView.setAdapter(null);
            searchListLayout.setVisibility(View.GONE);
            // With the search list closed, the empty-cart placeholder follows the last loaded cart
            // list.
            if (medicineList.size() > 0) {
                nocartLayout.setVisibility(View.GONE);
            } else {
                nocartLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds one cart item and saves it with savetoCart. A given activityGuid keeps the existing
     * row's id, null makes a new UUID, and either is kept in the activityGuid field. The item's
     * parent is prescriptionId if set, else orderId. Price is quantity times unit price: quantity
     * "3" with a unit price of 40.0 gives Price "120.0" and PriceValue "40.0". A non-numeric
     * quantity throws, is printed, and nothing is saved or toasted.
     */
    protected void saveMedicineLocally(String medicineName, String medDescription, String categeoryVal, String quant,
                                       String discountInput, String activityGuid, String medPrice, String productID,
                                       String mColorCode, OrderItemEntity medicineEntity) {
        try {
            if (activityGuid != null) {
                this.activityGuid = activityGuid;
            } else {
                this.activityGuid = UUID.randomUUID().toString();
            }
            OrderItemEntity medicine = new OrderItemEntity();
            medicine.OrderItemId = this.activityGuid;
            medicine.Id = productID;
            if (prescriptionId != null) {
                medicine.ParentActivityGuid = prescriptionId;
            } else if (orderId != null) {
                medicine.ParentActivityGuid = orderId;
            }
            // getActualPrice turns the stored price text into a number; Price stays unset when
            // either quantity or price is blank.
            double mrp = mainActivity.getActualPrice(this, medPrice);
            if (!StringUtils.isBlank(quant) && !StringUtils.isBlank(medPrice)) {
                medicine.Price = String.valueOf(Integer.valueOf(quant) * mrp);
            }
            medicine.PriceValue = String.valueOf(mrp);
            medicine.ParentCategory = categeoryVal;
            medicine.Quantity = quant;
            medicine.Discount = discountInput;
            medicine.ManufacturerName = ManufacturerName;
            medicine.Name = medicineName;
            medicine.Description = medDescription;
            medicine.IsBackendPersistance = true;
            medicine.ColorCode = mColorCode;
            medicine.CategoryName = medicineEntity.CategoryName;
            // The entity's manufacturer replaces the value taken from the ManufacturerName field a
            // few lines above.
            medicine.ManufacturerName = medicineEntity.ManufacturerName;
            // Category and manufacturer lists from the last fetched product are stored as JSON in
            // the id fields.
            medicine.ManufacturerId = gson.toJson(ManufacturerList);
            medicine.CategoryId = gson.toJson(CategoryList);
            mainActivity.savetoCart(this, medicine);
            gson = new Gson();
            // The last saved item is kept as JSON and passed to the next screen by navigateScreen.
            activityJson = gson.toJson(medicine);
            Toast.makeText(this, "Item added to cart", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Product search by name: shows a cancelable progress dialog, posts the query in the
     * background and fills mListView with results or a single "no medicine found" row.
     */
    private class GetSearchedMedicinesName extends AsyncTask<String, String, String> {
        String medicinedName = null;
        MedicineMainActivity mainActivity = null;
        String jsonData = "";
        public boolean running = true;
        ProgressDialog pdialogue;
        Activity activity;

        /**
         * Binds the task to this activity so the dialog and adapter use this screen as their
         * context.
         */
        public GetSearchedMedicinesName(String medicinedName1) {
            medicinedName = medicinedName1;
            activity = CartDetails.this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdialogue = new ProgressDialog(activity);
            pdialogue = ProgressDialog.show(activity, null, getResources().getString(R.string.searchingProduct));
            pdialogue.setCancelable(true);
        }

        @Override
        public String doInBackground(String... params) {
            String result = "";
            String inputLine;
            try {
                Gson gson1;
                SearchMedicineEntity searchRequest = new SearchMedicineEntity();
                searchRequest.ProductName = medicinedName;
                searchRequest.APIFor = "ProductSearch";
                gson1 = new Gson();
                jsonData = gson1.toJson(searchRequest);

                URL myUrl = new URL(MedicineMainActivity.TEST_API + "products");
                HttpURLConnection connection = (HttpURLConnection)
                        myUrl.openConnection();
                connection.setReadTimeout(15000);
                connection.setConnectTimeout(15000);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Accept", "application/json");
                connection.setDoInput(true);
                connection.setDoOutput(true);

                OutputStream outputStream = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(outputStream, "UTF-8"));
                writer.write(jsonData);
                writer.flush();
                writer.close();
                outputStream.close();
                int responseCode = connection.getResponseCode();
                // The body is read only for HTTP 200; any other status returns an empty string.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    while ((inputLine = bufferedReader.readLine()) != null)
                        result = result + inputLine;
                    bufferedReader.close();
                }
                connection.disconnect();


            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            String finalResult;

            try {
                // "[]" means no matches. An empty body from a failed call makes Gson return null,
                // the field access then throws and is caught, and wordList stays the empty list
                // made in getItemList, so the "no medicine found" row appears.
                if (result != null && !result.equals("[]")) {
                    try {
                        String stringToReplace = "\\\\u0026";
                        Matcher matcher = Pattern.compile(stringToReplace).matcher(result);
                        if (matcher.find()) {
                            finalResult = matcher.replaceAll("&");
                            Gson gSon23 = new Gson();
                            SearchMedicineResponse keyResponse = gSon23.fromJson(finalResult, SearchMedicineResponse.class);
                            wordList = keyResponse.productModel;
                        } else {
                            Gson gSon23 = new Gson();
                            SearchMedicineResponse keyResponse = gSon23.fromJson(result, SearchMedicineResponse.class);
                            wordList = keyResponse.productModel;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // wordList is null when the reply lacks a productModel list; that case and an
                // empty list both show the placeholder row.
                if (wordList != null) {
                    if (wordList.size() > 0) {

                        detailFullLayout.setVisibility(View.GONE);
                        nocartLayout.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                        searchListLayout.setVisibility(View.VISIBLE);
                        // Passing true marks these rows as real products; the placeholder rows
                        // below pass false and the searched text.
                        SearchAdapter adapter = new SearchAdapter(CartDetails.this, wordList, true, null);
                        mListView.setAdapter(adapter);
                    } else {

                        wordList = new ArrayList<SearchMedicineEntity>();
                        SearchMedicineEntity searchMedicineEntity = new SearchMedicineEntity();
                        searchMedicineEntity.Name = getResources().getString(R.string.noMedicineFoundWith) + " '" + searchedText + "'";
                        wordList.add(searchMedicineEntity);
                        SearchAdapter adapter = new SearchAdapter(CartDetails.this, wordList, false, searchedText);
                        mListView.setAdapter(adapter);
                        searchListLayout.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.VISIBLE);
                    }
                } else {

                    wordList = new ArrayList<SearchMedicineEntity>();
                    SearchMedicineEntity searchMedicineEntity = new SearchMedicineEntity();
                    searchMedicineEntity.Name = getResources().getString(R.string.noMedicineFoundWith) + " '" + searchedText + "'";
                    wordList.add(searchMedicineEntity);
                    SearchAdapter adapter = new SearchAdapter(CartDetails.this, wordList, false, searchedText);
                    mListView.setAdapter(adapter);
                    searchListLayout.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.VISIBLE);
                }
                // Reached only when nothing above threw, since the outer catch skips it.
                pdialogue.dismiss();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Handles a tapped search result: hides the keyboard, stops any pending search, ignores blank
     * names, clears the search if the product is already in the cart, and otherwise fetches its
     * details.
     */
    private void fetchMedicineDetailsFromServer(final String medicinedName, String id, String parentcategory) {
        try {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(mListView.getWindowToken(), 0);
            // the "not found" row of an empty search result is not a product
            if (medicinedName == null || medicinedName.equalsIgnoreCase("")
                    || medicinedName.equalsIgnoreCase("No Medicine found with '" + searchedText + "'")) {
                return;
            }

            boolean isFoundInCart = false;

            try {
                // Cancelling the timer stops a search that would otherwise reopen the list after
                // this tap, and the flag makes the next text change skip searching.
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                    isSearchListMedClicked = true;
                }
                medicineslayout.getChildCount();
            } catch (Exception e) {
                e.printStackTrace();
            }


            // The duplicate check is a case-insensitive name match against the adapter's rows, so
            // it needs the adapter that generateLinearLayout builds.
            for (int i = 0; i < myOrdersWithListAdapter.getCount(); i++) {
                if (medicinedName.equalsIgnoreCase(myOrdersWithListAdapter.getItem(i).Name)) {
                    isFoundInCart = true;
                    break;
                }

            }
            if (isFoundInCart) {
                mListView.setAdapter(null);
                mSearchField.setText(null);
                mListView.setVisibility(View.GONE);
                searchListLayout.setVisibility(View.GONE);
                return;
            }


            // Uses the connectivity answer stored in onCreate; offline, the list closes and only a
            // toast is shown.
            if (!isLive) {
                mListView.setVisibility(View.GONE);
                searchListLayout.setVisibility(View.GONE);

                Toast.makeText(getApplicationContext(), getResources().getString(R.string.checkInternetCon), Toast.LENGTH_SHORT).show();
            } else {
                // The description task runs off the UI thread; its result is shown when it
                // arrives. A null result adds nothing and leaves the search list as it is.
                new GetMedicineDescriptionsFromAzure((Activity) CartDetails.this, id) {
                    @Override
                    protected void onPostExecute(String medicineDescriptionData) {
                        showFetchedMedicine(medicinedName, medicineDescriptionData);
                    }
                }.execute();

            }

        } catch (Exception e) {
            e.printStackTrace();

        }
        long endTime = System.currentTimeMillis();


    }


    /**
     * Shows the fetched product's card through addPills, once its details have arrived. Any
     * failure is printed.
     */
    private void showFetchedMedicine(String medicinedName, String medicineDescriptionData) {
        try {
            // Parent type defaults to "0" and becomes "1" for the two red color codes, so
            // "#B20000" also gives "1" because the match ignores case.
            String ParentType = "0";

            if (medicineDescriptionData != null) {
                Gson gson = new Gson();
                MedicinePriceDetails medicineDesData = gson.fromJson(medicineDescriptionData, MedicinePriceDetails.class);
                try {
                    // A blank or "0" color code is replaced by white, which addPills treats as no
                    // color marker.
                    if (StringUtils.isBlank(medicineDesData.ColorCode) || medicineDesData.ColorCode.equalsIgnoreCase("0")) {
                        medicineDesData.ColorCode = "#ffffff";
                    } else {
                        if (medicineDesData.ColorCode.equalsIgnoreCase("#ff0000") || medicineDesData.ColorCode.equalsIgnoreCase("#b20000")) {
                            ParentType = "1";


                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // If the color check throws, the parent type is left null.
                    ParentType = null;
                }

                String productDiscount = medicineDesData.Discount;
                String productImageurl = medicineDesData.ProductImageUrl;
                String ShortDesc = medicineDesData.ShortDescription;
                medcineDescription = ShortDesc;
                String imageByteArrayProduct = medicineDesData.ProductImageBinary;
                String fullDesc = medicineDesData.FullDescription;
                String priceValue = medicineDesData.PriceValue;
                // The name and type of the last fetched product are kept in fields.
                refillMedName = medicinedName;
                refillMedType = ParentType;
                OrderItemEntity medicineEntity = new OrderItemEntity();
                medicineEntity.Name = medicineDesData.Name;
                // Takes the guid of the last item saved on this screen, or null before any save.
                medicineEntity.ActivityGuid = activityGuid;
                medicineEntity.Description = medcineDescription;
                medicineEntity.ParentCategory = ParentType;
                medicineEntity.Discount = productDiscount;
                medicineEntity.Id = medicineDesData.Id;
                medicineEntity.PriceValue = priceValue;
                medicineEntity.ChildCategory = medicineDesData.Category;
                medicineEntity.ColorCode = medicineDesData.ColorCode;
                medicineEntity.ProductBase64 = medicineDesData.ProductBase64;
                medicineEntity.ManufacturerName = medicineDesData.ManufactureName;
                medicineEntity.CategoryName = medicineDesData.Category;
                // Kept in fields so saveMedicineLocally can store them with the item when it is
                // added.
                CategoryList = medicineDesData.CategoryList;
                ManufacturerList = medicineDesData.ManufacturerList;
                addPills(medicineEntity);
                mListView.setAdapter(null);
                searchListLayout.setVisibility(View.GONE);
                mSearchField.setText(null);


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows one product card in productDetailsLayout, replacing any earlier card, with color
     * marker, price, starting quantity and image, and wires its plus, minus and add buttons. If
     * anything throws before addView, the card is not shown.
     */
    private void addPills(final OrderItemEntity medicineentity) {

        LayoutInflater inflater = null;
        View view = null;

        TextView productId, medicine_name, medicinedescription, dosage, dosage1, medicinestrength, medicine_type, medicine_Disc;
        TextView medicine_MRP, tv_mrpToShow;
        RobotoTextView medicine_manufacturer, category, dotText;
        RobotoTextView dotted;
        RobotoTextView addButton;
        ImageButton plus, minus;
        ImageView imageicon;
        LinearLayout discountLayout;
        RelativeLayout relative_full;
        RelativeLayout colorCodeLayout;
        RobotoTextView dot;

        try {
            mListView.setVisibility(View.GONE);
            searchListLayout.setVisibility(View.GONE);
            inflater = this.getLayoutInflater();
            view = inflater.inflate(R.layout.dosage_detail_list, null);

            medicine_name = view.findViewById(R.id.medicine_name);
            medicinedescription = view.findViewById(R.id.medicine_description);
            dosage = view.findViewById(R.id.txt_tabs);
            plus = view.findViewById(R.id.imgbtn_plus);
            // Stored in a field, and replaced again by the add button's handler.
            discountValue = view.findViewById(R.id.txt_discount);
            discountLayout = view.findViewById(R.id.discountLayout);
            relative_full = view.findViewById(R.id.relative_full);
            addButton = view.findViewById(R.id.addtocart);
            addButton.setVisibility(View.VISIBLE);
            minus = view.findViewById(R.id.imgbtn_minus);
            imageicon = view.findViewById(R.id.productImage);
            medicinestrength = view.findViewById(R.id.med_full_desc);
            medicine_MRP = view.findViewById(R.id.tv_mrp);

            tv_mrpToShow = view.findViewById(R.id.tv_mrpToShow);


            medicine_manufacturer = view.findViewById(R.id.txt_manufacturerName);
            medicine_id = view.findViewById(R.id.medicine_UUID);
            medicine_type = view.findViewById(R.id.medicine_type);
            medicine_Disc = view.findViewById(R.id.medicine_Disc);
            TextView medicine_ActivityType = view.findViewById(R.id.medicine_ActivityType);
            productId = view.findViewById(R.id.productId);
            dotted = view.findViewById(R.id.tv_dotted);
            colorCode = view.findViewById(R.id.colorCode);
            colorCodeLayout = view.findViewById(R.id.colorCodeLayout);
            dot = view.findViewById(R.id.dot);
            dotText = view.findViewById(R.id.dotText);
            category = view.findViewById(R.id.category);

            category.setText(medicineentity.ChildCategory);
            try {
                // Only red, blue and green codes, each in two shades, show a labelled dot; any
                // other code is hidden and its text set to white.
                if (!StringUtils.isBlank(medicineentity.ColorCode) && !medicineentity.ColorCode.equalsIgnoreCase("0")) {

                    colorCode.setText(medicineentity.ColorCode);
                    colorCodeLayout.setVisibility(View.VISIBLE);
                    dot.setTextColor(Color.parseColor(medicineentity.ColorCode));

                    if (medicineentity.ColorCode.equalsIgnoreCase("#ff0000") || medicineentity.ColorCode.equalsIgnoreCase("#b20000")) {
                        dotText.setText("(" + getString(R.string.redColorText) + ")");
                    } else if (medicineentity.ColorCode.equalsIgnoreCase("#0000ff") || medicineentity.ColorCode.equalsIgnoreCase("#0400ae")) {
                        dotText.setText("(" + getString(R.string.blueColorText) + ")");
                    } else if (medicineentity.ColorCode.equalsIgnoreCase("#00ff00") || medicineentity.ColorCode.equalsIgnoreCase("#058f15")) {
                        dotText.setText("(" + getString(R.string.greenColorText) + ")");
                    } else {
                        colorCode.setText("#ffffff");
                        colorCodeLayout.setVisibility(View.GONE);
                    }
                } else {
                    colorCodeLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            medicine_manufacturer.setText(ManufacturerName);

            if (medicineentity.PriceValue != null) {
                String mrpNwFormat = medicineentity.PriceValue;
                // "Rs." is checked before "Rs" so "Rs.45" becomes "45" and not ".45", which would
                // parse as 0.45.
                if (medicineentity.PriceValue.contains("Rs.")) {
                    mrpNwFormat = medicineentity.PriceValue.replace("Rs.", "");
                } else if (medicineentity.PriceValue.contains("RS")) {
                    mrpNwFormat = medicineentity.PriceValue.replace("RS", "");
                } else if (medicineentity.PriceValue.contains("Rs")) {
                    mrpNwFormat = medicineentity.PriceValue.replace("Rs", "");
                } else if (medicineentity.PriceValue.contains("$")) {
                    mrpNwFormat = medicineentity.PriceValue.replace("$", "");
                } else if (medicineentity.PriceValue.contains("RM")) {
                    mrpNwFormat = medicineentity.PriceValue.replace("RM", "");
                } else if (medicineentity.PriceValue.contains(getResources().getString(R.string.currency))) {
                    mrpNwFormat = medicineentity.PriceValue.replace(getResources().getString(R.string.currency), "");
                }
                // Leftover text that is not a number throws here; the outer catch then skips the
                // rest, so no card is shown.
                double mrp = Double.valueOf(mrpNwFormat);
                medicine_MRP.setText(getResources().getString(R.string.currency) + mrp);

                // tv_mrp keeps the plain number while tv_mrpToShow shows the helper's formatted
                // version of it.
                String formattedMrp = mainActivity.getCurrency("" + mrp);

                tv_mrpToShow.setText(getResources().getString(R.string.currency) + formattedMrp);

            }

            productId.setText(medicineentity.Id);
            medicine_name.setText(medicineentity.Name);
            medicinedescription.setText(medicineentity.Description);
            medicine_type.setText(medicineentity.ParentCategory);
            OrderItemEntity existingMedDetails = mainActivity.getExistingMedicineStatus(CartDetails.this, orderId, medicineentity.Name);
            // The quantity starts at 1, or at the stored quantity when the product is already in
            // this order, so a stored "4" starts the card at 4.
            String qnt = "1";
            if (existingMedDetails.IsRepeatActivity && (existingMedDetails.Quantity != null)) {
                int tempCount = Integer.valueOf(existingMedDetails.Quantity);
                qnt = String.valueOf(tempCount);
            }

            dosage.setText(qnt);
            if (medicineentity.Discount != null) {
                medicine_Disc.setText(medicineentity.Discount);

            }

            dosage1 = view.findViewById(R.id.dosage1);

            // The hidden id field holds the item guid, which the add handler does not read back.
            medicine_id.setText(medicineentity.ActivityGuid);

            discountLayout.setVisibility(View.GONE);
            if (medicineentity.ProductBase64 != null && !medicineentity.ProductBase64.equalsIgnoreCase("")) {
                try {
                    // Quotes at the very start or end are stripped, so a value wrapped in quote
                    // marks decodes as its bare base64 text.
                    String ImageString = medicineentity.ProductBase64.replaceAll("^\"|\"$", "");

                    byte[] imageBytes = android.util.Base64.decode(ImageString, Base64.DEFAULT);
                    imageicon.setImageBitmap(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));
                } catch (OutOfMemoryError e) {

                    // Only an out-of-memory error falls back to the default image; an invalid
                    // base64 string goes to the outer catch, which leaves the card unshown.
                    imageicon.setBackgroundResource(R.drawable.otcproducts);
                }

            } else if (medicineentity.ChildCategory != null) {

                // Without an image, a category name picks the icon; syrups, unknown categories and
                // a null category all use the cream icon.
                if (medicineentity.ChildCategory.equalsIgnoreCase("Vaccines / Injections")) {
                    imageicon.setBackgroundResource(R.drawable.injection_icon);
                } else if (medicineentity.ChildCategory.equalsIgnoreCase("Tablets & Capsules") || medicineentity.ChildCategory.equalsIgnoreCase("Tablets and Capsules") || medicineentity.ChildCategory.equalsIgnoreCase("Schedule H1 Drugs") || medicineentity.ChildCategory.equalsIgnoreCase("Cream/ Ointment/ Gel") || medicineentity.ChildCategory.equalsIgnoreCase("Powder/ Spray") || medicineentity.ChildCategory.equalsIgnoreCase("Miscellaneous") || medicineentity.ChildCategory.equalsIgnoreCase("Mutivitamins/ Multiminerals/ Anti-thyroid drugs") || medicineentity.ChildCategory.equalsIgnoreCase("Tablets") || medicineentity.ChildCategory.contains("Capsule")) {
                    imageicon.setBackgroundResource(R.drawable.tablets_icon);
                } else if (medicineentity.ChildCategory.equalsIgnoreCase("Syrups/ Drops/ Lotions/Inhalers") || medicineentity.ChildCategory.equalsIgnoreCase("Syrup")) {
                    imageicon.setBackgroundResource(R.drawable.cream_icon);
                } else {
                    imageicon.setBackgroundResource(R.drawable.cream_icon);
                }
            } else {

                imageicon.setBackgroundResource(R.drawable.cream_icon);
            }


            // Only one product card is shown at a time.
            productDetailsLayout.removeAllViews();
            productDetailsLayout.addView(view);
            detailFullLayout.setVisibility(View.VISIBLE);
            plus.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        String dosageValue = dosage.getText().toString();
                        int dosVal = Integer.valueOf(dosageValue);
                        // The cap is 999: 998 can go to 999, and at 999 a toast is shown instead.
                        if (dosVal < 999) {
                            num = Integer.parseInt(dosageValue);
                            num += 1;
                            dosage.setText(String.valueOf(num));
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.maxStripsCount), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            minus.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        String dosageValue = dosage.getText().toString();
                        num = Integer.parseInt(dosageValue);
                        // Quantity never goes below 1.
                        if (num > 1) {
                            num -= 1;
                            dosage.setText(String.valueOf(num));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Reads every value back from the card's views by walking up from the button to its
            // parent RelativeLayout, so the card layout must keep these ids under that parent or
            // the lookups throw and nothing is saved.
            addButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View button) {
                    try {
                        // The add-to-cart event is recorded first, so it is logged even if the
                        // save below fails.
                        mainActivity.appsFlyerEvents(CartDetails.this, getResources().getString(R.string.event_Add_to_cart));
                        OrderItemEntity existingMedDetails = new OrderItemEntity();
                        RelativeLayout relativeLayout_add_to_cart = (RelativeLayout) button.getParent();
                        RelativeLayout medicinename_Layout = relativeLayout_add_to_cart.findViewById(R.id.medicinename_Layout);
                        discountValue = medicinename_Layout.findViewById(R.id.txt_discount);
                        LinearLayout RadioLay = relativeLayout_add_to_cart.findViewById(R.id.no_of_tabs_layout);
                        RelativeLayout relMrp = relativeLayout_add_to_cart.findViewById(R.id.relative_2);
                        EditText dosage = RadioLay.findViewById(R.id.txt_tabs);
                        TextView medType = medicinename_Layout.findViewById(R.id.medicine_type);
                        TextView medDisc = medicinename_Layout.findViewById(R.id.medicine_Disc);
                        TextView productId = RadioLay.findViewById(R.id.productId);
                        String categeory = medType.getText().toString();

                        TextView description = relativeLayout_add_to_cart.findViewById(R.id.medicine_description);
                        TextView medMrp = relMrp.findViewById(R.id.tv_mrp);
                        TextView medName = medicinename_Layout.findViewById(R.id.medicine_name);

                        medcineDescription = description.getText().toString();
                        String medNameVal = medName.getText().toString();

                        String medMrpVal = medMrp.getText().toString();
                        String productId_text = productId.getText().toString();

                        String medQntyVal = dosage.getText().toString();
                        String discountVal = medDisc.getText().toString();
                        String mColorCode = colorCode.getText().toString();

                        if (medNameVal != null) {
                            existingMedDetails = mainActivity.getExistingMedicineStatus(CartDetails.this, orderId, medNameVal);
                        }
                        // A product already in the order is saved again under its existing guid
                        // with the new quantity and does not change the count; a new product gets
                        // a fresh guid and adds one to the count.
                        if (existingMedDetails.IsRepeatActivity) {
                            existingMedDetails.Quantity = String.valueOf(Integer.valueOf(medQntyVal));
                            saveMedicineLocally(existingMedDetails.Name, medicineentity.Description, medicineentity.ParentCategory, existingMedDetails.Quantity, medicineentity.Discount, existingMedDetails.ActivityGuid, medicineentity.PriceValue, existingMedDetails.Id, medicineentity.ColorCode, medicineentity);
                        } else {
                            saveMedicineLocally(medicineentity.Name, medicineentity.Description, medicineentity.ParentCategory, medQntyVal, medicineentity.Discount, null, medicineentity.PriceValue, medicineentity.Id, medicineentity.ColorCode, medicineentity);
                            cartCount = cartCount+1;
                            updateCount();
                        }

                        // The card closes and the cart list and totals are rebuilt from storage.
                        detailFullLayout.setVisibility(View.GONE);
                        relative_full.setVisibility(View.GONE);
                        generateLinearLayout(orderId);
                        updateTotalCount();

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
     * Downloads an image in the background and sets it on the given view; after a failed download
     * the bitmap is still null, so the view's image is cleared.
     */
    public class getBitmapFromURL extends AsyncTask<String, String, String> {
        String Imageurl;
        Bitmap myBitmap = null;
        ImageView product;
        StringBuilder s;

        public getBitmapFromURL(String Imageurl, ImageView product) {
            this.Imageurl = Imageurl;
            this.product = product;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... prm) {
            HttpURLConnection urlConnection = null;
            URL url;
            try {
                url = new URL(Imageurl);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoInput(true);
                urlConnection.connect();
                myBitmap = BitmapFactory.decodeStream(urlConnection.getInputStream());
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }

        @Override
        protected void onPostExecute(String aString) {
            product.setImageBitmap(myBitmap);
        }
    }

    /**
     * Source of the quantities and prices shown in the cart; rebuilt by generateLinearLayout and
     * read by the totals, the duplicate check and the server update.
     */
    DataAdapter myOrdersWithListAdapter;

    /**
     * The footer with totals shows only when the cart has items; the small badge stays hidden
     * either way but its text is kept current, and the menu is rebuilt.
     */
    public void updateCount() {
        if (cartCount > 0) {
            item_number.setVisibility(View.GONE);
            footerLayout.setVisibility(View.VISIBLE);
            item_number.setText(String.valueOf(cartCount));
            cart_count.setText(String.valueOf(cartCount));

        } else {
            item_number.setVisibility(View.GONE);
            footerLayout.setVisibility(View.GONE);
        }
        invalidateOptionsMenu();
    }

    /**
     * Makes sure an order id exists, saves each cart item under it unless already there, and
     * rebuilds the list after the last one, so an empty cart triggers no rebuild.
     */
    private void regenerateOrder(boolean update) {

        ArrayList<OrderItemEntity> allCartMedicine = mainActivity.getAllCartMedicine(getApplicationContext());
        if (this.orderId == null) {
            this.orderId = UUID.randomUUID().toString();
        }
        for (int i = 0; i < allCartMedicine.size(); i++) {
            boolean isLastMedicine = (i == allCartMedicine.size() - 1) ? true : false;
            OrderItemEntity orderItemEntity = new OrderItemEntity();
            saveMedicineActivity(allCartMedicine.get(i));
            if (isLastMedicine) {
                generateLinearLayout(orderId);
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Sends any analytics hits still queued locally when the screen pauses.
        GoogleAnalytics.getInstance(getBaseContext()).dispatchLocalHits();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records the checkout event every time the screen comes to the front.
        mainActivity.appsFlyerEvents(this, getResources().getString(R.string.event_checkout));


    }

    /**
     * Items without a name skip the lookup and use a fresh entity; a product already in this order
     * is not saved again.
     */
    private void saveMedicineActivity(OrderItemEntity cartItem) {

        OrderItemEntity existingMedDetails = new OrderItemEntity();
        if (cartItem.Name != null) {
            existingMedDetails = mainActivity.getExistingMedicineStatus(CartDetails.this, this.orderId, cartItem.Name);
        }
        if (!existingMedDetails.IsRepeatActivity) {
            saveMedicineLocallyCart(cartItem.Name, cartItem.Description, cartItem.ParentCategory, this.orderId, cartItem.Discount, cartItem.Quantity, cartItem.PriceValue, cartItem.Id);
        }

    }

    /**
     * Filled by SaveQuantityDetails: the first holds name:quantity:price:category entries and the
     * second only names, both joined with '^'.
     */
    StringBuilder medicineNameList = new StringBuilder();
    StringBuilder medNamelist;


    /**
     * The argument is not used; the list is always rebuilt from every stored cart item, and the
     * footer is removed before the new adapter is set.
     */
    private void generateLinearLayout(String orderId) {
        try {
            medicineslayout.removeAllViews();

            medicineList = mainActivity.getAllCartMedicine(getApplicationContext());
            myOrdersWithListAdapter = new DataAdapter(CartDetails.this, R.layout.cart_dosage_detail_list, medicineList);
            if (medicineList.size() > 0) {
                nocartLayout.setVisibility(View.GONE);
                mDynamicListView.setVisibility(View.VISIBLE);
                removeFooter();
                mDynamicListView.setAdapter(myOrdersWithListAdapter);
            } else {
                mDynamicListView.setVisibility(View.GONE);
                nocartLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Failures to remove the footer are printed and ignored.
     */
    private void removeFooter() {
        try {
            mDynamicListView.removeFooterView(relaLayScrollDynamic);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one cart row to medicineslayout, shows its total for the stored quantity and keeps
     * that total and the cart totals current as the quantity changes.
     */
    private void addPillsCart(OrderItemEntity medicineentity) {

        LayoutInflater inflater = null;
        View view = null;

        ImageButton addButton, plus, minus;
        TextView medicine_name, medicine_manufacturer, dosage, dosage1;
        RobotoTextView medicine_price, medicine_unit_price, medicine_priceToShow;
        int quantityCount;
        try {
            inflater = this.getLayoutInflater();
            view = inflater.inflate(R.layout.cart_dosage_detail_list, null);

            medicine_name = view.findViewById(R.id.medicine_name);
            dosage = view.findViewById(R.id.txt_tabs);
            plus = view.findViewById(R.id.imgbtn_plus);
            addButton = view.findViewById(R.id.addtocart);
            addButton.setVisibility(View.GONE);
            minus = view.findViewById(R.id.imgbtn_minus);
            medicine_price = view.findViewById(R.id.medicine_price);
            medicine_priceToShow = view.findViewById(R.id.medicine_priceToShow);

            medicine_unit_price = view.findViewById(R.id.medicine_unit_price);
            medicine_manufacturer = view.findViewById(R.id.txt_medicinecompany);
            medicine_manufacturer.setText(medicineentity.ManufacturerName);
            medicine_id = view.findViewById(R.id.medicine_UUID);
            TextView medicineType = view.findViewById(R.id.medicine_ActivityType);
            medicineType.setText(medicineentity.ParentCategory);
            medicine_unit_price.setText(medicineentity.PriceValue);
            medicine_name.setText(medicineentity.Name);

            // With no stored quantity the field shows 1, but the count is 0, so the price below is
            // shown as the unit price without multiplying.
            if (medicineentity.Quantity != null) {
                dosage.setText(medicineentity.Quantity);
                quantityCount = Integer.valueOf(medicineentity.Quantity);
            } else {
                dosage.setText("1");
                quantityCount = 0;
            }

            if (medicineentity.PriceValue != null) {
                String formattedPrice = "";
                if (quantityCount > 0) {
                    // A price with "Rs" keeps the text after its first '.', so "Rs.45.50" becomes
                    // "45.50"; "$", "RM" and the app's currency text are simply removed.
                    double mrp = Double.valueOf(medicineentity.PriceValue.contains("Rs") ? medicineentity.PriceValue.substring(medicineentity.PriceValue.indexOf('.') + 1)
                            : medicineentity.PriceValue.contains("$") ? medicineentity.PriceValue.replace("$", "")
                            : medicineentity.PriceValue.contains("RM") ? medicineentity.PriceValue.replace("RM", "")
                            : medicineentity.PriceValue.contains(getResources().getString(R.string.currency)) ? medicineentity.PriceValue.replace(getResources().getString(R.string.currency), "")
                            : medicineentity.PriceValue);
                    // Stored price "Rs.20" with quantity "3" gives 20 × 3, shown as "60".
                    formattedPrice = twoDForm.format(mrp * quantityCount);

                    medicine_price.setText(getResources().getString(R.string.currency) + formattedPrice);
                    String res1 = mainActivity.getCurrency(formattedPrice);
                    medicine_priceToShow.setText(getResources().getString(R.string.currency) + res1);
                } else {
                    formattedPrice = medicineentity.PriceValue;
                    medicine_price.setText(getResources().getString(R.string.currency) + formattedPrice);
                    String res1 = mainActivity.getCurrency(formattedPrice);
                    medicine_priceToShow.setText(getResources().getString(R.string.currency) + res1);
                }

            }

            dosage1 = view.findViewById(R.id.dosage1);
            medicine_id.setText(medicineentity.Id);

            medicineslayout.setPadding(0, 0, 0, 0);
            medicineslayout.addView(view);

            plus.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        String dosageValue = dosage.getText().toString();
                        int dosVal = Integer.valueOf(dosageValue);
                        if (dosVal < 999) {
                            num = Integer.parseInt(dosageValue);
                            num = num + 1;
                            dosage.setText(String.valueOf(num));
                            String mrpNwFormat = medicine_unit_price.getText().toString();
                            // Here the app's currency text is checked first, before the other
                            // prefixes.
                            double strip_Price = Double.valueOf(mrpNwFormat.contains(getResources().getString(R.string.currency)) ? mrpNwFormat.replace(getResources().getString(R.string.currency), "")
                                    : mrpNwFormat.contains("Rs") ? mrpNwFormat.substring(mrpNwFormat.indexOf('.') + 1)
                                    : mrpNwFormat.contains("$") ? mrpNwFormat.replace("$", "")
                                    : mrpNwFormat.contains("RM") ? mrpNwFormat.replace("RM", "")
                                    : mrpNwFormat.substring(mrpNwFormat.indexOf('.') + 1));

                            String rowTotal = twoDForm.format(strip_Price * num);
                            medicine_price.setText(getResources().getString(R.string.currency) + rowTotal);
                            String currencyText = mainActivity.getCurrency(rowTotal);
                            medicine_priceToShow.setText(getResources().getString(R.string.currency) + currencyText);
                            // The text watcher below also fires on this setText, so the row and
                            // cart totals are recomputed twice per click.
                            updateTotalCount();
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.maxStripsCount), Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Any quantity edit, typed or from the buttons, recomputes the row total and the cart
            // totals; text that is not a number throws and is printed.
            dosage.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String mrpNwFormat;

                    try {
                        String dosageValue = dosage.getText().toString();
                        num = Integer.parseInt(dosageValue);


                        mrpNwFormat = medicine_unit_price.getText().toString();
                        double strip_Price = Double.valueOf((mrpNwFormat.contains("Rs")) ? mrpNwFormat.substring(mrpNwFormat.indexOf('.') + 1)
                                : mrpNwFormat.contains("$") ? mrpNwFormat.replace("$", "")
                                : mrpNwFormat.contains("RM") ? mrpNwFormat.replace("RM", "")
                                : mrpNwFormat.contains(getResources().getString(R.string.currency)) ? mrpNwFormat.replace(getResources().getString(R.string.currency), "")
                                : mrpNwFormat.substring(mrpNwFormat.indexOf('.') + 1));

                        String rowTotal = twoDForm.format(strip_Price * num);
                        medicine_price.setText(getResources().getString(R.string.currency) + rowTotal);
                        String currencyText = mainActivity.getCurrency(rowTotal);
                        medicine_priceToShow.setText(getResources().getString(R.string.currency) + currencyText);
                        updateTotalCount();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            minus.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        String dosageValue = dosage.getText().toString();
                        num = Integer.parseInt(dosageValue);
                        if (num > 1) {
                            num = num - 1;
                            dosage.setText(String.valueOf(num));
                            dosage.setText(String.valueOf(num));
                            String mrpNwFormat = medicine_unit_price.getText().toString();
                            double strip_Price = Double.parseDouble((mrpNwFormat.contains("Rs")) ? mrpNwFormat.substring(mrpNwFormat.indexOf('.') + 1)
                                    : mrpNwFormat.contains("$") ? mrpNwFormat.replace("$", "")
                                    : mrpNwFormat.contains("RM") ? mrpNwFormat.replace("RM", "")
                                    : mrpNwFormat.contains(getResources().getString(R.string.currency)) ? mrpNwFormat.replace(getResources().getString(R.string.currency), "")
                                    : mrpNwFormat.substring(mrpNwFormat.indexOf('.') + 1));
                            // This total is not passed through the two-decimal format, so 20.0 × 2
                            // shows as "40.0".
                            double rowTotal = (strip_Price * num);
                            medicine_price.setText(getResources().getString(R.string.currency) + String.valueOf(rowTotal));
                            String currencyText = mainActivity.getCurrency(String.valueOf(rowTotal));
                            medicine_priceToShow.setText(getResources().getString(R.string.currency) + currencyText);
                            updateTotalCount();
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The next item is hidden; moving on goes through the continue and add-address buttons
        // instead.
        getMenuInflater().inflate(R.menu.cart_menu, menu);
        next_btn = menu.findItem(R.id.next);
        next_btn.setVisible(false);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // The home arrow takes the same route as the back key.
                onBackPressed();
                return true;
            case R.id.next:
                onNextPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void onNextPressed() {
        UpdateCartItems(false);
    }

    /**
     * The superclass is not called, so leaving the screen depends on UpdateCartItems getting a
     * Success reply.
     */
    @Override
    public void onBackPressed() {
        try {
            UpdateCartItems(true);
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds both name strings from storage; two items give "A:2:10.0:1^B:1:5.0:0" and "A^B".
     * The app's currency text is stripped first, and "Rs." before "RS" and "Rs". A null price
     * throws to the caller, so neither string is finished.
     */
    private void SaveQuantityDetails(String orderId) {

        medicineNameList = new StringBuilder();
        medNamelist = new StringBuilder();
        OrderItemEntity medicineentity = new OrderItemEntity();
        ArrayList<OrderItemEntity> medicineList = mainActivity.getAllCartMedicine(getApplicationContext());
        for (int i = 0; i < medicineList.size(); i++) {
            medicineentity = medicineList.get(i);
            String medicineName = medicineentity.Name;
            String quantity = medicineentity.Quantity;
            String price = medicineentity.PriceValue;
            if (price.contains(getResources().getString(R.string.currency))) {
                price = medicineentity.PriceValue.replace(getResources().getString(R.string.currency), "");
            } else if (medicineentity.PriceValue.contains("Rs.")) {
                price = medicineentity.PriceValue.replace("Rs.", "");
            } else if (medicineentity.PriceValue.contains("RS")) {
                price = medicineentity.PriceValue.replace("RS", "");
            } else if (medicineentity.PriceValue.contains("Rs")) {
                price = medicineentity.PriceValue.replace("Rs", "");
            } else if (medicineentity.PriceValue.contains("$")) {
                price = medicineentity.PriceValue.replace("$", "");
            } else if (medicineentity.PriceValue.contains("RM")) {
                price = medicineentity.PriceValue.replace("RM", "");
            }
            String parentCategory = medicineentity.ParentCategory;
            medicineNameList.append(medicineName + ":" + quantity + ":" + price + ":" + parentCategory);
            medNamelist.append(medicineName);
            if (i != medicineList.size() - 1) {
                medicineNameList.append("^");
                medNamelist.append("^");

            }
        }

    }

    /**
     * Sums unit price times quantity over the adapter's rows, treating a blank quantity as 1: 2 ×
     * 12.5 plus 1 × 7 gives 32, shown as "32". The raw total goes to total_price, the helper's
     * formatted one to both display views, and cartCount becomes the row count. Without an adapter
     * the error is printed and the totals stay as they were.
     */
    public void updateTotalCount() {
        double finalMedicinePrice = 0;
        try {
            for (int i = 0; i < myOrdersWithListAdapter.getCount(); i++) {
                OrderItemEntity item = myOrdersWithListAdapter.getItem(i);
                String mPrice = item.PriceValue;
                String quantity = (StringUtils.isBlank(item.Quantity)) ? "1" : item.Quantity;
                int quat = Integer.valueOf(quantity);

                double totalPrice = mainActivity.getActualPrice(CartDetails.this, mPrice) * quat;
                finalMedicinePrice = finalMedicinePrice + totalPrice;

            }
            finaltotal_price = twoDForm.format(finalMedicinePrice);

            total_price.setText(getResources().getString(R.string.currency) + finaltotal_price);
            String mrpNwFormat = mainActivity.getCurrency(finaltotal_price);
            total_priceToShow.setText(getResources().getString(R.string.currency) + mrpNwFormat);
            grand_total_priceToShow.setText(getResources().getString(R.string.currency) + mrpNwFormat);
            cartCount = myOrdersWithListAdapter.getCount();
            updateCount();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the previous order's item list with the new summary string and recreates that order
     * with its stored vendor.
     */
    private void addVendorToOrder() {
        OrderEntity existingOrderEntity = mainActivity.getOrderdetailsFromDb(this, previousOrderId);
        ActivityEntity vendorDetails = mainActivity.getVendorDetailsFromDB(CartDetails.this, previousOrderId);
        if (medicineNameList != null) {
            existingOrderEntity.AllOrderItems = medicineNameList.toString();
        }
        mainActivity.CreateOrderActivity(this, existingOrderEntity, vendorDetails, true, filepath);
    }

    /**
     * Adding a vendor updates the earlier order; otherwise, with a saved address, the user goes to
     * order confirmation or pharmacy choice, and without one the location permission flow starts.
     */
    private void moveNext() {
        try {
            if (addVendor) {


                addVendorToOrder();
            } else {

                if (UserAddressList.size() > 0) {
                    String currentAddID = app_preference.getString("CurrentAddId", "gps");
                    // "gps" is also the default when nothing is stored, so the first saved address
                    // becomes the current one before moving on.
                    if (currentAddID.equalsIgnoreCase("gps")) {
                        SharedPreferences.Editor edit = app_preference.edit();
                        edit.putString("CurrentAddId", UserAddressList.get(0).AddressId);
                        // commit writes at once, so the next screen reads the new address id.
                        edit.commit();
                    }
                    Intent nextPage;
                    if (ShowPharmacyList) {
                        nextPage = new Intent(CartDetails.this, OrderConfirmation.class);
                    } else {
                        nextPage = new Intent(CartDetails.this, ChoosePharmacy.class);
                    }

                    navigateScreen(this, nextPage);
                } else {
                    // without a saved address, ask for location permission and open the map
                    pickMediaActivity = new PickMediaActivity() {
                        @Override
                        public void allPermissionsGranted(Activity activity, boolean NeverAskAgain) {
                            // The map opens only when the helper reports the flag as true.
                            if (NeverAskAgain) {
                                Intent mapIntent = new Intent(CartDetails.this, MapsActivity.class);
                                mapIntent.putExtra(activity.getResources().getString(R.string.previousScreen), activity.getResources().getString(R.string.cartDetails));
                                navigateScreen(activity, mapIntent);
                            }
                        }
                    };

                    // Keeps the helper in a field because onRequestPermissionsResult forwards the
                    // result to it.
                    pickMediaActivity.checkPermission(this, AppConstant.PERMISSIONS_GPS, getString(R.string.GPSNeverAskAgain));

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            // If no permission request was made from moveNext the helper is null; the error is
            // printed and ignored.
            pickMediaActivity.activityPermissionsResult(this, requestCode, permissions, grantResults);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void navigateScreen(Context context, Intent intent) {

        try {
            // The file path is passed on only for orders with a prescription-only item; otherwise
            // it is cleared, and it stays cleared in this field.
            if (!isPrescriptive) {
                filepath = null;
            }

            intent.putExtra("MedicineJson", medicineJson);
            intent.putExtra("PrescriptionId", prescriptionId);
            intent.putExtra("OrderId", orderId);
            intent.putExtra("OldOrderId", previousOrderId);
            intent.putExtra("ownerGuid", ownerGuid);
            intent.putExtra("ownerName", ownerName);
            intent.putExtra("IsRefillOrder", getIsRefillOrder);
            intent.putExtra("MedicineDetailListJson", medicineDetailListJson);
            // Sends the name:quantity:price:category summary built by SaveQuantityDetails.
            intent.putExtra("medicineQuantity", medicineNameList.toString());
            intent.putExtra("isCartDetails", true);
            intent.putExtra("isPrescriptive", isPrescriptive);
            intent.putExtra("IsFromHomeScreen", IsFromHomeScreen);
            intent.putExtra("FilePath", filepath);
            intent.putExtra("orientation", imgOrient);
            intent.putExtra("from", 89);
            intent.putExtra(getString(R.string.activityJson), activityJson);
            intent.putExtra("vendorJson", vendorJson);
            intent.putExtra("ShowPharmacyList", ShowPharmacyList);
            Bundle bndlanimation =
                    ActivityOptions.makeCustomAnimation(this, R.anim.next_swipe2, R.anim.next_swipe1).toBundle();
            context.startActivity(intent, bndlanimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    boolean isPrescriptive;

    /**
     * Sets the flag when any stored item has one of the two red codes, skipping blank codes; it
     * never sets it back to false.
     */
    private void checkIfPrescriptive(String mActivityGuid) {
        ArrayList<OrderItemEntity> medicineList1 = mainActivity.getAllCartMedicine(getApplicationContext());
        ActivityEntity activityEntity = new ActivityEntity();
        for (int i = 0; i < medicineList1.size(); i++) {
            if (StringUtils.isBlank(medicineList1.get(i).ColorCode)) {
                continue;
            }
            if (medicineList1.get(i).ColorCode.equalsIgnoreCase("#ff0000") || medicineList1.get(i).ColorCode.equalsIgnoreCase("#b20000")) {
                isPrescriptive = true;
                break;
            }
        }
    }


    /**
     * Saves a cart item under the given parent id with a new guid each time; quantity "2" and unit
     * price 15 give Price "30.0". Failures are printed and nothing is saved.
     */
    protected void saveMedicineLocallyCart(String medicineName, String medDescription, String categeoryVal, String parent_UUID, String
            discountInput, String quant, String medPrice, String productID) {
        try {
            String activityGuid = UUID.randomUUID().toString();
            OrderItemEntity medicine = new OrderItemEntity();
            medicine.OrderItemId = activityGuid;
            medicine.Id = productID;
            medicine.ParentActivityGuid = parent_UUID;
            double mrp = mainActivity.getActualPrice(CartDetails.this, medPrice);
            if (!StringUtils.isBlank(quant) && !StringUtils.isBlank(medPrice)) {
                double totalPrice = mainActivity.getActualPrice(CartDetails.this, quant) * mrp;
                medicine.Price = totalPrice + "";
            }

            medicine.PriceValue = mrp + "";
            medicine.ParentCategory = categeoryVal;
            medicine.Quantity = quant;

            medicine.Discount = discountInput;
            medicine.Name = medicineName;
            medicine.Description = medDescription;
            medicine.IsBackendPersistance = true;
            mainActivity.savetoCart(CartDetails.this, medicine);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pairs stored items with adapter rows by position and writes back only quantities that
     * differ, with Price recomputed: stored "1", shown "3", unit price 10 saves Price "30.0". The
     * first exception, such as fewer adapter rows than stored items or a null quantity, ends the
     * loop quietly.
     */
    private void updateStripsCount() {
        try {

            OrderItemEntity mCartItem;
            medicineList = mainActivity.getAllCartMedicine(getApplicationContext());
            for (int i = 0; i < medicineList.size(); i++) {
                mCartItem = new OrderItemEntity();
                String qua = myOrdersWithListAdapter.getItem(i).Quantity;
                String qua2 = medicineList.get(i).Quantity;

                mCartItem.Quantity = qua;
                OrderItemEntity medicineEntity1 = medicineList.get(i);
                String priceValue = medicineList.get(i).PriceValue;
                mCartItem.PriceValue = medicineEntity1.PriceValue;
                double unitPrice = mainActivity.getActualPrice(CartDetails.this, priceValue);
                if (!StringUtils.isBlank(qua) && !StringUtils.isBlank(medicineList.get(i).PriceValue)) {
                    mCartItem.Price = String.valueOf(Integer.valueOf(qua) * unitPrice);
                }
                mCartItem.Id = medicineList.get(i).Id;
                mCartItem.ActivityGuid = medicineList.get(i).ActivityGuid;
                mCartItem.IsBackendPersistance = true;
                // Strings are compared, so "2" and "02" count as different and trigger a write.
                if (!qua.equalsIgnoreCase(qua2)) {
                    mainActivity.savetoCart(this, mCartItem);
                }
            }
        } catch (Exception e) {
            String exception = e.getMessage();
        }
    }

    /**
     * The first due item with a parent id gives the order id; with none, a new UUID is made, so
     * orderId is never blank afterwards.
     */
    private void getDueOrder() {
        ArrayList<OrderItemEntity> medicineList = mainActivity.getDueOrder(getApplicationContext());
        for (int i = 0; i < medicineList.size(); i++) {
            if (medicineList.get(i).ParentActivityGuid != null) {
                orderId = medicineList.get(i).ParentActivityGuid;
                break;
            }
        }
        cartCount = mainActivity.getAllCartMedicine(getApplicationContext()).size();
        if (StringUtils.isBlank(orderId)) {
            this.orderId = UUID.randomUUID().toString();
        }
    }

    /**
     * Removes one item of this order from storage by id, then rebuilds the list and totals from
     * storage.
     */
    public void deleteItem(String itemID) {
        db.deleteorderItemsFromLocaclStorage(CartDetails.this, itemID, orderId);

        generateLinearLayout(orderId);
        updateTotalCount();
    }

}
