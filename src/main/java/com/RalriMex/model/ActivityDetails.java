/*
 * Bundles an activity entity, a list of user activities, a user entity, a boolean and a long.
 * Fields start null, false or 0, so both lists are null, not empty, until assigned.
 */
package com.RalriMex.model;

import java.util.List;

public class ActivityDetails {

    public ActivityEntity ActivityBasicInfo;

    public List<UserActivityEntity> ChildUserActivities;

    public ActivityUserEntity ActivityUserDetailInfo;
    public boolean IsActivityPersistanceRequired;
    public long ActivityLastReadTimeTicks;

    public List<String> SecondLevelActivitiesUpdatedGuidList;

}
