/*
 * Category record with lowercase field names; isActive defaults to false and the rest to null.
 */
package com.RalriMex.model;

public class CategoryEntity {

    public String id;
    public String name;
    public String image;
    public boolean isActive;
    public String parentCategoryId;
    public String createdDate;
    public String updatedDate;
}
