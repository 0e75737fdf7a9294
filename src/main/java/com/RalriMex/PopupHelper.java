/*
 * Builds and places popup windows. newBasicPopupWindow makes a wrap-content, focusable popup that
 * closes when touched outside. showLikeQuickAction only measures basicPopupView for placement and
 * never attaches it, so that view must already be the popup's content. It then shows the popup
 * centred across the screen, with its bottom edge at the anchor's bottom plus deltaY.
 */
package com.RalriMex;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class PopupHelper {

    public static PopupWindow newBasicPopupWindow(Context context)
    {
        final PopupWindow basicPopup = new PopupWindow(context);

        basicPopup.setTouchInterceptor(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                // A touch outside dismisses the popup and is consumed; every other event returns
                // false, so the popup handles it as usual.
                if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE)
                {
                    basicPopup.dismiss();
                    return true;
                }
                return false;
            }
        });

        basicPopup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        basicPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        basicPopup.setTouchable(true);
        basicPopup.setFocusable(true);
        // Outside-touchable makes the window receive ACTION_OUTSIDE, which the interceptor above
        // needs in order to dismiss.
        basicPopup.setOutsideTouchable(true);
        basicPopup.setBackgroundDrawable(new BitmapDrawable());
        return basicPopup;
    }

    public static void showLikeQuickAction(PopupWindow basicPopup,View basicPopupView,View anchorView,WindowManager windowManager,int deltaX, int deltaY)
    {
        int[] location = new int[2];

        anchorView.getLocationOnScreen(location);

        // Anchor bounds in screen coordinates; only the bottom edge is used in the placement
        // below.
        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchorView.getWidth(), location[1]
                + anchorView.getHeight());


        // The popup's width and height used for placement come from this measurement, not from the
        // popup window.
        basicPopupView.measure(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        int rootWidth = basicPopupView.getMeasuredWidth();
        int rootHeight = basicPopupView.getMeasuredHeight();


        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();



        // With a 1080 px screen, a 300 px popup and a deltaX of 0, xPos is 390. With an anchor
        // bottom of 500, a popup height of 120 and a deltaY of 10, yPos is 390.
        int xPos = ((screenWidth  - rootWidth) / 2) + deltaX;
        // Subtracting the popup height puts the popup's bottom edge at the anchor's bottom, so the
        // popup covers the anchor and extends upward from it.
        int yPos = anchorRect.bottom - rootHeight + deltaY;


        // With Gravity.NO_GRAVITY, xPos and yPos are offsets from the screen's top left corner.
        basicPopup.showAtLocation(anchorView, Gravity.NO_GRAVITY, xPos, yPos);
    }
}
