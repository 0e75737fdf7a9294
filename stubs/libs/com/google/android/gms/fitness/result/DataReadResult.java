// Stand-in for Google Fit's DataReadResult (com.google.android.gms:play-services-fitness, not served by any registry): the buckets a history read
// returned.
package com.google.android.gms.fitness.result;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.Bucket;

import java.util.List;

public final class DataReadResult implements Result {

    private final Status status;
    private final List<Bucket> buckets;

    public DataReadResult(Status status, List<Bucket> buckets) {
        this.status = status;
        this.buckets = buckets;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public List<Bucket> getBuckets() {
        return buckets;
    }
}
