/*
 * Holds raw Hashtable maps and lists of them, so keys and values are untyped Objects that readers
 * must cast.
 */
package com.RalriMex.model;

import java.util.Hashtable;
import java.util.List;

public class ActivityPersistanceRequest {

    /**
     * Hashtable rejects null keys and values, so a put with either throws NullPointerException.
     */
    public Hashtable ActivityUserEntityPairs;
    public Hashtable ActivityKeyDetailsPairs;
    public Hashtable ActivityEntityPairs;
    public List<Hashtable> SubTaskPairs;
    public List<Hashtable> NewUpdatedParticipantPairs;


}
