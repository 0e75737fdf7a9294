/*
 * Runs the home screen shown after login. onCreate binds the tiles and the side menu to their
 * screens, starts the banner slider timer and a call-state listener, restores the language toggle
 * without re-triggering it, and starts GetDataFromBackend. Its network callbacks store incremental
 * updates through dbHelper and preferencesActivity and redraw the matching sections. onResume
 * rebuilds each section from those stored rows, refreshes badge and step counts, and may connect a
 * Google Fit client whose callback chains three AsyncTasks over one shared DataReadRequest. Most
 * handlers catch and print exceptions, so one failed section leaves the rest working.
 */
package com.RalriMex;

import Utils.BookMEDSDBHelper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.RalriMex.NewUi.MaterialDesignIconsTextView;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.Utils.FileUtils;
import com.RalriMex.model.AddAdressEntity;
import com.RalriMex.model.BannerNavigationModel;
import com.RalriMex.model.CategoryHomeScreenEntity;
import com.RalriMex.model.CouponCodeEntity;
import com.RalriMex.model.ManufacturersModel;
import com.RalriMex.model.OrderItemEntity;
import com.RalriMex.model.UserActivityEntity;
import com.RalriMex.model.UserKeyDetails;
import com.RalriMex.pedeometer.SharedPreferencesActivity;
import com.RalriMex.slidemenu.SlideSideMenuTransitionLayout;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import java.io.File;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.eazegraph.lib.models.PieModel;

import Operations.GetAllHealthRecordsFromBackend;
import Operations.Registration;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View.OnClickListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;
import com.RalriMex.adapter.LeftMenuAdapter;
import com.RalriMex.firebase.FirebaseVerifyNumber;
import com.RalriMex.model.AddPillReminderEntity;
import com.RalriMex.model.AddressResponse;
import com.RalriMex.model.ArticleResponse;
import com.RalriMex.model.CartItemModel;
import com.RalriMex.model.CategoriesResponseEntity;
import com.RalriMex.model.CreateCalendarEvent;
import com.RalriMex.model.CreateHealthRecordEntity;
import com.RalriMex.model.DiscoverMoreModel;
import com.RalriMex.model.GetAllOrderResponse;
import com.RalriMex.model.LogInEntity;
import com.RalriMex.model.OrderEntity;
import com.RalriMex.model.Sliders;
import com.RalriMex.pedeometer.CircleTransformGlide;
import com.RalriMex.pedeometer.LeaderBoardEntity;
import com.RalriMex.pedeometer.StepCounterModel;
import com.RalriMex.pedeometer.StepJoinGroupActivity;
import com.RalriMex.pedeometer.StepMainActivity;
import com.RalriMex.pedeometer.newSeneor.SensorListenerNew;
import com.RalriMex.pedeometer.Util;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessStatusCodes;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.result.DailyTotalResult;
import com.google.android.gms.fitness.result.DataReadResult;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.rx2androidnetworking.Rx2AndroidNetworking;
import com.squareup.picasso.Picasso;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/************************Home Activity Class*****************************/
/**
 * By implementing SensorEventListener and the GoogleApiClient connection callbacks, this activity
 * receives sensor events and Play services connection results itself. It gets them only while it
 * is registered with those sources.
 *
 * Home screen after login: builds the banner slider, the shortcut cards, the side menu and the
 * language toggle, and routes every tile to its screen. It also registers a call-state listener
 * for the lifetime of this screen.
 *
 * Home screen that builds its banner, brand, product and health-issue sections from the local
 * database through BookMEDSDBHelper.
 *
 * Home activity. onResume publishes the running instance in homeScreen and sets isScreenVisible,
 * and onPause clears the flag, so other code can reach this screen while it is showing.
 *
 * Home screen that handles the Google Fit sign-in result and gallery or camera picks, then sends
 * the chosen image to pharmacy selection or to the map.
 *
 * Home screen that shows today's Google Fit steps, calories and distance, plus a strip of
 * manufacturer brands.
 *
 * Home screen activity. Its content is fetched from the backend, stored through dbHelper, and
 * shown from the stored rows.
 *
 * Activity whose inner tasks share its user details, login type, preferences and database helper.
 * UpdateAppVersion fills these fields when they are still unset.
 */
public class HomeScreen extends AppCompatActivity implements SensorEventListener,GoogleApiClient.ConnectionCallbacks ,GoogleApiClient.OnConnectionFailedListener{
    /******************************************************************/
    //Member variables
    public static HomeScreen homeScreen;
    /**
     * Assigned by openBottomSheet each time a rating sheet is shown. Because it is static, it
     * holds the most recent sheet across every instance of this screen, not one sheet per
     * instance.
     */
    public static BottomSheet3DialogFragment bottomSheetDialogFragment;
    /**
     * Written only through the static setMenu method. Being static, it outlives any single
     * instance of the screen and keeps the last menu passed in.
     */
    static Menu getmenu;
    /**
     * Static, so one counter is shared by every instance rather than kept per screen.
     * The loop counters below are locals that shadow this static field.
     * Loop counters in the response handlers declare their own i, so this static field is not
     * touched there.
     */
    static int i;

    /**
     * Several click handlers declare local Bundles with this same name for their transition
     * animations, and those locals shadow this field inside their bodies.
     */
    String bndlanimation = null;
    Menu menuforbox = null;
    /**
     * Read in onCreate from the "setPosition" extra, defaulting to 0 when the launching Intent
     * does not carry it, and then copied into a local before the side-menu rows are built.
     */
    int getPosition = 0;


    /**
     * Counts how many times displayView received position 1; that case changes nothing else on the
     * screen.
     */
    int isMyhome = 0;
    String profilePicture = null;
    /**
     * Refreshed on each onResume from the GPS provider state. A false value there leads to the
     * enable-GPS dialog unless isGPSDenied is already set.
     */
    boolean isGPSEnabled = false;
    boolean isLive = false;
    /**
     * Set when the user answers No in the enable-GPS dialog. While it stays true, onResume skips
     * that dialog on later resumes of this instance.
     */
    boolean isGPSDenied = false;
    /**
     * Holds whichever of the logout dialog and the call dialog was created last. The button
     * handlers of both dialogs dismiss through this field, so they act on the most recently built
     * dialog.
     */
    AlertDialog alert11 = null;
    public static boolean isScreenVisible;
    boolean isGallery = false;
    boolean isCamera = false;
    /**
     * Local file path of the image picked in the gallery or taken with the camera, filled in
     * onActivityResult. Once it is non-null there, that method routes the image to pharmacy
     * selection or to the map.
     */
    String imagePath = null;
    String currentLocationName = null;
    byte[] imageInByte = null;
    Boolean isSDPresent = false;
    File directory = null;
    //Common Variables
    SharedPreferences app_preference = null;
    /**
     * Logged-in user read from the local database in onCreate and again on every onResume. Nearly
     * every request body below carries its user id, and onResume sends the user to the login
     * screen when that id is null.
     */
    UserKeyDetails userKeyDetails = null;
    /**
     * Taken from the "ActivityGuid" extra in onCreate and overwritten by openBottomSheet with the
     * order id shown in the rating sheet.
     */
    String activityGuid = null;
    Intent intent;
    /**
     * Google Fit client rebuilt by each getGoofleFitData call, which stops auto-management of the
     * previous client and disconnects it first. The fetch methods and the three AsyncTasks read
     * whichever client the field holds when they run.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Drives the banner slider every five seconds. onDestroy cancels it so no further Update
     * runnables are posted for a destroyed screen.
     */
    private Timer sliderTimer;
    /**
     * Registered for call-state changes in onCreate and unregistered with LISTEN_NONE in
     * onDestroy; the null check there covers a create that never reached the registration.
     */
    private PhoneCallListener phoneListener;
    /**
     * Copied from the "searchedCircles" extra in onCreate; null when the launching Intent has no
     * such extra.
     */
    String searchedCircles = null;
    /**
     * Order id of the pending cart, refreshed by setcartCount. The pharmacy card passes it as the
     * OrderId extra so the new flow continues that order; when it is blank, a fresh random UUID is
     * sent instead.
     */
    String pendingOrderGuid = null;
    /**
     * Starts at 1 and is incremented before each write in saveAddressToLacaldb, so the first value
     * stored under the "addUpdateCount" preference is 2, the next 3, and so on.
     */
    int updatecount = 1;
    /**
     * Shows one dot glyph per banner. setNavigator rebuilds its text whenever the slider position
     * or the banner count changes.
     */
    MaterialDesignIconsTextView activity_wizard_media_possition;
    SharedPreferencesActivity preferencesActivity;
    TextView txtNotificationCount;
    TextView txtViewCount;
    private TextView txtViewWishlistCount;
    Toolbar toolbar;
    /**
     * Set true by GetAllDataAsync before it fetches health records; onCreate's reinstall branch
     * reads it before calling the connectivity check.
     */
    boolean isRunning = false;
    /**
     * Shared progress dialog. The loaders set its message, GetDataFromBackend.onPostExecute
     * replaces it with a new dialog, and loadDiscounts and the article callbacks dismiss whichever
     * dialog the field holds at the moment they run.
     */
    ProgressDialog progressDialog;
    /**
     * Set true when the Bahasa button starts a language update. The matching "isLanguageUpdating"
     * preference is cleared by UpdateHomeScreenWithLanguage once the restart has been triggered.
     */
    boolean isLanguageUpdating = false;
    //pickMediaActivity
    private PickMediaActivity pickMediaActivity;
    String imgOrient;

    /**
     * Uri returned by the gallery picker; its file path is resolved through getRealPathFromURI,
     * with FileUtils or plain string handling as fallbacks.
     */
    Uri selectedImageUri;
    /**
     * Uri of the camera output, read back from the "currentImageUri" preference after the camera
     * returns. onSaveInstanceState saves its path so a recreated screen still knows where the
     * photo is.
     */
    Uri currentImageUri;
    /**
     * Request code used by requestPhonStatePermission. onRequestPermissionsResult matches on this
     * value to place the support call once the phone-state permission is granted.
     */
    public static final int PERMISSIONS_PHONESTATE_REQUEST_CODE = 5 ;
    // Phone state and call permissions
    public static String[] PERMISSIONS_PHONESTATE = {
            android.Manifest.permission.READ_PHONE_STATE,
            android.Manifest.permission.CALL_PHONE,
    };
    /**
     * Built afresh in each onLocationChanged with the default locale, so the stored place names
     * follow the device language.
     */
    Geocoder geocoder;
    List<Address> addresses;
    /**
     * Parsed in onCreate from the "Latitude" and "Longitude" preference strings; both stay 0.0
     * when the stored value is missing or empty. onLocationChanged declares locals with the same
     * names and leaves these fields unchanged.
     */
    double latitude;
    double longitude;
    /**
     * Static flag set true on the first create after a reinstall or after launch with the Refresh
     * extra. It is public, so other screens can read it.
     */
    public static boolean showHelpScreen = false;

    ViewPager viewPager;
    /**
     * Step summary views: today's count, the date label and the average. setStepData and the
     * step-service callbacks write into them.
     */
    RobotoTextView avrg_count, today_date, viewAll_categories, today_steps;
    CardView card_choose_pharmacy, card_promo_codes, card_health_locators,card_buy_product,card_buy_prescription,card_stepfullLayout;
    RelativeLayout manfacture_view_all,card_searchLayout,askPharmacistLayout,view_all_best_offers,call_layout,chat_layout,top_selling_view_all,discover_more_view_all,relative_layout,topView;
    RelativeLayout logoutLayout,orderLayout,healthRecordLayout,txt_helath_issuesLayout,txt_categoryLayout,stepLayout_top,menu_layout,toolbar_titleLAyout,notification_layout,wish_list_layout;
    RelativeLayout cart_layout;
    CardView step_cardView;
    LinearLayout brand_to_shop_layout,discover_more_layout,best_offers_layout, most_wanted_brands_layout;
    LinearLayout brand_to_shop_linear,discover_more_linear, most_wanted_brands_linear,best_offers_linear, homeCategoryLayout,badgeCotainer,home_health_issue_Layout;
    TextView badge;
    LinearLayout pilReminderlayout;
    TextView tv_recordStep;
    Switch toggleLanguageSwitch;
    /**
     * Language toggle buttons, looked up inside setLeftMenu. onCreate attaches their listeners
     * only after that call, which is why setLeftMenu has to run first.
     */
    RadioButton rb_english, rb_bahasa;
    private TextView step_count_today;
    ImageView imageView_step;
    Activity act;
    Gson gson;
    private TextView today_date_step;
    //Shared Preferences
    public static final String MyPREFERENCES = null ;
    /**
     * Shared default-locale number formatter. The Fit connection callback declares a local
     * SimpleDateFormat with the same name, which shadows this field inside that callback.
     */
    public static final NumberFormat formatter  = NumberFormat.getInstance(Locale.getDefault());
    ImageView image_camera,image_attachment;
    ImageView chatImageToolbar;
    /**
     * Request code for the Google Fit OAuth resolution. onActivityResult handles this code in its
     * own branch and reconnects the client on RESULT_OK.
     */
    private static final int REQUEST_OAUTH = 1;

    private static final String AUTH_PENDING = "auth_state_pending";
    /**
     * True from the moment an OAuth resolution is launched under REQUEST_OAUTH until
     * onActivityResult receives that code, so a second connection failure in between does not
     * launch another resolution on top of the first.
     */
    private boolean authInProgress = false;
    //Medicine Main Activity
    MedicineMainActivity mainActivity;
    /**
     * setAlermReminder appends one health-wall activity entry for each reminder it processes that
     * has not been removed from the wall.
     */
    ArrayList<UserActivityEntity> finalList = new ArrayList<UserActivityEntity>();
    ArrayList<CategoryHomeScreenEntity> HealthIssuesHomeScreenEntities = new ArrayList<CategoryHomeScreenEntity>();
    ArrayList<CategoryHomeScreenEntity> CategoriesHomeScreenEntities = new ArrayList<CategoryHomeScreenEntity>();
    ArrayList<ManufacturersModel> manufacturersModels = new ArrayList<ManufacturersModel>();
    ArrayList<OrderItemEntity> top_selling_products = new ArrayList<OrderItemEntity>();
    ArrayList<OrderItemEntity> newly_added_products = new ArrayList<OrderItemEntity>();
    /**
     * Filled by loadDiscounts with the stored discounts whose CouponCode is blank; the best-offer
     * strip built in that callback is drawn from this list.
     */
    private ArrayList<CouponCodeEntity> CouponList = new ArrayList<CouponCodeEntity>();
    /**
     * Receives the result of each Recording API subscription made when the Fit client connects;
     * initCallbacks is the method that assigns it.
     */
    private ResultCallback<com.google.android.gms.common.api.Status> mSubscribeResultCallback;
    private TextView today_step_km,today_step_minutes,today_step_calories;
    /**
     * Pie slices built in onCreate from fixed values, 4000 for the current slice and 6000 for the
     * goal; together they sum to 10000, giving the current slice 40 percent of the pie.
     */
    private PieModel sliceGoal, sliceCurrent;

    String EscalateString;
    /**
     * Base URL for the step-service tasks, chosen in onCreate: the production step link when
     * TEST_API equals the production API address, ignoring case, otherwise the test step link.
     */
    String Steplink;
    String escalate;
    /**
     * Login provider read from the "LoginType" preference, "email" when unset. checkAppVersion
     * reloads it, and the value "facebook" turns on extra profile handling and the
     * AdditionalDetails request.
     */
    String loginType;
    /**
     * Restored in onCreate from the "currentImagePath" saved-state key. After a camera result it
     * takes priority over the path of currentImageUri.
     */
    String mCurrentPhotoPath;
    private ArrayList<AddAdressEntity> UserAddressList;
    /**
     * Banner list replaced by each loadBanners reply and saved to preferences, which onCreate
     * reads back so banners appear before the network answers.
     */
    private ArrayList<BannerNavigationModel> sliders;
    Bitmap bitmap;
    LatLng coordinate;
    /**
     * Database helper used by every section. onResume replaces it with a new helper,
     * GetAllDataAsync replaces it once per health record, and JoinGroup and getUserData close it
     * after writing step data.
     */
    private BookMEDSDBHelper dbHelper;
    SuperDialog dialog;
    /**
     * Obtained in onResume only to test whether the GPS provider is enabled.
     */
    LocationManager locationManager;
    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    /*To Handle SlideMenu started*/
    private SlideSideMenuTransitionLayout mSlideSideMenu;
    /*To Handle SlideMenu Ended*/
    private SimpleDateFormat originalFormat;
    /**
     * Read request covering one day of Fit data, built by fetchUserGoogleFitData and read by all
     * three fetch AsyncTasks, so those tasks must start after it has been set.
     */
    private DataReadRequest readRequest;
    /**
     * Number of banners that have an image URL, set by SetMainProductImage. The slider runnable
     * wraps after index SliderImageCount - 1, and setNavigator draws this many dots.
     */
    int SliderImageCount = 0;
    boolean isLeftDrawer = false;
    boolean showHealthWall = false;
    boolean isMenuClicked = false;
    /**
     * True when the "AppReinstall" preference is set or the Intent carries Refresh=true. onCreate
     * then sets showHelpScreen and resets the preference so later creates skip that branch.
     */
    boolean AppReinstall = false;
    int tabPosition = 0;
    /**
     * Set just before the code checks a language button itself, so that button's listener only
     * restyles instead of starting a language update; the listener resets it to false when it sees
     * it.
     */
    boolean donotUpdate = false;

	/**
	 * Logs call-state changes. isPhoneCalling remembers that a call went off-hook, so only the
	 * idle state that follows a call logs the restart message and clears the flag.
	 */
	private class PhoneCallListener extends PhoneStateListener {
		private boolean isPhoneCalling = false;
		String LOG_TAG = "LOGGING 123";

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			if (TelephonyManager.CALL_STATE_RINGING == state) {
				Log.i(LOG_TAG, "RINGING, number: " + incomingNumber);
			}
			// Off-hook means a call is active, whether dialled or answered; this sets the flag
			// that the idle branch below checks.
			if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
				Log.i(LOG_TAG, "OFFHOOK");
				isPhoneCalling = true;
			}
			if (state == TelephonyManager.CALL_STATE_IDLE) {
				Log.i(LOG_TAG, "IDLE");
				// An idle state without a prior off-hook leaves the flag false, so only the plain
				// IDLE line is logged.
				if (isPhoneCalling) {
					Log.i(LOG_TAG, "restart app");
					isPhoneCalling = false;
				}
			}
		}
	}

	/**
	 * One side-menu row: its label and whether it is marked as the current screen. The list of
	 * rows is handed to LeftMenuAdapter in onCreate.
	 */
	public static class Menu1 {
		public boolean ischecked;
		public String name;
	}

	/**
	 * Binds every view, reads the launch extras and stored preferences, wires each tile to its
	 * screen, starts the slider timer and the call-state listener, then starts GetDataFromBackend
	 * and restores the language toggle. The section contents are drawn later by onResume from the
	 * database; only the cached banners and today's date are shown directly here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before any findViewById call below, or every lookup returns null.
		setContentView(R.layout.home_screen_new);
		mainActivity = new MedicineMainActivity();
		mainActivity.appsFlyerEvents(this, "HomeScreen");
		progressDialog = new ProgressDialog(this);
		// The user record read here is needed by setLeftMenu and by the request bodies
		// GetDataFromBackend builds.
		userKeyDetails = mainActivity.getTokenFromDb(HomeScreen.this);
		dbHelper = new BookMEDSDBHelper(this);
		gson = new Gson();
		chatImageToolbar = findViewById(R.id.showVendorChat);

		// Opened in private mode; several methods below reopen the same name and so work on this
		// same preference data.
		app_preference = getSharedPreferences(MyPREFERENCES,
				Context.MODE_PRIVATE);
		preferencesActivity = SharedPreferencesActivity.getInstance(this);
		sliders = new ArrayList<BannerNavigationModel>();
		// Only a positive connectivity check writes the flag; a failed check leaves whatever value
		// was stored earlier.
		if (MedicineMainActivity.isInternetConnected(getApplicationContext()))
			preferencesActivity.setInternet(true);
		// Parses the "yyyy-MM-dd" date string the Fit connection callback formats for today; the
		// English locale keeps the parse independent of the device language.
		originalFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		menu_layout = findViewById(R.id.menu_layout);
		topView = findViewById(R.id.topView);
		chat_layout = findViewById(R.id.chat_layout);

		today_date_step = findViewById(R.id.today_date_step);
		step_cardView = findViewById(R.id.step_cardView);

		today_step_calories = findViewById(R.id.today_step_calories);
		today_step_minutes = findViewById(R.id.today_step_minutes);
		today_step_km = findViewById(R.id.today_step_km);
		step_count_today = findViewById(R.id.step_count_today);
		best_offers_linear = findViewById(R.id.best_offers_linear);
		imageView_step = findViewById(R.id.imageView_step);
		best_offers_layout = findViewById(R.id.best_offers_layout);
		wish_list_layout = findViewById(R.id.wish_list_layout);
		txtViewWishlistCount = findViewById(R.id.txtViewWishlistCount);
		discover_more_linear = findViewById(R.id.discover_more_linear);
		discover_more_layout = findViewById(R.id.discover_more_layout);
		brand_to_shop_linear = findViewById(R.id.brand_to_shop_linear);
		brand_to_shop_layout = findViewById(R.id.brand_to_shop_layout);
		viewAll_categories = findViewById(R.id.viewAll_categories);
		home_health_issue_Layout = findViewById(R.id.home_health_issuesLayout);
		homeCategoryLayout = findViewById(R.id.homeCategoryLayout);
		most_wanted_brands_linear = findViewById(R.id.most_wanted_brands_linear);
		most_wanted_brands_layout = findViewById(R.id.most_wanted_brands_layout);
		top_selling_view_all = findViewById(R.id.top_selling_view_all);
		discover_more_view_all = findViewById(R.id.discover_more_view_all);
		view_all_best_offers = findViewById(R.id.view_all_best_offers);
		logoutLayout = findViewById(R.id.logoutLayout);

		mSlideSideMenu = findViewById(R.id.slide_side_menu);

		// Chooses the step-service base URL by comparing TEST_API with the production API address,
		// ignoring case; any other value selects the test step link used by JoinGroup and the
		// other step tasks.
		if (MedicineMainActivity.TEST_API
				.equalsIgnoreCase("http://api-prod.example/api/")) {
			Steplink = MedicineMainActivity.StepAppLinkProd;
		} else {
			Steplink = MedicineMainActivity.StepAppLinkTest;
		}

		 dialog = new SuperDialog();

		// The pop-up banner request is started only when the preference reports that the home ad
		// was already shown.
		if (preferencesActivity.gethomeAddAlreadyshown()) {
			new GetPopUpImageUrl().execute();
		}

		toolbar_titleLAyout = findViewById(R.id.toolbar_titleLAyout);
		mTitle = mDrawerTitle = getTitle();
		stepLayout_top = findViewById(R.id.stepLayout_top);
		askPharmacistLayout = findViewById(R.id.askPharmacistLayout);
		image_attachment = findViewById(R.id.image_attachment);
		image_camera = findViewById(R.id.image_camera);
		healthRecordLayout = findViewById(R.id.healthRecordLayout);
		pilReminderlayout = findViewById(R.id.pilReminderlayout);
		orderLayout = findViewById(R.id.menu_orderlayout);
		card_searchLayout = findViewById(R.id.card_searchLayout);
		card_buy_product = findViewById(R.id.card_buy_product);
		card_buy_prescription = findViewById(R.id.card_buy_prescription);
		card_promo_codes = findViewById(R.id.card_promo_codes);
		card_health_locators = findViewById(R.id.card_health_locators);
		tv_recordStep = findViewById(R.id.tv_recordStep);
		card_stepfullLayout = findViewById(R.id.card_stepfullLayout);

		txtNotificationCount = findViewById(R.id.txtNotificationCount);
		txt_helath_issuesLayout = findViewById(R.id.txt_helath_issuesLayout);
		txt_categoryLayout = findViewById(R.id.txt_categoryLayout);

		txtViewCount = findViewById(R.id.txtViewCount);
		call_layout = findViewById(R.id.call_layout);
		cart_layout = findViewById(R.id.cart_layout);
		notification_layout = findViewById(R.id.notification_layout);
		activity_wizard_media_possition = findViewById(R.id.activity_wizard_media_possition);
		viewPager = findViewById(R.id.viewPager_home_image);
		badgeCotainer = findViewById(R.id.badgeCotainer);
		today_steps = findViewById(R.id.steps);
		today_date = findViewById(R.id.today_date);
		avrg_count = findViewById(R.id.avrg_count);
		card_choose_pharmacy = findViewById(R.id.card_choose_pharmacy);

		manfacture_view_all = findViewById(R.id.manfacture_view_all);

		badge = findViewById(R.id.badge);
		app_preference.edit();
		// LoginType defaults to "email" when unset; setLeftMenu, the version check and several
		// request bodies read this value.
		loginType = app_preference.getString("LoginType", "email");
		currentLocationName = app_preference
				.getString("LocalName", null);

		AppReinstall = app_preference.getBoolean("AppReinstall", false);

		// Clears the stored prescription options each time the screen is created, so a new
		// prescription flow starts with no instruction, no bill request and no upload-later flag.
		// commit writes synchronously, so the values are in place before any tile can be tapped.
		SharedPreferences userCookie = getSharedPreferences("PrescriptionDetails", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userCookie.edit();
		editor.putString("OrderInstruction", "");
		editor.putBoolean("BillRequired", false);
		editor.putBoolean("UploadLater", false);
		editor.commit();

		// The wishlist icon opens the saved-products screen; a launch failure is printed rather
		// than stopping the screen.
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

		// Loaded once here; the pharmacy card and the image result reload the list before using
		// it, so addresses added later on other screens are seen.
		UserAddressList = mainActivity.getAllAddress(HomeScreen.this);

		// The step card opens the detailed step view; any exception while starting it is printed
		// and ignored.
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
				// toggle opens the side menu when it is closed and closes it when open; the back
				// key also closes it through onBackPressed.
				mSlideSideMenu.toggle();
			}
		});

		// Logout logs an analytics event, then asks for confirmation in showLogOutPopUp before
		// anything is cleared.
		logoutLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					mainActivity.appsFlyerEvents(HomeScreen.this,getResources().getString(R.string.event_menu_logout));
					showLogOutPopUp();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// The profile header opens the profile screen with isMenuClick set, sliding in with the
		// shared transition animations.
		topView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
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
				// The From extra tells the list screen which product set to show; here it asks for
				// the top-selling products.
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

		// Integer.valueOf("4000") parses to 4000 for the current slice; the goal slice below uses
		// 6000.
		sliceCurrent = new PieModel("", Integer.valueOf("4000"), Color.parseColor("#eb3c34"));
		sliceGoal = new PieModel("", (6000), Color.parseColor("#cccccc"));


		// Reads the launch extras; each missing extra falls back to its given default, or to null
		// for the strings.
		intent = getIntent();

		showHealthWall = intent.getBooleanExtra("showHealthWall", false);
		isMenuClicked = intent.getBooleanExtra("isMenuClick", false);
		tabPosition = intent.getIntExtra("TabPosition", 0);
		escalate = intent.getStringExtra("Escalate");

		EscalateString = intent.getStringExtra("EscalateString");

		intent.getBooleanExtra("DeleteNotification", false);

		// A Refresh extra behaves like a reinstall, so the help-screen branch further down runs
		// for this create.
		if (intent.getBooleanExtra("Refresh", false)) {
			AppReinstall = true;
		}

		String latitude1 = app_preference.getString("Latitude", null);

		// Only a non-null, non-empty string is parsed; otherwise the field keeps its default of
		// 0.0.
		if (latitude1 != null && !latitude1.equalsIgnoreCase("")) {
			latitude = Double.valueOf(latitude1);
		}
		String longtitude = app_preference.getString("Longitude", null);

		if (longtitude != null && !longtitude.equalsIgnoreCase("")) {
			longitude = Double.valueOf(longtitude);
		}

		// Only a recreated screen has saved state; the key matches the one onSaveInstanceState
		// writes from the camera URI.
		if (savedInstanceState != null) {
			mCurrentPhotoPath = savedInstanceState.getString("currentImagePath");
		}


		// Must run before the language listeners below, since it assigns rb_bahasa and rb_english;
		// without it those setOnCheckedChangeListener calls would throw NullPointerException.
		setLeftMenu();


		// Each tap creates a PickMediaActivity whose allPermissionsGranted opens the gallery only
		// when the permissions are granted. onRequestPermissionsResult forwards results to the
		// newest helper, and the picked image returns through onActivityResult with
		// SELECT_FILE_GALLERY.
		image_attachment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mainActivity.appsFlyerEvents(HomeScreen.this,
						"upload_prescription");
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

		// Same permission path as the gallery button, but it opens the camera; the photo comes
		// back in onActivityResult under SELECT_FILE_CAMERA.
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
			public void onClick(View v) {
				GotoFitness();
			}
		});

		chat_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reassigns the shared intent field rather than a local, so after this tap the
				// field no longer holds the launch Intent.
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
				// Buying a product starts in the search tabs: by product, category, manufacturer
				// or health issue.
				Intent intent = new Intent(HomeScreen.this, FlipTabLayoutActivity.class);
				// fromHomeScreen tells the tab screen it was opened from here.
				intent.putExtra("fromHomeScreen", true);
				startActivity(intent, ActivityOptions.makeCustomAnimation(HomeScreen.this,
						R.anim.next_swipe2, R.anim.next_swipe1).toBundle());
			}
		});


		// The prescription upload screen opens without a custom transition, unlike several other
		// tiles.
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


		// The stored flag decides the destination: once health locators have been chosen, the
		// locator screen opens directly; otherwise the selection screen opens first.
		card_health_locators.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(preferencesActivity.getHealthLocatorsTrue()){
					Intent intent = new Intent(getApplicationContext(), HealthLocatorActivity.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent(getApplicationContext(), SelectHealthLocatorsActivity.class);
					startActivity(intent);
				}

			}
		});

		// Delegates to stepLayout_top, so both views open the step screens through GotoFitness.
		card_stepfullLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				stepLayout_top.performClick();
			}
		});

		txt_helath_issuesLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v1) {

				Intent intent = new Intent(HomeScreen.this,
						HealthIssuesActivity.class);
				// Every tap sends a new random OrderId, so each health-issue visit starts its own
				// order.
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

		// With saved addresses, the pharmacy list opens at once; with none, the user must first
		// grant the GPS permissions and then pick a place on the map.
		card_choose_pharmacy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reloaded on every tap so an address added on another screen counts here.
				UserAddressList = mainActivity.getAllAddress(HomeScreen.this);
				if (UserAddressList.size() > 0) {
					String UserSelected = app_preference.getString("CurrentAddId",
							"gps");
					// The default "gps" means no address has been chosen yet, so the first saved
					// address becomes the current one before the pharmacy screen reads it.
					if (UserSelected.equalsIgnoreCase("gps")) {
						SharedPreferences.Editor editor = app_preference.edit();
						editor.putString("CurrentAddId",
								UserAddressList.get(0).AddressId);
						editor.commit();
					}
					intent = new Intent(HomeScreen.this, ChoosePharmacy.class);
					intent.putExtra("ShowPharmacyList", true);

					// Continues the pending cart order when one exists: after setcartCount has
					// stored a guid, that same guid becomes the OrderId instead of a new UUID.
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

					// No saved address: MapsActivity opens only after checkPermission reports the
					// GPS permissions granted, with the previousScreen extra naming this screen as
					// the caller.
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

		// The notification, cart and call icons each open their screen or dialog; the toolbar menu
		// offers the same three targets through onOptionsItemSelected.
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
			public void onClick(View v) {

				gotoCart();
			}
		});

		call_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				show_callDialog();
			}
		});

		// Health records and pill reminders each log an analytics event before opening, and any
		// failure while starting them is printed.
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

		// Created on the main thread here, so the runnables it posts run on the main thread even
		// though the Timer fires on its own background thread.
		final Handler handler = new Handler();

		// Advances the banner slider, wrapping to the first image after the last one
		final Runnable Update = new Runnable() {
			public void run() {
				// Advances through the static counter i. With three banners, ticks show items 0, 1
				// and 2; on the tick when item 2 is current, i is reset, the pager jumps to 0,
				// then setCurrentItem(0, true) runs and i becomes 1, so the next tick shows item
				// 1.
				if (viewPager.getCurrentItem() == SliderImageCount - 1) {
					i = 0;
					viewPager.setCurrentItem(0);
				}
				viewPager.setCurrentItem(i, true);
				i++;
			}
		};

		// First tick after 100 ms, then one every 5000 ms; each tick only posts Update to the
		// main-thread handler.
		sliderTimer = new Timer();
		sliderTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(Update);
			}
		}, 100, 5000);

		// Redraws the dots whenever the scroll state changes, which covers both user swipes and
		// timer-driven moves.
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				setNavigator();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {

			}
		});
		// The listener stays registered for the lifetime of the screen; onDestroy removes it again
		// with LISTEN_NONE.
		phoneListener = new PhoneCallListener();
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager
				.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);


		// Checking one language button restyles both buttons and unchecks the other, which runs
		// the other listener's unchecked branch. When donotUpdate is false, a non-cancelable
		// progress dialog shows while UpdateHomeScreenWithLanguage saves the choice and restarts
		// the screen.
		rb_bahasa.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					rb_bahasa.setBackgroundResource(R.drawable.app_theme_border_sharp_corner);
					rb_bahasa.setTextColor(getResources().getColor(R.color.AppThemeColor));
					rb_english.setBackgroundResource(R.drawable.toggle_widget_background);
					rb_english.setTextColor(getResources().getColor(R.color.white));
					// This fires the English listener with isChecked false, which only restyles
					// that button and starts nothing.
					rb_english.setChecked(false);

					ProgressDialog progressDialog = new ProgressDialog(HomeScreen.this);
					if (!donotUpdate) {
						progressDialog = ProgressDialog.show(HomeScreen.this, "", "Updating language..");
						progressDialog.setCancelable(false);
						SharedPreferences.Editor editor = app_preference.edit();
						// The preference lets other code see that a language switch is in progress
						// until UpdateHomeScreenWithLanguage clears it.
						editor.putBoolean("isLanguageUpdating", true);
						editor.commit();
						isLanguageUpdating = true;
						new UpdateHomeScreenWithLanguage(progressDialog).execute();
					} else {
						// The check came from code, so the flag is consumed here and the next user
						// tap updates normally.
						donotUpdate = false;
					}


				} else {
					rb_bahasa.setBackgroundResource(R.drawable.toggle_widget_background);
					rb_bahasa.setTextColor(getResources().getColor(R.color.white));
				}
			}
		});

		// Mirror of the Bahasa listener for English; it writes the same "isLanguageUpdating"
		// preference but leaves the isLanguageUpdating field unchanged.
		rb_english.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					rb_english.setBackgroundResource(R.drawable.app_theme_border_sharp_corner);
					rb_english.setTextColor(getResources().getColor(R.color.AppThemeColor));
					rb_bahasa.setBackgroundResource(R.drawable.toggle_widget_background);
					rb_bahasa.setTextColor(getResources().getColor(R.color.white));
					rb_bahasa.setChecked(false);

					if (!donotUpdate) {
						SharedPreferences.Editor editor = app_preference.edit();
						editor.putBoolean("isLanguageUpdating", true);
						editor.commit();
						ProgressDialog progressDialog = ProgressDialog.show(HomeScreen.this, "", "Updating language..");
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
		// Starts the network sync before the toggle is restored; the requests it starts deliver
		// their results on the main thread later.
		new GetDataFromBackend().execute();

		// Restores the saved language without a network round trip: the stored value "Hindi -
		// India", or no stored value, checks Bahasa; anything else checks English. donotUpdate is
		// raised first so the listener only restyles.
		String language = app_preference.getString("language", "Hindi - India");
		if (language != null && !language.equalsIgnoreCase("Hindi - India")) {
			donotUpdate = true;
			rb_english.setChecked(true);
		} else {
			donotUpdate = true;
			rb_bahasa.setChecked(true);
		}
		// Cleared again because setChecked on a button that is already checked fires no listener;
		// without this line the flag would stay true and swallow the user's next toggle.
		donotUpdate = false;

		try {
			// Runs once after a reinstall or refresh: the preference is reset below so later
			// creates skip this branch.
			if (AppReinstall) {
				showHelpScreen = true;
				app_preference = getSharedPreferences(MyPREFERENCES,
						Context.MODE_PRIVATE);
				// Reuses the editor variable declared for the prescription preferences, now
				// pointing at app_preference instead.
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

		// Builds nine menu rows in loop order, with only the Home row marked as checked; the index
		// i picks each row's label resource.
		List<Menu1> menuItems = new ArrayList<Menu1>();
		int pos = getPosition;

		for (int i = 0 ; i < 9; i++) {

			Menu1 menuItem = new Menu1();
			if (i == 0) {
				menuItem.name = getResources().getString(R.string.home);
				menuItem.ischecked = true;

			} else if (i == 1) {
				menuItem.name = getResources().getString(R.string.myorders);
				menuItem.ischecked = false;

			} else if (i == 2) {
				menuItem.name = getResources().getString(R.string.myreminders);
				menuItem.ischecked = false;

			} else if (i == 3) {
				menuItem.name = getResources().getString(R.string.healthrecord);
				menuItem.ischecked = false;

			} else if (i == 4) {
				menuItem.name = getResources().getString(R.string.healtharticles);
				menuItem.ischecked = false;

			} else if (i == 5) {
				menuItem.name = getResources().getString(R.string.myaddress);
				menuItem.ischecked = false;

			} else if (i == 6) {
				menuItem.name = getResources().getString(R.string.wish_list_products);
				menuItem.ischecked = false;

			} else if (i == 7) {
				menuItem.name = getResources().getString(R.string.rateUs);
				menuItem.ischecked = false;

			} else if (i == 8) {
				menuItem.name = getResources().getString(R.string.shareUs);
				menuItem.ischecked = false;

			} else if (i == 9) {
				menuItem.name = getResources().getString(R.string.knowMed);
				menuItem.ischecked = false;

			}

			menuItems.add(menuItem);

		}

		RecyclerView myList = findViewById(R.id.list);

		myList.setNestedScrollingEnabled(false);
		LinearLayoutManager manager = new LinearLayoutManager(this);
		myList.setLayoutManager(manager);
		LeftMenuAdapter adapter = new LeftMenuAdapter(this, menuItems, myList);
		myList.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		// Shows the banners cached by the last loadBanners reply right away, so the slider is
		// filled before the network answers.
		SetMainProductImage(preferencesActivity.getsliderImages());

		// A joined user's steps are counted in the background from here on.
		if (SharedPreferencesActivity.getInstance(this).getIsJoined() && !isMyServiceRunning(SensorListenerNew.class))
			startService(new Intent(this, SensorListenerNew.class));

		// Formats today as dd-MMM-yyyy with English month names in the device's default time zone.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone(TimeZone.getDefault().getID()));

		Calendar cal = Calendar.getInstance(Locale.ENGLISH);
		String date = simpleDateFormat.format(cal.getTime());
		today_date.setText(date);
		}

    /**
     * Draws the best-offer strip from the discounts stored locally. Only entries with a blank
     * CouponCode become banners, and the section is hidden when none remain.
     */
    private void bannerImagesetup() {
        try {
            // removeAllViews first, so calling this on every resume replaces the strip instead of
            // appending a second copy.
            best_offers_linear.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<CouponCodeEntity> allDiscounts = dbHelper.getCouponDiscounts(true);
        ArrayList<CouponCodeEntity> finalDiscounts = new ArrayList<>();
        // Discounts that carry a coupon code are left out; for example, of three stored discounts
        // where one has a code, two banners are drawn.
        for (int i = 0; i < allDiscounts.size(); i++) {
            if (StringUtils.isBlank(allDiscounts.get(i).CouponCode))
                finalDiscounts.add(allDiscounts.get(i));
        }

        for (int i = 0; i < finalDiscounts.size(); i++) {
            CouponCodeEntity couponCodeEntity = finalDiscounts.get(i);
            LayoutInflater layoutInflater = LayoutInflater.from(getApplicationContext());
            View child = layoutInflater.inflate(R.layout.best_offer_in_layout, null);
            ImageView banner_image = child.findViewById(R.id.banner_image);
            // A discount without a picture gets the bundled placeholder banner.
            if (!StringUtils.isBlank(couponCodeEntity.PictureUrl))
                Picasso.with(getApplicationContext()).load(couponCodeEntity.PictureUrl).into(banner_image);
            else
                banner_image.setImageResource(R.drawable.baby_banner);
            banner_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent(getApplicationContext(), DiscountProductsActivity.class);
                        // The type id and discount id travel as strings built by concatenation,
                        // and the name as it is, to the discount's product list.
                        intent.putExtra("discountTypeId", "" + couponCodeEntity.DiscountTypeId);
                        intent.putExtra("discountId", "" + couponCodeEntity.Id);
                        intent.putExtra("DiscountName", couponCodeEntity.Name);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            best_offers_linear.addView(child);
            best_offers_layout.setVisibility(View.VISIBLE);

        }
        // An empty list hides the whole section; otherwise the loop has already made it visible.
        if (finalDiscounts.size() > 0) {
        } else
            best_offers_layout.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the brand strip from the manufacturers stored for the home screen. Each logo opens
     * that manufacturer's products by name and id, and the section hides when the list is empty.
     */
    private void manufacturererData() {
        brand_to_shop_linear.removeAllViews();
        manufacturersModels = dbHelper.getManufacturesHomeScreen(true);
        for (int i = 0; i < manufacturersModels.size(); i++) {
            ManufacturersModel manufacturersModel = manufacturersModels.get(i);
            LayoutInflater layoutInflater = LayoutInflater.from(getApplicationContext());
            View child = layoutInflater.inflate(R.layout.brand_to_shop_in_layout, null);
            ImageView brand_logo = child.findViewById(R.id.brand_logo);
            TextView brand_name = child.findViewById(R.id.brand_name);
            // A blank name hides the label rather than showing an empty line under the logo.
            if (!StringUtils.isBlank(manufacturersModel.Name)) {
                brand_name.setText(manufacturersModel.Name);
                brand_name.setVisibility(View.VISIBLE);
            } else
                brand_name.setVisibility(View.GONE);
            // The logo loads only when both the image object and its src are present; otherwise
            // the layout's default image stays.
            if (manufacturersModel.Image != null && !StringUtils.isBlank(manufacturersModel.Image.src)) {
                Picasso.with(getApplicationContext()).load(manufacturersModel.Image.src).into(brand_logo);
            }
            brand_logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), ManufacturerProductsActivity.class);
                    intent.putExtra("manufactureName", manufacturersModel.Name);
                    intent.putExtra("manufactureId", manufacturersModel.Id);
                    startActivity(intent);
                }
            });
            brand_to_shop_linear.addView(child);
            brand_to_shop_layout.setVisibility(View.VISIBLE);
        }
        if (manufacturersModels.size() > 0) {
        } else
            brand_to_shop_layout.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the top-selling strip from stored rows, one card each with rating, image,
     * manufacturer, prices and an add-to-cart button; the section hides when no rows exist.
     */
    private void topsellingProucts() {
        most_wanted_brands_linear.removeAllViews();
        top_selling_products = dbHelper.getTopSellingProducts(true);
        for (int i = 0; i < top_selling_products.size(); i++) {
            OrderItemEntity orderItemEntity = top_selling_products.get(i);
            LayoutInflater layoutInflater = LayoutInflater.from(getApplicationContext());
            View child = layoutInflater.inflate(R.layout.discover_more_in_layout, null);
            ImageView product_image = child.findViewById(R.id.product_image);
            TextView product_name = child.findViewById(R.id.product_name), product_desc = child.findViewById(R.id.product_desc), old_price = child.findViewById(R.id.old_price_value), price1 = child.findViewById(R.id.price1);
            ImageView cart_image = child.findViewById(R.id.cart_image);
            RelativeLayout old_price_layout = child.findViewById(R.id.old_price_layout), cart_layout = child.findViewById(R.id.cart_layout), product_layout = child.findViewById(R.id.product_layout);
            TextView rating_count = child.findViewById(R.id.rating_count);
            RatingBar rating_bar = child.findViewById(R.id.rating_bar);
            // RatingSum is stored as text and parsed to the float rating; a blank value leaves the
            // bar at its default.
            if (!StringUtils.isBlank(orderItemEntity.RatingSum))
                rating_bar.setRating(Float.parseFloat(orderItemEntity.RatingSum));
            if (!StringUtils.isBlank(orderItemEntity.TotalReviews))
                rating_count.setText("(" + orderItemEntity.TotalReviews + ")");
            if (orderItemEntity.Images != null && orderItemEntity.Images.size() > 0) {
                Picasso.with(getApplicationContext()).load(orderItemEntity.Images.get(0).src).into(product_image);
            }
            // Cart membership is read once when the card is built; an item already in the cart
            // shows the check icon from the start.
            boolean isProductExist = dbHelper.isProuctExistinCart(orderItemEntity.Id);
            if (isProductExist) {
                cart_image.setImageResource(R.drawable.ic_check_black_24dp);
            }
            product_name.setText("" + orderItemEntity.Name);
            if (!StringUtils.isBlank(orderItemEntity.ManufacturerName))
                product_desc.setText("" + orderItemEntity.ManufacturerName);
            // The old-price row shows only when a discounted price exists, and then it displays
            // OldPrice.
            if (!StringUtils.isBlank(orderItemEntity.PriceWithDiscount)) {
                old_price_layout.setVisibility(View.VISIBLE);
                old_price.setText("" + orderItemEntity.OldPrice);
            } else
                old_price_layout.setVisibility(View.GONE);
            // A blank price is shown as 0 after the currency label.
            if (!StringUtils.isBlank(orderItemEntity.PriceValue))
                price1.setText(getResources().getString(R.string.Rs) + " " + orderItemEntity.PriceValue);
            else
                price1.setText(getResources().getString(R.string.Rs) + " 0");
            // Tapping the card body opens product details for the product Id.
            product_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(getApplicationContext(), ProductDetailsActivity.class);
                        intent.putExtra("productId", orderItemEntity.Id);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            cart_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the membership read when the card was built. On an add, the item is
                    // saved through the helper, the icon switches to the check mark and the cart
                    // badge is refreshed through setcartCount.
                    if (isProductExist)
                        Toast.makeText(HomeScreen.this, "Item already added to cart", Toast.LENGTH_SHORT).show();
                    else {
                        orderItemEntity.Name = orderItemEntity.Name;
                        mainActivity.savetoCart(getApplicationContext(), orderItemEntity);
                        cart_image.setImageResource(R.drawable.ic_check_black_24dp);
                        Toast.makeText(HomeScreen.this, "Item added to cart", Toast.LENGTH_SHORT).show();
                        setcartCount();
                    }
                }
            });
            most_wanted_brands_linear.addView(child);
            most_wanted_brands_layout.setVisibility(View.VISIBLE);
        }
        if (top_selling_products.size() > 0) {
        } else
            most_wanted_brands_layout.setVisibility(View.GONE);
    }

    // Keeps the first item for each ProductId (case-insensitive), in list order.
    public ArrayList<OrderItemEntity> removeDuplicates(ArrayList<OrderItemEntity> list) {
        // Compares each entry with every kept one, so the work grows with the square of the list
        // size. Example: ids A, a, B keep the first A and B. An empty list returns an empty list,
        // and a null ProductId throws NullPointerException once there is a kept item to compare
        // with.
        ArrayList<OrderItemEntity> result = new ArrayList<OrderItemEntity>();
        for (OrderItemEntity entity : list) {
            boolean duplicate = false;
            for (OrderItemEntity kept : result) {
                if (entity.ProductId.equalsIgnoreCase(kept.ProductId)) {
                    duplicate = true;
                    break;
                }
            }
            if (!duplicate)
                result.add(entity);
        }
        return result;
    }

    /**
     * Rebuilds the newly-added strip from stored rows with the same card layout and cart logic as
     * the top-selling strip; the section hides when no rows exist.
     */
    private void discoverMoredatasetUp() {
        discover_more_linear.removeAllViews();
        newly_added_products = dbHelper.getNewlyAddedProducts(true);
        for (int i = 0; i < newly_added_products.size(); i++) {
            OrderItemEntity orderItemEntity = newly_added_products.get(i);
            LayoutInflater layoutInflater = LayoutInflater.from(getApplicationContext());
            View child = layoutInflater.inflate(R.layout.discover_more_in_layout, null);
            ImageView product_image = child.findViewById(R.id.product_image);
            TextView product_name = child.findViewById(R.id.product_name), product_desc = child.findViewById(R.id.product_desc), old_price = child.findViewById(R.id.old_price_value), price1 = child.findViewById(R.id.price1);
            ImageView cart_image = child.findViewById(R.id.cart_image);
            RelativeLayout old_price_layout = child.findViewById(R.id.old_price_layout), cart_layout = child.findViewById(R.id.cart_layout), product_layout = child.findViewById(R.id.product_layout);
            TextView rating_count = child.findViewById(R.id.rating_count);
            RatingBar rating_bar = child.findViewById(R.id.rating_bar);
            if (!StringUtils.isBlank(orderItemEntity.RatingSum))
                rating_bar.setRating(Float.parseFloat(orderItemEntity.RatingSum));
            if (!StringUtils.isBlank(orderItemEntity.TotalReviews))
                rating_count.setText("(" + orderItemEntity.TotalReviews + ")");
            if (orderItemEntity.Images != null && orderItemEntity.Images.size() > 0) {
                Picasso.with(getApplicationContext()).load(orderItemEntity.Images.get(0).src).into(product_image);
            }
            boolean isProductExist = dbHelper.isProuctExistinCart(orderItemEntity.Id);
            if (isProductExist) {
                cart_image.setImageResource(R.drawable.ic_check_black_24dp);
            }
            product_name.setText("" + orderItemEntity.Name);
            if (!StringUtils.isBlank(orderItemEntity.ManufacturerName))
                product_desc.setText("" + orderItemEntity.ManufacturerName);
            if (!StringUtils.isBlank(orderItemEntity.PriceWithDiscount)) {
                old_price_layout.setVisibility(View.VISIBLE);
                old_price.setText("" + orderItemEntity.OldPrice);
            } else
                old_price_layout.setVisibility(View.GONE);
            if (!StringUtils.isBlank(orderItemEntity.PriceValue))
                price1.setText(getResources().getString(R.string.Rs) + " " + orderItemEntity.PriceValue);
            else
                price1.setText(getResources().getString(R.string.Rs) + " 0");
            product_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(getApplicationContext(), ProductDetailsActivity.class);
                        intent.putExtra("productId", orderItemEntity.Id);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            cart_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isProductExist)
                        Toast.makeText(HomeScreen.this, "Item already added to cart", Toast.LENGTH_SHORT).show();
                    else {
                        orderItemEntity.Name = orderItemEntity.Name;
                        mainActivity.savetoCart(getApplicationContext(), orderItemEntity);
                        cart_image.setImageResource(R.drawable.ic_check_black_24dp);
                        Toast.makeText(HomeScreen.this, "Item added to cart", Toast.LENGTH_SHORT).show();
                        setcartCount();
                    }
                }
            });
            discover_more_linear.addView(child);
            discover_more_layout.setVisibility(View.VISIBLE);
        }
        if (newly_added_products.size() > 0) {
        } else
            discover_more_layout.setVisibility(View.GONE);
    }


    /**
     * Draws up to four health-issue tiles from the stored rows; each tile opens the list for its
     * health issue.
     */
    private void showHealthIssues() {
        home_health_issue_Layout.removeAllViews();
        HealthIssuesHomeScreenEntities = dbHelper.getHomeTopHealthIssues(true, "HealthIssuesType");
        // Always tries four tiles. When fewer rows exist, get(i) throws before addView, the
        // per-tile catch swallows it, and only the existing tiles appear; with two rows, two tiles
        // are shown.
        for (int i = 0; i < 4; i++) {
            try {
                LayoutInflater layoutInflater = LayoutInflater.from(HomeScreen.this);
                View child = layoutInflater.inflate(R.layout.category_home_screen, null);
                ImageView gridImage = child.findViewById(R.id.grid_image);  //used for image
                LinearLayout grid_layout = child.findViewById(R.id.linear_layout);
                TextView gridName = child.findViewById(R.id.grid_name); //used for name
                if (!StringUtils.isBlank(HealthIssuesHomeScreenEntities.get(i).ImageUrl)) {
                    Picasso.with(getApplicationContext()).load(HealthIssuesHomeScreenEntities.get(i).ImageUrl)
                            .into(gridImage);
                } else {
                    // Tiles without an image URL get a bundled icon chosen by position 0 to 3.
                    try {
                        if (i == 2) {
                            gridImage.setImageResource(R.drawable.ic_helath_suppliment);
                        } else if (i == 0) {
                            gridImage.setImageResource(R.drawable.ic_sugar_blood_level);
                        } else if (i == 1) {
                            gridImage.setImageResource(R.drawable.ic_saline);
                        } else if (i == 3) {
                            gridImage.setImageResource(R.drawable.ic_first_aid_kit);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                gridName.setText("" + HealthIssuesHomeScreenEntities.get(i).Name);
                home_health_issue_Layout.addView(child);
                // The click handler reads HealthIssuesHomeScreenEntities when tapped, so after a
                // later refresh it uses the new list's entry at the same index.
                final int finalI = i;
                grid_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(getApplicationContext(), HelathIssuesListActivity.class);
                            intent.putExtra("CategoryName", HealthIssuesHomeScreenEntities.get(finalI).Name);
                            intent.putExtra("CategoryId", HealthIssuesHomeScreenEntities.get(finalI).HealthIssueId);
                            intent.putExtra("Type", "HealthIssuesType");
                            Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.next_swipe2, R.anim.next_swipe1).toBundle();
                            startActivity(intent, bndlanimation);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * toggle switches the side menu's state, so calling this while the menu is closed opens it.
     */
    public void closeMenu() {
        mSlideSideMenu.toggle();
    }

    /**
     * Shows the home pop-up ad with a close button; tapping outside the dialog also closes it.
     */
    private void showHomeAd(final String imageUrl) {
        // The shown flag is written before the dialog is built, so it is set even when building or
        // showing the dialog fails.
        preferencesActivity.sethomeAddAlreadyshown(true);
        try {
            //   here Using Custom Alert Dialog
            final Dialog dialog = new Dialog(HomeScreen.this, R.style.MyAlertDialogStyle);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.activity_image_viewer_home);
            dialog.setCanceledOnTouchOutside(true);
            ImageView closeButton = dialog.findViewById(R.id.closeButton);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            ImageView ImageView = dialog.findViewById(R.id.ImageView);

            // Glide shows the loading image until the picture arrives and caches every size on
            // disk.
            Glide.with(HomeScreen.this).load(imageUrl).placeholder(R.drawable.loadingimage).diskCacheStrategy(DiskCacheStrategy.ALL).into(ImageView);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers a conversion listener whose callbacks do nothing, then starts tracking for the
     * whole application.
     */
    private void initializAppsFlyer() {
        AppsFlyerConversionListener conversionDataListener =
                new AppsFlyerConversionListener() {
                    @Override
                    public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                    }

                    @Override
                    public void onInstallConversionFailure(String errorMessage) {
                    }

                    @Override
                    public void onAppOpenAttribution(Map<String, String> conversionData) {
                    }

                    @Override
                    public void onAttributionFailure(String errorMessage) {
                    }
                };
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", conversionDataListener, getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(this.getApplication());
    }

    /**
     * Parameters land in different views: step goes to the record total, stepsToday to today's
     * count and stepsAverage to the average. onResume passes (current, total, avg), so today's
     * view shows dbHelper.getSteps for today.
     */
    public void setStepData(int step, int stepsToday, int stepsAverage) {
        try {
            today_steps.setText(String.valueOf(stepsToday));
            tv_recordStep.setText("" + String.valueOf(step));
            avrg_count.setText("" + String.valueOf(stepsAverage));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the side-menu header, looks up the language buttons and reconciles the profile picture
     * between the database and the "ProfilePic" preference.
     */
    private void setLeftMenu()
    {

        ImageView profileImg = findViewById(R.id.profile) ;
        TextView txtViewUserName = findViewById(R.id.userName) ;

        TextView txtVieEmailId=findViewById(R.id.mail_id);
        txtVieEmailId.setVisibility(View.VISIBLE);
        rb_bahasa=findViewById(R.id.bahasa);
        rb_english=findViewById(R.id.english);
        String userNAme=userKeyDetails.getNickname();
        String emailID=userKeyDetails.getemailadress();
        String phoneNumber=userKeyDetails.getPhoneNumber();
        profilePicture=userKeyDetails.getprofilePicture();
        // A database picture exists: for facebook logins, a differing non-empty preference picture
        // is written to the database, while this screen still shows the database value.
        if(!StringUtils.isBlank(profilePicture)) {
            if (loginType.equalsIgnoreCase("facebook") && app_preference.contains("ProfilePic")) {
                String profilePic = app_preference.getString("ProfilePic", "");
                if (!profilePicture.equalsIgnoreCase(profilePic)) {
                    UserKeyDetails userDetails = new UserKeyDetails();
                    userDetails.setUserid(userKeyDetails.getUserid());
                    if (profilePic != null && !profilePic.equalsIgnoreCase("")) {
                        userDetails.setprofilePicture(profilePic);
                        dbHelper.addUpdateUserDetails(userDetails);

                    }
                }
            }

        }else
        {
            // No database picture: the preference value is shown, and it is saved to the database
            // only when the user has a phone number and the value is non-empty.
            if(app_preference.contains("ProfilePic")) {
                profilePicture = app_preference.getString("ProfilePic", "");
                if(phoneNumber!=null&&!phoneNumber.equalsIgnoreCase(""))
                {
                    UserKeyDetails userDetails=new UserKeyDetails();
                    userDetails.setUserid(userKeyDetails.getUserid());
                    if(profilePicture!=null&&!profilePicture.equalsIgnoreCase(""))
                    {
                        userDetails.setprofilePicture(profilePicture);
                        dbHelper.addUpdateUserDetails(userDetails);

                    }
                }
            }
        }
        if(userNAme!=null) {
            txtViewUserName.setText(userNAme);
        }

        // A blank phone number opens the non-cancelable phone prompt on every create until a
        // number is stored for the user.
        if (StringUtils.isBlank(phoneNumber))
            show_PhnDialog();
        if(!StringUtils.isBlank(emailID)) {
            txtVieEmailId.setVisibility(View.VISIBLE);
            txtVieEmailId.setText(emailID);
        }

        // The same circle-cropped picture goes into the menu header and the step card; a failed
        // load shows the default user image.
        if(profilePicture!=null&&!profilePicture.equalsIgnoreCase( ""))
        {
            Glide.with(getApplicationContext()).load(profilePicture).transform(new CircleTransformGlide(getApplicationContext())).error(R.drawable.user).diskCacheStrategy(DiskCacheStrategy.ALL).into(profileImg);
            Glide.with(getApplicationContext()).load(profilePicture).transform(new CircleTransformGlide(getApplicationContext())).error(R.drawable.user).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView_step);

        }
    }

    /**
     * Compares the installed version in "VersionNo" with the version preferencesActivity recorded.
     * Example: recorded 1.2 and installed 1.3 starts UpdateAppVersion and records 1.3; equal
     * values do nothing; no recorded value records the installed one and reports it; a blank
     * installed value does nothing.
     */
    private void checkAppVersion() {
     String currentVersion=   app_preference.getString("VersionNo","");
        loginType=   app_preference.getString("LoginType","email");
     if(!StringUtils.isBlank(currentVersion)&&!StringUtils.isBlank(preferencesActivity.getCurrentAppVersion())) {
         if (!currentVersion.equalsIgnoreCase(preferencesActivity.getCurrentAppVersion())) {
             new UpdateAppVersion().execute();
             preferencesActivity.setCurrentAppVersion(currentVersion);
         }
     }else if(!StringUtils.isBlank(currentVersion)&&StringUtils.isBlank(preferencesActivity.getCurrentAppVersion()))
     {
         preferencesActivity.setCurrentAppVersion(currentVersion);
         new UpdateAppVersion().execute();

     }
    }
    /**
     * Opens the rating sheet for the first completed order that is neither rated nor marked not
     * delivered; break keeps it to one sheet per call. The Rated_ flags are written by
     * getAllOrdersFromServer.
     */
    public  void    checkPendingRating()
    {
        List<OrderEntity> orderList= mainActivity.getCompletedOrdersFromDB(this,userKeyDetails.getUserid());
        if(orderList.size()>0)
        {
            for ( int  i=0;i<orderList.size();i++)
            {
                if(!app_preference.getBoolean("Rated_"+orderList.get(i).OrderId, false)&&!app_preference.getBoolean("NotDelivered_"+orderList.get(i).OrderId, false))
                {
                    openBottomSheet(this,orderList.get(i).OrderId);
                    break;
                }
            }
        }
    }
    /**
     * Restarts this screen with its own launch Intent so every view reloads in the new language.
     * Both overridePendingTransition(0, 0) calls suppress the exit and enter animations, and
     * FLAG_ACTIVITY_NO_ANIMATION covers the start itself.
     */
    private void refreshLayout() {
        try {
            Intent intent = getIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            finish();
            overridePendingTransition(0, 0);
            startActivity(intent);
            overridePendingTransition(0, 0);
        } catch (Exception exc) {
            exc.printStackTrace();

        }
    }
    /**
     * Called when the Activity is paused.
     * Dispatches the locally stored analytics hits.
     */
    @Override
    public void onPause(){
        super.onPause();
        isScreenVisible=false;
        GoogleAnalytics.getInstance(getBaseContext()).dispatchLocalHits();

    }

    /**
     * Called when the Activity becomes visible.
     */
    @Override
    public void onResume(){
        // Each resume republishes this instance, refreshes the step figures and badges, checks the
        // login, a pending rating and GPS, then rebuilds every home section from the database and
        // optionally reads Google Fit.
        super.onResume();
        isScreenVisible=true;
        homeScreen=this;
        // A fresh helper replaces the field, which JoinGroup and getUserData close after saving.
        dbHelper = new BookMEDSDBHelper(this);
        preferencesActivity = SharedPreferencesActivity.getInstance(getApplicationContext());
        // total is the step count stored for today and current the running total; setStepData
        // places each in its view.
        int total = dbHelper.getSteps(Util.getToday());
        int current = dbHelper.getCurrentSteps();
        int avg =preferencesActivity.getMyAvg();
        setStepData(current,total,avg);
        setNotificationCount();
        setcartCount();
        setAskPharmaNotification();
        userKeyDetails=mainActivity.getTokenFromDb(this);
        // A user with no id is sent to the login screen, which starts on top of this one; the
        // sections below are still drawn for this instance.
        if(userKeyDetails.getUserid()!=null) {
            // Skips the rating check while a bottom sheet is already open, so sheets do not stack.
            if(!MedicineMainActivity.IsBottomSheetOpen) {

                    checkPendingRating();

            }
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            isGPSEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            // With GPS off, the dialog appears on every resume until the user answers No once.
            if(!isGPSEnabled) {
                if (!isGPSDenied)
                {
                 buildAlertMessageNoGps();

                }
            }
            else
            {
             if (this.currentLocationName!=null  ) {
                 this.currentLocationName.equalsIgnoreCase("null");
             }
            }
        } else {
            Intent i=new Intent(this, LogInActivity.class);
              startActivity(i);
        }
        // The version flag brings the forced update dialog back on each resume until the Update
        // now button clears it.
        if(app_preference.contains("VersionControl")) {
            if(app_preference.getBoolean("VersionControl",false)) {
                show_updateDialog();
            }
        }
        // Rebuilt on every resume from the database, so cart marks, lists and counts reflect
        // changes made on other screens.
        showCatagories();
        showHealthIssues();
        discoverMoredatasetUp();
        topsellingProucts();
        manufacturererData();
        bannerImagesetup();

        try {

            // Uses the default locale and the pattern dd MMM yyyy, h:mm a for the step card's date
            // and time.
            String date1 = new SimpleDateFormat("dd MMM yyyy, h:mm a").format(Calendar.getInstance().getTime());
            today_date_step.setText("" + date1);
            // Google Fit is contacted only when step data is enabled in preferences.
            if (preferencesActivity.getStepdata())
            {
                getGoofleFitData();

            }

            try {

                setWishlistCount();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStart(){
        super.onStart();

    }

    /**
     * Tears down in order: the timer stops posting slider updates, the call listener is
     * unregistered, and the static reference is cleared.
     */
    @Override
    protected void onDestroy() {
        if (sliderTimer != null) {
            sliderTimer.cancel();
        }
        if (phoneListener != null) {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }
        // Clears homeScreen only when it still points here; refreshLayout starts a new instance
        // before this one is destroyed, and that instance may already have published itself in
        // onResume.
        if (homeScreen == this) {
            homeScreen = null;
        }
        super.onDestroy();
    }
    /**
     * Posts to the UI thread, so background code can call it. The badge shows how many
     * chat-message rows are stored for "1" and hides at zero.
     */
    public void setAskPharmaNotification() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<?> entityList= dbHelper.GetChatActivityMessageNotification("1");
                if(entityList.size()>0)
                {
                    badge.setText(""+entityList.size());
                    badgeCotainer.setVisibility(View.VISIBLE);
                }
                else
                { badgeCotainer.setVisibility(View.GONE);

                }
            }
        });

    }
    /**
     * True when a running service has the same class name. On newer Android versions
     * getRunningServices lists the caller's own services, which covers this app's step service.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    /**
     * Shows the wishlist size in the badge and hides it when the wishlist is empty.
     */
    public  void  setWishlistCount()
    {

        List<?> wishlist=dbHelper.getWishlistProducts(false);
        if(wishlist.size()>0) {
            txtViewWishlistCount.setVisibility(View.VISIBLE);
            txtViewWishlistCount.setText(String.valueOf(wishlist.size()));
        }
        else{txtViewWishlistCount.setVisibility(View.GONE);}

    }
    /**
     * Also refreshes pendingOrderGuid, which the pharmacy card reuses; the badge shows the cart
     * size and hides at zero.
     */
    private void setcartCount() {
        pendingOrderGuid=  mainActivity.getPendingOrderGuid(this);
        List<?> cartItems = mainActivity.getAllCartMedicine(this);

        if (cartItems.size() > 0) {
            txtViewCount.setVisibility(View.VISIBLE);
            txtViewCount.setText(String.valueOf(cartItems.size()));
        } else {
            txtViewCount.setVisibility(View.GONE);
        }
    }
    /**
     * Runs on the UI thread and skips quietly when the badge view is not bound; zero unread
     * notifications hides the badge.
     */
    public void setNotificationCount(){
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if(txtNotificationCount!=null){
                        int unreadCount = mainActivity.getunreadNotification(HomeScreen.this);
                        if(unreadCount>0){
                            txtNotificationCount.setVisibility(View.VISIBLE);
                            txtNotificationCount.setText(String.valueOf(unreadCount));
                        }
                        else {
                            txtNotificationCount.setVisibility(View.GONE);

                        }
                    }
                }
            });

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    /*
    Opens the screen for the item selected in the Navigation Drawer
     */


    public void displayView(int position) {


        // Positions map as follows: 0 profile, 1 only the counter, 2 orders, 3 pill reminders, 4
        // health records, 5 articles, 6 addresses, 7 wishlist, 8 store rating, 9 share text, 10
        // web page, 11 logout. DrawerItemClickListener passes list positions straight through.
        switch (position) {

            case 0:
                mainActivity.appsFlyerEvents( this, getResources().getString(R.string.event_menu_myProfile));
                intent= new Intent(this, com.RalriMex.MyProfileNew.class);
                intent.putExtra("isMenuClick",true);
                Bundle bndlanimation7 =
                        ActivityOptions.makeCustomAnimation(this, R.anim.next_swipe2,
                                R.anim.next_swipe1).toBundle();
                startActivity(intent, bndlanimation7);
                break;
            case 1:
                isMyhome++;
                break;

            case 2:
                mainActivity.appsFlyerEvents( this, getResources().getString(R.string.event_menu_order));
                intent= new Intent(this, com.RalriMex.MyOrders.class);
                intent.putExtra("isMenuClick",true);
                Bundle bndlanimation8 =
                        ActivityOptions.makeCustomAnimation(this, R.anim.next_swipe2,
                                R.anim.next_swipe1).toBundle();
                startActivity(intent, bndlanimation8);
                break;
            case 3:
                mainActivity.appsFlyerEvents( this, getResources().getString(R.string.event_my_pill_reminder));
                intent= new Intent(this, com.RalriMex.PillReminderDetailsActivity.class);
                intent.putExtra("isMenuClick",true);
                Bundle animation10 =
                        ActivityOptions.makeCustomAnimation(this, R.anim.next_swipe2,
                                R.anim.next_swipe1).toBundle();
                startActivity(intent, animation10);
                break;
            case 4:
                mainActivity.appsFlyerEvents( this, getResources().getString(R.string.event_menu_healthrecord));
                intent= new Intent(this, com.RalriMex.HealthRecordsList.class);
                intent.putExtra("isMenuClick",true);
                Bundle animation11 =
                        ActivityOptions.makeCustomAnimation(this, R.anim.next_swipe2,
                                R.anim.next_swipe1).toBundle();
                startActivity(intent, animation11);
                break;
            case 5:
                mainActivity.appsFlyerEvents( this, getResources().getString(R.string.event_menu_article));
                intent= new Intent(this, ArticlesNewActivity.class);
                intent.putExtra("isMenuClick",true);
                Bundle animationa =
                        ActivityOptions.makeCustomAnimation(this, R.anim.next_swipe2,
                                R.anim.next_swipe1).toBundle();
                startActivity(intent, animationa);
                break;
            case 6:
                mainActivity.appsFlyerEvents( this, getResources().getString(R.string.event_menu_address));
                intent= new Intent(this, com.RalriMex.MySavedAddresses.class);
                intent.putExtra("isMenuClick",true);
                Bundle animation51 =
                        ActivityOptions.makeCustomAnimation(this, R.anim.next_swipe2,
                                R.anim.next_swipe1).toBundle();
                startActivity(intent, animation51);
                break;
            case 7:
                intent= new Intent(this, WishListActivity.class);
                intent.putExtra("isMenuClick",true);
                Bundle animation5 =
                        ActivityOptions.makeCustomAnimation(this, R.anim.next_swipe2,
                                R.anim.next_swipe1).toBundle();
                startActivity(intent, animation5);
                break;
            case 8:
                mainActivity.appsFlyerEvents( this, getResources().getString(R.string.event_menu_rate_us));
                final String appPackageName = getPackageName();
                try {
                    // The market scheme opens the store app; when none can handle it,
                    // ActivityNotFoundException falls back to the web page for the same package.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }

                break;
            case 9:
                mainActivity.appsFlyerEvents( this, getResources().getString(R.string.event_menu_share_us));
                getPackageName();
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "One Healthcare App that you must have on your phone");
                intent.putExtra(Intent.EXTRA_TEXT, "I have been using RalriMex app and its the best healthcare app out there. For Android: http://play.google.com/store/apps/details?id=com.RalriMex For iOS: https://ios-app.example/app/id0000000000");
                startActivity(Intent.createChooser(intent,"Share via"));
                break;
            case 10:
                mainActivity.appsFlyerEvents( this, getResources().getString(R.string.event_menu_know_med));
                intent= new Intent(this, WebMoCehatActivity.class);
                intent.putExtra("isMenuClick",true);
                Bundle animationway =
                        ActivityOptions.makeCustomAnimation(this, R.anim.next_swipe2,
                                R.anim.next_swipe1).toBundle();
                startActivity(intent, animationway);
                break;
            case 11:
                mainActivity.appsFlyerEvents(this,getResources().getString(R.string.event_menu_logout));
                showLogOutPopUp();
                break;
        }
    }
    /**
     * Both buttons dismiss through alert11, which is assigned before show. The button colours are
     * set after show because AlertDialog creates its buttons only when shown, so getButton returns
     * null earlier.
     */
    private void showLogOutPopUp() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(this.getResources().getString(R.string.logOutText));

        builder.setPositiveButton(getResources().getString(R.string.logout), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                mainActivity.appsFlyerEvents( HomeScreen.this, getResources().getString(R.string.event_logout));
                mainActivity.logout(HomeScreen.this);
                alert11.dismiss();
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                alert11.dismiss();
            }
        });

        alert11 = builder.create();
        alert11.show();
        alert11.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.AppThemeColor));
        alert11.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.AppThemeColor));
    }
    /**
     * Joined users go straight to the step dashboard; everyone else sees the join screen first.
     */
    public void GotoFitness() {
        SharedPreferencesActivity preferences = SharedPreferencesActivity.getInstance(this);
        Intent i = new Intent(this, preferences.getIsJoined() ? StepMainActivity.class : StepJoinGroupActivity.class);
        Bundle animation = ActivityOptions.makeCustomAnimation(this, R.anim.next_swipe2, R.anim.next_swipe1).toBundle();
        startActivity(i, animation);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        switch (id) {
            case R.id.notifications:
                Intent notificationIntent = new Intent(this, NotificationActivity.class);
                startActivity(notificationIntent);
                return true;
            case R.id.cart:
                gotoCart();
                return true;
            // The done item opens the customer-care call dialog through ShowViewasMenu.
            case R.id.done:
                ShowViewasMenu();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void gotoCart() {
        Intent i = new Intent(this, CartDetails.class);
        i.putExtra("IsFromHomeScreen", true);
        startActivity(i);
    }


    /**
     * Opens its own helper instead of using dbHelper, so it works regardless of the field's state
     * or whether that helper was closed.
     */
    public  void  addStatusTodb(String statusMessage,int notificationId)
    {
            BookMEDSDBHelper dbh=new BookMEDSDBHelper(this);
            dbh.addStatusToActivityDetailsDb(statusMessage,notificationId);


    }
    @Override
    public void onSensorChanged(SensorEvent event) {
        int counts = (int) event.values[0];
        String.valueOf(counts);
    }

    /**
     * Called for the activity's own callbacks; getGoofleFitData registers separate anonymous
     * callbacks, which do the full subscription and data fetch.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Fitness.RecordingApi.subscribe(mGoogleApiClient, DataType.TYPE_STEP_COUNT_DELTA).setResultCallback(mSubscribeResultCallback);
    }

    /**
     * Success is logged, with the already-subscribed case told apart; a failed status logs
     * nothing.
     */
    private void initCallbacks() {
        mSubscribeResultCallback = new ResultCallback<com.google.android.gms.common.api.Status>() {
            @Override
            public void onResult(com.google.android.gms.common.api.Status status) {
                if (status.isSuccess()) {
                    if (status.getStatusCode() == FitnessStatusCodes.SUCCESS_ALREADY_SUBSCRIBED) {
                        Log.e("RecordingAPI", "Already subscribed to the Recording API");
                    } else {
                        Log.e("RecordingAPI", "Subscribed to the Recording API");
                    }
                }
            }
        };
    }
    /**
     * Routes to the CharSequence overload, which only stores mTitle and does not call super, so
     * the visible title stays unchanged.
     */
    @Override
    public void setTitle(int titleId) {
        setTitle(getString(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    private void ShowViewasMenu() {
        show_callDialog();
    }

    public static void setMenu(Menu menu2) {
        getmenu = menu2;
    }

    /**
     * Asks the media scanner to index the camera photo so it appears in the device gallery.
     */
    private void galleryAddPic() {

        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(currentImageUri);
        this.sendBroadcast(mediaScanIntent);
    }

    /**
     * REQUEST_OAUTH finishes the Fit sign-in. Any other code is handled only on RESULT_OK: gallery
     * and camera results set imagePath, which is then sent to pharmacy selection or, without saved
     * addresses, to the map after the GPS check.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_OAUTH) {
            authInProgress = false;
            if (resultCode == RESULT_OK) {
                // connect is called only when the client is neither connected nor connecting, so a
                // repeated result does not start a parallel attempt.
                if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.connect();
                }
            } else if (resultCode == RESULT_CANCELED) {
                Log.e("GoogleFit", "RESULT_CANCELED");
            }
        } else {
            if (resultCode == Activity.RESULT_OK) {

                if (requestCode == MedicineMainActivity.SELECT_FILE_GALLERY) {
                    try {
                        selectedImageUri = intent.getData();
                        imagePath = getRealPathFromURI(selectedImageUri);

                        if (imagePath.equalsIgnoreCase("")) {
                            if ("content".equalsIgnoreCase(selectedImageUri.getScheme()))
                                imagePath = FileUtils.getRealPath(HomeScreen.this, selectedImageUri);
                            else
                                imagePath = selectedImageUri.toString()
                                        .substring(7, selectedImageUri.toString().length());
                        }
                    } catch (Exception e) {
                        Toast.makeText(HomeScreen.this, "Internal error", Toast.LENGTH_LONG).show();
                    }

                } else if (requestCode == MedicineMainActivity.SELECT_FILE_CAMERA) {
                    try {

                        // The camera URI is read back from the "currentImageUri" preference rather
                        // than from a field.
                        app_preference = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
                        currentImageUri = Uri.parse(app_preference.getString("currentImageUri", ""));

                        galleryAddPic();
                        // A path restored from saved state takes priority over the URI's own path.
                        if (mCurrentPhotoPath == null) {
                            imagePath = currentImageUri.getPath();
                        } else {
                            imagePath = mCurrentPhotoPath;
                        }
                    } catch (Exception e) {
                        Toast.makeText(HomeScreen.this, "Internal error", Toast.LENGTH_LONG).show();
                    } catch (OutOfMemoryError e) {

                    }

                }
                if (imagePath != null) {
                    UserAddressList = mainActivity.getAllAddress(HomeScreen.this);
                    // Same rule as the pharmacy card: with saved addresses the first becomes
                    // current when none is chosen, and the image goes straight to pharmacy
                    // selection with the prescription flags.
                    if (UserAddressList.size() > 0) {
                        String currentLoc = app_preference.getString("CurrentAddId", "gps");
                        if (currentLoc.equalsIgnoreCase("gps")) {
                            SharedPreferences.Editor edit1 = app_preference.edit();
                            edit1.putString("CurrentAddId", UserAddressList.get(0).AddressId);
                            edit1.commit();
                        }
                        Intent choosePharmacyIntent = new Intent(HomeScreen.this, ChoosePharmacy.class);
                        choosePharmacyIntent.putExtra("FilePath", imagePath);
                        choosePharmacyIntent.putExtra("isPrescriptive", true);
                        choosePharmacyIntent.putExtra("IsFromUploadPresActivtiy", true);
                        choosePharmacyIntent.putExtra("fromHomeScreen", true);
                        startActivity(choosePharmacyIntent, ActivityOptions
                                .makeCustomAnimation(HomeScreen.this, R.anim.next_swipe2, R.anim.next_swipe1)
                                .toBundle());
                    } else {
                        // With no saved addresses, MapsActivity opens only after the GPS
                        // permission check reports permissionGranted as true; otherwise
                        // nothing is started.
                        pickMediaActivity = new PickMediaActivity() {
                            @Override
                            public void allPermissionsGranted(Activity mContext, boolean permissionGranted) {
                                if (permissionGranted) {
                                    Intent mapsIntent = new Intent(HomeScreen.this, MapsActivity.class);
                                    mapsIntent
                                            .putExtra(mContext.getResources().getString(R.string.previousScreen), mContext.getResources().getString(R.string.homescreen));
                                    mapsIntent.putExtra("FilePath", HomeScreen.this.imagePath);
                                    mapsIntent.putExtra("isPrescriptive", true);
                                    mapsIntent.putExtra("IsFromUploadPresActivtiy", true);
                                    mapsIntent.putExtra("fromHomeScreen", true);
                                    mContext.startActivity(mapsIntent);
                                }
                            }

                        };
                        pickMediaActivity.checkPermission(HomeScreen.this, AppConstant.PERMISSIONS_GPS, getString(R.string.GPSNeverAskAgain));

                    }
                }
            }
        }
    }

    /**
     * Turns a content or document URI into a file-system path, returning an empty string when no
     * path is found or any step throws.
     */
    @SuppressLint("NewApi")
    private String getRealPathFromURI(Uri contentUri) {

        String result = "";
        try {
            // DocumentsContract exists from API 19, so document URIs are checked only on those
            // versions.
            final boolean needToCheckUri = Build.VERSION.SDK_INT >= 19;
            String selection = null;
            String[] selectionArgs = null;
            // Uri is different in versions after KITKAT (Android 4.4), we need to
            // deal with different Uris.
            if (needToCheckUri && DocumentsContract.isDocumentUri(this, contentUri)) {
                if (isExternalStorageDocument(contentUri)) {
                    final String docId = DocumentsContract.getDocumentId(contentUri);
                    final String[] split = docId.split(":");
                    // A document id such as "primary:DCIM/a.jpg" splits into the volume and the
                    // relative path; the primary volume resolves to the external storage directory
                    // plus "/DCIM/a.jpg".
                    if ("primary".equalsIgnoreCase(split[0])) {
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                    } else //SD Card URI
                    {
                        // Other volumes are resolved through the SECONDARY_STORAGE environment
                        // variable, then EXTERNAL_SDCARD_STORAGE when the first is unset or empty.
                        String SDPath = System.getenv("SECONDARY_STORAGE");
                        if (SDPath == null || SDPath.length() == 0) {
                            SDPath = System.getenv("EXTERNAL_SDCARD_STORAGE");
                        }
                        result = SDPath + "/" + split[1];
                    }
                } else if (isDownloadsDocument(contentUri)) {
                    final String id = DocumentsContract.getDocumentId(contentUri);
                    final String type = id.split(":")[0];
                    // A "raw:" id is the file's path itself; another prefixed id ("msf:42") is looked up among
                    // the external files, and a plain number among the public downloads.
                    if ("raw".equalsIgnoreCase(type))
                        return id.substring(id.indexOf(':') + 1);
                    contentUri = id.contains(":")
                            ? ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"),
                                    Long.valueOf(id.substring(id.indexOf(':') + 1)))
                            : ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                    final String[] proj = {MediaStore.Images.Media.DATA};
                    Cursor cursor1 = this.getContentResolver().query(contentUri, proj, selection, selectionArgs, null);
                    // An empty cursor leaves the result unchanged; the cursor is closed on this
                    // path either way.
                    int idx = cursor1.getColumnIndex(proj[0]);
                    if (cursor1.moveToFirst()) {
                        result = cursor1.getString(idx);
                    }
                    cursor1.close();

                } else if (isMediaDocument(contentUri)) {
                    Cursor cursor = null;
                    final String docId = DocumentsContract.getDocumentId(contentUri);
                    final String mediaType = docId.split(":")[0];
                    // A media document id such as "image:42" gives the type "image" and the row id
                    // "42", which each query uses as its _id filter.
                    final String rowId = docId.split(":")[1];
                    Uri contentUri2 = null;
                    // Only image, video and audio types are queried; any other type leaves cursor
                    // null, and the NullPointerException is caught below, so the method returns an
                    // empty result.
                    if ("image".equals(mediaType)) {
                        contentUri2 = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        final String[] proj = {MediaStore.Images.Media.DATA};
                        cursor = this.getContentResolver().query(contentUri2, proj, "_id=?", new String[]{rowId}, null);
                    } else if ("video".equals(mediaType)) {
                        contentUri2 = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        final String[] proj = {MediaStore.Images.Media.DATA};
                        cursor = this.getContentResolver().query(contentUri2, proj, "_id=?", new String[]{rowId}, null);
                    } else if ("audio".equals(mediaType)) {
                        contentUri2 = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        final String[] proj = {MediaStore.Images.Media.DATA};
                        cursor = this.getContentResolver().query(contentUri2, proj, "_id=?", new String[]{rowId}, null);
                    }
                    int idx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (cursor.moveToFirst()) {
                        result = cursor.getString(idx);
                    }
                    cursor.close();
                }
            } else {
                // Not a document URI: the URI itself is queried for its DATA column.
                final String[] proj = {MediaStore.Images.Media.DATA};
                final Cursor cursor = this.getContentResolver().query(contentUri, proj, selection, selectionArgs, null);

                int idx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    result = cursor.getString(idx);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Authority checks that tell apart the three document providers the resolver above handles.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }


    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Saves the camera URI's path under the key onCreate reads into mCurrentPhotoPath, so a camera
     * result after recreation still finds the photo.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
            if (currentImageUri != null) {
                outState.putString("currentImagePath", currentImageUri.getPath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back first closes an open side menu; otherwise it sends the user to the launcher instead of
     * finishing, so this screen stays in its task.
     */
    @Override
    public void onBackPressed() {
        try {
            if (mSlideSideMenu != null) {
                if (mSlideSideMenu.closeSideMenu())
                    return;
            }
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests only addresses changed since the stored LastUpdatedTimeTicks and saves each through
     * saveAdditionalAddress. The new tick is stored after a Success reply, so the next call asks
     * only for newer changes.
     */
    public void getAllAddressFromServer() {
        try {
            Hashtable<String, String> paramsHashtable = new Hashtable<>();
            paramsHashtable.put("customerid", userKeyDetails.getUserid());
            paramsHashtable.put("LastUpdatedTimeTicks", String.valueOf(preferencesActivity.getAddressListLastTimeTicks()));
            final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            String parameters = gson.toJson(paramsHashtable);
            // subscribeOn(io) runs the request off the main thread, and observeOn delivers onNext
            // on the main thread.
            Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "GetCustomerAddress")
                    .addJSONObjectBody(new JSONObject(parameters))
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
                                    AddressResponse response = gson.fromJson(jsonObject.toString(), AddressResponse.class);
                                    ArrayList<AddAdressEntity> localAddressResponse = new ArrayList<>();
                                    if (response.Status.equalsIgnoreCase("Success")) {
                                        localAddressResponse = response.Response.Address;
                                        if (localAddressResponse.size() > 0) {
                                            for (int i = 0; i < localAddressResponse.size(); i++) {
                                                // Copies the reply's fields into a new entity one by
                                                // one before saving it.
                                                AddAdressEntity addAdressEntity = new AddAdressEntity();
                                                addAdressEntity.Address1 = localAddressResponse.get(i).Address1;
                                                addAdressEntity.City = localAddressResponse.get(i).City;
                                                addAdressEntity.Country = localAddressResponse.get(i).Country;
                                                addAdressEntity.PhoneNumber = localAddressResponse.get(i).PhoneNumber;
                                                addAdressEntity.Latitude = localAddressResponse.get(i).Latitude;
                                                addAdressEntity.Longitude = localAddressResponse.get(i).Longitude;
                                                addAdressEntity.Country = localAddressResponse.get(i).Country;
                                                addAdressEntity.Address2 = localAddressResponse.get(i).Address2;
                                                addAdressEntity.Landmark = localAddressResponse.get(i).Landmark;
                                                addAdressEntity.LocationName = localAddressResponse.get(i).LocationName;
                                                addAdressEntity.ZipPostalCode = localAddressResponse.get(i).ZipPostalCode;
                                                addAdressEntity.AddressCategory = localAddressResponse.get(i).AddressCategory;
                                                addAdressEntity.Company = localAddressResponse.get(i).Company;
                                                addAdressEntity.StateProvinceId = localAddressResponse.get(i).StateProvinceId;
                                                addAdressEntity.FaxNumber = localAddressResponse.get(i).FaxNumber;
                                                addAdressEntity.CustomAttributes = localAddressResponse.get(i).CustomAttributes;
                                                addAdressEntity.CreatedOnUtc = localAddressResponse.get(i).CreatedOnUtc;
                                                addAdressEntity.AddressId = localAddressResponse.get(i).AddressId;
                                                mainActivity.saveAdditionalAddress(HomeScreen.this, addAdressEntity, false);
                                            }
                                        }
                                        preferencesActivity.setAddressListLastTimeTicks(response.Response.LastUpdatedTimeTicks);
                                    }
                                } catch (Exception ee) {
                                    ee.printStackTrace();
                                }
                            }
                        }

                        // Errors are dropped; the tick stays unchanged, so the next call requests
                        // the same range again.
                        @Override
                        public void onError(Throwable e) {
                            String msg = e.getMessage();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Parses a raw address reply and saves each address. The tick is stored before Status is
     * checked, and addresses are read from the top-level Address list. A null or empty reply
     * throws inside the try after addUpdateCount has already been incremented.
     */
    private void saveAddressToLacaldb(String response) {
        try {
            final SharedPreferences.Editor editor = app_preference.edit();
            updatecount += 1;
            editor.putInt("addUpdateCount", updatecount);
            editor.commit();
            AddressResponse response1 = gson.fromJson(response, AddressResponse.class);
            preferencesActivity.setAddressListLastTimeTicks(response1.Response.LastUpdatedTimeTicks);

            if (response1.Status.equalsIgnoreCase("Success")) {
                ArrayList<AddAdressEntity> localAddressResponse = response1.Address;
                if (localAddressResponse.size() > 0) {
                    for (int i = 0; i < localAddressResponse.size(); i++) {
                        AddAdressEntity addAdressEntity = new AddAdressEntity();
                        addAdressEntity.Address1 = localAddressResponse.get(i).Address1;
                        addAdressEntity.City = localAddressResponse.get(i).City;
                        addAdressEntity.Country = localAddressResponse.get(i).Country;
                        addAdressEntity.PhoneNumber = localAddressResponse.get(i).PhoneNumber;
                        addAdressEntity.Latitude = localAddressResponse.get(i).Latitude;
                        addAdressEntity.Longitude = localAddressResponse.get(i).Longitude;
                        addAdressEntity.Country = localAddressResponse.get(i).Country;
                        addAdressEntity.Address2 = localAddressResponse.get(i).Address2;
                        addAdressEntity.Landmark = localAddressResponse.get(i).Landmark;
                        addAdressEntity.LocationName = localAddressResponse.get(i).LocationName;
                        addAdressEntity.ZipPostalCode = localAddressResponse.get(i).ZipPostalCode;
                        addAdressEntity.AddressCategory = localAddressResponse.get(i).AddressCategory;
                        addAdressEntity.Company = localAddressResponse.get(i).Company;
                        addAdressEntity.StateProvinceId = localAddressResponse.get(i).StateProvinceId;
                        addAdressEntity.FaxNumber = localAddressResponse.get(i).FaxNumber;
                        addAdressEntity.CustomAttributes = localAddressResponse.get(i).CustomAttributes;
                        addAdressEntity.CreatedOnUtc = localAddressResponse.get(i).CreatedOnUtc;
                        addAdressEntity.AddressId = localAddressResponse.get(i).AddressId;
                        mainActivity.saveAdditionalAddress(HomeScreen.this, addAdressEntity, false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works out whether a reminder has ended, arms or clears its alarm to match, sets its last
     * message from the pill status, and appends a health-wall entry. Reminders removed from the
     * health wall are skipped, and any exception abandons the reminder without a log.
     */
    private void setAlermReminder(AddPillReminderEntity pillReminder){
        try {
            UserActivityEntity uae = new UserActivityEntity();
            if (app_preference.getBoolean("RemoveFromHealthWall_Reminder" +
                    pillReminder.Id, false) == false) {

                //condition for endDate passed through date
                boolean isGoneEndDate=false;
                // An explicit end date ends the reminder at 23:59:59 on that day.
                if (pillReminder.EndDate!=null)
                {
                    Calendar c = Calendar.getInstance();
                    c.setTime(new SimpleDateFormat("dd-MMM-yyyy", java.util.Locale.ENGLISH).parse(pillReminder.EndDate));
                    c.set(Calendar.HOUR_OF_DAY, 23);
                    c.set(Calendar.MINUTE, 59);
                    c.set(Calendar.SECOND, 59);
                    c.set(Calendar.MILLISECOND, 0);
                    long endTime = c.getTimeInMillis();

                    long timenow = Calendar.getInstance().getTimeInMillis();
                    if (timenow<endTime)
                        isGoneEndDate=false;
                    else
                        isGoneEndDate=true;

                }
                else if (pillReminder.RecurringFrequency==null)
                {
                    // No end date and no recurrence: the reminder is treated as never ending.
                    isGoneEndDate=false;
                }
                else
                {
                    Calendar c = Calendar.getInstance();
                    if (pillReminder.Startdate!=null)
                    {
                        c.setTime(new SimpleDateFormat("dd-MMM-yyyy", java.util.Locale.ENGLISH).parse(pillReminder.Startdate));

                        long endTime;
                        try {
                            // A recurring reminder ends at 23:59:59 on its start date plus the
                            // period; a start with "2 weeks" ends on the fourteenth day after it.
                            // An unlisted frequency adds nothing, so it ends on the start day; a
                            // missing start date counts as ended.
                            switch (pillReminder.RecurringFrequency){
                                case "1 week":
                                    c.add(Calendar.WEEK_OF_MONTH, 1);
                                    break;
                                case "2 weeks":
                                    c.add(Calendar.WEEK_OF_MONTH, 2);
                                    break;
                                case "3 weeks":
                                    c.add(Calendar.WEEK_OF_MONTH, 3);
                                    break;
                                case "1 month":
                                    c.add(Calendar.MONTH, 1);
                                    break;
                                case "3 months":
                                    c.add(Calendar.MONTH, 3);
                                    break;
                                case "6 months":
                                    c.add(Calendar.MONTH, 6);
                                    break;
                                case "1 year":
                                    c.add(Calendar.YEAR, 1);
                                    break;

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        c.set(Calendar.HOUR_OF_DAY, 23);
                        c.set(Calendar.MINUTE, 59);
                        c.set(Calendar.SECOND, 59);
                        c.set(Calendar.MILLISECOND, 0);
                        endTime = c.getTimeInMillis();
                        long timenow = Calendar.getInstance().getTimeInMillis();
                        if (timenow<endTime)
                            isGoneEndDate=false;
                        else
                            isGoneEndDate=true;
                    } else
                    {
                        isGoneEndDate=true;
                    }

                }


                // Arms an alarm for a live reminder still marked unset; IsAlarmSet becomes "true"
                // whether or not checkIfExpiredForalarmSet allowed an alarm.
                if ((pillReminder.IsAlarmSet != null ? pillReminder.IsAlarmSet.equalsIgnoreCase("false") : false) && !isGoneEndDate) {
                    boolean checkAlarm = mainActivity.checkIfExpiredForalarmSet(this, pillReminder);
                    CreateCalendarEvent cce = new CreateCalendarEvent();
                    cce.MedicineName = pillReminder.Name;
                    cce.DayFrequency = pillReminder.RepeatingDays;
                    cce.TimeFrequency = pillReminder.RepeatingHours;
                    cce.RepeatFrequency = pillReminder.RecurringFrequency;
                    cce.StartDate = pillReminder.Startdate;
                    cce.MedicineId = pillReminder.Id;
                    if (checkAlarm)
                        pillReminder.PillReminderAlarm = mainActivity.setAlarm(this, cce);
                    pillReminder.IsAlarmSet = "true";
                }
                if (isGoneEndDate) {
                    if (pillReminder.PillReminderAlarm != null) {
                        // The alarm string begins with its request code before the first "^".
                        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so
                        // only an alarm that is still registered gets deleted.
                        boolean isAlarmActive = (PendingIntent.getBroadcast(this,
                                Integer.valueOf(pillReminder.PillReminderAlarm.split("\\^")[0]), new Intent(this, AlarmReceiver.class),
                                PendingIntent.FLAG_NO_CREATE) != null);
                        if (isAlarmActive) {
                            Log.d("myTag", "Alarm is already active");
                            mainActivity.deleteAlarm(pillReminder.PillReminderAlarm, this);
                        }
                    }
                }

                // logic for user activity messages for all the pill reminders
                char pillStatus = mainActivity.checkAnyPills(this, pillReminder);
                // Minutes left in the current hour: at minute 50 this is 10, at minute 0 it is 60.
                long minutes = 60 - Calendar.getInstance().get(Calendar.MINUTE);

                // Status '0' raises the due message only in the last 15 minutes of the hour; '2',
                // '4' and '1' set the skipped, missed and taken messages.
                if (pillStatus == '0') {
                    if (minutes < 16 && !isGoneEndDate) {
                        pillReminder.LastMessageType = "AlertActivity";
                        pillReminder.LastMessage = pillReminder.Name + " is due in the next " + minutes + " mins";

                    }

                } else if (pillStatus == '2') {
                    pillReminder.LastMessageType = "SkippedAlertActivity";
                    pillReminder.LastMessage = pillReminder.Name + " is skipped";
                } else if (pillStatus == '4') {
                    pillReminder.LastMessage = pillReminder.Name + " is missed";
                } else if (pillStatus == '1') {
                    pillReminder.LastMessage = pillReminder.Name + " is taken";
                }
                uae.ActivityName = pillReminder.Name;
                uae.ActivityType = "ReminderActivity";
                uae.LastMessage = pillReminder.LastMessage;
                uae.LastMessageType = pillReminder.LastMessageType;
                uae.RepeatingHours = pillReminder.RepeatingHours;
                uae.ActivityGuid = pillReminder.Id;
                uae.ETA=pillReminder.Startdate;
                Date etaDate = new Date();
                SimpleDateFormat dfUae = new SimpleDateFormat("dd-MMM-yyyy", java.util.Locale.ENGLISH);
                String etaMillis = null;
                // The start date, when present, is stored in ActivityIcon as milliseconds; the
                // text "null" counts as a missing date.
                if (uae.ETA != null && !uae.ETA.equalsIgnoreCase("null")) {
                    etaDate = dfUae.parse(uae.ETA);
                    long milliUae = etaDate.getTime();
                    etaMillis = String.valueOf(milliUae);
                }
                uae.ActivityIcon = etaMillis;

                finalList.add(uae);
            }
        }catch(Exception ex){

            }
    }






    /**
     * Passes whether Bahasa is checked; it is called on UpdateHomeScreenWithLanguage's background
     * thread.
     */
    private void saveLanguage(){

        mainActivity.saveLanguage(this,rb_bahasa.isChecked(),app_preference);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {

        // Forwards the result to both media helpers, each in its own try, so a missing helper does
        // not stop the other from receiving it.
        try {
            pickMediaActivity.activityPermissionsResult(this,requestCode, permissions, grantResults);
        }catch (Exception ne){ne.printStackTrace();}

        try {
            MedicineMainActivity.pickMediaActivity.activityPermissionsResult(this, requestCode, permissions, grantResults);
        }catch (Exception ne){ne.printStackTrace();}

        // For code 5 only the READ_PHONE_STATE entry decides: when granted and CALL_PHONE is also
        // held, the support call is placed; the return skips super for this code.
        if (requestCode == PERMISSIONS_PHONESTATE_REQUEST_CODE) {
            // Received permission result for phone state permission.
            try {

                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    int result = grantResults[i];

                    if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                        // set of new permission is granted
                        if (result == PackageManager.PERMISSION_GRANTED) {
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:+620800000000"));
                            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            startActivity(intent);
                        }
                        // permission is denied
                        else {
                            Toast.makeText(this, "Permission denied to call ", Toast.LENGTH_LONG).show();
                        }
                    }
                }
                return;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Forced update prompt: it cannot be cancelled and its Later button is disabled after show,
     * leaving Update now, which clears VersionControl before opening the store.
     */
    public void show_updateDialog(){

        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.versionUpdateMessage));
        builder.setCancelable(false);
        builder.setPositiveButton( getResources().getString(R.string.updateNow), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                final String appPackageName = getPackageName();
                try {
                    builder.setCancelable(true);
                    SharedPreferences.Editor editor = app_preference.edit();
                    editor.putBoolean("VersionControl", false);
                    editor.commit();
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.later), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        final android.app.AlertDialog alert = builder.create();
        alert.show();
        alert.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
    }

    /**
     * Non-cancelable phone prompt; Submit closes it only when the field is non-empty, otherwise a
     * toast asks for a number.
     */
    public void show_PhnDialog(){

        final Dialog dialog = new Dialog(HomeScreen.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.phnno_popup);
        dialog.setCancelable(false);

        RelativeLayout submitLayout =dialog.findViewById(R.id.submitlayout);
        final EditText et_phnNo =dialog.findViewById(R.id.et_phnNo);


        submitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(et_phnNo.getText().toString().length()>0) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_phnNo.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    dialog.dismiss();

                }
                else
                    Toast.makeText(getApplication(),getResources().getString(R.string.enterPhoneNo), Toast.LENGTH_LONG).show();


            }
        });

        dialog.show();
    }

    /**
     * Confirms before calling customer care; inside the positive button the call path depends on
     * the API level and the granted permissions.
     */
    public void show_callDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.callcustomercare));
        builder.setPositiveButton( getResources().getString(R.string.call),  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                mainActivity.appsFlyerEvents(HomeScreen.this,getResources().getString(R.string.event_call_customer_care));

                // From M on, phone state and calling are runtime permissions. If either is missing,
                // the call is not placed here; it continues in onRequestPermissionsResult under code 5.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ActivityCompat.checkSelfPermission(HomeScreen.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                            || ActivityCompat.checkSelfPermission(HomeScreen.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        requestPhonStatePermission();
                    }
                    else {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:+620800000000"));
                        if (ActivityCompat.checkSelfPermission(HomeScreen.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        startActivity(intent);
                    }

                } else {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:+620800000000"));
                    if (ActivityCompat.checkSelfPermission(HomeScreen.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    startActivity(intent);
                }

                alert11.dismiss();
            }
        });
        builder.setNegativeButton( getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                alert11.dismiss();


            }
        });
        // Create the alert dialog
        alert11 = builder.create();
        alert11.show();
        alert11.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.AppThemeColor));
        alert11.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.AppThemeColor));

    }
    /**
     * Reads the last known GPS and network positions and passes one to onLocationChanged. From API
     * 23 it returns early only when both fine and coarse location are denied; when neither
     * provider has a fix, nothing happens.
     */
    private void GetDeviceCurrentLocation()
    {
        try {
            LocationManager locationManager = (LocationManager)
                    getSystemService(Context.LOCATION_SERVICE);


            if (Build.VERSION.SDK_INT >= 23 &&
                    checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                return;
            }
            Location currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location currentLocation2 = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            try
            {
                // network location is preferred over GPS
                if(currentLocation2!=null)
                {
                    LatLng currentPosition =  new LatLng(currentLocation2.getLatitude(),
                            currentLocation2.getLongitude());
                    onLocationChanged(currentPosition);
                }
                else if (currentLocation!=null)
                {
                    LatLng currentPosition =  new LatLng(currentLocation.getLatitude(),
                            currentLocation.getLongitude());
                    onLocationChanged(currentPosition);
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    /**
     * Reverse-geocodes one position into preference fields. Example: address "12 Main Rd",
     * locality "Town", admin area "State" and country "Land" build "12 Main Rd, Town, State,
     * Land", and a postal code 12345 appends " - 12345". Latitude and Longitude are stored from
     * the geocoded address, not the input.
     */
    public void onLocationChanged(LatLng currentPosition) {

        double latitude=currentPosition.latitude;
        double longitude=currentPosition.longitude;
        coordinate = new LatLng(latitude, longitude);

        geocoder = new Geocoder(this, Locale.getDefault());

        try {

            addresses = geocoder.getFromLocation(latitude, longitude, 1);

            String address = addresses.get(0).getAddressLine(0);
            String locality=addresses.get(0).getLocality();
            String adminArea = addresses.get(0).getAdminArea();
            String countryCode = addresses.get(0).getCountryCode();
            String country2 = addresses.get(0).getCountryName();
            String zip = addresses.get(0).getPostalCode();
            double dLatitude=addresses.get(0).getLatitude();
            double dLongitude=addresses.get(0).getLongitude();
            // A missing first address line falls back to the second.
            if(address==null){
                address = addresses.get(0).getAddressLine(1);
            }


            String area=addresses.get(0).getSubLocality();
            String FinalAddress=null;

            if(locality!=null && !locality.equalsIgnoreCase("null")) {
                FinalAddress = address + ", " + locality;

            }else
                FinalAddress=address;

            if(adminArea!=null && !adminArea.equalsIgnoreCase("null")) {
                FinalAddress = FinalAddress + ", " + adminArea;
            }
            if(country2 != null && !country2.equalsIgnoreCase("null")) {
                FinalAddress = FinalAddress + ", " + country2;

            }

            SharedPreferences.Editor editor = app_preference.edit();

            editor.putString("CountryName",country2);
            editor.putString("CountryCode",countryCode);
            editor.putString("LocalName",address);
            editor.putString("StateName",adminArea);
            editor.putString("NewCityName",locality);
            editor.putString("NewStateName",adminArea);
            editor.putString("NewLandMark",area);
            editor.putString("NewLocalName",address);
            editor.putString("Longitude",String.valueOf(dLongitude));
            editor.putString("Latitude",String.valueOf(dLatitude));



            editor.commit();

            // Without a postal code, up to ten address lines are scanned for a pin code;
            // FullAddress and Pincode are written only when one is found.
            if (zip == null)
            {

                // look for a pin code in the address lines
                for(int i=0;i<10;i++)
                {

                    String addr = addresses.get(0).getAddressLine(i);
                    if(addr==null)
                        break;

                    String pinCode=mainActivity.containsPinCode(addr);
                    if(pinCode!=null && !pinCode.equalsIgnoreCase(""))
                    {
                        FinalAddress = FinalAddress+ " - " + pinCode;
                        editor = app_preference.edit();
                        editor.putString("Pincode",pinCode);
                        editor.putString("NewPincode",pinCode);
                        editor.putString("FullAddress",FinalAddress);
                        editor.commit();

                        break;
                    }

                }
            }
            else
            {


                FinalAddress = FinalAddress+ " - " + zip;
                editor = app_preference.edit();
                editor.putString("Pincode",zip);
                editor.putString("NewPincode",zip);
                editor.putString("FullAddress",FinalAddress);
                editor.commit();

            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches the profile through Registration and waits on get(), so the calling thread blocks
     * until it finishes. The reply updates the local user record, and an unverified phone sends
     * the user to number verification.
     */
    private void getProfileData(){

        String response=null;
        LogInEntity userDetails =new LogInEntity();
        userDetails.CustomerId=userKeyDetails.getUserid();
        userDetails.APIFor="GetDetails";
        userDetails.PasswordSalt=userKeyDetails.getPasswordSalt();
        userDetails.LoginType = app_preference.getString("LoginType", "email");
        try {
            response = new Registration(this, userDetails).execute().get();
            if(!response.equalsIgnoreCase("") && response != null)
            {

                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                LogInEntity profileResponse = gson.fromJson(response, LogInEntity.class);
                UserKeyDetails ukd=new UserKeyDetails();
                ukd.setUserid(userKeyDetails.getUserid());
                ukd.setPasswordSalt(userKeyDetails.getPasswordSalt());
                if(profileResponse.Username!=null)
                    ukd.setNickname(profileResponse.Username);

                if(profileResponse.PhoneNumber!=null)
                    ukd.setPhoneNumber(profileResponse.PhoneNumber);

                ukd.setBloodGroup(profileResponse.BloodGroup);

                ukd.setBmiheight(profileResponse.Height);
                ukd.setBmiweight(profileResponse.Weight);
                ukd.setDob(profileResponse.Dob);
                ukd.setGender(profileResponse.Gender);
                ukd.setprofilePicture(profileResponse.PictureBinary);

                try {
                    // blood pressure is stored as "systolic^diastolic"
                    if (profileResponse.BloodPressure != null && profileResponse.BloodPressure.contains("^")) {
                        String[] splitSD = profileResponse.BloodPressure.split("\\^");
                        String SBP = splitSD[0];
                        String DBP = splitSD[1];
                        ukd.setSystolic(SBP);
                        ukd.setDyastolic(DBP);
                    }
                }catch(Exception ec)
                {
                    ec.printStackTrace();
                }


                dbHelper.addUpdateUserDetails(ukd);
                if (profileResponse.IsPhoneVerified == true) {
                    app_preference = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = app_preference.edit();
                    editor.putBoolean("IsVerifiedPhoneNumber", true);
                    editor.commit();
                } else {
                    Intent findnumber = new Intent(this, FirebaseVerifyNumber.class);
                    startActivity(findnumber);
                }


            }



        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Yes opens the location settings, and returning resumes this screen, which checks again. No
     * marks GPS as denied and calls onResume directly so the rest of the resume work runs without
     * the dialog.
     */
    protected void buildAlertMessageNoGps() {
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this,R.style.MyAlertDialogStyle);
        builder.setMessage(getResources().getString(R.string.enableGps))
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                        isGPSDenied=true;
                        onResume();
                    }
                });
        final android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Both branches request the same permissions under code 5; the rationale check does not change
     * what is requested.
     */
    private void requestPhonStatePermission() {

        try {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_PHONE_STATE)) {



                ActivityCompat.requestPermissions(this, PERMISSIONS_PHONESTATE,
                        PERMISSIONS_PHONESTATE_REQUEST_CODE);

            } else {



                ActivityCompat.requestPermissions(this, PERMISSIONS_PHONESTATE,
                        PERMISSIONS_PHONESTATE_REQUEST_CODE);
            }
        }catch (Exception e){e.printStackTrace();}

    }

    /**
     * Shows the rating sheet for one order. It overwrites this instance's preferences, helper,
     * user and activityGuid from the given activity, then passes the order id, pharmacy name,
     * local date, login type and caller name as arguments.
     */
    public void openBottomSheet(final AppCompatActivity activity, String ActivityGuid) {
        app_preference = activity.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        mainActivity = new MedicineMainActivity();
        userKeyDetails = mainActivity.getTokenFromDb(activity);
        activityGuid = ActivityGuid;
        bottomSheetDialogFragment = new BottomSheet3DialogFragment();
        bottomSheetDialogFragment.show(activity.getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
        OrderEntity orderEntity = mainActivity.getOrderdetailsFromDb(activity, ActivityGuid);
        String LogInType = app_preference.getString("LoginType", "email");
        Bundle bundle = new Bundle(1);
        bundle.putString("OrderId", activityGuid);
        bundle.putString("PharmacyName", orderEntity.VendorName);
        bundle.putString("Date", mainActivity.getLocalTimeToShow(orderEntity.CreatedOnUtc));
        bundle.putString("LogInType", LogInType);
        bundle.putString("Context", "HomeScreen");
        bottomSheetDialogFragment.setArguments(bundle);

    }

    /**
     * Keeps only banners with a non-blank ImageUrl, installs a new pager adapter and redraws the
     * dots. A null list changes nothing, so the previous banners and count stay.
     */
    private void SetMainProductImage(List<BannerNavigationModel> advertise_link) {
        try {
            int i = 0;
            List<BannerNavigationModel> visibleBanners = new ArrayList<>();
            if (advertise_link != null) {
                for (i = 0; i < advertise_link.size(); i++) {
                    if (!StringUtils.isBlank(advertise_link.get(i).ImageUrl)) {
                        try {
                            visibleBanners.add(advertise_link.get(i));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                CustomPagerAdapter customPagerAdapter = new CustomPagerAdapter(this, visibleBanners);
                viewPager.setAdapter(customPagerAdapter);
                SliderImageCount = visibleBanners.size();
                setNavigator();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Builds one glyph per banner, full for the current item and empty otherwise, each followed by
     * two spaces. With three banners and item 1 current: empty, full, empty.
     */
    public void setNavigator() {
        String navigatorText = "";
        for (int i = 0; i < SliderImageCount; i++) {
            if (i == viewPager.getCurrentItem()) {
                navigatorText = navigatorText + this.getString(R.string.material_icon_point_full) + "  ";
            } else {
                navigatorText = navigatorText + this.getString(R.string.material_icon_point_empty) + "  ";
            }
        }
        activity_wizard_media_possition.setText(navigatorText);
    }

    /**
     * Opens a category's product list and logs an analytics event whose name is "home_category_"
     * followed by the category name.
     */
    public void GotoCategoryPage(String catid, String CategoryName) {
        try {
            Intent i = new Intent(HomeScreen.this, HelathIssuesListActivity.class);
            i.putExtra("CategoryName", CategoryName);
            i.putExtra("CategoryId", catid);
            mainActivity.appsFlyerEvents(HomeScreen.this, "home_category_" + CategoryName);

            Bundle bndlanimation =
                    ActivityOptions.makeCustomAnimation(HomeScreen.this, R.anim.next_swipe2, R.anim.next_swipe1).toBundle();
            startActivity(i, bndlanimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches orders changed since the stored tick, saving each order's items and then the order
     * itself.
     */
    public void getAllOrdersFromServer() {
        try {
            Hashtable<String, String> nvp = new Hashtable<String, String>();
            nvp.put("customerid", userKeyDetails.getUserid());
            nvp.put("LastUpdatedTimeTicks", String.valueOf(preferencesActivity.getAllOrdersLastTimeTicks()));
            final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            String json = gson.toJson(nvp);

            Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "GetAllOrder")
                    .addJSONObjectBody(new JSONObject(json)) // posting json

                    .addHeaders("Content-type", "application/json")
                    .build()
                    .getJSONObjectObservable()
                    .subscribeOn(Schedulers.io())
                    .debounce(1300L, TimeUnit.MILLISECONDS)
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(JSONObject response) {

                            if (response != null) {
                                try {
                                    GetAllOrderResponse data = gson.fromJson(response.toString(), GetAllOrderResponse.class);
                                    if (data.Status.equalsIgnoreCase("Success")) {
                                        // The sync mark is stored after the orders, and only when
                                        // every order was saved, so a failed order is requested
                                        // again by the next call.
                                        boolean allOrdersSaved = true;
                                        ArrayList<OrderEntity> Orders = data.Response.Orders;
                                        if (Orders != null) {
                                            for (int i = 0; i < Orders.size(); i++) {
                                                try {
                                                    // The server timestamp of this order; it is written
                                                    // to preferences below only when present.
                                                    String createdon = Orders.get(i).CurrentTimeStamp;


                                                    OrderEntity orderEntity = new OrderEntity();
                                                    if (orderEntity.OrderItems == null) {
                                                        orderEntity.OrderItems = new ArrayList<>();
                                                    }
                                                    orderEntity.OrderItems = Orders.get(i).OrderItems;
                                                    for (int j = 0; j < orderEntity.OrderItems.size(); j++) {
                                                        // Items named as prescription placeholders are not
                                                        // saved as products; every other item is linked to
                                                        // its order and status before saving.
                                                        if (orderEntity.OrderItems.get(j).Product.Name.equalsIgnoreCase("Prescription Medicine") || orderEntity.OrderItems.get(j).Product.Name.equalsIgnoreCase("Prescription OrderItems")) {

                                                        } else {
                                                            OrderItemEntity order = orderEntity.OrderItems.get(j);
                                                            order.ParentActivityGuid = Orders.get(i).OrderId;
                                                            order.OrderStatus = Orders.get(i).OrderStatus;
                                                            mainActivity.saveOrderItemsToLocalDb(HomeScreen.this, order, order.ParentActivityGuid);
                                                        }
                                                    }
                                                    // The saved entity is the order from the reply
                                                    // itself, marked as not removed; a missing
                                                    // OrderTotal falls back to OrdeTotal.
                                                    orderEntity = Orders.get(i);
                                                    orderEntity.StoreId = Orders.get(i).StoreId;
                                                    orderEntity.Address1 = Orders.get(i).Address1;
                                                    orderEntity.RemoveOrder = false;
                                                    if (orderEntity.OrderTotal == null) {
                                                        orderEntity.OrderTotal = orderEntity.OrdeTotal;
                                                    }
                                                    mainActivity.saveOrderActivityToDb(HomeScreen.this, orderEntity);
                                                    if (createdon != null) {
                                                        SharedPreferences.Editor editor = app_preference.edit();
                                                        // This key is overwritten for each order that has a
                                                        // timestamp, so it ends up holding the last such
                                                        // order's value. The Rated_ flag is what
                                                        // checkPendingRating reads.
                                                        editor.putString("OrderLastCallTime_", createdon);
                                                        editor.putBoolean("Rated_" + Orders.get(i).OrderId, Orders.get(i).IsFeedback);
                                                        editor.commit();
                                                    }

                                                } catch (Exception e) {
                                                    allOrdersSaved = false;
                                                    continue;
                                                }
                                            }
                                        }
                                        if (allOrdersSaved)
                                            preferencesActivity.setAllOrdersLastTimeTicks(data.Response.LastUpdatedTimeTicks);

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();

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
     * Builds the home category tiles from locally stored top categories, replacing the tiles
     * homeCategoryLayout already holds.
     */
    private void showCatagories() {
        // Cleared first so the repeated calls from onResume and the categories callback replace
        // the tiles.
        homeCategoryLayout.removeAllViews();
        CategoriesHomeScreenEntities = dbHelper.getHomeTopCategories(true);
        // Four tiles are tried; with fewer stored categories the failing get(i) is caught per tile
        // and only the existing ones appear.
        for (int i = 0; i < 4; i++) {
            try {
                final LayoutInflater lInflater = LayoutInflater.from(HomeScreen.this);
                final View slideView = lInflater.inflate(R.layout.category_home_screen, null, false);
                final ImageView grid_image = slideView.findViewById(R.id.grid_image);
                final LinearLayout linear_layout = slideView.findViewById(R.id.linear_layout);
                TextView grid_name = slideView.findViewById(R.id.grid_name);
                if (!StringUtils.isBlank(CategoriesHomeScreenEntities.get(i).ImageUrl)) {
                    Picasso.with(getApplicationContext()).load(CategoriesHomeScreenEntities.get(i).ImageUrl).into(grid_image);
                } else {
                    try {
                        if (i ==  2) {
                            grid_image.setImageResource(R.drawable.ic_helath_suppliment);
                        } else if (i == 0) {
                            grid_image.setImageResource(R.drawable.ic_sugar_blood_level);
                        } else if (i == 1) {
                            grid_image.setImageResource(R.drawable.ic_saline);
                        } else if (i == 3) {
                            grid_image.setImageResource(R.drawable.ic_first_aid_kit);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                grid_name.setText("" + CategoriesHomeScreenEntities.get(i).Name);
                homeCategoryLayout.addView(slideView);
                // Captured index; the handler reads the list field when tapped, so it sees the
                // newest list at that index.
                final int finalI = i;
                linear_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Intent intent = new Intent(HomeScreen.this.getApplicationContext(), SubCategoriesActivity.class);
                            intent.putExtra("CategoryName", CategoriesHomeScreenEntities.get(finalI).Name);
                            intent.putExtra("CategoryId", CategoriesHomeScreenEntities.get(finalI).Id);
                            Bundle bndlanimation =
                                    ActivityOptions.makeCustomAnimation(HomeScreen.this.getApplicationContext(), R.anim.next_swipe2, R.anim.next_swipe1).toBundle();
                            startActivity(intent, bndlanimation);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Fetches top banners changed since the stored tick; a reply replaces the slider, the tick and
     * the cached banner list onCreate reads.
     */
    private void loadBanners() {
        try {
            Hashtable<String, String> nvp = new Hashtable<>();

            // BannerPosition Top limits the reply to the banners of the top slider.
            nvp.put("LastUpdatedTimeTicks", String.valueOf(preferencesActivity.getBannerTopLastTimeTicks()));
            nvp.put("BannerPosition", "Top");
            String json = gson.toJson(nvp);
            progressDialog.setMessage("Setting up Banners...");
            Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "GetBanners")
                    .addJSONObjectBody(new JSONObject(json)) // posting json

                    .addHeaders("Content-type", "application/json")
                    .build()
                    .getJSONObjectObservable()
                    .subscribeOn(Schedulers.io())
                    .debounce(1300L, TimeUnit.MILLISECONDS)
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(JSONObject response) {
                            if (response != null) {
                                try {
                                    Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                                    String res = response.toString();
                                    if (!StringUtils.isBlank(res)) {
                                        BannerNavigationModel dashboardData = gson.fromJson(response.toString(), BannerNavigationModel.class);
                                        sliders = dashboardData.Response.bannerDtos;
                                        try {
                                            preferencesActivity.setBannerTopLastTimeTicks(dashboardData.Response.LastUpdatedTimeTicks);
                                            preferencesActivity.setSliderImages(sliders);
                                            SetMainProductImage(sliders);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();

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
     * Fetches discounts changed since the stored tick, stores them, then rebuilds the best-offer
     * strip from all stored discounts without a coupon code.
     */
    private void loadDiscounts() {
        try {
            Hashtable<String, String> nvp = new Hashtable<>();
            nvp.put("CustomerId", userKeyDetails.getUserid());
            nvp.put("LastUpdatedTimeTicks", String.valueOf(preferencesActivity.getAllHomeDiscountsLastTimeTicks()));
            String json = gson.toJson(nvp);
            progressDialog.setMessage("Setting up GetDiscounts...");
            Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "GetDiscounts")
                    .addJSONObjectBody(new JSONObject(json)) // posting json

                    .addHeaders("Content-type", "application/json")
                    .build()
                    .getJSONObjectObservable()
                    .subscribeOn(Schedulers.io())
                    .debounce(1300L, TimeUnit.MILLISECONDS)
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(JSONObject response) {
                            if (response != null) {
                                // Dismissed as soon as any non-null reply arrives, before parsing,
                                // so a parse failure still clears the dialog.
                                progressDialog.dismiss();
                                try {
                                    Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                                    String res = response.toString();
                                    if (!StringUtils.isBlank(res)) {
                                        CouponCodeEntity dashboardData = gson.fromJson(response.toString(), CouponCodeEntity.class);
                                        if (dashboardData.Response.Discounts != null) {
                                            dbHelper.AddUpdateDiscountCoupons(dashboardData.Response.Discounts);
                                        }

                                        best_offers_linear.removeAllViews();
                                        final ArrayList<CouponCodeEntity> allCouponList = dbHelper.getCouponDiscounts(true);

                                        // only discounts without a coupon code are shown as offers
                                        for (int i = 0; i < allCouponList.size(); i++) {
                                            // Same filter as bannerImagesetup: discounts that
                                            // carry a coupon code are left out of the strip.
                                            if (StringUtils.isBlank(allCouponList.get(i).CouponCode)) {
                                                CouponList.add(allCouponList.get(i));
                                            }
                                        }

                                        for (int i = 0; i < CouponList.size(); i++) {
                                            final CouponCodeEntity couponCodeEntity = CouponList.get(i);


                                            final LayoutInflater lInflater = LayoutInflater.from(getApplicationContext());
                                            final View slideView = lInflater.inflate(R.layout.best_offer_in_layout, null, false);
                                            ImageView banner_image = slideView.findViewById(R.id.banner_image);

                                            if (!StringUtils.isBlank(couponCodeEntity.PictureUrl)) {
                                                Picasso.with(getApplicationContext()).load(couponCodeEntity.PictureUrl).into(banner_image);
                                            } else {

                                                banner_image.setImageResource(R.drawable.baby_banner);
                                            }


                                            banner_image.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    try {
                                                        Intent intent = new Intent(getApplicationContext(), DiscountProductsActivity.class);
                                                        intent.putExtra("discountTypeId", "" + couponCodeEntity.DiscountTypeId);
                                                        intent.putExtra("discountId", "" + couponCodeEntity.Id);
                                                        intent.putExtra("DiscountName", couponCodeEntity.Name);
                                                        startActivity(intent);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                            best_offers_linear.addView(slideView);
                                            best_offers_layout.setVisibility(View.VISIBLE);
                                        }

                                        if (CouponList.size() <= 0) {
                                            best_offers_layout.setVisibility(View.GONE);
                                        }
                                        // This reply names its tick lastUpdatedTimeTicks, in lower
                                        // camel case, unlike the other replies.
                                        preferencesActivity.setAllHomeDiscountsLastTimeTicks(dashboardData.Response.lastUpdatedTimeTicks);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();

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
     * Replaces the local cart with the server's: all local items are deleted, then only entries
     * with ShoppingCartTypeId "1" are added, and the badge is refreshed.
     */
    public void getAllCartItemFromServer() {
        try {

            Hashtable<String, String> nvp = new Hashtable<String, String>();
            nvp.put("customerid", userKeyDetails.getUserid());
            final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            String json = gson.toJson(nvp);

            Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "GetCartItems")
                    .addJSONObjectBody(new JSONObject(json)) // posting json

                    .addHeaders("Content-type", "application/json")
                    .build()
                    .getJSONObjectObservable()
                    .subscribeOn(Schedulers.io())
                    .debounce(1300L, TimeUnit.MILLISECONDS)
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(JSONObject cartResponse) {
                            if (cartResponse != null) {
                                try {
                                    CartItemModel cartData = gson.fromJson(cartResponse.toString(), CartItemModel.class);
                                    if (cartData.Status.equalsIgnoreCase("Success")) {
                                        dbHelper.deleteCartItems();
                                        for (int i = 0; i < cartData.Response.size(); i++) {
                                            if (cartData.Response.get(i).ShoppingCartTypeId.equalsIgnoreCase("1")) {
                                                dbHelper.AdditemstoCart(cartData.Response.get(i).Product);
                                            }
                                        }
                                        setcartCount();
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
     * Builds a new Fit client on each call and connects it; on connection it subscribes to steps,
     * calories and distance, then reads today's totals.
     */
    public void getGoofleFitData()
    {
        // The old client is released first; enableAutoManage allows one managed client per id, and
        // the new one reuses id 0.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.stopAutoManage(this);
            mGoogleApiClient.disconnect();
        }
        // Requests the history, recording, sensors and config APIs with activity and location
        // read-write scopes; enableAutoManage ties connecting and disconnecting to this activity's
        // lifecycle.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Fitness.HISTORY_API)
                .addApi(Fitness.RECORDING_API)
                .addApi(Fitness.SENSORS_API)
                .addApi(Fitness.CONFIG_API)
                .addScope(new Scope(Scopes.FITNESS_ACTIVITY_READ_WRITE))
                .addScope(new Scope(Scopes.FITNESS_LOCATION_READ_WRITE))
                .enableAutoManage(this, 0, this)
                .useDefaultAccount()
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

                    @Override
                    public void onConnected(Bundle bundle) {
                        try {
                            // Subscribing asks Play services to record these data types; each
                            // result goes to mSubscribeResultCallback.
                            Fitness.RecordingApi.subscribe(mGoogleApiClient, DataType.TYPE_STEP_COUNT_DELTA)
                                    .setResultCallback(mSubscribeResultCallback);
                            Fitness.RecordingApi.subscribe(mGoogleApiClient, DataType.TYPE_CALORIES_EXPENDED)
                                    .setResultCallback(mSubscribeResultCallback);
                            Fitness.RecordingApi.subscribe(mGoogleApiClient, DataType.TYPE_DISTANCE_DELTA)
                                    .setResultCallback(mSubscribeResultCallback);
                            Date today = Calendar.getInstance().getTime();
                            // Formatted as yyyy-MM-dd to match originalFormat, which
                            // fetchUserGoogleFitData parses back.
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                            String todayDate = formatter.format(today);

                            HomeScreen.this.fetchUserGoogleFitData(todayDate);

                         } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onConnectionSuspended(int i) {

                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {

                    @Override
                    public void onConnectionFailed(ConnectionResult result) {
                        // With no resolution, Play services shows its error dialog. With one, the
                        // missing-OAuth case launches it under request code 10, and the first
                        // pending failure launches it under REQUEST_OAUTH, which onActivityResult
                        // turns into a reconnect.
                        if (!result.hasResolution()) {
                            GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(),
                                    HomeScreen.this, 0).show();
                            return;
                        }
                        if (result.getErrorCode() == FitnessStatusCodes.NEEDS_OAUTH_PERMISSIONS) {
                            try {
                                result.startResolutionForResult(HomeScreen. this, 10);
                            } catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                            }
                        }
                        if (!authInProgress) {
                            try {
                                authInProgress = true;
                                result.startResolutionForResult(HomeScreen.this, REQUEST_OAUTH);
                            } catch (IntentSender.SendIntentException e) {
                            }
                        }
                    }
                })
                .build();
        mGoogleApiClient.connect();
    }


    //Fetch Steps
    public void FetchSteps() {
        try {
            DailyTotalResult result = Fitness.HistoryApi.readDailyTotal(mGoogleApiClient, DataType.TYPE_STEP_COUNT_DELTA).await(30, TimeUnit.SECONDS);
            if (result.getStatus().isSuccess()) {
                DataSet totalSet = result.getTotal();
                long total = 0;
                if (totalSet != null) {
                    total = totalSet.isEmpty()
                            ? 0
                            : totalSet.getDataPoints().get(0).getValue(Field.FIELD_STEPS)
                            .asInt();

                    step_count_today.setText(total+"");
                }
            } else {
                Log.w("MainActivity Steps", "There was a problem getting the step count.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as FetchSteps, reading the calories field of today's total.
     */
    public void FetchCalories()
    {
        try {
            DailyTotalResult result = Fitness.HistoryApi.readDailyTotal(mGoogleApiClient, DataType.TYPE_CALORIES_EXPENDED).await(30, TimeUnit.SECONDS);
            if (result.getStatus().isSuccess()) {
                DataSet totalSet = result.getTotal();
                long total = 0;
                if (totalSet != null) {
                    total = totalSet.isEmpty()
                            ? 0
                            : totalSet.getDataPoints().get(0).getValue(Field.FIELD_CALORIES)
                            .asInt();

                    today_step_calories.setText(total+"");
                }
            } else {
                Log.w("MainActivity Steps", "There was a problem getting the calories.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern again, reading the cumulative distance type and writing the value to the
     * distance view.
     */
    public void FetchDistance()
    {
        try {
            DailyTotalResult result = Fitness.HistoryApi.readDailyTotal(mGoogleApiClient, DataType.TYPE_DISTANCE_CUMULATIVE).await(30, TimeUnit.SECONDS);
            if (result.getStatus().isSuccess()) {
                DataSet totalSet = result.getTotal();
                long total = 0;
                if (totalSet != null) {
                    total = totalSet.isEmpty()
                            ? 0
                            : totalSet.getDataPoints().get(0).getValue(Field.FIELD_DISTANCE)
                            .asInt();

                    today_step_km.setText(total+"");
                }
            } else {
                Log.w("MainActivity Steps", "There was a problem getting the calories.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only on a connected client that has the History API. An unparseable date leaves
     * startDate null, setTime then throws, and today is used instead; the request is built and the
     * fetch chain starts.
     */
    public void fetchUserGoogleFitData(String start_date) {

        if (mGoogleApiClient != null && mGoogleApiClient.isConnected() && mGoogleApiClient.hasConnectedApi(Fitness.HISTORY_API)) {
            Date startDate = null;

            try {
                startDate = originalFormat.parse(start_date);
            } catch (Exception ex) {
            }
            Calendar cal = Calendar.getInstance();

            try {
                cal.setTime(startDate);
            } catch (Exception ex) {
                cal.setTime(new Date());
            }
            readRequest = queryDateFitnessData(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));

            new  FetchStepsAsync().execute();
            Log.d("HistoryAPI", "Connected");
        } else {
            Log.d("HistoryAPI", "Not connected");
        }
    }
    /**
     * Builds a request covering one whole local day. month is zero-based, as Calendar.MONTH
     * returns it. The end is 23:59:59.999 and the start 00:00:00.000 of the same day, so one-day
     * buckets give exactly one bucket.
     */
    private DataReadRequest queryDateFitnessData(int year, int month, int dayOfMonth) {
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        // End of the given day
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        long endTime = cal.getTimeInMillis();

        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long startTime = cal.getTimeInMillis();


        // Steps are aggregated from the estimated_steps derived source of Play services; distance,
        // calories and activity segments use their default sources.
        DataSource device_source = new DataSource.Builder()
                .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                .setType(DataSource.TYPE_DERIVED)
                .setStreamName("estimated_steps")
                .setAppPackageName("com.google.android.gms")
                .build();


        DataReadRequest.Builder builder = new DataReadRequest.Builder()
                .aggregate(device_source, DataType.AGGREGATE_STEP_COUNT_DELTA)
                .aggregate(DataType.TYPE_DISTANCE_DELTA, DataType.AGGREGATE_DISTANCE_DELTA)
                .aggregate(DataType.TYPE_CALORIES_EXPENDED, DataType.AGGREGATE_CALORIES_EXPENDED)
                .aggregate(DataType.TYPE_ACTIVITY_SEGMENT, DataType.AGGREGATE_ACTIVITY_SUMMARY)
                .bucketByTime(1, TimeUnit.DAYS)
                .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS);
        return builder.build();
    }

    /**
     * Sums step counts over the buckets, shows the total on the UI thread and then starts
     * FetchCalorieAsync, also when reading fails, so calories and distance follow in turn.
     */
    private class FetchStepsAsync extends AsyncTask<Object, Object, Integer> {
        @Override
        protected Integer doInBackground(Object... params) {
            int total = 0;
            try {
                DataReadResult dataReadResult =
                        Fitness.HistoryApi.readData(mGoogleApiClient, readRequest)
                                .await(1, TimeUnit.MINUTES);
                // Only step delta data sets count, each contributing its first data point.
                for (Bucket bucket : dataReadResult.getBuckets()) {
                    List<DataSet> dataSets = bucket.getDataSets();
                    for (DataSet dataSet : dataSets) {
                        String dataTypeName = dataSet.getDataType().getName();
                        if (dataTypeName.equals("com.google.step_count.delta")) {
                            if (dataSet.getDataPoints().size() > 0) {
                                int stepCount =  dataSet.getDataPoints().get(0).getValue(Field.FIELD_STEPS).asInt();
                                total = total + stepCount;
                            }
                        }
                    }
                }


                final int finalTotal = total;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        step_count_today.setText(finalTotal+"");
                    }
                });
                new FetchCalorieAsync().execute();
            } catch (Exception ex) {
                ex.printStackTrace();
                new FetchCalorieAsync().execute();
            }
            return total;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            Log.i("MainActivity Steps", "Total steps: " + result);
        }
    }

    /**
     * Sums calories like the steps task; the view shows the whole-number part, so 1834.7 appears
     * as 1834. FetchDistanceAsync starts next in both outcomes.
     */
    private class FetchCalorieAsync extends AsyncTask<Object, Object, Float> {
        @Override
        protected Float doInBackground(Object... params) {

            float total = 0;
            try {
                DataReadResult dataReadResult =
                        Fitness.HistoryApi.readData(mGoogleApiClient, readRequest)
                                .await(1, TimeUnit.MINUTES);

                for (Bucket bucket : dataReadResult.getBuckets()) {
                    List<DataSet> dataSets = bucket.getDataSets();
                    for (DataSet dataSet : dataSets) {
                        String dataTypeName = dataSet.getDataType().getName();
                        if (dataTypeName.equals("com.google.calories.expended")) {
                            if (dataSet.getDataPoints().size() > 0) {
                                float calorieValue =   dataSet.getDataPoints().get(0).getValue(Field.FIELD_CALORIES).asFloat();
                                total = total + calorieValue;
                            }
                        }
                    }
                }

                final float finalTotal = total;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int my_total = (int)finalTotal;
                        today_step_calories.setText(my_total + "");
                    }
                });

                new FetchDistanceAsync().execute();
            } catch (Exception ex) {
                ex.printStackTrace();
                new FetchDistanceAsync().execute();
            }
            return total;
        }

        @Override
        protected void onPostExecute(Float result) {
            super.onPostExecute(result);
            Log.i("MainActivity Steps", "Total calories: " + result);
        }
    }

    /**
     * Last task in the chain. Metres are shown as kilometres with up to two decimals: 3456 m gives
     * 3.456, formatted as 3.46.
     */
    private class FetchDistanceAsync extends AsyncTask<Object, Object, Float> {
        @Override
        protected Float doInBackground(Object... params) {

            float total = 0;
            try {
                DataReadResult dataReadResult =
                        Fitness.HistoryApi.readData(mGoogleApiClient, readRequest)
                                .await(1, TimeUnit.MINUTES);
                for (Bucket bucket : dataReadResult.getBuckets()) {
                    List<DataSet> dataSets = bucket.getDataSets();
                    for (DataSet dataSet : dataSets) {
                        String dataTypeName = dataSet.getDataType().getName();
                        if (dataTypeName.equals("com.google.distance.delta")) {
                            if (dataSet.getDataPoints().size() > 0) {
                                float distanceValue =   dataSet.getDataPoints().get(0).getValue(Field.FIELD_DISTANCE).asFloat();
                                total = total + distanceValue;
                            }
                        }
                    }
                }

                final float finalTotal = total;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        double my_total =finalTotal / 1000.0;
                        DecimalFormat df = new DecimalFormat("##.##");
                        today_step_km.setText(df.format((float)my_total) + "");
                    }
                });

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return total;
        }
        @Override
        protected void onPostExecute(Float result) {
            super.onPostExecute(result);
            Log.i("MainActivity Steps", "Total calories: " + result);
        }
    }

    /**
     * Requests the first page of five manufacturers, stores them with the new tick, then rebuilds
     * the brand strip from the stored rows.
     */
    private void loadManufacturers() {
        try {
            Hashtable<String, Object> requestParams = new Hashtable<>();
            requestParams.put("PageNumber",1);
            requestParams.put("PageSize",5);
            String jsonJsonObjectRequest = gson.toJson(requestParams);

            progressDialog.setMessage("Setting up Manufacturers...");
            Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "GetManufacturers")
                    .addJSONObjectBody(new JSONObject(jsonJsonObjectRequest))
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
                        public void onNext(final JSONObject jsonResponse) {
                            if (jsonResponse != null) {
                                try {
                                    Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                                    ManufacturersModel manufacturersModelObj = gson.fromJson(jsonResponse.toString(), ManufacturersModel.class);

                                    //Lets update the manufacturers table
                                    if (!StringUtils.isBlank(jsonResponse.toString())) {
                                        if (manufacturersModelObj.Status.equalsIgnoreCase("Success")) {
                                            brand_to_shop_linear.removeAllViews();
                                            dbHelper.addUpdateHomeManufacturersToDb(manufacturersModelObj.Response.manufacturerModels);
                                            preferencesActivity.setManufacturersTopLastTimeTicks(manufacturersModelObj.Response.lastUpdatedTimeTicks);

                                            ArrayList<ManufacturersModel> modelArrayList = dbHelper.getManufacturesHomeScreen(true);
                                            for(int i = 0; i < modelArrayList.size(); i++) {

                                                final ManufacturersModel manufacturersModel = modelArrayList.get(i);
                                                LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                                                View viewToAdd = inflater.inflate(R.layout.brand_to_shop_in_layout, null);


                                                ImageView brand_logo = viewToAdd.findViewById(R.id.brand_logo);
                                                TextView brand_name = viewToAdd.findViewById(R.id.brand_name);

                                                if (!StringUtils.isBlank(manufacturersModel.Name)) {
                                                    brand_name.setText(manufacturersModel.Name);
                                                    brand_name.setVisibility(View.VISIBLE);
                                                } else {
                                                    brand_name.setVisibility(View.GONE);
                                                }
                                                if (manufacturersModel.Image != null && !StringUtils.isBlank(manufacturersModel.Image.src)) {
                                                    Picasso.with(getApplicationContext()).load(manufacturersModel.Image.src).into(brand_logo);
                                                }

                                                brand_logo.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        //let us start the activity
                                                        Intent intent = new Intent(getApplicationContext(), ManufacturerProductsActivity.class);
                                                        intent.putExtra("manufactureName", manufacturersModel.Name);
                                                        intent.putExtra("manufactureId", manufacturersModel.Id);
                                                        startActivity(intent);
                                                    }
                                                });
                                                brand_to_shop_linear.addView(viewToAdd);
                                                brand_to_shop_layout.setVisibility(View.VISIBLE);
                                            }

                                            if(modelArrayList.size() <= 0) {
                                                brand_to_shop_layout.setVisibility(View.GONE);
                                            }
                                        }
                                    }


                                } catch (Exception ex) {
                                    ex.printStackTrace();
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

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void SendButton() {

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    // Fetches articles, health issues, categories, top seller and newly added products,
    // then triggers loading of the remaining home screen content.
    private class GetDataFromBackend extends AsyncTask
    {


        /**
         * Starts the sync requests. Each subscribe call returns at once, so this method finishes
         * quickly and onPostExecute can run before any reply arrives.
         */
        @Override
        protected Object doInBackground(Object[] params)
        {
            try
            {
                Hashtable parameters = new Hashtable();
                parameters.put("customerid",  userKeyDetails.getUserid());
                parameters.put("LastUpdatedTimeTicks", preferencesActivity.getArticleLastTimeTicks());
                parameters.put("ArticleId" , 0);
                parameters.put("CategoryId" , 0);
                String jsonString = gson.toJson(parameters);
                progressDialog.setMessage("Setting up Articles...");
                Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API  + "GetArticles")
                        .addJSONObjectBody(new JSONObject(jsonString))
                        .addHeaders("Content-type" ,  "application/json")
                        .build()
                        .getJSONObjectObservable()
                        .subscribeOn(Schedulers.io()) // designate worker thread for network access
                        .debounce(1300, TimeUnit.MILLISECONDS)
                        .distinctUntilChanged()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<JSONObject>()
                        {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(JSONObject response) {

                                ArticleResponse articleResponse= null;
                                if(response != null){
                                    try {
                                        articleResponse = gson.fromJson(response.toString(),ArticleResponse.class);
                                        if(articleResponse.Status.equalsIgnoreCase("Success")){
                                            preferencesActivity.setArticleLastTimeTicks(articleResponse.Response.LastUpdatedTimeTicks);

                                            // Each article is upserted one by one; the new tick is
                                            // stored before the loop.
                                            for(int i=0; i< articleResponse.Response.articles.size();i++){
                                                dbHelper.addUpdateArticlesToDb(articleResponse.Response.articles.get(i));
                                            }
                                        }

                                    } catch (Exception e) { e.printStackTrace();
                                        progressDialog.dismiss();
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.getMessage();
                                progressDialog.dismiss();
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }


            try
            {
                Hashtable parameters = new Hashtable();
                parameters.put("LastUpdatedTimeTicks", preferencesActivity.getHealthIssuesMainLastUpdatedTimeTicks());
                String jsonString = gson.toJson(parameters);
                progressDialog.setMessage("Setting up HealthIssues...");
                Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API  + "GetHealthIssues")
                        .addJSONObjectBody(new JSONObject(jsonString))
                        .addHeaders("Content-type" ,  "application/json")
                        .build()
                        .getJSONObjectObservable()
                        .subscribeOn(Schedulers.io()) // designate worker thread for network access
                        .debounce(1300, TimeUnit.MILLISECONDS)
                        .distinctUntilChanged()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<JSONObject>()
                        {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(JSONObject response)
                            {
                                String responseDetails = response.toString();
                                if(responseDetails != null){
                                    try{
                                        CategoryHomeScreenEntity getCatagoryDetailsResponse = new Gson().fromJson(responseDetails,CategoryHomeScreenEntity.class);
                                        if(getCatagoryDetailsResponse.Status.equalsIgnoreCase("Success"))
                                        {
                                            // Health issues are stored under the HealthIssuesType
                                            // key and the tiles redrawn from the database.
                                            preferencesActivity.setHealthIssuesMainLastUpdatedTimeTicks(getCatagoryDetailsResponse.Response.LastUpdatedTimeTicks);
                                            dbHelper.addUpdateHealthissuesHomeToDb(getCatagoryDetailsResponse.Response.categories , "HealthIssuesType");
                                            showHealthIssues();
                                        }
                                    }
                                    catch (Exception e){e.printStackTrace();}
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
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

            try
            {
                progressDialog.setMessage("Setting up Categories...");
                // Categories are requested by GET with the tick in the query string; an empty
                // category list leaves the stored tiles as they are.
                Rx2AndroidNetworking.get(MedicineMainActivity.TEST_API  + "GetCategories?LastUpdatedTimeTicks=" + preferencesActivity.getCategoriesMainLastUpdatedTimeTicks())

                        .addHeaders("Content-type" ,  "application/json")
                        .build()
                        .getJSONObjectObservable()
                        .subscribeOn(Schedulers.io()) // designate worker thread for network access
                        .debounce(1300, TimeUnit.MILLISECONDS)
                        .distinctUntilChanged()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<JSONObject>()
                        {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(JSONObject response) {
                                String responseDetails = response.toString();
                                if(responseDetails != null){
                                    try{

                                        CategoryHomeScreenEntity getCatagoryDetailsResponse = new Gson().fromJson(responseDetails,CategoryHomeScreenEntity.class);
                                        if(getCatagoryDetailsResponse.Status.equalsIgnoreCase("Success"))
                                        {
                                            preferencesActivity.setCategoriesMainLastUpdatedTimeTicks(getCatagoryDetailsResponse.Response.LastUpdatedTimeTicks);
                                            if(getCatagoryDetailsResponse.Response.categories.size() >0)
                                            {
                                                dbHelper.addUpdateCategoriesHomeToDb(getCatagoryDetailsResponse.Response.categories , "CategoryType");
                                                showCatagories();
                                            }
                                        }
                                    }
                                    catch (Exception e){e.printStackTrace();}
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
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            try
            {
                progressDialog.setMessage("Setting up TopSellerProducts...");
                Rx2AndroidNetworking.get(MedicineMainActivity.TEST_API  + "GetTopSellerProducts")
                        .addHeaders("Content-type" ,  "application/json")
                        .build()
                        .getJSONObjectObservable()
                        .subscribeOn(Schedulers.io()) // designate worker thread for network access
                        .debounce(1300, TimeUnit.MILLISECONDS)
                        .distinctUntilChanged()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<JSONObject>()
                        {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(JSONObject response) {
                                String responseDetails = response.toString();
                                if(responseDetails != null){
                                    try{
                                        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                                        CategoriesResponseEntity topSellersResponse = gson.fromJson(responseDetails, CategoriesResponseEntity.class);
                                        if(!StringUtils.isBlank(responseDetails) && topSellersResponse.Status.equalsIgnoreCase("Success"))
                                        {
                                            // Top sellers are stored, then the strip is rebuilt
                                            // from the database with the same card logic as
                                            // topsellingProucts.
                                            most_wanted_brands_linear.removeAllViews();
                                            dbHelper.AddUpdateTopSellerProducts(topSellersResponse.Response);
                                            ArrayList<OrderItemEntity> topSellerProducts = dbHelper.getTopSellingProducts(true);

                                            for (int i = 0; i < topSellerProducts.size(); i++)
                                            {
                                                final OrderItemEntity orderItemEntity = topSellerProducts.get(i);

                                                View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.discover_more_in_layout, null);

                                                ImageView product_image = view.findViewById(R.id.product_image);
                                                TextView product_name = view.findViewById(R.id.product_name);
                                                TextView product_desc = view.findViewById(R.id.product_desc);
                                                TextView old_price_value = view.findViewById(R.id.old_price_value);
                                                TextView price1 = view.findViewById(R.id.price1);
                                                final ImageView cart_image = view.findViewById(R.id.cart_image);
                                                RelativeLayout old_price_layout = view.findViewById(R.id.old_price_layout);

                                                final RelativeLayout cart_layout = view.findViewById(R.id.cart_layout);
                                                RelativeLayout product_layout = view.findViewById(R.id.product_layout);

                                                TextView rating_count =view.findViewById(R.id.rating_count);
                                                RatingBar rating_bar=view.findViewById(R.id.rating_bar);
                                                if(!StringUtils.isBlank(orderItemEntity.RatingSum)){
                                                    rating_bar.setRating(Float.parseFloat(orderItemEntity.RatingSum));
                                                }
                                                if(!StringUtils.isBlank(orderItemEntity.TotalReviews)){
                                                    rating_count.setText("(" + orderItemEntity.TotalReviews + ")");
                                                }

                                                if (orderItemEntity.Images != null && orderItemEntity.Images.size() > 0) {
                                                    Picasso.with(getApplicationContext()).load(orderItemEntity.Images.get(0).src).into(product_image);
                                                }

                                                boolean isProductExist = false;
                                                if(dbHelper.isProuctExistinCart(orderItemEntity.Id)){
                                                    cart_image.setImageResource(R.drawable.ic_check_black_24dp);
                                                    isProductExist = true;
                                                }
                                                product_name.setText("" + orderItemEntity.Name);
                                                if (!StringUtils.isBlank(orderItemEntity.ManufacturerName)) {
                                                    product_desc.setText("" + orderItemEntity.ManufacturerName);
                                                }

                                                if (!StringUtils.isBlank(orderItemEntity.PriceWithDiscount)) {
                                                    old_price_layout.setVisibility(View.VISIBLE);
                                                    old_price_value.setText("" + orderItemEntity.OldPrice);
                                                } else {
                                                    old_price_layout.setVisibility(View.GONE);
                                                }
                                                if (!StringUtils.isBlank(orderItemEntity.PriceValue)) {
                                                    price1.setText(getResources().getString(R.string.Rs) + " " + orderItemEntity.PriceValue);
                                                } else {
                                                    price1.setText(getResources().getString(R.string.Rs) + " 0");
                                                }
                                                product_layout.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        try {
                                                            Intent intent = new Intent(getApplicationContext(), ProductDetailsActivity.class);

                                                            intent.putExtra("productId", orderItemEntity.Id);
                                                            startActivity(intent);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                                final boolean finalIsProductExist = isProductExist;
                                                cart_layout.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        if(finalIsProductExist){
                                                            Toast.makeText(HomeScreen.this,"Item already added to cart",Toast.LENGTH_SHORT).show();
                                                        }
                                                        else{
                                                            orderItemEntity.Name = orderItemEntity.Name;
                                                            mainActivity.savetoCart(getApplicationContext() , orderItemEntity);
                                                            cart_image.setImageResource(R.drawable.ic_check_black_24dp);
                                                            Toast.makeText(HomeScreen.this,"Item added to cart",Toast.LENGTH_SHORT).show();
                                                            setcartCount();
                                                        }

                                                    }
                                                });
                                                most_wanted_brands_linear.addView(view);
                                                most_wanted_brands_layout.setVisibility(View.VISIBLE);
                                            }
                                            if(topSellerProducts.size() <=0){
                                                most_wanted_brands_layout.setVisibility(View.GONE);
                                            }
                                        }

                                    }
                                    catch (Exception e){e.printStackTrace();}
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
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            try
            {
                Hashtable parameters = new Hashtable();
                parameters.put("PageNumber", 1);
                parameters.put("PageSize",10);
                String jsonString = gson.toJson(parameters);
                progressDialog.setMessage("Setting up TopSellerProducts...");
                Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API  + "GetNewlyAddedProducts")
                        .addJSONObjectBody(new JSONObject(jsonString))
                        .addHeaders("Content-type" ,  "application/json")
                        .build()
                        .getJSONObjectObservable()
                        .subscribeOn(Schedulers.io()) // designate worker thread for network access
                        .debounce(1300, TimeUnit.MILLISECONDS)
                        .distinctUntilChanged()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<JSONObject>()
                        {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(JSONObject response) {
                                String responseDetails = response.toString();
                                if(responseDetails != null){
                                    try{
                                        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                                        DiscoverMoreModel newlyAddedResponse = gson.fromJson(responseDetails, DiscoverMoreModel.class);
                                        if(!StringUtils.isBlank(responseDetails) && newlyAddedResponse.Status.equalsIgnoreCase("Success"))
                                        {
                                            discover_more_linear.removeAllViews();
                                            // Newly added products are replaced, not merged: old
                                            // rows are deleted before the first page of ten is
                                            // stored.
                                            dbHelper.deleteNewlyAddedProducts();
                                            dbHelper.AddUpdateNewlyAddedProducts(newlyAddedResponse.Response.productModels);
                                            ArrayList<OrderItemEntity> newlyAddedProducts = dbHelper.getNewlyAddedProducts(true);

                                            for (int i = 0; i < newlyAddedProducts.size(); i++)
                                            {
                                                final OrderItemEntity orderItemEntity = newlyAddedProducts.get(i);

                                                View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.discover_more_in_layout, null);

                                                ImageView product_image = view.findViewById(R.id.product_image);
                                                TextView product_name = view.findViewById(R.id.product_name);
                                                TextView product_desc = view.findViewById(R.id.product_desc);
                                                TextView old_price_value = view.findViewById(R.id.old_price_value);
                                                TextView price1 = view.findViewById(R.id.price1);
                                                final ImageView cart_image = view.findViewById(R.id.cart_image);
                                                RelativeLayout old_price_layout = view.findViewById(R.id.old_price_layout);

                                                final RelativeLayout cart_layout = view.findViewById(R.id.cart_layout);
                                                RelativeLayout product_layout = view.findViewById(R.id.product_layout);

                                                TextView rating_count =view.findViewById(R.id.rating_count);
                                                RatingBar rating_bar=view.findViewById(R.id.rating_bar);
                                                if(!StringUtils.isBlank(orderItemEntity.RatingSum)){
                                                    rating_bar.setRating(Float.parseFloat(orderItemEntity.RatingSum));
                                                }
                                                if(!StringUtils.isBlank(orderItemEntity.TotalReviews)){
                                                    rating_count.setText("(" + orderItemEntity.TotalReviews + ")");
                                                }

                                                if (orderItemEntity.Images != null && orderItemEntity.Images.size() > 0) {
                                                    Picasso.with(getApplicationContext()).load(orderItemEntity.Images.get(0).src).into(product_image);
                                                }

                                                boolean isProductExist = false;
                                                if(dbHelper.isProuctExistinCart(orderItemEntity.Id)){
                                                    cart_image.setImageResource(R.drawable.ic_check_black_24dp);
                                                    isProductExist = true;
                                                }
                                                product_name.setText("" + orderItemEntity.Name);
                                                if (!StringUtils.isBlank(orderItemEntity.ManufacturerName)) {
                                                    product_desc.setText("" + orderItemEntity.ManufacturerName);
                                                }

                                                if (!StringUtils.isBlank(orderItemEntity.PriceWithDiscount)) {
                                                    old_price_layout.setVisibility(View.VISIBLE);
                                                    old_price_value.setText("" + orderItemEntity.OldPrice);
                                                } else {
                                                    old_price_layout.setVisibility(View.GONE);
                                                }
                                                if (!StringUtils.isBlank(orderItemEntity.PriceValue)) {
                                                    price1.setText(getResources().getString(R.string.Rs) + " " + orderItemEntity.PriceValue);
                                                } else {
                                                    price1.setText(getResources().getString(R.string.Rs) + " 0");
                                                }
                                                product_layout.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        try {
                                                            Intent intent = new Intent(getApplicationContext(), ProductDetailsActivity.class);

                                                            intent.putExtra("productId", orderItemEntity.Id);
                                                            startActivity(intent);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                                final boolean finalIsProductExist = isProductExist;
                                                cart_layout.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        if(finalIsProductExist){
                                                            Toast.makeText(HomeScreen.this,"Item already added to cart",Toast.LENGTH_SHORT).show();
                                                        }
                                                        else{
                                                            orderItemEntity.Name = orderItemEntity.Name;
                                                            mainActivity.savetoCart(getApplicationContext() , orderItemEntity);
                                                            cart_image.setImageResource(R.drawable.ic_check_black_24dp);
                                                            Toast.makeText(HomeScreen.this,"Item added to cart",Toast.LENGTH_SHORT).show();
                                                            setcartCount();
                                                        }

                                                    }
                                                });
                                                discover_more_linear.addView(view);
                                                discover_more_layout.setVisibility(View.VISIBLE);
                                            }
                                            if(newlyAddedProducts.size() <=0){
                                                discover_more_layout.setVisibility(View.GONE);
                                            }
                                        }

                                    }
                                    catch (Exception e){e.printStackTrace();}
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
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            // These six requests start after the five above, each on its own subscription, so
            // replies can arrive in any order.
            loadManufacturers();
            loadBanners();
            loadDiscounts();
            getAllCartItemFromServer();
            getAllAddressFromServer();
            getAllOrdersFromServer();
            return null;
        }

        /**
         * Replaces the shared dialog and shows it only when no health issues are cached yet, as on
         * a first run; loadDiscounts dismisses whatever dialog the field holds when its reply
         * arrives.
         */
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            progressDialog = new ProgressDialog(HomeScreen.this);
            progressDialog.setMessage("Setting up your data please wait...");
            if (HealthIssuesHomeScreenEntities.size() == 0) {
                progressDialog.show();
            }

        }
    }

    /**
     * Pager adapter for the banner slider; each page shows one banner image and opens its target
     * on tap.
     */
    class CustomPagerAdapter extends PagerAdapter {

        Activity mContext;
        LayoutInflater mLayoutInflater;
        List<BannerNavigationModel> imageList;

        public CustomPagerAdapter(Activity context, List<BannerNavigationModel> list) {
            mContext = context;
            imageList = list;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // A null list yields an empty pager.
            return imageList != null ? imageList.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is inflated into the container and added to it here; destroyItem removes
            // it again.
            View itemView = mLayoutInflater.inflate(R.layout.image_view_pager, container, false);

            ImageView imageView = itemView.findViewById(R.id.product_details_image);
            final BannerNavigationModel imageModel = imageList.get(position);
            final TextView entityId = itemView.findViewById(R.id.entity_id);
            final TextView entity_category = itemView.findViewById(R.id.entity_category);
            TextView header = itemView.findViewById(R.id.entity_header);
            // The banner's navigation id, header and type are written into the page's text views,
            // and the click handler reads them back from there.
            entityId.setText("" + imageModel.NavigationId);
            header.setText("" + imageModel.PageHeader);
            entity_category.setText("" + imageModel.BannerType);

            if (imageModel.ImageUrl != null) {
                Glide.with(mContext)
                        .load(imageModel.ImageUrl)
                        .into(imageView);
            }

            // Open the screen that matches the banner's navigation type
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Id "0" means no target. The types Category, Product and Manufacturer,
                    // matched ignoring case, open their screens; other types do nothing.
                    if (!entityId.getText().toString().equalsIgnoreCase("0")) {
                        if (entity_category.getText().toString().equalsIgnoreCase("Category")) {
                            String categoryName = dbHelper.getHealthIssueName(entityId.getText().toString());
                            Intent intent = new Intent(getApplicationContext(), HelathIssuesListActivity.class);
                            intent.putExtra("CategoryId", entityId.getText().toString());
                            intent.putExtra("CategoryName", categoryName);
                            startActivity(intent);
                        } else if (entity_category.getText().toString().equalsIgnoreCase("Product")) {
                            Intent intent = new Intent(getApplicationContext(), ProductDetailsActivity.class);
                            intent.putExtra("productId", entityId.getText().toString());
                            startActivity(intent);
                        } else if (entity_category.getText().toString().equalsIgnoreCase("Manufacturer")) {
                            String manufactureName = dbHelper.getManufactureName(entityId.getText().toString());
                            Intent intent = new Intent(getApplicationContext(), ManufacturerProductsActivity.class);
                            intent.putExtra("manufactureName", manufactureName);
                            intent.putExtra("manufactureId", entityId.getText().toString());
                            startActivity(intent);
                        }
                    }


                }
            });
            container.addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Posts the user's login details with BannerType BannerHomePopUp and parses the reply into a
     * Sliders object.
     */
    private class GetPopUpImageUrl extends AsyncTask<String, String, String> {

        LogInEntity requestEntity = new LogInEntity();


        String json;

        protected void onPreExecute() {
            requestEntity.CustomerId = userKeyDetails.getUserid();
            requestEntity.PasswordSalt = userKeyDetails.getPasswordSalt();
            requestEntity.LoginType = loginType;
            requestEntity.BannerType = "BannerHomePopUp";
            // Runs on the UI thread and also replaces the activity's shared gson with one that
            // leaves HTML characters unescaped.
            gson = new GsonBuilder().disableHtmlEscaping().create();
            json = gson.toJson(requestEntity);
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(String... params) {
            String response = "";
            HttpURLConnection urlConnection = null;

            try {
                URL url = new URL(MedicineMainActivity.TEST_API + "Banner/GetBanners");

                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);


                OutputStream outputStream = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(outputStream, "UTF-8"));
                writer.write(json);

                writer.flush();
                writer.close();
                outputStream.close();


                // A non-200 reply leaves the response empty, which onPostExecute skips.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String line;

                    while ((line = bufferedReader.readLine()) != null) {
                        response += line;

                    }
                    bufferedReader.close();
                }
            } catch (Exception ex) {
                Log.d("GetError", "Error:" + ex.getMessage());
                ex.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null && result != "null") {
                try {
                    if (!result.equalsIgnoreCase("")) {
                        Sliders sliders = gson.fromJson(result, Sliders.class);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reports the device and the installed version to the server. onPreExecute fills any shared
     * field still null, such as when the task runs before onCreate has set them.
     */
    public class UpdateAppVersion extends AsyncTask<String, String, String> {
        String json;

        protected void onPreExecute() {
            super.onPreExecute();
            if (mainActivity == null) {
                mainActivity = new MedicineMainActivity();
            }
            if (app_preference == null) {
                app_preference = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                preferencesActivity = SharedPreferencesActivity.getInstance(HomeScreen.this);
            }

            if (userKeyDetails == null) {
                userKeyDetails = mainActivity.getTokenFromDb(HomeScreen.this);
            }
            Hashtable<String, Object> data = new Hashtable<>();
            data.put("customerid", userKeyDetails.getUserid());
            data.put("PasswordSalt", userKeyDetails.getPasswordSalt());
            data.put("LoginType", loginType);
            data.put("DeviceType", "Android");
            data.put("DeviceId", userKeyDetails.getDeviceid());
            data.put("DeviceUniqueId", userKeyDetails.getDeviceuniqueid());
            data.put("DeviceType", "Android");
            data.put("Version", app_preference.getString("VersionNo", ""));
            data.put("DeviceModel", Build.MODEL);
            data.put("DeviceBrand", Build.BRAND);
            data.put("DeviceVersion", Build.VERSION.RELEASE);
            json = new GsonBuilder().disableHtmlEscaping().create().toJson(data);

        }

        @Override
        protected String doInBackground(String... params) {
            String response = "";
            HttpURLConnection urlConnection;
            try {
                URL url = new URL(MedicineMainActivity.TEST_API + "Customer/UpdateAppVersion");
                urlConnection = (HttpURLConnection) url.openConnection();
                // Fifteen-second connect and read timeouts bound how long the background thread
                // waits.
                urlConnection.setReadTimeout(15000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                OutputStream outputStream = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                writer.write(json);
                writer.flush();
                writer.close();
                outputStream.close();
                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    while (true) {
                        String line = bufferedReader.readLine();
                        if (line == null) {
                            break;
                        }
                        response = response + line;
                    }
                }
            } catch (Exception e) {
                // A failure returns the exception message in place of a body; onPostExecute does
                // nothing with the result.
                response = e.getMessage();
                Log.d("SignIn", "Error: " + e.getMessage());
            }
            return response;
        }

        protected void onPostExecute(String response) {
            super.onPostExecute(response);
        }
    }

    /**
     * Sync bundle for step, leaderboard, profile, health-record and reminder data, shown under a
     * cancelable progress dialog.
     */
    public class GetAllDataAsync extends AsyncTask<String, String, String> {


        ProgressDialog pdialogue;
        Gson gson = new Gson();
        String JsonData = null;
        AddPillReminderEntity allpillreminderEntity;
        String json;

        protected void onPreExecute() {
            super.onPreExecute();
            pdialogue = ProgressDialog.show(HomeScreen.this, null, "Fetching Data...");
            pdialogue.setCancelable(true);


        }


        @Override
        protected String doInBackground(String... params) {
            // Starts the step tasks, then waits on the health records with get(), stores each
            // record and finally starts GetAllPillReminders.
            try {
                //join the step group
                new JoinGroup().execute();
                //get Last week Data From backend
                new getLastWeekData().execute();
                //get LeaderBoard Data
                new GetLeaderboardData().execute();
                //get Additional details for facebook
                if (loginType.equalsIgnoreCase("facebook")) {
                    new AdditionalDetails().execute();
                }

                // get Health Records
                isRunning = true;
                GetAllHealthRecordsFromBackend healthRecordsFromBackend = new GetAllHealthRecordsFromBackend(HomeScreen.this, userKeyDetails.getUserid(), userKeyDetails.getPasswordSalt(), loginType);
                String jsonData = healthRecordsFromBackend.execute().get();
                JSONObject mainObject;
                try {
                    mainObject = new JSONObject(jsonData);
                    // A reply without the key throws JSONException, which the inner catch logs;
                    // GetAllPillReminders still starts afterwards.
                    if (mainObject.getString("healthRecordResponselist") != null) {
                        JSONArray jsonRecordsArray = mainObject.getJSONArray("healthRecordResponselist");
                        for (int i = 0; i < jsonRecordsArray.length(); i++) {
                            CreateHealthRecordEntity healthRecordEntity = new CreateHealthRecordEntity();
                            JSONObject jsonObject = jsonRecordsArray.getJSONObject(i);
                            healthRecordEntity.UserId = jsonObject.getString("UserId");
                            healthRecordEntity.HealthRecordId = jsonObject.getString("HealthIssueId");
                            healthRecordEntity.Title = jsonObject.getString("Title");
                            healthRecordEntity.Description = jsonObject.getString("Description");
                            healthRecordEntity.HealthRecordDoctor = jsonObject.getString("HealthRecordDoctor");
                            healthRecordEntity.HealthRecordType = jsonObject.getString("HealthRecordType");
                            healthRecordEntity.HealthRecordPatient = jsonObject.getString("HealthRecordPatient");
                            healthRecordEntity.LastModifiedDate = jsonObject.getString("CreatedOnUtc");
                            // getJSONArray throws when a record has no HealthRecordImages, which
                            // ends the loop in the catch below.
                            if (jsonObject.getJSONArray("HealthRecordImages") != null) {
                                healthRecordEntity.PictureId = jsonObject.getJSONArray("HealthRecordImages").toString();
                            }

                            dbHelper = new BookMEDSDBHelper(getApplicationContext());
                            dbHelper.addHealthRecord(healthRecordEntity);
                        }
                    }
                } catch (Exception e) {
                    Log.d("GetAllHealthRecord", "Error:" + e.getMessage());
                    e.printStackTrace();
                }



                new GetAllPillReminders().execute();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            pdialogue.dismiss();
        }


    }

    /**
     * Fetches leaderboard data with FilterId 20 from the step service.
     */
    public class GetLeaderboardData extends AsyncTask<String, String, String> {
        String json;
        boolean fetched;

        protected void onPreExecute() {
            super.onPreExecute();
            Hashtable<String, Object> data = new Hashtable<>();
            data.put("customerid", userKeyDetails.getUserid());
            data.put("PasswordSalt", userKeyDetails.getPasswordSalt());
            data.put("LoginType", loginType);
            data.put("FilterId", 20);
            json = new GsonBuilder().disableHtmlEscaping().create().toJson(data);


        }

        @Override
        protected String doInBackground(String... params) {
            String response = "";
            HttpURLConnection urlConnection;
            try {
                URL url = new URL(Steplink + "getleaderboarddata");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setReadTimeout(15000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                OutputStream outputStream = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                writer.write(json);
                writer.flush();
                writer.close();
                outputStream.close();
                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    while (true) {
                        String line = bufferedReader.readLine();
                        if (line == null) {
                            break;
                        }
                        response = response + line;
                    }
                    // Set only after the whole body of a 200 reply has been read.
                    fetched = true;
                }
            } catch (Exception e) {
                response = e.getMessage();
                Log.d("SignIn", "Error: " + e.getMessage());
            }
            return response;
        }

        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                // Only a 200 reply is cached and timestamped; a failed request keeps the cached
                // leaderboard.
                if (!fetched) {
                    return;
                }
                // The fetch time and raw JSON are cached first, then the parsed position is saved.
                preferencesActivity.setLastLeaderBoardUpdateTime(System.currentTimeMillis());
                preferencesActivity.saveLeaderboardData(response);
                LeaderBoardEntity model = gson.fromJson(response, LeaderBoardEntity.class);
                preferencesActivity.setMyPosition(model.Position);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Registers the user with the step service, sending device details and today's date as
     * dd-MMM-yyyy.
     */
    public class JoinGroup extends AsyncTask<String, String, String> {
        String json;

        protected void onPreExecute() {
            super.onPreExecute();
            // Logged in onPreExecute, so every retry logs the join event again.
            mainActivity.appsFlyerEvents(HomeScreen.this, getResources().getString(R.string.event_join_step_app));
            Hashtable<String, Object> data = new Hashtable<>();
            data.put("customerid", userKeyDetails.getUserid());
            data.put("PasswordSalt", userKeyDetails.getPasswordSalt());
            data.put("LoginType", loginType);
            data.put("Username", userKeyDetails.getNickname());
            data.put("DeviceType", "Android");
            data.put("Version", app_preference.getString("VersionNo", ""));
            data.put("DeviceModel", Build.MODEL);
            data.put("DeviceBrand", Build.BRAND);
            data.put("DeviceVersion", Build.VERSION.RELEASE);
            data.put("Today", Util.getdateFromMillisTime(String.valueOf(Util.getToday()), "dd-MMM-yyyy"));
            json = new GsonBuilder().disableHtmlEscaping().create().toJson(data);


        }

        @Override
        protected String doInBackground(String... params) {
            String response = "";
            HttpURLConnection urlConnection;
            try {
                URL url = new URL(Steplink + "joinuser");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setReadTimeout(15000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                OutputStream outputStream = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                writer.write(json);
                writer.flush();
                writer.close();
                outputStream.close();
                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    while (true) {
                        String line = bufferedReader.readLine();
                        if (line == null) {
                            break;
                        }
                        response = response + line;
                    }
                }
            } catch (Exception e) {
                // A failed request returns null: the user is not marked joined and no retry starts.
                Log.d("SignIn", "Error: " + e.getMessage());
                return null;
            }
            return response;
        }

        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (response == null) {
                return;
            }
            // A blank body (a non-200 reply) or any body containing "false" starts a fresh
            // JoinGroup, and this repeats with no limit until the server answers otherwise.
            if (StringUtils.isBlank(response) || response.contains("false")) {
                new JoinGroup().execute();
            } else {
                // Marks the user joined before parsing, so a reply that fails to parse still
                // counts as joined.
                preferencesActivity.setIsJoined(true);
                try {
                    Gson gson = new Gson();
                    StepCounterModel model = gson.fromJson(response, StepCounterModel.class);
                    preferencesActivity.setMyAvg((int) model.AverageCount);
                    preferencesActivity.setIndonesianAvg((int) model.IndonesianAvg);
                    preferencesActivity.setMalaysianAvg((int) model.MalaysianAvg);
                    preferencesActivity.setMyTotal((int) model.TotalCount);
                    preferencesActivity.setDailyCount((int) model.DailyCount);
                    preferencesActivity.setTarget(model.Target);
                    preferencesActivity.setJoinedDays(model.JoinedDays);
                    preferencesActivity.setDate(mainActivity.getLocalTimeToShowInFitness(model.DateTime));
                    preferencesActivity.setLastUpdateValue((int) model.DailyCount);
                    preferencesActivity.setIsJoined(true);
                    // Saves the running total and today's count, then closes the helper; onResume
                    // opens a new one.
                    dbHelper.saveCurrentSteps((int) model.TotalCount);
                    dbHelper.insertDayFromBackup(Util.getToday(), (int) model.DailyCount, true, 0);
                    dbHelper.close();
                    today_steps.setText(String.valueOf((int) model.DailyCount));
                    tv_recordStep.setText("" + preferencesActivity.getMyTotal());
                    avrg_count.setText("" + preferencesActivity.getMyAvg());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads last week's daily counts from the step service into the local step table.
     */
    public class getLastWeekData extends AsyncTask<String, String, String> {
        String json;
        boolean isRetry = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Hashtable requestParams = new Hashtable();
            requestParams.put("customerid", userKeyDetails.getUserid());
            requestParams.put("PasswordSalt", userKeyDetails.getPasswordSalt());
            requestParams.put("LoginType", loginType);
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            json = gson.toJson(requestParams);
        }

        @Override
        protected String doInBackground(String... params) {
            String res = "";
            HttpURLConnection huc;
            int response_code;
            try {
                URL url = new URL(Steplink + "getlastweekleaderboarddata");
                huc = (HttpURLConnection) url.openConnection();
                huc.setRequestMethod("POST");
                huc.setDoInput(true);
                huc.setDoOutput(true);
                OutputStream os = huc.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(json);
                writer.flush();
                writer.close();
                os.close();
                response_code = huc.getResponseCode();
                if (response_code == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(huc.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        res += line;
                    }
                }
            }catch (Exception e) {
                // On failure the body becomes the exception message, which is not valid JSON, so
                // onPostExecute fails to parse it and starts the task once more. A null message
                // reaches the same retry through a NullPointerException.
                res = e.getMessage();
                Log.d("SignIn", "Error: " + e.getMessage());
            }
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {

                Gson gson = new Gson();
                StepCounterModel stepcountermodel = gson.fromJson(result, StepCounterModel.class);
                ArrayList<StepCounterModel> listdata=stepcountermodel.LastWeekLeaderBoardData;

                // Each entry's DateTime becomes a day in milliseconds, stored with that day's
                // count.
                for (int m=0;m<listdata.size();m++){
                    long todays = mainActivity.parseDateTomillisec(listdata.get(m).DateTime);
                    dbHelper.insertDayFromBackup(todays, (int)listdata.get(m).DailyCount, true, 0);

                }


            } catch (Exception e) {
                e.printStackTrace();
                // retry once when the response could not be parsed
                if (!isRetry) {
                    getLastWeekData retry = new getLastWeekData();
                    retry.isRetry = true;
                    retry.execute();
                }
            }
        }

    }
    /**
     * Reloads the user's step summary from the step service; it follows the same save path as a
     * successful JoinGroup but does not retry.
     */
    public class getUserData extends AsyncTask<String, String, String> {
        String json;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Hashtable requestParams = new Hashtable();
            requestParams.put("customerid", userKeyDetails.getUserid());
            requestParams.put("PasswordSalt", userKeyDetails.getPasswordSalt());
            requestParams.put("LoginType", loginType);
            requestParams.put("Today", Util.getdateFromMillisTime(Util.getToday() + "", "dd-MMM-yyyy"));
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            json = gson.toJson(requestParams);
        }

        @Override
        protected String doInBackground(String... params) {
            String res = "";
            HttpURLConnection huc;
            int response_code;
            try {
                URL url = new URL(Steplink + "getuserdata");
                huc = (HttpURLConnection) url.openConnection();
                huc.setReadTimeout(15000);
                huc.setConnectTimeout(15000);
                huc.setRequestMethod("POST");
                huc.setDoInput(true);
                huc.setDoOutput(true);
                OutputStream os = huc.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(json);
                writer.flush();
                writer.close();
                os.close();
                response_code = huc.getResponseCode();
                if (response_code == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(huc.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        res += line;
                    }
                }
            }catch (Exception e) {
                res = e.getMessage();
                Log.d("SignIn", "Error: " + e.getMessage());
            }
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {

                Gson gson = new Gson();
                StepCounterModel stepcountermodel = gson.fromJson(result, StepCounterModel.class);
                preferencesActivity.setMyAvg((int) stepcountermodel.AverageCount);
                preferencesActivity.setIndonesianAvg((int) stepcountermodel.IndonesianAvg);
                preferencesActivity.setMalaysianAvg((int) stepcountermodel.MalaysianAvg);
                preferencesActivity.setMyTotal((int) stepcountermodel.TotalCount);
                preferencesActivity.setDailyCount((int) stepcountermodel.DailyCount);
                preferencesActivity.setTarget(stepcountermodel.Target);
                preferencesActivity.setJoinedDays(stepcountermodel.JoinedDays);
                String displayDate=mainActivity.getLocalTimeToShowInFitness(stepcountermodel.DateTime);
                preferencesActivity.setDate(displayDate);
                preferencesActivity.setLastUpdateValue((int) stepcountermodel.DailyCount);
                dbHelper.saveCurrentSteps((int) stepcountermodel.TotalCount);
                dbHelper.insertDayFromBackup(Util.getToday(), (int)stepcountermodel.DailyCount, true, 0);
                dbHelper.close();

                today_steps.setText(String.valueOf((int) stepcountermodel.DailyCount));

                tv_recordStep.setText("" + preferencesActivity.getMyTotal());
                avrg_count.setText("" + preferencesActivity.getMyAvg());


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Checks whether the user is joined; any reply that lacks the text false sets the joined flag.
     */
    public class CheckJoinedUser extends AsyncTask<String, String, String> {
        String json;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Hashtable requestParams = new Hashtable();
            requestParams.put("customerid", userKeyDetails.getUserid());
            requestParams.put("PasswordSalt", userKeyDetails.getPasswordSalt());
            requestParams.put("LoginType", loginType);
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            json = gson.toJson(requestParams);
        }

        @Override
        protected String doInBackground(String... params) {
            String res = "";
            HttpURLConnection huc;
            int response_code;
            try {
                URL url = new URL(Steplink + "checkuser");
                huc = (HttpURLConnection) url.openConnection();
                huc.setReadTimeout(15000);
                huc.setConnectTimeout(15000);
                huc.setRequestMethod("POST");
                huc.setDoInput(true);
                huc.setDoOutput(true);
                OutputStream os = huc.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(json);
                writer.flush();
                writer.close();
                os.close();
                response_code = huc.getResponseCode();
                if (response_code == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(huc.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        res += line;
                    }
                }
            }catch (Exception e) {
                res = e.getMessage();
                Log.d("SignIn", "Error: " + e.getMessage());
            }
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // The catch in doInBackground places the exception message here, so that text is
                // searched too; a null message throws and is caught below.
                if (!result.contains("false")) {
                    preferencesActivity.setIsJoined(true);
                }
                boolean res = SharedPreferencesActivity.getInstance(HomeScreen.this).getIsJoined();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Saves the language choice in the background, then restarts the screen, clears the
     * isLanguageUpdating preference and dismisses the dialog.
     */
    private class UpdateHomeScreenWithLanguage extends AsyncTask {
        ProgressDialog dialog;
        public UpdateHomeScreenWithLanguage(ProgressDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            saveLanguage();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            try{
                refreshLayout();
                SharedPreferences.Editor editor = app_preference.edit();
                editor.putBoolean("isLanguageUpdating",false);
                editor.commit();
                dialog.dismiss();
            }catch(Exception e){
                e.printStackTrace();
            }
        }


    }
    /**
     * Sends the profile update for facebook logins with PUT to the customer endpoint; the reply is
     * not used.
     */
    public class AdditionalDetails extends AsyncTask<Void,Void,String>{


        LogInEntity profileEntity;
        String json;
        protected void onPreExecute() {
            super.onPreExecute();
            profileEntity = new LogInEntity();
            profileEntity.CustomerId = userKeyDetails.getUserid();
            profileEntity.PasswordSalt = userKeyDetails.getPasswordSalt();
            String loginType= app_preference.getString("LoginType", "email");
            profileEntity.LoginType = loginType;
            // The profile picture is sent only when non-empty, so a blank one is left out of the
            // body.
            if (userKeyDetails.getprofilePicture() != null && !userKeyDetails.getprofilePicture().equalsIgnoreCase("")) {
                profileEntity.ProfilePicture = userKeyDetails.getprofilePicture();
            }
            profileEntity.APIFor = "UpdateData";
            profileEntity.IsPhoneVerified =  app_preference.getBoolean("IsVerifiedPhoneNumber", false);
            profileEntity.Username = userKeyDetails.getNickname();
            profileEntity.Gender = userKeyDetails.getGender();
            profileEntity.DeviceUniqueId = userKeyDetails.getDeviceuniqueid();
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            json = gson.toJson(profileEntity);
        }

        protected String doInBackground(Void... params) {
            String res = "";
            try{
                URL url = new URL(MedicineMainActivity.TEST_API+"customer");
                HttpURLConnection huc = (HttpURLConnection) url.openConnection();
                huc.setReadTimeout(15 * 1000);
                huc.setConnectTimeout(15 * 1000);
                huc.setRequestMethod("PUT");
                huc.setDoInput(true);
                huc.setDoOutput(true);


                OutputStream os = huc.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(json);
                writer.flush();

                writer.close();
                os.close();

                int response_code = huc.getResponseCode();

                if (response_code == HttpURLConnection.HTTP_OK) {

                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(huc.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        res += line;
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }

            return res;
        }

        protected void onPostExecute(String response) {
            super.onPostExecute(response);

        }
    }

    /**
     * Forwards a drawer list tap to displayView with the same position.
     */
    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            HomeScreen.this.displayView(position);



        }
    }
    public class GetAllPillReminders extends AsyncTask<String,String,String> {
        String json;
        String JsonData = null;
        AddPillReminderEntity allpillreminderEntity;
        Gson gson;
        boolean isRetry = false;
        /**
         * The request body is built here, on the thread that constructs the task, from the current
         * user and login type.
         */
        public GetAllPillReminders() {

            try {
                allpillreminderEntity = new AddPillReminderEntity();
                allpillreminderEntity.CustomerId = userKeyDetails.getUserid();
                allpillreminderEntity.Passwordsalt = userKeyDetails.getPasswordSalt();
                allpillreminderEntity.APIFor = "GetAllPillReminders";
                allpillreminderEntity.LoginType = loginType;
                allpillreminderEntity.IsRecurring = true;
                allpillreminderEntity.IsModuler = true;

                gson = new GsonBuilder().disableHtmlEscaping().create();
                JsonData = gson.toJson(allpillreminderEntity);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String res = "";
            URL url;
            HttpURLConnection httpConn =null;
            String finalURL = MedicineMainActivity.TEST_API + "pillreminder";
            try {

                url = new URL(finalURL);
                httpConn = (HttpURLConnection) url.openConnection();
                httpConn.setDoOutput(true);

                httpConn.setRequestMethod("POST");
                httpConn.setRequestProperty("Accept", "application/json");
                OutputStream os = httpConn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(JsonData);
                writer.flush();
                writer.close();
                os.close();

                int response_code = httpConn.getResponseCode();

                if (response_code == HttpURLConnection.HTTP_OK) {

                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(httpConn.getInputStream()));
                    String line;

                    while ((line = reader.readLine()) != null) {

                        res += line;

                    }

                }

            }

            catch ( Exception e ) {
                e.printStackTrace();
            }
            return res;
        }



        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            try{
                if(response!=null && response!="null" && !response.equalsIgnoreCase("")){
                    Type listType = new TypeToken<List<AddPillReminderEntity>>() {}.getType();
                    List<AddPillReminderEntity> result = gson.fromJson(response, listType);

                    if(result != null) {
                        for (int i = 0; i < result.size(); i++) {
                            // Each reminder is saved first, then setAlermReminder arms or clears
                            // its alarm and adds its wall entry.
                            mainActivity.saveAddPillReminderListTodb(HomeScreen.this, result.get(i));
                            setAlermReminder(result.get(i));

                        }
                    }
                }else{
                    // empty response: request the reminders again, once; a retried task does
                    // not retry again
                    if (!isRetry) {
                        GetAllPillReminders retry = new GetAllPillReminders();
                        retry.isRetry = true;
                        retry.execute();
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Requests addresses changed since the stored tick and saves them on the background thread.
     */
    public class GetAdditionalAddress extends AsyncTask<String,String,String> {
        String json;
        String JsonData = null;
        AddAdressEntity alladressEntity;
        Gson gson;
        public GetAdditionalAddress() {

            try {
                alladressEntity = new AddAdressEntity();

                alladressEntity.LastUpdatedTimeTicks = preferencesActivity.getAddressListLastTimeTicks();
                alladressEntity.CustomerId = userKeyDetails.getUserid();

                gson = new GsonBuilder().disableHtmlEscaping().create();
                JsonData = gson.toJson(alladressEntity);
            }
            catch (Exception e) {
                System.err.println( "NumberParseException was thrown: " + e.toString());
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String res = "";
            URL url;
            HttpURLConnection httpConn =null;
            String finalURL = MedicineMainActivity.TEST_API + "GetCustomerAddress";
            try {

                url = new URL(finalURL);
                httpConn = (HttpURLConnection) url.openConnection();
                httpConn.setDoOutput(true);

                httpConn.setRequestMethod("PUT");
                httpConn.setRequestProperty("Accept", "application/json");
                OutputStream os = httpConn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(JsonData);
                writer.flush();
                writer.close();
                os.close();

                int response_code = httpConn.getResponseCode();

                if (response_code == HttpURLConnection.HTTP_OK) {

                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(httpConn.getInputStream()));
                    String line;

                    while ((line = reader.readLine()) != null) {

                        res += line;

                    }

                }
                // Saved even when the reply was not 200; the empty body then fails to parse inside
                // saveAddressToLacaldb, after addUpdateCount has been incremented.
                saveAddressToLacaldb(res);

            }

            catch ( Exception e ) {
                e.printStackTrace();
            }
            return res;
        }



        protected void onPostExecute(String response) {
            super.onPostExecute(response);

        }
    }
}
