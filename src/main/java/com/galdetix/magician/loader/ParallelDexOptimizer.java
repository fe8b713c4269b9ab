/*
 * Runs DexFile.loadDex on each dex from a small fixed pool, writing the optimized output into one
 * directory, and blocks the caller while the pool finishes. Each task reports start, then success
 * or failure, to the shared callback, so the callback runs on pool threads, up to two at once.
 */
package com.galdetix.magician.loader;

import com.galdetix.magician.loader.shareutil.SharePatchFileUtil;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import dalvik.system.DexFile;

/**
 * Optimizes dex files on a few threads at once and waits for all of them.
 */
public class ParallelDexOptimizer {

    public interface OptimizeCallback {
        void onStart(File dexFile, File optimizedDir);

        void onSuccess(File dexFile, File optimizedDir, File optimizedFile);

        void onFail(File dexFile, File optimizedDir, Throwable thr);
    }

    /** Returns once every dex is done; each outcome goes to the callback. */
    public static void optimize(List<File> dexFiles, final File optimizedDir, final OptimizeCallback callback) {
        // One thread per dex, capped at two: 5 dexes get 2 threads, 1 dex gets 1; the max with 1
        // keeps an empty list from asking for a zero-sized pool, which newFixedThreadPool rejects.
        ExecutorService pool = Executors.newFixedThreadPool(Math.max(1, Math.min(dexFiles.size(), 2)));
        for (final File dex : dexFiles) {
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    String optimizedPath = SharePatchFileUtil.optimizedPathFor(dex, optimizedDir);
                    callback.onStart(dex, optimizedDir);
                    try {
                        // The returned DexFile is closed at once; only the optimized file it
                        // produced is wanted.
                        DexFile.loadDex(dex.getAbsolutePath(), optimizedPath, 0).close();
                        callback.onSuccess(dex, optimizedDir, new File(optimizedPath));
                    } catch (Throwable thr) {
                        callback.onFail(dex, optimizedDir, thr);
                    }
                }
            });
        }
        pool.shutdown();
        try {
            // The wait is capped at ten minutes; tasks still running then go on after the method
            // returns, and an interrupt ends the wait early with the interrupted status restored.
            pool.awaitTermination(10, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
