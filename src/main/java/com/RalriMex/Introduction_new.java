/*
 * Runs a full-screen three-page onboarding built with the PaperOnboarding library, then hands off
 * to LogInActivity. getDataForOnboarding supplies the pages and the engine reports page changes.
 * The listener shows the forward icon only on the third page, and tapping the icon opens login and
 * finishes this activity.
 */
package com.RalriMex;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.ramotion.paperonboarding.PaperOnboardingEngine;
import com.ramotion.paperonboarding.PaperOnboardingPage;
import com.ramotion.paperonboarding.listeners.PaperOnboardingOnChangeListener;

import java.util.ArrayList;

public class Introduction_new  extends AppCompatActivity
{

    private FragmentManager fragmentManager;
    RelativeLayout forward_icon;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.fragments_activity_layout);
        forward_icon = findViewById(R.id.forward_icon);
        fragmentManager = getSupportFragmentManager();
        PaperOnboardingEngine engine = new PaperOnboardingEngine(findViewById(R.id.onboardingRootView), getDataForOnboarding(), getApplicationContext());

        engine.setOnChangeListener(new PaperOnboardingOnChangeListener()
        {

            @Override
            public void onPageChanged(int oldElementIndex, int newElementIndex)
            {
                // Index 2 is the third page in list order, which is scr1, the health-records page;
                // moving off it hides the icon again. Until the first change, the icon keeps the
                // visibility set in the layout.
                if (newElementIndex==2){
                    forward_icon.setVisibility(View.VISIBLE);
                }else {
                    forward_icon.setVisibility(View.GONE);
                }
            }
        });

        forward_icon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try{
                    // The activity finishes after starting login, so going back from login does
                    // not return to onboarding.
                    startActivity(new Intent(Introduction_new.this, LogInActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    finish();

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    private ArrayList<PaperOnboardingPage> getDataForOnboarding() {
        // prepare data
        PaperOnboardingPage scr1 = new PaperOnboardingPage("Health records", "Keep a record of your health records and access them globally",
                Color.parseColor("#f57973"), R.drawable.ic_prescription_intro, R.drawable.ic_prescription_bottom);
        // The first page uses fixed English strings, while this page and the next read string
        // resources, so only these two follow the device language.
        PaperOnboardingPage scr2 = new PaperOnboardingPage(getResources().getString(R.string.introduction2_heading), getResources().getString(R.string.introduction2),
                Color.parseColor("#00b5cc"), R.drawable.ic_order_intro, R.drawable.ic_cart_bottom);
        PaperOnboardingPage scr3 = new PaperOnboardingPage(getResources().getString(R.string.introduction3_heading), getResources().getString(R.string.introduction3),
                Color.parseColor("#1ba39c"), R.drawable.ic_reminder_intro, R.drawable.ic_alarm_bottom);

        // The list order sets the page order: scr2, then scr3, then scr1. The page built first is
        // therefore shown last.
        ArrayList<PaperOnboardingPage> elements = new ArrayList<>();
        elements.add(scr2);
        elements.add(scr3);
        elements.add(scr1);
        return elements;
    }


}
