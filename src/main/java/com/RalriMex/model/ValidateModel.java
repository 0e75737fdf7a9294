/*
 * Holds a validation status and message with contact fields, plus a nested Response of the same
 * type.
 */
package com.RalriMex.model;

public class ValidateModel {
    public String Status;
    public String Message;
    public String Email;
    public String PhoneNumber;
    public ValidateModel Response;
    public String CountryCode;
}
