/*
 * Runs the app's start-up work in two groups on a pool thread. initAsync marks initialisation as
 * pending and queues a task. That task holds the class lock while it sets up the SDK, image,
 * router and union parts, then clears the flag and wakes any waiters. It then runs a second group
 * with no lock held: banner cache, MobSDK, logger, core service and the finalizer watchdog step.
 * warmUp lets a caller block until the locked group ends; it does not wait for the second group.
 */
package com.torvivik.app;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.Nullable;

import com.alibaba.android.arouter.launcher.ARouter;
import com.mob.MobSDK;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.CsvFormatStrategy;
import com.orhanobut.logger.DiskLogAdapter;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.torvivik.alibc.TaobaoSdkInitializer;
import com.torvivik.collect.UnionHelper;
import com.torvivik.common.log.Logger;
import com.torvivik.launch.HomeBannerCache;
import com.torvivik.image.AppInitializer;
import com.torvivik.os.ActivityTracker;
import com.torvivik.os.CoreService;
import com.torvivik.os.daemon.DaemonStarter;
import com.torvivik.router.RouteRegistry;
import com.torvivik.statistic.ThreadUtils;
import com.torvivik.util.DeviceUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Has only static members; the only shared state is sInitPending and the class monitor used by
 * both the pool task and warmUp.
 */
public class AppStarter {

    /**
     * Log tag shared with MyApplicationLike, so the synchronous and asynchronous launch timings
     * appear under one tag.
     */
    public static final String LAUNCH_TIME_TAG = "LaunchTime";

    // Guarded by the class lock. True from initAsync until its locked block has ended.
    private static boolean sInitPending;

    /**
     * Returns at once. The flag is set under the lock before the task is queued, so a warmUp call
     * made right after this still waits even if the pool has not started the task.
     */
    public static void initAsync(Application application) {
        synchronized (AppStarter.class) {
            sInitPending = true;
        }
        ThreadUtils.executeOnPool(() -> {
            // Holding the class lock for the whole block stops warmUp, which synchronizes on the
            // same monitor, from returning while these steps run.
            synchronized (AppStarter.class) {
                try {
                    long start = System.currentTimeMillis();
                    Thread.currentThread().setName("app-async-launcher");
                    // Steps run in this order. An exception from any of them skips the rest and
                    // still clears the flag in finally; it then leaves the task, so
                    // initAfterLaunch does not run.
                    TaobaoSdkInitializer.initSdk(application);
                    AppInitializer.init();
                    initARouter(application);
                    UnionHelper.init2(ActivityTracker.getApplication());
                    // Elapsed wall-clock milliseconds for the locked group only.
                    Logger.log(LAUNCH_TIME_TAG, "app-async-launcher take:" + (System.currentTimeMillis() - start));
                } finally {
                    // Clearing the flag in finally means a failed step cannot leave warmUp callers
                    // waiting forever.
                    sInitPending = false;
                    AppStarter.class.notifyAll();
                }
            }
            // Runs after the lock is released, so warmUp callers are not held up by these steps.
            initAfterLaunch(application);
        });
    }

    private static void initAfterLaunch(Application application) {
        HomeBannerCache.getInstance().load();
        initMobSdk();
        initLogger();
        startCoreService(application);
        hideDaemonMsg();
    }

    private static void initMobSdk() {
        MobSDK.init(ActivityTracker.getApplication());
    }

    private static void initLogger() {
        // Pretty format with no thread line and zero stack lines; methodOffset 7 skips frames, and
        // every message is tagged GSQ.
        PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(false)
                .methodCount(0)
                .methodOffset(7)
                .tag("GSQ")
                .build();
        // Both adapters return false from isLoggable for every priority and tag, so neither the
        // logcat adapter nor the disk adapter writes a message.
        com.orhanobut.logger.Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy) {
            @Override
            public boolean isLoggable(int priority, @Nullable String tag) {
                return false;
            }
        });
        CsvFormatStrategy adapterStrategy = CsvFormatStrategy.newBuilder().tag("GSQ").build();
        com.orhanobut.logger.Logger.addLogAdapter(new DiskLogAdapter(adapterStrategy) {
            @Override
            public boolean isLoggable(int priority, @Nullable String tag) {
                return false;
            }
        });
    }

    private static void startCoreService(Application application) {
        // A failure to start the service is swallowed; the daemon starter still runs afterwards.
        try {
            application.startService(new Intent(ActivityTracker.getApplication(), CoreService.class));
        } catch (Exception e) {
            //ignore
        }
        DaemonStarter.start();
    }

    private static void initARouter(Application application) {
        // Routes are registered before ARouter.init. If registration throws, init is skipped and
        // the exception is swallowed.
        try {
            RouteRegistry.register();
            ARouter.init(application);
        } catch (Exception e) {
            //ignore
        }
    }

    private static void hideDaemonMsg() {
        // Both conditions must hold: a Vivo ROM and an SDK level below N (API 24). For example,
        // Vivo on API 23 stops the watchdog, but Vivo on API 24 does not.
        boolean isVivoRom = DeviceUtils.isVivoRom(DeviceUtils.getRomName());
        boolean lessVersion = Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
        if (isVivoRom && lessVersion) {
            stopFinalizerWatchdog();
        }
    }

    /**
     * Uses reflection on the runtime's private Daemons classes. It reads the finalizer watchdog's
     * static INSTANCE and then clears the thread field declared in its superclass. If that fails,
     * it calls the superclass's stop method instead. Every failure at any stage is logged and
     * printed, never rethrown.
     */
    private static void stopFinalizerWatchdog() {
        try {
            Class<?> clazz = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");
            Field field = clazz.getDeclaredField("INSTANCE");
            field.setAccessible(true);
            Object object = field.get(null);
            try {
                field = clazz.getSuperclass().getDeclaredField("thread");
                field.setAccessible(true);
                field.set(object, null);
            } catch (Throwable throwable) {
                Logger.logError("FinalizerWatchdogDaemon",
                        "stopWatchDog, set null occur error:" + throwable);
                throwable.printStackTrace();
                try {
                    Method method = clazz.getSuperclass().getDeclaredMethod("stop");
                    method.setAccessible(true);
                    method.invoke(object);
                } catch (Throwable th) {
                    Logger.logError("FinalizerWatchdogDaemon",
                            "stopWatchDog, stop occur error:" + th);
                    th.printStackTrace();
                }
            }
        } catch (Throwable throwable) {
            Logger.logError("FinalizerWatchdogDaemon",
                    "stopWatchDog, get object occur error:" +
                            throwable);
            throwable.printStackTrace();
        }
    }

    /**
     * Its only effect is to wait until the locked block started by initAsync has ended.
     */
    public static synchronized void warmUp() {
        // The loop guards against spurious wake-ups; wait releases the monitor so the pool task
        // can enter its locked block.
        while (sInitPending) {
            try {
                AppStarter.class.wait();
            } catch (InterruptedException e) {
                // Restores the interrupt status and returns without waiting further, so an
                // interrupted caller may go on before the locked group has ended.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
