/*
 * Draws a dot indicator for a horizontal RecyclerView, working out which dots to show on every
 * draw from the adapter's item count and the layout manager's first visible position. Nothing is
 * drawn until a RecyclerView with an adapter is attached. The scroll listener does nothing but
 * invalidate, so each scroll triggers a fresh onDraw. Dot sizes and spacing are set once, in dp,
 * when the view is constructed.
 */
package Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of dots under a horizontal RecyclerView: one dot per item, at most visibleDotCount of them
 * shown at a time, the window following the first visible item, which gets the larger dark dot.
 */
public class ScrollingPagerIndicator extends View {

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotRadius;
    private final float selectedDotRadius;
    private final float spacing;
    private int visibleDotCount = 5;
    private RecyclerView recyclerView;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            invalidate();
        }
    };

    public ScrollingPagerIndicator(Context context) {
        this(context, null);
    }

    public ScrollingPagerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollingPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Radii and spacing are given in dp and scaled by screen density, so at density 2 the
        // spacing is 24 px.
        float density = getResources().getDisplayMetrics().density;
        dotRadius = 3 * density;
        selectedDotRadius = 4 * density;
        spacing = 12 * density;
    }

    /**
     * Follows this RecyclerView from now on; a RecyclerView attached before is let go.
     */
    public void attachToRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(scrollListener);
        invalidate();
    }

    public void setVisibleDotCount(int visibleDotCount) {
        this.visibleDotCount = visibleDotCount;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Room is kept for visibleDotCount dots whatever the item count, and resolveSize keeps the
        // result within the parent's constraints.
        int width = (int) (visibleDotCount * spacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * selectedDotRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (recyclerView == null || recyclerView.getAdapter() == null) {
            return;
        }
        int count = recyclerView.getAdapter().getItemCount();
        int current = 0;
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            // findFirstVisibleItemPosition returns NO_POSITION (-1) when no item is visible, so
            // the value is clamped to 0.
            current = Math.max(0, ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition());
        }
        int shown = Math.min(count, visibleDotCount);
        // Centres the window on the current item, then clamps it to the list bounds. For example,
        // with count 10, shown 5 and current 7, the window starts at min(5, 5) = 5; with current
        // 1, it starts at max(0, -1) = 0.
        int first = Math.max(0, Math.min(current - shown / 2, count - shown));
        // Centres the row in the view. With 5 dots the first centre lies 2 spacings left of the
        // middle.
        float startX = getWidth() / 2f - (shown - 1) * spacing / 2f;
        float centerY = getHeight() / 2f;
        for (int i = 0; i < shown; i++) {
            boolean selected = first + i == current;
            // The one Paint is reused for every dot, so its colour has to be set each time.
            dotPaint.setColor(selected ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(startX + i * spacing, centerY, selected ? selectedDotRadius : dotRadius, dotPaint);
        }
    }
}
