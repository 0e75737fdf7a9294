/*
 * Pairs a status string with one PillReminderEntitiy.
 */
package com.RalriMex.model;

public class PillReminderResponse {
    public String Status;
    public PillReminderEntitiy Response;
    
}
