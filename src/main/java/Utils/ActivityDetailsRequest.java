/*
 * Bundles the identifiers, names and flags of an activity details request as public fields without
 * behaviour.
 */
package Utils;

public class ActivityDetailsRequest
{
    public String ActivityName;
    public String OwnerGuid;
    public String ParentActivityGuid;
    public String UserGuid;
    public String NickName;

    public String ActivityGuid;
    public boolean IsActivityConfirmed;
    /**
     * A long count that stays zero, just as IsActivityConfirmed stays false, if the field is never
     * set.
     */
    public long lastReadTimeInTics;
    public String ActivityType;
    public String UserType;
}
