/*
 * Static checks on a string, each of which is false for null or empty text.
 */
package com.torvivik.util;

import android.text.TextUtils;
import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * Checks on free text (the clipboard): phone numbers, email addresses, a pattern found in it.
 */
public class StringChecks {

    /** Eleven digits starting with 1. */
    public static boolean isPhoneNumber(String text) {
        // matches() needs the whole text to fit, so surrounding spaces or a twelfth digit give
        // false.
        return !TextUtils.isEmpty(text) && text.matches("1\\d{10}");
    }

    public static boolean isEmailAddress(String text) {
        // Uses Android's built-in email pattern, which must also match the whole text.
        return !TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    /** Whether the text contains a match of regex, or of defaultRegex when regex is empty. */
    public static boolean matchesRegex(String text, String regex, String defaultRegex) {
        String pattern = TextUtils.isEmpty(regex) ? defaultRegex : regex;
        // find() accepts a match anywhere in the text. The pattern is compiled only when the text
        // is non-empty, because the && stops first.
        return !TextUtils.isEmpty(text) && Pattern.compile(pattern).matcher(text).find();
    }
}
