/*
 * Chat record with message fields, a ChatMessages list of its own type and three nested ChatEntity
 * fields, Chat, Response and OrderChat.
 */
package com.RalriMex.model;

import java.util.ArrayList;

public class ChatEntity {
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
    /**
     * isAdmin is a String while isFrom and isChatRead are booleans defaulting to false, so isAdmin
     * must be compared as text.
     */
    public String isAdmin;
    public boolean isFrom;
    public boolean isChatRead;
    public String parentChatId;
    public ArrayList<ChatEntity> ChatMessages;
    public ChatEntity Chat;
    public ChatEntity Response;
    public String SenderId;
    public ChatEntity OrderChat;
    public long LastUpdatedTimeTicks;
}
