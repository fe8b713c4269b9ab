/*
 * Treats a click as fast when it comes within 500 ms of the previous call in either direction;
 * every call records its own time.
 */
package com.welvalor.sdk.util;

public class ClickGuard {
    private static long lastClickTime = 0;

    /**
     * 防快速点击 Util
     *
     * @return boolean
     */
    public static boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        if (Math.abs(currentTime - lastClickTime) <= 500) {
            lastClickTime = currentTime;
            return true;
        } else {
            lastClickTime = currentTime;
            return false;
        }


    }


}
