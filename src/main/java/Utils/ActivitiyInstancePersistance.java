/*
 * Carries one activity instance's identifiers, name, message and comment text as public String
 * fields with no behaviour; any field not assigned stays null.
 */
package Utils;

public class ActivitiyInstancePersistance {
    public String UserGuid;
    public String ActivityGuid;
    public String ActivityName;
    public String Message;
    public String TakenBitmap;
    public String DetailedDate;
    public String Comments;
    public String ActivityType;
    public String ParentActivityGuid;
}
