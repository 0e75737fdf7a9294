/*
 * Drives the app's health screens end to end under Robolectric, against a local BackendServer
 * booted fresh for each test. It covers health records being listed, added, edited, deleted and
 * reused as a prescription, the health advisor, the health-locator map and the weight picker. Each
 * test launches activities through AppRun, acts on views with clicks and synthetic touch events,
 * and launches by hand the intents the app starts. It then checks the server's recorded calls and
 * stored tables as well as the app's local BookMEDSDBHelper database. setUp boots the server and
 * writes customer 1001's row locally, and tearDown stops the server. The private helpers at the
 * end build server and local records, feed a gallery photo back as an activity result, replay
 * results between screens and synthesise taps, drags and swipes.
 */
package com.RalriMex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.RalriMex.model.HealthRecordEntity;
import com.RalriMex.model.UserKeyDetails;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import Utils.BookMEDSDBHelper;
import backend.BackendServer;
import standins.PlayServicesStandIn.ShadowMap;

/** Health records, a record used as a prescription, the advisor, the locator map and the weight picker. */
@RunWith(RobolectricTestRunner.class)
public class HealthTest {
    /**
     * The backend for one test: its store holds the server-side tables the assertions read, and
     * calls(name) returns the requests it received under that name, which the tests read from
     * index 0.
     */
    private BackendServer server;
    /**
     * Local database opened on the same application context the launched screens use, so the tests
     * read and write the rows those screens show.
     */
    private BookMEDSDBHelper db;

    @Before
    public void setUp() throws Exception {
        // The server must be up before the user row is built, because the salt is read from its
        // users table.
        server = AppRun.boot();
        // The signed-in customer's row, as sign-in stores it.
        UserKeyDetails user = new UserKeyDetails();
        user.setUserid("1001");
        // Copies customer 1001's salt from the server's users table so the local row matches what
        // sign-in stores; BackendServer.text reads a string property of a stored JSON row.
        user.setPasswordSalt(BackendServer.text(server.store.find("users", "CustomerId", "1001"), "PasswordSalt"));
        db = new BookMEDSDBHelper(AppRun.app());
        // This first row carries only the id and salt, so no height or weight is stored until a
        // test writes another row through the same call.
        db.addUpdateUserDetails(user);
        // Granted up front so the picture flows reach the gallery chooser; the camera test later
        // denies CAMERA on top of this grant.
        Shadows.shadowOf(AppRun.app()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, so each test starts with its own server; one test also
        // stops it midway.
        server.stop();
    }

    // ------------------------------------------------------------------ records

    @Test
    public void recordIsListedOpenedEditedWithASecondImageAndDeleted() throws Exception {
        // A record kept by the server, its date without milliseconds.
        JsonObject stored = record("1001", "Lipid profile", "Blood Record", "2024-03-05T08:30:00");
        // record() always uses Id "7", which the later find("Id", "7") and DeleteHealthRecord/7
        // checks rely on.
        server.store.add("healthrecords", stored);

        // With isMenuClick set, the row tap below starts details and finishes the list, as
        // asserted; the result-returning flow later keeps the list open instead.
        Activity list = AppRun.launch(new Intent(AppRun.app(), HealthRecordsList.class).putExtra("isMenuClick", true), 500);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // The adapter is filled only after GetAllHealthRecords answers, so the test polls for one
        // row with an 8 s limit instead of checking once.
        assertTrue(AppRun.runUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1, 8000));
        // A short extra run before the screen's text is read, so the bound row is included.
        AppRun.run(200);
        String shown = AppRun.screen(list);
        // The stored date 2024-03-05T08:30:00, which has no fractional seconds, must be shown as
        // day/month/year 05/03/2024.
        assertTrue(shown, shown.contains("Lipid profile") && shown.contains("Blood Record") && shown.contains("05/03/2024")
                && shown.contains("Ann Lee") && shown.contains("Dr. Rao"));
        // The list request names the customer in a lowercase customerid field, unlike the
        // CustomerId used by AddHealthRecord and AddToCart.
        assertEquals("1001", server.calls("GetAllHealthRecords").get(0).str("customerid"));

        rows.getChildAt(0).performClick();
        // AppRun.nextStarted hands back the next intent the app started; under Robolectric it is
        // not launched by itself, so the test launches it.
        Intent open = AppRun.nextStarted();
        assertEquals(HealthRecordDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(list.isFinishing());
        Activity details = AppRun.launch(open, 300);
        assertEquals("Lipid profile", text(details, R.id.record_name));
        assertEquals("05/03/2024", text(details, R.id.record_date));
        // The record holds one picture, and the details pager shows one page.
        assertEquals(1, ((ViewPager) details.findViewById(R.id.records_viewpager)).getAdapter().getCount());
        // Opened without a caller or an isFrom extra, details hides the bottom bar that uses the
        // record as a prescription; the prescription tests below find it visible.
        assertEquals(View.GONE, details.findViewById(R.id.bottom_bar).getVisibility());

        // Edit: a new name and a picture on the second page.
        details.findViewById(R.id.edit_layout).performClick();
        // The edit screen is filled from the stored record: the name and the spinner's type come
        // back as they were saved.
        Activity edit = AppRun.launch(AppRun.nextStarted(), 300);
        EditText name = edit.findViewById(R.id.report_name_et);
        assertEquals("Lipid profile", name.getText().toString());
        assertEquals("Blood Record", ((Spinner) edit.findViewById(R.id.simpleSpinner)).getSelectedItem());
        name.setText("Lipid profile (fasting)");
        ((ViewPager) edit.findViewById(R.id.records_viewpager)).setCurrentItem(1);
        AppRun.run(1000);
        pickFromGallery(edit);
        // Picking a photo uploads it at once through MediaUpload, before save is pressed.
        assertTrue(AppRun.runUntil(() -> !server.calls("MediaUpload").isEmpty(), 8000));
        // Save is pressed only once the upload's progress dialog has closed; this wait is not
        // asserted.
        AppRun.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000);
        edit.findViewById(R.id.save_layout).performClick();
        // Both must hold: the update request arrived and the edit screen finished itself.
        assertTrue(AppRun.runUntil(() -> !server.calls("UpdateHealthRecord").isEmpty() && edit.isFinishing(), 8000));

        JsonObject saved = server.store.find("healthrecords", "Id", "7");
        assertEquals("Lipid profile (fasting)", BackendServer.text(saved, "Title"));
        JsonArray images = saved.getAsJsonArray("HealthRecordImages");
        // Two images now: the original one and the uploaded one at index 1, whose PictureUrl must
        // equal the URL the media table recorded.
        assertEquals(2, images.size());
        assertEquals(BackendServer.text(server.store.table("media").get(0).getAsJsonObject(), "URL"),
                BackendServer.text(images.get(1).getAsJsonObject(), "PictureUrl"));
        // The local copy is rewritten with the new title as well.
        assertEquals("Lipid profile (fasting)", db.getHealthRecordsNew("7").get(0).Title);
        // After saving, the edit screen starts the list again.
        assertEquals(HealthRecordsList.class.getName(), AppRun.nextStarted().getComponent().getClassName());

        // Delete, after confirming.
        details.findViewById(R.id.delete_layout).performClick();
        // Deleting asks first; tapping delete_text in the latest dialog confirms. The details
        // screen opened before the edit is still the one acting here.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_text).performClick();
        assertTrue(AppRun.runUntil(() -> details.isFinishing(), 8000));
        // The delete goes out as an HTTP DELETE with the record id in the path.
        assertEquals("DELETE", server.calls("DeleteHealthRecord/7").get(0).method);
        assertNull(server.store.find("healthrecords", "Id", "7"));
        // The local row is gone as well: the lookup with an empty id is expected to come back
        // empty.
        assertTrue(db.getHealthRecordsNew("").isEmpty());
        assertEquals(HealthRecordsList.class.getName(), AppRun.nextStarted().getComponent().getClassName());
    }

    @Test
    public void newRecordWithAPictureIsSavedAndListed() throws Exception {
        // Nothing is stored on the server for this test, so the list answer is empty.
        Activity list = AppRun.launch(new Intent(AppRun.app(), HealthRecordsList.class).putExtra("isMenuClick", true), 500);
        AppRun.runUntil(() -> !server.calls("GetAllHealthRecords").isEmpty(), 8000);
        // The empty-state text appears only after the empty answer is handled, so 1.5 s is allowed
        // for it.
        AppRun.run(1500);
        assertTrue(AppRun.screen(list).contains("No health records yet"));

        list.findViewById(R.id.add_record_layout).performClick();
        Activity add = AppRun.launch(AppRun.nextStarted(), 300);
        ((EditText) add.findViewById(R.id.patient_name_et)).setText("Ann Lee");
        ((EditText) add.findViewById(R.id.doctor_name_et)).setText("Dr. Rao");
        ((EditText) add.findViewById(R.id.report_name_et)).setText("Chest X-ray");
        ((Spinner) add.findViewById(R.id.simpleSpinner)).setSelection(3);
        // Without a picture, saving is refused (see the validation test), so one is picked before
        // save.
        pickFromGallery(add);
        assertTrue(AppRun.runUntil(() -> !server.calls("MediaUpload").isEmpty(), 8000));
        AppRun.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000);
        add.findViewById(R.id.save_layout).performClick();
        // The add screen finishes itself once the record is accepted.
        assertTrue(AppRun.runUntil(() -> add.isFinishing(), 8000));

        BackendServer.Call sent = server.calls("AddHealthRecord").get(0);
        assertEquals("1001", sent.str("CustomerId"));
        // Spinner position 3 reaches the server as the text "Diagnostic Record", not as an index.
        assertEquals("Diagnostic Record", sent.str("HealthRecordType"));
        // The server assigns the Id, so it is read back from the stored row rather than assumed.
        JsonObject saved = server.store.where("healthrecords", "CustomerId", "1001").get(0);
        assertEquals("Chest X-ray", BackendServer.text(saved, "Title"));
        assertEquals(1, saved.getAsJsonArray("HealthRecordImages").size());
        HealthRecordEntity local = db.getHealthRecordsNew(BackendServer.text(saved, "Id")).get(0);
        // The local row keeps the server's CreatedOn unchanged.
        assertEquals(BackendServer.text(saved, "CreatedOn"), local.CreatedOn);
        // Closing the add screen starts the list, which must now show the new title.
        Activity back = AppRun.launch(AppRun.nextStarted(), 500);
        assertTrue(AppRun.screen(back).contains("Chest X-ray"));
    }

    @Test
    public void savingNeedsPatientDoctorNameTypeAndAPicture() throws Exception {
        // Opened without extras, the screen is in add mode with every field empty.
        Activity add = AppRun.launch(new Intent(AppRun.app(), AddHealthRecordNewActivity.class), 300);
        View save = add.findViewById(R.id.save_layout);
        // One message for each missing item, in the order the screen checks them; each pass
        // supplies what the last message asked for, so the next click reaches the next check.
        String[] expected = {"Enter patient name", "Enter doctor name", "Enter report name", "Select Report Type..",
                "Add atleast one record to proceed.."};
        int[] fields = {R.id.patient_name_et, R.id.doctor_name_et, R.id.report_name_et};
        // Trace: i = 0 gives the patient message, then fills the patient name; i = 1 and 2 do the
        // same for the doctor and report names; i = 3 gives the type message, then picks spinner
        // item 1; i = 4 finds no picture and gives the last message.
        for (int i = 0; i < expected.length; i++) {
            save.performClick();
            assertEquals(expected[i], ShadowToast.getTextOfLatestToast());
            if (i < fields.length) {
                ((EditText) add.findViewById(fields[i])).setText("x");
            } else if (i == 3) {
                ((Spinner) add.findViewById(R.id.simpleSpinner)).setSelection(1);
                AppRun.run(100);
            }
        }
        // Each save stopped at a check, so the server was never asked to add a record.
        assertTrue(server.calls("AddHealthRecord").isEmpty());
    }

    @Test
    public void networkFailuresLeaveNoProgressUpAndARefusedDeleteKeepsTheRecord() throws Exception {
        // The server does not know this record: it answers the delete with false.
        db.addUpdateNewHealthRecordsToDb(records(localRecord("44")));
        Activity details = AppRun.launch(new Intent(AppRun.app(), HealthRecordDetailsActivity.class)
                .putExtra("healthRecordId", "44"), 300);
        details.findViewById(R.id.delete_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_text).performClick();
        // The test waits for the delete request to reach the server before checking how the screen
        // reacts.
        assertTrue(AppRun.runUntil(() -> !server.calls("DeleteHealthRecord/44").isEmpty(), 8000));
        // Two seconds for the screen to handle the refusal; it must neither close nor drop the
        // local row.
        AppRun.run(2000);
        assertFalse(details.isFinishing());
        assertEquals(1, db.getHealthRecordsNew("44").size());

        // With the server gone, the save and the list give up and close their progress dialogs.
        server.stop();
        // The server is stopped. The edit screen opens on the local record and reads its id from
        // HealthRecordId, while details reads it from healthRecordId.
        Activity edit = AppRun.launch(new Intent(AppRun.app(), AddHealthRecordNewActivity.class).putExtra("HealthRecordId", "44"), 300);
        edit.findViewById(R.id.save_layout).performClick();
        // The progress dialog is up right after the click, while the request is still failing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(AppRun.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 8000));
        // A failed save keeps the user on the form.
        assertFalse(edit.isFinishing());

        // The local row is removed so the list has nothing cached and must wait on the unreachable
        // server.
        db.deleteHealthRecord("44");
        AppRun.launch(new Intent(AppRun.app(), HealthRecordsList.class), 100);
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        // The list's loading indicator is expected to be a ProgressDialog; the next line waits for
        // it to be dismissed once the request fails.
        assertTrue(loading instanceof android.app.ProgressDialog);
        assertTrue(AppRun.runUntil(() -> !loading.isShowing(), 8000));
    }

    @Test
    public void cameraRefusedForGoodOpensTheCameraSettingsPrompt() throws Exception {
        // Overrides setUp's grant for CAMERA only; the storage permissions stay granted.
        Shadows.shadowOf(AppRun.app()).denyPermissions(Manifest.permission.CAMERA);
        Activity add = AppRun.launch(new Intent(AppRun.app(), AddHealthRecordNewActivity.class), 300);
        tap(add.findViewById(R.id.records_viewpager));
        AppRun.run(500);
        // Item 0 of the picture options is the camera; pickFromGallery uses item 1 for the
        // gallery.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        String[] asked = Shadows.shadowOf(add).getLastRequestedPermission().requestedPermissions;
        int[] answers = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            // -1 and 0 are PackageManager.PERMISSION_DENIED and PERMISSION_GRANTED, so only the
            // camera is refused.
            answers[i] = Manifest.permission.CAMERA.equals(asked[i]) ? -1 : 0;
        }
        // The answer is delivered by hand, because Robolectric records permission requests without
        // answering them.
        add.onRequestPermissionsResult(0, asked, answers);
        // The refusal is remembered in the app's preferences under the cameraNeverAskAgain key.
        assertTrue(AppRun.prefs().getBoolean(add.getString(R.string.cameraNeverAskAgain), false));

        tap(add.findViewById(R.id.records_viewpager));
        AppRun.run(500);
        // With that flag set, choosing the camera again shows the settings prompt instead of a new
        // permission request.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(add.getString(R.string.camera_permission), Shadows.shadowOf(prompt).getMessage().toString());
    }

    // ------------------------------------------------------------------ a record as a prescription

    @Test
    public void recordChosenFromTheUploadScreenGoesBackToIt() throws Exception {
        // This CreatedOn has milliseconds, the other date form the app must read.
        server.store.add("healthrecords", record("1001", "Prescription March", "Prescription", "2024-03-05T08:30:00.250"));
        // An address is saved first so the flow ends at the pharmacy list; the next test shows
        // that the map opens instead when there is none.
        saveAddress();
        Activity upload = AppRun.launch(new Intent(AppRun.app(), UploadPrescriptionActivity.class), 300);
        upload.findViewById(R.id.my_records_layout).performClick();
        // The upload screen starts the list for a result; the same request code, 10, is expected
        // on both hops.
        org.robolectric.shadows.ShadowActivity.IntentForResult forList = Shadows.shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(10, forList.requestCode);

        Activity list = AppRun.launch(forList.intent, 300);
        // Robolectric does not link launched screens, so the caller is set by hand. With a caller,
        // the row tap starts details for a result and the list stays open, unlike the menu flow.
        Shadows.shadowOf(list).setCallingActivity(upload.getComponentName());
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        assertTrue(AppRun.runUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1, 8000));
        AppRun.run(200);
        rows.getChildAt(0).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult forDetails = Shadows.shadowOf(list).getNextStartedActivityForResult();
        assertEquals(10, forDetails.requestCode);
        assertFalse(list.isFinishing());

        Activity details = AppRun.launch(forDetails.intent, 300);
        Shadows.shadowOf(details).setCallingActivity(list.getComponentName());
        // Opened for a result, details shows the bottom bar.
        assertEquals(View.VISIBLE, details.findViewById(R.id.bottom_bar).getVisibility());
        details.findViewById(R.id.bottom_bar).performClick();
        // Tapping the bar sets a result and finishes details.
        assertTrue(details.isFinishing());
        // The result travels from details to the list, which then finishes with its own result.
        returnResult(details, list, forDetails.intent);
        assertTrue(list.isFinishing());
        // Forget the screens followed so far: what comes next is the upload screen's.
        while (AppRun.nextStarted() != null) {
        }
        // The empty loop above dropped every intent queued so far, so nextScreen below sees only
        // what the upload screen starts after this result.
        returnResult(list, upload, forList.intent);

        // The upload screen carries on with the record's pictures: cart, then the pharmacies.
        assertTrue(AppRun.runUntil(() -> !server.calls("AddToCart").isEmpty(), 8000));
        Intent next = nextScreen();
        assertEquals(ChoosePharmacy.class.getName(), next.getComponent().getClassName());
        // The pharmacy screen receives the path of the record's picture.
        assertTrue(next.getStringExtra("FilePath").contains("report-1.jpg"));
        // Exactly one cart request, so passing back through two screens did not add the items
        // twice.
        assertEquals(1, server.calls("AddToCart").size());
    }

    @Test
    public void recordUsedFromItsPageGoesToTheCartThenTheMapOrThePharmacies() throws Exception {
        db.addUpdateNewHealthRecordsToDb(records(localRecord("44")));
        // The isFrom extra, spelled as here, opens details in prescription mode without a calling
        // screen.
        Activity details = AppRun.launch(new Intent(AppRun.app(), HealthRecordDetailsActivity.class)
                .putExtra("isFrom", "UploadPrecription").putExtra("healthRecordId", "44"), 300);

        // No saved address: the location permission, then the map to add one.
        details.findViewById(R.id.bottom_bar).performClick();
        // The cart request goes out before the location permission is asked; the test waits for
        // the permission request, then checks the cart call.
        assertTrue(AppRun.runUntil(() -> Shadows.shadowOf(details).getLastRequestedPermission() != null, 8000));
        BackendServer.Call cart = server.calls("AddToCart").get(0);
        assertEquals("1001", cart.str("CustomerId"));
        assertEquals("1", cart.body().getAsJsonArray("OrderItems").get(0).getAsJsonObject().get("ProductId").getAsString());
        String[] asked = Shadows.shadowOf(details).getLastRequestedPermission().requestedPermissions;
        Shadows.shadowOf(AppRun.app()).grantPermissions(asked);
        // An int array of zeros marks every permission as granted.
        details.onRequestPermissionsResult(0, asked, new int[asked.length]);
        // nextScreen skips intents without a component, so the permission prompt does not count as
        // the next screen.
        Intent map = nextScreen();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        assertTrue(map.getStringExtra("FilePath").contains("report-1.jpg"));

        // With an address saved, the pharmacies, the address becoming the current one.
        saveAddress();
        details.findViewById(R.id.bottom_bar).performClick();
        Intent next = nextScreen();
        assertEquals(ChoosePharmacy.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isPrescriptive", false));
        // The saved address's id, 77, becomes CurrentAddId in the preferences.
        assertEquals("77", AppRun.prefs().getString("CurrentAddId", null));
    }

    // ------------------------------------------------------------------ advisor

    @Test
    public void advisorShowsTheProfileBmiPurchasesSearchesAndSuggestions() throws Exception {
        // A fuller row written through the same addUpdateUserDetails call as setUp, now with
        // profile and BMI fields.
        UserKeyDetails user = new UserKeyDetails();
        user.setNickname("Ann Lee");
        user.setPhoneNumber("+6281234567");
        user.setDob("15/08/1990");
        user.setGender("Female");
        // 175 cm and 70 kg give 70 / 1.75² ≈ 22.86, which must be shown as 22.9 and fall in the
        // Normal band.
        user.setBmiheight("175");
        user.setBmiweight("70");
        db.addUpdateUserDetails(user);
        // A past order of paracetamol, kept on the device and by the server, and a search for a cough syrup.
        MedicineMainActivity main = new MedicineMainActivity();
        com.RalriMex.model.OrderEntity order = new com.RalriMex.model.OrderEntity();
        order.OrderId = "O-1";
        main.saveOrderActivityToDb(AppRun.app(), order);
        // The order's one line is saved locally under O-1, the id of the order saved just above.
        main.saveOrderItemsToLocalDb(AppRun.app(), product("32", "Paracetamol 500 mg Tablet (10s)"), "O-1");
        JsonObject serverOrder = new JsonObject();
        serverOrder.addProperty("Id", "O-1");
        serverOrder.addProperty("CustomerId", "1001");
        JsonArray lines = new JsonArray();
        JsonObject line = new JsonObject();
        line.addProperty("ProductId", "32");
        lines.add(line);
        serverOrder.add("OrderItems", lines);
        // The same order is also stored on the server, with product 32 as its only line.
        server.store.add("orders", serverOrder);
        db.addUpdateRecentSearch(product("4", "Cough Relief Syrup 100 ml"));

        Activity advisor = AppRun.launch(new Intent(AppRun.app(), AIHealthAdvisorActivity.class), 300);
        android.widget.LinearLayout suggested = advisor.findViewById(R.id.suggested_product_linear);
        // Suggestions come from GetSuggestedProducts, so the layout gains children only after that
        // answer.
        assertTrue(AppRun.runUntil(() -> suggested.getChildCount() > 0, 8000));
        assertEquals("1001", server.calls("GetSuggestedProducts").get(0).str("CustomerId"));
        assertEquals("Ann Lee", text(advisor, R.id.user_name));
        assertEquals("+6281234567", text(advisor, R.id.user_phone_number));
        // The age is computed from the birth date at run time, so the check holds on any day.
        int age = java.time.Period.between(java.time.LocalDate.of(1990, 8, 15), java.time.LocalDate.now()).getYears();
        assertEquals(age + " years", text(advisor, R.id.user_birthday));
        assertEquals("Female", text(advisor, R.id.user_gender));
        assertEquals("22.9 bmi", text(advisor, R.id.user_bmi_value));
        assertEquals("(Normal)", text(advisor, R.id.user_bmi_text));
        android.widget.LinearLayout bought = advisor.findViewById(R.id.previous_purchase_linear);
        // One previous purchase, from the locally saved order line.
        assertEquals(1, bought.getChildCount());
        assertEquals("Paracetamol 500 mg Tablet (10s)", ((TextView) bought.getChildAt(0).findViewById(R.id.product_name)).getText().toString());
        android.widget.LinearLayout searched = advisor.findViewById(R.id.searched_products_linear);
        assertEquals("Cough Relief Syrup 100 ml", ((TextView) searched.getChildAt(0).findViewById(R.id.product_name)).getText().toString());
        // Not yet bought, sharing a category or health issue with the paracetamol, best rated first.
        View first = suggested.getChildAt(0);
        // This product is expected first among the suggestions; its id, 11, is checked on the
        // details intent below.
        assertEquals("Vitamin C 1000 mg Effervescent (10s)", ((TextView) first.findViewById(R.id.product_name)).getText().toString());

        first.findViewById(R.id.product_layout).performClick();
        Intent details = AppRun.nextStarted();
        assertEquals(ProductDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("11", details.getStringExtra("productId"));
        first.findViewById(R.id.cart_layout).performClick();
        assertEquals("Item added to cart", ShadowToast.getTextOfLatestToast());
        // The cart tap adds product 11 to the local cart and raises the badge count to 1.
        assertTrue(db.isProuctExistinCart("11"));
        assertEquals("1", text(advisor, R.id.txtViewCount));
        advisor.findViewById(R.id.view_all_suggested_product).performClick();
        Intent all = AppRun.nextStarted();
        assertEquals(TopSellingProductsActivity.class.getName(), all.getComponent().getClassName());
        // The view-all screen is told its source through From = SuggestedProducts.
        assertEquals("SuggestedProducts", all.getStringExtra("From"));
    }

    @Test
    public void offlineTheLastSuggestionsAreShownAndBmiFallsInItsBand() throws Exception {
        // A cached list of one product, written before the screen opens.
        java.util.ArrayList<com.RalriMex.model.OrderItemEntity> cached = new java.util.ArrayList<>();
        cached.add(product("12", "Vitamin D3 1000 IU Capsule (30s)"));
        db.AddUpdateSuggestedProducts(cached);
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) AppRun.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the screen must not call the server and must show the cached
        // suggestions.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        Activity offline = AppRun.launch(new Intent(AppRun.app(), AIHealthAdvisorActivity.class), 300);
        android.widget.LinearLayout suggested = offline.findViewById(R.id.suggested_product_linear);
        assertEquals(1, suggested.getChildCount());
        assertEquals("Vitamin D3 1000 IU Capsule (30s)", ((TextView) suggested.getChildAt(0).findViewById(R.id.product_name)).getText().toString());
        // No suggestion request was made while offline.
        assertTrue(server.calls("GetSuggestedProducts").isEmpty());
        // Without a height there is no BMI.
        assertEquals(View.GONE, offline.findViewById(R.id.bmi_layout).getVisibility());

        // Each case is weight, expected band and expected value at 175 cm: 50 / 3.0625 ≈ 16.33, 85
        // gives ≈ 27.76, 100 gives ≈ 32.65, 130 gives ≈ 42.449, shown as 42.4.
        String[][] cases = {{"50", "(Underweight)", "16.3 bmi"}, {"85", "(Overweight)", "27.8 bmi"},
                {"100", "(Obese)", "32.7 bmi"}, {"130", "(Extreme Obese)", "42.4 bmi"}};
        // The network stays off for the whole loop, so each launch works from local data only.
        for (String[] c : cases) {
            UserKeyDetails user = new UserKeyDetails();
            user.setBmiheight("175");
            user.setBmiweight(c[0]);
            db.addUpdateUserDetails(user);
            // A fresh advisor screen for each case, reading the user row just written.
            Activity advisor = AppRun.launch(new Intent(AppRun.app(), AIHealthAdvisorActivity.class), 100);
            assertEquals(c[1], text(advisor, R.id.user_bmi_text));
            assertEquals(c[2], text(advisor, R.id.user_bmi_value));
        }
    }

    // ------------------------------------------------------------------ locator map

    @Test
    public void locatorTypesChosenFirstThenTheMapShowsTheirPlaces() throws Exception {
        Activity select = AppRun.launch(new Intent(AppRun.app(), SelectHealthLocatorsActivity.class), 300);
        android.widget.GridView grid = select.findViewById(R.id.grid_locator_types);
        // The four locator types come from the server, so the grid is polled until it holds all
        // four.
        assertTrue(AppRun.runUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4, 8000));
        AppRun.run(200);
        // Positions 0 and 2 are chosen; their ids, "1" and "3", reach the map screen as a JSON
        // array in the Ids extra.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        select.findViewById(R.id.btn_continue).performClick();
        Intent open = AppRun.nextStarted();
        assertEquals(HealthLocatorActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("isFromLocatorType", false));
        assertEquals("[\"1\",\"3\"]", open.getStringExtra("Ids"));
        // Continuing also sets the health-locators flag in the app's shared preferences.
        assertTrue(com.RalriMex.pedeometer.SharedPreferencesActivity.getInstance(AppRun.app()).getHealthLocatorsTrue());

        // The map screen takes the last known GPS position, so it is set before launch.
        Shadows.shadowOf(AppRun.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(-6.2000);
        here.setLongitude(106.8200);
        Shadows.shadowOf((android.location.LocationManager) AppRun.app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, here);
        HealthLocatorActivity locator = (HealthLocatorActivity) AppRun.launch(open, 300);
        // The screen's googleMap is reached through its shadow, which records the markers, the
        // marker-click listener and the camera target.
        ShadowMap map = org.robolectric.shadow.api.Shadow.extract(locator.googleMap);
        assertTrue(AppRun.runUntil(() -> !map.markers.isEmpty(), 8000));
        // The locator fetch carries the device position as latitude and longitude.
        BackendServer.Call fetch = server.calls("GetAllHealthLocators").get(0);
        assertEquals(-6.2, fetch.dbl("latitude", 0), 1e-9);
        assertEquals(106.82, fetch.dbl("longitude", 0), 1e-9);
        // One chip for each type the grid offers, four in all.
        assertEquals(4, ((android.widget.LinearLayout) locator.findViewById(R.id.reportLayout)).getChildCount());
        // The hospitals and pharmacies: Kemang Medical Centre is both a hospital and a laboratory.
        assertEquals(java.util.Set.of("Menteng General Hospital", "Kemang Medical Centre", "Sudirman 24h Pharmacy",
                "Tanah Abang Community Pharmacy"), names(map, locator));

        // A marker tap shows the place; from there the dialler and the directions.
        com.google.android.gms.maps.model.Marker pharmacy = marker(map, locator, "Sudirman 24h Pharmacy");
        // The recorded listener is called directly, as a marker tap on the map would.
        map.click.onMarkerClick(pharmacy);
        assertEquals("Sudirman 24h Pharmacy", text(locator, R.id.hospital_name));
        // The distance to the place is shown with two decimals in km.
        assertEquals("Distance : 3.07km away", text(locator, R.id.hospital_distance));
        locator.findViewById(R.id.hospital_number).performClick();
        Intent dial = AppRun.nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL opens the dialler with the number filled in, without placing the call.
        assertEquals("tel:+62215150303", dial.getDataString());
        locator.findViewById(R.id.direction_relative).performClick();
        // The directions link carries the device position as saddr and the place's position as
        // daddr.
        assertEquals("http://maps.google.com/maps?saddr=-6.2,106.82&daddr=-6.2254,106.809", AppRun.nextStarted().getDataString());

        // Chips: hospitals off, clinics on; then all.
        android.widget.LinearLayout chips = locator.findViewById(R.id.reportLayout);
        // Chip 0 turns hospitals off. Both hospitals leave, including the one also listed as a
        // laboratory, because laboratories were not chosen.
        chips.getChildAt(0).performClick();
        assertEquals(java.util.Set.of("Sudirman 24h Pharmacy", "Tanah Abang Community Pharmacy"), names(map, locator));
        // Chip 1 turns clinics on, adding the clinic to the pharmacies.
        chips.getChildAt(1).performClick();
        assertEquals(java.util.Set.of("Sudirman 24h Pharmacy", "Tanah Abang Community Pharmacy", "Kebayoran Family Clinic"),
                names(map, locator));
        locator.findViewById(R.id.all_tagLayout).performClick();
        // With all types on, six distinct names are counted through the set in names().
        assertEquals(6, names(map, locator).size());

        // Search by name: the map moves to the match, and its marker shows it.
        locator.findViewById(R.id.search_layout).performClick();
        ((EditText) locator.findViewById(R.id.search_ediitext)).setText("cikini");
        // Typing alone moves the camera to the match's latitude; there is no submit.
        assertEquals(-6.1906, map.target.latitude, 1e-9);
        java.util.List<com.google.android.gms.maps.model.Marker> markers = map.markers;
        // The match's marker is the last one added, so it is taken from the end of the list.
        map.click.onMarkerClick(markers.get(markers.size() - 1));
        assertEquals("Cikini Diagnostic Laboratory", text(locator, R.id.hospital_name));
    }

    // ------------------------------------------------------------------ weight and the older record screens

    @Test
    public void weightPickerScalesTheFigureByWeightHeightAndGender() throws Exception {
        // The older health-record screen hosts the weight button on its tests tab.
        Activity records = AppRun.launch(new Intent(AppRun.app(), HealthRecord.class), 300);
        ((com.google.android.material.bottomnavigation.BottomNavigationView) records.findViewById(R.id.navigation))
                .setSelectedItemId(R.id.navigation_tests);
        AppRun.run(300);
        // The button is reachable after the tests tab is selected just above.
        records.findViewById(R.id.weight_fab).performClick();
        Intent open = AppRun.nextStarted();
        assertEquals(WeightActivity.class.getName(), open.getComponent().getClassName());

        Activity weight = AppRun.launch(open, 300);
        // The woman picture is decoded from the same resource, so its size can serve as the
        // scaling base.
        android.graphics.Bitmap woman = android.graphics.BitmapFactory.decodeResource(weight.getResources(), R.drawable.woman);
        // The screen starts at 40 kg on the wheel and 25 on the ruler.
        assertEquals("40 Kg", text(weight, R.id.id_wheel_menu_center_item));
        assertEquals("25", text(weight, R.id.heightPickerValueTv));
        assertFigure(weight, woman, 40, 25);

        // The wheel's 60 kg, then the ruler pulled down by about 8 cm.
        com.RalriMex.Dial.CursorWheelLayout wheel = weight.findViewById(R.id.test_circle_menu_right);
        // The wheel holds the column of its two centre labels, then the twelve weights from 20 kg in steps of 5.
        View sixty = wheel.getChildAt(1 + 8);
        // Tapped at its centre, in the wheel's own coordinates.
        tapAt(wheel, sixty.getLeft() + sixty.getWidth() / 2f, sixty.getTop() + sixty.getHeight() / 2f);
        assertEquals("60 Kg", text(weight, R.id.id_wheel_menu_center_item));
        View ruler = weight.findViewById(R.id.my_scale);
        // cm is 10 dp in pixels; dragging down by 8 of these moves the value from 25 to 33.
        float cm = 10 * weight.getResources().getDisplayMetrics().density;
        drag(ruler, 10, 10 + 8 * cm);
        assertEquals("33", text(weight, R.id.heightPickerValueTv));
        assertFigure(weight, woman, 60, 33);

        // The boy's figure.
        child(weight.findViewById(R.id.customToggle), 1).performClick();
        // The toggle's second child selects the boy, and its toast says so.
        assertEquals("Boy", ShadowToast.getTextOfLatestToast());
        // The figure switches to the man picture, still scaled by the current 60 kg and 33.
        assertFigure(weight, android.graphics.BitmapFactory.decodeResource(weight.getResources(), R.drawable.man_png), 60, 33);
    }

    @Test
    public void olderRecordScreensAddListShowAndDeleteARecord() throws Exception {
        Activity records = AppRun.launch(new Intent(AppRun.app(), HealthRecord.class), 300);
        records.findViewById(R.id.startOrderNowTV).performClick();
        Intent create = AppRun.nextStarted();
        assertEquals(CreateHealthRecords.class.getName(), create.getComponent().getClassName());

        Activity form = AppRun.launch(create, 300);
        form.findViewById(R.id.image1).performClick();
        // Item 1 of the picture options, as in pickFromGallery.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = Shadows.shadowOf(form).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        assertTrue(AppRun.runUntil(() -> !server.calls("MediaUpload").isEmpty(), 8000));
        AppRun.run(500);
        // Uploads from this screen are tagged with PictureType HealthRecord.
        assertEquals("HealthRecord", server.calls("MediaUpload").get(0).str("PictureType"));
        ((EditText) form.findViewById(R.id.title)).setText("Knee MRI");
        ((EditText) form.findViewById(R.id.description)).setText("Left knee, no tear");
        ((EditText) form.findViewById(R.id.doctorname)).setText("Dr. Rao");
        ((EditText) form.findViewById(R.id.patientName)).setText("Ann Lee");
        ((Spinner) form.findViewById(R.id.reportType)).setSelection(1);
        form.findViewById(R.id.txt_saverecord).performClick();
        // Saving returns to the HealthRecord screen, found through nextScreen.
        Intent back = nextScreen();
        assertEquals(HealthRecord.class.getName(), back.getComponent().getClassName());

        // This screen sends a healthrecords call whose APIFor field is AddHealthRecord, rather
        // than calling AddHealthRecord directly.
        BackendServer.Call sent = server.calls("healthrecords").get(0);
        assertEquals("AddHealthRecord", sent.str("APIFor"));
        JsonObject saved = server.store.where("healthrecords", "CustomerId", "1001").get(0);
        assertEquals("Knee MRI", BackendServer.text(saved, "Title"));
        // The saved record's image points at the uploaded media's URL.
        assertEquals(BackendServer.text(server.store.table("media").get(0).getAsJsonObject(), "URL"),
                BackendServer.text(saved.getAsJsonArray("HealthRecordImages").get(0).getAsJsonObject(), "PictureUrl"));

        // The list shows it; its page shows it with its picture.
        Activity list = AppRun.launch(back, 300);
        android.widget.ListView rows = list.findViewById(R.id.orderList);
        // The list must hold the one record just added.
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getChildAt(0);
        assertEquals("Knee MRI", ((TextView) row.findViewById(R.id.txt_recordname)).getText().toString());
        assertEquals("Dr. Rao", ((TextView) row.findViewById(R.id.doctorname)).getText().toString());
        // A row tap opens the older details screen, which is launched next.
        rows.performItemClick(row, 0, 0);
        Activity details = AppRun.launch(AppRun.nextStarted(), 300);
        assertEquals("Knee MRI", text(details, R.id.title));
        assertEquals("Left knee, no tear", text(details, R.id.description));
        // One view in the media layout, for the record's one picture.
        assertEquals(1, ((android.view.ViewGroup) details.findViewById(R.id.mediaLayout)).getChildCount());

        // Delete from the list, after confirming.
        swipeLeft(rows, rows.getChildAt(0));
        // Time for the swiped row to reveal its controls before the nested delete control is
        // clicked.
        AppRun.run(500);
        ((android.view.ViewGroup) ((android.view.ViewGroup) rows.getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
        android.app.AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation names the record about to be deleted.
        assertTrue(Shadows.shadowOf(confirm).getMessage().toString().contains("Knee MRI"));
        // On this dialog, the negative button is the one that deletes.
        confirm.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(AppRun.runUntil(() -> server.store.where("healthrecords", "CustomerId", "1001").isEmpty(), 8000));
        // The local rows are waited for separately, then checked on the next line.
        AppRun.runUntil(() -> new MedicineMainActivity().getHealthRecordsFromDB(AppRun.app(), "1001").isEmpty(), 5000);
        assertTrue(new MedicineMainActivity().getHealthRecordsFromDB(AppRun.app(), "1001").isEmpty());
    }

    // ------------------------------------------------------------------ helpers

    /** The next screen the app starts (the permission prompt aside), waiting for it a while. */
    private static Intent nextScreen() {
        // A one-element array, so the lambda can keep the intent it found.
        Intent[] next = new Intent[1];
        AppRun.runUntil(() -> {
            // Intents without a component, such as the permission prompt, are skipped; on an empty
            // queue the lambda returns false and runUntil polls again.
            while (next[0] == null || next[0].getComponent() == null) {
                next[0] = AppRun.nextStarted();
                if (next[0] == null) {
                    return false;
                }
            }
            return true;
        }, 8000);
        // Null when nothing with a component was started within 8 s.
        return next[0];
    }

    /** Hands the finished screen's result to the screen that started it, as the system does. */
    private static void returnResult(Activity finished, Activity caller, Intent started) {
        org.robolectric.shadows.ShadowActivity done = Shadows.shadowOf(finished);
        // receiveResult needs the intent the caller started so the result matches its request; the
        // code and data are those the finished screen set.
        Shadows.shadowOf(caller).receiveResult(started, done.getResultCode(), done.getResultIntent());
        AppRun.run(100);
    }

    /** A saved delivery address, as the address screens store it. */
    private static void saveAddress() {
        // Address id 77 is later expected as CurrentAddId; the coordinates give it a position.
        com.RalriMex.model.AddAdressEntity address = new com.RalriMex.model.AddAdressEntity();
        address.AddressId = "77";
        address.Address1 = "Jl. Sudirman 1";
        address.City = "Jakarta";
        address.Latitude = "-6.2";
        address.Longitude = "106.8";
        new MedicineMainActivity().saveAdditionalAddress(AppRun.app(), address, false);
    }

    /**
     * Wraps one record in the list type that addUpdateNewHealthRecordsToDb takes.
     */
    private static java.util.ArrayList<HealthRecordEntity> records(HealthRecordEntity r) {
        java.util.ArrayList<HealthRecordEntity> list = new java.util.ArrayList<>();
        list.add(r);
        return list;
    }

    /** A record kept on this device only. */
    private static HealthRecordEntity localRecord(String id) {
        // The picture path ends in report-1.jpg, like record()'s, which the FilePath checks look
        // for.
        HealthRecordEntity r = new HealthRecordEntity();
        r.Id = id;
        r.Title = "Old report";
        r.HealthRecordType = "Others";
        r.HealthRecordPatient = "Ann Lee";
        r.HealthRecordDoctor = "Dr. Rao";
        // CreatedOn has milliseconds, like the server form the app stores.
        r.CreatedOn = "2023-11-02T10:00:00.000";
        r.HealthRecordImages = new java.util.ArrayList<>();
        com.RalriMex.model.HealthRecordImageEntity image = new com.RalriMex.model.HealthRecordImageEntity();
        image.PictureUrl = "http://localhost:1/uploads/report-1.jpg";
        image.PictureId = "501";
        r.HealthRecordImages.add(image);
        return r;
    }

    private static com.RalriMex.model.OrderItemEntity product(String id, String name) {
        // Id and ProductId both carry the given id; every product gets the same price.
        com.RalriMex.model.OrderItemEntity p = new com.RalriMex.model.OrderItemEntity();
        p.Id = id;
        p.ProductId = id;
        p.Name = name;
        p.PriceValue = "8500";
        return p;
    }

    private static String text(Activity a, int id) {
        // Throws ClassCastException when the view is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A record as the server keeps it, with one picture. */
    private static JsonObject record(String customerId, String title, String type, String createdOn) {
        JsonObject r = new JsonObject();
        r.addProperty("Id", "7");
        r.addProperty("CustomerId", customerId);
        r.addProperty("Title", title);
        r.addProperty("Description", "Taken after 12 hours fasting");
        r.addProperty("HealthRecordType", type);
        r.addProperty("HealthRecordPatient", "Ann Lee");
        r.addProperty("HealthRecordDoctor", "Dr. Rao");
        r.addProperty("CreatedOn", createdOn);
        // Every server record gets the same Id, 7, and UpdatedTicks, 1.
        r.addProperty("UpdatedTicks", "1");
        JsonArray images = new JsonArray();
        JsonObject image = new JsonObject();
        image.addProperty("PictureUrl", "http://localhost:1/uploads/report-1.jpg");
        image.addProperty("PictureId", "501");
        images.add(image);
        r.add("HealthRecordImages", images);
        return r;
    }

    /** Taps the pager's current page, chooses the gallery and picks a photo from the device. */
    private static void pickFromGallery(Activity screen) throws Exception {
        // The tap on the pager's current page opens the picture options dialog.
        tap(screen.findViewById(R.id.records_viewpager));
        AppRun.run(500);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the options dialog is the gallery.
        Shadows.shadowOf(options).clickOnItem(1);
        AppRun.run(100);
        Intent pick = Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
        // The gallery pick must be a chooser, started for a result.
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        // The result carries a file Uri to a freshly written JPEG.
        Shadows.shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
    }

    /** A photo in the device's storage. */
    private static File photo() throws Exception {
        // A new temp file on each call, so tests never share an image.
        File f = File.createTempFile("report", ".jpg");
        // 64 × 48 RGB with one pixel set to red, written as JPEG through ImageIO.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        image.setRGB(10, 10, 0xff0000);
        ImageIO.write(image, "jpg", f);
        return f;
    }

    /** The figure is the gender's picture scaled by weight/10 across and height/10 down. */
    private static void assertFigure(Activity weight, android.graphics.Bitmap original, int kg, int cm) {
        android.graphics.Bitmap shown = ((android.graphics.drawable.BitmapDrawable)
                ((android.widget.ImageView) weight.findViewById(R.id.image_to_scale)).getDrawable()).getBitmap();
        // With a 100 px wide picture, 40 kg expects round(100 × 40 / 10) = 400 px; a height of 25
        // expects 2.5 times the picture's height. The float division keeps the 0.5.
        assertEquals(Math.round(original.getWidth() * kg / 10f), shown.getWidth());
        assertEquals(Math.round(original.getHeight() * cm / 10f), shown.getHeight());
    }

    private static View child(View group, int i) {
        // Throws ClassCastException when the view is not a ViewGroup.
        return ((android.view.ViewGroup) group).getChildAt(i);
    }

    /** A finger down and up at a point of the view. */
    private static void tapAt(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // ACTION_DOWN, then ACTION_UP 50 ms later at the same point, with no move between, so it
        // reads as a tap.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A finger moving right to left across a row of the list. */
    private static void swipeLeft(View list, View row) {
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        // The swipe starts 10 px inside the list's right edge, at the row's vertical centre.
        float from = list.getWidth() - 10;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        // Two moves, 60 px and then 400 px left of the start, with the finger lifted at 90 ms.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, from - 60, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, from - 400, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, from - 400, y, 0));
    }

    /** A finger moving straight down the view. */
    private static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        // x stays at 10; only y changes, in a single move before the lift.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, toY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    /** A finger down and up on the middle of the view. */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // The centre of the view, in its own coordinates.
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The names of the places the markers on the locator's map stand for. */
    private static java.util.Set<String> names(ShadowMap map, HealthLocatorActivity screen) {
        // A set, so a place with more than one marker counts once.
        java.util.Set<String> names = new java.util.HashSet<>();
        for (com.google.android.gms.maps.model.Marker m : map.markers) {
            // Each marker's tag is the Integer index of its place in the screen's
            // healthLocatorModels.
            names.add(screen.healthLocatorModels.get((Integer) m.getTag()).Name);
        }
        return names;
    }

    private static com.google.android.gms.maps.model.Marker marker(ShadowMap map, HealthLocatorActivity screen, String name) {
        for (com.google.android.gms.maps.model.Marker m : map.markers) {
            if (screen.healthLocatorModels.get((Integer) m.getTag()).Name.equals(name)) {
                return m;
            }
        }
        // Null when no marker's place has that name.
        return null;
    }
}
