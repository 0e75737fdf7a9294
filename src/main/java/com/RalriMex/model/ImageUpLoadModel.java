package com.RalriMex.model;

/**
 * One type serves as both the envelope, through Response, and the upload result.
 */
public class ImageUpLoadModel {
    public Response Response;
    public String Status;
    public String pictureId;
    public String URL;
 
    /**
     * Type of the Response field: the upload result (URL, pictureId), with the same fields.
     */
    public static class Response extends ImageUpLoadModel {
    }
}
