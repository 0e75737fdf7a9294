/*
 * Carries a group's details as public fields: name, ids, icon, participants and account values,
 * plus a Response holding another instance of the same type.
 */
package com.RalriMex.pedeometer.groups;

import java.util.ArrayList;

public class CreateGroupEntity {
    public String Status;
    public ArrayList<String> Participants;
    public String GroupName;
    public String GroupId;
    public int GroupCategoryId;
    public boolean IsLeft;
    public String CustomerId;
    public String  GroupIconUrl ;
    public String PhoneNumber;
    public String PasswordSalt;
    public String LoginType;
    public int GroupIconId;
    public CreateGroupEntity Response;
}
