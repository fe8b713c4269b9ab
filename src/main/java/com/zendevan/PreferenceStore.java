/*
 * Passes straight through to DataUtil's shared-preference helpers, so every stored string the
 * screens use goes through this one class.
 */
package com.zendevan;

import android.content.Context;

import com.zendevan.library1.util.DataUtil;

/** What the screens remember (login cookie "Cookie", last accounts), in the user centre's preferences. */
public class PreferenceStore {
    public static String getString(Context context, String key) {
        return DataUtil.getString(context, key);
    }

    public static void putString(Context context, String key, String value) {
        DataUtil.setStringToSharedPre(context, key, value);
    }
}
