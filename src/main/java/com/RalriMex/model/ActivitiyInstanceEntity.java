/*
 * Seven public String fields and no methods; each stays null until a caller assigns it.
 */
package com.RalriMex.model;

public class ActivitiyInstanceEntity{
    public String ActivityGuid;
    public String DetailedDate;
    public String UserGuid;
    public String ParentActivityGuid;
    public String TakenBitmap;
    public String ActivityType;
    public String Comments;


}
