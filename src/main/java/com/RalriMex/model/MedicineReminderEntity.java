/*
 * Describes a medicine reminder: its name, schedule by numbered time slot and weekday, recurrence,
 * meal timing and community sharing. Almost every value field has a matching boolean named
 * "Is…Updated", so a reader can tell which values were changed. Both flag sets default to false.
 */
package com.RalriMex.model;

public class MedicineReminderEntity {


    public String NickName;
    public String MedicineTime;
    public String StartDate;
    public String RepeatWeeks;

    public boolean IsCommunity; 
    public String CommunityName;
    public String CommunityId;

    /**
     * There are 24 slot flags, numbered 01 to 24, and any number of them can be true at once.
     */
    public boolean IsTime01Selected;
    public boolean IsTime02Selected;
    public boolean IsTime03Selected;
    public boolean IsTime04Selected;
    public boolean IsTime05Selected;
    public boolean IsTime06Selected;
    public boolean IsTime07Selected;
    public boolean IsTime08Selected;
    public boolean IsTime09Selected;
    public boolean IsTime10Selected;
    public boolean IsTime11Selected;
    public boolean IsTime12Selected;
    public boolean IsTime13Selected; 
    public boolean IsTime14Selected; 
    public boolean IsTime15Selected; 
    public boolean IsTime16Selected; 
    public boolean IsTime17Selected; 
    public boolean IsTime18Selected; 
    public boolean IsTime19Selected; 
    public boolean IsTime20Selected; 
    public boolean IsTime21Selected; 
    public boolean IsTime22Selected; 
    public boolean IsTime23Selected; 
    public boolean IsTime24Selected; 

    /**
     * There are seven weekday flags, one per day from Sunday to Saturday, and they are set
     * independently of one another.
     */
    public boolean IsSundaySelected;
    public boolean IsMondaySelected;
    public boolean IsTuesdaySelected;
    public boolean IsWednesdaySelected;
    public boolean IsThursdaySelected;
    public boolean IsFridaySelected;
    public boolean IsSaturdaySelected;

    public String MedicineDate;
    public String MedicineRecurringFrequency;
    public String MedicineTimeFrequency;

    public String MedicineName;
    public boolean IsRecurring;
    public boolean IsMedicineNameUpdated;
    public String PillGuid;
    public String PrescriptionGuid;
    public boolean IsBeforeMeal;
    public String OrderId;
    /**
     * TotalMedicine is an int while Quantity is a string, so the two cannot be compared without
     * conversion.
     */
    public int TotalMedicine;
    public boolean IsNickNameUpdated;
    public boolean IsStartDateUpdated;
    public boolean IsRepeatWeeksUpdated;
    public boolean IsCommunityNameUpdated; 
    public boolean IsCommunityIdUpdated;
    /**
     * Each of these 24 flags pairs with the slot flag of the same number above; for example,
     * IsTime05Updated reports on IsTime05Selected.
     */
    public boolean IsTime01Updated;
    public boolean IsTime02Updated;
    public boolean IsTime03Updated;
    public boolean IsTime04Updated;
    public boolean IsTime05Updated;
    public boolean IsTime06Updated;
    public boolean IsTime07Updated;
    public boolean IsTime08Updated;
    public boolean IsTime09Updated;
    public boolean IsTime10Updated;
    public boolean IsTime11Updated;
    public boolean IsTime12Updated;
    public boolean IsTime13Updated;
    public boolean IsTime14Updated;
    public boolean IsTime15Updated;
    public boolean IsTime16Updated;
    public boolean IsTime17Updated;
    public boolean IsTime18Updated;
    public boolean IsTime19Updated;
    public boolean IsTime20Updated;
    public boolean IsTime21Updated;
    public boolean IsTime22Updated;
    public boolean IsTime23Updated;
    public boolean IsTime24Updated ;
    public boolean IsModularView ;
    public boolean IsSundayUpdated;
    public boolean IsMondayUpdated;
    public boolean IsTuesdayUpdated;
    public boolean IsWednesdayUpdated;
    public boolean IsThursdayUpdated;
    public boolean IsFridayUpdated;
    public boolean IsSaturdayUpdated;
    public boolean IsMedicineDateUpdated;
    public boolean IsMedicineRecurringFrequencyUpdated;
    public boolean IsMedicineTimeFrequencyUpdated;
    /**
     * The doubled "IsIs" prefix comes from pairing "Is…Updated" with a field that already starts
     * with "Is", here IsRecurring.
     */
    public boolean IsIsRecurringUpdated;
    public boolean IsTotalMedicineUpdated;
    public boolean IsIsBeforeMealUpdated;
    public boolean IsIsCommunityUpdated;
    public boolean IsMedicineTimeUpdated;
    /**
     * IsPersistanceRequired and IsModularView are the booleans that pair with no value field.
     */
    public boolean IsPersistanceRequired;
    public String Quantity ;
}
