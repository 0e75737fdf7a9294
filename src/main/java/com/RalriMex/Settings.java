/*
 * Shows and edits the user's notification, reminder-report and language preferences, loading them
 * from a SettingsEntity and writing them back when the user leaves. onCreate binds the views and
 * sets the language radio buttons from shared preferences. It then fills the widgets through
 * manageSettings, and only after that attaches the change listeners that keep parent switches,
 * child checkboxes and the visibility of their detail layouts in step. A MedicineMainActivity
 * instance created here is the helper for reading the token and settings and for saving the
 * language and settings. onBackPressed, reached from the system back key, the back layout or the
 * toolbar home arrow, saves the widget states through saveLanguage and saveSettingsToDb and then
 * opens HomeScreen.
 */
package com.RalriMex;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.model.SettingsEntity;
import com.RalriMex.model.UserKeyDetails;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.Calendar;

/**
 * Activity whose fields hold the layout's widgets, plus the start-screen flags and the language
 * name read from shared preferences in onCreate.
 */
public class Settings extends AppCompatActivity {

    /**
     * Preferences store read in onCreate for the language and the start-screen flags, and passed
     * to the helper when the language is saved.
     */
    SharedPreferences app_preference;
    /**
     * rb_english and rb_bahasa pick the language. The three mute radios are restored and saved
     * only while the master notification switch is off.
     */
    RadioButton rb_english, rb_bahasa, rb_one_day, rb_8_hours, rb_1_hour;
    /**
     * Each of the three groups has a parent checkbox (cb_dependent_reminder, cb_my_reports,
     * cb_dependent_reports) and three child checkboxes. The listeners check the parent once all
     * three of its children are checked.
     */
    CheckBox cb_my_reminder, cb_dependent_reminder, cb_dependend_reminder_taken, cb_dependend_reminder_skip;
    CheckBox cb_dependend_reminder_missed, cb_my_reports, cb_dependent_reports, cb_MyWeeklyIndividualReports;
    CheckBox cb_myWeeklyCumulativeReports, cb_myMonthlyCumulativeReports, cb_DependentWeeklyIndividualReports, cb_DependentWeeklyCumulativeReports, cb_DependentMonthlyCumulativeReports;
    ImageView backButton;

    RobotoTextView titleTextV;
    /**
     * Detail layouts whose visibility follows the switches and parent checkboxes. Each parent's
     * child layout is hidden while the parent is checked and shown while it is not.
     */
    LinearLayout layout_cb_allnotification, dependent_reminder_taken_skipLayout, my_reminder_Report_Layout, dependent_reminder_report_layout;
    RelativeLayout reminder_notification_fullLayout, reminder_Reports_fullLayout;
    /**
     * Master notification switch, the reminder-notification switch that the master enables and
     * disables, and the reminder-report switch.
     */
    Switch toggle_All_notification, toggle_reminder_Notification, toggle_reminderReport;


    RelativeLayout backLayout;

    private static final String MyPREFERENCES = null;
    /**
     * Start-screen flags read from preferences; checkStartScreenOption turns them into a radio
     * selection.
     */
    private boolean isChatWithPharmacist = false;
    boolean isHealthWall = false, isAction = false;
    RadioButton Chatwithpharmacist, Healthwall;
    boolean isMenuclick = false;
    /**
     * Stored language name. Only "Hindi - India" selects rb_bahasa; any other value selects
     * rb_english.
     */
    String getLanguage = null;

    UserKeyDetails userKeyDetails;
    /**
     * Used as a helper object for database and preference access, not as a visible screen.
     */
    MedicineMainActivity mainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The toolbar's own title is blanked because titleTextV shows the screen title instead.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setElevation(0);

        backButton = findViewById(R.id.backButon);
        backLayout = findViewById(R.id.backLayout);
        titleTextV = findViewById(R.id.toolbar_title);
        titleTextV.setText(getResources().getString(R.string.settings));

        // The helper is created before any data call because getTokenFromDb, getSettings and both
        // later saves go through it.
        mainActivity = new MedicineMainActivity();
        userKeyDetails = mainActivity.getTokenFromDb(this);

        rb_english = findViewById(R.id.rb_english);
        rb_bahasa = findViewById(R.id.rb_bahasa);

        toggle_All_notification = findViewById(R.id.cb_allNotification);
        layout_cb_allnotification = findViewById(R.id.cb_fullLayout);
        rb_one_day = findViewById(R.id.cb_notification_allDays);
        rb_8_hours = findViewById(R.id.cb_notification_8Hours);
        rb_1_hour = findViewById(R.id.cb_notification_1Hour);

        cb_my_reminder = findViewById(R.id.cb_notification_myreminder);
        cb_dependent_reminder = findViewById(R.id.cb_notification_dependentreminder);
        reminder_notification_fullLayout = findViewById(R.id.reminder_notification_fullLayout);
        dependent_reminder_taken_skipLayout = findViewById(R.id.dependent_reminder_notifi_taken_skipLayout);


        toggle_reminder_Notification = findViewById(R.id.toggle_reminder_Notification);

        cb_dependend_reminder_taken = findViewById(R.id.cb_dependents_taken);
        cb_dependend_reminder_skip = findViewById(R.id.cb_dependents_skip);
        cb_dependend_reminder_missed = findViewById(R.id.cb_dependents_missed);

        toggle_reminderReport = findViewById(R.id.toggle_reminder_Reports);

        cb_my_reports = findViewById(R.id.cb_Report_myreminder);
        cb_dependent_reports = findViewById(R.id.cb_dependentreminderReport);

        cb_MyWeeklyIndividualReports = findViewById(R.id.cb_myreminder_weekly_report);
        cb_myWeeklyCumulativeReports = findViewById(R.id.cb_myreminder_weekly_cumulative_report);
        cb_myMonthlyCumulativeReports = findViewById(R.id.cb_myreminder_monthly_cumulative_report);

        cb_DependentWeeklyIndividualReports = findViewById(R.id.cb_dependents_weekly_report);
        cb_DependentWeeklyCumulativeReports = findViewById(R.id.cb_dependents_weekly_cumulative_report);
        cb_DependentMonthlyCumulativeReports = findViewById(R.id.cb_dependents_monthly_cumulative_report);

        reminder_Reports_fullLayout = findViewById(R.id.reminder_Reports_fullLayout);
        my_reminder_Report_Layout = findViewById(R.id.my_reminder_Report_Layout);
        dependent_reminder_report_layout = findViewById(R.id.dependent_reminder_report_layout);

        Chatwithpharmacist = findViewById(R.id.chatwithpharmacist);
        Healthwall = findViewById(R.id.healthwall);

        // Language and start-screen flags come from this store; the notification and report
        // settings come from the database through getSettings.
        app_preference = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        app_preference.edit();

        isChatWithPharmacist = app_preference.getBoolean("isChatWithPharmacist", false);
        isHealthWall = app_preference.getBoolean("isHealthWall", false);
        isAction = app_preference.getBoolean("isAction", false);

        isChatWithPharmacist = app_preference.getBoolean("isChatWithPharmacist", false);
        isHealthWall = app_preference.getBoolean("isHealthWall", false);
        isAction = app_preference.getBoolean("isAction", false);

        // Falls back to "English" when no language was stored, which checks rb_english.
        getLanguage = app_preference.getString("language", "English");
        if (getLanguage.equalsIgnoreCase("Hindi - India")) {
            rb_bahasa.setChecked(true);
        } else {
            rb_english.setChecked(true);
        }

        // Tapping the toolbar's back area takes the same save-and-leave path as the back key.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }

        });
        // Runs before any listener is attached, so its setChecked calls fire no listeners and
        // cannot start a cascade. That is why manageSettings sets every detail layout's visibility
        // itself. If this call ran below the listeners, applying the stored values would also run
        // them and change other boxes and layouts.
        manageSettings(mainActivity.getSettings(this));


        // On hides the mute options and forces the reminder switch on and enabled. When that
        // switch changes state, its own listener shows the reminder details. Off clears and
        // disables the reminder switch, shows the mute options and hides the reminder details.
        toggle_All_notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {
                    layout_cb_allnotification.setVisibility(View.GONE);
                    toggle_reminder_Notification.setChecked(true);
                    toggle_reminder_Notification.setEnabled(true);

                } else {
                    toggle_reminder_Notification.setChecked(false);
                    toggle_reminder_Notification.setEnabled(false);
                    layout_cb_allnotification.setVisibility(View.VISIBLE);
                    reminder_notification_fullLayout.setVisibility(View.GONE);
                }
            }
        });

        // Shows the reminder detail layout only while this switch is on. The master switch
        // listener also drives it by checking or clearing it.
        toggle_reminder_Notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {
                    reminder_notification_fullLayout.setVisibility(View.VISIBLE);
                } else {
                    reminder_notification_fullLayout.setVisibility(View.GONE);
                }
            }
        });

        // Checking checks taken, skip and missed and hides their layout; unchecking clears all
        // three and shows the layout so they can be picked one by one. The child listeners that
        // fire during this find nothing left to change, so the cascade ends. For example, when
        // missed is set last, taken and skip are already checked, so re-checking the
        // already-checked parent fires nothing.
        cb_dependent_reminder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {
                    cb_dependend_reminder_taken.setChecked(true);
                    cb_dependend_reminder_skip.setChecked(true);
                    cb_dependend_reminder_missed.setChecked(true);
                    dependent_reminder_taken_skipLayout.setVisibility(View.GONE);
                } else {
                    cb_dependend_reminder_taken.setChecked(false);
                    cb_dependend_reminder_skip.setChecked(false);
                    cb_dependend_reminder_missed.setChecked(false);
                    dependent_reminder_taken_skipLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Checking taken re-checks the parent once skip and missed are also checked. Unchecking it
        // while the parent is checked unchecks the parent, whose listener clears all three
        // children, and then re-checks skip and missed. Example: with all four checked, unchecking
        // taken leaves the parent off, taken off, skip on and missed on, and the child layout
        // visible.
        cb_dependend_reminder_taken.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {
                    if (cb_dependend_reminder_skip.isChecked() && cb_dependend_reminder_missed.isChecked()) {
                        cb_dependent_reminder.setChecked(true);
                    }
                } else {
                    if (cb_dependent_reminder.isChecked()) {
                        cb_dependent_reminder.setChecked(false);
                        cb_dependend_reminder_skip.setChecked(true);
                        cb_dependend_reminder_missed.setChecked(true);
                    }
                }
            }
        });

        // Same rule for skip: the parent follows once all three children are checked. Unchecking
        // skip under a checked parent ends with the parent off, skip off, and taken and missed on.
        cb_dependend_reminder_skip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {
                    if (cb_dependend_reminder_taken.isChecked() && cb_dependend_reminder_missed.isChecked()) {
                        cb_dependent_reminder.setChecked(true);
                    }
                } else {
                    if (cb_dependent_reminder.isChecked()) {
                        cb_dependent_reminder.setChecked(false);
                        cb_dependend_reminder_missed.setChecked(true);
                        cb_dependend_reminder_taken.setChecked(true);
                    }
                }
            }
        });

        // Same rule for missed: unchecking it under a checked parent ends with the parent off,
        // missed off, and taken and skip on.
        cb_dependend_reminder_missed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    if (cb_dependend_reminder_skip.isChecked() && cb_dependend_reminder_taken.isChecked()) {
                        cb_dependent_reminder.setChecked(true);
                    }
                } else {
                    if (cb_dependent_reminder.isChecked()) {
                        cb_dependent_reminder.setChecked(false);
                        cb_dependend_reminder_skip.setChecked(true);
                        cb_dependend_reminder_taken.setChecked(true);
                    }
                }
            }
        });

        // Only controls whether the report detail layout is visible. The checkbox states under it
        // stay as they are while the layout is hidden.
        toggle_reminderReport.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {
                    reminder_Reports_fullLayout.setVisibility(View.VISIBLE);
                } else {
                    reminder_Reports_fullLayout.setVisibility(View.GONE);
                }
            }
        });

        // Checking checks weekly individual, weekly cumulative and monthly and hides their layout;
        // unchecking clears all three and shows the layout for picking them one by one.
        cb_my_reports.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {
                    cb_MyWeeklyIndividualReports.setChecked(true);
                    cb_myWeeklyCumulativeReports.setChecked(true);
                    cb_myMonthlyCumulativeReports.setChecked(true);
                    my_reminder_Report_Layout.setVisibility(View.GONE);
                } else {

                    cb_MyWeeklyIndividualReports.setChecked(false);
                    cb_myWeeklyCumulativeReports.setChecked(false);
                    cb_myMonthlyCumulativeReports.setChecked(false);
                    my_reminder_Report_Layout.setVisibility(View.VISIBLE);

                }
            }
        });

        // Same parent behaviour for the dependent report boxes and their layout.
        cb_dependent_reports.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {
                    cb_DependentWeeklyIndividualReports.setChecked(true);
                    cb_DependentWeeklyCumulativeReports.setChecked(true);
                    cb_DependentMonthlyCumulativeReports.setChecked(true);
                    dependent_reminder_report_layout.setVisibility(View.GONE);
                } else {

                    cb_DependentWeeklyIndividualReports.setChecked(false);
                    cb_DependentWeeklyCumulativeReports.setChecked(false);
                    cb_DependentMonthlyCumulativeReports.setChecked(false);
                    dependent_reminder_report_layout.setVisibility(View.VISIBLE);

                }
            }
        });

        // Checking re-checks the parent when the weekly cumulative and monthly boxes are also
        // checked. Unchecking it while the parent is checked leaves the parent checked and sets
        // the other two checked. Setting this box false again changes nothing, so no further event
        // fires.
        cb_DependentWeeklyIndividualReports.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    if (cb_DependentWeeklyCumulativeReports.isChecked() && cb_DependentMonthlyCumulativeReports.isChecked()) {
                        cb_dependent_reports.setChecked(true);
                    }
                } else {
                    if (cb_dependent_reports.isChecked()) {
                        cb_DependentWeeklyIndividualReports.setChecked(false);
                        cb_DependentWeeklyCumulativeReports.setChecked(true);
                        cb_DependentMonthlyCumulativeReports.setChecked(true);
                    }
                }
            }
        });

        // Same handling for weekly cumulative: with a checked parent, unchecking it re-checks the
        // other two and keeps the parent checked.
        cb_DependentWeeklyCumulativeReports.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {
                    if (cb_DependentWeeklyIndividualReports.isChecked() && cb_DependentMonthlyCumulativeReports.isChecked()) {
                        cb_dependent_reports.setChecked(true);
                    }
                } else {
                    if (cb_dependent_reports.isChecked()) {

                        cb_DependentWeeklyIndividualReports.setChecked(true);
                        cb_DependentWeeklyCumulativeReports.setChecked(false);
                        cb_DependentMonthlyCumulativeReports.setChecked(true);
                    }
                }
            }
        });

        // Same handling for monthly: with a checked parent, unchecking it re-checks both weekly
        // boxes and keeps the parent checked.
        cb_DependentMonthlyCumulativeReports.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {
                    if (cb_DependentWeeklyIndividualReports.isChecked() && cb_DependentWeeklyCumulativeReports.isChecked()) {
                        cb_dependent_reports.setChecked(true);
                    }
                } else {
                    if (cb_dependent_reports.isChecked()) {

                        cb_DependentWeeklyIndividualReports.setChecked(true);
                        cb_DependentWeeklyCumulativeReports.setChecked(true);
                        cb_DependentMonthlyCumulativeReports.setChecked(false);
                    }
                }
            }
        });


        // Own-report version of the dependent rule. Checking re-checks cb_my_reports once the
        // other two are checked. Unchecking under a checked parent sets the other two checked and
        // leaves the parent checked.
        cb_MyWeeklyIndividualReports.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {
                    if (cb_myWeeklyCumulativeReports.isChecked() && cb_myMonthlyCumulativeReports.isChecked()) {
                        cb_my_reports.setChecked(true);
                    }
                } else {
                    if (cb_my_reports.isChecked()) {
                        cb_MyWeeklyIndividualReports.setChecked(false);
                        cb_myWeeklyCumulativeReports.setChecked(true);
                        cb_myMonthlyCumulativeReports.setChecked(true);
                    }
                }
            }
        });

        // Same handling for own weekly cumulative reports.
        cb_myWeeklyCumulativeReports.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {
                    if (cb_MyWeeklyIndividualReports.isChecked() && cb_myMonthlyCumulativeReports.isChecked()) {
                        cb_my_reports.setChecked(true);
                    }
                } else {
                    if (cb_my_reports.isChecked()) {
                        cb_MyWeeklyIndividualReports.setChecked(true);
                        cb_myWeeklyCumulativeReports.setChecked(false);
                        cb_myMonthlyCumulativeReports.setChecked(true);
                    }
                }
            }
        });

        // Same handling for own monthly reports.
        cb_myMonthlyCumulativeReports.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {
                    if (cb_myWeeklyCumulativeReports.isChecked() && cb_MyWeeklyIndividualReports.isChecked()) {
                        cb_my_reports.setChecked(true);
                    }
                } else {
                    if (cb_my_reports.isChecked()) {
                        cb_MyWeeklyIndividualReports.setChecked(true);
                        cb_myWeeklyCumulativeReports.setChecked(true);
                        cb_myMonthlyCumulativeReports.setChecked(false);
                    }
                }
            }
        });
    }

    /**
     * Chat is chosen when its flag is set, even if the health-wall flag is set too, and also when
     * neither flag is set. The health wall is chosen only when its flag alone is set.
     */
    private void checkStartScreenOption() {
        if (isChatWithPharmacist) {
            Chatwithpharmacist.setChecked(true);
        } else if (isHealthWall) {
            Healthwall.setChecked(true);
        } else {
            Chatwithpharmacist.setChecked(true);
        }
    }

    //Google Analytics: send any locally queued hits when the screen is paused
    @Override
    public void onPause() {
        super.onPause();
        GoogleAnalytics.getInstance(getBaseContext()).dispatchLocalHits();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Applies a stored SettingsEntity to the widgets while no listener is attached (see onCreate),
     * so each branch sets the matching layout visibility itself. Mute durations are restored only
     * when all notifications are off. The individual report boxes are restored only when their
     * parent flag is off, because a checked parent hides its children.
     */
    private void manageSettings(SettingsEntity settings) {
        if (settings.IsAllNotificationsOn) {
            toggle_All_notification.setChecked(true);
            // With no master listener attached yet, the reminder switch takes the stored flag here
            // rather than being forced on.
            toggle_reminder_Notification.setChecked(settings.IsReminderNotificationsOn);
            cb_my_reminder.setChecked(settings.IsMyReminderNotificationsOn);
            if (settings.IsReminderNotificationsOn) {
                reminder_notification_fullLayout.setVisibility(View.VISIBLE);
            } else {
                reminder_notification_fullLayout.setVisibility(View.GONE);
            }
        } else {
            toggle_All_notification.setChecked(false);
            toggle_reminder_Notification.setChecked(false);
            // Matches the master switch listener's off branch: reminder switch cleared and
            // disabled, mute options shown, reminder details hidden.
            toggle_reminder_Notification.setEnabled(false);
            layout_cb_allnotification.setVisibility(View.VISIBLE);
            reminder_notification_fullLayout.setVisibility(View.GONE);

            rb_one_day.setChecked(settings.IsMuteFor1Day);
            rb_8_hours.setChecked(settings.IsMuteFor8Hours);
            rb_1_hour.setChecked(settings.IsMuteFor1Hour);
        }

        //dependent settings
        cb_dependent_reminder.setChecked(settings.IsDependentReminderNotificationsOn);
        // Dependent reminder boxes are applied whatever the master switch state. The children take
        // their stored values even when the parent is checked and their layout is hidden.
        cb_dependend_reminder_taken.setChecked(settings.IsDependentReminderTakenOn);
        cb_dependend_reminder_skip.setChecked(settings.IsDependentReminderSkipOn);
        cb_dependend_reminder_missed.setChecked(settings.IsDependentReminderMissedOn);
        // Hidden while the parent is checked, matching the parent's listener.
        dependent_reminder_taken_skipLayout.setVisibility(settings.IsDependentReminderNotificationsOn ? View.GONE : View.VISIBLE);


        if (settings.IsReminderReportsOn) {
            toggle_reminderReport.setChecked(true);

            if (settings.IsMyReminderReportsOn) {
                cb_my_reports.setChecked(true);
                my_reminder_Report_Layout.setVisibility(View.GONE);
            } else {
                cb_my_reports.setChecked(false);
                my_reminder_Report_Layout.setVisibility(View.VISIBLE);

                // Child values are read from the entity only when the parent is off; with the
                // parent on, these boxes keep their state from the layout.
                cb_MyWeeklyIndividualReports.setChecked(settings.IsMyWeeklyIndividualReportsOn);
                cb_myWeeklyCumulativeReports.setChecked(settings.IsMyWeeklyCumulativeReportsOn);
                cb_myMonthlyCumulativeReports.setChecked(settings.IsMyMonthlyReportsOn);
            }

            if (settings.IsDependentReminderReportsOn) {
                cb_dependent_reports.setChecked(true);
                dependent_reminder_report_layout.setVisibility(View.GONE);
            } else {
                cb_dependent_reports.setChecked(false);
                dependent_reminder_report_layout.setVisibility(View.VISIBLE);

                // Same as the own-report children: restored only while the dependent report parent
                // is off.
                cb_DependentWeeklyIndividualReports.setChecked(settings.IsDependentWeeklyIndividualReportsOn);
                cb_DependentWeeklyCumulativeReports.setChecked(settings.IsDependentWeeklyCumulativeReportsOn);
                cb_DependentMonthlyCumulativeReports.setChecked(settings.IsDependentMonthlyReportsOn);
            }
        } else {
            toggle_reminderReport.setChecked(false);

            // Hidden here directly because the report switch listener is not attached yet.
            reminder_Reports_fullLayout.setVisibility(View.GONE);
        }
    }

    //Back button in app
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home arrow goes through onBackPressed, so it also saves the language and settings.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Saves the language choice and settings, then opens HomeScreen with a reverse-swipe animation. Neither
     * super nor finish is called, so back does not close this screen by itself.
     */
    @Override
    public void onBackPressed() {
        // Both saves run before HomeScreen starts, so they read the widget states exactly as the
        // user left them.
        saveLanguage();
        saveSettingsToDb();
        startActivity(new Intent(this, HomeScreen.class), ActivityOptions.makeCustomAnimation(this, R.anim.back_swipe2, R.anim.back_swipe1).toBundle());
    }

    private void saveLanguage() {
        // The flag passed on is whether rb_bahasa is checked, so choosing English saves false.
        mainActivity.saveLanguage(this, rb_bahasa.isChecked(), app_preference);
    }

    private void saveSettingsToDb() {
        // A new entity is filled from the widgets, and fields outside the branches taken are not
        // assigned here. Example: master on with the reminder switch off saves
        // IsAllNotificationsOn true and no reminder or dependent flags. Master off saves the three
        // mute radios instead.
        SettingsEntity settings = new SettingsEntity();
        if (toggle_All_notification.isChecked()) {
            settings.IsAllNotificationsOn = true;
            if (toggle_reminder_Notification.isChecked()) {
                settings.IsReminderNotificationsOn = true;
                settings.IsMyReminderNotificationsOn = cb_my_reminder.isChecked();
                settings.IsDependentReminderNotificationsOn = cb_dependent_reminder.isChecked();
                settings.IsDependentReminderTakenOn = cb_dependend_reminder_taken.isChecked();
                settings.IsDependentReminderSkipOn = cb_dependend_reminder_skip.isChecked();
                settings.IsDependentReminderMissedOn = cb_dependend_reminder_missed.isChecked();
            }
        } else {
            settings.IsAllNotificationsOn = false;
            settings.IsMuteFor1Day = rb_one_day.isChecked();
            settings.IsMuteFor8Hours = rb_8_hours.isChecked();
            settings.IsMuteFor1Hour = rb_1_hour.isChecked();
            Calendar.getInstance();
            settings.NotificationsMuteEndTime = String.valueOf(0L);
        }

        // The report switch is always saved. The eight report detail flags are read only while it
        // is on, whatever the layouts' visibility.
        settings.IsReminderReportsOn = toggle_reminderReport.isChecked();
        if (settings.IsReminderReportsOn) {
            settings.IsMyReminderReportsOn = cb_my_reports.isChecked();
            settings.IsMyWeeklyIndividualReportsOn = cb_MyWeeklyIndividualReports.isChecked();
            settings.IsMyWeeklyCumulativeReportsOn = cb_myWeeklyCumulativeReports.isChecked();
            settings.IsMyMonthlyReportsOn = cb_myMonthlyCumulativeReports.isChecked();
            settings.IsDependentReminderReportsOn = cb_dependent_reports.isChecked();
            settings.IsDependentWeeklyIndividualReportsOn = cb_DependentWeeklyIndividualReports.isChecked();
            settings.IsDependentWeeklyCumulativeReportsOn = cb_DependentWeeklyCumulativeReports.isChecked();
            settings.IsDependentMonthlyReportsOn = cb_DependentMonthlyCumulativeReports.isChecked();
        }

        // The complete entity goes to the helper in one call after all branches have filled it.
        mainActivity.saveSettingsToDb(this, settings);
    }
}
