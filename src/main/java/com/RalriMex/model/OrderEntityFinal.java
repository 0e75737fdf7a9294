/*
 * Describes an order with tighter types than OrderEntity. StoreId, AddressId, PictureId and
 * OrderStatusId are ints that default to 0, BillRequired is a string, and the items are
 * OrderItemEntityFinal.
 */
package com.RalriMex.model;

import java.util.ArrayList;

public class OrderEntityFinal {
    public String PatientName;
    public String DoctorName;
    public String OrderTotal;
    public String OrderId;
    public String ImageName;
    public String CreatedOn;
    public String ActivityType;
    public String allOrderItem;
    public String PackageCharge;
    public String DeliveryFee;
    public String ServiceCharge;
    public String ContentType;
    public String ActivityGuid;
    public String Note;
    public String CustomerId;
    public String Extension;
    public String APIFor;
    public int StoreId;
    public int AddressId;
    public int PictureId;
    public String PasswordSalt;
    public String BillRequired;
    public ArrayList<OrderItemEntityFinal> OrderItems;
    public int OrderStatusId;

}
