/*
 * Converts strings to int, long, float and double in boxed and primitive forms, answering bad text
 * with a default rather than an exception. The one-argument overloads delegate to the two-argument
 * ones with a zero default; null or empty input returns the default, and a failed parse prints its
 * stack trace and returns it too. parseDouble and parseDecimal add a DecimalFormat route for text
 * in the default locale's number format, such as grouped digits.
 */
package com.torvivik.util;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.ParsePosition;

public class NumberParser {

    public static Integer parseInteger(String num) {
        return parseInteger(num, 0);
    }

    public static Long parseLong(String num) {
        return parseLong(num, 0l);
    }

    public static Float parseFloat(String num) {
        return parseFloat(num, 0f);
    }

    public static Double parseDouble(String num) {
        return parseDouble(num, 0D);
    }

    public static int parseIntValue(String num) { return parseIntValue(num, 0); }

    public static long parseLongValue(String num)

    { return parseLongValue(num, 0l); }

    public static float parseFloatValue(String num) { return parseFloatValue(num, 0f); }

    public static double parseDoubleValue(String num) { return parseDoubleValue(num, 0d); }

    /**
     * Integer.valueOf rejects surrounding spaces and decimal points, so 12.0 falls back to
     * defaultValue; the default is boxed in a fresh object each time.
     */
    public static Integer parseInteger(String num, int defaultValue) {
        Integer target;
        if (TextUtils.isEmpty(num)) {
            target = new Integer(defaultValue);
        } else {
            try {
                target = Integer.valueOf(num);
            } catch (Exception e) {
                e.printStackTrace();
                target = new Integer(defaultValue);
            }
        }
        return target;
    }

    public static Long parseLong(String num, long defaultValue) {
        Long target;
        if (TextUtils.isEmpty(num)) {
            target = new Long(defaultValue);
        } else {
            try {
                target = Long.valueOf(num);
            } catch (Exception e) {
                e.printStackTrace();
                target = new Long(defaultValue);
            }
        }
        return target;
    }

    public static Float parseFloat(String num, float defaultValue) {
        Float target;
        if (TextUtils.isEmpty(num)) {
            target = new Float(defaultValue);
        } else {
            try {
                // Float.valueOf also accepts exponent forms, so 1e3 gives 1000.0.
                target = Float.valueOf(num);
            } catch (Exception e) {
                e.printStackTrace();
                target = new Float(defaultValue);
            }
        }
        return target;
    }

    public static Double parseDouble(String num, double defaultValue) {
        Double target;
        if (TextUtils.isEmpty(num)) {
            target = new Double(defaultValue);
        } else {
            try {
                target = Double.valueOf(num);
            } catch (Exception e) {
                e.printStackTrace();
                // A failure here falls back to a locale-aware DecimalFormat parse of the whole
                // text, and returns defaultValue when that fails too.
                String trimmed = num.trim();
                ParsePosition pos = new ParsePosition(0);
                Number parsed = new DecimalFormat().parse(trimmed, pos);
                // Requiring the parse position to reach the end rejects partial matches: with
                // comma grouping, 1,234.5 gives 1234.5, while 12abc stops at index 2 and returns
                // defaultValue.
                target = (parsed != null && pos.getIndex() == trimmed.length())
                        ? new Double(parsed.doubleValue()) : new Double(defaultValue);
            }
        }
        return target;
    }

    /**
     * Primitive counterparts of the boxed methods: the default is loaded into target first and
     * kept unless parsing succeeds, so out-of-range text such as 3000000000 keeps the default.
     */
    public static int parseIntValue(String num, int defaultValue) {
        int target = defaultValue;
        if (!TextUtils.isEmpty(num)) {
            try {
                target = Integer.parseInt(num);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return target;
    }

    public static long parseLongValue(String num, long defaultValue) {
        long target = defaultValue;
        if (!TextUtils.isEmpty(num)) {
            try {
                target = Long.parseLong(num);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return target;
    }

    public static float parseFloatValue(String num, float defaultValue) {
        float target = defaultValue;
        if (!TextUtils.isEmpty(num)) {
            try {
                target = Float.parseFloat(num);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return target;
    }

    public static double parseDoubleValue(String num, double defaultValue) {
        double target = defaultValue;
        if (!TextUtils.isEmpty(num)) {
            try {
                target = Double.parseDouble(num);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return target;
    }

    /**
     * Unlike parseDouble, the whole text need not be consumed: DecimalFormat stops at the first
     * character it cannot read, so 12abc gives 12.0, while text it cannot start on gives 0.0.
     */
    public static double parseDecimal(String num) {
        double value = 0.0;
        try {
            DecimalFormat df = new DecimalFormat();
            value = df.parse(num).doubleValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
}
