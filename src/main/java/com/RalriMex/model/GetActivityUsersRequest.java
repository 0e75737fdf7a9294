/*
 * Two lowercase String fields, activityGuid and userGuid, both null until set.
 */
package com.RalriMex.model;

public class GetActivityUsersRequest {

    public String activityGuid;
    public String userGuid;
}
