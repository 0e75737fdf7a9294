/*
 * Holds a status string and one nested entity of string fields for a challenge record; there is no
 * behaviour, only public fields that callers read or fill.
 */
package com.RalriMex.pedeometer;

public class CreateChallengeResponse {

    public String Status;
    public CreateChallengeEntity Response;

    /**
     * Every field is a String, so any conversion to numbers, dates or booleans is left to the code
     * that reads them. Being a non-static inner class, each instance is tied to an outer
     * CreateChallengeResponse.
     */
    public class CreateChallengeEntity {
        public String CustomerId;
        public String ChallengeId;
        public String ChallengeName;
        public String Description;
        public String StartDate;
        public String EndDate;
        public String TargetSteps;
        public String RewardPoints;
        public String IsAdmin;
        public String InvitedUser;
        public String ChallengeType;
        public String CreatedOnUtc;
        public String Message;
        public String LoginType;
        public String PasswordSalt;
        public String IsDelete;
        public String IsActive;
    }
}
