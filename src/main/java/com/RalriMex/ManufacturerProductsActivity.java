/*
 * Shows one manufacturer's products in a three-column grid, loaded nine at a time from the
 * GetManufacturerProducts endpoint, with local name search, pull-to-refresh and cart and wishlist
 * badges. onCreate reads the manufacturer id and name from the launching Intent, installs an empty
 * adapter and asks GetProductsByManufacture for page 1. Scrolling near the end raises currentPage
 * and calls loadNextPage after one second. Both fetches feed the shared products list that
 * Search_Product filters, and they coordinate through currentPage, isLoading and isLastPage.
 * onDestroy cancels pending delayed loads and open subscriptions.
 */
package com.RalriMex;

import Utils.BookMEDSDBHelper;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.RalriMex.NewUi.FontelloIconTextView;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.Utils.PaginationScrollListener;
import com.RalriMex.adapter.MyCategoryRecyclerViewAdapter;
import com.RalriMex.model.CategoriesResponseEntity;
import com.RalriMex.model.OrderItemEntity;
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

/**
 * Holds the paging cursor and flags that the scroll listener reads and the two network callbacks
 * update, so both fetch paths must keep them in step.
 */
public class ManufacturerProductsActivity extends AppCompatActivity {

    /**
     * Replaced each time setUpRecycelerView runs, so the network callbacks add items and footers
     * to whichever adapter was installed last, the search adapter included.
     */
    private MyCategoryRecyclerViewAdapter adapter;
    private String manufactureId;
    private String manufactureName;
    MedicineMainActivity mainActivity;
    RobotoTextView titleTextV;
    FontelloIconTextView searchIcon;
    FontelloIconTextView cancelicon;
    /**
     * Source list for Search_Product: the first-page fetch replaces it with the server's list, and
     * loadNextPage then appends each later page to it.
     */
    List<OrderItemEntity> products ;
    SwipyRefreshLayout swipyRefreshLayout;
    RelativeLayout noInternetLayout,noProductLayout,cart_layout,cart_bottomLayout;
    private RecyclerView recyclerView;
    /**
     * Backing list for the adapter made in onCreate and in refresh; refresh clears it before
     * building a fresh adapter.
     */
    List<OrderItemEntity> response = new ArrayList<>();
    /**
     * True from the moment a next-page load is scheduled until its response or error arrives; the
     * scroll listener reads it through isLoading().
     */
    private boolean isLoading = false;
    private boolean isLastPage = false;
    private static final int PAGE_START = 1;
    /**
     * Upper bound on pages: loadNextPage sets isLastPage once currentPage reaches this value even
     * if the server still returns items.
     */
    private int TOTAL_PAGES = 100;
    /**
     * Number of the page most recently requested; it is raised before a next-page request and
     * lowered again when that request fails.
     */
    private int currentPage = PAGE_START;
    UserKeyDetails userKeyDetails;
    SharedPreferencesActivity preferencesActivity;
    private Gson gson;
    private BookMEDSDBHelper helper;
    private TextView txtViewWishlistCount;
    private int cartCount;
    EditText search_field_editT;
    TextView txtViewCount;
    ShimmerFrameLayout shimmer_view_container;
    /**
     * Collects every request subscription so onDestroy can dispose of them all at once and stop
     * results from reaching views that are gone.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Runs the delayed next-page loads on the main thread; onDestroy clears its queue.
     */
    private final Handler handler = new Handler();

    /**
     * Creates the Gson used to serialize the request parameters before any request is sent.
     */
    public ManufacturerProductsActivity() {
        gson = new Gson();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
        setContentView(R.layout.activity_manufacturer_products);

            Toolbar toolbar = findViewById(R.id.toolbar);
            titleTextV = findViewById(R.id.toolbar_title);
            txtViewWishlistCount = findViewById(R.id.txtViewWishlistCount);

            search_field_editT = findViewById(R.id.search_field_editT);
            searchIcon = findViewById(R.id.SearchIcon);
            cancelicon = findViewById(R.id.cancelSearch);
            cart_layout = findViewById(R.id.cart_layout);
            noProductLayout =  findViewById(R.id.noProductLayout);
            cart_bottomLayout =  findViewById(R.id.cart_bottomLayout);
            noInternetLayout =  findViewById(R.id.noInternetLayout);
            shimmer_view_container =  findViewById(R.id.shimmer_view_container);
            swipyRefreshLayout =  findViewById(R.id.swipyrefreshlayout);

            setSupportActionBar(toolbar);
            // Enable the Up button
            getSupportActionBar().setElevation(0f);
            Drawable upArrow = getResources().getDrawable(R.drawable.vector_back_white_icon);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // A MedicineMainActivity instance is built here only to call its helper methods: token
            // lookup, connectivity check, cart lookup, event logging and keyboard hiding.
            mainActivity = new MedicineMainActivity();
            userKeyDetails = mainActivity.getTokenFromDb(ManufacturerProductsActivity.this);
            preferencesActivity = new SharedPreferencesActivity(getApplicationContext());
            products= new ArrayList<>();
            cart_layout.setVisibility(View.VISIBLE);
            search_field_editT.setHint(getResources().getString(R.string.select_product));
            search_field_editT.setHintTextColor(getResources().getColor(R.color.graycolor));
        txtViewCount = findViewById(R.id.txtViewCount);


            Intent i = getIntent();
              manufactureName = i.getStringExtra("manufactureName");
              manufactureId = i.getStringExtra("manufactureId");
            titleTextV.setText(manufactureName);
              helper = new BookMEDSDBHelper(getApplicationContext());
            recyclerView = findViewById(R.id.rvNumbers);

            // Three columns per row, so a nine-item page fills three rows.
            GridLayoutManager gridlayoutManager = new GridLayoutManager(this,3);
            recyclerView.setLayoutManager(gridlayoutManager);
            // Installs an adapter over the still-empty response list so the first fetch's callback
            // already has an adapter to add into.
            setUpRecycelerView(response);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            // The overrides below expose this activity's paging state to the listener, which
            // decides from them when loadMoreItems is called.
            recyclerView.addOnScrollListener(new PaginationScrollListener(gridlayoutManager) {
                @Override
                protected void loadMoreItems() {
                    // Setting isLoading before the delay makes isLoading() report true while
                    // waiting. Example: after page 1, currentPage becomes 2, and loadNextPage asks
                    // for PageNumber 2.
                    isLoading = true;
                    currentPage += 1;

                    // load the next page after a short delay
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadNextPage();
                        }
                    }, 1000);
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
                // Without a connection the shimmer never starts and no request is made; the user
                // can pull to refresh later.
                if (mainActivity.isInternetConnected(getApplicationContext())){
                    shimmer_view_container.startShimmerAnimation();
                    // Passes PAGE_START, since currentPage still has its initial value here.
                    GetProductsByManufacture(manufactureId, currentPage);
                }else{
                    noInternetLayout.setVisibility(View.VISIBLE);
                    noProductLayout.setVisibility(View.GONE);
                }
            }catch (Exception e){e.printStackTrace();}

            cart_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //AppsFlyer Event
                    mainActivity.appsFlyerEvents(ManufacturerProductsActivity.this,"category_go_to_cart");
                    // Opens the cart with IsFromHomeScreen set to true.
                    Intent j = new Intent(ManufacturerProductsActivity.this, CartDetails.class);
                    j.putExtra("IsFromHomeScreen",true);
                    startActivity(j);
                }
            });
            cart_bottomLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The bottom bar reuses the toolbar cart button's click handler, so both open
                    // the cart the same way.
                    cart_layout.performClick();
                }
            });
            searchIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Swaps the title for the search field and the search icon for the cancel
                    // icon, then forces the soft keyboard up and focuses the field.
                    titleTextV.setVisibility(View.GONE);
                    search_field_editT.setVisibility(View.VISIBLE);
                    cancelicon.setVisibility(View.VISIBLE);
                    searchIcon.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    search_field_editT.requestFocus();
                    search_field_editT.setCursorVisible(true);
                }
            });

            cancelicon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    search_field_editT.setText("");
                    titleTextV.setVisibility(View.VISIBLE);
                    search_field_editT.setVisibility(View.GONE);
                    cancelicon.setVisibility(View.INVISIBLE);

                    searchIcon.setVisibility(View.VISIBLE);
                    // Empty query restores every product with a non-blank name from every
                    // page received so far.
                    Search_Product("");
                    InputMethodManager imm = (InputMethodManager) getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
                    // Hides the keyboard only when some view has focus and the input service was
                    // obtained; otherwise it does nothing.
                    if (getCurrentFocus() == null || imm == null) {
                    }
                    else  imm.hideSoftInputFromWindow(v.getWindowToken() , 0);
                }
            });

            search_field_editT.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {

                                // Refilters on every keystroke using the field's full current
                                // text, not only the changed characters.
                                String charSearch = search_field_editT.getText().toString();
                            Search_Product(charSearch);

                    } catch (Exception e){e.printStackTrace();}
                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        String charSearch = search_field_editT.getText().toString();

                    } catch (Exception e){e.printStackTrace();}
                }
            });

            swipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh(SwipyRefreshLayoutDirection direction) {
                    // Refresh resets paging and loads page 1 again; offline, it stops the spinner
                    // at once and shows the no-internet layout.
                    if(mainActivity.isInternetConnected(getApplicationContext())) {
                        refresh();
                    }
                    else {
                        if (swipyRefreshLayout != null) swipyRefreshLayout.setRefreshing(false);
                        noInternetLayout.setVisibility(View.VISIBLE);
                        noProductLayout.setVisibility(View.GONE);
                    }
                }
            });
            swipyRefreshLayout.setColorSchemeResources(R.color.AppThemeColor);

            // Sets both badges once, from the cart and wishlist stored on the device when the
            // screen is created.
            setcartCount();
            setWishlistCount();
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void onBackPressed() {

        mainActivity.hideKeyboard(ManufacturerProductsActivity.this);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Removing delayed runnables first stops a queued loadNextPage from starting a request;
        // disposing then cuts off any request already running.
        handler.removeCallbacksAndMessages(null);
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar Up arrow goes through onBackPressed, so the keyboard is hidden before the
        // screen closes.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Filters the accumulated products by case-insensitive substring and installs a new adapter
     * over the matches. Products with a blank name never match, even for an empty query. Example:
     * the query "Para" keeps a product named "paracetamol 500", since both sides are lowercased
     * first.
     */
    private void Search_Product(String charSearch) {
        try {

        ArrayList <OrderItemEntity> searchPro = new ArrayList<OrderItemEntity>();

        for (int p = 0 ; p < products.size() ; p++) {
            if(!StringUtils.isBlank(products.get(p).Name)) {
                if (products.get(p).Name.toLowerCase().contains(charSearch.toLowerCase())) {
                    searchPro.add(products.get(p));
                }
            }
        }
        // The new adapter holds searchPro only, and no loading footer is added to it here.
        setUpRecycelerView(searchPro);
        adapter.notifyDataSetChanged();
        }catch (Exception e){e.printStackTrace();}
    }
    /**
     * Called from pull-to-refresh.
     */
    public void refresh(){
        try {
            if (mainActivity.isInternetConnected(getApplicationContext())) {
                shimmer_view_container.startShimmerAnimation();
                // Starts again from PAGE_START with an emptied list.
                currentPage = PAGE_START;
                isLastPage = false;
                response.clear();
                setUpRecycelerView(response);
                GetProductsByManufacture(manufactureId, currentPage);
            } else {
                noInternetLayout.setVisibility(View.VISIBLE);
                noProductLayout.setVisibility(View.GONE);
            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Each call makes a new adapter over the given list and attaches it, replacing the previous
     * adapter.
     */
    private void setUpRecycelerView(List<OrderItemEntity>  items) {
        adapter = new MyCategoryRecyclerViewAdapter(ManufacturerProductsActivity.this,items,null,false,false);
        recyclerView.setAdapter(adapter);

    }

    //Get the next page of the manufacturer's products
    private void loadNextPage() {
        try {
            // Same request body as the first-page fetch, but PageNumber is the currentPage field,
            // which loadMoreItems has already raised.
            Hashtable<String, Object> params = new Hashtable<>();
            params.put("ManufacturerId", manufactureId);
            params.put("PageNumber", currentPage); //pagination
            params.put("PageSize",9);
            String requestString = gson.toJson(params);

            // The request runs on the io scheduler, and the result is delivered on the main
            // thread, where the views are changed.
            Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "GetManufacturerProducts")
                    .addJSONObjectBody(new JSONObject(requestString))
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
                            // Registered so onDestroy can cancel this request if it is still open.
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(JSONObject o) {
                            if (o != null) {
                                try {
                                // Parsing or a null Status throws inside this try; the catch only
                                // stops the refresh spinner, so isLoading stays true.
                                CategoriesResponseEntity getResponse = new GsonBuilder().disableHtmlEscaping().create()
                                            .fromJson(o.toString(), CategoriesResponseEntity.class);
                                if (!StringUtils.isBlank(o.toString())) {

                                    if (getResponse.Status.equalsIgnoreCase("Success")) {

                                        // Each page is appended to products, so Search_Product
                                        // filters every page received so far.
                                        List<OrderItemEntity> page = getResponse.Response;
                                        // Every item on the page goes into products unfiltered, so
                                        // a later search change still finds it.
                                        products.addAll(page);

                                        adapter.removeLoadingFooter();
                                        // A non-success status and onError clear isLoading too and
                                        // step currentPage back, so scrolling asks for the page
                                        // again; after a parse exception it stays true.
                                        isLoading = false;

                                         // Items on the new page are shown only if they match the
                                         // active search text. Example: with "vit" typed, a page
                                         // holding "Vitamin C" and "Zinc" adds only "Vitamin C".
                                         // With an empty field every item is added, blank names
                                         // included.
                                         String query = search_field_editT.getText().toString().toLowerCase();
                                         List<OrderItemEntity> shown = new ArrayList<>();
                                         for (OrderItemEntity item : page) {
                                             if (query.isEmpty() || (!StringUtils.isBlank(item.Name)
                                                     && item.Name.toLowerCase().contains(query))) {
                                                 shown.add(item);
                                             }
                                         }
                                         adapter.addAll(shown);

                                        // isLastPage becomes true when currentPage equals
                                        // TOTAL_PAGES, 100, or the page came back empty.
                                        if (currentPage != TOTAL_PAGES && !page.isEmpty()) adapter.addLoadingFooter();
                                        else isLastPage = true;

                                    } else {
                                        isLoading = false;
                                        // Steps back so that the next scroll raises currentPage to
                                        // the same number again. Example: page 3 fails,
                                        // currentPage returns to 2, and the next load asks for 3
                                        // again.
                                        currentPage -= 1;
                                        if (adapter.getItemCount() == 0) {
                                        noProductLayout.setVisibility(View.VISIBLE);
                                        noInternetLayout.setVisibility(View.GONE);
                                        }
                                    }
                                } else {
                                    noProductLayout.setVisibility(View.VISIBLE);
                                    noInternetLayout.setVisibility(View.GONE);
                                }
                                // Stops the pull-to-refresh spinner once any parsed response has
                                // been handled.
                                if (swipyRefreshLayout != null) swipyRefreshLayout.setRefreshing(false);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (swipyRefreshLayout != null) swipyRefreshLayout.setRefreshing(false);

                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Errors keep the loading footer and allow the same page to be
                            // requested again; the shimmer and refresh spinner keep their state.
                            String s = e.getMessage();
                            isLoading = false;
                            currentPage -= 1;
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }catch (Exception e){e.printStackTrace();}
    }


    /**
     * The currentPage parameter shadows the field; callers pass the field's value, which refresh
     * has reset to PAGE_START before calling.
     */
    public void GetProductsByManufacture(String manufactureId, int currentPage) {
        try {
            Hashtable<String, Object> params = new Hashtable<>();
            params.put("ManufacturerId", manufactureId);
            params.put("PageNumber", currentPage); //pagination
            params.put("PageSize",9); //pagination

            String requestString = gson.toJson(params);

            Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "GetManufacturerProducts")
                    .addJSONObjectBody(new JSONObject(requestString))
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
                        public void onNext(JSONObject o) {
                            // A null or non-success response, or an empty product list, stops the
                            // shimmer and shows noProductLayout in place of the grid.
                            if (o != null) {
                                try {
                                    CategoriesResponseEntity getResponse = new GsonBuilder().disableHtmlEscaping().create()
                                            .fromJson(o.toString(), CategoriesResponseEntity.class);
                                if (!StringUtils.isBlank(o.toString())) {

                                    if (getResponse.Status.equalsIgnoreCase("Success")) {

                                        // Replaces products with the server's list rather than
                                        // appending, so a refresh does not keep items from earlier
                                        // loads.
                                        products = getResponse.Response;

                                        // An empty first page shows noProductLayout instead of the
                                        // grid. The shimmer is stopped and hidden in both
                                        // branches and on a non-success status.
                                        if (products.size()>0) {

                                            // Adds the first page and a loading footer to the
                                            // current adapter, then hides the shimmer placeholder
                                            // and shows the grid.
                                            adapter.addAll(products);
                                            adapter.addLoadingFooter();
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
                                    } else {
                                        shimmer_view_container.stopShimmerAnimation();
                                        shimmer_view_container.setVisibility(View.GONE);
                                        noProductLayout.setVisibility(View.VISIBLE);
                                        noInternetLayout.setVisibility(View.GONE);
                                    }
                                } else {
                                    // Reached only when the response text is blank; the shimmer is
                                    // left as it was.
                                    noProductLayout.setVisibility(View.VISIBLE);
                                    noInternetLayout.setVisibility(View.GONE);
                                }
                                if (swipyRefreshLayout != null) swipyRefreshLayout.setRefreshing(false);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (swipyRefreshLayout != null) swipyRefreshLayout.setRefreshing(false);
                                }

                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed first page is shown as no products, not as no internet, and
                            // the shimmer and refresh spinner are both stopped.
                            String s = e.getMessage();
                            shimmer_view_container.stopShimmerAnimation();
                            shimmer_view_container.setVisibility(View.GONE);
                            noProductLayout.setVisibility(View.VISIBLE);
                            noInternetLayout.setVisibility(View.GONE);
                            if (swipyRefreshLayout != null) swipyRefreshLayout.setRefreshing(false);
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }catch (Exception e){e.printStackTrace();}
    }


    /**
     * The cart count is the size of the stored cart list; the number badge shows only when it is
     * positive, and the bottom cart bar is hidden in both branches.
     */
    public void setcartCount(){
        cartCount = mainActivity.getAllCartMedicine(getApplicationContext()).size();
        if(cartCount>0){
            cart_bottomLayout.setVisibility(View.GONE);
            txtViewCount.setVisibility(View.VISIBLE);
            txtViewCount.setText(String.valueOf(cartCount));
        }
        else {
            cart_bottomLayout.setVisibility(View.GONE);
            txtViewCount.setVisibility(View.GONE);
        }
    }
    //set wishlistCount
    public void setWishlistCount(){
        try {
            // Reads the wishlist from the local database helper; any exception is printed and
            // leaves the badge unchanged.
            int size = helper.getWishlistProducts(false).size();
             if (size > 0) {
                txtViewWishlistCount.setVisibility(View.VISIBLE);
                txtViewWishlistCount.setText(String.valueOf(size));
            } else {
                txtViewWishlistCount.setVisibility(View.GONE);
            }
        }catch (Exception e){e.printStackTrace();}
    }
}
