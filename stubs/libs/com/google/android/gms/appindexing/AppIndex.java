// Stand-in for App Indexing's AppIndex (com.google.android.gms:play-services-appindexing, not served by any registry). There is no Google index to report
// to: the API connects through LocalApiClient without the Google Play services app, and start/end write the
// action to the log (tag AppIndex) and answer success.
package com.google.android.gms.appindexing;

import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.LocalApiClient;

public final class AppIndex {

    public static final Api<Api.ApiOptions.NoOptions> API = LocalApiClient.api("AppIndex.API");

    public static final AppIndexApi AppIndexApi = new AppIndexApi() {
        @Override
        public PendingResult<Status> start(GoogleApiClient client, Action action) {
            Log.d("AppIndex", "start " + action);
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }

        @Override
        public PendingResult<Status> end(GoogleApiClient client, Action action) {
            Log.d("AppIndex", "end " + action);
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }
    };

    private AppIndex() {
    }
}
