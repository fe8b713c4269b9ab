/*
 * Decides whether a Context can still be used: null fails, an Activity passes only while not
 * finishing (and not destroyed where checkable), and any other Context passes.
 */
package com.zensanor.commonlib.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

/**
 * 判断Context是否可用（非空，若为Activity则未结束且未销毁）
 **/
public class ContextUtils {

    public static boolean isContextUsable(Context context) {
        if (context == null) {
            return false;
        }

        if (context instanceof Activity) {
            Activity activity = (Activity) context;

            // isDestroyed exists only from API 17 (JELLY_BEAN_MR1); older releases test the
            // finishing state alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return !activity.isDestroyed() && !activity.isFinishing();
            }
            return !activity.isFinishing();
        }

        return true;
    }

    public static boolean isContextUsableStrict(Context context) {
        if (context == null) {
            return false;
        }

        if (context instanceof Activity) {
            Activity activity = (Activity) context;

            // Unlike isContextUsable, there is no API-level branch here; an Activity is tested for
            // both states.
            return !activity.isDestroyed() && !activity.isFinishing();
        }

        return true;
    }
}
