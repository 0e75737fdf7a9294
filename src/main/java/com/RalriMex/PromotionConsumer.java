/*
 * Shows one promotion from a locally stored list on a collapsing-toolbar screen, with a header
 * image, title, date and HTML body, all looked up through mainActivity by the activityGuid field.
 * Every touch goes first to a SimpleGestureFilter, and its horizontal swipes move activityGuid
 * along the sorted promotionList. A slide animation then starts on the content layout, and its
 * start callback redraws the screen through inflateLayout. Background tasks send JSON to the
 * "Blog" endpoint, either to fetch the full article with its likes and comments or to post a
 * comment, like or dislike; another task downloads an image and stores it Base64-encoded. The
 * other paths all read the views, mainActivity, userKeyDetails and loginType that onCreate
 * assigns.
 */
package com.RalriMex;

import Utils.ActivityBasicDetails;

import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.NewUi.SimpleGestureFilter;
import com.RalriMex.model.AddressResponse;
import com.RalriMex.model.ArticleEntity;
import com.RalriMex.model.UserActivityEntity;
import com.RalriMex.model.UserKeyDetails;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.Gson;

import org.apache.commons.lang3.StringUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

/**
 * The activity itself is the gesture listener, so SimpleGestureFilter reports swipes and double
 * taps back to onSwipe and onDoubleTap here.
 */
public class PromotionConsumer extends AppCompatActivity implements
        SimpleGestureFilter.SimpleGestureListener {

    WebView webView;

    /**
     * Sorted in onCreate by numeric ActivityGuid, highest first; getActivityGuid walks this order
     * to find the next or previous promotion.
     */
    List<UserActivityEntity> promotionList;

    ArrayList<ArticleEntity> allComments;

    /**
     * Key of the promotion now on screen. It starts as the "ActivityGuid" intent extra and is
     * moved by getActivityGuid. It is also sent as BlogId in requests and stamped on stored icons.
     */
    String activityGuid = null;
    Intent intent;

    /**
     * Shared by both request tasks: each onPreExecute replaces it, so a dismiss acts on whichever
     * dialog was created last.
     */
    ActivityBasicDetails activityBasicDetails = null;

    ProgressDialog pdialogue = null;

    ViewPager viewPager;

    boolean isLive = false;

    MedicineMainActivity mainActivity = null;
    UserKeyDetails userKeyDetails = null;

    RobotoTextView title, txt_title_date, likeCount, dislikeCount,commentsCount;

    ImageView article_headerimage = null;
    /**
     * Last record read from the store by inflateLayout; LongRunningActivityDetailsGetIO checks its
     * ActivityDescription to decide whether to show the loading dialog.
     */
    UserActivityEntity promotionDetails = null;

    ImageButton likeIcon, dislikeIcon, commentIcon;

    boolean fromHomeScreen = false;

    protected ViewFlipper vf;

    protected GestureDetector gestureScanner;

    LinearLayout contentLAyout, fullLAyout, commentLayout;

    CollapsingToolbarLayout collapsingToolbarLayout;
    RelativeLayout sendLayout, commentFullLayout;

    Toolbar toolbar;

    EditText et_comment;

    /**
     * Like and dislike totals and the user's own like state, all copied from the server reply in
     * LongRunningActivityDetailsGetIO.onPostExecute.
     */
    String totalLikeCount;
    String totaldisLikeCount;

    boolean AlreadyLiked, AlreadyDisLiked;

    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    String[] articleGuid, articleImage, articleTitle, articleDescription,
            articleDate;
    private SimpleGestureFilter detector;
    /**
     * Number shown in commentsCount: set to the size of the server's comment list, then raised by
     * one for each comment the server accepts.
     */
    int commentsize;
    public static final String MyPREFERENCES = null;
    /**
     * animation_left runs when moving to the next promotion and animation runs when moving to the
     * previous one; both redraw the content from their start callbacks.
     */
    private Animation animation_left;
    private Animation slideLeftIn;
    private Animation slideLeftOut;
    SharedPreferences app_preference = null;
    /**
     * Sent as LoginType in every request body; onCreate fills it from preferences.
     */
    String loginType;


    private Animation animation;
    /**
     * Binds the views, loads the user token and the promotion list, draws the promotion named by
     * the intent, and prepares the two slide animations and the indexing client.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.article_consumer_coordinator);
        toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // With the up arrow enabled, onOptionsItemSelected receives android.R.id.home and routes
        // it to onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitle("");
        collapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(R.color.transperent));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        Drawable upArrow = getResources().getDrawable(R.drawable.vector_back_white_icon);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        article_headerimage=findViewById(R.id.article_headerimage);
        commentFullLayout = findViewById(R.id.commentFullLayout);
        // Used only as a helper here: it supplies the stored token, the connectivity check, the
        // promotion store queries and the time formatting.
        mainActivity = new MedicineMainActivity();
        userKeyDetails = mainActivity.getTokenFromDb(this);
        isLive = mainActivity.isInternetConnected(this);
        app_preference =getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
        intent = getIntent();
        activityGuid = intent.getStringExtra("ActivityGuid");
        // Defaults to false when the extra is absent.
        fromHomeScreen = intent.getBooleanExtra("FromHomeScreen", false);
        viewPager = findViewById(R.id.viewPager);
        detector = new SimpleGestureFilter(this, this);
        contentLAyout = findViewById(R.id.contentLAyout);
        fullLAyout = findViewById(R.id.fullLAyout);
        txt_title_date = findViewById(R.id.txt_title_date);
        title = findViewById(R.id.txt_title);
        likeIcon = findViewById(R.id.likeIcon);
        dislikeIcon = findViewById(R.id.dislikeIcon);
        commentIcon = findViewById(R.id.commentIcon);
        commentLayout = findViewById(R.id.displayAllcomments);
        sendLayout = findViewById(R.id.sendLayout);
        et_comment = findViewById(R.id.leave_a_comment_text);
        commentsCount = findViewById(R.id.commentsCount);
        likeCount = findViewById(R.id.likeCount);
        dislikeCount = findViewById(R.id.dislikeCount);

        // The comment section starts hidden.
        commentFullLayout.setVisibility(View.GONE);

        // Falls back to "email" when no login type has been stored.
        loginType =app_preference.getString("LoginType", "email");


        webView = findViewById(R.id.webView);
        webView.getSettings().setRenderPriority(
                WebSettings.RenderPriority.HIGH);
        // LOAD_NO_CACHE makes the WebView fetch any resources in the body afresh instead of
        // reading them from its cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // A failure in loading, sorting or the first draw is only printed, so the screen stays
        // with whatever was bound before the failure.
        try {
            promotionList= mainActivity.getPromotionList(this);
            Comparator<UserActivityEntity> compareById = new Comparator<UserActivityEntity>() {
                @Override
                public int compare(UserActivityEntity o1, UserActivityEntity o2) {
                    // Descending numeric order, for example "12" against "7" gives 7 - 12 = -5, so
                    // "12" comes first. A guid that is not a number throws NumberFormatException,
                    // which the catch below absorbs.
                    return Integer.valueOf(o2.ActivityGuid) - Integer.valueOf(o1.ActivityGuid);
                }

            };


            // Sorting
            Collections.sort(promotionList, compareById);
            CustomPagerAdapter mCustomPagerAdapter = new CustomPagerAdapter(this);
            // First draw of the promotion named by the intent; later draws come from the animation
            // callbacks.
            inflateLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
        animation_left = AnimationUtils.loadAnimation(this,
                R.anim.slide_left);
        animation_left.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {



                // Redraws at the start of the slide, by which time onSwipe has already moved
                // activityGuid, so the content slides in as the new promotion.
                inflateLayout();

            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationEnd(Animation animation) {
            }
        });

        animation = AnimationUtils.loadAnimation(this,
                R.anim.slide_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {



                // Same redraw for the backward swipe's animation.
                inflateLayout();

            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationEnd(Animation animation) {
            }
        });
        // Connected in onStart and disconnected in onStop, around the app indexing calls.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * Moves activityGuid one step forward or back in promotionList. For example, with the list
     * [30, 20, 10] and the current guid "20", next gives "10" and previous gives "30". At either
     * end the guid is left unchanged, which onSwipe uses to skip the animation.
     */
    private void getActivityGuid(boolean isNext) {
        int currentActivityGuIdIndex = 0;
        // Case-insensitive linear search; when no entry matches, the index stays 0, so "next"
        // lands on the second entry and "previous" leaves the guid as it is.
        for (int index = 0; index < promotionList.size(); index++) {
            if (promotionList.get(index).ActivityGuid
                    .equalsIgnoreCase(this.activityGuid)) {
                currentActivityGuIdIndex = index;
                break;
            }
        }

        if (isNext) {
            if ((currentActivityGuIdIndex + 1) < promotionList.size()) {
                this.activityGuid = promotionList.get(
                        currentActivityGuIdIndex + 1).ActivityGuid;
            }
        } else {
            if ((currentActivityGuIdIndex - 1) >= 0) {
                this.activityGuid = promotionList.get(
                        currentActivityGuIdIndex - 1).ActivityGuid;
            }
        }

    }




    /**
     * Reads the promotion for the current activityGuid from the store and pushes its name, date,
     * image and HTML body into the shared views. Called once from onCreate and again at the start
     * of each slide animation.
     */
    private void inflateLayout() {
                    promotionDetails = mainActivity.getPromotion(this, activityGuid);
                    // Refreshes the connectivity flag on each redraw.
                    isLive = mainActivity.isInternetConnected(this);

                    title.setText(promotionDetails.ActivityName);
                    collapsingToolbarLayout.setTitle(promotionDetails.ActivityName);
                    // ETA goes through mainActivity.getLocalTimeToShow before display.
                    txt_title_date.setText(mainActivity.getLocalTimeToShow(promotionDetails.ETA));

                    // Option1Name holds the image location handed to Glide; when it is null, the
                    // previous header image stays in place.
                    if (promotionDetails.Option1Name != null) {
                        Glide.with(this).load(promotionDetails.Option1Name).diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(article_headerimage);

                    }


                    // A null body leaves the WebView showing the previous promotion's HTML.
                    if (promotionDetails.ActivityDescription != null) {

                       if(promotionDetails!=null)
                       webView.loadDataWithBaseURL(null, promotionDetails.ActivityDescription,
                               "text/html", "utf-8", null);
                   }

    }






    @Override
    public void onPause() {
        super.onPause();
        // Pushes analytics hits queued on the device each time the screen leaves the foreground.
        GoogleAnalytics.getInstance(getBaseContext()).dispatchLocalHits();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds one page per entry of articleTitle from the article_consumer layout, filling the
     * title, the HTML body and a Base64 header image from the parallel article arrays by position.
     */
    class CustomPagerAdapter extends PagerAdapter {

        Context mContext;
        LayoutInflater mLayoutInflater;

        public CustomPagerAdapter(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return articleTitle.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are matched by identity, because instantiateItem returns the inflated view
            // itself; the cast requires the article_consumer root to be a LinearLayout.
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = mLayoutInflater.inflate(R.layout.article_consumer,
                    container, false);

            WebView webView = itemView.findViewById(R.id.webView);
            RobotoTextView textView_title = (RobotoTextView) itemView
                    .findViewById(R.id.txt_title);
            textView_title.setText(articleTitle[position]);
            webView.loadDataWithBaseURL(null, articleDescription[position],
                    "text/html", "utf-8", null);
            if (articleImage[position] != null) {
                // The regex removes one leading and one trailing double quote before decoding, so
                // a value of "\"abc\"" is decoded as abc.
                byte[] decodedString = Base64.decode(articleImage[position].replaceAll("^\"|\"$", ""),
                        Base64.DEFAULT);

                Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedString, 0,
                        decodedString.length);
                // Writes into the activity's single header image rather than into the page, so the
                // last page built sets the image.
                article_headerimage.setImageBitmap(decodedBitmap);
            }

            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }
    }

    /**
     * Downloads an image on a background thread, shows it in the target view, and then saves it as
     * a PNG Base64 icon for the current promotion.
     */
    public class getBitmapFromURL extends AsyncTask<String, String, String> {
        Bitmap myBitmap = null;
        String Imageurl;
        ImageView targetImage;
        StringBuilder s;

        public getBitmapFromURL(String Imageurl, ImageView targetImage) {
            this.Imageurl = Imageurl;
            this.targetImage = targetImage;
        }

        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Returns null on success and "" on any exception; onPostExecute ignores this and checks
         * myBitmap instead.
         */
        protected String doInBackground(String... args) {

            try {
                // The cleanup trims the URL, drops every double quote and turns spaces into %20,
                // so  "a b.png"  becomes a%20b.png.
                String cleanedUrl = Imageurl.trim()
                        .replace("\"", "")
                        .replace(" ", "%20");

                HttpURLConnection connection = (HttpURLConnection) new URL(cleanedUrl)
                        .openConnection();
                connection.setDoInput(true);
                connection.connect();
                myBitmap = BitmapFactory.decodeStream(connection.getInputStream());

                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }

        protected void onPostExecute(String result) {

            // Runs even when the download failed, in which case a null bitmap clears the target
            // view.
            targetImage.setImageBitmap(myBitmap);
            if (myBitmap != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value of 100 does not change the output.
                myBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] imageBytes = baos.toByteArray();
                String imageString = Base64.encodeToString(imageBytes,
                        Base64.DEFAULT);
                UserActivityEntity iconEntity = new UserActivityEntity();
                // activityGuid is read when the download finishes, not when it began, so a swipe
                // in between attaches the icon to the newer promotion.
                iconEntity.ActivityGuid = activityGuid;
                iconEntity.ActivityIcon = imageString;
                iconEntity.ActivityType = "PromotionActivity";
                mainActivity
                        .addUpdateHomeScreenActivityDB(PromotionConsumer.this, iconEntity);
            }
        }
    }

    private GoogleApiClient client;

    /**
     * Describes this screen as a completed view action; onStart and onStop pass an equal action to
     * start and end.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder().setName("ArticleConsumer Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]")).build();
        return new Action.Builder(Action.TYPE_VIEW).setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED).build();
    }

    @Override
    public void onStart() {
        super.onStart();

        client.connect();
        // The client is connected before indexing starts.
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();

        // Indexing ends before the client is disconnected, mirroring the order in onStart.
        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }

    /**
     * Touch listener that compares the finger's down and up points on one view and turns moves of
     * more than MIN_DISTANCE pixels into swipes, starting the activity's slide animations on that
     * view.
     */
    public class ViewTouchListener implements View.OnTouchListener {
        private View cell;

        public ViewTouchListener(View cell) {
            this.cell = cell;
        }

        private float downX, downY, upX, upY;
        static final int MIN_DISTANCE = 100;
        static final String logTag = "ActivitySwipeDetector";

        // Swiped Right to Left

        public void onRightToLeftSwipe() {

            // Uses the forward slide animation, whose start callback redraws through
            // inflateLayout.
            cell.startAnimation(PromotionConsumer.this.animation_left);
            Toast.makeText(getApplication(),
                    "RightToLeftSwipe", Toast.LENGTH_SHORT).show();

        }


        // Swiped Left to Right

        public void onLeftToRightSwipe() {

            cell.startAnimation(animation);
            Toast.makeText(getApplication(),
                    "l2r", Toast.LENGTH_SHORT).show();

        }

        // Swiped Top to Bottom

        public void onTopToBottomSwipe() {

        }

        // Swiped Bottom To Top

        public void onBottomToTopSwipe() {

            Log.i(logTag, "onBottomToTopSwipe!");
        }

        /**
         * The return value tells Android whether this listener used the event.
         */
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {

                // when user first touches the screen we get x and y coordinate
                case MotionEvent.ACTION_DOWN: {
                    downX = event.getX();
                    downY = event.getY();
                    // Returning true on ACTION_DOWN is what makes Android deliver the matching
                    // ACTION_UP to this listener.
                    return true;
                }
                case MotionEvent.ACTION_UP: {
                    upX = event.getX();
                    upY = event.getY();

                    // Deltas are start minus end, so a negative value means the finger moved right
                    // or down. For example, down at x=300 and up at x=150 gives deltaX 150, which
                    // is over 100 and positive, so it counts as a right-to-left swipe.
                    float deltaX = downX - upX;
                    float deltaY = downY - upY;

                    // swipe horizontal?
                    if (Math.abs(deltaX) > MIN_DISTANCE) {
                        // left or right
                        if (deltaX < 0) {
                            this.onLeftToRightSwipe();
                            return true;
                        }
                        if (deltaX > 0) {
                            this.onRightToLeftSwipe();
                            return true;
                        }
                    } else {
                        Log.i(logTag, "Swipe was only " + Math.abs(deltaX)
                                + " long horizontally, need at least "
                                + MIN_DISTANCE);

                        // A short horizontal move also shows a toast, and then falls through to
                        // the vertical check.
                        Toast.makeText(getApplicationContext(),
                                "Swipe was only " + Math.abs(deltaX)
                                        + " long horizontally, need at least "
                                        + MIN_DISTANCE, Toast.LENGTH_SHORT).show();
                    }

                    // swipe vertical?
                    if (Math.abs(deltaY) > MIN_DISTANCE) {
                        // top or down
                        if (deltaY < 0) {

                            this.onTopToBottomSwipe();
                            return true;
                        }
                        if (deltaY > 0) {

                            this.onBottomToTopSwipe();
                            return true;
                        }
                    } else {
                        Log.i(logTag, "Swipe was only " + Math.abs(deltaY)
                                + " long vertically, need at least " + MIN_DISTANCE);

                    }

                    // Moves and any other actions also reach false below.
                    return false; // no swipe horizontally and no swipe vertically
                }

            }
            return false;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up arrow is handled here; all other items go to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onBackPressed() {
        Intent intent;
        if (fromHomeScreen) {
            intent = new Intent(this, HomeScreen.class);
        } else {
            intent = new Intent(this, HomeScreen.class);
        }
        startActivity(intent, ActivityOptions.makeCustomAnimation(PromotionConsumer.this, R.anim.back_swipe2,
                R.anim.back_swipe1).toBundle());

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch reaches the gesture filter before normal dispatch, so swipes are seen even
        // over child views such as the WebView that consume touches; the filter's result does not
        // change what super returns.
        this.detector.onTouchEvent(ev);

        return super.dispatchTouchEvent(ev);
    }


    @Override
    public void onSwipe(int direction) {

        // Direction codes as reported by SimpleGestureFilter
        switch (direction) {

            case SimpleGestureFilter.SWIPE_LEFT: {

                String previousGuid = this.activityGuid;
                getActivityGuid(true);
                if (!previousGuid.equalsIgnoreCase(this.activityGuid)) {
                    contentLAyout.startAnimation(animation_left);
                }
            }

            break;
            case SimpleGestureFilter.SWIPE_RIGHT: {
                String previousGuid = this.activityGuid;
                getActivityGuid(false);
                if (!previousGuid.equalsIgnoreCase(this.activityGuid)) {
                    contentLAyout.startAnimation(animation);
                }
            }
            break;

        }
    }

    @Override
    public void onDoubleTap() {
        Toast.makeText(this, "Double Tap", Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends one comment, like or dislike for the current promotion to the server. On success, a
     * posted comment is added to the top of the list.
     */
    public class UpdateArticleComments extends
            AsyncTask<String, String, String> {
        String json = null;
        boolean IsDisliked, IsLiked;
        String comment;

        public UpdateArticleComments(String comment, boolean IsLiked,
                                     boolean IsDisliked) {
            this.comment = comment;
            this.IsLiked = IsLiked;
            this.IsDisliked = IsDisliked;
        }

        /**
         * Builds the request body before the background step. A non-empty comment takes priority
         * over a like, and a like over a dislike, so only one is sent; for example, an empty
         * comment with IsLiked true sends Like = "Like".
         */
        protected void onPreExecute() {
            super.onPreExecute();
            pdialogue = new ProgressDialog(PromotionConsumer.this);

            ArticleEntity commentRequest = new ArticleEntity();
            commentRequest.BlogId = activityGuid;
            commentRequest.CustomerId = userKeyDetails.getUserid();
            if (comment != null && !comment.equalsIgnoreCase("")) {
                commentRequest.CommentText = comment;
            } else if (IsLiked) {
                commentRequest.Like = "Like";
            } else if (IsDisliked) {
                commentRequest.DisLike = "DisLike";
            }
            commentRequest.APIFor = "BlogComments";
            commentRequest.LoginType=loginType;


            json = new Gson().toJson(commentRequest);

        }

        /**
         * PUT to the "Blog" endpoint with 15-second timeouts. The body is read only on HTTP 200,
         * with its lines joined without separators. Any other status or any exception returns "",
         * which onPostExecute treats as a failure.
         */
        protected String doInBackground(String... type) {
            String result = "";
            try {
                HttpURLConnection httpcon;
                String url = MedicineMainActivity.TEST_API
                        + "Blog";

                httpcon = (HttpURLConnection) new URL(url).openConnection();

                httpcon.setReadTimeout(15000);
                httpcon.setConnectTimeout(15000);

                httpcon.setRequestMethod("PUT");
                httpcon.setDoInput(true);
                httpcon.setDoOutput(true);

                OutputStream os = httpcon.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
                        os, "UTF-8"));

                writer.write(json);
                // The writer is flushed and closed before getResponseCode, which sends the request
                // and waits for the reply.
                writer.flush();
                writer.close();
                os.close();
                int responseCode = httpcon.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {

                    BufferedReader br = new BufferedReader(new InputStreamReader(
                            httpcon.getInputStream()));
                    String line = null;
                    while ((line = br.readLine()) != null) {
                        result += line;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void onPostExecute(String fResult) {

            try {
                // A blank result (an error or a non-200 reply) saved nothing: the comment goes
                // back into the box and is not shown as posted.
                if (StringUtils.isBlank(fResult)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
                    if (!StringUtils.isBlank(comment))
                        et_comment.setText(comment);
                    pdialogue.dismiss();
                    return;
                }
                // Once the server took it, the comment is added at the top with "Just now" and
                // the count goes up by one. Likes and dislikes only reach the dismiss.
                if (comment.length() > 0) {
                    ArticleEntity newComment = new ArticleEntity();
                    newComment.CommentText = comment;
                    newComment.CreatedOnUtc = "Just now";

                    View view = getLayoutInflater().inflate(
                            R.layout.article_comment_layout, null);
                    RobotoTextView customer = (RobotoTextView) view
                            .findViewById(R.id.commenter);
                    RobotoTextView comments_time = (RobotoTextView) view
                            .findViewById(R.id.comment_time);
                    RobotoTextView customers_comment = (RobotoTextView) view
                            .findViewById(R.id.comment);

                    customer.setText(userKeyDetails.getNickname());
                    // For example, a count of 4 becomes 5 and is shown as " (5) ".
                    commentsize = commentsize + 1;
                    commentsCount.setText(" ("+String.valueOf(commentsize)+") ");
                    comments_time
                            .setText(newComment.CreatedOnUtc);
                    customers_comment.setText(comment);

                    // Index 0 places the new comment above the ones that came from the server.
                    commentLayout.addView(view,0);

                    commentLayout.setPadding(0, 5, 0, 5);
                }

                pdialogue.dismiss();

            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the full promotion with its like state and comments, writes the article back to the
     * local store, and rebuilds the body, counters and comment list on screen.
     */
    public class LongRunningActivityDetailsGetIO extends
            AsyncTask<String, String, String> {
        String ActivityId = null;
        String UserId = null;
        String Parentid = null;
        String json = null;

        public LongRunningActivityDetailsGetIO(String ActivityId,
                                               String TrailUserId, String Parentid) {
            this.ActivityId = ActivityId;
            this.UserId = TrailUserId;
            this.Parentid = Parentid;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            pdialogue = new ProgressDialog(PromotionConsumer.this);
            pdialogue.setMessage("Loading full article...");
            pdialogue.setCancelable(true);
            // The dialog is shown only when the stored promotion has no body yet; otherwise the
            // stored body stays visible while the refresh runs without a dialog.
            if (promotionDetails.ActivityDescription == null)
                pdialogue.show();

            // The body uses the current activityGuid, loginType and the user id. Hashtable rejects
            // null values, so a null id or guid throws here.
            Hashtable<String, String> requestParams = new Hashtable<>();
            requestParams.put("LoginType", loginType);
            requestParams.put("CustomerId", userKeyDetails.getUserid());
            requestParams.put("BlogId", activityGuid);
            requestParams.put("APIFor", "GetBlogDetails");
            json = new Gson().toJson(requestParams);

        }

        /**
         * The same exchange as UpdateArticleComments, but as a POST: the body is read only on HTTP
         * 200, and an empty string is returned on any failure.
         */
        protected String doInBackground(String... type) {
            String result = "";
            try {
                HttpURLConnection httpcon;
                String url = MedicineMainActivity.TEST_API
                        + "Blog";

                httpcon = (HttpURLConnection) new URL(url).openConnection();

                httpcon.setReadTimeout(15000);
                httpcon.setConnectTimeout(15000);

                httpcon.setRequestMethod("POST");
                httpcon.setDoInput(true);
                httpcon.setDoOutput(true);

                OutputStream os = httpcon.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
                        os, "UTF-8"));

                writer.write(json);
                writer.flush();
                writer.close();
                os.close();
                int responseCode = httpcon.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {

                    BufferedReader br = new BufferedReader(new InputStreamReader(
                            httpcon.getInputStream()));
                    String line = null;
                    while ((line = br.readLine()) != null) {
                        result += line;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void onPostExecute(String fResult) {

            try {

                // Dismissed first, so the dialog closes whether or not the reply parses.
                pdialogue.dismiss();

                Gson gson = new Gson();

                if (fResult != null && !fResult.equalsIgnoreCase("")) {

                    AddressResponse jsonResponse = gson.fromJson(fResult,
                            AddressResponse.class);
                    // Only the first article in BlogDetails is used. An empty list throws at
                    // get(0), and the catch below absorbs it, leaving the screen unchanged.
                    ArrayList<ArticleEntity> AllArticles = jsonResponse.BlogDetails;


                   allComments =  jsonResponse.CustomerComments;
                    commentsize = allComments.size();

                    ArticleEntity article = AllArticles.get(0);

                    if (article != null) {

                        // Maps the article's fields onto the promotion record and saves it, so the
                        // next inflateLayout for this guid reads the fresh data.
                        UserActivityEntity promotionEntity = new UserActivityEntity();

                        promotionEntity.ActivityType = "PromotionActivity";
                        promotionEntity.ActivityName = article.Title;
                        promotionEntity.ActivityDescription = article.Body;
                        promotionEntity.Option1Name = article.ImagePath;
                        promotionEntity.ActivityGuid = article.BlogId;
                        promotionEntity.Data1Name = article.Tags;
                        if (article.CreatedOnUtc != null) {
                            // Left unset when the server sends no creation time.
                            promotionEntity.ETA = mainActivity.getLocalTimeToShow(article.CreatedOnUtc);
                        }
                        promotionEntity.OwnerName = article.Author;
                        promotionEntity.Data2Name = article.BodyOverview;
                        promotionEntity.Data3Name = article.MetaDescription;
                        promotionEntity.Data4Name = article.MetaKeywords;
                        promotionEntity.Data5Name = article.MetaTitle;

                        promotionEntity.Option2Name = article.CommentCount;
                        promotionEntity.Option3Name = article.AllowComments;


                        mainActivity.addUpdateHomeScreenActivityDB(
                                PromotionConsumer.this, promotionEntity);

                        String imagePath = article.ImagePath;

                        if (promotionEntity.ActivityDescription != null) {
                            WebView webView = findViewById(R.id.webView);
                            webView.loadDataWithBaseURL(null, promotionEntity.ActivityDescription,
                                    "text/html", "utf-8", null);
                        }


                         totalLikeCount = article.LikesCount;
                         totaldisLikeCount = article.DisLikesCount;

                        // A non-null Like wins over DisLike when setting the icons and flags. When
                        // both are null, both icons are plain and the AlreadyLiked and
                        // AlreadyDisLiked flags keep their previous values.
                        if (article.Like != null) {
                            likeIcon.setBackground(getResources().getDrawable(R.drawable.like_colord));
                            dislikeIcon.setBackground(getResources().getDrawable(R.drawable.dislike));
                            AlreadyLiked = true;
                            AlreadyDisLiked = false;
                        } else if (article.DisLike != null) {
                            likeIcon.setBackground(getResources().getDrawable(R.drawable.like));
                            dislikeIcon.setBackground(getResources().getDrawable(R.drawable.dislike_colord));
                            AlreadyLiked = false;
                            AlreadyDisLiked = true;
                        } else {
                            likeIcon.setBackground(getResources().getDrawable(R.drawable.like));
                            dislikeIcon.setBackground(getResources().getDrawable(R.drawable.dislike));
                        }


                        likeCount.setText(" (" + article.LikesCount+") ");
                        dislikeCount.setText(" (" + article.DisLikesCount+") ");
                        commentsCount.setText(" ("+String.valueOf(allComments.size())+") ");

                    }
                    // Clears the old rows before re-adding every comment in server order, so a
                    // repeated fetch does not duplicate them.
                    commentLayout.removeAllViews();


                        for (int index = 0; index < allComments.size(); index++) {
                            PromotionConsumer.this.displayCustomerComments(allComments.get(index));
                        }

                } else {
                    // A blank reply, from an error or a non-200 status, only shows this message
                    // and leaves the current content in place.
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.cannotLoadData), Toast.LENGTH_SHORT)
                            .show();

                }


            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inflates one comment row with the commenter's name, a local time and the text, and appends
     * it below the rows already present.
     */
    private void displayCustomerComments(
            ArticleEntity commentsEntity) {

        View view = getLayoutInflater().inflate(
                R.layout.article_comment_layout, null);
        RobotoTextView customer = (RobotoTextView) view
                .findViewById(R.id.commenter);
        RobotoTextView comments_time = (RobotoTextView) view
                .findViewById(R.id.comment_time);
        RobotoTextView customers_comment = (RobotoTextView) view
                .findViewById(R.id.comment);

        customer.setText(commentsEntity.CustomerName);
        comments_time
                .setText(mainActivity.getLocalTimeToShow(commentsEntity.CreatedOn));
        customers_comment.setText(commentsEntity.CommentText);

        commentLayout.addView(view);

        commentLayout.setPadding(0, 5, 0, 5);

    }


}
