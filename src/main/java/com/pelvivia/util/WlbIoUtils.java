/*
 * Cleanup helper: each close runs in its own try, so one failing item still lets the following
 * ones close.
 */
package com.pelvivia.util;

import java.io.Closeable;

public class WlbIoUtils {

  /**
   * Closes each non-null item, ignoring failures.
   */
  public static void closeSilently(Closeable... closeables) {
    if (closeables == null) {
      return;
    }
    for (Closeable closeable : closeables) {
      if (closeable != null) {
        try {
          closeable.close();
        } catch (Throwable ignored) {
        }
      }
    }
  }
}
