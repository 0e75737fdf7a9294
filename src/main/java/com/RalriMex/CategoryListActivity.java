/*
 * Shows a three-column grid of the products of the category whose id and name arrive in the
 * intent, loaded from GetAllProducts in pages of nine. Page 0 is requested on create and on
 * pull-to-refresh, and later pages come from the scroll listener. Each reply is used only if the
 * loadGeneration captured at request time still matches, so a refresh discards answers to older
 * requests. The products list holds everything loaded, while the search box shows filtered copies
 * and pauses paging. isLoading, isLastPage and currentPage are shared between the scroll listener
 * and the reply handlers, all of which run on the main thread.
 */
package com.RalriMex;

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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.RalriMex.Utils.PaginationScrollListener;
import com.RalriMex.adapter.MyCategoryRecyclerViewAdapter;
import com.RalriMex.model.CategoriesResponseEntity;
import com.RalriMex.model.OrderItemEntity;
import com.RalriMex.model.ProductSearchEntity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rx2androidnetworking.Rx2AndroidNetworking;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Products of one (sub)category in a grid of product cards, paged from GetAllProducts with Type
 * "category". The cards add to the cart and call setcartCount back; the toolbar filters the loaded
 * products by name and opens the cart and the wish list.
 */
public class CategoryListActivity extends AppCompatActivity {

    /**
     * Pages are numbered from zero, so the first scroll-triggered request asks for page 1.
     */
    private static final int PAGE_START = 0;
    /**
     * This is also the end marker: a reply with fewer than nine items is treated as the last page.
     * Nine items fill three rows of the three-column grid.
     */
    private static final int PAGE_SIZE = 9;

    /**
     * Replaced on every setUpRecycelerView call. The reply handlers compare it with the adapter
     * they captured to tell whether it has been replaced.
     */
    private MyCategoryRecyclerViewAdapter adapter;
    Gson gson;
    String categoryId;
    String categoryName;
    /**
     * All loaded pages in order. Name searches filter this list and never go to the server.
     */
    List<OrderItemEntity> products = new ArrayList<>();
    /**
     * The last page that loaded successfully; the next scroll asks for currentPage + 1.
     */
    private int currentPage = PAGE_START;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * Raised by each first-page load. Example: a refresh during a page 2 request moves it from 1
     * to 2, so the page 2 reply still carries 1 and is dropped.
     */
    private int loadGeneration = 0;

    TextView titleTextV, txtViewCount, txtViewWishlistCount, noProductLayout, noInternetLayout;
    ImageView searchIcon, cancelicon, cartIcon, wishlistIcon;
    EditText search_field_editT;
    RelativeLayout cart_layout, wishlist_layout;
    ProgressBar progress_loading;
    SwipeRefreshLayout swipeContainer;
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_category_products);

            Toolbar toolbar = findViewById(R.id.toolbar);
            titleTextV = findViewById(R.id.toolbar_title);
            search_field_editT = findViewById(R.id.search_field_editT);
            searchIcon = findViewById(R.id.SearchIcon);
            cancelicon = findViewById(R.id.cancelSearch);
            cart_layout = findViewById(R.id.cart_layout);
            wishlist_layout = findViewById(R.id.wishlist_layout);
            cartIcon = findViewById(R.id.cart_icon);
            wishlistIcon = findViewById(R.id.wishlist_icon);
            txtViewCount = findViewById(R.id.txtViewCount);
            txtViewWishlistCount = findViewById(R.id.txtViewWishlistCount);
            noProductLayout = findViewById(R.id.noProductLayout);
            noInternetLayout = findViewById(R.id.noInternetLayout);
            progress_loading = findViewById(R.id.progress_loading);
            swipeContainer = findViewById(R.id.swipeContainer);
            recyclerView = findViewById(R.id.rvNumbers);

            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            Drawable upArrow = getResources().getDrawable(R.drawable.vector_back_white_icon);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            cartIcon.setImageResource(R.drawable.ic_cart_bottom);
            wishlistIcon.setImageResource(R.drawable.ic_bookmark_border_black_24dp);

            gson = new Gson();

            Intent intent = getIntent();
            categoryId = intent.getStringExtra("CategoryId");
            categoryName = intent.getStringExtra("CategoryName");
            titleTextV.setText(categoryName);

            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
            recyclerView.setLayoutManager(gridLayoutManager);
            setUpRecycelerView(products);

            recyclerView.addOnScrollListener(new PaginationScrollListener(gridLayoutManager) {
                @Override
                protected void loadMoreItems() {
                    // Set before posting, so isLoading() already reports true to the listener
                    // while the footer and the request wait in the queue.
                    isLoading = true;
                    // Deferred to a later turn of the main loop because RecyclerView rejects
                    // adapter change notifications made inside a scroll callback.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.addLoadingFooter();
                            getProducts(currentPage + 1);
                        }
                    });
                }

                @Override
                public int getTotalPageCount() {
                    // The server gives no total, so the end is found only through isLastPage.
                    return Integer.MAX_VALUE;
                }

                @Override
                public boolean isLastPage() {
                    return isLastPage;
                }

                @Override
                public boolean isLoading() {
                    // No paging while the grid shows a name filter.
                    return isLoading || search_field_editT.getText().length() > 0;
                }
            });

            // The cart and wish-list clicks are wired by the shared helper, which also handles the
            // other product screens.
            MedicineMainActivity.openCartAndWishlistOnClick(this, cart_layout, wishlist_layout);


            searchIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    titleTextV.setVisibility(View.GONE);
                    searchIcon.setVisibility(View.GONE);
                    search_field_editT.setVisibility(View.VISIBLE);
                    cancelicon.setVisibility(View.VISIBLE);
                    search_field_editT.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(search_field_editT, InputMethodManager.SHOW_IMPLICIT);
                }
            });

            cancelicon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the text fires onTextChanged with an empty string, which restores
                    // the full grid before the field is hidden.
                    search_field_editT.setText("");
                    search_field_editT.setVisibility(View.GONE);
                    cancelicon.setVisibility(View.GONE);
                    titleTextV.setVisibility(View.VISIBLE);
                    searchIcon.setVisibility(View.VISIBLE);
                    MedicineMainActivity.hideKeyboard(CategoryListActivity.this);
                }
            });

            search_field_editT.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Every keystroke filters again; the search box has no separate submit step.
                    searchProduct(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            swipeContainer.setColorSchemeResources(R.color.AppThemeColor);
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A refresh reloads page 0, which clears the list and builds a new adapter.
                    loadFirstPage();
                }
            });

            // This spinner is only for the initial load; a refresh shows the swipe indicator
            // instead.
            progress_loading.setVisibility(View.VISIBLE);
            loadFirstPage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counts are refreshed on every resume, so changes made in the cart or wish-list screens
        // show when the user returns.
        setcartCount();
        setWishlistCount();
    }

    private void loadFirstPage() {
        if (MedicineMainActivity.isInternetConnected(getApplicationContext())) {
            noInternetLayout.setVisibility(View.GONE);
            // Marked as loading so the scroll listener cannot request page 1 while page 0 is still
            // pending.
            isLoading = true;
            // Raised before the request is built, so that request captures the new value.
            loadGeneration++;
            getProducts(PAGE_START);
        } else {
            // Offline, both indicators stop and the no-internet view replaces the no-product view;
            // the products already loaded stay in the grid.
            swipeContainer.setRefreshing(false);
            progress_loading.setVisibility(View.GONE);
            noProductLayout.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each call installs a new adapter; the full list is shown again when the filter is empty.
     */
    private void searchProduct(String charSearch) {
        try {
            // An empty filter goes back to an adapter over products itself, which is the list that
            // later pages fill.
            if (charSearch.length() == 0) {
                setUpRecycelerView(products);
                return;
            }
            List<OrderItemEntity> searchPro = new ArrayList<>();
            for (int p = 0; p < products.size(); p++) {
                // The match is a case-insensitive substring test, so "para" matches "Paracetamol
                // 500". Products with blank names never match.
                if (!StringUtils.isBlank(products.get(p).Name) && products.get(p).Name.toLowerCase().contains(charSearch.toLowerCase())) {
                    searchPro.add(products.get(p));
                }
            }
            // The filtered list is a separate copy, and no pages load while the field has text,
            // because isLoading() reports true.
            setUpRecycelerView(searchPro);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setUpRecycelerView(List<OrderItemEntity> items) {
        // The last two flags are always opposite values taken from isHealthIssue.
        adapter = new MyCategoryRecyclerViewAdapter(CategoryListActivity.this, items, null, !isHealthIssue(), isHealthIssue());
        recyclerView.setAdapter(adapter);
    }

    /**
     * One page of the category's products. Page 0 replaces the grid; a later page replaces the
     * loading footer. A page shorter than PAGE_SIZE is the last one.
     */
    private void getProducts(final int page) {
        try {
            // Both snapshots are taken at request time. pageAdapter is the adapter that received
            // the loading footer, even if a filter replaces the shown adapter before the reply
            // arrives.
            final int generation = loadGeneration;
            final MyCategoryRecyclerViewAdapter pageAdapter = adapter;
            ProductSearchEntity productSearchEntity = new ProductSearchEntity();
            // In this class the type is always "category", because isHealthIssue returns false.
            productSearchEntity.Type = isHealthIssue() ? "healthissue" : "category";
            productSearchEntity.Id = categoryId;
            productSearchEntity.Limit = PAGE_SIZE;
            productSearchEntity.Page = page;

            Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "GetAllProducts")
                    .addJSONObjectBody(new JSONObject(gson.toJson(productSearchEntity)))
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
                        public void onNext(JSONObject jsonObject) {
                            // A stale reply is dropped without touching the views or the paging
                            // flags.
                            if (generation != loadGeneration) {
                                return;
                            }
                            try {
                                // The footer is removed from the adapter it was added to, which
                                // may no longer be the one on screen.
                                if (page != PAGE_START) {
                                    pageAdapter.removeLoadingFooter();
                                }
                                CategoriesResponseEntity getResponse = new GsonBuilder().disableHtmlEscaping().create()
                                        .fromJson(jsonObject.toString(), CategoriesResponseEntity.class);
                                if (getResponse.Status != null && getResponse.Status.equalsIgnoreCase("Success")) {
                                    // A null Response counts as an empty page, so isLastPage
                                    // becomes true (0 < 9).
                                    List<OrderItemEntity> pageItems = getResponse.Response != null ? getResponse.Response : new ArrayList<OrderItemEntity>();
                                    // Page 0 empties the list, clears the search text (which fires
                                    // searchProduct("")), and installs a fresh adapter over
                                    // products before the items are added.
                                    if (page == PAGE_START) {
                                        products.clear();
                                        search_field_editT.setText("");
                                        setUpRecycelerView(products);
                                    }
                                    // The adapter holds products itself, so this also fills it.
                                    (page == PAGE_START ? adapter : pageAdapter).addAll(pageItems);
                                    // Example: page 2 returning 9 items sets currentPage to 2 and
                                    // keeps paging open; returning 4 items marks it as the last
                                    // page.
                                    currentPage = page;
                                    isLastPage = pageItems.size() < PAGE_SIZE;
                                } else if (page == PAGE_START) {
                                    products.clear();
                                    setUpRecycelerView(products);
                                }
                                // Covers the case where the adapter on screen is not the one that
                                // received the items, such as a fresh page-0 adapter or a filtered
                                // one.
                                if (adapter != pageAdapter) {
                                    adapter.notifyDataSetChanged();
                                }
                                // The empty-state view follows the full product list, not the
                                // filtered view.
                                noProductLayout.setVisibility(products.size() == 0 ? View.VISIBLE : View.GONE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Runs after both the parsed and the failed branches, so the spinners
                            // stop and paging opens again.
                            stopLoading();
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (generation != loadGeneration) {
                                return;
                            }
                            try {
                                // Removing the footer lets the same page be retried on the next
                                // scroll, since currentPage does not change on failure.
                                if (page != PAGE_START) {
                                    pageAdapter.removeLoadingFooter();
                                }
                                if (adapter != pageAdapter) {
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            stopLoading();
                            Toast.makeText(CategoryListActivity.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            // Covers failures while building the request, such as a JSONException from new
            // JSONObject.
            stopLoading();
        }
    }

    /**
     * Every completion path goes through here, which clears the loading flag and both progress
     * indicators together.
     */
    private void stopLoading() {
        isLoading = false;
        progress_loading.setVisibility(View.GONE);
        swipeContainer.setRefreshing(false);
    }

    public void setcartCount() {
        // Public so other code can refresh the cart badge once an item has been added.
        MedicineMainActivity.showCartCount(getApplicationContext(), txtViewCount);
    }

    public void setWishlistCount() {
        MedicineMainActivity.showWishlistCount(getApplicationContext(), txtViewWishlistCount);
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden first so it does not stay open over the previous screen.
        MedicineMainActivity.hideKeyboard(CategoryListActivity.this);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Whether the screen lists a health issue's products (HelathIssuesListActivity) instead of a category's. */
    boolean isHealthIssue() {
        // The method is package-private and not final, so a subclass in this package can return
        // true to switch the request type and the card flags.
        return false;
    }
}
