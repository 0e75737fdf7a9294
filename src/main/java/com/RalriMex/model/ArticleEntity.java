/*
 * Article values held as public fields, almost all Strings, with no methods, so nothing keeps
 * counts or dates consistent.
 */
package com.RalriMex.model;

public class ArticleEntity {
    public String BlogId;
    public String MetaTitle;
    public String MetaKeywords;
    public String MetaDescription;
    /**
     * LikesCount, DisLikesCount and CommentCount are Strings, so they must be parsed before
     * arithmetic, and null means never set.
     */
    public String LikesCount;
    public String DisLikesCount;
    public String ImagePath;
    public String Tags;
    public String Tag;
    public String BlogTitle;
    public String Like;
    public String DisLike;
    public String CommentText;
    public String CommentCount;
    public String CreatedOnUtc;
    public String CreatedOn;
    public String Title;
    public String BodyOverview;
    public String Body;
    /**
     * LimitedToStores is the only boolean and defaults to false, while AllowComments is text.
     */
    public boolean LimitedToStores;
    public String AllowComments;
    public String Author;
    public String CustomerId;
    public String CustomerName;
    public String LoginType;
    public String APIFor;
}
