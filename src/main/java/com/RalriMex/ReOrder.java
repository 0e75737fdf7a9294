/*
 * Lists the user's completed orders, newest first, as the refill-order screen, and sends the user
 * to the home screen on back. onCreate reads the launching intent's extras and the stored user
 * details, wires the back controls, then calls getAllOrderInfo. That method loads completed orders
 * from the local database through a MedicineMainActivity instance, sorts them, and either binds
 * them to a MyOrdersAdapter or shows a no-orders message. onResume records a screen event, and
 * onPause flushes queued analytics hits.
 */
package com.RalriMex;

import Utils.BookMEDSDBHelper;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.adapter.MyOrdersAdapter;
import com.RalriMex.model.ActivityEntity;
import com.RalriMex.model.OrderEntity;
import com.RalriMex.model.UserKeyDetails;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class ReOrder extends AppCompatActivity {



    private RelativeLayout backLayout;
    RelativeLayout addNew_Prescription;
    MedicineMainActivity mainActivity;
    BookMEDSDBHelper dbHelper;
    ActivityEntity orderStatus;
    ArrayList<OrderEntity> myorderArrayList;
    ImageButton imgbtn_add;
    MyOrdersAdapter myorderAdapter;
    String prescriptionName, Activitydescription, activityName;
    ListView mainListView, orderListView;
    TextView no_orderText;
    private int priceInt;
    String AppThemeColor = null, doctorName = null, patientName = null, prescriptionId = null;
    String phoneNumber = null, fullAddress = null, city = null;
    Intent intent = null;
    RobotoTextView toolbar_title;
    HashMap<String, String> map;
    String orderId = null, activityGuid = null;
    String vendorName;
    boolean isExistingOrder = false, isMyOrders = false, isRefillFromOrderOptionActivity = false;
    String ownerGuid = null, ownerName = null;
    UserKeyDetails userKeyDetails = new UserKeyDetails();
    String endDate = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selectprescription);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Drawable upArrow = getResources().getDrawable(R.drawable.vector_back_white_icon);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText(R.string.refilloderforoderoptionscreen);
        getSupportActionBar().setElevation(0);
        no_orderText = findViewById(R.id.no_orderText);
        intent = getIntent();
        // Extras from the launching intent; each is null, or false for the boolean, when the
        // caller did not supply it.
        orderId =  intent.getStringExtra("OrderId");
        ownerGuid = intent.getStringExtra("ownerGuid");
        ownerName = intent.getStringExtra("ownerName");
        isRefillFromOrderOptionActivity = intent.getBooleanExtra("IsRefillFromOrderOptionActivity", false);
        mainActivity = new MedicineMainActivity();
        dbHelper = new BookMEDSDBHelper(ReOrder.this);
        orderStatus = new ActivityEntity();
        userKeyDetails = mainActivity.getTokenFromDb(ReOrder.this);
        // Contact details are copied from the stored user record once, at creation, and are not
        // refreshed on resume.
        phoneNumber = userKeyDetails.getPhoneNumber();
        fullAddress = userKeyDetails.getprofileadress();
        city = userKeyDetails.getprofilecity();
        orderListView = findViewById(R.id.prescriptionList);
        backLayout = findViewById(R.id.backLayout);
        // The custom back layout and the toolbar home button both route into onBackPressed, so
        // every back path here leads to the home screen.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        getAllOrderInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        GoogleAnalytics.getInstance(getBaseContext()).dispatchLocalHits();

    }


    @Override
    public void onResume() {
        super.onResume();

        mainActivity.appsFlyerEvents(ReOrder.this, getResources().getString(R.string.event_refill_order_screen));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything lets the options menu show with no items of
        // its own.
        return true;
    }

    private void getAllOrderInfo() {
        try {
            // The null second argument is passed to getCompletedOrdersFromDB as is. A null or
            // empty result shows the no-completed-orders text instead of the list.
            myorderArrayList = mainActivity.getCompletedOrdersFromDB(ReOrder.this, null);
            if (myorderArrayList != null && myorderArrayList.size() > 0) {
                no_orderText.setVisibility(View.GONE);
                orderListView.setVisibility(View.VISIBLE);

                // Newest activity first
                Comparator<OrderEntity> comparator = new Comparator<OrderEntity>() {
                    @Override
                    public int compare(OrderEntity lhs, OrderEntity rhs) {
                        // rhs is compared to lhs, which sorts in descending order: an order last
                        // active at 12:00 comes before one last active at 10:00. Each comparison
                        // parses both timestamps again.
                        return Long.valueOf(mainActivity.parseUTCDateTomillisec(rhs.LastActivityTimestamp)).compareTo(Long.valueOf(mainActivity.parseUTCDateTomillisec(lhs.LastActivityTimestamp)));
                    }
                };
                Collections.sort(myorderArrayList, comparator);

                // Besides the sorted list, the adapter receives orderListView itself, false and
                // two null arguments.
                myorderAdapter = new MyOrdersAdapter(ReOrder.this, myorderArrayList, false, null, null, orderListView);
                orderListView.setAdapter(myorderAdapter);
                myorderAdapter.notifyDataSetChanged();
            } else {
                no_orderText.setVisibility(View.VISIBLE);
                no_orderText.setText(getResources().getString(R.string.no_completedOrder));
                orderListView.setVisibility(View.GONE);
            }
        }

        catch (Exception e) {
            // Any exception while loading, sorting or binding is only printed, leaving the views
            // in whatever state they had reached.
            e.printStackTrace();
        }
    }

    //onclick back arrow
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        // Back always opens HomeScreen with a custom slide animation. Neither super.onBackPressed
        // nor finish is called, so this method does not finish this activity.
        Intent startIntent = new Intent(this, HomeScreen.class);
        Bundle bndlanimation = ActivityOptions.makeCustomAnimation(this, R.anim.back_swipe2, R.anim.back_swipe1).toBundle();
        startActivity(startIntent, bndlanimation);
    }
}
