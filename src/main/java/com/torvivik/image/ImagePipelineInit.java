package com.torvivik.image;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.common.u220.u1109;
import com.facebook.imagepipeline.u3689.u3c1e;
import com.facebook.imagepipeline.u553.u14df;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ImagePipelineInit {
  private static boolean debugMemoryLog = false;

  static void logMemoryStatus() {
    logHeapStatus();
  }

  /**
   * Builds the pipeline config with RGB_565 bitmaps, the memory-based cache params and the trim
   * registry, then passes it on. Calling this again replaces the trimmable list, dropping earlier
   * registrations.
   */
  public static void init(Context ctx) {
    // Must exist before the built config is handed over below, since the registry adds to this
    // list.
    memoryTrimmables = new ArrayList<>();
    final u3c1e.u3f2_2 builder = u3c1e.ϲ(ctx);
    builder.ϲ(Bitmap.Config.RGB_565);
    builder.ϲ(createBitmapCacheParams(ctx));
    builder.ϲ(true);
    builder.ϲ(createMemoryTrimRegistry());
    builder.Ƞ().㚉(true);
    com.facebook.drawee.backends.pipeline.u3689.ϲ(ctx, builder.㺤());
    //只有在开启内存日志时，才每秒打印一次内存。
    if (debugMemoryLog) {
      // The handler and task are only created when logging is on; scheduleMemoryLog and
      // cancelMemoryLog test the same flag before touching them.
      mainHandler = new Handler(Looper.getMainLooper());
      // Logs, then re-posts itself, so it repeats about once a second on the main thread until
      // cancelMemoryLog removes it.
      trimTask = new Runnable() {
        @Override public void run() {
          logMemoryStatus();
          scheduleMemoryLog();
        }
      };
    }
  }

  public static u1109<u14df> createBitmapCacheParams(Context context) {
    // A null context yields a null ActivityManager, which makes the cache size fall back to 8 MB.
    return new BitmapCacheParams(
        context != null ? (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)
            : null);
  }

  private static String logTag = "Pipeline";

  private static com.facebook.common.u3e53.u3689 createMemoryTrimRegistry() {
    return new com.facebook.common.u3e53.u3689() {
      @Override public void ϲ(com.facebook.common.u3e53.u3e98_2 trimmable) {
        Log.i(ImagePipelineInit.logTag, "fresco registerMemoryTrimmable:" + trimmable);
        // Duplicates are kept; List.remove below drops only the first equal entry.
        memoryTrimmables.add(trimmable);
      }

      @Override public void Փ(com.facebook.common.u3e53.u3e98_2 trimmable) {
        Log.i(ImagePipelineInit.logTag, "fresco unregisterMemoryTrimmable:" + trimmable);
        memoryTrimmables.remove(trimmable);
      }
    };
  }

  private static Runnable trimTask;

  private static void logHeapStatus() {
    final StringBuilder stringBuilder;
    final Runtime runtime = Runtime.getRuntime();
    // Measures allocated minus free JVM heap, not the maximum heap size.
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
      // Example: 5,242,880 bytes prints "5.0 MB"; some default locales print "5,0 MB".
      str.append(String.format(Locale.getDefault(), "%.1f MB", bytes / (1024.0f * 1024.0f)));
    }
  }

  private static List<com.facebook.common.u3e53.u3e98_2> memoryTrimmables;
  private static Handler mainHandler;

  public static void scheduleMemoryLog() {
    if (debugMemoryLog) {
      mainHandler.postDelayed(trimTask, 1000);
    }
  }

  public static void cancelMemoryLog() {
    if (debugMemoryLog) {
      mainHandler.removeCallbacks(trimTask);
    }
  }
}
