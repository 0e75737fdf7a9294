/*
 * Calendar event values as Strings; every field but MedicineId has a matching Is...Updated boolean
 * defaulting to false, so a fresh instance reports nothing updated.
 */
package com.RalriMex.model;

public class CreateCalendarEvent {
    public String MedicineId;
    public String MedicineName;
    public String DayFrequency;
    public String TimeFrequency;
    public String StartTime;
    public String StartDate;
    public String RepeatFrequency;

    public boolean IsMedicineNameUpdated;
    public boolean IsDayFrequencyUpdated;
    public boolean IsTimeFrequencyUpdated;
    public boolean IsStartTimeUpdated;
    public boolean IsStartDateUpdated;
    public boolean IsRepeatFrequencyUpdated;



}
