package com.RalriMex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.RalriMex.customCalendar.HorizontalCalendarView;
import com.RalriMex.model.UserKeyDetails;
import com.RalriMex.pedeometer.RewardDetailActivity;
import com.RalriMex.pedeometer.SharedPreferencesActivity;
import com.RalriMex.pedeometer.StepJoinGroupActivity;
import com.RalriMex.pedeometer.StepMainActivity;
import com.RalriMex.pedeometer.Util;
import com.RalriMex.pedeometer.newSeneor.SensorListenerNew;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.Shadows;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Locale;

import Utils.BookMEDSDBHelper;
import backend.BackendServer;

/**
 * Step counting and "my activities": joining, background counting with its upload, the fitness tab
 * with manual sync and the national challenge card, the leaderboard, rewards and the day detail, with the counting rules: baselines on a new day and after a reboot, the accelerometer detector and the
 * 13-step upload threshold.
 */
@RunWith(RobolectricTestRunner.class)
public class StepsTest {
    private BackendServer server;
    private Context app;
    private BookMEDSDBHelper db;

    @Before
    public void setUp() throws Exception {
        server = AppRun.boot();
        app = AppRun.app();
        db = new BookMEDSDBHelper(app);
    }

    @After
    public void tearDown() {
        server.stop();
        // The property is set for the whole JVM, so it is cleared here to keep real spinner
        // selection from leaking into other tests.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    // ------------------------------------------------------------------------------------------------ screens and the step service

    @Test
    public void joiningAsksForANicknameThenJoinsAndOpensMyActivities() throws Exception {
        // A device tells a spinner's listener about a selection at the next layout (ProfileEdit's units).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // With no nickname, the server's user has no Username, so joining must first ask for one.
        signIn(null);
        // These are the units the profile screen starts with; that screen is reached from the join
        // dialog.
        AppRun.prefs().edit().putString("HeightUnit", "cm").putString("WeightUnit", "kg").commit();
        // 5500 ms gives the join screen time to check the profile and show its nickname dialog.
        AppRun.launch(new Intent(app, StepJoinGroupActivity.class), 5500);

        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // While the nickname is missing, nothing has been sent to join.
        assertTrue(server.calls("joinuser").isEmpty());
        // The positive button opens ProfileEdit, tagged with the screen it came from so that
        // saving leads back to the join screen.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.run(100);
        Intent edit = AppRun.nextStarted();
        assertEquals(ProfileEdit.class.getName(), edit.getComponent().getClassName());
        assertEquals("StepJoin", edit.getStringExtra(app.getString(R.string.previousScreen)));

        Activity profile = AppRun.launch(edit, 300);
        ((EditText) profile.findViewById(R.id.edit_name)).setText("Walker");
        profile.findViewById(R.id.save_layout).performClick();
        // A one-element array lets the lambda keep the intent it found. nextStarted consumes each
        // intent, so the first non-null one must be kept rather than fetched again.
        Intent[] next = new Intent[1];
        // Saving uploads the profile and then reopens the join screen; that can take a while,
        // hence the 15 s limit.
        assertTrue(AppRun.runUntil(() -> next[0] != null || (next[0] = AppRun.nextStarted()) != null, 15000));
        assertEquals("Walker", server.calls("ProfileUpdate").get(0).str("Username"));
        assertEquals(StepJoinGroupActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("ProfileEdit", next[0].getStringExtra(app.getString(R.string.previousScreen)));

        // With a nickname now on the profile, the join screen sends joinuser and opens my
        // activities. The slot is cleared so the wait looks for a new intent.
        AppRun.launch(next[0], 5500);
        next[0] = null;
        assertTrue(AppRun.runUntil(() -> next[0] != null || (next[0] = AppRun.nextStarted()) != null, 15000));
        assertEquals(StepMainActivity.class.getName(), next[0].getComponent().getClassName());
        BackendServer.Call call = server.calls("joinuser").get(0);
        assertEquals("1001", call.str("CustomerId"));
        assertEquals("Walker", call.str("Username"));
        assertEquals("Android", call.str("DeviceType"));
        // The server store now holds a stepusers row for customer 1001 under the chosen nickname.
        assertEquals("Walker", BackendServer.text(server.store.find("stepusers", "CustomerId", "1001"), "Username"));
        assertTrue(SharedPreferencesActivity.getInstance(app).getIsJoined());
    }

    @Test
    public void homeStartsCountingThatIsStoredPerDayAndUploadedPastTheThreshold() throws Exception {
        signIn("Demo User");
        joined(0);
        // The counter is added before the service starts, so the service has a sensor to listen
        // to.
        Sensor counter = sensor(Sensor.TYPE_STEP_COUNTER);
        AppRun.launch(new Intent(app, HomeScreen.class), 500);

        // HomeScreen asked for the step service; that request is found and run as the system would
        // run it.
        startCounting(startedService(SensorListenerNew.class));
        // The first reading, 5000, only sets the baseline; 5010 then counts 10 steps, stored both
        // as the day's steps and as unsynced.
        feed(counter, 5000);
        feed(counter, 5010);
        assertEquals(10, db.getSteps(Util.getToday()));
        assertEquals(10, db.getUnsyncedSteps(Util.getToday()));
        // 10 unsynced steps are below the 13-step threshold, so nothing is uploaded yet.
        assertTrue(server.calls("AddUserStepCount").isEmpty());

        // 5025 raises the day to 25 unsynced steps, past the threshold. The wait also covers the
        // reply, which sets the total to 25.
        feed(counter, 5025);
        assertTrue(AppRun.runUntil(() -> !server.calls("AddUserStepCount").isEmpty()
                && SharedPreferencesActivity.getInstance(app).getMyTotal() == 25, 15000));
        BackendServer.Call upload = server.calls("AddUserStepCount").get(0);
        assertEquals("1001", upload.str("CustomerId"));
        assertEquals(today(), upload.str("Today"));
        // Only today has unsynced steps, so the upload carries a single day, with the date in the
        // same format as Today.
        JsonArray days = upload.body().getAsJsonArray("DayWiseStepData");
        assertEquals(1, days.size());
        assertEquals(today(), BackendServer.text(days.get(0).getAsJsonObject(), "Day"));
        assertEquals("25", BackendServer.text(days.get(0).getAsJsonObject(), "StepsCount"));
        assertEquals(25, serverSteps(LocalDate.now()));
        // The reply marks the day synced and leaves its averages and target in the preferences.
        assertTrue(AppRun.runUntil(() -> !db.checkIfUnsyncedData(), 5000));
        assertEquals(0, db.getUnsyncedSteps(Util.getToday()));
        assertEquals(25, db.getCurrentSteps());
        // The daily target of 10000 and the last update value of 25 come from the upload's reply.
        assertEquals(10000, SharedPreferencesActivity.getInstance(app).getTarget());
        assertEquals(25, SharedPreferencesActivity.getInstance(app).getLastUpdateValue());
    }

    @Test
    public void myActivitiesShowTotalsAndTheNationalChallengeAndSyncFromTheToolbar() throws Exception {
        signIn("Demo User");
        // The user joined six days ago, and each of the six earlier days holds 5000 steps on the
        // server, so the server total is 30000.
        joined(6);
        for (int daysAgo = 1; daysAgo <= 6; daysAgo++) {
            stepDay(LocalDate.now().minusDays(daysAgo), 5000);
        }
        Activity main = AppRun.launch(new Intent(app, StepMainActivity.class), 500);
        // Nothing counted on this phone yet: the totals come from the server.
        assertTrue(AppRun.runUntil(() -> !server.calls("getuserdata").isEmpty() && "30000".equals(text(main, R.id.total_count))
                && "Independence Month Walk".equals(text(main, R.id.ChallengeName)), 15000));
        assertEquals("NATIONALCHALLENGE", server.calls("GetChallenges").get(0).str("ChallengeType"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.card_national_challenge).getVisibility());
        // 30000 steps over the 7 days since joining, today included
        assertEquals("4285", text(main, R.id.avrg_count));
        // 30000 / 7 = 4285.7, which is shown truncated as 4285; the gap to the 10000 target is
        // 10000 − 4285 = 5715.
        assertEquals("You are 5715 steps to go. Let's chase it!", text(main, R.id.text_compare_goal));
        // The week's chart, drawn when the screen opens and again with the server's totals, holds one line.
        assertEquals(1, ((org.eazegraph.lib.charts.ValueLineChart) main.findViewById(R.id.bargraph)).getDataSeries().size());
        assertEquals(View.VISIBLE, main.findViewById(R.id.content).findViewById(R.id.national_barGraphLayout).getVisibility());
        main.findViewById(R.id.national_challenge_layout).performClick();
        Intent card = AppRun.nextStarted();
        // The card opens the national challenge with its id, "1".
        assertEquals("1", card.getStringExtra("ChallengeId"));

        // The phone counted 150 steps today; its own total is above the server's.
        db.insertDayFromBackup(Util.getToday(), 150, false, 150);
        // The local running total is set above what the server will report.
        db.saveCurrentSteps(31000);
        // The toolbar's refresh uploads today's 150 unsynced steps, waits for the reply, and
        // stamps the last-sync line.
        main.findViewById(R.id.refresh).performClick();
        assertTrue(AppRun.runUntil(() -> !server.calls("AddUserStepCount").isEmpty() && !db.checkIfUnsyncedData()
                && text(main, R.id.tv_lastSync).contains("Last synced"), 15000));
        JsonObject sent = server.calls("AddUserStepCount").get(0).body().getAsJsonArray("DayWiseStepData").get(0).getAsJsonObject();
        assertEquals(today(), BackendServer.text(sent, "Day"));
        assertEquals("150", BackendServer.text(sent, "StepsCount"));
        // The server now holds exactly the 150 steps for today.
        assertEquals(150, serverSteps(LocalDate.now()));
        // The server's 30150 does not lower the phone's 31000.
        assertEquals(31000, SharedPreferencesActivity.getInstance(app).getMyTotal());
        assertEquals(31000, db.getCurrentSteps());
        assertEquals("31000", text(main, R.id.total_count));
    }

    /** A national challenge request the server refuses leaves the card as it is, without asking again and again. */
    @Test
    public void aRefusedNationalChallengeRequestIsNotRepeated() throws Exception {
        signIn("Demo User");
        joined(6);
        // Every GetChallenges call now gets a failure reply.
        server.route("GetChallenges", call -> BackendServer.fail("Busy"));
        AppRun.launch(new Intent(app, StepMainActivity.class), 500);
        assertTrue(AppRun.runUntil(() -> !server.calls("GetChallenges").isEmpty(), 10000));
        // Two more seconds with no new call shows the refusal did not trigger a retry.
        AppRun.run(2000);
        assertEquals(1, server.calls("GetChallenges").size());
    }

    @Test
    public void leaderboardListsTheTopUsersThenYourPosition() throws Exception {
        signIn("Demo User");
        // The user joined three days ago and has 1000 steps today. Twenty other walkers get 500001
        // to 500020 steps each, so all of them rank above the user.
        joined(3);
        stepDay(LocalDate.now(), 1000);
        for (int i = 1; i <= 20; i++) {
            JsonObject u = new JsonObject();
            u.addProperty("CustomerId", String.valueOf(3000 + i));
            u.addProperty("Username", "Walker " + i);
            u.addProperty("JoinedOn", LocalDate.now().toString());
            server.store.add("stepusers", u);
            setSteps(String.valueOf(3000 + i), LocalDate.now(), 500000 + i);
        }
        Activity main = AppRun.launch(new Intent(app, StepMainActivity.class), 500);
        main.findViewById(R.id.leaderboard_layout).performClick();
        AppRun.run(300);
        RecyclerView list = main.findViewById(R.id.listview_leaderboard);
        assertTrue(AppRun.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, 15000));
        AppRun.run(300);

        assertEquals("20", server.calls("getleaderboarddata").get(0).str("FilterId"));
        // 27 users: the top 20, "Your position", then the two ranked just above the user and the user
        assertEquals(24, list.getAdapter().getItemCount());
        assertEquals("1 .", rowText(list, 0, R.id.position));
        assertEquals("Walker 20", rowText(list, 0, R.id.tv_average_name));
        // Walker 20, with 500020 steps, is first.
        assertEquals("500020", rowText(list, 0, R.id.average_value));
        assertEquals("27 .", text(main, R.id.my_position));
        assertEquals("1000", text(main, R.id.my_average_value));
        // Row 20 is the separator: it shows only its title, with the user row layout hidden.
        View separator = row(list, 20);
        assertEquals(View.VISIBLE, separator.findViewById(R.id.title_text).getVisibility());
        assertEquals(View.GONE, separator.findViewById(R.id.fullLayout).getVisibility());
        assertEquals("Your position", rowText(list, 20, R.id.title_text));
        // Row 22 is rank 26, the walker just above the user; row 23 is the user, ranked 27.
        assertEquals("26 .", rowText(list, 22, R.id.position));
        assertEquals("Demo User", rowText(list, 23, R.id.tv_average_name));

        // The bar at the bottom scrolls the list to the user's own row.
        list.scrollToPosition(0);
        AppRun.run(300);
        main.findViewById(R.id.bottomBar).performClick();
        AppRun.run(2000);
        // After the bar's scroll, the user's row 23 is the last row fully in view.
        assertEquals(23, ((LinearLayoutManager) list.getLayoutManager()).findLastCompletelyVisibleItemPosition());
    }

    @Test
    public void rewardsListCouponsAndChallengeRewardsAndAnEarnedCouponOpensItsDetail() throws Exception {
        signIn("Demo User");
        joined(6);
        // Six days of 10000 steps, today included, give 60000 steps.
        for (int daysAgo = 0; daysAgo <= 5; daysAgo++) {
            stepDay(LocalDate.now().minusDays(daysAgo), 10000);
        }
        // The user takes part in the week challenge (50000 steps), already reached.
        JsonObject week = server.store.find("challenges", "ChallengeId", "2");
        JsonObject me = new JsonObject();
        me.addProperty("CustomerId", "1001");
        me.addProperty("IsParticipant", true);
        me.addProperty("IsUserLeft", false);
        week.getAsJsonArray("Participants").add(me);

        Activity main = AppRun.launch(new Intent(app, StepMainActivity.class), 500);
        main.findViewById(R.id.rewards_layout).performClick();
        AppRun.run(300);
        RecyclerView list = main.findViewById(R.id.myChallengesRecycelerview);
        assertTrue(AppRun.runUntil(() -> !server.calls("GetUserChallengeRewards").isEmpty()
                && list.getAdapter() != null && list.getAdapter().getItemCount() == 3, 15000));
        AppRun.run(300);
        String screen = AppRun.screen(main);
        for (String shown : new String[]{"Sehat Farma", "WELCOME10", "HEALTHY15", "Vitalis Health", "FLAT5000", "50000steps"}) {
            assertTrue(shown + " not on\n" + screen, screen.contains(shown));
        }
        assertEquals("15% off healthy-habit products", rowText(list, 2, R.id.txt_reward_desc));
        // The rewards are also written to the local database: two manufacturers, with HEALTHY15
        // first among the rewards.
        assertEquals(2, db.getAllManufactureRewards().size());
        assertEquals("HEALTHY15", db.getAllRewards().get(0).Reward);

        // 60000 steps earn the 50000-step coupon but not the 150000-step one.
        couponCode(row(list, 0), "HEALTHY15").performClick();
        // A coupon the steps have not earned yet starts nothing.
        assertNull(AppRun.nextStarted());
        couponCode(row(list, 0), "WELCOME10").performClick();
        Intent detail = AppRun.nextStarted();
        assertEquals(RewardDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("WELCOME10", detail.getStringExtra("coupnCode"));

        Activity reward = AppRun.launch(detail, 300);
        assertEquals("WELCOME10", text(reward, R.id.coupon_code_tv));
        // The copy button puts the coupon code on the clipboard as the primary clip's first item.
        reward.findViewById(R.id.copy_code_button).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("WELCOME10", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void dayDetailShowsTheChosenDayAndTheBmi() throws Exception {
        signIn("Demo User");
        Sensor counter = sensor(Sensor.TYPE_STEP_COUNTER);
        // On the first launch nothing has been recorded, so distance reads "0" and steps read
        // "0.0".
        Activity first = AppRun.launch(new Intent(app, StepDetailActivity.class), 1000);
        assertTrue(AppRun.runUntil(() -> "0".equals(text(first, R.id.today_step_km)), 10000));
        assertEquals("0.0", text(first, R.id.step_count_today));
        // Once the detail has subscribed, Google Fit records what the step counter reports.
        feed(counter, 5000);
        feed(counter, 5150);

        // A second launch reads what was recorded: 5150 − 5000 = 150 steps.
        Activity detail = AppRun.launch(new Intent(app, StepDetailActivity.class), 1000);
        // 68 kg at 170 cm
        assertEquals("23.5", text(detail, R.id.tv_weight));
        // 68 / 1.7² = 68 / 2.89 ≈ 23.53, which is shown as 23.5 and classed Normal.
        assertEquals("Normal", text(detail, R.id.bodymass_index_status));
        assertTrue(AppRun.runUntil(() -> "0".equals(text(detail, R.id.today_step_km)), 10000));
        assertEquals("150.0", text(detail, R.id.step_count_today));
        assertEquals("0", text(detail, R.id.today_step_calories));

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        RecyclerView strip = (RecyclerView) ((HorizontalCalendarView) detail.findViewById(R.id.horizontalCalendarView)).getChildAt(0);
        // The strip's last item is today, so the one before it is yesterday.
        strip.findViewHolderForAdapterPosition(strip.getAdapter().getItemCount() - 2).itemView.performClick();
        AppRun.run(300);
        // The chosen day is shown in two formats: day and month in the picker, and with the year
        // in the detail.
        assertEquals(new SimpleDateFormat("dd, MMM", Locale.ENGLISH).format(yesterday.getTime()), text(detail, R.id.date_picker_text_view));
        assertEquals(new SimpleDateFormat("dd, MMM yyyy", Locale.ENGLISH).format(yesterday.getTime()), text(detail, R.id.today_date_step));
        // Nothing was walked that day.
        assertTrue(AppRun.runUntil(() -> "0.0".equals(text(detail, R.id.step_count_today)), 10000));
    }

    // ------------------------------------------------------------------------------------------------ rules

    @Test
    public void stepCounterBaselineMovesOnANewDayAndAfterAReboot() throws Exception {
        signIn("Demo User");
        Calendar yesterday = Calendar.getInstance();
        // Yesterday is the same moment as Util.getToday, one calendar day earlier, so it matches
        // how the database keys days.
        yesterday.setTimeInMillis(Util.getToday());
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        // Yesterday is stored as 3000 steps, and the running total is 3000 to match.
        db.insertDayFromBackup(yesterday.getTimeInMillis(), 3000, true, 0);
        db.saveCurrentSteps(3000);
        // The counter read 8000 at yesterday's last event.
        SharedPreferencesActivity.getInstance(app).setLastSavedStep(8000);
        Sensor counter = sensor(Sensor.TYPE_STEP_COUNTER);
        // The service is started directly here, without a screen asking for it.
        startCounting(new Intent(app, SensorListenerNew.class));

        // The first reading of the day only sets the baseline.
        feed(counter, 9000);
        assertEquals(0, db.getSteps(Util.getToday()));
        // 9040 − 9000 = 40 steps today.
        feed(counter, 9040);
        assertEquals(40, db.getSteps(Util.getToday()));
        // After a reboot the counter starts again from 0: all of its reading is new.
        feed(counter, 25);
        // 25 is below the last reading of 9040, so it is taken whole: 40 + 25 = 65. Yesterday
        // keeps 3000, and the total is 3000 + 65 = 3065.
        assertEquals(65, db.getSteps(Util.getToday()));
        assertEquals(3000, db.getSteps(yesterday.getTimeInMillis()));
        assertEquals(3065, db.getCurrentSteps());
        // The last saved reading follows the counter down to 25, so the next reading counts from
        // there.
        assertEquals(25, SharedPreferencesActivity.getInstance(app).getLastSavedStep());
        // After a new sign-in the first reading (all steps since the phone booted) is only the baseline.
        AppRun.prefs().edit().putBoolean("LogInStep", true).commit();
        // 800 only sets the baseline; 810 then adds 10, giving 75.
        feed(counter, 800);
        assertEquals(65, db.getSteps(Util.getToday()));
        feed(counter, 810);
        assertEquals(75, db.getSteps(Util.getToday()));
        // Offline: nothing is sent.
        AppRun.run(500);
        // 75 unsynced steps are past the threshold. No connectivity broadcast was sent in this
        // test, so the upload is held back.
        assertTrue(server.calls("AddUserStepCount").isEmpty());
    }

    @Test
    public void accelerometerCountsSpacedRisesAndUploadsAtThirteenSteps() throws Exception {
        signIn("Demo User");
        joined(0);
        // Connectivity is reported to the manifest's receiver.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRun.run(100);
        // The receiver recorded that the device is online, which uploads need.
        assertTrue(SharedPreferencesActivity.getInstance(app).getInternet());
        Sensor accelerometer = sensor(Sensor.TYPE_ACCELEROMETER);
        startCounting(new Intent(app, SensorListenerNew.class));

        for (int i = 0; i < 10; i++) {
            // Each step is one rise followed by a pause, so ten of them count 10.
            step(accelerometer);
        }
        assertEquals(10, db.getSteps(Util.getToday()));
        // Three rises within a quarter second of each other are one step.
        for (int i = 0; i < 3; i++) {
            rise(accelerometer);
        }
        // The three back-to-back rises, then one pause, count only 11.
        pause();
        assertEquals(11, db.getSteps(Util.getToday()));
        step(accelerometer);
        // 12 unsynced steps are one short of the threshold, so 300 ms later nothing has been sent.
        assertEquals(12, db.getUnsyncedSteps(Util.getToday()));
        AppRun.run(300);
        assertTrue(server.calls("AddUserStepCount").isEmpty());

        // The 13th step reaches the threshold. Exactly one upload of 13 goes out, and its reply
        // marks the day synced.
        step(accelerometer);
        assertTrue(AppRun.runUntil(() -> !server.calls("AddUserStepCount").isEmpty() && !db.checkIfUnsyncedData(), 15000));
        assertEquals(1, server.calls("AddUserStepCount").size());
        assertEquals(13, serverSteps(LocalDate.now()));
        assertEquals(13, db.getSteps(Util.getToday()));
        assertEquals(13, db.getCurrentSteps());
    }

    @Test
    public void aStepServiceStartedAgainCountsEachStepOnce() throws Exception {
        signIn("Demo User");
        Sensor accelerometer = sensor(Sensor.TYPE_ACCELEROMETER);
        // Built from an explicit intent with start id 1, the way the system starts a service.
        ServiceController<SensorListenerNew> service = Robolectric.buildService(SensorListenerNew.class,
                new Intent(app, SensorListenerNew.class)).create().startCommand(0, 1);
        AppRun.run(100);
        step(accelerometer);
        assertEquals(1, db.getSteps(Util.getToday()));
        // Destroyed, the service asks to be started again.
        service.destroy();
        // The restart request is found among the started services and run as a new instance.
        startCounting(startedService(SensorListenerNew.class));
        step(accelerometer);
        // 2, not 3: only one listener counts the step after the restart.
        assertEquals(2, db.getSteps(Util.getToday()));
    }

    // ------------------------------------------------------------------------------------------------ helpers

    /** The user as sign-in leaves them; a null nickname is a profile without one. */
    private void signIn(String nickname) {
        // The seeded user 1001 is read from the server store, so the local profile matches the
        // server's.
        JsonObject u = server.store.find("users", "CustomerId", "1001");
        UserKeyDetails user = new UserKeyDetails();
        user.setUserid("1001");
        user.setPasswordSalt(BackendServer.text(u, "PasswordSalt"));
        user.setemailadress(BackendServer.text(u, "Email"));
        user.setPhoneNumber(BackendServer.text(u, "PhoneNumber"));
        user.setCountry(BackendServer.text(u, "CountryCode"));
        user.setBmiheight(BackendServer.text(u, "Height"));
        user.setBmiweight(BackendServer.text(u, "Weight"));
        if (nickname != null) {
            user.setNickname(nickname);
        } else {
            // Without a nickname, the server's user also loses its Username, so both sides agree
            // there is none.
            u.remove("Username");
        }
        AppRun.signIn(user);
        SharedPreferencesActivity.getInstance(app).setUpdateDb(8);
    }

    /** The user joined the step programme the given number of days ago (as joinuser leaves both sides). */
    private void joined(int daysAgo) {
        JsonObject u = new JsonObject();
        u.addProperty("CustomerId", "1001");
        u.addProperty("Username", "Demo User");
        u.addProperty("PhoneNumber", "81234567890");
        u.addProperty("Country", "Indonesia");
        u.addProperty("JoinedOn", LocalDate.now().minusDays(daysAgo).toString());
        // The server gets the stepusers row and the preferences get the joined flag, since screens
        // may check either one.
        server.store.add("stepusers", u);
        SharedPreferencesActivity.getInstance(app).setIsJoined(true);
    }

    private void stepDay(LocalDate day, int steps) {
        setSteps("1001", day, steps);
    }

    /**
     * Each call adds a separate row; serverSteps sums every row for the same customer and day.
     */
    private void setSteps(String id, LocalDate day, int steps) {
        JsonObject d = new JsonObject();
        d.addProperty("CustomerId", id);
        d.addProperty("Day", day.toString());
        d.addProperty("StepsCount", steps);
        server.store.add("stepdays", d);
    }

    private int serverSteps(LocalDate day) {
        int sum = 0;
        // Adds up all of customer 1001's rows for the day, so two uploads of the same day would
        // sum rather than overwrite.
        for (JsonObject d : server.store.where("stepdays", "CustomerId", "1001")) {
            if (day.toString().equals(BackendServer.text(d, "Day"))) {
                sum += d.get("StepsCount").getAsInt();
            }
        }
        return sum;
    }

    private static String today() {
        // Two-digit day, English month abbreviation and four-digit year, the format the uploads
        // use for Today and Day.
        return new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(Util.getToday());
    }

    /** A sensor of the type on the device. */
    private Sensor sensor(int type) {
        Sensor s = ShadowSensor.newInstance(type);
        // Registered in the shadow sensor manager so the app's sensor lookups find it.
        Shadows.shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(s);
        return s;
    }

    /** The request the app made to start a service of the class, or null. */
    private static Intent startedService(Class<?> cls) {
        // Drains the started-service queue: requests for other classes are consumed and lost to
        // later calls.
        for (Intent i; (i = Shadows.shadowOf(AppRun.app()).getNextStartedService()) != null; ) {
            if (cls.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    /** Runs the service as the system does for the start request. */
    private static void startCounting(Intent start) {
        assertNotNull("nothing started the step service", start);
        assertEquals(SensorListenerNew.class.getName(), start.getComponent().getClassName());
        // create, then startCommand with flags 0 and start id 1, as the system does for a start
        // request.
        Robolectric.buildService(SensorListenerNew.class, start).create().startCommand(0, 1);
        // 100 ms of looper time lets the service register its sensor listener.
        AppRun.run(100);
    }

    private void feed(Sensor sensor, float... values) {
        // Delivers the event to every listener currently registered with the manager, whatever the
        // sensor.
        Shadows.shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
    }

    /** One swing of a walking phone: the magnitude rises to 15 and falls to 5 (m/s²). */
    private void rise(Sensor accelerometer) {
        // Only z is set, so the magnitude equals it: twelve samples at 15 and then eight at 5 make
        // one rise and fall.
        for (int i = 0; i < 12; i++) {
            feed(accelerometer, 0, 0, 15);
        }
        for (int i = 0; i < 8; i++) {
            feed(accelerometer, 0, 0, 5);
        }
    }

    /** A step, then the time until the next one. */
    private void step(Sensor accelerometer) {
        rise(accelerometer);
        pause();
    }

    private static void pause() {
        // run moves the looper's clock and sleep moves wall time, both by 300 ms. That is past the
        // quarter second within which rises merge, whichever clock the detector reads.
        AppRun.run(300);
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set for the caller.
            Thread.currentThread().interrupt();
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling first binds the row; findViewHolderForAdapterPosition returns null for a
        // position that is not laid out.
        list.scrollToPosition(position);
        AppRun.run(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /** The coupon of a manufacturer's row showing the code. */
    private static View couponCode(View row, String code) {
        android.view.ViewGroup coupons = row.findViewById(R.id.add_layout);
        for (int i = 0; i < coupons.getChildCount(); i++) {
            // Each coupon child shows its code in the rupees view; the first one whose text
            // matches is returned.
            TextView t = coupons.getChildAt(i).findViewById(R.id.rupees);
            if (code.equals(t.getText().toString())) {
                return t;
            }
        }
        // Fails the test, naming the code, when no coupon in the row shows it.
        throw new AssertionError("no coupon " + code);
    }
}
