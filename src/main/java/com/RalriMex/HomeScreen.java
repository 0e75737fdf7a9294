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

/**
 * By implementing SensorEventListener and the GoogleApiClient connection callbacks, this activity
 * receives sensor events and Play services connection results itself. It gets them only while it
 * is registered with those sources.
 */
public class HomeScreen extends AppCompatActivity implements SensorEventListener,GoogleApiClient.ConnectionCallbacks ,GoogleApiClient.OnConnectionFailedListener{
    /******************************************************************/
    //Member variables
    public static HomeScreen homeScreen;
    public static BottomSheet3DialogFragment bottomSheetDialogFragment;
    static Menu getmenu;
    /**
     * Static, so one counter is shared by every instance rather than kept per screen.
     */
    static int i;

    String bndlanimation = null;
    Menu menuforbox = null;
    int getPosition = 0;


    int isMyhome = 0;
    String profilePicture = null;
    boolean isGPSEnabled = false;
    boolean isLive = false;
    boolean isGPSDenied = false;
    AlertDialog alert11 = null;
    /**
     * Static, so one flag is shared by every instance of this screen and outlives any single one.
     */
    public static boolean isScreenVisible;
    boolean isGallery = false;
    boolean isCamera = false;
    String imagePath = null;
    String currentLocationPincode = null;
    byte[] imageInByte = null;
    Boolean isSDPresent = false;
    File directory = null;
    SharedPreferences app_preference = null;
    UserKeyDetails userKeyDetails = null;
    String activityGuid = null;
    Intent intent;
    private GoogleApiClient mGoogleApiClient;
    String searchedCircles = null;
    String pendingOrderGuid = null;
    int updatecount = 1;
    MaterialDesignIconsTextView activity_wizard_media_possition;
    SharedPreferencesActivity preferencesActivity;
    TextView txtNotificationCount;
    TextView txtViewCount;
    private TextView txtViewWishlistCount;
    Toolbar toolbar;
    boolean isRunning = false;
    ProgressDialog progressDialog;
    boolean isLanguageUpdating = false;
    private PickMediaActivity pickMediaActivity;
    String imgOrient;

    Uri selectedImageUri;
    Uri currentImageUri;
    /**
     * Request code sent with PERMISSIONS_PHONESTATE and returned with the permission result.
     */
    public static final int PERMISSIONS_PHONESTATE_REQUEST_CODE = 5 ;
    public static String[] PERMISSIONS_PHONESTATE = {
            android.Manifest.permission.READ_PHONE_STATE,
    };
    Geocoder geocoder;
    List<Address> addresses;
    double latitude;
    double longitude;
    /**
     * Static and false until set, so the setting carries over between instances of this screen.
     */
    public static boolean showHelpScreen = false;

    ViewPager viewPager;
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
    RadioButton rb_english, rb_bahasa;
    private TextView step_count_today;
    ImageView imageView_step;
    Activity act;
    Gson gson;
    private TextView today_date_step;
    public static final String MyPREFERENCES = null ;
    /**
     * Shared by every instance and built with the default locale once, when the class loads; a
     * later change of the default locale does not reach this formatter. NumberFormat is not
     * synchronized, so use it from one thread only.
     */
    public static final NumberFormat formatter  = NumberFormat.getInstance(Locale.getDefault());
    ImageView image_camera,image_attachment;
    ImageView chatImageToolbar;
    /**
     * Request code returned with the matching result; keep it distinct from
     * PERMISSIONS_PHONESTATE_REQUEST_CODE (5) so each result maps to one request.
     */
    private static final int REQUEST_OAUTH = 1;

    private static final String AUTH_PENDING = "auth_state_pending";
    private boolean authInProgress = false;
    MedicineMainActivity mainActivity;
    /**
     * These lists start empty rather than null, so they can be iterated, sized or cleared before
     * any data arrives. UserAddressList and sliders below have no initializer and stay null until
     * assigned.
     */
    ArrayList<UserActivityEntity> finalList = new ArrayList<UserActivityEntity>();
    ArrayList<CategoryHomeScreenEntity> HealthIssuesHomeScreenEntities = new ArrayList<CategoryHomeScreenEntity>();
    ArrayList<CategoryHomeScreenEntity> CategoriesHomeScreenEntities = new ArrayList<CategoryHomeScreenEntity>();
    ArrayList<ManufacturersModel> manufacturersModels = new ArrayList<ManufacturersModel>();
    ArrayList<OrderItemEntity> top_selling_products = new ArrayList<OrderItemEntity>();
    ArrayList<OrderItemEntity> newly_added_products = new ArrayList<OrderItemEntity>();
    private ArrayList<CouponCodeEntity> CouponList = new ArrayList<CouponCodeEntity>();
    private ResultCallback<com.google.android.gms.common.api.Status> mSubscribeResultCallback;
    private TextView today_step_km,today_step_minutes,today_step_calories;
    private PieModel sliceGoal, sliceCurrent;

    String EscalateString;
    String Steplink;
    String escalate;
    String loginType;
    String mCurrentPhotoPath;
    /**
     * No initializer, so this is null until assigned; check before iterating.
     */
    private ArrayList<AddAdressEntity> UserAddressList;
    private ArrayList<BannerNavigationModel> sliders;
    Bitmap bitmap;
    LatLng coordinate;
    private BookMEDSDBHelper dbHelper;
    SuperDialog dialog;
    LocationManager locationManager;
    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    private SlideSideMenuTransitionLayout mSlideSideMenu;
    private SimpleDateFormat originalFormat;
    private DataReadRequest readRequest;
    int SliderImageCount = 0;
    boolean isLeftDrawer = false;
    boolean showHealthWall = false;
    boolean isMenuClicked = false;
    boolean AppReinstall = false;
    int tabPosition = 0;
    boolean donotUpdate = false;



}
