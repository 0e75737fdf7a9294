/*
 * Describes a pill reminder: its name, dosage, appearance, recurrence and time slots. It nests
 * itself through Response and the pillReminder list.
 */
package com.RalriMex.model;

import java.util.ArrayList;

public class PillReminderEntitiy {
    public PillReminderEntitiy Response;
    public ArrayList<PillReminderEntitiy> pillReminder;
    public String Id;
    public String Status;
    public String PillName;
    public String Generic;
    public String alaram;
    public String DoseTimes;
    public String CustomerId;
    public String ColorCode;
    public String Dosage;
    /**
     * Each slot is a separate PillReminderSlot carrying its own taken, skipped and sync state.
     */
    public ArrayList<PillReminderSlot> PillReminderSlots;
    public String Image;
    public String CreatedOnUtc;
    public String PillType;
    public String ShapeType;
    public String Brand;
    public String RecurringValue;
    public long lastUpdatedTimeTicks;
    public boolean IsRecurring;
    public boolean IsModulerView;
    public boolean IsSelectAll ;
}
