/*
 * Presents a four-tab search screen (product, category, manufacturer, health issue) with a cart
 * badge, and passes the current order's context on to the checkout screens. onCreate reads a set
 * of intent extras into fields. It then settles the order GUID through getDueOrder, which also
 * sets the cart count through updateCart, and only after that builds the pager and tab strip.
 * orderGuid, filepath and previousOrderId are public statics, so all instances and any other class
 * reading them share one value. moveNext and onNext forward the same extras, after
 * checkIfPrescriptive refreshes the prescription flag from the local database for the order.
 */
package com.RalriMex;

import Utils.BookMEDSDBHelper;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.customtab.FlipTabAdapter;
import com.RalriMex.fragments.CategorySearchFragment;
import com.RalriMex.fragments.HealthIssuesSearchFragment;
import com.RalriMex.fragments.ManufacturerSearchFragment;
import com.RalriMex.fragments.ProductSearchFragment;
import com.RalriMex.model.ActivityEntity;
import com.RalriMex.model.AddAdressEntity;
import com.RalriMex.model.OrderItemEntity;
import com.RalriMex.model.UserKeyDetails;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class FlipTabLayoutActivity extends AppCompatActivity implements FlipTabAdapter.IconFetcher {

    boolean getIsNewOrder = false;
    boolean isRefillFromOrderOptionActivity = false;
    boolean getisMyPrescriptions = false;
    boolean getIsRefillOrder = false;
    /**
     * Static, so a new instance of this screen overwrites the values any earlier instance sees;
     * onCreate reassigns all three from the intent.
     */
    public static String orderGuid, filepath, previousOrderId;
    boolean isLive=false;
    boolean isFromDeleteActivity=false;

    private ViewPager myOrdersViewPager;
    private TabLayout orderDetailsTabLayout;
    int tabPosition = 0;
    private boolean isPrescriptive=false;
    private  PickMediaActivity pickMediaActivity;
    private boolean addVendor;
    private  String vendorJson;
    String activityJson=null;
    ActivityEntity activityentity=null;
    MedicineMainActivity mainActivity;
    UserKeyDetails userKeyDetails;
    /**
     * Filled by getDueOrder from the local store and scanned there for the first item that has
     * both a parent GUID and a name.
     */
    private ArrayList<OrderItemEntity> medicineList;
    ArrayList<AddAdressEntity> UserAddressList;
    private SharedPreferences app_preference;
    Gson gson = null;
    /**
     * Number of medicines stored for orderGuid, refreshed by updateCart; tapping the cart opens
     * CartDetails only while this is above zero.
     */
    int cartCount = 0;
    private boolean ShowPharmacyList;
    private boolean IsFromHomeScreen;
    RelativeLayout backLayout;
    RelativeLayout cart_layout;
    TextView title;
    TextView txtViewCount;
    RobotoTextView titleTextV;
    BookMEDSDBHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstance) {

        // Any exception during setup is only printed, so a failure part way through leaves the
        // screen without the later views, listeners or pager.
        try {
            super.onCreate(savedInstance);
            setContentView(R.layout.activity_tab);

            // Created directly to reach its helper methods (token, due order, medicines,
            // addresses); it is not started as a screen here.
            mainActivity=new MedicineMainActivity();
            dbHelper=new BookMEDSDBHelper(FlipTabLayoutActivity.this);
            userKeyDetails=mainActivity.getTokenFromDb(FlipTabLayoutActivity.this);

            // Get toolbar from XML file
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            // The action bar title is empty because the visible title is the custom toolbar
            // TextView set further down.
            getSupportActionBar().setTitle("");
            getSupportActionBar().setElevation(0);
            Drawable upArrow = getResources().getDrawable(R.drawable.vector_back_white_icon);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);


            Intent intent = getIntent();
            activityJson=intent.getStringExtra(getString(R.string.activityJson));
            gson = new Gson();
            IsFromHomeScreen = intent.getBooleanExtra("fromHomeScreen", false);

            // Gson returns null for a null string, so activityentity is null when the extra is
            // absent; moveNext and onNext forward the raw activityJson.
            activityentity=gson.fromJson(activityJson,ActivityEntity.class);

            // getStringExtra returns null when OrderId is missing; getDueOrder below replaces this
            // with a due order's GUID or, if it is still blank, a random UUID.
            orderGuid = intent.getStringExtra("OrderId");
            filepath=intent.getStringExtra("FilePath");
            isRefillFromOrderOptionActivity = intent.getBooleanExtra("IsRefillFromOrderOptionActivity", false);
            getIsRefillOrder=intent.getBooleanExtra("IsRefillOrder",false);
            isFromDeleteActivity=intent.getBooleanExtra("IsFromDeleteActivity",false);
            getisMyPrescriptions=intent.getBooleanExtra("isMyPrescriptions",false);
            isPrescriptive=intent.getBooleanExtra("isPrescriptive",false);
            previousOrderId=intent.getStringExtra("OldOrderId");
            addVendor=intent.getBooleanExtra("addVendor",false);
            vendorJson=intent.getStringExtra("vendorJson");
            ShowPharmacyList = intent.getBooleanExtra("ShowPharmacyList",false);
            app_preference = getSharedPreferences(LogInActivity.MyPREFERENCES, Context.MODE_PRIVATE);
            backLayout = findViewById(R.id.backLayout);
            txtViewCount = findViewById(R.id.txtViewCount);
            cart_layout = findViewById(R.id.cart_layout);
            titleTextV = findViewById(R.id.toolbar_title);
            titleTextV.setText(getResources().getString(R.string.prescriptionMedTitle));

            // Must run after txtViewCount and cart_layout are found, because it ends in
            // updateCart, which writes to those views.
            getDueOrder();

            ViewPager viewPager = findViewById(R.id.viewpager);
            setupViewPager(viewPager);

            TabLayout tabLayout = findViewById(R.id.tablayout);
            // setupWithViewPager takes each tab label from the adapter's getPageTitle.
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
            // Scrollable mode lets the four labels keep their natural width instead of being
            // squeezed to fit the screen.
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            cart_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The count comes from the last updateCart call; with an empty cart a toast is
                    // shown instead of opening CartDetails.
                    if(cartCount > 0){
                        Intent intent = new Intent(FlipTabLayoutActivity.this,CartDetails.class);
                        moveNext(intent);
                    }else{
                        Toast.makeText(FlipTabLayoutActivity.this, "Please add product", Toast.LENGTH_SHORT).show();
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Positions 0, 1 and 2 map to product, category and manufacturer search; any other position,
     * which with a count of 4 means 3, gets the health issue search. Each fragment receives the
     * same label that getPageTitle returns for its position.
     */
    private void setupViewPager(ViewPager viewPager) {
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            // Load proper fragment, depending on fragment type
            @Override
            public Fragment getItem(int position) {
                if(position == 0){
                    return ProductSearchFragment.newInstance("Product");
                } else if(position == 1){
                    return CategorySearchFragment.newInstance("Category");
                } else if(position == 2){
                    return ManufacturerSearchFragment.newInstance("Manufacturer");
                } else {
                    return HealthIssuesSearchFragment.newInstance("HealthIssues");
                }
            }

            @Override
            public CharSequence getPageTitle(int position) {
                switch (position){
                    case 0:
                        return "Product";
                    case 1:
                        return "Category";
                    case 2:
                        return "Manufacturer";
                    case 3:
                        return "HealthIssues";
                }
                // Reached only for positions outside 0 to 3.
                return "";
            }

            @Override
            public int getCount() {
                return 4;
            }

        };
        viewPager.setAdapter(adapter);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Id corresponds to the "up" menu item, given
        // to the home/up button in the upper left corner.
        int id = item.getItemId();
        switch (id) {
            // The toolbar's up arrow is routed to onBackPressed, so it also lands on the home
            // screen.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Back does not return to the previous screen: it starts HomeScreen and finishes this one, so
     * this screen does not stay on the back stack.
     */
    @Override
    public void onBackPressed() {

        try {
            Intent homeIntent = new Intent(getApplicationContext(), HomeScreen.class);
            startActivity(homeIntent);
            finish();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Supplies FlipTabAdapter with an icon for each tab; all four tab positions use the same edit
     * icon, and any other position falls back to the launcher icon.
     */
    @Override
    public int getIcon(int position) {
        if(position == 0){
            return R.drawable.edit_icon;
        } else if(position == 1){
            return R.drawable.edit_icon;
        } else if(position == 2){
            return R.drawable.edit_icon;
        } else if(position == 3){
            return R.drawable.edit_icon;
        }
        return R.mipmap.ic_launcher;
    }

    /**
     * Counts the medicines stored for orderGuid and shows that number on the badge; a count of 0
     * hides the badge. Whatever the count, the last line leaves cart_layout visible, so with an
     * empty cart the area can still be tapped and its listener shows the toast. The method is
     * public, so callers outside this class can refresh the badge.
     */
    public void updateCart() {
        cartCount = mainActivity.getAllMedicines(this,orderGuid).size();
        if (cartCount > 0) {
            txtViewCount.setVisibility(View.VISIBLE);
            txtViewCount.setText(String.valueOf(cartCount));
            cart_layout.setVisibility(View.VISIBLE);
        } else {
            txtViewCount.setVisibility(View.GONE);
            cart_layout.setVisibility(View.GONE);
        }
        cart_layout.setVisibility(View.VISIBLE);
    }

    /**
     * Takes the GUID of the first due-order item that has both a parent GUID and a name, and stops
     * there. For example, items [no name; name with GUID A; name with GUID B] yield A. If nothing
     * matches, orderGuid keeps the value onCreate read from the intent, and a blank or null value
     * is replaced by a fresh random UUID.
     */
    private void getDueOrder() {
        medicineList = mainActivity.getDueOrder(this);
        ActivityEntity entity = new ActivityEntity();
        for(int i = 0; i<medicineList.size(); i++){
            if(medicineList.get(i).ParentActivityGuid != null && medicineList.get(i).Name != null){
                orderGuid = medicineList.get(i).ParentActivityGuid;
                break;
            }
        }
        if (StringUtils.isBlank(orderGuid)) {
            orderGuid = UUID.randomUUID().toString();
        }
        // Runs after orderGuid is settled, so the badge counts the medicines of the chosen order.
        updateCart();
    }

    /**
     * Adds the order context to the given intent and starts it with the swipe animation; the
     * prescription flag is first re-read from the database for orderGuid.
     */
    public void moveNext(Intent intent){
        try{
            checkIfPrescriptive(orderGuid);
            intent.putExtra("isPrescriptive",isPrescriptive);
            // This OldOrderId is replaced by the later put of previousOrderId, because a second
            // put with the same key overwrites the first; OrderId carries orderGuid.
            intent.putExtra("OldOrderId", orderGuid);
            intent.putExtra("OrderId", orderGuid);
            intent.putExtra("isCartDetails", true);
            intent.putExtra("FilePath", filepath);
            intent.putExtra("IsRefillOrder", getIsRefillOrder);
            intent.putExtra("OldOrderId",previousOrderId);
            intent.putExtra("addVendor",addVendor);
            intent.putExtra(getString(R.string.activityJson),activityJson);
            intent.putExtra("vendorJson",vendorJson);
            intent.putExtra("ShowPharmacyList",ShowPharmacyList);
            startActivity(intent, ActivityOptions.makeCustomAnimation(FlipTabLayoutActivity.this, R.anim.next_swipe2,
                    R.anim.next_swipe1).toBundle());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * With at least one saved address it goes to OrderConfirmation; otherwise it requests the GPS
     * permissions and, once they are granted, opens MapsActivity with cartDetails marked as the
     * previous screen.
     */
    public void onNext() {

        checkIfPrescriptive(orderGuid);
        UserAddressList = mainActivity.getAllAddress(FlipTabLayoutActivity.this);
        if (UserAddressList.size() > 0) {

            // The preference defaults to gps when unset. In that case, or when it holds gps, the
            // first saved address becomes the current one. commit writes synchronously, so the
            // stored id is in place before the next screen starts.
            if (app_preference.getString("CurrentAddId", "gps").equalsIgnoreCase("gps")) {
                SharedPreferences.Editor prefsEditor = app_preference.edit();
                prefsEditor.putString("CurrentAddId", UserAddressList.get(0).AddressId);
                prefsEditor.commit();
            }

            Intent nextIntent = new Intent(FlipTabLayoutActivity.this, OrderConfirmation.class);
            moveNext(nextIntent);
        } else {

            // An anonymous subclass whose callback receives the permission result. A denial does
            // nothing; a grant builds the same extras as moveNext, except vendorJson.
            pickMediaActivity=new PickMediaActivity() {
                @Override
                public void allPermissionsGranted(Activity mActivity,boolean allPermissionsGranted) {
                    if (allPermissionsGranted) {
                        Intent intent = new Intent(mActivity, MapsActivity.class);
                        intent.putExtra(mActivity.getResources().getString(R.string.previousScreen), mActivity.getResources().getString(R.string.cartDetails));
                        intent.putExtra("isPrescriptive",isPrescriptive);
                        intent.putExtra("OldOrderId", orderGuid);
                        intent.putExtra("OrderId", orderGuid);
                        intent.putExtra("isCartDetails", true);
                        intent.putExtra("FilePath", filepath);
                        intent.putExtra("IsRefillOrder", getIsRefillOrder);
                        intent.putExtra("OldOrderId",previousOrderId);
                        intent.putExtra("addVendor",addVendor);
                        intent.putExtra("ShowPharmacyList",ShowPharmacyList);
                        intent.putExtra(getString(R.string.activityJson),activityJson);
                        mActivity.startActivity(intent, ActivityOptions.makeCustomAnimation(FlipTabLayoutActivity.this, R.anim.next_swipe2,
                                R.anim.next_swipe1).toBundle());
                    }
                }
            };
            pickMediaActivity.checkPermission(FlipTabLayoutActivity.this, AppConstant.PERMISSIONS_GPS, getString(R.string.GPSNeverAskAgain));

        }
    }

    /**
     * The parameter shadows the static field. The result replaces any flag read from the intent in
     * onCreate, so the isPrescriptive value that moveNext and onNext forward comes from the
     * database.
     */
    private void checkIfPrescriptive (String orderGuid) {
        isPrescriptive = false;
        isPrescriptive = dbHelper.getIsPrescriptive(orderGuid);
    }
}
