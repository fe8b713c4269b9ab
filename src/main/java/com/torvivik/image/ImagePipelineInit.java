/*
 * Configures and starts Fresco for the app and keeps optional memory diagnostics. init must run
 * first: it creates the list that the custom trim registry fills, builds the pipeline config with
 * RGB_565 bitmaps, a BitmapCacheParams supplier, downsampling and native code disabled, then
 * initializes Fresco. When debugMemoryLog is true, init also creates a main-thread handler and a
 * task that logs heap usage and reposts itself, which scheduleMemoryLog starts and cancelMemoryLog
 * stops.
 */
package com.torvivik.image;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.common.internal.Supplier;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.MemoryTrimmableRegistry;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.cache.MemoryCacheParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ImagePipelineInit {
  private static boolean debugMemoryLog = false;

  static void logMemoryStatus() {
    logHeapStatus();
  }

  public static void init(Context ctx) {
    // Created before Fresco.initialize so registrations during setup have a list to land in;
    // calling init again replaces it with an empty list.
    memoryTrimmables = new ArrayList<>();
    final ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(ctx);
    builder.setBitmapsConfig(Bitmap.Config.RGB_565);
    builder.setBitmapMemoryCacheParamsSupplier(createBitmapCacheParams(ctx));
    builder.setDownsampleEnabled(true);
    builder.setMemoryTrimmableRegistry(createMemoryTrimRegistry());
    builder.experiment().setNativeCodeDisabled(true);
    Fresco.initialize(ctx, builder.build());
    //只有在开启内存日志时，才每秒打印一次内存。
    if (debugMemoryLog) {
      mainHandler = new Handler(Looper.getMainLooper());
      // Logs, then re-posts itself through scheduleMemoryLog, giving one log per second until
      // cancelMemoryLog removes it.
      trimTask = new Runnable() {
        @Override public void run() {
          logMemoryStatus();
          scheduleMemoryLog();
        }
      };
    }
  }

  public static Supplier<MemoryCacheParams> createBitmapCacheParams(Context context) {
    // A null context yields a null ActivityManager, for which BitmapCacheParams falls back to an 8
    // MB cache.
    return new BitmapCacheParams(
        context != null ? (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)
            : null);
  }

  private static String logTag = "Pipeline";

  private static MemoryTrimmableRegistry createMemoryTrimRegistry() {
    return new MemoryTrimmableRegistry() {
      @Override public void registerMemoryTrimmable(MemoryTrimmable trimmable) {
        Log.i(ImagePipelineInit.logTag, "fresco registerMemoryTrimmable:" + trimmable);
        memoryTrimmables.add(trimmable);
      }

      @Override public void unregisterMemoryTrimmable(MemoryTrimmable trimmable) {
        Log.i(ImagePipelineInit.logTag, "fresco unregisterMemoryTrimmable:" + trimmable);
        memoryTrimmables.remove(trimmable);
      }
    };
  }

  private static Runnable trimTask;

  private static void logHeapStatus() {
    final StringBuilder stringBuilder;
    final Runtime runtime = Runtime.getRuntime();
    // Used JVM heap is total minus free; the native figure is the native heap's total size from
    // Debug.
    final long usedJVMHeap = runtime.totalMemory() - runtime.freeMemory();
    final long nativeSize = Debug.getNativeHeapSize();
    stringBuilder = new StringBuilder(1024);
    stringBuilder.append("Heap:");
    stringBuilder.append("JVM使用的大小: ");
    appendMegabytes(stringBuilder, usedJVMHeap);
    stringBuilder.append(" ,native: ");
    appendMegabytes(stringBuilder, nativeSize);
    final String str = stringBuilder.toString();
    Log.i(ImagePipelineInit.logTag, str);
  }

  private static void appendMegabytes(final StringBuilder str, final long bytes) {
    if (str != null) {
      // One decimal in the default locale, e.g. 3,145,728 bytes becomes 3.0 MB.
      str.append(String.format(Locale.getDefault(), "%.1f MB", bytes / (1024.0f * 1024.0f)));
    }
  }

  private static List<MemoryTrimmable> memoryTrimmables;
  private static Handler mainHandler;

  public static void scheduleMemoryLog() {
    if (debugMemoryLog) {
      // mainHandler and trimTask are set only when init ran with the flag on, which this check
      // mirrors.
      mainHandler.postDelayed(trimTask, 1000);
    }
  }

  public static void cancelMemoryLog() {
    if (debugMemoryLog) {
      mainHandler.removeCallbacks(trimTask);
    }
  }
}
