/*
 * Describes one order line with numeric types. Price, UnitPrice, Discount and OriginalProductCost
 * are doubles, and ProductId and Quantity are ints; all of these default to 0.
 */
package com.RalriMex.model;

import java.util.ArrayList;

public class OrderItemEntityFinal {
    public String APIFor;
    public String ParentActivityGuid;
    public double OriginalProductCost;
    public double Discount;
    public String PasswordSalt;
    public String Description;
    public double UnitPrice;
    public String ManufacturerName;

    public double Price;
    public String OrderId;
    public int ProductId;
    public String ActivityGuid;
    public String ProductName;
    public int Quantity;
    public String CategoryName;
    public String ChildCategory;
    public String Flag;

    public String ColorCode;
    public String OrderItemId;

    public ArrayList<MedicinePriceDetails> CategoryList;
    public ArrayList<MedicinePriceDetails> ManufacturerList;
}
