/*
 * Encrypts and decrypts text with AES in CBC mode, using a fixed key and IV held as byte arrays.
 * Each call builds its own Cipher, so no cipher state is shared between calls. Empty input and
 * every failure, such as bad Base64 or bad padding, return an empty string, so an empty result
 * stands for both.
 */
package com.zendevan.library1.util;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS5 padding) with the key the union apps and the user-centre server share; text in
 * and out as Base64. Failures give "".
 */
public class AesEncrypter {
    /**
     * Both arrays are 16 bytes in UTF-8, which selects AES-128. A key of a length other than 16,
     * 24 or 32 bytes would make init throw, and the IV must stay 16 bytes for CBC.
     */
    private static final byte[] KEY = "uc-union-key-128".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "uc-union-iv-0128".getBytes(StandardCharsets.UTF_8);

    public static String encrypt(String plain) {
        if (TextUtils.isEmpty(plain)) {
            return "";
        }
        try {
            // The UTF-8 bytes are padded up to a whole 16-byte block, so a 5-byte text gives 16
            // cipher bytes and 24 Base64 characters.
            byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    public static String decrypt(String encrypted) {
        if (TextUtils.isEmpty(encrypted)) {
            return "";
        }
        try {
            // Text that was not produced with this key and IV normally fails the padding check and
            // ends as an empty string.
            byte[] out = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(encrypted, Base64.NO_WRAP));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        // Cipher objects are not thread-safe, so building a new one per call keeps concurrent
        // callers apart.
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return c;
    }
}
