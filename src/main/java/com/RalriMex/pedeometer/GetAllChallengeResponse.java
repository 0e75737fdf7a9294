/*
 * Holds a reply's status string and its list of ChallengeEntity entries.
 */
package com.RalriMex.pedeometer;

import java.util.List;

public class GetAllChallengeResponse {
    public String Status;
    public List<ChallengeEntity> Response;
}
