/*
 * Coupon request of String fields whose ProductList holds more CouponRequestEntity instances, so
 * one type serves as both request and list item.
 */
package com.RalriMex.model;

import java.util.ArrayList;

public class CouponRequestEntity {
    public String LoginType;
    public String PasswordSalt;
    public String CustomerId;
    public String CouponCode;
    public String ProductId;
    public String OrderTotal;
    public ArrayList<CouponRequestEntity>ProductList;




}
