/*
 * Gson model shared by several server replies. It can describe one challenge with its groups,
 * participants and the user's rank, a manufacturer reward with its coupons, or, through Response,
 * a whole list of rewards. Field names match the JSON keys, because Gson maps fields by name.
 */
package com.RalriMex.pedeometer;

import com.RalriMex.model.CouponEntity;
import com.RalriMex.model.GetGroupsEntity;
import com.RalriMex.model.ManufactureEntity;

import java.util.ArrayList;
import java.util.List;

public class ChallengeEntity {
    public List<GetGroupsEntity> ChallengeGroups;
    public String ChallengeReward,PasswordSalt,LoginType,ChallengeName,TargetSteps,Reward,Name;
    public int DisplayOrder,ParticipantCount,Steps;
    public ChallengeEntity MyRank;
    public boolean IsUserLeft,IsChallengeReached,IsAdminCreated,IsAdmin,IsParticipant;
    public List<ChallengeEntity> Participants;
    public String ChallengeId,Status,CustomerId,PictureUrl;
    public String ChallengeType,Description,StartDate,EndDate,CreatedBy,CreatedOnUtc;
    public boolean IsActive,IsDelete,IsRewarded;
    public String Rank,ProfilePicture,ReachedStepsCount,AppliedUsersCount;
    public boolean IsAppliedForAll;
    //manu facture Attributes

    public String ManufactureName,DiscountCouponCode,RewardNote,ManufactureId,ManufacureImage,DiscountId;
    public ArrayList<CouponEntity> Coupons;

    //manufacture object
    public ManufactureEntity manufactureEntity;
    /**
     * Package-private, but Gson fills it by reflection all the same; GetAllRewards reads the
     * reward list from it when the whole server reply is parsed as this class.
     */
    List<ChallengeEntity> Response;

}
