// Stand-in for Google Fit's Fitness entry point (com.google.android.gms:play-services-fitness, not served by any registry). No fitness store is reachable
// from here, so nothing is ever recorded: the APIs connect through LocalApiClient without the Google Play
// services app, subscribe() keeps the subscribed data types for this process (a repeated subscription answers
// SUCCESS_ALREADY_SUBSCRIBED), readDailyTotal answers an empty data set, and readData answers one bucket per
// bucketing period of the requested range, each holding an empty data set per aggregated type.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DailyTotalResult;
import com.google.android.gms.fitness.result.DataReadResult;
import com.google.android.gms.internal.LocalApiClient;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class Fitness {

    public static final Api<Api.ApiOptions.NoOptions> SENSORS_API = LocalApiClient.api("Fitness.SENSORS_API");
    public static final Api<Api.ApiOptions.NoOptions> RECORDING_API = LocalApiClient.api("Fitness.RECORDING_API");
    public static final Api<Api.ApiOptions.NoOptions> HISTORY_API = LocalApiClient.api("Fitness.HISTORY_API");
    public static final Api<Api.ApiOptions.NoOptions> CONFIG_API = LocalApiClient.api("Fitness.CONFIG_API");

    public static final RecordingApi RecordingApi = new RecordingApi() {
        private final Set<String> subscribed = new HashSet<>();

        @Override
        public synchronized PendingResult<Status> subscribe(GoogleApiClient client, DataType dataType) {
            if (!subscribed.add(dataType.getName())) {
                return PendingResults.immediatePendingResult(new Status(FitnessStatusCodes.SUCCESS_ALREADY_SUBSCRIBED));
            }
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }
    };

    public static final HistoryApi HistoryApi = new HistoryApi() {
        @Override
        public PendingResult<DailyTotalResult> readDailyTotal(GoogleApiClient client, DataType dataType) {
            return PendingResults.immediatePendingResult(new DailyTotalResult(Status.RESULT_SUCCESS, new DataSet(dataType)));
        }

        @Override
        public PendingResult<DataReadResult> readData(GoogleApiClient client, DataReadRequest request) {
            List<Bucket> buckets = new ArrayList<>();
            long duration = request.getBucketDuration(TimeUnit.MILLISECONDS);
            long end = request.getEndTime(TimeUnit.MILLISECONDS);
            for (long start = request.getStartTime(TimeUnit.MILLISECONDS); duration > 0 && start < end; start += duration) {
                List<DataSet> dataSets = new ArrayList<>();
                for (DataType dataType : request.getAggregatedDataTypes()) {
                    dataSets.add(new DataSet(dataType));
                }
                buckets.add(new Bucket(dataSets));
            }
            return PendingResults.immediatePendingResult(new DataReadResult(Status.RESULT_SUCCESS, buckets));
        }
    };

    private Fitness() {
    }
}
