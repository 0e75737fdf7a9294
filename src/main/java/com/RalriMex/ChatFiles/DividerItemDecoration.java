package com.RalriMex.ChatFiles;

import android.content.Context;

/**
 * The theme's list divider between RecyclerView items: under each item for orientation 1
 * (vertical lists), to the right of each item for 0 (horizontal lists).
 */
public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
