/*
 * Hex digest helpers for strings and files, plus two per-app identifiers. md5String hashes a
 * string's bytes and returns "" on null input or failure. md5File maps the whole file read-only,
 * digests it, and hex-encodes the result through bytesToHex, returning null on failure. getApkMd5
 * digests the installed package file named by ApplicationInfo.sourceDir. getMagicianId instead
 * takes the manifest digest from ManifestDigest and turns null into "".
 */
package com.galdetix.magician.util;

import android.content.Context;

import com.galdetix.magician.loader.api.MagicianLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Md5操作工具类
 *
 */
public class Md5Utils {
    /**
     * Lowercase nibble table that appendHexByte indexes with values 0 to 15.
     */
    private static char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
            'e', 'f'};

    /**
     * 获取一个字符串的MD5值
     */
    public static String md5String(String s) {
        if (s == null) {
            return "";
        }

        try {
            // getBytes() uses the platform default charset, so non-ASCII input can hash
            // differently under another charset.
            byte[] btInput = s.getBytes();

            MessageDigest mdInst = MessageDigest.getInstance("");

            mdInst.update(btInput);
            byte[] md = mdInst.digest();

            StringBuffer sb = new StringBuffer("");
            for (int i = 0; i < md.length; i++) {
                // Converts the signed byte to 0..255: -1 becomes 255.
                int val = md[i];
                if (val < 0) {
                    val += 256;
                }
                // Pads single-digit values, so 10 is written as "0a" and every byte takes two
                // characters.
                if (val < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(val));
            }

            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String md5File(File file) {
        if (file == null) {
            return null;
        } else {
            FileInputStream in = null;
            try {
                MessageDigest digest = MessageDigest.getInstance("");

                in = new FileInputStream(file);
                // The whole file, from offset 0 to file.length(), is mapped in one region; a
                // mapping failure is caught below and gives null.
                MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
                digest.update(byteBuffer);

                return bytesToHex(digest.digest());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        // Closing the stream also closes the channel it handed out for the
                        // mapping.
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return null;
        }
    }

    private static String bytesToHex(byte[] bytes) {
        return bytes != null ? bytesToHexRange(bytes, 0, bytes.length) : null;
    }

    private static String bytesToHexRange(byte[] bytes, int start, int len) {
        StringBuffer sb = new StringBuffer(len * 2);
        // There is no bounds check; start + len must stay within the array, and bytesToHex always
        // passes the full length.
        int end = start + len;
        for (int i = start; i < end; i++) {
            appendHexByte(bytes[i], sb);
        }

        return sb.toString();
    }

    private static void appendHexByte(byte b, StringBuffer sb) {
        if (sb != null) {
            // Masking with 240 keeps the high nibble of the sign-extended byte, then shifting
            // gives 0..15. For example, 0xA7 gives 'a' here and '7' from b & 15, so the output is
            // "a7".
            char c1 = HEX_DIGITS[(b & 240) >> 4];
            char c2 = HEX_DIGITS[b & 15];
            sb.append(c1);
            sb.append(c2);
        }
    }


    public static String getApkMd5(Context context) {
        if (context != null) {
            try {
                String sourceDir = context.getApplicationInfo().sourceDir;
                File mApkFile = new File(sourceDir);
                if (mApkFile != null && mApkFile.exists() && mApkFile.canRead()) {
                    String localIdStr = md5File(mApkFile);
                    return localIdStr;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public static String getMagicianId(Context context) {
        if (context == null) {
            // A null context, an exception, or a null manifest digest all yield "", never null.
            return "";
        }

        String localId = null;
        try {
            String sourceDir = context.getApplicationInfo().sourceDir;
            MagicianLog.i("Md5Utils", "getAppMagicianId() sourceDir=" + sourceDir);
            localId = ManifestDigest.getManifestMd5(sourceDir);
            MagicianLog.i("Md5Utils", "getAppMagicianId() magicianId=" + localId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (localId == null) {
            return "";
        }

        return localId;
    }

}
