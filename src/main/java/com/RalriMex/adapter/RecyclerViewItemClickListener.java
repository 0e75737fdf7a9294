/*
 * Callback for a list item click, giving position, a flag string and the view.
 */
package com.RalriMex.adapter;

import android.view.View;

public interface RecyclerViewItemClickListener {

    public void onItemClick(int position,String flag,View v);
}
