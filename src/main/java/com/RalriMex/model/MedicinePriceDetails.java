/*
 * Describes a product's pricing, descriptions, category, manufacturer and images. CategoryList and
 * ManufacturerList nest the same type, and RelatedProducts links to SearchMedicineEntity.
 */
package com.RalriMex.model;

import java.util.ArrayList;

public class MedicinePriceDetails {
    public String OrderStatus;
    public String MRP;
    public String OldPrice;
    public String Discount;
    public String PriceWithDiscount;
    public String PriceValue;
    public String ColorCode;
    public String ImagePath;
    public String CategoryId;
    public String Category;
    public String AdminComment;
    public String Name;
    public String Flag;
    public String FullDescription;
    public String ShortDescription;
    /**
     * MRP and Mrp are distinct fields, because Java names are case-sensitive; setting one leaves
     * the other unchanged.
     */
    public String Mrp;
    public String ManufactureName;
    public String Id;
    public ArrayList<MedicinePriceDetails> CategoryList;
    public ArrayList<SearchMedicineEntity> RelatedProducts;
    public ArrayList<MedicinePriceDetails> ManufacturerList;
    /**
     * An image can arrive here in several forms: raw binary with a MIME type, a URL, a base64
     * string, or the Images list.
     */
    public String ProductImageBinary;
    public String ProductImageMimeType;
    public ArrayList<ProductImageModel> Images;
    public String ProductImageUrl;
    public String ManufacturerId;
    public String ProductBase64;
   
}
