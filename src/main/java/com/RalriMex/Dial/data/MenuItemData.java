package com.RalriMex.Dial.data;

/**
 * One entry of a wheel menu: the text shown for it.
 */
public class MenuItemData {
    public String mTitle;

    public MenuItemData(String title) {
        this.mTitle = title;
    }
}
