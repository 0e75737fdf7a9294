// Stand-in for com.google.android.gms.internal.zzahg, an obfuscated internal class of an old Play services
// release (not served by any registry). The app calls only its static runOnUiThread(Runnable): the runnable
// runs at once when called on the main thread, otherwise it is posted to the main thread.
package com.google.android.gms.internal;

import android.os.Handler;
import android.os.Looper;

public final class zzahg {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private zzahg() {
    }

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
