/*
 * Shows a confirmation screen that opens HomeScreen on its own about one second after it becomes
 * visible. onCreate sets up the toolbar and starts a one-shot CountDownTimer through
 * ActionStartsHere. When that timer finishes it calls onBackPressed, which cancels the timer and
 * opens HomeScreen with a back-swipe animation. onStop cancels any pending timer and onRestart
 * starts a fresh one, so the one-second return repeats each time the screen comes back to the
 * foreground.
 */
package com.RalriMex;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.model.ActivityEntity;
import com.RalriMex.model.UserKeyDetails;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;

public class ThankyouScreen extends AppCompatActivity {
    String activityJson = null;
    boolean setReminder = false;
    MedicineMainActivity mainActivity;
    UserKeyDetails userKeyDetails;
    RelativeLayout setReminderLayout;
    RelativeLayout reminderFullLayout;
    private RelativeLayout backLayout;
    RobotoTextView toolbar_title;
    Handler mHandler = new Handler();
    /**
     * Assigned by ActionStartsHere, which onCreate calls, so it is set before onStop or
     * onBackPressed can cancel it.
     */
    CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.thankyou);
        setReminderLayout = findViewById(R.id.confirmButtonLayout);
        reminderFullLayout = findViewById(R.id.setReminderfullLayout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setElevation(0); // disable default shadow added to toolbar.
        Drawable upArrow = getResources().getDrawable(R.drawable.vector_back_white_icon);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        this.mainActivity = new MedicineMainActivity();
        userKeyDetails = mainActivity.getTokenFromDb(this);
        Intent intend = getIntent();
        toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText(getString(R.string.txt_confirmed));
        // The JSON is kept as a raw string so onNextPressed can pass it on to HomeScreen
        // unchanged.
        activityJson = intend.getStringExtra(getString(R.string.activityJson));
        Gson gson = new Gson();
        this.backLayout = findViewById(R.id.backLayout);
        // The back layout starts hidden, so its click listener below only fires if the layout is
        // made visible later.
        this.backLayout.setVisibility(View.GONE);
        ActivityEntity activityEntity = gson.fromJson(activityJson, ActivityEntity.class);
        // Starts the one-second timer that returns the user to HomeScreen.
        ActionStartsHere();
        this.backLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ThankyouScreen.this.onBackPressed();
            }
        });
    }


    @Override
    public void onPause() {
        super.onPause();
        //GA call to dispatch locally queued hits.
        GoogleAnalytics.getInstance(getBaseContext()).dispatchLocalHits();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling here keeps onFinish from opening HomeScreen while this screen is in the
        // background; onRestart starts a new timer when the user comes back.
        countDownTimer.cancel();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ActionStartsHere();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_thankyou, menu);

        MenuItem menuItem = menu.findItem(R.id.next);
        // The item is hidden, so onNextPressed is reached only if the item is made visible; its
        // title reads Done while setReminder is false.
        menuItem.setVisible(false);
        if (!setReminder)
            menuItem.setTitle("Done");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.next:
                onNextPressed();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void onNextPressed() {
        Intent intent = new Intent(this, HomeScreen.class);
        // Sends the activity JSON to HomeScreen under the same extra key it arrived with in
        // onCreate.
        intent.putExtra(getString(R.string.activityJson), activityJson);
        ActivityOptions options = ActivityOptions.makeCustomAnimation(this, R.anim.next_swipe2, R.anim.next_swipe1);
        ThankyouScreen.this.startActivity(intent, options.toBundle());
    }

    @Override
    public void onBackPressed() {
        // Cancelling first keeps a still-pending timer from opening HomeScreen a second time after
        // a manual back press.
        countDownTimer.cancel();
        Intent intent = new Intent(this, HomeScreen.class);
        ActivityOptions activityOptions = ActivityOptions.makeCustomAnimation(this, R.anim.back_swipe2, R.anim.back_swipe1);
        ThankyouScreen.this.startActivity(intent, activityOptions.toBundle());
    }

    public void ActionStartsHere() {
        // Both the total time and the tick interval are 1000 ms and onTick is empty, so the only
        // effect comes from onFinish, about one second after start().
        countDownTimer = new CountDownTimer(1000, 1000) {
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                ThankyouScreen.this.onBackPressed();
            }
        }.start();
    }
}
