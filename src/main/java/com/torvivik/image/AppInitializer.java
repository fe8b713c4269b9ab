/*
 * Runs the empty prepare step, then sets up Fresco with ActivityTracker's application.
 */
package com.torvivik.image;

import com.torvivik.os.ActivityTracker;

public class AppInitializer {
  public static void init() {
    prepare();
    ImagePipelineInit.init(ActivityTracker.getApplication());
  }

  private static void prepare() {
  }
}
