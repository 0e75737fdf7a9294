/*
 * Lays out adapter views on a circle whose angle offset, startAngle, is the one value that drags,
 * taps and setSelection change; each change calls requestLayout and onLayout recomputes every
 * position from it. Angles are in degrees from the positive x axis and grow clockwise on screen
 * because y grows downward, so 270 points straight up. Item i sits at startAngle plus i times 360
 * divided by the item count. XML children captured in onFinishInflate are kept apart from the
 * adapter views and are placed at the center.
 */
package com.RalriMex.Dial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A round menu: the adapter's items sit evenly on a circle and the item at the cursor (the top of
 * the circle) is the selected one. Turning the wheel with a finger and letting go selects the item
 * nearest the cursor; tapping an item turns it to the cursor. Views declared inside the layout in
 * XML stay fixed in the middle of the wheel.
 */
public class CursorWheelLayout extends ViewGroup {

    /**
     * 270 degrees points to the top of the wheel in screen coordinates.
     */
    private static final float CURSOR_ANGLE = 270f;

    /**
     * Children present after inflation; setAdapter never removes them.
     */
    private final List<View> centerViews = new ArrayList<>();
    /**
     * Adapter views in adapter order; the index here is the position reported to the listener.
     */
    private final List<View> itemViews = new ArrayList<>();
    private final int touchSlop;
    private OnMenuSelectedListener onMenuSelectedListener;
    /**
     * Angle of item 0; starting at the cursor puts item 0 at the top before any selection.
     */
    private float startAngle = CURSOR_ANGLE;
    /**
     * Finger angle at the previous event, so each move adds only the change since then.
     */
    private float lastAngle;
    private float downX, downY;
    /**
     * Becomes true once the finger moves beyond the touch slop; until then the gesture counts as a
     * tap.
     */
    private boolean dragging;

    public CursorWheelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        // At this point only the XML children exist, since setAdapter can only be called after
        // inflation.
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            centerViews.add(getChildAt(i));
        }
    }

    public void setAdapter(CycleWheelAdapter adapter) {
        // Only views from a previous adapter are removed, leaving the center views in place.
        for (View view : itemViews) {
            removeView(view);
        }
        itemViews.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.getView(this, i);
            addView(view);
            itemViews.add(view);
        }
        requestLayout();
    }

    public void setOnMenuSelectedListener(OnMenuSelectedListener listener) {
        this.onMenuSelectedListener = listener;
    }

    /**
     * Turns the wheel so the item at this position is at the cursor and reports it as selected.
     */
    public void setSelection(int position) {
        // With 4 items (step 90), position 1 gives 270 - 90 = 180, and item 1's angle 180 + 90 =
        // 270 lands at the cursor.
        startAngle = CURSOR_ANGLE - position * step();
        for (int i = 0; i < itemViews.size(); i++) {
            View view = itemViews.get(i);
            boolean selected = i == position;
            view.setSelected(selected);
            // The selected item is enlarged and fully opaque; the others are dimmed.
            view.setScaleX(selected ? 1.3f : 1f);
            view.setScaleY(selected ? 1.3f : 1f);
            view.setAlpha(selected ? 1f : 0.6f);
        }
        requestLayout();
        // position must index an existing item, as itemViews.get requires.
        if (onMenuSelectedListener != null) {
            onMenuSelectedListener.onItemSelected(this, itemViews.get(position), position);
        }
    }

    /**
     * Angular spacing between neighbours, e.g. 6 items give 60 degrees.
     */
    private float step() {
        return 360f / itemViews.size();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // With no height limit the wheel is made square from the width.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? width : MeasureSpec.getSize(heightMeasureSpec);
        int diameter = Math.min(width, height);
        setMeasuredDimension(resolveSize(diameter, widthMeasureSpec), resolveSize(diameter, heightMeasureSpec));

        // Items may be up to a fifth of the diameter and center views up to half.
        int itemSpec = MeasureSpec.makeMeasureSpec(diameter / 5, MeasureSpec.AT_MOST);
        for (View view : itemViews) {
            view.measure(itemSpec, itemSpec);
        }
        int centerSpec = MeasureSpec.makeMeasureSpec(diameter / 2, MeasureSpec.AT_MOST);
        for (View view : centerViews) {
            view.measure(centerSpec, centerSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        float centerX = width / 2f;
        float centerY = height / 2f;
        int diameter = Math.min(width, height);
        // Item centers sit on a circle a tenth of the diameter inside the edge, which leaves room
        // for items up to a fifth wide: diameter 500 gives radius 250 - 50 = 200.
        float radius = diameter / 2f - diameter / 10f;
        for (int i = 0; i < itemViews.size(); i++) {
            // At 270 degrees cos is 0 and sin is -1, so that item is centered straight above the
            // middle.
            double angle = Math.toRadians(startAngle + i * step());
            layoutCentered(itemViews.get(i), centerX + (float) (radius * Math.cos(angle)),
                    centerY + (float) (radius * Math.sin(angle)));
        }
        for (View view : centerViews) {
            layoutCentered(view, centerX, centerY);
        }
    }

    private void layoutCentered(View view, float x, float y) {
        int left = Math.round(x - view.getMeasuredWidth() / 2f);
        int top = Math.round(y - view.getMeasuredHeight() / 2f);
        view.layout(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
    }

    private float angleOf(float x, float y) {
        // atan2 gives -180 to 180 degrees around the view center, on the same clockwise-on-screen
        // scale as the layout angles.
        return (float) Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An empty wheel has nothing to turn or tap.
        if (itemViews.isEmpty()) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                lastAngle = angleOf(x, y);
                dragging = false;
                // Keeps a scrolling parent from taking over the gesture while the wheel is turned.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(x - downX, y - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    float angle = angleOf(x, y);
                    // atan2 jumps between 180 and -180 when the finger crosses the left side;
                    // wrapping keeps the change small, e.g. 170 to -175 gives -345, wrapped to 15.
                    float delta = angle - lastAngle;
                    if (delta > 180) {
                        delta -= 360;
                    } else if (delta < -180) {
                        delta += 360;
                    }
                    startAngle += delta;
                    lastAngle = angle;
                    requestLayout();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    int count = itemViews.size();
                    // Inverts setSelection's formula to find the item closest to the cursor, then
                    // wraps it into 0..count-1: with 4 items and startAngle 100, (270 - 100) / 90
                    // = 1.89 rounds to 2; after more than a full turn the value can be out of
                    // range, e.g. -5 becomes 3.
                    int nearest = Math.round((CURSOR_ANGLE - startAngle) / step());
                    setSelection(((nearest % count) + count) % count);
                } else {
                    // A tap is matched against each item's laid-out bounds in this view's
                    // coordinates; the first hit is turned to the cursor and a tap on no item
                    // changes nothing.
                    for (int i = 0; i < itemViews.size(); i++) {
                        View view = itemViews.get(i);
                        if (x >= view.getLeft() && x <= view.getRight()
                                && y >= view.getTop() && y <= view.getBottom()) {
                            setSelection(i);
                            break;
                        }
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Supplies the items of the wheel.
     */
    public static abstract class CycleWheelAdapter {
        public abstract int getCount();

        public abstract View getView(View parent, int position);
    }

    public interface OnMenuSelectedListener {
        void onItemSelected(CursorWheelLayout parent, View view, int pos);
    }
}
