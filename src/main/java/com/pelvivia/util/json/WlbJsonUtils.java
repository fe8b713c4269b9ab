/*
 * Public entry points that check for null or empty input before passing it to the package-private
 * unpacker and packer. Bad input is reported as a null result.
 */
package com.pelvivia.util.json;

import android.text.TextUtils;

import org.json.JSONObject;

public class WlbJsonUtils {

    public static <T extends IJsonAble> T unpackFromJsonStr(String jStr, Class<T> clazz) {

        T result = null;

        if (!TextUtils.isEmpty(jStr) && clazz != null) {

            try {
                // A malformed string makes this constructor throw; the stack trace is printed and
                // null is returned.
                JSONObject jObj = new JSONObject(jStr);
                result = JsonUnpacker.unpackFromJson(jObj, clazz);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }


    public static <T extends IJsonAble> T unpackFromJson(JSONObject jObj, Class<T> clazz) {

        T result = null;

        if (jObj != null && clazz != null) {

            // Fails with null if clazz cannot be created, since the unpacker catches that case
            // itself.
            result = JsonUnpacker.unpackFromJson(jObj, clazz);
        }

        return result;
    }


    public static <T extends IJsonAble> JSONObject packToJson(T model) {

        JSONObject result = null;

        if (model != null) {
            result = JsonPacker.packToJson(model);
        }

        return result;
    }

    public static <T extends IJsonAble> String packToJsonStr(T model) {

        String result = null;

        if (model != null) {
            JSONObject jObj = packToJson(model);
            if (jObj != null) {
                // The text is the compact form that JSONObject.toString() produces.
                result = jObj.toString();
            }
        }

        return result;
    }
}
