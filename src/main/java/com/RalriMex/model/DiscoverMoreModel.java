/*
 * Product listing with a productModels list of OrderItemEntity, a nested Response of its own type
 * and String product fields; Price, OldPrice and ProductCost are text and need parsing for
 * arithmetic.
 */
package com.RalriMex.model;

import java.util.ArrayList;

public class DiscoverMoreModel {

    public ArrayList<OrderItemEntity> productModels;

    public String Id;
    public String Name;
    public String ColorCode;
    public String PictureId;
    public String ProductId;
    public String Sku;


    public String ImagePath;
    public String Price;
    public String OldPrice;
    public String ProductCost;


    public String ShortDescription;

    public String Status;
    public DiscoverMoreModel Response;

}
