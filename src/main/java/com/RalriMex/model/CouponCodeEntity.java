/*
 * Discount record that also serves as its own list container and reply wrapper through Discounts
 * and Response. It carries four lists of static nested id holders for products, categories,
 * pharmacies and manufacturers.
 */
package com.RalriMex.model;

import java.util.ArrayList;

public class CouponCodeEntity {

    /**
     * lastUpdatedTimeTicks starts lowercase, unlike the LastUpdatedTimeTicks fields in other
     * models here.
     */
    public long lastUpdatedTimeTicks;
    public String Name;
    public String Id;
    public String StartDateUtc;
    public String EndDateUtc;
    public String DiscountLimitationId;
    public boolean IsCumulative;
    public boolean IsPublic;
    public String AppliedDiscount;
    public String CouponCode;

    public ArrayList<CouponCodeEntity> Discounts;
    public String MinOrderTotal;
    public String OrderTotal;
    public String OrderTotalwithDiscount;


    public String DiscountId;
    public String CategoryId;
    public String ProductId;
    public String ManufacturerId;
    public String CustomerRoleId;
    public ArrayList<ProductID> ProductList;
    public ArrayList<CategoryID> CategoryList;
    public ArrayList<PharcyId> PharmacyList;
    public ArrayList<ManufactureId> ManufacturerList;
    public String Status;
    public String Message;
    public boolean IsApplied;
    public CouponCodeEntity Response;
    /**
     * These nested classes are static, so each can be created without a CouponCodeEntity, e.g. new
     * CouponCodeEntity.ProductID().
     */
    public static class ProductID{
        public String ProductId;
    }
    public static class CategoryID{
        public String CategoryId;
    }
    public static class PharcyId{
        public String PharmacyId;
    }
    public static class ManufactureId {
        public String ManufacturerId;
    }


    public String Description;
    public String DiscountPercentage;
    /**
     * DiscountTypeId is an int defaulting to 0, while amounts such as DiscountPercentage and
     * DiscountAmount are Strings that need parsing; RequiredSpentAmount is the only double.
     */
    public int DiscountTypeId;
    public String DiscountAmount;
    public String MaximumDiscountedQuantity;
    public String LimitationTimes;
    public String MaximumDiscountAmount;
    public String DiscountDetails;
    public String PictureUrl;
    public String CreatedOnUtc;
    public double  RequiredSpentAmount;
    public boolean RequiresCouponCode;
    public boolean AppliedToSubCategories;
    /**
     * IsPercentage and UsePercentage are separate booleans, both false by default, and nothing
     * here ties them together.
     */
    public boolean IsPercentage;
    public boolean UsePercentage;


}
