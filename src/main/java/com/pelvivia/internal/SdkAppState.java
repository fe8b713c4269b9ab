/*
 * Entry point, called with the Application. In every process it installs the lifecycle monitor,
 * the default crash handler and the clients, in that order. In the main process it queues
 * migration, identity creation and the clients' onReady on the worker thread, then registers the
 * arrive receiver, reports the launch and starts the ANR watchdog without waiting. Those three can
 * therefore run before the queued identity work has finished.
 */
package com.pelvivia.internal;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.pelvivia.internal.anr.ANRWatchDog;
import com.pelvivia.internal.client.WlbClientManager;
import com.pelvivia.internal.crash.CrashHandler;
import com.pelvivia.internal.identify.WlbIdentifier;
import com.pelvivia.internal.reporter.SelfReporter;
import com.pelvivia.internal.upgrade.UpgradeManager;
import com.pelvivia.util.WlbPermissionUtils;
import com.pelvivia.util.WlbUtilities;

/**
 * Starts the SDK in a process: lifecycle monitoring, crash capture and the clients everywhere; in
 * the main process also migration, device identity, the app-arrive report, the SDK launch report and
 * the ANR watchdog.
 */
public class SdkAppState {

    private static final int REQUEST_CODE_PERMISSIONS = 0x3a01;

    private static ActivityLifeMonitor sActLifeMonitor;

    public static void initialize(Application app) {
        final Context context = app.getApplicationContext();
        // A second initialize call registers a second monitor, and this field then holds only the
        // newest.
        sActLifeMonitor = new ActivityLifeMonitor(context);
        app.registerActivityLifecycleCallbacks(sActLifeMonitor);
        // Replaces whatever default handler the process had before this call.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance(context));
        WlbClientManager.init(context);
        if (WlbUtilities.isOnMainProcess(context)) {
            WorkerHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs first in the task, ahead of getOrCreateUID and onReady.
                    UpgradeManager.upgradeAndMigrageIfNeed(context);
                    WlbIdentifier.getOrCreateUID(context, "");
                    // The clients commit again now that the identity is known.
                    WlbClientManager.onReady();
                }
            });
            AppArriveReceiver.registerIfNeed(context);
            SelfReporter.reportLaunch(context);
            ANRWatchDog.start(context);
        }
    }

    /**
     * Null until initialize has run.
     */
    public static ActivityLifeMonitor getActLifeMonitor() {
        return sActLifeMonitor;
    }

    public static void requestNecessaryPermissions(Activity activity) {
        // All three are asked for in one request under a single code, so the permission result can
        // be matched to this call.
        WlbPermissionUtils.requestPermissions(activity, REQUEST_CODE_PERMISSIONS,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }
}
