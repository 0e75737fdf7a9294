/*
 * Combines three groups of data in one type: discount and coupon details, manufacturer identity,
 * and step-challenge data such as targets, ranks, participants and rewards. Reward entries use
 * ChallengeEntity from the pedeometer package, which links this model to that feature.
 */
package com.RalriMex.model;

import com.RalriMex.pedeometer.ChallengeEntity;

import java.util.ArrayList;
import java.util.List;

public class ManufactureEntity {


    public String DiscountId;
    public String Name;
    public String DiscountCouponCode;
    public String StartDate;
    public String EndDate;
    public String ProfilePicture;
    public String PictureUrl;
    public String ManufactureName;
    public String ManufactureId;
    public String LoginType;
    public ArrayList<CouponEntity> Coupons;
    public String Status;
    public String CustomerId;
    public String PasswordSalt;
    /**
     * Response and MyRank both hold another ManufactureEntity, so a rank or a result is read from
     * a nested instance of the same type.
     */
    public ManufactureEntity Response;
    public String ChallengeReward;
    public String ChallengeName;
    public boolean IsDelete;
    public String ChallengeType;
    /**
     * TargetSteps and ReachedStepsCount are strings while Steps is an int, so comparing progress
     * against a target needs parsing first.
     */
    public String TargetSteps;
    public String ReachedStepsCount;
    public boolean IsAdminCreated;
    public boolean IsParticipant;
    public int ParticipantCount;
    public boolean IsUserLeft;
    public boolean IsAdmin;
    public boolean IsAppliedForAll;
    public boolean IsActive;
    public String AppliedUsersCount;
    public String ManufacureImage;
    public String CreatedBy;
    public String CreatedOnUtc;
    public String Description;
    public int Steps;
    public String Rank;
    public int DisplayOrder;
    public boolean IsChallengeReached;
    public String RewardNote;
    public ManufactureEntity MyRank;
    public boolean IsRewarded;
    public List<ChallengeEntity>ManufacureRewards;
    
}
