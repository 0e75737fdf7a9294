/*
 * Holds a customer's login and profile data, including credentials, device details, body
 * measurements, location and referral code, all in public fields.
 */
package com.RalriMex.model;

public class LogInEntity {


    /**
     * Nests the same type, so one instance can wrap another and expose its fields one level down.
     */
    public LogInEntity Response;
    public String Address1;
    public String Address2;
    public String City;
    public String Message;
    public String Status;
    public String Email;
    public String Gender;
    public String PhoneNumber;
    public String ProfilePicture;
    public String Dob;
    public String PictureBinary;
    public String CustomerId;
    public String PasswordSalt;
    public String APIFor;
    public String LoginType;
    public String BannerType;
    public String Username;
    public String Password;
    public String ProviderSystemName;
    public String ExternalIdentifier;
    public String ExternalDisplayIdentifier;
    public String Weight;
    public String Height;
    public String ZipPostalCode;
    public String OAuthToken;
    public String OAuthAccessToken;

    /**
     * IsPhoneVerified is the only boolean field and defaults to false when it is not set.
     */
    public boolean IsPhoneVerified;
    public String DeviceId;
    public String DeviceType;
    public String DeviceUniqueId;
    public String Version;
    public String BloodGroup;
    public String BloodPressure;
    public String HealthIssues;
    public String CountryCode;
    public String Latitude;
    public String Longitude;
    public String ReferralCode;
    public String DeviceBrand;
    public String DeviceVersion;
    public String DeviceModel;


}
