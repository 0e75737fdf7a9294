// Stand-in for Play services Analytics' GoogleAnalytics: the only served build whose classes resolve
// (play-services-analytics 8.4.0) needs Play services basement classes that the basement this app runs with no
// longer has, so its getInstance fails at run time. The app calls only getInstance(Context) and dispatchLocalHits()
// when a screen pauses. Hits are queued through Trackers, and the app makes none, so there is never a queued hit
// to send.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    /** The one instance of the application. */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** Sends the hits queued on the device: none, since no Tracker queues any. */
    public void dispatchLocalHits() {
    }
}
