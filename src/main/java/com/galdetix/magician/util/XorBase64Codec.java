/*
 * Produces an obscured token for a string. It hex-digests data with md5String and XORs each byte
 * with the key string's character at the same index, cycling the key. It then Base64-encodes the
 * result with Android's DEFAULT flags, which add a trailing newline.
 */
package com.galdetix.magician.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class XorBase64Codec {

    /**
     * 对数据取摘要后与密钥异或，再做 base64 编码
     */
    public static String encode(String data) {
        String strNew = "";
        String outputKey = Md5Utils.md5String(data);

        byte[] bt = outputKey.getBytes();// 明文的字节数组

        int len = 0;
        String key = Md5Utils.md5String("");
        int i = 0, j = 0;

        len = key.length();
        int iLen = bt.length;

        byte[] byteResult = new byte[bt.length];

        for (i = 0, j = 0; i < iLen; i++, j++) {// 通过异或操作，获取密文的字节数组
            // Once the index reaches the key's length it wraps back to the key's first character.
            int k = j % len;
            byteResult[i] = (byte) (bt[i] ^ key.charAt(k));// 异或
        }

        try {
            String bytesol = new String(Base64.encode(byteResult, Base64.DEFAULT), "utf-8");
            return bytesol;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return strNew;
    }

}
