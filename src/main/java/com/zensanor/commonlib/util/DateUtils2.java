/*
 * Formats epoch timestamps and compares, shifts and parses calendar dates in the device's default
 * time zone. The string and long formatters all end in formatTimeMillisWith, which treats values
 * of up to 10 digits as seconds and returns "" for non-positive input; isSameDay relies on that
 * path. The yyyy-MM-dd helpers turn day strings into millisecond bounds or day counts and return 0
 * when input is empty or cannot be parsed.
 */
package com.zensanor.commonlib.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils2 {
    public static String formatTime(final String uploadTime, SimpleDateFormat format) {
        if (!TextUtils.isEmpty(uploadTime)) {
            // The -1 fallback passed to the parser is non-positive, so formatTimeMillisWith turns
            // an unparsable string into "".
            long time = NumberParser.parseLongWithDefault(uploadTime, -1L);
            return formatTimeMillisWith(time, format);
        }
        return "";
    }

    public static String formatTimeString(final String uploadTime, final String format) {
        if (!TextUtils.isEmpty(uploadTime) && !TextUtils.isEmpty(format)) {
            // A new SimpleDateFormat is built per call; an invalid pattern throws
            // IllegalArgumentException here, outside any catch.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
            long time = NumberParser.parseLongWithDefault(uploadTime, -1L);
            return formatTimeMillisWith(time, simpleDateFormat);
        }
        return "";
    }

    public static String formatTimeMillis(final long uploadTime, final String format) {
        if (!TextUtils.isEmpty(format)) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
            return formatTimeMillisWith(uploadTime, simpleDateFormat);
        }
        return "";
    }

    public static String formatTimeMillisWith(final long timeMillis, SimpleDateFormat format) {
        String dateTime = "";
        if (timeMillis > 0 && null != format) {
            try {
                String timeStr = String.valueOf(timeMillis);
                long time = timeMillis;
                // values of up to 10 digits are taken as seconds
                if (timeStr.length() <= 10) {
                    // For example, 1600000000 has 10 digits and becomes 1600000000000 ms, while a
                    // 13-digit millisecond value is used unchanged.
                    time *= 1000L;
                }
                dateTime = format.format(new Date(time));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dateTime;
    }

    public static final int FAILED = -3;
    public static final int NOT_SET = -1;
    public static final int UNKNOWN = -2;
    public static final int NONE = 0;


    public static boolean isSameDay(String timestamp, String targetstamp) {
        try {
            // Each stamp goes through formatTimeString on its own, so one may be in seconds and
            // the other in milliseconds. An empty or non-positive stamp formats to "" and makes
            // the result false rather than matching another empty value.
            String dateTime1 = formatTimeString(timestamp, "yyyyMMdd");
            String dateTime2 = formatTimeString(targetstamp, "yyyyMMdd");
            return !TextUtils.isEmpty(dateTime1) && !TextUtils.isEmpty(dateTime2) && TextUtils.equals(dateTime1, dateTime2);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean isSameMonth(String timestamp, String targetstamp) {

        try {
            Calendar datetime1 = Calendar.getInstance();
            Calendar datetime2 = Calendar.getInstance();
            // Both values are used directly as milliseconds, without the 10-digit seconds scaling
            // of formatTimeMillisWith; any parse exception is caught and gives false.
            datetime1.setTimeInMillis(NumberParser.parseLong(timestamp));
            datetime2.setTimeInMillis(NumberParser.parseLong(targetstamp));
            return (datetime1.get(Calendar.YEAR) == datetime2.get(Calendar.YEAR)) && (datetime1.get(Calendar.MONTH) == datetime2.get(Calendar.MONTH));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isToday(long when) {
        Calendar today = Calendar.getInstance();
        today.setTime(new Date(System.currentTimeMillis()));
        Calendar then = Calendar.getInstance();
        then.setTime(new Date(when));
        // Both the year and the day of year must match, each taken in the default time zone.
        return (then.get(Calendar.YEAR) == today.get(Calendar.YEAR)) && ((then.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR)) == 0);
    }

    public static String getDateAfterDays(int days) {
        Calendar calendar = Calendar.getInstance();
        // Negative days move backwards; for example, -1 gives yesterday's date as yyyy-MM-dd.
        calendar.add(Calendar.DATE, days);

        Date dateAfter30 = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return sdf.format(dateAfter30);
    }

    public static int daysBetween(String begin, String due) {
        int ret = 0;
        if (TextUtils.isEmpty(begin) || TextUtils.isEmpty(due)) {
            return ret;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        long diff;
        try {
            Date data1 = format.parse(begin);
            Date data2 = format.parse(due);
            diff = data2.getTime() - data1.getTime();
            // A day is 24*60*60*1000 = 86,400,000 ms. The quotient truncates toward zero, so a due
            // day one day before begin gives -1, and an unparsable string leaves 0.
            ret = (int) (diff / (24 * 60 * 60 * 1000));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static long getStartOfDayMillis(String beginTime) {
        if (TextUtils.isEmpty(beginTime)) {
            return 0L;
        }
        long ret = 0L;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // The input must be a bare yyyy-MM-dd day. Appending midnight yields that day's first
        // millisecond in local time, and anything that fails to parse returns 0.
        String time = beginTime + " 00:00:00";
        try {
            ret = format.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return ret;
    }

    public static long getEndOfDayMillis(String endTime) {
        if (TextUtils.isEmpty(endTime)) {
            return 0L;
        }
        long ret = 0L;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // Parsing 23:59:59 gives a value 1000 ms before the next day's midnight; an unparsable
        // input returns 0.
        String time = endTime + " 23:59:59";
        try {
            ret = format.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ret;
    }

}
