/*
 * Static helpers for comparing URLs and measuring text length.
 */
package com.torvivik.util;

import android.text.TextUtils;

/**
 * URL text helpers.
 */
public class UrlUtils {

    /**
     * The URL without its scheme and trailing slashes, so "https://a.example/x/" and "a.example/x"
     * compare equal; null stays null.
     */
    public static String normalizeUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String result = url.trim().replaceFirst("^[a-zA-Z][a-zA-Z0-9+.-]*://", "");
        // Every trailing slash is removed, not just one, so "a.example/x//" becomes "a.example/x".
        while (result.endsWith("/")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /** Length counting each non-ASCII character (e.g. Chinese) as two. */
    public static int getLength(String text) {
        if (text == null) {
            return 0;
        }
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            // Each char below 128 counts 1 and every other char counts 2: "ab中" gives 1+1+2 = 4. A
            // character stored as a surrogate pair counts 4.
            length += text.charAt(i) < 128 ? 1 : 2;
        }
        return length;
    }
}
