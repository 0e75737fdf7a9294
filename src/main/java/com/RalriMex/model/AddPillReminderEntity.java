/*
 * Reminder settings held as public fields, mostly Strings, with no parsing or checks.
 */
package com.RalriMex.model;

public class AddPillReminderEntity {
    public String Id;
    public String CustomerId;
    public String Name;
    public String Passwordsalt;
    public String PillReminderAlarm;
    public String Startdate;
    public String EndDate;
    public String RecurringFrequency;
    public String RepeatingDays;
    public String RepeatingHours;
    public String LastMessageType;
    public String LastMessage;
    public boolean IsRecurring;
    /**
     * IsAlarmSet is a String while IsRecurring and IsModuler are booleans, so it must be compared
     * as text, not used as a condition.
     */
    public String IsAlarmSet;
    public boolean IsModuler;
    public String Status;
    public String LoginType;
    public String DeviceUniqueId;
    public String APIFor;

}
