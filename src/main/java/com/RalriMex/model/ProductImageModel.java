package com.RalriMex.model;

/**
 * Describes one product image by id, source and position.
 */
public class ProductImageModel {
    public String id;
    public String src;
    public String position;
    public String picture_id;
    
}
