/*
 * Wraps one three-axis sensor reading and computes its magnitude R once, in the constructor;
 * toNumber returns R boxed.
 */
package com.RalriMex.pedeometer;

public class Accelerometer {
    public float X;
    public float Y;
    public float Z;
    public double R;

    /**
     * input needs at least three elements. For example, (3, 4, 0) gives R = 5.
     */
    public Accelerometer(float[] input) {
        X = input[0];
        Y = input[1];
        Z = input[2];
        // magnitude of the acceleration vector
        R = Math.sqrt((X * X) + (Y * Y) + (Z * Z));
    }

    public Number toNumber() {
        return R;
    }
}
