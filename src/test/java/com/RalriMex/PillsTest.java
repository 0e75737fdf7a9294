/*
 * Robolectric tests drive the pill reminder screens from end to end against a BackendServer booted
 * for each test. Each outcome is checked in three places: the calls and rows the server recorded,
 * the rows in the local BookMEDSDBHelper database, and the alarms held by Robolectric's shadow
 * AlarmManager. Newer reminders are followed through the dashboard, the add and edit form, and the
 * dose screen an alarm opens. The older PillReminder form is followed through its bitmask
 * encoding, its due and status-check alarms and the MyReminders tracker. The helpers at the end
 * build dates in the two formats the screens use and find alarms either by request code or by the
 * intent they carry.
 */
package com.RalriMex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.RalriMex.model.PillReminderEntitiy;
import com.RalriMex.model.PillReminderSlot;
import com.RalriMex.model.UserKeyDetails;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import Utils.BookMEDSDBHelper;
import backend.BackendServer;

/** Pill reminders and their alarms and the reminder rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class PillsTest {
    /**
     * Booted in setUp and stopped in tearDown. Tests read the requests it received through
     * calls(name) and its stored rows through store.
     */
    private BackendServer server;
    private Context app;
    private BookMEDSDBHelper db;

    /**
     * Stores user 1001 with nickname Demo in the local database before each test. This is why
     * requests carry CustomerId 1001 and the older alarm screen greets "Demo".
     */
    @Before
    public void setUp() throws Exception {
        server = AppRun.boot();
        app = AppRun.app();
        UserKeyDetails user = new UserKeyDetails();
        user.setUserid("1001");
        user.setNickname("Demo");
        db = new BookMEDSDBHelper(app);
        db.addUpdateUserDetails(user);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void dashboardShowsTheDaysDosesAndRecordsTakenAndRetimed() throws Exception {
        // Two doses tomorrow and one yesterday, so one run checks both a future dose that gets an
        // alarm and a past one that does not. The slot ids come from the server's reply and are
        // taken in the order the doses were passed.
        PillReminderEntitiy seeded = createOnBackend("Metformin", "Tab", day(1) + " 08:00 AM", day(1) + " 08:00 PM", day(-1) + " 08:00 AM");
        String morning = seeded.PillReminderSlots.get(0).Id;
        String evening = seeded.PillReminderSlots.get(1).Id;
        String past = seeded.PillReminderSlots.get(2).Id;

        Activity dashboard = AppRun.launch(new Intent(app, PillReminderDetailsActivity.class), 500);
        // Opening the dashboard fetches reminders with GetPillReminder. The wait ends once all
        // three seeded slots are in the local database, or fails after 10000 ms.
        assertTrue(AppRun.runUntil(() -> db.getPillReminderSlotsByParentId(seeded.Id).size() == 3, 10000));
        assertEquals("1001", server.calls("GetPillReminder").get(0).str("CustomerId"));
        // An alarm 15 minutes before each future dose, through the receiver that opens the dose screen.
        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(Integer.parseInt(morning) + 10254);
        // For tomorrow's 08:00 AM dose the trigger is that instant minus 900000 ms, which is 07:45
        // AM.
        assertEquals(time(day(1) + " 08:00 AM") - 15 * 60000, alarm.triggerAtTime);
        assertEquals(com.RalriMex.Utils.AlarmReceiver.class.getName(), saved(alarm).getComponent().getClassName());
        // Yesterday's dose is already past, so nothing is scheduled under its request code.
        assertNull(alarmFor(Integer.parseInt(past) + 10254));

        // Tomorrow in the calendar strip lists tomorrow's two doses.
        assertTrue(dashboard.findViewById(R.id.horizontalCalendarView).isShown());
        // The strip position one day on is tomorrow, so only tomorrow's two slots are listed and
        // yesterday's slot is left out.
        pickDay(dashboard, 1);
        RecyclerView doses = dashboard.findViewById(R.id.pill_summary_recyclerView);
        assertEquals(2, doses.getAdapter().getItemCount());
        // Row 1 is the evening dose. rowText joins every TextView in the row, so the time and its
        // AM/PM can sit in separate views and still match.
        String shown = rowText(doses, 1);
        assertTrue(shown, shown.contains("Metformin") && shown.contains("08:00") && shown.contains("PM"));

        // Row 0 is the morning dose. Taken is sent to the server as UpdatePillStatus. The extra
        // run after the call appears lets the reply be handled, so the local row can be marked
        // both taken and synced.
        clickRow(dashboard, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.taken_layout).performClick();
        assertTrue(AppRun.runUntil(() -> !server.calls("UpdatePillStatus").isEmpty(), 10000));
        AppRun.run(500);
        assertTrue(slot(morning).get("IsTaken").getAsBoolean());
        assertTrue(db.getPillReminderSlotsById(morning).IsTaken && db.getPillReminderSlotsById(morning).isSync);
        assertTrue(AppRun.screen(dashboard).contains("Taken"));

        // Re-time the evening dose to 09:30 PM: stored locally and its alarm moved to that time.
        clickRow(dashboard, 1);
        // The re-schedule option shows the material date-time picker's TimePickerDialog as a
        // fragment under the tag "TimePickerDialog".
        ShadowDialog.getLatestDialog().findViewById(R.id.re_schedule_layout).performClick();
        AppRun.run(300);
        TimePickerDialog picker = (TimePickerDialog) dashboard.getFragmentManager().findFragmentByTag("TimePickerDialog");
        // Calling the listener with hour 21 and minute 30 has the same effect as the user picking
        // 09:30 PM.
        picker.getOnTimeSetListener().onTimeSet(picker, 21, 30, 0);
        AppRun.run(300);
        PillReminderSlot retimed = db.getPillReminderSlotsById(evening);
        // The new time is stored in 12-hour form. isSync stays false because the change exists
        // only on the device.
        assertEquals("09:30 PM", retimed.Time);
        assertFalse(retimed.isSync);
        // Unlike the seeded alarm's 15-minute lead, the moved alarm triggers at the new time
        // itself.
        assertEquals(time(day(1) + " 09:30 PM"), alarmFor(Integer.parseInt(evening) + 10254).triggerAtTime);
    }

    @Test
    public void allRemindersTabOpensAReminderForEditingAndDeletesIt() throws Exception {
        // Two nightly doses, tomorrow and the day after. The list shows DoseTimes "1" as "1 Times"
        // and the two weekdays joined by ", ".
        PillReminderEntitiy seeded = createOnBackend("Atorvastatin", "Tab", day(1) + " 09:00 PM", day(2) + " 09:00 PM");
        String first = seeded.PillReminderSlots.get(0).Id;
        // The list shows what is stored when the screen opens, so the first visit brings the reminder down.
        AppRun.launch(new Intent(app, PillReminderDetailsActivity.class), 500).finish();
        assertTrue(AppRun.runUntil(() -> db.getPillReminderSlotsByParentId(seeded.Id).size() == 2, 10000));
        // This second launch reads the reminder that the first visit stored.
        Activity dashboard = AppRun.launch(new Intent(app, PillReminderDetailsActivity.class), 500);
        ((TabLayout) dashboard.findViewById(R.id.tablayout)).getTabAt(1).select();
        AppRun.run(500);
        // AppRun.screen gives the dashboard's visible text. It is passed as the assertion message
        // so a failure shows what was on screen.
        String screen = AppRun.screen(dashboard);
        assertTrue(screen, screen.contains("Atorvastatin") && screen.contains("09:00 PM") && screen.contains("1 Times")
                && screen.contains(weekday(1) + ", " + weekday(2)));

        RecyclerView list = dashboard.findViewById(R.id.pill_list_recyvlerView);
        // Tapping rel_main on the first row opens the dialog that offers edit and delete.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rel_main).performClick();
        AppRun.run(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.edit_rel).performClick();
        // The edit option starts AddPillReminderActivity carrying the parent reminder's id under
        // "PillreminderId", not a slot id.
        Intent edit = AppRun.nextStarted();
        assertEquals(AddPillReminderActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(seeded.Id, edit.getStringExtra("PillreminderId"));

        // The alarm is checked before deleting so that its absence afterwards shows the delete
        // cancelled it.
        assertNotNull(alarmFor(Integer.parseInt(first) + 10254));
        dialog.findViewById(R.id.delete_layout).performClick();
        // Delete finishes the dashboard once it is done. The checks after this wait rely on that.
        assertTrue(AppRun.runUntil(() -> dashboard.isFinishing(), 10000));
        assertEquals("DELETE", server.calls("DeletePillReminder").get(0).method);
        // The server keeps parent reminders in its "slotpillreminders" table. The row with the
        // reminder's id must be gone.
        assertNull(server.store.find("slotpillreminders", "Id", seeded.Id));
        assertTrue(db.getPillReminders("").isEmpty() && db.getPillReminderSlotsByParentId(seeded.Id).isEmpty());
        // Local rows are cleared and the first slot's alarm is cancelled as well.
        assertNull(alarmFor(Integer.parseInt(first) + 10254));
    }

    @Test
    public void newReminderIsSentWithItsSlotsAndAlarmsThenEditedKeepingItsLook() throws Exception {
        Activity add = AppRun.launch(new Intent(app, AddPillReminderActivity.class), 500);
        // The name is picked in the medicine search, which hands back the medicine's name and picture.
        add.findViewById(R.id.search_layout).performClick();
        // The search is opened for a result, with isFromPillReminder set to true.
        ShadowActivity.IntentForResult search = Shadows.shadowOf(add).getNextStartedActivityForResult();
        assertEquals(PrescriptionMedicine.class.getName(), search.intent.getComponent().getClassName());
        assertTrue(search.intent.getBooleanExtra("isFromPillReminder", false));
        // The picture URL points at the test server. It must come back unchanged as the Image
        // field of the create request.
        String picture = server.apiBase() + "uploads/amlodipine.png";
        // Sends RESULT_OK to the form as the search screen would, with the name and picture as
        // extras. The form then fills the name field.
        Shadows.shadowOf(add).receiveResult(search.intent, Activity.RESULT_OK,
                new Intent().putExtra("MedicineName", "Amlodipine").putExtra("MedicineImage", picture));
        assertEquals("Amlodipine", ((TextView) add.findViewById(R.id.medicine_name_edittext)).getText().toString());
        ((Spinner) add.findViewById(R.id.medicine_type_spinner)).setSelection(1);
        // dose2 is sent as Dosage "1/2" and time2 as DoseTimes "2". Spinner position 1 is sent as
        // "Syp" and colour position 1 as "#F44336".
        add.findViewById(R.id.dose2).performClick();
        add.findViewById(R.id.time2).performClick();
        AppRun.run(300);
        // Time-list positions 0 and 7 are the 08:00 AM and 10:00 PM times counted below.
        tickTime(add, 0);
        tickTime(add, 7);
        ((RecyclerView) add.findViewById(R.id.list_color)).findViewHolderForAdapterPosition(1).itemView.performClick();
        add.findViewById(R.id.txt_monday).performClick();
        add.findViewById(R.id.txt_thrusday).performClick();
        // repeatEveryday_Layout is sent as RecurringValue "2 weeks", matching weeks[1] in the
        // slot-count test.
        chooseRepeat((AddPillReminderActivity) add, R.id.repeatEveryday_Layout);
        add.findViewById(R.id.save_layout).performClick();
        // Saving finishes the form and opens the dashboard.
        assertTrue(AppRun.runUntil(add::isFinishing, 10000));
        assertEquals(PillReminderDetailsActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());

        BackendServer.Call sent = server.calls("CreatePillReminder").get(0);
        assertEquals("Amlodipine", sent.str("PillName"));
        assertEquals("Syp", sent.str("PillType"));
        assertEquals("#F44336", sent.str("ColorCode"));
        assertEquals(picture, sent.str("Image"));
        assertEquals("1/2", sent.str("Dosage"));
        assertEquals("2", sent.str("DoseTimes"));
        assertEquals("2 weeks", sent.str("RecurringValue"));
        // 2 weeks x MON, THU x 08:00 AM, 10:00 PM
        assertEquals(8, sent.body().getAsJsonArray("PillReminderSlots").size());
        // The server's table holds only this reminder, so its first row gives the new reminder's
        // id.
        String id = server.store.table("slotpillreminders").get(0).getAsJsonObject().get("Id").getAsString();
        List<PillReminderSlot> stored = db.getPillReminderSlotsByParentId(id);
        assertEquals(8, stored.size());
        for (PillReminderSlot slot : stored) {
            // slot.Day starts with "yyyy-MM-dd". Only those ten characters are joined with the
            // 12-hour Time so that time() can parse them.
            long at = time(slot.Day.substring(0, 10) + " " + slot.Time);
            ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(Integer.parseInt(slot.Id) + 10254);
            // A slot already past when the test runs, such as this week's 08:00 AM Monday late on
            // a Monday, must have no alarm at all.
            if (at > System.currentTimeMillis()) {
                // through the receiver that opens the dose screen, 15 minutes after the dose
                assertEquals(com.RalriMex.Utils.AlarmReceiver.class.getName(), saved(alarm).getComponent().getClassName());
                // Here the trigger is the dose time plus 900000 ms, 15 minutes after the dose.
                assertEquals(at + 15 * 60000, alarm.triggerAtTime);
            } else {
                assertNull(alarm);
            }
        }

        // Editing restores the form (type included) and replaces the open slots: Thursday is dropped.
        Activity edit = AppRun.launch(new Intent(app, AddPillReminderActivity.class)
                .putExtra("PillreminderId", id).putExtra("isEdit", true), 500);
        // The edit form reads the reminder back from local storage by the id passed in
        // "PillreminderId".
        assertEquals("Amlodipine", ((TextView) edit.findViewById(R.id.medicine_name_edittext)).getText().toString());
        // Both counters read "2": two times a day and the second dose option.
        assertEquals("2", ((TextView) edit.findViewById(R.id.times_count)).getText().toString());
        assertEquals("2", ((TextView) edit.findViewById(R.id.dose_count)).getText().toString());
        // The stored period is shown without asking for one again.
        assertEquals("2 weeks", ((TextView) edit.findViewById(R.id.cb_recurring)).getText().toString());
        // A null repetition_popupWindow shows that the form did not open the period popup on its
        // own.
        assertNull(((AddPillReminderActivity) edit).repetition_popupWindow);
        // Tapping Thursday again unticks it, leaving Monday as the only day.
        edit.findViewById(R.id.txt_thrusday).performClick();
        edit.findViewById(R.id.save_layout).performClick();
        assertTrue(AppRun.runUntil(edit::isFinishing, 10000));
        BackendServer.Call update = server.calls("UpdatePillReminder").get(0);
        // The update carries the same reminder id and keeps the type and colour chosen at
        // creation.
        assertEquals(id, update.str("Id"));
        assertEquals("Syp", update.str("PillType"));
        assertEquals("#F44336", update.str("ColorCode"));
        // 2 weeks × Monday × 2 times gives 4 slots.
        assertEquals(4, update.body().getAsJsonArray("PillReminderSlots").size());
        // The open slots were replaced: their alarms are gone, and the new Monday slots have theirs.
        for (PillReminderSlot slot : stored) {
            // Even the old Monday slots have lost their alarms. The new Monday slots checked below
            // therefore carry ids different from the old ones.
            assertNull(alarmFor(Integer.parseInt(slot.Id) + 10254));
        }
        List<PillReminderSlot> future = db.getPillReminderFutureSlots(id);
        // At least one future Monday remains with both of its times, so there are two or more
        // future slots.
        assertTrue(future.size() >= 2);
        for (PillReminderSlot slot : future) {
            // weekdayOf formats with Locale.ENGLISH, so Monday reads "Mon" whatever the device
            // locale.
            assertEquals("Mon", weekdayOf(slot.Day));
            assertEquals(time(slot.Day.substring(0, 10) + " " + slot.Time) + 15 * 60000, alarmFor(Integer.parseInt(slot.Id) + 10254).triggerAtTime);
        }
    }

    @Test
    public void doseAlarmOpensTheDoseScreenWhichRecordsTaken() throws Exception {
        // A single syrup dose tomorrow, so its alarm is still in the future when it is looked up.
        PillReminderEntitiy seeded = createOnBackend("Amoxicillin", "Syp", day(1) + " 08:00 AM");
        String slotId = seeded.PillReminderSlots.get(0).Id;
        AppRun.launch(new Intent(app, PillReminderDetailsActivity.class), 500);
        assertTrue(AppRun.runUntil(() -> db.getPillReminderSlotsById(slotId) != null, 10000));

        // Firing sends the PendingIntent; the receiver then starts PillReminderAlarmActivity with
        // the slot id under "slotId".
        fire(alarmFor(Integer.parseInt(slotId) + 10254));
        Intent opened = AppRun.nextStarted();
        assertEquals(PillReminderAlarmActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(slotId, opened.getStringExtra("slotId"));
        Activity dose = AppRun.launch(opened, 500);
        String screen = AppRun.screen(dose);
        // The dose screen spells out type "Syp" as SYRUP and shows Dosage "1/2" as "1/2 PILL".
        assertTrue(screen, screen.contains("SYRUP") && screen.contains("Amoxicillin") && screen.contains("1/2 PILL"));

        dose.findViewById(R.id.taken_layout).performClick();
        assertTrue(AppRun.runUntil(dose::isFinishing, 10000));
        // Taken is sent with the slot id as Id, and then both the server row and the local row
        // record it.
        assertEquals(slotId, server.calls("UpdatePillStatus").get(0).str("Id"));
        assertTrue(slot(slotId).get("IsTaken").getAsBoolean());
        assertTrue(db.getPillReminderSlotsById(slotId).IsTaken && db.getPillReminderSlotsById(slotId).isSync);
    }

    @Test
    public void offlineDoseStatusIsKeptOnTheDeviceUnsynced() throws Exception {
        // Seeded as "Inj", which the dose screen shows as INJECTION.
        PillReminderEntitiy seeded = createOnBackend("Amoxicillin", "Inj", day(1) + " 08:00 AM");
        String slotId = seeded.PillReminderSlots.get(0).Id;
        AppRun.launch(new Intent(app, PillReminderDetailsActivity.class), 500);
        assertTrue(AppRun.runUntil(() -> db.getPillReminderSlotsById(slotId) != null, 10000));
        fire(alarmFor(Integer.parseInt(slotId) + 10254));
        Activity dose = AppRun.launch(AppRun.nextStarted(), 500);
        assertTrue(AppRun.screen(dose).contains("INJECTION"));

        // Clearing the active network info leaves the app with no connection before the dose is
        // skipped.
        Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        dose.findViewById(R.id.skip_layout).performClick();
        // The screen finishes at once, without waiting for any server reply.
        assertTrue(dose.isFinishing());
        PillReminderSlot local = db.getPillReminderSlotsById(slotId);
        // The skip is kept locally with isSync false, and no UpdatePillStatus request is made.
        assertTrue(local.IsSkipped && !local.isSync);
        assertTrue(server.calls("UpdatePillStatus").isEmpty());
    }

    @Test
    public void olderReminderFormSavesSchedulesAndIsListedForEditing() throws Exception {
        // previousScreen "MyReminders" makes the form open MyReminders after a successful save.
        Activity form = AppRun.launch(olderForm("Paracetamol", "MyReminders"), 500);
        form.findViewById(R.id.txt_breakfast).performClick();
        form.findViewById(R.id.txt_beforebed).performClick();
        form.findViewById(R.id.cb_alldays).performClick();
        // cb_recurring opens the period popup, and repeatEveryday_Layout inside it chooses "2
        // weeks".
        form.findViewById(R.id.cb_recurring).performClick();
        AppRun.run(200);
        ((PillReminder) form).repetition_popupWindow.getContentView().findViewById(R.id.repeatEveryday_Layout).performClick();
        form.findViewById(R.id.txt_savepillreminder).performClick();
        AppRun.run(300);

        // The older form sends every action to the "pillreminder" endpoint, with APIFor naming the
        // action and the HTTP method telling add from update.
        BackendServer.Call sent = server.calls("pillreminder").get(0);
        assertEquals("POST", sent.method);
        assertEquals("AddPillReminder", sent.str("APIFor"));
        assertEquals("Paracetamol", sent.str("Name"));
        // The string puts the most significant bit first: the character at index i is bit 23 − i,
        // and bit k is hour k + 1. Breakfast at 08:00 is bit 7 (index 16) and before bed at 24:00
        // is bit 23 (index 0).
        assertEquals("100000000000000010000000", sent.str("RepeatingHours"));
        // With all days ticked, all seven day bits are set.
        assertEquals("1111111", sent.str("RepeatingDays"));
        assertEquals("2 weeks", sent.str("RecurringFrequency"));
        // The start date is today in "dd-MMM-yyyy".
        assertEquals(legacyDay(0), sent.str("Startdate"));
        // two weeks, back to the weekday of the last day ticked (the strip's last row, six days on)
        assertEquals(legacyDay(13), sent.str("EndDate"));
        // The older reminders are stored in the server's "pillreminders" table, not in the one the
        // newer screens use.
        String id = server.store.table("pillreminders").get(0).getAsJsonObject().get("Id").getAsString();
        MedicineMainActivity main = new MedicineMainActivity();
        // MedicineMainActivity is created with new and used only to look up the saved reminder by
        // id.
        assertEquals("Paracetamol", main.getMedicines(id, app, 0).Name);
        assertNotNull(AppRun.prefs().getString("PillTime_" + id, null));
        // the "due" alerts: 15 minutes before each dose hour
        Intent due = saved(legacyAlarmAt(legacyDay(1) + " 07:45"));
        assertEquals("Paracetamol", due.getStringExtra("title"));
        assertEquals(id, due.getStringExtra("activityGuid"));
        assertNotNull(legacyAlarmAt(legacyDay(1) + " 23:45"));

        Intent next = AppRun.nextStarted();
        assertEquals(MyReminders.class.getName(), next.getComponent().getClassName());
        Activity reminders = AppRun.launch(next, 500);
        ((TabLayout) reminders.findViewById(R.id.tabs)).getTabAt(1).select();
        // This only waits; the assertion comes after.
        AppRun.runUntil(() -> AppRun.screen(reminders).contains("2 weeks"), 10000);
        String screen = AppRun.screen(reminders);
        // The before-bed hour, 24:00, is listed as "12:00 AM".
        assertTrue(screen, screen.contains("Paracetamol") && screen.contains("08:00 AM, 12:00 AM")
                && screen.contains("SUN MON TUE WED THU FRI SAT") && screen.contains("2 weeks"));
        // The edit button starts PillReminder with IsEditReminder set to true.
        reminders.findViewById(R.id.reminder_edit).performClick();
        Intent edit = AppRun.nextStarted();
        assertEquals(PillReminder.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("IsEditReminder", false));

        // The edit drops the bedtime dose: sent as PUT, and its alerts are no longer set.
        Activity again = AppRun.launch(edit, 500);
        assertEquals("Paracetamol", ((TextView) again.findViewById(R.id.editText1)).getText().toString());
        // Tapping before bed again unticks it, so only breakfast remains.
        again.findViewById(R.id.txt_beforebed).performClick();
        again.findViewById(R.id.txt_savepillreminder).performClick();
        AppRun.run(300);
        BackendServer.Call update = server.calls("pillreminder").get(server.calls("pillreminder").size() - 1);
        assertEquals("PUT", update.method);
        assertEquals(id, update.str("Id"));
        // Only bit 7 is left, and leading zeros are dropped, so the stored string is eight
        // characters long.
        assertEquals("10000000", server.store.find("pillreminders", "Id", id).get("RepeatingHours").getAsString());
        assertNull(legacyAlarmAt(legacyDay(1) + " 23:45"));
        assertNotNull(legacyAlarmAt(legacyDay(1) + " 07:45"));

        // An edit the server does not take keeps the reminder's alarm.
        server.route("pillreminder", "UpdatePillReminder", call -> {
            throw new IllegalStateException("server error");
        });
        Activity failed = AppRun.launch(edit, 500);
        failed.findViewById(R.id.txt_savepillreminder).performClick();
        AppRun.run(300);
        // The failed edit shows please_try_again, and the 07:45 alert set by the earlier save
        // stays in place.
        assertEquals(app.getString(R.string.please_try_again), ShadowToast.getTextOfLatestToast());
        assertNotNull(legacyAlarmAt(legacyDay(1) + " 07:45"));
    }

    @Test
    public void olderFormStaysOpenWhenTheReminderCouldNotBeSaved() throws Exception {
        Activity form = AppRun.launch(olderForm("Paracetamol", "MyReminders"), 500);
        form.findViewById(R.id.txt_breakfast).performClick();
        form.findViewById(R.id.cb_alldays).performClick();
        // The server cannot be reached while the reminder is sent.
        server.stop();
        // The save is attempted with the server already stopped.
        form.findViewById(R.id.txt_savepillreminder).performClick();
        AppRun.run(300);

        assertEquals(app.getString(R.string.please_try_again), ShadowToast.getTextOfLatestToast());
        // No screen is started after the failure, so the form is left showing.
        assertNull(AppRun.nextStarted());
    }

    @Test
    public void aGalleryPictureWithoutAFilePathIsStillCropped() throws Exception {
        // External storage is reported as mounted before the image picker is opened.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Activity add = AppRun.launch(new Intent(app, AddPillReminderActivity.class), 500);
        // Tapping the picture opens a dialog with a gallery option, and that option starts a
        // picker for a result.
        add.findViewById(R.id.medicine_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.galleryLayout).performClick();
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(add).getNextStartedActivityForResult();
        // The gallery's provider names the picture but has no file path column.
        android.net.Uri picture = android.net.Uri.parse("content://gallery.example/pictures/7");
        // The cursor has only the DISPLAY_NAME column with one row, and it is registered for the
        // picked URI.
        org.robolectric.fakes.RoboCursor row = new org.robolectric.fakes.RoboCursor();
        row.setColumnNames(Collections.singletonList(android.provider.MediaStore.MediaColumns.DISPLAY_NAME));
        row.setResults(new Object[][]{{"pill.jpg"}});
        Shadows.shadowOf(app.getContentResolver()).setCursor(picture, row);
        Shadows.shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));

        // Even without a file path, the next screen started for a result is the cropper's
        // CropImageActivity.
        Intent crop = Shadows.shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(com.theartofdev.edmodo.cropper.CropImageActivity.class.getName(), crop.getComponent().getClassName());
    }

    @Test
    public void dueAlertThenStatusCheckRecordsTheDoseInTheTracker() throws Exception {
        // previousScreen is null, so no tracker screen is chosen after saving.
        Activity form = AppRun.launch(olderForm("Vitamin D", null), 500);
        // Switches the form to the hourly timeline, whose rows each hold an hour box as their
        // first child.
        form.findViewById(R.id.txt_timeline).performClick();
        ViewGroup hours = form.findViewById(R.id.innerLay_timeline);
        // Ticks every hour box, so one of the alarms is due soon whatever time the test runs.
        for (int i = 0; i < hours.getChildCount(); i++) {
            ((ViewGroup) hours.getChildAt(i)).getChildAt(0).performClick();
        }
        form.findViewById(R.id.cb_alldays).performClick();
        form.findViewById(R.id.txt_savepillreminder).performClick();
        AppRun.run(300);
        // The older reminder's id is read from the server's "pillreminders" table.
        String id = server.store.table("pillreminders").get(0).getAsJsonObject().get("Id").getAsString();

        // Picks the alarm with the earliest trigger time, the next due alert.
        ShadowAlarmManager.ScheduledAlarm first = alarms().get(0);
        for (ShadowAlarmManager.ScheduledAlarm a : alarms()) {
            first = a.triggerAtTime < first.triggerAtTime ? a : first;
        }
        // Discards the screen the save started, so the next nextStarted returns the screen the
        // alarm opens.
        AppRun.nextStarted();
        fire(first);
        // The due alert posts a notification with this text and opens HomeScreen.
        assertEquals("'Vitamin D' is due in next 15 mins", Shadows.shadowOf(Shadows.shadowOf((NotificationManager)
                app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0)).getContentText());
        assertEquals(HomeScreen.class.getName(), AppRun.nextStarted().getComponent().getClassName());
        ShadowAlarmManager.ScheduledAlarm check = null;
        // Finds the alarm whose intent has IsAlarmToCheckStatus set. If there are several, the
        // last one wins.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms()) {
            check = saved(a).getBooleanExtra("IsAlarmToCheckStatus", false) ? a : check;
        }
        // The status check is set about 15 minutes from now, with one minute allowed either way.
        assertTrue(Math.abs(check.triggerAtTime - (System.currentTimeMillis() + 15 * 60000)) < 60000);

        fire(check);
        Intent status = AppRun.nextStarted();
        assertEquals(ReminderAlarmActivity.class.getName(), status.getComponent().getClassName());
        Activity ring = AppRun.launch(status, 500);
        // The greeting uses the nickname stored in setUp, and the literal includes two spaces
        // before the name.
        assertTrue(AppRun.screen(ring).contains("Demo, it is time for your reminder  'Vitamin D'"));
        ring.findViewById(R.id.reminder_taken_layout).performClick();
        assertTrue(ring.isFinishing());
        Calendar now = Calendar.getInstance();
        // The month and day are not zero-padded.
        String today = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH);
        String bitmap = new MedicineMainActivity().getInstanceDetails(id, today, app).TakenBitmap;
        // TakenBitmap uses the same layout as RepeatingHours. If the test runs at 13:xx, the hour
        // is 14 (bit 13), so the character at index 24 − 14 = 10 must be '1'.
        assertEquals('1', bitmap.charAt(24 - (now.get(Calendar.HOUR_OF_DAY) + 1)));

        Activity tracker = AppRun.launch(new Intent(app, MyReminders.class).putExtra("isMenuClick", true), 500);
        assertTrue(AppRun.runUntil(() -> AppRun.screen(tracker).contains("Vitamin D"), 10000));
        // The tracker counts the dose just taken, with nothing skipped or missed.
        assertTrue(AppRun.screen(tracker).contains("Taken 1   Skipped 0   Missed 0"));
    }

    @Test
    public void slotsAreWeeksTimesDaysTimesTimesForEachRepeatPeriodAndDose() throws Exception {
        // Index 0 saves without a period. The entries in weeks line up by index with these
        // periods, and index 0 gives one week.
        int[] periods = {0, R.id.repeatEveryday_Layout, R.id.repeatEveryweek_Layout, R.id.repeatEverymonth_Layout,
                R.id.repeatEveryYear_Layout, R.id.repeat6months_Layout, R.id.repeat1year_Layout};
        int[] weeks = {1, 2, 3, 4, 12, 24, 48};
        String[] dosages = {"1/4", "1/2", "3/4", "1"};
        int[] doseViews = {R.id.dose2, R.id.dose3, R.id.dose4};
        int[] dayBoxes = {R.id.txt_sunday, R.id.txt_monday, R.id.txt_tuesday, R.id.txt_wednesday, R.id.txt_thrusday,
                R.id.txt_friday, R.id.txt_saturday};
        // Calendar counts Sunday as 1, so today becomes 0 for Sunday up to 6 for Saturday,
        // matching dayBoxes.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        for (int i = 0; i < periods.length; i++) {
            Activity add = AppRun.launch(new Intent(app, AddPillReminderActivity.class), 300);
            ((TextView) add.findViewById(R.id.medicine_name_edittext)).setText("Pill " + i);
            // Saving before any time is ticked is refused with this toast. The same form is then
            // filled in and saved.
            if (i == 0) {
                add.findViewById(R.id.save_layout).performClick();
                assertEquals("Select time slots", ShadowToast.getTextOfLatestToast());
            }
            // i % 4 dose taps choose dosages[i % 4]. For example, i = 5 taps dose2 once and
            // expects "1/2".
            for (int d = 0; d < i % 4; d++) {
                add.findViewById(doseViews[d]).performClick();
            }
            // Position 2 of the time list is 12:00 PM.
            tickTime(add, 2);
            // today's weekday and yesterday's: the days fall on today and six days on
            add.findViewById(dayBoxes[today]).performClick();
            // (today + 6) % 7 is yesterday's weekday; if today is Sunday (0) it is Saturday (6),
            // which first falls six days on.
            add.findViewById(dayBoxes[(today + 6) % 7]).performClick();
            if (periods[i] != 0) {
                chooseRepeat((AddPillReminderActivity) add, periods[i]);
            }
            add.findViewById(R.id.save_layout).performClick();
            assertTrue(AppRun.runUntil(add::isFinishing, 10000));

            BackendServer.Call sent = server.calls("CreatePillReminder").get(i);
            assertEquals(dosages[i % 4], sent.str("Dosage"));
            List<String> expected = new ArrayList<>();
            List<String> got = new ArrayList<>();
            // Each week adds one slot today + 7k and one six days later. The fifth period, for
            // example, expects 12 weeks, so 24 slots.
            for (int k = 0; k < weeks[i]; k++) {
                expected.add(day(7 * k) + " 12:00 PM");
                expected.add(day(7 * k + 6) + " 12:00 PM");
            }
            for (JsonElement e : sent.body().getAsJsonArray("PillReminderSlots")) {
                got.add(e.getAsJsonObject().get("Day").getAsString() + " " + e.getAsJsonObject().get("Time").getAsString());
            }
            // Both lists are sorted, so the order in which the slots are sent does not matter.
            Collections.sort(expected);
            Collections.sort(got);
            assertEquals("period " + i, expected, got);
        }
    }

    @Test
    public void olderFormEncodesHoursAndDaysAsBitmasks() throws Exception {
        Activity form = AppRun.launch(olderForm("Ibuprofen", null), 500);
        // Times are chosen but no day. The save is refused with a toast and nothing is sent.
        form.findViewById(R.id.txt_morning).performClick();
        form.findViewById(R.id.txt_beforebed).performClick();
        form.findViewById(R.id.txt_savepillreminder).performClick();
        assertEquals("Select date and time for reminder", ShadowToast.getTextOfLatestToast());
        assertTrue(server.calls("pillreminder").isEmpty());
        form.findViewById(R.id.txt_sunday).performClick();
        form.findViewById(R.id.txt_saturday).performClick();
        form.findViewById(R.id.txt_savepillreminder).performClick();
        AppRun.run(300);
        // meal slots are the even hours: morning 06:00 is bit 5, before bed 24:00 bit 23; Sunday is bit 0
        BackendServer.Call modular = server.calls("pillreminder").get(0);
        // Index 0 is bit 23 (before bed) and index 18 is bit 5 (morning).
        assertEquals("100000000000000000100000", modular.str("RepeatingHours"));
        // Sunday is bit 0 and Saturday is bit 6, so both ends of the seven characters are set.
        assertEquals("1000001", modular.str("RepeatingDays"));
        // Meal slots send IsModuler "true"; the timeline below sends "false".
        assertEquals("true", modular.str("IsModuler"));

        Activity timeline = AppRun.launch(olderForm("Ibuprofen", null), 500);
        timeline.findViewById(R.id.txt_timeline).performClick();
        timeline.findViewById(R.id.txt_morning1am_timeline).performClick();
        timeline.findViewById(R.id.txt_evening3pm_timeline).performClick();
        timeline.findViewById(R.id.txt_monday).performClick();
        timeline.findViewById(R.id.txt_savepillreminder).performClick();
        AppRun.run(300);
        // each hour box k is bit k-1: 1 AM bit 0, 3 PM bit 14
        BackendServer.Call hourly = server.calls("pillreminder").get(1);
        // Bits 14 and 0 are set. With leading zeros dropped the string is 15 characters long.
        assertEquals("100000000000001", hourly.str("RepeatingHours"));
        // Only Monday, bit 1, is set, so the string is "10".
        assertEquals("10", hourly.str("RepeatingDays"));
        assertEquals("false", hourly.str("IsModuler"));
    }

    @Test
    public void olderReminderEndsOnItsLastDoseDayAndStopsThere() throws Exception {
        Activity form = AppRun.launch(olderForm("Cetirizine", null), 500);
        // Lunch is 12:00, so its due alert is 11:45.
        form.findViewById(R.id.txt_lunch).performClick();
        // the strip's second row is tomorrow
        ViewGroup days = form.findViewById(R.id.innerLayout_day);
        ((ViewGroup) days.getChildAt(1)).getChildAt(1).performClick();
        // Only tomorrow is ticked and no period is chosen.
        form.findViewById(R.id.txt_savepillreminder).performClick();
        AppRun.run(300);
        BackendServer.Call sent = server.calls("pillreminder").get(0);
        // With no period chosen, the frequency defaults to "1 week".
        assertEquals("1 week", sent.str("RecurringFrequency"));
        // The end date is the last ticked day, tomorrow, not a week on.
        assertEquals(legacyDay(1), sent.str("EndDate"));
        assertNotNull(legacyAlarmAt(legacyDay(1) + " 11:45"));
        // A week later nothing is scheduled, because the reminder ends tomorrow.
        assertNull(legacyAlarmAt(legacyDay(8) + " 11:45"));

        Activity tracker = AppRun.launch(new Intent(app, MyReminders.class).putExtra("isMenuClick", true), 500);
        // both tabs fetch the reminders
        assertTrue(AppRun.runUntil(() -> server.calls("pillreminder").size() == 3, 10000));
        AppRun.run(500);
        // The tracker opens on today, which has no dose.
        assertTrue(AppRun.screen(tracker).contains("No doses on this day"));
        tracker.findViewById(R.id.pill_tracker_next).performClick();
        String tomorrow = AppRun.screen(tracker);
        // One step forward shows tomorrow's lunch dose as Pending.
        assertTrue(tomorrow, tomorrow.contains("Cetirizine") && tomorrow.contains("12:00 PM") && tomorrow.contains("Pending"));
        for (int i = 0; i < 7; i++) {
            // Seven more steps reach eight days on, past the end date, where no dose is listed.
            tracker.findViewById(R.id.pill_tracker_next).performClick();
        }
        assertTrue(AppRun.screen(tracker).contains("No doses on this day"));
    }

    // ---------------------------------------------------------------- helpers

    /** A reminder made on the backend, as another device of the user would; "yyyy-MM-dd hh:mm a" per dose. */
    private PillReminderEntitiy createOnBackend(String name, String type, String... doses) throws Exception {
        // Every field except the name, the type and the slots is fixed. The slots are built with
        // only Day and Time set.
        PillReminderEntitiy r = new PillReminderEntitiy();
        r.CustomerId = "1001";
        r.PillName = name;
        r.PillType = type;
        r.ShapeType = "Oval";
        r.ColorCode = "#ff0000";
        r.Dosage = "1/2";
        r.DoseTimes = "1";
        r.RecurringValue = "1 week";
        r.PillReminderSlots = new ArrayList<>();
        for (String dose : doses) {
            PillReminderSlot s = new PillReminderSlot();
            // "yyyy-MM-dd" takes the first ten characters, and the time, such as "08:00 AM",
            // begins after the separating space.
            s.Day = dose.substring(0, 10);
            s.Time = dose.substring(11);
            r.PillReminderSlots.add(s);
        }
        // The reminder is posted straight to the server's CreatePillReminder endpoint, without
        // going through the app.
        HttpURLConnection c = (HttpURLConnection) new URL(server.apiBase() + "CreatePillReminder").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream os = c.getOutputStream()) {
            os.write(new Gson().toJson(r).getBytes(StandardCharsets.UTF_8));
        }
        String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The reply wraps the stored reminder, ids included, as the first entry of
        // Response.pillReminder.
        return new Gson().fromJson(reply, PillReminderEntitiy.class).Response.pillReminder.get(0);
    }

    private JsonObject slot(String id) {
        // Dose slots live in the server's "pillreminderslots" table and are found by their own Id.
        return server.store.find("pillreminderslots", "Id", id);
    }

    /** Today plus the given days, "yyyy-MM-dd". */
    private static String day(int plus) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, plus);
        // Locale.ENGLISH keeps the digits and format the same on any device locale.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(c.getTime());
    }

    private static long time(String dayAndTime) throws Exception {
        // "hh" with "a" parses 12-hour times such as "09:30 PM" in the default time zone, giving
        // epoch milliseconds that can be compared with triggerAtTime.
        return new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.ENGLISH).parse(dayAndTime).getTime();
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        // Every alarm currently set on the shadow AlarmManager. Cancelled ones are no longer in
        // the list.
        return Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private ShadowAlarmManager.ScheduledAlarm alarmFor(int requestCode) {
        // Returns the first alarm whose PendingIntent has this request code, or null if there is
        // none.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms()) {
            if (Shadows.shadowOf(a.operation).getRequestCode() == requestCode) {
                return a;
            }
        }
        return null;
    }

    private static Intent saved(ShadowAlarmManager.ScheduledAlarm alarm) {
        // The intent wrapped in the alarm's PendingIntent, used to check which receiver the alarm
        // reaches and with which extras.
        return Shadows.shadowOf(alarm.operation).getSavedIntent();
    }

    /** Taps the day so many days from today in the dashboard's calendar strip. */
    private static void pickDay(Activity dashboard, int plus) {
        ViewGroup strip = dashboard.findViewById(R.id.horizontalCalendarView);
        RecyclerView days = (RecyclerView) strip.getChildAt(0);
        // Taps the day that lies so many days from today, which puts today at adapter position
        // 365.
        days.findViewHolderForAdapterPosition(365 + plus).itemView.performClick();
        AppRun.run(300);
    }

    /** The texts of a row of the list, scrolled into view. */
    private static String rowText(RecyclerView list, int row) {
        // RecyclerView only creates holders for rows laid out on screen, so the row is scrolled
        // into view first. Otherwise findViewHolderForAdapterPosition could return null.
        list.scrollToPosition(row);
        AppRun.run(100);
        StringBuilder out = new StringBuilder();
        texts(list.findViewHolderForAdapterPosition(row).itemView, out);
        return out.toString();
    }

    private static void texts(View v, StringBuilder out) {
        // Walks the view tree depth-first, adding each TextView's text followed by a space.
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append(' ');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Taps a row of the day summary, which opens its dialog. */
    private static void clickRow(Activity dashboard, int row) {
        RecyclerView list = dashboard.findViewById(R.id.pill_summary_recyclerView);
        list.scrollToPosition(row);
        AppRun.run(100);
        // The tap goes to main_layout inside the row, not to the row's root view.
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.main_layout).performClick();
        AppRun.run(300);
    }

    /** Sends the alarm's PendingIntent, as AlarmManager does when it is due, and lets the receiver run. */
    private static void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        // The short run after sending lets the receiver's work, and any screen it starts, take
        // place.
        alarm.operation.send();
        AppRun.run(300);
    }

    private static String weekday(int plus) throws Exception {
        return weekdayOf(day(plus));
    }

    private static String weekdayOf(String day) throws Exception {
        // Only the first ten characters are parsed, so a Day with more after the date still works.
        // English gives "Mon", "Thu" and so on.
        return new SimpleDateFormat("EEE", Locale.ENGLISH).format(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(day.substring(0, 10)));
    }

    /** Ticks the time at this position of the add screen's time list. */
    private static void tickTime(Activity add, int position) {
        RecyclerView times = add.findViewById(R.id.switch_view_recycle);
        // The row is scrolled into view before its holder is looked up.
        times.scrollToPosition(position);
        AppRun.run(200);
        // Each time row ticks through a view with the id txt_beforebed.
        times.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.txt_beforebed).performClick();
    }

    /** Turns recurrence on and picks a period in the popup it opens. */
    private static void chooseRepeat(AddPillReminderActivity add, int period) {
        // Ticking cb_recurring opens repetition_popupWindow, and the period is chosen from its
        // content view.
        add.findViewById(R.id.cb_recurring).performClick();
        AppRun.run(200);
        add.repetition_popupWindow.getContentView().findViewById(period).performClick();
        AppRun.run(200);
    }

    /** The older reminder form as the medicine search opens it for a medicine. */
    private Intent olderForm(String name, String previousScreen) {
        // Mimics what the medicine search passes to the older form: name, type, manufacturer, chat
        // flag and the screen to go to afterwards.
        return new Intent(app, PillReminder.class).putExtra("pillName", name).putExtra("PillType", "Tab")
                .putExtra("PillManufacturer", "Acme").putExtra("isChatEnabled", false).putExtra("previousScreen", previousScreen);
    }

    /** Today plus the given days, as the older reminders write dates ("dd-MMM-yyyy"). */
    private static String legacyDay(int plus) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, plus);
        // English month abbreviations, as in the Startdate and EndDate fields.
        return new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(c.getTime());
    }

    /** The older reminders' "due" alarm whose time extra is the given "dd-MMM-yyyy HH:mm", or null. */
    private ShadowAlarmManager.ScheduledAlarm legacyAlarmAt(String time) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms()) {
            Intent i = saved(a);
            // AlarmReceiver is unqualified here, so it names com.RalriMex.AlarmReceiver, not the
            // com.RalriMex.Utils.AlarmReceiver used by the newer reminders. The time extra must
            // match the given text exactly.
            if (AlarmReceiver.class.getName().equals(i.getComponent().getClassName()) && time.equals(i.getStringExtra("time"))) {
                return a;
            }
        }
        return null;
    }
}
