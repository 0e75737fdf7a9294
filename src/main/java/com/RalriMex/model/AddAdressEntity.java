/*
 * Address record held as public String fields, plus a nested AddAdressEntity and a long, with no
 * methods or checks.
 */
package com.RalriMex.model;

public class AddAdressEntity {
    public String AddressId;
    public String LocationName;
    public String FirstName;
    public String LastName;
    public String Email;
    public String Company;
    public String Country;
    public String StateProvinceId;
    public String City;
    public String Address1;
    public String Address2;
    public String ZipPostalCode;
    public String PhoneNumber;
    public String FaxNumber;
    public String CustomAttributes;

    public String LoginType;
    public String PasswordSalt;
    public String CustomerId;
    public String AddressCategory;
    public String DeviceUniqueId;
    public String APIFor;
    public String Landmark;
    /**
     * Latitude and Longitude are Strings, so any numeric use needs parsing, which fails on
     * malformed or null text.
     */
    public String Latitude;
    public String Longitude;
    public String Status;
    public String CreatedOnUtc;
    /**
     * Response has this same type, so one instance can wrap another; it stays null unless set.
     */
    public AddAdressEntity Response;
    public long LastUpdatedTimeTicks;

}
