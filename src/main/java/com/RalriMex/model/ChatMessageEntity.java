/*
 * Chat message record with id, timing, media and sender fields, and a chatList of its own type
 * that lets one instance carry many messages.
 */
package com.RalriMex.model;

import java.util.List;

public class ChatMessageEntity  {
    public String ActivityId;
    public String ActivityName;
    public String PictureBinary;
    public String ChatPictureBinary;
    public String ImagePath;
    public String CreatedOnUtc;
    public String StoreId;
    public String MessageFrom;
    public String MessageType;
    /**
     * MessageTime, MessageTimeInDate, MessageTimeInLong and TimeStamp are all Strings, and nothing
     * here keeps them consistent, so code that sets one must set any others it needs.
     */
    public String MessageTime;

    public int chatItemPosition;
    public boolean SystemGenerated;

    public String PictureType;

    public String  SeoFilename;

    public String  MimeType;
    /**
     * PictureId and ParentMessageId are ints, so an unset value reads 0, not null, and cannot be
     * told from a real 0.
     */
    public int PictureId;

    public String UserType;

    public String MessageBody;

    public String ReceiverId;

    public String SenderId;

    public int ParentMessageId;



    public String SenderName;



    public boolean IsPresistanceRequired;


    public String Option1Name;
    public String Option2Value;

    public String MessageTimeInDate;
    public String ParentActivityGuid;
    public String ActivityGuid;
    public String MessageId;
    public String MessageTimeInLong;
    public String Id;
    public String TimeStamp;
    public String APIFor;
    public String LoginType;

    public boolean IsNotificationMessageRead;

    public String PasswordSalt;
    public String MediaId;

    public String MediaPath;

    /**
     * MediaUploadStatus is an int and reads 0 until set.
     */
    public int MediaUploadStatus;

    public String ThumbNailBinary;


    /**
     * chatList starts null, not empty.
     */
    public List<ChatMessageEntity> chatList;

}
