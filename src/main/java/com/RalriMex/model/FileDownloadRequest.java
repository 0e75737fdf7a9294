/*
 * Eight String fields and no methods; every one is null until a caller sets it.
 */
package com.RalriMex.model;

public class FileDownloadRequest {

    public String UserType;
    public String PictureId;
    public String FileName;
    public String CustomerId;
    public String SenderId;
    public String PasswordSalt;
    public String ActivityGuid;
    public String LoginType;


}
