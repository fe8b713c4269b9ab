/*
 * Small string helpers that treat null and zero length as empty and fall back to the input or a
 * neutral result instead of throwing.
 */
package com.pelvivia.util;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文字操作类
 */
public class WlbTextUtils {

    /**
     * format the string with the args
     * 
     * @param str 格式字符串
     * @param args 格式参数
     * @return 格式化后的字符串，失败时返回原字符串
     */
    public static String format(String str, Object... args) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        if (args == null || args.length <= 0) {
            return str;
        }
        try {
            // A mismatch between str and args makes String.format throw, and the unformatted str
            // is returned instead; "%d items" with a String argument comes back unchanged.
            return String.format(str, args);
        } catch (Exception e) {
        	e.printStackTrace();
            return str;
        }
    }

  /**
   * 获取字符串中不同的字符个数
   */
    public static int getDiffCharNumber(String str) {
        int result = 0;
        if (!TextUtils.isEmpty(str)) {
            HashSet<Character> set = new HashSet<Character>();
            // Counts distinct UTF-16 char values, so "aab" gives 2 and a surrogate pair counts as
            // two chars.
            for (char c : str.toCharArray()) {
                set.add(c);
            }
            result = set.size();
        }
        return result;
    }

    /**
     * 判断是否全为数字
     * 
     * @param str 待判断的字符串
     * @return 是否全为数字
     */
    public static boolean isAllDigit(String str) {
        if (isEmpty(str)) {
            return false;
            }
        // The pattern accepts zero digits, but the empty check above means a match needs at least
        // one ASCII 0-9; "123" is true and "12a" is false.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return  isNum.matches();
    }

    /**
     * Returns true if any of the strings are null or of zero length
     *
     */
    public static boolean isAnyEmpty(String... strings) {
        // A null array or no arguments counts as empty; WlbSystemProp.putString relies on this to
        // reject a missing key or value.
        if (strings == null || strings.length == 0) {
            return true;
        }
        for (String s : strings) {
            if (isEmpty(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if the sequence is null or of zero length
     */
    public static boolean isEmpty(CharSequence sequence) {
        return sequence == null || sequence.length() == 0;
    }

}
