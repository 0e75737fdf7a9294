/*
 * Status String and boolean Response, which is false until set.
 */
package com.RalriMex.model;

public class DeleteModel {
    public String Status;
    public boolean Response;
}
