// Stand-in for Google Fit's Bucket (com.google.android.gms:play-services-fitness, not served by any registry): the aggregated data sets of one bucketing
// period of a read.
package com.google.android.gms.fitness.data;

import java.util.List;

public final class Bucket {

    private final List<DataSet> dataSets;

    public Bucket(List<DataSet> dataSets) {
        this.dataSets = dataSets;
    }

    public List<DataSet> getDataSets() {
        return dataSets;
    }
}
