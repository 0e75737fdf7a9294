/*
 * Holds one public String, CategoryName, which stays null until assigned.
 */
package com.RalriMex.model;

public class Categories {
    public String CategoryName;
}
