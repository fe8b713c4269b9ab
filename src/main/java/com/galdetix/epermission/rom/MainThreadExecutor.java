/*
 * Posts, delays and cancels Runnables on the main looper through one shared Handler, ignoring null
 * tasks.
 */
package com.galdetix.epermission.rom;

import android.os.Handler;
import android.os.Looper;

public class MainThreadExecutor {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void postOnMainThread(Runnable task) {
        if(null != task) {
            mainHandler.post(task);
        }
    }

    public static void postOnMainThreadDelayed(Runnable task, long delay) {
        if(null != task) {
            mainHandler.postDelayed(task, delay);
        }
    }

    /**
     * Removes only pending posts of this same Runnable instance; a task already running is not
     * interrupted.
     */
    public static void removeFromMainThread(Runnable task) {
        if(null != task) {
            mainHandler.removeCallbacks(task);
        }
    }
}
