/*
 * Gathers the app's shared plumbing in one helper with both static and instance members: JSON
 * requests over HttpURLConnection, reads and writes on the local SQLite tables, reminder alarm
 * scheduling, date and price formatting, and the media and share choosers. Most database methods
 * get a fresh writable database from openDb, run one query or a few statements, and close it in a
 * finally block, so no connection outlives a call and any instance can be used. Reads go through
 * queryRows and queryFirst, with a RowReader lambda that maps each cursor row to a model object.
 * Writes build ContentValues, often through putIfNotNull and putNumber, so that an update touches
 * only the fields the entity carries. Reminder alarms link three places: setAlarm stores one row
 * per alarm, uses the row id as the PendingIntent request code and returns the codes joined by
 * '^', and deleteAlarm and logout use that form to cancel them.
 */
package com.RalriMex;

import Utils.ActivitiyInstancePersistance;
import Utils.BookMEDSDBHandler;
import Utils.BookMEDSDBHelper;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;

import com.RalriMex.firebase.VerifyNumberModel;
import com.RalriMex.fragments.OrderDetailsFragment;
import com.RalriMex.model.ActivitiyInstanceEntity;
import com.RalriMex.model.ActivityDetails;
import com.RalriMex.model.ActivityEntity;
import com.RalriMex.model.ActivityUserEntity;
import com.RalriMex.model.AddAdressEntity;
import com.RalriMex.model.AddPillReminderEntity;
import com.RalriMex.model.AttatchmentsEntity;
import com.RalriMex.model.ChatMessageEntity;
import com.RalriMex.model.CreateCalendarEvent;
import com.RalriMex.model.CreateHealthRecordEntity;
import com.RalriMex.model.GetGroupsEntity;
import com.RalriMex.model.MedicinePriceDetails;
import com.RalriMex.model.NotificationEntityModel;
import com.RalriMex.model.OrderEntity;
import com.RalriMex.model.OrderItemEntity;
import com.RalriMex.model.OrderStatusLog;
import com.RalriMex.model.ProductImageModel;
import com.RalriMex.model.SearchMedicineEntity;
import com.RalriMex.model.SettingsEntity;
import com.RalriMex.model.UserActivityEntity;
import com.RalriMex.model.UserKeyDetails;
import com.RalriMex.pedeometer.ChallengeEntity;
import com.RalriMex.pedeometer.SharedPreferencesActivity;
import com.RalriMex.pedeometer.groups.GroupDetailsModel;
import com.appsflyer.AppsFlyerLib;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.apache.commons.lang3.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shared helper of the app. Screens, services and receivers create it with new and pass their own
 * Context to every call; it is never started as a screen. It holds the backend base URLs and the
 * request codes the pickers use, and works on the local GenieDB tables (BookMEDSDBHandler's
 * schema): the user row, cart, orders and their items, addresses, vendors, home-screen entries
 * (articles, promotions, legacy reminders, groups, challenges), chat messages, notifications,
 * attachments, health records and settings. It also sets the legacy reminder alarms, formats
 * dates and prices, and shows the camera/gallery and share choosers.
 */
public class MedicineMainActivity {

    /**
     * Backend base URL; every call appends its path ("CustomerLogin", "orders", ...). The default
     * comes from the "ralrimex.api" setting pointing at this machine. setURL replaces it.
     */
    public static String TEST_API = System.getProperty("ralrimex.api", "http://localhost:8080/api/");
    /**
     * Step-server bases; callers append paths such as "joinuser" or "Group/GetAllGroups". The
     * Prod one is chosen only when TEST_API equals a production address.
     */
    public static String StepAppLinkTest = System.getProperty("ralrimex.stepapi", "http://localhost:8080/api/");
    /**
     * Holds the same text as StepAppLinkTest when the class loads, so both bases are equal unless
     * one of them is reassigned.
     */
    public static String StepAppLinkProd = StepAppLinkTest;
    /**
     * Web page opened for a forgotten password.
     */
    public static String PasswordRecoveryLinkTest = System.getProperty("ralrimex.passwordrecovery", "http://localhost:8080/passwordrecovery");
    /**
     * Holds the same text as the test recovery page when the class loads.
     */
    public static String PasswordRecoveryLinkProd = PasswordRecoveryLinkTest;
    /**
     * null, like every local MyPREFERENCES copy, so all share one preferences file.
     */
    public static final String MyPREFERENCES = null;
    /**
     * Status value of a successful backend reply.
     */
    public static final String Success = "Success";
    /**
     * Request codes for the gallery and camera pickers started by openGallery, openCamera and
     * ShowOptionsForHealthRecord. The camera code is not 1, which HomeScreen takes as the Google
     * Fit sign-in result. FILR_UPLOAD_LATER is the result ShowOptions delivers for "later".
     */
    public static int SELECT_FILE_GALLERY = 2;
    public static int SELECT_FILE_CAMERA = 6;
    public static int FILR_UPLOAD_LATER = 9;
    /**
     * True while the order rating sheet is shown.
     */
    public static boolean IsBottomSheetOpen = false;
    /**
     * Permission helper made by the last ShowOptions or ShowOptionsForHealthRecord call; screens
     * forward their permission results to it.
     */
    public static PickMediaActivity pickMediaActivity;
    /**
     * Plain two-decimal price text, e.g. 12.5 gives "12.50". English symbols keep the dot.
     */
    public static DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH));

    /**
     * Offset between .NET ticks (100 ns since 0001-01-01) and Unix milliseconds, as used by the
     * callers' own tick formula millis * 10000 + 621355968000000000.
     */
    private static final long TICKS_AT_EPOCH = 621355968000000000L;
    /**
     * The platform keeps at most 500 pending alarms per app.
     */
    private static final int MAX_ALARMS = 500;

    /**
     * Status names by position: index i stands for status id (i + 1) * 10, so "Pending" is 10,
     * "Delivered" 60 and "Cancelled" 80. Both statusId and orderFromCursor convert through this
     * rule, so reordering or inserting a name changes what every stored status id means.
     */
    private static final String[] ORDER_STATUS_TEXT = {"Pending", "Awaiting", "Confirmed", "Processing", "Dispatched", "Delivered", "Complete", "Cancelled"};

    /**
     * One Gson per instance. It turns nested values (product images, the order status log,
     * category lists, the order's product) into JSON text columns and back, and builds the JSON
     * extras passed to OrderConfirmation.
     */
    private final Gson gson = new Gson();

    /*********************************** URLs, network, keyboard ***********************************/

    public static String getURL() {
        // Read at call time, so a setURL takes effect for every request built after it.
        return TEST_API;
    }

    public static void setURL(String url) {
        // Callers append paths straight onto this value (TEST_API + "chat"), so a replacement must
        // keep its trailing slash.
        TEST_API = url;
    }

    /**
     * Sends a JSON body with the method ("POST", "PUT") and returns the reply body, or "" for a
     * reply other than 200. Timeouts in milliseconds, 0 for none. Failures are left to the caller.
     */
    public static String sendJson(String address, String method, String json, int connectTimeout, int readTimeout) throws IOException {
        // openConnection does not connect yet; the timeouts, method and headers below must all be
        // set before getOutputStream, which opens the connection.
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        connection.setRequestMethod(method);
        // Without setDoOutput(true), getOutputStream refuses to give a stream and no request body
        // can be written.
        connection.setDoOutput(true);
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestProperty("Content-Type", "application/json");
        OutputStream out = connection.getOutputStream();
        // The body goes out as UTF-8 bytes, the same charset the reply is read with below.
        out.write(json.getBytes("UTF-8"));
        out.close();
        StringBuilder response = new StringBuilder();
        // getResponseCode finishes the exchange. Any status other than 200 (201, 204, 4xx, 5xx)
        // leaves response empty and the method returns "". No exception is raised for an error
        // status, because the error stream is never opened here.
        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            // readLine drops line breaks, so a reply spread over several lines comes back joined
            // into one; JSON still parses because line breaks are not allowed inside JSON strings.
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            reader.close();
        }
        // Releases the connection on the success path; an IOException thrown earlier goes to the
        // caller without reaching this line.
        connection.disconnect();
        return response.toString();
    }

    public static boolean isInternetConnected(Context context) {

        // Asks the connectivity service for the currently active network.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, for example in flight mode,
        // and that counts as offline. isConnected also rejects a network that is still connecting.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * When nothing has focus, a new View stands in for the window token lookup.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The focused view belongs to the window whose keyboard is showing, so its token
        // identifies that window to the input method.
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Runs the task on the main thread: at once when already there, otherwise posted to it.
     */
    public void runOnUiThread(Runnable runnable) {
        // Comparing loopers shows whether the caller is on the main thread. There the task runs at
        // once, in order with the caller's next statements. From any other thread it is queued
        // behind the pending UI work.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /****************************************** User ******************************************/

    /**
     * The signed-in user's row; a blank UserKeyDetails (IsUser false, no ids) when there is none.
     */
    public UserKeyDetails getTokenFromDb(Context context) {
        UserKeyDetails userKeyDetails = null;
        BookMEDSDBHelper helper = new BookMEDSDBHelper(context);
        // Any failure while reading the row, such as a missing table or a bad cursor, is logged
        // and handled as "no user".
        try {
            userKeyDetails = helper.getTokenFromDB();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            helper.close();
        }
        // Callers read fields of the result straight away, so a blank entity takes the place of
        // null.
        return userKeyDetails != null ? userKeyDetails : new UserKeyDetails();
    }

    /**
     * Creates the user row before sign-in, holding only this device's ids.
     */
    public void CreateFirstEntry(Context context) {
        // ANDROID_ID is tied to the device and the app's signing key, so the one value serves as
        // both the device id and the unique id.
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        UserKeyDetails userKeyDetails = new UserKeyDetails();
        userKeyDetails.setDeviceid(deviceId);
        userKeyDetails.setDeviceuniqueid(deviceId);
        BookMEDSDBHelper helper = new BookMEDSDBHelper(context);
        try {
            // Only the two device fields are set; every other field keeps the UserKeyDetails
            // default until sign-in fills the row.
            helper.addUpdateUserDetails(userKeyDetails);
        } finally {
            helper.close();
        }
    }

    /**
     * Signs out: cancels the reminder alarms and shown notifications, empties every local table
     * and the shared preferences (the language choice stays), then opens the sign-in screen as a
     * new task.
     */
    public void logout(Activity activity) {
        try {
            // The alarm ids are read first so that the system alarms can be cancelled. Emptying
            // the table alone would not stop AlarmManager from firing reminders after sign-out.
            List<String> codes = queryRows(activity, BookMEDSDBHandler.TABLE_USER_ALARM_REMINDERS, null, null, null, null, c -> str(c, "AlarmReminderId"));
            // deleteAlarm takes the '^'-joined form that setAlarm returns; for example rows 4, 5
            // and 9 become "4^5^9".
            if (codes.size() > 0) {
                deleteAlarm(StringUtils.join(codes, "^"), activity);
            }
            ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        } catch (Exception e) {
            // A failure while cancelling is logged and sign-out goes on, so tables and preferences
            // are still cleared.
            e.printStackTrace();
        }
        // Must come after the ids are read: once the tables are empty the request codes are gone,
        // and the pending alarms could no longer be matched.
        clearAllTable(activity);
        SharedPreferences preferences = activity.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // Read before clear() so that the user's language choice survives sign-out.
        String language = preferences.getString("language", null);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        if (language != null) {
            editor.putString("language", language);
        }
        // commit writes synchronously, so the cleared file is on disk before the sign-in screen
        // starts.
        editor.commit();
        // Its sync marks would otherwise ask the server only for changes after the next sign-in.
        SharedPreferencesActivity.getInstance(activity).sharedPreferences.edit().clear().commit();

        Intent intent = new Intent(activity, LogInActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every screen of the signed-in session, so Back
        // from the sign-in screen cannot return to them.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Empties every table of the local database; the tables themselves stay.
     */
    public void clearAllTable(Context context) {
        SQLiteDatabase db = openDb(context);
        try {
            List<String> tables = new ArrayList<>();
            // The tables are listed from sqlite_master, not from a fixed list, so any table in the
            // schema is emptied. android_metadata (the locale row) and sqlite_sequence
            // (autoincrement counters) are left out.
            Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT IN ('android_metadata','sqlite_sequence')", null);
            // Names are collected first and the cursor is closed before any delete, so no read
            // cursor stays open over tables being changed.
            while (c.moveToNext()) {
                tables.add(c.getString(0));
            }
            c.close();
            for (String table : tables) {
                // Double quotes keep the name valid SQL even when it is a reserved word or holds
                // spaces; a null where clause removes every row.
                db.delete("\"" + table + "\"", null, null);
            }
        } catch (Exception e) {
            // One failure ends the loop; it is logged, the tables after it keep their rows, and
            // the database is still closed.
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Stores the language choice ("Hindi - India" for the second language, else "English") and
     * applies its locale to the context and the application resources.
     */
    public void saveLanguage(Context context, boolean isSecondLanguage, SharedPreferences preferences) {
        // new Locale("") is the root locale, so resources come from the default folders, while
        // "hi" selects the Hindi resources.
        Locale locale = isSecondLanguage ? new Locale("hi") : new Locale("");
        // setDefault also changes the process-wide default locale used by any formatting that
        // passes none; the formatters in this class always pass Locale.ENGLISH.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // Both the given context and the application context are updated, so strings loaded
        // through either one follow the new language.
        context.getResources().updateConfiguration(config, null);
        context.getApplicationContext().getResources().updateConfiguration(config, null);
        SharedPreferences.Editor editor = preferences.edit();
        // The stored value is a display label, not a locale code; logout keeps it under the same
        // "language" key.
        editor.putString("language", isSecondLanguage ? "Hindi - India" : "English");
        editor.commit();
    }

    /**
     * Makes the popup show its items' icons; the switch sits on the popup's internal helper.
     */
    public void setForceShowIconForPopup(PopupMenu popupMenu) {
        try {
            // mPopup is a private field of androidx PopupMenu that holds its MenuPopupHelper, and
            // reflection is how this code reaches it. If a library build names the field
            // differently, the lookup lands in the catch and icons stay hidden.
            Field field = PopupMenu.class.getDeclaredField("mPopup");
            field.setAccessible(true);
            ((MenuPopupHelper) field.get(popupMenu)).setForceShowIcon(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an in-app event to AppsFlyer.
     */
    public void appsFlyerEvents(Context context, String event) {
        try {
            // An empty map sends the event name with no parameters.
            Map<String, Object> eventValues = new HashMap<>();
            // The application context is passed rather than the calling screen.
            AppsFlyerLib.getInstance().trackEvent(context.getApplicationContext(), event, eventValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the chat messages still waiting for the backend (stored with the persistence flag) to
     * the chat endpoint, clearing the flag of each one the server accepts.
     */
    public void PersistBackEndChanges(final Context context) {
        // Runs on a new plain thread because it makes network calls, which the platform does not
        // allow on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The database stays open for the whole send loop, network calls included, and is
                // closed in finally.
                SQLiteDatabase db = openDb(context);
                try {
                    List<Long> rowIds = new ArrayList<>();
                    List<ChatMessageEntity> messages = new ArrayList<>();
                    // rowid is selected along with the columns so that each message can later be
                    // updated by its exact row, even when its MessageID is null.
                    Cursor c = db.rawQuery("SELECT rowid, * FROM " + BookMEDSDBHandler.TABLE_ACTIVITY_MESSAGES + " WHERE IsMessagePersistanceRequired = 1", null);
                    while (c.moveToNext()) {
                        // rowIds and messages are filled in step, so index i in both lists refers
                        // to the same stored row.
                        rowIds.add(c.getLong(0));
                        messages.add(BookMEDSDBHelper.chatMessageFromCursor(c));
                    }
                    // The cursor is closed before the first network call, so the send loop holds
                    // no open cursor.
                    c.close();
                    // The user row is read once, and its salt is attached to every message sent
                    // below.
                    UserKeyDetails userKeyDetails = getTokenFromDb(context);
                    for (int i = 0; i < messages.size(); i++) {
                        ChatMessageEntity message = messages.get(i);
                        // Every pending message goes out as a SendChat request.
                        message.APIFor = "SendChat";
                        message.PasswordSalt = userKeyDetails.getPasswordSalt();
                        // postJson returns "" on any error or on a reply other than 200. The
                        // message then keeps its flag and is tried again on a later call.
                        String response = postJson(TEST_API + "chat", gson.toJson(message));
                        // Acceptance is judged by a substring of the reply body: any reply
                        // containing "Success" or "Sent" anywhere clears the flag, and anything
                        // else leaves it set.
                        if (response.contains("Success") || response.contains("Sent")) {
                            ContentValues values = new ContentValues();
                            values.put("IsMessagePersistanceRequired", 0);
                            // Only that row's flag changes; the message itself stays stored for
                            // display.
                            db.update(BookMEDSDBHandler.TABLE_ACTIVITY_MESSAGES, values, "rowid = ?", new String[]{String.valueOf(rowIds.get(i))});
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.close();
                }
            }
        }).start();
    }

    /**
     * The notification settings row; every switch on when none has been saved yet.
     */
    public SettingsEntity getSettings(Context context) {
        SettingsEntity settings = new SettingsEntity();
        SQLiteDatabase db = openDb(context);
        try {
            // At most one row is read, ordered by UserTableId; saveSettingsToDb always writes
            // UserTableId 1.
            Cursor c = db.query(BookMEDSDBHandler.TABLE_SETTINGS, null, null, null, null, null, "UserTableId", "1");
            boolean found = c.moveToFirst();
            // !found || flag(...) makes every switch read true when no row is stored, so on a
            // fresh install all of them start on.
            settings.IsAllNotificationsOn = !found || flag(c, "AllNotification");
            settings.IsMuteFor1Day = !found || flag(c, "MuteFor1Day");
            settings.IsMuteFor8Hours = !found || flag(c, "MuteFor8Hours");
            settings.IsMuteFor1Hour = !found || flag(c, "MuteFor1Hour");
            settings.IsReminderNotificationsOn = !found || flag(c, "ReminderNotification");
            settings.IsMyReminderNotificationsOn = !found || flag(c, "MyReminderNotification");
            settings.IsDependentReminderNotificationsOn = !found || flag(c, "DependentReminderNotification");
            settings.IsDependentReminderTakenOn = !found || flag(c, "DependentReminderTaken");
            settings.IsDependentReminderSkipOn = !found || flag(c, "DependentReminderSkip");
            settings.IsDependentReminderMissedOn = !found || flag(c, "DependentReminderMissed");
            settings.IsReminderReportsOn = !found || flag(c, "ReminderReports");
            settings.IsMyReminderReportsOn = !found || flag(c, "MyReminderReports");
            settings.IsMyWeeklyIndividualReportsOn = !found || flag(c, "MyWeeklyIndividualReports");
            settings.IsMyWeeklyCumulativeReportsOn = !found || flag(c, "MyWeeklyCumulativeReports");
            settings.IsMyMonthlyReportsOn = !found || flag(c, "MyMonthlyReports");
            settings.IsDependentReminderReportsOn = !found || flag(c, "DependentReminderReports");
            settings.IsDependentWeeklyIndividualReportsOn = !found || flag(c, "DependentWeeklyIndividualReports");
            settings.IsDependentWeeklyCumulativeReportsOn = !found || flag(c, "DependentWeeklyCumulativeReports");
            settings.IsDependentMonthlyReportsOn = !found || flag(c, "DependentMonthlyReports");
            // The mute end time is read only from a stored row; with none it stays at the
            // SettingsEntity default.
            if (found) {
                settings.NotificationsMuteEndTime = str(c, "NotificationMuteEndTime");
            }
            c.close();
        } finally {
            db.close();
        }
        return settings;
    }

    /**
     * Writes every switch as 1 or 0, which flag reads back in getSettings, together with the mute
     * end time, always under UserTableId 1. replaceRow settles a clash on the table's key by
     * replacing the stored row.
     */
    public void saveSettingsToDb(Context context, SettingsEntity settings) {
        ContentValues values = new ContentValues();
        values.put("UserTableId", 1);
        values.put("AllNotification", settings.IsAllNotificationsOn ? 1 : 0);
        values.put("MuteFor1Day", settings.IsMuteFor1Day ? 1 : 0);
        values.put("MuteFor8Hours", settings.IsMuteFor8Hours ? 1 : 0);
        values.put("MuteFor1Hour", settings.IsMuteFor1Hour ? 1 : 0);
        values.put("ReminderNotification", settings.IsReminderNotificationsOn ? 1 : 0);
        values.put("MyReminderNotification", settings.IsMyReminderNotificationsOn ? 1 : 0);
        values.put("DependentReminderNotification", settings.IsDependentReminderNotificationsOn ? 1 : 0);
        values.put("DependentReminderTaken", settings.IsDependentReminderTakenOn ? 1 : 0);
        values.put("DependentReminderSkip", settings.IsDependentReminderSkipOn ? 1 : 0);
        values.put("DependentReminderMissed", settings.IsDependentReminderMissedOn ? 1 : 0);
        // Stored as given, null included, so saving without a mute time clears the stored one.
        values.put("NotificationMuteEndTime", settings.NotificationsMuteEndTime);
        values.put("ReminderReports", settings.IsReminderReportsOn ? 1 : 0);
        values.put("MyReminderReports", settings.IsMyReminderReportsOn ? 1 : 0);
        values.put("MyWeeklyIndividualReports", settings.IsMyWeeklyIndividualReportsOn ? 1 : 0);
        values.put("MyWeeklyCumulativeReports", settings.IsMyWeeklyCumulativeReportsOn ? 1 : 0);
        values.put("MyMonthlyReports", settings.IsMyMonthlyReportsOn ? 1 : 0);
        values.put("DependentReminderReports", settings.IsDependentReminderReportsOn ? 1 : 0);
        values.put("DependentWeeklyIndividualReports", settings.IsDependentWeeklyIndividualReportsOn ? 1 : 0);
        values.put("DependentWeeklyCumulativeReports", settings.IsDependentWeeklyCumulativeReportsOn ? 1 : 0);
        values.put("DependentMonthlyReports", settings.IsDependentMonthlyReportsOn ? 1 : 0);
        replaceRow(context, BookMEDSDBHandler.TABLE_SETTINGS, values);
    }

    /**
     * Stored nickname of a chat participant, or null when none is stored.
     */
    public String getNickName(Context context, String userId) {
        // Matches either the full or the trimmed user guid, since participant rows store both
        // forms. String.valueOf turns a null id into the text "null", so a null bind argument
        // never reaches SQLite.
        return queryFirst(context, BookMEDSDBHandler.TABLE_ACTIVITY_USERS, "(UserGuid = ? OR UserGuidTrimmed = ?) AND NickName IS NOT NULL",
                new String[]{String.valueOf(userId), String.valueOf(userId)}, null, null, c -> str(c, "NickName"));
    }

    /********************************************* UI *********************************************/

    public void showToast(Context context, String message) {
        // Must be called on a thread with a looper, normally the main thread.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void show_snakbar(String message, RelativeLayout layout) {
        // The bar is shown for the long duration with no action button.
        Snackbar.make(layout, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Makes a product screen's toolbar cart and wish-list icons open the cart (as from the home
     * screen) and the wish list.
     */
    public static void openCartAndWishlistOnClick(final Activity activity, View cartLayout, View wishlistLayout) {
        // The listeners capture the activity, so screens start from the one whose toolbar was
        // wired. Calling this again on the same views replaces both listeners.
        cartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, CartDetails.class);
                intent.putExtra("IsFromHomeScreen", true);
                activity.startActivity(intent);
            }
        });
        wishlistLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.startActivity(new Intent(activity, WishListActivity.class));
            }
        });
    }

    /**
     * Shows the number of cart lines on a screen's toolbar cart badge; hidden when the cart is empty.
     */

    public static void showCartCount(Context context, TextView badge) {
        try {
            // A throwaway instance is made because the method is static. The badge counts cart
            // rows, not the sum of their quantities: two lines of 3 each show "2".
            showBadgeCount(badge, new MedicineMainActivity().getAllCartMedicine(context).size());
        } catch (Exception e) {
            // A database error is logged and the badge keeps whatever it showed before.
            e.printStackTrace();
        }
    }

    /**
     * Shows the number of stored wish-list products on a screen's toolbar wish-list badge; hidden
     * when there are none.
     */
    public static void showWishlistCount(Context context, TextView badge) {
        BookMEDSDBHelper helper = new BookMEDSDBHelper(context);
        try {
            // The helper is closed in finally; when counting fails the badge stays as it was.
            showBadgeCount(badge, helper.getWishlistProducts(false).size());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            helper.close();
        }
    }

    /**
     * Zero hides the badge with GONE, so it takes no layout space; any positive count is shown as
     * plain digits, for example 12 as "12".
     */
    private static void showBadgeCount(TextView badge, int count) {
        if (count > 0) {
            badge.setVisibility(View.VISIBLE);
            badge.setText(String.valueOf(count));
        } else {
            badge.setVisibility(View.GONE);
        }
    }


    /**
     * When the details screen of this order is in front, offers to reload it with the new status.
     */
    public void ShowSnackbarForRefresh(final String orderId) {
        // Posted to the main thread because callers may run on push or network threads, and views
        // may only be touched there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The static screen reference is read once inside the task, so the check and the
                // use below see the same instance.
                final OrderDetailsConsumer screen = OrderDetailsConsumer.orderDetailsActivity;
                // All conditions must hold: a details screen exists, it is visible, and it shows
                // this order, comparing ids without regard to case. Otherwise nothing is shown.
                if (screen != null && OrderDetailsFragment.isScreenVisible && orderId != null
                        && orderId.equalsIgnoreCase(OrderDetailsFragment.ActivityID)) {
                    // LENGTH_INDEFINITE keeps the bar up until the user taps the action or it is
                    // replaced.
                    Snackbar.make(screen.findViewById(android.R.id.content), "Order " + orderId + " has been updated", Snackbar.LENGTH_INDEFINITE)
                            .setAction(screen.getString(R.string.refresh), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Reloads the order on the same screen instance.
                                    screen.refreshScreen(screen);
                                }
                            }).show();
                }
            }
        });
    }

    /**
     * Shares a picture of the current screen with a line about the app, through the system
     * chooser.
     */
    public void showShareDialog(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, "One Healthcare App that you must have on your phone");
        intent.putExtra(Intent.EXTRA_TEXT, "I have been using RalriMex app to keep track of my steps and health. Get it at http://play.google.com/store/apps/details?id=" + activity.getPackageName());
        intent.setType("text/plain");
        try {
            // The root of the decor view is drawn, so the picture holds everything the window
            // shows.
            View view = activity.getWindow().getDecorView().getRootView();
            // A view that has not been laid out yet has width or height 0, and createBitmap would
            // throw; in that case the share goes out as text only.
            if (view.getWidth() > 0 && view.getHeight() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                // Drawing into a Canvas backed by the bitmap renders the current view tree into
                // it.
                view.draw(new android.graphics.Canvas(bitmap));
                // The file is named by a timestamp to the second, so two shares in the same second
                // write to the same file.
                File file = new File(pictureDir(activity), "share_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(new Date()) + ".jpg");
                FileOutputStream out = new FileOutputStream(file);
                // Saved as JPEG at quality 90; the alpha channel of the ARGB bitmap is dropped.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
                // The file is handed over through the app's FileProvider authority (package name
                // plus ".provider"); on newer platform levels a plain file Uri passed to another
                // app is refused.
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file));
                // The type changes to image/jpeg only once the picture exists, so a stream is
                // offered only when there is one.
                intent.setType("image/jpeg");
                // Gives the receiving app read access to the content Uri for this intent only.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        } catch (Exception e) {
            // A failure while capturing or saving is logged, and the text-only share still opens.
            e.printStackTrace();
        }
        activity.startActivity(Intent.createChooser(intent, "Share via"));
    }

    /**
     * Invites others to a step challenge through the system chooser.
     */
    public void ShareChallenge(Activity activity, ChallengeEntity challenge) {
        StringBuilder text = new StringBuilder();
        // Parts are added only when present. For example, name "Walk", target "10000" and no dates
        // or description give: Join me in the step challenge "Walk": 10000 steps, followed by the
        // app line.
        text.append("Join me in the step challenge \"").append(challenge.ChallengeName).append("\"");
        if (!StringUtils.isBlank(challenge.TargetSteps)) {
            text.append(": ").append(challenge.TargetSteps).append(" steps");
        }
        // Dates appear only as a pair; with either one missing, neither is shown. Values
        // getLocalTimeToShowInFitness cannot read appear as empty text.
        if (!StringUtils.isBlank(challenge.StartDate) && !StringUtils.isBlank(challenge.EndDate)) {
            text.append(" from ").append(getLocalTimeToShowInFitness(challenge.StartDate)).append(" to ").append(getLocalTimeToShowInFitness(challenge.EndDate));
        }
        if (!StringUtils.isBlank(challenge.Description)) {
            text.append(". ").append(challenge.Description);
        }
        text.append(". Get the RalriMex app: http://play.google.com/store/apps/details?id=").append(activity.getPackageName());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The subject is the challenge name alone.
        intent.putExtra(Intent.EXTRA_SUBJECT, challenge.ChallengeName);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        activity.startActivity(Intent.createChooser(intent, "Share via"));
    }

    /**
     * Camera / gallery chooser for a prescription or record image, with "later" when
     * showUploadLater is set. The pickers return with PickMediaActivity's camera code and
     * SELECT_FILE_GALLERY. "Later" stores UploadLater in the prescription preferences and returns
     * FILR_UPLOAD_LATER with RESULT_OK (and the order id) to the screen.
     */
    public void ShowOptions(final Activity activity, final String orderId, boolean showUploadLater) {
        // items is final so the click listener can check its length and tell the four-row dialog
        // from the three-row one.
        final CharSequence[] items;
        if (showUploadLater) {
            items = new CharSequence[]{activity.getString(R.string.takeNewPhoto), activity.getString(R.string.chooseFromGallery),
                    activity.getString(R.string.later), activity.getString(R.string.cancel)};
        } else {
            items = new CharSequence[]{activity.getString(R.string.takeNewPhoto), activity.getString(R.string.chooseFromGallery),
                    activity.getString(R.string.cancel)};
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index of the tapped row. In the three-row dialog index 2 is Cancel,
                // which falls through to the else branch because of the length check.
                if (which == 0) {
                    // Uses PickMediaActivity's own camera request code, not this class's
                    // SELECT_FILE_CAMERA, which ShowOptionsForHealthRecord and openCamera use.
                    pickFromCamera(activity, PickMediaActivity.SELECT_FILE_CAMERA);
                } else if (which == 1) {
                    pickFromGallery(activity);
                } else if (which == 2 && items.length == 4) {
                    // The flag goes into the separate "PrescriptionDetails" preferences file.
                    SharedPreferences.Editor editor = activity.getSharedPreferences("PrescriptionDetails", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("UploadLater", true);
                    // commit writes synchronously, so the flag is on disk before the result below
                    // reaches the screen.
                    editor.commit();
                    try {
                        Intent data = new Intent();
                        data.putExtra("OrderId", orderId);
                        // createPendingResult makes a PendingIntent that delivers to this
                        // activity's onActivityResult with request code FILR_UPLOAD_LATER.
                        // ONE_SHOT allows a single send, and IMMUTABLE stops the extras from being
                        // changed by the sender.
                        PendingIntent result = activity.createPendingResult(FILR_UPLOAD_LATER, data, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                        // Sending with RESULT_OK hands the order id to onActivityResult in the
                        // same way a picker result would arrive.
                        result.send(Activity.RESULT_OK);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Cancel, and any other row, only closes the dialog.
                    dialog.dismiss();
                }
            }
        });
        builder.create().show();
    }

    /**
     * Camera / gallery / remove chooser for one image slot of a health record. Remove clears the
     * slot on the AddHealthRecordNewActivity that asked.
     */
    public void ShowOptionsForHealthRecord(final Activity activity, final int position) {
        final CharSequence[] items = {activity.getString(R.string.takeNewPhoto), activity.getString(R.string.chooseFromGallery),
                activity.getString(R.string.remove), activity.getString(R.string.cancel)};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // This class's SELECT_FILE_CAMERA is used, so the result arrives with the same
                    // code as from openCamera.
                    pickFromCamera(activity, SELECT_FILE_CAMERA);
                } else if (which == 1) {
                    pickFromGallery(activity);
                } else if (which == 2) {
                    // Remove acts only on the health record screen; tapped from any other screen,
                    // it just closes the dialog.
                    if (activity instanceof AddHealthRecordNewActivity) {
                        ((AddHealthRecordNewActivity) activity).RemoveImage(position);
                    }
                } else {
                    dialog.dismiss();
                }
            }
        });
        builder.create().show();
    }

    /**
     * Takes a photo (result with requestCode) once the camera permission is granted.
     */
    private void pickFromCamera(final Activity activity, final int requestCode) {
        // The helper is kept in the static field before the check, because the screen forwards its
        // permission results to this same object.
        pickMediaActivity = new PickMediaActivity() {
            @Override
            public void allPermissionsGranted(Activity mActivity, boolean permissionGranted) {
                // The activity captured from the enclosing call is used, not mActivity; a denial
                // starts nothing.
                if (permissionGranted)
                    startCamera(activity, requestCode);
            }
        };
        // Camera and gallery ask for the same permission set,
        // AppConstant.PERMISSIONS_GALLERY_CAMERA; only the message string passed differs.
        pickMediaActivity.checkPermission(activity, AppConstant.PERMISSIONS_GALLERY_CAMERA, activity.getString(R.string.cameraNeverAskAgain));
    }

    /**
     * Opens the gallery once the permission is granted.
     */
    private void pickFromGallery(final Activity activity) {
        pickMediaActivity = new PickMediaActivity() {
            @Override
            public void allPermissionsGranted(Activity mActivity, boolean permissionGranted) {
                if (permissionGranted)
                    openGallery(activity);
            }
        };
        pickMediaActivity.checkPermission(activity, AppConstant.PERMISSIONS_GALLERY_CAMERA, activity.getString(R.string.galleryNeverAskAgain));
    }

    /**
     * Picks an image; the result comes back with SELECT_FILE_GALLERY.
     */
    public void openGallery(Activity activity) {

        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // Wrapped in a chooser, so the user picks the app on every call; the result arrives at the
        // activity's onActivityResult.
        activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.selectImageToUpload)), SELECT_FILE_GALLERY);
    }

    /**
     * Takes a photo into a new file; the result comes back with SELECT_FILE_CAMERA and the file's
     * Uri is stored under "currentImageUri".
     */
    public void openCamera(Activity activity) {
        startCamera(activity, SELECT_FILE_CAMERA);
    }

    /**
     * The capture file's Uri is committed under "currentImageUri" before the camera starts, since
     * the result intent does not carry it. The camera app gets it through the FileProvider.
     */
    private void startCamera(Activity activity, int requestCode) {
        try {
            // createTempFile adds a random part after the timestamp prefix, so two captures in the
            // same second still get separate files. The file is not removed afterwards.
            File image = File.createTempFile(new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(new Date()), ".jpg", pictureDir(activity));
            SharedPreferences.Editor editor = activity.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE).edit();
            editor.putString("currentImageUri", String.valueOf(Uri.fromFile(image)));
            // commit, not apply, so the Uri is on disk before the camera takes the app to the
            // background.
            editor.commit();

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", image));
            // The camera app needs write access to fill the file through the content Uri, and read
            // access as well.
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // When no app can take the picture, nothing starts, no result comes back, and the
            // empty file stays behind.
            if (cameraIntent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivityForResult(cameraIntent, requestCode);
            }
        } catch (IOException e) {
            // An IOException while creating the file is logged and no camera opens.
            e.printStackTrace();
        }
    }

    /**
     * App-specific Pictures folder on external storage. When external storage is unavailable,
     * getExternalFilesDir returns null and a Pictures folder inside internal storage is used
     * instead.
     */
    private File pictureDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        // mkdirs returns false when the folder already exists; its result is not needed either
        // way.
        dir.mkdirs();
        return dir;
    }

    /**
     * Decodes an image scaled down by powers of two until its longer side is at most 1024 px.
     */
    public Bitmap decodeFile(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // The first pass reads only the size into outWidth and outHeight, without allocating
        // pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int scale = 1;
        // Integer division decides. For 4000 x 3000: 4000/1 and 4000/2 are over 1024, 4000/4 =
        // 1000 is not, so scale is 4 and the bitmap is about 1000 x 750. A 2048-wide image stops
        // at 2, since 2048/2 = 1024.
        while (Math.max(bounds.outWidth, bounds.outHeight) / scale > 1024) {
            scale *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only powers of two are honoured exactly by the decoder, which is why the loop doubles.
        options.inSampleSize = scale;
        // An unreadable file leaves both sizes at -1, so the loop ends at scale 1 and this decode
        // returns null.
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Saves chat media under the app folder: a bitmap goes to "RalriMex/RalriMex Images", bytes
     * (or a copy of the file at path) to "RalriMex/RalriMex Documents". Returns the saved path.
     */
    public String SaveImageGallery(Bitmap bitmap, byte[] bytes, String fileName, String path) {
        // Writes under the shared external storage root, not the app-specific folder used by
        // pictureDir.
        String root = Environment.getExternalStorageDirectory().toString() + "/RalriMex/";
        // The folder is chosen by whether a bitmap is given, not by the file name.
        File dir = new File(root + (bitmap != null ? "RalriMex Images" : "RalriMex Documents"));
        dir.mkdirs();
        // An existing file with the same name is overwritten.
        File file = new File(dir, fileName);
        try (OutputStream out = new FileOutputStream(file)) {
            if (bitmap != null) {
                // Only a name ending in .png keeps lossless PNG; every other name is written as
                // JPEG at quality 90.
                Bitmap.CompressFormat format = fileName.toLowerCase(Locale.ENGLISH).endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
                bitmap.compress(format, 90, out);
            } else if (bytes != null) {
                out.write(bytes);
            } else {
                // With neither bitmap nor bytes, the file at path is copied in 8 KB chunks. A
                // missing file throws FileNotFoundException, an IOException, so "" is returned.
                try (InputStream in = new FileInputStream(path)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            }
            // try-with-resources closes the stream as well; closing a FileOutputStream a second
            // time does nothing.
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            // An empty string tells the caller nothing was saved; a partly written file may
            // remain.
            return "";
        }
        return file.getAbsolutePath();
    }

    /**
     * Body of an HTTP GET.
     */
    public String ReadMapUrl(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // 15-second connect and read limits. A timeout raises SocketTimeoutException, which
        // reaches the caller as an IOException.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        StringBuilder data = new StringBuilder();
        try {
            // getInputStream throws for an error status, so a 4xx or 5xx reply reaches the caller
            // as an IOException, while sendJson returns "" in that case.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                data.append(line);
            }
            reader.close();
        } finally {
            // Runs whether reading succeeds or fails.
            connection.disconnect();
        }
        return data.toString();
    }

    /************************************** Addresses **************************************/

    public ArrayList<AddAdressEntity> getAllAddress(Context context) {
        // Every saved address, ordered by NewAddressId; an empty table gives an empty list, never
        // null.
        return queryRows(context, BookMEDSDBHandler.TABLE_NEW_ADDRESS, null, null, "NewAddressId", null, c -> addressFromCursor(c));
    }

    /**
     * The saved address with this id; a blank entity when there is none.
     */
    public AddAdressEntity getAddress(Context context, String addressId) {
        // Callers get a blank entity instead of null and can read its fields without a check; its
        // AddressId is then null.
        return queryFirst(context, BookMEDSDBHandler.TABLE_NEW_ADDRESS, "NewAddressId = ?", new String[]{String.valueOf(addressId)}, null,
                new AddAdressEntity(), c -> addressFromCursor(c));
    }

    /**
     * Adds the address, or updates the one with the same AddressId; an update (an edit) changes
     * only the fields the entity carries.
     */
    public void saveAdditionalAddress(Context context, AddAdressEntity address, boolean isEdit) {
        // Fields that are null are left out of the values, so an update keeps the stored text and
        // an insert leaves those columns at their defaults.
        ContentValues values = new ContentValues();
        putIfNotNull(values, "NewAddressId", address.AddressId);
        putIfNotNull(values, "NewAddress", address.Address1);
        putIfNotNull(values, "NewLandmark", address.Landmark);
        putIfNotNull(values, "NewCity", address.City);
        putIfNotNull(values, "NewAddressStreet", address.Address2);
        putIfNotNull(values, "NewAddressFlatNumber", address.LocationName);
        putIfNotNull(values, "NewCountry", address.Country);
        putIfNotNull(values, "NewPincode", address.ZipPostalCode);
        putIfNotNull(values, "latitude", address.Latitude);
        putIfNotNull(values, "longitude", address.Longitude);
        putIfNotNull(values, "NewType", address.AddressCategory);
        putIfNotNull(values, "NewState", address.StateProvinceId);
        SQLiteDatabase db = openDb(context);
        try {
            // An address without AddressId is always inserted, so saving the same unsaved address
            // twice adds two rows.
            if (address.AddressId != null && exists(db, BookMEDSDBHandler.TABLE_NEW_ADDRESS, "NewAddressId", address.AddressId)) {
                // A field set to null in the entity cannot clear a stored value through this path.
                db.update(BookMEDSDBHandler.TABLE_NEW_ADDRESS, values, "NewAddressId = ?", new String[]{address.AddressId});
            } else {
                db.insert(BookMEDSDBHandler.TABLE_NEW_ADDRESS, null, values);
            }
        } finally {
            db.close();
        }
    }

    /**
     * Removes the rows with this id; nothing happens when none match.
     */
    public void deleteAddressFromLocalStorage(Context context, String addressId) {
        deleteRows(context, BookMEDSDBHandler.TABLE_NEW_ADDRESS, "NewAddressId = ?", new String[]{String.valueOf(addressId)});
    }

    /**
     * The first 5- or 6-digit postal code in an address line, or null.
     */
    public String containsPinCode(String addressLine) {
        // \b keeps the digits from being part of a longer number: "Block 7, 40213" gives "40213",
        // while "1234567" gives null, since no five or six digits there have a boundary on both
        // sides. A null line throws NullPointerException.
        Matcher matcher = Pattern.compile("\\b\\d{5,6}\\b").matcher(addressLine);
        return matcher.find() ? matcher.group() : null;
    }

    /************************************** Cart and products **************************************/

    /**
     * Adds the product to the cart, or updates the cart line with the same Id; an update changes
     * only the fields the entity carries.
     */
    public void savetoCart(Context context, OrderItemEntity item) {
        // true selects the cart form of the columns: the line's Id is kept as it is and images are
        // stored as JSON.
        ContentValues values = itemValues(item, true);
        SQLiteDatabase db = openDb(context);
        try {
            // A line without Id is always inserted as a new row.
            if (item.Id != null && exists(db, BookMEDSDBHandler.TABLE_CART, "Id", item.Id)) {
                db.update(BookMEDSDBHandler.TABLE_CART, values, "Id = ?", new String[]{item.Id});
            } else {
                db.insert(BookMEDSDBHandler.TABLE_CART, null, values);
            }
        } finally {
            db.close();
        }
    }

    public ArrayList<OrderItemEntity> getAllCartMedicine(Context context) {
        // Lines come back in insertion order (rowid), each with its Price worked out in
        // itemFromCursor from quantity and unit price.
        return queryRows(context, BookMEDSDBHandler.TABLE_CART, null, null, "rowid", null, c -> itemFromCursor(c));
    }

    /**
     * The line for this product name in the given order, else in the cart. Never null: a found
     * line has IsRepeatActivity set, otherwise a blank entity comes back.
     */
    public OrderItemEntity getExistingMedicineStatus(Context context, String orderGuid, String productName) {
        OrderItemEntity item = null;
        // With an order guid, that order's lines are searched first, and a match there wins over a
        // cart line with the same name.
        if (orderGuid != null) {
            // Matches the name exactly as SQLite compares the column, so a different spelling
            // finds nothing.
            item = queryFirst(context, BookMEDSDBHandler.TABLE_ORDER_ITEMS, "ParentActivityGuid = ? AND MedicineName = ?",
                    new String[]{orderGuid, String.valueOf(productName)}, null, null, c -> itemFromCursor(c));
        }
        if (item == null) {
            item = queryFirst(context, BookMEDSDBHandler.TABLE_CART, "MedicineName = ?", new String[]{String.valueOf(productName)}, null, null, c -> itemFromCursor(c));
        }
        if (item == null) {
            return new OrderItemEntity();
        }
        // Callers tell a found line from the blank entity by IsRepeatActivity, which the blank
        // entity leaves at its default.
        item.IsRepeatActivity = true;
        return item;
    }

    /**
     * Items of an order (order id or the order's activity guid).
     */
    public ArrayList<OrderItemEntity> getAllMedicines(Context context, String orderGuid) {
        // Matches on ParentActivityGuid only. persistChildActivityInHomeScreen moves lines from
        // the draft guid to the order id, so before that call they are found by the guid and after
        // it by the id.
        return queryRows(context, BookMEDSDBHandler.TABLE_ORDER_ITEMS, "ParentActivityGuid = ?", new String[]{String.valueOf(orderGuid)}, "rowid", null, c -> itemFromCursor(c));
    }

    /**
     * Items of orders that are still being put together: their parent is no placed order.
     */
    public ArrayList<OrderItemEntity> getDueOrder(Context context) {
        // A line is due while its parent matches neither an OrderId nor an ActivityGuid in the
        // orders table. The IS NOT NULL filters matter: NOT IN against a list holding NULL is
        // never true, and would hide every line.
        return queryRows(context, BookMEDSDBHandler.TABLE_ORDER_ITEMS, "ParentActivityGuid IS NOT NULL"
                + " AND ParentActivityGuid NOT IN (SELECT OrderId FROM " + BookMEDSDBHandler.TABLE_ORDERS + " WHERE OrderId IS NOT NULL)"
                + " AND ParentActivityGuid NOT IN (SELECT ActivityGuid FROM " + BookMEDSDBHandler.TABLE_ORDERS + " WHERE ActivityGuid IS NOT NULL)",
                null, "rowid", null, c -> itemFromCursor(c));
    }

    /**
     * Id of the order still being put together, or null.
     */
    public String getPendingOrderGuid(Context context) {
        ArrayList<OrderItemEntity> dueItems = getDueOrder(context);
        // The first due line by rowid decides; when lines of several drafts are due, the parent of
        // the oldest line wins.
        return dueItems.size() > 0 ? dueItems.get(0).ParentActivityGuid : null;
    }

    /**
     * Local medicine names containing the text.
     */
    public ArrayList<SearchMedicineEntity> GetSearchMedicine(Context context, String text) {
        // The text is wrapped in % for a contains match, so any % or _ the user types also acts as
        // a wildcard. SQLite's LIKE ignores case only for ASCII letters.
        return queryRows(context, BookMEDSDBHandler.TABLE_ALL_MEDICINE, "MedicineName LIKE ?", new String[]{"%" + text + "%"}, "MedicineName", null, c -> searchMedicineFromCursor(c));
    }

    /**
     * Always inserts, so saving the same medicine twice stores it twice unless the table's schema
     * rejects the duplicate.
     */
    public void saveAllMedicine(Context context, SearchMedicineEntity medicine) {
        ContentValues values = new ContentValues();
        values.put("MedicineName", medicine.Name);
        values.put("MedicineType", medicine.Category);
        SQLiteDatabase db = openDb(context);
        try {
            db.insert(BookMEDSDBHandler.TABLE_ALL_MEDICINE, null, values);
        } finally {
            db.close();
        }
    }

    /**
     * The category list (categories true) or manufacturer list stored with the product's cart or
     * order line; empty when none is stored.
     */
    public ArrayList<MedicinePriceDetails> getCategoryList(Context context, String medicineId, boolean categories) {
        String json = null;
        String column = categories ? "CategoryId" : "ManufacturerId";
        SQLiteDatabase db = openDb(context);
        try {
            // Looks for the product id in both the cart and the order items; the loop below keeps
            // the first non-null value among the returned rows.
            Cursor c = db.rawQuery("SELECT " + column + " FROM " + BookMEDSDBHandler.TABLE_CART + " WHERE Id = ? UNION ALL SELECT " + column
                    + " FROM " + BookMEDSDBHandler.TABLE_ORDER_ITEMS + " WHERE Id = ?", new String[]{String.valueOf(medicineId), String.valueOf(medicineId)});
            while (json == null && c.moveToNext()) {
                json = c.getString(0);
            }
            c.close();
        } finally {
            db.close();
        }
        ArrayList<MedicinePriceDetails> list = null;
        try {
            // Gson gives null for null input, and malformed JSON throws into the catch; both cases
            // end as an empty list.
            list = gson.fromJson(json, new TypeToken<ArrayList<MedicinePriceDetails>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list != null ? list : new ArrayList<MedicinePriceDetails>();
    }

    /**
     * The number in a price or quantity text, with the currency sign, "Rs"/"RM"/"$" and grouping
     * commas dropped: "Rs.45.50" gives 45.5. 0 when there is none.
     */
    public double getActualPrice(Context context, String price) {
        // Parsing goes through BigDecimal, so it is exact; only the final conversion to double can
        // round.
        return getActualPriceInBigDecimal(context, price).doubleValue();
    }

    /**
     * Exact form of getActualPrice. Blank input (null, empty or only spaces) gives zero without
     * touching the context.
     */
    public BigDecimal getActualPriceInBigDecimal(Context context, String price) {
        if (StringUtils.isBlank(price)) {
            return BigDecimal.ZERO;
        }
        String value = price;
        try {
            // The currency resource is removed first as whole text, so digits or dots inside the
            // sign cannot end up in the number.
            value = value.replace(context.getString(R.string.currency), "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Everything except digits, dots and minus is dropped, then any leading dots: "RM
        // 1,299.00" becomes "1299.00", and "Rs.45" becomes ".45" and then "45". Two dots left
        // inside, as in "1.2.3", make BigDecimal throw.
        value = value.replaceAll("[^0-9.\\-]", "").replaceAll("^\\.+", "");
        try {
            return new BigDecimal(value);
        } catch (NumberFormatException e) {
            // A lone "-", an empty result or several dots all end here as zero.
            return BigDecimal.ZERO;
        }
    }

    /**
     * Total of an order's lines (the cart's when the order has none), rounded to whole units.
     */
    public long getTotalPrice(Context context, String orderId) {
        // An unknown id, or an order with no lines stored, finds nothing, and the cart is totalled
        // instead.
        ArrayList<OrderItemEntity> items = getAllMedicines(context, orderId);
        if (items.size() == 0) {
            items = getAllCartMedicine(context);
        }
        double total = 0;
        for (OrderItemEntity item : items) {
            // Price is the line total worked out on reading (quantity times unit price); a line
            // with no Price adds 0.
            total += getActualPrice(context, item.Price);
        }
        // Math.round rounds halves up: 199.5 gives 200 and 199.49 gives 199.
        return Math.round(total);
    }

    /**
     * Amount text for display with grouping, e.g. "12500.5" gives "12,500.5". Text that is not a
     * number comes back unchanged.
     */
    public String getCurrency(String amount) {
        try {
            // trim lets " 12.5 " through. A null amount throws NullPointerException inside the try
            // and comes back as null.
            return getCurrencyfromBigDec(new BigDecimal(amount.trim()));
        } catch (Exception e) {
            return amount;
        }
    }

    /**
     * At most two decimals, trailing zeros dropped, rounding half-even: 1234.5 gives "1,234.5",
     * 1234.567 gives "1,234.57", and 10.00 gives "10".
     */
    public String getCurrencyfromBigDec(BigDecimal amount) {
        // A new format on every call, since DecimalFormat is not thread-safe; English symbols fix
        // comma grouping and the dot as decimal mark.
        return new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(amount);
    }

    /**
     * Whole-number value of the text ("3", " 3 ", "3.0"); 0 when it is not a number.
     */
    public int getIntValue(String value) {
        // The long is narrowed by a cast, so values outside int range wrap: "3000000000" gives
        // -1294967296.
        return (int) getLongValue(value);
    }

    /**
     * Tries a whole-number parse first, then a decimal parse cut toward zero, so "3.9" gives 3 and
     * "-2.5" gives -2. Null throws inside both tries and ends as 0.
     */
    public long getLongValue(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            try {
                // Casting a double to long truncates; "NaN" gives 0 and very large values clamp to
                // Long.MAX_VALUE.
                return (long) Double.parseDouble(value.trim());
            } catch (Exception ex) {
                return 0;
            }
        }
    }

    /***************************************** Orders *****************************************/

    /**
     * The order stored under this order id or activity guid; a blank one (no OrderId) when none
     * is stored, since callers read its fields straight away.
     */
    public OrderEntity getOrderdetailsFromDb(Context context, String orderId) {
        // Matches either key, since an order is stored under its draft ActivityGuid before an
        // OrderId exists and may be looked up by either.
        return queryFirst(context, BookMEDSDBHandler.TABLE_ORDERS, "OrderId = ? OR ActivityGuid = ?",
                new String[]{String.valueOf(orderId), String.valueOf(orderId)}, null, new OrderEntity(), c -> orderFromCursor(c));
    }

    /**
     * Adds the order, or updates the stored one with the same order id (or activity guid); an
     * update changes only the fields the entity carries.
     */
    public void saveOrderActivityToDb(Context context, OrderEntity order) {
        // OrderId is the preferred key, and a draft without one is matched by its ActivityGuid.
        // Because both columns are checked, the key also hits a row whose other column holds the
        // same text.
        String key = order.OrderId != null ? order.OrderId : order.ActivityGuid;
        SQLiteDatabase db = openDb(context);
        try {
            String rowId = null;
            // LIMIT 1: when several rows share the key, only the first one found is updated.
            Cursor c = db.rawQuery("SELECT rowid FROM " + BookMEDSDBHandler.TABLE_ORDERS + " WHERE OrderId = ? OR ActivityGuid = ? LIMIT 1",
                    new String[]{String.valueOf(key), String.valueOf(key)});
            if (c.moveToFirst()) {
                rowId = c.getString(0);
            }
            c.close();
            // isNew controls the two flags in orderValues: a new row stores BillRequired and
            // HasPrescription even when false, while an update writes them only when true, so an
            // update can set them but cannot clear them.
            ContentValues values = orderValues(order, rowId == null);
            if (rowId != null) {
                // Updating by rowid changes exactly the row found above.
                db.update(BookMEDSDBHandler.TABLE_ORDERS, values, "rowid = ?", new String[]{rowId});
            } else {
                db.insert(BookMEDSDBHandler.TABLE_ORDERS, null, values);
            }
        } finally {
            db.close();
        }
    }

    /**
     * Adds the item to the order parentGuid, or updates that order's line for the same product.
     */
    public void saveOrderItemsToLocalDb(Context context, OrderItemEntity item, String parentGuid) {
        // The caller's entity is changed too and now points at parentGuid.
        item.ParentActivityGuid = parentGuid;
        ContentValues values = itemValues(item, false);
        // Put again after itemValues, which does not write ParentActivityGuid itself.
        values.put("ParentActivityGuid", parentGuid);
        // The update key is the id itemValues settled on: ProductId, then Product.Id, then the
        // line's own Id.
        String productId = values.getAsString("Id");
        SQLiteDatabase db = openDb(context);
        try {
            int updated = 0;
            if (productId != null) {
                // A product already in this order is updated in place, so adding it again does not
                // create a second line; a line without any id is always inserted.
                updated = db.update(BookMEDSDBHandler.TABLE_ORDER_ITEMS, values, "ParentActivityGuid = ? AND Id = ?", new String[]{String.valueOf(parentGuid), productId});
            }
            if (updated == 0) {
                db.insert(BookMEDSDBHandler.TABLE_ORDER_ITEMS, null, values);
            }
        } finally {
            db.close();
        }
    }

    /**
     * Delivered and completed orders (status 60 and 70).
     */
    public ArrayList<OrderEntity> getCompletedOrdersFromDB(Context context, String userId) {
        // orderValues stores status ids as text, so the ids are compared here as quoted strings.
        return queryOrders(context, "OrderStatusId IN ('60','70')");
    }

    /**
     * All stored orders, or with activeOnly only those not yet completed or cancelled.
     */
    public ArrayList<OrderEntity> getOrdersFromDB1(Context context, boolean activeOnly) {
        // A row with no status counts as active. The IS NULL branch is needed because NOT IN on a
        // NULL value is never true; a null selection returns every order.
        return queryOrders(context, activeOnly ? "OrderStatusId IS NULL OR OrderStatusId NOT IN ('70','80')" : null);
    }

    /**
     * True when the order is finished (completed or cancelled), so it no longer stays active.
     */
    public boolean checkActiveOrder(Context context, OrderEntity order) {
        // statusId maps the status text when OrderStatusId is unset, so an order carrying only
        // "Cancelled" gives 80 and counts as finished.
        int statusId = statusId(order);
        if (statusId == 0) {
            // When the entity knows neither, the stored row decides; an unknown order gives the
            // blank entity with status 0, which counts as not finished.
            OrderEntity stored = getOrderdetailsFromDb(context, order.OrderId);
            statusId = stored != null ? stored.OrderStatusId : 0;
        }
        return statusId == 70 || statusId == 80;
    }

    /**
     * Completes the order with the pharmacy's details (store, fees, minimum, opening hours) and the
     * user's ids, then opens OrderConfirmation for it.
     */
    public void CreateOrderActivity(Context context, OrderEntity order, ActivityEntity vendor, boolean isCartDetails, String filePath) {
        // Ids are read from the local user row on every call; with nobody signed in they are the
        // blank entity's defaults.
        UserKeyDetails userKeyDetails = getTokenFromDb(context);
        order.customerid = userKeyDetails.getUserid();
        order.PasswordSalt = userKeyDetails.getPasswordSalt();
        if (vendor != null) {
            // The vendor passes the pharmacy's values in its generic fields: Option5Name is the
            // service charge, Option3Name the delivery fee, Option4ColorCode the minimum order and
            // Option3ColorCode the opening hours.
            order.StoreId = vendor.VendorGuid;
            order.VendorName = vendor.VendorName;
            order.ServiceCharge = vendor.Option5Name;
            order.DeliveryFee = vendor.Option3Name;
            order.MinOrder = vendor.Option4ColorCode;
            order.PharmacyTime = vendor.Option3ColorCode;
            order.PharmacyLastActivity = vendor.ActivityLastReadTimeTicks;
            order.IsOnline = vendor.IsOnline;
        }
        // The creation time is set to the current UTC time, replacing any earlier value on the
        // entity.
        order.CreatedOnUtc = getCurrentTime(context);

        Intent intent = new Intent(context, OrderConfirmation.class);
        // The order travels as JSON under a key held in a string resource, so OrderConfirmation
        // must read the same resource.
        intent.putExtra(context.getString(R.string.activityJson), gson.toJson(order));
        // A null vendor becomes the JSON text "null".
        intent.putExtra("vendorJson", gson.toJson(vendor));
        intent.putExtra("FilePath", filePath);
        intent.putExtra("isCartDetails", isCartDetails);
        intent.putExtra("OrderId", order.OrderId != null ? order.OrderId : order.ActivityGuid);
        // Starting a screen from a context that is not an activity, such as a service, requires
        // NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * For a refill: copies the items of the earlier order activityGuid into the new order.
     */
    public void createOrderItem(Context context, String activityGuid, String orderId) {
        // Each earlier line is loaded as a new object and saved under orderId, so the earlier
        // order's rows stay as they were; lines for the same product merge on the update key.
        for (OrderItemEntity item : getAllMedicines(context, activityGuid)) {
            saveOrderItemsToLocalDb(context, item, orderId);
        }
    }

    /**
     * Once the backend has placed the order, moves what was stored under its draft guid (items,
     * vendor, child activities) to the order id and shows the child activities on the home screen.
     */
    public void persistChildActivityInHomeScreen(Context context, String activityGuid, String orderId) {
        SQLiteDatabase db = openDb(context);
        try {
            // In the first four statements, the first bind is the new order id and the second the
            // draft guid.
            String[] args = {String.valueOf(orderId), String.valueOf(activityGuid)};
            // Lines are re-parented so that getAllMedicines(orderId) finds them and getDueOrder no
            // longer lists them as a draft.
            db.execSQL("UPDATE " + BookMEDSDBHandler.TABLE_ORDER_ITEMS + " SET ParentActivityGuid = ? WHERE ParentActivityGuid = ?", args);
            db.execSQL("UPDATE " + BookMEDSDBHandler.TABLE_ACTIVITY_DETAILS + " SET ParentActivityGuid = ? WHERE ParentActivityGuid = ?", args);
            // Setting DisplayOnHomeScreen to 1 here is what brings the child entries onto the home
            // screen.
            db.execSQL("UPDATE " + BookMEDSDBHandler.TABLE_USER_HOME_SCREEN_ACTIVITIES + " SET ParentActivityGuid = ?, DisplayOnHomeScreen = 1 WHERE ParentActivityGuid = ?", args);
            // UPDATE OR REPLACE: when a vendor row is already stored under the order id and the
            // column is unique, that row is dropped in favour of the moved one instead of the
            // update failing.
            db.execSQL("UPDATE OR REPLACE " + BookMEDSDBHandler.TABLE_VENDOR_TABLE + " SET ActivityGuid = ? WHERE ActivityGuid = ?", args);
            // The arguments are swapped here: the draft guid is written onto the order row only
            // when the row has none yet, so a lookup by either id finds it.
            db.execSQL("UPDATE " + BookMEDSDBHandler.TABLE_ORDERS + " SET ActivityGuid = ? WHERE OrderId = ? AND ActivityGuid IS NULL", new String[]{String.valueOf(activityGuid), String.valueOf(orderId)});
        } finally {
            db.close();
        }
    }

    /**
     * Removes the order or activity guid with its items, vendor and entries; with a parent guid
     * only the child entries under that parent go.
     */
    public void deleteActivityFromLocalStorage(Context context, String guid, String parentGuid) {
        SQLiteDatabase db = openDb(context);
        try {
            // A parent guid narrows the delete to that child's entries and details; orders, lines
            // and vendor rows stay.
            if (parentGuid != null) {
                String[] args = {String.valueOf(guid), parentGuid};
                db.delete(BookMEDSDBHandler.TABLE_USER_HOME_SCREEN_ACTIVITIES, "ActivityGuid = ? AND ParentActivityGuid = ?", args);
                db.delete(BookMEDSDBHandler.TABLE_ACTIVITY_DETAILS, "ActivityGuid = ? AND ParentActivityGuid = ?", args);
            } else {
                String[] args = {String.valueOf(guid)};
                // Without a parent, the guid is taken as an order key (id or draft guid) and as
                // the parent of lines, the vendor row, entries and details, and all of them go.
                db.delete(BookMEDSDBHandler.TABLE_ORDERS, "OrderId = ? OR ActivityGuid = ?", new String[]{String.valueOf(guid), String.valueOf(guid)});
                db.delete(BookMEDSDBHandler.TABLE_ORDER_ITEMS, "ParentActivityGuid = ?", args);
                db.delete(BookMEDSDBHandler.TABLE_VENDOR_TABLE, "ActivityGuid = ?", args);
                // Entries are removed both as the guid itself and as its children.
                db.delete(BookMEDSDBHandler.TABLE_USER_HOME_SCREEN_ACTIVITIES, "ActivityGuid = ? OR ParentActivityGuid = ?", new String[]{String.valueOf(guid), String.valueOf(guid)});
                db.delete(BookMEDSDBHandler.TABLE_ACTIVITY_DETAILS, "ActivityGuid = ? OR ParentActivityGuid = ?", new String[]{String.valueOf(guid), String.valueOf(guid)});
            }
        } finally {
            db.close();
        }
    }

    /**
     * The pharmacy stored for an order, or a blank entity.
     */
    public ActivityEntity getVendorDetailsFromDB(Context context, String activityGuid) {
        // Keyed by the order's ActivityGuid, which persistChildActivityInHomeScreen changes to the
        // order id once the order is placed.
        return queryFirst(context, BookMEDSDBHandler.TABLE_VENDOR_TABLE, "ActivityGuid = ?", new String[]{String.valueOf(activityGuid)}, null, new ActivityEntity(), c -> vendorFromCursor(c));
    }

    /**
     * Stores the pharmacy under its ActivityGuid (the order), replacing an earlier one.
     */
    public void AddVendorDetailsToDB(Context context, ActivityEntity vendor) {
        ContentValues values = new ContentValues();
        // Only identity and contact columns are stored here; CreateOrderActivity puts fees and
        // hours onto the order itself.
        values.put("ActivityGuid", vendor.ActivityGuid);
        values.put("VendorGuid", vendor.VendorGuid);
        values.put("VendorLogo", vendor.VendorLogo);
        values.put("VendorName", vendor.VendorName);
        values.put("VendorPhoneNumber", vendor.VendorPhoneNumber);
        values.put("VendorAddress", vendor.VendorAddress);
        // The earlier row is replaced only when the new one clashes with it on a unique key;
        // otherwise another row is added.
        replaceRow(context, BookMEDSDBHandler.TABLE_VENDOR_TABLE, values);
    }

    /************************************** Home-screen entries **************************************/

    /**
     * Adds the entry, or updates the one with the same ActivityGuid. Text fields left null keep
     * their stored value. An entry without ActivityName is a partial update: its numbers and flags
     * change only where set (non-zero / true). DisplayOnHomeScreen is written for a new entry or
     * when UpdateDisplay is set.
     */
    public void addUpdateHomeScreenActivityDB(Context context, UserActivityEntity entry) {
        SQLiteDatabase db = openDb(context);
        try {
            // Existence decides both update versus insert and how numbers are written. A null
            // ActivityGuid never counts as existing, so such an entry is always inserted.
            boolean exists = exists(db, BookMEDSDBHandler.TABLE_USER_HOME_SCREEN_ACTIVITIES, "ActivityGuid", entry.ActivityGuid);
            // full is true for a new row or an entry that carries a name; then every number is
            // written, zeros and false flags included. An update carrying only UnReadMessages 3
            // and no name writes that 3 and leaves ParticipantCount as stored.
            boolean full = !exists || entry.ActivityName != null;
            ContentValues values = new ContentValues();
            putIfNotNull(values, "ActivityGuid", entry.ActivityGuid);
            putIfNotNull(values, "ParentActivityGuid", entry.ParentActivityGuid);
            putIfNotNull(values, "ActivityName", entry.ActivityName);
            putIfNotNull(values, "ActivityDescription", entry.ActivityDescription);
            putIfNotNull(values, "ActivityIcon", entry.ActivityIcon);
            putIfNotNull(values, "ActivityType", entry.ActivityType);
            putIfNotNull(values, "OwnerGuid", entry.OwnerGuid);
            putIfNotNull(values, "OwnerName", entry.OwnerName);
            putIfNotNull(values, "CreatorGuid", entry.CreatorGuid);
            putIfNotNull(values, "LastMessage", entry.LastMessage);
            putIfNotNull(values, "LastMessageType", entry.LastMessageType);
            putIfNotNull(values, "LastMessageTime", entry.LastMessageTime);
            putIfNotNull(values, "StartDate", entry.StartDate);
            putIfNotNull(values, "EndDate", entry.EndDate);
            putIfNotNull(values, "ETA", entry.ETA);
            putIfNotNull(values, "RecurringFrequency", entry.RecurringFrequency);
            putIfNotNull(values, "DayRepeat", entry.RepeatingDays);
            putIfNotNull(values, "TimeRepeat", entry.RepeatingHours);
            putIfNotNull(values, "Option1Name", entry.Option1Name);
            putIfNotNull(values, "Option2Name", entry.Option2Name);
            putIfNotNull(values, "Option3Name", entry.Option3Name);
            putIfNotNull(values, "Option4Name", entry.Option4Name);
            putIfNotNull(values, "Option5Name", entry.Option5Name);
            putIfNotNull(values, "Option1ColorCode", entry.Option1ColorCode);
            putIfNotNull(values, "Data1Name", entry.Data1Name);
            putIfNotNull(values, "Data2Name", entry.Data2Name);
            putIfNotNull(values, "Data3Name", entry.Data3Name);
            putIfNotNull(values, "Data4Name", entry.Data4Name);
            putIfNotNull(values, "Data5Name", entry.Data5Name);
            // In a partial update a count can be changed but never set back to 0, since 0 reads as
            // "not set".
            putNumber(values, "UnReadMessages", entry.UnReadMessages, full);
            putNumber(values, "ParticipantCount", entry.ParticipantCount, full);
            putNumber(values, "Option1Value", entry.Option1Value, full);
            putNumber(values, "Option2Value", entry.Option2Value, full);
            putNumber(values, "Option3Value", entry.Option3Value, full);
            putNumber(values, "Option4Value", entry.Option4Value, full);
            putNumber(values, "Option5Value", entry.Option5Value, full);
            // Flags go through putNumber as 1 or 0, so a partial update can turn a flag on but not
            // off.
            putNumber(values, "IsOption1ValueUpdated", entry.IsOption1ValueUpdated ? 1 : 0, full);
            putNumber(values, "IsOption2ValueUpdated", entry.IsOption2ValueUpdated ? 1 : 0, full);
            putNumber(values, "IsOption3ValueUpdated", entry.IsOption3ValueUpdated ? 1 : 0, full);
            putNumber(values, "IsOption4ValueUpdated", entry.IsOption4ValueUpdated ? 1 : 0, full);
            putNumber(values, "IsOption5ValueUpdated", entry.IsOption5ValueUpdated ? 1 : 0, full);
            // DisplayOnHomeScreen is guarded separately because false is a meaningful value here;
            // without UpdateDisplay, an update leaves visibility as stored.
            if (!exists || entry.UpdateDisplay) {
                values.put("DisplayOnHomeScreen", entry.DisplayOnHomeScreen ? 1 : 0);
            }
            if (exists) {
                // The guid is non-null here, since exists returns true only for a non-null value.
                db.update(BookMEDSDBHandler.TABLE_USER_HOME_SCREEN_ACTIVITIES, values, "ActivityGuid = ?", new String[]{entry.ActivityGuid});
            } else {
                db.insert(BookMEDSDBHandler.TABLE_USER_HOME_SCREEN_ACTIVITIES, null, values);
            }
        } finally {
            db.close();
        }
    }

    /**
     * Stores an activity: its details row, its home-screen entries and its owner. The colour codes
     * and last-message sender, which only the home-screen table holds, go onto the entry with the
     * activity's guid.
     */
    public void addUpdateActivityDetailsToDB(Context context, ActivityDetails details) {
        ActivityEntity activity = details.ActivityBasicInfo;
        // Without basic info, the details row and the colour update are skipped, but children and
        // the owner are still stored.
        if (activity != null) {
            SQLiteDatabase db = openDb(context);
            try {
                boolean exists = exists(db, BookMEDSDBHandler.TABLE_ACTIVITY_DETAILS, "ActivityGuid", activity.ActivityGuid);
                // Same rule as for home-screen entries: a nameless update writes the numbers and
                // Updated flags only where they are set.
                boolean full = !exists || activity.ActivityName != null;
                ContentValues values = new ContentValues();
                putIfNotNull(values, "ActivityGuid", activity.ActivityGuid);
                putIfNotNull(values, "ParentActivityGuid", activity.ParentActivityGuid);
                putIfNotNull(values, "ActivityName", activity.ActivityName);
                putIfNotNull(values, "ActivityDescription", activity.ActivityDescription);
                putIfNotNull(values, "ActivityType", activity.ActivityType);
                putIfNotNull(values, "OwnerGuid", activity.OwnerGuid);
                putIfNotNull(values, "OwnerName", activity.OwnerName);
                putIfNotNull(values, "Option1Name", activity.Option1Name);
                putIfNotNull(values, "Option2Name", activity.Option2Name);
                putIfNotNull(values, "Option3Name", activity.Option3Name);
                putIfNotNull(values, "Option4Name", activity.Option4Name);
                putIfNotNull(values, "Option5Name", activity.Option5Name);
                putIfNotNull(values, "Data1Name", activity.Data1Name);
                putIfNotNull(values, "Data4Name", activity.Data4Name);
                putIfNotNull(values, "DayRepeat", activity.RepeatingDays);
                putIfNotNull(values, "TimeRepeat", activity.RepeatingHours);
                putIfNotNull(values, "ETA", activity.ETA);
                putIfNotNull(values, "StartDate", activity.StartDate);
                putIfNotNull(values, "RecurringFrequency", activity.RecurringFrequency);
                putNumber(values, "Option1Value", activity.Option1Value, full);
                putNumber(values, "Option2Value", activity.Option2Value, full);
                putNumber(values, "Option3Value", activity.Option3Value, full);
                putNumber(values, "Option4Value", activity.Option4Value, full);
                putNumber(values, "Option5Value", activity.Option5Value, full);
                putNumber(values, "IsActivityNameUpated", activity.IsActivityNameUpdated ? 1 : 0, full);
                putNumber(values, "IsActivityDescriptionUpated", activity.IsActivityDescriptionUpdated ? 1 : 0, full);
                putNumber(values, "IsOwnerGuidUpdated", activity.IsOwnerGuidUpdated ? 1 : 0, full);
                putNumber(values, "IsOwnerNameUpdated", activity.IsOwnerNameUpdated ? 1 : 0, full);
                putNumber(values, "IsOption1NameUpdated", activity.IsOption1NameUpdated ? 1 : 0, full);
                putNumber(values, "IsData1NameUpdated", activity.IsData1NameUpdated ? 1 : 0, full);
                putNumber(values, "IsData4NameUpdated", activity.IsData4NameUpdated ? 1 : 0, full);
                // Written on every save, true when either the wrapper or the activity asks; a
                // later save without either clears it.
                values.put("IsActivityPersistanceRequired", (details.IsActivityPersistanceRequired || activity.IsActivityPersistanceRequired) ? 1 : 0);
                if (exists) {
                    db.update(BookMEDSDBHandler.TABLE_ACTIVITY_DETAILS, values, "ActivityGuid = ?", new String[]{activity.ActivityGuid});
                } else {
                    db.insert(BookMEDSDBHandler.TABLE_ACTIVITY_DETAILS, null, values);
                }
            } finally {
                db.close();
            }
        }
        // Each child is stored through addUpdateHomeScreenActivityDB on its own connection, after
        // the first one has been closed.
        if (details.ChildUserActivities != null) {
            for (UserActivityEntity child : details.ChildUserActivities) {
                addUpdateHomeScreenActivityDB(context, child);
            }
        }
        // Opened after the children are written, so the update below can find an entry one of them
        // has just inserted.
        SQLiteDatabase db = openDb(context);
        try {
            if (activity != null) {
                ContentValues values = new ContentValues();
                putIfNotNull(values, "Option2ColorCode", activity.Option2ColorCode);
                putIfNotNull(values, "Option3ColorCode", activity.Option3ColorCode);
                putIfNotNull(values, "Option4ColorCode", activity.Option4ColorCode);
                putIfNotNull(values, "Option5ColorCode", activity.Option5ColorCode);
                putIfNotNull(values, "LastMessageBy", activity.LastMessageBy);
                // Skipped when no field is set, since an update with empty values throws.
                if (values.size() > 0) {
                    // Only an existing home-screen entry with the activity's guid gets these
                    // values; nothing is inserted when there is none.
                    db.update(BookMEDSDBHandler.TABLE_USER_HOME_SCREEN_ACTIVITIES, values, "ActivityGuid = ?", new String[]{String.valueOf(activity.ActivityGuid)});
                }
            }
            ActivityUserEntity user = details.ActivityUserDetailInfo;
            if (user != null) {
                // Delete then insert keeps a single row per activity and user guid, holding the
                // latest values.
                db.delete(BookMEDSDBHandler.TABLE_ACTIVITY_USERS, "ActivityGuid = ? AND UserGuid = ?", new String[]{String.valueOf(user.ActivityGuid), String.valueOf(user.UserGuid)});
                ContentValues values = new ContentValues();
                values.put("ActivityGuid", user.ActivityGuid);
                values.put("UserGuid", user.UserGuid);
                values.put("UserGuidTrimmed", user.UserGuidTrimmed);
                values.put("PhoneNumber", user.PhoneNumber);
                values.put("NickName", user.NickName);
                values.put("IsAdmin", user.IsAdmin ? 1 : 0);
                values.put("IsParticipant", user.IsParticipant ? 1 : 0);
                values.put("IsInvitation", user.IsInvitation ? 1 : 0);
                values.put("IsCommunity", user.IsCommunity ? 1 : 0);
                db.insert(BookMEDSDBHandler.TABLE_ACTIVITY_USERS, null, values);
            }
        } finally {
            db.close();
        }
    }

    /**
     * Home-screen entry carrying the activity's card fields, shown on the home screen.
     */
    public UserActivityEntity CreateHomeScreenEntry(ActivityEntity activity) {
        UserActivityEntity entry = new UserActivityEntity();
        entry.ActivityGuid = activity.ActivityGuid;
        entry.ParentActivityGuid = activity.ParentActivityGuid;
        entry.ActivityName = activity.ActivityName;
        entry.ActivityDescription = activity.ActivityDescription;
        entry.ActivityIcon = activity.ActivityIcon;
        entry.ActivityType = activity.ActivityType;
        entry.UserGuid = activity.UserGuid;
        entry.OwnerGuid = activity.OwnerGuid;
        entry.OwnerName = activity.OwnerName;
        entry.CreatorGuid = activity.CreatorGuid;
        entry.LastMessage = activity.LastMessage;
        entry.LastMessageType = activity.LastMessageType;
        entry.LastMessageTime = activity.LastMessageTime;
        entry.UnReadMessages = activity.UnReadMessages;
        entry.StartDate = activity.StartDate;
        entry.ETA = activity.ETA;
        entry.RecurringFrequency = activity.RecurringFrequency;
        entry.RepeatingDays = activity.RepeatingDays;
        entry.RepeatingHours = activity.RepeatingHours;
        entry.Option1Name = activity.Option1Name;
        entry.Option2Name = activity.Option2Name;
        entry.Option3Name = activity.Option3Name;
        entry.Option4Name = activity.Option4Name;
        entry.Option5Name = activity.Option5Name;
        entry.Option1Value = activity.Option1Value;
        entry.Option2Value = activity.Option2Value;
        entry.Option3Value = activity.Option3Value;
        entry.Option4Value = activity.Option4Value;
        entry.Option5Value = activity.Option5Value;
        entry.Option1ColorCode = activity.Option1ColorCode;
        // Only Data1Name and Data4Name are copied; the other data fields stay null and so keep
        // their stored values on an update.
        entry.Data1Name = activity.Data1Name;
        entry.Data4Name = activity.Data4Name;
        // Both flags are set, so addUpdateHomeScreenActivityDB writes visibility even when the
        // entry already exists.
        entry.DisplayOnHomeScreen = true;
        entry.UpdateDisplay = true;
        return entry;
    }

    /**
     * The activity's owner as its admin participant.
     */
    public ActivityUserEntity CreateOwnerUser(ActivityEntity activity) {
        ActivityUserEntity owner = new ActivityUserEntity();
        owner.ActivityGuid = activity.ActivityGuid;
        owner.ActivityName = activity.ActivityName;
        // UserGuid falls back to the owner's guid, and the trimmed guid to that result, so both
        // are set when the activity names only an owner.
        owner.UserGuid = activity.UserGuid != null ? activity.UserGuid : activity.OwnerGuid;
        owner.UserGuidTrimmed = activity.UserGuidTrimmed != null ? activity.UserGuidTrimmed : owner.UserGuid;
        owner.OwnerGuid = activity.OwnerGuid;
        owner.CreatorGuid = activity.CreatorGuid;
        // The owner's name becomes this participant's nickname, which getNickName returns.
        owner.NickName = activity.OwnerName;
        owner.IsAdmin = true;
        owner.IsParticipant = true;
        owner.IsActivityNameUpdated = true;
        owner.IsNickNameUpdated = true;
        owner.IsOwnerGuidUpdated = true;
        owner.IsUserGuidTrimmedUpdated = true;
        // Only this flag depends on the data; all the other Updated flags are set to true.
        owner.IsCreatorGuidUpdated = activity.CreatorGuid != null;
        owner.IsAdminUpdated = true;
        owner.IsParticipantUpdated = true;
        return owner;
    }

    /**
     * Stores an activity received as ActivityDetails JSON.
     */
    public void PersistActivityLocally(Context context, String json) {
        // An empty or null json gives null from Gson and nothing is stored; malformed JSON throws
        // JsonSyntaxException to the caller.
        ActivityDetails details = gson.fromJson(json, ActivityDetails.class);
        if (details != null) {
            addUpdateActivityDetailsToDB(context, details);
        }
    }

    /**
     * A column of the home-screen entry with this guid (e.g. "EndDate"), or null.
     */
    public String getPropertyFromHomeScreen(Context context, String column, String activityGuid) {
        // All columns are selected, and str gives null for a name the table lacks, so a misspelt
        // column returns null rather than an error.
        return queryFirst(context, BookMEDSDBHandler.TABLE_USER_HOME_SCREEN_ACTIVITIES, "ActivityGuid = ?", new String[]{String.valueOf(activityGuid)}, null, null, c -> str(c, column));
    }

    /**
     * Every article entry in stored order, shown or hidden alike, since DisplayOnHomeScreen is not
     * filtered.
     */
    public ArrayList<UserActivityEntity> getAllArticles(Context context) {
        return queryEntries(context, "ActivityType = ?", new String[]{"ArticleActivity"});
    }

    /**
     * The stored article; a blank entity when there is none.
     */
    public UserActivityEntity getArticleDetails(Context context, String activityGuid) {
        // Matches on the guid alone, so an entry of any type with that guid comes back.
        ArrayList<UserActivityEntity> entries = queryEntries(context, "ActivityGuid = ?", new String[]{String.valueOf(activityGuid)});
        return entries.size() > 0 ? entries.get(0) : new UserActivityEntity();
    }

    /**
     * The type condition keeps an entry of another kind that has the same guid.
     */
    public void deleteArticleFromLacalStorage(Context context, String activityGuid) {
        deleteRows(context, BookMEDSDBHandler.TABLE_USER_HOME_SCREEN_ACTIVITIES, "ActivityGuid = ? AND ActivityType = ?", new String[]{String.valueOf(activityGuid), "ArticleActivity"});
    }

    /**
     * Every promotion entry in stored order, shown or hidden alike.
     */
    public ArrayList<UserActivityEntity> getPromotionList(Context context) {
        return queryEntries(context, "ActivityType = ?", new String[]{"PromotionActivity"});
    }

    /**
     * The stored promotion; a blank entity when there is none.
     */
    public UserActivityEntity getPromotion(Context context, String activityGuid) {
        // As with articles, only the guid is matched.
        ArrayList<UserActivityEntity> entries = queryEntries(context, "ActivityGuid = ?", new String[]{String.valueOf(activityGuid)});
        return entries.size() > 0 ? entries.get(0) : new UserActivityEntity();
    }

    /**
     * Stores a pushed promotion as a home-screen PromotionActivity entry.
     */
    public void addPromotionLocally(Context context, UserActivityEntity promotion) {
        // A type sent with the push is kept; only a missing one is filled in.
        if (promotion.ActivityType == null) {
            promotion.ActivityType = "PromotionActivity";
        }
        // Both flags are set, so a promotion already stored is shown again.
        promotion.DisplayOnHomeScreen = true;
        promotion.UpdateDisplay = true;
        addUpdateHomeScreenActivityDB(context, promotion);
    }

    /**
     * True when an article entry was stored on this day (date as MMddyyyy).
     */
    public boolean checkArticleExists(Context context, String date) {
        return entryStoredOn(context, "ArticleActivity", date);
    }

    /**
     * True when a survey entry was stored on this day (date as MMddyyyy).
     */
    public boolean checkSurveyExists(Context context, String date) {
        return entryStoredOn(context, "AdminSurveyActivity", date);
    }

    private boolean entryStoredOn(Context context, String type, String date) {
        // Formats in the device's time zone, so the comparison is against the local calendar day.
        SimpleDateFormat sdf = new SimpleDateFormat("MMddyyyy", Locale.ENGLISH);
        for (String time : queryRows(context, BookMEDSDBHandler.TABLE_USER_HOME_SCREEN_ACTIVITIES, "ActivityType = ?", new String[]{type}, null, null, c -> str(c, "LastMessageTime"))) {
            // LastMessageTime is read as .NET ticks; text that is not a number gives 0 and is
            // skipped by the check below.
            long ticks = getLongValue(time);
            // Ticks to milliseconds: subtract the offset and divide by 10000 (100 ns per tick). A
            // value 864000000000 ticks past the offset gives 86400000 ms, one day.
            if (ticks > TICKS_AT_EPOCH && sdf.format(new Date((ticks - TICKS_AT_EPOCH) / 10000L)).equals(date)) {
                return true;
            }
        }
        return false;
    }

    /************************************** Groups and challenges **************************************/

    /**
     * Groups the user still belongs to (not deleted, left or removed).
     */
    public ArrayList<UserActivityEntity> getGroupListFromLocal(Context context) {
        // ACTIVE_GROUP is pasted in as SQL text and takes no arguments, so null is passed for
        // them.
        return queryEntries(context, "ActivityType = 'GroupActivity' AND " + ACTIVE_GROUP, null);
    }

    /**
     * Number of current groups the user is admin of.
     */
    public int GetGroupAdminCount(Context context) {
        // Builds the whole admin list in order to count it.
        return GetAdminGroupListLocally(context).size();
    }

    /**
     * Current groups the user is admin of.
     */
    public ArrayList<GetGroupsEntity> GetAdminGroupListLocally(Context context) {
        ArrayList<GetGroupsEntity> groups = new ArrayList<>();
        // IsOption5ValueUpdated = 1 is the admin flag; ACTIVE_GROUP drops groups marked deleted,
        // left or removed.
        for (UserActivityEntity entry : queryEntries(context, "ActivityType = 'GroupActivity' AND IsOption5ValueUpdated = 1 AND " + ACTIVE_GROUP, null)) {
            GetGroupsEntity group = new GetGroupsEntity();
            group.GroupId = entry.ActivityGuid;
            group.GroupName = entry.ActivityName;
            group.GroupIconUrl = entry.ActivityIcon;
            // Group entries keep the icon id in UnReadMessages and the phone number in
            // CreatorGuid; they are mapped back here.
            group.GroupIconId = entry.UnReadMessages;
            group.ParticipantCount = entry.ParticipantCount;
            group.PhoneNumber = entry.CreatorGuid;
            group.ActivityType = entry.ActivityType;
            group.IsAdmin = true;
            groups.add(group);
        }
        return groups;
    }

    /**
     * Group entries keep IsDeleted, IsLeft, IsRemoved and IsAdmin in IsOption2..5ValueUpdated.
     */
    private static final String ACTIVE_GROUP = "IFNULL(IsOption2ValueUpdated, 0) = 0 AND IFNULL(IsOption3ValueUpdated, 0) = 0 AND IFNULL(IsOption4ValueUpdated, 0) = 0";

    /**
     * Removes the group's entry of that type and every participant row of that guid; participant
     * rows go whatever the type.
     */
    public void deleteGroupFromDB(Context context, String activityType, String activityGuid) {
        SQLiteDatabase db = openDb(context);
        try {
            db.delete(BookMEDSDBHandler.TABLE_USER_HOME_SCREEN_ACTIVITIES, "ActivityType = ? AND ActivityGuid = ?", new String[]{String.valueOf(activityType), String.valueOf(activityGuid)});
            db.delete(BookMEDSDBHandler.TABLE_ACTIVITY_USERS, "ActivityGuid = ?", new String[]{String.valueOf(activityGuid)});
        } finally {
            db.close();
        }
    }

    /**
     * Removes group entries only; their participant rows in the users table stay.
     */
    public void deleteAllGroups(Context context) {
        deleteRows(context, BookMEDSDBHandler.TABLE_USER_HOME_SCREEN_ACTIVITIES, "ActivityType = ?", new String[]{"GroupActivity"});
    }

    /**
     * Removes a challenge entry of the given kind (Option3Name, e.g. "SCHOOLBATTLE").
     */
    public void deleteSchoolBattlefromDb(Context context, String activityType, String activityGuid, String challengeType) {
        // All three must match, so an entry with the same guid but another challenge kind stays.
        deleteRows(context, BookMEDSDBHandler.TABLE_USER_HOME_SCREEN_ACTIVITIES, "ActivityType = ? AND ActivityGuid = ? AND Option3Name = ?",
                new String[]{String.valueOf(activityType), String.valueOf(activityGuid), String.valueOf(challengeType)});
    }

    /**
     * Stores one participant of a group, replacing the stored one with the same phone number.
     */
    public void addGroupParticipantDetailsToDB(Context context, GroupDetailsModel participant) {
        ContentValues values = new ContentValues();
        values.put("ActivityGuid", participant.GroupId);
        // CustomerId fills both the full and the trimmed guid column, so getNickName finds the
        // participant by either.
        values.put("UserGuid", participant.CustomerId);
        values.put("UserGuidTrimmed", participant.CustomerId);
        values.put("PhoneNumber", participant.PhoneNumber);
        values.put("NickName", participant.UserName);
        // ProfilePicture wins over ProfilePic when both are set.
        values.put("ProfilePicture", participant.ProfilePicture != null ? participant.ProfilePicture : participant.ProfilePic);
        values.put("IsAdmin", participant.IsAdmin ? 1 : 0);
        // Any one of left, removed or deleted marks the row as not a participant; the row is still
        // written.
        values.put("IsParticipant", (participant.IsLeft || participant.IsRemoved || participant.IsDeleted) ? 0 : 1);
        values.put("IsInvitation", 0);
        values.put("IsCommunity", 0);
        SQLiteDatabase db = openDb(context);
        try {
            // Delete then insert makes the phone number the key within the group, so a participant
            // whose CustomerId changed still replaces the old row.
            db.delete(BookMEDSDBHandler.TABLE_ACTIVITY_USERS, "ActivityGuid = ? AND PhoneNumber = ?", new String[]{String.valueOf(participant.GroupId), String.valueOf(participant.PhoneNumber)});
            db.insert(BookMEDSDBHandler.TABLE_ACTIVITY_USERS, null, values);
        } finally {
            db.close();
        }
    }

    /**
     * Removes the participant with this phone number from the group and lowers its count.
     */
    public void RemoveParticipantFromGroup(Context context, VerifyNumberModel participant) {
        // String.valueOf keeps the group id non-null for the bind arguments below.
        String groupId = String.valueOf(participant.GroupId);
        SQLiteDatabase db = openDb(context);
        try {
            int removed = db.delete(BookMEDSDBHandler.TABLE_ACTIVITY_USERS, "ActivityGuid = ? AND PhoneNumber = ?", new String[]{groupId, String.valueOf(participant.PhoneNumber)});
            // The count drops only when a row was really removed, so repeating the removal does
            // not lower it again.
            if (removed > 0) {
                // ParticipantCount > 0 keeps the count from going below zero.
                db.execSQL("UPDATE " + BookMEDSDBHandler.TABLE_USER_HOME_SCREEN_ACTIVITIES + " SET ParticipantCount = ParticipantCount - 1 WHERE ActivityGuid = ? AND ActivityType = 'GroupActivity' AND ParticipantCount > 0",
                        new String[]{groupId});
            }
        } finally {
            db.close();
        }
    }

    /************************************** Legacy pill reminders **************************************/

    /**
     * Stores the reminder as a ReminderActivity home-screen entry; the alarm string goes to
     * Option4ColorCode.
     */
    public void saveAddPillReminderToDB(Context context, AddPillReminderEntity reminder) {
        UserActivityEntity entry = new UserActivityEntity();
        entry.ActivityGuid = reminder.Id;
        entry.ActivityType = "ReminderActivity";
        entry.ActivityName = reminder.Name;
        entry.OwnerGuid = reminder.CustomerId;
        entry.StartDate = reminder.Startdate;
        entry.EndDate = reminder.EndDate;
        entry.RecurringFrequency = reminder.RecurringFrequency;
        entry.RepeatingDays = reminder.RepeatingDays;
        entry.RepeatingHours = reminder.RepeatingHours;
        entry.LastMessage = reminder.LastMessage;
        entry.LastMessageType = reminder.LastMessageType;
        // IsModuler is kept in Option1Value as 1 or 0, which reminderFromCursor reads back through
        // flag.
        entry.Option1Value = reminder.IsModuler ? 1 : 0;
        entry.Option2Value = reminder.IsRecurring ? 1 : 0;
        entry.DisplayOnHomeScreen = true;
        entry.UpdateDisplay = true;
        // The entry carries a name, so it counts as full and both values are written even when 0.
        addUpdateHomeScreenActivityDB(context, entry);
        // A second write for the columns the home-screen entry has no fields for: the alarm
        // string, IsAlarmSet and the recurring flag.
        SQLiteDatabase db = openDb(context);
        try {
            ContentValues values = new ContentValues();
            values.put("Option4ColorCode", reminder.PillReminderAlarm);
            // IsAlarmSet is text such as "false" and is stored as given, null included.
            values.put("Option5ColorCode", reminder.IsAlarmSet);
            values.put("IsRecurringActivity", reminder.IsRecurring ? 1 : 0);
            db.update(BookMEDSDBHandler.TABLE_USER_HOME_SCREEN_ACTIVITIES, values, "ActivityGuid = ?", new String[]{String.valueOf(reminder.Id)});
        } finally {
            db.close();
        }
    }

    /**
     * Stores a reminder downloaded from the backend. Its alarms are not set on this device yet, so
     * IsAlarmSet is "false" unless given.
     */
    public void saveAddPillReminderListTodb(Context context, AddPillReminderEntity reminder) {
        if (reminder.IsAlarmSet == null) {
            reminder.IsAlarmSet = "false";
        }
        saveAddPillReminderToDB(context, reminder);
    }

    /**
     * The stored reminder with this id; a blank entity when there is none. The number argument
     * is not used.
     */
    public AddPillReminderEntity getMedicines(String activityGuid, Context context, int type) {
        // Reads the entry whatever its type, so any entry with that guid maps onto a reminder.
        return queryFirst(context, BookMEDSDBHandler.TABLE_USER_HOME_SCREEN_ACTIVITIES, "ActivityGuid = ?", new String[]{String.valueOf(activityGuid)}, null, new AddPillReminderEntity(), c -> reminderFromCursor(c));
    }

    /**
     * Number of weeks a repetition choice covers ("1 week" 1 ... "1 year" 52); 0 for anything
     * else.
     */
    public int getRepeatCounter(Context context, String repeatFrequency) {
        if (repeatFrequency == null) {
            return 0;
        }
        // Counts in weeks, months rounded to whole weeks: "1 month" is 4, "3 months" 13 and "6
        // months" 26. The text must match exactly, including case and spaces.
        switch (repeatFrequency) {
            case "1 week":
                return 1;
            case "2 weeks":
                return 2;
            case "3 weeks":
                return 3;
            case "1 month":
                return 4;
            case "3 months":
                return 13;
            case "6 months":
                return 26;
            case "1 year":
                return 52;
            default:
                return 0;
        }
    }

    /**
     * Number of stored alarms set for exactly this time.
     */
    public int getAlarmCount(Context context, long timeInMillis) {
        // An exact millisecond match, so alarms that differ by any amount are counted apart.
        return countRows(context, BookMEDSDBHandler.TABLE_USER_ALARM_REMINDERS, "ReminderTimeInLong = ?", new String[]{String.valueOf(timeInMillis)});
    }

    /**
     * Sets one alarm 15 minutes before every dose from the start date to the end of the repetition
     * period (one week when none is chosen). Dose hours are the set bits of TimeFrequency (bit 0 is
     * 1 o'clock, bit 23 midnight), days the set bits of DayFrequency (bit 0 Sunday; none set means
     * every day). Each alarm is stored with addAlarmReminderToDB, whose row id is its request code.
     * Returns the request codes joined by "^", or null when no dose lies ahead.
     */
    public String setAlarm(Context context, CreateCalendarEvent event) {
        List<String> codes = new ArrayList<>();
        BookMEDSDBHelper helper = new BookMEDSDBHelper(context);
        try {
            // repeat is only stored with each alarm and passed to the receiver; how long the
            // schedule runs comes from addFrequency below.
            int repeat = getRepeatCounter(context, event.RepeatFrequency);
            // A blank start date means now; a date without a time is read as that day's midnight.
            Calendar day = parseReminderDate(event.StartDate);
            // Reset to midnight so the hour offsets below count from the start of the day; doses
            // earlier on the start day are dropped later by the now check.
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            // end starts at the same midnight; a missing or unknown frequency falls back to seven
            // days.
            Calendar end = (Calendar) day.clone();
            if (!addFrequency(end, event.RepeatFrequency)) {
                end.add(Calendar.DAY_OF_MONTH, 7);
            }
            // Set to the last second of the end day, so doses on that day are included. A start on
            // a Monday with "1 week" ends the next Monday at 23:59:59, eight calendar days in all.
            end.set(Calendar.HOUR_OF_DAY, 23);
            end.set(Calendar.MINUTE, 59);
            end.set(Calendar.SECOND, 59);

            List<Integer> hours = new ArrayList<>();
            String timeBits = event.TimeFrequency != null ? event.TimeFrequency : "";
            // The rightmost character is bit 0. "000000000000100000000001" has bits 0 and 11 set,
            // giving hours 1 and 12, so alarms at 0:45 and 11:45.
            for (int bit = 0; bit < timeBits.length(); bit++) {
                // Any character other than '1' counts as unset, and a string shorter than 24 just
                // offers fewer hours.
                if (timeBits.charAt(timeBits.length() - 1 - bit) == '1') {
                    hours.add(bit + 1);
                }
            }
            // Label for the receiver in local time on a 24-hour clock.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.ENGLISH);
            long now = System.currentTimeMillis();
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Walks one day at a time and stops after the end day, or once MAX_ALARMS codes are
            // collected, so this reminder alone never exceeds the platform limit.
            while (!day.after(end) && codes.size() < MAX_ALARMS) {
                if (isDaySelected(event.DayFrequency, day.get(Calendar.DAY_OF_WEEK))) {
                    for (int hour : hours) {
                        Calendar alarm = (Calendar) day.clone();
                        // Adding the hour rather than setting it lets hour 24 roll over to the
                        // next midnight, so that dose's alarm lands at 23:45.
                        alarm.add(Calendar.HOUR_OF_DAY, hour);
                        // Each alarm fires 15 minutes before its dose hour.
                        alarm.add(Calendar.MINUTE, -15);
                        long alarmTime = alarm.getTimeInMillis();
                        // Alarms already past, or beyond the end, are skipped; the limit is
                        // checked again inside the hour loop so a single day cannot overshoot it.
                        if (alarmTime > now && alarmTime <= end.getTimeInMillis() && codes.size() < MAX_ALARMS) {
                            // The stored row's id becomes the request code, so each alarm has its
                            // own PendingIntent and deleteAlarm can find it again from the id.
                            int requestCode = helper.addAlarmReminderToDB(event.MedicineName, event.StartDate, alarmTime, repeat, event);
                            Intent intent = new Intent(context, AlarmReceiver.class);
                            intent.putExtra("title", event.MedicineName);
                            intent.putExtra("time", sdf.format(alarm.getTime()));
                            intent.putExtra("activityGuid", event.MedicineId);
                            intent.putExtra("timeFrequency", event.TimeFrequency);
                            intent.putExtra("repeat", repeat);
                            intent.putExtra("requestCode", requestCode);
                            // FLAG_UPDATE_CURRENT refreshes the extras when a PendingIntent with
                            // the same code already exists; recent platform levels require a
                            // mutability flag, and IMMUTABLE is given.
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent,
                                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            // set is inexact on newer platform levels, so the system may deliver
                            // the alarm somewhat late to batch wake-ups.
                            alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
                            codes.add(String.valueOf(requestCode));
                        }
                    }
                }
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
        } catch (Exception e) {
            // A parse or database failure stops scheduling; alarms already set stay, and their
            // codes are still returned.
            e.printStackTrace();
        } finally {
            helper.close();
        }
        // null rather than "" signals that nothing was set; deleteAlarm accepts both.
        return codes.size() > 0 ? StringUtils.join(codes, "^") : null;
    }

    /**
     * Cancels every alarm of a setAlarm string and forgets it.
     */
    public void deleteAlarm(String alarmString, Context context) {
        if (StringUtils.isBlank(alarmString)) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        SQLiteDatabase db = openDb(context);
        try {
            // split takes a regex in which ^ is an anchor, so it is escaped to split on the
            // literal character.
            for (String code : alarmString.split("\\^")) {
                // A code that is not a number becomes 0.
                int requestCode = getIntValue(code);
                // PendingIntent matching ignores extras, so a bare intent for the same receiver
                // and request code finds the one setAlarm made; FLAG_NO_CREATE returns null
                // instead of creating one when none exists.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, new Intent(context, AlarmReceiver.class),
                        PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
                if (pendingIntent != null) {
                    alarmManager.cancel(pendingIntent);
                    // Cancelling the PendingIntent itself frees it, so a later lookup with
                    // FLAG_NO_CREATE no longer finds it.
                    pendingIntent.cancel();
                }
                // The row is removed even when no PendingIntent was found, for example after a
                // reboot cleared the alarms.
                db.delete(BookMEDSDBHandler.TABLE_USER_ALARM_REMINDERS, "AlarmReminderId = ?", new String[]{String.valueOf(requestCode)});
            }
        } finally {
            db.close();
        }
    }

    /**
     * True while the reminder has not ended (end date, or start plus repetition period, not yet
     * over), so its alarms may be set.
     */
    public boolean checkIfExpiredForalarmSet(Context context, AddPillReminderEntity reminder) {
        try {
            Calendar end = null;
            // An explicit end date wins over start date plus frequency.
            if (reminder.EndDate != null) {
                end = parseReminderDate(reminder.EndDate);
            } else if (reminder.RecurringFrequency != null && reminder.Startdate != null) {
                end = parseReminderDate(reminder.Startdate);
                // An unknown frequency leaves end at the start date, so the reminder ends with its
                // first day.
                addFrequency(end, reminder.RecurringFrequency);
            }
            if (end == null) {
                // No end date and no recurrence counts as open-ended, so alarms may be set.
                return true;
            }
            // Compared against the last second of the end day in local time.
            end.set(Calendar.HOUR_OF_DAY, 23);
            end.set(Calendar.MINUTE, 59);
            end.set(Calendar.SECOND, 59);
            return System.currentTimeMillis() < end.getTimeInMillis();
        } catch (Exception e) {
            e.printStackTrace();
            // An unreadable date counts as expired, so no alarms are set for it.
            return false;
        }
    }

    /**
     * Today's state of the reminder from its taken bitmap: '0' when the dose of the coming hour is
     * still open, otherwise the state of the latest dose so far ('1' taken, '2' skipped, '4'
     * missed or past without a state); '0' before the first dose of the day.
     */
    public char checkAnyPills(Context context, AddPillReminderEntity reminder) {
        String hours = reminder.RepeatingHours;
        if (StringUtils.isBlank(hours)) {
            // A reminder without dose hours has no state to report.
            return '0';
        }
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        // The day key has no zero padding (month 3 appears as "3"), so stored instance rows must
        // use the same form to be found.
        String today = cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH);
        String bitmap = getInstanceDetails(reminder.Id, today, context).TakenBitmap;
        // Hour bits count from 1, so at 14:20 nextHour is 15, the dose coming next.
        int nextHour = cal.get(Calendar.HOUR_OF_DAY) + 1;
        // An open coming dose takes precedence over any earlier dose of the day.
        if (isDoseHour(hours, nextHour) && slotState(bitmap, hours, nextHour) == '0') {
            return '0';
        }
        // Otherwise the nearest earlier dose hour decides. With doses at 8 and 20 and the time
        // 14:20, hour 15 is no dose, the walk from 14 down finds 8, and its state is returned, or
        // '4' when nothing was recorded for it.
        for (int hour = nextHour - 1; hour >= 1; hour--) {
            if (isDoseHour(hours, hour)) {
                char state = slotState(bitmap, hours, hour);
                return state == '0' ? '4' : state;
            }
        }
        // Reached when no dose hour lies before the coming hour.
        return '0';
    }

    /**
     * Records a dose state for the day: the non-'0' positions of the given bitmap are written over
     * the day's stored bitmap. Returns true when stored.
     */
    public boolean setReminderStatus(ActivitiyInstanceEntity instance, Context context) {
        SQLiteDatabase db = openDb(context);
        try {
            String stored = null;
            String rowId = null;
            // One row per reminder and day; its id and bitmap are read so the new states can be
            // merged in.
            Cursor c = db.rawQuery("SELECT ActivityInstanceId, TakenBitmap FROM " + BookMEDSDBHandler.TABLE_ACTIVITY_INSTANCES + " WHERE ActivityGuid = ? AND DetailedDate = ?",
                    new String[]{String.valueOf(instance.ActivityGuid), String.valueOf(instance.DetailedDate)});
            if (c.moveToFirst()) {
                rowId = c.getString(0);
                stored = c.getString(1);
            }
            c.close();
            String bitmap = instance.TakenBitmap;
            // Merging needs equal lengths; otherwise the new bitmap replaces the stored one whole.
            if (stored != null && bitmap != null && stored.length() == bitmap.length()) {
                StringBuilder merged = new StringBuilder(stored);
                for (int i = 0; i < bitmap.length(); i++) {
                    // '0' carries no news for a slot and never overwrites: stored "0100" and new
                    // "0020" give "0120".
                    if (bitmap.charAt(i) != '0') {
                        merged.setCharAt(i, bitmap.charAt(i));
                    }
                }
                bitmap = merged.toString();
            }
            ContentValues values = new ContentValues();
            values.put("ActivityGuid", instance.ActivityGuid);
            values.put("DetailedDate", instance.DetailedDate);
            // The instance's UserGuid goes into the UserGuidTrimmed column, which
            // instanceFromCursor reads back.
            values.put("UserGuidTrimmed", instance.UserGuid);
            values.put("ActivityType", instance.ActivityType != null ? instance.ActivityType : "ReminderActivity");
            values.put("TakenBitmap", bitmap);
            values.put("Comments", instance.Comments);
            if (rowId != null) {
                // true when at least one row was updated.
                return db.update(BookMEDSDBHandler.TABLE_ACTIVITY_INSTANCES, values, "ActivityInstanceId = ?", new String[]{rowId}) > 0;
            }
            // insert returns -1 on failure.
            return db.insert(BookMEDSDBHandler.TABLE_ACTIVITY_INSTANCES, null, values) != -1;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.close();
        }
    }

    /**
     * The stored state of the reminder for a day ("y-M-d"); a blank one when nothing is stored.
     */
    public ActivitiyInstancePersistance getInstanceDetails(String activityGuid, String date, Context context) {
        // The blank instance has a null TakenBitmap, which slotState treats as every slot open.
        return queryFirst(context, BookMEDSDBHandler.TABLE_ACTIVITY_INSTANCES, "ActivityGuid = ? AND DetailedDate = ?",
                new String[]{String.valueOf(activityGuid), String.valueOf(date)}, null, new ActivitiyInstancePersistance(), c -> instanceFromCursor(c));
    }

    /************************************** Attachments and health records **************************************/

    /**
     * Stores the attachment under its name, replacing an earlier one.
     */
    public void addAttatchmentsToDB(Context context, AttatchmentsEntity attachment) {
        ContentValues values = new ContentValues();
        values.put("AttatchmentName", attachment.AttatchmentsName);
        // Health record attachments have no ActivityGuid, so the record id is stored in that
        // column; deleteHealthrecordFromLocalStorage removes them by it.
        values.put("ActivityGuid", attachment.ActivityGuid != null ? attachment.ActivityGuid : attachment.HealthRecordID);
        values.put("PictureId", attachment.PictureId);
        values.put("FilePath", attachment.FilePath);
        // An earlier row is replaced only when the new one clashes with it on a unique key.
        replaceRow(context, BookMEDSDBHandler.TABLE_ATTACHMENTS, values);
    }

    /**
     * One user's records in stored order.
     */
    public ArrayList<CreateHealthRecordEntity> getHealthRecordsFromDB(Context context, String userId) {
        return queryRows(context, BookMEDSDBHandler.TABLE_HEALTH_RECORD, "UserId = ?", new String[]{String.valueOf(userId)}, null, null, c -> healthRecordFromCursor(c));
    }

    /**
     * The record; a blank entity when there is none.
     */
    public CreateHealthRecordEntity getHealthRecordCompleteDetails(Context context, String userId, String healthRecordId) {
        return queryFirst(context, BookMEDSDBHandler.TABLE_HEALTH_RECORD, "HealthRecordId = ?", new String[]{String.valueOf(healthRecordId)}, null,
                new CreateHealthRecordEntity(), c -> healthRecordFromCursor(c));
    }

    /**
     * Removes the record and its attachments, which are stored under the record id.
     */
    public void deleteHealthrecordFromLocalStorage(Context context, String userId, String healthRecordId) {
        SQLiteDatabase db = openDb(context);
        try {
            db.delete(BookMEDSDBHandler.TABLE_HEALTH_RECORD, "HealthRecordId = ?", new String[]{String.valueOf(healthRecordId)});
            db.delete(BookMEDSDBHandler.TABLE_ATTACHMENTS, "ActivityGuid = ?", new String[]{String.valueOf(healthRecordId)});
        } finally {
            db.close();
        }
    }


    /******************************************* Chat *******************************************/

    /**
     * Stores a message as given, keeping its persistence flag.
     */
    public void addChatMessageToDB(Context context, ChatMessageEntity message) {
        saveChatMessage(context, message, message.IsPresistanceRequired);
    }

    /**
     * Stores a message the server has (a received one, or a sent one the server accepted).
     */
    public void addsendermessaget(Context context, ChatMessageEntity message) {
        // Saving with false also clears a pending flag left by an earlier save of the same message
        // id.
        saveChatMessage(context, message, false);
    }

    /**
     * Messages of a chat (activity id) in the order stored.
     */
    public ArrayList<ChatMessageEntity> getAdminChatActivityMessages(Context context, String activityId) {
        // The column is spelt activityGuid, as saveChatMessage writes it.
        return queryRows(context, BookMEDSDBHandler.TABLE_ACTIVITY_MESSAGES, "activityGuid = ?", new String[]{String.valueOf(activityId)}, "rowid", null, c -> BookMEDSDBHelper.chatMessageFromCursor(c));
    }

    /**
     * The chat's last stored message; a blank one when there is none.
     */
    public ChatMessageEntity getActivityLastMeassge(Context context, String activityId) {
        // rowid DESC with limit 1 picks the row inserted last; a message updated in place keeps
        // its position.
        return queryFirst(context, BookMEDSDBHandler.TABLE_ACTIVITY_MESSAGES, "activityGuid = ?", new String[]{String.valueOf(activityId)}, "rowid DESC",
                new ChatMessageEntity(), c -> BookMEDSDBHelper.chatMessageFromCursor(c));
    }

    /**
     * Chat text as sent: Base64 of its UTF-8 bytes.
     */
    public String getEncryptedText(String text) {
        // NO_WRAP keeps the result on one line, so "Hi" gives "SGk=". A null text throws
        // NullPointerException.
        return Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }

    /**
     * Reverses getEncryptedText. Text that is not Base64 of UTF-8 text (a message sent plain, a
     * link or a path) comes back as it is, and so does null.
     */
    public String getDecryptedText(String text) {
        // A quick filter before decoding: Base64 text has a length that is a multiple of 4, uses
        // only its alphabet and ends in at most two '='. Plain text that fits the pattern, such as
        // a four-letter word, is decoded and comes back changed only if its bytes form valid
        // UTF-8.
        if (text == null || text.length() % 4 != 0 || !text.matches("[A-Za-z0-9+/]*={0,2}")) {
            return text;
        }
        try {
            // A fresh decoder reports malformed UTF-8 instead of substituting characters, which is
            // what lets non-Base64 text fall back to the catch.
            return Charset.forName("UTF-8").newDecoder()
                    .decode(java.nio.ByteBuffer.wrap(Base64.decode(text, Base64.NO_WRAP))).toString();
        } catch (IllegalArgumentException | java.nio.charset.CharacterCodingException e) {
            return text;
        }
    }

    /**
     * Kind of a message from its (encoded) body: "Image", "Location", "Document", "Audio",
     * "Video" by the file ending, else "Text".
     */
    public String getImageBasedOnMessageBody(String body) {
        // Quotes are stripped and case ignored, so a quoted "Photo.JPG" counts as an image; a null
        // body throws NullPointerException at replace.
        String value = getDecryptedText(body).replace("\"", "").trim().toLowerCase(Locale.ENGLISH);
        if (value.endsWith(".jpg") || value.endsWith(".jpeg") || value.endsWith(".png") || value.endsWith(".gif")) {
            return "Image";
        } else if (value.endsWith(".map")) {
            return "Location";
        } else if (value.endsWith(".pdf") || value.endsWith(".doc") || value.endsWith(".docx") || value.endsWith(".txt")
                || value.endsWith(".ppt") || value.endsWith(".pptx") || value.endsWith(".xls") || value.endsWith(".xlsx")) {
            return "Document";
        } else if (value.endsWith(".mp3") || value.endsWith(".aac") || value.endsWith(".m4a") || value.endsWith(".wav") || value.endsWith(".amr")) {
            return "Audio";
        } else if (value.endsWith(".mp4") || value.endsWith(".3gp")) {
            return "Video";
        }
        return "Text";
    }

    /**
     * A message is stored once per chat and message id; a message with a known id updates the
     * stored one.
     */
    private void saveChatMessage(Context context, ChatMessageEntity message, boolean persistenceRequired) {
        // ActivityId wins over ActivityGuid as the chat key.
        String activityId = message.ActivityId != null ? message.ActivityId : message.ActivityGuid;
        ContentValues values = new ContentValues();
        values.put("activityGuid", activityId);
        values.put("ParentActivityGuid", message.ParentActivityGuid);
        values.put("MessageID", message.MessageId);
        // TimeStamp wins over MessageTime, and below ImagePath wins over MediaPath.
        values.put("MessageTime", message.TimeStamp != null ? message.TimeStamp : message.MessageTime);
        values.put("MessageBody", message.MessageBody);
        values.put("MessageSenderId", message.SenderId);
        values.put("ReceiverId", message.ReceiverId);
        values.put("SystemGenerated", message.SystemGenerated ? 1 : 0);
        values.put("MessageType", message.MessageType);
        values.put("MessageSenderName", message.SenderName);
        values.put("MediaPath", message.ImagePath != null ? message.ImagePath : message.MediaPath);
        // Numbers and flags are stored as their text, so false is stored as "false".
        values.put("MediaUploadStatus", String.valueOf(message.MediaUploadStatus));
        values.put("ChatItemPosition", String.valueOf(message.chatItemPosition));
        values.put("IsNotificationMessage", String.valueOf(message.IsNotificationMessageRead));
        values.put("Option1Name", message.Option1Name);
        values.put("Option1Value", message.Option2Value);
        values.put("IsMessagePersistanceRequired", persistenceRequired ? 1 : 0);
        SQLiteDatabase db = openDb(context);
        try {
            int updated = 0;
            // Without a message id or chat key, every save inserts a new row.
            if (message.MessageId != null && activityId != null) {
                // An update rewrites every column, the persistence flag included.
                updated = db.update(BookMEDSDBHandler.TABLE_ACTIVITY_MESSAGES, values, "activityGuid = ? AND MessageID = ?", new String[]{activityId, message.MessageId});
            }
            if (updated == 0) {
                db.insert(BookMEDSDBHandler.TABLE_ACTIVITY_MESSAGES, null, values);
            }
        } finally {
            db.close();
        }
    }

    /*************************************** Notifications ***************************************/

    /**
     * Stores a push message as unread. The table has no column of its own for the push's APIFor,
     * so it is kept in ParentActivityGuid.
     */
    public void addNotificationMessage(Bundle bundle, Context context) {
        ContentValues values = new ContentValues();
        // The activity id, else the order id, is the key that markNotificationsRead matches.
        values.put("activityGuid", bundle.getString("ActivityId") != null ? bundle.getString("ActivityId") : bundle.getString("OrderId"));
        values.put("ParentActivityGuid", bundle.getString("APIFor") != null ? bundle.getString("APIFor") : "");
        // Falls back to the current UTC time when the push carries no creation time.
        values.put("MessageTime", bundle.getString("CreatedOnUtc") != null ? bundle.getString("CreatedOnUtc") : getCurrentTime(context));
        values.put("MessageBody", bundle.getString("MessageBody"));
        values.put("MessageSenderId", bundle.getString("SenderId"));
        // 0 marks the notification unread.
        values.put("SystemGenerated", 0);
        values.put("MessageType", bundle.getString("ActivityType") != null ? bundle.getString("ActivityType") : bundle.getString("MessageType"));
        values.put("MessageSenderName", bundle.getString("SenderName") != null ? bundle.getString("SenderName") : bundle.getString("Username"));
        SQLiteDatabase db = openDb(context);
        try {
            // Always inserts, so a push received twice is stored twice.
            db.insert(BookMEDSDBHandler.TABLE_NOTIFICATIONS, null, values);
        } finally {
            db.close();
        }
    }

    /**
     * Stored notifications, oldest first; with unreadOnly only the unread ones. SystemGenerated
     * marks a notification as read.
     */
    public ArrayList<NotificationEntityModel> getAllNotificationMessages(Context context, boolean unreadOnly) {
        // IFNULL counts a missing flag as unread.
        return queryRows(context, BookMEDSDBHandler.TABLE_NOTIFICATIONS, unreadOnly ? "IFNULL(SystemGenerated, 0) = 0" : null, null, "MessageID", null, c -> notificationFromCursor(c));
    }

    /**
     * Same unread rule as the list: a NULL or 0 SystemGenerated counts.
     */
    public int getunreadNotification(Context context) {
        return countRows(context, BookMEDSDBHandler.TABLE_NOTIFICATIONS, "IFNULL(SystemGenerated, 0) = 0", null);
    }

    /**
     * Marks the notifications of an activity as read, or all of them when activityId is null.
     */
    public void makeNotificationread(Context context, String activityId) {
        markNotificationsRead(context, activityId, null);
    }

    /**
     * Takes notifications out of the unread set (those of the activity, at messageTime when given;
     * all when activityId is null). Unless the call comes from the shown notification itself, the
     * notifications shown by the app are taken down too.
     */
    public void removeNotification(String activityId, String messageTime, Context context, boolean fromNotification) {
        markNotificationsRead(context, activityId, messageTime);
        // cancelAll takes down every notification the app shows, not only this activity's.
        if (!fromNotification) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        }
    }

    private void markNotificationsRead(Context context, String activityId, String messageTime) {
        ContentValues values = new ContentValues();
        values.put("SystemGenerated", 1);
        SQLiteDatabase db = openDb(context);
        try {
            // A null activity id marks every stored notification read; messageTime narrows the
            // match to one push by exact text.
            if (activityId == null) {
                db.update(BookMEDSDBHandler.TABLE_NOTIFICATIONS, values, null, null);
            } else if (messageTime == null) {
                db.update(BookMEDSDBHandler.TABLE_NOTIFICATIONS, values, "activityGuid = ?", new String[]{activityId});
            } else {
                db.update(BookMEDSDBHandler.TABLE_NOTIFICATIONS, values, "activityGuid = ? AND MessageTime = ?", new String[]{activityId, messageTime});
            }
        } finally {
            db.close();
        }
    }

    /******************************************* Dates *******************************************/

    /**
     * Current UTC time, e.g. "2024-05-01T09:30:00.000".
     */
    public String getCurrentTime(Context context) {
        // Milliseconds included and no zone suffix; the formatter's zone is UTC, so the text is
        // UTC even though it carries no Z.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

    /**
     * A UTC time ("yyyy-MM-dd'T'HH:mm:ss[.SSS]", a date, .NET ticks or milliseconds) in local time
     * as "dd MMM, h:mm a"; "" when it cannot be read.
     */
    public String getLocalTimeToShow(String utcTime) {
        return formatLocal(utcTime, "dd MMM, h:mm a");
    }

    /**
     * For the order status timeline: "dd MMM yyyy, h:mm a".
     */
    public String getLocalTimeForStatus(String utcTime) {
        return formatLocal(utcTime, "dd MMM yyyy, h:mm a");
    }

    /**
     * Gives the same text as getLocalTimeForStatus.
     */
    public String getLocalTimeToShowWithYear(String utcTime) {
        return formatLocal(utcTime, "dd MMM yyyy, h:mm a");
    }

    /**
     * Date only, "dd-MMM-yyyy".
     */
    public String getLocalTimeToShowInFitness(String utcTime) {
        return formatLocal(utcTime, "dd-MMM-yyyy");
    }

    /**
     * .NET ticks in local time as "dd MMM, h:mm a".
     */
    public String fromDotNetTicks(long ticks) {
        // No range check; ticks below the offset give a time before the Unix epoch.
        return new SimpleDateFormat("dd MMM, h:mm a", Locale.ENGLISH).format(new Date((ticks - TICKS_AT_EPOCH) / 10000L));
    }

    /**
     * Reformats a UTC date from one pattern to another in local time; the input when it does not
     * match.
     */
    public String getFOrmatedDate(String date, String inputFormat, String outputFormat) {
        try {
            SimpleDateFormat input = new SimpleDateFormat(inputFormat, Locale.ENGLISH);
            // The input is read as UTC, while the output formatter uses the device zone, so 23:30
            // UTC shows as the next day east of UTC.
            input.setTimeZone(TimeZone.getTimeZone("UTC"));
            // parse reads a matching prefix and ignores trailing text; text that does not start
            // with the pattern falls to the catch.
            return new SimpleDateFormat(outputFormat, Locale.ENGLISH).format(input.parse(date));
        } catch (Exception e) {
            return date;
        }
    }

    /**
     * Whole days from the start date to the end date (date parts only); 0 when either is
     * unreadable.
     */
    public int getDaysCount(String startDate, String endDate) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Only the first 10 characters are used; a shorter or null string throws and gives 0.
            long start = sdf.parse(startDate.substring(0, 10)).getTime();
            long end = sdf.parse(endDate.substring(0, 10)).getTime();
            // Both days are UTC midnights, so the difference is an exact number of days; an end
            // before the start gives a negative count.
            return (int) ((end - start) / DateUtils.DAY_IN_MILLIS);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Local midnight of the date ("yyyy-MM-dd..."), as the step table keys its days; 0 when
     * unreadable.
     */
    public long parseDateTomillisec(String date) {
        try {
            // No zone is set, so this is midnight in the device zone, unlike the UTC midnights in
            // getDaysCount.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(date.substring(0, 10)).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Milliseconds of a UTC time; 0 when unreadable.
     */
    public long parseUTCDateTomillisec(String utcTime) {
        Date date = parseUtc(utcTime);
        return date != null ? date.getTime() : 0;
    }

    /**
     * Last millisecond (local time) of the end date's day; 0 when unreadable.
     */
    public long parseUTCDateTomillisecEndDate(String endDate) {
        // Only the date part is parsed; a time of day in endDate is ignored.
        long day = parseDateTomillisec(endDate);
        if (day == 0) {
            return 0;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(day);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        return cal.getTimeInMillis();
    }

    /**
     * Parsed as UTC, then formatted in the device zone with English month names.
     */
    private String formatLocal(String utcTime, String pattern) {
        Date date = parseUtc(utcTime);
        return date != null ? new SimpleDateFormat(pattern, Locale.ENGLISH).format(date) : "";
    }

    /**
     * Reads "yyyy-MM-dd'T'HH:mm:ss" (fraction and zone letter ignored) or "yyyy-MM-dd" as UTC, and
     * plain numbers as .NET ticks or milliseconds.
     */
    private Date parseUtc(String value) {
        if (StringUtils.isBlank(value)) {
            return null;
        }
        String text = value.trim();
        try {
            // Digits only: values above the offset are .NET ticks, anything smaller is
            // milliseconds; 1000 is read as one second past the Unix epoch.
            if (text.matches("\\d+")) {
                long number = Long.parseLong(text);
                return new Date(number > TICKS_AT_EPOCH ? (number - TICKS_AT_EPOCH) / 10000L : number);
            }
            // The pattern is chosen by the presence of 'T'; parsing stops after the seconds, so a
            // fraction, a Z or an offset is ignored and the time is taken as UTC.
            SimpleDateFormat sdf = new SimpleDateFormat(text.contains("T") ? "yyyy-MM-dd'T'HH:mm:ss" : "yyyy-MM-dd", Locale.ENGLISH);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            return sdf.parse(text);
        } catch (Exception e) {
            // Digits too long for a long, and text matching neither pattern, both give null.
            return null;
        }
    }

    /**
     * A reminder date, "dd-MMM-yyyy HH:mm" or "dd-MMM-yyyy", in local time; now when absent.
     */
    private Calendar parseReminderDate(String date) throws java.text.ParseException {
        Calendar cal = Calendar.getInstance();
        if (!StringUtils.isBlank(date)) {
            // Length picks the pattern: "dd-MMM-yyyy" is 11 characters, so anything longer must
            // carry the time.
            String pattern = date.trim().length() > 11 ? "dd-MMM-yyyy HH:mm" : "dd-MMM-yyyy";
            // Parsed in the device zone; unparseable text throws ParseException to the caller.
            cal.setTime(new SimpleDateFormat(pattern, Locale.ENGLISH).parse(date.trim()));
        }
        return cal;
    }

    /**
     * Moves the calendar on by a repetition choice; false for an unknown choice.
     */
    private boolean addFrequency(Calendar cal, String frequency) {
        if (frequency == null) {
            return false;
        }
        switch (frequency) {
            case "1 week":
                // Adding to WEEK_OF_MONTH moves by whole weeks of seven days.
                cal.add(Calendar.WEEK_OF_MONTH, 1);
                return true;
            case "2 weeks":
                cal.add(Calendar.WEEK_OF_MONTH, 2);
                return true;
            case "3 weeks":
                cal.add(Calendar.WEEK_OF_MONTH, 3);
                return true;
            case "1 month":
                // Adding months clamps to the month's last day: a month after the 31st in a 30-day
                // month lands on the 30th.
                cal.add(Calendar.MONTH, 1);
                return true;
            case "3 months":
                cal.add(Calendar.MONTH, 3);
                return true;
            case "6 months":
                cal.add(Calendar.MONTH, 6);
                return true;
            case "1 year":
                cal.add(Calendar.YEAR, 1);
                return true;
            default:
                return false;
        }
    }

    private boolean isDaySelected(String dayBits, int dayOfWeek) {
        // No day set means every day.
        if (StringUtils.isBlank(dayBits) || !dayBits.contains("1")) {
            return true;
        }
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so length - dayOfWeek makes the
        // rightmost character Sunday. For "0100010" on a Monday (2), index 5 is '1', so Monday is
        // selected.
        int index = dayBits.length() - dayOfWeek;
        // A string shorter than the weekday number leaves the later days unselected.
        return index >= 0 && dayBits.charAt(index) == '1';
    }

    private boolean isDoseHour(String hourBits, int hour) {
        // Hour h reads the character h places from the right, matching setAlarm's bit h - 1; hour
        // 0 gives index length, which the upper bound rejects.
        int index = hourBits.length() - hour;
        return index >= 0 && index < hourBits.length() && hourBits.charAt(index) == '1';
    }

    private char slotState(String bitmap, String hourBits, int hour) {
        // The bitmap is used only when it is as long as the hour string, so that positions line
        // up; otherwise every slot counts as open.
        if (bitmap == null || bitmap.length() != hourBits.length()) {
            return '0';
        }
        // Callers pass an hour isDoseHour accepted, so the index is in range.
        return bitmap.charAt(bitmap.length() - hour);
    }

    /******************************************* Storage *******************************************/

    private SQLiteDatabase openDb(Context context) {
        // Builds a new handler and opens a writable database on every call; each caller closes it
        // in finally once its statements are done.
        return new BookMEDSDBHandler(context).getWritableDatabase();
    }

    /**
     * Reads the cursor's current row into an entity.
     */
    private interface RowReader<T> {
        /**
         * Reads only the current row and must not move the cursor, since queryRows drives it.
         */
        T read(Cursor c);
    }

    /**
     * Every row of the query (limit null for all), each read by the reader.
     */
    private <T> ArrayList<T> queryRows(Context context, String table, String selection, String[] args, String orderBy, String limit, RowReader<T> reader) {
        ArrayList<T> rows = new ArrayList<>();
        SQLiteDatabase db = openDb(context);
        try {
            // null columns select every column, so readers look each one up by name through str.
            Cursor c = db.query(table, null, selection, args, null, null, orderBy, limit);
            while (c.moveToNext()) {
                rows.add(reader.read(c));
            }
            c.close();
        } finally {
            db.close();
        }
        return rows;
    }

    /**
     * The first row of the query read by the reader, or blank when there is none.
     */
    private <T> T queryFirst(Context context, String table, String selection, String[] args, String orderBy, T blank, RowReader<T> reader) {
        // The limit "1" keeps the read to a single row.
        ArrayList<T> rows = queryRows(context, table, selection, args, orderBy, "1", reader);
        return rows.size() > 0 ? rows.get(0) : blank;
    }

    private int countRows(Context context, String table, String selection, String[] args) {
        SQLiteDatabase db = openDb(context);
        try {
            // queryNumEntries runs a COUNT(*) with the selection; the long result is narrowed to
            // int.
            return (int) DatabaseUtils.queryNumEntries(db, table, selection, args);
        } finally {
            db.close();
        }
    }

    /**
     * A null where clause removes every row of the table.
     */
    private void deleteRows(Context context, String table, String where, String[] args) {
        SQLiteDatabase db = openDb(context);
        try {
            db.delete(table, where, args);
        } finally {
            db.close();
        }
    }

    /**
     * Inserts the row, replacing a stored one with the same key.
     */
    private void replaceRow(Context context, String table, ContentValues values) {
        SQLiteDatabase db = openDb(context);
        try {
            // CONFLICT_REPLACE deletes the row clashing on a unique or primary key and inserts the
            // new one, so columns missing from values take their defaults rather than keeping old
            // data.
            db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            db.close();
        }
    }

    private boolean exists(SQLiteDatabase db, String table, String column, String value) {
        if (value == null) {
            return false;
        }
        // The value is bound as an argument; table and column come from the callers' constants.
        Cursor c = db.rawQuery("SELECT 1 FROM " + table + " WHERE " + column + " = ? LIMIT 1", new String[]{value});
        boolean found = c.moveToFirst();
        c.close();
        return found;
    }

    private static String str(Cursor c, String column) {
        // getColumnIndex gives -1 for a column the cursor lacks, which reads as null instead of
        // throwing.
        int index = c.getColumnIndex(column);
        return index >= 0 ? c.getString(index) : null;
    }

    private static boolean flag(Cursor c, String column) {
        String value = str(c, column);
        // Accepts "1" or "true" in any case: a boolean stored through String.valueOf reads as
        // "true", an integer 1 as "1"; "0", "false" and NULL read as false.
        return value != null && (value.equals("1") || value.equalsIgnoreCase("true"));
    }

    /**
     * A null value is left out rather than stored as NULL, so an update keeps what is stored.
     */
    private static void putIfNotNull(ContentValues values, String column, String value) {
        if (value != null) {
            values.put(column, value);
        }
    }

    /**
     * Writes the number when the whole entity is written, or when it is set (non-zero).
     */
    private static void putNumber(ContentValues values, String column, int value, boolean full) {
        // With full false and value 0 nothing is written, so the stored number stays.
        if (full || value != 0) {
            values.put(column, value);
        }
    }

    /**
     * Columns shared by the cart and order item tables. The line total (Price) is not stored; it
     * is worked out from PriceValue and Quantity on reading. The cart's image column holds the
     * image list as JSON. For order items, the product id, name and unit price fall back to the
     * server's Product.
     */
    private ContentValues itemValues(OrderItemEntity item, boolean cart) {
        ContentValues values = new ContentValues();
        String id = item.Id;
        String name = item.Name;
        String priceValue = item.PriceValue;
        // Order lines prefer the server's product id over the line's own Id, so
        // saveOrderItemsToLocalDb updates by product.
        if (!cart) {
            if (item.ProductId != null) {
                id = item.ProductId;
            } else if (item.Product != null && item.Product.Id != null) {
                id = item.Product.Id;
            }
            if (name == null && item.Product != null) {
                name = item.Product.Name;
            }
            if (priceValue == null) {
                // The unit price falls back from UnitPrice to the product's PriceValue and then to
                // its Price.
                priceValue = item.UnitPrice != null ? item.UnitPrice
                        : item.Product != null ? (item.Product.PriceValue != null ? item.Product.PriceValue : item.Product.Price) : null;
            }
            if (item.Product != null) {
                // The product is kept as JSON so itemFromCursor can rebuild it.
                values.put("OrderProduct", gson.toJson(item.Product));
            }
        } else if (item.Images != null) {
            values.put("ProductImage", gson.toJson(item.Images));
        }
        putIfNotNull(values, "Id", id);
        // ActivityGuid falls back to OrderItemId; itemFromCursor copies the column back into both.
        putIfNotNull(values, "ActivityGuid", item.ActivityGuid != null ? item.ActivityGuid : item.OrderItemId);
        putIfNotNull(values, "MedicineType", item.ParentCategory != null ? item.ParentCategory : item.Category);
        putIfNotNull(values, "ActivityDescription", item.Description != null ? item.Description : item.ShortDescription);
        putIfNotNull(values, "MedicineName", name);
        putIfNotNull(values, "ProductManufacturerName", item.ManufacturerName);
        putIfNotNull(values, "ProductColorCode", item.ColorCode);
        putIfNotNull(values, "PriceValue", priceValue);
        putIfNotNull(values, "ProductQuantity", item.Quantity);
        putIfNotNull(values, "Discount", item.Discount);
        putIfNotNull(values, "CategoryName", item.CategoryName);
        putIfNotNull(values, "UnitPrice", item.UnitPrice);
        putIfNotNull(values, "ProductOriginalCost", item.OldPrice);
        putIfNotNull(values, "ManufacturerId", item.ManufacturerId);
        putIfNotNull(values, "CategoryId", item.CategoryId);
        // Stored as the text "true" or "false", which flag reads back.
        values.put("IsActivityPersistanceRequired", String.valueOf(item.IsBackendPersistance));
        return values;
    }

    private OrderItemEntity itemFromCursor(Cursor c) {
        OrderItemEntity item = new OrderItemEntity();
        item.ParentActivityGuid = str(c, "ParentActivityGuid");
        item.Id = str(c, "Id");
        // Paired fields get the same column, so code that uses either name sees the value.
        item.ProductId = item.Id;
        item.ActivityGuid = str(c, "ActivityGuid");
        item.OrderItemId = item.ActivityGuid;
        item.ParentCategory = str(c, "MedicineType");
        item.Category = item.ParentCategory;
        item.Description = str(c, "ActivityDescription");
        item.ShortDescription = item.Description;
        item.Name = str(c, "MedicineName");
        item.ManufacturerName = str(c, "ProductManufacturerName");
        item.ColorCode = str(c, "ProductColorCode");
        item.PriceValue = str(c, "PriceValue");
        item.Quantity = str(c, "ProductQuantity");
        item.Discount = str(c, "Discount");
        item.CategoryName = str(c, "CategoryName");
        item.UnitPrice = str(c, "UnitPrice");
        item.OldPrice = str(c, "ProductOriginalCost");
        item.ManufacturerId = str(c, "ManufacturerId");
        item.CategoryId = str(c, "CategoryId");
        item.IsBackendPersistance = flag(c, "IsActivityPersistanceRequired");
        // Bad JSON in either column is logged; a failure on the images also skips reading the
        // product.
        try {
            String images = str(c, "ProductImage");
            if (images != null) {
                item.Images = gson.fromJson(images, new TypeToken<ArrayList<ProductImageModel>>() {
                }.getType());
            }
            String product = str(c, "OrderProduct");
            if (product != null) {
                item.Product = gson.fromJson(product, SearchMedicineEntity.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (item.PriceValue != null && item.Quantity != null) {
            // Quantity goes through getLongValue, so "2.5" counts as 2 and text counts as 0.
            BigDecimal price = new BigDecimal(getLongValue(item.Quantity));
            try {
                // The unit price keeps only digits and dots, then drops leading dots: "Rs.120"
                // gives "120", and quantity 2 gives Price "240". A minus sign is dropped too.
                price = price.multiply(new BigDecimal(item.PriceValue.replaceAll("[^0-9.]", "").replaceAll("^\\.+", "")));
                item.Price = price.toPlainString();
            } catch (NumberFormatException e) {
                // Several dots left, as in "1.2.3", or nothing at all leaves Price null, which
                // getTotalPrice counts as 0.
                item.Price = null;
            }
        }
        return item;
    }

    private ArrayList<OrderEntity> queryOrders(Context context, String selection) {
        ArrayList<OrderEntity> orders = queryRows(context, BookMEDSDBHandler.TABLE_ORDERS, selection, null, "rowid", null, c -> orderFromCursor(c));
        // The order lists show each order's item count.
        for (OrderEntity order : orders) {
            // One more query per order, keyed by its OrderId.
            order.OrderItems = getAllMedicines(context, order.OrderId);
        }
        return orders;
    }

    /**
     * Status id from OrderStatusId, or from the status text (Pending 10 ... Cancelled 80).
     */
    private int statusId(OrderEntity order) {
        if (order.OrderStatusId > 0) {
            // A positive stored id wins over the text.
            return order.OrderStatusId;
        }
        if (order.OrderStatus != null) {
            for (int i = 0; i < ORDER_STATUS_TEXT.length; i++) {
                if (ORDER_STATUS_TEXT[i].equalsIgnoreCase(order.OrderStatus)) {
                    // Position to id: index 0 "Pending" gives 10 and index 5 "Delivered" gives 60.
                    return (i + 1) * 10;
                }
            }
        }
        // Unknown text and no id give 0, which callers treat as unknown.
        return 0;
    }

    /**
     * orderTable columns; the fields without a column of their own go to the free ones:
     * Option1Name LastActivityTimestamp, Option2Name PrescriptionUrl, Option3Name Address1,
     * Option4Name OrderDiscount, Option5Name the status log (JSON), StoreTiming PharmacyTime,
     * StoreLatActive PharmacyLastActivity. The status is kept as its id.
     */
    private ContentValues orderValues(OrderEntity order, boolean isNew) {
        ContentValues values = new ContentValues();
        putIfNotNull(values, "OrderId", order.OrderId);
        putIfNotNull(values, "ActivityGuid", order.ActivityGuid);
        putIfNotNull(values, "ActivityType", order.ActivityType);
        putIfNotNull(values, "addressid", order.addressid);
        putIfNotNull(values, "ContentType", order.ContentType);
        putIfNotNull(values, "VendorName", order.VendorName);
        putIfNotNull(values, "AllOrderitems", order.AllOrderItems);
        putIfNotNull(values, "CreatedOnUtc", order.CreatedOnUtc);
        putIfNotNull(values, "DeliveryFee", order.DeliveryFee);
        putIfNotNull(values, "DoctorName", order.DoctorName);
        putIfNotNull(values, "PackageCharge", order.PackageCharge);
        putIfNotNull(values, "PatientName", order.PatientName);
        putIfNotNull(values, "ServiceCharge", order.ServiceCharge);
        putIfNotNull(values, "Extension", order.Extension);
        putIfNotNull(values, "StoreId", order.StoreId);
        putIfNotNull(values, "Note", order.Note);
        // OrderTotal wins over OrdeTotal when both are set.
        putIfNotNull(values, "OrderTotal", order.OrderTotal != null ? order.OrderTotal : order.OrdeTotal);
        putIfNotNull(values, "ImageName", order.ImageName);
        putIfNotNull(values, "PictureId", order.PictureId);
        putIfNotNull(values, "Option1Name", order.LastActivityTimestamp);
        putIfNotNull(values, "Option2Name", order.PrescriptionUrl);
        putIfNotNull(values, "Option3Name", order.Address1);
        putIfNotNull(values, "Option4Name", order.OrderDiscount);
        if (order.OrderStatusLogs != null) {
            // The whole log list is stored as JSON, replacing the stored list.
            values.put("Option5Name", gson.toJson(order.OrderStatusLogs));
        }
        putIfNotNull(values, "StoreTiming", order.PharmacyTime);
        putIfNotNull(values, "StoreLatActive", order.PharmacyLastActivity);
        putIfNotNull(values, "Comments", order.Comments);
        int statusId = statusId(order);
        // Status 0 is not written, so an update without a status keeps the stored one.
        if (statusId > 0) {
            values.put("OrderStatusId", String.valueOf(statusId));
        }
        // A new row always gets both flags; an update writes each only when true.
        if (isNew || order.BillRequired) {
            values.put("BillRequired", order.BillRequired ? 1 : 0);
        }
        if (isNew || order.HasPrescription) {
            values.put("HasPrescription", order.HasPrescription ? 1 : 0);
        }
        return values;
    }

    private OrderEntity orderFromCursor(Cursor c) {
        OrderEntity order = new OrderEntity();
        order.OrderId = str(c, "OrderId");
        order.ActivityGuid = str(c, "ActivityGuid");
        order.ActivityType = str(c, "ActivityType");
        order.addressid = str(c, "addressid");
        order.BillRequired = flag(c, "BillRequired");
        order.HasPrescription = flag(c, "HasPrescription");
        order.ContentType = str(c, "ContentType");
        order.VendorName = str(c, "VendorName");
        order.AllOrderItems = str(c, "AllOrderitems");
        order.CreatedOnUtc = str(c, "CreatedOnUtc");
        order.DeliveryFee = str(c, "DeliveryFee");
        order.DoctorName = str(c, "DoctorName");
        order.PackageCharge = str(c, "PackageCharge");
        order.PatientName = str(c, "PatientName");
        order.ServiceCharge = str(c, "ServiceCharge");
        order.Extension = str(c, "Extension");
        order.StoreId = str(c, "StoreId");
        // PharmacyId mirrors StoreId; both come from one column.
        order.PharmacyId = order.StoreId;
        order.Note = str(c, "Note");
        order.OrderTotal = str(c, "OrderTotal");
        order.ImageName = str(c, "ImageName");
        order.PictureId = str(c, "PictureId");
        order.LastActivityTimestamp = str(c, "Option1Name");
        order.PrescriptionUrl = str(c, "Option2Name");
        order.Address1 = str(c, "Option3Name");
        order.OrderDiscount = str(c, "Option4Name");
        order.PharmacyTime = str(c, "StoreTiming");
        order.PharmacyLastActivity = str(c, "StoreLatActive");
        order.Comments = str(c, "Comments");
        try {
            String logs = str(c, "Option5Name");
            if (logs != null) {
                order.OrderStatusLogs = gson.fromJson(logs, new TypeToken<ArrayList<OrderStatusLog>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stored as text and read back through getIntValue; a missing status gives 0.
        order.OrderStatusId = getIntValue(str(c, "OrderStatusId"));
        int index = order.OrderStatusId / 10 - 1;
        // Only multiples of 10 from 10 to 80 get a name: 40 gives index 3, "Processing", while 45
        // or 90 leave OrderStatus unset.
        if (order.OrderStatusId % 10 == 0 && index >= 0 && index < ORDER_STATUS_TEXT.length) {
            order.OrderStatus = ORDER_STATUS_TEXT[index];
        }
        return order;
    }

    private AddAdressEntity addressFromCursor(Cursor c) {
        // The reverse of saveAdditionalAddress's mapping, so the street comes back as Address2 and
        // the flat number as LocationName.
        AddAdressEntity address = new AddAdressEntity();
        address.AddressId = str(c, "NewAddressId");
        address.Address1 = str(c, "NewAddress");
        address.Landmark = str(c, "NewLandmark");
        address.City = str(c, "NewCity");
        address.Address2 = str(c, "NewAddressStreet");
        address.LocationName = str(c, "NewAddressFlatNumber");
        address.Country = str(c, "NewCountry");
        address.ZipPostalCode = str(c, "NewPincode");
        address.Latitude = str(c, "latitude");
        address.Longitude = str(c, "longitude");
        address.AddressCategory = str(c, "NewType");
        address.StateProvinceId = str(c, "NewState");
        return address;
    }

    private ArrayList<UserActivityEntity> queryEntries(Context context, String selection, String[] args) {
        return queryRows(context, BookMEDSDBHandler.TABLE_USER_HOME_SCREEN_ACTIVITIES, selection, args, "rowid", null, c -> entryFromCursor(c));
    }

    private UserActivityEntity entryFromCursor(Cursor c) {
        UserActivityEntity entry = new UserActivityEntity();
        entry.ActivityGuid = str(c, "ActivityGuid");
        entry.ParentActivityGuid = str(c, "ParentActivityGuid");
        entry.ActivityName = str(c, "ActivityName");
        entry.ActivityDescription = str(c, "ActivityDescription");
        entry.ActivityIcon = str(c, "ActivityIcon");
        entry.ActivityType = str(c, "ActivityType");
        entry.OwnerGuid = str(c, "OwnerGuid");
        entry.OwnerName = str(c, "OwnerName");
        entry.CreatorGuid = str(c, "CreatorGuid");
        entry.LastMessage = str(c, "LastMessage");
        entry.LastMessageType = str(c, "LastMessageType");
        entry.LastMessageTime = str(c, "LastMessageTime");
        // Numeric columns are read as text through getIntValue, so NULL or non-numbers become 0.
        entry.UnReadMessages = getIntValue(str(c, "UnReadMessages"));
        entry.ParticipantCount = getIntValue(str(c, "ParticipantCount"));
        entry.StartDate = str(c, "StartDate");
        entry.EndDate = str(c, "EndDate");
        entry.ETA = str(c, "ETA");
        entry.RecurringFrequency = str(c, "RecurringFrequency");
        entry.RepeatingDays = str(c, "DayRepeat");
        entry.RepeatingHours = str(c, "TimeRepeat");
        entry.Option1Name = str(c, "Option1Name");
        entry.Option2Name = str(c, "Option2Name");
        entry.Option3Name = str(c, "Option3Name");
        entry.Option4Name = str(c, "Option4Name");
        entry.Option5Name = str(c, "Option5Name");
        entry.Option1Value = getIntValue(str(c, "Option1Value"));
        entry.Option2Value = getIntValue(str(c, "Option2Value"));
        entry.Option3Value = getIntValue(str(c, "Option3Value"));
        entry.Option4Value = getIntValue(str(c, "Option4Value"));
        entry.Option5Value = getIntValue(str(c, "Option5Value"));
        entry.IsOption1ValueUpdated = flag(c, "IsOption1ValueUpdated");
        entry.IsOption2ValueUpdated = flag(c, "IsOption2ValueUpdated");
        entry.IsOption3ValueUpdated = flag(c, "IsOption3ValueUpdated");
        entry.IsOption4ValueUpdated = flag(c, "IsOption4ValueUpdated");
        entry.IsOption5ValueUpdated = flag(c, "IsOption5ValueUpdated");
        entry.Option1ColorCode = str(c, "Option1ColorCode");
        entry.Data1Name = str(c, "Data1Name");
        entry.Data2Name = str(c, "Data2Name");
        entry.Data3Name = str(c, "Data3Name");
        entry.Data4Name = str(c, "Data4Name");
        entry.Data5Name = str(c, "Data5Name");
        // DisplayOnHomeScreen is read back, but UpdateDisplay stays false, so saving this entity
        // again leaves visibility as stored.
        entry.DisplayOnHomeScreen = flag(c, "DisplayOnHomeScreen");
        return entry;
    }

    private CreateHealthRecordEntity healthRecordFromCursor(Cursor c) {
        CreateHealthRecordEntity record = new CreateHealthRecordEntity();
        record.HealthRecordId = str(c, "HealthRecordId");
        // Id mirrors HealthRecordId.
        record.Id = record.HealthRecordId;
        record.Title = str(c, "Title");
        record.Description = str(c, "Description");
        record.HealthRecordType = str(c, "HealthRecordType");
        record.HealthRecordDoctor = str(c, "HealthRecordDoctor");
        record.HealthRecordPatient = str(c, "HealthRecordPatient");
        record.UserId = str(c, "UserId");
        record.HealthRecordTime = str(c, "HealthRecordTime");
        record.PictureId = str(c, "PictureId");
        return record;
    }

    private SearchMedicineEntity searchMedicineFromCursor(Cursor c) {
        SearchMedicineEntity medicine = new SearchMedicineEntity();
        medicine.Id = str(c, "MedicineId");
        medicine.Name = str(c, "MedicineName");
        medicine.Category = str(c, "MedicineType");
        return medicine;
    }

    private ActivityEntity vendorFromCursor(Cursor c) {
        ActivityEntity vendor = new ActivityEntity();
        vendor.ActivityGuid = str(c, "ActivityGuid");
        vendor.VendorGuid = str(c, "VendorGuid");
        vendor.VendorLogo = str(c, "VendorLogo");
        vendor.VendorName = str(c, "VendorName");
        vendor.VendorPhoneNumber = str(c, "VendorPhoneNumber");
        vendor.VendorAddress = str(c, "VendorAddress");
        return vendor;
    }

    private AddPillReminderEntity reminderFromCursor(Cursor c) {
        AddPillReminderEntity reminder = new AddPillReminderEntity();
        reminder.Id = str(c, "ActivityGuid");
        reminder.Name = str(c, "ActivityName");
        reminder.CustomerId = str(c, "OwnerGuid");
        reminder.Startdate = str(c, "StartDate");
        reminder.EndDate = str(c, "EndDate");
        reminder.RecurringFrequency = str(c, "RecurringFrequency");
        reminder.RepeatingDays = str(c, "DayRepeat");
        reminder.RepeatingHours = str(c, "TimeRepeat");
        reminder.LastMessage = str(c, "LastMessage");
        reminder.LastMessageType = str(c, "LastMessageType");
        // Option1Value holds IsModuler as 1 or 0.
        reminder.IsModuler = flag(c, "Option1Value");
        reminder.IsRecurring = flag(c, "IsRecurringActivity");
        reminder.PillReminderAlarm = str(c, "Option4ColorCode");
        // IsAlarmSet stays the stored text, "false" for a downloaded reminder whose alarms are not
        // set yet.
        reminder.IsAlarmSet = str(c, "Option5ColorCode");
        return reminder;
    }

    private ActivitiyInstancePersistance instanceFromCursor(Cursor c) {
        ActivitiyInstancePersistance instance = new ActivitiyInstancePersistance();
        instance.ActivityGuid = str(c, "ActivityGuid");
        instance.DetailedDate = str(c, "DetailedDate");
        // The UserGuidTrimmed column goes back into UserGuid, mirroring setReminderStatus.
        instance.UserGuid = str(c, "UserGuidTrimmed");
        instance.ActivityType = str(c, "ActivityType");
        instance.TakenBitmap = str(c, "TakenBitmap");
        instance.Comments = str(c, "Comments");
        return instance;
    }

    private NotificationEntityModel notificationFromCursor(Cursor c) {
        NotificationEntityModel notification = new NotificationEntityModel();
        notification.MessageId = str(c, "MessageID");
        notification.ActivityId = str(c, "activityGuid");
        // A missing value comes back as "" rather than null.
        notification.APIFor = str(c, "ParentActivityGuid") != null ? str(c, "ParentActivityGuid") : "";
        notification.MessageTime = str(c, "MessageTime");
        notification.TimeStamp = notification.MessageTime;
        notification.MessageBody = str(c, "MessageBody");
        notification.SenderId = str(c, "MessageSenderId");
        // true means the notification has been read.
        notification.SystemGenerated = flag(c, "SystemGenerated");
        notification.MessageType = str(c, "MessageType");
        notification.ActivityType = notification.MessageType;
        notification.SenderName = str(c, "MessageSenderName");
        return notification;
    }

    /**
     * POSTs a JSON body; the reply body, or "" for any failure or non-200 reply.
     */
    private String postJson(String address, String json) {
        try {
            // 15-second connect and read limits; any exception ends as "".
            return sendJson(address, "POST", json, 15000, 15000);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
