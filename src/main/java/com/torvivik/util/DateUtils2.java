/*
 * Converts between epoch milliseconds, Date objects and pattern strings, and compares calendar
 * fields in the default time zone through Calendar.getInstance. Each formatting or parsing method
 * builds its own SimpleDateFormat, so no formatter state is shared between calls. formatDateOrTime
 * and formatDotDateSafe use two of the pattern constants. The parsing methods return 0 or an empty
 * string on failure instead of throwing.
 */
package com.torvivik.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * It's threadsafe
 *
 */
public class DateUtils2 {

    public static final String TIME_MINUTE_PATTERN = "HH:mm";

    public static final String TIME_SECONDS_PATTERN = "HH:mm:ss";

    public static final String DATE_PATTERN = "yyyy-MM-dd";

    public static final String DOT_DATE_PATTERN = "yyyy.MM.dd";

    public static final String DATE_TIME_MINUTE_PATTERN = "yyyy-MM-dd HH:mm";

    public static final String DATE_TIME_SECONDS_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static final String SLASH_DATE_TIME_MINUTE_PATTERN = "yyyy/MM/dd HH:mm";

    public static final String COMPACT_DATE_TIME_PATTERN = "yyyyMMddHHmmss";


    public static String formatMillis(long millis, String pattern){
        return formatDate(new Date(millis), pattern);
    }

    public static String formatDate(Date date, String pattern){
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }

    public static String formatElapsed(long timeMillis, long nanoTime){
        // Takes the absolute difference, then splits it into whole thousands and the remainder: a
        // difference of 2500 prints 2 in the first slot and 500 in the second.
        long elapsed = timeMillis > nanoTime ? (timeMillis - nanoTime) : (nanoTime - timeMillis);
        return "共耗时："+elapsed / 1000 +"秒"+elapsed%1000+"微妙";
    }

    public static boolean isSameDay(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        // Time of day is ignored; only year, zero-based month and day of month must match.
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)
                && cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 解析时间获取秒数
     */
    public static long parseToSeconds(String time, String format) {
        long seconds = 0L;
        if (!TextUtils.isEmpty(time)) {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            try {
                // Integer division drops the sub-second part; empty input or a parse failure
                // leaves 0.
                seconds = sdf.parse(time).getTime() / 1000;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return seconds;
    }

    /**
     * 时间格式化：当天返回时间，否则返回日期
     */
    public static String formatDateOrTime(String context) {
        String result = "";
        if (TextUtils.isEmpty(context)) {
            return result;
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_MINUTE_PATTERN);
            Date date = sdf.parse(context);
            // Parsing and then reformatting with the same pattern normalises the text, so
            // splitting on the single space puts the date at index 0 and the time at index 1.
            String strDateTime = sdf.format(date);
            String[] dataTimes = strDateTime.split(" ");
            // A timestamp from today shows only its HH:mm half; any other day shows only its
            // yyyy-MM-dd half.
            result = (isSameDay(date, new Date())) ? dataTimes[1] : dataTimes[0];
        } catch (Exception e) {
            result = "";
        }
        return result;
    }

    public static long getTodayStartMillis() {
        Calendar todayStart = Calendar.getInstance();
        todayStart.set(Calendar.HOUR_OF_DAY, 0);
        todayStart.set(Calendar.MINUTE, 0);
        todayStart.set(Calendar.SECOND, 0);
        // Millisecond is set to 1, not 0, so the result is one millisecond past local midnight.
        todayStart.set(Calendar.MILLISECOND, 1);
        return todayStart.getTimeInMillis();
    }

    public static boolean isSameDay(long millis1, long millis2) {
        Date date1 = new Date(millis1);
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        Date date2 = new Date(millis2);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)
                && cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
    }

    public static boolean isAtLeastDaysApart(long earlerDateMillis, long laterDateMillis, int days) {
        // Uses the raw difference against whole 24-hour periods: for days 2 the threshold is
        // 172800000 ms, and a negative difference never passes when days is zero or more.
        if (laterDateMillis - earlerDateMillis >= days * 24 * 60 * 60 * 1000L) {
            return true;
        }
        return false;
    }

    public static int getDayOfMonth(long millis) {
        Date date = new Date(millis);
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date);
        return cal1.get(Calendar.DAY_OF_MONTH);
    }

    public static int getMonth(long millis) {
        Date date = new Date(millis);
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date);
        // Calendar months start at 0, so one is added to give 1 to 12.
        return cal1.get(Calendar.MONTH) + 1;
    }

    public static int getYear(long millis) {
        Date date = new Date(millis);
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date);
        return cal1.get(Calendar.YEAR);
    }

    public static String formatDotDate(long millis) {
        Date date = new Date(millis);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Built by hand without zero padding, so month 3 and day 5 print as 3 and 5.
        StringBuilder sb = new StringBuilder();
        sb.append(cal.get(Calendar.YEAR));
        sb.append(".");
        sb.append(cal.get(Calendar.MONTH) + 1);
        sb.append(".");
        sb.append(cal.get(Calendar.DAY_OF_MONTH));
        return sb.toString();
    }

    public static String formatDotDateSafe(long millis) {
        String result;
        try {
            // The pattern form pads month and day to two digits; if it throws, the unpadded manual
            // form is used instead.
            result = formatMillis(millis, DOT_DATE_PATTERN);
        } catch (Exception e) {
            result = formatDotDate(millis);
        }
        return result;
    }

    public static boolean isRecent(long sinceMillis) {
        long nowMillis = System.currentTimeMillis();
        // True only for a positive timestamp that is not in the future and at most 60 seconds old;
        // exactly 60000 ms ago still counts.
        return sinceMillis > 0 && sinceMillis <= nowMillis && (nowMillis - sinceMillis) <= 60 * 1000;
    }
}
