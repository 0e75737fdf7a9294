/*
 * Groups pill reminder data into five collections of key-value pairs.
 */
package com.RalriMex.model;

import java.util.Hashtable;
import java.util.List;

public class PillReminderRequest {
    /**
     * The Hashtable fields are raw, so keys and values are Object and need casts when read;
     * Hashtable also rejects null keys and values.
     */
    public Hashtable PillEntityPairs;
    public Hashtable PrescriptionEntityPairs;
    public List<Hashtable> NewUpdatedParticipantPairs;
    public Hashtable PillKeyDetailsPairs;
    public Hashtable PillUserEntityPairs;

}
