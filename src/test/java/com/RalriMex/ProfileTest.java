/*
 * Robolectric tests for the profile screen (MyProfileNew) and its editor (ProfileEdit), run
 * against a BackendServer that AppRun boots in-process. Each test signs in customer 1001 by
 * copying that customer's server record into the app's local user row. It then launches a screen
 * with an intent and reads the rendered text, view visibility and stored unit preferences. Editor
 * tests also check the calls the server recorded by name, the server's stored record and the user
 * row read back from the local database. setUp boots a server and switches spinners to device-like
 * selection timing for every test, and tearDown undoes both.
 */
package com.RalriMex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.RalriMex.model.UserKeyDetails;
import com.RalriMex.pedeometer.StepJoinGroupActivity;
import com.google.gson.JsonObject;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;

import javax.imageio.ImageIO;

import Utils.BookMEDSDBHelper;
import backend.BackendServer;

/** Viewing the profile and editing it (with its picture), with the rules the two screens compute. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * The backend for the current test: tests edit its store records directly and read back the
     * calls it received.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // A device tells a spinner's listener about a selection at the next layout; Robolectric's
        // default calls it at once from setSelection as well, so ProfileEdit's unit conversion ran twice.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // A server is booted before each test and stopped in tearDown, so recorded calls such as
        // ProfileUpdate start empty for each test.
        server = AppRun.boot();
    }

    @After
    public void tearDown() {
        server.stop();
        // The property is cleared after the server stops so that a later test class gets
        // Robolectric's default spinner behaviour again.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** The signed-in customer's row as LogInActivity.addToken stores it from the server's record. */
    private void signIn(String customerId) {
        // The record is read when signIn runs, so fields a test removes from it beforehand are
        // left unset on the signed-in user.
        JsonObject u = server.store.find("users", "CustomerId", customerId);
        UserKeyDetails user = new UserKeyDetails();
        user.setUserid(customerId);
        user.setPasswordSalt(BackendServer.text(u, "PasswordSalt"));
        user.setemailadress(BackendServer.text(u, "Email"));
        user.setPhoneNumber(BackendServer.text(u, "PhoneNumber"));
        user.setCountry(BackendServer.text(u, "CountryCode"));
        user.setGender(BackendServer.text(u, "Gender"));
        user.setDob(BackendServer.text(u, "Dob"));
        user.setBloodGroup(BackendServer.text(u, "BloodGroup"));
        // Optional fields are copied only when the record has them; Weight is read only when
        // Height is present.
        if (u.has("Username")) {
            user.setNickname(BackendServer.text(u, "Username"));
        }
        if (u.has("Height")) {
            user.setBmiheight(BackendServer.text(u, "Height"));
            user.setBmiweight(BackendServer.text(u, "Weight"));
        }
        if (u.has("BloodPressure")) {
            user.setBloodPressure(BackendServer.text(u, "BloodPressure"));
        }
        AppRun.signIn(user);
    }

    /**
     * Reads back whatever the app saved as the signed-in user, which lets tests see the outcome of
     * a save without going through the screens.
     */
    private static UserKeyDetails storedUser() {
        return new MedicineMainActivity().getTokenFromDb(AppRun.app());
    }

    /** Opens the profile as the side menu's header does. */
    private static Activity openProfile() throws Exception {
        // The first test checks that pressing back on a profile opened with isMenuClick starts
        // HomeScreen.
        return AppRun.launch(new Intent(AppRun.app(), MyProfileNew.class).putExtra("isMenuClick", true), 300);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Every position whose item equals the label is selected, and an absent label leaves the
     * spinner unchanged; the short run that follows lets the real-spinner listener fire at layout.
     */
    private static void choose(Activity a, int spinnerId, String item) {
        Spinner s = a.findViewById(spinnerId);
        for (int i = 0; i < s.getCount(); i++) {
            if (item.equals(s.getItemAtPosition(i))) {
                s.setSelection(i);
            }
        }
        AppRun.run(100);
    }

    /**
     * Saving can continue asynchronously after this returns, which is why the success tests poll
     * with runUntil.
     */
    private static void save(Activity edit) {
        edit.findViewById(R.id.save_layout).performClick();
        AppRun.run(100);
    }

    @Test
    public void profileShowsStoredDetailsWithBloodPressureAndBmi() throws Exception {
        signIn("1001");
        Activity profile = openProfile();

        String screen = AppRun.screen(profile);
        // Customer 1001's "120/80" reading appears as two separate values, "120 mmHg" and "80
        // mmHg".
        for (String shown : new String[]{"Demo User", "demo@ralrimex.example", "81234567890", "Male", "O+", "170 cm",
                "1990-05-14T00:00:00", "120 mmHg", "80 mmHg", "Version 1.0"}) {
            assertTrue(shown + " not on\n" + screen, screen.contains(shown));
        }
        assertEquals(View.VISIBLE, profile.findViewById(R.id.card_bloodPressure).getVisibility());
        assertEquals("Ideal", text(profile, R.id.bloodpresure_status));
        // 68 kg at 170 cm: 68 / 1.7² = 23.5
        assertEquals(View.VISIBLE, profile.findViewById(R.id.card_bmi).getVisibility());
        assertEquals("23.5", text(profile, R.id.tv_weight));
        assertEquals("Normal", text(profile, R.id.bodymass_index_status));
        // With no units stored yet, displaying the profile stores cm and kg as the defaults.
        assertEquals("cm", AppRun.prefs().getString("HeightUnit", ""));
        assertEquals("kg", AppRun.prefs().getString("WeightUnit", ""));

        // The options item with id next opens the editor and flags it as an edit of an existing
        // profile.
        Shadows.shadowOf(profile).clickMenuItem(R.id.next);
        Intent edit = AppRun.nextStarted();
        assertEquals(ProfileEdit.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("IsProfileEdit", false));

        profile.onBackPressed();
        Intent home = AppRun.nextStarted();
        assertEquals(HomeScreen.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void bloodPressureBandsAndBmiCategories() throws Exception {
        signIn("1001");
        // Each BMI value is weight divided by the square of the height in metres, to one decimal:
        // 45 / 1.6² = 17.58 → 17.6, 80 / 1.7² = 27.68 → 27.7, 90 / 1.6² = 35.16 → 35.2, 95 / 1.5²
        // = 42.22 → 42.2.
        String[][] cases = {
                // blood pressure, height cm, weight kg, band, BMI, category
                {"85/55", "160", "45", "Low", "17.6", "Underweight"},
                {"130/85", "170", "80", "Pre-high", "27.7", "Overweight"},
                {"150/95", "160", "90", "High", "35.2", "Obese"},
                {"120", "150", "95", null, "42.2", "Extreme Obese"},
        };
        for (String[] c : cases) {
            UserKeyDetails user = new UserKeyDetails();
            user.setBloodPressure(c[0]);
            user.setBmiheight(c[1]);
            user.setBmiweight(c[2]);
            // Each case writes its values through the app's database helper and opens a new
            // profile, so the screen computes from these values.
            new BookMEDSDBHelper(AppRun.app()).addUpdateUserDetails(user);
            Activity profile = openProfile();
            // Without "systolic/diastolic" there is no reading, and the card is hidden.
            assertEquals(c[0], c[3] == null ? View.GONE : View.VISIBLE, profile.findViewById(R.id.card_bloodPressure).getVisibility());
            if (c[3] != null) {
                assertEquals(c[0], c[3], text(profile, R.id.bloodpresure_status));
            }
            assertEquals(c[4], text(profile, R.id.tv_weight));
            assertEquals(c[4], c[5], text(profile, R.id.bodymass_index_status));
        }
    }

    @Test
    public void aProfileWithoutReadingsHidesBothCards() throws Exception {
        // Height and BloodPressure are removed from the server record before signIn, so neither
        // reading reaches the local row.
        JsonObject u = server.store.find("users", "CustomerId", "1001");
        u.remove("Height");
        u.remove("BloodPressure");
        signIn("1001");
        Activity profile = openProfile();
        assertEquals(View.GONE, profile.findViewById(R.id.card_bloodPressure).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.card_bmi).getVisibility());
        String screen = AppRun.screen(profile);
        // Missing readings must leave neither the text "null" nor "NaN" anywhere on the screen.
        assertFalse(screen, screen.contains("null") || screen.contains("NaN"));
    }

    @Test
    public void feetAndPoundsAreShownConverted() throws Exception {
        signIn("1001");
        UserKeyDetails user = new UserKeyDetails();
        user.setBmiheight("175");
        user.setBmiweight("70");
        new BookMEDSDBHelper(AppRun.app()).addUpdateUserDetails(user);
        // The units are stored before the profile opens, so it converts the stored centimetres and
        // kilograms for display.
        AppRun.prefs().edit().putString("HeightUnit", "feet").putString("WeightUnit", "lb").commit();

        Activity profile = openProfile();
        // 175 cm = 68.9 in: 5 ft 8 in; 70 kg = 154.3 lb
        assertEquals("5 ft8 in", text(profile, R.id.text_height));
        assertEquals("154.3", text(profile, R.id.text_weight));
    }

    /** A 320x200 photo: a red band on the left, green in the middle 200 px, a blue band on the right. */
    private static File photo() throws Exception {
        // Each band is 60 px wide, so a centred 200×200 square taken from the 200 px height covers
        // only the green middle. The upload test relies on this.
        BufferedImage img = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 320; x++) {
            for (int y = 0; y < 200; y++) {
                img.setRGB(x, y, x < 60 ? 0xff0000 : x >= 260 ? 0x0000ff : 0x00c000);
            }
        }
        // This writes to public external storage, so callers must mark the storage as mounted
        // first.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, "me.jpg");
        ImageIO.write(img, "jpg", file);
        return file;
    }

    @Test
    public void editProfileWithNewPictureUploadsThenUpdates() throws Exception {
        signIn("1001");
        // the units MyProfileNew stores when it first shows the profile
        AppRun.prefs().edit().putString("HeightUnit", "cm").putString("WeightUnit", "kg").commit();
        // The permissions are granted and storage is mounted before photo() writes its file.
        Shadows.shadowOf(AppRun.app()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity edit = AppRun.launch(new Intent(AppRun.app(), ProfileEdit.class).putExtra("IsProfileEdit", true), 300);
        assertEquals("Demo User", text(edit, R.id.edit_name));
        assertEquals("120", text(edit, R.id.et_systolic));
        assertEquals("80", text(edit, R.id.et_diastolic));
        // Stored values of 170 and 68 appear in the editor as decimals, "170.0" and "68.0".
        assertEquals("170.0", text(edit, R.id.et_height));
        assertEquals("68.0", text(edit, R.id.et_weight));
        type(edit, R.id.edit_name, "Demo Renamed");
        choose(edit, R.id.profile_bloodgroup, "A+");

        // Picture: gallery, then the cropper.
        edit.findViewById(R.id.profile_image_edit).performClick();
        AppRun.run(100);
        Dialog options = ShadowDialog.getLatestDialog();
        options.findViewById(R.id.galleryLayout).performClick();
        ShadowActivity shadow = Shadows.shadowOf(edit);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        // The gallery option starts a chooser, and the ACTION_PICK intent is wrapped in its
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_PICK, ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The picked photo's file Uri is returned as the result, and the editor then starts the
        // cropper on it.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // The cropper runs for real and its result is handed back, so the upload carries real
        // cropped image bytes.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        shadow.receiveResult(crop, Shadows.shadowOf(cropper).getResultCode(), Shadows.shadowOf(cropper).getResultIntent());

        save(edit);
        // Waits up to 15000 ms for the saved nickname to appear locally; once saving finishes, the
        // editor starts MyProfileNew.
        assertTrue(AppRun.runUntil(() -> "Demo Renamed".equals(storedUser().getNickname()), 15000));
        assertEquals(MyProfileNew.class.getName(), AppRun.nextStarted().getComponent().getClassName());

        // The cropped square went up as the multipart part "file".
        BackendServer.Call upload = server.calls("MediaUpload").get(0);
        // The upload's files are keyed by multipart part name.
        BufferedImage sent = ImageIO.read(new ByteArrayInputStream(upload.files.get("file")));
        assertEquals(200, sent.getWidth());
        assertEquals(200, sent.getHeight());
        int corner = sent.getRGB(2, 2);
        // Bits 8–15 of the pixel are green and bits 16–23 are red. The check demands green above
        // 150 and red below 80 near the corner, which fails if the crop reached the red band;
        // because JPEG is lossy, the check uses thresholds rather than exact colours.
        assertTrue(Integer.toHexString(corner), ((corner >> 8) & 0xff) > 150 && ((corner >> 16) & 0xff) < 80);

        // The update is sent after the upload and carries the URL the upload produced, under the
        // server's uploads path.
        BackendServer.Call update = server.calls("ProfileUpdate").get(0);
        assertEquals("1001", update.str("CustomerId"));
        assertEquals("Demo Renamed", update.str("Username"));
        assertEquals("A+", update.str("BloodGroup"));
        assertEquals("120/80", update.str("BloodPressure"));
        assertEquals("170.0", update.str("Height"));
        String url = update.str("ProfilePicture");
        assertTrue(url, url.startsWith(server.apiBase() + "uploads/"));
        JsonObject customer = server.store.find("users", "CustomerId", "1001");
        assertEquals("Demo Renamed", BackendServer.text(customer, "Username"));
        assertEquals(url, BackendServer.text(customer, "ProfilePicture"));

        UserKeyDetails stored = storedUser();
        assertEquals(url, stored.getprofilePicture());
        assertEquals("A+", stored.getBloodGroup());
        // The salt read at signIn is still present after saving, so the save keeps fields the
        // editor does not show.
        assertEquals("5fe33938a0a8d209", stored.getPasswordSalt());
    }

    @Test
    public void feetInchesAndPoundsAreSentAsCentimetresAndKilogramsThenBackToStepJoin() throws Exception {
        // A customer without a nickname is sent here by the step group's join.
        JsonObject customer = server.store.find("users", "CustomerId", "1001");
        // With no Username, Height, Weight or BloodPressure, the editor opens empty, as it would
        // for a customer without a nickname.
        for (String f : new String[]{"Username", "Height", "Weight", "BloodPressure"}) {
            customer.remove(f);
        }
        signIn("1001");
        // Passing the previousScreen extra instead of IsProfileEdit decides where the editor goes
        // after saving.
        Activity edit = AppRun.launch(new Intent(AppRun.app(), ProfileEdit.class)
                .putExtra(AppRun.app().getString(R.string.previousScreen), "StepJoin"), 300);
        type(edit, R.id.edit_name, "Walker");
        choose(edit, R.id.spinner_height_unit, "ft,in");
        // Choosing "ft,in" reveals a second field for the inches.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.et_height_inch).getVisibility());
        type(edit, R.id.et_height, "5");
        type(edit, R.id.et_height_inch, "7");
        choose(edit, R.id.spinner_weight_unit, "lbs");
        type(edit, R.id.et_weight, "154");
        save(edit);

        assertTrue(AppRun.runUntil(() -> "Walker".equals(storedUser().getNickname()), 15000));
        BackendServer.Call update = server.calls("ProfileUpdate").get(0);
        // 5 ft 7 in = 170.18 cm, 154 lb = 69.85 kg, both rounded
        assertEquals("170.0", update.str("Height"));
        assertEquals("70.0", update.str("Weight"));
        // The test's own reference to the record shows the new name, so the server updates that
        // same stored object.
        assertEquals("Walker", BackendServer.text(customer, "Username"));
        assertEquals("170.0", storedUser().getBmiheight());
        // The chosen units are kept as "feet" and "lb", the same values the profile reads when it
        // converts heights and weights for display.
        assertEquals("feet", AppRun.prefs().getString("HeightUnit", ""));
        assertEquals("lb", AppRun.prefs().getString("WeightUnit", ""));
        Intent back = AppRun.nextStarted();
        assertEquals(StepJoinGroupActivity.class.getName(), back.getComponent().getClassName());
        // The editor returns to the step group's join screen and names itself as the previous
        // screen.
        assertEquals("ProfileEdit", back.getStringExtra(AppRun.app().getString(R.string.previousScreen)));
    }

    @Test
    public void invalidEntriesAreRefusedWithAMessage() throws Exception {
        signIn("1001");
        AppRun.prefs().edit().putString("HeightUnit", "cm").putString("WeightUnit", "kg").commit();
        Activity edit = AppRun.launch(new Intent(AppRun.app(), ProfileEdit.class).putExtra("IsProfileEdit", true), 300);
        String[][] cases = {
                // nickname, systolic, diastolic, message
                {" ", "120", "80", "Please enter a nickname"},
                {"Demo User", "200", "80", "Enter value between 70 and 190"},
                {"Demo User", "120", "30", "Enter value between 60 and 100"},
        };
        // The cases share one editor, and each save must show its own refusal message; a nickname
        // of only a space counts as empty.
        for (String[] c : cases) {
            type(edit, R.id.edit_name, c[0]);
            type(edit, R.id.et_systolic, c[1]);
            type(edit, R.id.et_diastolic, c[2]);
            save(edit);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // After the wait, no ProfileUpdate may have been sent and no screen started, so every case
        // stopped before any network call.
        AppRun.run(2000);
        assertTrue(server.calls("ProfileUpdate").isEmpty());
        assertEquals(null, AppRun.nextStarted());
    }

    @Test
    public void offlineSaveSendsNothingAndReturnsToProfile() throws Exception {
        signIn("1001");
        ConnectivityManager cm = (ConnectivityManager) AppRun.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device appear offline when save runs.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        Activity edit = AppRun.launch(new Intent(AppRun.app(), ProfileEdit.class).putExtra("IsProfileEdit", true), 300);
        type(edit, R.id.edit_name, "Offline Name");
        save(edit);

        // The editor shows this message and goes back to the profile without sending anything.
        assertEquals("Your details will not be updated.Please check your internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals(MyProfileNew.class.getName(), AppRun.nextStarted().getComponent().getClassName());
        AppRun.run(2000);
        assertTrue(server.calls("ProfileUpdate").isEmpty());
        // The local row keeps the old nickname, so nothing is saved locally when offline.
        assertEquals("Demo User", storedUser().getNickname());
    }
}
