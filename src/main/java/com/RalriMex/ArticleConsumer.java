/*
 * Shows one blog article in a collapsing-toolbar screen and lets the user like it, dislike it and
 * comment on it. onCreate reads the article GUID from the launching intent, loads the locally
 * stored articles and sorts them. inflateLayout then renders the cached copy and, when online,
 * starts LongRunningActivityDetailsGetIO to fetch the full article, its counts and comments and
 * write them back to the local database. Left and right swipes, caught in dispatchTouchEvent
 * through SimpleGestureFilter, move activityGuid to the neighbouring article in the sorted list
 * and re-render it through the slide animations. The like, dislike and send handlers change
 * counters and icons at once, and UpdateArticleComments sends the change by PUT and restores the
 * earlier state when the reply is blank.
 */
package com.RalriMex;

import Utils.ActivityBasicDetails;

import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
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

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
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

import org.apache.commons.lang3.StringUtils;

/**
 * Implements SimpleGestureListener so that detector, fed from dispatchTouchEvent, calls back
 * onSwipe and onDoubleTap on this activity.
 */
public class ArticleConsumer extends AppCompatActivity implements SimpleGestureFilter.SimpleGestureListener {

    private GoogleApiClient client;
    protected GestureDetector gestureScanner;
    private SimpleGestureFilter detector;
    /**
     * GUID of the article on screen. It starts from the "ActivityGuid" intent extra, is moved by
     * getActivityGuid on each swipe, and is read by both network tasks when they build their
     * request bodies.
     */
    String activityGuid = null;
    Intent intent = null;
    ActivityBasicDetails activityBasicDetails = null;
    /**
     * Shared by both tasks: each onPreExecute replaces it with a new dialog, so a later dismiss
     * acts on whichever dialog was created last.
     */
    ProgressDialog pdialogue = null;
    boolean isLive = false;
    MedicineMainActivity mainActivity = null;
    UserKeyDetails userKeyDetails = null;
    ImageView article_headerimage = null;
    public static final String MyPREFERENCES = null;
    /**
     * Cached entity for activityGuid, read back from the local database by inflateLayout; the
     * fetch task checks its description to decide whether to show the loading dialog.
     */
    UserActivityEntity articleDetails = null;
    boolean fromHomeScreen = false;
    SharedPreferences app_preference = null;
    WebView webView;
    protected ViewFlipper vf;
    Toolbar toolbar;
    CollapsingToolbarLayout collapsingToolbarLayout;
    LinearLayout contentLAyout, commentLayout, commentLayoutButton;
    LinearLayout fullLAyout;
    RobotoTextView txt_title_date, title;
    ImageButton likeIcon, dislikeIcon, commentIcon;
    RelativeLayout commentFullLayout, sendLayout;
    EditText et_comment;
    /**
     * Both start false. The tap handlers and the fetch result set at most one of them true, and
     * the handlers use them to ignore a repeated tap on the same icon.
     */
    boolean AlreadyLiked, AlreadyDisLiked;
    RobotoTextView commentsCount, likeCount, dislikeCount;
    /**
     * Counts are kept as strings because they are assigned straight from the server's LikesCount
     * and DisLikesCount, and are parsed with Integer.valueOf on every tap, so they must hold
     * decimal integers.
     */
    String totalLikeCount = "0", totaldisLikeCount = "0";
    /**
     * Comment total from the last fetch, raised by one for each comment the server accepts, so the
     * counter can be updated without refetching.
     */
    int commentsize;
    ArrayList<ArticleEntity> allComments;
    String loginType;
    /**
     * Every stored article, sorted in onCreate by descending numeric GUID; getActivityGuid walks
     * this order to find the neighbours of the current article.
     */
    List<UserActivityEntity> allArticles;
    ViewPager viewPager;


    /**
     * Wires up views, gestures and handlers, then renders the article named by the intent. The
     * order matters: allArticles must be loaded and sorted before inflateLayout or any swipe uses
     * it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.article_consumer_coordinator);
        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        // A transparent action bar lets the collapsing header image show through behind the
        // toolbar.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        Drawable upArrow = getResources().getDrawable(R.drawable.vector_back_white_icon);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);

        collapsingToolbarLayout.setTitle("");

        // With the expanded title colour transparent, the article name set later by inflateLayout
        // only shows once the toolbar collapses; the large title text in the header stays hidden.
        collapsingToolbarLayout.setExpandedTitleTextColor(ColorStateList.valueOf(getResources().getColor(R.color.transparent)));

        article_headerimage = findViewById(R.id.article_headerimage);

        // Used here only as a helper object for the token, connectivity, article database and time
        // formatting calls; it is never started as an activity.
        mainActivity = new MedicineMainActivity();

        userKeyDetails = mainActivity.getTokenFromDb(ArticleConsumer.this);
        isLive = mainActivity.isInternetConnected(ArticleConsumer.this);
        app_preference = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        intent = getIntent();
        activityGuid = intent.getStringExtra("ActivityGuid");

        // Defaults to false when the extra is absent.
        fromHomeScreen = intent.getBooleanExtra("FromHomeScreen",false);

        viewPager = findViewById(R.id.viewPager);

        // Detect touched area

        detector = new SimpleGestureFilter(this,this);

        contentLAyout = findViewById(R.id.contentLAyout);

        fullLAyout = findViewById(R.id.fullLAyout);
        txt_title_date = findViewById(R.id.txt_title_date);
        title = findViewById(R.id.txt_title);
        likeIcon = findViewById(R.id.likeIcon);
        dislikeIcon = findViewById(R.id.dislikeIcon);
        commentIcon = findViewById(R.id.commentIcon);
        commentLayout = findViewById(R.id.displayAllcomments);
        commentLayoutButton = findViewById(R.id.commentLayout);
        commentFullLayout = findViewById(R.id.commentFullLayout);
        sendLayout = findViewById(R.id.sendLayout);
        et_comment = findViewById(R.id.leave_a_comment_text);
        commentsCount = findViewById(R.id.commentsCount);
        likeCount = findViewById(R.id.likeCount);
        dislikeCount = findViewById(R.id.dislikeCount);

        // Defaults to "email" when not stored. It is sent as LoginType in both the fetch and the
        // update request bodies.
        loginType = app_preference.getString("LoginType", "email");

        webView = findViewById(R.id.webView);

        // Rendering priority is raised and caching turned off so the article HTML is never served
        // from a stale WebView cache.
        WebSettings webSettings = webView.getSettings();

        //Set render priority of the webview
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        //Set cache mode
        //WebSettings.LOAD_NO_CACHE: Do not load cache data, and only load network data
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // If loading or sorting throws, for example when a GUID does not parse as an integer, the
        // stack trace is printed and inflateLayout is skipped, so no article data is put on
        // screen.
        try {
            allArticles = mainActivity.getAllArticles(ArticleConsumer.this);

            Comparator<UserActivityEntity> comparator
                    = new Comparator<UserActivityEntity>() {
                @Override
                public int compare(UserActivityEntity o1,
                                   UserActivityEntity o2) {
                    // Descending numeric order. GUIDs "12", "30" and "7" sort to 30, 12, 7, so a
                    // left swipe (next) moves toward lower GUIDs.
                    return (Integer.valueOf(o2.ActivityGuid) - Integer.valueOf(o1.ActivityGuid));
                }
            };

            Collections.sort(allArticles, comparator);


            CustomPagerAdapter mCustomPagerAdapter = new CustomPagerAdapter(ArticleConsumer.this);
            // Renders the article the intent asked for, now that allArticles is ready for later
            // swipes.
            inflateLayout();

        }catch (Exception e) {

            e.printStackTrace();

        }

        // Opens the comment panel by raising it above its siblings. The parent is asked to lay out
        // again first so the new drawing order takes effect.
        commentLayoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    ((View) commentFullLayout.getParent()).requestLayout();
                    commentFullLayout.requestLayout();
                    commentFullLayout.requestFocus();
                    commentFullLayout.bringToFront();
                    commentFullLayout.invalidate();


                }catch (Exception e){

                    e.printStackTrace();
                }
            }
        });

        // A tap while already liked does nothing. Otherwise the counts and icons change at once,
        // and UpdateArticleComments sends the like and undoes this change if the reply is blank.
        likeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!AlreadyLiked) {
                    // Arguments are (no comment, liked, not disliked). onPreExecute turns them
                    // into a Like field in the request. Made before the counts change, so a like
                    // the server did not take is undone.
                    UpdateArticleComments updateAriticle = new UpdateArticleComments(null,true,false);
                    // Switching from a dislike moves one vote across: likes "4" and dislikes "2"
                    // become "5" and "1". Dislikes are never lowered below zero.
                    if (AlreadyDisLiked){
                        totalLikeCount = String.valueOf(Integer.valueOf(totalLikeCount)+1);
                        if(Integer.valueOf(totaldisLikeCount)>0) {
                            totaldisLikeCount = String.valueOf(Integer.valueOf(totaldisLikeCount) - 1);
                        }
                        likeCount.setText(" (" + totalLikeCount+") ");
                        dislikeCount.setText(" ("+totaldisLikeCount+") ");
                    }else{
                        totalLikeCount = String.valueOf(Integer.valueOf(totalLikeCount)+1);
                        likeCount.setText(" ("+totalLikeCount+") ");
                    }
                    AlreadyLiked = true;
                    AlreadyDisLiked = false;
                    likeIcon.setBackground(getResources().getDrawable(R.drawable.ic_thumb_up_apptheme_24dp));
                    dislikeIcon.setBackground(getResources().getDrawable(R.drawable.ic_thumb_down_black_24dp));
                    // Send the like to the server
                    updateAriticle.execute();
                }
            }
        });
        // Mirror of the like handler: a repeated tap is ignored, and a switch from a like moves
        // one vote from likes to dislikes.
        dislikeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!AlreadyDisLiked) {
                    // Built before the counts change, so its snapshot fields hold the pre-tap
                    // state that is restored if the server rejects the dislike.
                    UpdateArticleComments updateAriticle = new UpdateArticleComments(null,false,true);
                    if (AlreadyLiked){
                        // Likes are never lowered below zero, even when the server's count was
                        // already "0".
                        if(Integer.valueOf(totalLikeCount)>0) {
                            totalLikeCount = String.valueOf(Integer.valueOf(totalLikeCount) - 1);
                        }
                        totaldisLikeCount = String.valueOf(Integer.valueOf(totaldisLikeCount)+1);
                        likeCount.setText(" ("+ totalLikeCount+") ");
                        dislikeCount.setText(" (" +totaldisLikeCount+") ");
                    }else{
                        totaldisLikeCount = String.valueOf(Integer.valueOf(totaldisLikeCount)+1);
                        dislikeCount.setText(" (" +totaldisLikeCount+") ");
                    }
                    AlreadyDisLiked = true;
                    AlreadyLiked = false;

                    likeIcon.setBackground(getResources().getDrawable(R.drawable.ic_thumb_up_black_24dp));
                    dislikeIcon.setBackground(getResources().getDrawable(R.drawable.ic_thumb_down_apptheme_24dp));
                    // Send the dislike to the server
                    updateAriticle.execute();
                }
            }
        });

        // Sends the trimmed comment. Whitespace-only input is ignored and no request is made.
        sendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String comment = et_comment.getText().toString().trim();

                if(comment.length()>0) {
                    // The box is cleared right away; onPostExecute puts the text back if the
                    // server's reply is blank.
                    et_comment.setText("");
                    UpdateArticleComments updateAriticle = new UpdateArticleComments(comment,false,false);
                    // Send the comment to the server
                    updateAriticle.execute();
                }
            }
        });

        // Plays on a left swipe. Its start callback runs inflateLayout, so the content is
        // re-rendered for the new activityGuid as the slide begins.
        animation_left = AnimationUtils.loadAnimation(this, R.anim.slide_left);
        animation_left.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                inflateLayout();
            }
            @Override
            public void onAnimationEnd(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        // Plays on a right swipe and, like animation_left, re-renders the content as it starts.
        animation = AnimationUtils.loadAnimation(this,R.anim.slide_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                inflateLayout();
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // App Indexing client. onStart connects it before starting the view action, and onStop
        // ends the action before disconnecting.
        client = new GoogleApiClient.Builder(ArticleConsumer.this).addApi(AppIndex.API).build();
    }


    /**
     * Moves activityGuid one step forward (isNext) or back in allArticles. If the current GUID is
     * not found, the position stays 0, so "next" goes to index 1 and "previous" changes nothing.
     * At either end of a 3-item list, index 2 plus 1 fails the size check and index 0 minus 1
     * fails the sign check, so activityGuid is left unchanged and onSwipe sees no move.
     */
    private void getActivityGuid(boolean isNext){
        int currentPosition =0;
        for (int i = 0; i < allArticles.size(); i++) {
            if (allArticles.get(i).ActivityGuid.equalsIgnoreCase(activityGuid)) {
                currentPosition = i;
                break;
            }
        }

        if(isNext){
            currentPosition = currentPosition+1;
            if(currentPosition<allArticles.size()){
                activityGuid = allArticles.get(currentPosition).ActivityGuid;
            }
        }else if(!isNext){
            currentPosition = currentPosition-1;
            if(currentPosition>=0){
                activityGuid = allArticles.get(currentPosition).ActivityGuid;
            }
        }
    }

    /**
     * Fills the screen from the local copy of activityGuid and, when online, starts the full
     * fetch. The fetch's onPostExecute runs later on the UI thread and overwrites the web view,
     * counts and comments. articleDetails is dereferenced without a check, so the database must
     * hold an entry for the GUID, and userKeyDetails must be set when online.
     */
    private void inflateLayout(){

        articleDetails = mainActivity.getArticleDetails(ArticleConsumer.this,activityGuid);

        isLive = mainActivity.isInternetConnected(ArticleConsumer.this);

        if (isLive) {
        LongRunningActivityDetailsGetIO consumerService = new LongRunningActivityDetailsGetIO(activityGuid,userKeyDetails.getUserid(),"no_parent_");
        consumerService.execute();

        }

        title.setText(articleDetails.ActivityName);
        collapsingToolbarLayout.setTitle(articleDetails.ActivityName);
        // A blank ETA hides the date row instead of showing an empty line.
        if(StringUtils.isBlank(articleDetails.ETA)){

            txt_title_date.setVisibility(View.GONE);
        }else{
            txt_title_date.setText(articleDetails.ETA);
        }

        // Option1Name holds the image path saved from the server's ImagePath by the fetch task.
        // Glide caches it on disk, so revisiting an article does not download it again.
        if(articleDetails.Option1Name!=null){
            Glide.with(ArticleConsumer.this)
                    .load(articleDetails.Option1Name)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(article_headerimage);
        }

        if(articleDetails.ActivityDescription!=null && articleDetails!=null) {

            // A null base URL loads the HTML body as inline data in UTF-8.
            webView.loadDataWithBaseURL(null, articleDetails.ActivityDescription, "text/html", "utf-8", null);
        }

    }

    /**
     * Sends any analytics hits queued on the device each time the screen is left.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Google Analytics
        GoogleAnalytics.getInstance(getBaseContext()).dispatchLocalHits();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Logs the article-details event on every resume, not only on first open.
        mainActivity.appsFlyerEvents(ArticleConsumer.this,  getResources().getString(R.string.event_article_details));
    }

    /**
     * Builds the same completed view action for onStart and onStop, so the start and end calls
     * refer to one action.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("ArticleConsumer Page") // TODO: Define a title for the content shown.
                // TODO: Make sure this auto-generated URL is correct.
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();

        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();

        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }

    /**
     * Pages built from the parallel arrays articleTitle, articleDescription and articleImage,
     * indexed by position. getCount uses the title array's length, so the other arrays must be at
     * least that long.
     */
    class CustomPagerAdapter extends PagerAdapter {

        Context mContext;
        LayoutInflater mLayoutInflater;

        public CustomPagerAdapter(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return articleTitle.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated view itself as the page key, so identity
            // comparison is enough. The cast needs the article_consumer root to be a LinearLayout.
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = mLayoutInflater.inflate(R.layout.article_consumer, container, false);

            WebView articleWebView = itemView.findViewById(R.id.webView);
            RobotoTextView title = itemView.findViewById(R.id.txt_title);
            title.setText(articleTitle[position]);

            articleWebView.loadDataWithBaseURL(null,articleDescription[position], "text/html", "utf-8", null);
            if(articleImage[position]!=null){
                // One leading and one trailing double quote are stripped before Base64 decoding.
                // The decoded bitmap goes into the activity's shared header image, not into the
                // page, and BitmapFactory returns null for bytes it cannot decode, which clears
                // the header.
                byte[] decodedString = Base64.decode(articleImage[position].replaceAll("^\"|\"$", ""),Base64.DEFAULT);
                Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                article_headerimage.setImageBitmap(decodedBitmap);
            }

            // The page must be added to the container here for ViewPager to display it, and
            // destroyItem removes it again.
            container.addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }
    }

    /**
     * Appends one comment row showing the commenter's name, the creation time in local time and
     * the text, in the order the caller supplies. Inflating with a null parent means the row
     * root's layout_ attributes from XML are not applied.
     */
    private void displayCustomerComments(ArticleEntity customerComments){

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.article_comment_layout, null);

        RobotoTextView commenter = view.findViewById(R.id.commenter);
        RobotoTextView comment_time = view.findViewById(R.id.comment_time);

        RobotoTextView comment = view.findViewById(R.id.comment);

        commenter.setText(customerComments.CustomerName);

        String dateInLocaltime = mainActivity.getLocalTimeToShow(customerComments.CreatedOn);

        comment_time.setText(dateInLocaltime);
        comment.setText(customerComments.CommentText);
        commentLayout.addView(view);

        commentLayout.setPadding(0,5,0,5);
    }

    /**
     * animation serves right swipes and animation_left left swipes; onCreate assigns both before
     * any touch can arrive.
     */
    private Animation animation,slideLeftOut,animation_left,slideLeftIn;


    /**
     * The toolbar's up arrow is routed to onBackPressed so it uses the same custom transition.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) { // Get the ID of the item clicked, rather than its position.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Starts Articles with a custom back-swipe transition instead of calling super, so this
     * activity is not finished and stays on the back stack.
     */
    public void onBackPressed() {

        Intent intent=null;

        if(fromHomeScreen)
            intent = new Intent(ArticleConsumer.this,Articles.class);
        else
            intent = new Intent(ArticleConsumer.this,Articles.class);


        startActivity(intent,ActivityOptions.makeCustomAnimation(this,R.anim.back_swipe2,R.anim.back_swipe1).toBundle());
    }

    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    /**
     * Every touch goes to the gesture filter before normal dispatch, so swipes are seen whichever
     * child view, such as the WebView, handles the touch. super keeps the usual handling and
     * return value.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        this.detector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Saves the current GUID, steps it, and animates only if it changed; at the ends of the list a
     * swipe does nothing. Down swipes are ignored, and up swipes fall through the switch.
     */
    @Override
    public void onSwipe(int direction) {
        switch (direction) {

            case SimpleGestureFilter.SWIPE_LEFT:
                // This local copy shadows the field, so the comparison below sees the GUID from
                // before the step.
                String activityGuid = this.activityGuid;
                getActivityGuid(true);
                if(!activityGuid.equalsIgnoreCase(this.activityGuid)) {
                    contentLAyout.startAnimation(animation_left);
                }
                break;
            case SimpleGestureFilter.SWIPE_RIGHT:
                activityGuid = this.activityGuid;
                getActivityGuid(false);
                if(!activityGuid.equalsIgnoreCase(this.activityGuid)) {
                    contentLAyout.startAnimation(animation);
                }
                break;

            case SimpleGestureFilter.SWIPE_DOWN:
                break;
        }
    }

    /**
     * Double taps only show a short toast.
     */
    @Override
    public void onDoubleTap() {
        Toast.makeText(this, "Double Tap", Toast.LENGTH_SHORT).show();
    }

    /**
     * Per-view swipe detector working from raw down and up coordinates, with a 100 px threshold.
     * Horizontal movement is checked first, so a diagonal move long on both axes counts as
     * horizontal.
     */
    public class ViewTouchListener implements View.OnTouchListener {

        static final String logTag = "ActivitySwipeDetector";
        static final int MIN_DISTANCE = 100;
        private float downX, downY, upX, upY;
        private View cell;

        /**
         * The view given here is the one animated when a horizontal swipe is recognised.
         */
        public ViewTouchListener(View cell) {
            this.cell = cell;
        }

        public void onRightToLeftSwipe(){
            cell.startAnimation(animation_left);
            Toast.makeText(getApplication(), "RightToLeftSwipe", Toast.LENGTH_SHORT).show();
        }

        public void onLeftToRightSwipe(){
            cell.startAnimation(animation);
            Toast.makeText(getApplication(), "l2r", Toast.LENGTH_SHORT).show();
        }

        public void onTopToBottomSwipe(){
        }

        public void onBottomToTopSwipe(){
            Log.i(logTag, "onBottomToTopSwipe!");
        }

        public boolean onTouch(View v, MotionEvent event) {
            switch(event.getAction()){
                // Returning true for the down event is needed for this listener to receive the
                // matching up event.
                case MotionEvent.ACTION_DOWN: {
                    downX = event.getX();
                    downY = event.getY();
                    return true;
                }
                case MotionEvent.ACTION_UP: {
                    upX = event.getX();
                    upY = event.getY();

                    // Positive deltas mean the finger moved left or up. Down at (300,200) and up
                    // at (120,260) gives deltaX 180, which is over 100 and positive, so it runs
                    // the right-to-left handler and animation_left.
                    float deltaX = downX - upX;
                    float deltaY = downY - upY;

                    // swipe horizontal?
                    if(Math.abs(deltaX) > MIN_DISTANCE){
                        // left or right
                        if(deltaX < 0) { this.onLeftToRightSwipe(); return true; }
                        if(deltaX > 0) { this.onRightToLeftSwipe(); return true; }
                    }
                    else {
                        Log.i(logTag, "Swipe was only " + Math.abs(deltaX) + " long horizontally, need at least " + MIN_DISTANCE);
                        Toast.makeText(getApplicationContext(), "Swipe was only " + Math.abs(deltaX) + " long horizontally, need at least " + MIN_DISTANCE, Toast.LENGTH_SHORT).show();

                    }

                    // swipe vertical?
                    if(Math.abs(deltaY) > MIN_DISTANCE){
                        // top or down
                        if(deltaY < 0) { this.onTopToBottomSwipe(); return true; }
                        if(deltaY > 0) { this.onBottomToTopSwipe(); return true; }
                    }
                    else {
                        Log.i(logTag, "Swipe was only " + Math.abs(deltaX) + " long vertically, need at least " + MIN_DISTANCE);
                    }

                    // Movements of 100 px or less on both axes consume nothing, so the event stays
                    // available to other handlers.
                    return false; // no swipe horizontally and no swipe vertically
                }
            }
            return false;
        }
    }


    /**
     * Backing data for CustomPagerAdapter; they stay null until assigned.
     */
    String articleTitle[]= null;
    String articleDescription[] = null;
    String articleDate[] = null;
    String articleImage[]= null;
    String articleGuid[] = null;

    /**
     * Downloads an image, shows it in the given ImageView, then stores it as a Base64 PNG icon for
     * the current article in the home-screen database.
     */
    public class getBitmapFromURL extends AsyncTask<String, String, String> {

        Bitmap myBitmap = null;
        String Imageurl;

        StringBuilder stringBuilder;
        ImageView product;


        public getBitmapFromURL(String imagePath, ImageView product) {
            this.Imageurl = imagePath;
            this.product = product;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            try {

                // Trimming, removing double quotes and encoding spaces turn ` "img one.png"` into
                // `img%20one.png` before the URL is built.
                String cleanUrl = Imageurl.trim().replace("\"", "").replace(" ", "%20");
                URL imageUrl = new URL(cleanUrl);
                HttpURLConnection connection  = (HttpURLConnection) imageUrl.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                myBitmap = BitmapFactory.decodeStream(input);
                // null means success and "" means failure, but onPostExecute ignores this value
                // and checks myBitmap instead.
                return null;
            } catch (Exception e) {

                e.printStackTrace();
            }

            return "";
        }

        @Override
        protected void onPostExecute(String result) {

            // Runs even when the download failed, which leaves the view with no image; only a real
            // bitmap is saved.
            product.setImageBitmap(myBitmap);
            if (myBitmap != null) {

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                myBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();

                String encoded = Base64.encodeToString(byteArray, Base64.DEFAULT);

                UserActivityEntity activityEntity = new UserActivityEntity();
                activityEntity.ActivityType = "ArticleActivity";
                // Uses activityGuid at the time the download finishes, which is the article on
                // screen then.
                activityEntity.ActivityGuid = activityGuid;
                activityEntity.ActivityIcon = encoded;
                mainActivity.addUpdateHomeScreenActivityDB(ArticleConsumer.this, activityEntity);
            }

        }
    }

    /**
     * Fetches the full article, counts, vote state and comments with a POST to the Blog endpoint,
     * saves the article to the local database and refreshes the screen. The body is built in
     * onPreExecute from the current activityGuid and userKeyDetails.
     */
    public class LongRunningActivityDetailsGetIO extends AsyncTask<String, String, String> {

        String ActivityId = null;
        String UserId = null;
        String Parentid = null;
        String json = null;

        public LongRunningActivityDetailsGetIO(String ActivityId, String UserId, String Parentid){
            this.ActivityId = ActivityId;
            this.UserId = UserId;
            this.Parentid = Parentid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A new dialog each run. It is shown only when the cached article has no description,
            // so a cached article stays readable without a blocking dialog; the user can cancel
            // it.
            pdialogue = new ProgressDialog(ArticleConsumer.this);

            pdialogue.setMessage("Loading full article...");
            pdialogue.setCancelable(true);

            if(articleDetails.ActivityDescription==null) {
                pdialogue.show();
            }

            // Gson writes the table as a JSON object with these four keys. Hashtable rejects null
            // values, so loginType and the user id must both be set.
            Hashtable<String, String> hashtable = new Hashtable<>();
            hashtable.put("LoginType",loginType);
            hashtable.put("CustomerId",userKeyDetails.getUserid());
            hashtable.put("BlogId", activityGuid);
            hashtable.put("APIFor","GetBlogDetails");

            Gson gson = new Gson();
            json = gson.toJson(hashtable);

        }

        @Override
        protected String doInBackground(String... params) {

            String result = "";

            try {

//          Connect to API
                URL url = new URL(MedicineMainActivity.TEST_API+"Blog");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                try {
                // Both connecting and reading time out after 15 s; a timeout is caught below and
                // leaves result as "".
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(json);

                writer.flush();
                writer.close();
                os.close();

                // Any reply other than 200 leaves result empty, which onPostExecute reports as a
                // load failure.
                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String inputLine;
                    BufferedReader br = new BufferedReader(
                            new InputStreamReader(
                                    conn.getInputStream()));
                    // readLine drops line breaks, so the body is joined into one line, which does
                    // not affect JSON parsing.
                    while ((inputLine = br.readLine()) != null) {
                        result += inputLine;
                    }
                    br.close();
                }
                } finally {
                    // The connection is released in finally whether writing or reading succeeded
                    // or threw.
                    conn.disconnect();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            try {

                // Dismissed even if it was never shown, which is harmless.
                pdialogue.dismiss();

                Gson gson = new Gson();
                if (result != null && !result.equalsIgnoreCase("")) {

                    // The reply carries two lists: BlogDetails, whose first item is the article,
                    // and CustomerComments. An empty article list or a missing comment list
                    // throws, and the catch below only prints it, so the screen keeps the cached
                    // data.
                    AddressResponse addressResponse = gson.fromJson(result, AddressResponse.class);


                    ArrayList<ArticleEntity> articlesArray = addressResponse.BlogDetails;
                    allComments = addressResponse.CustomerComments;

                    commentsize = allComments.size();

                    ArticleEntity article = articlesArray.get(0);

                    if(article!=null){

                        // Store the article details in the local database
                        UserActivityEntity activityEntity = new UserActivityEntity();
                        // The fields are mapped onto the generic entity the way inflateLayout
                        // reads them back: ActivityName is the title, ActivityDescription the HTML
                        // body, Option1Name the image path and ETA the display date.
                        activityEntity.ActivityType = "ArticleActivity";
                        activityEntity.ActivityName = article.Title;
                        activityEntity.ActivityDescription = article.Body;
                        activityEntity.Option1Name = article.ImagePath;
                        activityEntity.ActivityGuid = article.BlogId;
                        activityEntity.Data1Name = article.Tags;

                        if(article.CreatedOnUtc!=null){
                            // The server's UTC timestamp is stored already converted to local
                            // display time.
                            activityEntity.ETA = mainActivity.getLocalTimeToShow(article.CreatedOnUtc);
                        }
                        activityEntity.OwnerName = article.Author;
                        activityEntity.Data2Name = article.BodyOverview;
                        activityEntity.Data3Name = article.MetaDescription;
                        activityEntity.Data4Name = article.MetaKeywords;
                        activityEntity.Data5Name = article.MetaTitle;
                        activityEntity.Option2Name = article.CommentCount;
                        activityEntity.Option3Name = article.AllowComments;
                        mainActivity.addUpdateHomeScreenActivityDB(ArticleConsumer.this,activityEntity);

                        String ImagePath = article.ImagePath;

                        // The web view is refreshed with the server's body when one was returned.
                        if(activityEntity.ActivityDescription!=null) {

                            ((WebView) findViewById(R.id.webView)).loadDataWithBaseURL(null, activityEntity.ActivityDescription, "text/html", "utf-8", null);
                        }

                        // The server counts replace the local ones, so the next tap starts from
                        // fresh numbers.
                        totalLikeCount = article.LikesCount;
                        totaldisLikeCount = article.DisLikesCount;

                        // When both are present, Like takes priority over DisLike.
                        if(article.Like!=null){

                            likeIcon.setBackground(getResources().getDrawable(R.drawable.ic_thumb_up_apptheme_24dp));
                            dislikeIcon.setBackground(getResources().getDrawable(R.drawable.ic_thumb_down_black_24dp));
                            AlreadyLiked = true;
                            AlreadyDisLiked = false;
                        }else if(article.DisLike!=null){
                            dislikeIcon.setBackground(getResources().getDrawable(R.drawable.ic_thumb_down_apptheme_24dp));
                            likeIcon.setBackground(getResources().getDrawable(R.drawable.ic_thumb_up_black_24dp));
                            AlreadyLiked = false;
                            AlreadyDisLiked = true;
                        }else {
                            likeIcon.setBackground(getResources().getDrawable(R.drawable.ic_thumb_up_black_24dp));
                            dislikeIcon.setBackground(getResources().getDrawable(R.drawable.ic_thumb_down_black_24dp));
                            AlreadyLiked = false;
                            AlreadyDisLiked = false;
                        }

                        likeCount.setText(" ("+article.LikesCount+") ");
                        dislikeCount.setText(" (" +article.DisLikesCount+") ");
                        commentsCount.setText(" ("+String.valueOf(allComments.size())+") ");

                    }


                    // Existing rows are cleared first so a refetch after a swipe does not
                    // duplicate comments.
                    commentLayout.removeAllViews();

                    for(int i=0;i<allComments.size();i++){

                        ArticleEntity articleEntity = allComments.get(i);

                        displayCustomerComments(articleEntity);
                    }

                } else {

                    Toast.makeText(getApplicationContext(), getString(R.string.cannotLoadData), Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){

                e.printStackTrace();
            }catch (OutOfMemoryError e){

                e.printStackTrace();
            }

        }
    }

    /**
     * One task per user action. The request carries either the comment text, a Like or a DisLike,
     * and comment text wins over like and like wins over dislike.
     */
    public class UpdateArticleComments extends AsyncTask<String, String, String> {

        String json = null;
        String comment = null;
        boolean IsLiked,IsDisliked;
        // The like state when the task was made, put back if the server does not take it.
        final boolean likedBefore = AlreadyLiked, dislikedBefore = AlreadyDisLiked;
        /**
         * The counts are captured along with the flags. Likes "4" and dislikes "2" are restored
         * exactly if a like that had raised them to "5" and "1" fails.
         */
        final String likesBefore = totalLikeCount, dislikesBefore = totaldisLikeCount;

        public UpdateArticleComments(String comment,boolean IsLiked, boolean IsDisliked){

            this.comment = comment;
            this.IsLiked = IsLiked;
            this.IsDisliked = IsDisliked;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pdialogue = new ProgressDialog(ArticleConsumer.this);

            ArticleEntity articleEntity = new ArticleEntity();

            articleEntity.BlogId = activityGuid;
            articleEntity.CustomerId = userKeyDetails.getUserid();
            // A non-empty comment takes precedence, so a comment request never carries a vote.
            if(comment!=null && !comment.equalsIgnoreCase("")) {

                articleEntity.CommentText = comment;
            }
            else if(IsLiked){
                articleEntity.Like = "Like";
            }else if(IsDisliked){
                articleEntity.DisLike = "DisLike";
            }

            // Same Blog endpoint as the fetch, but with a different APIFor value and the PUT
            // method.
            articleEntity.APIFor = "BlogComments";
            articleEntity.LoginType = loginType;

            Gson gson = new Gson();
            json = gson.toJson(articleEntity);

        }

        @Override
        protected String doInBackground(String... params) {

            String result = "";

            try {

//          Connect to API
                URL url = new URL(MedicineMainActivity.TEST_API+"Blog");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                try {
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("PUT");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(json);

                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();

                // A non-200 reply leaves result empty, which triggers the rollback in
                // onPostExecute.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String inputLine;
                    BufferedReader br = new BufferedReader(
                            new InputStreamReader(
                                    conn.getInputStream()));
                    while ((inputLine = br.readLine()) != null) {
                        result += inputLine;
                    }
                    br.close();
                }
                } finally {
                    conn.disconnect();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            try {

                // A blank result (an error or a non-200 reply) saved nothing: the comment goes back
                // into the box, and a like or dislike is undone.
                if(StringUtils.isBlank(result)){
                    // A comment is returned to the text box, while a vote restores flags, counts
                    // and both icons from the snapshot.
                    Toast.makeText(getApplicationContext(), getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
                    if(!StringUtils.isBlank(comment)) {
                        et_comment.setText(comment);
                    } else {
                        AlreadyLiked = likedBefore;
                        AlreadyDisLiked = dislikedBefore;
                        totalLikeCount = likesBefore;
                        totaldisLikeCount = dislikesBefore;
                        likeCount.setText(" ("+totalLikeCount+") ");
                        dislikeCount.setText(" (" +totaldisLikeCount+") ");
                        likeIcon.setBackground(getResources().getDrawable(AlreadyLiked ? R.drawable.ic_thumb_up_apptheme_24dp : R.drawable.ic_thumb_up_black_24dp));
                        dislikeIcon.setBackground(getResources().getDrawable(AlreadyDisLiked ? R.drawable.ic_thumb_down_apptheme_24dp : R.drawable.ic_thumb_down_black_24dp));
                    }
                    pdialogue.dismiss();
                    return;
                }

                // The new comment is added to the list once the server took it.
                if(!StringUtils.isBlank(comment)){

                    // Only CommentText and the "Just now" label from this entity are used; the row
                    // below is filled directly.
                    ArticleEntity article = new ArticleEntity();
                    article.CommentText = comment;
                    article.CreatedOnUtc = "Just now";

                    LayoutInflater inflater = getLayoutInflater();
                    View view = inflater.inflate(R.layout.article_comment_layout, null);

                    RobotoTextView commenter = view.findViewById(R.id.commenter);
                    RobotoTextView comment_time = view.findViewById(R.id.comment_time);

                    RobotoTextView txt_comment = view.findViewById(R.id.comment);

                    // The commenter is shown by the signed-in user's nickname, not by a name
                    // returned from the server.
                    commenter.setText(userKeyDetails.getNickname());

                    // Counts up from the fetched total, so 3 fetched comments plus this one show
                    // (4).
                    commentsize = commentsize+1;

                    commentsCount.setText(" ("+String.valueOf(commentsize)+") ");
                    comment_time.setText("Just now");
                    txt_comment.setText(comment);

                    // Inserted at index 0 so the new comment appears above the fetched ones.
                    commentLayout.addView(view,0);

                    commentLayout.setPadding(0,5,0,5);
                }

                pdialogue.dismiss();
            }catch (Exception e){

                e.printStackTrace();
            }catch (OutOfMemoryError e){
                e.printStackTrace();
            }
        }
    }
}
