/*
 * Plain data holder for one slider entry, whose Response list can carry more entries of the same
 * shape.
 */
package com.RalriMex.model;

import java.util.ArrayList;

public class Sliders {
    public int Id;
    public boolean IsActive;
    public String Type;
    public String FromDate;
    public String ToDate;
    public int DisplayOrder;
    public String RedirectUrl;
    public String ImageUrl;
 public ArrayList<Sliders> Response;

}
