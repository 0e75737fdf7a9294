/*
 * Drives the medicine app's cart-to-order flow under Robolectric against the backend server that
 * AppRun.boot starts, signed in as customer 1001. Each test seeds cart lines in two places, the
 * server's carts table and the local cart, then launches screens by intent and follows the intents
 * the app starts through follow. AppRun.run and AppRun.runUntil move the app forward until a
 * server call is recorded or a view reaches a state. Assertions then read screen text, the request
 * bodies in server.calls and the rows in server.store. setUp pins a midday time zone, boots the
 * server and signs in, in that order; tearDown stops the server and restores the zone.
 */
package com.RalriMex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.RalriMex.model.AddAdressEntity;
import com.RalriMex.model.OrderItemEntity;
import com.RalriMex.model.UserKeyDetails;
import com.RalriMex.pedeometer.SharedPreferencesActivity;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import Utils.BookMEDSDBHelper;
import backend.BackendServer;
import standins.PlayServicesStandIn.ShadowMap;

/**
 * Cart and checkout against the backend stand-in, signed in as the demo customer whose saved home address is
 * in Jakarta; the seed pharmacies (data/pharmacies.json) lie 0.4-3 km from it, one in Bandung.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class CartTest {
    /**
     * Product names as cart and search rows display them; each must equal the name passed to
     * addToCart for that product, because rows are matched on this text.
     */
    private static final String CETIRIZINE = "Cetirizine 10 mg Tablet (10s)";
    private static final String SYRUP = "Cough Relief Syrup 100 ml";
    /**
     * Pharmacy names compared with each row's pharmacyname text by names and indexOf, so they must
     * match the seeded pharmacy names exactly.
     */
    private static final String MENTENG = "Apotek Sehat Menteng";
    private static final String GAMBIR = "Kimia Farma Gambir";
    private static final String SENEN = "Apotek Keluarga Senen";
    private static final String TANAH_ABANG = "Apotek Tanah Abang";

    /**
     * A new server is booted in every setUp; its recorded calls and its store tables are what the
     * assertions inspect.
     */
    private BackendServer server;
    /**
     * The default zone from before setUp. TimeZone.setDefault changes the zone for the whole JVM,
     * so tearDown puts this value back.
     */
    private TimeZone zone;
    /**
     * Not launched as a screen here: it serves only as an entry point to the app's local storage
     * (cart lines, saved addresses) for the tests and the helpers.
     */
    private final MedicineMainActivity main = new MedicineMainActivity();

    @Before
    public void setUp() throws Exception {
        zone = TimeZone.getDefault();
        // Set before anything is launched so every screen reads a midday local time;
        // closedPharmacyWarnsBeforeTakingTheOrder expects only the pharmacy whose hours it changed
        // to show as closed at that hour.
        TimeZone.setDefault(middayZone());
        server = AppRun.boot();
        signIn();
    }

    @After
    public void tearDown() {
        // Paired with the AppRun.boot in setUp, so each test gets its own server.
        server.stop();
        TimeZone.setDefault(zone);
    }

    // ------------------------------------------------------------------ the whole way, from the app's start

    /** Home, cart (sync, quantity up), pharmacy list, confirmation, CreateOrder, thank-you screen. */
    @Test
    public void fromHomeToAPlacedOrder() throws Exception {
        // Two lines at quantity 1, 18000 and 27500, so the cart first totals 45.500.
        addToCart("16", CETIRIZINE, "18000", "1");
        addToCart("4", SYRUP, "27500", "1");

        AppRun.launch(AppRun.launcherIntent(), 3000);
        Activity home = follow(HomeScreen.class, 500);
        // Home syncs the cart by itself. Waiting for that GetCartItems call before opening the
        // cart keeps the cart screen's own call apart from home's.
        AppRun.runUntil(() -> !server.calls("GetCartItems").isEmpty(), 10000);
        AppRun.run(2000);
        Shadows.shadowOf(home).clickMenuItem(R.id.cart);
        Activity cart = follow(CartDetails.class, 500);
        // Two GetCartItems calls in all, home's and the cart screen's, and the list must show both
        // seeded lines before the total is read.
        AppRun.runUntil(() -> server.calls("GetCartItems").size() == 2 && cartList(cart).getCount() == 2, 10000);
        assertEquals("Rs.45,500", text(cart, R.id.grand_total_priceToShow));

        // Row 1 is the syrup line. Raising it to 2 makes 2 x 27500 = 55000, so the total becomes
        // 18000 + 55000 = 73.000.
        row(cartList(cart), 1).findViewById(R.id.imgbtn_plus).performClick();
        assertEquals("Rs.73,000", text(cart, R.id.grand_total_priceToShow));
        // Continue pushes the cart with AddToCart before the list opens, and MENTENG must rank
        // first for the 73.000 cart.
        Activity pharmacies = pharmacies(cart, MENTENG);
        // The second recorded AddToCart request must carry the raised quantity 2 for product 4.
        assertEquals("2", line(server.calls("AddToCart").get(1), "4").get("Quantity").getAsString());
        // The medicineQuantity extra lists lines as name:quantity:unit price. The check also
        // requires that the string does not end in ^.
        String ordered = pharmacies.getIntent().getStringExtra("medicineQuantity");
        assertTrue(ordered, ordered.contains(SYRUP + ":2:27500") && !ordered.endsWith("^"));
        Activity confirm = choose(pharmacies, MENTENG);
        assertTrue(AppRun.screen(confirm).contains(MENTENG));
        // The confirmation total is 2.000 above the 73.000 subtotal, yet the stored order further
        // down records its DeliveryFee as 0.
        assertEquals("Rs.75,000", text(confirm, R.id.tv_finalTotalToShow));

        confirm.findViewById(R.id.confirmButtonLayout).performClick();
        // The thank-you screen is looked for only after CreateOrder has been recorded and the app
        // has run a little longer.
        AppRun.runUntil(() -> !server.calls("CreateOrder").isEmpty(), 10000);
        AppRun.run(500);
        Activity thanks = follow(ThankyouScreen.class, 300);
        assertTrue(AppRun.screen(thanks).contains(thanks.getString(R.string.txt_confirmed)));
        // The newest stored order: subtotal 73000, total 75000, and two OrderItems, one for each
        // cart line.
        JsonObject order = lastOrder();
        assertEquals(MENTENG, order.get("VendorName").getAsString());
        assertEquals("73000", order.get("OrderSubtotal").getAsString());
        assertEquals("0", order.get("DeliveryFee").getAsString());
        assertEquals("75000", order.get("OrderTotal").getAsString());
        assertEquals(2, order.getAsJsonArray("OrderItems").size());
        assertEquals("Pending", order.get("OrderStatus").getAsString());
        // After the order, both carts are empty: the server's carts rows for customer 1001 and the
        // local lines read through main.
        assertTrue("the server cart is used up", server.store.where("carts", "CustomerId", "1001").isEmpty());
        assertEquals(0, main.getAllCartMedicine(AppRun.app()).size());
    }

    // ------------------------------------------------------------------ cart

    /**
     * "-" at one asks and removes the line; the cart's search adds a product through its card; back sends the
     * cart to the server and returns home.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void cartRemovesALineAndAddsOneFromItsSearch() throws Exception {
        // Three lines, 18000 + 32000 + 27500; cart rows follow the order in which the lines were
        // added.
        addToCart("16", CETIRIZINE, "18000", "1");
        addToCart("14", "Zinc 20 mg Tablet (30s)", "32000", "1");
        addToCart("4", SYRUP, "27500", "1");
        Activity cart = openCart();
        // On a phone's screen the list shows one row at a time: scrolled to, each row shows its own line.
        assertEquals(SYRUP, ((TextView) row(cartList(cart), 2).findViewById(R.id.medicine_name)).getText().toString());
        assertEquals("Zinc 20 mg Tablet (30s)", ((TextView) row(cartList(cart), 1).findViewById(R.id.medicine_name)).getText().toString());

        // Row 1 is the zinc line at quantity 1. Minus at quantity 1 opens a confirmation dialog,
        // and only its positive button removes the line.
        row(cartList(cart), 1).findViewById(R.id.imgbtn_minus).performClick();
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the list redraw before row asks it for a view again.
        AppRun.run(300);
        // After the first removal, row 0 is cetirizine. Removing it too leaves only the syrup, for
        // a total of 27.500.
        row(cartList(cart), 0).findViewById(R.id.imgbtn_minus).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.run(300);
        assertEquals(1, cartList(cart).getCount());
        assertEquals(SYRUP, main.getAllCartMedicine(AppRun.app()).get(0).Name);
        assertEquals("Rs.27,500", text(cart, R.id.grand_total_priceToShow));

        ((EditText) cart.findViewById(R.id.search_field_editT)).setText("diclo");
        // Typing into the cart's search field sends a products request whose ProductName carries
        // the typed text "diclo".
        ListView found = cart.findViewById(R.id.list_view);
        AppRun.runUntil(() -> found.getAdapter() != null && found.getAdapter().getCount() > 0, 10000);
        assertEquals("diclo", server.calls("products").get(0).str("ProductName"));
        // Tapping the first match loads its card into productDetailsLayout inside the cart screen.
        // The add button exists only once that card is inflated, which is why the test waits for
        // it.
        found.performItemClick(row(found, 0), 0, 0);
        AppRun.runUntil(() -> ((ViewGroup) cart.findViewById(R.id.productDetailsLayout)).findViewById(R.id.addtocart) != null, 10000);
        ((ViewGroup) cart.findViewById(R.id.productDetailsLayout)).findViewById(R.id.addtocart).performClick();
        AppRun.run(300);
        // The new product, id 31, goes in at quantity 1. The total rises from 27.500 to 60.500,
        // which puts its price at 33.000.
        assertEquals(2, cartList(cart).getCount());
        assertEquals("Rs.60,500", text(cart, R.id.grand_total_priceToShow));
        assertEquals("31", main.getAllCartMedicine(AppRun.app()).get(1).Id);

        // Back sends the cart: two AddToCart calls are awaited, and the second must hold product
        // 31 at quantity 1, leaving two server carts rows for customer 1001.
        cart.onBackPressed();
        AppRun.runUntil(() -> server.calls("AddToCart").size() == 2, 10000);
        AppRun.run(500);
        assertEquals("1", line(server.calls("AddToCart").get(1), "31").get("Quantity").getAsString());
        assertEquals(2, server.store.where("carts", "CustomerId", "1001").size());
        follow(HomeScreen.class, 0);
    }

    // ------------------------------------------------------------------ search and order

    /** The medicine search lists matches, a match opens its details and becomes a recent search; the cart icon. */
    @Test
    public void medicineSearchOpensProductDetailsAndTheCart() throws Exception {
        addToCart("4", SYRUP, "27500", "1");
        Activity search = AppRun.launch(new Intent(AppRun.app(), PrescriptionMedicine.class), 300);
        ((EditText) search.findViewById(R.id.search_field_editT)).setText("cetir");
        ListView found = search.findViewById(R.id.list_view);
        AppRun.runUntil(() -> found.getAdapter() != null && found.getAdapter().getCount() > 0, 10000);
        assertEquals("cetir", server.calls("SerachMedicine").get(0).str("Keywords"));
        String rows = AppRun.screen(search);
        assertTrue(rows, rows.contains(CETIRIZINE) && rows.contains("18000"));
        // Rows must show the product's name and price, not JSON text and not the bare id 16 on a
        // line of its own.
        assertFalse("a row shows its raw data\n" + rows, rows.contains("{\"") || rows.contains("\n  16\n"));

        // A tap starts ProductDetailsActivity with productId 16 and records the product as the
        // most recent search in the local database.
        found.performItemClick(row(found, 0), 0, 0);
        Intent details = AppRun.nextStarted();
        assertEquals(ProductDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("16", details.getStringExtra("productId"));
        assertEquals(CETIRIZINE, new BookMEDSDBHelper(AppRun.app()).getRecentSearchs(AppRun.app()).get(0).Name);

        // The cart icon on the search screen starts CartDetails.
        search.findViewById(R.id.cart_layout).performClick();
        assertEquals(CartDetails.class.getName(), AppRun.nextStarted().getComponent().getClassName());

        // Opened from the pharmacy list, back closes the recent searches, then returns there and
        // opens no other screen.
        Activity fromPharmacies = AppRun.launch(new Intent(AppRun.app(), PrescriptionMedicine.class).putExtra("ShowPharmacyList", true), 300);
        fromPharmacies.onBackPressed();
        fromPharmacies.onBackPressed();
        assertEquals(ChoosePharmacy.class.getName(), AppRun.nextStarted().getComponent().getClassName());
        // Besides ChoosePharmacy, nothing else was started.
        assertNull(AppRun.nextStarted());
    }

    // ------------------------------------------------------------------ prescription upload

    /** A gallery pick is uploaded (MediaUpload), the cart marked (AddToCart) and the pharmacy list opened. */
    @Test
    public void uploadedPrescriptionLeadsToThePharmacyList() throws Exception {
        // Granted first, because the test expects the gallery tap to start the picker at once.
        Shadows.shadowOf(AppRun.app()).grantPermissions(AppConstant.PERMISSIONS_GALLERY_CAMERA);
        Activity upload = AppRun.launch(new Intent(AppRun.app(), UploadPrescriptionActivity.class), 300);
        upload.findViewById(R.id.gallery_layout).performClick();
        // The picker is started for a result, so its reply must be delivered back to this screen
        // with receiveResult.
        ShadowActivity.IntentForResult picker = Shadows.shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(com.RalriMex.MultipleMediaPicker.Gallery.class.getName(), picker.intent.getComponent().getClassName());

        // A real 60 x 80 JPEG in the cache dir, so the path handed back under the result key
        // points to a readable image.
        File photo = new File(AppRun.app().getCacheDir(), "prescription.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getAbsolutePath());
        // Answers as the picker would: RESULT_OK with the chosen paths in the "result" string-list
        // extra.
        Shadows.shadowOf(upload).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("result", picked));
        // AddToCart comes after the upload, so waiting for it gives MediaUpload time to run too;
        // this wait allows 15000 instead of the usual 10000.
        AppRun.runUntil(() -> !server.calls("AddToCart").isEmpty(), 15000);
        AppRun.run(500);

        assertEquals(1, server.calls("MediaUpload").size());
        Intent next = AppRun.nextStarted();
        assertEquals(ChoosePharmacy.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isPrescriptive", false));
        // FilePath carries the location the server stored the upload under, which contains
        // /uploads/.
        assertTrue(next.getStringExtra("FilePath"), next.getStringExtra("FilePath").contains("/uploads/"));

        // The prescription line has no price of its own: the order is charged only the pharmacy's fees.
        Activity pharmacies = AppRun.launch(next, 300);
        // The pharmacy list is launched from the very intent the upload started.
        ListView list = pharmacies.findViewById(R.id.pharmacy_list);
        AppRun.runUntil(() -> list.getCount() > 0, 10000);
        AppRun.run(500);
        Activity confirm = choose(pharmacies, MENTENG);
        ((EditText) confirm.findViewById(R.id.tv_myOrder_doctName)).setText("Dr. Rahman");
        ((EditText) confirm.findViewById(R.id.tv_myOrder_patientName)).setText("Demo User");
        // The doctor and patient fields are filled before confirming the prescription order.
        confirm.findViewById(R.id.confirmButtonLayout).performClick();
        AppRun.runUntil(() -> !server.store.table("orders").isEmpty(), 10000);
        assertEquals("0", lastOrder().get("OrderSubtotal").getAsString());
    }

    // ------------------------------------------------------------------ pharmacy choice, ranking, radius

    /**
     * The pharmacy choice and the ranking and radius rules: the server lists the pharmacies that deliver to the address (not Bandung,
     * not Kemayoran whose 2 km radius falls short); the app ranks active ones by rating - distance/10 + discount -
     * delivery charge (an 18.000 cart pays Menteng's and Gambir's delivery, not Senen's), inactive last. Sort by
     * distance, filter by name, switch to the Bandung address.
     */
    @Test
    public void pharmacyListRanksSortsFiltersAndFollowsTheAddress() throws Exception {
        addToCart("16", CETIRIZINE, "18000", "1");
        Activity pharmacies = openPharmacies(SENEN);
        // The first GetNearestPharmacies request carries the coordinates of saved home address 1
        // from signIn.
        BackendServer.Call asked = server.calls("GetNearestPharmacies").get(0);
        assertEquals(-6.175392, asked.dbl("Latitude", 0), 1e-6);
        assertEquals(106.827153, asked.dbl("Longitude", 0), 1e-6);
        ListView list = pharmacies.findViewById(R.id.pharmacy_list);
        // Ranking puts SENEN first, and TANAH_ABANG, the inactive one, last.
        assertEquals(List.of(SENEN, MENTENG, GAMBIR, TANAH_ABANG), names(list));
        // The fourth row's isActive text reads False.
        assertEquals("False", ((TextView) row(list, 3).findViewById(R.id.isActive)).getText().toString());

        Shadows.shadowOf(pharmacies).clickMenuItem(R.id.action_distance);
        AppRun.run(500);
        // Distance order puts GAMBIR nearest, and the inactive TANAH_ABANG stays last here as
        // well.
        assertEquals(List.of(GAMBIR, MENTENG, SENEN, TANAH_ABANG), names(list));

        // The search icon shows the field. Lowercase "senen" still matches, so the name filter
        // ignores case.
        pharmacies.findViewById(R.id.SearchIcon).performClick();
        ((EditText) pharmacies.findViewById(R.id.search_field_editT)).setText("senen");
        AppRun.run(500);
        assertEquals(List.of(SENEN), names(list));

        // A second address, id 2, far from the seeded Jakarta pharmacies.
        AddAdressEntity bandung = address("2", "Jl. Braga No. 5", "Bandung", "40111", "-6.9170", "107.6090");
        // Saved only locally, after home address 1, so the address sheet lists it second.
        main.saveAdditionalAddress(AppRun.app(), bandung, false);
        pharmacies.findViewById(R.id.address_bottomLayout).performClick();
        ViewGroup saved = ShadowDialog.getLatestDialog().findViewById(R.id.saved_addressLayout);
        // Picking the second saved entry makes the list refetch for Bandung's coordinates and
        // makes id 2 the current address.
        saved.getChildAt(1).performClick();
        // Done when a second GetNearestPharmacies has gone out and the list has shrunk to the
        // single Bandung pharmacy.
        AppRun.runUntil(() -> server.calls("GetNearestPharmacies").size() >= 2 && list.getCount() == 1, 10000);
        AppRun.run(500);
        assertEquals(List.of("Apotek Bandung Raya"), names(list));
        assertEquals("2", AppRun.prefs().getString("CurrentAddId", null));
    }

    /** A coupon kept for one pharmacy counts for it: the list sorted by coupons puts it first, also after a pull to refresh. */
    @Test
    public void aPharmacysOwnCouponPutsItFirstWhenSortedByCoupons() throws Exception {
        // A deep copy of discount 4, so the new coupon keeps its other fields while the seeded row
        // stays unchanged.
        JsonObject coupon = server.store.find("discounts", "Id", "4").deepCopy();
        coupon.addProperty("Id", "8");
        coupon.addProperty("CouponCode", "GAMBIR5");
        // MinOrderTotal 0 lets the 18.000 cart qualify.
        coupon.addProperty("MinOrderTotal", "0");
        // A PharmacyList containing 302 ties the coupon to one pharmacy; the final assertion shows
        // that 302 is GAMBIR.
        JsonObject gambir = new JsonObject();
        gambir.addProperty("PharmacyId", "302");
        JsonArray pharmacyList = new JsonArray();
        pharmacyList.add(gambir);
        coupon.add("PharmacyList", pharmacyList);
        // Added to the store before the cart and the list are opened.
        server.store.add("discounts", coupon);
        addToCart("16", CETIRIZINE, "18000", "1");
        Activity pharmacies = openPharmacies(SENEN);
        ListView list = pharmacies.findViewById(R.id.pharmacy_list);

        SwipeRefreshLayout pull = pharmacies.findViewById(R.id.swipeContainer);
        // SwipeRefreshLayout keeps its OnRefreshListener in the private mListener field. Turning
        // on refreshing and calling onRefresh through that field starts the reload the way a pull
        // does.
        pull.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
        // Finished when a second GetNearestPharmacies has gone out and the spinner is off.
        // runUntil's boolean result is asserted, so a timeout fails at this point.
        assertTrue(AppRun.runUntil(() -> server.calls("GetNearestPharmacies").size() == 2 && !pull.isRefreshing(), 10000));
        AppRun.run(500);
        // Sorting by coupons after the refresh must put GAMBIR ahead of SENEN, which the normal
        // ranking places first.
        Shadows.shadowOf(pharmacies).clickMenuItem(R.id.action_coupon);
        AppRun.run(500);
        assertEquals(GAMBIR, names(list).get(0));
    }

    /** Open hours: a pharmacy outside its StoreTime shows as closed and asks before taking the order. */
    @Test
    public void closedPharmacyWarnsBeforeTakingTheOrder() throws Exception {
        // Pharmacy 303 is open only from 1:00 to 2:00 AM, outside the midday clock set in setUp.
        // It is SENEN, still ranked first, so row 0 shows the closed notice and row 1 does not.
        server.store.find("pharmacies", "Id", "303").addProperty("StoreTime", "1:00 AM^2:00 AM");
        addToCart("16", CETIRIZINE, "18000", "1");
        Activity pharmacies = openPharmacies(SENEN);
        ListView list = pharmacies.findViewById(R.id.pharmacy_list);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.pharmacystatusinfo).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.pharmacystatusinfo).getVisibility());

        // The tap opens a platform AlertDialog and starts no screen until the dialog's positive
        // button is pressed.
        row(list, 0).performClick();
        AlertDialog offline = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNull("a closed pharmacy is not ordered from at once", AppRun.nextStarted());
        offline.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.run(300);
        assertEquals(OrderConfirmation.class.getName(), AppRun.nextStarted().getComponent().getClassName());
    }

    // ------------------------------------------------------------------ pharmacy details

    /** Pharmacy details and the minimum order: "50000.00" is read as 50.000; below it the user is asked, at or above it not. */
    @Test
    public void pharmacyDetailsChecksTheMinimumOrder() throws Exception {
        Shadows.shadowOf(AppRun.app()).grantPermissions(AppConstant.PERMISSIONS_GPS);
        addToCart("16", CETIRIZINE, "18000", "1");
        Activity pharmacies = openPharmacies(SENEN);
        ListView list = pharmacies.findViewById(R.id.pharmacy_list);
        // View details on MENTENG's row starts the details intent; the test keeps it so it can
        // relaunch the same screen later.
        row(list, indexOf(list, MENTENG)).findViewById(R.id.viewDetails).performClick();
        Intent detailsIntent = AppRun.nextStarted();
        Activity details = AppRun.launch(detailsIntent, 300);
        assertEquals(MENTENG, text(details, R.id.pharmacyname));

        // With 18.000 in the cart, below MENTENG's minimum, placing the order asks first. The
        // trailing space in the check requires the stored 50000.00 to be printed as 50000.
        details.findViewById(R.id.placeOrderLayout).performClick();
        androidx.appcompat.app.AlertDialog minimum = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) minimum.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("Rs.50000 "));
        minimum.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.run(300);
        Intent confirm = AppRun.nextStarted();
        assertEquals(OrderConfirmation.class.getName(), confirm.getComponent().getClassName());
        // The confirmation intent carries an OrderId and the vendor JSON, which holds Option5Name
        // 2000.
        assertNotNull(confirm.getStringExtra("OrderId"));
        assertTrue(confirm.getStringExtra("vendorJson").contains("\"Option5Name\":\"2000\""));

        // Two syrups add 2 x 27500 = 55000, making 73.000, which meets the minimum, so the
        // relaunched details screen goes straight to the confirmation.
        addToCart("4", SYRUP, "27500", "2");
        details = AppRun.launch(detailsIntent, 300);
        details.findViewById(R.id.placeOrderLayout).performClick();
        assertEquals(OrderConfirmation.class.getName(), AppRun.nextStarted().getComponent().getClassName());
    }

    // ------------------------------------------------------------------ coupons

    /**
     * Coupons and the coupon rules: GetDiscounts lists the running codes; FLAT5000 needs 100.000, HEALTHY15 only covers
     * multivitamins, WELCOME10 takes 10% off; the confirmation shows it; the cross takes it off again.
     */
    @Test
    public void couponsApplyByTheirRulesAndComeOff() throws Exception {
        addToCart("16", CETIRIZINE, "18000", "1");
        addToCart("4", SYRUP, "27500", "2");
        // 18000 + 55000 = 73.000 in the cart; MENTENG ranks first and is chosen.
        Activity confirm = choose(openPharmacies(MENTENG), MENTENG);
        confirm.findViewById(R.id.applyCouponlayout).performClick();
        // The coupon list is started for a result, and the confirmation gets the chosen coupon
        // back through that result.
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(confirm).getNextStartedActivityForResult();
        Activity coupons = AppRun.launch(asked.intent, 300);
        ListView offers = coupons.findViewById(R.id.listView_offers);
        AppRun.runUntil(() -> offers.getAdapter() != null, 10000);
        // Three running codes come back from the server.
        assertEquals(3, offers.getAdapter().getCount());

        // The 73.000 cart is short of FLAT5000's 100.000 minimum, so the code is refused with a
        // toast.
        applyCoupon(coupons, "FLAT5000");
        assertEquals("Coupon FLAT5000 needs an order of 100000 or more", ShadowToast.getTextOfLatestToast());
        // Neither cart line is a multivitamin, so HEALTHY15 is refused.
        applyCoupon(coupons, "HEALTHY15");
        assertEquals("Coupon HEALTHY15 does not apply to the items in your cart", ShadowToast.getTextOfLatestToast());
        // WELCOME10 is accepted and the coupon screen finishes. Its result is passed to the
        // confirmation by hand, because the test launched the two screens separately.
        applyCoupon(coupons, "WELCOME10");
        assertTrue(coupons.isFinishing());
        Shadows.shadowOf(confirm).receiveResult(asked.intent, Shadows.shadowOf(coupons).getResultCode(),
                Shadows.shadowOf(coupons).getResultIntent());
        // 10% of the 73.000 subtotal is 7.300.
        assertEquals("-Rs. 7300", text(confirm, R.id.couponDiscountToShow));
        // Applying the code also stores an appliedcoupons row for customer 1001.
        assertEquals("WELCOME10", server.store.find("appliedcoupons", "CustomerId", "1001").get("CouponCode").getAsString());

        // The cross sends RemoveDiscountCoupon with the code, the appliedcoupons row goes away,
        // and the apply-coupon row shows again.
        confirm.findViewById(R.id.cancelCoupon).performClick();
        AppRun.runUntil(() -> !server.calls("RemoveDiscountCoupon").isEmpty(), 10000);
        AppRun.run(1500);
        assertEquals("WELCOME10", server.calls("RemoveDiscountCoupon").get(0).str("CouponCode"));
        assertNull(server.store.find("appliedcoupons", "CustomerId", "1001"));
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.applyCouponlayout).getVisibility());
    }

    /** PromoCodesListActivity: the running codes; a long press copies one. */
    @Test
    public void promoCodeIsCopied() throws Exception {
        Activity promos = AppRun.launch(new Intent(AppRun.app(), PromoCodesListActivity.class), 300);
        ListView list = promos.findViewById(R.id.promo_code_listView);
        AppRun.runUntil(() -> list.getAdapter() != null, 10000);
        assertEquals(3, list.getAdapter().getCount());
        TextView code = row(list, 0).findViewById(R.id.promo_code_btn);
        // A long press copies the code's text, which must become the first item of the clipboard's
        // primary clip.
        code.performLongClick();
        ClipboardManager clipboard = (ClipboardManager) AppRun.app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    // ------------------------------------------------------------------ totals, delivery charge, radius, failure

    /**
     * Totals and the delivery charge: a 73.000 cart at Gambir (minimum 100.000) pays its 15.000 delivery; with
     * WELCOME10 the server stores 73.000 + 15.000 - 7.300.
     */
    @Test
    public void orderTotalCarriesDeliveryBelowTheMinimumAndTheCoupon() throws Exception {
        addToCart("16", CETIRIZINE, "18000", "1");
        addToCart("4", SYRUP, "27500", "2");
        // MENTENG ranks first, but GAMBIR is chosen. The 73.000 cart is below GAMBIR's 100.000
        // minimum, so its 15.000 delivery is charged: 73.000 + 15.000 = 88.000.
        Activity confirm = choose(openPharmacies(MENTENG), GAMBIR);
        assertEquals("Rs.15,000", text(confirm, R.id.delivery_fee2));
        assertEquals("Rs.88,000", text(confirm, R.id.tv_finalTotalToShow));
        confirm.findViewById(R.id.applyCouponlayout).performClick();
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(confirm).getNextStartedActivityForResult();
        Activity coupons = AppRun.launch(asked.intent, 300);
        applyCoupon(coupons, "WELCOME10");
        // Result code 200 and the coupon screen's result intent are passed back to the
        // confirmation.
        Shadows.shadowOf(confirm).receiveResult(asked.intent, 200, Shadows.shadowOf(coupons).getResultIntent());

        confirm.findViewById(R.id.confirmButtonLayout).performClick();
        AppRun.runUntil(() -> !server.calls("CreateOrder").isEmpty(), 10000);
        AppRun.run(500);
        JsonObject order = lastOrder();
        assertEquals(GAMBIR, order.get("VendorName").getAsString());
        assertEquals("15000", order.get("DeliveryFee").getAsString());
        assertEquals("7300", order.get("OrderDiscount").getAsString());
        // 88.000 minus the 7.300 coupon gives 80.700.
        assertEquals("80700", order.get("OrderTotal").getAsString());
    }

    /** Radius: an address beyond the pharmacy's 3 km reach gets the long-distance dialog, and no order is sent. */
    @Test
    public void addressBeyondTheDeliveryRadiusIsRefused() throws Exception {
        addToCart("16", CETIRIZINE, "18000", "1");
        Activity pharmacies = openPharmacies(SENEN);
        // Address 3 is saved locally and made current only through the prefs, after the list was
        // already loaded for home address 1.
        main.saveAdditionalAddress(AppRun.app(), address("3", "Jl. Tebet Raya No. 9", "Jakarta", "12810", "-6.2200", "106.8300"), false);
        AppRun.prefs().edit().putString("CurrentAddId", "3").commit();
        Activity confirm = choose(pharmacies, GAMBIR);
        confirm.findViewById(R.id.confirmButtonLayout).performClick();
        // A fixed run instead of runUntil, because the expected outcome is the absence of a call:
        // no CreateOrder, and the dialog holding tv_oops appears instead.
        AppRun.run(1500);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_oops));
        assertTrue(server.calls("CreateOrder").isEmpty());
    }

    /** A "Fail" reply to CreateOrder (the pharmacy stopped taking orders) is not shown as a placed order. */
    @Test
    public void failedOrderIsNotShownAsPlaced() throws Exception {
        addToCart("16", CETIRIZINE, "18000", "1");
        Activity confirm = choose(openPharmacies(SENEN), SENEN);
        // Made inactive only after the confirmation has opened, so the app still offers SENEN and
        // it is CreateOrder that refuses the order.
        server.store.find("pharmacies", "Id", "303").addProperty("IsActive", false);
        confirm.findViewById(R.id.confirmButtonLayout).performClick();
        AppRun.runUntil(() -> !server.calls("CreateOrder").isEmpty(), 10000);
        AppRun.run(2000);
        assertEquals("Something went wrong !  Can't place order..", ShadowToast.getTextOfLatestToast());
        assertNull(AppRun.nextStarted());
        assertTrue(server.store.table("orders").isEmpty());
        // The local cart keeps its single line because the order failed.
        assertEquals(1, main.getAllCartMedicine(AppRun.app()).size());
    }

    /** The pharmacy list opened from home: the sheet's "place order" posts `orders` (PlaceOrder) at once. */
    @Test
    public void orderPlacedStraightFromThePharmacyList() throws Exception {
        addToCart("16", CETIRIZINE, "18000", "1");
        // ShowPharmacyList with an OrderId opens the list directly, without the cart's Continue
        // step.
        Intent fromHome = new Intent(AppRun.app(), ChoosePharmacy.class).putExtra("ShowPharmacyList", true)
                .putExtra("OrderId", "d6f0a7d2-0000-4000-8000-000000000001");
        Activity pharmacies = AppRun.launch(fromHome, 300);
        ListView list = pharmacies.findViewById(R.id.pharmacy_list);
        // All four pharmacies that deliver to the home address must be listed before a row is
        // tapped.
        AppRun.runUntil(() -> list.getCount() == 4, 10000);
        AppRun.run(500);
        // In this mode, tapping a row opens a sheet dialog instead of the confirmation screen.
        row(list, indexOf(list, MENTENG)).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(MENTENG, ((TextView) sheet.findViewById(R.id.pharmacy_name_tv)).getText().toString());
        sheet.findViewById(R.id.view_placeOrder).performClick();
        AppRun.runUntil(() -> !server.calls("orders").isEmpty(), 10000);
        AppRun.run(1000);

        BackendServer.Call placed = server.calls("orders").get(0);
        assertEquals("PlaceOrder", placed.str("APIFor"));
        // StoreId 301 is MENTENG's id, the row that was tapped.
        assertEquals("301", placed.str("StoreId"));
        JsonObject order = lastOrder();
        assertEquals("30000", order.get("OrderTotal").getAsString());
        assertEquals(ThankyouScreen.class.getName(), AppRun.nextStarted().getComponent().getClassName());
    }

    // ------------------------------------------------------------------ map

    /** Without a saved address the cart opens the map; the picked address is saved and the list follows it. */
    @Test
    public void mapSavesTheAddressAndTheFlowGoesOn() throws Exception {
        // Deleting address 1 and clearing CurrentAddId leaves no saved address, so the cart shows
        // tv_add_new_address.
        main.deleteAddressFromLocalStorage(AppRun.app(), "1");
        AppRun.prefs().edit().remove("CurrentAddId").commit();
        Shadows.shadowOf(AppRun.app()).grantPermissions(AppConstant.PERMISSIONS_GPS);
        // The device location at which the map must place its first marker.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-6.1800);
        here.setLongitude(106.8290);
        LocationManager locations = (LocationManager) AppRun.app().getSystemService(Context.LOCATION_SERVICE);
        // The provider must be enabled before a location is simulated for it.
        Shadows.shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Shadows.shadowOf(locations).simulateLocation(here);
        addToCart("16", CETIRIZINE, "18000", "1");
        Activity cart = openCart();
        assertEquals(View.VISIBLE, cart.findViewById(R.id.tv_add_new_address).getVisibility());
        // The tap leads to MapsActivity, which is followed only after two AddToCart calls have
        // been recorded.
        cart.findViewById(R.id.tv_add_new_address).performClick();
        AppRun.runUntil(() -> server.calls("AddToCart").size() == 2, 10000);
        AppRun.run(500);
        Activity map = follow(MapsActivity.class, 300);
        // The map shows the device's location; a tap picks another point.
        ShadowMap shown = Shadow.extract(((MapsActivity) map).mMap);
        assertEquals(-6.18, shown.markers.get(0).getPosition().latitude, 1e-6);
        // A tap replaces the marker instead of adding one: there is still one marker, and the
        // camera target moves to the tapped point.
        shown.mapClick.onMapClick(new LatLng(-6.1815, 106.8300));
        assertEquals(1, shown.markers.size());
        assertEquals(-6.1815, shown.target.latitude, 1e-6);

        ((EditText) map.findViewById(R.id.et_address)).setText("Jl. Kebon Sirih No. 17");
        ((EditText) map.findViewById(R.id.et_city)).setText("Jakarta");
        ((EditText) map.findViewById(R.id.et_pincode)).setText("10340");
        // Saving sends an address request with APIFor AddAddress.
        map.findViewById(R.id.btn_save_address).performClick();
        AppRun.run(500);

        BackendServer.Call added = server.calls("address").get(0);
        assertEquals("AddAddress", added.str("APIFor"));
        // CurrentAddId now holds the id the server gave the new address. The server's row keeps
        // the tapped latitude, not the device's.
        String id = AppRun.prefs().getString("CurrentAddId", null);
        JsonObject stored = server.store.find("addresses", "AddressId", id);
        assertEquals("Jl. Kebon Sirih No. 17", stored.get("Address1").getAsString());
        assertEquals(-6.1815, Double.parseDouble(stored.get("Latitude").getAsString()), 1e-6);
        Activity pharmacies = follow(ChoosePharmacy.class, 300);
        AppRun.runUntil(() -> ((ListView) pharmacies.findViewById(R.id.pharmacy_list)).getCount() > 0, 10000);
        // The pharmacy list that follows asks with the saved address's latitude.
        assertEquals(-6.1815, server.calls("GetNearestPharmacies").get(0).dbl("Latitude", 0), 1e-6);
    }

    // ------------------------------------------------------------------ helpers

    /** A time zone where it is about midday now, inside the seed pharmacies' opening hours. */
    private static TimeZone middayZone() {
        // The hours to add to UTC to reach hour 12: at 03:xx UTC the offset is 9, at 23:xx UTC it
        // is -11.
        int offset = 12 - java.time.LocalTime.now(java.time.ZoneOffset.UTC).getHour();
        // Keeps the offset within -12 to +14, the span the Etc/GMT zones cover.
        offset = offset < -12 ? offset + 24 : offset > 14 ? offset - 24 : offset;
        // Etc/GMT names invert the sign, so offset 9 becomes Etc/GMT-9, which is UTC+9 and makes
        // the local time 12:xx; offset -11 becomes Etc/GMT+11. Offset zero uses UTC.
        return TimeZone.getTimeZone(offset == 0 ? "UTC" : String.format("Etc/GMT%+d", -offset));
    }

    /** The cart as HomeScreen opens it, synced with the server. */
    private Activity openCart() throws Exception {
        // IsFromHomeScreen makes the cart behave as if opened from HomeScreen.
        Activity cart = AppRun.launch(new Intent(AppRun.app(), CartDetails.class).putExtra("IsFromHomeScreen", true), 300);
        // The expected row count comes from the local cart, so the wait ends only once the synced
        // list shows every local line.
        int lines = main.getAllCartMedicine(AppRun.app()).size();
        AppRun.runUntil(() -> !server.calls("GetCartItems").isEmpty() && cartList(cart).getCount() == lines, 10000);
        return cart;
    }

    /** From the cart, Continue to the pharmacy list, once it is shown with the expected first pharmacy. */
    private Activity openPharmacies(String first) throws Exception {
        return pharmacies(openCart(), first);
    }

    private Activity pharmacies(Activity cart, String first) throws Exception {
        // The AddToCart count before Continue. Waiting for a higher count ensures Continue's own
        // push happened, whatever earlier steps of the test have already sent.
        int pushes = server.calls("AddToCart").size();
        cart.findViewById(R.id.tv_continue).performClick();
        AppRun.runUntil(() -> server.calls("AddToCart").size() > pushes, 10000);
        AppRun.run(500);
        Activity pharmacies = follow(ChoosePharmacy.class, 300);
        ListView list = pharmacies.findViewById(R.id.pharmacy_list);
        AppRun.runUntil(() -> list.getCount() > 0, 10000);
        AppRun.run(500);
        // Fails early if the ranking put a different pharmacy first, so the tests' later taps by
        // position see the expected order.
        assertEquals(first, names(list).get(0));
        return pharmacies;
    }

    /** Taps the pharmacy's row and opens the confirmation it leads to. */
    private Activity choose(Activity pharmacies, String name) throws Exception {
        ListView list = pharmacies.findViewById(R.id.pharmacy_list);
        // The row is found by its name text, so this works in whatever sort order the list
        // currently has.
        row(list, indexOf(list, name)).performClick();
        AppRun.run(300);
        return follow(OrderConfirmation.class, 500);
    }

    private static void applyCoupon(Activity coupons, String code) {
        // The toast count before the attempt. The wait ends at the next toast, or at runUntil's
        // limit if none appears.
        int before = ShadowToast.shownToastCount();
        ((EditText) coupons.findViewById(R.id.et_couponCode)).setText(code);
        coupons.findViewById(R.id.applylayout).performClick();
        AppRun.runUntil(() -> ShadowToast.shownToastCount() > before, 10000);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // Each row is scrolled into view in turn, because a ListView keeps views only for the rows
        // that are visible.
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((TextView) row(list, i).findViewById(R.id.pharmacyname)).getText().toString());
        }
        return names;
    }

    private static int indexOf(ListView list, String name) {
        // Returns -1 when no row has the name, as List.indexOf does.
        return names(list).indexOf(name);
    }

    /** The row of a list at the position, scrolled into view. */
    private static View row(ListView list, int position) {
        // setSelection scrolls the row into view, and the short run lets the list lay out before
        // its children are read.
        list.setSelection(position);
        AppRun.run(100);
        // Turns the adapter position into a child index: position 2 with first visible position 2
        // gives child 0.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static ListView cartList(Activity cart) {
        return cart.findViewById(R.id.activity_swip_to_dissmiss_shop_dynamic_listview);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The line for the product in an AddToCart request. */
    private static JsonObject line(BackendServer.Call call, String productId) {
        // Looks through the request body's OrderItems array for the entry whose ProductId matches.
        for (JsonElement e : call.body().getAsJsonArray("OrderItems")) {
            if (productId.equals(e.getAsJsonObject().get("ProductId").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        // The failure message includes the whole call, so it shows what was actually sent.
        throw new AssertionError("no line for product " + productId + " in " + call);
    }

    private JsonObject lastOrder() {
        // Takes the table's last element as the newest order.
        JsonArray orders = server.store.table("orders");
        assertFalse("no order was stored", orders.isEmpty());
        return orders.get(orders.size() - 1).getAsJsonObject();
    }

    /** The next screen the app started of the class (screens started before it are passed over), launched and run. */
    private static Activity follow(Class<? extends Activity> expected, long millis) throws Exception {
        // Short names of the screens that were passed over, for the failure message.
        List<String> started = new ArrayList<>();
        Intent next = AppRun.nextStarted();
        // Reads started intents oldest first. Screens started before the expected one are used up
        // here, so a later follow or nextStarted will not see them.
        while (next != null && !expected.getName().equals(next.getComponent().getClassName())) {
            started.add(next.getComponent().getShortClassName());
            next = AppRun.nextStarted();
        }
        assertNotNull(expected.getSimpleName() + " was not started; started: " + started, next);
        // The matching intent is launched and run for the given time.
        return AppRun.launch(next, millis);
    }

    /**
     * Coordinates are stored as strings, as the entity's fields take them; every address built
     * here has the Home category.
     */
    private static AddAdressEntity address(String id, String line, String city, String pin, String lat, String lng) {
        AddAdressEntity a = new AddAdressEntity();
        a.AddressId = id;
        a.Address1 = line;
        a.City = city;
        a.ZipPostalCode = pin;
        a.AddressCategory = "Home";
        a.Latitude = lat;
        a.Longitude = lng;
        return a;
    }

    /** The demo customer as the sign-in sync leaves it: user row, the saved home address chosen. */
    private void signIn() {
        Context app = AppRun.app();
        // The demo user's profile address is set to the same street as saved address 1.
        UserKeyDetails user = AppRun.demoUser();
        user.setprofileadress("Jl. Melati No. 12");
        AppRun.signIn(user);
        SharedPreferencesActivity.getInstance(app).setUpdateDb(8);
        // Address id 1 is saved locally, and the prefs make it current along with its coordinates,
        // which GetNearestPharmacies then sends.
        main.saveAdditionalAddress(app, address("1", "Jl. Melati No. 12", "Jakarta", "10110", "-6.175392", "106.827153"), false);
        AppRun.prefs().edit().putString("CurrentAddId", "1")
                .putString("Latitude", "-6.175392").putString("Longitude", "106.827153").commit();
    }

    /** A cart line as the product details screen leaves it: stored locally and sent to the server's cart. */
    private void addToCart(String id, String name, String price, String quantity) {
        JsonObject line = new JsonObject();
        // The next free carts Id, so each seeded line gets its own server row.
        line.addProperty("Id", String.valueOf(server.store.nextId("carts", "Id")));
        // 1001 is the customer whose carts rows the tests count and expect to be emptied.
        line.addProperty("CustomerId", "1001");
        line.addProperty("ProductId", id);
        line.addProperty("Quantity", quantity);
        line.addProperty("ShoppingCartTypeId", "1");
        server.store.add("carts", line);
        OrderItemEntity item = new OrderItemEntity();
        item.Id = id;
        item.Name = name;
        item.PriceValue = price;
        item.Quantity = quantity;
        // The line price is the unit price times the quantity, written as a double: 27500 x 2
        // gives "55000.0".
        item.Price = String.valueOf(Double.parseDouble(price) * Integer.parseInt(quantity));
        item.ParentCategory = "0";
        item.ColorCode = "#00a651";
        item.Discount = "0";
        item.IsBackendPersistance = true;
        // Stores the line in the local cart that the cart screen lists and that
        // main.getAllCartMedicine reads.
        main.savetoCart(AppRun.app(), item);
    }
}
