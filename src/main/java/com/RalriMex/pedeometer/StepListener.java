/*
 * A callback interface whose implementers receive onStep and passValue notifications.
 */
package com.RalriMex.pedeometer;

public interface StepListener {
    void onStep();
    void passValue();
}
