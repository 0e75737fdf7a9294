// Stand-in for Google Fit's Field (com.google.android.gms:play-services-fitness, not served by any registry): the fields of a data point the app reads.
package com.google.android.gms.fitness.data;

public final class Field {

    public static final Field FIELD_STEPS = new Field("steps");
    public static final Field FIELD_CALORIES = new Field("calories");
    public static final Field FIELD_DISTANCE = new Field("distance");

    private final String name;

    private Field(String name) {
        this.name = name;
    }
}
