// Stand-in for Google Fit's DataReadRequest (com.google.android.gms:play-services-fitness, not served by any registry): which data types to aggregate,
// over which time range, in buckets of which length.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Keeps only output types, time range and bucket length; build() skips Google Fit's checks, which
 * reject an invalid time range or aggregation without bucketing.
 */
public final class DataReadRequest {

    private final List<DataType> aggregatedDataTypes;
    private final long startTimeMillis;
    private final long endTimeMillis;
    private final long bucketDurationMillis;

    private DataReadRequest(Builder builder) {
        this.aggregatedDataTypes = builder.aggregatedDataTypes;
        this.startTimeMillis = builder.startTimeMillis;
        this.endTimeMillis = builder.endTimeMillis;
        this.bucketDurationMillis = builder.bucketDurationMillis;
    }

    /** The output types of the aggregations, in the order they were added. */
    public List<DataType> getAggregatedDataTypes() {
        return aggregatedDataTypes;
    }

    public long getStartTime(TimeUnit timeUnit) {
        return timeUnit.convert(startTimeMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit timeUnit) {
        return timeUnit.convert(endTimeMillis, TimeUnit.MILLISECONDS);
    }

    public long getBucketDuration(TimeUnit timeUnit) {
        return timeUnit.convert(bucketDurationMillis, TimeUnit.MILLISECONDS);
    }

    public static final class Builder {
        private final List<DataType> aggregatedDataTypes = new ArrayList<>();
        private long startTimeMillis;
        private long endTimeMillis;
        private long bucketDurationMillis;

        /**
         * The data source is dropped here; only the output type is kept.
         */
        public Builder aggregate(DataSource dataSource, DataType outputDataType) {
            aggregatedDataTypes.add(outputDataType);
            return this;
        }

        public Builder aggregate(DataType inputDataType, DataType outputDataType) {
            aggregatedDataTypes.add(outputDataType);
            return this;
        }

        public Builder bucketByTime(int duration, TimeUnit timeUnit) {
            this.bucketDurationMillis = timeUnit.toMillis(duration);
            return this;
        }

        public Builder setTimeRange(long start, long end, TimeUnit timeUnit) {
            this.startTimeMillis = timeUnit.toMillis(start);
            this.endTimeMillis = timeUnit.toMillis(end);
            return this;
        }

        public DataReadRequest build() {
            return new DataReadRequest(this);
        }
    }
}
