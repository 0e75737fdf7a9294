/*
 * Flat message payload of twelve public Strings, all null until set, with no nesting or lists.
 */
package com.RalriMex.model;

public class ChatMessageEntityFinal {
    public String PasswordSalt;
    public String UserType;
    public String LoginType;
    public String ReceiverId;
    public String SenderId;
    public String ActivityId;
    public String APIFor;
    public String MessageTime;
    public String MessageType;
    public String MessageBody;
    public String ActivityType;
    public String MediaId;

}
