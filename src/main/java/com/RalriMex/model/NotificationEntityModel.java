/*
 * Describes one notification message with its sender, receiver, timing and body, plus related
 * activity and media ids.
 */
package com.RalriMex.model;

public class NotificationEntityModel {
    public String MessageFrom;
    public String MessageType;
    public String UserType;
    public String MessageId;
    public String SenderId;
    public String SenderName;
    public String ReceiverId;
    public String TimeStamp;
    /**
     * OrderStatusFromId and OrderStatusToId are ints that default to 0, so an unset transition
     * reads as 0 to 0.
     */
    public int OrderStatusFromId;
    public int OrderStatusToId;
    public String MessageTime;
    public String MessageBody;
    public boolean SystemGenerated;
    public String APIFor;
    public String PasswordSalt;
    public String ActivityId;
    public String ActivityType;
    public String ActivityName;
    public String MediaId;
    
}
