/*
 * Hosts three tabs, for health records, prescriptions and tests, in a bottom navigation bar. Each
 * tab swaps a fresh fragment into frame_container and sets the toolbar title. loadFragment
 * replaces the current fragment and records each swap on the back stack. The back key does not pop
 * that stack. It either closes the screen or opens HomeScreen, depending on the isMenuClick extra
 * this screen was launched with.
 */
package com.RalriMex;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.RalriMex.fragments.HealthRecordPrescriptionFragment;
import com.RalriMex.fragments.HealthRecordsListFragment;
import com.RalriMex.fragments.HealthTestsFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class HealthRecord extends AppCompatActivity {
    private TextView titleTextV;
    private BottomNavigationView navigation;
    RelativeLayout backLayout;
    /**
     * Read from the launching intent, defaulting to false. It decides what onBackPressed does.
     */
    private boolean isMenuClick;

    /**
     * Each known tab builds a new fragment instead of reusing one. Returning true tells the bar to
     * mark the tapped item as selected, while an unknown id returns false and leaves the selection
     * as it was.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {

            switch (item.getItemId()) {
                case R.id.navigation_health_records:
                    titleTextV.setText(getString(R.string.healthrecords));
                    HealthRecordsListFragment healthRecordsFragment = new HealthRecordsListFragment();
                    loadFragment(healthRecordsFragment);

                    return true;
                case R.id.navigation_prescription:
                    HealthRecordPrescriptionFragment healthRecordPrescriptionFragment = new HealthRecordPrescriptionFragment();
                    loadFragment(healthRecordPrescriptionFragment);
                    titleTextV.setText(getString(R.string.prescription_text));
                    return true;
                case R.id.navigation_tests:
                    HealthTestsFragment healthTestsFragment = new HealthTestsFragment();
                    loadFragment(healthTestsFragment);
                    titleTextV.setText(getString(R.string.test));
                    return true;
                default:
                    break;

            }

            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.healthrecord);
        Toolbar toolbar = findViewById(R.id.toolbar);
        titleTextV = findViewById(R.id.toolbar_title);
        backLayout = findViewById(R.id.backLayout);
        navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        setSupportActionBar(toolbar);
        // The built-in title is blanked because titleTextV in the toolbar shows the tab name.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setElevation(0);
        final Drawable backarrow = getResources().getDrawable(R.drawable.vector_back_white_icon);
        getSupportActionBar().setHomeAsUpIndicator(backarrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        isMenuClick = getIntent().getBooleanExtra("isMenuClick", false);
        // The custom back area follows the same path as the back key.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The records tab is loaded on first creation, so the screen is never empty before a tab
        // is tapped. On recreation the fragment manager restores the shown fragment.
        if (savedInstanceState == null) {
            HealthRecordsListFragment healthRecordsFragment=new HealthRecordsListFragment();
            loadFragment(healthRecordsFragment);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar arrow goes to the onBackPressed override below.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }else{
            return super.onOptionsItemSelected(item);
        }

    }
    /**
     * super is never called, so fragments pushed by loadFragment are not popped by the back key.
     * In the else branch this screen is not finished and stays below the HomeScreen it starts,
     * which gets isMenuClick true and a custom slide animation.
     */
    @Override
    public void onBackPressed() {
        if (isMenuClick){
            finish();
        } else {
            Intent intent = new Intent(HealthRecord.this, HomeScreen.class);
            intent.putExtra("isMenuClick", true);
            ActivityOptions options = ActivityOptions.makeCustomAnimation(this, com.RalriMex.R.anim.back_swipe2, com.RalriMex.R.anim.back_swipe1);
            startActivity(intent, options.toBundle());
        }

    }

    /**
     * replace removes whatever fragment is in the container before adding the new one.
     * addToBackStack records the swap, and commit applies it asynchronously.
     */
    private void loadFragment(Fragment fragment) {
        // load fragment
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
