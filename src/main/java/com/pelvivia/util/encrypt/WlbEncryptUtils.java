/*
 * XORs each byte of the value with the hex MD5 of the key, repeated in a cycle, then
 * Base64-encodes the result. Running the same XOR over the decoded bytes restores the plaintext. A
 * null key makes md5String return null, so keyMd5.length() throws NullPointerException, and a null
 * value throws as well.
 */
package com.pelvivia.util.encrypt;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * 加密工具类
 */
public class WlbEncryptUtils {
	/**
	 * 使用秘钥的MD5对字符串做异或加密
	 * @param key 秘钥
	 * @param value 明文
	 * @return 密文，失败返回null
	 */
	public static String encryptStringWithKey(final String key, final String value) {
		final String keyMd5 = WlbMd5Utils.md5String(key);// md5秘钥
		final byte[] valueByte = value.getBytes();//待计算字符串byte数组
		final int keyLength = keyMd5.length();//秘钥长度
		final int valueLength = valueByte.length;//待计算字符串长度
		final byte[] encodesByte = new byte[valueLength];//加密字符串
		for (int i = 0; i< valueLength; i++) {
			// keyLength is always 32 hex characters, so byte 33 uses keyMd5.charAt(1).
			encodesByte[i] = (byte) (valueByte[i] ^ (keyMd5.charAt(i % keyLength)));
		}
		//base64编码，UTF-8编码方式把byte转为String
		String encodeStr = null;
		try {
			// DEFAULT inserts a line break every 76 output characters and at the end.
			encodeStr = new String(Base64.encode(encodesByte, Base64.DEFAULT), "UTF-8");
		} catch (final UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return encodeStr;
	}
}
