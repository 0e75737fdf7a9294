/*
 * Home screen category that nests itself twice, through a categories list of its own type and a
 * single Response, so data can arrive as a container or as an item.
 */
package com.RalriMex.model;

import java.util.ArrayList;

public class CategoryHomeScreenEntity {
    public ArrayList<CategoryHomeScreenEntity> categories;

    public String Id;
    public String Name;
    public String ParentCategoryId;
    public String ImageUrl;
    public boolean Deleted;
    public String Description;
    public ArrayList<ProductImageModel> BannerImages;
    public String CategoryType;
    public String HealthIssueId;
    public String DisplayOrder;
    /**
     * Deleted and Published default to false; DisplayOrder is a String, so sorting compares text
     * unless parsed, e.g. "10" sorts before "9".
     */
    public boolean Published;
    public String Status;
    public CategoryHomeScreenEntity Response;
    public long LastUpdatedTimeTicks;


}
