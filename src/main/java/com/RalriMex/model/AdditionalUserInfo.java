/*
 * Wraps one raw Hashtable, which starts null and forbids null keys or values.
 */
package com.RalriMex.model;

import java.util.Hashtable;

public class AdditionalUserInfo {

    public Hashtable AdditionalData;

}
