package com.RalriMex.slidemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A side menu behind the screen content. Declare two children in XML: the menu first, the content
 * second. Opening slides the content to the right by MENU_WIDTH_RATIO of the width and shrinks it
 * a little, uncovering the menu; closing slides it back.
 */
public class SlideSideMenuTransitionLayout extends FrameLayout {

    private static final float MENU_WIDTH_RATIO = 0.75f;
    private static final float CONTENT_SCALE = 0.85f;
    private static final long DURATION_MS = 300;

    private boolean isOpen;

    public SlideSideMenuTransitionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getChildAt(0).setVisibility(INVISIBLE);
    }

    /**
     * Opens the menu when it is closed and closes it when it is open.
     */
    public void toggle() {
        if (isOpen) {
            closeSideMenu();
        } else {
            openSideMenu();
        }
    }

    /**
     * Closes the menu; returns false when it was not open.
     */
    public boolean closeSideMenu() {
        if (!isOpen) {
            return false;
        }
        isOpen = false;
        final View menu = getChildAt(0);
        getChildAt(1).animate().translationX(0).scaleX(1f).scaleY(1f).setDuration(DURATION_MS)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (!isOpen) {
                            menu.setVisibility(INVISIBLE);
                        }
                    }
                }).start();
        return true;
    }

    private void openSideMenu() {
        isOpen = true;
        getChildAt(0).setVisibility(VISIBLE);
        View content = getChildAt(1);
        content.setPivotX(0);
        content.setPivotY(getHeight() / 2f);
        content.animate().translationX(getWidth() * MENU_WIDTH_RATIO).scaleX(CONTENT_SCALE)
                .scaleY(CONTENT_SCALE).setDuration(DURATION_MS).withEndAction(null).start();
    }
}
