/*
 * Adds pinch-zoom and one-finger panning to an image. Every event goes to a ScaleGestureDetector
 * whose callback updates the shared zoomMatrix and scale. While zoomed and not pinching,
 * single-finger moves translate the same matrix. last keeps the previous pointer position, so each
 * move applies only the change since the event before it.
 */
package com.RalriMex.NewUi;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView the user can pinch to zoom (up to MAX_SCALE) and drag while zoomed. Zooming back
 * out to 1x restores the scale type it had before.
 */
public class TouchImageView extends ImageView {

    /**
     * The limit is relative to how the image looked under its resting scale type when zooming
     * began.
     */
    private static final float MAX_SCALE = 4f;

    private final Matrix zoomMatrix = new Matrix();
    private final PointF last = new PointF();
    private ScaleGestureDetector scaleDetector;
    /**
     * Captured at construction; the view returns to this scale type whenever the zoom drops back
     * to 1x.
     */
    private ScaleType restingScaleType;
    /**
     * The current zoom as a multiple of the resting size, kept within 1..MAX_SCALE.
     */
    private float scale = 1f;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        restingScaleType = getScaleType();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
                // The gesture's factor is recomputed from the clamped scale so the matrix stops
                // exactly at a limit. For example, scale 3.5 with factor 1.5 clamps to 4, giving
                // factor 4/3.5 ≈ 1.14.
                factor = newScale / scale;
                // On the first zoom step the matrix the resting scale type produced is copied
                // before switching to MATRIX, so the image does not jump when the switch happens.
                if (getScaleType() != ScaleType.MATRIX) {
                    zoomMatrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                scale = newScale;
                if (scale <= 1f) {
                    // Back at 1x the resting type takes over again; the next zoom copies a fresh
                    // matrix from it.
                    setScaleType(restingScaleType);
                } else {
                    // Scaling about the pinch focus keeps the point between the fingers fixed on
                    // screen.
                    zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    setImageMatrix(zoomMatrix);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning happens only when zoomed, with one finger, and outside a pinch, so pinch
                // movement is not also applied as a drag.
                if (!scaleDetector.isInProgress() && scale > 1f && event.getPointerCount() == 1) {
                    zoomMatrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    setImageMatrix(zoomMatrix);
                }
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // With two fingers down, the pointer that stays is the other index. Moving last to
                // it keeps the next move from jumping by the distance between the fingers.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(remaining), event.getY(remaining));
                break;
        }
        // Always consuming the event keeps the rest of the gesture coming to this view.
        return true;
    }
}
