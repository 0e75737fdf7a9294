/*
 * Pairs a status string with a list of ProductSearchEntity.
 */
package com.RalriMex.model;

import java.util.List;

public class ProductSearchResponse {
    public List<ProductSearchEntity> Response;
    public String Status;
    
}
