/*
 * Group record that also acts as a container, since Response and DayWiseStepCount are lists of its
 * own type, and holds counts, flags and profile fields.
 */
package com.RalriMex.model;

import java.util.List;

public class GetGroupsEntity {
    public List<GetGroupsEntity> Response;
    public String Status;
    public String CreatedOnUtc;
    public long LastUpdatedTimeTicks;
    public boolean IsParticipant;
    public boolean IsAdmin;
    public String CustomerId;
    public String UserName;
    public String ProfilePicture;
    public String LoginType;
    public String PasswordSalt;
    public String ChallengeId;
    public boolean IsDeleted;
    public boolean IsChallengeReached;
    public boolean IsRewarded;
    /**
     * Rank and the step counts are ints defaulting to 0, so an unset count cannot be told from a
     * real zero.
     */
    public int Rank;
    public int TotalStepsCount;
    public int ReachedStepsCount;
    public String GroupId;
    public String GroupName;
    /**
     * Message is an int here, not text, and defaults to 0.
     */
    public int Message;
    public int ParticipantCount;
    public int GroupIconId;
    public String GroupIconUrl;
    public int TodayStepsCount;
    public int AverageStepsCount;
    public String Key;
    public String ProfilePic;
    
    public boolean IsLeft;
    public String DetailsFor;
    public boolean IsUserLeft;
    public boolean IsRemoved;
    
    public String ColorCode;
    public String ActivityType;
    
    /**
     * DayWiseStepCount and DayWiseStepCountString sit side by side with nothing here keeping them
     * in step; the list starts null.
     */
    public List<GetGroupsEntity> DayWiseStepCount;
    public String DayWiseStepCountString;
    public String PhoneNumber;
}
