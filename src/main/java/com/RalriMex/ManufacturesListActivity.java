/*
 * Shows a two-column grid of manufacturers, fetched page by page from the "GetManufacturers" POST
 * endpoint, with a local name filter and pull-to-refresh. onCreate wires the views and listeners
 * and, when online, calls loadManufacturers for the first page. That call replaces the adapter and
 * allManufacturers and stores the page through the database helper. Scrolling near the end makes
 * the PaginationScrollListener raise currentPage and call loadNextPage, which appends the page to
 * allManufacturers and then either adds it to the adapter or, while search text is present,
 * re-runs searchManufacturers. The listener and both response handlers share currentPage,
 * isLoading and isLastPage, and one CompositeDisposable holds every request subscription until
 * onDestroy clears it.
 */
package com.RalriMex;

import Utils.BookMEDSDBHelper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.RalriMex.NewUi.FontelloIconTextView;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.Utils.PaginationScrollListener;
import com.RalriMex.adapter.ManufacturesListAdapter;
import com.RalriMex.model.ManufacturersModel;
import com.RalriMex.model.UserKeyDetails;
import com.RalriMex.pedeometer.SharedPreferencesActivity;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.rx2androidnetworking.Rx2AndroidNetworking;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class ManufacturesListActivity extends AppCompatActivity{

    RecyclerView recyclerView;
    private UserKeyDetails userKeyDetails;
    private Gson gson = new Gson();
    ManufacturesListAdapter adapter;
    /**
     * Holds only the most recent page. Each successful response overwrites it, while
     * allManufacturers keeps the running total.
     */
    List<ManufacturersModel> manufacturers;
    EditText search_field_editT;
    FontelloIconTextView searchIcon, cancelicon;
    RobotoTextView titleTextV;
    RelativeLayout noProductLayout, noInternetLayout, cart_layout;
    ShimmerFrameLayout shimmer_view_container;
    /**
     * Created with new and used here only for its helpers (getTokenFromDb, isInternetConnected,
     * hideKeyboard) and for TEST_API, the base of the request URL.
     */
    MedicineMainActivity medicineMainActivity;

    //pagination
    private static final int PAGE_START = 1;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * Upper bound on page numbers reported to the scroll listener. With 15 entries per page, 50
     * pages cap the list at 50 × 15 = 750 entries.
     */
    private int TOTAL_PAGES = 50;
    /**
     * Page number sent by the next request. It starts at 1 and is raised before each next-page
     * request. It drops back by one when that request fails or returns a non-Success status.
     */
    private int currentPage = PAGE_START;
    SwipyRefreshLayout swipyRefreshLayout;
    /**
     * Empty list handed to the first adapter, so the grid has an adapter before any response
     * arrives.
     */
    List<ManufacturersModel> response = new ArrayList<>();
    /**
     * Every entry from the pages loaded so far. It is the source searchManufacturers filters from,
     * and loadManufacturers clears it before refilling it with page 1.
     */
    List<ManufacturersModel> allManufacturers = new ArrayList<>();
    /**
     * Collects every request subscription so onDestroy can dispose all of them with one call.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private BookMEDSDBHelper bookMEDSDBHelper;
    private SharedPreferencesActivity sharedPreferencesActivity;
    /**
     * Span count for the GridLayoutManager, so each row holds two manufacturer cells.
     */
    int numberOfColumns = 2;
    /**
     * Builds the toolbar, the grid and the search and refresh listeners, then starts the
     * first-page request only when a connection is reported.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manufactures_list);
        // Used by loadManufacturers to store each first page it receives.
        bookMEDSDBHelper = new BookMEDSDBHelper(getApplicationContext());
        medicineMainActivity = new MedicineMainActivity();
        final Toolbar toolbar = findViewById(R.id.toolbar);
        titleTextV = findViewById(R.id.toolbar_title);
        search_field_editT = findViewById(R.id.search_field_editT);
        searchIcon = findViewById(R.id.SearchIcon);
        cancelicon = findViewById(R.id.cancelSearch);
        noProductLayout = findViewById(R.id.noProductLayout);
        noInternetLayout = findViewById(R.id.noInternetLayout);
        cart_layout = findViewById(R.id.cart_layout);
        shimmer_view_container = findViewById(R.id.shimmer_view_container);
        swipyRefreshLayout = findViewById(R.id.swipyrefreshlayout);
        setSupportActionBar(toolbar);
        getSupportActionBar().setElevation(0);
        Drawable upArrow = getResources().getDrawable(R.drawable.vector_back_white_icon);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        userKeyDetails = medicineMainActivity.getTokenFromDb(ManufacturesListActivity.this);
        search_field_editT.setHint("Search Manufacturer");
        search_field_editT.setHintTextColor(getResources().getColor(R.color.graycolor));
        // The cart shortcut is hidden on this screen.
        cart_layout.setVisibility(View.GONE);

        titleTextV.setText("Manufactures");

        recyclerView = findViewById(R.id.rvNumbers);
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, numberOfColumns);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Attaching an adapter up front keeps the adapter field non-null, so loadNextPage and
        // searchManufacturers can call it before loadManufacturers has replaced it.
        setUpRecycelerView(response);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The listener watches the grid's layout manager and calls loadMoreItems near the end of
        // the list. It reads the flags through the getters below, so it stays idle while isLoading
        // or isLastPage is true.
        recyclerView.addOnScrollListener(new PaginationScrollListener(gridLayoutManager) {
            @Override
            protected void loadMoreItems() {
                // Set before the request so the scroll listener stops asking for more while a page
                // is in flight. It is cleared when a page comes back with a status or the request fails.
                isLoading = true;
                // Raised before loadNextPage reads it. After page 1 has loaded, the first scroll
                // to the end requests PageNumber 2.
                currentPage += 1;
                loadNextPage();
            }

            @Override
            public int getTotalPageCount() {
                return TOTAL_PAGES;
            }

            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });
        try {
            // When offline, no request is made and the shimmer placeholder is never started; only
            // the no-internet layout is shown.
            if (medicineMainActivity.isInternetConnected(getApplicationContext())) {
                shimmer_view_container.startShimmerAnimation();
                loadManufacturers();
            } else {
                noInternetLayout.setVisibility(View.VISIBLE);
                noProductLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Swaps the title for the search field, brings up the keyboard and puts the cursor in the
        // field.
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                titleTextV.setVisibility(View.GONE);
                search_field_editT.setVisibility(View.VISIBLE);
                cancelicon.setVisibility(View.VISIBLE);
                searchIcon.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_FORCED makes the keyboard appear even though the field has only just been
                // made visible.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                search_field_editT.requestFocus();
                search_field_editT.setCursorVisible(true);

            }
        });
        cancelicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search_field_editT.setText("");
                titleTextV.setVisibility(View.VISIBLE);
                search_field_editT.setVisibility(View.GONE);
                cancelicon.setVisibility(View.INVISIBLE);
                searchIcon.setVisibility(View.VISIBLE);
                // An empty filter brings back every named entry in allManufacturers.
                searchManufacturers("");
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden only when some view holds focus and the input service was
                // obtained.
                if (getCurrentFocus() != null) {
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
            }
        });
        // Filtering runs on every keystroke against allManufacturers in memory. Typing sends no
        // network request.
        search_field_editT.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    String searchText = search_field_editT.getText().toString();
                    // setText("") in the cancel handler also reaches this callback, so the empty
                    // filter runs here as well as in the explicit call.
                    searchManufacturers(searchText);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    String searchText = search_field_editT.getText().toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // A refresh restarts from the first page, and loadManufacturers replaces the list with the
        // result. Only the offline path stops the spinner here.
        swipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if (medicineMainActivity.isInternetConnected(getApplicationContext())) {
                    // Going back to page 1 and clearing isLastPage lets scrolling request further
                    // pages again after the list is rebuilt.
                    currentPage = PAGE_START;
                    isLastPage = false;
                    loadManufacturers();

                } else {
                    if (swipyRefreshLayout != null) {
                        swipyRefreshLayout.setRefreshing(false);
                    }
                    noInternetLayout.setVisibility(View.VISIBLE);
                    noProductLayout.setVisibility(View.GONE);
                }

            }
        });
        // Tints the refresh spinner with the app theme colour.
        swipyRefreshLayout.setColorSchemeResources(R.color.AppThemeColor);
    }



    @Override
    protected void onDestroy() {
        // Disposing the pending subscriptions stops their callbacks from touching this activity's
        // views once it is destroyed.
        disposables.clear();
        super.onDestroy();
    }

    public void onBackPressed() {
        // Closes any open keyboard before the screen is left.
        medicineMainActivity.hideKeyboard(ManufacturesListActivity.this);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The toolbar's up arrow goes through onBackPressed, so it also hides the keyboard.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests the page numbered currentPage. The body is built by serialising a Hashtable with
     * Gson, so for page 3 it carries PageNumber 3 and PageSize 15. The response is handled on the
     * main thread.
     */
    private void loadNextPage (){
        try{
            Hashtable pageRequest = new Hashtable();
            pageRequest.put("PageNumber", currentPage);
            pageRequest.put("PageSize", 15);
            String json = gson.toJson(pageRequest);
            // The request URL is TEST_API followed by the endpoint name, and the body is sent as a
            // JSON object.
            Rx2AndroidNetworking.post(medicineMainActivity.TEST_API+"GetManufacturers")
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
                            // Registering the subscription lets onDestroy cancel a request that is
                            // still in flight.
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(JSONObject jsonObject) {
                            if(jsonObject!=null){
                                try{
                                    // A separate Gson with HTML escaping disabled maps the whole
                                    // response onto ManufacturersModel, whose Status and
                                    // Response.manufacturerModels drive the branches below.
                                    ManufacturersModel manufacturersModel = new GsonBuilder().disableHtmlEscaping().create().fromJson(jsonObject.toString(), ManufacturersModel.class);
                                    if (!StringUtils.isBlank(jsonObject.toString())) {
                                        if (manufacturersModel.Status.equalsIgnoreCase("Success")) {
                                            manufacturers = manufacturersModel.Response.manufacturerModels;
                                            // The page joins allManufacturers on both branches
                                            // below, so later searches include it whether or not a
                                            // filter is active.
                                            allManufacturers.addAll(manufacturers);
                                            String filterText = search_field_editT.getText().toString();
                                            // While text is in the search field, the grid is
                                            // rebuilt from the filtered total instead of having
                                            // the page appended, and no loading footer is added.
                                            if (filterText.length() > 0) {
                                                isLoading = false;
                                                searchManufacturers(filterText);
                                                // Same end rule as the unfiltered path. Reaching
                                                // page TOTAL_PAGES or getting an empty page stops
                                                // further requests.
                                                if (currentPage == TOTAL_PAGES || manufacturers.isEmpty()) isLastPage = true;
                                            } else {
                                            // Removes the footer added after the previous page
                                            // before the new rows are appended.
                                            adapter.removeLoadingFooter();
                                            isLoading = false;
                                            adapter.addAll(manufacturers);
                                            // Reaching page TOTAL_PAGES or an empty page sets
                                            // isLastPage, which the scroll listener reads through
                                            // isLastPage(). No footer is added after that page.
                                            if (currentPage != TOTAL_PAGES && !manufacturers.isEmpty()) adapter.addLoadingFooter();
                                            else isLastPage = true;
                                            }
                                        }else{
                                            // Undoing the increment makes the next scroll ask for
                                            // the same page again. If page 4 is refused,
                                            // currentPage returns to 3 and the next scroll
                                            // requests 4.
                                            isLoading = false;
                                            currentPage -= 1;
                                            // The no-products layout appears only if no page has
                                            // been loaded at all, so an error on a later page
                                            // leaves the existing list on screen.
                                            if (allManufacturers.isEmpty()) {
                                                noProductLayout.setVisibility(View.VISIBLE);
                                                noInternetLayout.setVisibility(View.GONE);
                                            }
                                        }
                                    }else{
                                        noProductLayout.setVisibility(View.VISIBLE);
                                        noInternetLayout.setVisibility(View.GONE);
                                    }
                                    // Stops a pull-to-refresh spinner whether or not the page was
                                    // accepted.
                                    if (swipyRefreshLayout != null) {
                                        swipyRefreshLayout.setRefreshing(false);
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                    if (swipyRefreshLayout != null) {
                                        swipyRefreshLayout.setRefreshing(false);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            String errorMessage = e.getMessage();
                            // A failed request rolls back in the same way as a non-Success status,
                            // so scrolling can retry the page.
                            isLoading = false;
                            currentPage -= 1;

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Loads the page numbered currentPage, which is 1 at start-up and after a refresh, and
     * replaces everything shown with it. The body has the same shape as the one in loadNextPage.
     */
    private void loadManufacturers(){
        try{
            Hashtable pageRequest = new Hashtable();
            pageRequest.put("PageNumber", currentPage);
            pageRequest.put("PageSize", 15);
            String json = gson.toJson(pageRequest);
            Rx2AndroidNetworking.post(medicineMainActivity.TEST_API+"GetManufacturers")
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
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(JSONObject jsonObject) {
                            // The spinner is stopped as soon as any response arrives, before it is
                            // parsed.
                            if (swipyRefreshLayout != null) {
                                swipyRefreshLayout.setRefreshing(false);
                            }
                            if(jsonObject!=null){
                                try{
                                    ManufacturersModel manufacturersModel = new GsonBuilder().disableHtmlEscaping().create().fromJson(jsonObject.toString(), ManufacturersModel.class);
                                    if (!StringUtils.isBlank(jsonObject.toString())) {
                                        if (manufacturersModel.Status.equalsIgnoreCase("Success")) {
                                            manufacturers = manufacturersModel.Response.manufacturerModels;
                                            // Clearing the total and installing a fresh empty
                                            // adapter makes a refresh replace the list instead of
                                            // adding duplicates to it.
                                            allManufacturers.clear();
                                            setUpRecycelerView(new ArrayList<ManufacturersModel>());
                                            if(manufacturers.size()>0) {
                                                adapter.addAll(manufacturers);
                                                allManufacturers.addAll(manufacturers);
                                                // A non-empty first page is followed by a loading
                                                // footer, which signals that more pages can be
                                                // fetched.
                                                adapter.addLoadingFooter();
                                                // The shimmer placeholder gives way to the grid once
                                                // rows exist.
                                                shimmer_view_container.setVisibility(View.GONE);
                                                recyclerView.setVisibility(View.VISIBLE);
                                                noProductLayout.setVisibility(View.GONE);
                                                shimmer_view_container.stopShimmerAnimation();
                                            }else{
                                                shimmer_view_container.stopShimmerAnimation();
                                                shimmer_view_container.setVisibility(View.GONE);
                                                noProductLayout.setVisibility(View.VISIBLE);
                                                noInternetLayout.setVisibility(View.GONE);
                                            }
                                            // The first page is passed to the database helper even
                                            // when it is empty.
                                            bookMEDSDBHelper.addUpdateHomeManufacturersToDb(manufacturersModel.Response.manufacturerModels);
                                        }else{
                                            // A non-Success status shows a toast and leaves the
                                            // current list and allManufacturers as they were.
                                            Toast.makeText(ManufacturesListActivity.this, "Sorry something went wrong..", Toast.LENGTH_SHORT).show();
                                        }
                                    }else{
                                        Toast.makeText(ManufacturesListActivity.this, "Sorry something went wrong..", Toast.LENGTH_SHORT).show();
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                    Toast.makeText(ManufacturesListActivity.this, "Sorry something went wrong..", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On a failed first-page request the shimmer is removed and the
                            // spinner stopped, but no empty-state layout is shown; only the toast
                            // reports the failure.
                            shimmer_view_container.stopShimmerAnimation();
                            shimmer_view_container.setVisibility(View.GONE);
                            if (swipyRefreshLayout != null) {
                                swipyRefreshLayout.setRefreshing(false);
                            }
                            Toast.makeText(ManufacturesListActivity.this, "Sorry something went wrong..", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Case-insensitive substring match on Name; entries with a blank Name never match. An empty
     * text matches every non-blank Name. Every page received so far, kept in allManufacturers, is
     * searched.
     */
    private void searchManufacturers(String text) {
        try{
            // Filtered results are collected into a new list, so allManufacturers itself is never
            // reduced by a search.
            List<ManufacturersModel> temp = new ArrayList();
            for(int i = 0; i < allManufacturers.size(); i++){
                if (!StringUtils.isBlank(allManufacturers.get(i).Name)) {
                    // Both sides are lower-cased before the substring test, so the text "PH"
                    // matches a Name of "Alpha".
                    if (allManufacturers.get(i).Name.toLowerCase().contains(text.toLowerCase())) {
                        temp.add(allManufacturers.get(i));
                    }
                }
            }
            // This installs a new adapter; while the filter is active, loadNextPage rebuilds it
            // through this method.
            setUpRecycelerView(temp);
            //update recyclerview
            adapter.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each call builds a new adapter over the given list and attaches it. This replaces the
     * adapter field, so later addAll and footer calls go to the new adapter, and the footer state
     * of the old one is dropped.
     */
    private void setUpRecycelerView(List<ManufacturersModel> manufacturersModelList) {
        adapter = new ManufacturesListAdapter(ManufacturesListActivity.this, manufacturersModelList);
        recyclerView.setAdapter(adapter);
    }
}
