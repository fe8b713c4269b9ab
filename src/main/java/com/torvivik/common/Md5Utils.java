/*
 * Computes MD5 digests of strings, byte arrays and files and renders each as 32 lowercase hex
 * characters. Three hex encoders are used: an inline loop for strings and byte arrays, a nibble
 * loop for streamed file reads, and a lookup through hexDigits for memory-mapped files. md5(File)
 * picks the mapped or streamed path by API level. Failure results differ per entry point:
 * md5(String) and md5MappedFile give null, md5File and md5(byte[]) give "".
 */
package com.torvivik.common;

import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * md5加密帮助类
 *
 */
public class Md5Utils {


    /**
     * Lookup table for appendHexByte: index 0–15 selects that value's lowercase hex digit.
     */
    protected static char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * 加密MD5加密
     *
     * @param value 需要加密的文本
     */
    public static String md5(String value) {
        // Null or empty text returns "" without hashing.
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        // The text is encoded with the platform default charset before hashing, so the digest of
        // non-ASCII text depends on that charset.
        try {
            // 文字信息摘要类 MessageDigest
            MessageDigest md = MessageDigest.getInstance("MD5");
            // 获取byte产生的文字信息摘要
            md.update(value.getBytes());
            // An MD5 digest is 16 bytes, so the loop below always builds 32 characters.
            byte b[] = md.digest();
            int i;
            // 转换为16进制的字符串
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                // Java bytes are signed; adding 256 maps -1 (0xFF) to 255, so toHexString yields
                // "ff" rather than "ffffffff".
                if (i < 0) {
                    i += 256;
                }
                // toHexString drops leading zeros, so values below 16 get a "0" pad: 10 becomes
                // "0a", keeping every byte two characters wide.
                if (i < 16) {
                    buf.append("0");
                }
                buf.append(Integer.toHexString(i));
            }
            value = buf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Only a missing MD5 provider reaches here, and the caller then gets null rather than
            // "".
            value = null;
        }
        return value;
    }

    /**
     * 加密MD5加密
     *
     * @param file 需要加密的文件
     */
    public static String md5(File file) {
        // From API 11 the memory-mapped path is used, which returns null on any failure, including
        // a missing file; older levels stream the file and return "" instead.
        return Build.VERSION.SDK_INT >= 11 ? md5MappedFile(file) : md5File(file);
    }

    /**
     * 对文件进行加密
     *
     * @param file 需要加密的文件
     */
    public static String md5File(File file) {
        // A null or missing file returns "" before any stream is opened.
        if (file == null || !file.exists()) {
            return "";
        }
        String text = "";
        FileInputStream ins = null;
        byte[] buffer = new byte[1024];
        int len;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            ins = new FileInputStream(file);
            // Only the len bytes actually read are fed to the digest, so a short final chunk does
            // not hash leftover bytes from the previous read.
            while ((len = ins.read(buffer, 0, 1024)) != -1) {
                messageDigest.update(buffer, 0, len);
            }
            byte[] bytes = messageDigest.digest();
            text = toHexString(bytes);
        } catch (Exception e) {
            // On failure text stays "", the same value a missing file gives.
            e.printStackTrace();
        } finally {
            // Closing in finally releases the stream on success and failure alike.
            try {
                if (ins != null) {
                    ins.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return text;
    }

    private static String toHexString(byte[] b) {
        if (b == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // A negative byte sign-extends when promoted to int, so the mask after >>> is what keeps
        // the high nibble in 0–15: byte -1 gives 15.
        for (int i = 0; i < b.length; i++) {
            // 先输出高4位，再输出低4位
            int b1 = (b[i] >>> 4) & 0x0F;
            // Two passes: the first emits the high nibble computed above, then b1 is reassigned to
            // the low nibble. Byte 0x3C emits '3' then 'c'.
            for (int j = 0; j <= 1; j++) {
                if (b1 >= 0 && b1 <= 9) {
                    sb.append((char) (b1 + '0'));
                } else {
                    // Values 10–15 map to 'a'–'f'.
                    sb.append((char) (b1 - 10 + 'a'));
                }
                b1 = b[i] & 0x0F;
            }
        }
        return sb.toString();
    }

    /**
     * 采用内存文件映射方式进行MD5
     */
    public static String md5MappedFile(File file) {
        if (file == null) {
            return "";
        }
        FileInputStream ins = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            ins = new FileInputStream(file);
            // The whole file is mapped read-only from offset 0 to its current length and hashed in
            // one update; FileChannel.map rejects sizes above Integer.MAX_VALUE, which ends in the
            // null below.
            ByteBuffer byteBuffer = ins.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            messageDigest.update(byteBuffer);
            byte[] bytes = messageDigest.digest();
            return bytesToHex(bytes);
        } catch (Exception e) {
            // Any failure, including a file that does not exist, returns null.
            return null;
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (Exception e) {
                    //do nothing
                }
            }
        }
    }


    /**
     * 加密MD5加密
     *
     * @param bytes 需要加密的bytes
     */
    public static String md5(byte[] bytes) {
        // Unlike md5(String) there is no empty-input check, and any exception yields "" instead of
        // null.
        String value = null;
        try {
            // 文字信息摘要类 MessageDigest
            MessageDigest md = MessageDigest.getInstance("MD5");
            // 获取byte产生的文字信息摘要
            md.update(bytes);
            byte b[] = md.digest();
            int i;
            // 转换为16进制的字符串
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                if (i < 0) {
                    i += 256;
                }
                if (i < 16) {
                    buf.append("0");
                }
                buf.append(Integer.toHexString(i));
            }
            value = buf.toString();
        } catch (Exception e) {
            e.printStackTrace();
            value = "";
        }
        return value;
    }


    private static String bytesToHex(byte[] bytes) {
        // A null digest yields "".
        return bytes == null ? "" : bytesToHex(bytes, 0, bytes.length);
    }

    private static String bytesToHex(byte[] bytes, int start, int len) {
        // Capacity is len * 2 because each byte becomes two characters.
        StringBuffer sb = new StringBuffer(len * 2);
        // The caller must keep start + len within bytes.length, or the loop indexes past the
        // array.
        int end = start + len;

        for (int i = start; i < end; ++i) {
            appendHexByte(bytes[i], sb);
        }

        return sb.toString();
    }

    private static void appendHexByte(byte b, StringBuffer sb) {
        // Masking with 240 (0xF0) before the shift keeps the high nibble in 0–15 even for negative
        // bytes. Byte -16 (0xF0) gives h0 'f' and h1 '0'.
        char h0 = hexDigits[(b & 240) >> 4];
        char h1 = hexDigits[b & 15];
        // With a null buffer the digits are computed but nothing is appended.
        if (sb != null) {
            sb.append(h0);
            sb.append(h1);
        }
    }
}
