/*
 * AES encryption of strings. The key string's default-charset bytes become the AES key through
 * generateKey. encodeStr encrypts, Base64-encodes without line wraps and then URL-encodes as
 * UTF-8. decode only Base64-decodes and decrypts, so output from encodeStr must be URL-decoded
 * before it is passed in. Both methods return "" for empty input or any failure, including a key
 * that is not 16, 24 or 32 bytes.
 */
package com.pelvivia.util.encrypt;

import android.util.Base64;

import com.pelvivia.util.WlbTextUtils;

import java.net.URLEncoder;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密工具
 */
public class WlbAESUtil {
	private final static String ALGORITHM = "AES";
	private final static String ALGORITHM_STR = "AES/ECB/PKCS5Padding";

	public static final String ENCODE_KEY_UUID = "YOUR_AES_KEY_16B";


	/**
	 * 解密字符串
	 */
	public static String decode(final String key, final String content) {
		String result = "";
		if (WlbTextUtils.isAnyEmpty(key, content)) {
			return result;
		}
		try {
			final Key  secretKey = generateKey(key);
			// 创建密码器
			final Cipher cipher = Cipher.getInstance(ALGORITHM_STR);
			/**
			 * 密码器，第一个参数为：加密（ENCRYPT_MODE）或者解密（DECRYPT_MODE），
			 * 第二个参数为使用的KEY
			 */
			cipher.init(Cipher.DECRYPT_MODE, secretKey);
			// Expects plain Base64 without line breaks; the result is trimmed after decryption.
			final byte[] cipherByte = cipher.doFinal(Base64.decode(content.getBytes(), Base64.NO_WRAP));
			// 返回解密后的字符串
			return new String(cipherByte).trim();
		} catch (final Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public static String encodeStr(final String key, final String content) {
		String result = "";
		if (WlbTextUtils.isAnyEmpty(key, content)) {
			return result;
		}
		try {
			final Key secretKey = generateKey(key);
			final Cipher cipher = Cipher.getInstance(ALGORITHM_STR);
			/**
			 * 密码器，第一个参数为：加密（ENCRYPT_MODE）或者解密（DECRYPT_MODE），
			 * 第二个参数为使用的KEY
			 */
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			final byte[] cipherByte = cipher.doFinal(content.getBytes());
			// 加密结果先Base64编码，再URL编码
			final String bassstr = new String(Base64.encode(cipherByte, Base64.NO_WRAP));
			// URL encoding lets the '+', '/' and '=' characters of Base64 survive in query
			// strings.
			result = URLEncoder.encode(bassstr, "utf-8");

		} catch (final Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private static Key generateKey(final String key) {
		// The key bytes are used as-is, with no derivation, so their length alone decides whether
		// AES accepts the key.
		return new SecretKeySpec(key.getBytes(), ALGORITHM);
	}
}
