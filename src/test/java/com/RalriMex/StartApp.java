package com.RalriMex;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * The README's start command (`mvn -B test -Dtest=StartApp`): starts the backend stand-in, launches the launcher
 * activity the manifest declares under Robolectric, lets each screen run, follows every activity it starts, and
 * prints each screen it reaches (activity and visible texts). Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        BackendServer server = AppRun.boot();
        try {
            Intent next = AppRun.launcherIntent();
            for (int screens = 0; next != null && screens < Integer.getInteger("screens", 10); screens++) {
                Activity a = AppRun.launch(next, Long.getLong("screenMillis", 5000));
                System.out.println("== " + a.getClass().getName() + (a.isFinishing() ? " (finished)" : ""));
                System.out.print(AppRun.screen(a));
                next = AppRun.nextStarted();
                // A permission request is the system's dialog, not a screen of the app.
                while (next != null && next.getComponent() == null) {
                    System.out.println("== asks: " + next.getAction());
                    next = AppRun.nextStarted();
                }
            }
            System.out.println("== backend calls: " + server.calls().size());
            for (BackendServer.Call c : server.calls()) {
                System.out.println("  " + c.method + " /" + c.base + "/" + c.path);
            }
        } finally {
            server.stop();
        }
    }
}
