/*
 * Carries a customer's login fields with a day's step count, and nests further StepEntity objects
 * for per-day data.
 */
package com.RalriMex.pedeometer;

import java.util.ArrayList;

public class StepEntity {
    public String CustomerId;
    public String PasswordSalt;
    public String LoginType;
    public String StepsCount;
    public String Day;
    public String Today;
    public boolean IsDaySteps;
    public ArrayList<StepEntity> DayWiseStepData;
}
