/*
 * Shows toasts through one shared Toast that is created on first use and then reused, so a new
 * message replaces the text of the current toast rather than queuing another. The static fields
 * hold that Toast and the gravity and offsets it is placed with; they are captured from a newly
 * made or supplied Toast and reapplied on each short or long show. Resource-id methods resolve the
 * string and forward to the text methods, which build the Toast from the application context and
 * wrap its internal handler by reflection.
 */
package com.zensanor.commonlib.util;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.zensanor.commonlib.AppContextHolder;

/**
 * Toast工具类
 * 用于统一管理Toast显示，避免重复显示和上下文问题
 */
public class ToastUtils2 {
    private static Toast currentToast;          // 当前显示的Toast
    /**
     * Stays zero until a Toast is made or supplied; from then on it holds that Toast's own
     * gravity.
     */
    private static int gravity = 0;             // Toast显示位置的重力
    private static int xOffset = 0;             // Toast显示位置的X偏移量
    private static int yOffset = 0;             // Toast显示位置的Y偏移量

    /**
     * 设置当前Toast实例
     * @param mToast Toast实例
     */
    public static void setCurrentToast(Toast mToast) {
        // A null argument is ignored, keeping the previous Toast and saved position.
        if (null != mToast) {
            currentToast = mToast;
            // The supplied Toast's gravity and offsets become the position used by later short and
            // long shows.
            saveToastPosition();
        }
    }

    /**
     * 保存Toast的显示位置信息
     */
    private static void saveToastPosition() {
        if (null != currentToast) {
            gravity = currentToast.getGravity();
            xOffset = currentToast.getXOffset();
            yOffset = currentToast.getYOffset();
        }
    }

    /**
     * 显示长时间Toast（使用字符串资源ID）
     * @param mContext 上下文，为null时使用应用上下文
     * @param strRID 字符串资源ID
     */
    public static void showLongToast(Context mContext, int strRID) {
        // A null context is replaced before the lookup because getString needs a Context; this
        // lookup is outside any try, so an unknown resource id throws Resources.NotFoundException
        // to the caller.
        if (mContext == null) {
            mContext = AppContextHolder.getAppContext();
        }
        showLongToastText(mContext, mContext.getString(strRID));
    }

    /**
     * 在指定位置显示Toast
     * @param mContext 上下文
     * @param strRID 字符串资源ID
     * @param gravity Toast显示位置
     */
    public static void showToastAt(Context mContext, int strRID, int gravity) {
        if (mContext == null) {
            mContext = AppContextHolder.getAppContext();
        }
        showToastWithGravity(mContext, mContext.getString(strRID), gravity);
    }

    /**
     * 显示短时间Toast（使用字符串资源ID）
     * @param mContext 上下文，为null时使用应用上下文
     * @param strRID 字符串资源ID
     */
    public static void showShortToast(Context mContext, int strRID) {
        if (mContext == null) {
            mContext = AppContextHolder.getAppContext();
        }
        showShortToastText(mContext, mContext.getString(strRID));
    }

    /**
     * 显示短时间Toast（使用字符串）
     * @param mContext 上下文
     * @param text 要显示的文本内容
     */
    public static void showShortToastText(Context mContext, String text) {
        // Null or empty text shows nothing; a null context also stops here, before the replacement
        // below is reached.
        if (mContext == null || TextUtils.isEmpty(text)) {
            return;
        }
        try {
            // Whatever context is passed, the Toast is built from the application context, so the
            // static Toast never refers to the caller's context.
            if (mContext != AppContextHolder.getAppContext()) {
                mContext = AppContextHolder.getAppContext();
            }
            // The first show creates the shared Toast, wraps its handler and records its default
            // position; later shows only change text and duration on that same instance.
            if (null == currentToast) {
                currentToast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
                hookToastHandler(currentToast);
                saveToastPosition();
            } else {
                currentToast.setText(text);
                currentToast.setDuration(Toast.LENGTH_SHORT);
            }
            // Reapplied on every call, so a position set by showToastWithGravity is put back to
            // the saved one.
            currentToast.setGravity(gravity, xOffset, yOffset);
            currentToast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示长时间Toast（使用字符串）
     * @param mContext 上下文
     * @param text 要显示的文本内容
     */
    public static void showLongToastText(Context mContext, String text) {
        if (mContext == null || TextUtils.isEmpty(text)) {
            return;
        }
        try {
            if (mContext != AppContextHolder.getAppContext()) {
                mContext = AppContextHolder.getAppContext();
            }
            if (null == currentToast) {
                currentToast = Toast.makeText(mContext, text, Toast.LENGTH_LONG);
                hookToastHandler(currentToast);
                saveToastPosition();
            } else {
                currentToast.setText(text);
                currentToast.setDuration(Toast.LENGTH_LONG);
            }
            currentToast.setGravity(gravity, xOffset, yOffset);
            currentToast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 在指定位置显示Toast
     * @param mContext 上下文
     * @param text 要显示的文本内容
     * @param gravity Toast显示位置
     */
    public static void showToastWithGravity(Context mContext, String text, int gravity) {
        if (mContext == null || TextUtils.isEmpty(text)) {
            return;
        }
        try {
            if (mContext != AppContextHolder.getAppContext()) {
                mContext = AppContextHolder.getAppContext();
            }
            if (null == currentToast) {
                // Created with the long duration, as in showLongToastText.
                currentToast = Toast.makeText(mContext, text, Toast.LENGTH_LONG);
                hookToastHandler(currentToast);
                saveToastPosition();
            } else {
                currentToast.setText(text);
                currentToast.setDuration(Toast.LENGTH_LONG);
            }
            // The gravity parameter shadows the static field, so this position is used with zero
            // offsets and is not saved; the next short or long show restores the saved position.
            currentToast.setGravity(gravity, 0, 0);
            currentToast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过反射将Toast内部TN对象的Handler替换为包装后的Handler
     * @param toast 要处理的Toast实例
     */
    public static void hookToastHandler(Toast toast) {
        // Reads the Toast's private mTN object and its mHandler, then writes back a SafeHandler
        // wrapping the original; any reflection failure is caught as a Throwable and printed,
        // leaving the original handler in place.
        try {
            //从Toast中取得TN对象
            Object tn = ReflectUtils.on(toast).field("mTN").get();
            //从TN对象中取得mHandler
            Object handler = ReflectUtils.on(tn).field("mHandler").get();
            //给mHandler设置我们自己的钩子
            ReflectUtils.on(tn).set("mHandler", new SafeHandler((Handler) handler));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
