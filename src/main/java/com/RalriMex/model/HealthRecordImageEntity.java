/*
 * Links one picture, by id and URL, to the health record it belongs to.
 */
package com.RalriMex.model;

public class HealthRecordImageEntity {
    public String Id;
    public String PictureId;
    public String HealthRecordId;
    public String PictureUrl;
    
}
