/*
 * Holds shared static permission arrays for camera, gallery, location and contacts requests, along
 * with two date patterns. PERMISSIONS_CAMERA and PERMISSIONS_GALLERY_CAMERA contain the same three
 * permissions.
 */
package com.RalriMex;

import android.Manifest;

public class AppConstant {

    // Permission

    public static String[] PERMISSIONS_CAMERA = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static String[] PERMISSIONS_CAMERA_SINGLE = {
            Manifest.permission.CAMERA};

    public static String[] PERMISSIONS_GALLERY_SINGLE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static String[] PERMISSIONS_GALLERY_CAMERA = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};


    /**
     * The T is quoted, so it is matched as a literal separator between the date and the time.
     */
    public static String DATE_FORMAT_Y_M_D_T_H_M_S = "yyyy-MM-dd'T'HH:mm:ss";
    public static String[] PERMISSIONS_GPS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    public static String[] PERMISSIONS_CONTACTS = {Manifest.permission.READ_CONTACTS};


    /**
     * This is the same day, short month and year pattern that AlarmReceiver uses to parse an end
     * date.
     */
    public static String DATE_FORMAT_D_Y_M =  "dd-MMM-yyyy";
}
