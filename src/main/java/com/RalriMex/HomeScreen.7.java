package com.RalriMex;

import Utils.BookMEDSDBHelper;
import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.RalriMex.NewUi.MaterialDesignIconsTextView;
import com.RalriMex.model.BannerNavigationModel;
import com.RalriMex.model.CartItemModel;
import com.RalriMex.model.CategoryHomeScreenEntity;
import com.RalriMex.model.CouponCodeEntity;
import com.RalriMex.model.GetAllOrderResponse;
import com.RalriMex.model.OrderEntity;
import com.RalriMex.model.OrderItemEntity;
import com.RalriMex.model.UserKeyDetails;
import com.RalriMex.pedeometer.SharedPreferencesActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rx2androidnetworking.Rx2AndroidNetworking;
import com.squareup.picasso.Picasso;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class HomeScreen extends AppCompatActivity implements SensorEventListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    public static final String MyPREFERENCES = null;
    /**
     * Static, so it always refers to the most recently opened sheet across instances.
     */
    public static BottomSheet3DialogFragment bottomSheetDialogFragment;
    private ArrayList<BannerNavigationModel> sliders;
    SharedPreferences app_preference = null;
    SharedPreferencesActivity preferencesActivity;
    LinearLayout best_offers_linear;
    UserKeyDetails userKeyDetails = null;
    ProgressDialog progressDialog;
    MedicineMainActivity mainActivity;
    ViewPager viewPager;
    MaterialDesignIconsTextView activity_wizard_media_possition;
    LinearLayout best_offers_layout;
    LinearLayout homeCategoryLayout;
    Intent intent;
    static int i;
    /**
     * Number of pages in the banner adapter. It drives how many dots setNavigator draws.
     */
    int SliderImageCount = 0;
    ArrayList<CategoryHomeScreenEntity> CategoriesHomeScreenEntities = new ArrayList<>();
    /**
     * Collects only discounts with a blank coupon code, and these are the ones shown as offers.
     */
    private ArrayList<CouponCodeEntity> CouponList = new ArrayList<>();
    private BookMEDSDBHelper dbHelper;
    /**
     * Order id of the last sheet opened through openBottomSheet.
     */
    String activityGuid = null;
    Gson gson;

    /**
     * Shows the order sheet for the given order id and passes it the order's vendor, local
     * creation time and login type. Login type defaults to "email" when none is stored.
     */
    public void openBottomSheet(final AppCompatActivity activity, String ActivityGuid) {
        app_preference = activity.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // This instance is only a holder for helper methods. It is never started as an activity.
        mainActivity = new MedicineMainActivity();
        userKeyDetails = mainActivity.getTokenFromDb(activity);
        activityGuid = ActivityGuid;
        bottomSheetDialogFragment = new BottomSheet3DialogFragment();
        bottomSheetDialogFragment.show(activity.getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
        // The sheet is already shown at this point, so if no order matches ActivityGuid,
        // orderEntity is null and the next bundle lines throw after the sheet is on screen.
        OrderEntity orderEntity = mainActivity.getOrderdetailsFromDb(activity, ActivityGuid);
        String LogInType = app_preference.getString("LoginType", "email");
        // The 1 is only an initial capacity. The bundle grows to hold all five keys.
        Bundle bundle = new Bundle(1);
        bundle.putString("OrderId", activityGuid);
        bundle.putString("PharmacyName", orderEntity.VendorName);
        bundle.putString("Date", mainActivity.getLocalTimeToShow(orderEntity.CreatedOnUtc));
        bundle.putString("LogInType", LogInType);
        bundle.putString("Context", "HomeScreen");
        bottomSheetDialogFragment.setArguments(bundle);

    }

    /**
     * Banners with a blank ImageUrl are dropped before paging, and SliderImageCount is set from
     * the filtered list so the dots match the pages. For example, 5 banners with 2 blank give 3
     * pages and 3 dots. A null list leaves the current adapter and dots untouched.
     */
    private void SetMainProductImage(List<BannerNavigationModel> advertise_link) {
        try {
            int i = 0;
            List<BannerNavigationModel> temp_ = new ArrayList<>();
            if (advertise_link != null) {
                for (i = 0; i < advertise_link.size(); i++) {
                    if (!StringUtils.isBlank(advertise_link.get(i).ImageUrl)) {
                        try {
                            temp_.add(advertise_link.get(i));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                CustomPagerAdapter customPagerAdapter = new CustomPagerAdapter(this, temp_);
                viewPager.setAdapter(customPagerAdapter);
                SliderImageCount = temp_.size();
                setNavigator();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Builds one glyph per slide, each followed by two spaces: full for the current page, empty
     * otherwise. With 3 slides on page 1 this gives empty, full, empty. With 0 slides the text is
     * cleared.
     */
    public void setNavigator() {
        String temp_ = "";
        for (int i = 0; i < SliderImageCount; i++) {
            if (i == viewPager.getCurrentItem()) {
                temp_ = temp_ + this.getString(R.string.material_icon_point_full) + "  ";
            } else {
                temp_ = temp_ + this.getString(R.string.material_icon_point_empty) + "  ";
            }
        }
        activity_wizard_media_possition.setText(temp_);
    }

    /**
     * Opens the category list with a swipe animation and logs an event named after the category,
     * so the event name changes whenever the display name does.
     */
    public void GotoCategoryPage(String catid, String CategoryName) {
        try {
            Intent i = new Intent(HomeScreen.this, HelathIssuesListActivity.class);
            i.putExtra("CategoryName", CategoryName);
            i.putExtra("CategoryId", catid);
            mainActivity.appsFlyerEvents(HomeScreen.this, "home_category_" + CategoryName);

            Bundle bndlanimation =
                    ActivityOptions.makeCustomAnimation(HomeScreen.this, R.anim.next_swipe2, R.anim.next_swipe1).toBundle();
            startActivity(i, bndlanimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Incremental order sync: sends the last stored sync mark, saves returned items and orders
     * locally, then records rating flags.
     */
    public void getAllOrdersFromServer() {
        try {
            Hashtable<String, String> nvp = new Hashtable<String, String>();
            nvp.put("customerid", userKeyDetails.getUserid());
            nvp.put("LastUpdatedTimeTicks", preferencesActivity.getAllOrdersLastTimeTicks());
            final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            String json = gson.toJson(nvp);

            Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "GetAllOrder")
                    .addJSONObjectBody(new JSONObject(json)) // posting json

                    .addHeaders("Content-type", "application/json")
                    .build()
                    .getJSONObjectObservable()
                    .subscribeOn(Schedulers.io())
                    .debounce(1300L, TimeUnit.MILLISECONDS)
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
                                    GetAllOrderResponse data;
                                    data = new GetAllOrderResponse();
                                    data = gson.fromJson(response.toString(), GetAllOrderResponse.class);
                                    if (data.Status.equalsIgnoreCase("Success")) {
                                        // The sync mark is stored as soon as Status is Success,
                                        // before any order is saved, so the next call asks only
                                        // for changes after this response.
                                        preferencesActivity.setAllOrdersLastTimeTicks(data.Response.LastUpdatedTimeTicks);
                                        ArrayList<OrderEntity> Orders;
                                        Orders = data.Response.Orders;
                                        if (Orders != null) {
                                            for (int i = 0; i < Orders.size(); i++) {
                                                try {
                                                    String createdon = Orders.get(i).CurrentTimeStamp;


                                                    OrderEntity orderEntity = new OrderEntity();
                                                    // This empty list is replaced straight away by the
                                                    // server's list. If the server sends null
                                                    // OrderItems, size() below throws and the whole
                                                    // order is skipped by the catch, so it is not saved
                                                    // either.
                                                    if (orderEntity.OrderItems == null) {
                                                        orderEntity.OrderItems = new ArrayList<>();
                                                    }
                                                    orderEntity.OrderItems = Orders.get(i).OrderItems;
                                                    for (int j = 0; j < orderEntity.OrderItems.size(); j++) {
                                                        // Items named "Prescription Medicine" or
                                                        // "Prescription OrderItems", in any case, are not
                                                        // stored as order items. A null Product or Name
                                                        // throws and skips the whole order.
                                                        if (orderEntity.OrderItems.get(j).Product.Name.equalsIgnoreCase("Prescription Medicine") || orderEntity.OrderItems.get(j).Product.Name.equalsIgnoreCase("Prescription OrderItems")) {

                                                        } else {
                                                            OrderItemEntity order = new OrderItemEntity();
                                                            // order is the server's own item object, so the
                                                            // order id and status are written onto the parsed
                                                            // response before it is saved.
                                                            order = orderEntity.OrderItems.get(j);
                                                            order.ParentActivityGuid = Orders.get(i).OrderId;
                                                            order.OrderStatus = Orders.get(i).OrderStatus;
                                                            mainActivity.saveOrderItemsToLocalDb(HomeScreen.this, order, order.ParentActivityGuid);
                                                        }
                                                    }
                                                    // From here orderEntity is the parsed server order
                                                    // itself. The entity built above only served to hold
                                                    // its item list.
                                                    orderEntity = Orders.get(i);
                                                    orderEntity.StoreId = Orders.get(i).StoreId;
                                                    orderEntity.Address1 = Orders.get(i).Address1;
                                                    orderEntity.RemoveOrder = false;
                                                    // When OrderTotal is null, the value from the
                                                    // OrdeTotal field is used instead.
                                                    if (orderEntity.OrderTotal == null) {
                                                        orderEntity.OrderTotal = orderEntity.OrdeTotal;
                                                    }
                                                    mainActivity.saveOrderActivityToDb(HomeScreen.this, orderEntity);
                                                    // Preferences are written only for orders with a
                                                    // timestamp. OrderLastCallTime_ ends up holding the
                                                    // last non-null timestamp in list order.
                                                    // Rated_<OrderId> keeps each order's feedback flag.
                                                    if (createdon != null) {
                                                        SharedPreferences.Editor editor = app_preference.edit();
                                                        editor.putString("OrderLastCallTime_", createdon);
                                                        editor.putBoolean("Rated_" + Orders.get(i).OrderId, Orders.get(i).IsFeedback);
                                                        editor.commit();
                                                    }

                                                } catch (Exception e) {
                                                    // Any failure skips only this order, and the loop
                                                    // goes on with the rest.
                                                    continue;
                                                }
                                            }
                                        }

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();

                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Network errors are dropped. Nothing is shown and the sync mark is
                            // unchanged.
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
     * Builds the home category tiles from locally stored top categories and adds them to
     * homeCategoryLayout without removing earlier views.
     */
    private void showCatagories() {
        CategoriesHomeScreenEntities = dbHelper.getHomeTopCategories(true);
        // Exactly four tiles are always attempted. With fewer categories, get(i) throws and the
        // catch below drops that tile, so only the available ones appear.
        for (int i = 0; i < 4; i++) {
            try {
                final LayoutInflater lInflater = LayoutInflater.from(HomeScreen.this);
                final View slideView = lInflater.inflate(R.layout.category_home_screen, null, false);
                final ImageView grid_image = (ImageView) slideView.findViewById(R.id.grid_image);
                final LinearLayout linear_layout = (LinearLayout) slideView.findViewById(R.id.linear_layout);
                TextView grid_name = (TextView) slideView.findViewById(R.id.grid_name);
                if (!StringUtils.isBlank(CategoriesHomeScreenEntities.get(i).ImageUrl)) {
                    Picasso.with(getApplicationContext()).load(CategoriesHomeScreenEntities.get(i).ImageUrl).into(grid_image);
                } else {
                    try {
                        // The fallback icons depend on tile position, not on category: 0 sugar
                        // level, 1 saline, 2 supplement, 3 first aid.
                        if (i ==  2) {
                            grid_image.setImageResource(R.drawable.ic_helath_suppliment);
                        } else if (i == 0) {
                            grid_image.setImageResource(R.drawable.ic_sugar_blood_level);
                        } else if (i == 1) {
                            grid_image.setImageResource(R.drawable.ic_saline);
                        } else if (i == 3) {
                            grid_image.setImageResource(R.drawable.ic_first_aid_kit);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Concatenation turns a null Name into the text "null" rather than throwing.
                grid_name.setText("" + CategoriesHomeScreenEntities.get(i).Name);
                homeCategoryLayout.addView(slideView);
                final int finalI = i;
                linear_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Intent intent = new Intent(HomeScreen.this.getApplicationContext(), SubCategoriesActivity.class);
                            // The list field is read at click time, so if it has been reloaded
                            // since, finalI indexes the newer list.
                            intent.putExtra("CategoryName", CategoriesHomeScreenEntities.get(finalI).Name);
                            intent.putExtra("CategoryId", CategoriesHomeScreenEntities.get(finalI).Id);
                            Bundle bndlanimation =
                                    ActivityOptions.makeCustomAnimation(HomeScreen.this.getApplicationContext(), R.anim.next_swipe2, R.anim.next_swipe1).toBundle();
                            startActivity(intent, bndlanimation);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Requests top-position banners changed since the stored sync mark. No customer id is sent.
     */
    private void loadBanners() {
        try {
            Hashtable<String, String> nvp = new Hashtable<>();

            nvp.put("LastUpdatedTimeTicks", preferencesActivity.getBannerTopLastTimeTicks());
            nvp.put("BannerPosition", "Top");
            // This uses the gson field, which must be set before this call. The response below is
            // parsed with a separate local instance.
            String json = gson.toJson(nvp);
            progressDialog.setMessage("Setting up Banners...");
            Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "GetBanners")
                    .addJSONObjectBody(new JSONObject(json)) // posting json

                    .addHeaders("Content-type", "application/json")
                    .build()
                    .getJSONObjectObservable()
                    .subscribeOn(Schedulers.io())
                    .debounce(1300L, TimeUnit.MILLISECONDS)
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
                                    Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                                    String res = response.toString();
                                    if (!StringUtils.isBlank(res)) {
                                        BannerNavigationModel dashboardData = new BannerNavigationModel();
                                        dashboardData = gson.fromJson(response.toString(), BannerNavigationModel.class);
                                        // sliders is cached and rendered only if storing the sync
                                        // mark succeeds, since all three steps share one try.
                                        sliders = dashboardData.Response.bannerDtos;
                                        try {
                                            preferencesActivity.setBannerTopLastTimeTicks(dashboardData.Response.LastUpdatedTimeTicks);
                                            preferencesActivity.setSliderImages(sliders);
                                            SetMainProductImage(sliders);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();

                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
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
     * Fetches discounts for this customer since the stored sync mark, merges them locally, then
     * rebuilds the offers strip.
     */
    private void loadDiscounts() {
        try {
            Hashtable<String, String> nvp = new Hashtable<>();
            nvp.put("CustomerId", userKeyDetails.getUserid());
            nvp.put("LastUpdatedTimeTicks", preferencesActivity.getAllHomeDiscountsLastTimeTicks());
            String json = gson.toJson(nvp);
            progressDialog.setMessage("Setting up GetDiscounts...");
            Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "GetDiscounts")
                    .addJSONObjectBody(new JSONObject(json)) // posting json

                    .addHeaders("Content-type", "application/json")
                    .build()
                    .getJSONObjectObservable()
                    .subscribeOn(Schedulers.io())
                    .debounce(1300L, TimeUnit.MILLISECONDS)
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(JSONObject response) {
                            if (response != null) {
                                // The dialog is dismissed only on a non-null response. onError
                                // leaves it as it is.
                                progressDialog.dismiss();
                                try {
                                    Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                                    String res = response.toString();
                                    if (!StringUtils.isBlank(res)) {
                                        CouponCodeEntity dashboardData = new CouponCodeEntity();
                                        dashboardData = gson.fromJson(response.toString(), CouponCodeEntity.class);
                                        if (dashboardData.Response.Discounts != null) {
                                            dbHelper.AddUpdateDiscountCoupons(dashboardData.Response.Discounts);
                                        }

                                        best_offers_linear.removeAllViews();
                                        // Tiles are rebuilt from the local table, not from the
                                        // response, so offers stored by earlier calls still show
                                        // when this response has no new Discounts.
                                        final ArrayList<CouponCodeEntity> allCouponList = dbHelper.getCouponDiscounts(true);

                                        // only discounts without a coupon code are shown as offers
                                        for (int i = 0; i < allCouponList.size(); i++) {
                                            if (StringUtils.isBlank(allCouponList.get(i).CouponCode)) {
                                                CouponList.add(allCouponList.get(i));
                                            }
                                        }

                                        for (int i = 0; i < CouponList.size(); i++) {
                                            final CouponCodeEntity couponCodeEntity = CouponList.get(i);


                                            final LayoutInflater lInflater = LayoutInflater.from(getApplicationContext());
                                            final View slideView = lInflater.inflate(R.layout.best_offer_in_layout, null, false);
                                            ImageView banner_image = (ImageView) slideView.findViewById(R.id.banner_image);

                                            if (!StringUtils.isBlank(couponCodeEntity.PictureUrl)) {
                                                Picasso.with(getApplicationContext()).load(couponCodeEntity.PictureUrl).into(banner_image);
                                            } else {

                                                // Offers without a picture fall back to a bundled
                                                // image.
                                                banner_image.setImageResource(R.drawable.baby_banner);
                                            }


                                            banner_image.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    try {
                                                        Intent intent = new Intent(getApplicationContext(), DiscountProductsActivity.class);
                                                        // Ids are passed as strings, so the receiving screen
                                                        // reads them with getStringExtra.
                                                        intent.putExtra("discountTypeId", "" + couponCodeEntity.DiscountTypeId);
                                                        intent.putExtra("discountId", "" + couponCodeEntity.Id);
                                                        intent.putExtra("DiscountName", couponCodeEntity.Name);
                                                        startActivity(intent);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                            best_offers_linear.addView(slideView);
                                        }

                                        // The section is only ever hidden here. Nothing in this
                                        // method makes it visible again.
                                        if (CouponList.size() <= 0) {
                                            best_offers_layout.setVisibility(View.GONE);
                                        }
                                        // The sync mark is saved only after the tiles are built.
                                        // If anything above throws, the next call repeats the same
                                        // request. The field here is lowercase
                                        // lastUpdatedTimeTicks, unlike the other responses.
                                        preferencesActivity.setAllHomeDiscountsLastTimeTicks(dashboardData.Response.lastUpdatedTimeTicks);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();

                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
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
     * Replaces the local cart with the server's cart for this customer, then refreshes the cart
     * count.
     */
    public void getAllCartItemFromServer() {
        try {

            Hashtable<String, String> nvp = new Hashtable<String, String>();
            nvp.put("customerid", userKeyDetails.getUserid());
            final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            String json = gson.toJson(nvp);

            Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "GetCartItems")
                    .addJSONObjectBody(new JSONObject(json)) // posting json

                    .addHeaders("Content-type", "application/json")
                    .build()
                    .getJSONObjectObservable()
                    .subscribeOn(Schedulers.io())
                    .debounce(1300L, TimeUnit.MILLISECONDS)
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(JSONObject cartResponse) {
                            if (cartResponse != null) {
                                try {
                                    CartItemModel cartData = new CartItemModel();
                                    cartData = gson.fromJson(cartResponse.toString(), CartItemModel.class);
                                    if (cartData.Status.equalsIgnoreCase("Success")) {
                                        // The local cart is cleared before refilling. If the loop
                                        // throws partway, the cart keeps only the items added so
                                        // far until the next successful sync.
                                        dbHelper.deleteCartItems();
                                        for (int i = 0; i < cartData.Response.size(); i++) {
                                            // Only entries with ShoppingCartTypeId "1" go into the
                                            // local cart. All other types are dropped.
                                            if (cartData.Response.get(i).ShoppingCartTypeId.equalsIgnoreCase("1")) {
                                                dbHelper.AdditemstoCart(cartData.Response.get(i).Product);
                                            }
                                        }
                                        setcartCount();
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

 }
