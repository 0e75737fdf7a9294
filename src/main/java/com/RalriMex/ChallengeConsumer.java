/*
 * Shows one challenge loaded from the local database by the ChallengeId extra in the launching
 * intent: its name and reached and target steps, a percentage line, a pie chart of reached versus
 * remaining steps, and a day-based progress bar. onCreate does all the work in order, and
 * everything after the lookup reads challengeEntity, so the lookup must run first. The info and
 * "view more" areas open JoinChallengeActivity with the leave option set. A scroll listener fades
 * in a colored, titled toolbar once the header view leaves the visible area and clears it when the
 * header returns.
 */
package com.RalriMex;

import Utils.BookMEDSDBHelper;

import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.model.UserKeyDetails;
import com.RalriMex.pedeometer.ChallengeEntity;
import com.RalriMex.pedeometer.JoinChallengeActivity;
import com.RalriMex.pedeometer.SharedPreferencesActivity;
import com.RalriMex.pedeometer.StepMainActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.eazegraph.lib.charts.PieChart;
import org.eazegraph.lib.models.PieModel;

//Screen displays details of challenge consumer currently involved
public class ChallengeConsumer extends AppCompatActivity {

    RobotoTextView tv_challengeName, steps,percentage,unit,step_count,toolbar_title,days_count,time_left;
    Button button_join_challenge;
    BookMEDSDBHelper dbHelper;
    View view_top;
    ProgressDialog pdialogue;

    //StepApi Variable
    UserKeyDetails userKeyDetails = null;
    SharedPreferences app_preference = null;
    /**
     * Used as the preferences file name in onCreate when the login type is read.
     */
    public static final String MyPREFERENCES = null;
    String loginType,ChallengeId;
    ChallengeEntity challengeEntity;
    ProgressBar progressBar1;
    RelativeLayout view_moreLayout,backLayout;
    ImageView img_challengeBg;
    Toolbar toolbar;
    MedicineMainActivity mainActivity;
    SharedPreferencesActivity preferencesActivity;
    boolean isLive;
    PieChart pieChart;
    private PieModel sliceCurrent, sliceGoal;
    ScrollView scrollView;
    RelativeLayout status_completed,infoLayout;
    /**
     * Set in onCreate to the production or test step-app link; nothing else in this class reads
     * it.
     */
    String Steplink;
    /**
     * In milliseconds, as AlphaAnimation.setDuration expects.
     */
    private static final int ALPHA_ANIMATIONS_DURATION = 400;
    /**
     * Keeps the fade-in to one run per exit of the header from view; it is reset each time the
     * header becomes visible again.
     */
    private boolean isToolbarShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge_consumer);
        mainActivity = new MedicineMainActivity();
        dbHelper=new BookMEDSDBHelper(this);
        preferencesActivity = SharedPreferencesActivity.getInstance(ChallengeConsumer.this);
        // The production link is chosen only when the configured API base equals this fixed
        // address, ignoring case; any other value selects the test link.
        if (MedicineMainActivity.TEST_API.equalsIgnoreCase("http://api-host.example/api/")) {
            Steplink = MedicineMainActivity.StepAppLinkProd;
        } else {
            Steplink = MedicineMainActivity.StepAppLinkTest;

        }

        isLive = mainActivity.isInternetConnected(this);
        userKeyDetails = mainActivity.getTokenFromDb(ChallengeConsumer.this);
        app_preference = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // Falls back to "email" when no login type has been stored.
        loginType = app_preference.getString("LoginType", "email");
        progressBar1 = findViewById(R.id.challenge_progressBar);
        tv_challengeName = findViewById(R.id.challengeName);
        view_top=findViewById(R.id.view_top);
        steps = findViewById(R.id.steps);
        percentage = findViewById(R.id.percentage);
        step_count = findViewById(R.id.step_count);
        unit = findViewById(R.id.unit);
        view_moreLayout =  findViewById(R.id.view_moreLayout);
        backLayout=findViewById(R.id.backLayout);
        time_left =  findViewById(R.id.time_left);
        days_count =  findViewById(R.id.days_count);
        toolbar = findViewById(R.id.toolbar);
        scrollView = findViewById(R.id.scrollView);
        toolbar_title=findViewById(R.id.toolbar_title);
        img_challengeBg=findViewById(R.id.img_challengeBg);
        infoLayout=findViewById(R.id.infoLayout);
        status_completed=findViewById(R.id.status_completed);
        ChallengeId=getIntent().getStringExtra("ChallengeId");
        // The entity's fields are read right away with no null check, so a missing ChallengeId or
        // unknown challenge throws during creation.
        challengeEntity = dbHelper.getCHallengeDetails(ChallengeId);
        tv_challengeName.setText(challengeEntity.ChallengeName);
        steps.setText(challengeEntity.ReachedStepsCount);

        // The background image is loaded only for a non-blank URL, and Glide caches both source
        // and transformed images on disk.
        if (!StringUtils.isBlank(challengeEntity.PictureUrl))
        {
            Glide.with(this).load(challengeEntity.PictureUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(img_challengeBg);
        }
        setTimeProgressValue();
        // A reached challenge shows the completed status in place of the step count and its unit.
        if(challengeEntity.IsChallengeReached){
            steps.setVisibility(View.GONE);
            unit.setVisibility(View.GONE);
            status_completed.setVisibility(View.VISIBLE);
        }else{
            steps.setVisibility(View.VISIBLE);
            unit.setVisibility(View.VISIBLE);
            status_completed.setVisibility(View.GONE);
        }

        // The percentage is filled only when the user is still in the challenge and both counts
        // are present; otherwise it keeps the layout's text or shows the left-challenge message.
        if(!challengeEntity.IsUserLeft) {
            if (challengeEntity.ReachedStepsCount != null && challengeEntity.TargetSteps != null) {

                // Up to two decimals with a dot separator whatever the device locale, so 24.6800
                // prints as "24.68".
                DecimalFormat df = new DecimalFormat("#.##");
                DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
                symbols.setDecimalSeparator('.');
                df.setDecimalFormatSymbols(symbols);
                // Example: 1234 reached of 5000 gives 123400 / 5000 = 24.68. The division is done
                // in double, so a zero target does not throw.
                Double val=((Double.valueOf(Integer.valueOf(challengeEntity.ReachedStepsCount)*100))/
                        Integer.valueOf(challengeEntity.TargetSteps));
                String percentageComplete = df.format(val)+"% "+getString(R.string.completed);
                percentage.setText(percentageComplete);
            }
        } else {
            percentage.setText(getResources().getString(R.string.youLeftTheChallenge));
        }

        step_count.setText(challengeEntity.TargetSteps);
        pieChart = findViewById(R.id.graph);
        if (challengeEntity.ReachedStepsCount != null && challengeEntity.TargetSteps != null) {
            // The red slice is reached steps and the grey slice is what remains; at 7000 of 6000
            // the remainder is clamped to 0, so the chart is fully red.
            sliceCurrent = new PieModel("", Integer.valueOf(challengeEntity.ReachedStepsCount), Color.parseColor("#eb3c34"));
            pieChart.addPieSlice(sliceCurrent);
            int val=(Integer.valueOf(challengeEntity.TargetSteps) - Integer.valueOf(challengeEntity.ReachedStepsCount));
            sliceGoal = new PieModel("",  Math.max(val, 0), Color.parseColor("#cccccc"));
            pieChart.addPieSlice(sliceGoal);
        }
        // The chart styling and animation run even when no slices were added.
        pieChart.setInnerPadding(80);
        pieChart.setDrawValueInPie(false);
        pieChart.setUsePieRotation(true);
        pieChart.startAnimation();

        view_moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChallengeConsumer.this, JoinChallengeActivity.class);
                intent.putExtra("ChallengeId", ChallengeId);
                intent.putExtra("LeaveChallenge", true);
                // Custom enter and exit animations replace the default activity transition.
                ActivityOptions options = ActivityOptions.makeCustomAnimation(ChallengeConsumer.this, R.anim.next_swipe2, R.anim.next_swipe1);
                Bundle b = options.toBundle();
                startActivity(intent, b);
            }
        });

        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forwards the tap so both areas open the same screen with the same extras.
                view_moreLayout.performClick();
            }
        });


        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // View.setOnScrollChangeListener exists only from API 23; older devices use the view tree
        // observer, which reports no scroll offsets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        Rect scrollBounds = new Rect();
                        // getLocalVisibleRect returns true while any part of view_top is visible,
                        // so the toolbar stays transparent until the header has fully scrolled
                        // away.
                        scrollView.getHitRect(scrollBounds);
                        // While view_top lies within the scroll view's bounds, the toolbar stays
                        // transparent and untitled. Otherwise it fades in and shows the challenge
                        // name; the fade runs once each time the header leaves the screen.
                        if (view_top.getLocalVisibleRect(scrollBounds)) {
                            isToolbarShown = false;
                            toolbar.setBackgroundColor(Color.TRANSPARENT);
                            toolbar_title.setText("");
                        }
                        else {

                            if (!isToolbarShown) {
                                startAlphaAnimation(toolbar, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                                isToolbarShown = true;
                            }
                            toolbar.setBackground(getResources().getDrawable(R.drawable.gradient_background_home));
                            toolbar_title.setText(challengeEntity.ChallengeName);
                        }
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        } else {
            scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    Rect scrollBounds = new Rect();
                    scrollView.getHitRect(scrollBounds);
                    if (view_top.getLocalVisibleRect(scrollBounds)) {
                        isToolbarShown = false;
                        toolbar.setBackgroundColor(Color.TRANSPARENT);
                        toolbar_title.setText("");
                    }
                    else {
                        if (!isToolbarShown) {
                            startAlphaAnimation(toolbar, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                            isToolbarShown = true;
                        }
                        // Older devices get the plain theme color, while the API 23 branch uses
                        // the gradient drawable.
                        toolbar.setBackgroundColor(getResources().getColor(R.color.AppThemeColor));
                        toolbar_title.setText(challengeEntity.ChallengeName);
                    }
                }
            });
        }

    }

    public static void startAlphaAnimation(View v, long duration, int visibility) {
        // VISIBLE fades from 0 to 1 and any other value fades from 1 to 0; the view's real
        // visibility flag is never changed.
        AlphaAnimation alphaAnimation = (visibility == View.VISIBLE)
                ? new AlphaAnimation(0f, 1f)
                : new AlphaAnimation(1f, 0f);

        alphaAnimation.setDuration(duration);
        // Keeps the final alpha after the animation ends instead of snapping back.
        alphaAnimation.setFillAfter(true);
        v.startAnimation(alphaAnimation);
    }

    private  void setTimeProgressValue(){
        // Example: a 30-day challenge on day 12 gives max 30 and progress 12, so "18 Days left" is
        // shown. Once elapsed reaches or passes the total, the completed text is shown.
        int TotalDays = mainActivity.getDaysCount(challengeEntity.StartDate,challengeEntity.EndDate);
        progressBar1.setMax(TotalDays);
        int elapsedDays =  mainActivity.getDaysCount(challengeEntity.StartDate,mainActivity.getCurrentTime(ChallengeConsumer.this));
        progressBar1.setProgress(elapsedDays);
        int timeLeft=TotalDays-elapsedDays;
        if(timeLeft>0) {
            time_left.setText(String.valueOf(timeLeft) + " " + getString(R.string.Days_left));
        }else{
            time_left.setText(getString(R.string.completed));
        }
        // Shows the total length in days, not the days remaining.
        days_count.setText(String.valueOf(TotalDays));

    }

    /**
     * Back always starts StepMainActivity at Position 4 (challenges) with the back-swipe
     * animation. super is not called, so this activity is not finished here.
     */
    @Override
    public void onBackPressed() {
        Intent i1=new Intent(this, StepMainActivity.class);
        i1.putExtra("Position",4);
        startActivity(i1,ActivityOptions.makeCustomAnimation(this, R.anim.back_swipe2, R.anim.back_swipe1).toBundle());
    }
}
