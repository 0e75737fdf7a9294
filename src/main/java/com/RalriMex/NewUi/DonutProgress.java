/*
 * Draws a grey ring with a blue arc over it and the rounded percentage in the centre. setProgress
 * clamps the value to 0..100 and invalidates the view. onDraw recomputes the square ring bounds
 * from the current width and height on every pass, so a resize needs no extra call.
 */
package com.RalriMex.NewUi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as progress goes from 0 to 100, with the percentage in
 * the middle. The progress property is what R.animator.progress_anim animates
 * (propertyName "progress", float values).
 */
public class DonutProgress extends View {

    /**
     * The arc's share of the circle is progress / MAX, so a progress of 50 sweeps 180 degrees.
     */
    private static final float MAX = 100f;

    private final Paint unfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint finishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private float progress;

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Stroke width and text size are in dp and sp and converted to pixels here. With density
        // 2, for example, each stroke is 12 px wide.
        float density = getResources().getDisplayMetrics().density;
        unfinishedPaint.setStyle(Paint.Style.STROKE);
        unfinishedPaint.setStrokeWidth(6 * density);
        unfinishedPaint.setColor(Color.rgb(204, 204, 204));
        finishedPaint.setStyle(Paint.Style.STROKE);
        finishedPaint.setStrokeWidth(6 * density);
        finishedPaint.setColor(Color.rgb(66, 145, 241));
        textPaint.setColor(Color.rgb(66, 145, 241));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setProgress(float progress) {
        // Out-of-range values are pinned to the ends: 130 becomes 100 and -5 becomes 0. invalidate
        // then schedules onDraw with the new value.
        this.progress = Math.max(0f, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on the oval's outline, so the oval is pulled in by half the stroke
        // width; otherwise the outer half of the ring would be cut off at the view's edges.
        float inset = finishedPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + inset;
        float top = (getHeight() - size) / 2 + inset;
        // The ring is the largest centred square, shrunk by the inset. For a 200x100 view with a
        // 12 px stroke: size 100, left 56, top 6, giving the oval 56..144 by 6..94.
        ring.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
        canvas.drawArc(ring, 0, 360, false, unfinishedPaint);
        // A start angle of -90 is the top of the circle and a positive sweep runs clockwise. For
        // example, progress 25 gives a 90-degree arc ending at three o'clock.
        canvas.drawArc(ring, -90, progress / MAX * 360f, false, finishedPaint);
        // ascent is negative and descent positive, so subtracting their average from the centre
        // line puts the glyphs' visual middle at the view's middle rather than their baseline.
        float textY = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        // The label is rounded, not truncated, so 49.5 shows as 50%.
        canvas.drawText(Math.round(progress) + "%", getWidth() / 2f, textY, textPaint);
    }
}
