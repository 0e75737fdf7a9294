/*
 * Message and Status Strings plus a Response of the same type, allowing nesting.
 */
package com.RalriMex.model;

public class CommomModelMessage {

    public String Message;
    public String Status;
    public CommomModelMessage Response;

}
