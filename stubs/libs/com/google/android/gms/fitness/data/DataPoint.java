// Stand-in for Google Fit's DataPoint (com.google.android.gms:play-services-fitness, not served by any registry): the field values of one reading.
package com.google.android.gms.fitness.data;

import java.util.Collections;
import java.util.Map;

public final class DataPoint {

    private final Map<Field, Value> values;

    /** A data point holding one field's value. */
    public DataPoint(Field field, float value) {
        this.values = Collections.singletonMap(field, new Value(value));
    }

    public Value getValue(Field field) {
        return values.get(field);
    }
}
