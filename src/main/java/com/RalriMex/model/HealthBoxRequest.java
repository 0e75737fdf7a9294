/*
 * Carries a medicine request together with the recipient's address and contact details. The
 * medicines are held in two separate lists, medicines and OrderItem, which share the
 * MedicineDetails element type; filling one does not fill the other.
 */
package com.RalriMex.model;

import java.util.List;

public class HealthBoxRequest {
    public List<MedicineDetails> medicines;

    public String FullAddress;
    public String Landmark;
    public String City;
    public String State;
    public String Country;
    public String Email;
    public String PhoneNumber;
    public String Name;
    public String PrescriptionDetails;
    public List<MedicineDetails> OrderItem;
    public String PinCode;
    public String ImageWithbase64;
    public String HealthboxMedicines;
}
