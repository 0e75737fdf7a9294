/*
 * Holds the signed-in user's stored details in private fields that are reached through getter and
 * setter pairs. Every setter also records a field name in setFields, so a writer can tell a field
 * explicitly set to null apart from one never set, by calling isSet. The recorded names must match
 * exactly: most start with a capital letter ("Userid", "PasswordSalt"), but five do not
 * ("profilePicture", "emailadress", "profileadress", "profilecity", "profilestate"). The public
 * boolean flags sit beside the private fields and are not tied to the setters.
 */
package com.RalriMex.model;

import java.util.HashSet;
import java.util.Set;

/**
 * The signed-in user's row of the UserKeyDetails table. Read by BookMEDSDBHelper.getTokenFromDB and
 * written by BookMEDSDBHelper.addUpdateUserDetails, which writes only the fields whose setter was
 * called on the object passed (a null passed to a setter is written as null). The public
 * Is...Updated flags are set by the profile screens to mark what changed for the backend; the
 * database write does not look at them.
 */
public class UserKeyDetails {
    // True when the table holds a user row.
    public boolean IsUser;

    /**
     * Public flags that nothing in this class sets or reads; a setter call does not change them.
     */
    public boolean IsnicknameUpdated;
    public boolean IsemailadressUpdated;
    public boolean IsprofilePictureUpdated;
    public boolean IsbloodGroupUpdated;
    public boolean IsbloodPressureUpdated;
    public boolean IsbmiheightUpdated;
    public boolean IsbmiweightUpdated;
    public boolean IsweightUpdated;
    public boolean IsdobUpdated;
    public boolean IsGenderUpdated;
    public boolean IssystolicUpdated;
    public boolean IsdyastolicUpdated;
    /**
     * All of these start null; the getters return whatever the last setter stored, including null.
     */
    private String userid;
    private String passwordSalt;
    private String nickname;
    private String phoneNumber;
    private String profilePicture;
    private String deviceid;
    private String deviceuniqueid;
    private String emailadress;
    private String gender;
    private String dob;
    private String bmiheight;
    private String bmiweight;
    private String bloodGroup;
    private String bloodPressure;
    private String systolic;
    private String dyastolic;
    private String country;
    private String landmark;
    private String pinCode;
    private String profileadress;
    private String profilecity;
    private String profilestate;
    private String sharedsecretkey;
    private String healthIssues;
    private String latitude;
    private String longitude;

    // Names of the fields whose setter was called.
    private final transient Set<String> setFields = new HashSet<String>();

    /**
     * Whether the setter of the named field (the name as in its setter, e.g. "profilePicture") was
     * called on this object.
     */
    public boolean isSet(String field) {
        // The lookup is case-sensitive: after setUserid, isSet("Userid") is true while
        // isSet("userid") is false. Names are never removed, and a setter called twice is recorded
        // once. A fresh object answers false for every name.
        return setFields.contains(field);
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
        // The recorded name is the setter name without "set", and it is recorded even when the
        // value passed is null.
        setFields.add("Userid");
    }

    public String getPasswordSalt() {
        return passwordSalt;
    }

    public void setPasswordSalt(String passwordSalt) {
        this.passwordSalt = passwordSalt;
        setFields.add("PasswordSalt");
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
        setFields.add("Nickname");
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        setFields.add("PhoneNumber");
    }

    public String getprofilePicture() {
        return profilePicture;
    }

    /**
     * Recorded in lower camel case, unlike most other fields, so isSet must be asked for
     * "profilePicture".
     */
    public void setprofilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
        setFields.add("profilePicture");
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
        setFields.add("Deviceid");
    }

    public String getDeviceuniqueid() {
        return deviceuniqueid;
    }

    public void setDeviceuniqueid(String deviceuniqueid) {
        this.deviceuniqueid = deviceuniqueid;
        setFields.add("Deviceuniqueid");
    }

    public String getemailadress() {
        return emailadress;
    }

    public void setemailadress(String emailadress) {
        this.emailadress = emailadress;
        setFields.add("emailadress");
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
        setFields.add("Gender");
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
        setFields.add("Dob");
    }

    public String getBmiheight() {
        return bmiheight;
    }

    public void setBmiheight(String bmiheight) {
        this.bmiheight = bmiheight;
        setFields.add("Bmiheight");
    }

    public String getBmiweight() {
        return bmiweight;
    }

    public void setBmiweight(String bmiweight) {
        this.bmiweight = bmiweight;
        setFields.add("Bmiweight");
    }

    public String getBloodGroup() {
        return bloodGroup;
    }

    public void setBloodGroup(String bloodGroup) {
        this.bloodGroup = bloodGroup;
        setFields.add("BloodGroup");
    }

    public String getBloodPressure() {
        return bloodPressure;
    }

    public void setBloodPressure(String bloodPressure) {
        this.bloodPressure = bloodPressure;
        setFields.add("BloodPressure");
    }

    public String getSystolic() {
        return systolic;
    }

    public void setSystolic(String systolic) {
        this.systolic = systolic;
        setFields.add("Systolic");
    }

    public String getDyastolic() {
        return dyastolic;
    }

    public void setDyastolic(String dyastolic) {
        this.dyastolic = dyastolic;
        setFields.add("Dyastolic");
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
        setFields.add("Country");
    }

    public String getLandmark() {
        return landmark;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
        setFields.add("Landmark");
    }

    public String getPinCode() {
        return pinCode;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
        setFields.add("PinCode");
    }

    public String getprofileadress() {
        return profileadress;
    }

    public void setprofileadress(String profileadress) {
        this.profileadress = profileadress;
        setFields.add("profileadress");
    }

    public String getprofilecity() {
        return profilecity;
    }

    public void setprofilecity(String profilecity) {
        this.profilecity = profilecity;
        setFields.add("profilecity");
    }

    public String getprofilestate() {
        return profilestate;
    }

    public void setprofilestate(String profilestate) {
        this.profilestate = profilestate;
        setFields.add("profilestate");
    }

    public String getSharedsecretkey() {
        return sharedsecretkey;
    }

    public void setSharedsecretkey(String sharedsecretkey) {
        this.sharedsecretkey = sharedsecretkey;
        setFields.add("Sharedsecretkey");
    }

    public String getHealthIssues() {
        return healthIssues;
    }

    public void setHealthIssues(String healthIssues) {
        this.healthIssues = healthIssues;
        setFields.add("HealthIssues");
    }

    /**
     * Latitude and longitude have setters only, so they can be written and marked as set but not
     * read back through this class.
     */
    public void setLatitude(String latitude) {
        this.latitude = latitude;
        setFields.add("Latitude");
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
        setFields.add("Longitude");
    }
}
