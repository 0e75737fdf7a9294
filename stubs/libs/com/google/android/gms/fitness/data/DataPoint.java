// Stand-in for Google Fit's DataPoint (com.google.android.gms:play-services-fitness, not served by any registry): the field values of one reading.
package com.google.android.gms.fitness.data;

import java.util.Map;

public final class DataPoint {

    private final Map<Field, Value> values;

    DataPoint(Map<Field, Value> values) {
        this.values = values;
    }

    public Value getValue(Field field) {
        return values.get(field);
    }
}
