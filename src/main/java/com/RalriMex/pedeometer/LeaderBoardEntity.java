/*
 * Plain data for a leaderboard reply: a top-level customer id, name, picture string, count and
 * position, all kept as strings, plus two lists of LeaderboardData rows that add a ProfilePicture.
 */
package com.RalriMex.pedeometer;

import java.util.ArrayList;

public class LeaderBoardEntity {
    public static class LeaderboardData
    {
        public String CustomerId;
        public String UserName;
        public String Base64String;
        public String TotalCount;
        public String Position;
        public String ProfilePicture;
    }

    public String CustomerId;
    public String UserName;
    public String Base64String;
    public String TotalCount;
    public String Position;
    ArrayList<LeaderboardData> LeaderBoardData;
    ArrayList<LeaderboardData> NearestLeaderBoardData;

}
