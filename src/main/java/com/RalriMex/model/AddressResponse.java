/*
 * Reply envelope with a status, several ArrayLists of other models, a nested AddressResponse and a
 * long; each list stays null, not empty, until assigned.
 */
package com.RalriMex.model;

import java.util.ArrayList;

public class AddressResponse {
    public String Status;
    public ArrayList<AddAdressEntity> Address;
    public ArrayList<ArticleEntity> BlogsList;
    public ArrayList<ArticleEntity> BlogDetails;
    public ArrayList<ArticleEntity> CustomerComments;
    public ArrayList<SearchMedicineEntity> Tags;
    public AddressResponse Response;
    public long LastUpdatedTimeTicks;


}
