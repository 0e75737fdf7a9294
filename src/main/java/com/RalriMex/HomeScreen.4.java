package com.RalriMex;

import Utils.BookMEDSDBHelper;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.RalriMex.model.OrderEntity;
import com.RalriMex.model.UserKeyDetails;
import com.RalriMex.pedeometer.CircleTransformGlide;
import com.RalriMex.pedeometer.SharedPreferencesActivity;
import com.RalriMex.pedeometer.StepMainActivity;
import com.RalriMex.pedeometer.Util;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataType;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Home activity. onResume publishes the running instance in homeScreen and sets isScreenVisible,
 * and onPause clears the flag, so other code can reach this screen while it is showing.
 */
public class HomeScreen extends AppCompatActivity implements SensorEventListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private TextView today_date_step;
    private GoogleApiClient mGoogleApiClient;
    private ResultCallback<com.google.android.gms.common.api.Status> mSubscribeResultCallback;
    TextView txtViewCount;
    MedicineMainActivity   mainActivity;
    TextView txtNotificationCount;
    private BookMEDSDBHelper dbHelper;
    ImageView imageView_step;
    TextView badge;
    LinearLayout badgeCotainer;
    private TextView txtViewWishlistCount;
    SharedPreferencesActivity preferencesActivity;
    static int i;
    Intent intent;
    LocationManager locationManager;
    String loginType;
    RadioButton rb_bahasa;
    RadioButton rb_english;
    String profilePicture = null;
    boolean isGPSEnabled = false;
    boolean isGPSDenied = false;
    String currentLocationPincode = null;
    SharedPreferences app_preference = null;
    UserKeyDetails userKeyDetails = null;
    String pendingOrderGuid = null;
    /**
     * Fills the drawer header from userKeyDetails. loginType, app_preference, dbHelper and
     * imageView_step must already be set, because each is dereferenced without a null check.
     */
    private void setLeftMenu()
    {

        ImageView profileImg = (ImageView)findViewById(R.id.profile) ;
        TextView txtViewUserName = (TextView)findViewById(R.id.userName) ;

        TextView txtVieEmailId=(TextView) findViewById(R.id.mail_id);
        txtVieEmailId.setVisibility(View.VISIBLE);
        rb_bahasa=(RadioButton)findViewById(R.id.bahasa);
        rb_english=(RadioButton)findViewById(R.id.english);
        String userNAme=userKeyDetails.getNickname();
        String emailID=userKeyDetails.getemailadress();
        String phoneNumber=userKeyDetails.getPhoneNumber();
        profilePicture=userKeyDetails.getprofilePicture();
        if(!StringUtils.isBlank(profilePicture)) {
            // For a facebook login, a differing "ProfilePic" preference is written to the
            // database. The picture shown on this pass is still the stored one; the new one
            // appears only on a later load.
            if (loginType.equalsIgnoreCase("facebook") && app_preference.contains("ProfilePic")) {
                String profilePic = app_preference.getString("ProfilePic", "");
                String profilePic1 = profilePicture;
                if (!profilePic1.equalsIgnoreCase(profilePic)) {
                    UserKeyDetails userDetails = new UserKeyDetails();
                    userDetails.setUserid(userKeyDetails.getUserid());
                    // An empty preference value is never written, so a blank "ProfilePic" cannot
                    // wipe a stored picture.
                    if (profilePic != null && !profilePic.equalsIgnoreCase("")) {
                        userDetails.setprofilePicture(profilePic);
                        dbHelper.addUpdateUserDetails(userDetails);

                    }
                }
            }

        }else
        {
            // With no stored picture, the preference value is shown. It is saved to the database
            // only when a phone number is on record.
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

        // A blank phone number opens the phone dialog every time this method runs, until a number
        // is stored.
        if (StringUtils.isBlank(phoneNumber))
            show_PhnDialog();
        if(!StringUtils.isBlank(emailID)) {
            txtVieEmailId.setVisibility(View.VISIBLE);
            txtVieEmailId.setText(emailID);
        }

        if(profilePicture!=null&&!profilePicture.equalsIgnoreCase( ""))
        {
            // The same image goes to both the drawer avatar and the step-card avatar. Either view
            // falls back to R.drawable.user if loading fails.
            Glide.with(getApplicationContext()).load(profilePicture).transform(new CircleTransformGlide(getApplicationContext())).error(R.drawable.user).diskCacheStrategy(DiskCacheStrategy.ALL).into(profileImg);
            Glide.with(getApplicationContext()).load(profilePicture).transform(new CircleTransformGlide(getApplicationContext())).error(R.drawable.user).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView_step);

        }
    }

    /**
     * Compares the "VersionNo" preference with the version kept by preferencesActivity. On a
     * mismatch, or when none is kept yet, UpdateAppVersion runs once and the kept value is
     * replaced, so the next call does nothing. A blank "VersionNo" skips both branches. This
     * method also loads loginType, defaulting to "email".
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
     * Opens the rating sheet for at most one order: the first completed order with neither flag
     * set. For OrderId 42 the keys read are "Rated_42" and "NotDelivered_42". An empty list shows
     * nothing.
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
     * Restarts this activity with its own intent. Both overridePendingTransition(0, 0) calls, with
     * FLAG_ACTIVITY_NO_ANIMATION, keep the close and reopen from animating.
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
        // Sends analytics hits queued on the device when the screen leaves the foreground.
        GoogleAnalytics.getInstance(getBaseContext()).dispatchLocalHits();

    }

    /**
     * Called when the Activity becomes visible.
     */
    @Override
    public void onResume(){
        super.onResume();
        isScreenVisible=true;
        homeScreen=this;
        // A new helper is created on every resume. It must be set before the step, notification
        // and chat-badge reads below, which all go through dbHelper.
        dbHelper = new BookMEDSDBHelper(this);
        preferencesActivity = SharedPreferencesActivity.getInstance(getApplicationContext());
        int total = dbHelper.getSteps(Util.getToday());
        int current = dbHelper.getCurrentSteps();
        int avg =preferencesActivity.getMyAvg();
        // total is today's stored steps, current is the latest step reading, and avg comes from
        // preferences.
        setStepData(current,total,avg);
        setNotificationCount();
        setcartCount();
        setAskPharmaNotification();
        // A null user id means no login is stored. The login screen is started, but the rest of
        // this method still runs.
        userKeyDetails=mainActivity.getTokenFromDb(this);
        if(userKeyDetails.getUserid()!=null) {
            // Skipped while a bottom sheet is already open, so a rating prompt does not stack on
            // another sheet.
            if(!MedicineMainActivity.IsBottomSheetOpen) {

                    checkPendingRating();

            }
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            isGPSEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            // With GPS off, the prompt appears on each resume until isGPSDenied is set.
            if(!isGPSEnabled) {
                if (!isGPSDenied)
                {
                 buildAlertMessageNoGps();

                }
            }
            else
            {
             if (this.currentLocationPincode!=null  ) {
                 this.currentLocationPincode.equalsIgnoreCase("null");
             }
            }
        } else {
            Intent i=new Intent(this, LogInActivity.class);
              startActivity(i);
        }
        // While "VersionControl" is true, the update dialog is shown again on every resume.
        if(app_preference.contains("VersionControl")) {
            boolean  versionControlVaules = app_preference.getBoolean("VersionControl",false);
            if(versionControlVaules) {
                show_updateDialog();
            }
        }
        showCatagories();
        showHealthIssues();
        discoverMoredatasetUp();
        topsellingProucts();
        manufacturererData();
        bannerImagesetup();

        try {

            // The pattern gives the day, the short month name, the year and the time on a 12-hour
            // clock with AM/PM, in the default locale.
            String date1 = new SimpleDateFormat("dd MMM yyyy, h:mm a").format(Calendar.getInstance().getTime());
            today_date_step.setText("" + date1);
            // Fit data is requested only when step data is enabled in preferences.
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
     * Posted to the UI thread so it can be called from off that thread. The badge shows how many
     * entries come back for "1" and is hidden at zero.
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
     * True if any running service has the same class name as serviceClass. Integer.MAX_VALUE puts
     * no cap on the number of services checked.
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
     * The wishlist count badge is hidden when the list is empty, so "0" is never shown.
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
     * Also refreshes pendingOrderGuid. The badge counts cart entries and is hidden when there are
     * none.
     */
    private void setcartCount() {
        pendingOrderGuid=  mainActivity.getPendingOrderGuid(this);
        List<?> wishlist = mainActivity.getAllCartMedicine(this);

        if (wishlist.size() > 0) {
            txtViewCount.setVisibility(View.VISIBLE);
            txtViewCount.setText(String.valueOf(wishlist.size()));
        } else {
            txtViewCount.setVisibility(View.GONE);
        }
    }
    public void setNotificationCount(){
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The view may not be bound yet, so the update is skipped rather than failing.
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
                // Tries the market: scheme first and falls back to the web store page when no app
                // handles it.
                try {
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
    AlertDialog alert11 = null;
    /**
     * alert11 is assigned before show(), so both listeners can dismiss it.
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
        // Button colours are set after show(), because getButton returns null until the dialog has
        // been created.
        alert11.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.AppThemeColor));
        alert11.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.AppThemeColor));
    }
    /**
     * Opens the step screen only when getIsJoined is true. Otherwise this does nothing.
     */
    public void GotoFitness() {
        SharedPreferencesActivity preferences = SharedPreferencesActivity.getInstance(this);
        if(preferences.getIsJoined()) {
            Intent i = new Intent(this, StepMainActivity.class);
            Bundle animation = ActivityOptions.makeCustomAnimation(this, R.anim.next_swipe2, R.anim.next_swipe1).toBundle();
            startActivity(i, animation);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        // Returns true for the three handled items. Anything else goes to the superclass.
        switch (id) {
            case R.id.notifications:
                Intent paymentIntent = new Intent(this, NotificationActivity.class);
                startActivity(paymentIntent);
                return true;
            case R.id.cart:
                gotoCart();
                return true;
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


    public static HomeScreen homeScreen;
    public static boolean isScreenVisible;
    /**
     * Uses its own helper instead of dbHelper, so it also works before onResume has run.
     */
    public  void  addStatusTodb(String statusMessage,int notificationId)
    {
            BookMEDSDBHelper dbh=new BookMEDSDBHelper(this);
            dbh.addStatusToActivityDetailsDb(statusMessage,notificationId);


    }
    int isMyhome=0;

    @Override
    public void onSensorChanged(SensorEvent event) {
        int counts = (int) event.values[0];
        String.valueOf(counts);
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Subscribes to step-count deltas once the Fit client connects. The result goes to
        // mSubscribeResultCallback.
        Fitness.RecordingApi.subscribe(mGoogleApiClient, DataType.TYPE_STEP_COUNT_DELTA).setResultCallback(mSubscribeResultCallback);
    }






}
