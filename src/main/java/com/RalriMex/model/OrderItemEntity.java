/*
 * Describes one order line together with its product, pricing, category and manufacturer data. The
 * product is a nested SearchMedicineEntity. Prices and Quantity are kept as strings, and
 * CategoryList and ManufacturerList hold MedicinePriceDetails.
 */
package com.RalriMex.model;

import java.util.ArrayList;

public class OrderItemEntity {
    public String ChildCategory;
    public String ShortDescription;
    public String Name;
    public String Category;
    public String CategoryName;
    public String APIFor;
    public String RatingSum;
    public String TotalReviews;
    public String Price;
    public String PriceValue;
    public String PriceWithDiscount;
    public String OrderStatus;
    public String OldPrice;
    public String Discount;
    public String ColorCode;
    public String ImagePath;
    public ArrayList<MedicinePriceDetails> ManufacturerList;
    public String ManufacturerName;
    public String ManufacturerId;
    public String OrderId;
    public String OrderItemId;
    public String ProductBase64;
    
    public String Sku;
    public String Flag;
    public SearchMedicineEntity Product;
    public String CategoryId;
    public ArrayList<MedicinePriceDetails> CategoryList;

    public ArrayList<SearchMedicineEntity> RelatedProducts;
    public String FullDescription;
    public String ProductId;
    public String Quantity ;
    public ArrayList<ProductImageModel> Images;
    public String ShoppingCartTypeId;
    /**
     * CustomerId is an int that defaults to 0, while most other ids here are strings.
     */
    public int CustomerId;
    public String Id;
    public String UnitPrice;
    public boolean IsRepeatActivity;
    public boolean IsBackendPersistance;
    public String PasswordSalt;
    public String ActivityGuid;
    /**
     * ParentActivityGuid sits next to ActivityGuid, so an item can point to the activity above it.
     */
    public String ParentActivityGuid;
    public String Description;
    public String ParentCategory;

}
