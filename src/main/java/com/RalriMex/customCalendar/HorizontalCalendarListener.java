package com.RalriMex.customCalendar;

/**
 * Implemented by the activity hosting a HorizontalCalendarView.
 */
public interface HorizontalCalendarListener {
    /**
     * The user tapped this day.
     */
    void newDateSelected(DayDateMonthYearModel dayDateMonthYearModel);

    /**
     * Scrolling brought a day of another month to the middle of the strip.
     */
    void updateMonthOnScroll(DayDateMonthYearModel dayDateMonthYearModel);
}
