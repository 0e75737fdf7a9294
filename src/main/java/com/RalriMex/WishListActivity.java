/*
 * Shows the signed-in customer's wish-list products in a three-column grid. When a connection is
 * available it loads them from a server call, and otherwise it reads them from the local database.
 * Server entries whose ShoppingCartTypeId is "2" are saved into the database, and the list is then
 * re-read from the database before being handed to the adapter, so the screen always shows
 * database rows. wishListProducts holds the full unfiltered list, and the search box filters it by
 * product name on every text change. Deleting posts a request and, only after the server confirms,
 * removes the local row and rebuilds the grid.
 */
package com.RalriMex;

import Utils.BookMEDSDBHelper;

import android.app.ProgressDialog;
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.RalriMex.NewUi.FontelloIconTextView;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.adapter.WishListAdapter;
import com.RalriMex.model.CartItemModel;
import com.RalriMex.model.OrderItemEntity;
import com.RalriMex.model.UserKeyDetails;
import com.RalriMex.model.ValidateModel;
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

/**
 * Screen controller whose views are bound once in onCreate. Every later UI change runs on the main
 * thread, either from click and text listeners or from network callbacks delivered through
 * AndroidSchedulers.mainThread().
 */
public class WishListActivity extends AppCompatActivity {
    RobotoTextView titleTextV;

    EditText search_field_editT;

    BookMEDSDBHelper bookMEDSDBHelper;

    SharedPreferencesActivity preferencesActivity;

    TextView txtViewCount;

    UserKeyDetails userKeyDetails;

    ShimmerFrameLayout shimmer_view_container;

    private String manufactureName;

    private String manufactureId;

    private WishListAdapter adapter;

    FontelloIconTextView searchIcon;

    FontelloIconTextView cancelicon;

    private RecyclerView recyclerView;

    RelativeLayout cart_layout, noProductLayout, cart_bottomLayout, noInternetLayout;

    /**
     * Number of cart entries at the time setcartCount last ran; it drives the badge in the
     * toolbar.
     */
    private int cartCount;

    SwipyRefreshLayout swipyRefreshLayout;

    /**
     * Plain instance created with new in onCreate. It is used here only to call helper methods:
     * token lookup, cart listing and event logging.
     */
    MedicineMainActivity mainActivity;

    /**
     * Full, unfiltered wish list, set from the database after each load or delete. Search_Product
     * filters it into a new list and never modifies it, so clearing the search restores every
     * item.
     */
    ArrayList<OrderItemEntity> wishListProducts;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup is wrapped so that any exception is logged instead of crashing the screen;
        // setcartCount still runs after the block.
        try {
            setContentView(R.layout.activity_wish_list);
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
            recyclerView = findViewById(R.id.rvNumbers);

            search_field_editT.setHint(getResources().getString(R.string.select_product));
            search_field_editT.setHintTextColor(getResources()
                    .getColor(R.color.graycolor));
            txtViewCount = findViewById(R.id.txtViewCount);
            titleTextV.setText(getString(R.string.wish_list_products));
            setSupportActionBar(toolbar);
            getSupportActionBar().setElevation(0);
            Drawable upArrow = getResources().getDrawable(R.drawable.vector_back_white_icon);
            // Set the new arrow
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // Created before the token lookup and the cart-count call, both of which go through
            // this instance.
            mainActivity = new MedicineMainActivity();

            bookMEDSDBHelper = new BookMEDSDBHelper(getApplicationContext());

            // Three items per row.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(WishListActivity.this, 3);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            // Read before the first load because getAllWishListItemsFromServer puts this user's id
            // into its request body.
            userKeyDetails = mainActivity.getTokenFromDb(getApplicationContext());

            // Online, the shimmer placeholder animates until the response handler hides it.
            // Offline, cached database rows are shown at once, and wishListProducts is set so
            // search has data to filter.
            if (MedicineMainActivity.isInternetConnected(getApplicationContext())) {
                shimmer_view_container.startShimmerAnimation();
                getAllWishListItemsFromServer();
            } else {
                // Every read in this class passes false to getWishlistProducts.
                wishListProducts = bookMEDSDBHelper.getWishlistProducts(false);
                setUpRecycelerView(wishListProducts);
            }

            cart_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mainActivity.appsFlyerEvents(WishListActivity.this, "category_go_to_cart");
                    Intent carintent = new Intent(WishListActivity.this, CartDetails.class);
                    // Extra flag passed to the cart screen with the value true.
                    carintent.putExtra("IsFromHomeScreen", true);
                    startActivity(carintent);
                }
            });

            cart_bottomLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bottom bar reuses the toolbar cart handler, so both entry points open
                    // the cart screen the same way.
                    cart_layout.performClick();
                }
            });

            // Enters search mode. It swaps the title for the edit field, swaps the search icon for
            // the cancel icon, forces the soft keyboard open and focuses the field.
            searchIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    titleTextV.setVisibility(View.GONE);
                    search_field_editT.setVisibility(View.VISIBLE);
                    cancelicon.setVisibility(View.VISIBLE);
                    searchIcon.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    search_field_editT.requestFocus();
                    search_field_editT.setCursorVisible(true);
                }
            });

            // Leaves search mode. Clearing the text already fires onTextChanged with an empty key,
            // and Search_Product("") then runs once more explicitly.
            cancelicon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    search_field_editT.setText("");
                    titleTextV.setVisibility(View.VISIBLE);
                    search_field_editT.setVisibility(View.GONE);
                    cancelicon.setVisibility(View.INVISIBLE);
                    searchIcon.setVisibility(View.VISIBLE);
                    // With an empty key every non-blank name matches, because any string contains
                    // "". The grid therefore returns to the full list, and items with a blank Name
                    // stay hidden.
                    Search_Product("");
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden only while some view holds focus, and the window
                    // token comes from the clicked icon.
                    if (getCurrentFocus() != null && inputManager != null)
                        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            });

            search_field_editT.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Filters on every change, including the clear done by the cancel icon. It
                    // reads the field's current text, which holds the same content as s.
                    try {
                        String key = search_field_editT.getText().toString();
                        Search_Product(key);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        String key = search_field_editT.getText().toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Pull-to-refresh. The connection is checked here and again inside refresh(). Offline,
            // the spinner is stopped at once and the no-internet layout replaces the empty-product
            // layout.
            swipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh(SwipyRefreshLayoutDirection direction) {
                    if (MedicineMainActivity.isInternetConnected(getApplicationContext())) {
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

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Placed after the try block, so it is reached even when setup logged an exception.
        setcartCount();
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard before leaving so it does not stay open over the previous screen.
        MedicineMainActivity.hideKeyboard(WishListActivity.this);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow is routed through onBackPressed so it also hides the keyboard.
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
     * Case-insensitive substring match on each item's Name. For example, the key "PA" lowercases
     * to "pa" and matches both "Paracetamol" and "Spa Gel". Items with a null or blank Name are
     * skipped, and any exception, such as one from a list that is not loaded yet, is only logged.
     */
    private void Search_Product(String text) {
        try {
            ArrayList<OrderItemEntity> ItemsList = new ArrayList<>();
            // Filters the full list, not the previously filtered result, so deleting characters
            // widens the matches again.
            for (int x = 0; x < wishListProducts.size(); x++) {
                if (!StringUtils.isBlank(wishListProducts.get(x).Name)
                        && wishListProducts.get(x).Name.toLowerCase().contains(text.toLowerCase())) {
                    ItemsList.add(wishListProducts.get(x));
                }
            }
            // With no matches, the current adapter is detached and the empty-state layout is made
            // visible.
            if (ItemsList.isEmpty()) {
                recyclerView.setAdapter(null);
            }
            // A non-empty result replaces the adapter with a new one bound to the filtered list.
            setUpRecycelerView(ItemsList);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same branch as onCreate, but the offline path shows the no-internet layout instead of
     * reading the database, and it stops the refresh spinner itself.
     */
    public void refresh() {
        try {
            if (MedicineMainActivity.isInternetConnected(getApplicationContext())) {
                // On the online path the spinner is stopped by the response callbacks in
                // getAllWishListItemsFromServer.
                shimmer_view_container.startShimmerAnimation();
                getAllWishListItemsFromServer();
            } else {
                if (swipyRefreshLayout != null) {
                    swipyRefreshLayout.setRefreshing(false);
                }
                noInternetLayout.setVisibility(View.VISIBLE);
                noProductLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A non-empty list hides both empty-state layouts and binds a fresh WishListAdapter to that
     * exact list. An empty list shows the no-product layout and leaves the current adapter
     * untouched, so callers that want the grid cleared detach or clear it first.
     */
    private void setUpRecycelerView(List<OrderItemEntity> list) {
        if (list.size() > 0) {
            noProductLayout.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.GONE);
            adapter = new WishListAdapter(WishListActivity.this, list, null);
            recyclerView.setAdapter(adapter);
        } else {
            noProductLayout.setVisibility(View.VISIBLE);
            noInternetLayout.setVisibility(View.GONE);
        }
    }

    /*
     * @info : This method is used for get wish list items from api
     * */
    public void getAllWishListItemsFromServer() {
        try {
            // Request body is a one-key JSON object holding the customer id under "customerid". It
            // is built as a map, turned into a string by Gson, then parsed into a JSONObject for
            // the request.
            Hashtable<Object, Object> requestParams = new Hashtable<Object, Object>();
            requestParams.put("customerid", userKeyDetails.getUserid());

            final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            String requestJson = gson.toJson(requestParams);
            // Posts to the GetCartItems endpoint on the shared base URL. The network call runs on
            // the io scheduler and results are delivered on the main thread, so the callbacks may
            // touch views directly.
            Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "GetCartItems")
                    .addJSONObjectBody(new JSONObject(requestJson))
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

                        }

                        @Override
                        public void onNext(JSONObject jsonObject) {
                            if (jsonObject != null) {
                                try {
                                    final CartItemModel cartItemModel = new CartItemModel();
                                    CartItemModel cartResponse = gson.fromJson(jsonObject.toString(), CartItemModel.class);
                                    // Status is compared to "Success" ignoring case. Any other
                                    // value only hides the shimmer and shows a toast, leaving the
                                    // grid as it was.
                                    if (cartResponse.Status.equalsIgnoreCase("Success")) {
                                        for (int i = 0; i < cartResponse.Response.size(); i++) {
                                            // The endpoint returns every cart entry, and only
                                            // those with type "2" are treated as wish-list items
                                            // here. Each is stored with its server entry Id, the
                                            // same kind of id DeleteWishListItem later sends and
                                            // removes locally.
                                            if (cartResponse.Response.get(i).ShoppingCartTypeId.equalsIgnoreCase("2")) {
                                                // A one-element list is built per entry because
                                                // AddUpdateWishlistProducts takes a product list
                                                // together with a single entry id.
                                                ArrayList<OrderItemEntity> wishListItemEntity = new ArrayList<>();
                                                wishListItemEntity.add(cartResponse.Response.get(i).Product);
                                                bookMEDSDBHelper.AddUpdateWishlistProducts(wishListItemEntity, cartResponse.Response.get(i).Id);
                                            }
                                        }
                                        // The search source is refreshed from the database, so
                                        // filtering works on the merged result rather than the raw
                                        // response.
                                        wishListProducts = bookMEDSDBHelper.getWishlistProducts(false);
                                        // Clearing the old adapter has its own try, so a failure
                                        // there still lets the grid be rebuilt below.
                                        try {
                                            if (adapter != null) {
                                                adapter.clear();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        setUpRecycelerView(bookMEDSDBHelper.getWishlistProducts(false));
                                        // The shimmer is hidden and stopped on every outcome:
                                        // success, non-success status, parse failure and onError.
                                        shimmer_view_container.setVisibility(View.GONE);
                                        shimmer_view_container.stopShimmerAnimation();
                                    } else {
                                        shimmer_view_container.setVisibility(View.GONE);
                                        shimmer_view_container.stopShimmerAnimation();
                                        Toast.makeText(WishListActivity.this, "Something went wrong..", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    // Also reached when Status or Response is missing from the
                                    // parsed model, since dereferencing either one throws.
                                    e.printStackTrace();
                                    shimmer_view_container.setVisibility(View.GONE);
                                    shimmer_view_container.stopShimmerAnimation();
                                    Toast.makeText(WishListActivity.this, "Something went wrong..", Toast.LENGTH_SHORT).show();
                                }
                                // Stops the pull-to-refresh spinner once the load has an outcome.
                                if (swipyRefreshLayout != null) {
                                    swipyRefreshLayout.setRefreshing(false);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            shimmer_view_container.setVisibility(View.GONE);
                            shimmer_view_container.stopShimmerAnimation();
                            if (swipyRefreshLayout != null) {
                                swipyRefreshLayout.setRefreshing(false);
                            }
                            Toast.makeText(WishListActivity.this, "Something went wrong..", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * @info : This method is used for delete wish list item
     * */
    public void DeleteWishListItem(Context context, final String wishListItemId, String productName) {
        ProgressDialog progressDialog;
        try {
            // The dialog is built on the passed context, so it appears over whichever screen calls
            // this method. Each callback path dismisses it.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Removing from wishlist..");
            progressDialog.show();

            // Delete body keys are CustomerId, Id and ProductName, capitalised differently from
            // the "customerid" key used by the load request.
            Hashtable<Object, Object> requestParams = new Hashtable<Object, Object>();
            requestParams.put("CustomerId", userKeyDetails.getUserid());
            requestParams.put("Id", wishListItemId);
            requestParams.put("ProductName", productName);

            final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            String requestJson = gson.toJson(requestParams);
            // Posts to DeleteCartItem with the same threading as the load: network on io,
            // callbacks on the main thread.
            Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "DeleteCartItem")
                    .addJSONObjectBody(new JSONObject(requestJson))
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

                        }

                        @Override
                        public void onNext(JSONObject jsonObject) {
                            if (jsonObject != null) {
                                try {
                                    final ValidateModel validateModel = new ValidateModel();
                                    ValidateModel validateResponse = gson.fromJson(jsonObject.toString(), ValidateModel.class);
                                    if (validateResponse.Status.equalsIgnoreCase("Success")) {
                                        // The local row is removed only after the server reports
                                        // success, so a failed request leaves the local list
                                        // unchanged.
                                        bookMEDSDBHelper.RemoveWishlist(wishListItemId);
                                        wishListProducts = bookMEDSDBHelper.getWishlistProducts(false);
                                        try {
                                            if (adapter != null) {
                                                // The old adapter is cleared before rebuilding. When
                                                // the last item was removed, setUpRecycelerView only
                                                // shows the no-product layout and binds no new
                                                // adapter.
                                                adapter.clear();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        setUpRecycelerView(bookMEDSDBHelper.getWishlistProducts(false));
                                    } else {
                                        Toast.makeText(WishListActivity.this, "Something went wrong..", Toast.LENGTH_SHORT).show();
                                    }
                                    // Dismissed after either branch, so a non-success status does
                                    // not leave the dialog on screen.
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    Toast.makeText(WishListActivity.this, "Something went wrong..", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Network or HTTP failure; the dialog is dismissed before the toast is
                            // shown.
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(WishListActivity.this, "Something went wrong..", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setcartCount() {
        // Counts the cart entries returned by the helper. A count of 3, for instance, shows the
        // badge with the text "3", and a count of 0 hides the badge.
        cartCount = mainActivity.getAllCartMedicine(getApplicationContext()).size();
        if (cartCount > 0) {
            // cart_bottomLayout is hidden in both branches; only the badge's visibility depends on
            // the count.
            cart_bottomLayout.setVisibility(View.GONE);
            txtViewCount.setVisibility(View.VISIBLE);
            txtViewCount.setText(String.valueOf(cartCount));
        } else {
            cart_bottomLayout.setVisibility(View.GONE);
            txtViewCount.setVisibility(View.GONE);
        }
    }
}
