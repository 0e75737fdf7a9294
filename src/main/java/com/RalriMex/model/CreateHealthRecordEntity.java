/*
 * Health record as String fields, with Date and HealthRecordTime also kept as text, plus a
 * HealthRecordImages list of static nested PictureUrl holders.
 */
package com.RalriMex.model;

import java.util.ArrayList;

public class CreateHealthRecordEntity {

    public String PictureId;
    public String HealthRecordType;
    public String CustomerId;
    public String Id;
    public String Title;
    public String Date;
    public String Description;
    public String HealthRecordDoctor;
    public String HealthRecordPatient;
    public String HealthRecordId;
    public String UserId;
    public String  HealthRecordTime;
    public String LastModifiedDate;
    public String APIFor;
    public String PasswordSalt;
    public String LoginType;
    public String DeviceUniqueId;

    public ArrayList<PictureUrl> HealthRecordImages;

    /**
     * PictureUrl is static, so new CreateHealthRecordEntity.PictureUrl() works alone; its one
     * field shares the class name, which Java allows.
     */
    public static class PictureUrl{
        public String PictureUrl;
    }
}
