/*
 * Groups user activity entities with timing and version metadata, and has no behaviour; the lists
 * stay null, not empty, until assigned.
 */
package Utils;

import com.RalriMex.model.UserActivityEntity;

import java.util.List;

public class HomeScreenActivitiesResponse
{
    public List<UserActivityEntity> UserActivities;
    public List<String> SecondLevelActivityGuidUpdatedPairs;

    public long ResponseTimeTicks;
    public int CurrentVersionCode;

    /**
     * StartTime and EndTime are int while ResponseTimeTicks is long, so they are not
     * interchangeable without conversion.
     */
    public int StartTime;
    public int EndTime;

    public boolean IsFullRefresh;
}
