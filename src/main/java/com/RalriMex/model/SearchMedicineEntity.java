/*
 * Describes a product returned by a search: its pricing, descriptions, images, categories and
 * manufacturer. Response nests the same type, so one instance can wrap another.
 */
package com.RalriMex.model;

import java.util.ArrayList;

public class SearchMedicineEntity {
    public String ShortDescription;
    public String Id;
    public String Name;
    public String Status;
    public String APIFor;
    public String RatingSum;
    public String ProductName;
    public String Price;
    public String PriceValue;
    public String PriceWithDiscount;
    public String ColorCode;
    public String OldPrice;
    public String ImagePath;
    public ArrayList<ProductImageModel> Images;
    public String Category;
    public String ParentCategory;
    public String ProductId;
    public String Tag;
    public String FullDescription;
    /**
     * ManufacturerName and ManufactureName are distinct fields; setting one leaves the other
     * unchanged.
     */
    public String ManufacturerName;
    public String GenericName;
    public String AdminComment;
    public ArrayList<Categories> categories;
    public String ManufactureName;
    public String Keywords;
    public String OriginalProductCost;
    public SearchMedicineEntity Response;
    
}
