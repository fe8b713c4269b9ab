package com.ogaclejapan.smarttablayout.utils;

/**
 * These are compile-time constants, so code that reads them gets the values inlined.
 */
public final class u3f2_2 {
  public static final boolean ϲ = false;
  public static final String Փ = "com.ogaclejapan.smarttablayout.utils";
  public static final String 㺘 = "release";
  public static final String 㚉 = "";
  public static final int Ƞ = 17;
  public static final String 㺤 = "1.7.0";
}
