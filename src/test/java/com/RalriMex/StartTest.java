package com.RalriMex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.RalriMex.model.OrderItemEntity;
import com.RalriMex.model.UserKeyDetails;
import com.RalriMex.pedeometer.SharedPreferencesActivity;

import java.util.ArrayList;
import java.util.Collections;

import Utils.BookMEDSDBHandler;
import Utils.BookMEDSDBHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** Launch and route, and onboarding, from the launcher the manifest declares. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.boot();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newUserIsRoutedToOnboardingAndVersionIsPosted() throws Exception {
        Intent launcher = AppRun.launcherIntent();
        // The test starts from the manifest's launcher rather than naming the splash itself, so it
        // checks that the launcher really is the splash.
        assertEquals(WelcomeSplashActivity.class.getName(), launcher.getComponent().getClassName());
        Activity splash = AppRun.launch(launcher, 3000);

        // nextStarted hands out the started intents one at a time, in the order they were started,
        // consuming each one.
        Intent next = AppRun.nextStarted();
        assertNotNull("the splash went nowhere", next);
        assertEquals(Introduction_new.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // A new user is asked for location, which the splash's location lookup needs.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", AppRun.nextStarted().getAction());
        // After the onboarding screen and the permission request, the queue is empty, so the
        // splash opened exactly one screen.
        assertEquals("one screen opens", null, AppRun.nextStarted());
        // The version post is sent in the background, so the test polls for it for up to 5000 ms
        // instead of checking right away.
        AppRun.runUntil(() -> !server.calls("VersionControl").isEmpty(), 5000);
        BackendServer.Call version = server.calls("VersionControl").get(0);
        assertEquals("Android", version.str("DeviceType"));
        assertNotNull(version.str("VersionId"));
    }

    @Test
    public void signedInUserIsRoutedHome() throws Exception {
        Context app = AppRun.app();
        UserKeyDetails user = new UserKeyDetails();
        user.setUserid("1001");
        AppRun.signIn(user);
        SharedPreferencesActivity.getInstance(app).setUpdateDb(8);

        AppRun.launch(AppRun.launcherIntent(), 3000);

        Intent next = AppRun.nextStarted();
        assertNotNull("the splash went nowhere", next);
        // With a user id stored, the splash skips onboarding and goes straight to HomeScreen.
        assertEquals(HomeScreen.class.getName(), next.getComponent().getClassName());
    }

    /** Launch after an update: a database kept from version 12 gets the steps up to 15 when the app opens it. */
    @Test
    public void anUpdatedAppUpgradesTheDatabaseItKept() throws Exception {
        // Removes the suggested products table and the orders' Comments column, then marks the
        // file as version 12. Only the app's upgrade steps can restore them when the launch opens
        // the database.
        SQLiteDatabase kept = new BookMEDSDBHelper(AppRun.app()).getWritableDatabase();
        kept.execSQL("DROP TABLE " + BookMEDSDBHandler.TABLE_SUGGESTED_PRODUCTS);
        kept.execSQL("ALTER TABLE " + BookMEDSDBHandler.TABLE_ORDERS + " DROP COLUMN Comments");
        kept.setVersion(12);
        kept.close();
        // Runs the signed-in launch against the kept file, so the app itself opens the old
        // database.
        signedInUserIsRoutedHome();

        BookMEDSDBHelper db = new BookMEDSDBHelper(AppRun.app());
        OrderItemEntity product = new OrderItemEntity();
        product.Id = "32";
        product.Name = "Paracetamol 500 mg";
        // This write succeeds, and the read returns the product, only if the upgrade recreated the
        // suggested products table.
        db.AddUpdateSuggestedProducts(new ArrayList<>(Collections.singletonList(product)));
        assertEquals("Paracetamol 500 mg", db.getSuggestedProducts(false).get(0).Name);
    }

    @Test
    public void onboardingPagesLeadToSignIn() throws Exception {
        Activity intro = AppRun.launch(new Intent(AppRun.app(), Introduction_new.class), 500);
        View forward = intro.findViewById(R.id.forward_icon);
        // On the first page the forward icon is hidden.
        assertEquals(View.GONE, forward.getVisibility());

        View root = intro.findViewById(R.id.onboardingRootView);
        // Two left swipes, each given 1000 ms to settle, bring up the forward icon.
        for (int page = 0; page < 2; page++) {
            AppRun.swipeLeft(root);
            AppRun.run(1000);
        }
        assertEquals(View.VISIBLE, forward.getVisibility());

        // Forward opens sign-in and finishes the onboarding screen.
        forward.performClick();
        Intent next = AppRun.nextStarted();
        assertEquals(LogInActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }
}
