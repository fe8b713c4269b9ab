package com.galdetix.magician.loader.hotplug;

/**
 * What the hot-plug hook set up. The hook is not built (README), so nothing sets these here.
 */
public class HotPlugConfig {
    /** The class name of the activity the hook replaced, or null. */
    public static String hookedActivityName;
}
