/*
 * Keeps totals as Strings, with two self-typed fields, OrderTotalsModel and Response, that let one
 * instance nest others; any arithmetic needs parsing first.
 */
package com.RalriMex.model;

public class ApplyCouponModel {
    public String SubTotal;
    public String SubTotalDiscount;
    public String OrderTotal;
    public String OrderTotalDiscount;
    public String ServiceCharge;
    public ApplyCouponModel OrderTotalsModel;
    public ApplyCouponModel Response;
    public String Message;
    public String Status;
}
