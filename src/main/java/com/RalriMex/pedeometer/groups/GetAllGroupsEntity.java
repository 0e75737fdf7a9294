/*
 * Plain data holder for group records and their step figures, with public mutable fields and no
 * behaviour. It nests its own type through Response, GroupList and DayWiseStepCount, so one object
 * can carry a single record, a list of groups or daily entries of the same shape.
 */
package com.RalriMex.pedeometer.groups;

import java.util.List;

public class GetAllGroupsEntity {
    public String CustomerId, GroupId, GroupName, GroupIconUrl,Key, PhoneNumber, LoginType;
    public int GroupIconId,ParticipantCount,TodayStepsCount,AverageStepsCount,TotalStepsCount,Value;
    public boolean IsAdmin,IsLeft,IsDeleted,IsRemoved;
    public GetAllGroupsEntity Response;
    public List<GetAllGroupsEntity> GroupList;
    public List<GetAllGroupsEntity> DayWiseStepCount;
    public String DayWiseStepCountString;
    public String Status;
    public String DetailsFor;
    public String ActivityType;
    public String ProfilePic;
    public String ColorCode;
    public String PasswordSalt;
    public int Message;
    public long LastUpdatedTimeTicks;
    public String ProfilePicture;
    public String UserName;




}
