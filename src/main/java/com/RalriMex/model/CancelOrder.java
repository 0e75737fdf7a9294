/*
 * Order cancellation record whose Response list holds more CancelOrder instances; the int ids
 * default to 0.
 */
package com.RalriMex.model;

import java.util.ArrayList;

public class CancelOrder {
    public ArrayList<CancelOrder> Response;
    public String Status;
    public int Id;
    public int OrderId;
    public String Name;

}
