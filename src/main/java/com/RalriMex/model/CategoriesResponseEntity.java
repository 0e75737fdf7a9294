/*
 * Category payload whose Response is a list of OrderItemEntity, beside String name, price and id
 * fields; prices are text and need parsing before arithmetic.
 */
package com.RalriMex.model;

import java.util.ArrayList;

public class CategoriesResponseEntity {
    public ArrayList<OrderItemEntity> Response;
    public String Status;
    public String Name;
    public String ColorCode;
    public String PictureId;
    public String ProductId;
    public String Id;
    public String ImagePath;
    public String Price;
    public String OldPrice;
    public String ProductCost;
    public String Sku;
    public String ShortDescription;
}
