/*
 * Draws a pill-shaped highlight behind one of its first two children and animates it between them.
 * slidePosition runs from 0 (under the left child) to 1 (under the right); select starts a
 * ValueAnimator that moves it and redraws on each frame, and dispatchDraw builds the highlight
 * rectangle from the children's bounds at that position. The two children must exist when
 * onFinishInflate wires their clicks and whenever the view draws.
 */
package com.RalriMex;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A two-way switch. Declare its two options as the two children in XML, left first. A rounded
 * background slides under the chosen option; the left one starts chosen. Choosing the other
 * option tells the listener which side is now enabled and which is not.
 */
public class CustomToggle extends LinearLayout {

    /**
     * The highlight colour; a slide colour set later replaces the light grey from init.
     */
    private final Paint slidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF slideRect = new RectF();
    private int animationTime = 300;
    /**
     * 0 puts the highlight under child 0 and 1 under child 1; values in between occur only while
     * animating.
     */
    private float slidePosition;
    /**
     * The chosen side; it changes at once on click, before the animation ends.
     */
    private boolean rightEnabled;
    private OnToggleClickListener onToggleClickListener;

    public CustomToggle(Context context) {
        super(context);
        init();
    }

    public CustomToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomToggle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        slidePaint.setColor(Color.LTGRAY);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getChildAt(0).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(false);
            }
        });
        getChildAt(1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(true);
            }
        });
    }

    public void setAnimationTime(int animationTime) {
        this.animationTime = animationTime;
    }

    public void setSlideBackgroundColor(int color) {
        slidePaint.setColor(color);
        invalidate();
    }

    public void setOnToggleClickListener(OnToggleClickListener onToggleClickListener) {
        this.onToggleClickListener = onToggleClickListener;
    }

    private void select(boolean right) {
        // Clicking the side that is already chosen neither animates nor notifies the listener.
        if (right == rightEnabled) {
            return;
        }
        rightEnabled = right;
        // Starts from the current position, so a click during a running animation turns the
        // highlight back from where it is.
        ValueAnimator animator = ValueAnimator.ofFloat(slidePosition, right ? 1f : 0f);
        animator.setDuration(animationTime);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                slidePosition = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
        // The listener hears both sides each time: right true and left false, or the reverse.
        if (onToggleClickListener != null) {
            onToggleClickListener.onRightToggleEnabled(right);
            onToggleClickListener.onLefToggleEnabled(!right);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        View left = getChildAt(0);
        View right = getChildAt(1);
        // Each edge moves linearly between the two children's edges: with the left child at 0-100
        // and the right at 100-200, slidePosition 0.5 gives 50-150.
        slideRect.set(left.getLeft() + (right.getLeft() - left.getLeft()) * slidePosition, 0,
                left.getRight() + (right.getRight() - left.getRight()) * slidePosition, getHeight());
        // A radius of half the height makes the ends fully round.
        float radius = getHeight() / 2f;
        canvas.drawRoundRect(slideRect, radius, radius, slidePaint);
        // The highlight is drawn before the children so their content appears on top of it.
        super.dispatchDraw(canvas);
    }

    public interface OnToggleClickListener {
        void onRightToggleEnabled(boolean value);

        void onLefToggleEnabled(boolean value);
    }
}
