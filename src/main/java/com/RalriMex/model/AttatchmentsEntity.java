/*
 * Attachment record as six public Strings, all null until set, with no methods.
 */
package com.RalriMex.model;

public class AttatchmentsEntity  {

    public String FilePath;
    public String UserID;
    public String HealthRecordID;

    public String ActivityGuid;
    public String AttatchmentsName;
    public String PictureId;
}
