package com.torvivik.image;

import android.app.ActivityManager;
import android.util.Log;

import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.cache.MemoryCacheParams;

/**
 * Each get() call builds new MemoryCacheParams, so the memory class is read again every time.
 */
public class BitmapCacheParams implements Supplier<MemoryCacheParams> {

  private static final int MAX_CACHE_ENTRIES = 256;

  private static final int MAX_EVICTION_QUEUE_SIZE = Integer.MAX_VALUE;

  private static final int MAX_EVICTION_QUEUE_ENTRIES = Integer.MAX_VALUE;

  /**
   * Restricts the cache entry sizes to INTEGER#MAX_VALUE bytes.
   */
  private static final int MAX_CACHE_ENTRY_SIZE = Integer.MAX_VALUE;

  private final ActivityManager activityManager;

  public BitmapCacheParams(ActivityManager activityManager) {
    this.activityManager = activityManager;
  }

  @Override public MemoryCacheParams get() {
    return createParams();
  }

  public MemoryCacheParams createParams() {
    Log.i("jdoe", "image bitmap cache size is :" + computeMaxCacheSize());
    return new MemoryCacheParams(computeMaxCacheSize(), MAX_CACHE_ENTRIES, MAX_EVICTION_QUEUE_SIZE,
        MAX_EVICTION_QUEUE_ENTRIES, MAX_CACHE_ENTRY_SIZE);
  }

  /**
   * Gets the max memory size in bytes.
   */
  private int computeMaxCacheSize() {
    // The memory class is in megabytes and is 0 with no ActivityManager, giving the 8 MB floor.
    // Example: 48 MB gives 10 MB, and 256 MB gives a quarter, 64 MB.
    final int maxMemory = Math.min(
            activityManager != null ? activityManager.getMemoryClass() * 1024 * 1024 : 0,
            Integer.MAX_VALUE);
    // 小于32M,配置为8M
    if (maxMemory < 32 * 1024 * 1024) {
      return 8 * 1024 * 1024;
    }
    // 小于64M， 配置为10M
    if (maxMemory < 64 * 1024 * 1024) {
      return 10 * 1024 * 1024;
    }
    // 其它的为四分之一
    return maxMemory / 4;
  }
}
