/*
 * Thin wrappers around fastjson that parse JSON into typed objects, lists or a JSONObject,
 * serialize objects back, and read a text asset for parsing. The parse and serialize methods
 * return null for empty input or a failed conversion instead of throwing. readAssetFile always
 * returns a string, possibly empty.
 */
package com.torvivik.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.List;

public class JsonUtils {


    public static <T> T fromJson(String jsonString, Class<T> type) {
        T result = null;
        if (!TextUtils.isEmpty(jsonString) && type != null) {
            try {
                result = JSON.parseObject(jsonString, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    /**
     * Use for generic targets, for example new TypeReference<List<Foo>>(){}.getType(); T is
     * unchecked, so a wrong type shows up as a ClassCastException where the caller assigns the
     * result.
     */
    public static <T> T fromJson(String jsonString, Type type) {
        T result = null;
        if (!TextUtils.isEmpty(jsonString) && type != null) {
            try {
                result = JSON.parseObject(jsonString, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    /**
     * A null type is passed straight to fastjson; any failure yields null and is not logged.
     */
    public static <T> List<T> parseArray(String jsonString, Class<T> type) {
        List<T> items = null;
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                items = JSON.parseArray(jsonString, type);
            } catch (Exception ignored) {
            }
        }
        return items;
    }


    public static JSONObject parseJsonObject(String jsonString) {
        JSONObject jsonObject = null;
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                jsonObject = JSON.parseObject(jsonString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }


    /**
     * Reads the asset as UTF-8 line by line and joins the lines with no separators, which keeps
     * JSON valid but merges lines of other text, e.g. "a\nb" becomes "ab". On any error, including
     * a missing file or a null context, returns whatever was read so far, often the empty string.
     */
    public static String readAssetFile(Context context, String file) {
        final StringBuilder buffer = new StringBuilder();
        BufferedReader bf = null;
        try {
            final AssetManager assetManager = context.getAssets();
            bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(file), "utf-8"));
            String line;
            while ((line = bf.readLine()) != null) {
                buffer.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bf != null) {
                try {
                    bf.close();
                } catch (Exception ignored) {
                }
            }
        }
        return buffer.toString();
    }


    public static String toJson(Object object) {
        String jsonString = null;
        if (object != null) {
            try {
                jsonString = JSON.toJSONString(object);
            } catch (Exception ignored) {
            }
        }
        return jsonString;
    }
}
