/*
 * Carries the inputs of a vendor list request: a pin code, customer and vendor ids, coordinates
 * and a radius.
 */
package Utils;

public class PinCodeBasedVendorListRequest

{
    public String VendorId;

    public String PinCode;

    public String CustomerId;

    public String LoginType;

    /**
     * When never set, both coordinates default to 0.0 and Radius defaults to 0.
     */
    public double Latitude;
    public double Longitude;

    public int Radius;

    public String PasswordSalt;
    public String APIFor;
}
