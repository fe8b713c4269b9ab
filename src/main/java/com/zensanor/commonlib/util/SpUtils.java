/*
 * Boolean and int preferences in one private file, opened through the application from
 * AppContextHolder on each call.
 */
package com.zensanor.commonlib.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zensanor.commonlib.AppContextHolder;

/**
 * One preferences file of the library, reached through AppContextHolder. Without a context the
 * defaults are returned and writes are dropped.
 */
public class SpUtils {
    private static final String FILE_NAME = "zensanor_commonlib";

    /**
     * The file is looked up on every call; Android caches SharedPreferences instances per file
     * name, so repeated lookups stay cheap.
     */
    private static SharedPreferences prefs() {
        Context context = AppContextHolder.getContext();
        return context == null ? null : context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        SharedPreferences sp = prefs();
        // A key stored with another type makes getBoolean throw ClassCastException.
        return sp == null ? defValue : sp.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences sp = prefs();
        if (sp != null) {
            // apply writes asynchronously, but later reads see the value right away.
            sp.edit().putBoolean(key, value).apply();
        }
    }

    public static int getInt(String key, int defValue) {
        SharedPreferences sp = prefs();
        return sp == null ? defValue : sp.getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        SharedPreferences sp = prefs();
        if (sp != null) {
            sp.edit().putInt(key, value).apply();
        }
    }
}
