/*
 * Public-field data holder for one group member's details and step counts. Response and
 * DayWiseStepCount are lists of the same type, so one object can carry several members or daily
 * entries. GetGroupDetailsAdapter reads PhoneNumber, the step counts, ProfilePicture, ColorCode
 * and IsAdmin from it.
 */
package com.RalriMex.pedeometer.groups;

import java.util.List;

public class GroupDetailsModel {

    public String CustomerId, GroupId, GroupName, GroupIconUrl, Status, Key, PhoneNumber, LoginType,DetailsFor;
    public int GroupIconId, ParticipantCount, TodayStepsCount, AverageStepsCount, TotalStepsCount, Value;
    public boolean IsLeft, IsRemoved, IsDeleted, IsAdmin;
    public String Today;
    public List<GroupDetailsModel> Response;
    public List<GroupDetailsModel> DayWiseStepCount;
    public String DayWiseStepCountString;
    public String ActivityType;
    public String ProfilePic;
    public String ColorCode;
    public String PasswordSalt;
    public long LastUpdatedTimeTicks;
    public String ProfilePicture;
    public String UserName;
}
