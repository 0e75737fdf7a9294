/*
 * Turns an ordinary ListView into one whose rows slide sideways over a row of buttons. setAdapter
 * keeps the caller's adapter and installs MenuAdapter, which wraps each row view in a
 * SwipeMenuLayout that holds the row's SwipeMenu, its button strip, its adapter position and an
 * open flag. Touch handling runs down, then move, then up: onDown records the start point and the
 * touched row, checkStartSwipe decides between a sideways swipe and a vertical scroll,
 * onTouchEvent drags the row's content, and on release it settles the row open or closed. The
 * fields mDownX, mDownY, mTouchState, mTouchView and mStartTranslation carry this state from one
 * event to the next. Every open/close change reaches the state listener through notifyStateChange,
 * which compares the open flag before and after.
 */
package ObdeRia;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * A ListView whose rows can be swiped sideways to uncover the buttons of a menu built by the menu
 * creator. Letting go past half the menu's width leaves it open, otherwise it springs back. A tap
 * on a button is reported with the row's position, the menu and the button's index; when the
 * listener returns false the menu closes. Touching another row closes an open menu.
 */
public class SwipeMenuListView extends ListView {

    /**
     * With DIRECTION_LEFT the content slides left, the menu sits at the right edge and the
     * translation is clamped to [-menuWidth, 0]. With DIRECTION_RIGHT the menu sits at the left
     * edge and the range is [0, menuWidth].
     */
    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_RIGHT = -1;

    /**
     * NONE means the gesture is undecided. X means a sideways swipe owns the gesture. Y means a
     * vertical move was seen, and no swipe can start until the next ACTION_DOWN.
     */
    private static final int TOUCH_STATE_NONE = 0;
    private static final int TOUCH_STATE_X = 1;
    private static final int TOUCH_STATE_Y = 2;

    /**
     * The distance in pixels, scaled for screen density, that a finger must travel before a move
     * counts as a drag in either direction.
     */
    private final int mTouchSlop;
    /**
     * Read by onTouchEvent, smoothOpen and every SwipeMenuLayout.onLayout, so it applies to all
     * rows at once.
     */
    private int mDirection = DIRECTION_LEFT;
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private OnSwipeListener mOnSwipeListener;
    private OnMenuStateChangeListener mOnMenuStateChangeListener;
    /**
     * The caller's adapter. Every MenuAdapter method reads this field on each call.
     */
    private ListAdapter mWrappedAdapter;

    /**
     * Coordinates of the latest ACTION_DOWN. They are the reference point for both the slop test
     * and the drag distance.
     */
    private float mDownX, mDownY;
    private int mTouchState;
    /**
     * The row under the current gesture. It is null when the down missed a row, landed on a view
     * that is not a SwipeMenuLayout, or landed on a row whose swipe is disabled. It stays set
     * after the gesture, so the next down can close it if it is still open.
     */
    private SwipeMenuLayout mTouchView;
    /**
     * The content's translation at the moment the swipe began, so dragging an open row continues
     * from where it is. Example: a left menu 200 px wide is open at -200; the finger moves 50 px
     * right; the translation becomes -200 + 50 = -150.
     */
    private float mStartTranslation;

    public SwipeMenuListView(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeDirection(int direction) {
        mDirection = direction;
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        mOnSwipeListener = listener;
    }

    public void setOnMenuStateChangeListener(OnMenuStateChangeListener listener) {
        mOnMenuStateChangeListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A null adapter is passed straight through. Otherwise one MenuAdapter is created; because
        // it reads mWrappedAdapter on every call, a later setAdapter call replaces what it serves.
        mWrappedAdapter = adapter;
        super.setAdapter(adapter == null ? null : new MenuAdapter());
    }

    /**
     * Runs before child views see the event, so the down is recorded even when a child inside the
     * row handles the touch. Returning true on a move takes the rest of the gesture away from that
     * child and sends it to onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (checkStartSwipe(ev)) {
                    return true;
                }
                break;
        }
        // Falls through to ListView so it can still intercept for its own vertical scrolling.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The swipe check is repeated here because when no child took the down, moves come
                // straight to onTouchEvent without passing through onInterceptTouchEvent. When
                // checkStartSwipe returns true, it has already set the state to X and filled
                // mStartTranslation.
                if (mTouchState == TOUCH_STATE_X || checkStartSwipe(ev)) {
                    // Example with DIRECTION_LEFT and a menu 240 px wide: start translation 0,
                    // down at x 300, finger now at x 180. That gives 0 + 180 - 300 = -120, which
                    // lies inside [-240, 0] and is kept. A finger at x 0 would give -300, which is
                    // clamped to -240.
                    float translation = mStartTranslation + ev.getX() - mDownX;
                    float menuWidth = mTouchView.getMenuWidth();
                    if (mDirection == DIRECTION_LEFT) {
                        translation = Math.max(-menuWidth, Math.min(0, translation));
                    } else {
                        translation = Math.max(0, Math.min(menuWidth, translation));
                    }
                    mTouchView.setContentTranslation(translation);
                    // Consuming the move keeps ListView from scrolling or scrolling back while the
                    // row is dragged.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTouchState == TOUCH_STATE_X) {
                    mTouchState = TOUCH_STATE_NONE;
                    // Read before smoothOpen or smoothClose, because both flip the open flag and
                    // notifyStateChange needs the earlier value to detect a change.
                    boolean wasOpen = mTouchView.isOpen();
                    // Example with a menu 240 px wide: a release at |translation| 130 is past 120
                    // and opens the menu; a release at 120 or less closes it.
                    if (Math.abs(mTouchView.getContentTranslation()) > mTouchView.getMenuWidth() / 2f) {
                        mTouchView.smoothOpen();
                    } else {
                        mTouchView.smoothClose();
                    }
                    if (mOnSwipeListener != null) {
                        mOnSwipeListener.onSwipeEnd(mTouchView.position);
                    }
                    notifyStateChange(mTouchView, wasOpen);
                    return true;
                }
                // Taps, scrolls and undecided gestures end here and are handed to ListView, so
                // item clicks and flings still work.
                mTouchState = TOUCH_STATE_NONE;
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void onDown(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mTouchState = TOUCH_STATE_NONE;
        // Off any row, pointToPosition returns INVALID_POSITION (-1), so the child index is
        // negative and getChildAt returns null. Subtracting the first visible position turns an
        // adapter position into an index among the visible children.
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        View view = getChildAt(position - getFirstVisiblePosition());
        // Header and footer views are not SwipeMenuLayout, so they never swipe.
        SwipeMenuLayout touched = view instanceof SwipeMenuLayout ? (SwipeMenuLayout) view : null;
        // A down on any other row, or on empty space, closes the open row. A down on the same open
        // row leaves it open so it can be dragged shut or its buttons tapped. Passing true as
        // wasOpen makes the listener receive onMenuClose.
        if (mTouchView != null && mTouchView.isOpen() && touched != mTouchView) {
            mTouchView.smoothClose();
            notifyStateChange(mTouchView, true);
        }
        // The close above runs before this check, so touching a row whose swipe is disabled still
        // closes another open row. Adapters that are not BaseSwipListAdapter allow a swipe on
        // every row.
        if (touched != null && mWrappedAdapter instanceof BaseSwipListAdapter
                && !((BaseSwipListAdapter) mWrappedAdapter).getSwipEnableByPosition(touched.position)) {
            touched = null;
        }
        mTouchView = touched;
    }

    /**
     * Starts a sideways swipe once the finger has moved far enough, more across than down.
     */
    private boolean checkStartSwipe(MotionEvent ev) {
        // Once the state is X or Y, the check answers false, so a swipe starts at most once per
        // gesture. A row without buttons has width 0 and never swipes.
        if (mTouchState != TOUCH_STATE_NONE || mTouchView == null || mTouchView.getMenuWidth() == 0) {
            return false;
        }
        float dx = Math.abs(ev.getX() - mDownX);
        float dy = Math.abs(ev.getY() - mDownY);
        // Vertical motion wins ties once past the slop. Example with slop 16: dx 20 and dy 20 set
        // the state to Y, which blocks any swipe until the next down.
        if (dy > mTouchSlop && dy >= dx) {
            mTouchState = TOUCH_STATE_Y;
            return false;
        }
        // A swipe needs dx strictly above both the slop and dy. Example with slop 16: dx 10 and dy
        // 2 waits for more movement; dx 30 and dy 12 starts the swipe.
        if (dx <= mTouchSlop || dx <= dy) {
            return false;
        }
        mTouchState = TOUCH_STATE_X;
        mStartTranslation = mTouchView.getContentTranslation();
        // Keeps parent views from intercepting the rest of this gesture.
        getParent().requestDisallowInterceptTouchEvent(true);
        // A cancelled copy of the event is sent to ListView's own onTouchEvent, bypassing this
        // override. ListView then drops its pressed state, pending click and long press, and
        // scroll tracking before the row starts moving. The copy comes from the event pool and is
        // handed back with recycle.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        if (mOnSwipeListener != null) {
            mOnSwipeListener.onSwipeStart(mTouchView.position);
        }
        return true;
    }

    /**
     * The open flag changes when an animation starts, so listeners hear about it at the start of
     * the slide, not when it ends. Calls that leave the flag as it was produce no callback.
     */
    private void notifyStateChange(SwipeMenuLayout layout, boolean wasOpen) {
        if (mOnMenuStateChangeListener == null || wasOpen == layout.isOpen()) {
            return;
        }
        if (layout.isOpen()) {
            mOnMenuStateChangeListener.onMenuOpen(layout.position);
        } else {
            mOnMenuStateChangeListener.onMenuClose(layout.position);
        }
    }

    /**
     * With no listener, keepOpen stays false, so a tap closes the menu. A tap on a row whose flag
     * already reads closed, for example during its closing slide, skips both the close and the
     * notification.
     */
    private void onMenuItemClick(SwipeMenuLayout layout, int index) {
        boolean keepOpen = false;
        if (mOnMenuItemClickListener != null) {
            keepOpen = mOnMenuItemClickListener.onMenuItemClick(layout.position, layout.menu, index);
        }
        if (!keepOpen && layout.isOpen()) {
            layout.smoothClose();
            notifyStateChange(layout, true);
        }
    }

    public interface OnMenuItemClickListener {
        /**
         * Returns true to keep the menu open after the click.
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * onSwipeStart fires from checkStartSwipe and onSwipeEnd fires on the matching up or cancel.
     * Both receive the row's adapter position.
     */
    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    public interface OnMenuStateChangeListener {
        void onMenuOpen(int position);

        void onMenuClose(int position);
    }

    /**
     * Wraps each row of the caller's adapter in a SwipeMenuLayout carrying its menu.
     */
    private class MenuAdapter implements WrapperListAdapter {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout layout;
            if (convertView == null) {
                View content = mWrappedAdapter.getView(position, null, parent);
                SwipeMenu menu = new SwipeMenu();
                if (mMenuCreator != null) {
                    mMenuCreator.create(menu);
                }
                layout = new SwipeMenuLayout(getContext(), content, menu);
            } else {
                // ListView hands back only views this adapter produced, so convertView is always a
                // SwipeMenuLayout. A recycled row is closed at once, without animation, because it
                // is about to show another item. If it was open, the listener hears onMenuClose.
                layout = (SwipeMenuLayout) convertView;
                boolean wasOpen = layout.isOpen();
                layout.closeMenu();
                notifyStateChange(layout, wasOpen);
                // The inner content is offered to the wrapped adapter for reuse. If the adapter
                // returns a different view, that view replaces the old one.
                View content = mWrappedAdapter.getView(position, layout.content, parent);
                if (content != layout.content) {
                    layout.setContent(content);
                }
            }
            // Refreshed on every bind. Listeners and the swipe-enable check read this field to
            // learn the row's position.
            layout.position = position;
            return layout;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mWrappedAdapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mWrappedAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mWrappedAdapter.isEnabled(position);
        }

        /**
         * Observers are registered on the caller's adapter directly, so its notifyDataSetChanged
         * reaches the ListView without passing through this wrapper.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mWrappedAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mWrappedAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mWrappedAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mWrappedAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mWrappedAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mWrappedAdapter.hasStableIds();
        }

        /**
         * View types are forwarded, so ListView recycles a row only into a slot of the same type.
         * The content handed back to the wrapped adapter therefore matches the type it expects.
         */
        @Override
        public int getItemViewType(int position) {
            return mWrappedAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mWrappedAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mWrappedAdapter.isEmpty();
        }
    }

    /**
     * One row: the caller's row view on top of the menu buttons, which sit at the edge the row is
     * swiped away from.
     */
    private class SwipeMenuLayout extends ViewGroup {

        /**
         * menu is the object passed to the click listener. menuView holds one button per item.
         * menuWidth is the sum of the item widths, fixed at construction. open changes only in
         * smoothOpen, smoothClose and closeMenu, never while dragging.
         */
        final SwipeMenu menu;
        final LinearLayout menuView;
        View content;
        int position;
        private int menuWidth;
        private boolean open;

        SwipeMenuLayout(Context context, View content, final SwipeMenu menu) {
            super(context);
            this.menu = menu;
            menuView = new LinearLayout(context);
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            // Each item becomes an ImageView of the item's width and full row height. Its index is
            // captured so a click reports which button was hit.
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                ImageView button = new ImageView(context);
                button.setBackground(item.getBackground());
                button.setImageDrawable(item.getIcon());
                button.setScaleType(ImageView.ScaleType.CENTER);
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMenuItemClick(SwipeMenuLayout.this, index);
                    }
                });
                menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
                        LinearLayout.LayoutParams.MATCH_PARENT));
                menuWidth += item.getWidth();
            }
            // Hidden while the content covers it. An invisible view neither draws nor receives
            // taps.
            menuView.setVisibility(INVISIBLE);
            // The menu is added before the content, so the content, as the later child, is drawn
            // on top of it.
            addView(menuView);
            setContent(content);
        }

        /**
         * The new content is always added last, which keeps it above the menu. Like any addView
         * argument, it must not already have a parent.
         */
        void setContent(View newContent) {
            if (content != null) {
                removeView(content);
            }
            content = newContent;
            addView(content);
        }

        int getMenuWidth() {
            return menuWidth;
        }

        boolean isOpen() {
            return open;
        }

        float getContentTranslation() {
            return content.getTranslationX();
        }

        void setContentTranslation(float translation) {
            // Stops any running open or close animation so a drag does not fight it. A cancelled
            // close also never runs its hiding end action, so visibility is set here instead.
            content.animate().cancel();
            content.setTranslationX(translation);
            menuView.setVisibility(translation != 0 ? VISIBLE : INVISIBLE);
        }

        /**
         * The target is -menuWidth for DIRECTION_LEFT and +menuWidth for DIRECTION_RIGHT. The menu
         * becomes visible before the slide begins.
         */
        void smoothOpen() {
            open = true;
            menuView.setVisibility(VISIBLE);
            content.animate().translationX(mDirection == DIRECTION_LEFT ? -menuWidth : menuWidth)
                    .withEndAction(null).start();
        }

        /**
         * The end action checks open when it runs. If smoothOpen was called in the meantime, the
         * flag is true again and the menu stays visible.
         */
        void smoothClose() {
            open = false;
            content.animate().translationX(0).withEndAction(new Runnable() {
                @Override
                public void run() {
                    if (!open) {
                        menuView.setVisibility(INVISIBLE);
                    }
                }
            }).start();
        }

        /**
         * Used when a row is recycled. It jumps straight to translation 0 and hides the menu.
         */
        void closeMenu() {
            open = false;
            setContentTranslation(0);
        }

        @Override
        protected LayoutParams generateDefaultLayoutParams() {
            // Gives a full-width, content-height layout to content added without layout
            // parameters, so onMeasure can always read them.
            return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }

        /**
         * The row's height is the content's measured height. The menu is measured at exactly
         * menuWidth by that height. Example: content 720×120 with two 180 px buttons yields a menu
         * of 360×120, while the row itself measures 720×120.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            LayoutParams lp = content.getLayoutParams();
            content.measure(getChildMeasureSpec(widthMeasureSpec, 0, lp.width),
                    getChildMeasureSpec(heightMeasureSpec, 0, lp.height));
            int width = resolveSize(content.getMeasuredWidth(), widthMeasureSpec);
            int height = content.getMeasuredHeight();
            menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        /**
         * Content fills the row at translation 0. Example with width 720 and menuWidth 360:
         * DIRECTION_LEFT places the menu at 360..720, and DIRECTION_RIGHT places it at 0..360.
         */
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            int height = b - t;
            content.layout(0, 0, width, height);
            if (mDirection == DIRECTION_LEFT) {
                menuView.layout(width - menuWidth, 0, width, height);
            } else {
                menuView.layout(0, 0, menuWidth, height);
            }
        }
    }
}
