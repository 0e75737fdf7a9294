/*
 * Builds a four-tab article screen in one of two ways. When the device is online it first posts
 * the user id and the stored sync ticks to GetArticles behind a blocking progress dialog, saves
 * the returned ticks and articles, and only then builds the tabs. When offline it builds the tabs
 * at once from what is already stored. showTabs is the one place where the success, error and
 * exception paths meet. The nested ArticleAction tasks post a like or bookmark toggle, and on a
 * non-empty reply flip the stored article and update the tapped row in place.
 */
package com.RalriMex;

import Utils.BookMEDSDBHelper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.RalriMex.adapter.MyOrdersViewPagerAdapter;
import com.RalriMex.fragments.ArticleAllFragment;
import com.RalriMex.fragments.ArticleBookmarkFragment;
import com.RalriMex.fragments.ArticleTodayFragment;
import com.RalriMex.fragments.ArticleWeekFragment;
import com.RalriMex.model.ArticleEntityModel;
import com.RalriMex.model.ArticleResponse;
import com.RalriMex.model.UserKeyDetails;
import com.RalriMex.pedeometer.SharedPreferencesActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.rx2androidnetworking.Rx2AndroidNetworking;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * Health articles in four tabs (all, today, this week, bookmarks), each one of the article
 * fragments reading the local articles. When online the articles changed since the last sync are
 * fetched first (GetArticles) and stored. The rows like and bookmark through the static tasks
 * LikeArticle and BookmarkArticle. Opened from the side menu (isMenuClick), back returns to the
 * home screen.
 */
public class ArticlesNewActivity extends AppCompatActivity {

    /**
     * Made with new and used only to call getTokenFromDb.
     */
    MedicineMainActivity mainActivity;
    BookMEDSDBHelper dbHelper;
    SharedPreferencesActivity preferencesActivity;
    UserKeyDetails userKeyDetails;
    Gson gson;
    /**
     * Taken from the starting intent, false when absent. It decides in onBackPressed whether back
     * goes to HomeScreen or uses the default behaviour.
     */
    boolean isMenuClick;
    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Assigned only in getArticles, so it stays null on the offline path.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_articles_new);

            Toolbar toolbar = findViewById(R.id.toolbar);
            tabLayout = findViewById(R.id.tablayout);
            viewPager = findViewById(R.id.viewpager);

            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            Drawable upArrow = getResources().getDrawable(R.drawable.vector_back_white_icon);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            isMenuClick = getIntent().getBooleanExtra("isMenuClick", false);
            mainActivity = new MedicineMainActivity();
            dbHelper = new BookMEDSDBHelper(getApplicationContext());
            preferencesActivity = new SharedPreferencesActivity(getApplicationContext());
            // Read before getArticles runs, because its user id becomes the customerid of the sync
            // request.
            userKeyDetails = mainActivity.getTokenFromDb(ArticlesNewActivity.this);
            gson = new Gson();

            // Either way the tabs end up reading the local articles. Online, they are only built
            // after the sync attempt finishes, so they include anything just fetched.
            if (MedicineMainActivity.isInternetConnected(this)) {
                getArticles();
            } else {
                setupViewPager();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupViewPager() {
        try {
            MyOrdersViewPagerAdapter adapter = new MyOrdersViewPagerAdapter(getSupportFragmentManager());
            adapter.addFragment(ArticleAllFragment.newInstance("all"), getString(R.string.articles_tab_all));
            adapter.addFragment(ArticleTodayFragment.newInstance("today"), getString(R.string.articles_tab_today));
            adapter.addFragment(ArticleWeekFragment.newInstance("week"), getString(R.string.articles_tab_week));
            adapter.addFragment(ArticleBookmarkFragment.newInstance("bookmark"), getString(R.string.articles_tab_bookmarks));
            // With four pages, a limit of three keeps every fragment alive on both sides of any
            // tab, so switching tabs does not rebuild them.
            viewPager.setOffscreenPageLimit(3);
            viewPager.setAdapter(adapter);
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the articles changed since the stored ticks and stores them; the tabs are built
     * afterwards, whatever the outcome.
     */
    private void getArticles() {
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.loading));
            // Non-cancelable, so the dialog can only go away through showTabs.
            progressDialog.setCancelable(false);
            progressDialog.show();

            Hashtable<String, Object> parameters = new Hashtable<>();
            parameters.put("customerid", userKeyDetails.getUserid());
            // The request carries whatever value was saved by the last successful sync, and is
            // answered with a newer value in LastUpdatedTimeTicks.
            parameters.put("LastUpdatedTimeTicks", preferencesActivity.getArticleLastTimeTicks());
            parameters.put("ArticleId", 0);
            parameters.put("CategoryId", 0);

            // The request runs on the io scheduler and the results arrive on the main thread, so
            // onNext and onError can touch the dialog and the pager directly.
            Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "GetArticles")
                    .addJSONObjectBody(new JSONObject(gson.toJson(parameters)))
                    .addHeaders("Content-type", "application/json")
                    .build()
                    .getJSONObjectObservable()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(JSONObject response) {
                            try {
                                ArticleResponse articleResponse = gson.fromJson(response.toString(), ArticleResponse.class);
                                // Only a "Success" status, compared case-insensitively, advances
                                // the ticks and stores articles. Any other status leaves the
                                // database and the ticks unchanged, so the next open sends the
                                // same request again.
                                if (articleResponse.Status.equalsIgnoreCase("Success")) {
                                    preferencesActivity.setArticleLastTimeTicks(articleResponse.Response.LastUpdatedTimeTicks);
                                    for (int i = 0; i < articleResponse.Response.articles.size(); i++) {
                                        dbHelper.addUpdateArticlesToDb(articleResponse.Response.articles.get(i));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Called outside the try, so the tabs appear even when parsing the
                            // reply throws.
                            showTabs();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On a network failure the tabs are built from the articles already
                            // stored.
                            showTabs();
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            // Covers failures while building the request, such as a JSONException from new
            // JSONObject. Without this call the non-cancelable dialog would stay up.
            showTabs();
        }
    }

    private void showTabs() {
        // The null check also covers an exception thrown before the dialog was assigned.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The pager is built only while it has no adapter, so a repeated call keeps the existing
        // pages.
        if (viewPager.getAdapter() == null) {
            setupViewPager();
        }
    }

    @Override
    public void onBackPressed() {
        // FLAG_ACTIVITY_CLEAR_TOP with FLAG_ACTIVITY_SINGLE_TOP brings an existing HomeScreen
        // forward and clears the activities above it, instead of stacking a new copy. Without
        // isMenuClick the normal back behaviour applies.
        if (isMenuClick) {
            Intent intent = new Intent(ArticlesNewActivity.this, HomeScreen.class);
            intent.putExtra("isMenuClick", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar arrow goes through the same back logic as the hardware key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The nearest ancestor of the icon that holds the given view, i.e. the article row.
     */
    static TextView findRowText(View icon, int id) {
        // The walk starts at the icon itself and climbs one parent at a time. findViewById
        // searches a view's whole subtree, so the first ancestor holding a TextView with that id,
        // which is the row containing the icon, wins. A matching view that is not a TextView is
        // skipped. null is returned once the parent is no longer a View.
        View parent = icon;
        while (parent != null) {
            View found = parent.findViewById(id);
            if (found instanceof TextView) {
                return (TextView) found;
            }
            parent = parent.getParent() instanceof View ? (View) parent.getParent() : null;
        }
        return null;
    }

    /**
     * Posts {ArticleId, customerid} to the action's path ("LikeArticle" or "BookmarkArticle") for a
     * row's icon; once the server answers 200 with a body, onAccepted flips the stored flag and the
     * row follows.
     */
    abstract static class ArticleAction extends AsyncTask<Object, Object, String> {
        Activity activity;
        ArticleEntityModel article;
        ImageView iconImage;
        String path;

        /**
         * path is appended to TEST_API when the request is sent.
         */
        ArticleAction(Activity activity, ArticleEntityModel article, ImageView iconImage, String path) {
            this.activity = activity;
            this.article = article;
            this.iconImage = iconImage;
            this.path = path;
        }

        @Override
        protected String doInBackground(Object... objects) {
            try {
                Hashtable<String, String> request = new Hashtable<>();
                request.put("ArticleId", article.Id);
                // The user id is read on the background thread from a fresh MedicineMainActivity
                // instance.
                request.put("customerid", new MedicineMainActivity().getTokenFromDb(activity).getUserid());
                return MedicineMainActivity.sendJson(MedicineMainActivity.TEST_API + path, "POST", new Gson().toJson(request), 15000, 15000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // A null or empty reply leaves the stored article and the icon unchanged. Only a
                // non-empty body leads to onAccepted.
                if (result == null || result.equalsIgnoreCase("")) {
                    return;
                }
                // onPostExecute runs on the UI thread, so onAccepted may change the icon and row
                // text directly; it gets a new database helper built from the activity.
                onAccepted(new BookMEDSDBHelper(activity));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        abstract void onAccepted(BookMEDSDBHelper dbHandler);
    }

    /**
     * Likes or unlikes an article (LikeArticle). After the server accepts, the stored flag and
     * count are flipped, and the row's icon and count follow.
     */
    public static class LikeArticle extends ArticleAction {

        public LikeArticle(Activity activity, ArticleEntityModel article, ImageView likeImage) {
            super(activity, article, likeImage, "LikeArticle");
        }

        @Override
        void onAccepted(BookMEDSDBHelper dbHandler) {
            // The toggle direction comes from the stored liked state, not from the HasLikedIt
            // field of the passed article. Example: LikesCount "4", stored as liked, gives
            // HasLikedIt false, count 3 and the outline icon; stored as not liked, it gives true,
            // 5 and the filled icon.
            int likeCount = new MedicineMainActivity().getIntValue(article.LikesCount);
            if (dbHandler.isArticleLiked(article.Id)) {
                article.HasLikedIt = false;
                likeCount--;
                iconImage.setBackgroundResource(R.drawable.ic_like);
            } else {
                article.HasLikedIt = true;
                likeCount++;
                iconImage.setBackgroundResource(R.drawable.ic_like_fill);
            }
            article.LikesCount = String.valueOf(likeCount);
            // The flipped flag and count are written back, so the next isArticleLiked call and the
            // other tabs see the new state.
            dbHandler.addUpdateArticlesToDb(article);
            // When the row has no likes_count view, only the icon changes.
            TextView likesCount = findRowText(iconImage, R.id.likes_count);
            if (likesCount != null) {
                likesCount.setText(article.LikesCount);
            }
        }
    }

    /**
     * Bookmarks or un-bookmarks an article (BookmarkArticle). After the server accepts, the stored
     * flag is flipped and the row's icon follows.
     */
    public static class BookmarkArticle extends ArticleAction {

        public BookmarkArticle(Activity activity, ArticleEntityModel article, ImageView bookmarkImage) {
            super(activity, article, bookmarkImage, "BookmarkArticle");
        }

        @Override
        void onAccepted(BookMEDSDBHelper dbHandler) {
            // As with likes, the stored bookmark state picks the direction; no count is kept for
            // bookmarks.
            if (dbHandler.isArticleBookmarked(article.Id)) {
                article.HasBookmarkedIt = false;
                iconImage.setBackgroundResource(R.drawable.ic_bookmark_border_black_24dp);
            } else {
                article.HasBookmarkedIt = true;
                iconImage.setBackgroundResource(R.drawable.ic_bookmark_color);
            }
            dbHandler.addUpdateArticlesToDb(article);
        }
    }
}
