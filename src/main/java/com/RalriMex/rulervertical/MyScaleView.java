/*
 * Keeps the ruler's position in one float, value: onTouchEvent changes it by drag distance and
 * clamps it to the range, and each change calls invalidate, so onDraw redraws the ticks near value
 * around the fixed centre marker. setStartingPoint sets value without notifying the listener,
 * while drags notify it.
 */
package com.RalriMex.rulervertical;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical ruler from MIN_VALUE to MAX_VALUE with a fixed marker across its middle. Dragging the
 * ruler moves the scale under the marker; larger values sit higher up, so dragging down raises the
 * value. Every change is reported to the update listener.
 */
public class MyScaleView extends View {

    private static final int MIN_VALUE = 0;
    private static final int MAX_VALUE = 100;

    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float unitSpacing;
    private float value;
    private float lastY;
    private onViewUpdateListener updateListener;

    public MyScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        // One unit on the scale is 10 dp, so at density 2 each whole value is 20 px apart.
        unitSpacing = 10 * density;
        tickPaint.setColor(Color.GRAY);
        tickPaint.setStrokeWidth(density);
        markerPaint.setColor(Color.rgb(233, 30, 99));
        markerPaint.setStrokeWidth(2 * density);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Puts this value under the marker.
     */
    public void setStartingPoint(int startingPoint) {
        // Values outside the range are clamped: 150 becomes 100 and -5 becomes 0.
        value = Math.max(MIN_VALUE, Math.min(MAX_VALUE, startingPoint));
        invalidate();
    }

    public void setUpdateListener(onViewUpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Stops scrolling parents from taking over the vertical drag; returning true on
                // down is what brings the move events here.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // The change is the drag distance in units: at 20 px per unit, dragging 40 px down
                // adds 2.
                float newValue = value + (event.getY() - lastY) / unitSpacing;
                lastY = event.getY();
                newValue = Math.max(MIN_VALUE, Math.min(MAX_VALUE, newValue));
                // The listener hears only real changes, so dragging further once a limit is
                // reached reports nothing.
                if (newValue != value) {
                    value = newValue;
                    invalidate();
                    if (updateListener != null) {
                        updateListener.onViewUpdate(value);
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float width = getWidth();
        // Draws only the ticks that fit, plus one spare: on a 400 px view at 20 px per unit,
        // halfRange is 11, so value 50 draws 39 to 62.
        int halfRange = (int) (centerY / unitSpacing) + 1;
        int from = Math.max(MIN_VALUE, (int) value - halfRange);
        int to = Math.min(MAX_VALUE, (int) value + halfRange + 1);
        for (int v = from; v <= to; v++) {
            // Tick v sits (v - value) units above centre: at value 50, tick 60 is drawn 10 units,
            // or 200 px, above the marker.
            float y = centerY - (v - value) * unitSpacing;
            // Multiples of 10 get half the width, other multiples of 5 get 35 percent, and the
            // rest get 20 percent.
            float length = v % 10 == 0 ? width * 0.5f : v % 5 == 0 ? width * 0.35f : width * 0.2f;
            canvas.drawLine(0, y, length, y, tickPaint);
            if (v % 10 == 0) {
                // Subtracting half of ascent plus descent centres the label's height vertically on
                // its tick line.
                canvas.drawText(String.valueOf(v), length + 4, y - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
            }
        }
        canvas.drawLine(0, centerY, width, centerY, markerPaint);
    }
}
