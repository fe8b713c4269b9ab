/*
 * Static helpers for converting between dp, sp and pixel units, measuring views and text, and
 * reading screen size, density and status bar height, plus a rapid-call check. The one-argument
 * conversions read density from the application obtained through ActivityTracker. The overloads
 * that take a Context return 0 when it is null. isRapidCall keeps its own static timestamp, so
 * every caller shares one call history.
 */
package com.torvivik.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.torvivik.os.ActivityTracker;

import java.lang.reflect.Field;

/**
 * Utils about display
 */
public class DisplayUtils {

    /**
     * Time in ms of the previous isRapidCall. It is 0 until the first call and is shared by all
     * callers.
     */
    private static long lastCallTime = 0;

    public static int getScreenWidth() {

        // Uses the system-wide Resources, so no Context is needed.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Converts density independent pixels into device pixels
     */
    public static int dipToPx(float value) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28 px. Negative inputs are truncated toward zero
        // instead.
        return (int) (value
                * ActivityTracker.getApplication().getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Converts device pixels into density independent pixels
     */
    public static int pxToDip(float value) {
        // Same rounding in the other direction: 28 px at density 2.75 gives 10.18 + 0.5, which
        // casts to 10 dp.
        return (int) (value
                / ActivityTracker.getApplication().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dipToPx(@android.support.annotation.Nullable Context context, float value) {
        if (context == null) {
            return 0;
        }
        return (int) (value
                * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int pxToDip(@android.support.annotation.Nullable Context context, float value) {
        if (context == null) {
            return 0;
        }
        return (int) (value
                / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int spToPx(@android.support.annotation.Nullable Context context, float value) {
        if (context == null) {
            return 0;
        }
        // scaledDensity includes the user's font-size setting, so the result changes with that
        // setting as well as with screen density.
        return (int) (value * context.getResources()
                .getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int pxToSp(@android.support.annotation.Nullable Context context, float value) {
        if (context == null) {
            return 0;
        }
        return (int) (value / context.getResources()
                .getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int getViewWidth(@android.support.annotation.Nullable View view) {
        if (view == null) {
            return 0;
        }
        // (1 << 30) - 1 is the largest size a MeasureSpec can carry, so AT_MOST lets the view take
        // the size it wants. This runs a real measure pass and overwrites the view's stored
        // measured width and height.
        view.measure(View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST));
        return view.getMeasuredWidth();
    }

    public static int getViewHeight(@android.support.annotation.Nullable View view) {
        if (view == null) {
            return 0;
        }
        view.measure(View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST));
        return view.getMeasuredHeight();
    }

    /**
     * Returns the width of the text's drawn bounds at the given pixel text size, not its advance
     * width. Null or empty text gives 0.
     */
    public static int getTextWidth(String text, float pxTextSize) {
        int textWidth = 0;
        if (!TextUtils.isEmpty(text)) {
            Paint paint = new Paint();
            paint.setTextSize(pxTextSize);
            Rect textBounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), textBounds);
            textWidth = textBounds.width();
        }
        return textWidth;
    }

    public static int getDpi(@android.support.annotation.Nullable Context context){
        if (context == null) {
            return 0;
        }
        int dpi = 0;
        // Any failure in fetching the window service or the display is caught and printed, leaving
        // 0 as the result.
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
            dpi = displayMetrics.densityDpi;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return dpi;
    }

    /**
     * 获取状态栏的高度
     */
    public static int getStatusBarHeight(Activity activity) {
        int statusbarHeight = 0;
        if(activity != null){
            Rect frame = new Rect();
            // The top of the visible display frame equals the status bar height once the window is
            // laid out. It is 0 before layout or when no status bar takes space, and 0 triggers
            // the fallback below.
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            statusbarHeight = frame.top;
            /** 如果没取到，试试反射方法 */
            if (statusbarHeight == 0) {
                try {
                    // The fallback reads the status_bar_height resource id through reflection on
                    // the internal dimen class and resolves it to pixels. Any of the listed
                    // exceptions leaves the height at 0.
                    Class<?> c = Class.forName("com.android.internal.R$dimen");
                    Object obj = c.newInstance();
                    Field field = c.getField("status_bar_height");
                    int resourceId = Integer.parseInt(field.get(obj).toString());
                    statusbarHeight = activity.getResources().getDimensionPixelSize(resourceId);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
            }
        }
        return statusbarHeight;
    }

    /**
     * 方法的快速调用检查器
     * @param timeDiff 最小间隔判定时间，单位毫秒
     * @return 距上次调用是否小于 timeDiff
     */
    public static boolean isRapidCall(long timeDiff){
        // The stored time is replaced before comparing, so each call, rapid or not, restarts the
        // interval. With timeDiff 500, calls 300 ms apart return true. The first call compares
        // against 0 and returns false for any realistic timeDiff. A zero or negative gap also
        // returns false.
        long currTime = System.currentTimeMillis();
        long time = currTime - lastCallTime;
        lastCallTime = currTime;
        return 0 < time && time < timeDiff;
    }
}
