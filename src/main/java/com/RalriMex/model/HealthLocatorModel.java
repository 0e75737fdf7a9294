/*
 * Describes a location entry with its address, contact details, opening hours and coordinates. The
 * type nests itself: an instance can hold another in Response and a list of them in
 * healthLocators, so one class can model both a wrapper and its items.
 */
package com.RalriMex.model;

import java.util.ArrayList;

public class HealthLocatorModel {
    public HealthLocatorModel Response;
    public ArrayList<HealthLocatorModel> healthLocators;
    public ArrayList<String> ParentCategoyIds;
    public String Id;
    public String Status;
    public String Address;
    public String City;
    public String State;
    public String EmailId;
    public String PhoneNumber;
    /**
     * Latitude, Longitude and Distance are strings, so any map or distance math must parse them
     * first.
     */
    public String Latitude;
    public String Image;
    public String Landmark;
    public String StartTime;
    public String CloseTime;
    public String Country;
    public String PostalCode;
    public String Name;
    public String Longitude;
    public long LastUpdatedTimeTicks;
    public String Distance;
    
}
