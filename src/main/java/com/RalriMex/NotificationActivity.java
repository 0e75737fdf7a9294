/*
 * Shows the locally stored notification messages in a vertical RecyclerView, or a placeholder
 * layout when there are none. The list is loaded in onResume and again whenever
 * updateScreenFromReceiver is called. Each load fetches through a MedicineMainActivity helper
 * instance, displays the result, then marks notifications read. Public static fields hold the last
 * resumed instance and whether the screen is in the foreground.
 */
package com.RalriMex;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.adapter.NotificationRecyclerViewAdapter;
import com.RalriMex.model.NotificationEntityModel;
import com.RalriMex.model.UserKeyDetails;

import java.util.Collections;
import java.util.List;

public class NotificationActivity extends AppCompatActivity {
    RecyclerView notificationRecyclerView;
    private NotificationRecyclerViewAdapter notificationAdapter;

    private List<NotificationEntityModel> allnotifications;
    RelativeLayout nonotificationLayout,backLayout;
    /**
     * Set true in onResume and false in onPause; notificationActivity is assigned in onResume and
     * not reset in onPause, so check this flag before using that instance.
     */
    public static boolean isScreenVisible = false;
    MedicineMainActivity mainActivity;
    UserKeyDetails userKeyDetails;
    public static NotificationActivity notificationActivity = null;
    private RobotoTextView titleTextV;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();
        ab.setElevation(0);
        ab.setTitle("");
        Drawable upArrow = getResources().getDrawable(R.drawable.vector_back_white_icon);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);

       titleTextV = findViewById(R.id.toolbar_title);
        titleTextV.setText(getResources().getString(R.string.notifications));

        backLayout=findViewById(R.id.backLayout);
        nonotificationLayout=findViewById(R.id.nonotificationLayout);
        notificationRecyclerView=findViewById(R.id.notificationRecyclerView);

        // Serves as a helper object: it supplies the token details passed to the adapter, and the
        // load and mark-read calls.
        mainActivity = new MedicineMainActivity();
        userKeyDetails = mainActivity.getTokenFromDb(getApplicationContext());

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Fetches with the flag false, displays the list, and only then marks notifications read, so
     * the rows shown are the ones fetched before that call.
     */
    private void getAllNotificationLocally(){

        allnotifications = mainActivity.getAllNotificationMessages(this,false);
        displaylayout();
        mainActivity.makeNotificationread(this,null);

    }
    private void displaylayout(){

        // An empty list only shows the placeholder; the placeholder is hidden again only when a
        // later load has at least one item.
        if (allnotifications.size()>0){
            nonotificationLayout.setVisibility(View.GONE);
            // Reverses the fetched list in place, so rows appear in the opposite order to the one
            // getAllNotificationMessages returns.
            Collections.reverse(allnotifications);
            notificationRecyclerView.setHasFixedSize(true);

            LinearLayoutManager llm = new LinearLayoutManager(this);
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            notificationRecyclerView.setLayoutManager(llm);

            // A new adapter is built on every non-empty load rather than updating the existing
            // one.
            notificationAdapter = new NotificationRecyclerViewAdapter(this, allnotifications,userKeyDetails);
            notificationRecyclerView.setAdapter(notificationAdapter);
            notificationAdapter.notifyDataSetChanged();
        }else{

            nonotificationLayout.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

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
        try {
            // Any exception from finish is swallowed without logging.
            finish();
        }catch (Exception e){}
    }

    /**
     * The argument is not used; the whole list is reloaded from local storage instead. Exceptions
     * are logged so a caller is not interrupted.
     */
    public void updateScreenFromReceiver(NotificationEntityModel notificationEntityModel) {

      try {
        getAllNotificationLocally();
      }catch (Exception e)
      {
          e.printStackTrace();
      }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading happens before the static fields are set, so a reload request arriving through
        // notificationActivity finds a screen that already shows the list.
        getAllNotificationLocally();
        notificationActivity = this;
        isScreenVisible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isScreenVisible = false;

    }
}
