/*
 * Screen where a user picks a medicine name, dose times and weekdays, then saves a recurring pill
 * reminder. onCreate binds views, builds the day strip starting from today and reads the caller's
 * extras. For an existing reminder it restores the ticked boxes from the stored bit strings before
 * any change listener is registered. Times come from either ten named slots (modular) or
 * twenty-four hourly boxes (timeline), both encoded as one binary string where bit k stands for
 * hour k+1, and days as a seven-bit Sunday-first string. onNextPressed validates and calls
 * savePillReminderLocally, which works out start and end dates, sends the entity through
 * AddPillReminder, stores it with its alarm and only then runs a callback that clears the previous
 * alarm and opens the next screen.
 */
package com.RalriMex;

import Operations.AddPillReminder;

import Utils.BookMEDSDBHelper;
import Utils.InsertReplaceActivityParticipants;

import android.app.ActivityOptions;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;

import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.model.AddPillReminderEntity;
import com.RalriMex.model.CreateCalendarEvent;
import com.RalriMex.model.MedicineReminderEntity;
import com.RalriMex.model.UserKeyDetails;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Most fields are view handles bound once in onCreate; the rest carry state between onCreate, the
 * save path and the alarm helpers.
 */
public class PillReminder extends AppCompatActivity {

    private ImageView backButton;
    RobotoTextView titleTextV;
    HorizontalScrollView hsv_timeline;
    /**
     * The ten modular slot rows from morning to before bed, plus the arrow buttons of both scroll
     * rows; fridayLayout in this list is one of the day rows.
     */
    LinearLayout morningLayout, breakfastLayout, teaLayout, lunchLayout, afternoonLayout, snacksLayout, eveningLayout, dinnerLayout, nightLayout, beforbedLayout, fridayLayout, prev, next, prev_timeline, next_timeline;

    LinearLayout ModularInnerLayout, TimelineInnerLayout, timeLine_circles, modular_circles, headerLayout, innerLayout_day, mondayLayout, tuesdayLayout, wednesdayLayout, thursdayLayout, saturdayLayout, sundayLayout;
    HorizontalScrollView horizontalScrollView;
    /**
     * The ten modular slot rows in on-screen order, morning first; getVisibleViews reports
     * positions as indexes into this list.
     */
    ArrayList<LinearLayout> layouts;
    ArrayList<LinearLayout> dayLayouts;
    PagerAdapter adapter;
    /**
     * mWidth is the display width in pixels and viewWidth a third of it; viewWidth is both each
     * modular slot's width and the distance one arrow tap scrolls. currPosition holds the last
     * slot index found by a fling.
     */
    int mWidth, viewWidth, currPosition;
    GestureDetector gestureDetector = null;
    TextView Txt_Timelineview, Txt_Modularview;
    LinearLayout.LayoutParams params;
    RelativeLayout backLayout, TimelineDosage, oneyear_Layout, repeatEveryYear_Layout, EveryYearTextLayout,
            repetition_Layout, EverymonthTextLayout, Everymonth_SameDayTextLayout, EveryweekTextLayout, RepetitionTextLayout,
            fullLayout, onetime_Layout, repeatEveryday_Layout, repeatEverymonth_Layout, repeatEveryweek_Layout, repeatEverydayTextLayout,
            sixmonths_layout;
    ImageView RepetitionIcon, first_dot, second_dot, third_dot, first_dot_t, second_dot_t, third_dot_t, fourth_dot_t, fifth_dot_t, sixth_dot_t;
    public static final String MyPREFERENCES = null;
    RobotoTextView nextButton, autotextView, txt_savepillreminder;
    RobotoTextView tv_list_header;
    TextView toTime_tv, tv_EveryYear, tv_oneyear, tv_Everymonth, tv_EverymonthSameDay, tv_Everyweek, tv_repeat1, tv_repeat2, tv_repeat3, tv_repeat4, tv_repeat5, tv_remainder_notification, tv_onetime, tv_Everyday, tv_Custom, tv_Date_timeFrom_toTime, tv_fromTime, tv_eventTime, tv_sixmonth, tv_sameDay;
    /**
     * startDate and endDate are dd-MMM-yyyy strings. startDate is set to today by SwapDayLayouts
     * and may be replaced by a stored start when editing; endDate is written by getEndDate and
     * sent with the reminder.
     */
    String endDate, AppThemecolor = null, totalweeks = null, startDate = null;
    TextView tv_currentMonth, star, tv_Settime_Repetition;
    CheckBox txt_morning, txt_breakfast, txt_tea, txt_lunch, txt_afternoon, txt_snacks, txt_evening, txt_dinner, txt_night, txt_beforebed;
    CheckBox txt_morning1am_timeline, txt_morning2am_timeline, txt_morning3am_timeline, txt_morning4am_timeline, txt_morning5am_timeline, txt_morning6am_timeline, txt_morning7am_timeline,
            txt_morning8am_timeline, txt_morning9am_timeline, txt_morning10am_timeline, txt_morning11am_timeline, txt_morning12pm_timeline, txt_evening1pm_timeline, txt_evening2pm_timeline, txt_evening3pm_timeline, txt_evening4pm_timeline, txt_evening5pm_timeline, txt_evening6pm_timeline, txt_evening7pm_timeline, txt_evening8pm_timeline,
            txt_evening9pm_timeline, txt_evening10pm_timeline, txt_evening11pm_timeline, txt_evening12pm_timeline;
    CheckBox txt_monday, txt_tuesday, txt_wednesday, txt_thrusday, txt_friday, txt_saturday, txt_sunday, repetition_toggle, cb_alldays;
    PopupWindow repetition_popupWindow;
    String[] MedicineName, substitutename;
    MedicineReminderEntity medicineReminder;
    private GestureDetector mGesture,mGesture2;
    int prevPosition, parentLeft, parentRight;
    /**
     * Set only by calculateReportDate: todayDate ends as the date of its last report alarm,
     * weeklyEndDate as the date of its first.
     */
    String todayDate,weeklyEndDate;
    String txt_timeline;
    /**
     * Comma-separated hour labels such as "06," appended by the two time-slot methods.
     */
    StringBuilder timeFrequencySelection = new StringBuilder();
    /**
     * Day labels, each the strip's day number followed by the month line, appended by
     * DosageDaysSelection.
     */
    StringBuilder dayFrequencySelection = new StringBuilder();
    /**
     * isRecurring follows the repeat toggle; isEdit becomes true once savePillReminderLocally
     * finds a stored reminder with an Id, and is passed to the next screen.
     */
    boolean isRecurring, isEdit = false, fromSetReminder = false;
    /**
     * Taken from the IsEditReminder extra. It alone decides whether the save asks for
     * UpdatePillReminder or AddPillReminder, and in the update case userActivityEntity must
     * already be loaded so its Id can be sent.
     */
    boolean getIsEditReminder=false;
    boolean isBeforeMeal;
    String totalweekForDosage = null;
    boolean isPrescription = false;
    MedicineMainActivity mainActivity = null;
    /**
     * Id of a stored reminder to edit, from the ActivityGuid extra; when present, onCreate loads
     * that reminder and restores the screen from it.
     */
    String activityGuid = null;
    /**
     * Binary strings built by DosageDaysSelection and the time-slot methods, with the rightmost
     * character as bit 0. They are sent as RepeatingDays and RepeatingHours and also handed to the
     * alarm.
     */
    String dayRepeatString = null;
    String timeRepeatString = null;
    String pillreminderId = null;
    AddPillReminderEntity pillDetails;
    String pillName = null, loginType;
    String previousSceen = null, prescriptionId = null, pillPrice = null;
    Intent intent = null;
    ProgressDialog pdialogue;
    Gson gson = null;
    String activityJson = null;
    String userId = null, userName = null, phoneNumber = null;
    UserKeyDetails userKeyDetails = null;
    boolean addOnlyParentUser = false;
    /**
     * userActivityEntity is the stored reminder being edited, null for a new one. It supplies the
     * name, slots, days and period restored in onCreate, and the alarm removed after a successful
     * save.
     */
    AddPillReminderEntity userActivityEntity = null, PillReminderEntity = null;
    /**
     * Set when the reminder is for another person: the header names them, and setReminderAlarm
     * then sets no device alarm.
     */
    String ownerGuid = null, ownerName = null;
    InsertReplaceActivityParticipants participants = null;
    ArrayAdapter<String> adapterAutoComplete = null;
    ArrayList<String> wordList = null;
    String medicineType = null;
    String pillManufacturer = null;
    /**
     * Cleared and recomputed by each onNextPressed; both must be true before anything is saved.
     */
    boolean isDateSelected = false, isTimeSelected = false;
    String orderJson = null;
    SharedPreferences app_preference = null;
    TextView tv_monday_date, tv_tuesday_date, tv_wednesday_date, tv_thursday_date, tv_friday_date, tv_saturday_date, tv_sunday_date;
    SimpleDateFormat dformat;
    Calendar calendar;
    boolean isChatEnabled;
    /**
     * Weekday of the last ticked day on Calendar's 1 to 7 scale (Sunday is 1), used by getEndDate
     * to pull the end date back onto that weekday; 0 until a save computes it.
     */
    int lastDayOfWeek=0;
    /**
     * Counters raised once for each ticked time slot and each ticked day by the selection methods.
     */
    int dosageInOneDay=0,daysInOneweek=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pillreminder);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar shows no built-in title because toolbar_title carries the text; the home
        // arrow uses the white back icon and is handled in onOptionsItemSelected.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setElevation(0);
        Drawable icon = getResources().getDrawable(R.drawable.vector_back_white_icon);
        getSupportActionBar().setHomeAsUpIndicator(icon);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        pillDetails = new AddPillReminderEntity();
        backLayout = findViewById(R.id.backLayout);
        titleTextV = findViewById(R.id.toolbar_title);
        titleTextV.setText(getResources().getString(R.string.pillreminder));
        txt_savepillreminder = findViewById(R.id.txt_savepillreminder);
        nextButton = findViewById(R.id.next);
        nextButton.setVisibility(View.GONE);
        app_preference = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // Login type stored by an earlier screen, defaulting to email; it is sent as LoginType
        // with the reminder.
        loginType = app_preference.getString("LoginType", "email");
        // Collects per-hour and per-day flags while the save encodes the selection.
        medicineReminder =  new MedicineReminderEntity();
        MedicineName = new String[]{getString(R.string.Acetaminophen), (getString(R.string.paracitamol)), (getString(R.string.Crocin)), (getString(R.string.Gelusil)), (getString(R.string.Rantac)), (getString(R.string.Gemer))};
        // One detector for the modular row and one for the hourly row; their listener fields are
        // initialized when the activity is constructed, so they already exist here.
        mGesture = new GestureDetector(getApplicationContext(), mOnGesture);
        mGesture2 = new GestureDetector(getApplicationContext(), mOnGesture2);
        substitutename = new String[]{};
        autotextView = findViewById(R.id.editText1);
        first_dot = findViewById(R.id.first_dot);
        second_dot = findViewById(R.id.second_dot);
        third_dot = findViewById(R.id.third_dot);
        first_dot_t = findViewById(R.id.first_dot_t);
        second_dot_t = findViewById(R.id.second_dot_t);
        third_dot_t = findViewById(R.id.third_dot_t);
        fourth_dot_t = findViewById(R.id.fourth_dot_t);
        fifth_dot_t = findViewById(R.id.fifth_dot_t);
        sixth_dot_t = findViewById(R.id.sixth_dot_t);
        ModularInnerLayout = findViewById(R.id.innerLay);
        TimelineInnerLayout = findViewById(R.id.innerLay_timeline);
        timeLine_circles = findViewById(R.id.timeLine_circles);
        modular_circles = findViewById(R.id.modular_circles);
        Txt_Timelineview = findViewById(R.id.txt_timeline);
        Txt_Modularview = findViewById(R.id.txt_modularview);
        prev = findViewById(R.id.prev);
        next = findViewById(R.id.forword);
        prev_timeline = findViewById(R.id.prev_timeline);
        next_timeline = findViewById(R.id.next_timeline);
        // TimelineDosage wraps the hourly row; the view switch hides and shows this block rather
        // than TimelineInnerLayout itself.
        TimelineDosage = findViewById(R.id.relative_dosage_selection_timeline);
        horizontalScrollView = findViewById(R.id.hsv);
        hsv_timeline = findViewById(R.id.hsv_timeline);
        morningLayout = findViewById(R.id.morning_layout);
        breakfastLayout = findViewById(R.id.breakfast_layout);
        teaLayout = findViewById(R.id.tea_layout);
        lunchLayout = findViewById(R.id.lunch_layout);
        afternoonLayout = findViewById(R.id.afternoon_layout);
        snacksLayout = findViewById(R.id.snacks_layout);
        eveningLayout = findViewById(R.id.evening_layout);
        dinnerLayout = findViewById(R.id.dinner_layout);
        nightLayout = findViewById(R.id.night_layout);
        beforbedLayout = findViewById(R.id.beforebed_layout);
        innerLayout_day = findViewById(R.id.innerLayout_day);
        mondayLayout = findViewById(R.id.monday_layout);
        tuesdayLayout = findViewById(R.id.tuesday_layout);
        wednesdayLayout = findViewById(R.id.wednesday_layout);
        thursdayLayout = findViewById(R.id.thrusday_layout);
        fridayLayout = findViewById(R.id.friday_layout);
        saturdayLayout = findViewById(R.id.saturday_layout);
        sundayLayout = findViewById(R.id.sunday_layout);
        tv_saturday_date = findViewById(R.id.tv_saturday_date);
        tv_sunday_date = findViewById(R.id.tv_sunday_date);
        tv_monday_date = findViewById(R.id.tv_monday_date);
        tv_tuesday_date = findViewById(R.id.tv_tuesday_date);
        tv_wednesday_date = findViewById(R.id.tv_wednesday_date);
        tv_thursday_date = findViewById(R.id.tv_thursday_date);
        tv_friday_date = findViewById(R.id.tv_friday_date);
        fullLayout = findViewById(R.id.relative_fulllayout);
        repetition_toggle = findViewById(R.id.cb_recurring);
        txt_morning = findViewById(R.id.txt_morning);
        txt_breakfast = findViewById(R.id.txt_breakfast);
        txt_tea = findViewById(R.id.txt_tea);
        txt_lunch = findViewById(R.id.txt_lunch);
        txt_afternoon = findViewById(R.id.txt_afternoon);
        txt_snacks = findViewById(R.id.txt_snacks);
        txt_evening = findViewById(R.id.txt_evening);
        txt_dinner = findViewById(R.id.txt_dinner);
        txt_night = findViewById(R.id.txt_night);
        txt_beforebed = findViewById(R.id.txt_beforebed);
        txt_morning1am_timeline = findViewById(R.id.txt_morning1am_timeline);
        txt_morning2am_timeline = findViewById(R.id.txt_morning2am_timeline);
        txt_morning3am_timeline = findViewById(R.id.txt_morning3am_timeline);
        txt_morning4am_timeline = findViewById(R.id.txt_morning4am_timeline);
        txt_morning5am_timeline = findViewById(R.id.txt_morning5am_timeline);
        txt_morning6am_timeline = findViewById(R.id.txt_morning6am_timeline);
        txt_morning7am_timeline = findViewById(R.id.txt_morning7am_timeline);
        txt_morning8am_timeline = findViewById(R.id.txt_morning8am_timeline);
        txt_morning9am_timeline = findViewById(R.id.txt_morning9am_timeline);
        txt_morning10am_timeline = findViewById(R.id.txt_morning10am_timeline);
        txt_morning11am_timeline = findViewById(R.id.txt_morning11am_timeline);
        txt_morning12pm_timeline = findViewById(R.id.txt_morning12pm_timeline);
        txt_evening1pm_timeline = findViewById(R.id.txt_evening1pm_timeline);
        txt_evening2pm_timeline = findViewById(R.id.txt_evening2pm_timeline);
        txt_evening3pm_timeline = findViewById(R.id.txt_evening3pm_timeline);
        txt_evening4pm_timeline = findViewById(R.id.txt_evening4pm_timeline);
        txt_evening5pm_timeline = findViewById(R.id.txt_evening5pm_timeline);
        txt_evening6pm_timeline = findViewById(R.id.txt_evening6pm_timeline);
        txt_evening7pm_timeline = findViewById(R.id.txt_evening7pm_timeline);
        txt_evening8pm_timeline = findViewById(R.id.txt_evening8pm_timeline);
        txt_evening9pm_timeline = findViewById(R.id.txt_evening9pm_timeline);
        txt_evening10pm_timeline = findViewById(R.id.txt_evening10pm_timeline);
        txt_evening11pm_timeline = findViewById(R.id.txt_evening11pm_timeline);
        txt_evening12pm_timeline = findViewById(R.id.txt_evening12pm_timeline);
        tv_currentMonth = findViewById(R.id.tv_currentmonth);
        txt_monday = findViewById(R.id.txt_monday);
        txt_tuesday = findViewById(R.id.txt_tuesday);
        txt_wednesday = findViewById(R.id.txt_wednesday);
        txt_thrusday = findViewById(R.id.txt_thrusday);
        txt_friday = findViewById(R.id.txt_friday);
        txt_saturday = findViewById(R.id.txt_saturday);
        txt_sunday = findViewById(R.id.txt_sunday);
        RepetitionIcon = findViewById(R.id.RepetitionIcon);
        tv_Settime_Repetition = findViewById(R.id.tv_Settime_Repetition);
        repetition_Layout = findViewById(R.id.repetitionLayout);
        cb_alldays = findViewById(R.id.cb_alldays);
        tv_list_header = findViewById(R.id.list_header_social_day);
        headerLayout = findViewById(R.id.header);
        // Width in pixels of the default display; a third of it gives each modular slot its width
        // so three fit on screen, e.g. 1080 gives 360-pixel slots.
        mWidth = getWindowManager().getDefaultDisplay().getWidth();
        viewWidth = mWidth / 3;
        layouts = new ArrayList<>();
        dayLayouts = new ArrayList<>();
        // One LayoutParams object is shared by all ten slot rows: each gets the fixed
        // third-of-screen width and its natural height.
        params = new LinearLayout.LayoutParams((viewWidth), LinearLayout.LayoutParams.WRAP_CONTENT);
        morningLayout.setLayoutParams(params);
        breakfastLayout.setLayoutParams(params);
        teaLayout.setLayoutParams(params);
        lunchLayout.setLayoutParams(params);
        afternoonLayout.setLayoutParams(params);
        snacksLayout.setLayoutParams(params);
        eveningLayout.setLayoutParams(params);
        dinnerLayout.setLayoutParams(params);
        nightLayout.setLayoutParams(params);
        beforbedLayout.setLayoutParams(params);
        // The order here must match the on-screen order, because the fling handling maps list
        // indexes to page dots and to children to scroll to.
        layouts.add(morningLayout);
        layouts.add(breakfastLayout);
        layouts.add(teaLayout);
        layouts.add(lunchLayout);
        layouts.add(afternoonLayout);
        layouts.add(snacksLayout);
        layouts.add(eveningLayout);
        layouts.add(dinnerLayout);
        layouts.add(nightLayout);
        layouts.add(beforbedLayout);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives the 0 to 6 case
        // SwapDayLayouts expects. That call also sets startDate to today, which the save path
        // reads later.
        int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        SwapDayLayouts(dayOfWeek);
        // Used throughout as the helper for token lookup, database reads and writes, alarms and
        // analytics events.
        mainActivity = new MedicineMainActivity();
        // The signed-in user's details; they identify the customer on save and supply the default
        // owner of report alarms.
        userKeyDetails = mainActivity.getTokenFromDb(PillReminder.this);
        userId = userKeyDetails.getUserid();
        userName = userKeyDetails.getNickname();
        phoneNumber = userKeyDetails.getPhoneNumber();
        intent = getIntent();
        activityJson = intent.getStringExtra(getString(R.string.activityJson));
        gson = new Gson();
        previousSceen = intent.getStringExtra(getString(R.string.previousScreen));
        pillName = intent.getStringExtra(getString(R.string.pillName));
        pillPrice = intent.getStringExtra(getString(R.string.pillPrice));
        medicineType = intent.getStringExtra("PillType");
        pillManufacturer = intent.getStringExtra("PillManufacturer");
        pillreminderId = intent.getStringExtra("PillReminderId");
        activityGuid = intent.getStringExtra("ActivityGuid");
        orderJson = intent.getStringExtra("orderJson");
        addOnlyParentUser = intent.getBooleanExtra(getString(R.string.addOnlyParentUser), false);
        ownerGuid = intent.getStringExtra("ownerGuid");
        ownerName = intent.getStringExtra("ownerName");
        fromSetReminder = intent.getBooleanExtra("fromSetReminder", false);
        getIsEditReminder = intent.getBooleanExtra("IsEditReminder", false);
        // A non-null ownerGuid means the reminder is being set for someone else, so the header is
        // shown with their name.
        if (ownerGuid != null) {
            headerLayout.setVisibility(View.VISIBLE);
            tv_list_header.setText(getString(R.string.setting_reminder) + " '" + ownerName + "'");
            checkIfReminderExist(ownerGuid);
        } else {
            checkIfReminderExist(userId);
        }
        isChatEnabled = intent.getBooleanExtra("isChatEnabled", false);
        // Opening from a set-reminder flow pre-ticks breakfast; a restored reminder below can add
        // further ticks but clears none.
        if (fromSetReminder) {
            txt_breakfast.setChecked(true);
        }
        // Editing: the stored reminder is loaded and the screen filled from it. This runs before
        // any check-change listener below is registered, so the restoring setChecked calls fire
        // none of them, and restored days keep their default date color.
        if (activityGuid != null) {
            userActivityEntity = mainActivity.getMedicines(activityGuid, PillReminder.this, 0);
            RegeneratePillActivity();
        }
        // prescriptionId is not read from the intent above, so it takes this default and is passed
        // on as PrescriptionId after a save.
        if (prescriptionId == null) {
            prescriptionId = "no_parent_";
        }
        isPrescription = intent.getBooleanExtra(getString(R.string.isPrescription), false);
        // A name from the caller fills the medicine field; because this runs after the restore, it
        // overrides a stored name when both exist.
        if (pillName != null) {
            autotextView.setText(pillName);
        }
        txt_savepillreminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlphaAnimation alpha = new AlphaAnimation(1F, 0.8F);
                txt_savepillreminder.setAnimation(alpha);
                onNextPressed();
            }
        });

        // Tapping save runs the whole validate, save and navigate chain in onNextPressed.
        txt_savepillreminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextPressed();
            }
        });
        // The on-screen back area behaves like the system back key and the toolbar arrow.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Each arrow scrolls its row by one slot width after a 100 ms delay; HorizontalScrollView
        // clamps the target, so tapping at either end leaves the row where it is.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        horizontalScrollView.smoothScrollTo(horizontalScrollView.getScrollX() + viewWidth, horizontalScrollView.getScrollY());
                    }
                }, 100L);
            }
        });
        // Same as the modular arrow, for the hourly row, stepping by the same viewWidth.
        next_timeline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hsv_timeline.smoothScrollTo(hsv_timeline.getScrollX() + viewWidth, hsv_timeline.getScrollY());
                    }
                }, 100L);
            }
        });

        // Scrolls back one slot width; at the start the clamp keeps the row at 0.
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        horizontalScrollView.smoothScrollTo(horizontalScrollView.getScrollX() - viewWidth, horizontalScrollView.getScrollY());
                    }
                }, 100L);
            }
        });
        prev_timeline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hsv_timeline.smoothScrollTo(hsv_timeline.getScrollX() - viewWidth, hsv_timeline.getScrollY());
                    }
                }, 100L);
            }
        });

        // Only shows a toast; no slot or reminder state changes here.
        morningLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "Morning is selected", Toast.LENGTH_SHORT).show();
            }
        });

        // The detector's result is returned as the touch result. onDown and onScroll return false,
        // so the scroll view still handles presses and drags itself. A fling returns true, so the
        // scroll view does not get that finger-up, and the paging in mOnGesture2 takes its place.
        hsv_timeline.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGesture2.onTouchEvent(event);
            }
        });
        // Same arrangement for the modular row, using mOnGesture.
        horizontalScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGesture.onTouchEvent(event);
            }
        });

        // Unticking one day while All days is ticked: clearing All days first runs its listener,
        // which unticks every day; this code then re-ticks the other six, leaving only this day
        // off. In those nested calls All days already reads unticked, so they only recolor dates.
        // The date number is pink when ticked and black when not.
        txt_monday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    if (cb_alldays.isChecked()) {
                        cb_alldays.setChecked(false);
                        txt_monday.setChecked(false);
                        txt_tuesday.setChecked(true);
                        txt_wednesday.setChecked(true);
                        txt_thrusday.setChecked(true);
                        txt_friday.setChecked(true);
                        txt_saturday.setChecked(true);
                        txt_sunday.setChecked(true);
                    }
                    tv_monday_date.setTextColor(getResources().getColor(R.color.black));
                } else {
                    tv_monday_date.setTextColor(getResources().getColor(R.color.appthemePink));
                }
            }
        });

        // Same pattern as Monday, keeping every day except Tuesday.
        txt_tuesday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    if (cb_alldays.isChecked()) {
                        cb_alldays.setChecked(false);
                        txt_monday.setChecked(true);
                        txt_tuesday.setChecked(false);
                        txt_wednesday.setChecked(true);
                        txt_thrusday.setChecked(true);
                        txt_friday.setChecked(true);
                        txt_saturday.setChecked(true);
                        txt_sunday.setChecked(true);
                    }
                    tv_tuesday_date.setTextColor(getResources().getColor(R.color.black));
                } else {
                    tv_tuesday_date.setTextColor(getResources().getColor(R.color.appthemePink));
                }
            }
        });

        // Same pattern as Monday, keeping every day except Wednesday.
        txt_wednesday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    if (cb_alldays.isChecked()) {
                        cb_alldays.setChecked(false);
                        txt_monday.setChecked(true);
                        txt_tuesday.setChecked(true);
                        txt_wednesday.setChecked(false);
                        txt_thrusday.setChecked(true);
                        txt_friday.setChecked(true);
                        txt_saturday.setChecked(true);
                        txt_sunday.setChecked(true);
                    }
                    tv_wednesday_date.setTextColor(getResources().getColor(R.color.black));
                } else {
                    tv_wednesday_date.setTextColor(getResources().getColor(R.color.appthemePink));
                }
            }
        });

        // Same pattern as Monday, keeping every day except Thursday.
        txt_thrusday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    if (cb_alldays.isChecked()) {
                        cb_alldays.setChecked(false);
                        txt_monday.setChecked(true);
                        txt_tuesday.setChecked(true);
                        txt_wednesday.setChecked(true);
                        txt_thrusday.setChecked(false);
                        txt_friday.setChecked(true);
                        txt_saturday.setChecked(true);
                        txt_sunday.setChecked(true);
                    }
                    tv_thursday_date.setTextColor(getResources().getColor(R.color.black));
                } else {
                    tv_thursday_date.setTextColor(getResources().getColor(R.color.appthemePink));
                }
            }
        });

        // Same pattern as Monday, keeping every day except Friday.
        txt_friday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    if (cb_alldays.isChecked()) {
                        cb_alldays.setChecked(false);
                        txt_monday.setChecked(true);
                        txt_tuesday.setChecked(true);
                        txt_wednesday.setChecked(true);
                        txt_thrusday.setChecked(true);
                        txt_friday.setChecked(false);
                        txt_saturday.setChecked(true);
                        txt_sunday.setChecked(true);
                    }
                    tv_friday_date.setTextColor(getResources().getColor(R.color.black));
                } else {
                    tv_friday_date.setTextColor(getResources().getColor(R.color.appthemePink));
                }
            }
        });

        // Same pattern as Monday, keeping every day except Saturday.
        txt_saturday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    if (cb_alldays.isChecked()) {
                        if (cb_alldays.isChecked()) {
                            cb_alldays.setChecked(false);
                            txt_monday.setChecked(true);
                            txt_tuesday.setChecked(true);
                            txt_wednesday.setChecked(true);
                            txt_thrusday.setChecked(true);
                            txt_friday.setChecked(true);
                            txt_saturday.setChecked(false);
                            txt_sunday.setChecked(true);
                        }
                    }
                    tv_saturday_date.setTextColor(getResources().getColor(R.color.black));
                } else {
                    tv_saturday_date.setTextColor(getResources().getColor(R.color.appthemePink));
                }
            }
        });

        // Same pattern as Monday, keeping every day except Sunday.
        txt_sunday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    if (cb_alldays.isChecked()) {
                        cb_alldays.setChecked(false);
                        txt_monday.setChecked(true);
                        txt_tuesday.setChecked(true);
                        txt_wednesday.setChecked(true);
                        txt_thrusday.setChecked(true);
                        txt_friday.setChecked(true);
                        txt_saturday.setChecked(true);
                        txt_sunday.setChecked(false);
                    }
                    tv_sunday_date.setTextColor(getResources().getColor(R.color.black));
                } else {
                    tv_sunday_date.setTextColor(getResources().getColor(R.color.appthemePink));
                }
            }
        });

        // Ticks or clears all seven days, each firing its own listener to recolor its date.
        // Ticking every day by hand does not tick this box, because the day listeners never set
        // it.
        cb_alldays.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    txt_monday.setChecked(true);
                    txt_tuesday.setChecked(true);
                    txt_wednesday.setChecked(true);
                    txt_thrusday.setChecked(true);
                    txt_friday.setChecked(true);
                    txt_saturday.setChecked(true);
                    txt_sunday.setChecked(true);
                } else {
                    txt_monday.setChecked(false);
                    txt_tuesday.setChecked(false);
                    txt_wednesday.setChecked(false);
                    txt_thrusday.setChecked(false);
                    txt_friday.setChecked(false);
                    txt_saturday.setChecked(false);
                    txt_sunday.setChecked(false);
                }

            }
        });
        // Ticking opens the period popup and leaves the label as it is until a choice is made.
        // Unticking resets the period to 1 week, the text calculateEndDate maps to a one-week
        // span.
        repetition_toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isRecurring = true;
                    repetition_popupWindow();
                } else {
                    isRecurring = false;
                    tv_Settime_Repetition.setText("1 week");
                    repetition_toggle.setText("Recurring");
                }
            }
        });

        mondayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        horizontalScrollView.setLongClickable(true);

        // Switches to the hourly timeline by hiding the modular slots and showing the timeline
        // block. Afterwards Txt_Timelineview is gone and Txt_Modularview is visible, which
        // savePillReminderLocally reads to choose the encoding.
        Txt_Timelineview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ModularInnerLayout.setVisibility(View.GONE);
                    Txt_Modularview.setVisibility(TextView.VISIBLE);
                    Txt_Timelineview.setVisibility(TextView.GONE);
                    TimelineDosage.setVisibility(RelativeLayout.VISIBLE);
                    modular_circles.setVisibility(LinearLayout.VISIBLE);
                    timeLine_circles.setVisibility(LinearLayout.GONE);
                    prev.setVisibility(LinearLayout.GONE);
                    next.setVisibility(LinearLayout.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Button to display Modular view and hide TimeLine view onclick
        Txt_Modularview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Txt_Timelineview becomes visible again, and on save that is the signal to
                    // use the modular encoding.
                    ModularInnerLayout.setVisibility(View.VISIBLE);
                    Txt_Modularview.setVisibility(TextView.GONE);
                    Txt_Timelineview.setVisibility(TextView.VISIBLE);
                    TimelineDosage.setVisibility(RelativeLayout.GONE);
                    prev.setVisibility(LinearLayout.GONE);
                    next.setVisibility(LinearLayout.GONE);
                    modular_circles.setVisibility(LinearLayout.GONE);
                    timeLine_circles.setVisibility(LinearLayout.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sends any analytics hits still queued on the device each time the screen goes to the
        // background.
        GoogleAnalytics.getInstance(getBaseContext())
                .dispatchLocalHits();
    }

    @Override
    public void onResume() {
        super.onResume(); // Always call the superclass method first
    }

    /**
     * Fills the screen from userActivityEntity: the name, whichever time view it was saved with,
     * its days and its repeat period. Any exception stops the rest without a message, so one bad
     * field can leave the later parts unrestored.
     */
    private void RegeneratePillActivity() {
        fullLayout.setVisibility(LinearLayout.VISIBLE);
        autotextView.setText(userActivityEntity.Name);
        try {
            // IsModuler picks the view, and the matching switch button is left visible so
            // savePillReminderLocally later builds the same encoding.
            if (userActivityEntity.IsModuler) {
                Txt_Timelineview.setVisibility(View.VISIBLE);
                Txt_Modularview.setVisibility(View.GONE);
                RegenarateModularView(medicineReminder);
                ModularInnerLayout.setVisibility(View.VISIBLE);
                TimelineDosage.setVisibility(View.GONE);
            } else {
                Txt_Timelineview.setVisibility(View.GONE);
                Txt_Modularview.setVisibility(View.VISIBLE);
                RegenarateTimeLineView(medicineReminder);
                ModularInnerLayout.setVisibility(View.GONE);
                TimelineDosage.setVisibility(View.VISIBLE);
            }
            RegenarteSelectedDays(medicineReminder);
            // A stored period of exactly "1 week" (any case) leaves the toggle unticked; any other
            // period ticks it. Both labels get the raw text, without the underline the popup adds.
            if (userActivityEntity.RecurringFrequency != null) {
                tv_Settime_Repetition.setText(userActivityEntity.RecurringFrequency);
                repetition_toggle.setText(userActivityEntity.RecurringFrequency);
                if (userActivityEntity.RecurringFrequency.equalsIgnoreCase("1 week")) {
                    repetition_toggle.setChecked(false);
                } else {
                    repetition_toggle.setChecked(true);
                }
            } else {
                // With no stored period, the screen falls back to 1 week.
                tv_Settime_Repetition.setText("1 week");
                repetition_toggle.setChecked(false);
            }
        } catch (Exception e) {


        }
    }

    // for medicine reminder only
    private void RegenarateTimeLineView(MedicineReminderEntity reminderEntity) {
        // RepeatingHours is the binary string from TimeLineViewTimeSlots, read from its last
        // character (bit 0, the 1 am box) backwards. Integer.toBinaryString drops leading zeros,
        // so the string can be shorter than 24 characters, and the >= 0 guards stop at its first
        // character. Example: "101" ticks 1 am and 3 am. Boxes are only ticked here, never
        // cleared.
        try {
            if (userActivityEntity.RepeatingHours != null) {
                int length = userActivityEntity.RepeatingHours.length() - 1;
                if (length >= 0) {
                    if (userActivityEntity.RepeatingHours.charAt(length) == '1') {
                        txt_morning1am_timeline.setChecked(true);
                    }
                }
                // Each pre-decrement moves one character left, which is one hour later.
                if (--length >= 0) {
                    if (userActivityEntity.RepeatingHours.charAt(length) == '1') {
                        txt_morning2am_timeline.setChecked(true);
                    }
                }
                if (--length >= 0) {
                    if (userActivityEntity.RepeatingHours.charAt(length) == '1') {
                        txt_morning3am_timeline.setChecked(true);
                    }
                }
                if (--length >= 0) {
                    if (userActivityEntity.RepeatingHours.charAt(length) == '1') {
                        txt_morning4am_timeline.setChecked(true);
                    }
                }
                if (--length >= 0) {
                    if (userActivityEntity.RepeatingHours.charAt(length) == '1') {
                        txt_morning5am_timeline.setChecked(true);
                    }
                }
                if (--length >= 0) {
                    if (userActivityEntity.RepeatingHours.charAt(length) == '1') {
                        txt_morning6am_timeline.setChecked(true);
                    }
                }
                if (--length >= 0) {
                    if (userActivityEntity.RepeatingHours.charAt(length) == '1') {
                        txt_morning7am_timeline.setChecked(true);
                    }
                }
                if (--length >= 0) {
                    if (userActivityEntity.RepeatingHours.charAt(length) == '1') {
                        txt_morning8am_timeline.setChecked(true);
                    }
                }
                if (--length >= 0) {
                    if (userActivityEntity.RepeatingHours.charAt(length) == '1') {
                        txt_morning9am_timeline.setChecked(true);
                    }
                }
                if (--length >= 0) {
                    if (userActivityEntity.RepeatingHours.charAt(length) == '1') {
                        txt_morning10am_timeline.setChecked(true);
                    }
                }
                if (--length >= 0) {
                    if (userActivityEntity.RepeatingHours.charAt(length) == '1') {
                        txt_morning11am_timeline.setChecked(true);
                    }
                }
                if (--length >= 0) {
                    if (userActivityEntity.RepeatingHours.charAt(length) == '1') {
                        txt_morning12pm_timeline.setChecked(true);
                    }
                }
                if (--length >= 0) {
                    if (userActivityEntity.RepeatingHours.charAt(length) == '1') {
                        txt_evening1pm_timeline.setChecked(true);
                    }
                }
                if (--length >= 0) {
                    if (userActivityEntity.RepeatingHours.charAt(length) == '1') {
                        txt_evening2pm_timeline.setChecked(true);
                    }
                }
                if (--length >= 0) {
                    if (userActivityEntity.RepeatingHours.charAt(length) == '1') {
                        txt_evening3pm_timeline.setChecked(true);
                    }
                }
                if (--length >= 0) {
                    if (userActivityEntity.RepeatingHours.charAt(length) == '1') {
                        txt_evening4pm_timeline.setChecked(true);
                    }
                }
                if (--length >= 0) {
                    if (userActivityEntity.RepeatingHours.charAt(length) == '1') {
                        txt_evening5pm_timeline.setChecked(true);
                    }
                }
                if (--length >= 0) {
                    if (userActivityEntity.RepeatingHours.charAt(length) == '1') {
                        txt_evening6pm_timeline.setChecked(true);
                    }
                }
                if (--length >= 0) {
                    if (userActivityEntity.RepeatingHours.charAt(length) == '1') {
                        txt_evening7pm_timeline.setChecked(true);
                    }
                }
                if (--length >= 0) {
                    if (userActivityEntity.RepeatingHours.charAt(length) == '1') {
                        txt_evening8pm_timeline.setChecked(true);
                    }
                }
                if (--length >= 0) {
                    if (userActivityEntity.RepeatingHours.charAt(length) == '1') {
                        txt_evening9pm_timeline.setChecked(true);
                    }
                }
                if (--length >= 0) {
                    if (userActivityEntity.RepeatingHours.charAt(length) == '1') {
                        txt_evening10pm_timeline.setChecked(true);
                    }
                }
                if (--length >= 0) {
                    if (userActivityEntity.RepeatingHours.charAt(length) == '1') {
                        txt_evening11pm_timeline.setChecked(true);
                    }
                }
                // Bit 23, the last box, is the one saved with the label 24.
                if (--length >= 0) {
                    if (userActivityEntity.RepeatingHours.charAt(length) == '1') {
                        txt_evening12pm_timeline.setChecked(true);
                    }
                }

            }
        } catch (Exception e) {

        }
    }

    // for medicine reminder only; modular slots sit on every second bit starting at bit 5
    private void RegenarateModularView(MedicineReminderEntity reminderEntity) {
        // The same string read with a stride of two: the first slot is bit 5 (the 6 am box), and
        // each next slot is two bits higher, matching ModularViewTimeSlots. Example:
        // "100000100000" (bits 5 and 11) walks indexes 11, 7, then 6 for morning ('1'), 4 for
        // breakfast ('0'), 2 for tea ('0') and 0 for lunch ('1').
        try {
            if (userActivityEntity.RepeatingHours != null) {
                int length = userActivityEntity.RepeatingHours.length() - 1;
                // bits 0 to 4 have no modular slot
                length -= 4;
                // The pre-decrement lands on index length-6, which holds bit 5.
                if (--length >= 0) {
                    if(userActivityEntity.RepeatingHours.charAt(length) == '1'){
                        txt_morning.setChecked(true);
                    }
                }
                // Skips the odd hour between two slots.
                --length;
                if (--length >= 0) {
                    if(userActivityEntity.RepeatingHours.charAt(length) == '1'){
                        txt_breakfast.setChecked(true);
                    }
                }
                --length;
                if (--length >= 0) {
                    if(userActivityEntity.RepeatingHours.charAt(length) == '1'){
                        txt_tea.setChecked(true);
                    }
                }
                --length;
                if (--length >= 0) {
                    if(userActivityEntity.RepeatingHours.charAt(length) == '1'){
                        txt_lunch.setChecked(true);
                    }
                }
                --length;
                if (--length >= 0) {
                    if(userActivityEntity.RepeatingHours.charAt(length) == '1'){
                        txt_afternoon.setChecked(true);
                    }
                }
                --length;
                if (--length >= 0) {
                    if(userActivityEntity.RepeatingHours.charAt(length) == '1'){
                        txt_snacks.setChecked(true);
                    }
                }
                --length;
                if (--length >= 0) {
                    if(userActivityEntity.RepeatingHours.charAt(length) == '1'){
                        txt_evening.setChecked(true);
                    }
                }
                --length;
                if (--length >= 0) {
                    if(userActivityEntity.RepeatingHours.charAt(length) == '1'){
                        txt_dinner.setChecked(true);
                    }
                }
                --length;
                if (--length >= 0) {
                    if(userActivityEntity.RepeatingHours.charAt(length) == '1'){
                        txt_night.setChecked(true);
                    }
                }
                --length;
                if (--length >= 0) {
                    if(userActivityEntity.RepeatingHours.charAt(length) == '1'){
                        txt_beforebed.setChecked(true);
                    }
                }

            }
        } catch (Exception e) {

        }
    }

    /**
     * RepeatingDays comes from DosageDaysSelection: the last character is Sunday, the one before
     * it Monday, and so on up to Saturday seven characters in. Example: "1010" ticks Monday and
     * Wednesday. Leading zeros are dropped, so a Sunday-only string is just "1".
     */
    private void RegenarteSelectedDays(MedicineReminderEntity reminderEntity) {
        try {
            if (userActivityEntity.RepeatingDays != null) {
                int length = userActivityEntity.RepeatingDays.length() - 1;
                if (length >= 0) {
                    if(userActivityEntity.RepeatingDays.charAt(length) == '1'){
                        txt_sunday.setChecked(true);
                    }
                }
                if (--length >= 0) {
                    if(userActivityEntity.RepeatingDays.charAt(length) == '1'){
                        txt_monday.setChecked(true);
                    }
                }
                if (--length >= 0) {
                    if(userActivityEntity.RepeatingDays.charAt(length) == '1'){
                        txt_tuesday.setChecked(true);
                    }
                }
                if (--length >= 0) {
                    if(userActivityEntity.RepeatingDays.charAt(length) == '1'){
                        txt_wednesday.setChecked(true);
                    }
                }
                if (--length >= 0) {
                    if(userActivityEntity.RepeatingDays.charAt(length) == '1'){
                        txt_thrusday.setChecked(true);
                    }
                }
                if (--length >= 0) {
                    if(userActivityEntity.RepeatingDays.charAt(length) == '1'){
                        txt_friday.setChecked(true);
                    }
                }
                if (--length >= 0) {
                    if(userActivityEntity.RepeatingDays.charAt(length) == '1'){
                        txt_saturday.setChecked(true);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Rebuilds the day strip so its first row is today and the rest follow in calendar order, each
     * labeled with its day-of-month number. It also sets startDate to today and the month line to
     * today's month and year. position must be 0 (Sunday) to 6; any other value leaves the strip
     * as it was.
     */
    private void SwapDayLayouts(int position) {
        try {
            String day1, day2, day3, day4, day5, day6, day7;
            Calendar myCalendar = Calendar.getInstance();
            SimpleDateFormat sdf1 = new SimpleDateFormat("d", Locale.ENGLISH);
            day1 = sdf1.format(myCalendar.getTime());
            SimpleDateFormat sdf3 = new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH);
            String monthAndYear = sdf3.format(myCalendar.getTime());
            SimpleDateFormat dformat1 = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
            // startDate is the save's default start, in the dd-MMM-yyyy form that every parser in
            // this class expects.
            startDate = dformat1.format(myCalendar.getTime());
            tv_currentMonth.setText(monthAndYear);
            // Adding to DAY_OF_YEAR carries across month and year ends, so after a 31 the next
            // label is 1.
            myCalendar.add(Calendar.DAY_OF_YEAR, 1);
            day2 = sdf1.format(myCalendar.getTime());
            myCalendar.add(Calendar.DAY_OF_YEAR, 1);
            day3 = sdf1.format(myCalendar.getTime());
            myCalendar.add(Calendar.DAY_OF_YEAR, 1);
            day4 = sdf1.format(myCalendar.getTime());
            myCalendar.add(Calendar.DAY_OF_YEAR, 1);
            day5 = sdf1.format(myCalendar.getTime());
            myCalendar.add(Calendar.DAY_OF_YEAR, 1);
            day6 = sdf1.format(myCalendar.getTime());
            myCalendar.add(Calendar.DAY_OF_YEAR, 1);
            day7 = sdf1.format(myCalendar.getTime());
            // day1 is always today. Each case lists the rows from today's weekday and wraps around
            // the week. Example: position 3 (Wednesday) orders the rows Wednesday through Tuesday.
            switch (position) {
                case 0:
                    // The strip is cleared first because a view that already has a parent cannot
                    // be added again.
                    innerLayout_day.removeAllViews();
                    innerLayout_day.addView(sundayLayout);
                    tv_sunday_date.setText(day1);
                    innerLayout_day.addView(mondayLayout);
                    tv_monday_date.setText(day2);
                    innerLayout_day.addView(tuesdayLayout);
                    tv_tuesday_date.setText(day3);
                    innerLayout_day.addView(wednesdayLayout);
                    tv_wednesday_date.setText(day4);
                    innerLayout_day.addView(thursdayLayout);
                    tv_thursday_date.setText(day5);
                    innerLayout_day.addView(fridayLayout);
                    tv_friday_date.setText(day6);
                    innerLayout_day.addView(saturdayLayout);
                    tv_saturday_date.setText(day7);
                    break;
                case 1:
                    innerLayout_day.removeAllViews();
                    innerLayout_day.addView(mondayLayout);
                    tv_monday_date.setText(day1);
                    innerLayout_day.addView(tuesdayLayout);
                    tv_tuesday_date.setText(day2);
                    innerLayout_day.addView(wednesdayLayout);
                    tv_wednesday_date.setText(day3);
                    innerLayout_day.addView(thursdayLayout);
                    tv_thursday_date.setText(day4);
                    innerLayout_day.addView(fridayLayout);
                    tv_friday_date.setText(day5);
                    innerLayout_day.addView(saturdayLayout);
                    tv_saturday_date.setText(day6);
                    innerLayout_day.addView(sundayLayout);
                    tv_sunday_date.setText(day7);
                    break;
                case 2:
                    innerLayout_day.removeAllViews();
                    innerLayout_day.addView(tuesdayLayout);
                    tv_tuesday_date.setText(day1);
                    innerLayout_day.addView(wednesdayLayout);
                    tv_wednesday_date.setText(day2);
                    innerLayout_day.addView(thursdayLayout);
                    tv_thursday_date.setText(day3);
                    innerLayout_day.addView(fridayLayout);
                    tv_friday_date.setText(day4);
                    innerLayout_day.addView(saturdayLayout);
                    tv_saturday_date.setText(day5);
                    innerLayout_day.addView(sundayLayout);
                    tv_sunday_date.setText(day6);
                    innerLayout_day.addView(mondayLayout);
                    tv_monday_date.setText(day7);
                    break;
                case 3:
                    innerLayout_day.removeAllViews();
                    innerLayout_day.addView(wednesdayLayout);
                    tv_wednesday_date.setText(day1);
                    innerLayout_day.addView(thursdayLayout);
                    tv_thursday_date.setText(day2);
                    innerLayout_day.addView(fridayLayout);
                    tv_friday_date.setText(day3);
                    innerLayout_day.addView(saturdayLayout);
                    tv_saturday_date.setText(day4);
                    innerLayout_day.addView(sundayLayout);
                    tv_sunday_date.setText(day5);
                    innerLayout_day.addView(mondayLayout);
                    tv_monday_date.setText(day6);
                    innerLayout_day.addView(tuesdayLayout);
                    tv_tuesday_date.setText(day7);
                    break;
                case 4:
                    innerLayout_day.removeAllViews();
                    innerLayout_day.addView(thursdayLayout);
                    tv_thursday_date.setText(day1);
                    innerLayout_day.addView(fridayLayout);
                    tv_friday_date.setText(day2);
                    innerLayout_day.addView(saturdayLayout);
                    tv_saturday_date.setText(day3);
                    innerLayout_day.addView(sundayLayout);
                    tv_sunday_date.setText(day4);
                    innerLayout_day.addView(mondayLayout);
                    tv_monday_date.setText(day5);
                    innerLayout_day.addView(tuesdayLayout);
                    tv_tuesday_date.setText(day6);
                    innerLayout_day.addView(wednesdayLayout);
                    tv_wednesday_date.setText(day7);
                    break;
                case 5:
                    innerLayout_day.removeAllViews();
                    innerLayout_day.addView(fridayLayout);
                    tv_friday_date.setText(day1);
                    innerLayout_day.addView(saturdayLayout);
                    tv_saturday_date.setText(day2);
                    innerLayout_day.addView(sundayLayout);
                    tv_sunday_date.setText(day3);
                    innerLayout_day.addView(mondayLayout);
                    tv_monday_date.setText(day4);
                    innerLayout_day.addView(tuesdayLayout);
                    tv_tuesday_date.setText(day5);
                    innerLayout_day.addView(wednesdayLayout);
                    tv_wednesday_date.setText(day6);
                    innerLayout_day.addView(thursdayLayout);
                    tv_thursday_date.setText(day7);
                    break;
                case 6:
                    innerLayout_day.removeAllViews();
                    innerLayout_day.addView(saturdayLayout);
                    tv_saturday_date.setText(day1);
                    innerLayout_day.addView(sundayLayout);
                    tv_sunday_date.setText(day2);
                    innerLayout_day.addView(mondayLayout);
                    tv_monday_date.setText(day3);
                    innerLayout_day.addView(tuesdayLayout);
                    tv_tuesday_date.setText(day4);
                    innerLayout_day.addView(wednesdayLayout);
                    tv_wednesday_date.setText(day5);
                    innerLayout_day.addView(thursdayLayout);
                    tv_thursday_date.setText(day6);
                    innerLayout_day.addView(fridayLayout);
                    tv_friday_date.setText(day7);
                    break;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Fling handling for the modular row. A finger moving right (e1 left of e2) pages back toward
     * morning, and a finger moving left pages forward. The target slot is brought into view
     * through requestChildFocus on its parent, and one of three dots gets the highlighted
     * drawable.
     */
    private GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning false here and in onScroll leaves presses and drags to the scroll view
            // itself.
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            try {
                // Back: the first partly visible slot decides the target; from index 4 on, slot 3
                // is shown, otherwise slot 1.
                if (e1.getX() < e2.getX()) {
                    currPosition = getVisibleViews("left");
                    if (currPosition >= 4) {
                        ModularInnerLayout.getChildAt(3).getParent().requestChildFocus(ModularInnerLayout.getChildAt(3), ModularInnerLayout.getChildAt(3));
                    } else {
                        ModularInnerLayout.getChildAt(1).getParent().requestChildFocus(ModularInnerLayout.getChildAt(1), ModularInnerLayout.getChildAt(1));
                    }
                    // Dot thresholds: index 6 or more marks the third dot, 3 to 5 the second,
                    // below 3 the first. Example: slots 4 to 6 visible gives 4, so slot 3 is shown
                    // and the second dot is lit.
                    if (currPosition >= 6) {
                        // Dot backgrounds change only on Lollipop and later; on earlier releases
                        // the dots stay as they were.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            first_dot.setBackgroundResource(R.drawable.circle_gray_color);
                            second_dot.setBackgroundResource(R.drawable.circle_gray_color);
                            third_dot.setBackgroundResource(R.drawable.gradient_bg_round);
                        }
                    } else if (currPosition >= 3) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            first_dot.setBackgroundResource(R.drawable.circle_gray_color);
                            third_dot.setBackgroundResource(R.drawable.circle_gray_color);
                            second_dot.setBackgroundResource(R.drawable.gradient_bg_round);// second
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            second_dot.setBackgroundResource(R.drawable.circle_gray_color);
                            third_dot.setBackgroundResource(R.drawable.circle_gray_color);
                            first_dot.setBackgroundResource(R.drawable.gradient_bg_round);
                            //first
                        }
                    }
                } else {
                    // Forward: the second partly visible slot decides. Up to 3 shows slot 6 with
                    // the second dot, 4 to 6 shows slot 8 with the third dot, and beyond 6 nothing
                    // changes. Example: slots 0 to 2 visible gives 1, so slot 6 is shown.
                    currPosition = getVisibleViews("right");
                    if (currPosition <= 3) {
                        ModularInnerLayout.getChildAt(6).getParent().requestChildFocus(ModularInnerLayout.getChildAt(6), ModularInnerLayout.getChildAt(6));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            first_dot.setBackgroundResource(R.drawable.circle_gray_color);
                            third_dot.setBackgroundResource(R.drawable.circle_gray_color);
                            second_dot.setBackgroundResource(R.drawable.gradient_bg_round);// second
                        }
                    } else if (currPosition <= 6 && currPosition > 3) {
                        ModularInnerLayout.getChildAt(8).getParent().requestChildFocus(ModularInnerLayout.getChildAt(8), ModularInnerLayout.getChildAt(8));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            first_dot.setBackgroundResource(R.drawable.circle_gray_color);
                            second_dot.setBackgroundResource(R.drawable.circle_gray_color);
                            third_dot.setBackgroundResource(R.drawable.gradient_bg_round);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning true consumes the finger-up, so the scroll view does not start its own
            // fling after this paging.
            return true;
        }
    };
    /**
     * The same scheme for the 24-child hourly row, in pages of four hours with six dots.
     */
    private GestureDetector.OnGestureListener mOnGesture2 = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            try {
                // Back: the first partly visible hour is rounded down to a page start: 18 or more
                // shows child 16, 14 to 17 child 12, 10 to 13 child 8, 6 to 9 child 4, and below 6
                // child 0.
                if (e1.getX() < e2.getX()) {
                    currPosition = getVisibleViewsT("left");
                    if (currPosition >= 18) {
                        TimelineInnerLayout.getChildAt(16).getParent().requestChildFocus(TimelineInnerLayout.getChildAt(16), TimelineInnerLayout.getChildAt(16));
                    } else if (currPosition >= 14) {
                        TimelineInnerLayout.getChildAt(12).getParent().requestChildFocus(TimelineInnerLayout.getChildAt(12), TimelineInnerLayout.getChildAt(12));
                    } else if (currPosition >= 10) {
                        TimelineInnerLayout.getChildAt(8).getParent().requestChildFocus(TimelineInnerLayout.getChildAt(8), TimelineInnerLayout.getChildAt(8));
                    } else if (currPosition >= 6) {
                        TimelineInnerLayout.getChildAt(4).getParent().requestChildFocus(TimelineInnerLayout.getChildAt(4), TimelineInnerLayout.getChildAt(4));
                    } else {
                        TimelineInnerLayout.getChildAt(0).getParent().requestChildFocus(TimelineInnerLayout.getChildAt(0), TimelineInnerLayout.getChildAt(0));
                    }


                    // The dot thresholds differ from the scroll thresholds: 21 or more lights the
                    // sixth dot, 17 the fifth, 13 the fourth, 9 the third, 5 the second, and
                    // anything lower the first. Example: first visible 15 shows child 12 and
                    // lights the fourth dot.
                    if (currPosition >= 21) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            first_dot_t.setBackgroundResource(R.drawable.circle_gray_color);
                            second_dot_t.setBackgroundResource(R.drawable.circle_gray_color);
                            third_dot_t.setBackgroundResource(R.drawable.circle_gray_color);
                            fourth_dot_t.setBackgroundResource(R.drawable.circle_gray_color);
                            fifth_dot_t.setBackgroundResource(R.drawable.circle_gray_color);
                            sixth_dot_t.setBackgroundResource(R.drawable.gradient_bg_round);
                        }
                    } else if (currPosition >= 17) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            first_dot_t.setBackgroundResource(R.drawable.circle_gray_color);
                            second_dot_t.setBackgroundResource(R.drawable.circle_gray_color);
                            third_dot_t.setBackgroundResource(R.drawable.circle_gray_color);
                            fourth_dot_t.setBackgroundResource(R.drawable.circle_gray_color);
                            fifth_dot_t.setBackgroundResource(R.drawable.gradient_bg_round);
                            sixth_dot_t.setBackgroundResource(R.drawable.circle_gray_color);// fifth
                        }
                    } else if (currPosition >= 13) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            first_dot_t.setBackgroundResource(R.drawable.circle_gray_color);
                            second_dot_t.setBackgroundResource(R.drawable.circle_gray_color);
                            third_dot_t.setBackgroundResource(R.drawable.circle_gray_color);
                            fourth_dot_t.setBackgroundResource(R.drawable.gradient_bg_round);
                            fifth_dot_t.setBackgroundResource(R.drawable.circle_gray_color);
                            sixth_dot_t.setBackgroundResource(R.drawable.circle_gray_color);// fourth
                        }
                    } else {
                        if (currPosition >= 9) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                first_dot_t.setBackgroundResource(R.drawable.circle_gray_color);
                                second_dot_t.setBackgroundResource(R.drawable.circle_gray_color);
                                third_dot_t.setBackgroundResource(R.drawable.gradient_bg_round);
                                fourth_dot_t.setBackgroundResource(R.drawable.circle_gray_color);
                                fifth_dot_t.setBackgroundResource(R.drawable.circle_gray_color);
                                sixth_dot_t.setBackgroundResource(R.drawable.circle_gray_color);// third

                            }
                        } else if (currPosition >= 5) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                first_dot_t.setBackgroundResource(R.drawable.circle_gray_color);
                                second_dot_t.setBackgroundResource(R.drawable.gradient_bg_round);
                                third_dot_t.setBackgroundResource(R.drawable.circle_gray_color);
                                fourth_dot_t.setBackgroundResource(R.drawable.circle_gray_color);
                                fifth_dot_t.setBackgroundResource(R.drawable.circle_gray_color);
                                sixth_dot_t.setBackgroundResource(R.drawable.circle_gray_color);// second
                            }
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                second_dot_t.setBackgroundResource(R.drawable.circle_gray_color);
                                third_dot_t.setBackgroundResource(R.drawable.circle_gray_color);
                                fourth_dot_t.setBackgroundResource(R.drawable.circle_gray_color);
                                fifth_dot_t.setBackgroundResource(R.drawable.circle_gray_color);
                                sixth_dot_t.setBackgroundResource(R.drawable.circle_gray_color);
                                first_dot_t.setBackgroundResource(R.drawable.gradient_bg_round);// first
                            }
                        }
                    }
                } else {
                    // Forward: from the second partly visible hour, up to 3 shows child 7, up to 8
                    // child 11, up to 12 child 15, up to 16 child 19, and anything higher child
                    // 23, each with the next dot lit. Example: hours 0 to 2 visible gives 1, which
                    // shows child 7 with the second dot.
                    currPosition = getVisibleViewsT("right");
                    if (currPosition <= 3) {
                        TimelineInnerLayout.getChildAt(7).getParent().requestChildFocus(TimelineInnerLayout.getChildAt(7), TimelineInnerLayout.getChildAt(7));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            first_dot_t.setBackgroundResource(R.drawable.circle_gray_color);
                            second_dot_t.setBackgroundResource(R.drawable.gradient_bg_round);
                            third_dot_t.setBackgroundResource(R.drawable.circle_gray_color);
                            fourth_dot_t.setBackgroundResource(R.drawable.circle_gray_color);
                            fifth_dot_t.setBackgroundResource(R.drawable.circle_gray_color);
                            sixth_dot_t.setBackgroundResource(R.drawable.circle_gray_color);// second
                        }
                    } else if (currPosition <= 8) {
                        TimelineInnerLayout.getChildAt(11).getParent().requestChildFocus(TimelineInnerLayout.getChildAt(11), TimelineInnerLayout.getChildAt(11));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            first_dot_t.setBackgroundResource(R.drawable.circle_gray_color);
                            second_dot_t.setBackgroundResource(R.drawable.circle_gray_color);
                            third_dot_t.setBackgroundResource(R.drawable.gradient_bg_round);
                            fourth_dot_t.setBackgroundResource(R.drawable.circle_gray_color);
                            fifth_dot_t.setBackgroundResource(R.drawable.circle_gray_color);
                            sixth_dot_t.setBackgroundResource(R.drawable.circle_gray_color);// third
                        }
                    } else if (currPosition <= 12) {
                        TimelineInnerLayout.getChildAt(15).getParent().requestChildFocus(TimelineInnerLayout.getChildAt(15), TimelineInnerLayout.getChildAt(15));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            first_dot_t.setBackgroundResource(R.drawable.circle_gray_color);
                            second_dot_t.setBackgroundResource(R.drawable.circle_gray_color);
                            third_dot_t.setBackgroundResource(R.drawable.circle_gray_color);
                            fourth_dot_t.setBackgroundResource(R.drawable.gradient_bg_round);
                            fifth_dot_t.setBackgroundResource(R.drawable.circle_gray_color);
                            sixth_dot_t.setBackgroundResource(R.drawable.circle_gray_color);// fourth
                        }
                    } else if (currPosition <= 16) {
                        TimelineInnerLayout.getChildAt(19).getParent().requestChildFocus(TimelineInnerLayout.getChildAt(19), TimelineInnerLayout.getChildAt(19));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            first_dot_t.setBackgroundResource(R.drawable.circle_gray_color);
                            second_dot_t.setBackgroundResource(R.drawable.circle_gray_color);
                            third_dot_t.setBackgroundResource(R.drawable.circle_gray_color);
                            fourth_dot_t.setBackgroundResource(R.drawable.circle_gray_color);
                            fifth_dot_t.setBackgroundResource(R.drawable.gradient_bg_round);
                            sixth_dot_t.setBackgroundResource(R.drawable.circle_gray_color);// fifth
                        }
                    } else {
                        TimelineInnerLayout.getChildAt(23).getParent().requestChildFocus(TimelineInnerLayout.getChildAt(23), TimelineInnerLayout.getChildAt(23));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            first_dot_t.setBackgroundResource(R.drawable.circle_gray_color);
                            second_dot_t.setBackgroundResource(R.drawable.circle_gray_color);
                            third_dot_t.setBackgroundResource(R.drawable.circle_gray_color);
                            fourth_dot_t.setBackgroundResource(R.drawable.circle_gray_color);
                            fifth_dot_t.setBackgroundResource(R.drawable.circle_gray_color);
                            sixth_dot_t.setBackgroundResource(R.drawable.gradient_bg_round);// sixth
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    };

    /**
     * Stores a view name and treats every fling as handled without acting on it.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        String _selectedView;

        public MyGestureDetector(String selectedView) {
            this._selectedView = selectedView;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            return true;
        }
    }

    /**
     * Walks the ten slot rows in order; getLocalVisibleRect is true when any part of a row is on
     * screen. "left" returns the first such index, and "right" returns the second, or the only one
     * when just one is visible. With none visible, or any other direction text, the result is 0.
     * Example: rows 2, 3 and 4 partly visible give 2 for left and 3 for right.
     */
    public int getVisibleViews(String direction) {

        Rect hitRect = new Rect();
        int visibleCount = 0;
        int lastVisible = 0;
        for (int i = 0; i < layouts.size(); i++) {
            if ((layouts.get(i)).getLocalVisibleRect(hitRect)) {
                if (direction.equals("left")) {
                    return i;
                } else if (direction.equals("right")) {
                    visibleCount = visibleCount + 1;
                    if (visibleCount == 2) {
                        return i;
                    }
                    lastVisible = i;
                }
            }
        }
        return lastVisible;
    }

    /**
     * The same rule applied to every child of the hourly row instead of the layouts list.
     */
    public int getVisibleViewsT(String direction) {
        Rect hitRect = new Rect();
        int visibleCount = 0;
        int lastVisible = 0;
        for (int i = 0; i < TimelineInnerLayout.getChildCount(); i++) {
            if (TimelineInnerLayout.getChildAt(i).getLocalVisibleRect(hitRect)) {
                if (direction.equals("left")) {
                    return i;
                } else if (direction.equals("right")) {
                    visibleCount = visibleCount + 1;
                    if (visibleCount == 2) {
                        return i;
                    }
                    lastVisible = i;
                }
            }
        }
        return lastVisible;
    }
    /**
     * The toolbar's up arrow goes through the same onBackPressed navigation; other items get the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Checks that a medicine name, at least one time box and at least one day are chosen. It then
     * saves, and once the reminder is stored removes any previous alarm and moves on to the next
     * screen. Any other exception ends the method without a message.
     */
    private void onNextPressed() {
        try {
            // An analytics event is logged on every tap, even when validation then fails.
            mainActivity.appsFlyerEvents(PillReminder.this, getResources().getString(R.string.event_save_pill_reminders));

            // An empty medicine field ends with a toast; text made only of spaces passes this
            // check.
            if (!autotextView.getText().toString().equalsIgnoreCase("")) {
                // Both flags are cleared so that a result from an earlier tap cannot carry over.
                isDateSelected = false;
                isTimeSelected = false;
                // The modular rows are checked while they are shown; otherwise the hourly rows are
                // checked, judged by their own visibility flag. Each row must be a LinearLayout
                // whose first child is its CheckBox, or the cast throws and the outer catch ends
                // the tap without a message.
                if (ModularInnerLayout.getVisibility() == View.VISIBLE) {
                    int count = ModularInnerLayout.getChildCount();
                    for (int i = 0; i < count; i++) {
                        LinearLayout ll = (LinearLayout) ModularInnerLayout.getChildAt(i);
                        CheckBox cb = (CheckBox) ll.getChildAt(0);
                        if (cb.isChecked()) {
                            isTimeSelected = true;
                            break;
                        }
                    }
                } else if (TimelineInnerLayout.getVisibility() == View.VISIBLE) {
                    int count = TimelineInnerLayout.getChildCount();
                    for (int i = 0; i < count; i++) {
                        LinearLayout ll = (LinearLayout) TimelineInnerLayout.getChildAt(i);
                        CheckBox cb = (CheckBox) ll.getChildAt(0);
                        if (cb.isChecked()) {
                            isTimeSelected = true;
                            break;
                        }
                    }
                }
                // Day rows hold their CheckBox as the second child; a single ticked day is enough.
                int count = innerLayout_day.getChildCount();
                for (int i = 0; i < count; i++) {
                    LinearLayout ll = (LinearLayout) innerLayout_day.getChildAt(i);
                    CheckBox cb = (CheckBox) ll.getChildAt(1);
                    if (cb.isChecked()) {
                        isDateSelected = true;
                        break;
                    }
                }
                if (isTimeSelected && isDateSelected) {
                    // savePillReminderLocally catches its own exceptions and says when the reminder
                    // could not be stored; the rest runs only once it is stored.
                    savePillReminderLocally(new Runnable() {
                        @Override
                        public void run() {
                            if (userActivityEntity != null) {
                                // The previous alarm is removed once the save has set the new
                                // one, so an edit does not leave it firing beside it, and a failed
                                // save keeps it.
                                mainActivity.deleteAlarm(userActivityEntity.PillReminderAlarm, PillReminder.this);
                            }
                            participants = new InsertReplaceActivityParticipants();
                            Intent intent;
                            // check previous screen
                            if (previousSceen != null && previousSceen.equalsIgnoreCase("MyReminders")) {
                                intent = new Intent(PillReminder.this, MyReminders.class);
                            } else {
                                intent = new Intent(PillReminder.this, HomeScreen.class);
                            }
                            intent.putExtra(getString(R.string.previousScreen), getString(R.string.pillreminder));
                            intent.putExtra("showHealthWall", true);
                            intent.putExtra("MedicineId", activityGuid);
                            intent.putExtra("PrescriptionId", prescriptionId);
                            intent.putExtra(getString(R.string.activityJson), activityJson);
                            intent.putExtra("isEdit", isEdit);
                            startActivity(intent, ActivityOptions.makeCustomAnimation(PillReminder.this, R.anim.next_swipe2, R.anim.next_swipe1).toBundle());
                        }
                    });// saveAddPillReminderToDB
                } else {
                    Toast.makeText(getApplicationContext(), "Select date and time for reminder", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Select medicine for reminder", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }
    /**
     * Builds the entity from the screen and sends it through AddPillReminder. On a reply with
     * content it sets the alarm, stores the entity and a timestamp, then runs onStored. Offline,
     * or after any exception before the request starts, it only shows the retry toast, so onStored
     * runs only after a successful store.
     */
    private void savePillReminderLocally(final Runnable onStored) {
        try {
            // When editing a reminder with an Id, its stored start date is kept while the reminder
            // is still running; otherwise the start stays today, as set by SwapDayLayouts.
            if (userActivityEntity != null && userActivityEntity.Id != null) {
                // activityGuid switches to the stored Id, which the next screen receives as
                // MedicineId.
                activityGuid = userActivityEntity.Id;
                // With a stored end date, still running means now is before that end.
                if (userActivityEntity.EndDate != null) {
                    Calendar endCalendar = Calendar.getInstance();
                    SimpleDateFormat endSdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                    Date endDateLocal = endSdf.parse(userActivityEntity.EndDate);
                    endCalendar.setTime(endDateLocal);
                    long endDateLong = endCalendar.getTimeInMillis();
                    long currentTimeLong = Calendar.getInstance().getTimeInMillis();
                    if (currentTimeLong < endDateLong)
                        startDate = userActivityEntity.Startdate;
                } else {
                    // Without one, the end is rebuilt as stored start plus stored period; e.g. a
                    // "3 months" reminder started five weeks ago is still running and keeps its
                    // start. A period outside this list leaves the end at the start date itself,
                    // and a null period keeps today's start.
                    Calendar endCalendar = Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                    Date storedStartDate = sdf.parse(userActivityEntity.Startdate);
                    endCalendar.setTime(storedStartDate);
                    if (userActivityEntity.RecurringFrequency != null) {
                        try {
                            switch (userActivityEntity.RecurringFrequency) {
                                case "1 week":
                                    endCalendar.add(Calendar.WEEK_OF_MONTH, 1);
                                    break;
                                case "2 weeks":
                                    endCalendar.add(Calendar.WEEK_OF_MONTH, 2);
                                    break;
                                case "3 weeks":
                                    endCalendar.add(Calendar.WEEK_OF_MONTH, 3);
                                    break;
                                case "1 month":
                                    endCalendar.add(Calendar.MONTH, 1);
                                    break;
                                case "3 months":
                                    endCalendar.add(Calendar.MONTH, 3);
                                    break;
                                case "6 months":
                                    endCalendar.add(Calendar.MONTH, 6);
                                    break;
                                case "1 year":
                                    endCalendar.add(Calendar.YEAR, 1);
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Still running means now is before the rebuilt end.
                        long endDateLong = endCalendar.getTimeInMillis();
                        long currentTimeLong = Calendar.getInstance().getTimeInMillis();
                        if (currentTimeLong < endDateLong)
                            startDate = userActivityEntity.Startdate;
                    }
                }
                // Any stored reminder with an Id marks this save as an edit for the next screen.
                isEdit = true;
            }
            String title_activity = autotextView.getText().toString();
            AddPillReminderEntity activitySet = new AddPillReminderEntity();
            // Customer id and salt come from the signed-in user, even when the reminder is for
            // someone else.
            activitySet.CustomerId = userKeyDetails.getUserid();
            activitySet.Passwordsalt = userKeyDetails.getPasswordSalt();

            // Txt_Timelineview is the button that switches to the timeline, so it is visible
            // exactly while the modular slots are shown; that case builds the modular encoding and
            // the other builds the hourly one. If neither button is visible, timeRepeatString
            // keeps its earlier value.
            if (Txt_Timelineview.getVisibility() == View.VISIBLE) {
                activitySet.IsModuler = true;
                ModularViewTimeSlots();
            }  else if (Txt_Modularview.getVisibility() == View.VISIBLE) {
                medicineReminder.IsModularView = false;
                TimeLineViewTimeSlots();
            }
            // Encodes the ticked weekdays into dayRepeatString, which the entity reads a few steps
            // below.
            DosageDaysSelection();
            activitySet.DeviceUniqueId = userKeyDetails.getDeviceuniqueid();
            if (!getIsEditReminder) {
                activitySet.APIFor = "AddPillReminder";
            } else {
                activitySet.APIFor = "UpdatePillReminder";
                activitySet.Id = userActivityEntity.Id;
            }
            activitySet.LoginType = loginType;
            activitySet.Name = title_activity;
            // Every save is marked recurring, whatever the toggle shows; the period text decides
            // how long it runs.
            activitySet.IsRecurring = true;
            // The displayed period text, such as "1 week" or "6 months", must match a case in
            // calculateEndDate for endDate to change.
            activitySet.RecurringFrequency = tv_Settime_Repetition.getText().toString();
            activitySet.Startdate = startDate;
            activitySet.RepeatingDays = dayRepeatString;
            activitySet.RepeatingHours = timeRepeatString;
            // The end is moved back to the weekday of the last day ticked in the strip, whose
            // first row is today.
            for (int i = innerLayout_day.getChildCount() - 1; i >= 0; i--) {
                // Rows hold their CheckBox as the second child, and row i is i days after today;
                // e.g. with today a Wednesday, row 4 gives Sunday, which is 1 on Calendar's scale.
                if (((CheckBox) ((LinearLayout) innerLayout_day.getChildAt(i)).getChildAt(1)).isChecked()) {
                    Calendar lastDay = Calendar.getInstance();
                    lastDay.add(Calendar.DAY_OF_MONTH, i);
                    lastDayOfWeek = lastDay.get(Calendar.DAY_OF_WEEK);
                    break;
                }
            }
            // Needs startDate and lastDayOfWeek set above. Example: starting on a Wednesday with 1
            // week and Sunday as the last ticked day, the end is the following Wednesday pulled
            // back three days to the Sunday.
            calculateEndDate(activitySet.RecurringFrequency);
            activitySet.EndDate = endDate;
            // Nothing is sent or stored while offline, because both the remote call and the local
            // save sit inside this check. The reply is read when the request ends, off the UI
            // thread.
            if (MedicineMainActivity.isInternetConnected(getApplication())) {
                // The third argument tells the request whether it is an update.
                new AddPillReminder(this, activitySet, getIsEditReminder) {
                    @Override
                    protected void onPostExecute(String returnValue) {
                        super.onPostExecute(returnValue);
                        try {
                            // A null reply makes this constructor throw, which goes to the catch
                            // and then the retry toast.
                            JSONObject jsonObject = new JSONObject(returnValue);
                            String activityId = null;
                            // The new Id comes from the HealthIssueId field; without that field,
                            // both the Id and the preference key use null.
                            if (jsonObject.has("HealthIssueId"))
                                activityId = jsonObject.getString("HealthIssueId");
                            if (returnValue != null && !returnValue.equalsIgnoreCase("")) {
                                activitySet.Id = activityId;
                                // The device alarm is set before storing so that its id is saved
                                // with the entity; for another person's reminder it is null.
                                activitySet.PillReminderAlarm = setReminderAlarm(activityId, title_activity);// medicine alerm
                                activitySet.IsAlarmSet = "true";
                                mainActivity.saveAddPillReminderToDB(PillReminder.this, activitySet);
                                SharedPreferences.Editor editer = app_preference.edit();
                                String current_time = mainActivity.getCurrentTime(PillReminder.this);
                                // Records when this reminder was saved, under one key per reminder
                                // Id; commit writes synchronously before navigation starts.
                                editer.putString("PillTime_" + activityId, current_time);
                                editer.commit();
                                // Returning here skips the retry toast below.
                                onStored.run();
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(getApplicationContext(), getString(R.string.please_try_again), Toast.LENGTH_LONG).show();
                    }
                }.execute();
                // The reply arrives later, so the method returns without the toast; only the
                // offline path and early exceptions reach it.
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Toast.makeText(getApplicationContext(), getString(R.string.please_try_again), Toast.LENGTH_LONG).show();
    }
    /**
     * Only for the signed-in user's own reminders (ownerGuid null) does it build a calendar event
     * with the name, the day and hour bit strings and the period, starting now to the minute, and
     * hand it to setAlarm. It returns the id from setAlarm, or null for someone else's reminder.
     */
    private String setReminderAlarm(String activityId, String title) {
        String alarmId = null;
        if (ownerGuid == null) {
            CreateCalendarEvent calendarEvent = new CreateCalendarEvent();
            calendarEvent.MedicineName = title;
            calendarEvent.IsMedicineNameUpdated = true;
            calendarEvent.DayFrequency = dayRepeatString;
            calendarEvent.TimeFrequency = timeRepeatString;
            calendarEvent.MedicineId = activityId;
            calendarEvent.RepeatFrequency = tv_Settime_Repetition.getText().toString();
            calendarEvent.IsRepeatFrequencyUpdated = true;
            dformat = new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.ENGLISH);
            calendar = Calendar.getInstance();
            calendarEvent.StartDate = dformat.format(calendar.getTime());
            calendarEvent.IsStartDateUpdated = true;
            alarmId = mainActivity.setAlarm(PillReminder.this, calendarEvent);
        }
        return alarmId;
    }

    /**
     * Walks Sunday to Saturday with pwr doubling at each step and ORs in one bit per ticked day,
     * so bit 0 is Sunday and bit 6 Saturday; Monday and Wednesday give 2 | 8 = 10, stored as
     * "1010". Each ticked day also adds its label and sets that day's flags on medicineReminder.
     * With no day ticked the string is "0".
     */
    private void DosageDaysSelection() {
        String currentMonth=tv_currentMonth.getText().toString();
        Integer value = 0;
        Integer pwr = 1;
        if (txt_sunday.isChecked()) {
            // The label joins the strip's day number with the month line shown above the strip.
            String selected = tv_sunday_date.getText().toString()+" "+currentMonth;
            dayFrequencySelection.append(selected + ",");
            daysInOneweek++;
            medicineReminder.IsSundaySelected = true;
            medicineReminder.IsSundayUpdated = true;
            value = value | pwr;
        }
        pwr = pwr << 1;// 2
        if (txt_monday.isChecked()) {
            String selected = tv_monday_date.getText().toString()+" "+currentMonth;
            dayFrequencySelection.append(selected + ",");
            daysInOneweek++;
            medicineReminder.IsMondaySelected = true;
            medicineReminder.IsMondayUpdated = true;
            value = value | pwr;
        }
        pwr = pwr << 1;//3
        if (txt_tuesday.isChecked()) {
            String selected = tv_tuesday_date.getText().toString()+" "+currentMonth;
            dayFrequencySelection.append(selected + ",");
            daysInOneweek++;
            medicineReminder.IsTuesdaySelected = true;
            medicineReminder.IsTuesdayUpdated = true;
            value = value | pwr;
        }
        pwr = pwr << 1;//4
        if (txt_wednesday.isChecked()) {
            String selected = tv_wednesday_date.getText().toString()+" "+currentMonth;
            dayFrequencySelection.append(selected + ",");
            daysInOneweek++;
            medicineReminder.IsWednesdaySelected = true;
            medicineReminder.IsWednesdayUpdated = true;
            value = value | pwr;
        }
        pwr = pwr << 1;//5
        if (txt_thrusday.isChecked()) {
            String selected = tv_thursday_date.getText().toString()+" "+currentMonth;
            dayFrequencySelection.append(selected + ",");
            daysInOneweek++;
            medicineReminder.IsThursdaySelected = true;
            medicineReminder.IsThursdayUpdated = true;
            value = value | pwr;
        }
        pwr = pwr << 1;//6
        if (txt_friday.isChecked()) {
            String selected = tv_friday_date.getText().toString()+" "+currentMonth;
            dayFrequencySelection.append(selected + ",");
            daysInOneweek++;
            medicineReminder.IsFridaySelected = true;
            medicineReminder.IsFridayUpdated = true;
            value = value | pwr;
        }
        pwr = pwr << 1;//7
        if (txt_saturday.isChecked()) {
            String selected = tv_saturday_date.getText().toString()+" "+currentMonth;
            dayFrequencySelection.append(selected + ",");
            daysInOneweek++;
            medicineReminder.IsSaturdaySelected = true;
            medicineReminder.IsSaturdayUpdated = true;
            value = value | pwr;
        }
        pwr = pwr << 1;
        dayRepeatString = Integer.toBinaryString(value);
        medicineReminder.IsPersistanceRequired = true;
    }

    /**
     * Bit k stands for the box of hour k+1: 1 am is bit 0, and the last box, saved as "24", is bit
     * 23. Example: 1 am and 3 pm give 1 | 16384 = 16385, stored as "100000000000001" with labels
     * "01,15,". Each ticked box also counts one dose and sets its hour flags.
     */
    private void TimeLineViewTimeSlots() {
        Integer value = 0;
        Integer pwr = 1;
        if (txt_morning1am_timeline.isChecked()) {
            dosageInOneDay++;
            timeFrequencySelection.append("01,");
            medicineReminder.IsTime01Selected = true;
            medicineReminder.IsTime01Updated = true;
            value = value | pwr;
        }
        pwr = pwr << 1;// 2
        if (txt_morning2am_timeline.isChecked()) {
            timeFrequencySelection.append("02,");
            dosageInOneDay++;
            medicineReminder.IsTime02Selected = true;
            medicineReminder.IsTime02Updated = true;
            value = value | pwr;
        }
        pwr = pwr << 1;//3
        if (txt_morning3am_timeline.isChecked()) {
            timeFrequencySelection.append("03,");
            dosageInOneDay++;
            medicineReminder.IsTime03Selected = true;
            medicineReminder.IsTime03Updated = true;
            value = value | pwr;
        }
        pwr = pwr << 1;//4
        if (txt_morning4am_timeline.isChecked()) {
            timeFrequencySelection.append("04,");
            dosageInOneDay++;
            medicineReminder.IsTime04Selected = true;
            medicineReminder.IsTime04Updated = true;
            value = value | pwr;
        }
        pwr = pwr << 1;//5
        if (txt_morning5am_timeline.isChecked()) {
            dosageInOneDay++;
            timeFrequencySelection.append("05,");
            medicineReminder.IsTime05Selected = true;
            medicineReminder.IsTime05Updated = true;
            value = value | pwr;
        }
        pwr = pwr << 1;//6
        if (txt_morning6am_timeline.isChecked()) {
            timeFrequencySelection.append("06,");
            dosageInOneDay++;
            medicineReminder.IsTime06Selected = true;
            medicineReminder.IsTime06Updated = true;
            value = value | pwr;
        }
        pwr = pwr << 1;//7
        if (txt_morning7am_timeline.isChecked()) {
            timeFrequencySelection.append("07,");
            dosageInOneDay++;
            medicineReminder.IsTime07Selected = true;
            medicineReminder.IsTime07Updated = true;
            value = value | pwr;
        }
        pwr = pwr << 1;//8
        if (txt_morning8am_timeline.isChecked()) {
            timeFrequencySelection.append("08,");
            dosageInOneDay++;
            medicineReminder.IsTime08Selected = true;
            medicineReminder.IsTime08Updated = true;
            value = value | pwr;
        }
        pwr = pwr << 1;//9
        if (txt_morning9am_timeline.isChecked()) {
            timeFrequencySelection.append("09,");
            dosageInOneDay++;
            medicineReminder.IsTime24Selected = true;
            medicineReminder.IsTime24Updated = true;
            value = value | pwr;
        }
        pwr = pwr << 1;//10
        if (txt_morning10am_timeline.isChecked()) {
            dosageInOneDay++;
            timeFrequencySelection.append("10,");
            medicineReminder.IsTime10Selected = true;
            medicineReminder.IsTime10Updated = true;
            value = value | pwr;
        }
        pwr = pwr << 1;//11
        if (txt_morning11am_timeline.isChecked()) {
            dosageInOneDay++;
            timeFrequencySelection.append("11,");
            medicineReminder.IsTime11Selected = true;
            medicineReminder.IsTime11Updated = true;
            value = value | pwr;
        }
        pwr = pwr << 1;//12
        if (txt_morning12pm_timeline.isChecked()) {
            timeFrequencySelection.append("12,");
            dosageInOneDay++;
            medicineReminder.IsTime12Selected = true;
            medicineReminder.IsTime12Updated = true;
            value = value | pwr;
        }
        pwr = pwr << 1;//13
        if (txt_evening1pm_timeline.isChecked()) {
            timeFrequencySelection.append("13,");
            dosageInOneDay++;
            medicineReminder.IsTime13Selected = true;
            medicineReminder.IsTime13Updated = true;
            value = value | pwr;
        }
        pwr = pwr << 1;//14
        if (txt_evening2pm_timeline.isChecked()) {
            timeFrequencySelection.append("14,");
            dosageInOneDay++;
            medicineReminder.IsTime14Selected = true;
            medicineReminder.IsTime14Updated = true;
            value = value | pwr;
        }
        pwr = pwr << 1;//15
        if (txt_evening3pm_timeline.isChecked()) {
            timeFrequencySelection.append("15,");
            dosageInOneDay++;
            medicineReminder.IsTime15Selected = true;
            medicineReminder.IsTime15Updated = true;
            value = value | pwr;
        }
        pwr = pwr << 1;//16
        if (txt_evening4pm_timeline.isChecked()) {
            timeFrequencySelection.append("16,");
            dosageInOneDay++;
            medicineReminder.IsTime16Selected = true;
            medicineReminder.IsTime16Updated = true;
            value = value | pwr;
        }
        pwr = pwr << 1;//17
        if (txt_evening5pm_timeline.isChecked()) {
            dosageInOneDay++;
            timeFrequencySelection.append("17,");
            medicineReminder.IsTime17Selected = true;
            medicineReminder.IsTime17Updated = true;
            value = value | pwr;
        }
        pwr = pwr << 1;//18
        if (txt_evening6pm_timeline.isChecked()) {
            timeFrequencySelection.append("18,");
            dosageInOneDay++;
            medicineReminder.IsTime18Selected = true;
            medicineReminder.IsTime18Updated = true;
            value = value | pwr;
        }
        pwr = pwr << 1;//19
        if (txt_evening7pm_timeline.isChecked()) {
            timeFrequencySelection.append("19,");
            dosageInOneDay++;
            medicineReminder.IsTime19Selected = true;
            medicineReminder.IsTime19Updated = true;
            value = value | pwr;
        }
        pwr = pwr << 1;//20
        if (txt_evening8pm_timeline.isChecked()) {
            timeFrequencySelection.append("20,");
            dosageInOneDay++;
            medicineReminder.IsTime20Selected = true;
            medicineReminder.IsTime20Updated = true;
            value = value | pwr;
        }
        pwr = pwr << 1;//21
        if (txt_evening9pm_timeline.isChecked()) {
            timeFrequencySelection.append("21,");
            dosageInOneDay++;
            medicineReminder.IsTime21Selected = true;
            medicineReminder.IsTime21Updated = true;
            value = value | pwr;
        }
        pwr = pwr << 1;//22
        if (txt_evening10pm_timeline.isChecked()) {
            timeFrequencySelection.append("22,");
            dosageInOneDay++;
            medicineReminder.IsTime22Selected = true;
            medicineReminder.IsTime22Updated = true;
            value = value | pwr;
        }
        pwr = pwr << 1;//23
        if (txt_evening11pm_timeline.isChecked()) {
            timeFrequencySelection.append("23,");
            dosageInOneDay++;
            medicineReminder.IsTime23Selected = true;
            medicineReminder.IsTime23Updated = true;
            value = value | pwr;
        }
        pwr = pwr << 1;//24
        if (txt_evening12pm_timeline.isChecked()) {
            // The last label has no trailing comma.
            timeFrequencySelection.append("24");
            dosageInOneDay++;
            medicineReminder.IsTime24Selected = true;
            medicineReminder.IsTime24Updated = true;
            value = value | pwr;
        }
        timeRepeatString = Integer.toBinaryString(value);
    }

    // medicine reminder
    private void ModularViewTimeSlots() {
        Integer value = 0;
        Integer pwr = 32;
        if (txt_morning.isChecked()) {
            timeFrequencySelection.append("06,");
            dosageInOneDay++;
            medicineReminder.IsTime06Selected = true;
            medicineReminder.IsTime06Updated = true;
            value = value | pwr;
        }
        // A shift of two moves to the slot two hours later.
        pwr = pwr << 2;
        if (txt_breakfast.isChecked()) {
            timeFrequencySelection.append("08,");
            dosageInOneDay++;
            medicineReminder.IsTime08Selected = true;
            medicineReminder.IsTime08Updated = true;
            value = value | pwr;
        }
        pwr = pwr << 2;
        if (txt_tea.isChecked()) {
            timeFrequencySelection.append("10,");
            dosageInOneDay++;
            medicineReminder.IsTime10Selected = true;
            medicineReminder.IsTime10Updated = true;
            value = value | pwr;
        }
        pwr = pwr << 2;
        if (txt_lunch.isChecked()) {
            timeFrequencySelection.append("12,");
            dosageInOneDay++;
            medicineReminder.IsTime12Selected = true;
            medicineReminder.IsTime12Updated = true;
            value = value | pwr;
        }
        pwr = pwr << 2;
        if (txt_afternoon.isChecked()) {
            timeFrequencySelection.append("14,");
            dosageInOneDay++;
            medicineReminder.IsTime14Selected = true;
            medicineReminder.IsTime14Updated = true;
            value = value | pwr;
        }
        pwr = pwr << 2;
        if (txt_snacks.isChecked()) {
            timeFrequencySelection.append("16,");
            dosageInOneDay++;
            medicineReminder.IsTime16Selected = true;
            medicineReminder.IsTime16Updated = true;
            value = value | pwr;
        }
        pwr = pwr << 2;
        if (txt_evening.isChecked()) {
            timeFrequencySelection.append("18,");
            dosageInOneDay++;
            medicineReminder.IsTime18Selected = true;
            medicineReminder.IsTime18Updated = true;
            value = value | pwr;
        }
        pwr = pwr << 2;
        if (txt_dinner.isChecked()) {
            timeFrequencySelection.append("20,");
            dosageInOneDay++;
            medicineReminder.IsTime20Selected = true;
            medicineReminder.IsTime20Updated = true;
            value = value | pwr;
        }
        pwr = pwr << 2;
        if (txt_night.isChecked()) {
            timeFrequencySelection.append("22,");
            dosageInOneDay++;
            medicineReminder.IsTime22Selected = true;
            medicineReminder.IsTime22Updated = true;
            value = value | pwr;
        }
        pwr = pwr << 2;
        if (txt_beforebed.isChecked()) {
            timeFrequencySelection.append("24");
            dosageInOneDay++;
            medicineReminder.IsTime24Selected = true;
            medicineReminder.IsTime24Updated = true;
            value = value | pwr;
        }
        timeRepeatString = Integer.toBinaryString(value);
    }

    // Popup to choose the repetition frequency
    protected void repetition_popupWindow() {
        // Each call inflates a fresh full-screen popup and rebinds its six choices. Every choice
        // copies its label, underlined, into tv_Settime_Repetition and, plain, into the toggle
        // text, then closes the popup. Closing by tapping outside keeps the earlier period and
        // leaves the toggle ticked.
        LayoutInflater inflater = (LayoutInflater) getBaseContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View repetition_layout = inflater.inflate(
                R.layout.meeting_repetition_popup,
                null);
        repetition_popupWindow = new PopupWindow(
                repetition_layout, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // With a background set, touches outside the popup can close it.
        repetition_popupWindow.setBackgroundDrawable(new BitmapDrawable());
        repetition_popupWindow.setTouchable(true);
        repetition_popupWindow.setFocusable(true);
        repetition_popupWindow.setOutsideTouchable(true);
        // Displaying the popup at the specified location, + offsets.
        repetition_popupWindow.showAtLocation(repetition_layout, Gravity.CENTER,
                0, 0);
        repeatEveryday_Layout = repetition_layout.findViewById(R.id.repeatEveryday_Layout);
        repeatEveryweek_Layout = repetition_layout.findViewById(R.id.repeatEveryweek_Layout);
        repeatEverymonth_Layout = repetition_layout.findViewById(R.id.repeatEverymonth_Layout);
        repeatEveryYear_Layout = repetition_layout.findViewById(R.id.repeatEveryYear_Layout);
        oneyear_Layout = repetition_layout.findViewById(R.id.repeat1year_Layout);
        sixmonths_layout = repetition_layout.findViewById(R.id.repeat6months_Layout);
        tv_Everyday = repetition_layout.findViewById(R.id.tv_Everyday);
        tv_Everyweek = repetition_layout.findViewById(R.id.tv_Everyweek);
        tv_Everymonth = repetition_layout.findViewById(R.id.tv_Everymonth);
        tv_EveryYear = repetition_layout.findViewById(R.id.tv_EveryYear);
        tv_sixmonth = repetition_layout.findViewById(R.id.tv_6months);
        tv_oneyear = repetition_layout.findViewById(R.id.tv_1year);
        repeatEveryday_Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The underline exists only on screen; getText().toString() later returns the
                // plain label.
                String txtStr = tv_Everyday.getText().toString();
                SpannableString spanStr = new SpannableString(txtStr);
                spanStr.setSpan(new UnderlineSpan(), 0, spanStr.length(), 0);
                tv_Settime_Repetition.setText(spanStr);
                repetition_toggle.setText(txtStr);
                repetition_popupWindow.dismiss();
            }
        });
        repeatEveryweek_Layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String txtStr = tv_Everyweek.getText().toString();
                SpannableString spanStr = new SpannableString(txtStr);
                spanStr.setSpan(new UnderlineSpan(), 0, spanStr.length(), 0);
                tv_Settime_Repetition.setText(spanStr);
                repetition_toggle.setText(txtStr);
                repetition_popupWindow.dismiss();
            }
        });
        repeatEverymonth_Layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String txtStr = tv_Everymonth.getText().toString();
                SpannableString spanStr = new SpannableString(txtStr);
                spanStr.setSpan(new UnderlineSpan(), 0, spanStr.length(), 0);
                tv_Settime_Repetition.setText(spanStr);
                repetition_toggle.setText(txtStr);
                repetition_popupWindow.dismiss();
            }
        });
        repeatEveryYear_Layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String txtStr = tv_EveryYear.getText().toString();
                SpannableString spanStr = new SpannableString(txtStr);
                spanStr.setSpan(new UnderlineSpan(), 0, spanStr.length(), 0);
                tv_Settime_Repetition.setText(spanStr);
                repetition_toggle.setText(txtStr);
                repetition_popupWindow.dismiss();
            }
        });
        sixmonths_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String txtStr = tv_sixmonth.getText().toString();
                SpannableString spanStr = new SpannableString(txtStr);
                spanStr.setSpan(new UnderlineSpan(), 0, spanStr.length(), 0);
                tv_Settime_Repetition.setText(spanStr);
                repetition_toggle.setText(txtStr);
                repetition_popupWindow.dismiss();
            }
        });
        oneyear_Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String txtStr = tv_oneyear.getText().toString();
                SpannableString spanStr = new SpannableString(txtStr);
                spanStr.setSpan(new UnderlineSpan(), 0, spanStr.length(), 0);
                tv_Settime_Repetition.setText(spanStr);
                repetition_toggle.setText(txtStr);
                repetition_popupWindow.dismiss();
            }
        });
        // Also closes on ACTION_OUTSIDE, which arrives because outside touches were enabled above.
        repetition_popupWindow.setTouchInterceptor(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
                {
                    repetition_popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Schedules report alarms for the chosen period, with repeat taken from getRepeatCounter for
     * the period text. The first report falls the day after the last ticked row counted from
     * startDate, and later ones follow every 7 days, each at 09:00. If repeat is above 1, weekly
     * alarms also go on each Monday at 10:00 from the coming Monday. An exception stops scheduling
     * with only a printed trace.
     */
    private void calculateReportDate() {
        try {
            String repeatFrequency = tv_Settime_Repetition.getText().toString();
            int repeat = mainActivity.getRepeatCounter(PillReminder.this, repeatFrequency);
            int lastCheckedDay=0;
            for (int i = innerLayout_day.getChildCount()-1; i >=0; i--) {
                LinearLayout ll = (LinearLayout) innerLayout_day.getChildAt(i);
                // Here the rows are read by their first child.
                CheckBox checkBox = (CheckBox) ll.getChildAt(0);
                if (checkBox.isChecked()) {
                    lastCheckedDay = i;
                    break;
                }
            }
            Calendar calendarStartDate = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
            Date date = sdf.parse(startDate);
            calendarStartDate.setTime(date);
            int startDateWeek = calendarStartDate.get(Calendar.DAY_OF_WEEK);
            for (int i = 0; i < repeat; i++) {
                if (i == 0) {// add day to current date as per 1st day
                    // Example: a Wednesday start with last ticked row 4 (Sunday) moves 5 days to
                    // Monday. lastDayOfWeek then takes that weekday on a 0 to 6 scale, with Sunday
                    // as 0.
                    calendarStartDate.add(Calendar.DAY_OF_MONTH, lastCheckedDay + 1);
                    todayDate = sdf.format(calendarStartDate.getTime());
                    weeklyEndDate = todayDate;
                    lastDayOfWeek = calendarStartDate.get(Calendar.DAY_OF_WEEK)-1;
                }

                else
                    calendarStartDate.add(Calendar.DAY_OF_MONTH, 7);
                // After the loop, todayDate holds the last report date.
                todayDate = sdf.format(calendarStartDate.getTime());
                calendarStartDate.set(Calendar.HOUR_OF_DAY, 9);
                calendarStartDate.set(Calendar.MINUTE, 0);
                calendarStartDate.set(Calendar.SECOND, 0);
                calendarStartDate.set(Calendar.MILLISECOND, 0);
                long startTimeLong = calendarStartDate.getTimeInMillis();
                setAlarmForReport(PillReminder.this, startTimeLong, false, repeat,ownerGuid,activityGuid,pillName,timeRepeatString,startDate,userId);// Alerm
            }
            // Recomputes endDate from the same period, using lastDayOfWeek as just set.
            calculateEndDate(repeatFrequency);
            if (repeat > 1) {// for weekly report
                Calendar cal = Calendar.getInstance();
                int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
                for (int i = 0; i < repeat; i++) {
                if (i == 0) {// first run moves to the coming Monday
                    if (dayOfWeek != Calendar.MONDAY) {
                        // Days to the next Monday: (7 - day + 2) % 7, e.g. Wednesday (4) gives 5
                        // and Sunday (1) gives 1. On a Monday a full week is added, so today is
                        // never used.
                        cal.add(Calendar.DAY_OF_YEAR, (7 - dayOfWeek + Calendar.MONDAY) % 7);
                    }
                    else {
                        cal.add(Calendar.DAY_OF_MONTH, 7);
                    }
                } else
                    cal.add(Calendar.DAY_OF_MONTH, 7);
                cal.set(Calendar.HOUR_OF_DAY, 10);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                long startTimeLong = cal.getTimeInMillis();
                // A weekly alarm is set only when getAlarmCount finds no alarm already stored for
                // that instant.
                int alarmCount = mainActivity.getAlarmCount(this, startTimeLong);
                if(alarmCount==0)
                    setAlarmForReport(PillReminder.this, startTimeLong, true, repeat,ownerGuid,activityGuid,pillName,timeRepeatString,startDate,userId);// Alerm
            }

            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Adds the period to startDate and lets getEndDate pull the result back to lastDayOfWeek.
     * startDate must parse as dd-MMM-yyyy, or the ParseException goes to the caller. A period text
     * outside the seven known ones maps to -1 and leaves endDate unchanged. Example: "2 weeks"
     * from a Friday with Tuesday as the last ticked day ends on the Tuesday 11 days after the
     * start.
     */
    private void calculateEndDate(String repeatFrequency) throws ParseException {
        Calendar calendarStartDate = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        Date dateSelection = sdf.parse(startDate);
        calendarStartDate.setTime(dateSelection);
        try {
            int repeatValue = -1;
            switch (repeatFrequency) {
                case "1 week":
                    repeatValue = 0;
                    break;
                case "2 weeks":
                    repeatValue = 1;
                    break;
                case "3 weeks":
                    repeatValue = 2;
                    break;
                case "1 month":
                    repeatValue = 3;
                    break;
                case "3 months":
                    repeatValue = 4;
                    break;
                case "6 months":
                    repeatValue = 5;
                    break;
                case "1 year":
                    repeatValue = 6;
                    break;
            }
            switch (repeatValue) {
                case 0:
                    // Adding WEEK_OF_MONTH moves by whole weeks and keeps the weekday.
                    calendarStartDate.add(Calendar.WEEK_OF_MONTH, 1);
                    endDate =getEndDate(calendarStartDate,calendarStartDate.get(Calendar.DAY_OF_WEEK),lastDayOfWeek);
                    break;
                case 1:
                    calendarStartDate.add(Calendar.WEEK_OF_MONTH, 2);
                    endDate =getEndDate(calendarStartDate,calendarStartDate.get(Calendar.DAY_OF_WEEK),lastDayOfWeek);
                    break;
                case 2:
                    calendarStartDate.add(Calendar.WEEK_OF_MONTH, 3);
                    endDate =getEndDate(calendarStartDate,calendarStartDate.get(Calendar.DAY_OF_WEEK),lastDayOfWeek);
                    break;
                case 3:
                    // Adding months keeps the day of month, clamped to the target month's length.
                    calendarStartDate.add(Calendar.MONTH, 1);
                    endDate = getEndDate(calendarStartDate,calendarStartDate.get(Calendar.DAY_OF_WEEK),lastDayOfWeek);
                    break;
                case 4:
                    calendarStartDate.add(Calendar.MONTH, 3);
                    endDate =getEndDate(calendarStartDate,calendarStartDate.get(Calendar.DAY_OF_WEEK),lastDayOfWeek);
                    break;
                case 5:
                    calendarStartDate.add(Calendar.MONTH, 6);
                    endDate =getEndDate(calendarStartDate,calendarStartDate.get(Calendar.DAY_OF_WEEK),lastDayOfWeek);
                    break;
                case 6:
                    calendarStartDate.add(Calendar.YEAR, 1);
                    endDate =getEndDate(calendarStartDate,calendarStartDate.get(Calendar.DAY_OF_WEEK),lastDayOfWeek);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // cal will be last day for selected frequency, last day of current week
    private String getEndDate(Calendar calendarStartDate, int startDateWeek, int lastDayOfWeek) {
        // Steps back one day at a time, up to six times, until the weekday equals lastDayOfWeek,
        // and writes that date to endDate as dd-MMM-yyyy. Six steps reach every other weekday, so
        // any value from 1 to 7 always matches. A value outside that range matches nothing, leaves
        // endDate as it was and still moves the calendar back six days. The passed calendar is
        // changed in place.
        if (startDateWeek!=lastDayOfWeek) {
            for(int i=0; i<6;i++) {
                calendarStartDate.add(Calendar.DAY_OF_MONTH, -1);
                if(calendarStartDate.get(Calendar.DAY_OF_WEEK)==lastDayOfWeek){
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                    endDate = sdf.format(calendarStartDate.getTime());
                    break;
                }
            }
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
            endDate = sdf.format(calendarStartDate.getTime());
        }
        return endDate;
    }

    /**
     * Stores the alarm row through BookMEDSDBHelper and uses the number returned as the
     * PendingIntent request code, so each row gets its own broadcast; FLAG_UPDATE_CURRENT replaces
     * the extras if a code is reused. AlarmManager.set with RTC fires at the wall-clock time but
     * does not wake a sleeping device. The receiver gets the reminder id, hour bit string, name,
     * owner (userId when ownerGuid is null) and the alarm type. Failures only print a trace.
     */
    public void setAlarmForReport(Context context,long timeInMilliseconds, boolean isWeekly,int count,String ownerGuid, String activityGuid, String pillName, String pillTime, String pillDate,String userId)
    {
        try {
            BookMEDSDBHelper sqldb = new BookMEDSDBHelper(context);
            CreateCalendarEvent calendarEvent = new CreateCalendarEvent();
            calendarEvent.IsStartDateUpdated = true;
            calendarEvent.IsMedicineNameUpdated = true;

            int requestCode = sqldb.addAlarmReminderToDB(pillName, pillDate, timeInMilliseconds, count, calendarEvent);
            AlarmManager alarmManager = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, AlarmReceiver.class);
            intent.putExtra("activityGuid", activityGuid);
            intent.putExtra("timeFrequency", pillTime);
            intent.putExtra("title", pillName);
            if (ownerGuid == null) {
                intent.putExtra("ownerGuid", userId);
            } else
                intent.putExtra("ownerGuid", ownerGuid);
            if (isWeekly)
                intent.putExtra("AlermType", "WeeklyAlarm");
            else
                intent.putExtra("AlermType", "ReportAlerm");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                    requestCode, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.set(AlarmManager.RTC,
                    timeInMilliseconds,
                    pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Opens another screen without calling super, so this activity is not finished here. With
        // a reminder loaded, a caller named CirclePicker goes back to search, and MyReminders goes
        // back there with the reminder id. A new reminder goes to search, carrying the incoming
        // previous-screen name.
        if (activityGuid != null) {
            if (previousSceen != null &&
                    previousSceen.equalsIgnoreCase("CirclePicker")) {
                intent = new Intent(PillReminder.this, SearchActivity.class);
                intent.putExtra("isChatEnabled", isChatEnabled);
            } else if (previousSceen != null && previousSceen.equalsIgnoreCase("MyReminders")) {
                intent = new Intent(PillReminder.this, MyReminders.class);
                intent.putExtra("ActivityGuid", activityGuid);
                intent.putExtra("isChatEnabled", isChatEnabled);
            } else
                intent = new Intent(PillReminder.this, SearchActivity.class);
        } else {
            intent = new Intent(PillReminder.this, SearchActivity.class);
            intent.putExtra(getString(R.string.previousScreen), previousSceen);
        }
        Bundle bndlanimation = ActivityOptions.makeCustomAnimation(PillReminder.this, R.anim.back_swipe2, R.anim.back_swipe1).toBundle();
        startActivity(intent, bndlanimation);
    }
    private void checkIfReminderExist(String userId) {
    }

    private void gotoChat() {
    }
}
