/*
 * Gson maps the goals reply onto it: a status string plus GoalsEntity rows of steps, reward points
 * and a possibly null coupon.
 */
package com.RalriMex.pedeometer;

import java.util.List;

public class GoalsResponse {
    public String Status;
    public List<GoalsEntity> Response;
    public class GoalsEntity{
        public int Id;
        public int Steps;
        public String CouponCode;
        public String RewardPoints;
    }
}
