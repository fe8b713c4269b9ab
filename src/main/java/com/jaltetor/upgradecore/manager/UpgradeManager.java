/*
 * Static entry point that configures the upgrade flow and starts checks. init stores the config,
 * initialises CommonUtil and HttpManager, registers lifecycle callbacks that track the foreground
 * activity, and resets auto-check throttling. checkUpdate registers the caller's callback with
 * UpgradeCallbackDispatcher, then runs a new UpdateEngine. Manual checks always run; automatic
 * ones run only once the configured interval has passed. All state is static and process-wide, and
 * without a prior init the config is null and error 603 is reported.
 */
package com.jaltetor.upgradecore.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.jaltetor.commonlib.http.HttpManager;
import com.jaltetor.commonlib.interfacz.ICheckUpdateCallback;
import com.jaltetor.commonlib.interfacz.IUpgradeCallback;
import com.jaltetor.commonlib.utils.CommonUtil;
import com.jaltetor.commonlib.utils.LogUtils;
import com.jaltetor.upgradecore.cache.InstalledApkUtil;
import com.jaltetor.upgradecore.cache.VersionIgnoreUtil;
import com.jaltetor.upgradecore.config.UpgradeConfig;
import com.jaltetor.upgradecore.engine.UpdateEngine;
import com.jaltetor.upgradecore.engine.UpgradeCallbackDispatcher;

import java.lang.ref.WeakReference;

/**
 * 升级管理类
 */

public final class UpgradeManager {
    /**
     * 上次自动升级时间
     */
    private static long lastAutoCheckTime = 0;

    /**
     * 栈顶activity
     */
    private static WeakReference<Activity> topActivityRef;

    /**
     * 升级参数配置
     */
    private static UpgradeConfig upgradeConfig;
    /**
     * 是否上报友盟
     */
    private static boolean reportToUmeng = false;
    /**
     * 静默下载开关
     */
    private static boolean staticDownloadSwitch = true;
    /**
     * 升级弹窗显示开关，默认显示
     */
    private static boolean upgradeDialogShowSwitch = true;

    /**
     * 静默下载升级弹窗显示开关，默认显示
     */
    private static boolean staticDownLoadUpgradeDialogShowSwitch = true;

    public static void checkUpdate(Context context, boolean isManual, IUpgradeCallback callback) {

        // Registered first, so even the missing-config error reaches this callback.
        UpgradeCallbackDispatcher.setCallback(callback);

        if (getUpgradeConfig() != null) {

            if (isManual) {
                //手动检测更新
                LogUtils.d("UpgradeManager", "manual request");
                UpgradeCallbackDispatcher.notifyStartUpgrade();
                //开始检测更新
                UpdateEngine updateEngine = new UpdateEngine();
                updateEngine.checkUpdate(context, isManual);
            } else {
                //自动检测更新
                //距上次自动检测超过配置的间隔才请求更新接口
                long currentTime = System.currentTimeMillis();
                long interval = getUpgradeConfig().getIntervalRequestTim();
                // With an interval of 3600000 ms and a check at time T, a call at T+1000 only
                // reports finish. The time is recorded before the request, so failed checks count
                // too.
                if (currentTime - lastAutoCheckTime > interval) {
                    LogUtils.d("UpgradeManager", "auto request");
                    UpgradeCallbackDispatcher.notifyStartUpgrade();
                    lastAutoCheckTime = currentTime;
                    UpdateEngine updateEngine = new UpdateEngine();
                    updateEngine.checkUpdate(context, isManual);
                } else {
                    LogUtils.d("UpgradeManager", "the interval has not arrived");
                    UpgradeCallbackDispatcher.notifyFinishUpgrade();
                }
            }
        } else {
            LogUtils.d("UpgradeManager", "UpgradeConfig is null");
            UpgradeCallbackDispatcher.notifyErrorUpgrade(603, "升级配置错误");
        }

    }

    public static String getTopActivitySimpleName() {
        String name = "";
        if (topActivityRef != null && topActivityRef.get() != null) {
            // Returns the fully qualified class name, or "" when no activity is tracked or it was
            // collected.
            name = topActivityRef.get().getClass().getName();
        }
        return name;
    }

    public static UpgradeConfig getUpgradeConfig() {
        return upgradeConfig;
    }

    /**
     * 升级sdk初始化
     */
    public static void init(Application application, Boolean isDebug, UpgradeConfig upgradeConfig) {
        // Initialised before anything else, since later code reads the application through
        // CommonUtil.
        CommonUtil.init(application, isDebug, "UpgradeLog", "UpgradeSp");
        HttpManager.init(application);
        UpgradeManager.upgradeConfig = upgradeConfig;
        application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        InstalledApkUtil.checkInstalledApkChange();

        //重置上次检测更新的时间
        lastAutoCheckTime = 0;

        // Runs after the config and CommonUtil are set up, as do the other calls at the end of
        // init.
        VersionIgnoreUtil.recordFirstStartTime();
        checkUmengSdk();
    }

    /**
     * True only between a tracked activity's start and its stop or destroy, and while it is not
     * collected.
     */
    public static boolean isAppInfront() {
        return topActivityRef != null && topActivityRef.get() != null;
    }

    public static boolean isReportToUmeng() {
        return reportToUmeng;
    }

    public static boolean isStaticDownLoadUpgradeDialogShowSwitch() {
        return staticDownLoadUpgradeDialogShowSwitch;
    }

    public static boolean isStaticDownloadSwitch() {
        return staticDownloadSwitch;
    }

    public static boolean issUpgradeDialogShowSwitch() {
        return upgradeDialogShowSwitch;
    }

    public static void onlyCheckUpdate(Context context, ICheckUpdateCallback callback) {
        UpdateEngine updateEngine = new UpdateEngine();
        updateEngine.checkUpdateOnly(context, callback);
    }

    public static void setStaticDownLoadUpgradeDialogShowSwitch(boolean staticDownLoadUpgradeDialogShowSwitch) {
        UpgradeManager.staticDownLoadUpgradeDialogShowSwitch = staticDownLoadUpgradeDialogShowSwitch;
    }

    public static void setStaticDownloadSwitch(boolean sStaticDownloadSwitch) {
        UpgradeManager.staticDownloadSwitch = sStaticDownloadSwitch;
    }

    public static void setUpgradeDialogShowSwitch(boolean sUpgradeDialogShowSwitch) {
        UpgradeManager.upgradeDialogShowSwitch = sUpgradeDialogShowSwitch;
    }

    /**
     * 是否引入友盟SDK
     */
    private static void checkUmengSdk() {
        // reportToUmeng ends up true only when the config switch is on and the analytics agent
        // class is present at runtime.
        if (upgradeConfig == null || !upgradeConfig.isuMengStatisticsSwitch()) {
            reportToUmeng = false;
            return;
        }
        try {
            Class.forName("com.umeng.analytics.MobclickAgent");
            reportToUmeng = true;
        } catch (ClassNotFoundException e) {
            reportToUmeng = false;
        }

    }

    /*
    用于检测栈顶activity
     */
    private static Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

            // The install dialog activity is skipped, so showing it never replaces or clears the
            // tracked activity.
            if (activity == null ||
                    activity.getClass() == null ||
                    "DialogAppInstallForUpdateActivity".equals(activity.getClass().getSimpleName())) {
            } else {
                // Cleared only when the destroyed activity is the tracked instance, compared by
                // identity.
                if (topActivityRef != null && topActivityRef.get() == activity) {
                    topActivityRef = null;
                    LogUtils.d("UpgradeManager", "topActivity destroyed, topActivity=null");
                }
            }

        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (activity == null ||
                    activity.getClass() == null ||
                    "DialogAppInstallForUpdateActivity".equals(activity.getClass().getSimpleName())) {
            } else {
                // The last started activity wins. For example, if A starts and then B starts, B is
                // tracked, and A stopping later leaves B in place.
                topActivityRef = new WeakReference<>(activity);
                LogUtils.d("UpgradeManager", "topActivity start, " + topActivityRef.get().getClass().getName());
                LogUtils.d("UpgradeManager", "topActivity start, " + topActivityRef.get());
            }


        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (activity == null ||
                    activity.getClass() == null ||
                    "DialogAppInstallForUpdateActivity".equals(activity.getClass().getSimpleName())) {
            } else {
                LogUtils.d("UpgradeManager", "topActivity stop, " + activity);
                // Stopping the tracked activity clears it, so isAppInfront turns false once the
                // app goes to the background.
                if (topActivityRef != null && topActivityRef.get() == activity) {
                    topActivityRef = null;
                    LogUtils.d("UpgradeManager", "topActivity stop, topActivity=null");
                }
            }
        }
    };
}
