/*
 * Form-encodes text, so a space becomes + and & becomes %26; on error the input comes back
 * unchanged.
 */
package com.sdk.statistic2345.util;

import java.net.URLEncoder;

public class DataEncoder {

    /**
     * URL-encodes text (UTF-8) for the form body.
     */
    public static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }
}
