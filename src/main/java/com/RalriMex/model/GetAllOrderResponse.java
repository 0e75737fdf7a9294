/*
 * Orders reply that nests another GetAllOrderResponse in Response, beside lists of orders and
 * applied discounts and a long.
 */
package com.RalriMex.model;

import java.util.ArrayList;

public class GetAllOrderResponse {
    public GetAllOrderResponse Response;
   public  ArrayList<CouponCodeEntity> AppliedDiscount;
    public ArrayList<OrderEntity> Orders;
    public String Status;
    public long LastUpdatedTimeTicks;
}
