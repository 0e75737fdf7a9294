/*
 * Static helpers that restyle a bottom navigation bar's items by treating the bar's first child as
 * its menu view. disableShiftMode switches to always-labelled items and colours the item at a
 * given index red and the rest grey. changecolor colours whichever item is checked red and the
 * rest a darker grey. Errors inside either loop are logged, not thrown.
 */
package com.RalriMex.pedeometer;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.Log;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;

public class BottomNavigationViewHelper {

    @SuppressLint("RestrictedApi")
    public static void disableShiftMode(BottomNavigationView view, int selecetedPosition) {
        // The cast sits outside the try, so a first child that is not a menu view throws to the
        // caller rather than being logged.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
        try {
            // The menu view of this library has no mShiftingMode field to clear; its labelled
            // mode keeps the items from shifting.
            menuView.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(i);
                // Re-applies each item's checked state from its menu data so the view matches it.
                itemView.setChecked(itemView.getItemData().isChecked());
                // The highlight follows the given index, not the checked state; an index outside 0
                // to count-1 leaves every item grey.
                if (i == selecetedPosition) {
                    itemView.setTextColor(ColorStateList.valueOf(Color.parseColor("#eb3c34")));
                    itemView.setIconTintList(ColorStateList.valueOf(Color.parseColor("#eb3c34")));
                } else {
                    itemView.setTextColor(ColorStateList.valueOf(Color.parseColor("#918f8f")));
                    itemView.setIconTintList(ColorStateList.valueOf(Color.parseColor("#918f8f")));
                }
            }
        } catch (Exception e) {
            Log.e("BNVHelper", "Unable to change shift mode", e);
        }
    }

    public static void changecolor(BottomNavigationView view) {

        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
        try {
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(i);
                // Colour follows the menu item's checked state, so this reflects the selection
                // only when called after it changes.
                if (itemView.getItemData().isChecked()) {
                    itemView.setTextColor(ColorStateList.valueOf(Color.parseColor("#eb3c34")));
                    itemView.setIconTintList(ColorStateList.valueOf(Color.parseColor("#eb3c34")));
                } else {
                    itemView.setTextColor(ColorStateList.valueOf(Color.parseColor("#626060")));
                    itemView.setIconTintList(ColorStateList.valueOf(Color.parseColor("#626060")));
                }
            }
        } catch (Exception e) {
            Log.e("BNVHelper", "Unable to get shift mode field", e);
        }
    }

}
