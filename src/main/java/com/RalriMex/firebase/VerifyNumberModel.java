/*
 * Bare data holder with public fields only: strings, an int GroupId and a long TimeStampLong, no
 * logic.
 */
package com.RalriMex.firebase;

public class VerifyNumberModel {

    public String Status;
    public String Message;
    public String Response;
    public String LoginType;
    public String CustomerId;
    public String PhoneNumber;
    public String PasswordSalt;
    public int GroupId;
    public String GroupName;
    public long TimeStampLong;
}
