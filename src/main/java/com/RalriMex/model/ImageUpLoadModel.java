package com.RalriMex.model;

/**
 * One type serves as both the envelope, through Response, and the upload result.
 */
public class ImageUpLoadModel {
    public ImageUpLoadModel Response;
    public String Status;
    public String pictureId;
    public String URL;
 
}
