/*
 * Build constants for the share module: debug flag off, application id, release build type, empty
 * flavor and version.
 */
package com.torvivik.share;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class ShareBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.torvivik.share";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
