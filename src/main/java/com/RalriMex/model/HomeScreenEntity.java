package com.RalriMex.model;

/**
 * Holds four home-screen values. Each value has a preceding boolean of matching name, which marks
 * whether that value is updated and defaults to false.
 */
public class HomeScreenEntity {
    public boolean IsMessageUpdated;
    public String Message;
    public boolean IsAdditionInfoUpdated;
    public String AdditionInfo;
    public boolean IsMessageTypeUpdated;
    public String MessageType;
    public boolean IsMessageTimeUpdated;
    public String MessageTime;
    
}
