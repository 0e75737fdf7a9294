/*
 * Holds a status and a non-static inner Responses carrying articles and a long; a Responses needs
 * an outer ArticleResponse to be created.
 */
package com.RalriMex.model;

import java.util.ArrayList;

public class ArticleResponse {
    public String Status;
    public Responses Response;

    public class Responses{
        public ArrayList<ArticleEntityModel> articles;
        public long LastUpdatedTimeTicks;
    }
}
