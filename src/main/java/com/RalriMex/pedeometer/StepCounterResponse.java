/*
 * Wraps a Status string and a StepCounterModel payload.
 */
package com.RalriMex.pedeometer;

public class StepCounterResponse {
    public String Status;
    public StepCounterModel Response;
}
