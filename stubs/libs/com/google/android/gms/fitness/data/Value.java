// Stand-in for Google Fit's Value (com.google.android.gms:play-services-fitness, not served by any registry): the value of one field of a data point.
package com.google.android.gms.fitness.data;

public final class Value {

    private final float value;

    Value(float value) {
        this.value = value;
    }

    public int asInt() {
        return (int) value;
    }

    public float asFloat() {
        return value;
    }
}
