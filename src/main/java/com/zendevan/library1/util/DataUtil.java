/*
 * Thin access to one private SharedPreferences file used by the user-centre code. Every write uses
 * apply, so it shows in memory at once and reaches disk later.
 */
package com.zendevan.library1.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The user centre's own preferences, file "user.center" (other parts of the app read it too). */
public class DataUtil {
    private static final String FILE = "user.center";

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        // A missing key reads as an empty string instead of null.
        return getSharedPreferences(context).getString(key, "");
    }

    public static void setStringToSharedPre(Context context, String key, String value) {
        getSharedPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * Removing a key that is absent changes nothing.
     */
    public static void remove(Context context, String key) {
        getSharedPreferences(context).edit().remove(key).apply();
    }
}
