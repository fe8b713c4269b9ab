/*
 * Compile-time constants that describe this build: its application id, build type, debug switch,
 * and version name and number.
 */
package com.torvivik.common;

public final class BuildInfo {

    public static final String applicationId = "com.torvivik.common";

    public static final String buildType = "release";

    public static final String flavor = "";

    public static final boolean debug = false;

    public static final String versionName = "1.0";

    public static final int versionCode = 1;
}
