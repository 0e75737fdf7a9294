/*
 * Text input layout that keeps a blank spacer view of fixed height as its first child, and
 * re-creates it each time a child is added so the spacer stays on top. The spacer is added through
 * the superclass method, which bypasses the override and so cannot set off another refresh.
 */
package com.RalriMex.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.RalriMex.R;
import com.google.android.material.textfield.TextInputLayout;

public class PaddingTextInputLayout extends TextInputLayout {

    /**
     * Spacer that the next refresh removes before adding a new one.
     */
    public View paddingView;

    public PaddingTextInputLayout(Context context) {
        super(context);
    }

    public PaddingTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PaddingTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        refreshPaddingView();
    }

    public void addPaddingView() {
        // Extra space view with a fixed height
        paddingView = new View(getContext());
        int paddingHeight = (int) getContext().getResources().getDimension(R.dimen._8sdp);

        ViewGroup.LayoutParams paddingParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, paddingHeight);
        super.addView(paddingView, 0, paddingParams); // Add at the beginning
    }

    public void refreshPaddingView() {
        // Remove existing padding view if any
        if (paddingView != null) {
            // Removing the old spacer first stops it from staying behind each time a new one is
            // added.
            removeView(paddingView);
            paddingView = null;
        }

        // Add padding view again
        addPaddingView();
    }
}
