package com.RalriMex.model;

/**
 * Describes one search result or query entry; Page and Limit are ints that default to 0.
 */
public class ProductSearchEntity {
    public String Id;
    public String Name;
    public String Type;
    public int Page;
    public int Limit;
    public String GenericCode;
    
}
