/*
 * Collects one activity's identifiers, its participant entities, its invited user registrations
 * and its owner's name and guid as public fields only.
 */
package Utils;

import com.RalriMex.model.ActivityUserEntity;
import com.RalriMex.model.UserRegistrationEntity;

import java.util.Hashtable;
import java.util.List;

public class InsertReplaceActivityParticipants
{
    public String activityGuid;
    public String activityType;
    public List<ActivityUserEntity> ActivityUsers;
    public List<UserRegistrationEntity> InvitedUsers;

    public String parentGuid;
    public String cloningActivityGuid;

    /**
     * Declared as a raw Hashtable, so keys and values come back as Object and readers must cast
     * them. Hashtable also rejects null keys and null values.
     */
    public Hashtable originalNewActivityGuidPairs;

    public String OwnerName;
    public String OwnerGuid;
}
