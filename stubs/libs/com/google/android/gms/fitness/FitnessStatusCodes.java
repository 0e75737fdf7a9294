// Stand-in for Google Fit's FitnessStatusCodes (com.google.android.gms:play-services-fitness, not served by any registry): the status codes the app compares.
package com.google.android.gms.fitness;

public final class FitnessStatusCodes {

    public static final int SUCCESS_ALREADY_SUBSCRIBED = -5001;
    public static final int NEEDS_OAUTH_PERMISSIONS = 5000;

    private FitnessStatusCodes() {
    }
}
