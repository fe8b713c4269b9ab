package com.ogaclejapan.smarttablayout.utils;

/**
 * These are compile-time constants, so code that reads them gets the values inlined.
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ogaclejapan.smarttablayout.utils";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 17;
  public static final String VERSION_NAME = "1.7.0";
}
