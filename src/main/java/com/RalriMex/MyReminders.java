/*
 * Hosts a two-page screen: a pill tracker page and a reminder list page, shown in a ViewPager
 * linked to a TabLayout that uses custom tab views. onCreate first copies the launch extras into
 * fields, then builds the pager, whose two fragments both receive those values as arguments. It
 * then gives both tabs their custom views and labels, and attaches a listener that restyles a tab
 * whenever it gains or loses selection. Back navigation either finishes the screen or opens
 * HomeScreen, depending on the isMenuClick extra. onResume and onPause send analytics events.
 */
package com.RalriMex;

import Utils.BookMEDSDBHelper;

import android.app.ActionBar;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.RalriMex.NewUi.AnimatedExpandableListView;
import com.RalriMex.NewUi.DummyModel;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.adapter.MyOrdersViewPagerAdapter;
import com.RalriMex.fragments.PillTrackerFragment;
import com.RalriMex.fragments.ReminderListFragment;
import com.RalriMex.model.ActivityEntity;
import com.RalriMex.model.UserActivityEntity;
import com.RalriMex.model.UserKeyDetails;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyReminders extends AppCompatActivity implements Animation.AnimationListener {


    AnimatedExpandableListView ListView;
    Button b5, b3, b1, b2, b4;
    ProgressDialog pdialogue;
    public String token;
    AlertDialog.Builder alerter;
    static String token_now;
    AlertDialog alert;
    String phoneNumber;

    RobotoTextView tv_list_header;
    Animation anim, anim1;
    Dialog dialog;
    String nickname;
    CheckBox cb_admin, cb_participant;
    MedicineMainActivity mainActivity;
    RobotoTextView tv_noPills;
    TextView tv_current_date;
    String today;
    String activityDetails = null;
    String activitycontainerDetails = null;
    Uri selectedImageUri;
    Bitmap bitmap;
    byte[] imageInByte = null;
    String encodedImage = null;

    String activityName = null;
    String parentActivityGuid = null;
    String activity_type = null;

    String getPersonalStatus = null;
    String activityType = null;
    ActivityEntity activityInfo = null;
    List<String> selectedusersList = null;
    static BookMEDSDBHelper db;
    boolean first_Run = true;
    String ownerGuid = null;
    String ownerName = null;
    Gson gson = new Gson();
    ActivityEntity activityentity = new ActivityEntity();
    UserKeyDetails userKeyDetails = null;

    Boolean isRemoved = false;
    TextView detailDate;
    int DayOfWeek;
    int dayOfWeek;
    int currentHour;
    private ImageView backButn;

    ArrayList<DummyModel> myList = new ArrayList<>();
    String previousScreen = null;
    String getParentActivityGuidFromSubActDesigner = null;
    ActionBar actionbar;
    boolean firstTimeLoad = false;
    boolean reminderLoaded = false;
    String AppThemeColor = null;
    private TabLayout pillReminderTabLayout;
    private ViewPager pillReminderViewPager;
    String filename = null;
    LinearLayout noReminderLayout, headerLayout;
    RelativeLayout pieChart, imgBtn_yourChoiceLayout, Relative_Horizontalmenu;
    ArrayList<HashMap<String, String>> morningPillList;
    ArrayList<HashMap<String, String>> afternoonPillList;
    ArrayList<HashMap<String, String>> eveningPillList;
    ArrayList<HashMap<String, String>> nightPillList;

    String profilePicture = null;
    Boolean setBitmap = false;
    int dateIncrementar = 0;
    ActionBar actionBar;
    ArrayList<HashMap<String, String>> activitieslist = null;
    HashMap<String, String> map;
    ImageButton LeafButton, nextButton, backButton;
    RobotoTextView titleTextV;
    boolean getIsEdit = false;
    String userGuid = null;
    String nickName = null;
    List<UserActivityEntity> MedicineList = null;
    String activityId = null;
    String welcomeActivityId = null;
    boolean isChatEnabled = false;
    boolean getAllpills = false;
    RobotoTextView setReimnderTVbtn;
    int PICK_CONTACT;
    Menu menu;
    Intent i = null;
    boolean getIsFromReminder = false;
    boolean isMenuClick;
    boolean isLive = false;

    boolean isMorning = false;
    boolean isAfternoon = false;
    boolean isEvening = false;
    boolean isNight = false;
    ImageButton chat_btn;

    boolean isFrompillreminder = false;
    public Intent intent;
    int participantCount = 0;
    private static final String MyPREFERENCES = null;
    String activityname = null;
    SQLiteDatabase database;

    String[] OptionNames = new String[3];
    int[] optionValues = new int[3];
    int[] optionColors = new int[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.order_details_consumer);
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(getResources().getString(R.string.myreminders));
            getSupportActionBar().setElevation(0);
            Drawable upArrow = getResources().getDrawable(R.drawable.vector_back_white_icon);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);

            // MedicineMainActivity is created with new rather than started, so it only serves as a
            // holder of helper methods; in this class only its appsFlyerEvents call in onResume
            // uses it.
            mainActivity = new MedicineMainActivity();

            backButn = findViewById(R.id.backButon);
            // These extras must be read before setupTabLayout runs, because setupViewPager copies
            // these fields into the fragments' argument bundle; read later, both fragments would
            // get null strings and false flags.
            Intent intent = getIntent();
            isMenuClick = intent.getBooleanExtra("isMenuClick", false);
            activityId = intent.getStringExtra("ActivityGuid");
            // The key comes from a string resource, and setupViewPager reuses the same resource,
            // so the extra and the fragment argument always share one key.
            getIsFromReminder = intent.getBooleanExtra(getString(R.string.isFromReminder), false);
            isChatEnabled = intent.getBooleanExtra("isChatEnabled", false);
            ownerGuid = intent.getStringExtra("ownerGuid");
            ownerName = intent.getStringExtra("ownerName");
            firstTimeLoad = intent.getBooleanExtra("firstTimeLoad", false);
            previousScreen = intent.getStringExtra(getString(R.string.previousScreen));

            // Order matters: changeTitle looks up tabs 0 and 1, which exist only after
            // setupWithViewPager has created them from the adapter's two fragments.
            setupTabLayout();
            changeTitle(pillReminderTabLayout);
            // The tab already selected when this listener is added gets no onTabSelected call, so
            // its first look comes from its inflated layout rather than from this styling code.
            pillReminderTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

                @Override
                public void onTabSelected(TabLayout.Tab tab) {

                    // Tab 0 carries the custom_tab_order_detail_reminder view, whose title is
                    // details_button; tab 1 carries the chat layout, whose title is R.id.tab, so
                    // each position must look up its own id.
                    if (tab.getPosition() == 0) {
                        try {
                            // A tab without a custom view makes getCustomView return null; the
                            // exception is caught and only logged, so that tab is just left
                            // unstyled.
                            RelativeLayout tabBackground = tab.getCustomView().findViewById(R.id.relative_change_bg);
                            tabBackground.setBackgroundResource(R.drawable.white_border);
                            TextView tabTitle = tab.getCustomView().findViewById(R.id.details_button);

                            tabTitle.setTextColor(getResources().getColor(R.color.appthemePinkMixed));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {

                        try {
                            RelativeLayout tabBackground = tab.getCustomView().findViewById(R.id.relative_change_bg);
                            TextView tabTitle = tab.getCustomView().findViewById(R.id.tab);

                            tabBackground.setBackgroundResource(R.drawable.white_border);

                            tabTitle.setTextColor(getResources().getColor(R.color.appthemePinkMixed));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                    // Undoes the selected styling: the unchecked background and white text replace
                    // the white border and pink text set in onTabSelected.
                    if (tab.getPosition() == 0) {

                        try {
                            RelativeLayout tabBackground = tab.getCustomView().findViewById(R.id.relative_change_bg);
                            tabBackground.setBackgroundResource(R.drawable.home_top_button_unchecked_bg);
                            TextView tabTitle = tab.getCustomView().findViewById(R.id.details_button);
                            tabTitle.setTextColor(getResources().getColor(R.color.white));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {

                        try {
                            RelativeLayout tabBackground = tab.getCustomView().findViewById(R.id.relative_change_bg);
                            TextView tabTitle = tab.getCustomView().findViewById(R.id.tab);
                            tabBackground.setBackgroundResource(R.drawable.home_top_button_unchecked_bg);
                            tabTitle.setTextColor(getResources().getColor(R.color.white));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }

                // Reselecting a tab leaves its styling as it is.
                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });


        } catch (Exception e) {
            // Any failure during setup is only logged, which can leave the screen partly built
            // with no tabs.
            e.printStackTrace();
        }

    }

    /**
     * Puts the two custom tab views in place and sets their labels: tab 0 reads pillTracker and
     * tab 1 reads reminderList, matching the order in which setupViewPager adds the fragments.
     */
    public void changeTitle(TabLayout tabLayout) {
        try {
            View tabLayoutView = LayoutInflater.from(this).inflate(R.layout.custom_tab_chat_reminder, null);

            // Both layouts are inflated on every call, but a view is attached only if the tab has
            // none yet, so repeated calls keep the existing views.
            if (tabLayout.getTabAt(1).getCustomView() == null) {
                tabLayout.getTabAt(1).setCustomView(tabLayoutView);
            }

            View tabLayoutView1 = LayoutInflater.from(this).inflate(R.layout.custom_tab_order_detail_reminder, null);

            if (tabLayout.getTabAt(0).getCustomView() == null) {
                tabLayout.getTabAt(0).setCustomView(tabLayoutView1);
            }
            TextView countTv = tabLayout.getTabAt(1).getCustomView().findViewById(R.id.badge);
            TextView chattitle = tabLayout.getTabAt(1).getCustomView().findViewById(R.id.tab);

            TextView orderTitle = tabLayout.getTabAt(0).getCustomView().findViewById(R.id.details_button);


            chattitle.setText(getResources().getString(R.string.reminderList));
            orderTitle.setText(getResources().getString(R.string.pillTracker));
            // The badge container on the reminder list tab is always hidden, so the countTv badge
            // text is never shown.
            tabLayout.getTabAt(1).getCustomView().findViewById(R.id.badgeCotainer).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the pager and tabs and links them; a missing view id is caught and logged.
     */
    private void setupTabLayout() {

        try {
            pillReminderViewPager = findViewById(R.id.viewpager);
            // The adapter must be set before setupWithViewPager, which builds one tab per adapter
            // page and takes each tab's title from the adapter.
            setupViewPager(pillReminderViewPager);

            pillReminderTabLayout = findViewById(R.id.tabs);
            // MODE_FIXED makes the two tabs share the bar's width instead of scrolling.
            pillReminderTabLayout.setTabMode(TabLayout.MODE_FIXED);
            pillReminderTabLayout.setupWithViewPager(pillReminderViewPager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the two pages and gives them the same launch values.
     */
    private void setupViewPager(ViewPager viewPager) {
        try {
            MyOrdersViewPagerAdapter adapter = new MyOrdersViewPagerAdapter(getSupportFragmentManager());

            // Both fragments receive this one Bundle instance as their arguments, so a change made
            // to it through either fragment is also seen by the other.
            final Bundle pillTrackBundle = new Bundle();
            pillTrackBundle.putString("ActivityGuid", activityId);
            pillTrackBundle.putString("ownerGuid", ownerGuid);
            pillTrackBundle.putString("ownerName", ownerName);
            pillTrackBundle.putString(getString(R.string.previousScreen), previousScreen);
            pillTrackBundle.putBoolean("isMenuClick", isMenuClick);
            pillTrackBundle.putBoolean(getString(R.string.isFromReminder), getIsFromReminder);
            pillTrackBundle.putBoolean("isChatEnabled", isChatEnabled);
            pillTrackBundle.putBoolean("firstTimeLoad", firstTimeLoad);

            PillTrackerFragment pillTracker = new PillTrackerFragment();
            pillTracker.setArguments(pillTrackBundle);

            ReminderListFragment reminderListFragment = new ReminderListFragment();
            reminderListFragment.setArguments(pillTrackBundle);

            // The order of addFragment calls fixes the positions: pill tracker is position 0 and
            // reminder list is position 1, which the tab listener and changeTitle rely on.
            adapter.addFragment(pillTracker, getResources().getString(R.string.pillTracker));
            adapter.addFragment(reminderListFragment, getResources().getString(R.string.reminderList));

            viewPager.setAdapter(adapter);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pushes queued Google Analytics hits each time the screen leaves the foreground.
        GoogleAnalytics.getInstance(getBaseContext()).dispatchLocalHits();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The toolbar up arrow takes the same path as the system back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the pill reminder event on every resume, including returns from other screens, not
        // only on first open.
        mainActivity.appsFlyerEvents(this, getResources().getString(R.string.event_my_pill_reminder));
    }


    @Override
    public void setTitle(CharSequence newTitle) {
        titleTextV.setText(newTitle);
    }

    @Override
    public void onBackPressed() {
        // When opened with isMenuClick set, back just closes this screen. Otherwise it starts
        // HomeScreen with isMenuClick set to true and a custom slide animation, and this activity
        // stays on the back stack.
        if (isMenuClick) {
            finish();
        } else {
            Intent intent = new Intent(MyReminders.this, HomeScreen.class);
            intent.putExtra("isMenuClick", true);
            startActivity(intent, ActivityOptions.makeCustomAnimation(MyReminders.this, R.anim.back_swipe2, R.anim.back_swipe1).toBundle());
        }
    }

    /**
     * The three AnimationListener callbacks are empty; the class implements the interface, so all
     * three must be present.
     */
    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
