/*
 * Encodes text as single-line Base64 of its UTF-8 bytes, e.g. "hi" becomes "aGk=".
 */
package com.zensanor.commonlib.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class TextEncoder {

    /**
     * Base64 (no wrap) of the UTF-8 bytes; null stays null.
     */
    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
