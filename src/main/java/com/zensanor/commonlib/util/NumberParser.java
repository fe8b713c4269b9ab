package com.zensanor.commonlib.util;

import android.text.TextUtils;

/**
 * 数字解析工具类
 * 用于将字符串安全地解析为各种数字类型
 * 支持返回默认值，避免抛出异常导致崩溃
 */
public class NumberParser {
    
    /**
     * 将字符串解析为Integer类型
     * @param strNumber 待解析的字符串
     * @return Integer解析结果
     */
    public static Integer parseInteger(String strNumber) {
        // The boxed variants never return null: null, empty or unparsable input all give the
        // default, here 0.
        return parseIntWithDefault(strNumber, 0);
    }

    /**
     * 将字符串解析为Long类型
     * @param strNumber 待解析的字符串
     * @return Long解析结果
     */
    public static Long parseLong(String strNumber) {
        return parseLongWithDefault(strNumber, 0);
    }

    /**
     * 将字符串解析为Float类型
     * @param strNumber 待解析的字符串
     * @return Float解析结果
     */
    public static Float parseFloat(String strNumber) {
        return parseFloatWithDefault(strNumber, 0f);
    }

    /**
     * 将字符串解析为Double类型
     * @param strNumber 待解析的字符串
     * @return Double解析结果
     */
    public static Double parseDouble(String strNumber) {
        return parseDoubleWithDefault(strNumber, 0);
    }

    /**
     * 将字符串解析为int类型，解析失败返回0
     * @param strNumber 待解析的字符串
     * @return int解析结果
     */
    public static int parseIntOrZero(String strNumber) {
        return parseIntOrDefault(strNumber, 0);
    }

    /**
     * 将字符串解析为long类型，解析失败返回0
     * @param strNumber 待解析的字符串
     * @return long解析结果
     */
    public static long parseLongOrZero(String strNumber) {
        return parseLongOrDefault(strNumber, 0);
    }

    /**
     * 将字符串解析为float类型，解析失败返回0
     * @param strNumber 待解析的字符串
     * @return float解析结果
     */
    public static float parseFloatOrZero(String strNumber) {
        return parseFloatOrDefault(strNumber, 0);
    }

    /**
     * 将字符串解析为double类型，解析失败返回0
     * @param strNumber 待解析的字符串
     * @return double解析结果
     */
    public static double parseDoubleOrZero(String strNumber) {
        return parseDoubleOrDefault(strNumber, 0);
    }

    /**
     * 将字符串解析为Integer类型，解析失败返回指定默认值
     * @param strNumber 待解析的字符串
     * @param defaultValue 解析失败时的默认值
     * @return Integer解析结果或默认值
     */
    public static Integer parseIntWithDefault(String strNumber, int defaultValue) {
        // Integer.valueOf accepts the same text as parseInt, e.g. "42" gives 42 and "+7" gives 7,
        // while " 42", "4.2" and "2147483648" (overflow) fall back to the default.
        Integer integer;
        // TextUtils.isEmpty covers both null and "", so neither reaches the parser.
        if (TextUtils.isEmpty(strNumber)) {
            integer = defaultValue;
        } else {
            try {
                integer = Integer.valueOf(strNumber);
            } catch (Exception e) {
                // Parse failures are logged and swallowed, so callers cannot tell a failure from
                // an input equal to the default.
                integer = defaultValue;
                e.printStackTrace();
            }
        }
        return integer;
    }

    /**
     * 将字符串解析为Long类型，解析失败返回指定默认值
     * @param strNumber 待解析的字符串
     * @param defaultValue 解析失败时的默认值
     * @return Long解析结果或默认值
     */
    public static Long parseLongWithDefault(String strNumber, long defaultValue) {
        Long aLong;
        if (TextUtils.isEmpty(strNumber)) {
            aLong = defaultValue;
        } else {
            try {
                // Same rules as parseIntWithDefault but over the long range, so "2147483648"
                // parses while "9223372036854775808" falls back.
                aLong = Long.valueOf(strNumber);
            } catch (Exception e) {
                aLong = defaultValue;
                e.printStackTrace();
            }
        }
        return aLong;
    }

    /**
     * 将字符串解析为Float类型，解析失败返回指定默认值
     * @param strNumber 待解析的字符串
     * @param defaultValue 解析失败时的默认值
     * @return Float解析结果或默认值
     */
    public static Float parseFloatWithDefault(String strNumber, float defaultValue) {
        Float aFloat;
        if (TextUtils.isEmpty(strNumber)) {
            aFloat = defaultValue;
        } else {
            try {
                // Unlike the integer parsers, surrounding whitespace is trimmed and overflow does
                // not fail: " 1.5" gives 1.5, "1e40" gives Infinity, and "NaN" gives NaN rather
                // than the default.
                aFloat = Float.valueOf(strNumber);
            } catch (Exception e) {
                aFloat = defaultValue;
                e.printStackTrace();
            }
        }
        return aFloat;
    }

    /**
     * 将字符串解析为Double类型，解析失败返回指定默认值
     * @param strNumber 待解析的字符串
     * @param defaultValue 解析失败时的默认值
     * @return Double解析结果或默认值
     */
    public static Double parseDoubleWithDefault(String strNumber, double defaultValue) {
        Double aDouble;
        if (TextUtils.isEmpty(strNumber)) {
            aDouble = defaultValue;
        } else {
            try {
                // Type suffixes and hex forms are also accepted, e.g. "2d" gives 2.0 and "0x1p3"
                // gives 8.0.
                aDouble = Double.valueOf(strNumber);
            } catch (Exception e) {
                aDouble = defaultValue;
                e.printStackTrace();
            }
        }
        return aDouble;
    }

    /**
     * 将字符串解析为int类型，解析失败返回指定默认值
     * @param strNumber 待解析的字符串
     * @param defaultValue 解析失败时的默认值
     * @return int解析结果或默认值
     */
    public static int parseIntOrDefault(String strNumber, int defaultValue) {
        // Primitive counterpart of parseIntWithDefault with the same acceptance rules, without
        // boxing the result.
        if (TextUtils.isEmpty(strNumber)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(strNumber);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * 将字符串解析为long类型，解析失败返回指定默认值
     * @param strNumber 待解析的字符串
     * @param defaultValue 解析失败时的默认值
     * @return long解析结果或默认值
     */
    public static long parseLongOrDefault(String strNumber, long defaultValue) {
        if (TextUtils.isEmpty(strNumber)) {
            return defaultValue;
        }
        try {
            return Long.parseLong(strNumber);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * 将字符串解析为float类型，解析失败返回指定默认值
     * @param strNumber 待解析的字符串
     * @param defaultValue 解析失败时的默认值
     * @return float解析结果或默认值
     */
    public static float parseFloatOrDefault(String strNumber, float defaultValue) {
        if (TextUtils.isEmpty(strNumber)) {
            return defaultValue;
        }
        try {
            return Float.parseFloat(strNumber);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * 将字符串解析为double类型，解析失败返回指定默认值
     * @param strNumber 待解析的字符串
     * @param defaultValue 解析失败时的默认值
     * @return double解析结果或默认值
     */
    public static double parseDoubleOrDefault(String strNumber, double defaultValue) {
        if (TextUtils.isEmpty(strNumber)) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(strNumber);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }
}
