/*
 * Describes a picture with its binary data, type, IsNew flag and descriptive attributes.
 */
package com.RalriMex.model;

public class PictureEntity {
    public String PictureType;
    public boolean IsNew;
    public String PictureId;
    public String PictureBinary;
    public String AltAttribute;
    public String SeoFilename;
    public String TitleAttribute;
    
}
