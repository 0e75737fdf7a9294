/*
 * Gson shape for a reply holding a status and one challenge.
 */
package com.RalriMex.pedeometer;

public class ChallengeDetailsResponse {
    public String Status;
   public ChallengeEntity Response;
}
