/*
 * Pairs a boolean Response, false until set, with a String Status.
 */
package com.RalriMex.model;

public class CommonModel {

    public boolean Response;
    public String Status;

}
