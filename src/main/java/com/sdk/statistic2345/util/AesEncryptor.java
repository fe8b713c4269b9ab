/*
 * The key is the raw UTF-8 bytes of a string, so it must be 16, 24 or 32 bytes long. Any other
 * length, a null input or an unavailable cipher ends in the catch and returns null.
 */
package com.sdk.statistic2345.util;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesEncryptor {

    /**
     * AES/ECB/PKCS5Padding of the UTF-8 text in Base64 without line breaks; null on failure.
     */
    public static String encrypt(String key, String plain) {
        try {
            Charset utf8 = Charset.forName("UTF-8");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(utf8), "AES"));
            return Base64.encodeToString(cipher.doFinal(plain.getBytes(utf8)), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }
}
