/*
 * Lists the products of one discount in a three-column grid, loading 9 per page from a POST
 * endpoint. It also supports scroll paging, pull-to-refresh, an in-memory name search, and cart
 * and wishlist badges. The discount id, type id and display name come from the launching intent.
 * GetProductsByDiscounts loads the page held in currentPage and replaces the adapter's items; it
 * runs on first load and on refresh. When the scroll listener asks for more, currentPage is
 * incremented and, after 1000 ms, loadNextPage appends the next page. The scroll listener and both
 * loaders share the isLoading, isLastPage and currentPage flags, and products holds all fetched
 * items for Search_Product.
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
import com.RalriMex.adapter.DiscountProductsRecyclerViewAdapter;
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
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class DiscountProductsActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    SwipyRefreshLayout swipyRefreshLayout;
    /**
     * An empty list given to the first adapter, so the grid has an adapter before any page
     * arrives.
     */
    List<OrderItemEntity> response = new ArrayList<>();
    RelativeLayout noInternetLayout,noProductLayout,cart_bottomLayout,cart_layout;
    ShimmerFrameLayout shimmer_view_container;
    MedicineMainActivity mainActivity;
    RobotoTextView titleTextV;
    /**
     * Replaced by the first page's list on each first load or refresh, then extended by each later
     * page; Search_Product filters this list.
     */
    List<OrderItemEntity> products;
    FontelloIconTextView searchIcon,cancelicon;
    EditText search_field_editT;
    TextView txtViewCount,txtViewWishlistCount;
    private DiscountProductsRecyclerViewAdapter adapter;
    SharedPreferencesActivity preferencesActivity;
    private static final int PAGE_START = 1;
    private boolean isLoading = false;
    /**
     * Reported to the scroll listener so it stops asking for pages; refresh() sets it back to
     * false.
     */
    private boolean isLastPage = false;
    /**
     * This is a fixed limit, not read from the server. isLastPage turns true when an empty page
     * arrives or a page arrives while currentPage equals 100. At 9 per page, that is 900 products.
     */
    private int TOTAL_PAGES = 100;
    /**
     * Starts at 1. The scroll listener increments it before loadNextPage reads it, a failed page
     * request steps it back, and refresh() resets it to 1.
     */
    private int currentPage = PAGE_START;
    private String discountId,discountTypeId,DiscountName;
   /**
    * Used only to turn request maps into JSON bodies; responses are parsed with a separate
    * instance that has HTML escaping turned off.
    */
   private Gson gson = new Gson();
    private BookMEDSDBHelper helper;
    UserKeyDetails userKeyDetails;
    private int cartCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            setContentView(R.layout.activity_manufacturer_products);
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
            setSupportActionBar(toolbar);
            getSupportActionBar().setElevation(0);
            Drawable drawable = getResources().getDrawable(R.drawable.vector_back_white_icon);
            getSupportActionBar().setHomeAsUpIndicator(drawable);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The instance is created directly and used only for helper calls: token lookup,
            // connectivity checks, the cart list and event logging.
            mainActivity = new MedicineMainActivity();
            userKeyDetails = mainActivity.getTokenFromDb(DiscountProductsActivity.this);
            preferencesActivity = new SharedPreferencesActivity(getApplicationContext());
            products = new ArrayList<>();
            cart_layout.setVisibility(View.VISIBLE);
            search_field_editT.setHint(getResources().getString(R.string.select_product));
            search_field_editT.setHintTextColor(getResources().getColor(R.color.white));
            txtViewCount = findViewById(R.id.txtViewCount);
            txtViewWishlistCount = findViewById(R.id.txtViewWishlistCount);
            // Each extra is null if the launching intent did not set it. The two ids go into the
            // request body unchanged.
            Intent intent = getIntent();
            DiscountName = intent.getStringExtra("DiscountName");
            discountTypeId = intent.getStringExtra("discountTypeId");
            discountId = intent.getStringExtra("discountId");
            // The screen title is the discount name passed in by the caller.
            titleTextV.setText(DiscountName);
            helper = new BookMEDSDBHelper(getApplicationContext());
            recyclerView = findViewById(R.id.rvNumbers);
            // Three columns, so a 9-item page fills exactly three rows.
            final GridLayoutManager manager = new GridLayoutManager(this, 3);
            recyclerView.setLayoutManager(manager);
            // An adapter is attached before any data so the list has something to render and the
            // scroll listener can be added.
            setUpRecycelerView(response);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // The listener reads its paging state through the overrides below, so it always sees
            // the current values of isLoading, isLastPage and TOTAL_PAGES.
            recyclerView.addOnScrollListener(new PaginationScrollListener(manager) {
                @Override
                protected void loadMoreItems() {
                    // isLoading is set first so the scroll listener stops asking for more during
                    // the 1000 ms delay and the request. A "Success" reply or an error in
                    // loadNextPage clears it.
                    isLoading = true;
                    currentPage += 1;
                    // load the next page after a short delay
                    new Handler().postDelayed(new Runnable() {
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
            try{
                // The shimmer placeholder runs until the first response or error stops it. When
                // offline, no request is made and the no-internet view is shown instead.
                if(mainActivity.isInternetConnected(getApplicationContext())){
                    shimmer_view_container.startShimmerAnimation();
                    GetProductsByDiscounts();
                }
                else {
                    noInternetLayout.setVisibility(View.VISIBLE);
                    noProductLayout.setVisibility(View.GONE);

                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            cart_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event is logged before the cart screen opens. The extra marks the cart
                    // as opened from a listing screen rather than a product page.
                    mainActivity.appsFlyerEvents(DiscountProductsActivity.this, "category_go_to_cart");
                    Intent cartIntent = new Intent(DiscountProductsActivity.this, CartDetails.class);
                    cartIntent.putExtra("IsFromHomeScreen", true);
                    startActivity(cartIntent);
                }
            });
            cart_bottomLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bottom bar hands its tap to the toolbar cart, so both run the same event
                    // logging and navigation.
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
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    // SHOW_FORCED brings the keyboard up at once so the user can type in the field
                    // as it appears.
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    search_field_editT.requestFocus();
                    search_field_editT.setCursorVisible(true);
                }
            });
            cancelicon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the text fires onTextChanged, which filters with empty text. The
                    // call below runs the filter again after the views are switched back.
                    search_field_editT.setText("");
                    titleTextV.setVisibility(View.VISIBLE);
                    search_field_editT.setVisibility(View.GONE);
                    cancelicon.setVisibility(View.INVISIBLE);
                    searchIcon.setVisibility(View.VISIBLE);
                    // An empty filter keeps every product with a non-blank Name. The grid is
                    // rebuilt from products as a new adapter with no loading footer.
                    Search_Product("");
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden only if some view has focus and the service was
                    // found.
                    if (getCurrentFocus() != null && inputMethodManager != null)
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            });
            search_field_editT.addTextChangedListener(new TextWatcher() {
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    // Each keystroke reruns the filter over the full products list and rebuilds
                    // the adapter.
                    try{
                        String text = search_field_editT.getText().toString();
                        Search_Product(text);
                    }
                    catch (Exception ex)
                    {ex.printStackTrace();}
                }

                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                public void afterTextChanged(Editable s) {
                    try{
                        String text = search_field_editT.getText().toString();
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            });
            swipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh(SwipyRefreshLayoutDirection direction) {
                    // When online, the swipe reloads from the first page. When offline, the
                    // spinner is stopped here because no response will come to stop it.
                    if(mainActivity.isInternetConnected(getApplicationContext()))
                        refresh();
                    else{
                        if(swipyRefreshLayout!=null)
                            swipyRefreshLayout.setRefreshing(false);
                        noInternetLayout.setVisibility(View.VISIBLE);
                        noProductLayout.setVisibility(View.GONE);
                    }
                }
            });
            // Both badges are computed once when the screen is created.
            setcartCount();
            setWishlistCount();
            swipyRefreshLayout.setColorSchemeResources(R.color.AppThemeColor);

        }
        catch (Exception ex)
        {ex.printStackTrace();}
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's home arrow acts as back.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Case-insensitive substring match on Name. Typing "PARA" keeps "Paracetamol". Products with a
     * blank Name never match, not even for empty text. The filter covers the list held in
     * products, which collects every page fetched since the first page was last loaded.
     */
    private void Search_Product(String text) {

        try {

            // Names are compared in lower case on both sides, so "para" and "PARA" both match
            // "Paracetamol".
            List<OrderItemEntity> searchResults = new ArrayList<>();
            for (int i = 0; i < products.size(); i++) {
                if (!StringUtils.isBlank(products.get(i).Name)) {
                    if (products.get(i).Name.toLowerCase().contains(text.toLowerCase())) {
                        searchResults.add(products.get(i));
                    }
                }
            }
            // A new adapter replaces the paged one. Later pages re-run this filter while search
            // text is present.
            setUpRecycelerView(searchResults);

            // The adapter was just created around searchResults, so this only asks it to redraw
            // the new list.
            adapter.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();

        }

    }

    /**
     * Starts again from page 1: currentPage and isLastPage are reset before the request so it asks
     * for PageNumber 1. isLoading is not touched here.
     */
    public void refresh() {
        try{
            if(mainActivity.isInternetConnected(getApplicationContext())){
                shimmer_view_container.startShimmerAnimation();
                // Must be set before GetProductsByDiscounts, which reads currentPage into the
                // request body.
                currentPage = PAGE_START;
                isLastPage = false;
                GetProductsByDiscounts();
            }
            else {
                noInternetLayout.setVisibility(View.VISIBLE);
                noProductLayout.setVisibility(View.GONE);

            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }




    /**
     * Every call builds a new adapter around the given list. Anything held by the previous
     * adapter, such as its items and loading footer, is dropped.
     */
    private void setUpRecycelerView(List<OrderItemEntity> products) {
        adapter = new DiscountProductsRecyclerViewAdapter(DiscountProductsActivity.this, products, null);
        recyclerView.setAdapter(adapter);

    }

    private void loadNextPage() {
        try {
            // Hashtable rejects null values with a NullPointerException. A missing discount extra
            // therefore ends in the catch below, and no request is sent.
            Hashtable<String,Object> hashtable = new Hashtable<>();
            hashtable.put("discountTypeId", discountTypeId);
            hashtable.put("discountId", discountId);
            hashtable.put("PageNumber", currentPage);
            // For the third page the body is
            // {"discountTypeId":…,"discountId":…,"PageNumber":3,"PageSize":9}; key order in the
            // JSON does not matter to the request.
            hashtable.put("PageSize", 9);
            String body = gson.toJson(hashtable);
            // Each call builds its own one-response observable, so debounce and
            // distinctUntilChanged have only that single reply to act on. subscribeOn runs the
            // request on the IO scheduler, and observeOn delivers onNext and onError on the main
            // thread so they can touch views.
            Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "GetProductsWithAppliedDiscount")
                    .addJSONObjectBody(new JSONObject(body))
                    .addHeaders("Content-type", "application/json")
                    .build()
                    .getJSONObjectObservable()
                    .subscribeOn(Schedulers.io())
                    .debounce(1300, TimeUnit.MILLISECONDS)
                    .distinctUntilChanged().observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(JSONObject response) {
                            if (response != null) {
                                try {
                                    Gson gson = new GsonBuilder()
                                            .disableHtmlEscaping()
                                            .create();
                                    CategoriesResponseEntity responseEntity = gson.fromJson(response.toString(), CategoriesResponseEntity.class);
                                    // A blank body counts as no products; a body that fails to
                                    // parse goes to the catch, which only stops the spinner.
                                    if (!StringUtils.isBlank(response.toString())) {
                                        if (responseEntity.Status.equalsIgnoreCase("Success")) {
                                            // The new page is added to products even while
                                            // searching, so the filter below already sees it.
                                            products.addAll(responseEntity.Response);
                                            // The loading footer is removed before the new items
                                            // are added. It is re-added unless this page was empty
                                            // or page 100, so the footer always stays last.
                                            adapter.removeLoadingFooter();
                                            isLoading = false;
                                            String text = search_field_editT.getText().toString();
                                            // With search text, Search_Product rebuilds the
                                            // adapter from products, and the footer below is then
                                            // added to that new adapter.
                                            if (text.isEmpty())
                                                adapter.addAll(responseEntity.Response);
                                            else
                                                Search_Product(text);
                                            // check weather is last page or not
                                            if (currentPage != TOTAL_PAGES && !responseEntity.Response.isEmpty())
                                                adapter.addLoadingFooter();
                                            else
                                                isLastPage = true;
                                        } else {
                                            // A non-Success status shows the no-product view but
                                            // leaves the items already shown in place.
                                            noProductLayout.setVisibility(View.VISIBLE);
                                            noInternetLayout.setVisibility(View.GONE);

                                        }

                                    } else {
                                        noProductLayout.setVisibility(View.VISIBLE);
                                        noInternetLayout.setVisibility(View.GONE);
                                    }
                                    // The spinner is stopped in both branches so a refresh never
                                    // stays stuck.
                                    if (swipyRefreshLayout != null)
                                        swipyRefreshLayout.setRefreshing(false);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    if (swipyRefreshLayout != null)
                                        swipyRefreshLayout.setRefreshing(false);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed page request shows the no-product view, not the no-internet
                            // one. isLoading is cleared and the page stepped back so scrolling retries it.
                            isLoading = false;
                            currentPage -= 1;
                            // The shimmer is also stopped here in case the first load left it
                            // running.
                            shimmer_view_container.stopShimmerAnimation();
                            shimmer_view_container.setVisibility(View.GONE);
                            noProductLayout.setVisibility(View.VISIBLE);
                            noInternetLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * First load and pull-to-refresh. A non-empty result replaces the adapter's items, and the
     * shimmer gives way to the grid or to the no-product view.
     */
    public void GetProductsByDiscounts() {
        try {
            Hashtable<String,Object> hashtable = new Hashtable<>();
            hashtable.put("discountTypeId", discountTypeId);
            hashtable.put("discountId", discountId);
            hashtable.put("PageNumber", currentPage);
            hashtable.put("PageSize", 9);
            String body = gson.toJson(hashtable);
            Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "GetProductsWithAppliedDiscount")
                    .addJSONObjectBody(new JSONObject(body))
                    .addHeaders("Content-type", "application/json")
                    .build()
                    .getJSONObjectObservable()
                    .subscribeOn(Schedulers.io())
                    .debounce(1300, TimeUnit.MILLISECONDS)
                    .distinctUntilChanged().observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(JSONObject response) {
                            if (response != null) {
                                try {
                                    Gson gson = new GsonBuilder()
                                            .disableHtmlEscaping()
                                            .create();
                                    CategoriesResponseEntity responseEntity = gson.fromJson(response.toString(), CategoriesResponseEntity.class);
                                    if (!StringUtils.isBlank(response.toString())) {
                                        if (responseEntity.Status.equalsIgnoreCase("Success")) {
                                            // The response list becomes the search source, so
                                            // items from earlier pages are no longer searched.
                                            products = responseEntity.Response;
                                            if (products.size() > 0) {
                                                // A fresh adapter on an empty list, then addAll, so
                                                // a refresh shows only the new first page. The
                                                // footer is appended so paging can continue.
                                                setUpRecycelerView(new ArrayList<OrderItemEntity>());
                                                adapter.addAll(products);
                                                adapter.addLoadingFooter();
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
                                    if (swipyRefreshLayout != null)
                                        swipyRefreshLayout.setRefreshing(false);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    if (swipyRefreshLayout != null)
                                        swipyRefreshLayout.setRefreshing(false);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On a failed first load the spinner and shimmer stop, and the
                            // no-product view is shown rather than the no-internet one.
                            if (swipyRefreshLayout != null)
                                swipyRefreshLayout.setRefreshing(false);
                            shimmer_view_container.stopShimmerAnimation();
                            shimmer_view_container.setVisibility(View.GONE);
                            noProductLayout.setVisibility(View.VISIBLE);
                            noInternetLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The cart count is the size of the list returned by mainActivity. The bottom bar is hidden in
     * both branches, and the badge shows the number, for example "3", only when it is above zero.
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

    public void setWishlistCount() {
        // Counts the rows returned by the helper for the false flag; the badge is shown only when
        // that count is above zero.
        int wishlistCount = helper.getWishlistProducts(false).size();
        if (wishlistCount > 0) {
            txtViewWishlistCount.setVisibility(View.VISIBLE);
            txtViewWishlistCount.setText(String.valueOf(wishlistCount));
        } else {
            txtViewWishlistCount.setVisibility(View.GONE);
        }
    }

}
