/*
 * Describes an order together with its customer, pharmacy, address, pricing, discount,
 * prescription and status history. Response nests the same type. The order items and status logs
 * are held in typed lists, and DiscountDetailModel holds a CouponCodeEntity.
 */
package com.RalriMex.model;

import java.util.ArrayList;

public class OrderEntity {
    public String LoginType;
    public String customerid;
    public String addressid;
    public String UserId;
    public String PharmacyId;
    public String CreatedOnUtc;
    public String DeviceType;
    public String ActivityType;
    public String DeviceUniqueId;
    public String LastActivityTimestamp;
    public String PasswordSalt;
    public String Version; 
    public String OrderId;
    public String APIFor;
    public String OrderStatus;
    public String ChangedBy;
    public String PatientName;
    public String DoctorName;
    /**
     * OrdeTotal and OrderTotal are separate fields; a value stored in one is not visible through
     * the other.
     */
    public String OrdeTotal;
    public String OrderTotal;
    public String AllOrderItems;
    public String VendorName;
    public String TotalAddress;
    public String OrderDiscount;
    public String StoreId;
    public String OrderSubtotal;
    public String Status;
    public String StatusLogs;
    public String Extension;
    public String MinOrder;
    public String CouponJson;
    public String ActivityGuid;
    public String CurrentTimeStamp;
    public String TimeStamp;
    public String PharmacyTime;
    public String AddressCategory;
    public String Latitude;
    public String PharmacyLastActivity;
    public String City;
    public String Note;
    public String PictureId;
    public String Address1;
    public String ZipPostalCode;
    public String Address2;
    public String Longitude;
    public String ContentType;
    public String FirstName;
    public String PhoneNumber;
    public String Email;
    public String DiscountId;
    public String DiscountTypeId;
    public String DiscountDetails;
    public String Comment;
    /**
     * TimeinLong is a boxed Long that defaults to null; unboxing it to a long before it is set
     * throws NullPointerException.
     */
    public Long TimeinLong;
    public boolean IsOnline;

    public String PrescriptionUrl;
    public String ImageName;
    public String DeliveryFee;
    public String ServiceCharge;
    public String PackageCharge;
    public boolean IsFeedback;

    public boolean HasPrescription;

    public boolean BillRequired;
    public boolean RemoveOrder;
    public OrderEntity Response;
    public ArrayList<OrderItemEntity> OrderItems;
    public ArrayList<OrderStatusLog> OrderStatusLogs;

    public CouponCodeEntity DiscountDetailModel;
    
    public String Comments;

    /**
     * OrderStatusId is an int that defaults to 0. It sits alongside the string OrderStatus, and
     * nothing keeps the two in agreement.
     */
    public int OrderStatusId;

 
}
