/*
 * Chat record much like ChatEntity, but OrderChat is a list of ChatEntity while Chat and Response
 * nest ChatEntityNew, so the two types are not interchangeable despite shared field names.
 */
package com.RalriMex.model;

import java.util.ArrayList;

public class ChatEntityNew {
    public ArrayList<ChatEntity> OrderChat;

    public String Id;
    public String ChatId;
    public String DeviceId;
    public String Status;
    public String CreatedOnUtc;
    public String LastMessage;
    public String CustomerId;
    public String UserType;
    public String PharmacyId;
    public String OrderId;
    public String MessageType;
    public String MessageBody;
    public String parentChatData;
    public String isAdmin;
    public boolean isFrom;
    public boolean isChatRead;
    public String parentChatId;
    public ChatEntityNew Chat;
    public ChatEntityNew Response;
    public String SenderId;
    public long LastUpdatedTimeTicks;
}
