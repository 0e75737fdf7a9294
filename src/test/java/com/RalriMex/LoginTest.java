/*
 * Drives LogInActivity under Robolectric as a user would, typing into fields and clicking, then
 * checks the calls recorded by BackendServer, the account rows in its store, the session saved on
 * the device and the screen started next. setUp boots the app and its server, grants phone and
 * location permissions, sets the SIM country to "id" and fixes a GPS location, so the tests expect
 * a +62 country code and a Latitude of -6.2; tearDown stops that server after every test. Flows
 * that need an SMS code go through openCodeScreen, which waits for the FirebaseVerifyNumber intent
 * that LogInActivity started and launches it, and then enterCode, which types the code
 * PhoneAuthProvider reports as sent.
 */
package com.RalriMex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.RalriMex.firebase.FirebaseVerifyNumber;
import com.RalriMex.model.UserKeyDetails;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import Utils.BookMEDSDBHelper;
import backend.BackendServer;
import standins.FacebookStandIn;

/**
 * Sign-in and registration from LogInActivity (the screen onboarding opens, with no extras) against the
 * backend stand-in. Verification codes are the ones the Firebase Auth stand-in "sent"; Facebook's login dialog and
 * Graph server are played by the stand-in in stubs/robolectric ({@link FacebookStandIn}).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Server booted afresh in setUp for each test; tests read its recorded calls and its store of
     * account and data rows.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Booting comes first because the later steps take the application context from AppRun.
        server = AppRun.boot();
        Context app = AppRun.app();
        // These three permissions are the ones the sign-in screen asks for; granting them up front
        // keeps it from stopping at the permission prompt, which only the last test exercises.
        Shadows.shadowOf(AppRun.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The tests expect this SIM country to become the "+62" prefix seen in sent numbers, for
        // example 81234567890 turning into +6281234567890.
        Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("id");
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-6.2);
        here.setLongitude(106.8);
        // The fix's latitude is what the first test expects in CustomerLogin's Latitude field,
        // sent as the string "-6.2".
        Shadows.shadowOf(lm).simulateLocation(here);
    }

    @After
    public void tearDown() {
        // Stops the server booted in setUp, once per test.
        server.stop();
    }

    @Test
    public void emailSignInWithVerifiedPhoneOpensHome() throws Exception {
        Activity login = openSignIn();
        type(login, R.id.edit_email_or_phone, "demo@ralrimex.example");
        click(login, R.id.signIn_btn_layout2);
        // The password pane appears only after the entered email is looked up, so the test waits
        // for it before typing the password.
        assertTrue(AppRun.runUntil(() -> login.findViewById(R.id.email_password_layout).getVisibility() == View.VISIBLE, 10000));
        type(login, R.id.edit_email_password, "demo1234");
        click(login, R.id.signIn_btn_layout);

        // A successful sign-in finishes the login screen, and the next started activity must be
        // HomeScreen.
        assertTrue(AppRun.runUntil(login::isFinishing, 10000));
        assertEquals(HomeScreen.class.getName(), AppRun.nextStarted().getComponent().getClassName());
        BackendServer.Call sent = server.calls("CustomerLogin").get(0);
        assertEquals("email", sent.str("LoginType"));
        assertEquals("demo1234", sent.str("Password"));
        assertEquals("-6.2", sent.str("Latitude"));
        assertNotNull(sent.str("DeviceId"));
        // The session saved on the device must hold the customer id the backend returned for this
        // account, read back through storedUser.
        assertEquals("1001", storedUser().getUserid());
        assertEquals("demo@ralrimex.example", storedUser().getemailadress());
        assertTrue(AppRun.prefs().getBoolean("IsVerifiedPhoneNumber", false));
        // The step counter's first reading after sign-in is only its baseline.
        assertTrue(AppRun.prefs().getBoolean("LogInStep", false));
    }

    /**
     * Each bad input must be refused with its own toast, and nothing may be saved.
     */
    @Test
    public void emailSignInRefusesBadInput() throws Exception {
        Activity login = openSignIn();
        click(login, R.id.signIn_btn_layout2);
        // With the field empty, the check that fails is the phone-number one, so empty input is
        // treated as a phone entry.
        assertEquals("Enter valid phone number", ShadowToast.getTextOfLatestToast());
        type(login, R.id.edit_email_or_phone, "demo@ralrimex");
        click(login, R.id.signIn_btn_layout2);
        // The text contains "@" but no domain suffix, so it is read as an email and fails the
        // email check.
        assertEquals("Enter valid email Id", ShadowToast.getTextOfLatestToast());

        type(login, R.id.edit_email_or_phone, "nobody@ralrimex.example");
        click(login, R.id.signIn_btn_layout2);
        assertTrue(AppRun.runUntil(() -> "Customer does not exist with this email Id.".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // After an unknown email the field stays editable and the password pane stays hidden, so
        // the user can try again.
        assertTrue(login.findViewById(R.id.edit_email_or_phone).isEnabled());
        assertEquals(View.GONE, login.findViewById(R.id.email_password_layout).getVisibility());

        type(login, R.id.edit_email_or_phone, "demo@ralrimex.example");
        click(login, R.id.signIn_btn_layout2);
        assertTrue(AppRun.runUntil(() -> login.findViewById(R.id.email_password_layout).getVisibility() == View.VISIBLE, 10000));
        type(login, R.id.edit_email_password, "demo");
        click(login, R.id.signIn_btn_layout);
        // The password "demo" has 4 characters and is refused before any server call, while
        // "demo1234" (8 characters) passes this check.
        assertEquals("Password length should be greater than 5", ShadowToast.getTextOfLatestToast());
        type(login, R.id.edit_email_password, "wrong-password");
        click(login, R.id.signIn_btn_layout);
        assertTrue(AppRun.runUntil(() -> "The email or password is incorrect".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(login.isFinishing());
        // No user id was stored, so a wrong password leaves no session behind.
        assertNull(storedUser().getUserid());
    }

    /** Email sign-in with an unverified phone, then the sync after it: the code screen, and the sync chain that fills the device. */
    @Test
    public void unverifiedPhoneIsVerifiedByCodeThenSyncFillsTheDevice() throws Exception {
        // The slot date is one day ahead (86400000 ms), so the reminder time lies in the future.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() + 86400000L));
        // Rows for customer 1002, the account this test signs in as, which the sync after sign-in
        // must copy onto the device.
        server.store.add("slotpillreminders", json("{Id:'900', CustomerId:'1002', PillName:'Vitamin C', PillType:'Tablet', UpdatedTicks:'1'}"));
        server.store.add("pillreminderslots", json("{Id:'9001', PillReminderId:'900', Day:'" + day + "T00:00:00', Time:'08:30 AM', IsTaken:false}"));
        server.store.add("addresses", json("{AddressId:'77', CustomerId:'1002', LocationName:'Office', Address1:'Jl. Sudirman 5', City:'Jakarta'}"));

        Activity login = openSignIn();
        type(login, R.id.edit_email_or_phone, "unverified@ralrimex.example");
        click(login, R.id.signIn_btn_layout2);
        assertTrue(AppRun.runUntil(() -> login.findViewById(R.id.email_password_layout).getVisibility() == View.VISIBLE, 10000));
        type(login, R.id.edit_email_password, "demo1234");
        click(login, R.id.signIn_btn_layout);

        // An account whose phone is not verified does not reach home directly; a code screen opens
        // for the number on file.
        Activity verify = openCodeScreen();
        assertTrue(AppRun.screen(verify).contains("+6281298765432"));
        enterCode(verify, PhoneAuthProvider.getSentSmsCode("+6281298765432"));

        assertTrue(AppRun.runUntil(login::isFinishing, 20000));
        assertEquals(HomeScreen.class.getName(), AppRun.nextStarted().getComponent().getClassName());
        // The sync after sign-in must call these paths in exactly this order, right after
        // CustomerLogin.
        assertEquals(Arrays.asList("customer", "GetPillReminder", "GetArticles", "GetCustomerAddress", "GetHealthIssues",
                "GetManufacturers", "GetTopSellerProducts", "GetNewlyAddedProducts"), pathsAfter("CustomerLogin"));
        // Entering the right code marks the account's phone as verified on the server.
        assertEquals("true", server.store.find("users", "CustomerId", "1002").get("IsPhoneVerified").getAsString());
        assertTrue(AppRun.prefs().getBoolean("IsVerifiedPhoneNumber", false));

        BookMEDSDBHelper db = new BookMEDSDBHelper(AppRun.app());
        assertEquals("Vitamin C", db.getPillReminders("900").get(0).PillName);
        assertEquals("08:30 AM", db.getPillReminderSlotsById("9001").Time);
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) AppRun.app().getSystemService(Context.ALARM_SERVICE));
        Calendar remind = Calendar.getInstance();
        remind.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(day + " 08:15"));
        // The slot is at 08:30 and the expected alarm at 08:15 on the same day, so the reminder
        // fires 15 minutes early.
        assertEquals(remind.getTimeInMillis(), alarms.getNextScheduledAlarm().triggerAtTime);
        // A new MedicineMainActivity is created only to read the saved addresses through the
        // application context.
        assertEquals("Office", new MedicineMainActivity().getAllAddress(AppRun.app()).get(0).LocationName);
        assertFalse(db.getArticles("").isEmpty());
        assertFalse(db.getTopSellingProducts(false).isEmpty());
        assertFalse(db.getNewlyAddedProducts(false).isEmpty());
    }

    @Test
    public void signUpVerifiesThePhoneAndRegisters() throws Exception {
        Activity login = openSignIn();
        click(login, R.id.signUpLayout);
        assertEquals(View.VISIBLE, login.findViewById(R.id.signUp_fulllayout).getVisibility());
        fillSignUp(login, "new.user@ralrimex.example", "81311112222");
        // Both flags are set only after the email and the phone each pass their checks, so the
        // test waits for both before submitting.
        assertTrue(AppRun.runUntil(() -> ((LogInActivity) login).signUpEmailValidated && ((LogInActivity) login).signupNmberValidated, 10000));
        type(login, R.id.edit_name, "New User");
        type(login, R.id.et_password_signup, "secret99");
        type(login, R.id.et_confirm_password_signup, "secret99");
        click(login, R.id.signUp_btn_layout);

        Activity verify = openCodeScreen();
        // No account exists while the code is pending, so registration waits for the phone to be
        // verified.
        assertNull(server.store.find("users", "Email", "new.user@ralrimex.example"));
        enterCode(verify, PhoneAuthProvider.getSentSmsCode("+6281311112222"));

        assertTrue(AppRun.runUntil(login::isFinishing, 20000));
        assertEquals(HomeScreen.class.getName(), AppRun.nextStarted().getComponent().getClassName());
        JsonObject account = server.store.find("users", "Email", "new.user@ralrimex.example");
        assertEquals("New User", account.get("Username").getAsString());
        assertEquals("81311112222", account.get("PhoneNumber").getAsString());
        assertEquals("+62", account.get("CountryCode").getAsString());
        assertTrue(account.get("IsPhoneVerified").getAsBoolean());
        // The account record must not contain the chosen password as plain text.
        assertFalse(account.toString().contains("secret99"));
        assertEquals(account.get("CustomerId").getAsString(), storedUser().getUserid());
        assertEquals("New User", storedUser().getNickname());
        assertTrue(AppRun.prefs().getBoolean("IsVerifiedPhoneNumber", false));
    }

    @Test
    public void signUpRefusesARegisteredEmailAndAWrongCode() throws Exception {
        Activity login = openSignIn();
        click(login, R.id.signUpLayout);
        fillSignUp(login, "demo@ralrimex.example", "81322223333");
        assertTrue(AppRun.runUntil(() -> "Email address is already registered".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // A registered email is flagged both by a toast and by an error on the email field.
        assertEquals("Email address is already registered", ((EditText) login.findViewById(R.id.et_username_signup)).getError().toString());
        type(login, R.id.edit_name, "Second Demo");
        type(login, R.id.et_password_signup, "secret99");
        type(login, R.id.et_confirm_password_signup, "secret99");
        assertTrue(AppRun.runUntil(() -> ((LogInActivity) login).signupNmberValidated, 10000));
        click(login, R.id.signUp_btn_layout);
        // Submitting with the flagged email is refused with a different toast, and no screen is
        // started.
        assertEquals("Email Already exist", ShadowToast.getTextOfLatestToast());
        assertNull(AppRun.nextStarted());

        fillSignUp(login, "second@ralrimex.example", "81322223333");
        assertTrue(AppRun.runUntil(() -> ((LogInActivity) login).signUpEmailValidated, 10000));
        // "SECRET99" differs from "secret99" only in case, so the password comparison is
        // case-sensitive.
        type(login, R.id.et_confirm_password_signup, "SECRET99");
        click(login, R.id.signUp_btn_layout);
        assertEquals("Password didn't match", ShadowToast.getTextOfLatestToast());
        assertNull(AppRun.nextStarted());
        type(login, R.id.et_confirm_password_signup, "secret99");
        click(login, R.id.signUp_btn_layout);
        Activity verify = openCodeScreen();
        String sent = PhoneAuthProvider.getSentSmsCode("+6281322223333");
        // Picks a code that surely differs from the one sent: 654321 if 123456 was sent, otherwise
        // 123456.
        enterCode(verify, sent.equals("123456") ? "654321" : "123456");
        assertEquals(verify.getString(R.string.invalid_verification_code), ShadowToast.getTextOfLatestToast());
        // After a wrong code there is no RegisterCustomer call and no account row.
        assertTrue(server.calls("RegisterCustomer").isEmpty());
        assertNull(server.store.find("users", "Email", "second@ralrimex.example"));
    }

    @Test
    public void phoneSignInByCode() throws Exception {
        Activity login = openSignIn();
        type(login, R.id.edit_email_or_phone, "81399990000");
        click(login, R.id.signIn_btn_layout2);
        // An unknown number is refused after the server lookup, and the field stays editable.
        assertTrue(AppRun.runUntil(() -> "Customer does not exist with this phone number.".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(login.findViewById(R.id.edit_email_or_phone).isEnabled());

        type(login, R.id.edit_email_or_phone, "81234567890");
        click(login, R.id.signIn_btn_layout2);
        Activity verify = openCodeScreen();
        assertTrue(AppRun.screen(verify).contains("+6281234567890"));
        enterCode(verify, PhoneAuthProvider.getSentSmsCode("+6281234567890"));

        assertTrue(AppRun.runUntil(login::isFinishing, 20000));
        assertEquals(HomeScreen.class.getName(), AppRun.nextStarted().getComponent().getClassName());
        BackendServer.Call sent = server.calls("CustomerLogin").get(0);
        // Phone sign-in sends the number in the Email field with an empty Password and the country
        // code on its own.
        assertEquals("81234567890", sent.str("Email"));
        assertEquals("", sent.str("Password"));
        assertEquals("+62", sent.str("CountryCode"));
        assertEquals("1001", storedUser().getUserid());
        assertTrue(AppRun.prefs().getBoolean("IsVerifiedPhoneNumber", false));
    }

    @Test
    public void facebookSignInOpensAnAccountAndVerifiesItsPhone() throws Exception {
        Activity login = openSignIn();
        login.findViewById(R.id.login_button).performClick();
        AppRun.run(100);
        // Clicking the Facebook button starts the Facebook login activity instead of calling the
        // server.
        Intent dialog = AppRun.nextStarted();
        assertEquals("com.facebook.FacebookActivity", dialog.getComponent().getClassName());
        // The dialog's result is delivered back to the login screen as an approved login, built by
        // FacebookStandIn.logIn from the dialog intent.
        Shadows.shadowOf(login).receiveResult(dialog, Activity.RESULT_OK, FacebookStandIn.logIn(dialog));

        assertTrue(AppRun.runUntil(() -> !server.calls("CustomerLogin").isEmpty(), 10000));
        BackendServer.Call sent = server.calls("CustomerLogin").get(0);
        assertEquals("Facebook", sent.str("LoginType"));
        // The Facebook profile fields must be copied into CustomerLogin as they came from the
        // Graph response.
        assertEquals("10150000000000001", sent.str("ExternalIdentifier"));
        assertEquals("ExternalAuth.Facebook", sent.str("ProviderSystemName"));
        assertEquals(FacebookStandIn.TOKEN, sent.str("OAuthToken"));
        assertEquals("fay@fb.example", sent.str("Email"));
        assertEquals("Fay Book", sent.str("Username"));
        assertEquals("03/14/1992", sent.str("Dob"));
        assertEquals("https://fb.example/p/fay.jpg", sent.str("ProfilePicture"));

        Activity verify = openCodeScreen();
        // A Facebook account with no phone on file opens the code screen in phone-entry mode,
        // already filled with "+62".
        assertEquals(View.VISIBLE, verify.findViewById(R.id.phone_entry_layout).getVisibility());
        assertEquals("+62", ((EditText) verify.findViewById(R.id.verify_country_code)).getText().toString());
        type(verify, R.id.verify_phone_number, "81355556666");
        click(verify, R.id.send_code_button);
        // The code pane appears only after a code has been sent to the typed number.
        assertTrue(AppRun.runUntil(() -> verify.findViewById(R.id.code_entry_layout).getVisibility() == View.VISIBLE, 5000));
        enterCode(verify, PhoneAuthProvider.getSentSmsCode("+6281355556666"));

        assertTrue(AppRun.runUntil(login::isFinishing, 20000));
        assertEquals(HomeScreen.class.getName(), AppRun.nextStarted().getComponent().getClassName());
        JsonObject account = server.store.find("users", "ExternalIdentifier", "10150000000000001");
        assertEquals("81355556666", account.get("PhoneNumber").getAsString());
        assertTrue(account.get("IsPhoneVerified").getAsBoolean());
        assertEquals(account.get("CustomerId").getAsString(), storedUser().getUserid());
        // The login type is kept in preferences.
        assertEquals("Facebook", AppRun.prefs().getString("LoginType", null));
        assertTrue(AppRun.prefs().getBoolean("IsVerifiedPhoneNumber", false));
    }

    @Test
    public void forgotPasswordOpensTheRecoveryLink() throws Exception {
        Activity login = openSignIn();
        click(login, R.id.txt_forgot_password);
        Intent browser = AppRun.nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Forgot-password opens a browser view of the recovery link instead of a screen inside the
        // app.
        assertEquals(Uri.parse(MedicineMainActivity.PasswordRecoveryLinkTest), browser.getData());
    }

    @Test
    public void withoutPermissionsTheScreenAsksForThemFirst() throws Exception {
        Shadows.shadowOf(AppRun.app()).denyPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity login = openSignIn();
        // With the permissions denied, opening the screen asks for all three, in this order.
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(login).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION), Arrays.asList(asked.requestedPermissions));
        click(login, R.id.signIn_btn_layout2);
        // Before the permissions are granted, the sign-in click yields no toast, so its input
        // check does not run.
        assertNull(ShadowToast.getTextOfLatestToast());

        Shadows.shadowOf(AppRun.app()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // The grant is delivered by hand, as the permission dialog would deliver it.
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        // Once granted, the screen starts LogInActivity again.
        assertEquals(LogInActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
    }

    // ---- the user's hands ----

    private static Activity openSignIn() throws Exception {
        return AppRun.launch(new Intent(AppRun.app(), LogInActivity.class), 500);
    }

    /** The code screen LogInActivity asked for, launched with the extras it sent. */
    private static Activity openCodeScreen() throws Exception {
        Intent[] next = new Intent[1];
        // The array lets the lambda store the intent; once one is found, the first test in the
        // condition short-circuits, so the intent is not overwritten by a later poll.
        AppRun.runUntil(() -> next[0] != null || (next[0] = AppRun.nextStarted()) != null, 15000);
        assertNotNull("no code screen", next[0]);
        // Fails unless the intent that was started is the FirebaseVerifyNumber screen.
        assertEquals(FirebaseVerifyNumber.class.getName(), next[0].getComponent().getClassName());
        return AppRun.launch(next[0], 200);
    }

    private static void enterCode(Activity verify, String code) {
        type(verify, R.id.code_input, code);
        // Entering a code is just typing it and pressing verify.
        click(verify, R.id.verify_code_button);
        AppRun.run(500);
    }

    /** Types the email and phone of the sign-up form, each checked as the field loses focus. */
    private static void fillSignUp(Activity login, String email, String phone) {
        EditText mail = login.findViewById(R.id.et_username_signup);
        EditText mobile = login.findViewById(R.id.et_mobile_number);
        // Focus moves from email to mobile to name, so each field loses focus after its text is
        // set, which is when its check runs.
        mail.requestFocus();
        mail.setText(email);
        mobile.requestFocus();
        mobile.setText(phone);
        login.findViewById(R.id.edit_name).requestFocus();
        AppRun.run(100);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        // Clicks go through performClick, so the view's own listener handles them.
        a.findViewById(id).performClick();
        AppRun.run(100);
    }

    private static UserKeyDetails storedUser() {
        // Reads the saved session through a new MedicineMainActivity; its user id stays null when
        // no sign-in succeeded.
        return new MedicineMainActivity().getTokenFromDb(AppRun.app());
    }

    private static JsonObject json(String s) {
        // Gson reads these literals leniently, so single quotes and unquoted names are accepted.
        return new Gson().fromJson(s, JsonObject.class);
    }

    /** The paths the app called after the first call to the given one, in order. */
    private List<String> pathsAfter(String path) {
        List<BackendServer.Call> calls = server.calls();
        int from = 0;
        // Matching ignores case; with calls [X, CustomerLogin, customer], from ends at 1 and the
        // result is [customer]. If the path is never called, calls.get throws.
        while (!calls.get(from).path.equalsIgnoreCase(path)) {
            from++;
        }
        return calls.subList(from + 1, calls.size()).stream().map(c -> c.path).collect(Collectors.toList());
    }
}
