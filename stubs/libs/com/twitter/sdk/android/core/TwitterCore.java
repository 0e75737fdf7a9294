// Stand-in for Twitter Kit's TwitterCore (com.twitter.sdk.android:twitter-core, not served by any registry):
// the Fabric kit built from the app's TwitterAuthConfig.
package com.twitter.sdk.android.core;

import io.fabric.sdk.android.Kit;

public class TwitterCore extends Kit {

    private final TwitterAuthConfig authConfig;

    public TwitterCore(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
    }
}
