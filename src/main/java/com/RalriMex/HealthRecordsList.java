/*
 * Lists the user's health records from the local database at once, then syncs them with the
 * server. The sync posts the customer id and a last-sync tick, saves the returned tick and
 * records, and rebuilds the list from the database. Pull-to-refresh repeats the sync with tick 0.
 * A progress dialog covers the first load only when nothing is cached. isFrom from the intent goes
 * to the adapter, and results that come back under request code 10 are passed up to this screen's
 * caller.
 */
package com.RalriMex;

import Utils.BookMEDSDBHelper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.RalriMex.adapter.HealthRecordListAdapter;
import com.RalriMex.model.HealthRecordEntity;
import com.RalriMex.model.UserKeyDetails;
import com.RalriMex.pedeometer.SharedPreferencesActivity;
import com.google.gson.Gson;
import com.rx2androidnetworking.Rx2AndroidNetworking;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class HealthRecordsList extends AppCompatActivity {

    RecyclerView recyclerView;
    RelativeLayout empty_relative;
    BookMEDSDBHelper dHelper;
    ArrayList<HealthRecordEntity> healthRecordEntities=new ArrayList<>();
    private Gson gson = new Gson();
    HealthRecordListAdapter healthRecordListAdapter;
    ProgressDialog progressDialog;
    RelativeLayout add_record_layout;
    String isFrom;
    MedicineMainActivity medicineMainActivity;
    private UserKeyDetails userKeyDetails;
    SwipeRefreshLayout swipeContainer;
    RelativeLayout back_layout;
    SharedPreferencesActivity sharedPreferencesActivity;
    /**
     * Holds the subscription of every sync started here, so onDestroy can cancel any still
     * pending.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * True only when the cache was empty at creation; it is passed to every sync, including those
     * from pull-to-refresh.
     */
    boolean firsTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_health_records_list);

            recyclerView = findViewById(R.id.recyclerView);
            empty_relative = findViewById(R.id.empty_relative);
            add_record_layout = findViewById(R.id.add_record_layout);
            swipeContainer = findViewById(R.id.swipeContainer);
            back_layout = findViewById(R.id.back_layout);

            // Created directly and used only to read the stored token that gives the customer id.
            medicineMainActivity = new MedicineMainActivity();
            userKeyDetails = medicineMainActivity.getTokenFromDb(getApplicationContext());
            sharedPreferencesActivity = new SharedPreferencesActivity(getApplicationContext());



            dHelper = new BookMEDSDBHelper(getApplicationContext());
            healthRecordEntities = dHelper.getHealthRecordsNew("");

            // The dialog is not set non-cancelable, so the user can close it before the first sync
            // returns.
            progressDialog = new ProgressDialog(this);
            isFrom = getIntent().getStringExtra("isFrom");

            progressDialog.setMessage("Loading health Records..");

            // The progress dialog is shown only when nothing is cached. It is dismissed when a
            // sync response arrives, or at once when there is no connection.
            if (healthRecordEntities.size() <= 0) {
                progressDialog.show();
                firsTime = true;
            }
            setAdapter(healthRecordEntities);

            if (MedicineMainActivity.isInternetConnected(getApplicationContext())) {
                // The startup sync sends the tick saved by the last successful sync.
                getHealthRecords(firsTime,sharedPreferencesActivity.getHealthArticlesNewLastTimeTicks());
            } else {
                progressDialog.dismiss();
            }


            add_record_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), AddHealthRecordNewActivity.class);
                    startActivity(intent);
                    // The list closes as the add screen opens, so it is not left underneath.
                    finish();
                }
            });

            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (MedicineMainActivity.isInternetConnected(getApplicationContext())) {
                        // A manual refresh sends tick 0 instead of the saved tick.
                        getHealthRecords(firsTime,0);
                    } else {
                        swipeContainer.setRefreshing(false);
                        Toast.makeText(HealthRecordsList.this, getString(R.string.checkInternetCon), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            back_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        onBackPressed();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 10 forwards the child's "result" to this screen's caller under
        // "HalthRecordsDate" and closes the list. Without a result the details screen has opened a
        // fresh list of its own (back or delete), so this one closes too.
        if(requestCode == 10){
            if(resultCode == Activity.RESULT_OK){
                String result = data.getStringExtra("result");
                Intent intent=new Intent();
                intent.putExtra("HalthRecordsDate",result);
                setResult(Activity.RESULT_OK,intent);
                finish();
            } else {
                finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds a new adapter on each call; an empty list shows the empty view and hides the recycler
     * instead.
     */
    public void setAdapter(ArrayList<HealthRecordEntity>  healthRecordEntityArrayList){
        try{
        if(healthRecordEntityArrayList.size()>0){

                empty_relative.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // The layout manager is replaced on each call as well, since the whole list is
                // rebuilt and not updated in place.
                recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                healthRecordListAdapter=new HealthRecordListAdapter(this,healthRecordEntityArrayList,isFrom);
                recyclerView.setAdapter(healthRecordListAdapter);

        }else{
            empty_relative.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void getHealthRecords(boolean FirstTime,long LastTimeSync){
        try{

        // Hashtable rejects null values, so a null user id throws here; the catch at the end logs
        // it and no request is sent.
        Hashtable<String,Object> requestObject=new Hashtable<>();
        requestObject.put("customerid",userKeyDetails.getUserid());
        // Sent as a long, either the saved tick or 0 from a refresh.
        requestObject.put("LastUpdatedTimeTicks",LastTimeSync);

        String request = gson.toJson(requestObject);


        Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API+"GetAllHealthRecords")
                .addJSONObjectBody(new JSONObject(request))
                .build()
                .getJSONObjectObservable()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .debounce(1300, TimeUnit.MILLISECONDS)
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JSONObject>() {

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        compositeDisposable.add(disposable);
                    }

                    @Override
                    public void onNext(JSONObject response) {
                        String StringResponse = response.toString();
                        if (StringResponse != null) {
                            try {

                                // Both indicators stop as soon as any response arrives, before the
                                // status check.
                                if (swipeContainer != null) {
                                    swipeContainer.setRefreshing(false);
                                }
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }

                                // The whole response is read into a HealthRecordEntity, whose
                                // Response part carries both the new tick and the changed records.
                                HealthRecordEntity modal = new Gson().fromJson(StringResponse, HealthRecordEntity.class);

                                if (modal.Status.equalsIgnoreCase("Success")) {

                                    // The tick is stored before the records are written, so the
                                    // next startup sync sends this value.
                                    sharedPreferencesActivity.setHealthArticlesNewLastTimeTicks(modal.Response.LastUpdatedTimeTicks);
                                    dHelper.addUpdateNewHealthRecordsToDb(modal.Response.HealthRecords);
                                    if(healthRecordListAdapter!=null)
                                    healthRecordListAdapter.clear();
                                    setAdapter(dHelper.getHealthRecordsNew(""));

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    @Override
                    public void onError(Throwable e) {

                        String error = e.getMessage();
                        if (swipeContainer != null) {
                            swipeContainer.setRefreshing(false);
                        }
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
    protected void onDestroy() {
        // Disposing cancels any sync still in flight, so its callbacks do not touch the views of a
        // destroyed screen.
        compositeDisposable.dispose();
        if (progressDialog != null) {
            // Dismissing here keeps the dialog's window from staying attached to an activity that
            // has finished.
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

}
