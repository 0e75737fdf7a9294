/*
 * Cart entry with String fields, one OrderItemEntity and a list of them, plus a Response list of
 * its own type; Quantity is text, not a number.
 */
package com.RalriMex.model;

import java.util.ArrayList;

public class CartItemModel {
   public ArrayList<CartItemModel> Response;
    public String Id;
    public String CustomerId;
    public String ProductId;
    public String StoreId;
    public String ShoppingCartTypeId;
    public String Quantity;
    public OrderItemEntity Product;
    public ArrayList<OrderItemEntity> OrderItems;
    public String Status;
}
