package com.RalriMex.model;

/**
 * Holds notification and report preferences as boolean switches, all of which default to false.
 * Three mute choices exist, for 1 hour, 8 hours and 1 day, next to a string end time. Nothing in
 * the class stops several mute flags from being true together.
 */
public class SettingsEntity {
    public boolean IsDependentReminderSkipOn;
    public boolean IsMuteFor8Hours;
    public boolean IsMyWeeklyCumulativeReportsOn;
    public String NotificationsMuteEndTime;
    public boolean IsMyWeeklyIndividualReportsOn;
    public boolean IsDependentWeeklyCumulativeReportsOn;
    public boolean IsReminderReportsOn;
    public boolean IsMuteFor1Hour;
    public boolean IsDependentReminderNotificationsOn;
    public boolean IsAllNotificationsOn;
    public boolean IsMyReminderReportsOn;
    public boolean IsDependentWeeklyIndividualReportsOn;
    public boolean IsDependentReminderTakenOn;
    public boolean IsMyReminderNotificationsOn;
    public boolean IsMuteFor1Day;
    public boolean IsDependentReminderReportsOn;
    public boolean IsReminderNotificationsOn;
    public boolean IsMyMonthlyReportsOn;
    public boolean IsDependentReminderMissedOn;
    public boolean IsDependentMonthlyReportsOn;
    
}
