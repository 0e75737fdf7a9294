/*
 * Shows the prescription screen of a health record by inflating its layout. It also offers a
 * static Gson parse helper and a way to ask the host activity to refresh, and it sends queued
 * analytics hits when paused.
 */
package com.RalriMex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.RalriMex.OrderDetailsConsumer;
import com.RalriMex.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;

import java.lang.reflect.Type;

public class HealthRecordPrescriptionFragment extends Fragment {
    View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If inflation throws, the error is printed and rootView is returned unchanged, null on
        // first creation.
        try {
            rootView = inflater.inflate(R.layout.health_record_prescription_layout, container, false);

        }catch (Exception e){
            e.printStackTrace();
        }
        return rootView;
    }
    /**
     * A new Gson is made per call; the caller must cast the returned Object to the type it asked
     * for.
     */
    public static Object fromJson(String json, Type type) {
        Gson gson = new Gson();
        return gson.fromJson(json, type);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sends analytics hits queued on the device each time the fragment pauses.
        GoogleAnalytics.getInstance(getActivity().getBaseContext()).dispatchLocalHits();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Requires the host activity to be an OrderDetailsConsumer; any other host makes the cast
     * throw ClassCastException.
     */
    public void refresScreen(){
        ((OrderDetailsConsumer)getActivity()).refreshScreen(getActivity());
    }


}
