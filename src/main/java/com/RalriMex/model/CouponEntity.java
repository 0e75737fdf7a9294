/*
 * Eligibility flag with int counts and ids, all 0 or false until set, and one String code.
 */
package com.RalriMex.model;

public class CouponEntity {
    public boolean IsEligible;
    public int Steps;
    public String DiscountCouponCode;
    public int DiscountId;
    public int CustomerId;



}
