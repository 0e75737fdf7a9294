/*
 * Shows discounts in a two-column grid, choosing at start between a network fetch and locally
 * stored rows. With a connection, it posts the customer id and the last stored update ticks to the
 * GetDiscounts endpoint, saves any returned discounts into the local database, then rereads the
 * database and lists only entries with a blank coupon code. Offline, it lists what the database
 * returns directly. The stored ticks are replaced after each handled response, so each request
 * carries the value saved by the previous one.
 */
package com.RalriMex;

import Utils.BookMEDSDBHelper;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.RalriMex.adapter.CustomGridDiscounts;
import com.RalriMex.model.CouponCodeEntity;
import com.RalriMex.model.UserKeyDetails;
import com.RalriMex.pedeometer.SharedPreferencesActivity;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rx2androidnetworking.Rx2AndroidNetworking;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class DiscountsAllActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    RelativeLayout back_layout;
    /**
     * Filled only on the offline path, straight from the database, with no coupon-code filter.
     */
    ArrayList<CouponCodeEntity> storedDiscounts = new ArrayList<>();

    private CustomGridDiscounts adapter;
    private Gson gson = new Gson();
    /**
     * Receives the blank-coupon-code discounts on the online path and is the list handed to the
     * adapter after a response.
     */
    private ArrayList<CouponCodeEntity> CouponList = new ArrayList<>();
    private BookMEDSDBHelper dbHelper;
    private SharedPreferencesActivity preferencesActivity;
    /**
     * Set in onSubscribe so onDestroy can cancel a request still in flight.
     */
    private Disposable discountsDisposable;
    ShimmerFrameLayout shimmer_view_container;
    UserKeyDetails userKeyDetails;
    MedicineMainActivity medicineMainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discounts_all);
        recyclerView=findViewById(R.id.grid);
        back_layout=findViewById(R.id.back_layout);
        shimmer_view_container=findViewById(R.id.shimmer_view_container);
        recyclerView.setLayoutManager(new GridLayoutManager(this,2));
        medicineMainActivity = new MedicineMainActivity();
        preferencesActivity = new SharedPreferencesActivity(getApplicationContext());
        // Supplies the user id sent as CustomerId, so it must be loaded before loadDiscounts runs.
        userKeyDetails = medicineMainActivity.getTokenFromDb(getApplicationContext());
        dbHelper = new BookMEDSDBHelper(getApplicationContext());
        back_layout.setOnClickListener(view -> onBackPressed());

        // Online, the shimmer placeholder stays visible until onNext or onError hides it. Offline,
        // the placeholder is skipped and the grid is filled at once from the database.
        if (MedicineMainActivity.isInternetConnected(getApplicationContext())) {
            shimmer_view_container.setVisibility(View.VISIBLE);
            shimmer_view_container.startShimmerAnimation();
            loadDiscounts();
        } else {
            storedDiscounts = dbHelper.getCouponDiscounts(false);
            setAdapter(storedDiscounts);
        }
    }

    @Override
    protected void onDestroy() {
        // The handle is null when the offline path ran, because no request was made.
        if (discountsDisposable != null && !discountsDisposable.isDisposed()) {
            discountsDisposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * Builds a new adapter on each call instead of updating the old one, so the grid redraws from
     * the given list.
     */
    public void setAdapter(ArrayList<CouponCodeEntity> discounts) {
        adapter = new CustomGridDiscounts(DiscountsAllActivity.this, discounts);
        recyclerView.setAdapter(adapter);
    }


    private void loadDiscounts() {
        try {
            // Gson turns the table into JSON text, which is then parsed into the request body, for
            // example {"CustomerId":…,"LastUpdatedTimeTicks":…}. Hashtable throws
            // NullPointerException on a null value, so a null id or ticks value goes to the outer
            // catch before any request is sent.
            Hashtable<String, Object> discountParams = new Hashtable<String, Object>();
            discountParams.put("CustomerId", userKeyDetails.getUserid());
            discountParams.put("LastUpdatedTimeTicks", preferencesActivity.getAllHomeDiscountsLastTimeTicks());
            String json = gson.toJson(discountParams);

            // The request runs on the io scheduler, and callbacks return to the main thread
            // because they touch views. An emission passes only after 1300 ms with no newer one,
            // and one equal to the previous emission is dropped.
            Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "GetDiscounts")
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
                            discountsDisposable = d;

                        }

                        @Override
                        public void onNext(JSONObject response) {
                            if (response != null) {
                                try {
                                    GsonBuilder gsonBuilder = new GsonBuilder();
                                    gsonBuilder.disableHtmlEscaping();
                                    Gson gson = gsonBuilder.create();
                                    if (!StringUtils.isBlank(response.toString())) {
                                        shimmer_view_container.setVisibility(View.GONE);
                                        shimmer_view_container.stopShimmerAnimation();
                                        // If the parsed object has no Response, reading its fields
                                        // throws, and the catch below hides the placeholder and
                                        // shows the failure toast.
                                        CouponCodeEntity couponResponse = gson.fromJson(response.toString(), CouponCodeEntity.class);
                                        if (couponResponse.Response.Discounts != null) {
                                            // Only a non-null list is written. The grid is still
                                            // rebuilt from the database, so previously stored
                                            // discounts appear even when the response carries
                                            // none.
                                            dbHelper.AddUpdateDiscountCoupons(couponResponse.Response.Discounts);
                                        }
                                        ArrayList<CouponCodeEntity> couponDiscounts = dbHelper.getCouponDiscounts(false);
                                        // only discounts without a coupon code are listed here
                                        for (int i = 0; i < couponDiscounts.size(); i++) {
                                            if (StringUtils.isBlank(couponDiscounts.get(i).CouponCode))
                                                CouponList.add(couponDiscounts.get(i));
                                        }

                                        // Empties the previous adapter before the new one takes
                                        // its place.
                                        if (adapter != null)
                                            adapter.clear();
                                        setAdapter(CouponList);
                                        // Saved only after the grid is rebuilt. A failure earlier
                                        // in this block keeps the old ticks, so the next request
                                        // asks from the same point.
                                        preferencesActivity.setAllHomeDiscountsLastTimeTicks(couponResponse.Response.lastUpdatedTimeTicks);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    shimmer_view_container.setVisibility(View.GONE);
                                    shimmer_view_container.stopShimmerAnimation();
                                    Toast.makeText(DiscountsAllActivity.this, "Failed to fetch discounts..", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On a network or HTTP failure, the placeholder is hidden and a toast
                            // is shown. No adapter has been set on this path, so the grid stays
                            // empty.
                            e.getMessage();
                            shimmer_view_container.setVisibility(View.GONE);
                            shimmer_view_container.stopShimmerAnimation();
                            Toast.makeText(DiscountsAllActivity.this, "Failed to fetch discounts..", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        } catch (
                Exception e) {
            // Failures while building the request, such as invalid JSON, are only logged, and
            // nothing is shown to the user.
            e.printStackTrace();
        }
    }
}
