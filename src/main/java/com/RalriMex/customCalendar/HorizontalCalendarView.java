/*
 * setContext sets the range, with firstDay a year before today and dayCount days, and builds a
 * RecyclerView with DayAdapter. Every position becomes a date by adding that many days to
 * firstDay, so no list of dates is stored. selectedPosition marks the highlighted cell, starting
 * at today; a tap moves it and reports the day. A scroll listener reports the middle day whenever
 * its short month name differs from shownMonth. setContext must run before the strip shows
 * anything, since the adapter and listener are created there.
 */
package com.RalriMex.customCalendar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A horizontally scrolling strip of days (weekday over day of month), first shown at today. The host
 * activity, given through setContext, must implement HorizontalCalendarListener: it hears which
 * day is tapped, and the middle day whenever scrolling moves into another month.
 */
public class HorizontalCalendarView extends LinearLayout {

    /**
     * Today sits at position DAYS_BACK, so with these values position 365 is today.
     */
    private static final int DAYS_BACK = 365;
    private static final int DAYS_AHEAD = 365;

    /**
     * Locale.ENGLISH keeps names such as "Mar" and "Mon" the same whatever the device language.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd", Locale.ENGLISH);
    private final SimpleDateFormat monthFormat = new SimpleDateFormat("MMM", Locale.ENGLISH);
    private final SimpleDateFormat monthNumericFormat = new SimpleDateFormat("MM", Locale.ENGLISH);
    private final SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.ENGLISH);
    private final SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEE", Locale.ENGLISH);

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private HorizontalCalendarListener listener;
    private Calendar firstDay;
    private int dayCount;
    private int selectedPosition;
    /**
     * The short month name last reported, starting as today's, so the first callback comes only
     * when scrolling reaches another month.
     */
    private String shownMonth;

    public HorizontalCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds the strip for this activity, which receives the callbacks. With showFutureDates the
     * strip also runs a year past today; otherwise it ends at today.
     */
    public void setContext(Activity activity, boolean showFutureDates) {
        // The cast throws ClassCastException if the activity does not implement
        // HorizontalCalendarListener.
        listener = (HorizontalCalendarListener) activity;
        Calendar today = Calendar.getInstance();
        firstDay = (Calendar) today.clone();
        firstDay.add(Calendar.DAY_OF_YEAR, -DAYS_BACK);
        // The count includes today: 365 back + 1 = 366 days, or 731 with future dates, so the last
        // position is today or a year ahead.
        dayCount = DAYS_BACK + 1 + (showFutureDates ? DAYS_AHEAD : 0);
        selectedPosition = DAYS_BACK;
        shownMonth = monthFormat.format(today.getTime());

        // Clearing first means calling setContext again replaces the strip instead of adding a
        // second one.
        removeAllViews();
        recyclerView = new RecyclerView(activity);
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new DayAdapter());
        addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Places today at the strip's start edge when first shown.
        layoutManager.scrollToPositionWithOffset(selectedPosition, 0);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                int first = layoutManager.findFirstVisibleItemPosition();
                int last = layoutManager.findLastVisibleItemPosition();
                // Callbacks with no visible items yet, or with dx 0 such as the one after layout,
                // are ignored.
                if (first < 0 || dx == 0) {
                    return;
                }
                // The middle of the visible range stands for the month on screen, e.g. positions
                // 360 to 366 give 363.
                DayDateMonthYearModel middle = modelAt((first + last) / 2);
                if (!middle.month.equals(shownMonth)) {
                    shownMonth = middle.month;
                    listener.updateMonthOnScroll(middle);
                }
            }
        });
    }

    private Date dateAt(int position) {
        // Cloned so firstDay never moves; adding to DAY_OF_YEAR rolls over months and years, so
        // position 365 lands on today.
        Calendar day = (Calendar) firstDay.clone();
        day.add(Calendar.DAY_OF_YEAR, position);
        return day.getTime();
    }

    private DayDateMonthYearModel modelAt(int position) {
        Date date = dateAt(position);
        DayDateMonthYearModel model = new DayDateMonthYearModel();
        model.date = dateFormat.format(date);
        model.month = monthFormat.format(date);
        model.monthNumeric = monthNumericFormat.format(date);
        model.year = yearFormat.format(date);
        return model;
    }

    private class DayAdapter extends RecyclerView.Adapter<DayHolder> {

        @Override
        public DayHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            float density = context.getResources().getDisplayMetrics().density;
            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(VERTICAL);
            cell.setGravity(Gravity.CENTER);
            int pad = (int) (6 * density);
            cell.setPadding(pad, pad, pad, pad);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams((int) (52 * density),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(pad / 2, pad / 2, pad / 2, pad / 2);
            cell.setLayoutParams(params);
            TextView weekday = new TextView(context);
            weekday.setTextSize(12);
            weekday.setGravity(Gravity.CENTER);
            TextView day = new TextView(context);
            day.setTextSize(18);
            day.setGravity(Gravity.CENTER);
            cell.addView(weekday);
            cell.addView(day);
            return new DayHolder(cell, weekday, day);
        }

        @Override
        public void onBindViewHolder(final DayHolder holder, int position) {
            Date date = dateAt(position);
            holder.weekday.setText(weekdayFormat.format(date));
            holder.day.setText(dateFormat.format(date));
            // Each bind resets the background and text colours, since a recycled cell may last
            // have been the selected one.
            boolean selected = position == selectedPosition;
            if (selected) {
                GradientDrawable background = new GradientDrawable();
                background.setCornerRadius(8 * getResources().getDisplayMetrics().density);
                background.setColor(Color.rgb(33, 150, 243));
                holder.itemView.setBackground(background);
            } else {
                holder.itemView.setBackground(null);
            }
            holder.weekday.setTextColor(selected ? Color.WHITE : Color.GRAY);
            holder.day.setTextColor(selected ? Color.WHITE : Color.BLACK);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time rather than taken from the bind, whose position can be
                    // stale.
                    int position = holder.getAdapterPosition();
                    int previous = selectedPosition;
                    selectedPosition = position;
                    // Only the old and new cells are rebound, which moves the highlight without
                    // redrawing the whole strip.
                    notifyItemChanged(previous);
                    notifyItemChanged(position);
                    listener.newDateSelected(modelAt(position));
                }
            });
        }

        @Override
        public int getItemCount() {
            return dayCount;
        }
    }

    private static class DayHolder extends RecyclerView.ViewHolder {
        final TextView weekday;
        final TextView day;

        DayHolder(View itemView, TextView weekday, TextView day) {
            super(itemView);
            this.weekday = weekday;
            this.day = day;
        }
    }
}
