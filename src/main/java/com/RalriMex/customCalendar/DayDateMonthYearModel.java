package com.RalriMex.customCalendar;

/**
 * One calendar day as text: date "dd", month "MMM" (e.g. "Mar"), monthNumeric "MM" and year
 * "yyyy".
 */
public class DayDateMonthYearModel {
    public String date;
    public String month;
    public String monthNumeric;
    public String year;
}
