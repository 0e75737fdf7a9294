/*
 * Shows the current user's promo codes. onCreate sets up a toolbar with a custom title view, reads
 * the stored user details and starts one POST that fetches discounts. The response arrives on the
 * main thread and is parsed into CouponCodeEntity. It is then filtered to entries that carry a
 * coupon code and shown in the list; if none remain, the empty-state layout is shown instead. The
 * subscription handle saved in onSubscribe is disposed in onDestroy, so a late response does not
 * touch the views of a destroyed activity.
 */
package com.RalriMex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.RalriMex.adapter.PromoCodeListAdapter;
import com.RalriMex.model.CouponCodeEntity;
import com.RalriMex.model.UserKeyDetails;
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

public class PromoCodesListActivity extends AppCompatActivity {
    ListView promo_code_listView;
    PromoCodeListAdapter promoCodeListAdapter;
    MedicineMainActivity medicineMainActivity;
    UserKeyDetails userKeyDetails;
    ProgressDialog progressDialog;
    Gson gson;
    /**
     * Collects the filtered discounts; the code only adds to it, and loadDiscounts runs once per
     * onCreate, so it holds one response's codes.
     */
    ArrayList<CouponCodeEntity> CouponList;
    SharedPreferences app_preference;
    RelativeLayout noPromoCodesLayout;
    String loginType;
    Disposable discountsDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_codes_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setSupportActionBar(toolbar);
        Drawable upArrow = getResources().getDrawable(R.drawable.vector_back_white_icon);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.titleview, null);
        TextView title = view.findViewById(R.id.title);
        title.setText(getResources().getString(R.string.promo_codes));
        getSupportActionBar().setCustomView(view);
        promo_code_listView = findViewById(R.id.promo_code_listView);
        noPromoCodesLayout = findViewById(R.id.noPromoCodesLayout);
        gson = new Gson();
        medicineMainActivity = new MedicineMainActivity();
        // userKeyDetails supplies the CustomerId that loadDiscounts sends, so it must be read
        // before that call.
        userKeyDetails = medicineMainActivity.getTokenFromDb(getApplicationContext());
        CouponList = new ArrayList<>();
        app_preference = getSharedPreferences(MedicineMainActivity.MyPREFERENCES, Context.MODE_PRIVATE);
        loginType = app_preference.getString("LoginType", "email");
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Fetching promo codes..");

        loadDiscounts();
    }


    @Override
    protected void onDestroy() {
        // Disposing cancels the pending request and keeps onNext and onError from running against
        // destroyed views. The null check covers the case where onSubscribe never ran.
        if (discountsDisposable != null)
            discountsDisposable.dispose();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the JSON body from a Hashtable through Gson, such as
     * {"CustomerId":"<id>","LastUpdatedTimeTicks":0} with key order not fixed, and posts it to the
     * GetDiscounts endpoint. Network work runs on the io scheduler and results are delivered on
     * the main thread, which the view updates in onNext and onError need.
     */
    private void loadDiscounts() {
        try {
            progressDialog.show();
            Hashtable<String, Object> requestParams = new Hashtable<>();
            // Hashtable rejects null values, so a null user id throws here and is caught by the
            // outer catch before any request is sent.
            requestParams.put("CustomerId", userKeyDetails.getUserid());
            requestParams.put("LastUpdatedTimeTicks", 0);
            String body = gson.toJson(requestParams);
            // debounce holds an emission until 1300 ms pass with no newer one, and
            // distinctUntilChanged drops an emission equal to the one before it. With this
            // request's single response, neither drops it.
            Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "GetDiscounts")
                    .addJSONObjectBody(new JSONObject(body))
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
                        public void onNext(JSONObject jsonObject) {
                            if (jsonObject != null) {
                                try {
                                    Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                                    if (!StringUtils.isBlank(jsonObject.toString())) {
                                        // Any missing piece, such as a null Response or Discounts
                                        // list, throws inside this try, and the catch shows the
                                        // empty-state layout instead.
                                        CouponCodeEntity couponCodeEntity = gson.fromJson(jsonObject.toString(), CouponCodeEntity.class);
                                        for (int i = 0; i < couponCodeEntity.Response.Discounts.size(); i++) {
                                            // Only discounts with a non-blank CouponCode are kept.
                                            // For example, three discounts where one has an empty
                                            // code give a list of two.
                                            if (!StringUtils.isBlank(couponCodeEntity.Response.Discounts.get(i).CouponCode))
                                                CouponList.add(couponCodeEntity.Response.Discounts.get(i));
                                        }
                                        if (CouponList.size() > 0) {
                                            // The adapter is created only when at least one code
                                            // survived the filter, and false is passed as its
                                            // third argument.
                                            promoCodeListAdapter = new PromoCodeListAdapter(getApplicationContext(), CouponList, false);
                                            promo_code_listView.setAdapter(promoCodeListAdapter);
                                            noPromoCodesLayout.setVisibility(View.GONE);
                                            promo_code_listView.setVisibility(View.VISIBLE);
                                        } else {
                                            noPromoCodesLayout.setVisibility(View.VISIBLE);
                                            promo_code_listView.setVisibility(View.GONE);
                                        }
                                        if (progressDialog != null)
                                            progressDialog.dismiss();
                                    } else {
                                        noPromoCodesLayout.setVisibility(View.VISIBLE);
                                        promo_code_listView.setVisibility(View.GONE);
                                        if (progressDialog != null)
                                            progressDialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    noPromoCodesLayout.setVisibility(View.VISIBLE);
                                    promo_code_listView.setVisibility(View.GONE);
                                    if (progressDialog != null)
                                        progressDialog.dismiss();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            String error = e.getMessage();
                            noPromoCodesLayout.setVisibility(View.VISIBLE);
                            promo_code_listView.setVisibility(View.GONE);
                            if (progressDialog != null)
                                progressDialog.dismiss();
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
