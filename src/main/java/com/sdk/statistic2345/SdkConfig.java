/*
 * Mutable static holder: the values stay null, 0 or false until set, and every reader sees the
 * same single copy.
 */
package com.sdk.statistic2345;

import android.content.Context;

/**
 * The settings Statistic.init stores for the uploads.
 */
public class SdkConfig {

    public static Context context;
    public static String projectName;
    public static String staticsKey;
    public static String appVersion;
    public static int versionCode;
    public static String channel;
    public static boolean debugLog;
}
