package com.RalriMex.model;

import java.util.ArrayList;

/**
 * Holds two separate lists of SearchMedicineEntity, Response and productModel, along with a status
 * string.
 */
public class SearchMedicineResponse {
    public ArrayList<SearchMedicineEntity> Response;
    public ArrayList<SearchMedicineEntity>productModel;
    public String Status;
    
}
