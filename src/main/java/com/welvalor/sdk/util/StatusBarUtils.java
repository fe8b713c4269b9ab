/*
 * Switches status bar icons between dark and light on builds that expose private window flags,
 * reached through reflection. Where the class, field or method is missing, the Throwable is
 * swallowed and the call has no effect.
 */
package com.welvalor.sdk.util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtils {
    public static void setMiuiDarkMode(Activity activity, boolean darkIcon) {
        Class<? extends Window> clazz = activity.getWindow().getClass();
        try {
            Class layoutParams =
                    Class.forName("android.view.MiuiWindowManager$LayoutParams");

            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int
                    .class);
            // setExtraFlags takes a value and a mask; passing the dark flag as the mask changes
            // only that bit, setting it when darkIcon is true and clearing it otherwise.
            extraFlagField.invoke(activity.getWindow(), darkIcon ? darkModeFlag : 0,
                    darkModeFlag);
        } catch (Throwable ignore) {

        }
    }

    public static void setMeizuDarkMode(Activity activity, boolean darkIcon) {

        try {
            //获取窗口的参数对象
            WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class
                    .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class
                    .getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int value = darkFlag.getInt(null);
            // The static flag is ORed into or masked out of the instance flags field, and the
            // modified attributes are applied back to the window so the change takes effect.
            int flag = meizuFlags.getInt(layoutParams);
            if (darkIcon) {
                flag |= value;
            } else {
                flag &= ~value;
            }
            meizuFlags.setInt(layoutParams, flag);
            activity.getWindow().setAttributes(layoutParams);
        } catch (Throwable ignore) {

        }
    }

}
