package com.RalriMex.model;

/**
 * One card of the home wall (a row of the homescreenactivities table): articles, promotions,
 * reminders, challenges, rewards, groups and orders. Gson model; ActivityType tells the kinds apart
 * and the generic Option/Data fields carry each kind's own data.
 */
public class UserActivityEntity {
    public String ActivityGuid;
    public String ParentActivityGuid;
    public String ActivityName;
    public String ActivityDescription;
    public String ActivityIcon;
    public String ActivityType;
    public String UserGuid;
    public String OwnerGuid;
    public String OwnerName;
    public String CreatorGuid;
    public String LastMessage;
    public String LastMessageType;
    public String LastMessageTime;
    public int UnReadMessages;
    public int ParticipantCount;
    public String StartDate;
    public String EndDate;
    public String ETA;
    public String RecurringFrequency;
    public String RepeatingDays;
    public String RepeatingHours;
    public String Option1Name;
    public String Option2Name;
    public String Option3Name;
    public String Option4Name;
    public String Option5Name;
    public int Option1Value;
    public int Option2Value;
    public int Option3Value;
    public int Option4Value;
    public int Option5Value;
    public boolean IsOption1ValueUpdated;
    public boolean IsOption2ValueUpdated;
    public boolean IsOption3ValueUpdated;
    public boolean IsOption4ValueUpdated;
    public boolean IsOption5ValueUpdated;
    public String Option1ColorCode;
    public String Data1Name;
    public String Data2Name;
    public String Data3Name;
    public String Data4Name;
    public String Data5Name;
    public boolean DisplayOnHomeScreen;
    public boolean UpdateDisplay;
}
