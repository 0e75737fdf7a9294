/*
 * Shows the signed-in user's orders, or another owner's orders when an owner id arrives in the
 * intent, with pull-to-refresh and a text filter. onCreate wires the views and makes the first
 * call to getAllOrdersFromServer. A successful response stores the server's update ticks and shows
 * the returned list. It then starts UpdateLocalDb, which writes each order and its
 * non-prescription items to the local database on a background thread. Afterwards
 * HealthWallDataAsync reloads the list from the database, sorts it and replaces the adapter.
 * Search_Order filters only the last database-loaded list, so search works once that reload has
 * finished.
 */
package com.RalriMex;

import Utils.BookMEDSDBHelper;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.RalriMex.NewUi.FontelloIconTextView;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.adapter.MyOrdersAdapter;
import com.RalriMex.model.ActivityEntity;
import com.RalriMex.model.GetAllOrderResponse;
import com.RalriMex.model.OrderEntity;
import com.RalriMex.model.OrderItemEntity;
import com.RalriMex.model.UserKeyDetails;
import com.RalriMex.pedeometer.SharedPreferencesActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rx2androidnetworking.Rx2AndroidNetworking;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class MyOrders extends AppCompatActivity {
	ListView orderListView;
	MyOrdersAdapter myorderAdapter;
	ProgressBar progressbar;
	String fontsCalibriBold = "fonts/Roboto-Regular.ttf";
	String fontsCalibriLight = "fonts/Roboto-Regular.ttf";
	Typeface typeFaceCaliBold,typeFaceCaliLight;
	BookMEDSDBHelper dbHelper;
	String ownerGuid = null;
	boolean isRefillFromOrderOptionActivity = false;

	UserKeyDetails userKeyDetails = new UserKeyDetails();
	SwipeRefreshLayout swipeContainer;
	RelativeLayout backLayout;
	SharedPreferences app_preference;
	MedicineMainActivity mainActivity;
	LinearLayout noOrderLayout;
	ImageButton LeafButton;
	RobotoTextView orderNowTVbtn;
	RobotoTextView tv_list_header,titleTextV;
	/**
	 * Customer id sent to the server; replaced by ownerGuid in onCreate when another owner's
	 * orders are being viewed.
	 */
	String userGuid = null;
	String phoneNumber = null;
	String fullAddress = null;
	String city = null;
	String ownerName = null;
	LinearLayout headerLayout;
	EditText search_field_editT;
	FontelloIconTextView searchIcon,cancelicon;
	ImageView backButton;
	TextView no_orderText;
	/**
	 * List last loaded from the local database by HealthWallDataAsync; Search_Order filters this
	 * one, not the raw server list, and it is null until the first load completes.
	 */
	ArrayList<OrderEntity> myorderArrayList;
	String loginType;
	HashMap<String, String> map;
	String Activitydescription;
	String activityName;
	private String deliveryAddress;
	ActivityEntity orderStatus;
	String vendorName;
	String activityGuid = null;
	String activityType = null;
	String userType = null;
	String parentActivityGuid = null;
	String welcomeActivityId = null;
	String endDate = null;
	String doctorName = null;
	String patientName = null;
	String activityJson = null;
	String country = null;
	private ActivityEntity activityentity = null;
	Gson gson = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myorders);
		orderListView=findViewById(R.id.orderList);
		Toolbar toolBar = findViewById(R.id.toolbar);
		setSupportActionBar(toolBar);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setElevation(0);
		Drawable drawable = getResources().getDrawable(R.drawable
				.vector_back_white_icon);
		getSupportActionBar().setHomeAsUpIndicator(drawable);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		dbHelper = new BookMEDSDBHelper(this);
		backButton = findViewById(R.id.backButon);
		swipeContainer = findViewById(R.id.swipeContainer);
		backLayout = findViewById(R.id.backLayout);
		titleTextV = findViewById(R.id.toolbar_title);
		search_field_editT=findViewById(R.id.search_field_editT);
		searchIcon= findViewById(R.id.SearchIcon);
		cancelicon=findViewById(R.id.cancelSearch);
		progressbar = findViewById(R.id.progressbar);
		titleTextV.setText(getResources().getString(R.string.myorders));
		no_orderText=findViewById(R.id.no_orderText);
		// The activity instance is created with new and never started; it only serves as the
		// holder of the database, date-parsing and token helpers called throughout this class.
		mainActivity=new MedicineMainActivity();
		tv_list_header = findViewById(R.id.list_header_social_day);
		headerLayout = findViewById(R.id.header);
		LeafButton = findViewById(R.id.home_leaf);
		noOrderLayout = findViewById(R.id.noOrderlayout);
		orderNowTVbtn = findViewById(R.id.startOrderNowTV);
		LeafButton.setVisibility(View.GONE);
		typeFaceCaliBold=Typeface.createFromAsset(getAssets(), fontsCalibriBold);
		typeFaceCaliLight=Typeface.createFromAsset(getAssets(), fontsCalibriLight);
//	Getting userkeydetails from DB
		userKeyDetails = mainActivity.getTokenFromDb(MyOrders.this);
		userGuid = userKeyDetails.getUserid();
		phoneNumber = userKeyDetails.getPhoneNumber();
		fullAddress = userKeyDetails.getprofileadress();
		city = userKeyDetails.getprofilecity();
		app_preference = getSharedPreferences(
				MedicineMainActivity.MyPREFERENCES, Context.MODE_PRIVATE);

		preferencesActivity = new SharedPreferencesActivity(getApplicationContext());
		search_field_editT.setHint(getResources().getString(R.string.hintSearchMess));
		search_field_editT.setHintTextColor(getResources().getColor(R.color.graycolor));

		// Read here but sent only by refresh, which puts it on the request entity; the server call
		// below sends just customerid and ticks.
		loginType=app_preference.getString("LoginType","email");
		Intent i = getIntent();
		ownerGuid = i.getStringExtra("ownerGuid");
		ownerName = i.getStringExtra("ownerName");
		isMenuClick = i.getBooleanExtra("isMenuClick", false);
		// The string "null" in any case counts as no owner, so only a real id switches the server
		// request to that owner and shows the header with the owner's name.
		if (ownerGuid != null && !ownerGuid.equalsIgnoreCase("null")) {
			userGuid = ownerGuid;
			headerLayout.setVisibility(View.VISIBLE);
			tv_list_header.setText("You are viewing orders of '"+ownerName+"'");
		}

		// A refresh passes true, which sends ticks of 0 instead of the saved value; without a
		// connection the spinner is stopped at once so it does not spin forever.
		swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (MedicineMainActivity.isInternetConnected(getApplicationContext())) {
					getAllOrdersFromServer(true);
				} else {
					swipeContainer.setRefreshing(false);
					Toast.makeText(MyOrders.this, "Check your internet connection..", Toast
							.LENGTH_SHORT).show();
				}
			}
		});

		LeafButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent complete=new Intent(MyOrders.this,PrescriptionMedicine.class);
				complete.putExtra(getString(R.string.previousScreen), "MyOrders");
				Bundle bndlanimation =
						ActivityOptions.makeCustomAnimation(MyOrders.this, R.anim.next_swipe2, R.anim.next_swipe1).toBundle();
				startActivity(complete,bndlanimation);
			}
		});
//		Service call
		getAllOrdersFromServer(false);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		orderNowTVbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent complete=new Intent(MyOrders.this,PrescriptionMedicine.class);
				complete.putExtra(getString(R.string.previousScreen), "MyOrders");
				Bundle bndlanimation =
						ActivityOptions.makeCustomAnimation(MyOrders.this, R.anim.back_swipe2, R
								.anim.back_swipe1).toBundle();
				startActivity(complete,bndlanimation);

			}
		});
		// Swaps the title for the search field and forces the soft keyboard open so typing can
		// start without another tap.
		searchIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				titleTextV.setVisibility(View.GONE);
				search_field_editT.setVisibility(View.VISIBLE);
				cancelicon.setVisibility(View.VISIBLE);
				searchIcon.setVisibility(View.GONE);
				InputMethodManager inputMethodManager=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
				search_field_editT.requestFocus();
				search_field_editT.setCursorVisible(true);

			}
		});

		// Clearing the text already fires onTextChanged with an empty query; the explicit
		// Search_Order call then rebuilds the unfiltered list a second time.
		cancelicon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard(MyOrders.this);
				search_field_editT.setText("");
				titleTextV.setVisibility(View.VISIBLE);
				search_field_editT.setVisibility(View.GONE);
				cancelicon.setVisibility(View.INVISIBLE);
				searchIcon.setVisibility(View.VISIBLE);
				Search_Order("");
			}
		});
		search_field_editT.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try{
					String searchKey = search_field_editT.getText().toString();
					Search_Order(searchKey);
				}
				catch (Exception e){
					e.printStackTrace();
				}

			}

			@Override
			public void afterTextChanged(Editable s) {
				try{
					String searchKey = search_field_editT.getText().toString();
				}
				catch (Exception e){
					e.printStackTrace();
				}

			}
		});
	}



	@Override
	public void onPause() {
		super.onPause();

	}

	/**
	 * Disposing the pending network subscription stops onNext or onError from touching views after
	 * the activity is gone.
	 */
	@Override
	protected void onDestroy() {
		disposables.clear();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();

		mainActivity.appsFlyerEvents(MyOrders.this, getResources().getString(R.string
				.event_my_orders));
	}
	/**
	 * Hides the soft keyboard for whichever view holds focus in the given activity.
	 */
	public static void hideKeyboard(Activity activity) {
		InputMethodManager inputManager = (InputMethodManager)       activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// check if no view has focus:
		View v = activity.getCurrentFocus();
		// With nothing focused, a fresh unattached View supplies the token so getWindowToken can
		// be called without a null check.
		if (v == null){
			v = new View(activity);
		}
		inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Set from the intent; true means this screen was opened from the menu and back simply closes
	 * it.
	 */
	boolean isMenuClick = false;

	/**
	 * When not opened from the menu, back starts HomeScreen with isMenuClick set instead of
	 * finishing, so this activity stays on the back stack.
	 */
	@Override
	public void onBackPressed() {
		hideKeyboard(this);
		if (isMenuClick) {
			finish();
		} else {
			Intent i = new Intent(this, HomeScreen.class);
			i.putExtra("isMenuClick", true);
			startActivity(i, ActivityOptions.makeCustomAnimation(this, R.anim.back_swipe2, R.anim.back_swipe1).toBundle());
		}
	}
	/**
	 * Finds the framework's search text view by its resource name at run time; if the lookup
	 * returns no view the hint is left unchanged.
	 */
	public static void setSearchViewEditTextHint(Context context, SearchView searchview, String hintText) {
		try {
			int id = context.getResources().getIdentifier("android:id/search_src_text", null, null);
			TextView textView = searchview.findViewById(id);
			if (textView != null) {
				textView.setHintTextColor(context.getResources().getColor(R.color.white));
				textView.setHint(hintText);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Builds a new adapter from matching orders each time. Orders with a blank VendorName are
	 * always left out, even for an empty query, since contains("") matches all others.
	 */
	public void Search_Order(String query){
		try{
			ArrayList<OrderEntity> searchedOrders = new ArrayList<>();
			for(int i=0;i<myorderArrayList.size();i++){
				if(!StringUtils.isBlank(myorderArrayList.get(i).VendorName)){
					// Vendor name and query are both lowercased, but OrderId is not: query "Ab1"
					// becomes "ab1", which matches OrderId "ab12" but not "AB12".
					if( myorderArrayList.get(i).VendorName.toLowerCase().contains(query.toLowerCase())|| myorderArrayList.get(i).OrderId.contains(query.toLowerCase()))
					{
						searchedOrders.add(myorderArrayList.get(i));
					}
				}

			}
			myorderAdapter = new MyOrdersAdapter(this,searchedOrders,false,null,null,orderListView);
			orderListView.setAdapter(myorderAdapter);
			myorderAdapter.notifyDataSetChanged();
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Reloads the list from the database, then, only when online, works out the timestamp to put
	 * on a GetOrders request entity from two preference keys.
	 */
	public void refresh() {
		try {
			HealthWallDataAsync hw = new HealthWallDataAsync();
			hw.execute();
			if (MedicineMainActivity.isInternetConnected(MyOrders.this)) {
			String lastTime_ = app_preference.getString("OrderLastCallTime_", "0");
			// A saved time is discarded, so TimeStamp becomes null, while OrderUpdateCount is
			// still 0; the first call with no saved time sets that count to 1.
			if (!lastTime_.equalsIgnoreCase("0")) {
				int updtCnt = app_preference.getInt("OrderUpdateCount", 0);
				if (updtCnt == 0) {
					lastTime_ = "0";
				}
			} else {
				SharedPreferences.Editor editor = app_preference.edit();
				editor.putInt("OrderUpdateCount", 1);
				editor.commit();
			}
			OrderEntity order_obj = new OrderEntity();
			order_obj.customerid = userKeyDetails.getUserid();
			order_obj.PasswordSalt = userKeyDetails.getPasswordSalt();
			order_obj.LoginType = loginType;
			order_obj.APIFor = "GetOrders";
			if (lastTime_.equalsIgnoreCase("0")) {
				order_obj.TimeStamp = null;
			} else {
				order_obj.TimeStamp = lastTime_;
			}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private SharedPreferencesActivity preferencesActivity;
	private final CompositeDisposable disposables = new CompositeDisposable();
	/**
	 * Posts the customer id and update ticks as JSON to the GetAllOrder endpoint; the reply is
	 * handled on the main thread and the swipe spinner stops in onComplete or onError.
	 */
	public void getAllOrdersFromServer(final boolean isRefresh) {
		try {
			Hashtable<String, Object> hashmap = new Hashtable<String, Object>();
			hashmap.put("customerid", userGuid);
			// The saved ticks come from the previous successful response; an explicit refresh
			// sends 0 in their place.
			if(isRefresh){
				hashmap.put("LastUpdatedTimeTicks", 0);
			}else{
				hashmap.put("LastUpdatedTimeTicks", preferencesActivity.getAllOrdersLastTimeTicks());
			}
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			String json = gson.toJson(hashmap);

			// Each call builds a new single-response observable, so the debounce and
			// distinctUntilChanged steps only act on this call's own emission.
			Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "GetAllOrder")
					.addJSONObjectBody(new JSONObject(json))
					.addHeaders("Content-type", "application/json")
					.build()
					.getJSONObjectObservable()
					.subscribeOn(Schedulers.io())
					.debounce(1300, TimeUnit.MILLISECONDS)
					.distinctUntilChanged()
					.observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<JSONObject>() {
				// Kept in the composite so onDestroy can cancel a request still in flight.
				@Override
				public void onSubscribe(Disposable d) {
					disposables.add(d);
				}

				@Override
				public void onNext(JSONObject response) {
					if (response != null) {
						try {
							GetAllOrderResponse getAllOrderResponse = gson.fromJson(response.toString(), GetAllOrderResponse
									.class);
							// Any status other than Success, compared ignoring case, is dropped
							// silently: the list stays as it was and no message is shown.
							if (getAllOrderResponse.Status.equalsIgnoreCase("Success")) {
								// Ticks are saved before the database write starts; UpdateLocalDb
								// resets them to 0 if saving any order throws.
								preferencesActivity.setAllOrdersLastTimeTicks(getAllOrderResponse.Response.LastUpdatedTimeTicks);
								orderList = getAllOrderResponse.Response.Orders;
								// On refresh the old adapter is emptied before setUpOrderListView
								// replaces it with one built on the new server list.
								if(isRefresh){
									if(myorderAdapter != null){
										myorderAdapter.clear();
									}
								}
								setUpOrderListView(orderList);
								// Shows the server list at once, then saves it; the database copy
								// that search uses replaces it when the save task finishes.
								UpdateLocalDb dBsaver = new UpdateLocalDb(orderList);
								dBsaver.execute();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(MyOrders.this, "Something went wrong..", Toast
									.LENGTH_SHORT).show();
						}
					}
				}

				@Override
				public void onError(Throwable e) {
					e.getMessage();
					swipeContainer.setRefreshing(false);
					Toast.makeText(MyOrders.this, "Something went wrong..", Toast
							.LENGTH_SHORT).show();
				}

				@Override
				public void onComplete() {
					swipeContainer.setRefreshing(false);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Latest list returned by the server, handed to the adapter and to UpdateLocalDb.
	 */
	ArrayList<OrderEntity> orderList = new ArrayList<>();
	/**
	 * Replaces the adapter rather than updating it, so the previous list and any filter are
	 * dropped; called both with server data and with database data.
	 */
	private void setUpOrderListView(ArrayList<OrderEntity> orderList) {
		orderList.size();
		myorderAdapter = new MyOrdersAdapter(this,orderList,false,null,null,orderListView);
		orderListView.setAdapter(myorderAdapter);
		myorderAdapter.notifyDataSetChanged();
		// The progress bar is first hidden here, whichever source supplied the list.
		progressbar.setVisibility(View.GONE);
	}


//	Loads the orders from the local database, newest activity first
	private class HealthWallDataAsync extends AsyncTask<String, String, ArrayList<OrderEntity>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public ArrayList<OrderEntity> doInBackground(String... params) {
			ArrayList<OrderEntity> loaded = null;
			try {
				loaded = mainActivity.getOrdersFromDB1(MyOrders.this, false);
				if(loaded !=null && loaded.size() >0){
					try {
						// Orders by LastActivityTimestamp descending by comparing o2 with o1: o1
						// at 1000 ms and o2 at 2000 ms gives a positive result, so o2 comes first.
						Comparator cmp = new Comparator<OrderEntity>() {
							@Override
							public int compare(OrderEntity o1, OrderEntity o2) {
								return Long.valueOf(mainActivity.parseUTCDateTomillisec(o2.LastActivityTimestamp)).compareTo(mainActivity.parseUTCDateTomillisec(o1.LastActivityTimestamp));
							}
						};
						// If parsing a timestamp throws, the sort is abandoned and the list keeps
						// the order the database returned.
						Collections.sort(loaded,cmp);

					}
					catch (Exception e){
						e.printStackTrace();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return loaded;
		}

		@Override
		protected void onPostExecute(ArrayList<OrderEntity> orders) {
			super.onPostExecute(orders);
			// Stored before the try so Search_Order sees the new list even if updating the views
			// fails.
			myorderArrayList = orders;
			try {
				// A null or empty DB result shows the no-order layout in place of the list; views
				// change here on the main thread.
				if (orders != null && orders.size() > 0) {
					noOrderLayout.setVisibility(View.GONE);
					orderListView.setVisibility(View.VISIBLE);
				} else {
					noOrderLayout.setVisibility(View.VISIBLE);
					orderListView.setVisibility(View.GONE);
				}
				setUpOrderListView(orders);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes one server response into the local database off the main thread, then triggers a
	 * database reload so the shown list and search data match what was stored.
	 */
	private class UpdateLocalDb extends AsyncTask<String, String, String> {
		ArrayList<OrderEntity> orderList = new ArrayList<>();

		public UpdateLocalDb(ArrayList<OrderEntity> orderList) {
			this.orderList = orderList;
		}

		boolean reload = false;
		List<Long> timeArray = new ArrayList<>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		/**
		 * Each order is handled in its own try block, so one bad order, such as one with null
		 * OrderItems, does not stop the rest from being saved.
		 */
		protected String doInBackground(final String... args) {
			try {
				if (orderList != null) {
					for (int i = 0; i < orderList.size(); i++) {
						try {
							String lastTime_ = orderList.get(i).CurrentTimeStamp;
							ArrayList<String> historyList = new ArrayList<>();
							ArrayList<OrderItemEntity> entityList = orderList.get(i).OrderItems;
							for (int j = 0; j < entityList.size(); j++) {
								// Items whose product name is exactly "Prescription Medicine" or
								// "Prescription OrderItems", ignoring case, are not stored as
								// order items.
								if (!entityList.get(j).Product.Name.equalsIgnoreCase("Prescription Medicine") && !entityList.get(j).Product.Name.equalsIgnoreCase("Prescription OrderItems")) {
									OrderItemEntity orderItem = entityList.get(j);
									// Links each saved item to its order by using the OrderId as
									// the parent guid.
									orderItem.ParentActivityGuid = orderList.get(i).OrderId;
									mainActivity.saveOrderItemsToLocalDb(MyOrders.this, orderItem, orderItem.ParentActivityGuid);
								}
							}
							OrderEntity order = orderList.get(i);
							order.StoreId = orderList.get(i).StoreId;
							order.Address1 = orderList.get(i).Address1;
							order.RemoveOrder = false;
							// Falls back to the OrdeTotal field when OrderTotal is missing, so the
							// stored order still carries a total.
							if (order.OrderTotal == null) {
								order.OrderTotal = order.OrdeTotal;
							}
							mainActivity.saveOrderActivityToDb(MyOrders.this, order);
							timeArray.add(mainActivity.parseUTCDateTomillisec(order.CreatedOnUtc));
							// Only orders that carry a CurrentTimeStamp update the saved call time
							// and the per-order rated flag; with several such orders the last
							// one's timestamp wins.
							if (lastTime_ != null) {
								try {
									SharedPreferences.Editor editor = app_preference.edit();
									editor.putString("OrderLastCallTime_", lastTime_);
									// Saves the feedback flag under a key built from the order id,
									// such as Rated_ followed by that id.
									editor.putBoolean("Rated_" + orderList.get(i).OrderId, orderList.get(i).IsFeedback);
									editor.commit();
								}catch (Exception e){
									progressbar.setVisibility(View.GONE);
								}
							}
						} catch (Exception e) {
							// The ticks were already advanced in onNext; they go back to 0 so the next call
							// fetches the full list and this order again.
							preferencesActivity.setAllOrdersLastTimeTicks(0);
							progressbar.setVisibility(View.GONE);
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String data) {
			super.onPostExecute(data);
			// Starts a fresh load from the database after every save run, even when some orders
			// failed, so the list shown afterwards always comes from the database.
			HealthWallDataAsync hw = new HealthWallDataAsync();
			hw.execute();
		}
	}
}
