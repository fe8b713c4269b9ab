/*
 * Reads two stored user values, a pass id and a phone, from the private preferences file
 * "user.center". Each returns defVal when the Context is null or the key is absent.
 */
package com.pelvivia.util;

import android.content.Context;
import android.content.SharedPreferences;

public class WlbPlanetUtils {
    public static String getPlanetPassId(Context context, String defVal) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences("user.center", Context.MODE_PRIVATE);
            return preferences.getString("usercenter_union_passid", defVal);
        }
        return defVal;
    }

    public static String getPlanetPhone(Context context, String defVal) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences("user.center", Context.MODE_PRIVATE);
            return preferences.getString("usercenter_union_phone", defVal);
        }
        return defVal;
    }
}
