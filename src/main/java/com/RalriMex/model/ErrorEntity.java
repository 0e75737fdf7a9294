/*
 * Error envelope whose non-static inner Errors holds two String lists and needs an ErrorEntity
 * instance to be created.
 */
package com.RalriMex.model;

import java.util.ArrayList;

public class ErrorEntity {
    public Errors errors;
    public class Errors{
        public ArrayList<String> order;
        public ArrayList<String> Message;

    }
}
