package com.RalriMex.NewUi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * The expandable reminder list view type. No screen fills it yet (MyReminders only declares the
 * field), so it behaves as a plain ExpandableListView.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
