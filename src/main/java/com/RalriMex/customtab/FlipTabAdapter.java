package com.RalriMex.customtab;

/**
 * Holds the callback through which the tabbed search screen supplies each tab's icon.
 */
public class FlipTabAdapter {

    public interface IconFetcher {
        int getIcon(int position);
    }
}
