/*
 * Formats the current local date and time with fixed patterns and computes today's start. A new
 * formatter is made on each call, so the methods can run from any thread.
 */
package com.sdk.statistic2345.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static String getCurrentTime() {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * Today's local midnight in seconds, 0 on failure.
     */
    public static long getTodayStartSeconds() {
        try {
            Calendar calendar = Calendar.getInstance();
            // Clearing hour, minute, second and millisecond keeps the date in the default time
            // zone; for example, 15:30 local becomes 00:00 of the same day.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return calendar.getTimeInMillis() / 1000;
        } catch (Exception e) {
            return 0;
        }
    }
}
