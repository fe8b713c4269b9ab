/*
 * Process-wide static holder for the Application context and an on/off flag; getContext returns
 * null until setContext runs, and the flag starts false.
 */
package com.torvivik.statistic;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

public class AppContextHolder {
  @SuppressLint("StaticFieldLeak") private static Context context;
  private static boolean enabled = false;

  @SuppressLint("CONTEXT_LEAK")
  public static Context getContext() {
    return context;
  }

  public static void setContext(Application app) {
    AppContextHolder.context = app;
  }

  public static void setEnabled(boolean enabled){
    AppContextHolder.enabled = enabled;
  }

  public static boolean isEnabled(){
    return enabled;
  }
}
