/*
 * Exercises the home screen end to end under Robolectric, against a BackendServer that setUp boots
 * fresh for every test and tearDown stops. Each test seeds the server's store (cartLine,
 * deliveredOrder, direct store edits) or local tables first, then calls openHome, which signs the
 * user in, starts the launcher, follows it to HomeScreen and waits until the sync has set its
 * marks. After that, tests click views and read the screen each click started from
 * AppRun.nextStarted, or read the requests the app made from server.calls. The controller field
 * holds the latest opened HomeScreen so that pause().resume() can replay a return to home.
 */
package com.RalriMex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.RalriMex.model.ChatMessageEntity;
import com.RalriMex.model.OrderItemEntity;
import com.RalriMex.pedeometer.SharedPreferencesActivity;
import com.RalriMex.pedeometer.Util;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import Utils.BookMEDSDBHelper;
import backend.BackendServer;

/** The home screen, reached from the launcher by a signed-in user, and the rules of its sync. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Booted anew in each setUp, so data a test adds to server.store before openHome is what that
     * test's sync receives.
     */
    private BackendServer server;
    /**
     * Replaced by every openHome call, so after a second open, pause().resume() acts on the newest
     * HomeScreen.
     */
    private ActivityController<HomeScreen> controller;
    private Context app;

    @Before
    public void setUp() throws Exception {
        // The server is up before any step of a test runs, including the seeding helpers that
        // write into server.store.
        server = AppRun.boot();
        app = AppRun.app();
        // The device's location is on, as the home screen asks for on every resume.
        Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The device's id, which the user row's device ids come from.
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "3f9a6c1d2b7e8054");
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, including failed ones, so each test's server is
        // stopped before the next one boots.
        server.stop();
    }

    @Test
    public void signedInUserSeesTheSyncedHome() throws Exception {
        // Two lines of type 1 and one of type 2: the local cart and the cart badge are expected to
        // count 2 after the sync, so the type-2 line for product 11 is kept out of both.
        cartLine("32", "1");
        cartLine("5", "1");
        cartLine("11", "2");
        // What the device already holds: today's steps, an unread push, an unread pharmacist reply, a wish-listed product.
        BookMEDSDBHelper db = new BookMEDSDBHelper(app);
        // The 4321 steps stored here are read back from the steps view below.
        db.insertDayFromBackup(Util.getToday(), 4321, true, 0);
        Bundle push = new Bundle();
        push.putString("ActivityId", "77");
        push.putString("MessageBody", "Your order is on its way");
        // One stored push message; the notification badge below is expected to read 1.
        new MedicineMainActivity().addNotificationMessage(push, app);
        ChatMessageEntity reply = new ChatMessageEntity();
        reply.ActivityId = "1";
        reply.MessageId = "9";
        reply.MessageBody = "Take it after meals";
        reply.IsNotificationMessageRead = true;
        // Written through the same helper the screen's data comes from, before home opens, so the
        // first sync already sees it.
        new MedicineMainActivity().addChatMessageToDB(app, reply);
        OrderItemEntity wished = new OrderItemEntity();
        wished.Id = "6";
        wished.Name = "Amoxicillin 500 mg Capsule (10s)";
        ArrayList<OrderItemEntity> wishList = new ArrayList<>();
        wishList.add(wished);
        // One wish-listed product; the wish-list badge below is expected to read 1.
        db.AddUpdateWishlistProducts(wishList, "31");

        // openHome waits for the sync marks, and the cart badge can still change after that, so
        // the test also polls for "2" for up to 5 s.
        HomeScreen home = openHome();
        assertTrue(AppRun.runUntil(() -> "2".equals(text(home, R.id.txtViewCount)), 5000));

        // The sync filled the local tables.
        assertEquals(6, db.getHomeTopHealthIssues(false, "HealthIssuesType").size());
        // The local tables hold more rows than home shows: 8 categories are stored here, while
        // only 4 category tiles are asserted below.
        assertEquals(8, db.getHomeTopCategories(false).size());
        assertEquals(10, db.getTopSellingProducts(false).size());
        assertEquals(10, db.getNewlyAddedProducts(false).size());
        assertEquals(1, new MedicineMainActivity().getAllAddress(app).size());
        // Three cart lines were seeded on the server but only two reach the local cart (see the
        // type-2 line above).
        assertEquals(2, new MedicineMainActivity().getAllCartMedicine(app).size());

        // The screen's text, gathered once, serves both the contains checks and each failure
        // message.
        String screen = AppRun.screen(home);
        for (String shown : new String[]{"Fever", "Cough & Cold", "Medicines", "Baby Care", "Sehat Farma", "CareWell",
                "Glucometer Kit", "Vitamin C 1000 mg Effervescent (10s)"}) {
            assertTrue(shown + " is not shown:\n" + screen, screen.contains(shown));
        }
        // Six health issues are stored, but the layout holds 4 tiles, so home shows only the first
        // four.
        assertEquals(4, childCount(home, R.id.home_health_issuesLayout));
        assertEquals(4, childCount(home, R.id.homeCategoryLayout));
        // Five brand tiles, the first of which is Sehat Farma in the tile test below.
        assertEquals(5, childCount(home, R.id.brand_to_shop_linear));
        assertEquals(View.VISIBLE, home.findViewById(R.id.best_offers_layout).getVisibility());
        // text returns "" for a hidden view, so this also proves the steps view is visible.
        assertEquals("4321", text(home, R.id.steps));
        // Still "2" once the wait above has finished, despite three server lines.
        assertEquals("2", text(home, R.id.txtViewCount));
        assertEquals("1", text(home, R.id.txtViewWishlistCount));
        assertEquals("1", text(home, R.id.txtNotificationCount));
        assertEquals("1", text(home, R.id.badge));

        // The banners advance by themselves.
        ViewPager banners = home.findViewById(R.id.viewPager_home_image);
        // Three banner pages, so auto-advance has somewhere to move from any start page.
        assertEquals(3, banners.getAdapter().getCount());
        int page = banners.getCurrentItem();
        // Polls for up to 12 s until the current page differs from the one read just before, so
        // the auto-advance interval must be shorter than that.
        assertTrue("the banners stood still", AppRun.runUntil(() -> banners.getCurrentItem() != page, 12000));

        // A new product's cart icon puts it in the cart.
        View card = card(home, R.id.discover_more_linear, "Glucometer Kit");
        card.findViewById(R.id.cart_layout).performClick();
        assertEquals("Item added to cart", ShadowToast.getTextOfLatestToast());
        // The badge moves from 2 to 3 with the one added product.
        assertEquals("3", text(home, R.id.txtViewCount));
    }

    @Test
    public void homeCardsOpenTheirScreens() throws Exception {
        // One open is enough for all the taps below, because each one only reads the next started
        // intent and does not leave home.
        HomeScreen home = openHome();
        // Each row holds the view id, the expected screen and, optionally, an extra key and its
        // expected value at indexes 2 and 3.
        Object[][] cards = {
                {R.id.wish_list_layout, WishListActivity.class},
                {R.id.step_cardView, StepDetailActivity.class},
                {R.id.top_selling_view_all, TopSellingProductsActivity.class, "From", "TopSelling"},
                {R.id.discover_more_view_all, DiscoverMoreProductsActivity.class},
                {R.id.view_all_best_offers, DiscountsAllActivity.class},
                {R.id.manfacture_view_all, ManufacturesListActivity.class},
                {R.id.topView, MyProfileNew.class, "isMenuClick", true},
                {R.id.chat_layout, ChatActivityNew.class},
                {R.id.card_buy_product, FlipTabLayoutActivity.class, "fromHomeScreen", true},
                {R.id.card_searchLayout, PrescriptionMedicine.class},
                {R.id.card_buy_prescription, UploadPrescriptionActivity.class},
                {R.id.card_promo_codes, AIHealthAdvisorActivity.class},
                {R.id.card_health_locators, SelectHealthLocatorsActivity.class},
                {R.id.txt_helath_issuesLayout, HealthIssuesActivity.class},
                {R.id.txt_categoryLayout, CategoriesActivity.class},
                {R.id.card_choose_pharmacy, ChoosePharmacy.class, "ShowPharmacyList", true},
                {R.id.notification_layout, NotificationActivity.class},
                {R.id.cart_layout, CartDetails.class, "IsFromHomeScreen", true},
                {R.id.healthRecordLayout, HealthRecordsList.class},
                {R.id.pilReminderlayout, PillReminderDetailsActivity.class},
        };
        for (Object[] c : cards) {
            // homeView skips the product-card sections, because cards reuse ids such as
            // cart_layout; the resource entry name labels the failure message when a tap starts
            // nothing.
            Intent next = click(homeView(home, (Integer) c[0]), home.getResources().getResourceEntryName((Integer) c[0]));
            assertEquals(((Class<?>) c[1]).getName(), next.getComponent().getClassName());
            // Only rows with four entries check an extra; the value is compared with equals, so a
            // boxed true must match a boolean extra.
            if (c.length > 2) {
                assertEquals(c[3], next.getExtras().get((String) c[2]));
            }
        }
        // The order id a health-issue, category or pharmacy visit starts with is a fresh one each time.
        String first = click(home.findViewById(R.id.txt_categoryLayout)).getStringExtra("OrderId");
        assertNotNull(first);
        // Two taps in a row on the same view must produce two different ids.
        assertFalse(first.equals(click(home.findViewById(R.id.txt_categoryLayout)).getStringExtra("OrderId")));
        // The first saved address becomes the current one when the pharmacy list opens.
        assertEquals("1", AppRun.prefs().getString("CurrentAddId", null));

        // The step views open the join screen until the user has joined, then my activities.
        assertEquals(com.RalriMex.pedeometer.StepJoinGroupActivity.class.getName(), click(home.findViewById(R.id.stepLayout_top)).getComponent().getClassName());
        SharedPreferencesActivity.getInstance(app).setIsJoined(true);
        assertEquals(com.RalriMex.pedeometer.StepMainActivity.class.getName(), click(home.findViewById(R.id.card_stepfullLayout)).getComponent().getClassName());
        // With this flag set, the health-locator card goes to HealthLocatorActivity instead of
        // SelectHealthLocatorsActivity, as it did in the table above.
        SharedPreferencesActivity.getInstance(app).setHealthLocatorsTrue(true);
        assertEquals(HealthLocatorActivity.class.getName(), click(home.findViewById(R.id.card_health_locators)).getComponent().getClassName());

        // The synced sections' tiles.
        Intent product = click(card(home, R.id.most_wanted_brands_linear, "Vitamin C 1000 mg Effervescent (10s)").findViewById(R.id.product_layout));
        assertEquals(ProductDetailsActivity.class.getName(), product.getComponent().getClassName());
        // The id comes from the synced product row behind the card named Vitamin C.
        assertEquals("11", product.getStringExtra("productId"));
        // Child 0 of the brand strip is expected to be Sehat Farma with manufacturer id 201.
        Intent brand = click(((ViewGroup) home.findViewById(R.id.brand_to_shop_linear)).getChildAt(0).findViewById(R.id.brand_logo));
        assertEquals(ManufacturerProductsActivity.class.getName(), brand.getComponent().getClassName());
        assertEquals("Sehat Farma", brand.getStringExtra("manufactureName"));
        assertEquals("201", brand.getStringExtra("manufactureId"));
        // The first offer tile carries three extras: discount id 1, type id 5 and its name.
        Intent offer = click(((ViewGroup) home.findViewById(R.id.best_offers_linear)).getChildAt(0).findViewById(R.id.banner_image));
        assertEquals(DiscountProductsActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals("1", offer.getStringExtra("discountId"));
        assertEquals("5", offer.getStringExtra("discountTypeId"));
        assertEquals("Vitamin Week", offer.getStringExtra("DiscountName"));
        // Child 1 of the health-issue strip is Diabetes (id 102), which shows the tiles keep the
        // synced order.
        Intent issue = click(((ViewGroup) home.findViewById(R.id.home_health_issuesLayout)).getChildAt(1).findViewById(R.id.linear_layout));
        assertEquals(HelathIssuesListActivity.class.getName(), issue.getComponent().getClassName());
        assertEquals("Diabetes", issue.getStringExtra("CategoryName"));
        assertEquals("102", issue.getStringExtra("CategoryId"));
        assertEquals("HealthIssuesType", issue.getStringExtra("Type"));
        // Child 0 of the category strip is Medicines with id 1.
        Intent category = click(((ViewGroup) home.findViewById(R.id.homeCategoryLayout)).getChildAt(0).findViewById(R.id.linear_layout));
        assertEquals(SubCategoriesActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("Medicines", category.getStringExtra("CategoryName"));
        assertEquals("1", category.getStringExtra("CategoryId"));
        ViewPager banners = home.findViewById(R.id.viewPager_home_image);
        // Jumps to page 0 without smooth scrolling, and the 100 ms run lets the pager lay out
        // before the page is looked up.
        banners.setCurrentItem(0, false);
        AppRun.run(100);
        // Banner 0 leads to the same Diabetes list (id 102) as health-issue tile 1.
        Intent banner = click(pageShowing(banners));
        assertEquals(HelathIssuesListActivity.class.getName(), banner.getComponent().getClassName());
        assertEquals("102", banner.getStringExtra("CategoryId"));
        assertEquals("Diabetes", banner.getStringExtra("CategoryName"));
    }

    @Test
    public void sideMenuOpensItsScreens() throws Exception {
        HomeScreen home = openHome();
        // The menu icon opens the side menu, and the 500 ms run gives it time to open and bind its
        // rows.
        home.findViewById(R.id.menu_layout).performClick();
        AppRun.run(500);
        RecyclerView menu = home.findViewById(R.id.list);
        // Nine rows in total: Home at 0, six screens at 1 to 6, rate at 7 and share at 8.
        assertEquals(9, menu.getAdapter().getItemCount());
        // Each row holds the adapter position, an optional label to check (null skips the check)
        // and the expected screen.
        Object[][] rows = {
                {1, "My Orders", MyOrders.class},
                {2, null, PillReminderDetailsActivity.class},
                {3, null, HealthRecordsList.class},
                {4, null, ArticlesNewActivity.class},
                {5, null, MySavedAddresses.class},
                {6, null, WishListActivity.class},
        };
        for (Object[] r : rows) {
            // row scrolls the position into view first, because a row that is not laid out has no
            // view holder.
            View row = row(menu, (Integer) r[0]);
            if (r[1] != null) {
                assertEquals(r[1], ((TextView) row.findViewById(R.id.tv_menuItem)).getText().toString());
            }
            Intent next = click(row);
            assertEquals(((Class<?>) r[2]).getName(), next.getComponent().getClassName());
            // Every screen reached from the menu gets isMenuClick=true.
            assertTrue(next.getBooleanExtra("isMenuClick", false));
            // Opens the menu again before the next row is tapped.
            home.findViewById(R.id.menu_layout).performClick();
            AppRun.run(400);
        }
        Intent rate = click(row(menu, 7));
        // The rate row opens the store page for this app's own package name.
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), rate.getData());
        home.findViewById(R.id.menu_layout).performClick();
        AppRun.run(400);
        Intent share = click(row(menu, 8));
        // The share row wraps a text/plain intent in a chooser, which is read back from
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("text/plain", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // Home only closes the menu.
        home.findViewById(R.id.menu_layout).performClick();
        AppRun.run(400);
        row(menu, 0).performClick();
        // The Home row starts no screen at all.
        assertNull(AppRun.nextStarted());
    }

    @Test
    public void languageSwitchRestartsHomeInTheSecondLanguage() throws Exception {
        HomeScreen home = openHome();
        // English is the checked language on a fresh install.
        assertTrue(((RadioButton) home.findViewById(R.id.english)).isChecked());
        home.findViewById(R.id.bahasa).performClick();
        // Switching language finishes this home instead of updating it in place; the test polls
        // for up to 5 s.
        assertTrue(AppRun.runUntil(home::isFinishing, 5000));
        // The bahasa button stores the language under this exact value.
        assertEquals("Hindi - India", AppRun.prefs().getString("language", null));
        // Reading with default true means this passes only if the flag was stored false, that is,
        // the update has finished.
        assertFalse(AppRun.prefs().getBoolean("isLanguageUpdating", true));

        // The restart is a new HomeScreen intent, launched below so the new language is applied
        // from creation.
        Intent again = AppRun.nextStarted();
        assertEquals(HomeScreen.class.getName(), again.getComponent().getClassName());
        Activity restarted = AppRun.launch(again, 500);
        assertTrue(((RadioButton) restarted.findViewById(R.id.bahasa)).isChecked());
        RecyclerView menu = restarted.findViewById(R.id.list);
        View firstRow = row(menu, 0);
        // The first menu row's label, now in the stored language.
        assertEquals("होम", ((TextView) firstRow.findViewById(R.id.tv_menuItem)).getText().toString());
        // Home's own labels follow.
        String shown = AppRun.screen(restarted);
        assertTrue(shown, shown.contains("श्रेणी") && shown.contains("उत्पाद खरीदें"));
        // Also checks that the English label is gone, not just that a translated one was added.
        assertFalse(shown, shown.contains("Category"));
    }

    @Test
    public void logOutClearsTheUserAndReturnsToSignIn() throws Exception {
        HomeScreen home = openHome();
        home.findViewById(R.id.logoutLayout).performClick();
        // The confirmation is found by its message text among the dialogs on screen.
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) dialogSaying(app.getString(R.string.logOutText));
        confirm.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the log-out work queued by the click run before the checks.
        AppRun.run(100);

        Intent next = AppRun.nextStarted();
        assertEquals(LogInActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());
        // The local user row stays, but with a null user id; signIn relies on the same null check.
        assertNull(new MedicineMainActivity().getTokenFromDb(app).getUserid());
        assertTrue(new MedicineMainActivity().getAllAddress(app).isEmpty());
        // Read with default false, so the check also passes if the flag was removed and not just
        // set false.
        assertFalse(AppRun.prefs().getBoolean("IsVerifiedPhoneNumber", false));
        // Log-out sets the language back to English.
        assertEquals("English", AppRun.prefs().getString("language", null));

        // Signing in again on this device brings the home data back.
        Shadows.shadowOf(AppRun.app()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // Permissions are granted first so sign-in runs without permission prompts.
        Activity login = AppRun.launch(next, 500);
        ((EditText) login.findViewById(R.id.edit_email_or_phone)).setText("demo@ralrimex.example");
        // The first button checks the email or phone and reveals the password field, which the
        // next line waits up to 10 s for.
        login.findViewById(R.id.signIn_btn_layout2).performClick();
        assertTrue(AppRun.runUntil(() -> login.findViewById(R.id.email_password_layout).getVisibility() == View.VISIBLE, 10000));
        ((EditText) login.findViewById(R.id.edit_email_password)).setText("demo1234");
        login.findViewById(R.id.signIn_btn_layout).performClick();
        // Sign-in finishes the login screen once the server accepts the password.
        assertTrue(AppRun.runUntil(login::isFinishing, 15000));
        Activity again = AppRun.launch(AppRun.nextStarted(), 500);
        // Home on the new session is shown working again once its sync fills 4 category tiles.
        assertTrue(AppRun.runUntil(() -> childCount(again, R.id.homeCategoryLayout) == 4, 15000));
    }

    @Test
    public void callCustomerCareAfterThePhonePermission() throws Exception {
        HomeScreen home = openHome();
        home.findViewById(R.id.call_layout).performClick();
        // The confirmation dialog comes first; the permission request follows its positive button.
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) dialogSaying(app.getString(R.string.callcustomercare));
        ask.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.run(100);

        // The system asks for the phone permission; the user allows it.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", AppRun.nextStarted().getAction());
        // The request uses code 5 with READ_PHONE_STATE first, so the result below is sent back
        // with the same code.
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(home).getLastRequestedPermission();
        assertEquals(5, asked.requestCode);
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked.requestedPermissions[0]);
        // CALL_PHONE is granted too, since the call that follows needs it.
        Shadows.shadowOf(AppRun.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        // The result is delivered by hand, with one GRANTED entry for the one permission checked
        // above.
        home.onRequestPermissionsResult(5, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        Intent call = AppRun.nextStarted();
        // ACTION_CALL places the call directly instead of only opening the dialer.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:+620800000000"), call.getData());
    }

    @Test
    public void ratingSheetPostsTheRatingOrTheComplaint() throws Exception {
        // Two delivered, unrated orders of customer 1001; they are asked about one per return to
        // home, in this order.
        deliveredOrder("5001", "Apotek Sehat");
        deliveredOrder("5002", "Apotek Sentosa");
        openHome();
        // The default true means this passes only if the first open stored Rated_5001 as false.
        assertFalse(AppRun.prefs().getBoolean("Rated_5001", true));

        // Back on home, the first delivered order not yet rated asks for a rating: five stars and a comment.
        controller.pause().resume();
        AppRun.run(500);
        // The sheet is read through a static field on HomeScreen, which holds the latest sheet
        // shown.
        BottomSheet3DialogFragment sheet = HomeScreen.bottomSheetDialogFragment;
        assertTrue(sheet.isAdded());
        assertEquals("5001", text(sheet.getView(), R.id.orderId));
        assertEquals("Apotek Sehat", text(sheet.getView(), R.id.order_pharmacyName));
        ((CheckBox) sheet.getView().findViewById(R.id.star5)).performClick();
        ((EditText) sheet.getView().findViewById(R.id.comment)).setText("Quick delivery");
        // Yes posts the feedback and then updates the order; the wait covers both the stored flag
        // and an orders call.
        sheet.getView().findViewById(R.id.yesLayout).performClick();
        assertTrue(AppRun.runUntil(() -> AppRun.prefs().getBoolean("Rated_5001", false)
                && !server.calls("orders").isEmpty(), 8000));
        BackendServer.Call rating = server.calls("feedback").get(0);
        assertEquals("5001", rating.str("ActivityId"));
        // num falls back to 0, so a missing Rating fails the check instead of throwing.
        assertEquals(5, rating.num("Rating", 0));
        assertEquals("Quick delivery", rating.str("Comment"));
        // After the rating, the server order is expected to reach the Complete status, with
        // IsFeedback set to true.
        assertTrue(AppRun.runUntil(() -> "Complete".equals(order("5001").get("OrderStatus").getAsString()), 5000));
        assertTrue(order("5001").get("IsFeedback").getAsBoolean());
        // The sheet is dismissed once the rating is done.
        assertFalse(sheet.isAdded());

        // The next time, the second order: it did not arrive, so the user says No.
        controller.pause().resume();
        AppRun.run(500);
        BottomSheet3DialogFragment second = HomeScreen.bottomSheetDialogFragment;
        assertEquals("5002", text(second.getView(), R.id.orderId));
        second.getView().findViewById(R.id.NoLayout).performClick();
        // No stores this flag right away, before any server reply.
        assertTrue(AppRun.prefs().getBoolean("NotDelivered_5002", false));
        assertTrue(AppRun.runUntil(() -> !second.isAdded(), 8000));
        // Not delivered becomes a chat message to support instead of a rating.
        BackendServer.Call complaint = server.calls("chat").get(0);
        assertEquals("SendChat", complaint.str("APIFor"));
        // The sender is the signed-in customer, the same id the seeded orders carry.
        assertEquals("1001", complaint.str("SenderId"));
        assertTrue(complaint.str("MessageBody").startsWith("Order no: 5002 by Apotek Sentosa has not been delivered"));
        assertFalse(MedicineMainActivity.IsBottomSheetOpen);
        // Still one feedback call: the No path posted none.
        assertEquals(1, server.calls("feedback").size());
    }

    @Test
    public void forcedUpdateDialogWhenTheVersionFlagIsSet() throws Exception {
        // A push from the server raised the flag.
        signIn();
        // The flag is set after signIn and before the launch, so the first resume already finds
        // it.
        AppRun.prefs().edit().putBoolean("VersionControl", true).commit();
        openHome();
        android.app.AlertDialog update = (android.app.AlertDialog) dialogSaying(app.getString(R.string.versionUpdateMessage));
        assertTrue(update.isShowing());
        // The negative button is disabled and the dialog can't be cancelled, so the user can only
        // leave through the update.
        assertFalse(update.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).isEnabled());
        assertFalse(Shadows.shadowOf(update).isCancelable());

        update.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.run(100);
        // The positive button clears the flag before opening the store, which is why the dialog
        // does not return below.
        assertFalse(AppRun.prefs().getBoolean("VersionControl", true));
        Intent store = AppRun.nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), store.getData());
        // Back on home, the dialog does not come again.
        int shown = ShadowDialog.getShownDialogs().size();
        // The count of shown dialogs is taken before this resume, so an equal count means no new
        // dialog appeared.
        controller.pause().resume();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void cameraPrescriptionGoesToThePharmacies() throws Exception {
        // The device has a camera app.
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A resolvable camera activity, so the capture intent has somewhere to go.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        Shadows.shadowOf(app.getPackageManager()).addResolveInfoForIntent(capture, camera);
        HomeScreen home = openHome();

        home.findViewById(R.id.image_camera).performClick();
        // Whatever the camera path asked for is granted, and then the result is delivered by hand.
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(home).getLastRequestedPermission();
        Shadows.shadowOf(AppRun.app()).grantPermissions(asked.requestedPermissions);
        // Three GRANTED entries, one for each permission this path asks for in this test.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        ShadowActivity.IntentForResult shot = Shadows.shadowOf(home).getNextStartedActivityForResult();
        // Permission requests are also started for result, so they are skipped until the capture
        // intent comes up.
        while (shot != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(shot.intent.getAction())) {
            shot = Shadows.shadowOf(home).getNextStartedActivityForResult();
        }
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        assertEquals(MedicineMainActivity.SELECT_FILE_CAMERA, shot.requestCode);
        // The photo's uri is stored before capture, which lets the result carry an empty intent
        // and still name the file.
        String photo = Uri.parse(AppRun.prefs().getString("currentImageUri", null)).getPath();
        Shadows.shadowOf(home).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());

        Intent next = AppRun.nextStarted();
        assertEquals(ChoosePharmacy.class.getName(), next.getComponent().getClassName());
        // The pharmacy list gets the path that was stored before capture.
        assertEquals(photo, next.getStringExtra("FilePath"));
        assertTrue(next.getBooleanExtra("isPrescriptive", false));
        assertTrue(next.getBooleanExtra("IsFromUploadPresActivtiy", false));
        assertTrue(next.getBooleanExtra("fromHomeScreen", false));
        // With a saved address, the first one (id 1) becomes current and the flow goes to
        // pharmacies, not the map.
        assertEquals("1", AppRun.prefs().getString("CurrentAddId", null));
    }

    @Test
    public void galleryPrescriptionWithoutAnAddressGoesToTheMap() throws Exception {
        // Removing customer 1001's addresses before the sync leaves the device with none.
        server.store.remove("addresses", a -> "1001".equals(a.get("CustomerId").getAsString()));
        // Granted ahead of time so the attachment tap goes straight to the picker, with no
        // permission request in between.
        Shadows.shadowOf(AppRun.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        HomeScreen home = openHome();

        home.findViewById(R.id.image_attachment).performClick();
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        assertEquals(MedicineMainActivity.SELECT_FILE_GALLERY, pick.requestCode);
        File picture = new File(app.getFilesDir(), "prescription.jpg");
        // The picked file must exist for its path to be passed on; createNewFile also fails if a
        // previous run left it behind.
        assertTrue(picture.createNewFile());
        // The picker's result carries only the file uri as data.
        Shadows.shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        Intent next = AppRun.nextStarted();
        // With no saved address, the flow asks for a location on the map before pharmacies.
        assertEquals(MapsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(picture.getPath(), next.getStringExtra("FilePath"));
        // The map learns it came from home through the previousScreen extra.
        assertEquals(app.getString(R.string.homescreen), next.getStringExtra(app.getString(R.string.previousScreen)));
        assertTrue(next.getBooleanExtra("isPrescriptive", false));
        assertTrue(next.getBooleanExtra("fromHomeScreen", false));
    }

    @Test
    public void offersAreTheBlankCouponDiscountsAndMarksBringOnlyChanges() throws Exception {
        // Taken before home opens, so a mark that is at least this value was set by this open's
        // sync.
        long before = System.currentTimeMillis() * 10000L + 621355968000000000L;
        HomeScreen home = openHome();
        // Running public discounts without a coupon code: the coupons and the ended offer are left out.
        assertEquals(3, childCount(home, R.id.best_offers_linear));
        SharedPreferencesActivity marks = SharedPreferencesActivity.getInstance(app);
        // Seven marks, kept in the same order as the request paths used in the second half.
        long[] stored = {marks.getArticleLastTimeTicks(), marks.getHealthIssuesMainLastUpdatedTimeTicks(),
                marks.getCategoriesMainLastUpdatedTimeTicks(), marks.getBannerTopLastTimeTicks(),
                marks.getAllHomeDiscountsLastTimeTicks(), marks.getAllOrdersLastTimeTicks(), marks.getAddressListLastTimeTicks()};
        for (long mark : stored) {
            assertTrue("a sync mark was not taken from its reply", mark >= before);
        }
        // The manufacturers mark is checked on its own, since its request is not among the seven
        // paths below.
        assertTrue(marks.getManufacturersLastTimeTicks() >= before);

        // Coming back to home: the tiles are rebuilt, not added again.
        controller.pause().resume();
        // After a resume the counts stay 4, 4 and 3, which shows the tiles were rebuilt, not added
        // a second time.
        AppRun.run(300);
        assertEquals(4, childCount(home, R.id.home_health_issuesLayout));
        assertEquals(4, childCount(home, R.id.homeCategoryLayout));
        assertEquals(3, childCount(home, R.id.best_offers_linear));

        // A new offer on the server; the next open asks only for what changed after each mark.
        JsonObject offer = JsonParser.parseString(server.store.find("discounts", "Id", "1").toString()).getAsJsonObject();
        offer.addProperty("Id", "8");
        offer.addProperty("Name", "Weekend Saver");
        // The new offer is stamped as changed now, which is after every mark taken in the first
        // open.
        offer.addProperty("UpdatedTicks", System.currentTimeMillis() * 10000L + 621355968000000000L);
        server.store.add("discounts", offer);
        // This second open also waits for the discount, order and address marks to move.
        home = openHome();
        String[] paths = {"GetArticles", "GetHealthIssues", "GetCategories", "GetBanners", "GetDiscounts", "GetAllOrder", "GetCustomerAddress"};
        for (int p = 0; p < paths.length; p++) {
            BackendServer.Call again = last(paths[p]);
            // Each request must send exactly the mark stored after the first open; for example,
            // GetDiscounts sends stored[4].
            assertEquals(paths[p], String.valueOf(stored[p]), again.str("LastUpdatedTimeTicks"));
        }
        // The new offer makes four tiles, while health issues and categories stay at 4.
        assertEquals(4, childCount(home, R.id.best_offers_linear));
        assertEquals(4, childCount(home, R.id.home_health_issuesLayout));
        assertEquals(4, childCount(home, R.id.homeCategoryLayout));
    }

    // ---------------------------------------------------------------------------------------------------------

    /** The user as sign-in leaves them: the local user row and the verified-phone flag. */
    private void signIn() {
        // Returns early if a user id is already stored, so tests that open home twice sign in only
        // once.
        if (new MedicineMainActivity().getTokenFromDb(app).getUserid() != null) {
            return;
        }
        // Creates the local user row before AppRun.signIn fills it with the demo user.
        new MedicineMainActivity().CreateFirstEntry(app);
        AppRun.signIn(AppRun.demoUser());
        SharedPreferencesActivity.getInstance(app).setUpdateDb(8);
    }

    /** Starts the app from its launcher as the signed-in user and waits for the home screen's sync. */
    private HomeScreen openHome() throws Exception {
        signIn();
        SharedPreferencesActivity marks = SharedPreferencesActivity.getInstance(app);
        // These three marks are read before the launch; the wait below ends once all three have
        // changed.
        long discounts = marks.getAllHomeDiscountsLastTimeTicks();
        long orders = marks.getAllOrdersLastTimeTicks();
        long addresses = marks.getAddressListLastTimeTicks();
        // The launcher screen gets 3 s to decide where the user goes; a signed-in user is sent to
        // home.
        AppRun.launch(AppRun.launcherIntent(), 3000);
        Intent next = AppRun.nextStarted();
        assertEquals(HomeScreen.class.getName(), next.getComponent().getClassName());
        // HomeScreen is built from the launcher's own intent, and setup runs it through create,
        // start and resume.
        controller = Robolectric.buildActivity(HomeScreen.class, next).setup();
        HomeScreen home = controller.get();
        // Shared so AppRun helpers can act on this screen.
        AppRun.current = home;
        // The last replies of the sync (each takes its reply's mark).
        assertTrue("the home sync did not finish", AppRun.runUntil(() -> marks.getAllHomeDiscountsLastTimeTicks() != discounts
                && marks.getAllOrdersLastTimeTicks() != orders && marks.getAddressListLastTimeTicks() != addresses, 15000));
        // One more second after the marks change, so the views built from the last replies are
        // laid out.
        AppRun.run(1000);
        return home;
    }

    /** Taps a view and returns the screen it started. */
    private static Intent click(View v) {
        // Uses an empty label for the failure message.
        return click(v, "");
    }

    private static Intent click(View v, String what) {
        // performClick returns false when no click listener is set, so a dead view fails here.
        assertTrue(v.performClick());
        Intent next = AppRun.nextStarted();
        // Fails with the label when the tap started nothing.
        assertNotNull(what + " started nothing", next);
        return next;
    }

    private static int childCount(Activity a, int id) {
        return ((ViewGroup) a.findViewById(id)).getChildCount();
    }

    private static String text(Activity a, int id) {
        TextView t = a.findViewById(id);
        // Hidden views read as "", so a hidden badge never passes as a count.
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
    }

    private static String text(View root, int id) {
        // Reads the text whether or not the view is visible, unlike the Activity overload.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The dialog on screen that says the given message. */
    private static android.app.Dialog dialogSaying(String message) {
        // Shown dialogs stay in this list after they close, so only the ones still showing are
        // matched.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            TextView text = d.findViewById(android.R.id.message);
            if (d.isShowing() && text != null && message.equals(text.getText().toString())) {
                return d;
            }
        }
        // Fails the test if no showing dialog has this message.
        throw new AssertionError("no dialog says " + message);
    }

    /** A view of the home screen itself, not of one of its product cards (which reuse some ids). */
    private static View homeView(Activity a, int id) {
        // Searches from the decor view with the card sections pruned, unlike
        // Activity.findViewById.
        return find(a.getWindow().getDecorView(), id);
    }

    private static View find(View v, int id) {
        // A section matching the id itself is still returned; only its children are skipped.
        if (v.getId() == id) {
            return v;
        }
        // The two product-card sections are not searched, because their cards reuse ids such as
        // cart_layout.
        if (v instanceof ViewGroup && v.getId() != R.id.most_wanted_brands_linear && v.getId() != R.id.discover_more_linear) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), id);
                if (f != null) {
                    return f;
                }
            }
        }
        // Null when the id is not found outside the card sections.
        return null;
    }

    /** The product card of a section that shows the given name. */
    private static View card(Activity a, int section, String name) {
        ViewGroup list = a.findViewById(section);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matches the card's product_name exactly.
            if (name.equals(text(list.getChildAt(i), R.id.product_name))) {
                return list.getChildAt(i);
            }
        }
        // Fails the test if no card in the section shows the name.
        throw new AssertionError("no card " + name);
    }

    /** The banner page the pager shows. */
    private static View pageShowing(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The page showing is the one whose left edge equals the pager's scroll; for example,
            // page 0 at left 0 with scroll 0.
            if (page.getLeft() - pager.getScrollX() == 0) {
                return page;
            }
        }
        // Fails the test if no child lines up with the scroll.
        throw new AssertionError("no page showing");
    }

    /** A side-menu row, scrolled into view as the user would. */
    private static View row(RecyclerView menu, int position) {
        // The 100 ms run lets the RecyclerView lay out the row, so a view holder exists at that
        // position.
        menu.scrollToPosition(position);
        AppRun.run(100);
        return menu.findViewHolderForAdapterPosition(position).itemView;
    }

    private BackendServer.Call last(String path) {
        java.util.List<BackendServer.Call> calls = server.calls(path);
        // The newest request on the path, which in the marks test is the one from the second open.
        return calls.get(calls.size() - 1);
    }

    private void cartLine(String productId, String type) {
        JsonObject line = new JsonObject();
        // nextId gives each line its own id in the carts table.
        line.addProperty("Id", String.valueOf(server.store.nextId("carts", "Id")));
        // The same customer id the seeded orders use and that the chat check expects as the
        // sender.
        line.addProperty("CustomerId", "1001");
        line.addProperty("ProductId", productId);
        // The type decides whether the line counts toward the local cart (see the first test).
        line.addProperty("ShoppingCartTypeId", type);
        line.addProperty("Quantity", "1");
        server.store.add("carts", line);
    }

    /** An order of the user the pharmacy marked delivered. */
    private void deliveredOrder(String orderId, String pharmacy) {
        // Each order carries one item, product 32 with quantity 2.
        JsonObject product = new JsonObject();
        product.addProperty("Name", "Paracetamol 500 mg Tablet (10s)");
        JsonObject item = new JsonObject();
        item.addProperty("Id", "32");
        item.addProperty("Name", "Paracetamol 500 mg Tablet (10s)");
        item.addProperty("Quantity", "2");
        item.add("Product", product);
        JsonArray items = new JsonArray();
        items.add(item);
        JsonObject order = new JsonObject();
        order.addProperty("OrderId", orderId);
        order.addProperty("CustomerId", "1001");
        // Delivered, with IsFeedback false below, is the state the rating sheet asks about.
        order.addProperty("OrderStatus", "Delivered");
        order.addProperty("OrderStatusId", 60);
        order.addProperty("VendorName", pharmacy);
        order.addProperty("StoreId", "301");
        order.addProperty("CreatedOnUtc", "2024-05-02T09:30:00");
        order.addProperty("CurrentTimeStamp", "2024-05-02T09:30:00");
        order.addProperty("OrderTotal", "17000");
        // Set to true on the server by the rating path, as the rating test checks.
        order.addProperty("IsFeedback", false);
        order.add("OrderItems", items);
        server.store.add("orders", order);
    }

    private JsonObject order(String orderId) {
        // Looks the order up by its OrderId in the server's own store, so it shows changes the
        // app's requests made.
        return server.store.find("orders", "OrderId", orderId);
    }
}
