/*
 * Shows a floating action menu whose weight button opens WeightActivity, while its toggle listener
 * and the diabetic button's listener do nothing. It flushes queued analytics hits on pause. It
 * also offers a Gson-based fromJson helper and a refresh call that goes through the host activity.
 */
package com.RalriMex.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.RalriMex.OrderDetailsConsumer;
import com.RalriMex.R;
import com.RalriMex.WeightActivity;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;

import java.lang.reflect.Type;

public class HealthTestsFragment extends Fragment {

    View rootView;

    private FloatingActionMenu menuYellow;
    private FloatingActionButton weight_fab;
    private FloatingActionButton diabetic_fab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            // Layout errors are caught below; the fragment then returns rootView, which is null if
            // inflation itself failed.
            rootView = inflater.inflate(R.layout.health_record_test_layout, container, false);

            menuYellow = rootView.findViewById(R.id.menu_yellow);

            weight_fab = rootView.findViewById(R.id.weight_fab);
            diabetic_fab = rootView.findViewById(R.id.diabetic_fab);

            menuYellow.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
                @Override
                public void onMenuToggle(boolean b) {

                }
            });

            weight_fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens WeightActivity with the default transition and no extras.
                    Intent intent = new Intent(getActivity(), WeightActivity.class);
                    startActivity(intent);
                }
            });

            diabetic_fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }


    /**
     * Creates a new Gson per call; the caller casts the returned Object to the requested type.
     */
    public static Object fromJson(String jsonString, Type type) {
        Gson gson = new Gson();
        return gson.fromJson(jsonString, type);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onPause() {
        super.onPause(); // Always call the superclass method first
        // Sends locally queued analytics hits whenever the fragment pauses.
        GoogleAnalytics.getInstance(getActivity().getBaseContext()).dispatchLocalHits();
    }

    @Override
    public void onResume() {
        super.onResume(); // Always call the superclass method first
    }


    /**
     * Works only when the host activity is an OrderDetailsConsumer; otherwise the cast throws.
     */
    public void refresScreen() {
        ((OrderDetailsConsumer) getActivity()).refreshScreen(getActivity());
    }

}
