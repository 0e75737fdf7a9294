/*
 * Builds a new TextView for each wheel position from the title of the matching MenuItemData. The
 * list is kept by reference, so its size when the wheel calls getCount decides how many items
 * appear.
 */
package com.RalriMex.Dial.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.RalriMex.Dial.CursorWheelLayout;
import com.RalriMex.Dial.data.MenuItemData;

import java.util.List;

/**
 * Shows each menu entry's title as a text item on the wheel, placed inside the item by the given
 * Gravity value.
 */
public class SimpleTextAdapter extends CursorWheelLayout.CycleWheelAdapter {

    private final Context context;
    private final List<MenuItemData> menuItemDatas;
    private final int gravity;

    public SimpleTextAdapter(Context context, List<MenuItemData> menuItemDatas, int gravity) {
        this.context = context;
        this.menuItemDatas = menuItemDatas;
        this.gravity = gravity;
    }

    @Override
    public int getCount() {
        return menuItemDatas.size();
    }

    @Override
    public View getView(View parent, int position) {
        // A new view on every call; CursorWheelLayout asks once per position in setAdapter and
        // keeps the views.
        TextView textView = new TextView(context);
        textView.setText(menuItemDatas.get(position).mTitle);
        textView.setTextSize(14);
        textView.setTextColor(Color.DKGRAY);
        // The gravity places the text only inside its own view, which the wheel measures at most a
        // fifth of its diameter.
        textView.setGravity(gravity);
        return textView;
    }
}
