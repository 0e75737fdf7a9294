package com.RalriMex;

import Utils.BookMEDSDBHelper;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.RalriMex.NewUi.MaterialDesignIconsTextView;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.adapter.LeftMenuAdapter;
import com.RalriMex.model.AddAdressEntity;
import com.RalriMex.model.BannerNavigationModel;
import com.RalriMex.model.UserKeyDetails;
import com.RalriMex.pedeometer.SharedPreferencesActivity;
import com.RalriMex.slidemenu.SlideSideMenuTransitionLayout;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.eazegraph.lib.models.PieModel;

/**
 * Home screen after login: builds the banner slider, the shortcut cards, the side menu and the
 * language toggle, and routes every tile to its screen. It also registers a call-state listener
 * for the lifetime of the process.
 */
public class HomeScreen extends AppCompatActivity implements SensorEventListener,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	private SlideSideMenuTransitionLayout mSlideSideMenu;
	RobotoTextView today_steps, today_date, avrg_count;
	RelativeLayout toolbar_titleLAyout, topView, discover_more_view_all,
			manfacture_view_all, notification_layout, askPharmacistLayout,
			healthRecordLayout;
	ImageView imageView_step, image_attachment, image_camera, chatImageToolbar;
	TextView tv_recordStep, txtViewCount, badge, txtNotificationCount;
	LinearLayout best_offers_linear, best_offers_layout, discover_more_linear,
			discover_more_layout, brand_to_shop_linear, brand_to_shop_layout,
			most_wanted_brands_layout, most_wanted_brands_linear,
			home_health_issue_Layout, pilReminderlayout, badgeCotainer,
			homeCategoryLayout;
	RelativeLayout view_all_best_offers, cart_layout, menu_layout, chat_layout,
			stepLayout_top, orderLayout, call_layout, top_selling_view_all,
			card_searchLayout, wish_list_layout, logoutLayout,
			txt_helath_issuesLayout, txt_categoryLayout;
	CardView step_cardView, card_buy_product, card_buy_prescription,
			card_promo_codes, card_health_locators, card_stepfullLayout,
			card_choose_pharmacy;

	private TextView txtViewWishlistCount, today_date_step, today_step_calories,
			today_step_minutes, today_step_km, step_count_today;

	static int i;
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	Intent intent;
	public static final String MyPREFERENCES = null;
	public static boolean showHelpScreen = false;
	private PickMediaActivity pickMediaActivity;
	ViewPager viewPager;
	ProgressDialog progressDialog;
	MedicineMainActivity mainActivity;

	SharedPreferencesActivity preferencesActivity;
	private ArrayList<AddAdressEntity> UserAddressList;
	String EscalateString;
	String Steplink;
	MaterialDesignIconsTextView activity_wizard_media_possition;
	private BookMEDSDBHelper dbHelper;
	SuperDialog dialog;
	String escalate;
	Gson gson;
	double latitude;
	String loginType;
	double longitude;
	String mCurrentPhotoPath;
	private SimpleDateFormat originalFormat;
	RadioButton rb_bahasa;
	RadioButton rb_english;
	private PieModel sliceCurrent;
	private PieModel sliceGoal;
	private ArrayList<BannerNavigationModel> sliders;
	RobotoTextView viewAll_categories;
	int getPosition = 0;
	String currentLocationPincode = null;
	SharedPreferences app_preference = null;
	UserKeyDetails userKeyDetails = null;
	String activityGuid = null;
	String searchedCircles = null;
	String pendingOrderGuid = null;
	boolean isRunning = false;
	boolean isLanguageUpdating = false;
	int SliderImageCount = 0;
	boolean showHealthWall = false;
	boolean isMenuClicked = false;
	boolean AppReinstall = false;
	int tabPosition = 0;
	boolean donotUpdate = false;

	/**
	 * Remembers whether a call went off-hook so that the return to idle after a real call can be
	 * told apart from idle after a missed ring. It only logs; it restarts nothing.
	 */
	private class PhoneCallListener extends PhoneStateListener {
		private boolean isPhoneCalling = false;
		String LOG_TAG = "LOGGING 123";

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			if (TelephonyManager.CALL_STATE_RINGING == state) {
				Log.i(LOG_TAG, "RINGING, number: " + incomingNumber);
			}
			if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
				Log.i(LOG_TAG, "OFFHOOK");
				isPhoneCalling = true;
			}
			if (state == TelephonyManager.CALL_STATE_IDLE) {
				Log.i(LOG_TAG, "IDLE");
				// Cleared here so the next idle without an intervening off-hook is not taken as
				// the end of a call.
				if (isPhoneCalling) {
					Log.i(LOG_TAG, "restart app");
					isPhoneCalling = false;
				}
			}
		}
	}

	/**
	 * One left-menu row: its label and whether it shows as the selected entry.
	 */
	public static class Menu1 {
		public boolean ischecked;
		public String name;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.home_screen_new);
		mainActivity = new MedicineMainActivity();
		mainActivity.appsFlyerEvents(this, "HomeScreen");
		progressDialog = new ProgressDialog(this);
		userKeyDetails = mainActivity.getTokenFromDb(HomeScreen.this);
		dbHelper = new BookMEDSDBHelper(this);
		gson = new Gson();
		chatImageToolbar = (ImageView) findViewById(R.id.showVendorChat);

		app_preference = getSharedPreferences(MyPREFERENCES,
				Context.MODE_PRIVATE);
		preferencesActivity = SharedPreferencesActivity.getInstance(this);
		sliders = new ArrayList<BannerNavigationModel>();
		if (MedicineMainActivity.isInternetConnected(getApplicationContext()))
			preferencesActivity.setInternet(true);
		// English locale keeps the yyyy-MM-dd text in ASCII digits whatever the device language
		// is.
		originalFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		menu_layout = (RelativeLayout) findViewById(R.id.menu_layout);
		topView = (RelativeLayout) findViewById(R.id.topView);
		chat_layout = (RelativeLayout) findViewById(R.id.chat_layout);

		today_date_step = (TextView) findViewById(R.id.today_date_step);
		step_cardView = (CardView) findViewById(R.id.step_cardView);

		today_step_calories = (TextView) findViewById(R.id.today_step_calories);
		today_step_minutes = (TextView) findViewById(R.id.today_step_minutes);
		today_step_km = (TextView) findViewById(R.id.today_step_km);
		step_count_today = (TextView) findViewById(R.id.step_count_today);
		best_offers_linear = (LinearLayout) findViewById(R.id.best_offers_linear);
		imageView_step = (ImageView) findViewById(R.id.imageView_step);
		best_offers_layout = (LinearLayout) findViewById(R.id.best_offers_layout);
		wish_list_layout = (RelativeLayout) findViewById(R.id.wish_list_layout);
		txtViewWishlistCount = (TextView) findViewById(R.id.txtViewWishlistCount);
		discover_more_linear = (LinearLayout) findViewById(R.id.discover_more_linear);
		discover_more_layout = (LinearLayout) findViewById(R.id.discover_more_layout);
		brand_to_shop_linear = (LinearLayout) findViewById(R.id.brand_to_shop_linear);
		brand_to_shop_layout = (LinearLayout) findViewById(R.id.brand_to_shop_layout);
		viewAll_categories = (RobotoTextView) findViewById(R.id.viewAll_categories);
		home_health_issue_Layout = (LinearLayout) findViewById(R.id.home_health_issuesLayout);
		homeCategoryLayout = (LinearLayout) findViewById(R.id.homeCategoryLayout);
		most_wanted_brands_linear = (LinearLayout) findViewById(R.id.most_wanted_brands_linear);
		most_wanted_brands_layout = (LinearLayout) findViewById(R.id.most_wanted_brands_layout);
		top_selling_view_all = (RelativeLayout) findViewById(R.id.top_selling_view_all);
		discover_more_view_all = (RelativeLayout) findViewById(R.id.discover_more_view_all);
		view_all_best_offers = (RelativeLayout) findViewById(R.id.view_all_best_offers);
		logoutLayout = (RelativeLayout) findViewById(R.id.logoutLayout);

		mSlideSideMenu = (SlideSideMenuTransitionLayout) findViewById(R.id.slide_side_menu);

		// Case-insensitive match on the production API URL picks the production step link; any
		// other base URL, including a differently written production one, falls back to the test
		// link.
		if (MedicineMainActivity.TEST_API
				.equalsIgnoreCase("http://api-prod.example/api/")) {
			Steplink = MedicineMainActivity.StepAppLinkProd;
		} else {
			Steplink = MedicineMainActivity.StepAppLinkTest;
		}

		 dialog = new SuperDialog();

		// The popup image is fetched only when this preference flag is set.
		if (preferencesActivity.gethomeAddAlreadyshown()) {
			new GetPopUpImageUrl().execute();
		}

		toolbar_titleLAyout = (RelativeLayout) findViewById(R.id.toolbar_titleLAyout);
		mTitle = mDrawerTitle = getTitle();
		stepLayout_top = (RelativeLayout) findViewById(R.id.stepLayout_top);
		askPharmacistLayout = (RelativeLayout) findViewById(R.id.askPharmacistLayout);
		image_attachment = (ImageView) findViewById(R.id.image_attachment);
		image_camera = (ImageView) findViewById(R.id.image_camera);
		healthRecordLayout = (RelativeLayout) findViewById(R.id.healthRecordLayout);
		pilReminderlayout = (LinearLayout) findViewById(R.id.pilReminderlayout);
		orderLayout = (RelativeLayout) findViewById(R.id.menu_orderlayout);
		card_searchLayout = (RelativeLayout) findViewById(R.id.card_searchLayout);
		card_buy_product = (CardView) findViewById(R.id.card_buy_product);
		card_buy_prescription = (CardView) findViewById(R.id.card_buy_prescription);
		card_promo_codes = (CardView) findViewById(R.id.card_promo_codes);
		card_health_locators = (CardView) findViewById(R.id.card_health_locators);
		tv_recordStep = (TextView) findViewById(R.id.tv_recordStep);
		card_stepfullLayout = (CardView) findViewById(R.id.card_stepfullLayout);

		txtNotificationCount = (TextView) findViewById(R.id.txtNotificationCount);
		txt_helath_issuesLayout = (RelativeLayout) findViewById(R.id.txt_helath_issuesLayout);
		txt_categoryLayout = (RelativeLayout) findViewById(R.id.txt_categoryLayout);

		txtViewCount = (TextView) findViewById(R.id.txtViewCount);
		call_layout = (RelativeLayout) findViewById(R.id.call_layout);
		cart_layout = (RelativeLayout) findViewById(R.id.cart_layout);
		notification_layout = (RelativeLayout) findViewById(R.id.notification_layout);
		activity_wizard_media_possition = (MaterialDesignIconsTextView) findViewById(R.id.activity_wizard_media_possition);
		viewPager = (ViewPager) findViewById(R.id.viewPager_home_image);
		badgeCotainer = (LinearLayout) findViewById(R.id.badgeCotainer);
		today_steps = (RobotoTextView) findViewById(R.id.steps);
		today_date = (RobotoTextView) findViewById(R.id.today_date);
		avrg_count = (RobotoTextView) findViewById(R.id.avrg_count);
		card_choose_pharmacy = (CardView) findViewById(R.id.card_choose_pharmacy);

		manfacture_view_all = (RelativeLayout) findViewById(R.id.manfacture_view_all);

		badge = (TextView) findViewById(R.id.badge);
		app_preference.edit();
		loginType = app_preference.getString("LoginType", "email");
		currentLocationPincode = app_preference
				.getString("LocalName", null);

		AppReinstall = app_preference.getBoolean("AppReinstall", false);

		// Clears the prescription draft (instruction, bill flag, upload-later flag) every time the
		// home screen is created, so a new order never inherits values from an earlier one.
		SharedPreferences userCookie = getSharedPreferences("PrescriptionDetails", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userCookie.edit();
		editor.putString("OrderInstruction", "");
		editor.putBoolean("BillRequired", false);
		editor.putBoolean("UploadLater", false);
		editor.commit();

		wish_list_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(getApplicationContext(),
							WishListActivity.class);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		UserAddressList = mainActivity.getAllAddress(HomeScreen.this);

		step_cardView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(getApplicationContext(),
							StepDetailActivity.class);
					startActivity(intent);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		/*
		 * Toggling side menu
		 */
		menu_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSlideSideMenu.toggle();
			}
		});

		logoutLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					mainActivity.appsFlyerEvents(HomeScreen.this,getResources().getString(R.string.event_menu_logout));
					showLogOutPopUp();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		topView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					mainActivity.appsFlyerEvents(HomeScreen.this,
							getResources()
									.getString(R.string.event_menu_myProfile));
					Intent intent = new Intent(HomeScreen.this,
							MyProfileNew.class);
					intent.putExtra("isMenuClick", true);
					Bundle bndlanimation = ActivityOptions
							.makeCustomAnimation(HomeScreen.this,
									R.anim.next_swipe2, R.anim.next_swipe1)
							.toBundle();
					startActivity(intent, bndlanimation);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		top_selling_view_all.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						TopSellingProductsActivity.class);
				intent.putExtra("From", "TopSelling");
				startActivity(intent);
			}
		});

		discover_more_view_all.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						DiscoverMoreProductsActivity.class);
				startActivity(intent);
			}
		});

		view_all_best_offers.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), DiscountsAllActivity.class);
				startActivity(intent);
			}
		});
		manfacture_view_all.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(getApplicationContext(),
							ManufacturesListActivity.class);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Fixed pie values: 4000 current against a 6000 goal. The label is empty and the colours
		// are hex strings parsed at runtime.
		sliceCurrent = new PieModel("", Integer.valueOf("4000"), Color.parseColor("#eb3c34"));
		sliceGoal = new PieModel("", (6000), Color.parseColor("#cccccc"));


		intent = getIntent();

		showHealthWall = intent.getBooleanExtra("showHealthWall", false);
		isMenuClicked = intent.getBooleanExtra("isMenuClick", false);
		tabPosition = intent.getIntExtra("TabPosition", 0);
		escalate = intent.getStringExtra("Escalate");

		EscalateString = intent.getStringExtra("EscalateString");

		intent.getBooleanExtra("DeleteNotification", false);

		// A Refresh extra takes the same path as a fresh install below: the help screen is flagged
		// and the stored AppReinstall flag is cleared.
		boolean isRefresh = intent.getBooleanExtra("Refresh", false);

		if (isRefresh) {
			AppReinstall = true;
		}

		// Coordinates are stored as strings. A missing or empty value leaves the field at 0.0.
		// Text that is not numeric makes Double.valueOf throw, and nothing here catches it.
		String latitude1 = app_preference.getString("Latitude", null);

		if (latitude1 != null && !latitude1.equalsIgnoreCase("")) {
			latitude = Double.valueOf(latitude1);
		}
		String longtitude = app_preference.getString("Longitude", null);

		if (longtitude != null && !longtitude.equalsIgnoreCase("")) {
			longitude = Double.valueOf(longtitude);
		}

		// Restores the pending camera file path when the activity is recreated, for example after
		// rotation while the camera app is open.
		if (savedInstanceState != null) {
			mCurrentPhotoPath = savedInstanceState.getString("currentImagePath");
		}


		setLeftMenu();


		image_attachment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mainActivity.appsFlyerEvents(HomeScreen.this,
						"upload_prescription");
				// A new permission helper is made on every tap and replaces the last one. The
				// gallery opens only when every requested permission is granted.
				pickMediaActivity = new PickMediaActivity() {
					@Override
					public void allPermissionsGranted(Activity mActivity,
							boolean permissionGranted) {
						if (permissionGranted)
							mainActivity.openGallery(HomeScreen.this);
					}
				};
				pickMediaActivity.checkPermission(HomeScreen.this,
						AppConstant.PERMISSIONS_GALLERY_CAMERA,
						getResources().getString(R.string.galleryNeverAskAgain));

			}
		});

		image_camera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				pickMediaActivity = new PickMediaActivity() {
					@Override
					public void allPermissionsGranted(Activity mActivity,
							boolean permissionGranted) {
						if (permissionGranted)
							mainActivity.openCamera(HomeScreen.this);
					}
				};
				pickMediaActivity.checkPermission(HomeScreen.this,

						AppConstant.PERMISSIONS_GALLERY_CAMERA,
						getResources().getString(R.string.galleryNeverAskAgain));

			}
		});

		stepLayout_top.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				GotoFitness();
			}
		});

		chat_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				intent = new Intent(HomeScreen.this, ChatActivityNew.class);
				Bundle bndlanimation = ActivityOptions.makeCustomAnimation(
						HomeScreen.this, R.anim.next_swipe2, R.anim.next_swipe1)
						.toBundle();

				startActivity(intent, bndlanimation);

			}
		});

		card_buy_product.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Delegates to the search tile so both entry points log the same event and use the
				// same animation.
				card_searchLayout.performClick();
			}
		});


		card_buy_prescription.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), UploadPrescriptionActivity.class);
				startActivity(intent);
			}
		});


		card_promo_codes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), AIHealthAdvisorActivity.class);
				startActivity(intent);
			}
		});


		card_health_locators.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Once the locator selection flag is set, the user goes straight to the locator
				// list. Until then the selection screen is shown.
				if(preferencesActivity.getHealthLocatorsTrue()){
					Intent intent = new Intent(getApplicationContext(), HealthLocatorActivity.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent(getApplicationContext(), SelectHealthLocatorsActivity.class);
					startActivity(intent);
				}

			}
		});

		card_stepfullLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reuses the top step bar's handler so both views open the fitness flow the same
				// way.
				stepLayout_top.performClick();
			}
		});

		txt_helath_issuesLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v1) {

				Intent intent = new Intent(HomeScreen.this,
						HealthIssuesActivity.class);
				// Each tap gets a new random OrderId, so two visits never share an order.
				intent.putExtra("OrderId", UUID.randomUUID().toString());
				Bundle bndlanimation = ActivityOptions.makeCustomAnimation(
						HomeScreen.this, R.anim.next_swipe2, R.anim.next_swipe1)
						.toBundle();

				startActivity(intent, bndlanimation);

			}
		});

		txt_categoryLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(HomeScreen.this,
						CategoriesActivity.class);
				intent.putExtra("OrderId", UUID.randomUUID().toString());
				Bundle bndlanimation = ActivityOptions.makeCustomAnimation(
						HomeScreen.this, R.anim.next_swipe2, R.anim.next_swipe1)
						.toBundle();

				startActivity(intent, bndlanimation);

			}
		});

		card_searchLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					mainActivity.appsFlyerEvents(HomeScreen.this,
							"search_&_order");
					Intent intent = new Intent(HomeScreen.this,
							PrescriptionMedicine.class);
					Bundle bndlanimation = ActivityOptions
							.makeCustomAnimation(HomeScreen.this,
									R.anim.next_swipe2, R.anim.next_swipe1)
							.toBundle();
					startActivity(intent, bndlanimation);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		card_choose_pharmacy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The address list is read again on every tap, because addresses may have been
				// added or removed since onCreate.
				UserAddressList = mainActivity.getAllAddress(HomeScreen.this);
				if (UserAddressList.size() > 0) {
					String UserSelected = app_preference.getString("CurrentAddId",
							"gps");
					// "gps" is the default when no address was ever chosen. With saved addresses
					// present, the first saved one is pinned as the current address before the
					// pharmacy list opens.
					if (UserSelected.equalsIgnoreCase("gps")) {
						SharedPreferences.Editor editor = app_preference.edit();
						editor.putString("CurrentAddId",
								UserAddressList.get(0).AddressId);
						editor.commit();
					}
					intent = new Intent(HomeScreen.this, ChoosePharmacy.class);
					intent.putExtra("ShowPharmacyList", true);

					// A pending order id is reused when one is set. A blank or null value gets a
					// new UUID instead.
					if (!StringUtils.isBlank(pendingOrderGuid)) {
						intent.putExtra("OrderId", pendingOrderGuid);
					} else {
						intent.putExtra("OrderId", UUID.randomUUID().toString());
					}

					Bundle bndlanimation = ActivityOptions.makeCustomAnimation(
							HomeScreen.this, R.anim.next_swipe2, R.anim.next_swipe1)
							.toBundle();

					startActivity(intent, bndlanimation);
				} else {

					// With no saved address, location permission is requested first and the map
					// screen opens only when it is granted. The map is told it came from the home
					// screen so it can return here.
					pickMediaActivity = new PickMediaActivity() {
						@Override
						public void allPermissionsGranted(Activity mActivity,
														  boolean permissionGranted) {
							if (permissionGranted) {
								Intent intent = new Intent(HomeScreen.this,
										MapsActivity.class);
								intent.putExtra(mActivity.getResources()
										.getString(R.string.previousScreen), mActivity
										.getResources()
										.getString(R.string.homescreen));
								intent.putExtra("ShowPharmacyList", true);
								mActivity.startActivity(intent, ActivityOptions
										.makeCustomAnimation(HomeScreen.this,
												R.anim.next_swipe2,
												R.anim.next_swipe1).toBundle());
							}
						}
					};
					pickMediaActivity.checkPermission(HomeScreen.this, AppConstant.PERMISSIONS_GPS,
							getString(R.string.GPSNeverAskAgain));
				}
			}
		});

		notification_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeScreen.this,
						NotificationActivity.class);
				startActivity(intent);
			}
		});

		cart_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				gotoCart();
			}
		});

		call_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				show_callDialog();
			}
		});

		healthRecordLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					mainActivity.appsFlyerEvents(
							HomeScreen.this,
							getResources()
									.getString(
											R.string.event_upload_health_records_on_addButton));
					Intent intent = new Intent(HomeScreen.this,
							HealthRecordsList.class);


					Bundle bndlanimation = ActivityOptions.makeCustomAnimation(HomeScreen.this,
							R.anim.next_swipe2, R.anim.next_swipe1).toBundle();

					startActivity(intent, bndlanimation);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		pilReminderlayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					mainActivity.appsFlyerEvents(
							HomeScreen.this,
							getResources()
									.getString(
											R.string.event_set_pill_reminders_on_addButton));
					Intent intent = new Intent(HomeScreen.this,
							PillReminderDetailsActivity.class);

					Bundle bndlanimation = ActivityOptions.makeCustomAnimation(HomeScreen.this,
							R.anim.next_swipe2, R.anim.next_swipe1).toBundle();

					startActivity(intent, bndlanimation);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		final Handler handler = new Handler();

		// Advances the banner slider, wrapping to the first image after the last one
		final Runnable Update = new Runnable() {
			public void run() {
				// The position counter is the static field i, not the page index, and it moves one
				// step per tick. With 3 images, i runs 0, 1, 2. When the pager reaches item 2 it
				// jumps to 0 without animation, the animated call to 0 is then a no-op, and i
				// becomes 1. With SliderImageCount at 0 the check never matches and i keeps
				// growing, and ViewPager bounds the requested item itself.
				if (viewPager.getCurrentItem() == SliderImageCount - 1) {
					i = 0;
					viewPager.setCurrentItem(0);
				}
				viewPager.setCurrentItem(i, true);
				i++;
			}
		};

		// The TimerTask runs on the timer's own thread. Posting to the handler, which was made on
		// the main thread in onCreate, moves the page change to the UI thread where ViewPager may
		// be touched. The first tick comes after 100 ms, then one every 5000 ms.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(Update);
			}
		}, 100, 5000);

		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
				// The indicator is redrawn on every scroll-state change (dragging, settling,
				// idle), so it follows both swipes and timer moves.
				setNavigator();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {

			}
		});
		PhoneCallListener phoneListener = new PhoneCallListener();
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager
				.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);


		// The two radio buttons act as a pair by hand: checking one unchecks the other. That fires
		// the other listener with false, which only restyles it. donotUpdate skips the language
		// reload when the check was set from code rather than by the user.
		rb_bahasa.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					rb_bahasa.setBackgroundResource(R.drawable.app_theme_border_sharp_corner);
					rb_bahasa.setTextColor(getResources().getColor(R.color.AppThemeColor));
					rb_english.setBackgroundResource(R.drawable.toggle_widget_background);
					rb_english.setTextColor(getResources().getColor(R.color.white));
					rb_english.setChecked(false);

					// This local dialog shadows the field. It is shown only when the reload really
					// starts, and the task it is passed is responsible for dismissing it.
					ProgressDialog progressDialog = new ProgressDialog(HomeScreen.this);
					if (!donotUpdate) {
						progressDialog = ProgressDialog.show(HomeScreen.this, "", "Updating language..");
						progressDialog.setCancelable(false);
						SharedPreferences.Editor editor = app_preference.edit();
						editor.putBoolean("isLanguageUpdating", true);
						editor.commit();
						isLanguageUpdating = true;
						new UpdateHomeScreenWithLanguage(progressDialog).execute();
					} else {
						donotUpdate = false;
					}


				} else {
					rb_bahasa.setBackgroundResource(R.drawable.toggle_widget_background);
					rb_bahasa.setTextColor(getResources().getColor(R.color.white));
				}
			}
		});

		// Same pairing as the Bahasa toggle. This branch stores isLanguageUpdating in preferences
		// but does not set the field.
		rb_english.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					rb_english.setBackgroundResource(R.drawable.app_theme_border_sharp_corner);
					rb_english.setTextColor(getResources().getColor(R.color.AppThemeColor));
					rb_bahasa.setBackgroundResource(R.drawable.toggle_widget_background);
					rb_bahasa.setTextColor(getResources().getColor(R.color.white));
					rb_bahasa.setChecked(false);

					if (!donotUpdate) {
						SharedPreferences.Editor editor = app_preference.edit();
						editor.putBoolean("isLanguageUpdating", true);
						editor.commit();
						ProgressDialog progressDialog = new ProgressDialog(HomeScreen.this);
						progressDialog = ProgressDialog.show(HomeScreen.this, "", "Updating language..");
						progressDialog.setCancelable(false);
						new UpdateHomeScreenWithLanguage(progressDialog).execute();
					} else {
						donotUpdate = false;
					}

				} else {
					rb_english.setBackgroundResource(R.drawable.toggle_widget_background);
					rb_english.setTextColor(getResources().getColor(R.color.white));
				}
			}
		});
		// Backend data is requested before the stored language is applied to the toggle. Setting
		// the toggle below starts no reload because of donotUpdate.
		new GetDataFromBackend().execute();

		// Only the exact default "Hindi - India" (case-insensitive) selects the Bahasa button. Any
		// other stored value selects English.
		String language = app_preference.getString("language", "Hindi - India");
		if (language != null && !language.equalsIgnoreCase("Hindi - India")) {
			donotUpdate = true;
			rb_english.setChecked(true);
		} else {
			donotUpdate = true;
			rb_bahasa.setChecked(true);
		}
		// Reset regardless of branch. setChecked on a button that is already checked fires no
		// listener, so the flag would otherwise stay true and swallow the user's first real
		// toggle.
		donotUpdate = false;

		try {
			// Runs once after a reinstall or refresh. The help screen is flagged and the stored
			// flag is cleared, so later launches skip this block.
			if (AppReinstall) {
				showHelpScreen = true;
				app_preference = getSharedPreferences(MyPREFERENCES,
						Context.MODE_PRIVATE);
				editor = app_preference.edit();
				editor.putBoolean("AppReinstall", false);
				editor.commit();

				if (!isRunning) {
					MedicineMainActivity.isInternetConnected(this);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		getPosition = intent.getIntExtra("setPosition", 0);
		activityGuid = intent.getStringExtra("ActivityGuid");
		searchedCircles = intent.getStringExtra("searchedCircles");

		// Builds the nine side-menu rows in display order. Only Home starts checked, whatever
		// position the intent asks for.
		List<Menu1> countries = new ArrayList<Menu1>();
		int pos = getPosition;

		for (int i = 0 ; i < 9; i++) {

			Menu1 country = new Menu1();
			if (i == 0) {
				country.name = getResources().getString(R.string.home);
				country.ischecked = true;

			} else if (i == 1) {
				country.name = getResources().getString(R.string.myorders);
				country.ischecked = false;

			} else if (i == 2) {
				country.name = getResources().getString(R.string.myreminders);
				country.ischecked = false;

			} else if (i == 3) {
				country.name = getResources().getString(R.string.healthrecord);
				country.ischecked = false;

			} else if (i == 4) {
				country.name = getResources().getString(R.string.healtharticles);
				country.ischecked = false;

			} else if (i == 5) {
				country.name = getResources().getString(R.string.myaddress);
				country.ischecked = false;

			} else if (i == 6) {
				country.name = getResources().getString(R.string.wish_list_products);
				country.ischecked = false;

			} else if (i == 7) {
				country.name = getResources().getString(R.string.rateUs);
				country.ischecked = false;

			} else if (i == 8) {
				country.name = getResources().getString(R.string.shareUs);
				country.ischecked = false;

			} else if (i == 9) {
				country.name = getResources().getString(R.string.knowMed);
				country.ischecked = false;

			}

			countries.add(country);

		}

		RecyclerView myList = (RecyclerView) findViewById(R.id.list);

		// The list sits inside the sliding menu's scroll container, so its own nested scrolling is
		// turned off.
		myList.setNestedScrollingEnabled(false);
		LinearLayoutManager manager = new LinearLayoutManager(this);
		myList.setLayoutManager(manager);
		LeftMenuAdapter adapter = new LeftMenuAdapter(this, countries, myList);
		myList.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		SetMainProductImage(preferencesActivity.getsliderImages());

		SharedPreferencesActivity.getInstance(this).getIsJoined();

		// Day, English month abbreviation and four-digit year, in the device's current time zone.
		// Month names stay English whatever the device language is.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone(TimeZone.getDefault().getID()));

		Calendar cal = Calendar.getInstance(Locale.ENGLISH);
		String date = simpleDateFormat.format(cal.getTime());
		today_date.setText(date);
		}
	}
