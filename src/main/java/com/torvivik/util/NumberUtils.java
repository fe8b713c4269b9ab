/*
 * Static number helpers: byte-count labels, lenient parsing with defaults, two-digit padding,
 * conversion of an int to Chinese numerals, and float/double arithmetic. The arithmetic builds
 * each BigDecimal from the value's decimal string, so results follow the printed digits rather
 * than the binary value. Several methods return the input unchanged for zero or after an
 * exception. They truncate toward zero instead of rounding.
 */
package com.torvivik.util;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberUtils {

    /**
     * Integer division truncates: 1536 gives "1KB" and 1,572,864 gives "1MB". Sizes of a gigabyte
     * or more stay in MB, and negative sizes take the "B" branch.
     */
    public static String formatBytes(long size) {
        if(size<1024){
            return size+"B";
        }else if(size<1024*1024){
            return size/1024+"KB";
        }
        return size/(1024*1024)+"MB";
    }

    public static int parseIntOrZero(String s) {
        return parseIntOrDefault(s, 0);
    }

    /**
     * Null, empty, malformed or out-of-range strings yield the default; for example, "12a" gives 0
     * after printing the exception.
     */
    public static int parseIntOrDefault(String s, int defaultValue) {
        int i = defaultValue;
        if (!TextUtils.isEmpty(s)) {
            try {
                i = Integer.parseInt(s);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return i;
    }

    public static Integer parseInteger(String s) {
        return parseIntegerOrDefault(s, 0);
    }

    /**
     * Integer.valueOf throws NumberFormatException for null as well, so null returns the default;
     * surrounding spaces also fail.
     */
    public static Integer parseIntegerOrDefault(String s, Integer defaultValue) {
        try {
            return Integer.valueOf(s);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static Double parseDoubleSafe(String s) {
        return parseDoubleOrDefault(s, 0.0);
    }

    /**
     * Double.valueOf throws NullPointerException for null, which this catch does not handle, so
     * null is not turned into the default.
     */
    public static Double parseDoubleOrDefault(String s, Double defaultValue) {
        try {
            return Double.valueOf(s);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static Long parseLongSafe(String s) {
        return NumberUtils.parseLongOrDefault(s, 0L);
    }

    /**
     * Long.valueOf throws NumberFormatException for null, so null returns the default.
     */
    public static Long parseLongOrDefault(String s, Long defaultValue) {
        try {
            return Long.valueOf(s);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Null, zero and negatives give "00", 5 gives "05", and 123 stays "123".
     */
    public static String formatTwoDigits(Integer digits) {
        String digitStr = "00";
        if (digits != null && digits > 0) {
            digitStr = digits < 10 ? "0" + digits : digits.toString();
        }
        return digitStr;
    }

    /**
     * 转成中文表示方法
     *
     * @param number 输入数字
     * @return 中文表示数字
     */
    public static String toChineseNumeral(int number) {
        String numberStr = number + "";
        String capitalNumber = "";   //数字大写

        if (number == 0) {
            capitalNumber = "零";
        } else {
            int num = Math.abs(number);

            String unit[] = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
            // Place labels are indexed from the rightmost digit, with one entry per position up to
            // the hundred-millions digit.
            String place[] = {"", "十", "百", "千", "万", "十", "百", "千", "亿"};

            String sNum = String.valueOf(num);
            StringBuffer sb = new StringBuffer();
            // First maps each digit to its character, so 1234 becomes "一二三四".
            for (int i = 0; i < sNum.length(); i++) {
                int nn = Integer.parseInt(String.valueOf(sNum.charAt(i)));
                sb = sb.append(unit[nn]);
            }

            capitalNumber = String.valueOf(sb);

            int d = capitalNumber.length();

            int kk = 0;
            // Walks from the rightmost digit leftward, inserting the next place label after each
            // digit. No label is inserted for a final zero or a zero followed by a zero, and kk
            // advances only when a label is inserted. Example: "一二三四" becomes "一千二百三十四".
            while (d > 0) {
                if ((d == capitalNumber.length() && "零".equals("" + sNum.charAt(d - 1)))
                        || ("零".equals("" + sNum.charAt(d - 1)) && "零".equals("" + sNum.charAt(d)))) {

                } else {
                    sb = sb.insert(d, place[kk]);
                    kk++;
                }
                d--;
            }

            capitalNumber = sb.toString();

            if (!TextUtils.isEmpty(capitalNumber)) {
                //去掉转换后带有的"一十"
                if (capitalNumber.startsWith("一十")) {
                    // Example: 15 becomes "一十五" after the loop, and dropping the first character
                    // leaves "十五".
                    capitalNumber = capitalNumber.substring(1, capitalNumber.length());
                }
                // Trailing "零" characters left after the insertions are removed.
                while (capitalNumber.endsWith("零")) {
                    capitalNumber = capitalNumber.substring(0, capitalNumber.length() - 1);
                }
            }
        }

        if (number < 0) {
            capitalNumber = "负" + capitalNumber;
        }
        return capitalNumber;
    }

    /**
     * 对浮点数据按保留位数截断
     *
     * @param floatNum
     * @param point
     * @return
     */
    public static float roundFloat(float floatNum, int point) {
        // Zero, or a non-positive scale, returns the value unchanged. NaN or infinity make
        // BigDecimal throw, and the catch also returns the input.
        if (floatNum == 0 || point <= 0) {
            return floatNum;
        }
        try {
            BigDecimal bigDecimal = new BigDecimal(String.valueOf(floatNum));
            // ROUND_DOWN truncates toward zero; for example, 3.789f with point 2 becomes 3.78.
            bigDecimal = bigDecimal.setScale(point, BigDecimal.ROUND_DOWN);
            return bigDecimal.floatValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return floatNum;
    }

    /**
     * 显示浮点值类带万位的最大值
     *
     * @param floatNum
     * @return
     */
    @Deprecated
    public static String formatFloatCount(float floatNum) {
        String str;
        // Negative values show "0". String.format uses the default locale, so the decimal
        // separator can differ.
        if (floatNum < 0) {
            return "0";
        }
        if (floatNum < 1000) {
            str = String.format("%1.2f", floatNum);
            return str;
        } else if (floatNum < 10000) {
            str = String.format("%1.1f", roundFloat(floatNum, 1));
            return str;
        } else if (floatNum < 10000000) {
            // Example: 12345 gives 1.2345, which is truncated to 1.23 and shown as "1.23万";
            // 25,000,000 falls through to "2.5千万".
            str = String.format("%1.2f万", roundFloat((floatNum / 10000), 2));
            return str;
        }
        str = String.format("%1.1f千万", roundFloat((floatNum / 10000000), 1));
        return str;
    }

    /**
     * 将double转换为float
     *
     * @param number
     * @return
     */
    public static float doubleToFloat(double number) {
        float result = 0f;
        // Zero short-circuits; NaN or infinity make BigDecimal throw and fall back to a plain
        // cast.
        if (0f == number) {
            return result;
        }
        try {
            BigDecimal bigDecimal = new BigDecimal(String.valueOf(number));
            result = bigDecimal.floatValue();
        } catch (Exception e) {
            e.printStackTrace();
            result = (float) number;
        }
        return result;
    }

    /**
     * 将Int转换为float
     *
     * @param number
     * @return
     */
    public static float intToFloat(int number) {
        float result = 0f;
        if (0 == number) {
            return result;
        }
        try {
            BigDecimal bigDecimal = new BigDecimal(String.valueOf(number));
            result = bigDecimal.floatValue();
        } catch (Exception e) {
            e.printStackTrace();
            result = number;
        }
        return result;
    }

    /**
     * 将float转换为double
     *
     * @param number
     * @return
     */
    public static double floatToDouble(float number) {
        double result = 0d;
        if (0f == number) {
            return result;
        }
        try {
            // Going through the string keeps the printed digits: 0.1f becomes 0.1d rather than the
            // 0.10000000149011612 that plain widening gives.
            BigDecimal bigDecimal = new BigDecimal(String.valueOf(number));
            result = bigDecimal.doubleValue();
        } catch (Exception e) {
            e.printStackTrace();
            result = number;
        }
        return result;
    }

    /**
     * 两个浮点数相加
     *
     * @param a
     * @param b
     * @return
     */
    public static float addFloats(float a, float b) {
        float result = a;

        // If either operand is zero the other is returned directly; otherwise 0.1f + 0.2f is added
        // as decimals 0.1 + 0.2 = 0.3.
        if (0f != a) {
            if (0f == b) {
                return a;
            }
        } else {
            return 0f == b ? 0f : b;
        }

        try {
            BigDecimal bigDecimalA = new BigDecimal(String.valueOf(a));
            BigDecimal bigDecimalB = new BigDecimal(String.valueOf(b));
            BigDecimal bigDecimalC = bigDecimalA.add(bigDecimalB);
            result = bigDecimalC.floatValue();
        } catch (Exception e) {
            e.printStackTrace();
            result = a + b;
        }
        return result;
    }

    /**
     * 两个数的相除
     *
     * @param a        被除数
     * @param b        除数
     * @param newScale 保留的小数点位数
     * @return
     */
    public static double divideDouble(double a, double b, int newScale) {
        double result = a;

        // A zero dividend or a zero divisor returns the dividend unchanged, so dividing by zero
        // gives a, not infinity.
        if (0d == a) {
            return result;
        } else {
            if (0d == b) {
                return result;
            }
        }

        if (newScale < 0) {
            newScale = 0;
        }

        try {

            BigDecimal bigDecimalA = new BigDecimal(String.valueOf(a));
            BigDecimal bigDecimalB = new BigDecimal(String.valueOf(b));
            // Truncates to newScale digits: 10 / 3 with scale 2 gives 3.33, and 2 / 3 gives 0.66.
            BigDecimal bigDecimalC = bigDecimalA.divide(bigDecimalB, newScale, RoundingMode.DOWN);
            result = bigDecimalC.doubleValue();
        } catch (Exception e) {
            e.printStackTrace();
            result = a / b;
        }
        return result;
    }

    /**
     * double的浮点类型的处理
     *
     * @param value double类型的值
     * @param point 保留的小数点后位数
     * @return
     */
    public static String formatDouble(double value, int point) {
        String strValue = null;

        if (value == 0) {
            return "0";
        }

        try {
            if (point <= 0) {
                point = 0;
            }
            // Example: 3.14159 with point 2 truncates to 3.14 and prints "3.14", while 2.50 with
            // point 1 prints "2.5" and 2.0 prints "2".
            BigDecimal bigDecimal = new BigDecimal(String.valueOf(value));
            bigDecimal = bigDecimal.setScale(point, BigDecimal.ROUND_DOWN);
            BigDecimal stripTrailingZeros = bigDecimal.stripTrailingZeros();
            if (stripTrailingZeros.floatValue() - stripTrailingZeros.intValue() == 0) {
                strValue = String.valueOf(stripTrailingZeros.intValue());
            } else {
                // The non-whole result is printed through floatValue, so it only keeps float
                // precision.
                strValue = String.valueOf(stripTrailingZeros.floatValue());
            }
            return strValue;
        } catch (Exception e) {
            e.printStackTrace();
            return String.valueOf(value);
        }
    }
}
