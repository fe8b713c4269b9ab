/*
 * Reversible byte mixing: XOR with the same key again restores the data, since x^k^k is x. The key
 * repeats, so byte i uses key byte i mod the key length.
 */
package com.sdk.statistic2345.util;

import android.util.Base64;

import java.nio.charset.Charset;

public class XorEncoder {

    /**
     * The UTF-8 bytes of data XOR the bytes of key (repeated), in Base64 without line breaks.
     */
    public static String xorEncode(String key, String data) {
        Charset utf8 = Charset.forName("UTF-8");
        byte[] keyBytes = key.getBytes(utf8);
        byte[] bytes = data.getBytes(utf8);
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] ^= keyBytes[i % keyBytes.length];
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
