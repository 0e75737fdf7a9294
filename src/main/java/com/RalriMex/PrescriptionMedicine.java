/*
 * Lets the user search medicines by name and act on a chosen result. Typing two or more characters
 * starts a 600 ms timer; when it fires, getItemList checks connectivity and SearchMedicine posts
 * the text to the server and fills mListView, dropping any reply that no longer matches the field.
 * Tapping a result either returns the name to the pill reminder, or records it as a recent search
 * and opens the product details screen. addPills builds a single editable row whose add-to-cart
 * and quick-order buttons save through saveItemToLocalDb and saveMedicineLocally. Quick order then
 * pushes the whole local cart with UpdateCartItems and moves on through onNextOrder to a pharmacy,
 * confirmation or map screen. orderGuid, activityGuid, cartCount and the row views stored in
 * fields are shared across these steps.
 */
package com.RalriMex;

import Utils.BookMEDSDBHelper;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;

import com.RalriMex.NewUi.FontelloIconTextView;
import com.RalriMex.NewUi.MaterialDesignIconsTextView;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.NewUi.SearchAdapter;
import com.RalriMex.model.ActivityEntity;
import com.RalriMex.model.AddAdressEntity;
import com.RalriMex.model.CartItemModel;
import com.RalriMex.model.CommonModel;
import com.RalriMex.model.MedicineDetails;
import com.RalriMex.model.MedicinePriceDetails;
import com.RalriMex.model.OrderItemEntity;
import com.RalriMex.model.PinCodeUserEntity;
import com.RalriMex.model.SearchMedicineEntity;
import com.RalriMex.model.SearchMedicineResponse;
import com.RalriMex.model.UserKeyDetails;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.rx2androidnetworking.Rx2AndroidNetworking;
import com.squareup.picasso.Picasso;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Lets the user search medicines and add the selected one to the cart.
 */
public class PrescriptionMedicine extends AppCompatActivity {

	public static int mNotificationsCount;
	TextView txtViewCount;
	EditText mSearchField,mSearchField1;
	LinearLayout layout;
	RelativeLayout cart_layout;
	RelativeLayout cartLayout;
	RelativeLayout locationLayout;
	RelativeLayout wish_list_layout_top;
	TextView item_number;
	TextView name, medicine_id, medType,
			search_btn, description, txt_manufacturerName, txt_productId;
	TextView medDisc;
	RobotoTextView discountValue;
	ImageButton cancelbutton, done;
	Button addMedicine_btn;
	ImageButton addTocart;
	Dialog dialog;
	ArrayList<MedicinePriceDetails> CategoryList;
	ArrayList<MedicinePriceDetails> ManufacturerList;
	LinearLayout headerLayout;
	RobotoTextView tv_list_header;
	String AppThemeColor = null;
	RelativeLayout searchbar;
	MedicineDetails medicinDatails;
	String pillName = null;
	String pillDetails = null;
	boolean IsFromHomeScreen;
	String previousScreen = null;
	FontelloIconTextView cancelSearch;
	boolean isFromPillReminder;
	MaterialDesignIconsTextView cartButton;
	private TextView titleTextV;
	TextView mrpToShow;
	String pillPrice = null;
	String productColor;
	TextView colorCode;
	RelativeLayout quickOrderLayout;
	TextView mrp;
	TextView space;
	/**
	 * Scratch value for the plus and minus handlers: the quantity parsed from txt_tabs, changed by
	 * one and written back.
	 */
	int num = 0;
	private String TAG = "PrescriptionMedicine";
	/**
	 * Starts as the "OrderId" extra, may be replaced in getDueOrder, and is then used to look up
	 * existing cart items and passed to the next screens.
	 */
	String orderGuid = null;
	StringBuilder medicineNameList = new StringBuilder();
	StringBuilder medNamelist = new StringBuilder();
	String medicineJson = null;
	String selectedCircle = null;
	boolean getIsNewOrder = false;
	boolean isRefillFromOrderOptionActivity = false;
	boolean getisMyPrescriptions = false;
	boolean getIsRefillOrder = false;
	boolean isLive = false;
	ListView search_list_view;
	boolean isFromDeleteActivity = false;
	String activityJson = null;
	ActivityEntity activityentity = null;
	Gson gson = null;
	ArrayList<OrderItemEntity> medicineList;
	TextView txt_tabs;
	/**
	 * Null until saveMedicineLocally runs; it then holds the guid of the last saved item, which
	 * the list-click handler copies into new entities.
	 */
	String activityGuid = null, userId = null;
	String userName = null;
	UserKeyDetails userKeyDetails = null;
	MedicineMainActivity mainActivity;
	ProgressDialog pdialogue;
	String ownerGuid = null;
	String ownerName = null;
	List<MedicineDetails> medicineDetailList;
	List<Address> addresses;
	String previousRefillOrderGuid = null;
	String filepath = null;
	boolean isPrescriptive = false;
	String previousOrderId = null;
	boolean isLocationManager = false;
	boolean isGPSEnabled = false;
	String detailAddress = null;
	String CityName = null;
	String getlocation = null;
	String currentDeviceLocation = null;
	String productId = null;
	String medicineDetailListJson = null;
	String googlePinCode = null;
	double Latitude = 0.0;
	double Longitude = 0.0;
	ListView mListView;
	String medcineDescription = null;
	String refillMedName = null;
	String refillMedType = null;
	LocationManager locationManager;
	/**
	 * Number of cart items: loaded from the local cart in getDueOrder and increased by one for
	 * each new item in saveItemToLocalDb; the cart icon only navigates while it is non-zero.
	 */
	int cartCount = 0;
	String[] MedicineName;
	String searchedText = null;
	String maxDiscountStr;
	SharedPreferences app_preference = null;
	RelativeLayout bottomBarLayout;
	RobotoTextView addtocartButton;
	RelativeLayout addtocartLayout;
	/**
	 * Passed as the preferences name in both getSharedPreferences calls, so every preference read
	 * and written here uses the same store.
	 */
	private static final String MyPREFERENCES = null;
	boolean ShowPharmacyList;
	ArrayList<AddAdressEntity> UserAddressList;
	PagerAdapter adapter;

	RelativeLayout recentSearchLAyout;
	TextView searchIcon;

	private PickMediaActivity pickMediaActivity;
    /**
     * Pending search delay. Each editboxTypeStopDetect call replaces it, and a keystroke or a
     * result tap cancels it.
     */
    private Timer timer;
	BookMEDSDBHelper db = null;
	LinearLayout searchbar1;
	ArrayAdapter<String> adapterAutoComplete = null;
	/**
	 * Holds the recent searches read at creation, then each list of search results that is shown.
	 */
	ArrayList<SearchMedicineEntity>wordList = null;

	/**
	 * Text copied from the current medicine row by saveItemToLocalDb just before saving.
	 */
	String mname = null, mdescription = null, mmrp = null, mmedType = null,
			mmedDisc = null, mtxt_stripsCount = null;

	RelativeLayout addMedicine;
	RelativeLayout backLayout;
	RelativeLayout searchListLayout;
	String[]substitutename;

	String[]substituteq;
	String selectedAutoCoompleteText = null;
	/**
	 * Set when a result is tapped while a search timer exists; the next onTextChanged then skips
	 * one search and clears the flag.
	 */
	boolean isSearchListMedClicked = false;

    List<PinCodeUserEntity> pinCodeVendorList;
	String getpinCode = null;
	String docName;

	private String currentLocationName;
	LatLng coordinate;

	private String vendorJson;
	private boolean addVendor = false;
	private boolean isRalrimexActive = true;

	RelativeLayout medicineLayout;

	Button addButton;

	GoogleMap googleMap;

	Geocoder geocoder;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prescription_medicine_new);



		/**
		 * Toolbar setup
		 */
		Toolbar topToolBar = findViewById(R.id.toolbar);
		setSupportActionBar(topToolBar);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setElevation(0);
		final Drawable upArrow = getResources().getDrawable(R.drawable.vector_back_white_icon);
		getSupportActionBar().setHomeAsUpIndicator(upArrow);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		/**
		 *Initialize Views
		 */

		db = new BookMEDSDBHelper(this);
		backLayout = findViewById(R.id.backLayout);
		locationLayout = findViewById(R.id.locationLayout);
		quickOrderLayout = findViewById(R.id.quickOrderLayout);
		titleTextV = findViewById(R.id.toolbar_title);
		titleTextV.setText(getResources().getString(R.string.prescriptionMedTitle));

		// The pincode defaults to an empty string and the location name to null when they have not
		// been stored yet.
		app_preference = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		googlePinCode = app_preference.getString("Pincode", "");
		currentLocationName = app_preference.getString("LocalName", null);

		tv_list_header = findViewById(R.id.list_header_social_day);

		headerLayout = findViewById(R.id.header);
		layout = findViewById(R.id.layout);
		cartButton = findViewById(R.id.cart);
		wish_list_layout_top = findViewById(R.id.wish_list_layout_top);
		searchbar = findViewById(R.id.linear_searchbar);
		item_number = findViewById(R.id.cart_item_number);
		cartLayout = findViewById(R.id.cartLayout);

		mSearchField = findViewById(R.id.search_field_editT);
		mListView = findViewById(R.id.list_view);
		bottomBarLayout = findViewById(R.id.bottomBarLayout);
		addtocartButton = findViewById(R.id.addtocart);
		addtocartLayout = findViewById(R.id.addtocartLayout);
		search_list_view=findViewById(R.id.search_list_view);
		cancelSearch= findViewById(R.id.cancelSearch);
		cart_layout=findViewById(R.id.cart_layout);
		cart_layout.setVisibility(View.VISIBLE);
		txtViewCount=findViewById(R.id.txtViewCount);
		searchListLayout = findViewById(R.id.searchListLayout);
		recentSearchLAyout = findViewById(R.id.recentSearchLAyout);

		// The bottom bar follows whether the medicine container holds a row; addPills and
		// saveDetailslocally make the same check after changing it.
		if (layout.getChildCount() > 0) {
			addtocartButton.setVisibility(View.VISIBLE);
			bottomBarLayout.setVisibility(View.VISIBLE);
		} else {
			addtocartButton.setVisibility(View.GONE);
			bottomBarLayout.setVisibility(View.GONE);
		}

		wish_list_layout_top.setVisibility(View.VISIBLE);
		wish_list_layout_top.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent mainIntent = new Intent(getApplicationContext(), WishListActivity.class);
				startActivity(mainIntent);
			}
		});

		MedicineName = new String[]{getString(R.string.Acetaminophen), getString(R.string.paracitamol),
				getString(R.string.Crocin), getString(R.string.Gelusil), getString(R.string.Rantac),
				getString(R.string.Gemer)};

		medicineNameList = new StringBuilder();
		// Created with new rather than started as a screen; it serves only as a helper for
		// connectivity, database, pricing and analytics calls, each given this activity or the
		// application context.
		mainActivity = new MedicineMainActivity();
		isLive = mainActivity.isInternetConnected(PrescriptionMedicine.this);

		medicineDetailList = new ArrayList<>();

		//To check whether GPS is enabled on device or not.
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Read once at creation and not checked again on this screen.
		isLocationManager = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		// userId and userName are read straight away, so the token lookup is expected to return an
		// entry here.
		userKeyDetails = mainActivity.getTokenFromDb(PrescriptionMedicine.this);

		userId = userKeyDetails.getUserid();
		userName = userKeyDetails.getNickname();

		//Get Values from bundles
		Intent intent = getIntent();
		activityJson = intent.getStringExtra(getString(R.string.activityJson));
		gson = new Gson();
		IsFromHomeScreen = intent.getBooleanExtra("fromHomeScreen", false);
		isFromPillReminder = intent.getBooleanExtra("isFromPillReminder", false);
		// Gson returns null for a null JSON string, so activityentity is null when the extra is
		// absent.
		activityentity = gson.fromJson(activityJson, ActivityEntity.class);
		orderGuid = intent.getStringExtra("OrderId");


		filepath = intent.getStringExtra("FilePath");
		isRefillFromOrderOptionActivity = intent.getBooleanExtra("IsRefillFromOrderOptionActivity", false);
		getIsRefillOrder = intent.getBooleanExtra("IsRefillOrder", false);
		isFromDeleteActivity = intent.getBooleanExtra("IsFromDeleteActivity", false);
		getisMyPrescriptions = intent.getBooleanExtra("isMyPrescriptions", false);
		isPrescriptive = intent.getBooleanExtra("isPrescriptive", false);
		ownerGuid = intent.getStringExtra("ownerGuid");
		ownerName = intent.getStringExtra("ownerName");
		previousOrderId = intent.getStringExtra("OldOrderId");
		addVendor = intent.getBooleanExtra("addVendor", false);
		vendorJson = intent.getStringExtra("vendorJson");
		ShowPharmacyList = intent.getBooleanExtra("ShowPharmacyList", false);

		app_preference = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		pinCodeVendorList = new ArrayList<>();
		// Shared dialog that SearchMedicine shows and its callbacks dismiss;
		// GetSearchedMedicinesName replaces it with its own instance.
		pdialogue = new ProgressDialog(this);
		pdialogue.setMessage("Searching..");

		PinCodeUserEntity pinCodeUserEntity = new PinCodeUserEntity();

		// With ownerName "Asha", for example, the header reads the placing_order text followed by
		// 'Asha' in quotes.
		if (ownerGuid != null) {
			headerLayout.setVisibility(View.VISIBLE);
			tv_list_header.setText(getString(R.string.placing_order) + " '" + ownerName + "'");
		}

		wordList = db.getRecentSearchs (PrescriptionMedicine.this); // recent searches shown below the search field

		// The recent list is shown only when at least one recent search is stored; otherwise it
		// and its title are hidden.
		if (wordList.size () > 0) {
			search_list_view.setVisibility (View.VISIBLE);
			recentSearchLAyout.setVisibility (View.VISIBLE);
			SearchAdapter searchAdapter = new SearchAdapter (PrescriptionMedicine.this, wordList, false, null);
			search_list_view.setAdapter (searchAdapter);
		} else {
			search_list_view.setVisibility (View.GONE);
			recentSearchLAyout.setVisibility (View.GONE);
		}

		// Runs before the listeners are set, so orderGuid and the cart badge are ready before any
		// tap.
		getDueOrder();
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});


		/*
		 * This Will Redirect User to CartItemsList Activity
		 */
		cart_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty cart shows a toast instead of opening the cart screen.
				if (cartCount != 0) {
					onNextPressed();
				} else {
					Toast.makeText(PrescriptionMedicine.this, getResources().getString(R.string.addItems), Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Any exception thrown while the listeners are registered is swallowed by the empty catch
		// at the end of onCreate.
		try {
			/*
			 * This method is to cancel text in the search field.
			 */
			cancelSearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mSearchField.setText("");
					cancelSearch.setVisibility(View.GONE);
				}
			});

			// Recent-search taps are forwarded to mListView's handler with the recent row's own
			// view. This works because that handler reads everything from the view it is given,
			// and both lists use SearchAdapter rows with the same child ids.
			search_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
								mListView.performItemClick(view, i, l);
							}
						});



			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try {
						// Reads the visible name plus hidden row fields: info_text holds the
						// result serialized as SearchMedicineEntity JSON, which is parsed below.
						RobotoTextView text = (RobotoTextView) ((LinearLayout) view.findViewById(R.id.relative_full)).findViewById(R.id.search_text);
						String selectedItem = text.getText().toString();
						TextView itemDetailsvalue = view.findViewById(R.id.info_text);
						String Details = itemDetailsvalue.getText().toString();
						TextView productId = view.findViewById(R.id.productId);
						String productIdVal = productId.getText().toString();

						TextView ParentCategory = view.findViewById(R.id.ParentType);
						String ParentCategoryVal = ParentCategory.getText().toString();

						try {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(mListView.getWindowToken(), 0);

							// Skips empty rows and the placeholder row; for searchedText "xyz" the
							// placeholder is the noMedicineFoundWith text followed by 'xyz'.
							if (selectedItem != null
									&& !selectedItem.equalsIgnoreCase("")
									&& !selectedItem.equalsIgnoreCase(getString(R.string.noMedicineFoundWith) + " '" + searchedText + "'")) {

								// Stops a pending search so the list is not refilled after the
								// tap. The flag is set only when a timer exists.
								if (timer != null) {
									timer.cancel();
									timer.purge();
									isSearchListMedClicked = true;
								}
								/**
								 * check selected medicine is already added to added list or not.
								 */
								boolean isAdded = false;
								// addPills keeps at most one child in layout, so the loop compares
								// the tapped name, ignoring case, with the medicine already shown,
								// if there is one.
								int layoutCount = layout.getChildCount();
								for (int i = 0; i < layout.getChildCount(); i++) {
									View view1 = layout.getChildAt(i);
										RelativeLayout relativeLayout = view1.findViewById(R.id.medicinename_Layout);
									TextView medName = relativeLayout.findViewById(R.id.medicine_name);
									if (selectedItem.equalsIgnoreCase(medName.getText().toString())) {
										isAdded = true;
										break;
									}
								}
								/**
								 * If medicine is already added, just clear the search list
								 */
								if (isAdded) {
									mListView.setAdapter(null);
									mSearchField.setText(null);
									mListView.setVisibility(View.GONE);
									searchListLayout.setVisibility(View.GONE);
									return;
								}

								// A row whose info_text is not valid JSON throws here and is
								// caught by the handler's catch blocks, so nothing happens.
								SearchMedicineEntity productmodel = gson.fromJson(Details, SearchMedicineEntity.class);
								if (productmodel != null) {
									/*  Return the selected medicine to the calling activity */
									if (isFromPillReminder) {
										Intent resultIntent = new Intent();
										resultIntent.putExtra("MedicineName", productmodel.Name);

										if(productmodel.Images!=null && productmodel.Images.size()>0 ) {
											resultIntent.putExtra("MedicineImage", productmodel.Images.get(0).src);
										}
										setResult(Activity.RESULT_OK, resultIntent);
										finish();
									}
									else {
										// This path records the tap as a recent search and opens
										// ProductDetailsActivity with the product id; it does not
										// add anything to the cart.
										CategoryList = new ArrayList<>();
										ManufacturerList = new ArrayList<>();
										medcineDescription = productmodel.ShortDescription;
										refillMedName = productmodel.Name;

										OrderItemEntity orderItemEntity = new OrderItemEntity();
										orderItemEntity.Name = productmodel.Name;
										// activityGuid is still null here unless an item was saved
										// earlier in this screen.
										orderItemEntity.ActivityGuid = activityGuid;
										orderItemEntity.Description = medcineDescription;
										orderItemEntity.Id = productmodel.Id;
										orderItemEntity.ChildCategory = productmodel.Category;
										orderItemEntity.CategoryName = productmodel.Category;
										orderItemEntity.ColorCode = productmodel.ColorCode;
										orderItemEntity.PriceValue = productmodel.PriceValue;
										orderItemEntity.Images = productmodel.Images;
										db.addUpdateRecentSearch(orderItemEntity);

										try {
											Intent mainIntent = new Intent(getApplicationContext(), ProductDetailsActivity.class);
											mainIntent.putExtra("productId", productmodel.Id);
											mainIntent.putExtra("ShowPharmacyList", ShowPharmacyList);
											startActivity(mainIntent);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

								}

								// Resets the button label from goToCart, so the next add-to-cart
								// click saves again instead of navigating.
								addtocartButton.setText(getString(R.string.addtocart));
							}
						} catch (Exception e) {

							e.printStackTrace();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});


			/**
			 * when Text Changed in SearchBox then This method will trigger to get matching records
			 */
			mSearchField.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

				}

				/**
				 * While text changing if auto Complete is clicked then no need to get list shows as dropdown
				 */

				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					try {
						// Each keystroke cancels the previous timer: typing "par" quickly
						// schedules three timers, and only the last one reaches getItemList.
						if (timer != null) {
							timer.cancel();
						}

						String searchText = mSearchField.getText().toString();
						if (!StringUtils.isBlank(searchText)) {
							cancelSearch.setVisibility(View.VISIBLE);
						} else {
							cancelSearch.setVisibility(View.GONE);
						}


						// Fewer than two characters, or a change just after a result tap, clears
						// the results and brings back the bottom bar; for example "p" never
						// searches.
						if (!isSearchListMedClicked && searchText.length() >= 2) {
							editboxTypeStopDetect(searchText, 600L);
						} else {
							mListView.setAdapter(null);
							searchListLayout.setVisibility(View.GONE);
							addtocartButton.setVisibility(View.VISIBLE);
							bottomBarLayout.setVisibility(View.VISIBLE);
						}

						// Cleared after one use, so only the first text change after a tap is
						// skipped.
						isSearchListMedClicked = false;
						Log.i(TAG, "onTextChanged : " + searchText);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				/**
				 * while finalizing the text then we are storing entered text in searchedtext string
				 */
				@Override
				public void afterTextChanged(Editable arg0) {
					try {
						String searchText = mSearchField.getText().toString();
						// searchedText always holds the latest field text; the placeholder check
						// in the click handler and the no-result rows use it.
						searchedText = searchText;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}catch (Exception e){

		}
	}


	/**
	 * this method is to save medicine locally which is choosed by user
	 */
	private void saveDetailslocally(String detailsJson, String selectedItem) {
		// Parses the chosen item as MedicinePriceDetails, builds an OrderItemEntity from it and
		// shows it through addPills. A null parse returns without changing the screen.
		try {
			Gson gson1 = new Gson();
			MedicinePriceDetails medicinePriceDetails1 = gson1.fromJson(detailsJson, MedicinePriceDetails.class);
			if (medicinePriceDetails1 == null)
				return;
			String parentCategory = null;
			CategoryList = new ArrayList<>();
			ManufacturerList = new ArrayList<>();
			// These lists replace the empty ones created just above; saveMedicineLocally later
			// stores them as JSON.
			CategoryList = medicinePriceDetails1.CategoryList;
			ManufacturerList = medicinePriceDetails1.ManufacturerList;
			medcineDescription = medicinePriceDetails1.ShortDescription;

			try {
				// Only the two red codes mark a medicine as prescription ("1"): "#B20000" gives
				// "1", while "#00ff00" or a null code gives "0". checkIfPrescriptive reads this
				// value from the cart.
				if (medicinePriceDetails1.ColorCode != null
						&& (medicinePriceDetails1.ColorCode.equalsIgnoreCase("#ff0000") || medicinePriceDetails1.ColorCode.equalsIgnoreCase("#b20000")))
					parentCategory = "1";
				else
					parentCategory = "0";
			} catch (Exception e) {
				e.printStackTrace();
			}

			String discount = medicinePriceDetails1.Discount;
			String mrp = medicinePriceDetails1.PriceValue;
			refillMedName = medicinePriceDetails1.Name;
			refillMedType = parentCategory;

			OrderItemEntity entity = new OrderItemEntity();
			entity.Name = medicinePriceDetails1.Name;
			entity.ActivityGuid = activityGuid;
			entity.Description = medcineDescription;
			entity.ParentCategory = parentCategory;
			entity.Discount = discount;
			entity.Id = medicinePriceDetails1.Id;
			entity.Price = mrp;
			entity.ChildCategory = medicinePriceDetails1.Category;
			entity.CategoryName = medicinePriceDetails1.Category;
			entity.ColorCode = medicinePriceDetails1.ColorCode;
			entity.ProductBase64 = medicinePriceDetails1.ProductBase64;
			entity.PriceValue = mrp;
			entity.ManufacturerName = medicinePriceDetails1.ManufactureName;
			addPills (entity);
			if (layout.getChildCount() > 0) {
				bottomBarLayout.setVisibility(View.VISIBLE);
				addtocartButton.setVisibility(View.VISIBLE);
			} else {
				addtocartButton.setVisibility(View.GONE);
				bottomBarLayout.setVisibility(View.GONE);
			}
			mListView.setAdapter(null);
			// Clearing the field fires onTextChanged with empty text, which hides the result list.
			mSearchField.setText(null);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Debounces typing by scheduling getItemList after delay milliseconds, 600 from the text
	 * watcher. A TimerTask runs on the timer's own thread, so the work is posted back with
	 * runOnUiThread, because getItemList changes views.
	 */
	public void editboxTypeStopDetect(final String searchText, long delay) {
		try {
			timer = new java.util.Timer();
			timer.schedule(
					new TimerTask() {
						@Override
						public void run() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									getItemList(searchText);
								}
							});

						}
					},
					delay
			);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Repeats the two-character check, hides the bottom bar while results are pending and searches
	 * only when a connection is reported; offline it shows a toast.
	 */
	private void getItemList(String searchText) {
		long startLong;
		if (searchText.length() >= 2) {
			addtocartButton.setVisibility(View.GONE);
			bottomBarLayout.setVisibility(View.GONE);
			startLong = System.currentTimeMillis();
			isLive = mainActivity.isInternetConnected(PrescriptionMedicine.this);
			if (isLive) {
				//Time consuming operation
				SearchMedicine(searchText);
			} else {
				Toast.makeText(PrescriptionMedicine.this, getResources().getString(R.string.checkInternetCon), Toast.LENGTH_LONG).show();
			}
		} else {
			mListView.setAdapter(null);
			searchListLayout.setVisibility(View.GONE);
			addtocartButton.setVisibility(View.VISIBLE);
			bottomBarLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * This function is to get list of Medicines on searching of particular medicine.
	 *
	 * @param medicinedName Searched medicine.
	 */
	public void SearchMedicine(String medicinedName) {
		// Posts {"Keywords": name} to the SerachMedicine endpoint. The request runs on the io
		// scheduler and the callbacks run on the main thread, so they can change views directly.
		try {
			pdialogue.show();
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("Keywords", medicinedName);

			// The Hashtable is serialized with Gson and then re-parsed into a JSONObject for the
			// request body.
			String json2 = gson.toJson(params);

			Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "SerachMedicine")
					.addJSONObjectBody(new JSONObject(json2))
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
						public void onNext(JSONObject response) {
							if (response == null) {
								return;
							}
							// Drops stale replies. If the request was for "para" but the field now
							// holds "parac", the result is ignored and only the dialog is
							// dismissed.
							if (!medicinedName.equals(mSearchField.getText().toString())) {
								if (pdialogue != null) {
									pdialogue.dismiss();
								}
								return;
							}
							try {
								SearchMedicineResponse searchMedicineResponse = new GsonBuilder().disableHtmlEscaping().create().fromJson(response.toString(), SearchMedicineResponse.class);

								// The dialog is dismissed on every status, and also in the catch
								// below.
								if (StringUtils.isBlank(response.toString())) {
									return;
								} else if (!searchMedicineResponse.Status.equalsIgnoreCase("Success")) {
									if (pdialogue != null) {
										pdialogue.dismiss();
									}
									Toast.makeText(PrescriptionMedicine.this, "Sorry something went wrong..", Toast.LENGTH_SHORT).show();
								} else {
									if (pdialogue != null) {
										pdialogue.dismiss();
									}

									try {
										wordList =new ArrayList<SearchMedicineEntity>();
										// The server list replaces whatever wordList held before,
										// including the recent searches.
										wordList=searchMedicineResponse.Response;
									   if (wordList != null) {
											if (wordList.size() > 0) {
												searchListLayout.setVisibility(View.VISIBLE);
												mListView.setVisibility(View.VISIBLE);
												SearchAdapter searchAdapter = new SearchAdapter(PrescriptionMedicine.this, wordList, false, null);
												mListView.setAdapter(searchAdapter);
											} else {
												wordList = new ArrayList<>();
												for (int i = 0; i < 1; i++) {
													SearchMedicineEntity searchMedicineEntity = new SearchMedicineEntity();
													if (i == 0) {
														searchMedicineEntity.Name = getResources().getString(R.string.noMedicineFoundWith) + " '" + medicinedName + "'";
													}else if(i == 1){
														searchMedicineEntity.Name = medicinedName;
													}
													wordList.add(searchMedicineEntity);
												}
												SearchAdapter searchAdapter = new SearchAdapter(PrescriptionMedicine.this, wordList, false, medicinedName);
												mListView.setAdapter(searchAdapter);
												searchListLayout.setVisibility(View.VISIBLE);
												mListView.setVisibility(View.VISIBLE);
											}
										} else {
											wordList = new ArrayList<>();
											for (int i = 0; i < 2; i++) {
												SearchMedicineEntity searchMedicineEntity = new SearchMedicineEntity();
												if (i == 0) {
													searchMedicineEntity.Name = getResources().getString(R.string.noMedicineFoundWith) + " '" + medicinedName + "'";
												}else if(i == 1){
													searchMedicineEntity.Name = medicinedName;
												}
												wordList.add(searchMedicineEntity);
											}
											SearchAdapter searchAdapter = new SearchAdapter(PrescriptionMedicine.this, wordList, false, medicinedName);
											mListView.setAdapter(searchAdapter);
											searchListLayout.setVisibility(View.VISIBLE);
											mListView.setVisibility(View.VISIBLE);
										}

									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							} catch (Exception e) {
								if (pdialogue != null) {
									pdialogue.dismiss();
								}
								Toast.makeText(PrescriptionMedicine.this, "Sorry something went wrong..", Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
						}

						@Override
						public void onError(Throwable e) {
							e.getMessage();
							if (pdialogue != null) {
								pdialogue.dismiss();
							}
							Toast.makeText(PrescriptionMedicine.this, "Sorry something went wrong..", Toast.LENGTH_SHORT).show();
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
	public void onPause() {
		super.onPause();
		// Sends any analytics hits queued locally each time the screen is paused.
		GoogleAnalytics.getInstance(getBaseContext()).dispatchLocalHits();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Logs the search-order event every time the screen comes to the front, not only on the
		// first launch.
		mainActivity.appsFlyerEvents(PrescriptionMedicine.this, getResources().getString(R.string.event_search_order_item));
	}

	/**
	 * orderGuid becomes the ParentActivityGuid of the first due item that has both that guid and a
	 * name; if none does, the intent value stays. The cart size then sets the badge count.
	 */
	private void getDueOrder() {
		medicineList = mainActivity.getDueOrder(getApplicationContext());
		ActivityEntity activityEntity = new ActivityEntity();
		for (int i = 0; i < medicineList.size(); i++) {
			if (medicineList.get(i).ParentActivityGuid != null &&
					medicineList.get(i).Name != null) {
				orderGuid = medicineList.get(i).ParentActivityGuid;
				break;
			}
		}
		// This local list hides the field of the same name; only its size is used.
		ArrayList<OrderItemEntity> medicineList = mainActivity.getAllCartMedicine(getApplicationContext());
		cartCount = medicineList.size();
		updateCount();
	}


	/**
	 * Saves one cart line through mainActivity.savetoCart. A null activityGuid gets a new random
	 * UUID, which also becomes the field and the OrderItemId. Price is the unit price times the
	 * quantity: a unit price of 45.5 with quantity "3" gives Price "136.5" and PriceValue "45.5".
	 */
	protected void saveMedicineLocally(String medName, String medDesc, String parentCategory,
												String quantity, String Discount,
												String activityGuid, String price,
												String medId,
												String colorCode, OrderItemEntity entity) {
		try {
			if (activityGuid != null) {
				this.activityGuid = activityGuid;
			} else {
				this.activityGuid = UUID.randomUUID().toString();
			}
			OrderItemEntity orderItemEntity = new OrderItemEntity();
			orderItemEntity.OrderItemId = this.activityGuid;
			orderItemEntity.Id = medId;
			if (orderGuid != null) {
				orderItemEntity.ParentActivityGuid = orderGuid;
			}

			double mrpPrice = mainActivity.getActualPrice(PrescriptionMedicine.this, price);
			// With a blank quantity or price, Price is left unset. A non-numeric quantity throws
			// NumberFormatException, which the catch absorbs, so nothing is saved and no toast
			// appears.
			if(!StringUtils.isBlank(quantity) && !StringUtils.isBlank(price))  {
				double calculatedPrice = mrpPrice * Integer.valueOf(quantity);
				orderItemEntity.Price = String.valueOf(calculatedPrice);
			}
			orderItemEntity.PriceValue = String.valueOf(mrpPrice);
			orderItemEntity.ParentCategory = parentCategory;
			orderItemEntity.Quantity = quantity;
			orderItemEntity.Discount = Discount;
			orderItemEntity.IsBackendPersistance = true;
			orderItemEntity.Name = medName;
			orderItemEntity.Description = medDesc;
			orderItemEntity.ColorCode = colorCode;
			orderItemEntity.IsBackendPersistance = true;
			orderItemEntity.CategoryName = entity.CategoryName;
			orderItemEntity.Images = entity.Images;
			orderItemEntity.ManufacturerName = entity.ManufacturerName;
			// The manufacturer and category lists are stored as JSON text; Gson writes "null" when
			// a list was never assigned.
			orderItemEntity.ManufacturerId = gson.toJson(ManufacturerList);
			orderItemEntity.CategoryId = gson.toJson(CategoryList);
			mainActivity.savetoCart(PrescriptionMedicine.this, orderItemEntity);
			gson = new Gson();
			Toast.makeText(PrescriptionMedicine.this, getResources().getString(R.string.itemAddedToCart), Toast.LENGTH_LONG).show();

		} catch (Exception e) {

			e.printStackTrace();
		}
	}



	/**
	 * Add New Medicines
	 */
	private void addPills(final OrderItemEntity medicineentity) {
		try {
			addtocartButton.setVisibility(View.VISIBLE);
			bottomBarLayout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			searchListLayout.setVisibility(View.GONE);
			search_list_view.setVisibility(View.GONE);
			recentSearchLAyout.setVisibility(View.GONE);

			View itemView = getLayoutInflater().inflate(R.layout.dosage_detail_list, null);
			// These fields now point at this row's views; saveItemToLocalDb reads from them, so it
			// always uses the latest row.
			name = itemView.findViewById(R.id.medicine_name);
			description = itemView.findViewById(R.id.medicine_description);
			txt_manufacturerName = itemView.findViewById(R.id.txt_manufacturerName);
			txt_tabs = itemView.findViewById(R.id.txt_tabs);
			txt_productId = itemView.findViewById(R.id.productId);

			ImageButton plus = itemView.findViewById(R.id.imgbtn_plus);
			LinearLayout discountLayout = itemView.findViewById(R.id.discountLayout);
			discountValue = itemView.findViewById(R.id.txt_discount);


			ImageButton minus = itemView.findViewById(R.id.imgbtn_minus);

			ImageView medimage = itemView.findViewById(R.id.productImage);
			TextView fullDescView = itemView.findViewById(R.id.med_full_desc);
			RobotoTextView text = itemView.findViewById(R.id.tv_dotted);

			colorCode = itemView.findViewById(R.id.colorCode);
			mrp = itemView.findViewById(R.id.tv_mrp);
			mrpToShow = itemView.findViewById(R.id.tv_mrpToShow);


			medicine_id = itemView.findViewById(R.id.medicine_UUID);

			medType = itemView.findViewById(R.id.medicine_type);
			medDisc = itemView.findViewById(R.id.medicine_Disc);

			RobotoTextView category = itemView.findViewById(R.id.category);
			RelativeLayout colorCodeLayout = itemView.findViewById(R.id.colorCodeLayout);
			RobotoTextView dot = itemView.findViewById(R.id.dot);
			RobotoTextView dotText = itemView.findViewById(R.id.dotText);

			TextView activityTypeView = itemView.findViewById(R.id.medicine_ActivityType);

			String prescriptionType = medType.getText().toString();

			category.setText(medicineentity.ChildCategory);


			// Loads the first image, with a fallback drawable on load error; an OutOfMemoryError
			// while loading sets a static background instead.
			if (medicineentity.Images != null && medicineentity.Images.size() > 0) {
				try {
					Picasso.with(getApplicationContext())
							.load(medicineentity.Images.get(0).src)
							.error(R.drawable.ic_pills_new)
							.into(medimage);
				} catch (OutOfMemoryError exception) {
					medimage.setBackgroundResource(R.drawable.otcproducts);
				}

			}

			// Strips a currency prefix before formatting, checking in this order: "Rs.120" becomes
			// "120" and "RM9.5" becomes "9.5". "Rs." is tested before "Rs", so no stray dot is
			// left, but "Rs 120" keeps its leading space.
			if (medicineentity.PriceValue != null) {
				String mrpPrice = null;
				if (medicineentity.PriceValue.contains(getResources().getString(R.string.currency))) {
					mrpPrice = medicineentity.PriceValue.replace(getResources().getString(R.string.currency), "");
				} else if (medicineentity.PriceValue.contains("Rs.")) {
					mrpPrice = medicineentity.PriceValue.replace("Rs.", "");
				} else if (medicineentity.PriceValue.contains("RS")) {
					mrpPrice = medicineentity.PriceValue.replace("RS", "");
				} else if (medicineentity.PriceValue.contains("Rs")) {
					mrpPrice = medicineentity.PriceValue.replace("Rs", "");
				} else if (medicineentity.PriceValue.contains("$")) {
					mrpPrice = medicineentity.PriceValue.replace("$", "");
				} else if (medicineentity.PriceValue.contains("RM")) {
					mrpPrice = medicineentity.PriceValue.replace("RM", "");
				} else if (medicineentity.PriceValue.contains(getResources().getString(R.string.currency))) {
					mrpPrice = medicineentity.PriceValue.replace(getResources().getString(R.string.currency), "");
				} else {
					mrpPrice = medicineentity.PriceValue;
				}

				// mrp shows the stripped raw number and mrpToShow shows the value formatted by
				// getCurrency, both with the currency prefix.
				String disValue = mainActivity.getCurrency(mrpPrice);
				mrp.setText(getResources().getString(R.string.currency) + mrpPrice);
				mrpToShow.setText(getResources().getString(R.string.currency) + disValue);

			}

			try {
				// Known red, blue and green codes get a coloured dot and a label; any other code
				// hides the layout. A code that Color.parseColor cannot read throws after the
				// layout was made visible, and the catch leaves it showing without a label.
				if (medicineentity.ColorCode != null) {
					colorCode.setText(medicineentity.ColorCode);
					colorCodeLayout.setVisibility(View.VISIBLE);
					dot.setTextColor(Color.parseColor(medicineentity.ColorCode));
					if (medicineentity.ColorCode.equalsIgnoreCase("#ff0000") || medicineentity.ColorCode.equalsIgnoreCase("#b20000")) {
						dotText.setText("(" + getString(R.string.redColorText) + ")");
					} else if (medicineentity.ColorCode.equalsIgnoreCase("#0000ff") || medicineentity.ColorCode.equalsIgnoreCase("#0400ae")) {
						dotText.setText("(" + getString(R.string.blueColorText) + ")");

					} else if (medicineentity.ColorCode.equalsIgnoreCase("#00ff00") || medicineentity.ColorCode.equalsIgnoreCase("#058f15")) {
						dotText.setText("(" + getString(R.string.greenColorText) + ")");
					} else {
						colorCodeLayout.setVisibility(View.GONE);
					}
				} else {
					colorCodeLayout.setVisibility(View.GONE);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			discountLayout.setVisibility(View.GONE);

			discountValue.setText(medicineentity.Discount);

			name.setText(medicineentity.Name);

			description.setText(medicineentity.Description);

			if (!StringUtils.isBlank(medicineentity.ManufacturerName)) {
				txt_manufacturerName.setText(medicineentity.ManufacturerName);
			} else {
				txt_manufacturerName.setVisibility(View.GONE);
			}

			medType.setText(medicineentity.ParentCategory);
			txt_productId.setText(medicineentity.Id);

			// If this order already holds a repeat entry for the same name, the quantity starts at
			// the stored value; otherwise it starts at 1.
			OrderItemEntity orderItemEntity = mainActivity.getExistingMedicineStatus(PrescriptionMedicine.this, orderGuid, medicineentity.Name);

			int quantity = 1;
			if (orderItemEntity.IsRepeatActivity && orderItemEntity.Quantity != null) {
				quantity = mainActivity.getIntValue(orderItemEntity.Quantity);
			}
			txt_tabs.setText(String.valueOf(quantity));


			if (medicineentity.Discount != null) {
				medDisc.setText(medicineentity.Discount);
			}

			TextView medDosage1 = itemView.findViewById(R.id.dosage1);


			medicine_id.setText(medicineentity.ActivityGuid);

			// Removing all views first keeps at most one medicine row in the container.
			layout.removeAllViews();
			layout.addView(itemView);

			plus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						String tabsText = PrescriptionMedicine.this.txt_tabs.getText().toString();
						int tabsCount = Integer.valueOf(tabsText);
						// Quantity is capped at 999: pressing plus at 998 gives 999, and pressing
						// it at 999 shows the maximum-strips toast.
						if (tabsCount < 999) {
							num = Integer.parseInt(tabsText);
							num++;
							txt_tabs.setText(String.valueOf(num));
						} else {
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.maxStripsCount), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
			/**
			 * Method to decrement QTY
			 */
			minus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						String tabsText = PrescriptionMedicine.this.txt_tabs.getText().toString();
						num = Integer.parseInt(tabsText);

						// Quantity never drops below 1; pressing minus at 1 does nothing.
						if (num > 1) {
							num--;
							txt_tabs.setText(String.valueOf(num));
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});


			// A tap anywhere on the surrounding layout acts like a tap on the add-to-cart button.
			addtocartLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					addtocartButton.performClick();
				}
			});

			// Quick order saves this row, then pushes the whole cart to the server; the next
			// screen opens only after the server reports success.
			quickOrderLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mainActivity.appsFlyerEvents(PrescriptionMedicine.this, PrescriptionMedicine.this.getResources().getString(R.string.event_quick_order));
					saveItemToLocalDb(medicineentity);
					UpdateCartItems();

				}
			});

			/*
			 * This method is to add medicine to the cart.
			 */
			addtocartButton.setOnClickListener(new View.OnClickListener() {
				// The button toggles by its label. The first click saves and changes the label to
				// goToCart; a click while it reads goToCart, compared ignoring case, opens
				// CartDetails through moveNext.
				@Override
				public void onClick(View view) {
					try {
						mainActivity.appsFlyerEvents(PrescriptionMedicine.this, getResources().getString(R.string.event_Add_to_cart));
						String addToCart = addtocartButton.getText().toString();
						if (addToCart.equalsIgnoreCase(PrescriptionMedicine.this.getResources().getString(R.string.goToCart))) {
							Intent cartIntent = new Intent(PrescriptionMedicine.this, CartDetails.class);
							moveNext(cartIntent);
						} else {
							saveItemToLocalDb(medicineentity);
							addtocartButton.setText(getResources().getString(R.string.goToCart));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sends all cart items to the server and continues with the order on success.
	 */
	public void UpdateCartItems() {
		try {
			ArrayList<OrderItemEntity> orderItems = new ArrayList<>();
			ArrayList<OrderItemEntity> medicineList = mainActivity.getAllCartMedicine(getApplicationContext());
			for (int i = 0; i < medicineList.size(); i++) {
				OrderItemEntity itemEntity = new OrderItemEntity();
				itemEntity.Id = "0";
				itemEntity.ProductId = medicineList.get(i).Id;
				if(StringUtils.isBlank(medicineList.get(i).Quantity)) {
					itemEntity.Quantity = String.valueOf(1);
				} else {
					itemEntity.Quantity = medicineList.get(i).Quantity;
				}
				itemEntity.ShoppingCartTypeId = String.valueOf(1);
				orderItems.add(itemEntity);
			}
			CartItemModel cartItemModel = new CartItemModel();
			cartItemModel.CustomerId = userKeyDetails.getUserid();
			cartItemModel.StoreId = String.valueOf(1);
			cartItemModel.OrderItems = orderItems;
			String strJson = gson.toJson(cartItemModel);
			Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "AddToCart")
					.addJSONObjectBody(new JSONObject(strJson))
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
						public void onNext(JSONObject response) {
							if (response != null) {
								CommonModel commonModel;
								try {
									commonModel = new CommonModel();
									commonModel = gson.fromJson(response.toString(), CommonModel.class);
									if (commonModel.Status.equalsIgnoreCase("Success")) {
										isPrescriptive = false;
										checkIfPrescriptive(orderGuid);
										PrescriptionMedicine.this.onNextOrder();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						}

						@Override
						public void onError(Throwable e) {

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
	 * Reads the values to save from the current row's views rather than from the entity. For an
	 * existing repeat entry it updates that entry's quantity, keeping its guid and id, and does
	 * not change the count. A new item is saved with a null guid, so it gets a fresh UUID, and the
	 * badge goes up by one.
	 */
	private void saveItemToLocalDb(OrderItemEntity orderItemEntity) {

		final OrderItemEntity medicineentity = new OrderItemEntity();
		productId = txt_productId.getText().toString();
		medcineDescription = description.getText().toString();
		mname = name.getText().toString();
		mmrp = mrp.getText().toString();
		mmedType = medType.getText().toString();
		mtxt_stripsCount = txt_tabs.getText().toString();
		mmedDisc = discountValue.getText().toString();
		productColor = colorCode.getText().toString();
		OrderItemEntity orderItemEntity1 = mainActivity.getExistingMedicineStatus(PrescriptionMedicine.this, orderGuid, mname);
		if (orderItemEntity1.IsRepeatActivity) {
			orderItemEntity1.Quantity = String.valueOf(Integer.valueOf(mtxt_stripsCount));
			saveMedicineLocally(orderItemEntity1.Name, orderItemEntity.Description, orderItemEntity.ParentCategory, orderItemEntity1.Quantity, orderItemEntity.Discount
					, orderItemEntity1.ActivityGuid, orderItemEntity.PriceValue, orderItemEntity1.Id, orderItemEntity.ColorCode, orderItemEntity);
		} else {
			saveMedicineLocally(orderItemEntity.Name, orderItemEntity.Description, orderItemEntity.ParentCategory, mtxt_stripsCount, orderItemEntity.Discount
					, null, orderItemEntity.PriceValue, orderItemEntity.Id, orderItemEntity.ColorCode, orderItemEntity);
			cartCount++;
			updateCount();
		}
	}


	/**
	 * With at least one saved address, the "gps" default for CurrentAddId is replaced by the first
	 * address's id, and then the confirmation screen opens if ShowPharmacyList is set, otherwise
	 * the pharmacy chooser. With no address, GPS permission is requested and MapsActivity opens
	 * only after it is granted.
	 */
	private void onNextOrder() {
		UserAddressList = mainActivity.getAllAddress(PrescriptionMedicine.this);


		if (UserAddressList.size() > 0) {
			String addId = app_preference.getString("CurrentAddId", "gps");
			if (addId.equalsIgnoreCase("gps")) {
				SharedPreferences.Editor editor = app_preference.edit();
				// commit writes synchronously, so the address id is stored before the next screen
				// starts.
				editor.putString("CurrentAddId", UserAddressList.get(0).AddressId);
				editor.commit();
			}
			Intent cartIntent;
			if (ShowPharmacyList) {
				cartIntent = new Intent(PrescriptionMedicine.this, OrderConfirmation.class);
			} else {
				cartIntent = new Intent(PrescriptionMedicine.this, ChoosePharmacy.class);
			}
			moveNext(cartIntent);
		} else {
			pickMediaActivity = new PickMediaActivity() {

				@Override
				public void allPermissionsGranted(Activity activity, boolean status) {
					if (status) {
						Intent mapIntent = new Intent(activity, MapsActivity.class);
						mapIntent.putExtra(activity.getResources().getString(R.string.previousScreen), activity.getResources().getString(R.string.cartDetails));
						medicineDetailListJson = gson.toJson(medicineDetailList);
						mapIntent.putExtra("isPrescriptive", isPrescriptive);
						mapIntent.putExtra("OldOrderId", orderGuid);
						mapIntent.putExtra("OrderId", orderGuid);
						mapIntent.putExtra("ownerGuid", ownerGuid);
						mapIntent.putExtra("ownerName", ownerName);
						mapIntent.putExtra("isCartDetails", true);
						mapIntent.putExtra("MedicineDetailListJson", medicineDetailListJson);
						mapIntent.putExtra("FilePath", filepath);
						mapIntent.putExtra("IsRefillOrder", getIsRefillOrder);
						// This second "OldOrderId" replaces the first, so the map screen receives
						// previousOrderId.
						mapIntent.putExtra("OldOrderId", previousOrderId);
						mapIntent.putExtra("addVendor", addVendor);
						mapIntent.putExtra("medicineQuantity", medicineNameList.toString());
						mapIntent.putExtra("ShowPharmacyList", ShowPharmacyList);
						mapIntent.putExtra(getString(R.string.activityJson), activityJson);
						mapIntent.putExtra("vendorJson", vendorJson);
						activity.startActivity(mapIntent, ActivityOptions
								.makeCustomAnimation(PrescriptionMedicine.this, R.anim.next_swipe2, R.anim.next_swipe1).toBundle());
					}
				}
			};
			pickMediaActivity.checkPermission(this, AppConstant.PERMISSIONS_GPS,
					getString(R.string.GPSNeverAskAgain));
		}
	}

	/**
	 * Check runtime permissions Granted or not
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		try {
			pickMediaActivity.activityPermissionsResult(PrescriptionMedicine.this, requestCode,
					permissions, grantResults);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	This method is to redirect to cart page.
	 */
	private void moveNext(Intent cartIntent) {
		try {
			medicineDetailListJson = gson.toJson(medicineDetailList);
			cartIntent.putExtra("isPrescriptive", isPrescriptive);
			cartIntent.putExtra("OldOrderId", orderGuid);
			cartIntent.putExtra("OrderId", orderGuid);
			cartIntent.putExtra("ownerGuid", ownerGuid);
			cartIntent.putExtra("ownerName", ownerName);
			cartIntent.putExtra("isCartDetails", true);
			cartIntent.putExtra("MedicineDetailListJson", medicineDetailListJson);
			cartIntent.putExtra("FilePath", filepath);
			cartIntent.putExtra("IsRefillOrder", getIsRefillOrder);
			cartIntent.putExtra("OldOrderId", previousOrderId);
			cartIntent.putExtra("addVendor", addVendor);
			cartIntent.putExtra("medicineQuantity", medicineNameList.toString());
			cartIntent.putExtra(getString(R.string.activityJson), activityJson);
			cartIntent.putExtra("vendorJson", vendorJson);
			cartIntent.putExtra("ShowPharmacyList", ShowPharmacyList);
			startActivity(cartIntent, ActivityOptions
					.makeCustomAnimation(this, R.anim.next_swipe2, R.anim.next_swipe1).toBundle());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The toolbar's home arrow takes the same path as the back key.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}


	/**
	 * Only the first statement belongs to the else branch, so cartLayout is hidden whatever the
	 * count; with zero items the badge is hidden and its text is left unchanged.
	 */
	public void updateCount() {
		if (cartCount > 0) {
			txtViewCount.setVisibility(View.VISIBLE);
			txtViewCount.setText(String.valueOf(cartCount));
			item_number.setText(String.valueOf(cartCount));
		} else
			txtViewCount.setVisibility(View.GONE);
		cartLayout.setVisibility(View.GONE);
		invalidateOptionsMenu();
	}

	/*
	This method is to redirect to cart page.
	 */
	private void onNextPressed() {
		Intent cartIntent = new Intent(this, CartDetails.class);
		moveNext(cartIntent);
	}

	@Override
	public void onBackPressed() {
		// When results are showing, back only closes the result list; a second press leaves the
		// screen.
		if(searchListLayout.getVisibility() == View.VISIBLE) {
			searchListLayout.setVisibility(View.GONE);
		} else {
			Intent intent;
			// Only one of the pharmacy, refill or home screens is started. The current activity
			// is not finished in any branch.
			if (ShowPharmacyList) {
				intent = new Intent(PrescriptionMedicine.this, ChoosePharmacy.class);
				intent.putExtra("OrderId", orderGuid);
				intent.putExtra("ownerGuid", ownerGuid);
				intent.putExtra("ownerName", ownerName);
				intent.putExtra("IsRefillFromOrderOptionActivity", isRefillFromOrderOptionActivity);
				intent.putExtra("ShowPharmacyList", ShowPharmacyList);
				startActivity(intent, ActivityOptions
						.makeCustomAnimation(this, R.anim.back_swipe2, R.anim.back_swipe1).toBundle());
			} else if (isRefillFromOrderOptionActivity) {
				intent = new Intent(PrescriptionMedicine.this, ReOrder.class);
				intent.putExtra("OrderId", orderGuid);
				intent.putExtra("ownerGuid", ownerGuid);
				intent.putExtra("ownerName", ownerName);
				intent.putExtra("IsRefillFromOrderOptionActivity", isRefillFromOrderOptionActivity);
				startActivity(intent, ActivityOptions
						.makeCustomAnimation(this, R.anim.back_swipe2, R.anim.back_swipe1).toBundle());
			} else {
				if (IsFromHomeScreen) {
					Intent mainIntent = new Intent(this, HomeScreen.class);
					startActivity(mainIntent, ActivityOptions
							.makeCustomAnimation(this, R.anim.back_swipe2, R.anim.back_swipe1).toBundle());
				} else {
					Intent mainIntent = new Intent(this, HomeScreen.class);
					startActivity(mainIntent, ActivityOptions
							.makeCustomAnimation(this, R.anim.back_swipe2, R.anim.back_swipe1).toBundle());
				}
			}
		}
	}

	/**
	 * Searches through mainActivity.GetSearchedMedicine instead of the server and uses the same
	 * result and placeholder rules. An empty result quotes searchedText, while a null result
	 * quotes the text argument and adds a second row holding that text.
	 */
	private void getMedList(String text) {
		try {
			if (text.length() >= 2) {

				ArrayList<SearchMedicineEntity> medicineArrayList = mainActivity.GetSearchMedicine(PrescriptionMedicine.this, text);
				if (medicineArrayList != null) {
					if (medicineArrayList.size() > 0) {
						searchListLayout.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.VISIBLE);
						SearchAdapter searchAdapter = new SearchAdapter(PrescriptionMedicine.this, medicineArrayList, false, null);
						mListView.setAdapter(searchAdapter);
					} else {
						ArrayList<SearchMedicineEntity> entityArrayList = new ArrayList<>();
						SearchMedicineEntity searchMedicineEntity = new SearchMedicineEntity();
						searchMedicineEntity.Name = getResources().getString(R.string.noMedicineFoundWith) + " '" + searchedText + "'";
						entityArrayList.add(searchMedicineEntity);
						SearchAdapter searchAdapter = new SearchAdapter(PrescriptionMedicine.this, entityArrayList, false, text);
						mListView.setAdapter(searchAdapter);
						searchListLayout.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.VISIBLE);
					}
				} else {
					ArrayList<SearchMedicineEntity> entityArrayList = new ArrayList<>();
					for (int i = 0; i < 2; i++) {
						SearchMedicineEntity searchMedicineEntity = new SearchMedicineEntity();
						if (i == 0) {
							searchMedicineEntity.Name = getResources().getString(R.string.noMedicineFoundWith) + " '" + text + "'";
						}else if(i == 1){
							searchMedicineEntity.Name = text;
						}
						entityArrayList.add(searchMedicineEntity);
					}
					SearchAdapter searchAdapter = new SearchAdapter(PrescriptionMedicine.this, entityArrayList, false, text);
					mListView.setAdapter(searchAdapter);
					searchListLayout.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.VISIBLE);
				}


			} else {
				// Under two characters, every list, including the recent searches, is hidden and
				// the adapter is removed.
				recentSearchLAyout.setVisibility(View.GONE);
				searchListLayout.setVisibility(View.GONE);
				mListView.setVisibility(View.GONE);
				mListView.setAdapter(null);
			}
		} catch (Exception e) {
			e.getMessage();
		}
	}


	/**
	 * this method is to check the order is prescriptive are not
	 */
	private void checkIfPrescriptive(String guid) {
		ArrayList<OrderItemEntity> medicineList = mainActivity.getAllCartMedicine(getApplicationContext());
		ActivityEntity activityEntity = new ActivityEntity();
		for (int i = 0; i < medicineList.size(); i++) {
			if (medicineList.get(i).ParentCategory != null && !medicineList.get(i).ParentCategory.equalsIgnoreCase("")) {
				String parentCategory = medicineList.get(i).ParentCategory;
				if (parentCategory != null && parentCategory.equalsIgnoreCase("1")) {
					isPrescriptive = true;
					break;
				}
			}
		}

	}

	/**
	 * Background product search over HttpURLConnection: posts a SearchMedicineEntity with APIFor
	 * "ProductSearch" to the products endpoint, then fills mListView from productModel. Its
	 * adapter gets true as the third argument, while the other searches pass false.
	 */
	private class GetSearchedMedicinesName extends AsyncTask<String, String, String> {
		String medicinedName = null;
		MedicineMainActivity mainActivity = null;
		String jsonData = "";
		public boolean running = true;
		Activity activity;

		public GetSearchedMedicinesName(String medicinedName) {
			this.medicinedName = medicinedName;
			this.activity = PrescriptionMedicine.this;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The new dialog is not yet showing, so the check passes and ProgressDialog.show
			// replaces pdialogue with a visible, cancelable dialog.
			pdialogue = new ProgressDialog(activity);
			if (!pdialogue.isShowing())
				pdialogue = ProgressDialog.show(activity, null, getResources().getString(R.string.searchingProduct));
			pdialogue.setCancelable(true);
		}

		@Override
		public String doInBackground(String... params) {
			String logicalresultvalue = "";
			try {

				SearchMedicineEntity searchMedicineEntity = new SearchMedicineEntity();
				searchMedicineEntity.ProductName = medicinedName;
				searchMedicineEntity.APIFor = "ProductSearch";
				jsonData = new Gson().toJson(searchMedicineEntity);

				// Create URL connection
				URL url = new URL(MedicineMainActivity.TEST_API + "products");
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// Connecting and reading each time out after 15 seconds; a timeout is caught and
				// the result stays empty.
				conn.setReadTimeout(15000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Accept", "application/json");
				conn.setDoInput(true);
				conn.setDoOutput(true);

				OutputStream os = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(os, "UTF-8"));
				writer.write(jsonData);
				writer.flush();
				writer.close();
				os.close();

				int responseCode = conn.getResponseCode();
				// The body is read only for HTTP 200, and lines are joined without separators; any
				// other code returns an empty string.
				if (responseCode == HttpURLConnection.HTTP_OK) {
					String line;
					BufferedReader br = new BufferedReader(new
							InputStreamReader(conn.getInputStream()));

					while ((line = br.readLine()) != null) {
						logicalresultvalue += line;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return logicalresultvalue;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// An empty result is not "[]" and is parsed anyway. Gson returns null for empty
				// input, reading productModel then throws, the inner catch absorbs it, and
				// wordList keeps its earlier contents.
				if (result != null && !result.equals("[]")) {

					String proUpdated = null;
					Pattern pattern = Pattern.compile("\\\\u0026");
					Matcher matcher = pattern.matcher(result);
					if (matcher.find()) {
						proUpdated = matcher.replaceAll("&");
					} else {
						proUpdated = result;
					}
					try {
						SearchMedicineResponse productSearchModel = new Gson().fromJson(proUpdated, SearchMedicineResponse.class);
						wordList = new ArrayList<>();
						wordList = productSearchModel.productModel;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (wordList != null) {
					if (wordList.size() > 0) {
						mListView.setVisibility(View.VISIBLE);
						searchListLayout.setVisibility(View.VISIBLE);
						SearchAdapter searchAdapter = new SearchAdapter(PrescriptionMedicine.this, wordList, true, null);
						mListView.setAdapter(searchAdapter);
					} else {
						wordList = new ArrayList<>();
						SearchMedicineEntity searchMedicineEntity = new SearchMedicineEntity();
						searchMedicineEntity.Name = getResources().getString(R.string.noMedicineFoundWith) + " '" + searchedText + "'";
						wordList.add(searchMedicineEntity);
						SearchAdapter searchAdapter = new SearchAdapter(PrescriptionMedicine.this, wordList, false, searchedText);
						mListView.setAdapter(searchAdapter);
						searchListLayout.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.VISIBLE);
					}
				} else {
					wordList = new ArrayList<>();
					SearchMedicineEntity searchMedicineEntity = new SearchMedicineEntity();
					searchMedicineEntity.Name = getResources().getString(R.string.noMedicineFoundWith) + " '" + searchedText + "'";
					wordList.add(searchMedicineEntity);
					SearchAdapter searchAdapter = new SearchAdapter(PrescriptionMedicine.this, wordList, false, searchedText);
					mListView.setAdapter(searchAdapter);
					searchListLayout.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.VISIBLE);
				}
				// Dismissed only after the list is updated; an exception in the branches above
				// skips this dismiss.
				pdialogue.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
