/*
 * Static wrapper over SharedPreferences: each call opens the named file in private mode through
 * the shared context, reads with the caller's fallback or writes one key. Writes use apply, which
 * updates the in-memory copy at once and saves to disk in the background. Only the String methods
 * can target a file other than the default one.
 */
package com.jaltetor.commonlib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取，默认文件名由 CommonUtil.init 设置
 */
public class SPUtil {

    /**
     * Read on every call, so after setDefaultName all default-file calls go to the new file and
     * earlier values stay in the old one.
     */
    private static String defaultName = "UpgradeSp";

    public static void setDefaultName(String name) {
        defaultName = name;
    }

    private static SharedPreferences sp(String name) {
        return CommonUtil.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getValue(String key, String defValue) {
        return getValue(defaultName, key, defValue);
    }

    public static String getValue(String name, String key, String defValue) {
        return sp(name).getString(key, defValue);
    }

    /**
     * The overload follows the fallback's type: getValue(k, 0) reads an int, getValue(k, 0L) a
     * long; reading a key stored as another type throws ClassCastException.
     */
    public static int getValue(String key, int defValue) {
        return sp(defaultName).getInt(key, defValue);
    }

    public static long getValue(String key, long defValue) {
        return sp(defaultName).getLong(key, defValue);
    }

    public static boolean getValue(String key, boolean defValue) {
        return sp(defaultName).getBoolean(key, defValue);
    }

    public static void setValue(String key, String value) {
        setValue(defaultName, key, value);
    }

    public static void setValue(String name, String key, String value) {
        sp(name).edit().putString(key, value).apply();
    }

    public static void setValue(String key, int value) {
        sp(defaultName).edit().putInt(key, value).apply();
    }

    public static void setValue(String key, long value) {
        sp(defaultName).edit().putLong(key, value).apply();
    }

    public static void setValue(String key, boolean value) {
        sp(defaultName).edit().putBoolean(key, value).apply();
    }

    public static void remove(String key) {
        sp(defaultName).edit().remove(key).apply();
    }
}
