package com.torvivik.util;

/**
 * Sizes of text the app sends on.
 */
public class UrlUtils {

    /** Length counting each non-ASCII character (e.g. Chinese) as two. */
    public static int getLength(String text) {
        if (text == null) {
            return 0;
        }
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            length += text.charAt(i) < 128 ? 1 : 2;
        }
        return length;
    }
}
