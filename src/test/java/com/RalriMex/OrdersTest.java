/*
 * Drives the orders and saved-address screens end to end under Robolectric, against a backend that
 * AppRun boots fresh for each test. The order helper seeds orders into the backend's store. Each
 * test then taps views the way a user would and checks up to three places: the calls the backend
 * recorded, the rows in the backend's store, and what the app saved in its local database, read
 * through a MedicineMainActivity instance. setUp creates the device row before it signs in the
 * demo customer, and tearDown stops the server that setUp started.
 */
package com.RalriMex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.RalriMex.model.AddAdressEntity;
import com.RalriMex.model.OrderEntity;
import com.RalriMex.model.UserKeyDetails;
import com.RalriMex.pedeometer.SharedPreferencesActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import Utils.BookMEDSDBHelper;
import backend.BackendServer;

/** My orders, order details (items, status log, prescription, cancel), refill and saved addresses. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp") // a tall screen, so that the lists show every row
public class OrdersTest {
    /**
     * Display names indexed by statusId / 10 - 1, so 10 maps to "Pending", 50 to "Dispatched", 70
     * to "Complete" and 80 to "Cancelled". An id below 10 or above 89 gives an index outside the
     * array, and order() throws.
     */
    private static final String[] STATUS = {"Pending", "Awaiting", "Confirmed", "Processing", "Dispatched", "Delivered",
            "Complete", "Cancelled"};

    /**
     * Started in setUp and stopped in tearDown, so each test has its own. Tests read its recorded
     * calls and its store tables.
     */
    private BackendServer server;
    /**
     * Application context from AppRun, used to build intents, read resources and reach the local
     * database.
     */
    private Context app;
    /**
     * Created with new and never launched. It is used only for its database read and save methods,
     * so tests can check what the app keeps on the device.
     */
    private final MedicineMainActivity helper = new MedicineMainActivity();

    @Before
    public void setUp() throws Exception {
        // AppRun.boot returns the server that later call and store lookups go through.
        server = AppRun.boot();
        app = AppRun.app();
        // The device's row, as the app's first start makes it, then the signed-in customer.
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // Runs after ANDROID_ID is set on the line above, so the row it creates is for that id.
        helper.CreateFirstEntry(app);
        // order() writes CustomerId 1001, and the address checks query customer 1001, so the tests
        // rely on the demo user being that customer.
        AppRun.signIn(AppRun.demoUser());
    }

    @After
    public void tearDown() {
        // Stops the backend that setUp started for this test.
        server.stop();
    }

    /** An order of the demo customer as the pharmacy side keeps it: its items and its history up to the status. */
    private JsonObject order(String id, int statusId, String time, String... productAndQuantity) {
        // Builds the order as a JSON object, adds it to the backend's "orders" table and returns
        // that same object. A test can then change its fields to act as the pharmacy changing the
        // order, as later tests do with the status and UpdatedTicks.
        JsonObject o = new JsonObject();
        o.addProperty("OrderId", id);
        o.addProperty("CustomerId", "1001");
        o.addProperty("VendorName", "Apotek Sehat Menteng");
        o.addProperty("StoreId", "301");
        o.addProperty("Address1", "Jl. Melati No. 12");
        o.addProperty("DeliveryFee", "5000");
        o.addProperty("CreatedOnUtc", time);
        o.addProperty("LastActivityTimestamp", time);
        JsonArray logs = new JsonArray();
        // One log entry for each step of ten from 10 up to statusId. For example, 50 gives five
        // entries: 10, 20, 30, 40 and 50.
        for (int s = 10; s <= statusId; s += 10) {
            // A cancelled order went from placed straight to cancelled.
            if (statusId < 80 || s == 10 || s == 80) {
                // For status 80 the condition keeps only 10 and 80, so a cancelled order has
                // exactly two log entries; below 80 every step is kept.
                logs.add(JsonParser.parseString("{\"OrderId\":\"" + id + "\",\"OrderStatusId\":\"" + s
                        + "\",\"ChangedBy\":\"Pharmacy\",\"CreatedOnUtc\":\"" + time + "\"}"));
            }
        }
        o.add("OrderStatusLogs", logs);
        o.addProperty("OrderStatusId", statusId);
        // Example: 70 / 10 - 1 = 6, which is "Complete"; 80 gives index 7, "Cancelled".
        o.addProperty("OrderStatus", STATUS[statusId / 10 - 1]);
        JsonArray items = new JsonArray();
        // Starts at 5000, the same amount as DeliveryFee, so OrderTotal includes delivery.
        long total = 5000;
        // Arguments come in pairs of product id then quantity. An odd count makes
        // productAndQuantity[i + 1] throw on the last pair.
        for (int i = 0; i < productAndQuantity.length; i += 2) {
            // Name and price come from the backend's products table, so the id must exist there;
            // otherwise p is null and the next line throws.
            JsonObject p = server.store.find("products", "Id", productAndQuantity[i]);
            JsonObject item = new JsonObject();
            // Item ids are the order id plus the even argument index, for example "5001-0" and
            // "5001-2" for an order of two products.
            item.addProperty("Id", id + "-" + i);
            item.addProperty("ProductId", productAndQuantity[i]);
            item.addProperty("Quantity", productAndQuantity[i + 1]);
            item.addProperty("PriceValue", p.get("Price").getAsString());
            JsonObject product = new JsonObject();
            product.addProperty("Id", productAndQuantity[i]);
            product.addProperty("Name", p.get("Name").getAsString());
            item.add("Product", product);
            items.add(item);
            // Example: product 32 at 8500 with quantity "2" adds 17000, so the total with the fee
            // is 22000, the Rs.22,000 the first test looks for.
            total += p.get("Price").getAsLong() * Long.parseLong(productAndQuantity[i + 1]);
        }
        o.add("OrderItems", items);
        // Kept as a string, like DeliveryFee and PriceValue.
        o.addProperty("OrderTotal", String.valueOf(total));
        // Stored before returning, so the next sync of My orders can see it.
        server.store.add("orders", o);
        return o;
    }

    /** My orders from the side menu, once its sync has stored the orders and shown them. */
    private Activity myOrders(int count) throws Exception {
        // Started with isMenuClick true, as the side menu does. AppRun.launch is given 500 to run
        // after the start.
        Activity orders = AppRun.launch(new Intent(app, MyOrders.class).putExtra("isMenuClick", true), 500);
        ListView list = orders.findViewById(R.id.orderList);
        // Waits, up to the 10000 limit, until the list shows count rows and the local database
        // holds count orders. The later checks then see the sync finished both on screen and in
        // storage, and a wrong count fails here.
        assertTrue(AppRun.runUntil(() -> list.getChildCount() == count
                && helper.getOrdersFromDB1(app, false).size() == count, 10000));
        // Extra settling time after both conditions hold, before the caller reads the rows.
        AppRun.run(300);
        return orders;
    }

    /** The rows' texts of a list, one row a line. */
    private static String rows(ListView list) {
        // Each line is the order id and the row's status1_text status, for example "5002
        // Dispatched".
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            out.append(((TextView) row.findViewById(R.id.orderId)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.status1_text)).getText()).append('\n');
        }
        return out.toString();
    }

    /** Taps the order's row, as the user does, and opens the details screen it asks for. */
    private Activity open(Activity list, String orderId) throws Exception {
        ListView orders = list.findViewById(R.id.orderList);
        // Only rows that are currently laid out are children, which is why the class asks for a
        // tall screen. Every row whose orderId text matches is clicked.
        for (int i = 0; i < orders.getChildCount(); i++) {
            View row = orders.getChildAt(i);
            if (orderId.equals(((TextView) row.findViewById(R.id.orderId)).getText().toString())) {
                row.performClick();
            }
        }
        // The click only records the intent. The test checks its target and extras and then starts
        // the details screen itself.
        Intent details = AppRun.nextStarted();
        assertEquals(OrderDetailsConsumer.class.getName(), details.getComponent().getClassName());
        // OrderGuid carries the order id, and previousScreen tells the details screen it was
        // opened from MyOrders.
        assertEquals(orderId, details.getStringExtra("OrderGuid"));
        assertEquals("MyOrders", details.getStringExtra("previousScreen"));
        return AppRun.launch(details, 1000);
    }

    private static boolean shown(Activity a, int id) {
        // True only for VISIBLE; INVISIBLE and GONE both count as not shown.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(Activity a, int id) {
        // The view must be a TextView, or the cast throws ClassCastException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void myOrdersListsTheSyncedOrdersWithTheirStatusNewestFirst() throws Exception {
        // The three orders are seeded out of time order. The list must sort them newest first by
        // time and turn each status id into its name: 50 becomes Dispatched, 70 Complete and 80
        // Cancelled.
        order("5001", 70, "2024-03-01T08:00:00", "32", "2");
        order("5002", 50, "2024-03-05T08:00:00", "4", "1");
        order("5003", 80, "2024-02-20T08:00:00", "2", "1");

        Activity orders = myOrders(3);

        assertEquals("5002 Dispatched\n5001 Complete\n5003 Cancelled\n", rows(orders.findViewById(R.id.orderList)));
        String screen = AppRun.screen(orders);
        // Rs.22,000 is order 5001: the 5000 fee plus two of product 32 at 8500. Each order here
        // has one item line, hence "1 (item(s))".
        assertTrue(screen, screen.contains("Apotek Sehat") && screen.contains("1 (item(s))") && screen.contains("Rs.22,000"));
        assertEquals(View.GONE, orders.findViewById(R.id.noOrderlayout).getVisibility());
        // The first sync sends "0" as LastUpdatedTimeTicks, which asks for every order.
        assertEquals("0", server.calls("GetAllOrder").get(0).str("LastUpdatedTimeTicks"));
        // Items are stored per order as well; order 5001's single item keeps quantity "2".
        assertEquals("2", helper.getAllMedicines(app, "5001").get(0).Quantity);
        // open asserts the intent it gets, so this checks that tapping a row opens that order's
        // details.
        open(orders, "5001");
    }

    @Test
    public void myOrdersAsksOnlyForWhatChangedSinceItsLastSync() throws Exception {
        JsonObject dispatched = order("5002", 50, "2024-03-05T08:00:00", "4", "1");
        myOrders(1);
        // The first sync leaves a tick mark in shared preferences, which the next sync must send
        // back.
        long mark = new SharedPreferencesActivity(app).getAllOrdersLastTimeTicks();
        assertTrue(mark > 0);
        // The pharmacy delivers the order after the sync.
        dispatched.addProperty("OrderStatus", "Delivered");
        dispatched.addProperty("OrderStatusId", 60);
        // mark + 1 puts the delivery after the last sync. mark / 2 on order 5004 puts that order
        // before it, so only 5002 counts as changed.
        dispatched.addProperty("UpdatedTicks", mark + 1);
        order("5004", 10, "2023-01-01T08:00:00", "32", "1").addProperty("UpdatedTicks", mark / 2);

        Activity orders = myOrders(1);

        // The second GetAllOrder call, index 1, carries the stored mark instead of "0".
        assertEquals(String.valueOf(mark), server.calls("GetAllOrder").get(1).str("LastUpdatedTimeTicks"));
        // The order already stored is updated to Delivered in place, so the list still has one
        // row.
        assertEquals("5002 Delivered\n", rows(orders.findViewById(R.id.orderList)));
        // 5004 never arrived, so the lookup returns an entity whose OrderId is null rather than a
        // null entity.
        assertNull(helper.getOrderdetailsFromDb(app, "5004").OrderId);
    }

    @Test
    public void orderDetailsShowItemsStatusLogAndPrescriptionAndTheOrderIsCancelled() throws Exception {
        // Two products: 2 x 8500 + 1 x 27500 + the 5000 fee = 49500, the total the screen must
        // show.
        JsonObject o = order("5002", 50, "2024-03-05T08:00:00", "32", "2", "4", "1");
        o.addProperty("HasPrescription", true);
        // PrescriptionUrl holds a JSON array, as a string, of two picture URLs on this backend.
        // The viewer later pages through both.
        o.addProperty("PrescriptionUrl", "[{\"PictureUrl\":\"" + server.apiBase() + "pictures/rx1.png\"},{\"PictureUrl\":\""
                + server.apiBase() + "pictures/rx2.png\"}]");
        Activity details = open(myOrders(1), "5002");

        String screen = AppRun.screen(details);
        assertTrue(screen, screen.contains("Order no. 5002") && screen.contains("Apotek Sehat")
                && screen.contains("Paracetamol 500 mg Tablet (10s)\n  x 2") && screen.contains("Cough Relief Syrup 100 ml\n  x 1"));
        assertEquals("Rs.49,500", text(details, R.id.tv_finalTotalToShow));
        // The timeline shows the current step; opened, every step so far with the date from the status log.
        assertTrue(shown(details, R.id.status5Layout) && !shown(details, R.id.status1Layout));
        details.findViewById(R.id.statusArrow).performClick();
        for (int id : new int[]{R.id.status1Layout, R.id.status3Layout, R.id.status5Layout}) {
            assertTrue(shown(details, id));
        }
        // Step six has not been reached, so it stays hidden even with the timeline opened.
        assertFalse(shown(details, R.id.status6Layout));
        // The date text comes from the CreatedOnUtc of step 30's log entry, formatted for display.
        assertEquals("05 Mar 2024, 8:00 AM", text(details, R.id.status3_date_text));

        // The chatLayout tap opens the prescription viewer dialog, whose pager has one page per
        // picture in PrescriptionUrl.
        details.findViewById(R.id.chatLayout).performClick();
        AppRun.run(300);
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertEquals(2, ((ViewPager) viewer.findViewById(R.id.viewpager)).getAdapter().getCount());
        viewer.findViewById(R.id.okLayout).performClick();

        details.findViewById(R.id.cancelOrderLayout).performClick();
        Dialog cancel = ShadowDialog.getLatestDialog();
        // Picks a reason option; the comment typed next goes with it.
        cancel.findViewById(R.id.change_of_mind).performClick();
        ((EditText) cancel.findViewById(R.id.leave_a_comment_text)).setText("found it cheaper");
        cancel.findViewById(R.id.submit_button).performClick();
        assertTrue(AppRun.runUntil(() -> "Order has been cancelled".equals(ShadowToast.getTextOfLatestToast()), 8000));

        BackendServer.Call call = server.calls("UpdateOrderStatus").get(0);
        assertEquals("80", call.str("OrderStatusId"));
        // The reason and the comment are sent joined by "^", and the backend saves that same
        // string in Comments.
        assertEquals("Change of mind^found it cheaper", call.str("Comment"));
        JsonObject stored = server.store.find("orders", "OrderId", "5002");
        assertEquals("Cancelled", stored.get("OrderStatus").getAsString());
        assertEquals("Change of mind^found it cheaper", stored.get("Comments").getAsString());
        JsonArray logs = stored.getAsJsonArray("OrderStatusLogs");
        // The backend appends an entry with status 80 as the last status log.
        assertEquals("80", logs.get(logs.size() - 1).getAsJsonObject().get("OrderStatusId").getAsString());
        assertEquals("Cancelled", helper.getOrderdetailsFromDb(app, "5002").OrderStatus);
        // With the order cancelled, the screen shows the cancelled bar and hides the cancel
        // button.
        assertTrue(shown(details, R.id.cancelBarlayout));
        assertFalse(shown(details, R.id.cancelOrderLayout));
    }

    @Test
    public void aMissingPrescriptionIsPhotographedAndAttachedToTheOrder() throws Exception {
        // Status 20 with HasPrescription true but no PrescriptionUrl, so the screen offers an
        // upload instead of the viewer.
        order("5005", 20, "2024-03-06T08:00:00", "32", "1").addProperty("HasPrescription", true);
        Shadows.shadowOf(AppRun.app()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A camera app is installed.
        android.content.ComponentName camera = new android.content.ComponentName("com.example.camera", "com.example.camera.Capture");
        // Matches the capture action in the default category, which an implicit activity intent
        // needs in order to resolve.
        android.content.IntentFilter capturing = new android.content.IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        Shadows.shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        // With this filter, ACTION_IMAGE_CAPTURE resolves to the registered camera activity.
        Shadows.shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capturing);
        Activity details = open(myOrders(1), "5005");
        assertTrue(shown(details, R.id.uploadPresLayout));
        assertFalse(shown(details, R.id.chatLayout));

        details.findViewById(R.id.uploadPresLayout).performClick();
        android.app.AlertDialog options = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Taps item 0 of the options dialog's list, the option this test expects to start the
        // camera.
        options.getListView().performItemClick(null, 0, 0);
        Intent capture = Shadows.shadowOf(details).getNextStartedActivityForResult().intent;
        // Earlier activities started for result are skipped until the capture intent is reached.
        while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(capture.getAction())) {
            capture = Shadows.shadowOf(details).getNextStartedActivityForResult().intent;
        }
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera writes its photo to the file the app gave it.
        File photo = new File(android.net.Uri.parse(AppRun.prefs().getString("currentImageUri", "")).getPath());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        }
        // Reports success with an empty intent; the app is expected to read the photo from the
        // file, not from the result data.
        Shadows.shadowOf(details).receiveResult(capture, Activity.RESULT_OK, new Intent());

        // After the upload the viewer takes the place of the upload button.
        assertTrue(AppRun.runUntil(() -> shown(details, R.id.chatLayout), 10000));
        assertFalse(shown(details, R.id.uploadPresLayout));
        // The upload makes a "media" row of type Prescription. Its URL becomes the order's
        // PrescriptionUrl as a one-element JSON array, both on the backend and in the local
        // database.
        String url = server.store.find("media", "PictureType", "Prescription").get("URL").getAsString();
        String sent = "[{\"PictureUrl\":\"" + url + "\"}]";
        assertEquals(sent, server.store.find("orders", "OrderId", "5005").get("PrescriptionUrl").getAsString());
        assertEquals(sent, helper.getOrderdetailsFromDb(app, "5005").PrescriptionUrl);
        details.findViewById(R.id.chatLayout).performClick();
        // The viewer now shows the single uploaded picture.
        assertEquals(1, ((ViewPager) ShadowDialog.getLatestDialog().findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    @Test
    public void eachStatusOffersItsOwnActions() throws Exception {
        // One order each for statuses 10, 60, 70 and 80, with times newest first in that order.
        order("6010", 10, "2024-03-09T08:00:00", "32", "1");
        order("6060", 60, "2024-03-08T08:00:00", "32", "1");
        order("6070", 70, "2024-03-07T08:00:00", "32", "1");
        order("6080", 80, "2024-03-06T08:00:00", "32", "1");
        Activity orders = myOrders(4);

        Activity pending = open(orders, "6010");
        assertTrue(shown(pending, R.id.cancelOrderLayout) && !shown(pending, R.id.refillButtonLayout));
        // Pending shows only step one, and there is no arrow to expand earlier steps.
        assertTrue(shown(pending, R.id.status1Layout) && !shown(pending, R.id.statusArrow));

        // Delivered: the sheet to complete and rate the order opens by itself.
        Activity delivered = open(orders, "6060");
        assertTrue(shown(delivered, R.id.cancelOrderLayout) && !shown(delivered, R.id.refillButtonLayout));
        // The rating sheet is found among the activity's fragments without any tap.
        assertTrue(((androidx.fragment.app.FragmentActivity) delivered).getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof BottomSheet3DialogFragment));

        Activity complete = open(orders, "6070");
        assertTrue(shown(complete, R.id.refillButtonLayout));
        // Complete hides cancel with INVISIBLE, not GONE, so its space stays in the layout.
        assertEquals(View.INVISIBLE, complete.findViewById(R.id.cancelOrderLayout).getVisibility());

        Activity cancelled = open(orders, "6080");
        assertTrue(shown(cancelled, R.id.cancelBarlayout) && shown(cancelled, R.id.statusCancel_date_text));
        // Cancelled offers neither cancelling again nor refilling.
        assertFalse(shown(cancelled, R.id.cancelOrderLayout) || shown(cancelled, R.id.refillButtonLayout));
    }

    @Test
    public void aDeliveredOrderIsCompletedAndRatedFromItsSheet() throws Exception {
        order("6060", 60, "2024-03-08T08:00:00", "32", "1");
        Activity details = open(myOrders(1), "6060");
        // The sheet the delivered order opened by itself, taken from the fragment manager.
        BottomSheet3DialogFragment sheet = (BottomSheet3DialogFragment) ((androidx.fragment.app.FragmentActivity) details)
                .getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof BottomSheet3DialogFragment)
                .findFirst().get();
        // The sheet's dialog holds the star and comment views.
        Dialog dialog = sheet.getDialog();
        // Five stars and a comment; then the yes button completes the order.
        dialog.findViewById(R.id.star5).performClick();
        ((EditText) dialog.findViewById(R.id.comment)).setText("Quick delivery");
        dialog.findViewById(R.id.yesLayout).performClick();
        // The refill button appears once the order is Complete.
        assertTrue(AppRun.runUntil(() -> shown(details, R.id.refillButtonLayout), 8000));

        // The status update goes through the "orders" call with status 70.
        assertEquals("70", server.calls("orders").get(0).str("OrderStatusId"));
        JsonObject stored = server.store.find("orders", "OrderId", "6060");
        assertEquals("Complete", stored.get("OrderStatus").getAsString());
        assertTrue(stored.get("IsFeedback").getAsBoolean());
        // Feedback is keyed by the order id as ActivityId and keeps the five-star rating.
        assertEquals(5, server.store.find("feedbacks", "ActivityId", "6060").get("Rating").getAsInt());
        assertEquals("Complete", helper.getOrderdetailsFromDb(app, "6060").OrderStatus);
        // Records, per order id, that this order has been rated.
        assertTrue(AppRun.prefs().getBoolean("Rated_6060", false));
    }

    @Test
    public void theServerRefusesToCancelAnOrderCompletedMeanwhile() throws Exception {
        JsonObject o = order("5002", 50, "2024-03-05T08:00:00", "32", "1");
        Activity details = open(myOrders(1), "5002");
        // Only the backend's copy changes, after the screen has loaded. The device still shows
        // Dispatched while the server refuses the cancel.
        o.addProperty("OrderStatus", "Complete");
        o.addProperty("OrderStatusId", 70);

        details.findViewById(R.id.cancelOrderLayout).performClick();
        // Submits without choosing a reason or typing a comment.
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_button).performClick();
        assertTrue(AppRun.runUntil(() -> app.getString(R.string.please_try_again).equals(ShadowToast.getTextOfLatestToast()), 8000));

        // The refused request left the backend's order as it was.
        assertEquals("Complete", o.get("OrderStatus").getAsString());
        // Not cancelled on the device either: the order keeps its own status, and the screen is drawn again from it.
        assertEquals("Dispatched", helper.getOrderdetailsFromDb(app, "5002").OrderStatus);
        assertTrue(details.isDestroyed());
    }

    @Test
    public void aCancelledOrderListsThePharmacysReasons() throws Exception {
        // The pharmacy's reasons are one "^"-joined string, and the screen numbers each piece: "1.
        // Out of stock", "2. Address unclear".
        order("6080", 80, "2024-03-06T08:00:00", "32", "1").addProperty("Comments", "Out of stock^Address unclear");
        Activity cancelled = open(myOrders(1), "6080");

        assertTrue(shown(cancelled, R.id.cancelreasonLayout));
        String screen = AppRun.screen(cancelled);
        assertTrue(screen, screen.contains("1. Out of stock") && screen.contains("2. Address unclear"));
    }

    @Test
    public void choosingASavedAddressKeepsThePhoneNumber() throws Exception {
        // Opens with no local addresses. Calling the refresh listener the screen registered loads
        // them from the backend, as a pull would.
        Activity addresses = savedAddresses(null);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(addresses.findViewById(R.id.swipeContainer),
                "mListener")).onRefresh();
        // Waits for the one address the backend holds for this customer.
        assertTrue(AppRun.runUntil(() -> ((android.widget.LinearLayout) addresses.findViewById(R.id.saved_addressLayout)).getChildCount() == 1, 8000));
        // The phone number is read before choosing, to compare with after.
        String phone = helper.getTokenFromDb(app).getPhoneNumber();
        assertNotNull(phone);

        // Choosing by the radio button sets the profile address to the address line and must leave
        // the phone number unchanged.
        addressRow(addresses, 0).findViewById(R.id.rb_address).performClick();
        UserKeyDetails user = helper.getTokenFromDb(app);
        assertEquals(phone, user.getPhoneNumber());
        assertEquals("Jl. Melati No. 12", user.getprofileadress());

        // After its edit button has opened the map, a tap on the row chooses it instead of editing it again.
        Shadows.shadowOf(AppRun.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        addressRow(addresses, 0).findViewById(R.id.editlayout).performClick();
        assertEquals(MapsActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
        // Clears CurrentAddId so the next step can show that the row tap sets it again.
        AppRun.prefs().edit().remove("CurrentAddId").commit();
        addressRow(addresses, 0).performClick();
        // No activity started, so the tap chose the address rather than opening the map.
        assertNull(AppRun.nextStarted());
        assertNotNull(AppRun.prefs().getString("CurrentAddId", null));
    }

    @Test
    public void theCurrentLocationRowStopsItsUpdatesWhenTheScreenCloses() throws Exception {
        Shadows.shadowOf(AppRun.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Built with Robolectric directly instead of AppRun, so the test can drive pause, stop and
        // destroy itself.
        org.robolectric.android.controller.ActivityController<MySavedAddresses> screen = Robolectric.buildActivity(
                MySavedAddresses.class, new Intent(app, MySavedAddresses.class).putExtra("isMenuClick", true)).setup();
        // With GPS enabled above, tapping the current-location row registers a location listener.
        screen.get().findViewById(R.id.checkBoxLayout).performClick();
        assertFalse(Shadows.shadowOf(locations).getLocationUpdateListeners().isEmpty());

        // After the full shutdown, no listener is left registered.
        screen.pause().stop().destroy();
        assertTrue(Shadows.shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void aCompleteOrderIsRefilledFromReorder() throws Exception {
        // 5001 is Complete and 5002 is Processing (40), so only 5001 can be refilled.
        order("5001", 70, "2024-03-01T08:00:00", "32", "2", "4", "1");
        order("5002", 40, "2024-03-05T08:00:00", "2", "1");
        myOrders(2);
        AddAdressEntity home = new AddAdressEntity();
        home.AddressId = "1";
        home.Address1 = "Jl. Melati No. 12";
        home.Latitude = "-6.175392";
        home.Longitude = "106.827153";
        // A saved address with id "1", so the refill goes on to choosing a pharmacy rather than to
        // the map; the next test covers the case without one.
        helper.saveAdditionalAddress(app, home, false);

        Activity reorder = AppRun.launch(new Intent(app, ReOrder.class).putExtra("IsRefillFromOrderOptionActivity", true), 500);
        ListView list = reorder.findViewById(R.id.prescriptionList);
        // Only one of the two orders is listed, the complete one.
        assertEquals(1, list.getCount());
        list.getChildAt(0).performClick();
        // The tap records an intent, which the test then launches as the details screen.
        Activity details = AppRun.launch(AppRun.nextStarted(), 1000);
        assertEquals("5001", text(details, R.id.orderID));

        details.findViewById(R.id.refillButtonLayout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the refill has started some activity, up to 8000.
        assertTrue(AppRun.runUntil(() -> Shadows.shadowOf(AppRun.app()).peekNextStartedActivity() != null, 8000));

        Intent next = AppRun.nextStarted();
        assertEquals(ChoosePharmacy.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("IsRefillOrder", false));
        assertEquals("5001", next.getStringExtra("OldOrderId"));
        OrderEntity refill = new com.google.gson.Gson().fromJson(next.getStringExtra("activityJson"), OrderEntity.class);
        assertEquals("Pending", refill.OrderStatus);
        assertEquals("5001", refill.ActivityGuid);
        // Each item is name:quantity:price:0, joined by "^": product 32 twice at 8500, then
        // product 4 once at 27500.
        assertEquals("Paracetamol 500 mg Tablet (10s):2:8500:0^Cough Relief Syrup 100 ml:1:27500:0", refill.AllOrderItems);
        // The saved address's id becomes the current address.
        assertEquals("1", AppRun.prefs().getString("CurrentAddId", null));
        List<JsonObject> lines = server.store.where("carts", "CustomerId", "1001");
        // One cart line per item of the old order.
        assertEquals(2, lines.size());
        // The order's items go into the cart (type 1), which the order is then placed from.
        JsonObject refilled = server.store.find("carts", "ProductId", "32");
        assertEquals("2", refilled.get("Quantity").getAsString());
        assertEquals("1", refilled.get("ShoppingCartTypeId").getAsString());

        // The refill order is placed at the chosen pharmacy from that cart.
        Activity pharmacies = AppRun.launch(next, 500);
        ListView pharmacyList = pharmacies.findViewById(R.id.pharmacy_list);
        // Waits for the pharmacy list to fill, up to 10000.
        assertTrue(AppRun.runUntil(() -> pharmacyList.getCount() > 0, 10000));
        AppRun.run(500);
        // The first listed pharmacy is expected to be store 301, which the placed order checks
        // below.
        pharmacyList.getChildAt(0).performClick();
        AppRun.run(300);
        Activity confirm = AppRun.launch(AppRun.nextStarted(), 500);
        assertEquals(OrderConfirmation.class, confirm.getClass());
        confirm.findViewById(R.id.confirmButtonLayout).performClick();
        // Waits until the backend has received CreateOrder.
        assertTrue(AppRun.runUntil(() -> !server.calls("CreateOrder").isEmpty(), 10000));
        AppRun.run(500);
        Intent thanks = AppRun.nextStarted();
        // Other started intents are skipped until the thank-you screen. A null means none was
        // found, which the next assertion reports.
        while (thanks != null && !ThankyouScreen.class.getName().equals(thanks.getComponent().getClassName())) {
            thanks = AppRun.nextStarted();
        }
        assertNotNull("no thank-you screen", thanks);
        JsonArray orders = server.store.table("orders");
        // The new order is the last row of the table and must have a fresh id, not 5001 or 5002.
        JsonObject placed = orders.get(orders.size() - 1).getAsJsonObject();
        assertFalse(List.of("5001", "5002").contains(placed.get("OrderId").getAsString()));
        assertEquals("301", placed.get("StoreId").getAsString());
        assertEquals(text(confirm, R.id.vendorname), placed.get("VendorName").getAsString());
        // Both items from the cart end up in the placed order.
        assertEquals(2, placed.getAsJsonArray("OrderItems").size());
        // Placing the order empties the customer's cart on the backend.
        assertTrue("the cart is used up", server.store.where("carts", "CustomerId", "1001").isEmpty());
    }

    @Test
    public void aRefillWithoutASavedAddressAsksForTheLocationOnTheMap() throws Exception {
        // Unlike the previous test, no address is saved before the refill.
        order("5001", 70, "2024-03-01T08:00:00", "32", "1");
        Shadows.shadowOf(AppRun.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity details = open(myOrders(1), "5001");

        details.findViewById(R.id.refillButtonLayout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.runUntil(() -> Shadows.shadowOf(AppRun.app()).peekNextStartedActivity() != null, 8000));

        Intent next = AppRun.nextStarted();
        assertEquals(MapsActivity.class.getName(), next.getComponent().getClassName());
        // The map is told it comes from CartDetails and carries the old order id and the refill
        // order JSON, so the refill can continue after a location is chosen.
        assertEquals("CartDetails", next.getStringExtra("previousScreen"));
        assertEquals("5001", next.getStringExtra("OldOrderId"));
        assertNotNull(next.getStringExtra("activityJson"));
    }

    /** The saved-address list from the side menu. */
    private Activity savedAddresses(Intent intent) throws Exception {
        // A null intent means the side-menu entry. Otherwise the given intent is launched, for
        // example one the map started after saving.
        return AppRun.launch(intent != null ? intent : new Intent(app, MySavedAddresses.class).putExtra("isMenuClick", true), 500);
    }

    private static View addressRow(Activity a, int index) {
        // Rows are children of a LinearLayout, not adapter items, so index is the child position.
        return ((android.widget.LinearLayout) a.findViewById(R.id.saved_addressLayout)).getChildAt(index);
    }

    @Test
    public void savedAddressesAreFetchedSelectedAndDeleted() throws Exception {
        Activity addresses = savedAddresses(null);
        // The empty state shows before any refresh.
        assertTrue(shown(addresses, R.id.noAddressLayout));

        // Pull to refresh.
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(addresses.findViewById(R.id.swipeContainer),
                "mListener")).onRefresh();
        assertTrue(AppRun.runUntil(() -> ((android.widget.LinearLayout) addresses.findViewById(R.id.saved_addressLayout)).getChildCount() == 1, 8000));
        String screen = AppRun.screen(addresses);
        // A row shows the category, then the address parts joined by spaces.
        assertTrue(screen, screen.contains("Home\n  Jl. Melati No. 12 RT 03 / RW 05 Jakarta 10110"));
        // Fetched addresses are also saved locally, with their coordinates.
        assertEquals("-6.175392", helper.getAddress(app, "1").Latitude);

        addressRow(addresses, 0).findViewById(R.id.rb_address).performClick();
        // Choosing sets CurrentAddId to the address id, and the toolbar title shows the address
        // line.
        assertEquals("1", AppRun.prefs().getString("CurrentAddId", null));
        assertEquals("Jl. Melati No. 12", text(addresses, R.id.toolbar_title));

        addressRow(addresses, 0).findViewById(R.id.deletelayout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits, after the confirmation, until the local copy is removed.
        assertTrue(AppRun.runUntil(() -> helper.getAllAddress(app).isEmpty(), 8000));
        AppRun.run(300);
        // The delete call names the address by its addressid.
        assertEquals("1", server.calls("DeleteCustomerAddress").get(0).str("addressid"));
        assertTrue(server.store.where("addresses", "CustomerId", "1001").isEmpty());
        // With no addresses left, the empty state returns.
        assertTrue(shown(addresses, R.id.noAddressLayout));
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    @Test
    public void anAddressIsAddedAndEditedOnTheMap() throws Exception {
        Shadows.shadowOf(AppRun.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // The last known GPS location gives the new address its coordinates, -6.2 and 106.8.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-6.2);
        here.setLongitude(106.8);
        Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Activity addresses = savedAddresses(null);

        // The bottom button starts the map screen to add a new address.
        addresses.findViewById(R.id.bottomLayout).performClick();
        Intent add = AppRun.nextStarted();
        assertEquals(MapsActivity.class.getName(), add.getComponent().getClassName());
        Activity map = AppRun.launch(add, 500);
        type(map, R.id.et_address, "Jl. Mawar No. 7");
        type(map, R.id.et_landmark, "Blok B");
        type(map, R.id.et_city, "Jakarta");
        type(map, R.id.et_pincode, "10220");
        ((Spinner) map.findViewById(R.id.spinner_address_category)).setSelection(1);
        // Saving sends the form to the backend; AppRun.run lets the call finish.
        map.findViewById(R.id.btn_save_address).performClick();
        AppRun.run(300);

        // Adding sends APIFor "AddAddress"; the later edit sends "EditAddress" through the same
        // "address" call.
        assertEquals("AddAddress", server.calls("address").get(0).str("APIFor"));
        JsonObject stored = server.store.find("addresses", "Address1", "Jl. Mawar No. 7");
        String id = stored.get("AddressId").getAsString();
        assertEquals("-6.2", stored.get("Latitude").getAsString());
        assertEquals("106.8", stored.get("Longitude").getAsString());
        // Spinner position 1 is the Work category.
        assertEquals("Work", stored.get("AddressCategory").getAsString());
        // The new address also becomes the current one.
        assertEquals(id, AppRun.prefs().getString("CurrentAddId", null));
        assertEquals("Jl. Mawar No. 7", helper.getAddress(app, id).Address1);

        // Reopens the list from the intent the map started after saving.
        addresses = savedAddresses(AppRun.nextStarted());
        assertTrue(AppRun.screen(addresses).contains("Work\n  Jl. Mawar No. 7 Blok B Jakarta 10220"));
        addressRow(addresses, 0).findViewById(R.id.editlayout).performClick();
        Intent edit = AppRun.nextStarted();
        assertEquals(id, edit.getStringExtra("addressId"));
        map = AppRun.launch(edit, 500);
        assertEquals("Jl. Mawar No. 7", text(map, R.id.et_address));
        type(map, R.id.et_address, "Jl. Mawar No. 9");
        map.findViewById(R.id.btn_save_address).performClick();
        AppRun.run(300);

        assertEquals("EditAddress", server.calls("address").get(1).str("APIFor"));
        // stored is the backend's own object, so the edit shows on it without a new lookup.
        assertEquals("Jl. Mawar No. 9", stored.get("Address1").getAsString());
        // Two addresses for customer 1001, the seeded one and the new one; the edit did not add a
        // third.
        assertEquals(2, server.store.where("addresses", "CustomerId", "1001").size());
        assertEquals("Jl. Mawar No. 9", helper.getAddress(app, id).Address1);
        // Locally only the new address exists, since this test never refreshed the list.
        assertEquals(1, helper.getAllAddress(app).size());
    }

    @Test
    public void theMapFormNeedsItsFieldsAndKeepsNothingTheServerRefused() throws Exception {
        // Opens the map form directly, with the googleSearchCsreen extra.
        Activity map = AppRun.launch(new Intent(app, MapsActivity.class).putExtra("googleSearchCsreen", true), 500);
        type(map, R.id.et_address, "Jl. Mawar No. 7");
        type(map, R.id.et_pincode, "10220");
        map.findViewById(R.id.btn_save_address).performClick();
        // With the city left empty, that field gets an error and no request is sent.
        assertNotNull(((EditText) map.findViewById(R.id.et_city)).getError());
        assertTrue(server.calls("address").isEmpty());

        // A customer the server does not know.
        UserKeyDetails stranger = new UserKeyDetails();
        // A user id the backend has no customer for.
        stranger.setUserid("9999");
        // Saves this user in the local database, so the next form is sent as that user.
        new BookMEDSDBHelper(app).addUpdateUserDetails(stranger);
        map = AppRun.launch(new Intent(app, MapsActivity.class).putExtra("googleSearchCsreen", true), 500);
        type(map, R.id.et_address, "Jl. Mawar No. 7");
        type(map, R.id.et_city, "Jakarta");
        type(map, R.id.et_pincode, "10220");
        map.findViewById(R.id.btn_save_address).performClick();
        AppRun.run(300);

        // One call in total, because the first attempt was never sent.
        assertEquals(1, server.calls("address").size());
        assertEquals(app.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        // The refused save leaves no address on the device and starts no next screen.
        assertTrue(helper.getAllAddress(app).isEmpty());
        assertNull(AppRun.nextStarted());
    }
}
