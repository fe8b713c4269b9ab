/*
 * Wraps a security SDK for values carried in URLs. init registers the SDK with the application
 * context. encryptToUrl encrypts a message and then URL-encodes it. decryptFromUrl reverses the
 * steps: it URL-decodes, Base64-decodes and then decrypts. Blank input and caught failures give an
 * empty string instead of a value.
 */
package com.torvivik.sdknet.crypto;

import android.text.TextUtils;
import android.util.Base64;

import com.galdetix.encrypt.SecJob;
import com.torvivik.common.CommonProfile;
import com.secsdk.core.SecSdkConfig;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * URL 场景加解密
 */

public class SecUrlCodec {
    public static void init() {
        registerSecJob();
    }

    private static void registerSecJob() {
        try {
            // Any Throwable from SDK setup is printed and swallowed, so a failed setup does not
            // reach the caller of init.
            SecSdkConfig.init(CommonProfile.Companion.getContext(), "YOUR_SEC_SDK_APP_KEY");
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static synchronized String encryptToUrl(String message, String key) {
        String encrypted = encrypt(message, key);
        // An empty ciphertext, which includes the case of a blank message or key, skips encoding
        // and falls through to the empty-string return.
        if (!TextUtils.isEmpty(encrypted)) {
            try {
                return URLEncoder.encode(encrypted, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public static String encrypt(String message, String key) {
        // Returns empty when either argument is null or empty; otherwise the SDK result is
        // returned without URL encoding.
        if (TextUtils.isEmpty(message) || TextUtils.isEmpty(key)) {
            return "";
        }
        return SecJob.encryptWithKey(CommonProfile.Companion.getContext(), message, key);
    }

    public static synchronized String decryptFromUrl(String crypto, String key) {
        if (TextUtils.isEmpty(crypto) || TextUtils.isEmpty(key)) {
            return "";
        }
        String result = "";
        try {
            // The order matters: URL encoding is undone first, then Base64 with NO_WRAP, then the
            // raw bytes are decrypted; any exception leaves result empty.
            String encodeText = URLDecoder.decode(crypto);
            byte[] bytes = Base64.decode(encodeText.getBytes(StandardCharsets.UTF_8),
                    Base64.NO_WRAP);
            result = SecJob.decryptBytes(CommonProfile.Companion.getContext(),
                    bytes, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
