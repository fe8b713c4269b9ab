/*
 * Restarts the app's main process and can bring up its entry screen. restartMainProcess first
 * stops each service held in the ActivityThread's private mServices map. It then asks
 * TinkerPatchService, with action "restart_main_process", to do the restart, finishes each
 * activity held in mActivities, and kills its own process. The service request must go out before
 * killProcess, because nothing runs after it. Both reflection helpers catch and log their own
 * errors, so a failure there does not stop the restart.
 */
package com.galdetix.magician.util;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.galdetix.magician.loader.api.IProguard;
import com.galdetix.magician.loader.api.MagicianLog;
import com.galdetix.magician.loader.hotplug.compat.ActivityThreadHolder;
import com.galdetix.magician.loader.reflect.ReflectFields;
import com.galdetix.magician.service.TinkerPatchService;

import java.util.Map;
import java.util.Set;

/**
 * 启动应用及重启主进程的工具方法。
 */
public class LaunchUtils implements IProguard {
    private static final String TAG = "Magician.Utils";

    /**
     * 启动应用的入口Activity
     */
    public static void startLauncherIntent(Context context) {
        // A null context, or a package with no launch intent, makes this a silent no-op.
        if (context != null) {
            Intent launcherIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launcherIntent != null) {
                // NEW_TASK is needed because the start goes through the application context rather
                // than an activity; CLEAR_TOP reuses an existing instance and drops the activities
                // above it.
                launcherIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.getApplicationContext().startActivity(launcherIntent);
            }
        }
    }

    /**
     * 通知TinkerPatchService重启主进程，并结束当前进程
     */
    public static void restartMainProcess(@NonNull Context context) {
        MagicianLog.i(TAG, "Ready to restart main process ");
        // This sits outside the try because stopServices catches its own errors.
        stopServices();
        try {
            /* 启动TinkerPatchService，用于重启主进程 */
            Intent intent = new Intent(context, TinkerPatchService.class)
                    .setAction("restart_main_process");
            context.startService(intent);

            /* 结束所有的activity */
            finishActivities();

            /* 杀死当前进程 */
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Throwable e) {
            // If startService or finishing throws, the exception lands here, so killProcess is
            // skipped and this process stays alive.
            MagicianLog.printErrStackTrace(TAG, e);
        }
    }

    /**
     * 结束所有的activity
     */
    public static void finishActivities() {
        try {
            // Each value in the mActivities map is a record whose "activity" field holds the
            // Activity.
            final Map mActivities = (Map) ReflectFields.getFieldValue(ActivityThreadHolder.getActivityThread(), "mActivities");
            Set<Map.Entry> entrySet = mActivities.entrySet();
            for (Map.Entry mActivity : entrySet) {
                Object value = mActivity.getValue();
                android.app.Activity activity = (Activity) ReflectFields.getFieldValue(value, "activity");
                // If a record has no activity, or the field lookup fails, the exception ends the
                // loop and the entries after it are not finished.
                activity.finish();
            }
        } catch (Throwable e) {
            MagicianLog.printErrStackTrace(TAG, e);
        }
    }

    /**
     * 结束所有的service
     */
    public static void stopServices() {
        try {
            final Map mServices = (Map) ReflectFields.getFieldValue(ActivityThreadHolder.getActivityThread(), "mServices");
            Set<Map.Entry> entrySet = mServices.entrySet();
            for (Map.Entry mService : entrySet) {
                // mServices values are cast straight to Service; a failed cast ends the loop
                // early.
                Service service = (Service) mService.getValue();
                service.stopSelf();
            }
        } catch (Throwable e) {
            MagicianLog.printErrStackTrace(TAG, e);
        }
    }

}
