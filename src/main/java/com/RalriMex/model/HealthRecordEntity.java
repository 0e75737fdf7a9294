/*
 * Describes a health record, including its type, doctor, patient, text and timestamps. It nests
 * itself through Response and the HealthRecords list, so one class can describe both a wrapper and
 * the records inside it.
 */
package com.RalriMex.model;

import java.util.ArrayList;

public class HealthRecordEntity {
    public HealthRecordEntity Response;

    public ArrayList<HealthRecordEntity> HealthRecords;
    public String Id;
    public String Status;
    public String HealthRecordId;
    public String HealthRecordType;
    public String HealthRecordDoctor;
    public String HealthRecordPatient;
    public String PictureUrl;
    public String Title;
    public String Description;
    public String CustomerId;
    public String CreatedOn;
    public String time;
    /**
     * Each image entry repeats its record's HealthRecordId and carries its own PictureUrl.
     */
    public ArrayList<HealthRecordImageEntity> HealthRecordImages;
    public long LastUpdatedTimeTicks;
    
}
