/*
 * Chat request of ten String fields, null until set; completeActivityGuid and userGuid use
 * lowercase names unlike the rest.
 */
package com.RalriMex.model;

public class ChatMessageRequest {
    public String APIFor;
    public String ActivityId;
    public String UserType;
    public String PasswordSalt;
    public String LoginType;
    public String SenderId;
    public String ReceiverId;
    public String completeActivityGuid;
    public String userGuid;
    public String TimeStamp;

}
