/*
 * Static date and time helpers built on Calendar and SimpleDateFormat with the English locale.
 * They give local midnight, parse text to epoch milliseconds, return the current instant and
 * format a millisecond string.
 */
package com.RalriMex.pedeometer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class Util {

    /**
     * Sets the fields to zero in the default zone, so at 14:35 local time it returns the instant
     * of 00:00 on that same local day.
     */
    public static long getToday() {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.setTimeZone(TimeZone.getTimeZone(TimeZone.getDefault().getID()));
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }



    public static long getParseTime(String result) {
        return 0;
    }

    /**
     * Returns 0 when parsing fails, for example when the text does not fit the pattern. The text
     * is read in the default time zone.
     */
    public static long getDateInMillis(String date,String format){
        long millis = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
            Date mDate = sdf.parse(date);
            millis = mDate.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
       return  millis;
    }


    /**
     * The UTC zone affects only how calendar fields would be read, so the result is the current
     * epoch milliseconds.
     */
    public static long getCurrentTime() {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        return cal.getTimeInMillis();
    }

    /**
     * The text must be a decimal count of milliseconds; non-numeric or null text makes
     * Long.valueOf throw. The output uses the default time zone.
     */
    public static String getdateFromMillisTime(String time, String format) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
        cal.setTimeInMillis(Long.valueOf(time));
        return dateFormat.format(cal.getTimeInMillis());
    }
}
