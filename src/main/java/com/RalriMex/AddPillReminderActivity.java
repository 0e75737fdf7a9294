/*
 * Collects one pill reminder's settings and sends them to a server as a create or, when the intent
 * carries a PillreminderId, as an update after onCreate fills every control from the stored copy.
 * The user sets a name (typed or returned from a search screen), type, shape, colour, dose
 * fraction, times-per-day count, slot times, weekdays and an optional recurrence period. Saving
 * expands weeks, days and times into one slot each and posts the reminder. On success the reply
 * goes into the local database and an exact alarm is scheduled for each future slot. A picture can
 * be taken or picked, cropped square, compressed and uploaded, and its URL travels with the
 * reminder.
 */
package com.RalriMex;

import Utils.BookMEDSDBHelper;
import Utils.ScrollingPagerIndicator;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.RalriMex.NewUi.ImageUtil;
import com.RalriMex.NewUi.RobotoEdittext;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.Utils.AlarmReceiver;
import com.RalriMex.adapter.ColorListAdapter;
import com.RalriMex.adapter.RecyclerViewItemClickListener;
import com.RalriMex.adapter.SwitchViewRecyclerAdapter;
import com.RalriMex.model.ErrorEntity;
import com.RalriMex.model.ImageUpLoadModel;
import com.RalriMex.model.PillReminderEntitiy;
import com.RalriMex.model.PillReminderSlot;
import com.RalriMex.model.UserKeyDetails;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.google.gson.Gson;
import com.rx2androidnetworking.Rx2AndroidNetworking;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * The colour adapter is given this activity as its click listener, so a tapped swatch reaches
 * onItemClick and becomes colorCode.
 */
public class AddPillReminderActivity extends Activity implements RecyclerViewItemClickListener{

    /**
     * Tablet shape buttons. setTabletShape tints the chosen one with colorPrimary and the others
     * with counter_text_color, and shows only the chosen one's tick image.
     */
    RelativeLayout round_corner_shape, circle_shape, oval_shape, square_shape, pentagon_shape;
    ImageView pentagon_shape_tick, square_shape_tick, oval_shape_tick;
    /**
     * Shows doseCount, which the four dose toggles keep between 1 and 4.
     */
    TextView dose_count;
    private RelativeLayout back_layout;
    RelativeLayout save_layout, search_layout, Everymonth_SameDayTextLayout;
    /**
     * tv_Settime_Repetition shows the chosen recurrence label underlined, and times_count shows
     * timeCount. tv_Everyday and the other option labels belong to the popup and are looked up
     * again each time it opens.
     */
    TextView star, tv_Everyday, tv_Everyweek, tv_Everymonth, tv_EverymonthSameDay, tv_onetime, tv_oneyear,
            tv_sixmonth, tv_Custom, tv_EveryYear, toTime_tv, tv_fromTime, tv_eventTime, tv_repeat1, tv_repeat2,
            tv_repeat3, tv_repeat4, tv_repeat5, tv_Settime_Repetition, tv_sameDay, times_count;
    /**
     * A blank name blocks saving, and whitespace alone counts as blank. Otherwise the text is sent
     * as PillName.
     */
    RobotoEdittext medicine_name_edittext;
    ImageView time4;
    /**
     * Its checked state decides whether the saved reminder recurs, and its text doubles as the
     * recurrence label: set to "Recurring" on uncheck, or to the popup option last tapped. That
     * text is sent as RecurringValue and turned into a week count by getRecurringFrequncy.
     */
    CheckBox repetition_toggle;
    ImageView circle_shape_tick;
    ImageView round_corner_shape_tick;
    /**
     * Toggle buttons whose selected state lives in the matching doseNclick and timesNclick flags.
     * Each tap that changes a flag moves doseCount or timeCount by one.
     */
    ImageView dose1, dose2, dose3, dose4, time1, time2, time3;
    RecyclerView list_color, timeline_recycle;
    LinearLayout shapes_layout;
    TextView modular_view;
    TextView timeline_view;
    /**
     * Dot indicator for switch_view_recycle. Five dots are visible for the 24-hour list and three
     * for the eight-slot list.
     */
    ScrollingPagerIndicator recyclerIndicator;
    /**
     * Adapter built for the eight-slot list in onCreate. The modular and timeline buttons install
     * new adapters of the same class instead of reusing this one.
     */
    SwitchViewRecyclerAdapter switchViewRecyclerAdapter;
    RecyclerView switch_view_recycle;
    /**
     * This list is static, so SwitchViewRecyclerAdapter adds and removes the checked times in it.
     * onCreate clears it, so every opening of the screen starts with no times. Saving is refused
     * while it is empty, and switching between the modular and timeline views clears it.
     */
    public static ArrayList<String> slots_times_list = new ArrayList<>();
    /**
     * Created anew on every repetition_popupWindow call. The option handlers and the outside-touch
     * interceptor dismiss it.
     */
    PopupWindow repetition_popupWindow;
    /**
     * timeCount is static and starts at 1, matching time1 being counted from the start
     * (times1click is true). onCreate resets it to 1, and editing a stored reminder then sets it
     * from the stored DoseTimes.
     */
    public static int timeCount = 1;
    int dosageCount = 1;
    /**
     * Holds Tablet, Syrup and Injection in that order, as set by setPillTypeSpinner.
     */
    Spinner medicine_type_spinner;
    /**
     * This colour is sent for a new reminder when no swatch has been tapped.
     */
    public String colorCode = "#00c3ff";
    /**
     * PillType is "Tab", "Syp" or "Inj" from the spinner position. ShapeType is "Rect", "Circ",
     * "Squr", "Oval" or "Pent" from setTabletShape. Both are sent unchanged with the reminder.
     */
    String PillType, ShapeType;
    /**
     * Colour strings from R.array.colorlist. Whichever colour-list method runs first loads them,
     * and later calls reuse the same list.
     */
    List<String> listColorImage;
    /**
     * Starts true so the first dose toggle counts as selected, matching doseCount starting at 1.
     */
    boolean dose1click = true;
    /**
     * Row that SwapDayLayouts empties and refills so the week starts with today's weekday.
     */
    private LinearLayout innerLayout_day;
    /**
     * Shows the current month and year, formatted with the English pattern MMMM yyyy.
     */
    TextView tv_currentMonth;
    /**
     * Day-of-month labels under each weekday. A label turns appthemePink when its day is checked
     * and black when it is unchecked.
     */
    TextView tv_saturday_date;
    TextView tv_sunday_date;
    TextView tv_monday_date;
    TextView tv_tuesday_date;
    TextView tv_wednesday_date;
    TextView tv_thursday_date;
    TextView tv_friday_date;
    /**
     * Weekday blocks that SwapDayLayouts moves inside innerLayout_day. Each keeps its own checkbox
     * and date label wherever it lands.
     */
    private LinearLayout mondayLayout;
    private LinearLayout tuesdayLayout;
    private LinearLayout wednesdayLayout;
    private LinearLayout thursdayLayout;
    private LinearLayout fridayLayout;
    private LinearLayout saturdayLayout;
    private LinearLayout sundayLayout;
    /**
     * Today formatted as dd-MMM-yyyy by SwapDayLayouts.
     */
    private String startDate;
    /**
     * This list is static like slots_times_list and is cleared in onCreate the same way. It holds
     * day labels as shown on the day checkboxes, with no duplicates, and saving is refused while
     * it is empty.
     */
    public static ArrayList<String> slots_dates_list = new ArrayList<>();
    /**
     * Weekday checkboxes. Their visible text is what enters slots_dates_list. The save handler
     * compares that text, ignoring case, with MON, TUE, WED, THU, FRI, SAT and SUN to choose the
     * calendar day of each slot.
     */
    CheckBox txt_monday;
    CheckBox txt_tuesday;
    CheckBox txt_wednesday;
    CheckBox txt_thrusday;
    CheckBox txt_friday;
    CheckBox txt_saturday;
    CheckBox txt_sunday;
    private ColorListAdapter adapter;
    /**
     * Checking it checks all seven days. Unchecking one day while it is checked clears it and
     * rechecks the other six, so only that day drops out.
     */
    CheckBox cb_alldays;
    /**
     * Follows the checked state of repetition_toggle and is sent as IsRecurring.
     */
    private boolean isRecurring;

    //Image Related

    private static int SELECT_FILE_CAMERA = 1;
    private static int SELECT_FILE_GALLERY = 2;
    /**
     * Content Uri returned by the gallery pick; this Uri, not the path, is what is handed to the
     * cropper.
     */
    private Uri selectedImageUri;
    /**
     * Local path of the picture in hand. Each step replaces it, and once cropping succeeds it
     * holds the cropped file's path, which is the one uploaded.
     */
    private String imagePath;
    /**
     * File Uri the camera app writes its photo to. It is also saved in shared preferences under
     * "currentImageUri".
     */
    public Uri currentImageUri;
    /**
     * Absolute path of the file made by createImageFile. When it is set, the camera result uses it
     * as imagePath instead of the Uri's path.
     */
    private String mCurrentPhotoPath = null;
    ImageView medicine_image;
    /**
     * Permission helper made in ShowOptions. Its callback reshows the picture dialog once all
     * camera and gallery permissions are granted.
     */
    private PickMediaActivity pickMediaActivity;
    /**
     * Local database. It supplies the user token and, when editing, the stored reminder and its
     * slots; it receives the server's reply after a save.
     */
    private BookMEDSDBHelper dbHandler;
    /**
     * Read once in onCreate, and its user id is sent as CustomerId on save.
     */
    UserKeyDetails userDetails;
    private Gson gson = new Gson();
    /**
     * Image URL sent as Image with the reminder. A successful upload or a result from the medicine
     * search sets it, and it stays null until one of these happens.
     */
    private String finalUrl;
    //Repetition
    RelativeLayout RepetitionTextLayout, repeatEverydayTextLayout, EveryweekTextLayout, EverymonthTextLayout,
            EveryYearTextLayout, TimelineDosage, onetime_Layout, sixmonths_layout, oneyear_Layout;
    /**
     * Time labels for the eight-slot list built in onCreate: every two hours from 08:00 AM to
     * 10:00 PM.
     */
    List<String> timings = new ArrayList<>();
    /**
     * Meal and time-of-day icons, one per entry of timings and in the same order. The modular and
     * timeline buttons pass this same field to their adapters.
     */
    List<Integer> icons = new ArrayList<>();
    /**
     * Reminder id from the intent extra "PillreminderId". When it is not blank, the screen edits
     * that reminder and saving calls the update endpoint.
     */
    String PillreminderId;
    RelativeLayout repetition_Layout;
    /**
     * Number of selected dose toggles, 1 to 4, saved as a fraction: 1 gives "1/4", 2 gives "1/2",
     * 3 gives "3/4" and 4 gives "1".
     */
    int doseCount = 1;
    /**
     * Selected state of the remaining toggles. times1click starts true to match timeCount starting
     * at 1, and the rest start false.
     */
    boolean dose3click, dose4click, times1click = true, times2click, times3click, times4click, dose2click;
    RelativeLayout repeatEveryday_Layout, repeatEveryweek_Layout, repeatEverymonth_Layout, repeatEveryYear_Layout;
    /**
     * True while the 24-hour list is shown. It is sent as IsModulerView, and when editing it is
     * read back to choose which list to rebuild.
     */
    boolean isModularView = false;
    /**
     * Set by the all-days checkbox and sent as IsSelectAll. When editing, a stored true rechecks
     * all seven days.
     */
    boolean isSelectAll = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The static selections would otherwise carry the last reminder's times and days.
            slots_times_list.clear();
            slots_dates_list.clear();
            timeCount = 1;
            // The layout must be set before any findViewById call below; otherwise each lookup
            // returns null and the listener setup fails.
            setContentView(R.layout.activity_add_pill_reminder);

            round_corner_shape = findViewById(R.id.round_corner_shape);
            circle_shape = findViewById(R.id.circle_shape);
            oval_shape = findViewById(R.id.oval_shape);
            square_shape = findViewById(R.id.square_shape);
            pentagon_shape = findViewById(R.id.pentagon_shape);
            pentagon_shape_tick = findViewById(R.id.pentagon_shape_tick);
            square_shape_tick = findViewById(R.id.square_shape_tick);
            oval_shape_tick = findViewById(R.id.oval_shape_tick);
            dose_count = findViewById(R.id.dose_count);
            back_layout = findViewById(R.id.back_layout);
            times_count = findViewById(R.id.times_count);
            search_layout = findViewById(R.id.search_layout);
            medicine_name_edittext = findViewById(R.id.medicine_name_edittext);
            tv_Settime_Repetition = findViewById(R.id.tv_Settime_Repetition);
            repetition_toggle = findViewById(R.id.cb_recurring);
            circle_shape_tick = findViewById(R.id.circle_shape_tick);
            round_corner_shape_tick = findViewById(R.id.round_corner_shape_tick);
            dose1 = findViewById(R.id.dose1);
            dose2 = findViewById(R.id.dose2);
            dose3 = findViewById(R.id.dose3);
            dose4 = findViewById(R.id.dose4);
            time4 = findViewById(R.id.time4);
            time1 = findViewById(R.id.time1);
            time2 = findViewById(R.id.time2);
            time3 = findViewById(R.id.time3);
            modular_view = findViewById(R.id.modular_view);
            timeline_view = findViewById(R.id.timeline_view);
            recyclerIndicator = findViewById(R.id.recycler_indicator);
            switch_view_recycle = findViewById(R.id.switch_view_recycle);
            shapes_layout = findViewById(R.id.shapes_layout);
            medicine_type_spinner = findViewById(R.id.medicine_type_spinner);
            medicine_image = findViewById(R.id.medicine_image);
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
            tv_currentMonth = findViewById(R.id.tv_currentmonth);
            txt_monday = findViewById(R.id.txt_monday);
            txt_tuesday = findViewById(R.id.txt_tuesday);
            txt_wednesday = findViewById(R.id.txt_wednesday);
            txt_thrusday = findViewById(R.id.txt_thrusday);
            txt_friday = findViewById(R.id.txt_friday);
            txt_saturday = findViewById(R.id.txt_saturday);
            txt_sunday = findViewById(R.id.txt_sunday);
            cb_alldays = findViewById(R.id.cb_alldays);
            save_layout = findViewById(R.id.save_layout);
            list_color = findViewById(R.id.list_color);
            // The helper is built on the application context. userDetails must be present by the
            // time the user saves, since its user id is read then.
            dbHandler = new BookMEDSDBHelper(getApplicationContext());
            userDetails = dbHandler.getTokenFromDB();

            // The back arrow behaves like the system back button.
            back_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            // setTabletShape takes isRect, isCircle, isSquare, isOval and isPentagon in that
            // order. So the oval button sets the fourth flag and the square button sets the third.
            round_corner_shape.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTabletShape(true, false, false, false, false);
                }
            });

            circle_shape.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTabletShape(false, true, false, false, false);

                }
            });

            oval_shape.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTabletShape(false, false, false, true, false);
                }
            });

            square_shape.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTabletShape(false, false, true, false, false);
                }
            });

            pentagon_shape.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTabletShape(false, false, false, false, true);
                }
            });

            // Opens the medicine search with the flag isFromPillReminder. Its result comes back
            // with request code 10 and fills the name and the image.
            search_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), PrescriptionMedicine.class);
                    intent.putExtra("isFromPillReminder", true);
                    startActivityForResult(intent, 10);

                }
            });

            // A selected toggle is cleared only while more than one is selected, and an unselected
            // one is set only while fewer than four are, so doseCount stays within 1 to 4.
            // Example: with only dose1 selected, tapping dose1 does nothing, while tapping dose2
            // selects it and shows 2.
            dose1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dose1click) {
                        if (doseCount > 1) {
                            dose1.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.counter_text_color)));
                            dose1click = false;
                            doseCount = doseCount - 1;
                            dose_count.setText("" + doseCount);
                        }
                    } else {
                        if (doseCount < 4) {
                            dose1.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                            dose1click = true;
                            doseCount = doseCount + 1;
                            dose_count.setText("" + doseCount);
                        }
                    }
                }
            });
            // Same rule as dose1, applied to its own flag. Any toggle can be the one cleared, so
            // the count says how many are on, not which ones.
            dose2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dose2click) {
                        if (doseCount > 1) {
                            dose2.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.counter_text_color)));
                            dose2click = false;
                            doseCount = doseCount - 1;
                            dose_count.setText("" + doseCount);
                        }
                    } else {
                        if (doseCount < 4) {
                            dose2.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                            dose2click = true;
                            doseCount = doseCount + 1;
                            dose_count.setText("" + doseCount);
                        }
                    }
                }
            });
            // Same rule as the other dose toggles.
            dose3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dose3click) {
                        if (doseCount > 1) {
                            dose3.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.counter_text_color)));
                            dose3click = false;
                            doseCount = doseCount - 1;
                            dose_count.setText("" + doseCount);
                        }
                    } else {
                        if (doseCount < 4) {
                            dose3.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                            dose3click = true;
                            doseCount = doseCount + 1;
                            dose_count.setText("" + doseCount);
                        }
                    }
                }
            });
            // Same rule. With all four on the count is 4, and only clearing taps change it.
            dose4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dose4click) {
                        if (doseCount > 1) {
                            dose4.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.counter_text_color)));
                            dose4click = false;
                            doseCount = doseCount - 1;
                            dose_count.setText("" + doseCount);
                        }
                    } else {
                        if (doseCount < 4) {
                            dose4.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                            dose4click = true;
                            doseCount = doseCount + 1;
                            dose_count.setText("" + doseCount);
                        }
                    }
                }
            });

            // The time toggles follow the same 1-to-4 rule on timeCount, which is sent as
            // DoseTimes. It is kept separately from how many slot times are checked in the list.
            time1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (times1click) {
                        if (timeCount > 1) {
                            time1.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.counter_text_color)));
                            times1click = false;
                            timeCount = timeCount - 1;
                            times_count.setText("" + timeCount);
                        }
                    } else {
                        if (timeCount < 4) {
                            time1.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                            times1click = true;
                            timeCount = timeCount + 1;
                            times_count.setText("" + timeCount);
                        }
                    }
                }
            });
            // Same rule as time1.
            time2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (times2click) {
                        if (timeCount > 1) {
                            time2.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.counter_text_color)));
                            times2click = false;
                            timeCount = timeCount - 1;
                            times_count.setText("" + timeCount);
                        }
                    } else {
                        if (timeCount < 4) {
                            time2.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                            times2click = true;
                            timeCount = timeCount + 1;
                            times_count.setText("" + timeCount);
                        }
                    }
                }
            });
            // Same rule as time1.
            time3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (times3click) {
                        if (timeCount > 1) {
                            time3.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.counter_text_color)));
                            times3click = false;
                            timeCount = timeCount - 1;
                            times_count.setText("" + timeCount);
                        }
                    } else {
                        if (timeCount < 4) {
                            time3.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                            times3click = true;
                            timeCount = timeCount + 1;
                            times_count.setText("" + timeCount);
                        }
                    }
                }
            });
            // Same rule as time1. From a count of 4, only clearing taps change anything.
            time4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (times4click) {
                        if (timeCount > 1) {
                            time4.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.counter_text_color)));
                            times4click = false;
                            timeCount = timeCount - 1;
                            times_count.setText("" + timeCount);
                        }
                    } else {
                        if (timeCount < 4) {
                            time4.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                            times4click = true;
                            timeCount = timeCount + 1;
                            times_count.setText("" + timeCount);
                        }
                    }
                }
            });

            // Trace of unchecking Monday while all days are checked. Unchecking cb_alldays runs
            // its own handler, which unchecks every day and empties slots_dates_list. The lines
            // here then recheck the other six days, whose handlers add their labels back. The list
            // ends with those six labels, and all-days is off.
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
                        // The label is removed only if present, so an uncheck that never had a
                        // matching add leaves the list as it is.
                        if (slots_dates_list.contains(txt_monday.getText().toString()))
                            slots_dates_list.remove(txt_monday.getText().toString());
                        tv_monday_date.setTextColor(getResources().getColor(R.color.black));
                    } else {
                        // The label is added only when absent, which keeps one entry per day even
                        // when several paths check the same box.
                        if (!slots_dates_list.contains(txt_monday.getText().toString()))
                            slots_dates_list.add(txt_monday.getText().toString());
                        tv_monday_date.setTextColor(getResources().getColor(R.color.appthemePink));
                    }
                }
            });
            // Same handling as Monday, with Tuesday being the day left out when all-days is
            // switched off.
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
                        if (slots_dates_list.contains(txt_tuesday.getText().toString()))
                            slots_dates_list.remove(txt_tuesday.getText().toString());
                        tv_tuesday_date.setTextColor(getResources().getColor(R.color.black));
                    } else {
                        if (!slots_dates_list.contains(txt_tuesday.getText().toString()))
                            slots_dates_list.add(txt_tuesday.getText().toString());
                        tv_tuesday_date.setTextColor(getResources().getColor(R.color.appthemePink));
                    }
                }
            });
            // Same handling as Monday, for Wednesday.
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
                        if (slots_dates_list.contains(txt_wednesday.getText().toString()))
                            slots_dates_list.remove(txt_wednesday.getText().toString());
                        tv_wednesday_date.setTextColor(getResources().getColor(R.color.black));
                    } else {
                        tv_wednesday_date.setTextColor(getResources().getColor(R.color.appthemePink));
                        if (!slots_dates_list.contains(txt_wednesday.getText().toString()))
                            slots_dates_list.add(txt_wednesday.getText().toString());
                    }
                }
            });
            // Same handling as Monday, for Thursday.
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
                        if (slots_dates_list.contains(txt_thrusday.getText().toString()))
                            slots_dates_list.remove(txt_thrusday.getText().toString());
                        tv_thursday_date.setTextColor(getResources().getColor(R.color.black));
                    } else {
                        if (!slots_dates_list.contains(txt_thrusday.getText().toString()))
                            slots_dates_list.add(txt_thrusday.getText().toString());
                        tv_thursday_date.setTextColor(getResources().getColor(R.color.appthemePink));
                    }
                }
            });
            // Same handling as Monday, for Friday.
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
                        if (slots_dates_list.contains(txt_friday.getText().toString()))
                            slots_dates_list.remove(txt_friday.getText().toString());
                        tv_friday_date.setTextColor(getResources().getColor(R.color.black));
                    } else {
                        if (!slots_dates_list.contains(txt_friday.getText().toString()))
                            slots_dates_list.add(txt_friday.getText().toString());
                        tv_friday_date.setTextColor(getResources().getColor(R.color.appthemePink));
                    }
                }
            });
            // Same handling as Monday, for Saturday.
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
                        if (slots_dates_list.contains(txt_saturday.getText().toString()))
                            slots_dates_list.remove(txt_saturday.getText().toString());
                        tv_saturday_date.setTextColor(getResources().getColor(R.color.black));
                    } else {
                        tv_saturday_date.setTextColor(getResources().getColor(R.color.appthemePink));
                        if (!slots_dates_list.contains(txt_saturday.getText().toString()))
                            slots_dates_list.add(txt_saturday.getText().toString());
                    }
                }
            });
            // Same handling as Monday, for Sunday.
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
                        if (slots_dates_list.contains(txt_sunday.getText().toString()))
                            slots_dates_list.remove(txt_sunday.getText().toString());
                        tv_sunday_date.setTextColor(getResources().getColor(R.color.black));
                    } else {
                        tv_sunday_date.setTextColor(getResources().getColor(R.color.appthemePink));
                        if (!slots_dates_list.contains(txt_sunday.getText().toString()))
                            slots_dates_list.add(txt_sunday.getText().toString());
                    }
                }
            });
            // Checking clears the list and then checks each day. A day that was unchecked fires
            // its handler and adds itself. A day already checked does not fire, so the explicit
            // adds that follow put its label back, and the contains checks stop duplicates for the
            // rest.
            cb_alldays.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        isSelectAll = true;
                        slots_dates_list.clear();
                        txt_monday.setChecked(true);
                        txt_tuesday.setChecked(true);
                        txt_wednesday.setChecked(true);
                        txt_thrusday.setChecked(true);
                        txt_friday.setChecked(true);
                        txt_saturday.setChecked(true);
                        txt_sunday.setChecked(true);
                        if (!slots_dates_list.contains(txt_sunday.getText().toString()))
                            slots_dates_list.add(txt_sunday.getText().toString());

                        if (!slots_dates_list.contains(txt_monday.getText().toString()))
                            slots_dates_list.add(txt_monday.getText().toString());

                        if (!slots_dates_list.contains(txt_tuesday.getText().toString()))
                            slots_dates_list.add(txt_tuesday.getText().toString());

                        if (!slots_dates_list.contains(txt_wednesday.getText().toString()))
                            slots_dates_list.add(txt_wednesday.getText().toString());

                        if (!slots_dates_list.contains(txt_thrusday.getText().toString()))
                            slots_dates_list.add(txt_thrusday.getText().toString());

                        if (!slots_dates_list.contains(txt_friday.getText().toString()))
                            slots_dates_list.add(txt_friday.getText().toString());

                        if (!slots_dates_list.contains(txt_saturday.getText().toString()))
                            slots_dates_list.add(txt_saturday.getText().toString());


                    } else {
                        // When all-days is unchecked, every day's handler fires with all-days
                        // already off. Each handler removes its label and turns its date black,
                        // and the final clear removes anything left.
                        isSelectAll = false;
                        txt_monday.setChecked(false);
                        txt_tuesday.setChecked(false);
                        txt_wednesday.setChecked(false);
                        txt_thrusday.setChecked(false);
                        txt_friday.setChecked(false);
                        txt_saturday.setChecked(false);
                        txt_sunday.setChecked(false);
                        slots_dates_list.clear();
                    }
                }
            });

            // Recurrence checkbox: checking it sets isRecurring and, while the screen is shown,
            // opens the period popup.
            repetition_toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        isRecurring = true;
                        // The popup needs a shown screen: the stored choice that onCreate restores
                        // checks the box before the screen shows, and keeps its period.
                        if (buttonView.isShown())
                            repetition_popupWindow();

                    } else {
                        // The reset matters because save sends the text as RecurringValue. With
                        // the box unchecked, the week count stays 1 whatever the text says.
                        isRecurring = false;
                        repetition_toggle.setText("Recurring");

                    }
                }
            });

            // Save checks four things in order: a connection, a non-blank medicine name, at least
            // one time in slots_times_list, and at least one day in slots_dates_list. The first
            // failing check shows its toast, and nothing is sent.
            save_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MedicineMainActivity.isInternetConnected(getApplicationContext())) {
                        if (!StringUtils.isBlank(medicine_name_edittext.getText().toString())) {
                            if (slots_times_list.size() > 0) {

                                if (slots_dates_list.size() > 0) {
                                    PillReminderEntitiy pillReminderEntitiy = new PillReminderEntitiy();
                                    pillReminderEntitiy.Image = finalUrl;
                                    // Example: three dose toggles selected gives doseCount 3 and
                                    // Dosage "3/4".
                                    pillReminderEntitiy.Dosage = doseCount == 1 ? "1/4" : (doseCount == 2 ? "1/2"
                                            : (doseCount == 3 ? "3/4" : "1"));
                                    pillReminderEntitiy.DoseTimes = String.valueOf(timeCount);
                                    pillReminderEntitiy.ShapeType = ShapeType;
                                    pillReminderEntitiy.PillType = PillType;
                                    pillReminderEntitiy.ColorCode = colorCode;
                                    pillReminderEntitiy.CustomerId = userDetails.getUserid();
                                    pillReminderEntitiy.PillName = medicine_name_edittext.getText().toString();
                                    pillReminderEntitiy.IsModulerView = isModularView;
                                    pillReminderEntitiy.IsSelectAll = isSelectAll;
                                    pillReminderEntitiy.IsRecurring = isRecurring;
                                    // The toggle text is sent as it stands: "Recurring" after an
                                    // uncheck, or the label of the popup option last tapped.
                                    pillReminderEntitiy.RecurringValue = repetition_toggle.getText().toString();
                                    pillReminderEntitiy.PillReminderSlots = new ArrayList<>();

                                    // Weeks of slots to generate. It is 1 when the box is
                                    // unchecked, otherwise the count from getRecurringFrequncy.
                                    // That count is 0 for a label it does not list, in which case
                                    // the loop below adds no slots.
                                    int nooOfRecurring = 1;
                                    if (repetition_toggle.isChecked()) {

                                        nooOfRecurring = getRecurringFrequncy(repetition_toggle.getText().toString());
                                    }
                                    // The calendar starts from now. Making today's weekday the
                                    // first day of the week means setting DAY_OF_WEEK picks a date
                                    // within the seven days from today onward. For example, on a
                                    // Wednesday, MON becomes the coming Monday, five days ahead.
                                    Calendar calendarPaticular = Calendar.getInstance();
                                    calendarPaticular.setFirstDayOfWeek(calendarPaticular.get(Calendar.DAY_OF_WEEK));
                                    // Builds weeks × days × times slots, grouped by week, then
                                    // day, then time. For example, 2 weeks with Monday and
                                    // Thursday and three times gives 2 × 2 × 3 = 12 slots.
                                    for (int k = 0; k < nooOfRecurring; k++) {
                                        for (int i = 0; i < slots_dates_list.size(); i++) {
                                            for (int j = 0; j < slots_times_list.size(); j++) {
                                                // A day label matching none of the seven names
                                                // leaves the calendar on whatever day it was last
                                                // set to.
                                                if (slots_dates_list.get(i).equalsIgnoreCase("MON")) {
                                                    calendarPaticular.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                                                } else if (slots_dates_list.get(i).equalsIgnoreCase("TUE")) {
                                                    calendarPaticular.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
                                                } else if (slots_dates_list.get(i).equalsIgnoreCase("WED")) {
                                                    calendarPaticular.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
                                                } else if (slots_dates_list.get(i).equalsIgnoreCase("THU")) {
                                                    calendarPaticular.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
                                                } else if (slots_dates_list.get(i).equalsIgnoreCase("FRI")) {
                                                    calendarPaticular.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
                                                } else if (slots_dates_list.get(i).equalsIgnoreCase("SAT")) {
                                                    calendarPaticular.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                                                } else if (slots_dates_list.get(i).equalsIgnoreCase("SUN")) {
                                                    calendarPaticular.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                                                }
                                                // Parses slot text such as "02:00 PM" to read its
                                                // hour. If parsing fails, the exception is printed
                                                // and calendarForDateFrom keeps the current time, so
                                                // the current hour is used.
                                                SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
                                                Date parsedTime = null;
                                                Calendar calendarForDateFrom = Calendar.getInstance();
                                                try {
                                                    parsedTime = timeFormat.parse(slots_times_list.get(j));
                                                    calendarForDateFrom.setTime(parsedTime);
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }
                                                // HOUR_OF_DAY is the 24-hour value, so "02:00 PM"
                                                // gives 14. Only the hour is copied, and the slot
                                                // keeps its exact text in Time.
                                                int hours = calendarForDateFrom.get(Calendar.HOUR_OF_DAY);
                                                calendarPaticular.set(Calendar.HOUR_OF_DAY, hours);
                                                SimpleDateFormat destFormat = new SimpleDateFormat("yyyy-MM-dd");
                                                // Day holds only the date, formatted as yyyy-MM-dd.
                                                // The time of day travels separately in Time.
                                                String day = destFormat.format(calendarPaticular.getTime());
                                                PillReminderSlot slot = new PillReminderSlot();
                                                slot.Day = day;
                                                slot.Time = slots_times_list.get(j);
                                                pillReminderEntitiy.PillReminderSlots.add(slot);
                                            }
                                        }
                                        // Adding one WEEK_OF_MONTH moves the calendar seven days
                                        // on. The next round then sets each weekday within the
                                        // following week.
                                        calendarPaticular.add(Calendar.WEEK_OF_MONTH, 1);
                                    }

                                    // A blank id means a new reminder. Otherwise the id is copied
                                    // into the request so the server updates that reminder.
                                    if (StringUtils.isBlank(PillreminderId))
                                        AddPillReminderToServer(pillReminderEntitiy, false);
                                    else {
                                        pillReminderEntitiy.Id = PillreminderId;
                                        AddPillReminderToServer(pillReminderEntitiy, true);
                                    }

                                } else Toast.makeText(AddPillReminderActivity.this,
                                        "Select reminder dates", Toast.LENGTH_SHORT).show();
                            } else Toast.makeText(AddPillReminderActivity.this,
                                    "Select time slots", Toast.LENGTH_SHORT).show();
                        } else Toast.makeText(AddPillReminderActivity.this,
                                "Enter Medicine name", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AddPillReminderActivity.this,
                                "Check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Subtracting 1 gives the 0-to-6
            // case that SwapDayLayouts expects; Wednesday, for example, goes from 4 to 3.
            Calendar today = Calendar.getInstance();
            int dayofweek = today.get(Calendar.DAY_OF_WEEK);
            dayofweek = dayofweek - 1;
            SwapDayLayouts(dayofweek);
            // Tapping the picture opens the choice between camera and gallery.
            medicine_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowOptions();
                }
            });
            // The adapter must be in place before the edit branch below calls setSelection on the
            // spinner.
            setPillTypeSpinner();
            // Positions follow setPillTypeSpinner: 0 Tablet → "Tab", 1 Syrup → "Syp", 2 Injection
            // → "Inj". The shape row is shown only for tablets. The spinner reports its initial
            // selection once laid out, so PillType starts as "Tab", or as the stored type when
            // editing.
            medicine_type_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (position == 1 || position == 2) {
                        shapes_layout.setVisibility(View.GONE);
                    } else {
                        shapes_layout.setVisibility(View.VISIBLE);
                    }
                    if (position == 0) {
                        PillType = "Tab";
                    } else if (position == 1) {
                        PillType = "Syp";
                    } else {
                        PillType = "Inj";
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Switches to the 24-hour list, with one slot per hour from 01:00 AM to 12:00 AM. When
            // editing, the stored slot times are collected and given to the new adapter as
            // preselected times.
            modular_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        ArrayList<String> selected_time = new ArrayList<>();
                        if (!StringUtils.isBlank(PillreminderId)) {
                            ArrayList<String> selected_days = new ArrayList<>();
                            ArrayList<PillReminderSlot> storedSlots = dbHandler.getPillReminderSlotsByParentId(PillreminderId);
                            for (int i = 0; i < storedSlots.size(); i++) {
                                PillReminderSlot slot = storedSlots.get(i);
                                selected_time.add(slot.Time);
                                String originalFormat = AppConstant.DATE_FORMAT_Y_M_D_T_H_M_S;
                                SimpleDateFormat formatter = new SimpleDateFormat(originalFormat);
                                // Stored Day text is parsed with
                                // AppConstant.DATE_FORMAT_Y_M_D_T_H_M_S and reformatted with "E",
                                // the short weekday name in the default locale. A parse failure
                                // jumps to the catch, so the view does not switch.
                                Date date = formatter.parse(slot.Day);
                                DateFormat formate = new SimpleDateFormat("E");
                                String finalDate = formate.format(date);
                                selected_days.add(finalDate);
                            }
                        }
                        // The shared time list is emptied before the new adapter is set, so no
                        // time from the other list stays selected for saving.
                        isModularView = true;
                        slots_times_list.clear();
                        switch_view_recycle.removeAllViews();
                        List<String> timings = new ArrayList<>();
                        timings.add("01:00 AM");
                        timings.add("02:00 AM");
                        timings.add("03:00 AM");
                        timings.add("04:00 AM");
                        timings.add("05:00 AM");
                        timings.add("06:00 AM");
                        timings.add("07:00 AM");
                        timings.add("08:00 AM");
                        timings.add("09:00 AM");
                        timings.add("10:00 AM");
                        timings.add("11:00 AM");
                        timings.add("12:00 PM");
                        timings.add("01:00 PM");
                        timings.add("02:00 PM");
                        timings.add("03:00 PM");
                        timings.add("04:00 PM");
                        timings.add("05:00 PM");
                        timings.add("06:00 PM");
                        timings.add("07:00 PM");
                        timings.add("08:00 PM");
                        timings.add("09:00 PM");
                        timings.add("10:00 PM");
                        timings.add("11:00 PM");
                        timings.add("12:00 AM");
                        // The fourth argument is false for this 24-hour list and true for the
                        // eight-slot one. The icons passed are the field filled in onCreate.
                        SwitchViewRecyclerAdapter timingsAdapter = new SwitchViewRecyclerAdapter(AddPillReminderActivity.this, icons, timings, false, selected_time);
                        switch_view_recycle.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
                        switch_view_recycle.setAdapter(timingsAdapter);
                        recyclerIndicator.attachToRecyclerView(switch_view_recycle);
                        recyclerIndicator.setVisibleDotCount(5);
                        // Only the button for the other view stays visible.
                        modular_view.setVisibility(View.GONE);
                        timeline_view.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Switches back to the eight-slot list, two hours apart from 08:00 AM to 10:00 PM. It
            // uses the same edit-mode preselection and clears the shared time list in the same
            // way.
            timeline_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        ArrayList<String> selected_time = new ArrayList<>();
                        if (!StringUtils.isBlank(PillreminderId)) {
                            ArrayList<String> selected_days = new ArrayList<>();
                            ArrayList<PillReminderSlot> storedSlots = dbHandler.getPillReminderSlotsByParentId(PillreminderId);
                            for (int i = 0; i < storedSlots.size(); i++) {
                                PillReminderSlot slot = storedSlots.get(i);
                                selected_time.add(slot.Time);
                                String originalFormat = AppConstant.DATE_FORMAT_Y_M_D_T_H_M_S;
                                SimpleDateFormat formatter = new SimpleDateFormat(originalFormat);
                                Date date = formatter.parse(slot.Day);
                                DateFormat formate = new SimpleDateFormat("E");
                                String finalDate = formate.format(date);
                                selected_days.add(finalDate);
                            }
                        }
                        isModularView = false;
                        slots_times_list.clear();
                        switch_view_recycle.removeAllViews();
                        List<String> timings = new ArrayList<>();
                        timings.add("08:00 AM");
                        timings.add("10:00 AM");
                        timings.add("12:00 PM");
                        timings.add("02:00 PM");
                        timings.add("04:00 PM");
                        timings.add("06:00 PM");
                        timings.add("08:00 PM");
                        timings.add("10:00 PM");
                        SwitchViewRecyclerAdapter timingsAdapter = new SwitchViewRecyclerAdapter(AddPillReminderActivity.this, icons, timings, true, selected_time);
                        switch_view_recycle.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
                        switch_view_recycle.setAdapter(timingsAdapter);
                        recyclerIndicator.attachToRecyclerView(switch_view_recycle);
                        // Three dots suit the eight-slot list, against five for the 24-hour list.
                        recyclerIndicator.setVisibleDotCount(3);
                        modular_view.setVisibility(View.VISIBLE);
                        timeline_view.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Edit mode starts here. Everything below reads the stored reminder and its slots from
            // the local database.
            PillreminderId = getIntent().getStringExtra("PillreminderId");
            if (!StringUtils.isBlank(PillreminderId)) {
                // The stored reminder row for this id. Its slots are read from the same database
                // by parent id.
                PillReminderEntitiy pillReminderEntitiy = dbHandler.getNextPillMedicineName(PillreminderId);
                ArrayList<PillReminderSlot> allSlots = dbHandler.getPillReminderSlotsByParentId(PillreminderId);
                medicine_name_edittext.setText(pillReminderEntitiy.PillName);

                //Set timings count
                if (pillReminderEntitiy.DoseTimes.equalsIgnoreCase("1")) {
                    time1.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                    time2.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.counter_text_color)));
                    time3.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.counter_text_color)));
                    time4.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.counter_text_color)));
                    // Example: DoseTimes "3" tints time1 to time3 with colorPrimary and time4
                    // grey, and sets timeCount to 3. A value outside "1" to "4" leaves the
                    // defaults.
                    timeCount = 1;
                    times_count.setText("" + timeCount);
                } else if (pillReminderEntitiy.DoseTimes.equalsIgnoreCase("2")) {
                    time1.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                    time2.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                    time3.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.counter_text_color)));
                    time4.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.counter_text_color)));
                    timeCount = 2;
                    times_count.setText("" + timeCount);
                } else if (pillReminderEntitiy.DoseTimes.equalsIgnoreCase("3")) {
                    time1.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                    time2.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                    time3.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                    time4.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.counter_text_color)));
                    timeCount = 3;
                    times_count.setText("" + timeCount);
                } else if (pillReminderEntitiy.DoseTimes.equalsIgnoreCase("4")) {
                    time1.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                    time2.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                    time3.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                    time4.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                    timeCount = 4;
                    times_count.setText("" + timeCount);
                }

                //Set Dosage count
                if (pillReminderEntitiy.Dosage.equalsIgnoreCase("1/4")) {
                    dose1.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                    dose2.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.counter_text_color)));
                    dose3.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.counter_text_color)));
                    dose4.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.counter_text_color)));
                    // Dosage is matched against the four fractions that save produces, so "1/2"
                    // restores doseCount 2. Any other value leaves the defaults.
                    doseCount = 1;
                    dose_count.setText("" + doseCount);
                } else if (pillReminderEntitiy.Dosage.equalsIgnoreCase("1/2")) {
                    dose1.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                    dose2.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                    dose3.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.counter_text_color)));
                    dose4.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.counter_text_color)));
                    doseCount = 2;
                    dose_count.setText("" + doseCount);
                } else if (pillReminderEntitiy.Dosage.equalsIgnoreCase("3/4")) {
                    dose1.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                    dose2.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                    dose3.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                    dose4.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.counter_text_color)));
                    doseCount = 3;
                    dose_count.setText("" + doseCount);
                } else if (pillReminderEntitiy.Dosage.equalsIgnoreCase("1")) {
                    dose1.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                    dose2.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                    dose3.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                    dose4.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                    doseCount = 4;
                    dose_count.setText("" + doseCount);
                }
                // The toggles counted as selected follow the restored counts.
                times2click = timeCount > 1;
                times3click = timeCount > 2;
                times4click = timeCount > 3;
                dose2click = doseCount > 1;
                dose3click = doseCount > 2;
                dose4click = doseCount > 3;
                // The spinner reports this selection once laid out, which restores PillType.
                medicine_type_spinner.setSelection("Syp".equalsIgnoreCase(pillReminderEntitiy.PillType) ? 1
                        : "Inj".equalsIgnoreCase(pillReminderEntitiy.PillType) ? 2 : 0);
                // The shape codes are the ones setTabletShape writes, and setTabletShape also sets
                // ShapeType, so the explicit assignment agrees with it. An unknown code highlights
                // no shape and leaves ShapeType unset.
                if (pillReminderEntitiy.ShapeType.equalsIgnoreCase("Pent")) {
                    ShapeType = "Pent";
                    setTabletShape(false, false, false, false, true);
                } else if (pillReminderEntitiy.ShapeType.equalsIgnoreCase("Oval")) {
                    ShapeType = "Oval";
                    setTabletShape(false, false, false, true, false);
                } else if (pillReminderEntitiy.ShapeType.equalsIgnoreCase("Squr")) {
                    ShapeType = "Squr";
                    setTabletShape(false, false, true, false, false);
                } else if (pillReminderEntitiy.ShapeType.equalsIgnoreCase("Circ")) {
                    ShapeType = "Circ";
                    setTabletShape(false, true, false, false, false);
                } else if (pillReminderEntitiy.ShapeType.equalsIgnoreCase("Rect")) {
                    ShapeType = "Rect";
                    setTabletShape(true, false, false, false, false);
                }
                // Picasso shows the add-image icon if loading fails.
                if (!StringUtils.isBlank(pillReminderEntitiy.Image))
                    Picasso.with(getApplicationContext()).load(pillReminderEntitiy.Image).error(R.drawable.ic_add_image).into(medicine_image);
                // Every stored slot adds its time and its weekday name, so names repeat once per
                // time and per week. The day-checking loop below drops the repeats with its
                // contains checks.
                ArrayList<String> selected_time = new ArrayList<>();
                ArrayList<String> selected_days = new ArrayList<>();
                for (int i = 0; i < allSlots.size(); i++) {
                    PillReminderSlot slot = allSlots.get(i);
                    selected_time.add(slot.Time);
                    String originalFormat = AppConstant.DATE_FORMAT_Y_M_D_T_H_M_S;
                    SimpleDateFormat formatter = new SimpleDateFormat(originalFormat);
                    // A stored Day that does not parse throws out to the outer catch, which ends
                    // the restore with the remaining controls unfilled.
                    Date date = formatter.parse(slot.Day);
                    DateFormat formate = new SimpleDateFormat("E");
                    String finalDate = formate.format(date);
                    selected_days.add(finalDate);
                }

                if (pillReminderEntitiy.IsRecurring) {
                    // Checking the box fires the listener above, which sets isRecurring; the
                    // screen is not shown yet, so no popup opens. The stored label is written
                    // afterwards.
                    repetition_toggle.setChecked(true);
                    repetition_toggle.setText("" + pillReminderEntitiy.RecurringValue);

                }

                // Checking cb_alldays runs its handler, which already checks every day and fills
                // the list. The lines after it repeat that work on the full list and add nothing
                // new.
                if (pillReminderEntitiy.IsSelectAll) {

                    cb_alldays.setChecked(true);
                    isSelectAll = true;
                    slots_dates_list.clear();
                    txt_monday.setChecked(true);
                    txt_tuesday.setChecked(true);
                    txt_wednesday.setChecked(true);
                    txt_thrusday.setChecked(true);
                    txt_friday.setChecked(true);
                    txt_saturday.setChecked(true);
                    txt_sunday.setChecked(true);
                    if (!slots_dates_list.contains(txt_sunday.getText().toString()))
                        slots_dates_list.add(txt_sunday.getText().toString());

                    if (!slots_dates_list.contains(txt_monday.getText().toString()))
                        slots_dates_list.add(txt_monday.getText().toString());

                    if (!slots_dates_list.contains(txt_tuesday.getText().toString()))
                        slots_dates_list.add(txt_tuesday.getText().toString());

                    if (!slots_dates_list.contains(txt_wednesday.getText().toString()))
                        slots_dates_list.add(txt_wednesday.getText().toString());

                    if (!slots_dates_list.contains(txt_thrusday.getText().toString()))
                        slots_dates_list.add(txt_thrusday.getText().toString());

                    if (!slots_dates_list.contains(txt_friday.getText().toString()))
                        slots_dates_list.add(txt_friday.getText().toString());

                    if (!slots_dates_list.contains(txt_saturday.getText().toString()))
                        slots_dates_list.add(txt_saturday.getText().toString());

                } else {
                    // Each stored weekday name is compared, ignoring case, with the checkbox
                    // labels. Checking a box fires its handler, which adds the label and colours
                    // the date. The explicit add covers a box that was already checked, whose
                    // handler does not fire.
                    for (int i = 0; i < selected_days.size(); i++) {
                        String day = selected_days.get(i);
                        if (day.equalsIgnoreCase(txt_sunday.getText().toString())) {
                            txt_sunday.setChecked(true);
                            if (!slots_dates_list.contains(txt_sunday.getText().toString()))
                                slots_dates_list.add(txt_sunday.getText().toString());
                        } else if (day.equalsIgnoreCase(txt_monday.getText().toString())) {
                            txt_monday.setChecked(true);
                            if (!slots_dates_list.contains(txt_monday.getText().toString()))
                                slots_dates_list.add(txt_monday.getText().toString());
                        } else if (day.equalsIgnoreCase(txt_tuesday.getText().toString())) {
                            txt_tuesday.setChecked(true);
                            if (!slots_dates_list.contains(txt_tuesday.getText().toString()))
                                slots_dates_list.add(txt_tuesday.getText().toString());
                        } else if (day.equalsIgnoreCase(txt_wednesday.getText().toString())) {
                            txt_wednesday.setChecked(true);
                            if (!slots_dates_list.contains(txt_wednesday.getText().toString()))
                                slots_dates_list.add(txt_wednesday.getText().toString());
                        } else if (day.equalsIgnoreCase(txt_thrusday.getText().toString())) {
                            txt_thrusday.setChecked(true);
                            if (!slots_dates_list.contains(txt_thrusday.getText().toString()))
                                slots_dates_list.add(txt_thrusday.getText().toString());
                        } else if (day.equalsIgnoreCase(txt_saturday.getText().toString())) {
                            txt_saturday.setChecked(true);
                            if (!slots_dates_list.contains(txt_saturday.getText().toString()))
                                slots_dates_list.add(txt_saturday.getText().toString());
                        } else if (day.equalsIgnoreCase(txt_friday.getText().toString())) {
                            txt_friday.setChecked(true);
                            if (!slots_dates_list.contains(txt_friday.getText().toString()))
                                slots_dates_list.add(txt_friday.getText().toString());
                        }
                    }
                }

                // Stored in modular mode: rebuilds the 24-hour list with the stored slot times
                // preselected, the same way the modular button does.
                if (pillReminderEntitiy.IsModulerView) {
                    isModularView = true;
                    slots_times_list.clear();
                    switch_view_recycle.removeAllViews();
                    List<String> timings = new ArrayList<>();
                    timings.add("01:00 AM");
                    timings.add("02:00 AM");
                    timings.add("03:00 AM");
                    timings.add("04:00 AM");
                    timings.add("05:00 AM");
                    timings.add("06:00 AM");
                    timings.add("07:00 AM");
                    timings.add("08:00 AM");
                    timings.add("09:00 AM");
                    timings.add("10:00 AM");
                    timings.add("11:00 AM");
                    timings.add("12:00 PM");
                    timings.add("01:00 PM");
                    timings.add("02:00 PM");
                    timings.add("03:00 PM");
                    timings.add("04:00 PM");
                    timings.add("05:00 PM");
                    timings.add("06:00 PM");
                    timings.add("07:00 PM");
                    timings.add("08:00 PM");
                    timings.add("09:00 PM");
                    timings.add("10:00 PM");
                    timings.add("11:00 PM");
                    timings.add("12:00 AM");
                    SwitchViewRecyclerAdapter timingsAdapter = new SwitchViewRecyclerAdapter(this, icons, timings, false, selected_time);
                    switch_view_recycle.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
                    switch_view_recycle.setAdapter(timingsAdapter);
                    recyclerIndicator.attachToRecyclerView(switch_view_recycle);
                    recyclerIndicator.setVisibleDotCount(5);
                    modular_view.setVisibility(View.GONE);
                    timeline_view.setVisibility(View.VISIBLE);
                } else {
                    // Stored in timeline mode: fills the timings and icons fields, eight each and
                    // paired by index, and preselects the stored times.
                    isModularView = false;
                    timings.add("08:00 AM");
                    timings.add("10:00 AM");
                    timings.add("12:00 PM");
                    timings.add("02:00 PM");
                    timings.add("04:00 PM");
                    timings.add("06:00 PM");
                    timings.add("08:00 PM");
                    timings.add("10:00 PM");

                    icons.add(R.drawable.breakfast);
                    icons.add(R.drawable.tea);
                    icons.add(R.drawable.breakfast);
                    icons.add(R.drawable.afternoon);
                    icons.add(R.drawable.snacks);
                    icons.add(R.drawable.evening);
                    icons.add(R.drawable.breakfast);
                    icons.add(R.drawable.night);
                    switchViewRecyclerAdapter = new SwitchViewRecyclerAdapter(this, icons, timings, true, selected_time);
                    switch_view_recycle.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                    switch_view_recycle.setAdapter(switchViewRecyclerAdapter);
                    recyclerIndicator.attachToRecyclerView(switch_view_recycle);
                    recyclerIndicator.setVisibleDotCount(3);
                }
                // The stored colour is kept unless another one is tapped, and the adapter shows it
                // as the selected one.
                colorCode = pillReminderEntitiy.ColorCode;
                setColorListWithSelectedColor(pillReminderEntitiy.ColorCode);

            } else {
                // New reminder: shows the eight-slot list with nothing preselected, selects the
                // rectangle shape, and shows the colour list with no swatch marked. colorCode
                // keeps its field default.
                timings.add("08:00 AM");
                timings.add("10:00 AM");
                timings.add("12:00 PM");
                timings.add("02:00 PM");
                timings.add("04:00 PM");
                timings.add("06:00 PM");
                timings.add("08:00 PM");
                timings.add("10:00 PM");

                icons.add(R.drawable.breakfast);
                icons.add(R.drawable.tea);
                icons.add(R.drawable.breakfast);
                icons.add(R.drawable.afternoon);
                icons.add(R.drawable.snacks);
                icons.add(R.drawable.evening);
                icons.add(R.drawable.breakfast);
                icons.add(R.drawable.night);
                switchViewRecyclerAdapter = new SwitchViewRecyclerAdapter(this, icons, timings, true, null);
                switch_view_recycle.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                switch_view_recycle.setAdapter(switchViewRecyclerAdapter);
                recyclerIndicator.attachToRecyclerView(switch_view_recycle);
                recyclerIndicator.setVisibleDotCount(3);
                setTabletShape(true, false, false, false, false);
                setColorList();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The order of these three entries fixes the positions that the spinner listener and the
     * edit-mode setSelection rely on.
     */
    private void setPillTypeSpinner() {
        List<String> categories = new ArrayList<String>();
        categories.add("Tablet");
        categories.add("Syrup");
        categories.add("Injection");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        medicine_type_spinner.setAdapter(dataAdapter);
    }

    //Repetition Popup
    protected void repetition_popupWindow() {
        // Inflates the recurrence popup full screen and shows it centred. Each option writes its
        // own label into tv_Settime_Repetition (underlined) and into the checkbox text (plain),
        // then closes the popup. getRecurringFrequncy matches that text exactly, so the option
        // labels decide how many weeks of slots are saved.
        LayoutInflater inflater = (LayoutInflater) getBaseContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View repetition_Layout = inflater.inflate(
                R.layout.meeting_repetition_popup, null);
        repetition_popupWindow = new PopupWindow(repetition_Layout,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        // A background is set so that setOutsideTouchable lets touches outside the content close
        // the popup.
        Drawable background = new BitmapDrawable();
        repetition_popupWindow.setBackgroundDrawable(background);
        repetition_popupWindow.setTouchable(true);
        // Focusable so the popup receives key events such as back while it is open.
        repetition_popupWindow.setFocusable(true);
        repetition_popupWindow.setOutsideTouchable(true);
        // Showing the popup before the lookups below still works: the views exist once inflated,
        // and each click handler takes effect as soon as it is attached.
        repetition_popupWindow.showAtLocation(repetition_Layout, Gravity.CENTER, 0, 0);

        repeatEveryday_Layout = repetition_Layout.findViewById(R.id.repeatEveryday_Layout);
        repeatEveryweek_Layout = repetition_Layout.findViewById(R.id.repeatEveryweek_Layout);
        repeatEverymonth_Layout = repetition_Layout.findViewById(R.id.repeatEverymonth_Layout);
        repeatEveryYear_Layout = repetition_Layout.findViewById(R.id.repeatEveryYear_Layout);
        oneyear_Layout = repetition_Layout.findViewById(R.id.repeat1year_Layout);
        sixmonths_layout = repetition_Layout.findViewById(R.id.repeat6months_Layout);

        tv_Everyday = repetition_Layout.findViewById(R.id.tv_Everyday);
        tv_Everyweek = repetition_Layout.findViewById(R.id.tv_Everyweek);
        tv_Everymonth = repetition_Layout.findViewById(R.id.tv_Everymonth);
        tv_EveryYear = repetition_Layout.findViewById(R.id.tv_EveryYear);
        tv_sixmonth = repetition_Layout.findViewById(R.id.tv_6months);
        tv_oneyear = repetition_Layout.findViewById(R.id.tv_1year);

        // All six option handlers follow the same steps, each with its own label.
        repeatEveryday_Layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String everyDay = tv_Everyday.getText().toString();
                SpannableString content = new SpannableString(everyDay);
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                tv_Settime_Repetition.setText(content);
                repetition_toggle.setText(everyDay);
                repetition_popupWindow.dismiss();
            }
        });
        repeatEveryweek_Layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String everyWeek = tv_Everyweek.getText().toString();
                SpannableString content = new SpannableString(everyWeek);
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                tv_Settime_Repetition.setText(content);
                repetition_toggle.setText(everyWeek);
                repetition_popupWindow.dismiss();
            }
        });
        repeatEverymonth_Layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String everyMonth = tv_Everymonth.getText().toString();
                SpannableString content = new SpannableString(everyMonth);
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                tv_Settime_Repetition.setText(content);
                repetition_toggle.setText(everyMonth);
                repetition_popupWindow.dismiss();
            }
        });
        repeatEveryYear_Layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String everyYear = tv_EveryYear.getText().toString();
                SpannableString content = new SpannableString(everyYear);
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                tv_Settime_Repetition.setText(content);
                repetition_toggle.setText(everyYear);
                repetition_popupWindow.dismiss();
            }
        });

        sixmonths_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String everysixmonth = tv_sixmonth.getText().toString();
                SpannableString content = new SpannableString(everysixmonth);
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                tv_Settime_Repetition.setText(content);
                repetition_toggle.setText(everysixmonth);
                repetition_popupWindow.dismiss();
            }
        });

        oneyear_Layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String oneYear = tv_oneyear.getText().toString();
                SpannableString content = new SpannableString(oneYear);
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                tv_Settime_Repetition.setText(content);
                repetition_toggle.setText(oneYear);
                repetition_popupWindow.dismiss();
            }
        });

        // An outside touch is consumed by dismissing the popup. Every other touch returns false
        // and reaches the popup's views.
        repetition_popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    repetition_popupWindow.dismiss();
                    return true;
                }
                return false;
            }

        });
    }

    /**
     * Shows a dialog with camera and gallery choices, then runs a permission check. If every
     * permission comes back granted, the callback shows the same dialog again.
     */
    protected void ShowOptions() {
        final Dialog uploadPrescriptionDialog = new Dialog(this);
        uploadPrescriptionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        uploadPrescriptionDialog.setContentView(R.layout.profile_open_camera_option);
        LinearLayout cameraLayout = uploadPrescriptionDialog.findViewById(R.id.cameraLayout);
        LinearLayout galleryLayout = uploadPrescriptionDialog.findViewById(R.id.galleryLayout);
        RobotoTextView uploadPrescriptionText = uploadPrescriptionDialog.findViewById(R.id.tv_uploadPrescription);
        RobotoTextView cameraText = uploadPrescriptionDialog.findViewById(R.id.tv_camera);
        ImageView dialogInfoImage = uploadPrescriptionDialog.findViewById(R.id.dialog_universal_info_image);
        RelativeLayout cameraImage = uploadPrescriptionDialog.findViewById(R.id.camera_image);
        RelativeLayout cameraImage2 = uploadPrescriptionDialog.findViewById(R.id.camera_image2);

        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                String state = Environment.getExternalStorageState();

                // Both sources need mounted external storage. Otherwise a toast asks the user to
                // fix storage, and the dialog closes.
                if (state.equals(Environment.MEDIA_MOUNTED)) {
                    Intent intentCamera = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    // Runs only when some app can take the picture. Otherwise the dialog simply
                    // closes.
                    if (intentCamera.resolveActivity(getPackageManager()) != null) {
                        try {
                            // The new Uri is also committed to shared preferences synchronously,
                            // before the camera starts.
                            currentImageUri = createImageFile();
                            SharedPreferences.Editor editor = getSharedPreferences(HomeScreen.MyPREFERENCES, Context.MODE_PRIVATE).edit();
                            editor.putString("currentImageUri", String.valueOf(currentImageUri));
                            editor.commit();

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // When no file Uri is in hand, no camera starts and the dialog closes.
                        if (currentImageUri != null) {
                            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, currentImageUri);
                            startActivityForResult(intentCamera, SELECT_FILE_CAMERA);
                        }
                    }
                } else {
                    Toast.makeText(AddPillReminderActivity.this, "Please turn off USB storage or insert your SD card and try again", Toast.LENGTH_SHORT).show();
                }
                uploadPrescriptionDialog.dismiss();
            }
        });

        galleryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String state = Environment.getExternalStorageState();
                if (state.equals(Environment.MEDIA_MOUNTED)) {
                    try {
                        // Picks any image type through a chooser, and the pick returns with
                        // request code 2.
                        final Intent pickIntent = new Intent(Intent.ACTION_PICK);
                        pickIntent.setType("image/*");
                        startActivityForResult(Intent.createChooser(pickIntent, "Select picture to upload "), SELECT_FILE_GALLERY);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(AddPillReminderActivity.this, "Please turn off USB storage or insert your SD card and try again", Toast.LENGTH_SHORT).show();
                }
                uploadPrescriptionDialog.dismiss();
            }
        });
        uploadPrescriptionDialog.show();
        // The permission result arrives through this override. A partial grant leaves the dialog
        // as it is.
        pickMediaActivity = new PickMediaActivity() {
            @Override
            public void allPermissionsGranted(Activity activity, boolean isAllGranted) {
                if (isAllGranted) uploadPrescriptionDialog.show();
            }
        };
        pickMediaActivity.checkPermission(this, AppConstant.PERMISSIONS_GALLERY_CAMERA, getString(R.string.galleryNeverAskAgain));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_FILE_GALLERY) {
                try {
                    selectedImageUri = data.getData();
                    imagePath = getRealPathFromURI(selectedImageUri);
                    if (imagePath == null || imagePath.equalsIgnoreCase("")) {
                        String imageTemp = selectedImageUri.toString();
                        imagePath = imageTemp.substring(7, imageTemp.length());
                    }
                    performCrop(selectedImageUri);
                } catch (Exception ex) {
                    // Any failure here, such as missing data, only shows a toast.
                    Toast.makeText(this, "Internal error", Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == SELECT_FILE_CAMERA) {
                try {
                    // The camera has written to the file from createImageFile. Its stored path is
                    // preferred, with the Uri's path as the fallback.
                    if (mCurrentPhotoPath == null) {
                        imagePath = currentImageUri.getPath();
                    } else {
                        imagePath = mCurrentPhotoPath;
                    }
                    performCrop(currentImageUri);
                } catch (Exception ex) {
                    Toast.makeText(this, "Internal error", Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                // The cropped file's path replaces imagePath and is uploaded. An exception during
                // the upload is only printed.
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    imagePath = result.getUri().getPath();
                    try {
                        UpLoadProfilePicture(imagePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Exception error = result.getError();
                }
            } else if (requestCode == 10) {
                // The search result gives a name and an image URL. The URL becomes finalUrl even
                // when blank, replacing any uploaded picture's URL, and it is shown only when not
                // blank.
                String medicineName = data.getStringExtra("MedicineName");
                String MedicineImage = data.getStringExtra("MedicineImage");
                medicine_name_edittext.setText("" + medicineName);
                if (!StringUtils.isBlank(MedicineImage))
                    Picasso.with(getApplicationContext()).load(MedicineImage).into(medicine_image);
                finalUrl=MedicineImage;
            }

        }
    }

    /**
     * Opens the cropper fixed at a 1:1 ratio. Its result returns through onActivityResult with
     * CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void performCrop(Uri source) {
        try {
            CropImage.activity(source)
                    .setAspectRatio(1, 1).start(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the DATA column of the first row, or the Uri's own path when the resolver returns no
     * cursor. An empty cursor or a missing column gives "".
     */
    private String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String path = !cursor.moveToFirst() || index < 0 ? "" : cursor.getString(index);
            cursor.close();
            return path;
        }
    }

    /**
     * Creates an empty .jpg for the camera in the public Pictures folder, or in DCIM when Pictures
     * is missing. createTempFile adds digits between the timestamp prefix and the suffix, so two
     * files made within the same second still get different names.
     */
    private Uri createImageFile() throws IOException {
        File destination = null;
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss",
                Locale.ENGLISH).format(new Date());
        File picturesDir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (picturesDir.exists()) {
            destination = File.createTempFile(timeStamp, ".jpg", picturesDir);
        } else {
            File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            if (dcimDir.exists()) {
                destination = File.createTempFile(timeStamp, ".jpg", dcimDir);
            } else {
                destination = null;
            }
        }

        // If neither folder exists, destination is null here and this line throws a
        // NullPointerException, which the camera handler catches and prints.
        mCurrentPhotoPath = destination.getAbsolutePath();
        return Uri.fromFile(destination);

    }


    /**
     * Rebuilds the weekday row so it starts with today, and labels each day with its day of the
     * month. The dateTuesday to dateSunday values are just today plus one to six days, whatever
     * today's weekday is. For example, on a Wednesday, position 3 puts Wednesday first with
     * today's date, Thursday next with tomorrow's, and Tuesday last with the date six days ahead.
     */
    private void SwapDayLayouts(int position) {
        try {
            final Calendar calendar = Calendar.getInstance();
            // "d" gives the day without padding, so 5 is shown rather than 05.
            SimpleDateFormat sdf = new SimpleDateFormat("d", Locale.ENGLISH);
            String date = sdf.format(calendar.getTime());

            SimpleDateFormat ftCurrentDate = new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH);
            String formatDate = ftCurrentDate.format(calendar.getTime());

            SimpleDateFormat ftStartDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
            startDate = ftStartDate.format(calendar.getTime());

            // The month label is today's month even when the seven days run into the next month.
            tv_currentMonth.setText(formatDate);
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            String dateTuesday = sdf.format(calendar.getTime());
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            String dateWednesday = sdf.format(calendar.getTime());
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            String dateThursday = sdf.format(calendar.getTime());
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            String dateFriday = sdf.format(calendar.getTime());
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            String dateSaturday = sdf.format(calendar.getTime());
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            String dateSunday = sdf.format(calendar.getTime());

            // Each case removes all children and adds the seven blocks again in weekday order
            // starting from today. A position outside 0 to 6 leaves the row as the layout built
            // it, and any exception in this method is swallowed.
            switch (position) {
                case 0:
                    innerLayout_day.removeAllViews();
                    innerLayout_day.addView(sundayLayout);
                    tv_sunday_date.setText(date);
                    innerLayout_day.addView(mondayLayout);
                    tv_monday_date.setText(dateTuesday);
                    innerLayout_day.addView(tuesdayLayout);
                    tv_tuesday_date.setText(dateWednesday);
                    innerLayout_day.addView(wednesdayLayout);
                    tv_wednesday_date.setText(dateThursday);
                    innerLayout_day.addView(thursdayLayout);
                    tv_thursday_date.setText(dateFriday);
                    innerLayout_day.addView(fridayLayout);
                    tv_friday_date.setText(dateSaturday);
                    innerLayout_day.addView(saturdayLayout);
                    tv_saturday_date.setText(dateSunday);

                    break;

                case 1:
                    innerLayout_day.removeAllViews();
                    innerLayout_day.addView(mondayLayout);
                    tv_monday_date.setText(date);
                    innerLayout_day.addView(tuesdayLayout);
                    tv_tuesday_date.setText(dateTuesday);
                    innerLayout_day.addView(wednesdayLayout);
                    tv_wednesday_date.setText(dateWednesday);
                    innerLayout_day.addView(thursdayLayout);
                    tv_thursday_date.setText(dateThursday);
                    innerLayout_day.addView(fridayLayout);
                    tv_friday_date.setText(dateFriday);
                    innerLayout_day.addView(saturdayLayout);
                    tv_saturday_date.setText(dateSaturday);
                    innerLayout_day.addView(sundayLayout);
                    tv_sunday_date.setText(dateSunday);

                    break;
                case 2:
                    innerLayout_day.removeAllViews();
                    innerLayout_day.addView(tuesdayLayout);
                    tv_tuesday_date.setText(date);
                    innerLayout_day.addView(wednesdayLayout);
                    tv_wednesday_date.setText(dateTuesday);
                    innerLayout_day.addView(thursdayLayout);
                    tv_thursday_date.setText(dateWednesday);
                    innerLayout_day.addView(fridayLayout);
                    tv_friday_date.setText(dateThursday);
                    innerLayout_day.addView(saturdayLayout);
                    tv_saturday_date.setText(dateFriday);
                    innerLayout_day.addView(sundayLayout);
                    tv_sunday_date.setText(dateSaturday);
                    innerLayout_day.addView(mondayLayout);
                    tv_monday_date.setText(dateSunday);

                    break;
                case 3:
                    innerLayout_day.removeAllViews();
                    innerLayout_day.addView(wednesdayLayout);
                    tv_wednesday_date.setText(date);
                    innerLayout_day.addView(thursdayLayout);
                    tv_thursday_date.setText(dateTuesday);
                    innerLayout_day.addView(fridayLayout);
                    tv_friday_date.setText(dateWednesday);
                    innerLayout_day.addView(saturdayLayout);
                    tv_saturday_date.setText(dateThursday);
                    innerLayout_day.addView(sundayLayout);
                    tv_sunday_date.setText(dateFriday);
                    innerLayout_day.addView(mondayLayout);
                    tv_monday_date.setText(dateSaturday);
                    innerLayout_day.addView(tuesdayLayout);
                    tv_tuesday_date.setText(dateSunday);

                    break;
                case 4:
                    innerLayout_day.removeAllViews();
                    innerLayout_day.addView(thursdayLayout);
                    tv_thursday_date.setText(date);
                    innerLayout_day.addView(fridayLayout);
                    tv_friday_date.setText(dateTuesday);
                    innerLayout_day.addView(saturdayLayout);
                    tv_saturday_date.setText(dateWednesday);
                    innerLayout_day.addView(sundayLayout);
                    tv_sunday_date.setText(dateThursday);
                    innerLayout_day.addView(mondayLayout);
                    tv_monday_date.setText(dateFriday);
                    innerLayout_day.addView(tuesdayLayout);
                    tv_tuesday_date.setText(dateSaturday);
                    innerLayout_day.addView(wednesdayLayout);
                    tv_wednesday_date.setText(dateSunday);

                    break;
                case 5:
                    innerLayout_day.removeAllViews();
                    innerLayout_day.addView(fridayLayout);
                    tv_friday_date.setText(date);
                    innerLayout_day.addView(saturdayLayout);
                    tv_saturday_date.setText(dateTuesday);
                    innerLayout_day.addView(sundayLayout);
                    tv_sunday_date.setText(dateWednesday);
                    innerLayout_day.addView(mondayLayout);
                    tv_monday_date.setText(dateThursday);
                    innerLayout_day.addView(tuesdayLayout);
                    tv_tuesday_date.setText(dateFriday);
                    innerLayout_day.addView(wednesdayLayout);
                    tv_wednesday_date.setText(dateSaturday);
                    innerLayout_day.addView(thursdayLayout);
                    tv_thursday_date.setText(dateSunday);

                    break;
                case 6:
                    innerLayout_day.removeAllViews();
                    innerLayout_day.addView(saturdayLayout);
                    tv_saturday_date.setText(date);
                    innerLayout_day.addView(sundayLayout);
                    tv_sunday_date.setText(dateTuesday);
                    innerLayout_day.addView(mondayLayout);
                    tv_monday_date.setText(dateWednesday);
                    innerLayout_day.addView(tuesdayLayout);
                    tv_tuesday_date.setText(dateThursday);
                    innerLayout_day.addView(wednesdayLayout);
                    tv_wednesday_date.setText(dateFriday);
                    innerLayout_day.addView(thursdayLayout);
                    tv_thursday_date.setText(dateSaturday);
                    innerLayout_day.addView(fridayLayout);
                    tv_friday_date.setText(dateSunday);

                    break;
            }
        } catch (Exception e) {
        }
    }


    /**
     * The first true flag wins, checked in the order rect, circle, square, oval, pentagon, and all
     * false changes nothing. The chosen button gets colorPrimary and its tick, the others get
     * counter_text_color and no tick, and ShapeType gets the chosen code.
     */
    public void setTabletShape(boolean isRect, boolean isCircle, boolean isSquare, boolean isOval, boolean isPentagon) {
        if (isRect) {
            round_corner_shape.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
            circle_shape.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.counter_text_color)));
            square_shape.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.counter_text_color)));
            oval_shape.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.counter_text_color)));
            pentagon_shape.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.counter_text_color)));
            round_corner_shape_tick.setVisibility(View.VISIBLE);
            circle_shape_tick.setVisibility(View.GONE);
            square_shape_tick.setVisibility(View.GONE);
            oval_shape_tick.setVisibility(View.GONE);
            pentagon_shape_tick.setVisibility(View.GONE);
            ShapeType = "Rect";
        } else if (isCircle) {
            round_corner_shape.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.counter_text_color)));
            circle_shape.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
            square_shape.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.counter_text_color)));
            oval_shape.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.counter_text_color)));
            pentagon_shape.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.counter_text_color)));
            round_corner_shape_tick.setVisibility(View.GONE);
            circle_shape_tick.setVisibility(View.VISIBLE);
            square_shape_tick.setVisibility(View.GONE);
            oval_shape_tick.setVisibility(View.GONE);
            pentagon_shape_tick.setVisibility(View.GONE);
            ShapeType = "Circ";
        } else if (isSquare) {
            round_corner_shape.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.counter_text_color)));
            circle_shape.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.counter_text_color)));
            square_shape.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
            oval_shape.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.counter_text_color)));
            pentagon_shape.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.counter_text_color)));
            round_corner_shape_tick.setVisibility(View.GONE);
            circle_shape_tick.setVisibility(View.GONE);
            square_shape_tick.setVisibility(View.VISIBLE);
            oval_shape_tick.setVisibility(View.GONE);
            pentagon_shape_tick.setVisibility(View.GONE);
            ShapeType = "Squr";
        } else if (isOval) {
            round_corner_shape.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.counter_text_color)));
            circle_shape.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.counter_text_color)));
            square_shape.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.counter_text_color)));
            oval_shape.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
            pentagon_shape.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.counter_text_color)));
            round_corner_shape_tick.setVisibility(View.GONE);
            circle_shape_tick.setVisibility(View.GONE);
            square_shape_tick.setVisibility(View.GONE);
            oval_shape_tick.setVisibility(View.VISIBLE);
            pentagon_shape_tick.setVisibility(View.GONE);
            ShapeType = "Oval";
        } else if (isPentagon) {
            round_corner_shape.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.counter_text_color)));
            circle_shape.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.counter_text_color)));
            square_shape.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.counter_text_color)));
            oval_shape.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.counter_text_color)));
            pentagon_shape.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
            round_corner_shape_tick.setVisibility(View.GONE);
            circle_shape_tick.setVisibility(View.GONE);
            square_shape_tick.setVisibility(View.GONE);
            oval_shape_tick.setVisibility(View.GONE);
            pentagon_shape_tick.setVisibility(View.VISIBLE);
            ShapeType = "Pent";
        }
    }

    /**
     * Sets up the colour swatches with none marked. The list from Arrays.asList is fixed in size
     * and is shared by both colour methods.
     */
    private void setColorList() {
        if (listColorImage == null) {
            listColorImage = new ArrayList<>();
            listColorImage = Arrays.asList(getResources().getStringArray(R.array.colorlist));
        }
        list_color.setHasFixedSize(true);
        list_color.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        adapter = new ColorListAdapter(this, listColorImage, null);
        adapter.setonRecycleViewItemClickListnerFiles(this);
        list_color.setAdapter(adapter);
    }

    /**
     * Same setup, but with the given colour code passed to the adapter, which marks it as
     * selected.
     */
    private void setColorListWithSelectedColor(String colorCode) {
        if (listColorImage == null) {
            listColorImage = new ArrayList<>();
            listColorImage = Arrays.asList(getResources().getStringArray(R.array.colorlist));
        }
        list_color.setHasFixedSize(true);
        list_color.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        adapter = new ColorListAdapter(this, listColorImage, colorCode);
        adapter.setonRecycleViewItemClickListnerFiles(this);
        list_color.setAdapter(adapter);
    }

    @Override
    public void onItemClick(int position, String data, View view) {
        colorCode = data;
    }

    /**
     * Sends the reminder as a Gson-serialised JSON body to CreatePillReminder, or to
     * UpdatePillReminder when isEdit is true. A progress dialog that cannot be cancelled stays up
     * until a reply or an error arrives. On success the local data and alarms are replaced, the
     * details screen opens, and this one finishes.
     */
    private void AddPillReminderToServer(PillReminderEntitiy pillReminderEntitiy, boolean isEdit) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        if (isEdit)
            progressDialog.setMessage("Updating reminder, Please wait..");
        else
            progressDialog.setMessage("Adding reminder, Please wait..");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
        String requestJson = gson.toJson(pillReminderEntitiy);
        try {
            String endpoint;
            if (isEdit) endpoint = "UpdatePillReminder";
            else endpoint = "CreatePillReminder";
            // The request runs on an io thread, and results are observed on the main thread
            // because the handlers touch views and show toasts.
            Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API +
                    endpoint)
                    .addJSONObjectBody(new JSONObject(requestJson))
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
                        public void onNext(JSONObject object) {
                            if (object != null) {
                                try {
                                    PillReminderEntitiy res = gson.fromJson(object.toString(), PillReminderEntitiy.class);
                                    // "Success" is compared ignoring case, and any other status
                                    // shows a toast. The reply's Response.pillReminder list holds
                                    // the saved reminders with their slots.
                                    if (res.Status.equalsIgnoreCase("Success")) {
                                        if (isEdit) {
                                            // Cancel the alarms of the slots that are about to be replaced
                                            ArrayList<PillReminderSlot> future = dbHandler.getPillReminderFutureSlots(res.Response.pillReminder.get(0).Id);
                                            // The PendingIntent is rebuilt exactly as setAlarm
                                            // builds it, with the same receiver and the same
                                            // request code of slot id plus 10254. Extras do not
                                            // count when Android matches intents, so this finds
                                            // the scheduled one. For example, slot "42" uses code
                                            // 10296. A non-numeric id throws, and the catch lets
                                            // the loop go on to the next slot.
                                            for (int i = 0; i < future.size(); i++) {
                                                try {
                                                    PillReminderSlot futureSlot = future.get(i);
                                                    AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                                                    Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
                                                    intent.putExtra("slotId", futureSlot.Id);
                                                    intent.putExtra("From", "PillReminder");
                                                    PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), Integer.parseInt(futureSlot.Id) + 10254, intent, PendingIntent.FLAG_ONE_SHOT);
                                                    try {
                                                        pendingIntent.cancel();
                                                        alarmManager.cancel(pendingIntent);
                                                    } catch (Exception e1) {
                                                        e1.printStackTrace();
                                                    }
                                                } catch (Exception e1) {
                                                    e1.printStackTrace();
                                                }
                                            }
                                            // The alarms are cancelled first because their ids
                                            // come from these rows. Then the rows are deleted, and
                                            // the reply's reminder and slots are written.
                                            dbHandler.deletePillReminderFutureSlot(res.Response.pillReminder.get(0).Id);
                                            dbHandler.addUpdatePillRemindersToDb(res.Response.pillReminder);
                                            for (int i = 0; i < res.Response.pillReminder.size(); i++) {
                                                dbHandler.addUpdatePillReminderSlotsToDb(res.Response.pillReminder.get(i).PillReminderSlots, true);
                                                for (int j = 0; j < res.Response.pillReminder.get(i).PillReminderSlots.size(); j++) {
                                                    PillReminderSlot slot = res.Response.pillReminder.get(i).PillReminderSlots.get(j);
                                                    // Only slots still in the future get an alarm;
                                                    // setAlarm skips the rest.
                                                    setAlarm(slot);
                                                }
                                            }
                                        } else {
                                            // New reminder: writes the reply's reminders and slots
                                            // and schedules their alarms, with nothing cancelled
                                            // first.
                                            dbHandler.addUpdatePillRemindersToDb(res.Response.pillReminder);
                                            for (int i = 0; i < res.Response.pillReminder.size(); i++) {
                                                dbHandler.addUpdatePillReminderSlotsToDb(res.Response.pillReminder.get(i).PillReminderSlots, true);
                                                for (int j = 0; j < res.Response.pillReminder.get(i).PillReminderSlots.size(); j++) {
                                                    PillReminderSlot slot = res.Response.pillReminder.get(i).PillReminderSlots.get(j);
                                                    setAlarm(slot);
                                                }
                                            }
                                        }

                                        // Finishing closes this form, so going back from the
                                        // details screen does not return to it.
                                        Intent intent = new Intent(getApplicationContext(), PillReminderDetailsActivity.class);
                                        startActivity(intent);
                                        finish();

                                    } else {
                                        if (progressDialog != null)
                                            progressDialog.dismiss();
                                        Toast.makeText(AddPillReminderActivity.this,
                                                "Sorry something went wrong..", Toast.LENGTH_SHORT).show();
                                    }
                                    // Also reached on success, after finish, so the dialog is
                                    // dismissed on every path through this block.
                                    if (progressDialog != null)
                                        progressDialog.dismiss();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    if (progressDialog != null)
                                        progressDialog.dismiss();
                                    Toast.makeText(AddPillReminderActivity.this,
                                            "Sorry something went wrong..", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            try {
                                if (progressDialog != null)
                                    progressDialog.dismiss();
                                // A networking error with a non-zero code carries a body that is
                                // parsed as ErrorEntity, and its first message is shown. Code 0
                                // means no server reply, so the library's error detail is shown
                                // instead. Other throwables show their own message, and a parse
                                // failure here falls back to a generic toast.
                                if (e instanceof ANError) {
                                    ANError error = (ANError) e;
                                    if (error.getErrorCode() != 0) {
                                        ErrorEntity errorResponse = gson.fromJson(error.getErrorBody(),
                                                ErrorEntity.class);
                                        Toast.makeText(getApplicationContext(),
                                                errorResponse.errors.Message.get(0), Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(getApplicationContext(),
                                                error.getErrorDetail(), Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(),
                                            e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception ex) {
                                if (progressDialog != null)
                                    progressDialog.dismiss();
                                Toast.makeText(getApplicationContext(),
                                        "Something went wrong! please try again.", Toast.LENGTH_LONG).show();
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
     * Schedules one exact wake-up alarm for a slot, 15 minutes after its time, when that time is
     * still ahead. The broadcast goes to AlarmReceiver with the slot id and "PillReminder" as the
     * source. The request code is the slot id plus 10254, so slot "7" gives 10261; the update path
     * uses the same code to cancel the alarm.
     */
    public void setAlarm(PillReminderSlot slot) {
        try {
            String calendarDate = slot.Day + " " + slot.Time;
            // Day is expected as a date-time with a 'T' separator, and Time as hh:mm plus an AM/PM
            // marker. The pattern is the two joined by one space. The marker is read in English.
            SimpleDateFormat slotFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss hh:mm aa", Locale.ENGLISH);
            Calendar slotCalendar = Calendar.getInstance();
            Date slotDate = slotFormat.parse(calendarDate);
            slotCalendar.setTime(slotDate);
            // Slots whose time has passed are skipped, so writing old slots again schedules
            // nothing.
            if (slotDate.after(new Date())) {
                int dayOfMonth = slotCalendar.get(Calendar.DAY_OF_MONTH);
                int month = slotCalendar.get(Calendar.MONTH);
                int year = slotCalendar.get(Calendar.YEAR);
                int hour = slotCalendar.get(Calendar.HOUR_OF_DAY);
                int minute = slotCalendar.get(Calendar.MINUTE);

                Intent intent1 = new Intent(this, AlarmReceiver.class);
                intent1.putExtra("slotId", slot.Id);
                intent1.putExtra("From", "PillReminder");
                PendingIntent pendingIntent = PendingIntent.getBroadcast(this, Integer.parseInt(slot.Id) + 10254, intent1, PendingIntent.FLAG_ONE_SHOT);
                AlarmManager alarmManager1 = (AlarmManager) getSystemService(ALARM_SERVICE);
                // Builds the trigger from the current time with seconds and milliseconds zeroed,
                // then sets the slot's date, hour and minute.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.YEAR, year);
                // AM_PM is taken from the slot text before the hour is set. Any text without "AM"
                // is treated as PM.
                if (slot.Time.contains("AM"))
                    calendar.set(Calendar.AM_PM, Calendar.AM);
                else calendar.set(Calendar.AM_PM, Calendar.PM);
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                // Example: a Time of "08:00 PM" fires at 20:15 on the slot's date.
                calendar.add(Calendar.MINUTE, 15);
                // FLAG_ONE_SHOT lets the PendingIntent be sent once. A parse failure or a
                // non-numeric id is caught below and leaves the slot without an alarm.
                alarmManager1.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compresses the picture through ImageUtil and uploads it as the multipart part "file" to
     * MediaUpload. On a "Success" reply it stores the returned URL in finalUrl and shows the
     * image. Any failure dismisses the dialog, shows a toast and leaves finalUrl unchanged.
     */
    public void UpLoadProfilePicture(final String mMediaPath) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading..");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
        try {
            String compressedPath = ImageUtil.compressImageFilePath(mMediaPath);
            File sourceFile = new File(compressedPath);
            Rx2AndroidNetworking.upload(MedicineMainActivity.TEST_API + "MediaUpload")
                    .addMultipartFile("file", sourceFile)
                    .setTag("uploadTest")
                    .setPriority(Priority.HIGH)
                    .build()
                    .setUploadProgressListener(new UploadProgressListener() {
                        // Progress is not shown. The spinner dialog stays up until the response or
                        // error handler dismisses it.
                        @Override
                        public void onProgress(long bytesUploaded, long totalBytes) {
                        }
                    })
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                ImageUpLoadModel responseEntity = gson.fromJson(response.toString(),
                                        ImageUpLoadModel.class);
                                if (responseEntity.Status.equalsIgnoreCase("Success")) {
                                    String imageUrl = responseEntity.Response.URL;
                                    finalUrl = imageUrl;
                                    Picasso.with(getApplicationContext())
                                            .load(imageUrl)
                                            .error(R.drawable.ic_add_image)
                                            .into(medicine_image);
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                } else {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    Toast.makeText(AddPillReminderActivity.this, "Sorry please try again", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                Toast.makeText(AddPillReminderActivity.this, "Sorry please try again", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(ANError error) {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            Toast.makeText(AddPillReminderActivity.this, "Sorry please try again", Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (Exception e) {
            // Failures in compression or in building the request land here. The dialog is closed
            // here because no callback will run to close it.
            progressDialog.dismiss();
            Toast.makeText(AddPillReminderActivity.this, "Sorry please try again", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    // Number of weeks the reminder slots are generated for
    private int getRecurringFrequncy(String recurringValue) {
        // Turns the recurrence label into a number of weeks in two steps: label to index, then
        // index to weeks. "1 week" gives 1, "2 weeks" 2, "3 weeks" 3, "1 month" 4, "3 months" 12,
        // "6 months" 24 and "1 year" 48. Any other text returns 0.
        int nooOfRecurring = 0;
        try {
            int frequncyValue = -1;
            // A switch on a String matches exact, case-sensitive text. So "1 Week" falls through
            // and leaves the index at -1, which the second switch turns into 0 weeks.
            switch (recurringValue) {
                case "1 week":
                    frequncyValue = 0;
                    break;
                case "2 weeks":
                    frequncyValue = 1;
                    break;
                case "3 weeks":
                    frequncyValue = 2;
                    break;
                case "1 month":
                    frequncyValue = 3;
                    break;
                case "3 months":
                    frequncyValue = 4;
                    break;
                case "6 months":
                    frequncyValue = 5;
                    break;
                case "1 year":
                    frequncyValue = 6;
                    break;
            }
            // Months count as four weeks each, so "6 months" gives index 5 and 6 × 4 = 24 weeks,
            // while a year counts as 6 × 8 = 48.
            switch (frequncyValue) {
                case 0:
                    nooOfRecurring = 1;
                    break;
                case 1:
                    nooOfRecurring = 2;
                    break;
                case 2:
                    nooOfRecurring = 3;
                    break;
                case 3:
                    nooOfRecurring = 4;
                    break;
                case 4:
                    nooOfRecurring = 3 * 4;
                    break;
                case 5:
                    nooOfRecurring = 6 * 4;
                    break;
                case 6:
                    nooOfRecurring = 6 * 8;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nooOfRecurring;
    }
}
