/*
 * Sets a named private field of the system InputMethodManager to null through reflection, caching
 * the Field in a static so later calls skip the lookup. Errors are printed and swallowed, never
 * rethrown.
 */
package com.torvivik.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/**
 * 键盘输入法助手
 *
 */
public class InputMethodHelper {

    /**
     * Once false, every call returns at once.
     */
    private static boolean enabled = true;

    private static Field lastServedViewField;

    // 通过反射清除 InputMethodManager 持有的 View 引用
    public static void clearLastServedView(Context context) {
        if (!enabled) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        String[] names = {"mLastSrvView"};
        for (String name : names) {
            try {
                // The lookup runs once; the cached Field is then reused across calls and contexts.
                if (lastServedViewField == null) {
                    lastServedViewField = imm.getClass().getDeclaredField(name);
                }
                if (lastServedViewField == null) {
                    enabled = false;
                }
                if (lastServedViewField != null) {
                    lastServedViewField.setAccessible(true);
                    lastServedViewField.set(imm, null);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
