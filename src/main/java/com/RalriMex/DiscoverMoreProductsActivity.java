/*
 * Shows a three-column grid of newly added products, fetched from the server when a connection is
 * available and otherwise read from a local database cache. The products field holds the full
 * list. A successful fetch replaces it and rewrites the cache, while the error and offline paths
 * reload it from that cache. The in-page search filters it into a fresh adapter on every
 * keystroke. Shimmer, no-product and no-internet layouts are switched to show which path ran,
 * pending requests are held in a composite disposable that onDestroy clears, and the toolbar
 * carries cart and wishlist badges read from stored data.
 */
package com.RalriMex;

import Utils.BookMEDSDBHelper;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import com.RalriMex.adapter.TopSellingViewAdapter;
import com.RalriMex.model.CategoriesResponseEntity;
import com.RalriMex.model.DiscoverMoreModel;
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

public class DiscoverMoreProductsActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    List<OrderItemEntity> response = new ArrayList<>();
    /**
     * Replaced on every setUpRecycelerView call, so the clear and addAll calls in the network
     * callbacks act on whichever adapter the last list load or search installed.
     */
    private TopSellingViewAdapter adapter;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    private static final int PAGE_START = 1;
    private int TOTAL_PAGES = 9;
    private int currentPage = PAGE_START;
    RobotoTextView titleTextV;
    FontelloIconTextView cancelicon, searchIcon; EditText search_field_editT;
    private int cartCount;
    RelativeLayout cart_bottomLayout; TextView txtViewCount;
    private  TextView txtViewWishlistCount;
    RelativeLayout cart_layout;
    private BookMEDSDBHelper helper;  SwipyRefreshLayout swipyRefreshLayout;
    private String manufactureId;
    private String manufactureName;
    MedicineMainActivity mainActivity;
    RelativeLayout noInternetLayout; BookMEDSDBHelper bookMEDSDBHelper;
    UserKeyDetails userKeyDetails; RelativeLayout noProductLayout;
    SharedPreferencesActivity preferencesActivity;
    private Gson gson = new Gson();
    /**
     * Collects the subscription made in GetNewlyAddedProducts so onDestroy can dispose a request
     * still in flight before its callback reaches the views.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * products is the master list that search filters. It starts empty and is reassigned only from
     * a server response or the database cache, never from a search result, so each query runs
     * against the full set.
     */
    ShimmerFrameLayout shimmer_view_container; List<OrderItemEntity> products;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_top_selling_products);

            Toolbar toolbar = findViewById(R.id.toolbar);
            titleTextV = findViewById(R.id.toolbar_title);
            search_field_editT = findViewById(R.id.search_field_editT);
            searchIcon = findViewById(R.id.SearchIcon);
            cancelicon = findViewById(R.id.cancelSearch);
            cart_layout = findViewById(R.id.cart_layout);

            noProductLayout = findViewById(R.id.noProductLayout);
            cart_bottomLayout = findViewById(R.id.cart_bottomLayout);
            noInternetLayout = findViewById(R.id.noInternetLayout);
            shimmer_view_container = findViewById(R.id.shimmer_view_container);
            swipyRefreshLayout = findViewById(R.id.swipyrefreshlayout);
            txtViewWishlistCount = findViewById(R.id.txtViewWishlistCount);
            setSupportActionBar(toolbar);
            getSupportActionBar().setElevation(0);
            Drawable upArrow = getResources().getDrawable(R.drawable.vector_back_white_icon);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // The instance serves as a source of helper methods (token lookup, connectivity check,
            // event logging, keyboard hiding, cart list), each handed a context from this
            // activity.
            mainActivity = new MedicineMainActivity();
            userKeyDetails = mainActivity.getTokenFromDb(this);
            preferencesActivity = new SharedPreferencesActivity(getApplicationContext());
            products = new ArrayList<>();

            bookMEDSDBHelper = new BookMEDSDBHelper(getApplicationContext());

            cart_layout.setVisibility(View.VISIBLE);
            search_field_editT.setHint(getResources().getString(R.string.select_product));
            search_field_editT.setHintTextColor(getResources().getColor(R.color.graycolor));
            txtViewCount = findViewById(R.id.txtViewCount);
            titleTextV.setText(getString(R.string.discover_more));
            helper = new BookMEDSDBHelper(getApplicationContext());

            recyclerView = findViewById(R.id.rvNumbers);
            // Three columns per row; the same layout manager is kept when search or the fallbacks
            // swap adapters.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
            recyclerView.setLayoutManager(gridLayoutManager);

            // Installs an adapter over the still-empty list before any request, so the success
            // callback's adapter.clear and addAll have an adapter to act on.
            setUpRecycelerView(products);

            recyclerView.setItemAnimator(new DefaultItemAnimator());

            try {
                // Online, the shimmer placeholder runs until the response or error callback stops
                // it. Offline, the list cached by the last successful fetch is shown, or the
                // no-internet layout when that cache is empty.
                if (mainActivity.isInternetConnected(getApplicationContext()) == true) {
                    shimmer_view_container.startShimmerAnimation();
                    GetNewlyAddedProducts(manufactureId, currentPage);
                } else {
                    // Reassigning products here also makes search work on the cached list while
                    // offline.
                    products = bookMEDSDBHelper.getNewlyAddedProducts(false);
                    if (products.size() == 0)
                    {
                        noInternetLayout.setVisibility(View.VISIBLE);
                        noProductLayout.setVisibility(View.GONE);
                    } else {
                        setUpRecycelerView(products);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            cart_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logs the named event before opening the cart, flagged as opened from the
                    // home screen.
                    mainActivity.appsFlyerEvents(DiscoverMoreProductsActivity.this, "category_go_to_cart");
                    Intent cartIntent = new Intent(DiscoverMoreProductsActivity.this, CartDetails.class);
                    cartIntent.putExtra("IsFromHomeScreen", true);
                    startActivity(cartIntent);
                }
            });

            cart_bottomLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Delegates to cart_layout so both cart entry points share one handler,
                    // including the logged event.
                    cart_layout.performClick();
                }
            });

            searchIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    titleTextV.setVisibility(View.GONE);
                    search_field_editT.setVisibility(View.VISIBLE);
                    cancelicon.setVisibility(View.VISIBLE);
                    searchIcon.setVisibility(View.GONE);

                    // SHOW_FORCED opens the keyboard for the field that was just made visible;
                    // focus is requested afterwards so typing lands in it.
                    InputMethodManager inputMethodManager = (InputMethodManager) DiscoverMoreProductsActivity.this.getSystemService(DiscoverMoreProductsActivity.this.INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    search_field_editT.requestFocus();
                    search_field_editT.setCursorVisible(true);
                }
            });

            cancelicon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the text already fires onTextChanged with an empty query. The
                    // explicit call below gives the same result and restores every product with a
                    // non-blank name.
                    search_field_editT.setText("");
                    titleTextV.setVisibility(View.VISIBLE);
                    search_field_editT.setVisibility(View.GONE);
                    cancelicon.setVisibility(View.INVISIBLE);
                    searchIcon.setVisibility(View.VISIBLE);
                    Search_Product("");

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden only when some view in this window still holds focus
                    // and the service was obtained.
                    if (getCurrentFocus() != null && imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            });

            search_field_editT.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Reads the whole field text rather than the changed range, so a paste or a
                    // deletion filters the same way as typing.
                    try {
                        String query = search_field_editT.getText().toString();
                        Search_Product(query);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    try {
                        String searchedText = search_field_editT.getText().toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            swipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh(SwipyRefreshLayoutDirection direction) {

                    // Offline, no request starts, so the spinner must be stopped here. Online, the
                    // response or error callback stops it.
                    if (mainActivity.isInternetConnected(getApplicationContext()) == true) {
                        refresh();
                    } else {
                        if (swipyRefreshLayout != null) {
                            swipyRefreshLayout.setRefreshing(false);
                        }
                        noInternetLayout.setVisibility(View.VISIBLE);
                        noProductLayout.setVisibility(View.GONE);
                    }
                }
            });
            swipyRefreshLayout.setColorSchemeResources(R.color.AppThemeColor);
            // Badges are read once at creation from the stored cart and wishlist data.
            setcartCount();
            setWishlistCount();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard before leaving so it does not stay open over the previous screen.
        mainActivity.hideKeyboard(DiscoverMoreProductsActivity.this);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through onBackPressed, so it also hides the keyboard.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a new list of the products whose names contain the query, ignoring case, and installs
     * it in a new adapter. Null or blank names are skipped even for an empty query, so "" shows
     * every named product. Example: "PARA" lowercases to "para", which keeps "Paracetamol 500" and
     * drops "Aspirin". The master products list is left unchanged, so widening the query brings
     * items back.
     */
    private void Search_Product(String searchQuery) {
        try {
            ArrayList<OrderItemEntity> searchProductList = new ArrayList<>();
            for (int i = 0; i < products.size(); i++) {
                if (!StringUtils.isBlank(products.get(i).Name)) {
                    if (products.get(i).Name.toLowerCase().contains(searchQuery.toLowerCase())) {
                        searchProductList.add(products.get(i));
                    }
                }
            }
            setUpRecycelerView(searchProductList);
            adapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the same online/offline choice as onCreate, but offline it shows the no-internet
     * layout without reading the cache.
     */
    public void refresh() {
        try {
            if (mainActivity.isInternetConnected(getApplicationContext()) == true) {
                shimmer_view_container.startShimmerAnimation();
                GetNewlyAddedProducts(manufactureId, currentPage);
            } else {
                noInternetLayout.setVisibility(View.VISIBLE);
                noProductLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new adapter over the given list and swaps it into the grid. The adapter field then
     * points at it, so later clear/addAll calls target this list's adapter.
     */
    private void setUpRecycelerView(List<OrderItemEntity> productList) {

        adapter = new TopSellingViewAdapter(DiscoverMoreProductsActivity.this, productList, null, false);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Fetches top sellers with a GET and on success replaces the adapter contents and products. It
     * writes nothing to the cache and does not touch the shimmer.
     */
    private void loadNextPage() {
        try {
            Rx2AndroidNetworking.get(MedicineMainActivity.TEST_API + "GetTopSellerProducts")
                    .addHeaders("Content-type", "application/json")
                    .build().getJSONObjectObservable()
                    .subscribeOn(Schedulers.io())
                    .debounce(1300, TimeUnit.MILLISECONDS).distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>() {

                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(JSONObject response) {
                            if (response != null) {
                                try {
                                    // The body is parsed before the blank check, so malformed JSON
                                    // or a missing Status lands in the catch, which only stops the
                                    // spinner.
                                    CategoriesResponseEntity catResponse = new GsonBuilder().disableHtmlEscaping().create().fromJson(response.toString(), CategoriesResponseEntity.class);

                                    if (!StringUtils.isBlank(response.toString())) {
                                        if (catResponse.Status.equalsIgnoreCase("Success")) {
                                            adapter.clear();
                                            products = catResponse.Response;
                                            adapter.addAll(products);
                                        } else {
                                            noProductLayout.setVisibility(View.VISIBLE);
                                            noInternetLayout.setVisibility(View.GONE);
                                        }
                                    } else {
                                        noProductLayout.setVisibility(View.VISIBLE);
                                        noInternetLayout.setVisibility(View.GONE);
                                    }

                                    if (swipyRefreshLayout != null) {
                                        swipyRefreshLayout.setRefreshing(false);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();

                                    if (swipyRefreshLayout != null) {
                                        swipyRefreshLayout.setRefreshing(false);
                                    }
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
     * The request body is built from constants rather than the arguments: a JSON object with
     * PageNumber 1 and PageSize 30, so one page of at most 30 products reaches the grid.
     */
    public void GetNewlyAddedProducts(String manuFacturerId, int pageNumber) {
        try {
            Hashtable<String, Integer> param = new Hashtable<>();
            param.put("PageNumber", 1);
            param.put("PageSize", 30);

            String jsonString = gson.toJson(param);

            // The request runs on the io scheduler and callbacks are delivered on the main thread,
            // which the view updates in onNext and onError need.
            Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "GetNewlyAddedProducts")
                    .addJSONObjectBody(new JSONObject(jsonString))
                    .addHeaders("Content-type", "application/json")
                    .build().getJSONObjectObservable()
                    .subscribeOn(Schedulers.io())
                    .debounce(1300, TimeUnit.MILLISECONDS).distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>() {

                        @Override
                        public void onSubscribe(Disposable d) {
                            // Registered so that clearing the composite in onDestroy disposes this
                            // request.
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(JSONObject response) {
                            if (response != null) {
                                try {
                                    DiscoverMoreModel discoverMoreModel = new GsonBuilder().disableHtmlEscaping().create().fromJson(response.toString(), DiscoverMoreModel.class);

                                    if (!StringUtils.isBlank(response.toString())) {
                                        // Status is compared ignoring case; any other value shows
                                        // the no-product layout and leaves the cache untouched.
                                        if (discoverMoreModel.Status.equalsIgnoreCase("Success")) {
                                            adapter.clear();
                                            // The cache is emptied before the new list is written,
                                            // so it holds only the latest server result, which the
                                            // offline and error paths read back.
                                            bookMEDSDBHelper.deleteNewlyAddedProducts();
                                            bookMEDSDBHelper.AddUpdateNewlyAddedProducts(discoverMoreModel.Response.productModels);

                                            products = discoverMoreModel.Response.productModels;
                                            // A successful but empty list shows the no-product
                                            // layout rather than the no-internet one.
                                            if (products.size() > 0) {
                                                adapter.addAll(products);
                                                shimmer_view_container.setVisibility(View.GONE);
                                                recyclerView.setVisibility(View.VISIBLE);
                                                noProductLayout.setVisibility(View.GONE);
                                                shimmer_view_container.stopShimmerAnimation();
                                            } else {
                                                shimmer_view_container.stopShimmerAnimation();
                                                shimmer_view_container.setVisibility(View.GONE);
                                                noProductLayout.setVisibility(View.VISIBLE);
                                                noInternetLayout.setVisibility(View.GONE);
                                            }
                                        } else {
                                            noProductLayout.setVisibility(View.VISIBLE);
                                            noInternetLayout.setVisibility(View.GONE);
                                        }
                                    } else {
                                        noProductLayout.setVisibility(View.VISIBLE);
                                        noInternetLayout.setVisibility(View.GONE);
                                    }

                                    // Runs after each branch that finishes without throwing, so
                                    // the placeholder does not stay up when the status is not
                                    // success.
                                    shimmer_view_container.stopShimmerAnimation();
                                    shimmer_view_container.setVisibility(View.GONE);

                                    if (swipyRefreshLayout != null) {
                                        swipyRefreshLayout.setRefreshing(false);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();

                                    if (swipyRefreshLayout != null) {
                                        swipyRefreshLayout.setRefreshing(false);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                            e.getMessage();
                            try {
                                shimmer_view_container.stopShimmerAnimation();
                                shimmer_view_container.setVisibility(View.GONE);
                                if (swipyRefreshLayout != null) {
                                    swipyRefreshLayout.setRefreshing(false);
                                }
                                products = bookMEDSDBHelper.getNewlyAddedProducts(false);
                                if (products.size() == 0) {
                                    noInternetLayout.setVisibility(View.VISIBLE);
                                    noProductLayout.setVisibility(View.GONE);
                                } else {
                                    // A new adapter is installed over the cached list, and the
                                    // grid is made visible because it may not have been shown yet.
                                    setUpRecycelerView(products);
                                    recyclerView.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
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

    /**
     * The badge shows the number of stored wishlist products, for example 4 shows "4"; a count of
     * zero hides it. Failures are printed and leave the badge as it was.
     */
    public void setWishlistCount() {
        try {
            List<OrderItemEntity> wishlistProducts = bookMEDSDBHelper.getWishlistProducts(false);
            int count = wishlistProducts.size();
            if (count > 0) {
                txtViewWishlistCount.setVisibility(View.VISIBLE);
                txtViewWishlistCount.setText(String.valueOf(count));
            } else {
                txtViewWishlistCount.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts the stored cart entries for the toolbar badge, for example 3 entries shows "3" and 0
     * hides it. The bottom cart bar is hidden in both cases, and exceptions here are not caught
     * locally, so onCreate's catch receives them.
     */
    public void setcartCount() {
        cartCount = mainActivity.getAllCartMedicine(getApplicationContext()).size();
        if (cartCount > 0) {
            cart_bottomLayout.setVisibility(View.GONE);
            txtViewCount.setVisibility(View.VISIBLE);
            txtViewCount.setText(String.valueOf(cartCount));
        } else {
            cart_bottomLayout.setVisibility(View.GONE);
            txtViewCount.setVisibility(View.GONE);
        }
    }
}
