/*
 * Reports whether each call comes within 500 ms of the previous one, by comparing against and then
 * overwriting a single static timestamp.
 */
package com.torvivik.util;

public class ClickDebouncer {
    // 上次点按事件
    private static long lastClickTime = 0;
    public static boolean isFastDoubleClick(){
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if(Math.abs(timeD) <= 500){//此处时间单位毫秒
            lastClickTime = time;
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
