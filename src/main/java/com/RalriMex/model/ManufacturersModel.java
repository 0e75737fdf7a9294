package com.RalriMex.model;

import java.util.ArrayList;

/**
 * Describes a manufacturer with its name, display order and image. It nests itself through
 * Response and the manufacturerModels list, so one class can model both a wrapper and its items.
 */
public class ManufacturersModel {
    public ArrayList<ManufacturersModel> manufacturerModels;
    public ManufacturersModel Response;
    public String Id;
    /**
     * A long field that defaults to 0 when it is not set.
     */
    public long lastUpdatedTimeTicks;
    public String Name;
    public String Status;
    public String DisplayOrder;
    public String Description;
    public ProductImageModel Image;
    public String PictureId;
    
}
