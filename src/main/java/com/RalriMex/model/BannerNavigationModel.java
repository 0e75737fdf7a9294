/*
 * Banner record that can hold a list of its own type and a nested Response of its own type, so one
 * class serves as both item and container.
 */
package com.RalriMex.model;

import java.util.ArrayList;

public class BannerNavigationModel {
    public ArrayList<BannerNavigationModel> bannerDtos;

    public String NavigationId;
    public String BannerPositionId;
    public String BannerPosition;
    public String BannerType;
    public String BannerTypeId;
    public String PageHeader;
    public String ImageUrl;
    public String PictureId;
    /**
     * IsActive and DisplayOrder are Strings, so ordering or filtering by them needs parsing first.
     */
    public String IsActive;
    public String DisplayOrder;
    public String Status;
    public BannerNavigationModel Response;
    public long LastUpdatedTimeTicks;
}
