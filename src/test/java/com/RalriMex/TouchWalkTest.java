package com.RalriMex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import backend.BackendServer;

/**
 * The way in from the launcher on a phone of 360 by 740 dp, by touch alone: onboarding, sign-in, home's product strip
 * and its menu.
 * Each control is tapped where it shows, so one that is 0 px, off the screen or under another view fails.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class TouchWalkTest {

    @Test
    public void aNewUserReachesHomeAndItsMenuByTouch() throws Exception {
        // A device draws a frame each 16 ms; with no pace, an endless animation would hold the clock still.
        ShadowChoreographer.setPostFrameCallbackDelay(16);
        BackendServer server = AppRun.boot();
        try {
            android.app.Application app = AppRun.app();
            Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                    .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            AppRun.launch(AppRun.launcherIntent(), 3000);
            Activity intro = AppRun.launch(AppRun.nextStarted(), 500);
            // The user allows what the splash asked for.
            Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
            for (int page = 0; page < 2; page++) {
                AppRun.swipeLeft(intro.getWindow().getDecorView());
                AppRun.run(1000);
            }
            Activity login = next(tap(intro, R.id.forward_icon), LogInActivity.class);

            type(login, R.id.edit_email_or_phone, "demo@ralrimex.example");
            tap(login, R.id.signIn_btn_layout2);
            assertTrue(AppRun.runUntil(() -> login.findViewById(R.id.email_password_layout).isShown(), 10000));
            type(login, R.id.edit_email_password, "demo1234");
            tap(login, R.id.signIn_btn_layout);
            assertTrue(AppRun.runUntil(login::isFinishing, 10000));
            Activity home = next(login, HomeScreen.class);
            ViewGroup newProducts = home.findViewById(R.id.discover_more_linear);
            assertTrue(AppRun.runUntil(() -> newProducts.getChildCount() >= 4, 15000));
            tap(home, newProducts.getChildAt(3).findViewById(R.id.product_layout));
            assertEquals(ProductDetailsActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());

            tap(home, R.id.menu_layout);
            RecyclerView menu = home.findViewById(R.id.list);
            next(tap(home, menu.getChildAt(1)), MyOrders.class);
        } finally {
            server.stop();
        }
    }

    /** Launches the screen the last tap started, after checking it is the one expected. */
    private static Activity next(Activity from, Class<? extends Activity> expected) throws Exception {
        Intent started = AppRun.nextStarted();
        while (started != null && started.getComponent() == null) {
            started = AppRun.nextStarted();
        }
        assertNotNull("nothing opened from " + from.getClass().getSimpleName(), started);
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return AppRun.launch(started, 1000);
    }

    private static Activity tap(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull(a.getResources().getResourceEntryName(id) + " is missing", v);
        tap(a, v);
        return a;
    }

    /** A finger down and up at the middle of the view as it shows, after scrolling it into view as a user would. */
    private static Activity tap(Activity a, View v) {
        String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : v.toString();
        assertTrue(name + " is not shown", v.isShown());
        assertTrue(name + " is 0 px", v.getWidth() > 0 && v.getHeight() > 0);
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        AppRun.run(300);
        View root = a.getWindow().getDecorView();
        Rect shown = new Rect();
        assertTrue(name + " is off the screen", v.getGlobalVisibleRect(shown)
                && shown.width() * 2 >= v.getWidth() && shown.height() * 2 >= v.getHeight());
        int x = shown.centerX();
        int y = shown.centerY();
        assertSame(name + " is under another view", v, target(root, x, y));
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        AppRun.run(100);
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        AppRun.run(500);
        return a;
    }

    /** The view a touch at the point goes to: the topmost one there that takes touches. */
    private static View target(View v, int x, int y) {
        Rect r = new Rect();
        if (!v.isShown() || !v.getGlobalVisibleRect(r) || !r.contains(x, y)) {
            return null;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View found = target(g.getChildAt(i), x, y);
                if (found != null) {
                    return found;
                }
            }
        }
        return v.isClickable() || v.isLongClickable() ? v : null;
    }

    /** Taps the field where it shows, then types into it. */
    private static void type(Activity a, int id, String text) {
        tap(a, id);
        ((EditText) a.findViewById(id)).setText(text);
    }
}
