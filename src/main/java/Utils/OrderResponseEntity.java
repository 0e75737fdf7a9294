/*
 * Gathers the data of one order in a single flat record: identifiers, vendor, customer and address
 * references, fee and total amounts, a status, and lists of items and pictures. There is no
 * behaviour, so every field is read and written directly.
 */
package Utils;

import com.RalriMex.model.OrderItemEntity;
import com.RalriMex.model.OrderItemEntityFinal;
import com.RalriMex.model.PictureEntity;

import java.util.ArrayList;

public class OrderResponseEntity {

    public String OrderId;

    /**
     * Medicines and OrderItems are two separate lists with different element types, and filling
     * one does not fill the other.
     */
    public ArrayList<OrderItemEntity> Medicines;

    public String ActivityGuid;

    public String PharmacyName;
    /**
     * Amounts such as this fee and OrderTotal are Strings, so any arithmetic on them needs parsing
     * first.
     */
    public String DeliveryFee;
    public ArrayList<OrderItemEntityFinal> OrderItems;
    public ArrayList<PictureEntity> Pictures;

    public String OrderTotal;
    public String DoctorName;
    public String AddressId;
    public String PharmacyId;
    public String CustomerId;
    public String ActivityType;
    public String StoreId;

    public String ServiceFee;
    public String ImageName;
    public String ContentType;
    public String Extension;
    public String Note;
    /**
     * The only primitive field in the class: it defaults to zero when unset, while every other
     * field defaults to null.
     */
    public int OrderStatusId;
    public String CreatedOn;
    public String VendorName;
    public String PictureId;
    public String ServiceCharge;
    public String OrderItemString;
    public String PackageCharge;


    public String PatientName;
    public String BillRequired;

    public String PasswordSalt;
    public String APIFor;
    public String AllOrderItems;

}
