/*
 * Computes MD5 as lowercase hex for strings and files; both paths pass the digest to
 * byteArrayToString, which joins two hex digits per byte from byteToString, giving 32 characters.
 */
package com.pelvivia.util.encrypt;

import com.pelvivia.util.WlbIoUtils;
import com.pelvivia.util.WlbLogger;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class WlbMd5Utils {

	/**
	 * The Constant TAG.
	 */
	private static final String TAG = WlbMd5Utils.class.getSimpleName();

	/**
	 * Byte array to hex string.
	 *
	 * @param b the bytes
	 * @return the string
	 */
	private static String byteArrayToString(final byte[] b) {
		final StringBuilder stringBuilder = new StringBuilder();
		for (final byte anB : b) {
			stringBuilder.append(byteToString(anB));
		}
		return stringBuilder.toString();
	}

	/**
	 * Byte to two-digit hex string.
	 *
	 * @param mByte the byte
	 * @return the string
	 */
	private static String byteToString(final byte mByte) {
		final int intByte;
		if (mByte < 0) {
			// Maps signed bytes onto the range 0–255: -1 becomes 255, which gives "ff", and 10
			// gives "0a" because the quotient 0 keeps the leading zero.
			intByte = 256 + mByte;
		} else {
			intByte = mByte;
		}
		final int quotient = intByte / 16;
		final int mod = intByte % 16;
		final String resultStr = Integer.toHexString(quotient)
				+ Integer.toHexString(mod);
		return resultStr;
	}

	/**
	 * 字符串转成MD5.
	 *
	 * @param string the string
	 * @return 字符串为null时，或计算Md5出错时，返回null
	 */
	public static String md5String(final String string) {
		if (string != null) {
			try {
				final MessageDigest messageDigest = MessageDigest.getInstance("MD5");
				// Hashes the string's default-charset bytes, so non-ASCII text can hash
				// differently on devices with different charsets; a null string returns null.
				return byteArrayToString(messageDigest.digest(string.getBytes()));
			} catch (final NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Md5 file.
	 *
	 * @param file the file
	 * @return the string, or null on error
	 */
	public static String md5File(final File file) {
		if (file == null || !file.exists()) {
			return null;
		}
		// The file is read in 1024-byte chunks, so it is never loaded whole.
		final byte[] buffer = new byte[1024];
		FileInputStream fileInputStream = null;
		try {
			final MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			fileInputStream = new FileInputStream(file);
			int len;
			while ((len = fileInputStream.read(buffer, 0, 1024)) != -1) {
				messageDigest.update(buffer, 0, len);
			}
			return byteArrayToString(messageDigest.digest());
		} catch (final Exception e) {
			// Any read or digest error is logged and falls through to null, and the stream is
			// closed in finally either way.
			WlbLogger.t(TAG).e(e, "md5File error: %s", file.getAbsolutePath());
		} finally {
			WlbIoUtils.closeSilently(fileInputStream);
		}
		return null;
	}
}
