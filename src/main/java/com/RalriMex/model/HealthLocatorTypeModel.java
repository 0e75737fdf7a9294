/*
 * Describes a location category that also carries a selection state; isChecked starts false and
 * changes through toggleChecked.
 */
package com.RalriMex.model;

import java.util.ArrayList;

public class HealthLocatorTypeModel {

    public HealthLocatorTypeModel Response;
    public ArrayList<HealthLocatorTypeModel> healthLocatorsTypes;
    public String Id;
    public String Status;
    public String Name;
    public String IconImage;
    public long LastUpdatedTimeTicks;
    boolean isChecked = false;

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Each call flips the flag, so two calls restore the starting state; there is no method that
     * sets a specific value.
     */
    public void toggleChecked() {
        isChecked = !isChecked;
    }
}
