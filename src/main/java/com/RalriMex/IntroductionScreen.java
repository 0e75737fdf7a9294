/*
 * Shows a three-page introduction pager that leads the user to LogInActivity, and collects the
 * device location alongside it. onCreate wires up the pager, the dot navigator text and the
 * buttons, and every scroll-state change or button tap refreshes currentItem and the dots through
 * setNavigator. onResume checks GPS and offers the settings screen when it is off. When no local
 * name was stored, onResume also geocodes the last network fix, and the address parts go into the
 * shared preferences that onCreate reads. A language popup saves the choice and rebuilds the pager
 * adapter so the pages reload their text.
 */
package com.RalriMex;

import Utils.BookMEDSDBHelper;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.RalriMex.adapter.IntroductionScreenAdapter;
import com.RalriMex.model.UserKeyDetails;
import com.RalriMex.model.UserRegistrationEntity;
import com.digits.sdk.android.AuthCallback;
import com.digits.sdk.android.Digits;
import com.digits.sdk.android.DigitsException;
import com.digits.sdk.android.DigitsSession;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.maps.model.LatLng;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Registers itself as the LocationListener for the network updates requested in
 * GetDeviceCurrentLocation and removed in onPause.
 */
public class IntroductionScreen extends AppCompatActivity implements LocationListener
{

    LinearLayout welcomeLayout;
    /**
     * Because this is null, every getSharedPreferences call in this class passes the same name and
     * gets the same store. The keys read in onCreate and those written after geocoding or a Digits
     * login therefore share one store.
     */
    private static final String MyPREFERENCES = null;
    private TextView settingTextV;

    /**
     * Only stores the value and does not move the pager. The field is overwritten from the pager
     * on the next scroll-state change, next-button tap or language refresh.
     */
    public void setCurrentSlidePosition(int currentSlidePosition)
    {
        this.currentItem = currentSlidePosition;
    }

    public int getCurrentSlidePosition()
    {
        return currentItem;
    }

    /**
     * Supplies three pages, each built by IntroductionScreenAdapter.newInstance with its own
     * position. Every branch of getItem makes the same call, so the position alone tells the pages
     * apart.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter
    {

        public MyPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {

            if (position == 0)
            {
                return (IntroductionScreenAdapter.newInstance(position));
            }
            else if (position == 1)
            {
                return (IntroductionScreenAdapter.newInstance(position));
            }
            else
                return (IntroductionScreenAdapter.newInstance(position));
        }

        @Override
        public int getCount()
        {
            // setNavigator and the next-button check both use this count, so changing it changes
            // the number of dots and which page counts as the last.
            return (3);
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return null;
        }
    }

    SharedPreferences app_preference = null;
    private PickMediaActivity pickMediaActivity;
    int twitterAttemptCount = 0;
    private int currentItem;
    MedicineMainActivity mainActivity = null;
    boolean isLive = false;
    private Geocoder geocoder;
    /**
     * Set by the Digits success callback and copied into the user record by addToken; it stays
     * empty until then.
     */
    String _phoneNumber = "";
    public String token;
    GoogleCloudMessaging gcm;
    String userGuid = null;
    String deviceUniqueID = null;
    List<UserRegistrationEntity> contactsList = null;
    UserKeyDetails userKeyDetails = null;
    BookMEDSDBHelper db;
    private ViewPager pager;
    ProgressDialog pdialogue;
    private MyPagerAdapter adapter;

    private TextView previousButton;
    JSONObject jobj;
    private TextView nextButton;
    private TextView navigator;
    LinearLayout bottomLayout;
    private String deviceID = "";
    private AuthCallback authCallback;
    String regId;
    LatLng coordinate;
    List<Address> addresses;
    LocationManager locationManager;
    boolean isGPSEnabled = false;
    AlertDialog alert;
    String detailAddress = null;
    String CityName = null;
    ProgressBar progressbar1;
    String currentLocationName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.introduction);

        // A missing LocalName leaves currentLocationName null, which makes onResume start a
        // location lookup. TwitterAttempted defaults to 0 when absent.
        app_preference = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        currentLocationName = app_preference.getString("LocalName", null);
        twitterAttemptCount = app_preference.getInt("TwitterAttempted", 0);
        currentItem = 0;
        pager = findViewById(R.id.introduction_viewpager);
        progressbar1 = findViewById(R.id.splashProgressBar);
        previousButton = findViewById(R.id.activity_wizard_media_previous);
        nextButton = findViewById(R.id.activity_wizard_media_next);
        settingTextV = findViewById(R.id.settingTextV);
        navigator = findViewById(R.id.activity_wizard_media_possition);
        welcomeLayout = findViewById(R.id.welcomeLayout);
        bottomLayout = findViewById(R.id.bottomLayout);
        progressbar1.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_bar_drawble));
        locationManager = (LocationManager) getSystemService(
                LOCATION_SERVICE);

        // getting GPS status
        isGPSEnabled = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);

        // Used only to hold helper methods: connectivity check, analytics event, language saving
        // and popup icons. It is created with new, not started as an activity.
        mainActivity = new MedicineMainActivity();
        isLive = mainActivity.isInternetConnected(IntroductionScreen.this);
        pdialogue = new ProgressDialog(IntroductionScreen.this);
        // Hidden only until the first scroll-state change, because the listener below makes it
        // visible on every page.
        previousButton.setVisibility(View.INVISIBLE);
        adapter = new MyPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        pager.setCurrentItem(currentItem);
        setNavigator();

        // Only onPageScrollStateChanged does work; swipes are tracked there, since onPageSelected
        // is empty.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
                // Taken case by case, this leaves the previous button visible on every page. If
                // settingTextV is visible it stays visible and the next button is hidden;
                // otherwise settingTextV is hidden and the next button is shown.
                if (pager.getCurrentItem() == 0)
                {
                    previousButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    previousButton.setVisibility(View.VISIBLE);

                    if (settingTextV.getVisibility() == View.VISIBLE)
                    {
                        nextButton.setVisibility(View.GONE);
                        settingTextV.setVisibility(View.VISIBLE);
                    }

                    else
                    {
                        settingTextV.setVisibility(View.GONE);
                        nextButton.setVisibility(View.VISIBLE);
                    }
                }

                if (pager.getCurrentItem() != pager.getAdapter().getCount() - 1)
                {
                    if (settingTextV.getVisibility() == View.VISIBLE)
                    {
                        nextButton.setVisibility(View.GONE);
                        settingTextV.setVisibility(View.VISIBLE);
                    }

                    else
                    {
                        settingTextV.setVisibility(View.GONE);
                        nextButton.setVisibility(View.VISIBLE);
                    }
                }

                // Keeps currentItem in step with swipes, so refreshResource and
                // getCurrentSlidePosition see the page the user moved to.
                currentItem = pager.getCurrentItem();
                setNavigator();
            }

            @Override
            public void onPageSelected(int position)
            {
            }
        });

        // Opens this app's system details screen, where permissions can be changed.
        settingTextV.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    marshmallowSetting();
                }

                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // This button skips the rest of the introduction by opening LogInActivity and
                // finishing this activity. setNavigator still runs afterward on the finishing
                // activity's views.
                startActivity(new Intent(IntroductionScreen.this, LogInActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                finish();

                setNavigator();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Before the last page a tap advances one page. On the last page (index 2 of 3) it
                // opens LogInActivity and finishes this activity instead.
                if (pager.getCurrentItem() != pager.getAdapter().getCount() - 1)
                {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                    currentItem = pager.getCurrentItem();
                }
                else
                {
                    startActivity(new Intent(IntroductionScreen.this, LogInActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    finish();
                }

                setNavigator();
            }
        });
        TwitterAuthConfig authConfig = new TwitterAuthConfig("consumerKey", "consumerSecret");
        Fabric.with(IntroductionScreen.this, new TwitterCore(authConfig), new Digits());
        // On success the callback removes the TwitterAttempted counter read in onCreate and keeps
        // the phone number for addToken. A failure changes nothing.
        authCallback = new AuthCallback()
        {
            @Override
            public void success(DigitsSession session, String phoneNumber)
            {
                app_preference = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = app_preference.edit();
                editor.remove("TwitterAttempted");
                // commit writes synchronously, so the key is gone before the phone number is
                // stored.
                editor.commit();

                _phoneNumber = phoneNumber;
            }

            @Override
            public void failure(DigitsException exception)
            {
            }
        };
    }

    private void marshmallowSetting()
    {
        try
        {

            // The package: URI built from getPackageName points the settings screen at this app. A
            // failure to start it is printed and ignored.
            Intent intent = new Intent();
            intent.setAction(
                    android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Sends analytics hits held on the device before the activity leaves the foreground.
        GoogleAnalytics.getInstance(getBaseContext()).dispatchLocalHits();
        // Location updates are requested again from onResume while no local name is stored.
        locationManager.removeUpdates(this);

    }

    @Override
    public void onResume()
    {
        super.onResume();
        try
        {
            isGPSEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);

            if (!isGPSEnabled)
            {
                // The alert field keeps a second dialog from stacking on one still showing. This
                // matters on resume, for example after returning from settings with GPS still off.
                if (alert == null || !alert.isShowing())
                    buildAlertMessageNoGps();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Both a missing key and a stored literal "null" string count as no location.
        // currentLocationName is read only in onCreate, so this instance repeats the lookup on
        // every resume, even after a geocode has stored a name.
        if (currentLocationName == null || currentLocationName.equalsIgnoreCase("null"))
            GetDeviceCurrentLocation();
        mainActivity.appsFlyerEvents(this, "intro_screen");
    }


    /**
     * Attaches a fade-in layout animation to Splashlayout. If that view is absent, the null
     * reference throws and the catch below prints it. The listener's callbacks are all empty.
     */
    private void startAnimating()
    {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in_introduc);
        LayoutAnimationController controller = new LayoutAnimationController(animation);

        RelativeLayout Splashlayout = findViewById(R.id.Splashlayout);

        try
        {
            Splashlayout
                    .setLayoutAnimation(controller);
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }
        animation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });
    }


    /*
    To change the navigation pointers with the current slide position
     */
    public void setNavigator()
    {
        // Appends one icon plus two spaces per page, a full icon for the pager's current page and
        // empty icons elsewhere. With 3 pages on index 1 the text is empty, full, empty, each
        // followed by two spaces. It reads pager.getCurrentItem, not currentItem.
        String navigatorContent = "";
        for (int i = 0; i < adapter.getCount(); i++)
        {
            if (i == pager.getCurrentItem())
            {
                navigatorContent += getString(R.string.material_icon_point_full) + "  ";
            }
            else
            {
                navigatorContent += getString(R.string.material_icon_point_empty) + "  ";
            }
        }
        navigator.setText(navigatorContent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returns true without inflating anything, so no options menu items appear.
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Builds a user record and passes it to the DB helper's addUpdateUserDetails. A null optional
     * argument leaves its field unset. The phone number comes from _phoneNumber, not from
     * nickname, which becomes the nickname. The shared secret key is always set to an empty
     * string.
     */
    private void addToken(String deviceuniqueID, String userGuid, String nickname, String address, String landmark, String city, String pinCode, String state, String country, String email)
    {

        // A new helper is created on every call and replaces the db field.
        db = new BookMEDSDBHelper(IntroductionScreen.this);
        UserKeyDetails userKeyDetails = new UserKeyDetails();

        // The device id comes from the deviceID field, which starts as an empty string. The
        // deviceuniqueID argument goes to a separate field.
        userKeyDetails.setDeviceid(deviceID);
        userKeyDetails.setDeviceuniqueid(deviceuniqueID);
        userKeyDetails.setUserid(userGuid);
        userKeyDetails.setNickname(nickname);
        userKeyDetails.setPhoneNumber(_phoneNumber);
        userKeyDetails.setSharedsecretkey("");
        if (address != null)
        {
            userKeyDetails.setprofileadress(address);
        }
        if (landmark != null)
        {
            userKeyDetails.setLandmark(landmark);
        }
        if (city != null)
        {
            userKeyDetails.setprofilecity(city);
        }
        if (pinCode != null)
        {
            userKeyDetails.setPinCode(pinCode);
        }
        if (state != null)
        {
            userKeyDetails.setprofilestate(state);
        }
        if (country != null)
        {
            userKeyDetails.setCountry(country);
        }
        if (email != null)
        {
            userKeyDetails.setemailadress(email);
        }
        db.addUpdateUserDetails(userKeyDetails);
    }

    /**
     * Network updates requested in GetDeviceCurrentLocation arrive here. The body is empty, so
     * only the last known fix passed to the LatLng overload gets geocoded.
     */
    @Override
    public void onLocationChanged(Location location)
    {

    }

    @Override
    public void onProviderDisabled(String provider)
    {

    }

    @Override
    public void onProviderEnabled(String provider)
    {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {

    }


    private void GetDeviceCurrentLocation()
    {
        try
        {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            // On API 23 and above, returns without any lookup unless fine or coarse location
            // permission is granted. This method does not ask for either.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                return;
            }
            // Uses the network provider's cached fix. When there is none, nothing is geocoded now,
            // but updates are still requested.
            Location currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (currentLocation != null)
            {
                LatLng latlng = new LatLng(currentLocation.getLatitude(), (currentLocation.getLongitude()));
                // Calls the LatLng overload below, not the empty LocationListener callback.
                onLocationChanged(latlng);
            }

            // Requests updates at most every 20000 ms with no minimum distance. They go to this
            // activity until onPause removes them.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 20000, 0,
                    this);
        }

        catch (Exception e)
        {
            e.printStackTrace();

        }
    }

    public void onLocationChanged(LatLng loc)
    {
        double latCurrent = loc.latitude;
        double lngCurrent = loc.longitude;

        coordinate = new LatLng(latCurrent, lngCurrent);

        geocoder = new Geocoder(IntroductionScreen.this, Locale.getDefault());

        try
        {
            // Asks for a single result. An empty list makes get(0) throw
            // IndexOutOfBoundsException, which is not an IOException. It therefore leaves this
            // method and is printed by the catch in GetDeviceCurrentLocation.
            addresses = geocoder.getFromLocation(latCurrent, lngCurrent, 1);

            String detailedAddress = addresses.get(0).getAddressLine(0);

            CityName = addresses.get(0).getLocality();

            String stateName = addresses.get(0).getAdminArea();

            String CountryName = addresses.get(0).getCountryName();
            String CountryCode = addresses.get(0).getCountryCode();
            String PostalCode = addresses.get(0).getPostalCode();
            double LAT = addresses.get(0).getLatitude();
            double Lon = addresses.get(0).getLongitude();
            // Falls back to the second address line when the first is null.
            if (detailedAddress == null)
            {
                detailedAddress = addresses.get(0).getAddressLine(1);
            }

            // Adding a char to a String appends it. An address "Line A" in city "Town B" gives
            // "Line A,Town B", and a null city gives "Line A,null".
            detailAddress = detailedAddress + ',' + CityName;

            // Everything is stored as strings. LocalName holds the address without the city, and
            // the coordinates come from the geocoded address rather than from the device fix.
            SharedPreferences.Editor editor = app_preference.edit();
            editor.putString("Pincode", PostalCode);
            editor.putString("CountryName", CountryName);
            editor.putString("CountryCode", CountryCode);
            editor.putString("LocalName", detailedAddress);
            editor.putString("Longitude", String.valueOf(Lon));
            editor.putString("Latitude", String.valueOf(LAT));
            editor.commit();


        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public void showPopup(View v)
    {

        try
        {
            PopupMenu popup = new PopupMenu(IntroductionScreen.this, v);
            //inflating menu from xml resource
            popup.getMenuInflater().inflate(R.menu.language, popup.getMenu());
            final Menu popupMenus = popup.getMenu();
            final MenuItem english = popupMenus.findItem(R.id.english);
            final MenuItem bahasa = popupMenus.findItem(R.id.bahasa);
            // A stored language equal to "Hindi - India", ignoring case, marks the bahasa item.
            // Any other value, including none, marks english.
            if (app_preference.getString("language", "").equalsIgnoreCase("Hindi - India"))
            {
                english.setIcon(R.drawable.ic_done_transparent);
                bahasa.setIcon(R.drawable.ic_done_black_24dp);
            }
            else
            {
                english.setIcon(R.drawable.ic_done_black_24dp);
                bahasa.setIcon(R.drawable.ic_done_transparent);
            }

            english.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(MenuItem item)
                {
                    // saveLanguage gets false here and true for bahasa. refreshResource then
                    // rebuilds the pages so they reload their strings, and the checkmarks are
                    // swapped to match.
                    mainActivity.saveLanguage(IntroductionScreen.this, false, app_preference);
                    refreshResource();
                    english.setIcon(R.drawable.ic_done_black_24dp);
                    bahasa.setIcon(R.drawable.ic_done_transparent);
                    return true;
                }
            });


            bahasa.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(MenuItem item)
                {
                    mainActivity.saveLanguage(IntroductionScreen.this, true, app_preference);
                    refreshResource();
                    english.setIcon(R.drawable.ic_done_transparent);
                    bahasa.setIcon(R.drawable.ic_done_black_24dp);
                    return true;
                }
            });
            mainActivity.setForceShowIconForPopup(popup);

            //displaying the popup
            popup.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void refreshResource()
    {
        // The page is saved first because installing a new adapter resets the ViewPager to page 0.
        // Restoring it keeps the user on the same slide.
        currentItem = pager.getCurrentItem();
        adapter = new MyPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        pager.setCurrentItem(currentItem);
        setNavigator();
    }

    protected void buildAlertMessageNoGps()
    {

        // The dialog cannot be cancelled and has only a positive button, so the user leaves it
        // only by tapping that button. The tap dismisses it and opens the location source
        // settings, and onResume checks GPS again on return.
        final AlertDialog.Builder builder = new AlertDialog.Builder(IntroductionScreen.this, R.style.MyAlertDialogStyle);
        final String message = "Your GPS seems to be disabled, do you want to enable it?";

        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Yes, thanks",
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id)
                            {
                                startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        });

        // Kept in alert so onResume can tell whether it is still showing.
        alert = builder.create();
        alert.show();
    }
}
