/*
 * Holds step-counter data in public fields with no logic: daily, total and average counts, a
 * target, joined days, the user's challenges, IndonesianAvg and MalaysianAvg, last week's
 * leaderboard entries, sync results and nested profile data.
 */
package com.RalriMex.pedeometer;

import java.util.ArrayList;
import java.util.List;

public class StepCounterModel {
    public float DailyCount;
    public float TotalCount;
    public int Target;
    public float AverageCount;
    public String JoinedDays;
    public ArrayList<ChallengeEntity> UserChallenges;
    public float IndonesianAvg;
    public float MalaysianAvg;
    public ArrayList<StepCounterModel> LastWeekLeaderBoardData;
    public SyncResults SyncResult;
    public StepCounterModel ProfileData;
    public String DateTime;

    /**
     * Non-static inner class, so creating one needs an enclosing StepCounterModel instance.
     */
    public class SyncResults {
        public List<DayWiseStepDatas> DayWiseStepData;


    }

    public class DayWiseStepDatas{
       public String Day;
       public  String StepsCount;
       public boolean IsSynced;

    }

}
