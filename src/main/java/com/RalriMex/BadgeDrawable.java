/*
 * Draws a count as a filled red circle in the top right corner of the drawable's bounds, with the
 * number in white bold text centred on it. setCount formats the number, decides whether anything
 * is drawn and asks for a redraw, and draw reads that state. Calls to set alpha or a colour filter
 * have no effect.
 */
package com.RalriMex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * The count badge drawn over the cart icon: a red dot in the top right corner holding the count
 * in white. Nothing is drawn while the count is 0.
 */
public class BadgeDrawable extends Drawable {

    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();
    private String count = "";
    private boolean willDraw;

    public BadgeDrawable(Context context) {
        // The size is 10 scaled pixels, so the digits follow the user's font-size setting.
        float textSize = 10 * context.getResources().getDisplayMetrics().scaledDensity;
        badgePaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCount(int count) {
        // Example: 150 becomes "99+" and 7 becomes "7". Zero or a negative count hides the badge
        // entirely.
        this.count = count > 99 ? "99+" : Integer.toString(count);
        willDraw = count > 0;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!willDraw) {
            return;
        }
        Rect bounds = getBounds();
        float width = bounds.right - bounds.left;
        float height = bounds.bottom - bounds.top;
        // For 48 by 48 bounds the radius is 12 and the centre is at (right − 12, top + 12). The
        // circle's diameter is therefore half the larger side, and it touches the top and right
        // edges.
        float radius = Math.max(width, height) / 4;
        float centerX = bounds.right - radius;
        float centerY = bounds.top + radius;
        canvas.drawCircle(centerX, centerY, radius, badgePaint);
        textPaint.getTextBounds(count, 0, count.length(), textBounds);
        // Centre alignment handles the horizontal position. Moving the baseline down by half the
        // measured text height puts the digits vertically on the circle's centre.
        float textY = centerY + (textBounds.bottom - textBounds.top) / 2f;
        canvas.drawText(count, centerX, textY, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
