/*
 * Shows the locator types already cached in the local table at once, then, when online, asks the
 * server for types changed since the stored time ticks, writes them into that table and redraws
 * the grid from it. Taps on the grid flip the checked flag on the models of the current list, and
 * Continue reads those flags to build the map's extras. healthLocatorTypeModels is the shared
 * state: showTypes swaps it for a fresh list read from the table, and the click listener and
 * openHealthLocator read the field when they run, so they use the list that is on screen.
 */
package com.RalriMex;

import Utils.BookMEDSDBHandler;
import Utils.BookMEDSDBHelper;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.RalriMex.adapter.HealthLocatorsGrid;
import com.RalriMex.model.HealthLocatorTypeModel;
import com.RalriMex.pedeometer.SharedPreferencesActivity;
import com.google.gson.Gson;
import com.rx2androidnetworking.Rx2AndroidNetworking;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONObject;

/**
 * First visit to the health locator: fills the locator types (GetHealthLocatorTypes, stored in
 * TableHealthCategoryTypes, the table HealthLocatorActivity reads its chips from) and lets the
 * user tick the types to see. Continue marks the choice as made (HealthLocatorsTrue, so home opens
 * the map directly next time) and opens the map with the ticked type ids, or with all types when
 * none is ticked.
 */
public class SelectHealthLocatorsActivity extends AppCompatActivity {

    BookMEDSDBHelper bookMEDSDBHelper;
    SharedPreferencesActivity preferencesActivity;
    Gson gson;
    ArrayList<HealthLocatorTypeModel> healthLocatorTypeModels = new ArrayList<>();
    HealthLocatorsGrid adapter;

    GridView gridView;
    ProgressBar progress_loading;
    TextView tv_no_locators;
    Button btn_continue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_select_health_locators);

            Toolbar toolbar = findViewById(R.id.toolbar);
            gridView = findViewById(R.id.grid_locator_types);
            progress_loading = findViewById(R.id.progress_loading);
            tv_no_locators = findViewById(R.id.tv_no_locators);
            btn_continue = findViewById(R.id.btn_continue);

            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            Drawable upArrow = getResources().getDrawable(R.drawable.vector_back_white_icon);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            bookMEDSDBHelper = new BookMEDSDBHelper(getApplicationContext());
            preferencesActivity = new SharedPreferencesActivity(getApplicationContext());
            gson = new Gson();

            // The cached table is shown before any request, so the grid has content offline and
            // while the request is running.
            showTypes();

            // A tick flips the type and its cell's selection mark.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes the list the adapter was built from, which is the current
                    // field value because showTypes sets both together.
                    HealthLocatorTypeModel type = healthLocatorTypeModels.get(position);
                    type.toggleChecked();
                    View selected = view.findViewById(R.id.selected_layout);
                    // When the cell has no selected_layout view, only the model's flag changes.
                    if (selected != null) {
                        selected.setVisibility(type.isChecked() ? View.VISIBLE : View.GONE);
                    }
                }
            });

            btn_continue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openHealthLocator();
                }
            });

            // Offline, only the cached table is shown and the stored ticks stay as they are.
            if (MedicineMainActivity.isInternetConnected(this)) {
                getHealthLocatorTypes();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showTypes() {
        // Each call builds new models from the table, so checked flags on the previous list are
        // not carried over, for example ticks made before a refresh reply redraws the grid.
        healthLocatorTypeModels = bookMEDSDBHelper.getHealthLocatorTypes();
        adapter = new HealthLocatorsGrid(SelectHealthLocatorsActivity.this, healthLocatorTypeModels);
        gridView.setAdapter(adapter);
        // tv_no_locators shows only when the table holds no types, for example on a first visit
        // made offline.
        tv_no_locators.setVisibility(healthLocatorTypeModels.size() == 0 ? View.VISIBLE : View.GONE);
    }

    private void getHealthLocatorTypes() {
        try {
            progress_loading.setVisibility(View.VISIBLE);
            Hashtable<String, Object> params = new Hashtable<>();
            // Sends the ticks stored by the last successful refresh; the reply's
            // LastUpdatedTimeTicks replaces them.
            params.put("LastUpdatedTimeTicks", preferencesActivity.getHealthLocatorsLastTimeTicks());

            // The request runs on the io scheduler and its callbacks on the main thread, which
            // lets onNext touch the views directly.
            Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "GetHealthLocatorTypes")
                    .addJSONObjectBody(new JSONObject(gson.toJson(params)))
                    .addHeaders("Content-type", "application/json")
                    .build()
                    .getJSONObjectObservable()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(JSONObject response) {
                            try {
                                // The whole reply is parsed as one HealthLocatorTypeModel, whose
                                // Status and Response carry the envelope and the type list.
                                HealthLocatorTypeModel model = gson.fromJson(response.toString(), HealthLocatorTypeModel.class);
                                if (model.Status.equalsIgnoreCase("Success")) {
                                    // Types are saved before the ticks move on, so if saving
                                    // throws, the catch below skips the tick update and the next
                                    // request asks again from the old ticks.
                                    saveTypes(model.Response.healthLocatorsTypes);
                                    preferencesActivity.setHealthLocatorsLastTimeTicks(model.Response.LastUpdatedTimeTicks);
                                    showTypes();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The spinner is hidden whatever the status, including when parsing
                            // throws.
                            progress_loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure the cached grid stays as shown and the ticks are
                            // unchanged.
                            progress_loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            progress_loading.setVisibility(View.GONE);
        }
    }

    /**
     * Upserts the types by id into the table getHealthLocatorTypes reads.
     */
    private void saveTypes(ArrayList<HealthLocatorTypeModel> types) {
        // A reply without a type list leaves the table as it is; types missing from a reply are
        // not deleted here.
        if (types == null) {
            return;
        }
        SQLiteDatabase db = bookMEDSDBHelper.getWritableDatabase();
        for (int i = 0; i < types.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("HealthLocatorId", types.get(i).Id);
            values.put("HealthLocatorName", types.get(i).Name);
            values.put("HealthLocatorImage", types.get(i).IconImage);
            db.insertWithOnConflict(BookMEDSDBHandler.TABLE_HEALTH_LOCATOR_TYPES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    private void openHealthLocator() {
        ArrayList<String> ids = new ArrayList<>();
        // Ids are collected in list order, for example ticks on types with Id "2" and "5" give the
        // Ids extra ["2","5"].
        for (int i = 0; i < healthLocatorTypeModels.size(); i++) {
            if (healthLocatorTypeModels.get(i).isChecked()) {
                ids.add(healthLocatorTypeModels.get(i).Id);
            }
        }
        // The flag is set even when nothing is ticked, so the choice counts as made either way.
        preferencesActivity.setHealthLocatorsTrue(true);
        Intent intent = new Intent(SelectHealthLocatorsActivity.this, HealthLocatorActivity.class);
        // With nothing ticked neither extra is put, so HealthLocatorActivity gets no
        // isFromLocatorType flag.
        if (ids.size() > 0) {
            intent.putExtra("isFromLocatorType", true);
            intent.putExtra("Ids", gson.toJson(ids));
        }
        startActivity(intent);
        // finish removes this screen, so Back from the map does not return to the type choice.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
