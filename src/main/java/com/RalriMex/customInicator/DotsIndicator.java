/*
 * setViewPager attaches a page listener and an adapter listener to the pager, and both call
 * refreshDots. refreshDots rebuilds every dot from the adapter's count and the current item. Only
 * the latest pager is followed, since the listeners are first removed from the previous one.
 */
package com.RalriMex.customInicator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * One dot per page of a ViewPager, the current page's dot highlighted. The dots follow page
 * changes and are rebuilt when the pager gets a new adapter.
 */
public class DotsIndicator extends LinearLayout {

    private ViewPager viewPager;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            refreshDots();
        }
    };

    private final ViewPager.OnAdapterChangeListener adapterListener = new ViewPager.OnAdapterChangeListener() {
        @Override
        public void onAdapterChanged(@NonNull ViewPager pager, @Nullable PagerAdapter oldAdapter,
                                     @Nullable PagerAdapter newAdapter) {
            refreshDots();
        }
    };

    public DotsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setViewPager(ViewPager viewPager) {
        // Detaching from the old pager stops its page or adapter changes from rebuilding these
        // dots after a switch.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageListener);
            this.viewPager.removeOnAdapterChangeListener(adapterListener);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(pageListener);
        viewPager.addOnAdapterChangeListener(adapterListener);
        refreshDots();
    }

    private void refreshDots() {
        // Each refresh drops and recreates all dots, so the page count is read again each time.
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // With no adapter the count is 0 and the indicator stays empty until onAdapterChanged
        // fires.
        int count = adapter == null ? 0 : adapter.getCount();
        float density = getResources().getDisplayMetrics().density;
        // 8 dp dots with 4 dp margins on each side, e.g. 16 px dots set 16 px apart at density
        // 2.0.
        int size = (int) (8 * density);
        int margin = (int) (4 * density);
        for (int i = 0; i < count; i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == viewPager.getCurrentItem() ? Color.DKGRAY : Color.LTGRAY);
            View view = new View(getContext());
            view.setBackground(dot);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            addView(view, params);
        }
    }
}
