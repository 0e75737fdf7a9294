/*
 * Pairs a user id with a longitude and a latitude, both stored as strings.
 */
package com.RalriMex.model;

public class MapCoordinates {
    public String Longitude;
    public String Latitude;
    public String UserId;
    
}
