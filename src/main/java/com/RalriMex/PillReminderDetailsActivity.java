/*
 * Shows a pill-reminder screen with two tabs, a summary and a full list, under a horizontal
 * calendar whose month label and chosen day are passed on to the summary tab. On creation it reads
 * the user token from the local database and posts a request for that user's reminders. The reply
 * is written to the database, its last-updated tick goes to shared preferences, and setAlarm
 * schedules an exact alarm for each slot that lies in the future. The calendar calls back through
 * the HorizontalCalendarListener methods, and a static field lets other code reach the instance
 * that last resumed.
 */
package com.RalriMex;

import Utils.BookMEDSDBHelper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.customCalendar.DayDateMonthYearModel;
import com.RalriMex.customCalendar.HorizontalCalendarListener;
import com.RalriMex.customCalendar.HorizontalCalendarView;
import com.RalriMex.fragments.AllPillRemindersListFragment;
import com.RalriMex.fragments.PillSummaryFragment;
import com.RalriMex.model.ErrorEntity;
import com.RalriMex.model.PillReminderResponse;
import com.RalriMex.model.PillReminderSlot;
import com.RalriMex.model.UserKeyDetails;
import com.RalriMex.pedeometer.SharedPreferencesActivity;
import com.androidnetworking.error.ANError;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.rx2androidnetworking.Rx2AndroidNetworking;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Implements the calendar listener interface; onCreate hands this activity to the calendar view
 * through setContext.
 */
public class PillReminderDetailsActivity extends AppCompatActivity implements HorizontalCalendarListener {
    RobotoTextView title_toolbar;
    RelativeLayout back_layout;
    RelativeLayout add_layout;
    public ImageView arrow;
    public LinearLayout date_picker_button;
    public HorizontalCalendarView horizontalCalendarView;
    TextView datePickerTextView;
    SharedPreferencesActivity sharedPreferencesActivity;
    /**
     * Updated in onResume to the most recently resumed instance. It is cleared when that instance
     * is destroyed.
     */
    public static PillReminderDetailsActivity pillReminderDetailsActivity;
    /**
     * Formats the label above the calendar as a three-letter month and four-digit year; the fixed
     * English locale keeps the month text the same whatever the device language.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMM yyyy", Locale.ENGLISH);
    /**
     * One Gson instance builds the request body and parses both the reply and the error body.
     */
    private Gson gson = new Gson();
    private BookMEDSDBHelper dbHandler;
    UserKeyDetails userKeyDetails;
    TabLayout tabLayout;
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pill_reminder_details);
        title_toolbar = findViewById(R.id.title_toolbar);
        back_layout = findViewById(R.id.back_layout);
        date_picker_button = findViewById(R.id.date_picker_button);
        arrow = findViewById(R.id.date_picker_arrow);
        horizontalCalendarView = findViewById(R.id.horizontalCalendarView);
        datePickerTextView = findViewById(R.id.date_picker_text_view);
        add_layout = findViewById(R.id.add_layout);
        tabLayout = findViewById(R.id.tablayout);
        viewPager = findViewById(R.id.viewpager);
        sharedPreferencesActivity = new SharedPreferencesActivity(getApplicationContext());
        dbHandler = new BookMEDSDBHelper(getApplicationContext());
        // Token row for the signed-in user; its user id becomes the CustomerId sent in the
        // reminders request.
        userKeyDetails = dbHandler.getTokenFromDB();

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Only starts the fetch; the reply arrives later on the main thread, so building the tabs
        // below does not wait for it.
        getPillReminders(userKeyDetails.getUserid());

        setupViewPager(viewPager);
        // Creates one tab per adapter page, titled by the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        horizontalCalendarView.setContext(PillReminderDetailsActivity.this, true);
        // Shows the current month and year in the picker label until the calendar reports a
        // scroll.
        setCurrentDate(new Date());
        back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        add_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PillReminderDetailsActivity.this, AddPillReminderActivity.class);
                startActivity(intent);
                // Finishing here takes this screen off the back stack, so backing out of the add
                // screen does not return to it.
                PillReminderDetailsActivity.this.finish();

            }
        });
        Calendar calendarInstance = Calendar.getInstance();
        calendarInstance.add(Calendar.MONTH, -30);
        Calendar maxDate = Calendar.getInstance();
        maxDate.add(Calendar.MONTH, 200);
        // Toggles the calendar: hiding it turns the arrow to 180 degrees, showing it turns the
        // arrow back to 0.
        date_picker_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (horizontalCalendarView.getVisibility() == View.VISIBLE) {
                    horizontalCalendarView.setVisibility(View.GONE);
                    ViewCompat.animate(arrow).rotation(180).start();
                } else {
                    horizontalCalendarView.setVisibility(View.VISIBLE);
                    ViewCompat.animate(arrow).rotation(0).start();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        pillReminderDetailsActivity = this;
    }

    @Override
    protected void onDestroy() {
        // Clears the reference only if it still points here, so destroying an older instance after
        // a newer one has resumed leaves the newer one reachable.
        if (pillReminderDetailsActivity == this) {
            pillReminderDetailsActivity = null;
        }
        super.onDestroy();
    }

    /**
     * Takes a full date but shows only its month and year, using the English format in the field
     * above.
     */
    public void setCurrentDate(Date date) {
        setSubtitle(dateFormat.format(date));
    }

    public void setSubtitle(String subtitle) {
        datePickerTextView.setText(subtitle);
    }

    private void setupViewPager(ViewPager viewPager) {

        // FragmentPagerAdapter builds each page once through getItem and keeps it in the fragment
        // manager after that.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {


            @Override
            public Fragment getItem(int position) {
                Fragment result = null;

                // Position 0 is the summary; any other position, which with a count of 2 can only
                // be 1, is the full list.
                if(position==0){
                    result = PillSummaryFragment.newInstance("PILL SUMMARY");

                }else{
                    result = AllPillRemindersListFragment.newInstance("ALL REMINDERS");
                }
                return result;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Titles follow the same order as getItem; a position outside 0 and 1 gets an
                // empty title.
                switch (position) {
                    case 0:
                        return "PILL SUMMARY";
                    case 1:
                        return "ALL REMINDERS";
                }
                return "";
            }

        });
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }

    @Override
    public void updateMonthOnScroll(DayDateMonthYearModel dayDateMonthYearModel) {
        try {
            // The label joins the model's month text, as given, with its year.
            String monthYear = dayDateMonthYearModel.month + " " + dayDateMonthYearModel.year;
            datePickerTextView.setText(monthYear);
            // Joins year, numeric month and day with dashes and adds a midnight time part; nothing
            // is zero-padded here, so a single-digit month or day stays one digit unless the model
            // already pads it.
            String updatedDateSelected = dayDateMonthYearModel.year + "-" + dayDateMonthYearModel.monthNumeric + "-" + dayDateMonthYearModel.date + "T00:00:00";
            // Reaches the summary page through its static field; if that page does not exist yet,
            // the call throws and the catch prints the trace instead of crashing.
            PillSummaryFragment.pillSummaryFragment.setData(updatedDateSelected);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void newDateSelected(DayDateMonthYearModel dayDateMonthYearModel) {
        try {

            // Builds the same date string as on scroll, but leaves the month label as it is.
            String updatedDateSelected = dayDateMonthYearModel.year + "-" + dayDateMonthYearModel.monthNumeric + "-" + dayDateMonthYearModel.date + "T00:00:00";
            PillSummaryFragment.pillSummaryFragment.setData(updatedDateSelected);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends 0 for lastUpdatedTimeTicks, not the tick an earlier reply stored in shared
     * preferences.
     */
    public void getPillReminders(String CustomerId) {

        try {
            Hashtable<String, Object> stringObjectHashtable = new Hashtable<>();
            stringObjectHashtable.put("CustomerId", CustomerId);
            stringObjectHashtable.put("lastUpdatedTimeTicks", 0);
            // Serialising the Hashtable with Gson and reparsing it into a JSONObject yields a body
            // holding the two keys above.
            String json = gson.toJson(stringObjectHashtable);
            // The request runs on an IO thread and its single reply is delivered on the main
            // thread, where the database, preference and alarm work below happens; debounce emits
            // the last item when the source completes, so the one reply still gets through.
            Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "GetPillReminder")
                    .addJSONObjectBody(new JSONObject(json))
                    .addHeaders("Content-type", "application/json")
                    .build()
                    .getJSONObjectObservable()
                    .subscribeOn(Schedulers.io())
                    .debounce(1300L,
                            TimeUnit.MILLISECONDS)
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(JSONObject response) {
                            try {
                                if (response != null) {
                                    PillReminderResponse mResponse = gson.fromJson(response.toString(), PillReminderResponse.class);
                                    // Status is compared ignoring case; any other status, or a
                                    // missing one that throws inside this try, leaves the database
                                    // and preferences untouched.
                                    if (mResponse.Status.equalsIgnoreCase("Success")) {
                                        // The tick is saved even when the reminder list in the
                                        // reply is empty.
                                        sharedPreferencesActivity.setPillReminderLastTimeTick(mResponse.Response.lastUpdatedTimeTicks);
                                        if (mResponse.Response.pillReminder.size() > 0) {
                                            // Reminders are written first, then each reminder's
                                            // slots, and each slot's alarm is set right after that
                                            // reminder's slots are written.
                                            dbHandler.addUpdatePillRemindersToDb(mResponse.Response.pillReminder);
                                            for (int i = 0; i < mResponse.Response.pillReminder.size(); i++) {
                                                dbHandler.addUpdatePillReminderSlotsToDb(mResponse.Response.pillReminder.get(i).PillReminderSlots, true);
                                                for (int j = 0; j < mResponse.Response.pillReminder.get(i).PillReminderSlots.size(); j++) {
                                                    PillReminderSlot pillReminderSlot = mResponse.Response.pillReminder.get(i).PillReminderSlots.get(j);
                                                    // setAlarm skips slots whose time has passed, so
                                                    // those are stored but get no alarm.
                                                    setAlarm(pillReminderSlot);
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                            try {
                                // Only AndroidNetworking errors with a non-zero error code have
                                // their body read as ErrorEntity; any failure while parsing is
                                // ignored.
                                if (e instanceof com.androidnetworking.error.ANError) {
                                    com.androidnetworking.error.ANError anError = (ANError) e;
                                    if (anError.getErrorCode() != 0) {
                                        // received error from server
                                        ErrorEntity errorEntity = gson.fromJson(anError.getErrorBody(), ErrorEntity.class);
                                    }
                                }
                            } catch (Exception e2) {

                            }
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
     * Day holds a date with a time part, and Time holds a 12-hour clock with an AM/PM marker. In
     * this pattern the later "hh:mm aa" fields win, so "<date>T00:00:00 08:30 PM" parses as 20:30
     * on that date. The marker is matched in English.
     */
    public void setAlarm(PillReminderSlot pillReminderSlot) {

        try {


            // Day and Time are joined by one space to match the pattern below.
            String inputDate = pillReminderSlot.Day;
            String input = inputDate + " " + pillReminderSlot.Time;
            // A new formatter is made on each call; input that does not match the pattern throws
            // ParseException, which the catch absorbs, so that slot gets no alarm.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss hh:mm aa", Locale.ENGLISH);
            Date date = dateFormat.parse(input);
            Calendar slotCalendar = Calendar.getInstance();
            slotCalendar.setTime(date);
            Date currentDate = new Date();
            // Compares the slot time itself with now; only later slots are scheduled.
            if (date.after(currentDate)) {

                int mDay = slotCalendar.get(Calendar.DAY_OF_MONTH);
                int mMonth = slotCalendar.get(Calendar.MONTH);
                int mYear = slotCalendar.get(Calendar.YEAR);
                int mHour = slotCalendar.get(Calendar.HOUR_OF_DAY);
                int mMinute = slotCalendar.get(Calendar.MINUTE);
                Intent intent = new Intent(getApplicationContext(), com.RalriMex.Utils.AlarmReceiver.class);
                intent.putExtra("slotId", pillReminderSlot.Id);
                intent.putExtra("From", "PillReminder");
                // The request code is the slot Id plus 10254, so slot Id 7 uses 10261 and each Id
                // gets its own PendingIntent; a non-numeric Id throws NumberFormatException and
                // that slot gets no alarm.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
                        Integer.parseInt(pillReminderSlot.Id) + 10254, intent, PendingIntent.FLAG_ONE_SHOT);
                AlarmManager alarmManager = (AlarmManager) getApplicationContext()
                        .getSystemService(Context.ALARM_SERVICE);

                // Alarm fires 15 minutes before the slot time
                Calendar calendar = Calendar.getInstance();
                // Each field is set back to the value just read from the parsed date, so up to the
                // AM_PM step the calendar holds the slot time with seconds and milliseconds
                // zeroed.
                calendar.setTime(date);
                calendar.set(Calendar.HOUR_OF_DAY,
                        mHour);
                calendar.set(Calendar.MINUTE, mMinute);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                calendar.set(Calendar.DAY_OF_MONTH, mDay);
                calendar.set(Calendar.MONTH, mMonth);
                calendar.set(Calendar.YEAR, mYear);
                // The AM/PM half follows the Time text: text containing "AM" is put in the morning
                // half, anything else in PM. For "08:30 PM", parsed as 20:30, setting PM keeps
                // 20:30, and the next step moves it to 20:15.
                if (pillReminderSlot.Time.contains("AM")) {
                    calendar.set(Calendar.AM_PM, Calendar.AM);
                } else {
                    calendar.set(Calendar.AM_PM, Calendar.PM);
                }
                calendar.add(Calendar.MINUTE, -15);

                // Sets the time for the alarm to trigger
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            }
        } catch (Exception e) {
            // A failure while parsing, reading the Id or scheduling skips only this slot; the loop
            // in onNext goes on with the next one.
            e.printStackTrace();
        }
    }
}
