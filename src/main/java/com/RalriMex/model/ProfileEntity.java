/*
 * Holds a customer's profile, including contact details, body measurements, device, picture and
 * status message, all as strings.
 */
package com.RalriMex.model;

public class ProfileEntity {
    public String CustomerId;
    public String Name;
    public String Email;
    public String DeviceId;
    public String PhoneNumber;
    public String Gender;
    public String Password;
    public String Height;
    public String Dob;
    public String Weight;
    public String BloodPressure;
    public String BloodGroup;
    public String Status;
    public String DeviceType;
    public String APIFor;
    public String PasswordSalt;
    public String PictureBinary;
    public String ProfilePicture;
    public String Message;
    
}
