/*
 * Describes a pharmacy with its location, delivery radius and costs, ratings, online state and
 * charges.
 */
package com.RalriMex.model;

public class PinCodeUserEntity {
    public String Id;
    public String PinCode;
    public String NickName;
    public String Address;
    public String State;
    public String City;
    public boolean IsActive;
    public String PharmacyStatus;
    public String Latitude;
    public String Longitude;
    public String DeliveryRadius;
    public String PharmacyName;
    public String Country;
    public String PhoneNumber;
    public String Discount;
    public String MinOrder;
    public String DeliveryCost;
    public boolean IsAdminRatingEnabled;
    public String CustomerRating;
    public String AdminRating;
    public String PeopleRated;
    public String LandMark;
    public boolean IsOnline;
    public String LastActivity;
    public String StoreTime;
    /**
     * Rating, Distance, ConvienceCharge and ScaleValue are doubles defaulting to 0, while the
     * other charges and ratings are strings.
     */
    public double Rating;
    public int CouponAvailable;
    public String ServiceCharge;
    public String ProfilePicture;
    public double Distance;
    public int imageId;
    public double ConvienceCharge;
    public double ScaleValue;
    
}
