/*
 * Obscures string maps for transport. dateEncode serialises the map to JSON, XORs its bytes with a
 * repeating key and Base64-encodes the result, and dateDecode reverses the Base64 and XOR steps.
 * Because XOR with the same key byte undoes itself, text encoded with a key decodes with that same
 * key. The forms without a key use AUTH_KEY, the MD5 of a fixed string.
 */
package com.jaltetor.commonlib.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.torvivik.common.JsonUtils;
import com.torvivik.common.Md5Utils;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 异或加密方式
 */
public class EncodeUtil {
    private static final String S = "app_update";
    public static final String AUTH_KEY = Md5Utils.md5(S);


    /**
     * 异或解密
     * @param encodeParam base64 编码的字符串
     * @return decode string
     */
    public static String dateDecode(String encodeParam){
        return dateDecode(encodeParam , AUTH_KEY);
    }

    /**
     * 异或解密
     * @param encodeParam base64 编码的字符串
     * @param S 秘钥
     * @return decode string
     */
    public static String dateDecode(String encodeParam , String S){
        // An empty input or key yields an empty string, which also keeps i % len from dividing by
        // zero.
        if (TextUtils.isEmpty(encodeParam) || TextUtils.isEmpty(S)){
            return "";
        }
        byte[] o = Base64.decode(encodeParam,Base64.DEFAULT);
        int len = S.length();
        int g = o.length;
        byte[] outPut = new byte[o.length];
        int i;
        for (i = 0 ; i < g ; i ++){
            // The key repeats: with a 3-character key, byte 4 uses key character 1. Only the low
            // eight bits of the char survive the byte cast.
            int k = i % len;
            outPut[i] = (byte) (o[i] ^ S.charAt(k));
        }
        // Bytes are read with the platform default charset, matching the getBytes() call in
        // dateEncode.
        return new String(outPut);
    }

    /**
     * 异或加密 + base64编码
     * @param param 需要加密的对象
     * @return base64 encode string
     */
    public static String dateEncode(Map<String , String> param ){
        return dateEncode(AUTH_KEY , param);
    }
    /**
     * 异或加密 + base64编码
     * @param param 需要加密的对象
     * @param S 秘钥
     * @return base64 encode string
     */
    public static String dateEncode(String S , Map<String , String> param ){
        if (TextUtils.isEmpty(S)|| param == null){
            return "";
        }
        String paramsStr = JsonUtils.toJson(param);
        LogUtils.d("parems str is " + paramsStr);

        if(TextUtils.isEmpty(paramsStr)){
            return "";
        }
        // Uses the platform default charset, which dateDecode mirrors when rebuilding the string.
        byte[] b = paramsStr.getBytes();
        int len = S.length();
        int g = b.length;
        byte[] outPut = new byte[b.length];
        int i;
        for (i = 0 ; i < g ; i ++){
            int k = i % len;
            outPut[i] = (byte) (b[i] ^ S.charAt(k));
        }
        try {
            // Base64.DEFAULT output contains line breaks, including a trailing one.
            String encodeStr = new String(Base64.encode(outPut,Base64.DEFAULT),"utf-8");
            LogUtils.d("encode des is " + encodeStr);
            return encodeStr;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only if UTF-8 is reported as unsupported.
        return "";
    }
}
