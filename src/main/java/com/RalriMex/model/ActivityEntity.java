package com.RalriMex.model;

/**
 * An activity as the backend and the local activity tables know it. Orders, articles and surveys
 * use it for their activity data; a pharmacy (vendor) is carried in it too, with the Vendor fields,
 * its location in Option1Name ("lat^lng") and its fees and delivery radius in the other Option
 * names. The Is...Updated flags mark the fields a partial update changes. Gson model.
 */
public class ActivityEntity {
    public String ActivityGuid;
    public String ParentActivityGuid;
    public String ActivityName;
    public String ActivityDescription;
    public String ActivityIcon;
    public String ActivityType;
    public String ActivityCurrentStatus;
    public String ActivityLastReadTimeTicks;
    public String UserGuid;
    public String UserGuidTrimmed;
    public String NickName;
    public String OwnerGuid;
    public String OwnerName;
    public String CreatorGuid;
    public String LastMessage;
    public String LastMessageBy;
    public String LastMessageTime;
    public String LastMessageType;
    public int UnReadMessages;
    public String StartDate;
    public String ETA;
    public boolean IsRecurringActivity;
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
    public String Option1ColorCode;
    public String Option2ColorCode;
    public String Option3ColorCode;
    public String Option4ColorCode;
    public String Option5ColorCode;
    public String Data1Name;
    public String Data4Name;
    public String VendorGuid;
    public String VendorName;
    public String VendorPhoneNumber;
    public String VendorLogo;
    public String VendorAddress;
    public boolean IsOnline;
    public boolean IsActivityPersistanceRequired;
    public boolean IsActivityNameUpdated;
    public boolean IsActivityDescriptionUpdated;
    public boolean IsNickNameUpdated;
    public boolean IsOwnerGuidUpdated;
    public boolean IsOwnerNameUpdated;
    public boolean IsCreatorGuidUpdated;
    public boolean IsLastMessageUpdated;
    public boolean IsLastMessageByUpdated;
    public boolean IsLastMessageTimeUpdated;
    public boolean IsOption1NameUpdated;
    public boolean IsOption1ColorCodeUpdated;
    public boolean IsOption2ColorCodeUpdated;
    public boolean IsOption3ColorCodeUpdated;
    public boolean IsOption4ColorCodeUpdated;
    public boolean IsData1NameUpdated;
    public boolean IsData4NameUpdated;
}
