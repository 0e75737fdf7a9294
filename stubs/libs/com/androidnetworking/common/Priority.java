// Stand-in for Fast Android Networking's Priority (com.amitshekhar.android:android-networking, not served by
// any registry). Only the constant the app passes to setPriority.
package com.androidnetworking.common;

public enum Priority {
    HIGH
}
