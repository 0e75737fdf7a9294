// Stand-in for Google Fit's Fitness entry point (com.google.android.gms:play-services-fitness, not served by any registry). No fitness store is reachable
// from here, so this one keeps its own: the APIs connect through LocalApiClient without the Google Play services app;
// subscribe() keeps the subscribed data types in the app's "fitness" preferences (a repeated subscription answers
// SUCCESS_ALREADY_SUBSCRIBED), and once step counts are subscribed it listens to the device's step counter and records
// each rise of the counter under the minute it happened in. readDailyTotal and readData answer the recorded steps of
// today or of each bucketing period of the requested range; distance and calories are not recorded (empty data sets).
package com.google.android.gms.fitness;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DailyTotalResult;
import com.google.android.gms.fitness.result.DataReadResult;
import com.google.android.gms.internal.LocalApiClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class Fitness {

    public static final Api<Api.ApiOptions.NoOptions> SENSORS_API = LocalApiClient.api("Fitness.SENSORS_API");
    public static final Api<Api.ApiOptions.NoOptions> RECORDING_API = LocalApiClient.api("Fitness.RECORDING_API");
    public static final Api<Api.ApiOptions.NoOptions> HISTORY_API = LocalApiClient.api("Fitness.HISTORY_API");
    public static final Api<Api.ApiOptions.NoOptions> CONFIG_API = LocalApiClient.api("Fitness.CONFIG_API");

    private static final String STEPS = "steps@";

    public static final RecordingApi RecordingApi = new RecordingApi() {
        @Override
        public synchronized PendingResult<Status> subscribe(GoogleApiClient client, DataType dataType) {
            Context app = client.getContext().getApplicationContext();
            boolean already = store(app).getBoolean("subscribed:" + dataType.getName(), false);
            store(app).edit().putBoolean("subscribed:" + dataType.getName(), true).commit();
            if (dataType == DataType.TYPE_STEP_COUNT_DELTA) {
                StepRecorder.listen(app);
            }
            return PendingResults.immediatePendingResult(already
                    ? new Status(FitnessStatusCodes.SUCCESS_ALREADY_SUBSCRIBED) : Status.RESULT_SUCCESS);
        }
    };

    public static final HistoryApi HistoryApi = new HistoryApi() {
        @Override
        public PendingResult<DailyTotalResult> readDailyTotal(GoogleApiClient client, DataType dataType) {
            Calendar midnight = Calendar.getInstance();
            midnight.set(Calendar.HOUR_OF_DAY, 0);
            midnight.set(Calendar.MINUTE, 0);
            midnight.set(Calendar.SECOND, 0);
            midnight.set(Calendar.MILLISECOND, 0);
            long start = midnight.getTimeInMillis();
            DataSet total = recorded(client, dataType, start, start + TimeUnit.DAYS.toMillis(1));
            return PendingResults.immediatePendingResult(new DailyTotalResult(Status.RESULT_SUCCESS, total));
        }

        @Override
        public PendingResult<DataReadResult> readData(GoogleApiClient client, DataReadRequest request) {
            List<Bucket> buckets = new ArrayList<>();
            long duration = request.getBucketDuration(TimeUnit.MILLISECONDS);
            long end = request.getEndTime(TimeUnit.MILLISECONDS);
            for (long start = request.getStartTime(TimeUnit.MILLISECONDS); duration > 0 && start < end; start += duration) {
                List<DataSet> dataSets = new ArrayList<>();
                for (DataType dataType : request.getAggregatedDataTypes()) {
                    dataSets.add(recorded(client, dataType, start, Math.min(start + duration, end + 1)));
                }
                buckets.add(new Bucket(dataSets));
            }
            return PendingResults.immediatePendingResult(new DataReadResult(Status.RESULT_SUCCESS, buckets));
        }
    };

    private static SharedPreferences store(Context context) {
        return context.getApplicationContext().getSharedPreferences("fitness", Context.MODE_PRIVATE);
    }

    /** The type's aggregate over [start, end): one data point of the recorded steps, or none. */
    private static DataSet recorded(GoogleApiClient client, DataType dataType, long start, long end) {
        DataSet dataSet = new DataSet(dataType);
        if (dataType != DataType.TYPE_STEP_COUNT_DELTA) {
            return dataSet;
        }
        int steps = 0;
        boolean any = false;
        for (Map.Entry<String, ?> entry : store(client.getContext()).getAll().entrySet()) {
            if (entry.getKey().startsWith(STEPS)) {
                long minute = Long.parseLong(entry.getKey().substring(STEPS.length()));
                if (minute >= start && minute < end) {
                    steps += (Integer) entry.getValue();
                    any = true;
                }
            }
        }
        if (any) {
            dataSet.add(new DataPoint(Field.FIELD_STEPS, steps));
        }
        return dataSet;
    }

    /** Records the rises of the device's step counter, as Google Fit's recording does once subscribed. */
    private static final class StepRecorder implements SensorEventListener {
        private static StepRecorder current;
        private final Context app;
        private int lastCount = -1;

        private StepRecorder(Context app) {
            this.app = app;
        }

        static synchronized void listen(Context app) {
            if (current != null && current.app == app) {
                return;
            }
            SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
            Sensor counter = sensors == null ? null : sensors.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            if (counter != null) {
                current = new StepRecorder(app);
                sensors.registerListener(current, counter, SensorManager.SENSOR_DELAY_UI);
            }
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            int count = (int) event.values[0];
            // The first reading is only the baseline; a counter below it restarted with the device.
            int rise = lastCount < 0 ? 0 : count >= lastCount ? count - lastCount : count;
            lastCount = count;
            if (rise > 0) {
                long minute = System.currentTimeMillis() / 60000 * 60000;
                SharedPreferences store = store(app);
                store.edit().putInt(STEPS + minute, store.getInt(STEPS + minute, 0) + rise).commit();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    private Fitness() {
    }
}
