/*
 * Shows a three-column grid of products taken from one of four sources, chosen by the From intent
 * extra. PreviouslyPurchased, RecentlySearched and SuggestedProducts read from the local database.
 * Any other value fetches top sellers from the GetTopSellerProducts endpoint, or reads the cached
 * top sellers when there is no connection. The field products holds the full list. Search_Product
 * filters it by name and rebuilds the adapter, while network callbacks replace it and refill the
 * adapter on the main thread. Cart and wishlist badges are filled from stored data at the end of
 * onCreate.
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
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class TopSellingProductsActivity extends AppCompatActivity {
	private int TOTAL_PAGES = 9;
	/**
	 * PAGE_START is a compile-time constant, so this initializer can read it even though it is
	 * declared below. The value is passed to getTopSellerProducts, which ignores its arguments.
	 */
	private int currentPage = PAGE_START;
	private static final int PAGE_START = 1;
	TextView txtViewCount;
	private RecyclerView recyclerView;
	private TopSellingViewAdapter adapter;
	private boolean isLoading = false;
	private boolean isLastPage = false;
	private Gson gson = new Gson();
	ShimmerFrameLayout shimmer_view_container;
	SwipyRefreshLayout swipyRefreshLayout;
	RelativeLayout noProductLayout;
	RelativeLayout cart_bottomLayout;
	RelativeLayout noInternetLayout;
	RelativeLayout cart_layout;
	RobotoTextView titleTextV;
	MedicineMainActivity mainActivity;
	SharedPreferencesActivity preferencesActivity;
	UserKeyDetails userKeyDetails;
	String From;
	/**
	 * The unfiltered list that Search_Product filters. Each source branch in onCreate and each
	 * successful network response replaces it.
	 */
	List<OrderItemEntity> products;
	List<OrderItemEntity> response = new ArrayList<>();
	FontelloIconTextView searchIcon;
	FontelloIconTextView cancelicon;
	EditText search_field_editT;
	BookMEDSDBHelper bookMEDSDBHelper;
	private int cartCount;
	private TextView txtViewWishlistCount;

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
			getSupportActionBar().setElevation(0); // disable default shadow added to toolbar.
			Drawable upArrow = getResources().getDrawable(R.drawable.vector_back_white_icon);
			getSupportActionBar().setHomeAsUpIndicator(upArrow);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			mainActivity = new MedicineMainActivity();
			userKeyDetails = mainActivity.getTokenFromDb(this);
			preferencesActivity = new SharedPreferencesActivity(getApplicationContext());
			products = new ArrayList<>();
			bookMEDSDBHelper = new BookMEDSDBHelper(getApplicationContext());
			cart_layout.setVisibility(View.VISIBLE);
			search_field_editT.setHint(getResources().getString(R.string.select_product));
			search_field_editT.setHintTextColor(getResources().getColor(R.color.graycolor));
			txtViewCount = findViewById(R.id.txtViewCount);
			// From must be present: a null extra throws on equalsIgnoreCase and jumps to the outer
			// catch, which skips all remaining setup.
			From = getIntent().getStringExtra("From");
			if (From.equalsIgnoreCase("PreviouslyPurchased")) {
				swipyRefreshLayout.setEnabled(false);
				shimmer_view_container.setVisibility(View.GONE);
				titleTextV.setText("Purchased products");
				try {
					// Deduplicated by ProductId. Each kept entry's nested Product fields are then
					// copied into a flat entity appended to the field this.products, which is the
					// list shown and searched.
					ArrayList<OrderItemEntity> mainProduct = bookMEDSDBHelper.getOrderedProductIds(false);
					mainProduct = removeDuplicates(mainProduct);
					ArrayList<OrderItemEntity> products = new ArrayList<>();
					for (int i = 0; i < mainProduct.size(); i++) {
						OrderItemEntity orderItemEntity = new OrderItemEntity();
						orderItemEntity.Id = mainProduct.get(i).Product.Id;
						orderItemEntity.Name = mainProduct.get(i).Product.Name;
						orderItemEntity.OldPrice = mainProduct.get(i).Product.OldPrice;
						orderItemEntity.Images = mainProduct.get(i).Product.Images;
						orderItemEntity.PriceValue = mainProduct.get(i).Product.PriceValue;
						orderItemEntity.ShortDescription = mainProduct.get(i).Product.ShortDescription;
						this.products.add(orderItemEntity);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (From.equalsIgnoreCase("RecentlySearched")) {
				swipyRefreshLayout.setEnabled(false);
				shimmer_view_container.setVisibility(View.GONE);
				titleTextV.setText("Recent Searched products");
				try {
					// Unlike the purchased branch, these entities are used as the database returns
					// them, with no flattening or deduplication.
					products = bookMEDSDBHelper.getRecentSearchOrderItemEntity(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (From.equalsIgnoreCase("SuggestedProducts")) {
				swipyRefreshLayout.setEnabled(false);
				shimmer_view_container.setVisibility(View.GONE);
				titleTextV.setText("Suggested Products");
				try {
					products = bookMEDSDBHelper.getSuggestedProducts(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				titleTextV.setText(getString(R.string.top_selling_products));
				try {
					if (mainActivity.isInternetConnected(getApplicationContext())) {
						shimmer_view_container.startShimmerAnimation();
						// The response arrives later through a main-thread callback, after
						// onCreate has built the adapter below. onNext can therefore clear and
						// refill that adapter.
						getTopSellerProducts(manufactureId, currentPage);
					} else {
						products = bookMEDSDBHelper.getTopSellingProducts(false);
						// With no connection and no cached top sellers, the no-internet layout is
						// shown rather than the empty-product layout.
						if (products.size() == 0) {
							noInternetLayout.setVisibility(View.VISIBLE);
							noProductLayout.setVisibility(View.GONE);
						} else {
							setUpRecycelerView(products);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			recyclerView = findViewById(R.id.rvNumbers);
			GridLayoutManager numbersGridLayoutManager = new GridLayoutManager(this, 3);
			recyclerView.setLayoutManager(numbersGridLayoutManager);
			recyclerView.setItemAnimator(new DefaultItemAnimator());
			// Builds the adapter from whatever list the chosen branch produced. For the online
			// path this is still the initial empty list, which the network callback fills later.
			setUpRecycelerView(this.products);
			cart_layout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mainActivity.appsFlyerEvents(TopSellingProductsActivity.this, "category_go_to_cart");
					Intent intent = new Intent(TopSellingProductsActivity.this, CartDetails.class);
					intent.putExtra("IsFromHomeScreen", true);
					TopSellingProductsActivity.this.startActivity(intent);
				}
			});
			// The bottom cart bar delegates to cart_layout, so both open CartDetails the same way.
			cart_bottomLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					cart_layout.performClick();
				}
			});
			searchIcon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					titleTextV.setVisibility(View.GONE);
					search_field_editT.setVisibility(View.VISIBLE);
					cancelicon.setVisibility(View.VISIBLE);
					TopSellingProductsActivity.this.searchIcon.setVisibility(View.GONE);
					((InputMethodManager) TopSellingProductsActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
					search_field_editT.requestFocus();
					search_field_editT.setCursorVisible(true);
				}
			});
			cancelicon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// setText fires the text watcher, which already runs a search with the empty
					// query. The explicit Search_Product("") below runs it again, and an empty
					// query shows every product that has a non-blank name.
					search_field_editT.setText("");
					titleTextV.setVisibility(View.VISIBLE);
					search_field_editT.setVisibility(View.GONE);
					cancelicon.setVisibility(View.INVISIBLE);
					TopSellingProductsActivity.this.searchIcon.setVisibility(View.VISIBLE);
					Search_Product("");
					InputMethodManager imm = (InputMethodManager) TopSellingProductsActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					// The keyboard is hidden only when some view holds focus and the service was
					// found.
					if (!(TopSellingProductsActivity.this.getCurrentFocus() == null || imm == null)) {
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
				}
			});
			search_field_editT.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) {
					try {
						search_field_editT.getText().toString();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				// Each keystroke filters the full products list, not the previous results, so
				// deleting characters widens the matches again.
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					try {
						Search_Product(search_field_editT.getText().toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			swipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh(SwipyRefreshLayoutDirection swipeRefreshLayoutDirection) {
					// When offline, the spinner is stopped here because no request runs that would
					// stop it.
					if (mainActivity.isInternetConnected(getApplicationContext())) {
						refresh();
					} else {
						if (swipyRefreshLayout != null) swipyRefreshLayout.setRefreshing(false);
						noInternetLayout.setVisibility(View.VISIBLE);
						noProductLayout.setVisibility(View.GONE);
					}
				}
			});
			swipyRefreshLayout.setColorSchemeResources(R.color.AppThemeColor);
			// Both badges are read once, at the end of setup.
			setcartCount();
			setWishlistCount();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Two entries count as the same when their ProductId matches ignoring case. The entry already
	 * in the set is kept, and ProductId must be non-null. Kept entries come back in the order they
	 * were added. Example: [A, B, a] compares a with A, gets 0, and yields [A, B].
	 */
	public ArrayList<OrderItemEntity> removeDuplicates(ArrayList<OrderItemEntity> list) {
		Set<OrderItemEntity> set = new TreeSet<>(new Comparator<OrderItemEntity>() {

			@Override
			public int compare(OrderItemEntity o1, OrderItemEntity o2) {
				if (o1.ProductId.equalsIgnoreCase(o2.ProductId)) {
					return 0;
				}
				return String.CASE_INSENSITIVE_ORDER.compare(o1.ProductId, o2.ProductId);
			}
		});
		ArrayList<OrderItemEntity> result = new ArrayList<>();
		for (OrderItemEntity item : list) {
			if (set.add(item)) {
				result.add(item);
			}
		}
		return result;
	}

	public void setWishlistCount() {
		try{
		// The badge shows the number of wishlist entries and is hidden at zero. A failing database
		// read is caught and leaves the badge as it was.
		int count = bookMEDSDBHelper.getWishlistProducts(false).size();
		if (count > 0) {
			txtViewWishlistCount.setVisibility(View.VISIBLE);
			txtViewWishlistCount.setText(String.valueOf(count));
		} else {
			txtViewWishlistCount.setVisibility(View.GONE);
		}}catch (Exception e){
			e.printStackTrace();
		}
	}

	public void onBackPressed() {
		// Hides the keyboard first, since the search field may still have it open when leaving.
		mainActivity.hideKeyboard(TopSellingProductsActivity.this);
		super.onBackPressed();
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case android.R.id.home:
				// The Up arrow goes through onBackPressed, so it also hides the keyboard.
				onBackPressed();
				return super.onOptionsItemSelected(item);
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void Search_Product(String txt) {
		try {
			List<OrderItemEntity> searchedList = new ArrayList<>();
			// Matching is a case-insensitive substring test on Name, and entries with a blank Name
			// never match. Example: txt "PARA" lowercases to "para", which matches "Paracetamol
			// 500". An empty txt matches every non-blank name, because every string contains the
			// empty string.
			for (int i = 0; i < products.size(); i++) {
				if (!StringUtils.isBlank(products.get(i).Name))
					if (products.get(i).Name.toLowerCase().contains(txt.toLowerCase())) {
						searchedList.add(products.get(i));
					}
			}
			// A new adapter is built for the filtered list, so the original products list is never
			// changed by searching.
			setUpRecycelerView(searchedList);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void refresh() {
		try {
			// Same flow as the top-seller path in onCreate, used by pull-to-refresh.
			if (mainActivity.isInternetConnected(getApplicationContext())) {
				shimmer_view_container.startShimmerAnimation();
				getTopSellerProducts(manufactureId, currentPage);
			} else {
				noInternetLayout.setVisibility(View.VISIBLE);
				noProductLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String manufactureId;
	private String manufactureName;

	private void setUpRecycelerView(List<OrderItemEntity> products) {
		// Each call builds a fresh adapter and swaps it in, so recyclerView must already be
		// assigned.
		adapter = new TopSellingViewAdapter(this, products, null, true);
		recyclerView.setAdapter(adapter);
	}

	/**
	 * Same request as getTopSellerProducts. On success it replaces the adapter contents, but
	 * it leaves the shimmer and the grid visibility unchanged, even for an empty list.
	 */
	private void loadNextPage() {
		try {
			// The request URL is fixed. Its result is read on an IO thread and delivered to the
			// main thread.
			Rx2AndroidNetworking.get(MedicineMainActivity.TEST_API + "GetTopSellerProducts")
					.addHeaders("Content-type", "application/json")
					.build()
					.getJSONObjectObservable()
					.subscribeOn(io.reactivex.schedulers.Schedulers.io())
					.debounce(1300, TimeUnit.MILLISECONDS)
					.distinctUntilChanged()
					.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
					.subscribe(new Observer<JSONObject>() {

						@Override
						public void onSubscribe(Disposable d) {

						}

						@Override
						public void onNext(JSONObject response) {
							if (response != null) {
								try {
									Gson gson = new GsonBuilder().disableHtmlEscaping().create();
									CategoriesResponseEntity temp = gson.fromJson(response.toString(), CategoriesResponseEntity.class);
									if (!StringUtils.isBlank(response.toString())) {
										if (temp.Status.equalsIgnoreCase("Success")) {
											// products is replaced along with the adapter
											// contents, so a later search filters the new page.
											adapter.clear();
											products = temp.Response;
											adapter.addAll(products);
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
								} catch (Exception e) {
									e.printStackTrace();
									if (swipyRefreshLayout != null)
										swipyRefreshLayout.setRefreshing(false);
								}
							}
						}

						@Override
						public void onError(Throwable e) {
							String err = e.getMessage();
						}

						@Override
						public void onComplete() {

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getTopSellerProducts(String Id, int page) {
		try {
			// Neither Id nor page is sent; every call fetches the same endpoint. Work runs on an
			// IO thread and observeOn moves onNext and onError to the main thread, where views are
			// changed.
			Rx2AndroidNetworking.get(MedicineMainActivity.TEST_API + "GetTopSellerProducts")
					.addHeaders("Content-type", "application/json")
					.build()
					.getJSONObjectObservable()
					.subscribeOn(io.reactivex.schedulers.Schedulers.io())
					.debounce(1300, TimeUnit.MILLISECONDS)
					.distinctUntilChanged()
					.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
					.subscribe(new Observer<JSONObject>() {

						@Override
						public void onSubscribe(Disposable d) {

						}

						@Override
						public void onNext(JSONObject response) {
							if (response != null) {
								try {
									Gson gson = new GsonBuilder().disableHtmlEscaping().create();
									// The parsed status is read before the blank check below. A
									// response without Status throws here and goes to the catch,
									// which only stops the spinner.
									CategoriesResponseEntity temp = gson.fromJson(response.toString(), CategoriesResponseEntity.class);
									if (!StringUtils.isBlank(response.toString())) {
										// Status is compared ignoring case. Example: "success"
										// counts as a match, while any other value shows the
										// empty-product layout.
										if (temp.Status.equalsIgnoreCase("Success")) {
											adapter.clear();
											products = temp.Response;
											// A successful but empty Response hides the shimmer
											// and shows the empty-product layout, not the grid.
											if (products.size() > 0) {
												adapter.addAll(products);
												shimmer_view_container.setVisibility(View.GONE);
												recyclerView.setVisibility(View.VISIBLE);
												noProductLayout.setVisibility(View.GONE);
												noInternetLayout.setVisibility(View.GONE);
												shimmer_view_container.stopShimmerAnimation();
											} else {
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
										noProductLayout.setVisibility(View.VISIBLE);
										noInternetLayout.setVisibility(View.GONE);
									}
									// Every path through onNext that reaches here, including the
									// catch below, stops the pull-to-refresh spinner.
									if (swipyRefreshLayout != null)
										swipyRefreshLayout.setRefreshing(false);
								} catch (Exception e) {
									e.printStackTrace();
									if (swipyRefreshLayout != null)
										swipyRefreshLayout.setRefreshing(false);
								}
							}
						}

						@Override
						public void onError(Throwable e) {
							String err = e.getMessage();
							// A failed request is shown with the empty-product layout, not the
							// no-internet layout.
							shimmer_view_container.stopShimmerAnimation();
							shimmer_view_container.setVisibility(View.GONE);
							noProductLayout.setVisibility(View.VISIBLE);
							noInternetLayout.setVisibility(View.GONE);
							if (swipyRefreshLayout != null)
								swipyRefreshLayout.setRefreshing(false);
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
		// The count is taken from the cart entries in stored data. Example: three entries put "3"
		// in the badge, and zero hides it.
		cartCount = mainActivity.getAllCartMedicine(getApplicationContext()).size();
		if (cartCount > 0) {
			// The bottom cart bar is hidden in both branches, so only the toolbar badge shows the
			// count.
			cart_bottomLayout.setVisibility(View.GONE);
			txtViewCount.setVisibility(View.VISIBLE);
			txtViewCount.setText(String.valueOf(cartCount));
		} else {
			cart_bottomLayout.setVisibility(View.GONE);
			txtViewCount.setVisibility(View.GONE);
		}
	}
}
