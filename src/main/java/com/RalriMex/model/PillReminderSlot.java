package com.RalriMex.model;

/**
 * Describes one reminder slot with its day, time and taken, skipped and sync flags. Here Response
 * is a boolean, unlike the other models where it holds a nested object.
 */
public class PillReminderSlot {
    public String Id;
    public String PillReminderId;
    public String Day;
    public String Status;
    public String Time;
    public boolean IsTaken;
    public boolean isSync;
    public boolean IsSkipped;
    public boolean Response;
    public String CustomerId;
    public String name;
    
}
