/*
 * Returns the process's ActivityThread by invoking its static currentActivityThread through
 * reflection; any lookup or invocation failure reaches the caller as an exception.
 */
package com.galdetix.magician.loader.hotplug.compat;

import java.lang.reflect.Method;

/**
 * The process's android.app.ActivityThread, reached by reflection.
 */
public class ActivityThreadHolder {

    public static Object getActivityThread() throws Exception {
        Method current = Class.forName("android.app.ActivityThread").getDeclaredMethod("currentActivityThread");
        current.setAccessible(true);
        return current.invoke(null);
    }
}
