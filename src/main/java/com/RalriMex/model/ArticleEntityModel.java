/*
 * Article model with an id, text fields, String counts, two boolean flags and a list of inner
 * Comments records.
 */
package com.RalriMex.model;

import java.util.ArrayList;

public class ArticleEntityModel {
    public String Id;
    public String CreatedOnUtc;
    public ArrayList<String> CategoryIds;
    public String Title;
    public String Description;
    public String Image;
    public String LikesCount;
    public String CommentsCount;
    public boolean HasLikedIt;
    public boolean HasBookmarkedIt;

    /**
     * This list stays null until one is assigned, so readers must check for null before iterating.
     */
    public ArrayList<Comments> Comments;
    /**
     * Comments is a non-static inner class, so creating one needs an enclosing instance, e.g.
     * model.new Comments().
     */
    public class Comments{
        public String Id;
        public String CustomerId;
        public String HealthArticleId;
        public String CommentText;
        public String CreatedOnUtc;
        public String UpdatedOnUtc;
        public String UserName;
        public String UserImage;
    }

}
