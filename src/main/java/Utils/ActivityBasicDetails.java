/*
 * Holds the descriptive fields of an activity as public values, with no logic or validation.
 */
package Utils;

public class ActivityBasicDetails
{

    public String ActivityName;
    public String ActivityDescription;
    public String ActivityIcon;

    public String OwnerName;
    public String StartDate;
    public String RepeatingDays;
    public String RepeatingHours;
    /**
     * The five option names are separate fields rather than a list, so supporting a sixth option
     * means adding a field.
     */
    public String Option1Name;
    public String Option2Name;
    public String Option3Name;
    public String Option4Name;
    public String Option5Name;

    public String RecurringFrequency;
    public String Data1Name;

    /**
     * An int, so it is zero when never assigned, whereas the String fields default to null.
     */
    public int TotalInvitations;

    public String ETA;
    
}
