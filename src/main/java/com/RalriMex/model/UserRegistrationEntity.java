/*
 * Data holder for a user's registration and profile values: mostly strings, an Android Uri for an
 * image, and two boolean flags.
 */
package com.RalriMex.model;

import android.net.Uri;

public class UserRegistrationEntity {

    public String UserGuid;
    public String EmailAddress;
    public String PhoneNumber;
    public String NickName;
    public String ProfilePicture;
    public String ActivityGuid;
    public String PersonalStatus;
    public String InvitedUser;
    public Uri ImageURi;
    public String BackEndName;
    public boolean IsZibMiCommunity;
    public boolean IsHealthBoxUser;

}
