/*
 * Holds the app's custom permission names as string constants under a nested permission class.
 */
package com.RalriMex;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.RalriMex.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.RalriMex.permission.MAPS_RECEIVE";
    }
}
