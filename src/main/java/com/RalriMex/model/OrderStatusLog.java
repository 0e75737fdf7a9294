/*
 * Records one status change of an order: the status id, who changed it and when.
 */
package com.RalriMex.model;

public class OrderStatusLog {
    public String OrderId;
    public String OrderStatusId;
    public String ChangedBy;
    public String CreatedOnUtc;
    
}
