package com.RalriMex.model;

/**
 * Describes one medicine line; Quantity and ItemPrice are numeric and default to 0 when not set.
 */
public class MedicineDetails {
    public String Name;
    public int Quantity;
    public double ItemPrice;
    public String ProductName;
    
}
