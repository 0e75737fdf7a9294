/*
 * Turns the touch events an activity forwards into four swipe directions and double taps for a
 * listener. The GestureDetector is built with this object as its own listener, so onFling and
 * onDoubleTap are called back from inside detector.onTouchEvent. Nothing is detected unless the
 * activity passes its events to onTouchEvent.
 */
package com.RalriMex.NewUi;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns the touches an activity feeds it into swipe directions and double taps for its listener.
 * A swipe must travel SWIPE_MIN_DISTANCE pixels along one axis, at SWIPE_MIN_VELOCITY or faster,
 * without drifting more than SWIPE_MAX_OFF_PATH on the other axis.
 */
public class SimpleGestureFilter extends GestureDetector.SimpleOnGestureListener {

    /**
     * Direction codes handed to SimpleGestureListener.onSwipe.
     */
    public static final int SWIPE_UP = 1;
    public static final int SWIPE_DOWN = 2;
    public static final int SWIPE_LEFT = 3;
    public static final int SWIPE_RIGHT = 4;

    /**
     * Distances and velocities are raw pixels and pixels per second, with no density scaling.
     */
    private static final int SWIPE_MIN_DISTANCE = 100;
    private static final int SWIPE_MAX_OFF_PATH = 350;
    private static final int SWIPE_MIN_VELOCITY = 100;

    private final GestureDetector detector;
    private final SimpleGestureListener listener;

    public SimpleGestureFilter(Activity context, SimpleGestureListener listener) {
        // Passing this as the detector's listener ties the two together; the detector must receive
        // every event of a gesture to recognise flings and double taps.
        this.detector = new GestureDetector(context, this);
        this.listener = listener;
    }

    public void onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The down event of a fling can be absent, and then no distance can be measured, so the
        // fling is ignored.
        if (e1 == null) {
            return false;
        }
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        // The horizontal test runs first and needs dx to dominate dy. For example, dx -150, dy 40
        // and velocityX -800 gives SWIPE_LEFT.
        if (Math.abs(dx) >= SWIPE_MIN_DISTANCE && Math.abs(dy) <= SWIPE_MAX_OFF_PATH
                && Math.abs(velocityX) >= SWIPE_MIN_VELOCITY && Math.abs(dx) > Math.abs(dy)) {
            listener.onSwipe(dx < 0 ? SWIPE_LEFT : SWIPE_RIGHT);
            return true;
        }
        // This test is only reached when the horizontal one failed. For example, dx 120 and dy 300
        // fail the horizontal test because |dx| < |dy|, then pass here as SWIPE_DOWN.
        if (Math.abs(dy) >= SWIPE_MIN_DISTANCE && Math.abs(dx) <= SWIPE_MAX_OFF_PATH
                && Math.abs(velocityY) >= SWIPE_MIN_VELOCITY) {
            listener.onSwipe(dy < 0 ? SWIPE_UP : SWIPE_DOWN);
            return true;
        }
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        listener.onDoubleTap();
        // Returning true marks the double tap as handled.
        return true;
    }

    public interface SimpleGestureListener {
        void onSwipe(int direction);

        void onDoubleTap();
    }
}
