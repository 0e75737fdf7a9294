package com.RalriMex;

/**
 * Products for one health issue in a grid of product cards, paged from GetAllProducts with Type
 * "healthissue". Every caller sends the health issue's id as CategoryId and its name as
 * CategoryName (the home tiles add Type "HealthIssuesType"). Otherwise the same screen as
 * CategoryListActivity.
 */
public class HelathIssuesListActivity extends CategoryListActivity {

    @Override
    boolean isHealthIssue() {
        return true;
    }
}
