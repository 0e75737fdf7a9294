/*
 * Shows one health article, looked up in the local database by the id passed in the launching
 * intent, and lets the user like, bookmark and comment on it. onCreate first renders the cached
 * copy through loadData and lists other cached articles that share a category with it. When
 * online, it then starts GetDataFromBackEnd, which stores the server's articles and redraws the
 * page with the matching copy and its comments. The like, bookmark and comment tasks each post a
 * JSON body carrying the article id and the customer's user id, then update articleDetails, the
 * views and, for likes and bookmarks, the database row on the main thread. Every network
 * subscription is added to disposables, which onDestroy disposes.
 */
package com.RalriMex;

import Utils.BookMEDSDBHelper;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.RalriMex.NewUi.RobotoEdittext;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.model.ArticleEntityModel;
import com.RalriMex.model.ArticleResponse;
import com.RalriMex.model.CategoryEntity;
import com.RalriMex.model.UserKeyDetails;
import com.RalriMex.pedeometer.SharedPreferencesActivity;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.rx2androidnetworking.Rx2AndroidNetworking;
import com.squareup.picasso.Picasso;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class ArticleDetailsActivity extends AppCompatActivity {

    WebView wv;
    /**
     * Article id read from the "HealthIssueId" intent extra; it is sent in every request and
     * compared case-insensitively against the ids the server returns.
     */
    String id;
    /**
     * The article currently on screen. It starts as the database copy and is replaced by the
     * server copy after a refresh. loadData renders whatever it holds, and the like and comment
     * handlers change its counters in place.
     */
    ArticleEntityModel articleDetails;
    RobotoTextView tv_date, tv_article_name, comments_count, likes_count;
    ImageView article_image, img_bookmark, img_like;
    /**
     * commentLayout is bound to the displayAllcomments view and gets one inflated row per comment.
     * similar_articles_linear gets the related-article rows, and similar_articles_layout is the
     * container whose visibility follows whether any were found.
     */
    LinearLayout commentLayout, bookmarkLayout,likeLayout, similar_articles_linear, similar_articles_layout, commentLayoout;
    RobotoEdittext leave_a_comment_text;
    /**
     * Read from the database token record; its user id goes into every request body and its
     * nickname labels a comment the user has just posted.
     */
    UserKeyDetails customer;
    RelativeLayout sendLayout,back_layout;
    BookMEDSDBHelper dbHandler;
    /**
     * articleList holds every cached article as candidates; final_articleList keeps those sharing
     * at least one category with the current article, excluding the article itself.
     */
    ArrayList<ArticleEntityModel> articleList;
    ArrayList<ArticleEntityModel> final_articleList;
    /**
     * Used here only for its date-formatting helper; the connectivity check is called statically
     * on the class.
     */
    MedicineMainActivity mainActivity = new MedicineMainActivity();
    Gson gson;
    /**
     * Collects the subscription of each network call so onDestroy can cancel the ones still
     * running.
     */
    CompositeDisposable disposables = new CompositeDisposable();
    SharedPreferencesActivity sharedPreferencesActivity;
    FlexboxLayout add_helthissues_flex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_details);

        wv = findViewById(R.id.webView);
        back_layout = findViewById(R.id.back_layout);

        commentLayoout = findViewById(R.id.commentLayoout);
        sendLayout = findViewById(R.id.sendLayout);
        bookmarkLayout = findViewById(R.id.bookmarkLayout);
        leave_a_comment_text = findViewById(R.id.leave_a_comment_text);
        add_helthissues_flex = findViewById(R.id.add_helthissues_flex);
        similar_articles_linear = findViewById(R.id.similar_articles_linear);
        similar_articles_layout = findViewById(R.id.similar_articles_layout);
        likeLayout = findViewById(R.id.likeLayout);
        article_image = findViewById(R.id.article_image);
        tv_date = findViewById(R.id.tv_date);
        tv_article_name = findViewById(R.id.tv_article_name);
        commentLayout = findViewById(R.id.displayAllcomments);
        img_bookmark = findViewById(R.id.img_bookmark);
        img_like = findViewById(R.id.img_like);
        comments_count = findViewById(R.id.comments_count);
        likes_count = findViewById(R.id.likes_Count);
        sharedPreferencesActivity = SharedPreferencesActivity.getInstance(getApplicationContext());

        gson = new Gson();
        dbHandler = new BookMEDSDBHelper(getApplicationContext());

        // loadData and the similar-article loop dereference articleDetails without a null check,
        // so this id is expected to exist already in the local database.
        id = getIntent().getStringExtra("HealthIssueId");
        articleDetails = dbHandler.getArticleDetails(id);
        customer = dbHandler.getTokenFromDB();
        articleList = new ArrayList<>();
        final_articleList = new ArrayList<>();
        // The "all" selector loads every cached article, which the loop below filters into related
        // articles.
        articleList = dbHandler.getArticles("all");
        // Draws the cached copy right away, so the page has content before the network refresh
        // finishes or when there is no connection.
        loadData();

        back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Offline, the cached article stays on screen without comments, because comment rows are
        // only built from server data in GetDataFromBackEnd.
        if (MedicineMainActivity.isInternetConnected(ArticleDetailsActivity.this)) {
            new GetDataFromBackEnd().execute();
        } else {
            Toast.makeText(getApplicationContext(), "Please connect to internet to get updated data and Comments.", Toast.LENGTH_SHORT).show();

        }

        bookmarkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap starts a new task. The response handler flips the local bookmark state,
                // so two quick taps send two requests.
                new BookmarkArticle().execute();
            }
        });

        likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    new LikeArticle().execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        sendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is trimmed, so whitespace-only input counts as empty and nothing is
                // sent or shown.
                String commentText = leave_a_comment_text.getText().toString().trim();
                if (commentText.length() > 0) {

                    // This body puts the article id under "HealthArticleId", while the other
                    // requests use "ArticleId". It is serialized here and handed to CommentArticle
                    // as a ready JSON string.
                    Hashtable<String, String> commentArticle = new Hashtable<>();
                    commentArticle.put("HealthArticleId", id);
                    commentArticle.put("customerid", customer.getUserid());
                    commentArticle.put("CommentText", commentText);

                    String updJson = gson.toJson(commentArticle);
                    if (MedicineMainActivity.isInternetConnected(ArticleDetailsActivity.this)) {

                        // The trimmed text travels with the request so the success handler can
                        // draw the new comment without fetching the list again.
                        new CommentArticle(updJson, commentText).execute();
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.checkInternetCon), Toast.LENGTH_SHORT).show();

                    }
                }

            }
        });

        // Collect other articles sharing at least one category with this one
        for (int i = 0; i < articleList.size(); i++) {
            for (int j = 0; j < articleDetails.CategoryIds.size(); j++) {
                // The current article is skipped by a case-insensitive id match. The break stops
                // at the first shared category, so each article is added at most once. For
                // example, a candidate with categories [3,7] against current [7,3] matches on 7 at
                // j=0 and is added once. The list is built once from cached data, and a later
                // refresh does not rebuild it.
                if (articleList.get(i).CategoryIds.contains(articleDetails.CategoryIds.get(j)) && !articleList.get(i).Id.equalsIgnoreCase(articleDetails.Id)) {
                    final_articleList.add(articleList.get(i));
                    break;
                }
            }

        }

        if (final_articleList.size() > 0) {
            for (int i = 0; i < final_articleList.size(); i++) {
                // Each related article gets its own inflated row showing its title and image,
                // appended in the order of the cached list.
                View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.similar_products_inn, null);
                ImageView article_image = view.findViewById(R.id.article_image);
                TextView article_name = view.findViewById(R.id.article_name);
                article_name.setText(final_articleList.get(i).Title);
                Picasso.with(getApplicationContext()).load(final_articleList.get(i).Image).into(article_image);
                similar_articles_linear.addView(view);

            }
            // The whole related-articles section is hidden when no cached article shares a
            // category.
            similar_articles_layout.setVisibility(View.VISIBLE);
        } else {
            similar_articles_layout.setVisibility(View.GONE);
        }
    }


    /**
     * Bookmark toggle. doInBackground only builds the request and subscribes, then returns null at
     * once; the response arrives later in onNext on the main thread.
     */
    private class BookmarkArticle extends AsyncTask {
        ProgressDialog dialog;

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Created after doInBackground has returned, which is after the subscription was made;
            // onNext dismisses it.
            dialog = new ProgressDialog(ArticleDetailsActivity.this);
            dialog.setMessage("Loading..");
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                Hashtable<String, String> requestParams = new Hashtable<>();
                requestParams.put("ArticleId", id);
                requestParams.put("customerid", customer.getUserid());
                String updJson = gson.toJson(requestParams);
                // The POST runs on the io scheduler, passes through debounce and
                // distinctUntilChanged, and is observed on the main thread so onNext can touch
                // views.
                Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "BookmarkArticle")
                        .addJSONObjectBody(new JSONObject(updJson))
                        .addHeaders("Content-type", "application/json")
                        .build()
                        .getJSONObjectObservable()
                        .subscribeOn(Schedulers.io())
                        .debounce(300, TimeUnit.MILLISECONDS)
                        .distinctUntilChanged() //helps to prevent downstream from being flooded with duplicate consecutive items
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<JSONObject>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }


                    @Override
                    public void onNext(JSONObject jsonObject) {
                        if (jsonObject != null) {
                            try {
                                dialog.dismiss();

                                // The new state comes from isArticleBookmarked in the local
                                // database, not from the response body. A bookmarked article is
                                // cleared, any other is set, the change is written back, and the
                                // icon is updated to match.
                                if (dbHandler.isArticleBookmarked(articleDetails.Id)) {
                                    articleDetails.HasBookmarkedIt = false;
                                    dbHandler.addUpdateArticlesToDb(articleDetails);
                                    img_bookmark.setImageResource(R.drawable.ic_bookmark_border_black_24dp);

                                } else {
                                    articleDetails.HasBookmarkedIt = true;
                                    dbHandler.addUpdateArticlesToDb(articleDetails);
                                    img_bookmark.setImageResource(R.drawable.ic_bookmark_color);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the icon, articleDetails and the stored row stay as they
                        // were.
                        String msg = e.getMessage();
                    }
                    @Override
                    public void onComplete() {

                    }

                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }


    /**
     * Like toggle, with the same request flow as BookmarkArticle aimed at the LikeArticle
     * endpoint.
     */
    private class LikeArticle extends AsyncTask {
        ProgressDialog dialog;

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            dialog = new ProgressDialog(ArticleDetailsActivity.this);
            dialog.setMessage("Loading..");
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                Hashtable<String, String> requestParams = new Hashtable<>();
                requestParams.put("ArticleId", id);
                requestParams.put("customerid", customer.getUserid());
                String updJson = gson.toJson(requestParams);
                Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "LikeArticle")
                        .addJSONObjectBody(new JSONObject(updJson))
                        .addHeaders("Content-type", "application/json")
                        .build()
                        .getJSONObjectObservable()
                        .subscribeOn(Schedulers.io())
                        .debounce(300, TimeUnit.MILLISECONDS)
                        .distinctUntilChanged() //helps to prevent downstream from being flooded with duplicate consecutive items
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<JSONObject>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }


                    @Override
                    public void onNext(JSONObject jsonObject) {
                        if (jsonObject != null) {
                            try {
                                dialog.dismiss();
                                // LikesCount is stored as a string and parsed here. A blank or
                                // non-numeric value throws, the catch below absorbs it, and the
                                // icon and count stay unchanged.
                                int likeCount = Integer.valueOf(articleDetails.LikesCount);
                                // If the database says the article is liked, the count drops, for
                                // example "5" becomes "4 Likes", and the like is removed.
                                // Otherwise it rises, for example "5" becomes "6 Likes". The new
                                // count and flag go back into articleDetails and the database, so
                                // the next toggle starts from them.
                                if (dbHandler.isArticleLiked(articleDetails.Id)) {
                                    img_like.setImageResource(R.drawable.ic_like);
                                    likes_count.setText(--likeCount + " Likes");
                                    articleDetails.HasLikedIt = false;
                                    articleDetails.LikesCount = String.valueOf(likeCount);
                                    dbHandler.addUpdateArticlesToDb(articleDetails);

                                } else {

                                    likes_count.setText(++likeCount + " Likes");
                                    img_like.setImageResource(R.drawable.ic_like_fill);
                                    articleDetails.HasLikedIt = true;
                                    articleDetails.LikesCount = String.valueOf(likeCount);
                                    dbHandler.addUpdateArticlesToDb(articleDetails);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        String msg = e.getMessage();
                    }
                    @Override
                    public void onComplete() {

                    }


                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Posts a comment and, on success, adds it to the top of the visible list and bumps the count
     * locally instead of reloading the comments.
     */
    private class CommentArticle extends AsyncTask {
        ProgressDialog dialog;
        String json = null;
        String comment;

        /**
         * json is the serialized request body built in the send listener; comment is the trimmed
         * text used for the local row.
         */
        public CommentArticle(String json, String comment){
            this.json = json;
            this.comment = comment;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            dialog = new ProgressDialog(ArticleDetailsActivity.this);
            dialog.setMessage("Loading Articles..");
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "CommentArticle")
                        .addJSONObjectBody(new JSONObject(json))
                        .addHeaders("Content-type", "application/json")
                        .build()
                        .getJSONObjectObservable()
                        .subscribeOn(Schedulers.io())
                        .debounce(1300, TimeUnit.MILLISECONDS)
                        .distinctUntilChanged() //helps to prevent downstream from being flooded with duplicate consecutive items
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<JSONObject>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }


                    @Override
                    public void onNext(JSONObject jsonObject) {
                        if (jsonObject != null) {
                            try {
                                // The input is cleared only after the server responds, so on
                                // failure the typed text stays in the box.
                                leave_a_comment_text.setText("");
                                try {
                                    if(!StringUtils.isBlank(comment)){
                                        View view = getLayoutInflater().inflate(R.layout.article_comment_layout, null);
                                        RobotoTextView commented_by = view.findViewById(R.id.commenter);
                                        RobotoTextView commented_time = view.findViewById(R.id.comment_time);
                                        RobotoTextView commented_text = view.findViewById(R.id.comment);

                                        commented_by.setText(customer.getNickname());
                                        // A blank count becomes 1; otherwise it is parsed and
                                        // incremented, for example "4" becomes "5 Comments". The
                                        // new value is stored in articleDetails.
                                        int comCount = 1;
                                        if(!StringUtils.isBlank(articleDetails.CommentsCount)){
                                            comCount = Integer.valueOf(articleDetails.CommentsCount) + 1;
                                        }
                                        articleDetails.CommentsCount = String.valueOf(comCount);
                                        comments_count.setText(String.valueOf(comCount)+" Comments");
                                        commented_time.setText("Just now");
                                        commented_text.setText(comment);
                                        // Index 0 puts the new comment above the rows already
                                        // shown.
                                        commentLayout.addView(view, 0);
                                        commentLayout.setPadding(0, 5, 0, 5);
                                    }

                                    dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        String msg = e.getMessage();
                    }
                    @Override
                    public void onComplete() {

                    }


                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }


    /**
     * Refresh from the server. Every returned article is written to the database, and the one
     * whose id matches this screen's id redraws the page and its comments.
     */
    private class GetDataFromBackEnd extends AsyncTask {
        ProgressDialog dialog;

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            dialog = new ProgressDialog(ArticleDetailsActivity.this);
            dialog.setMessage("Loading Articles..");
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // This is the only task whose dialog is shown; onNext or onError dismisses it.
            dialog.show();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                Hashtable<String, String> requestParams = new Hashtable<>();
                requestParams.put("ArticleId", id);
                requestParams.put("customerid", customer.getUserid());
                String updJson = gson.toJson(requestParams);
                Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "GetArticles")
                        .addJSONObjectBody(new JSONObject(updJson))
                        .addHeaders("Content-type", "application/json")
                        .build()
                        .getJSONObjectObservable()
                        .subscribeOn(Schedulers.io())
                        .debounce(300, TimeUnit.MILLISECONDS)
                        .distinctUntilChanged() //helps to prevent downstream from being flooded with duplicate consecutive items
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<JSONObject>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }


                    @Override
                    public void onNext(JSONObject jsonObject) {
                        if (jsonObject != null) {
                            try {
                                dialog.dismiss();
                                // The response is parsed with Gson into ArticleResponse. Any
                                // Status other than "Success" (compared case-insensitively) leaves
                                // the screen and database unchanged.
                                ArticleResponse articleResponse = gson.fromJson(jsonObject.toString(), ArticleResponse.class);
                                if (articleResponse.Status.equalsIgnoreCase("Success")) {
                                    for (int i = 0; i < articleResponse.Response.articles.size(); i++) {
                                        // Every returned article is stored, not just the displayed
                                        // one, so the cache behind the similar-articles list is
                                        // refreshed too.
                                        dbHandler.addUpdateArticlesToDb(articleResponse.Response.articles.get(i));
                                        ArticleEntityModel article = articleResponse.Response.articles.get(i);
                                        // On a match, the server copy replaces articleDetails,
                                        // loadData redraws the page, and that article's comments
                                        // replace the comment list.
                                        if (article.Id.equalsIgnoreCase(id)) {
                                            articleDetails = article;
                                            loadData();
                                            showComments(articleResponse.Response.articles.get(i).Comments);

                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        String msg = e.getMessage();
                        // Also dismissed on failure, so the spinner does not stay up when the
                        // request fails.
                        dialog.dismiss();
                    }
                    @Override
                    public void onComplete() {

                    }


                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Fills the page from articleDetails. It can run again after a refresh because the tag row is
     * cleared before it is rebuilt and every other view is overwritten.
     */
    private void loadData() {

        // The image loads only for a non-blank URL; otherwise the image view keeps whatever it
        // already showed.
        if (!StringUtils.isBlank(articleDetails.Image))
            Picasso.with(ArticleDetailsActivity.this).load(articleDetails.Image).into(article_image);
        tv_article_name.setText(articleDetails.Title);
        tv_date.setText(mainActivity.getFOrmatedDate(articleDetails.CreatedOnUtc, AppConstant.DATE_FORMAT_Y_M_D_T_H_M_S, AppConstant.DATE_FORMAT_D_Y_M));
        // The plural form is used only above 1: "3" gives "3 Likes", while "1" or "0" gives "1
        // Like" or "0 Like". A blank value skips parsing and falls to the singular branch, showing
        // the raw value. Comments follow the same rule below.
        if (!StringUtils.isBlank(articleDetails.LikesCount) && Integer.valueOf(articleDetails.LikesCount) > 1)
            likes_count.setText(articleDetails.LikesCount + " Likes");
        else
            likes_count.setText(articleDetails.LikesCount + " Like");

        if (!StringUtils.isBlank(articleDetails.CommentsCount) && Integer.valueOf(articleDetails.CommentsCount) > 1)
            comments_count.setText(articleDetails.CommentsCount + " Comments");
        else
            comments_count.setText(articleDetails.CommentsCount + " Comment");


        // The article body is HTML shown in the WebView, with empty strings as base and history
        // URLs.
        wv.loadDataWithBaseURL("", articleDetails.Description, "text/html", "UTF-8", "");

        if (articleDetails.HasLikedIt) {
            img_like.setImageResource(R.drawable.ic_like_fill);
        } else {
            img_like.setImageResource(R.drawable.ic_like);
        }

        if (articleDetails.HasBookmarkedIt) {
            img_bookmark.setImageResource(R.drawable.ic_bookmark_color);
        } else {
            img_bookmark.setImageResource(R.drawable.ic_bookmark_border_black_24dp);
        }

        // Cleared first so a second loadData call after a refresh does not duplicate the category
        // tags.
        add_helthissues_flex.removeAllViews();

        for (int i = 0; i < articleDetails.CategoryIds.size(); i++) {
            View view = LayoutInflater.from(ArticleDetailsActivity.this).inflate(R.layout.article_tag_ayout, null);
            RelativeLayout tagLayout = view.findViewById(R.id.tagLayout);
            ImageView tagImage = view.findViewById(R.id.tag_image);
            RobotoTextView tagName = view.findViewById(R.id.tagName);
            // Each category id is resolved against the local database. An id with no match still
            // adds a tag view, left without name or image.
            CategoryEntity healthIssue = dbHandler.getHealthIssuesNew(articleDetails.CategoryIds.get(i));


            if (healthIssue != null) {
                tagName.setText(healthIssue.name);
                if (!StringUtils.isBlank(healthIssue.image)) {
                    Picasso.with(ArticleDetailsActivity.this).load(healthIssue.image).into(tagImage);
                }
            }
            add_helthissues_flex.addView(view);
        }

    }

    /**
     * Replaces all comment rows with the given comments in reversed order. Collections.reverse
     * reorders the passed list itself, which is the article's own Comments list.
     */
    private void showComments(ArrayList<ArticleEntityModel.Comments> comments) {
        commentLayout.removeAllViews();
        Collections.reverse(comments);
        for (int i = 0; i < comments.size(); i++) {
            displayCustomerComments(comments.get(i));
        }
    }

    /**
     * Builds one row with the commenter's name, the formatted creation time and the text, and
     * appends it at the bottom of the list.
     */
    private void displayCustomerComments(ArticleEntityModel.Comments comment) {
        View view = getLayoutInflater().inflate(R.layout.article_comment_layout, null);
        RobotoTextView commented_by = view.findViewById(R.id.commenter);
        RobotoTextView commented_time = view.findViewById(R.id.comment_time);
        RobotoTextView commented_text = view.findViewById(R.id.comment);

        commented_by.setText(comment.UserName);
        commented_time.setText(mainActivity.getFOrmatedDate(comment.CreatedOnUtc, AppConstant.DATE_FORMAT_Y_M_D_T_H_M_S, AppConstant.DATE_FORMAT_D_Y_M));
        commented_text.setText(comment.CommentText);
        commentLayout.addView(view);
        commentLayout.setPadding(0, 5, 0, 5);

    }

    @Override
    protected void onDestroy() {
        // Disposing the pending subscriptions stops the observers from updating views of a
        // destroyed activity.
        disposables.dispose();
        super.onDestroy();
    }


}
