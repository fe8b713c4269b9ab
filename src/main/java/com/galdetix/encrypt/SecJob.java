/*
 * Turns strings into Base64 ciphertext and back by handing UTF-8 bytes to two native routines,
 * encrypt2 and decrypt2. The encrypt and decrypt entry points forward to the key-taking variants
 * with a null key. decryptBytes skips the Base64 step for callers that already hold raw
 * ciphertext. Every public method reports failure the same way: empty input, a missing native
 * library or any exception inside the try block gives an empty string instead of a thrown error,
 * so callers must treat "" as failure.
 */
package com.galdetix.encrypt;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * 字符串加密解密的工具
 * 加密结果转成Base64, 加密解密操作在so层进行
 */
public class SecJob {
	/**
	 * Implemented in a loaded native library. Calling it before that library is loaded throws
	 * UnsatisfiedLinkError, which the wrappers below catch as a Throwable.
	 */
	public static native byte[] encrypt2(Context context, byte[] baseStr, byte[] key, int keyLen);

	public static native byte[] decrypt2(Context context, byte[] secStr, byte[] key, int keyLen);

	/**
	 * 使用默认的秘钥进行加密
	 *
	 * @param secStr  要加密的字符串
	 * @return 加密后的字符串 经过Base64转码 如果为空字符串，则说明加密出错了
	 */
	@NonNull
	public static String encrypt(Context context, @NonNull String secStr) {
		return encryptWithKey(context, secStr, null);
	}

	/**
	 * 使用自定义的秘钥进行加密
	 *
	 * @param secStr  要加密的字符串
	 * @param key     设置秘钥
	 */
	@NonNull
	public static String encryptWithKey(Context context, @NonNull String secStr, @Nullable String key) {
		String base64Str = "";
		// Empty input returns at once, without reaching the native code.
		if (TextUtils.isEmpty(secStr)) {
			return base64Str;
		}
		try {
			byte[] secByte = null;
			int keylen = 0;
			// A null key leaves secByte null and keylen 0, which is how the default-key call from
			// encrypt reaches the native side.
			if (key != null) {
				secByte = key.getBytes("UTF-8");
				keylen = key.length();
			}
			byte[] encodstr2 = encrypt2(context, secStr.getBytes("UTF-8"), secByte, keylen);
			// Base64.DEFAULT wraps long output with line breaks and ends it with a newline;
			// decryptWithKey decodes with the same flag, so the two stay compatible. A null native
			// result fails here and is caught below, which leaves the empty string.
			base64Str = new String(android.util.Base64.encode(encodstr2, android.util.Base64.DEFAULT), "UTF-8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Throwable e) {
		    e.printStackTrace();
        }
		return base64Str;
	}

	/**
	 * 使用默认的秘钥进行解密
	 *
	 * @param base64Str 要解密的字符串
	 * @return 返回为解密后的明文, 如果返回为空字符串说明没有解密成功
	 */
	@NonNull
	public static String decrypt(Context context, @NonNull String base64Str) {
		return decryptWithKey(context, base64Str, null);
	}

	/**
	 * 解密byte数组，不经过Base64转换
	 */
	@NonNull
	public static String decryptBytes(Context context, @NonNull byte[] secBytes, @Nullable String key) {
		String sec = "";
		// Unlike the String variants, the null or empty check is on the raw array, and no Base64
		// decoding follows.
		if (secBytes == null || secBytes.length == 0) {
			return sec;
		}
		byte[] destBytes = null;
		try {
			byte[] secByte = null;
			int keylen = 0;
			if (key != null) {
				secByte = key.getBytes("UTF-8");
				keylen = key.length();
			}
			destBytes = decrypt2(context, secBytes, secByte, keylen);
			sec = new String(destBytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Throwable e) {
		    e.printStackTrace();
        }
		return sec;
	}

	/**
	 * 使用指定的秘钥进行解密
	 *
	 * @param secStr  要解密的字符串
	 * @param key     指定的秘钥
	 */
	@NonNull
	public static String decryptWithKey(Context context, @NonNull String secStr, @Nullable String key) {
		String sec = "";
		if (TextUtils.isEmpty(secStr)) {
			return sec;
		}
		byte[] destBytes = null;
		try {
			byte[] secByte = null;
			int keylen = 0;
			if (key != null) {
				secByte = key.getBytes("UTF-8");
				keylen = key.length();
			}
			// The Base64 text is decoded before it goes to the native side. decryptBytes
			// takes bytes without that step.
			destBytes = decrypt2(context, Base64.decode(secStr, Base64.DEFAULT), secByte, keylen);
			// If decrypt2 returns null this line throws; the catch below turns that into an empty
			// result.
			sec = new String(destBytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Throwable e) {
		    e.printStackTrace();
        }
		return sec;
	}
}
