/*
 * Links one user to an activity through public String fields, with Is...Updated booleans that mark
 * which values changed. All of these booleans start false, so a fresh instance reports nothing
 * updated.
 */
package com.RalriMex.model;

public class ActivityUserEntity {
    public String ActivityGuid;
    public String UserGuid;
    public String UserGuidTrimmed;
    public String PhoneNumber;
    public String ActivityName;
    public String NickName;
    public String CreatorGuid;
    public String OwnerGuid;
    public String RegistrationType;

    //BOOl Values for Update
    public boolean IsActivityNameUpdated;
    public boolean IsNickNameUpdated;
    public boolean IsOwnerGuidUpdated;
    public boolean IsUserGuidTrimmedUpdated;
    public boolean IsCreatorGuidUpdated;
    public boolean IsAdminUpdated;
    public boolean IsParticipantUpdated;
    /**
     * CommunityGuid and the flags after it follow the update markers but are plain values, not
     * markers; they default to null and false.
     */
    public String CommunityGuid;
    public boolean IsInhertited;
    public boolean IsAdmin;
    public boolean IsParticipant;
    public boolean IsInvitation;
    public boolean IsCommunity;

}
