/*
 * checkPatch asks the patch server, through the patch SDK, whether a patch exists. If the answer
 * succeeds with an available patch, download fetches it, and a finished download goes to
 * installPatch with the SDK's current task type. Each start, success and failure of the request
 * and the download fires a tracking event, and failures have the result code appended.
 * initStatistic sets up the SDK's own statistics and lifecycle callbacks and runs independently of
 * the check.
 */
package com.torvivik.hotfix;

import android.app.Application;

import com.galdetix.magician.api.MagicianActivityLifecycleCallbacks;
import com.galdetix.magician.api.upgrade.HotCheckBean;
import com.galdetix.magician.api.upgrade.HotCheckModel;
import com.galdetix.magician.api.upgrade.HotPatchManager;
import com.galdetix.magician.util.StatisticUtils;
import com.torvivik.common.PackageUtils2;
import com.torvivik.statistic.TrackingEvents;
import com.torvivik.statistic.WlbStatisticHelper;

import java.io.File;

/**
 * Asks the patch server for a hot patch when the app starts (then again every few hours on
 * Wi-Fi), downloads a newer one and hands it to the patch service, counting each step.
 */
public class HotFixManager {
    /** The app's key at the patch server. */
    private static final String HOTFIX_APP_KEY = "YOUR_HOTFIX_APP_KEY";
    /** The product the patch SDK's own statistics are counted for. */
    private static final String STATISTIC_PROJECT = "torvivik";

    /**
     * Hands the patch SDK's own reports (those cached so far, then each new one) to its statistics,
     * counted for the app's version and channel and sent at start and as screens come and go.
     */
    public static void initStatistic(Application application, String channel) {
        // The version name and code come from the installed package, so reports carry the build
        // that sent them.
        StatisticUtils.initStatistic(application, HOTFIX_APP_KEY, STATISTIC_PROJECT,
                PackageUtils2.getVersionName(), PackageUtils2.getVersionCode(), channel, false);
        application.registerActivityLifecycleCallbacks(new MagicianActivityLifecycleCallbacks());
    }

    public static void checkPatch(String channel) {
        // The same app key identifies the app here and in the SDK's statistics.
        HotPatchManager.requestAndCheckPatch(channel, HOTFIX_APP_KEY, new HotPatchManager.HotPatchCallback<HotCheckBean>() {
            @Override
            public void onStart() {
                WlbStatisticHelper.onEvent(TrackingEvents.HOTFIX_REQUEST_START);
            }

            @Override
            public void onFail(int resultcode, int httpcode) {
                // Fires one event per result code, named by the prefix with the code appended, so
                // code 3 gives the prefix followed by 3; the HTTP code isn't counted.
                WlbStatisticHelper.onEvent(TrackingEvents.HOTFIX_REQUEST_FAIL_PREFIX + resultcode);
            }

            @Override
            public void onSuccess(HotCheckBean bean) {
                WlbStatisticHelper.onEvent(TrackingEvents.HOTFIX_REQUEST_SUCCESS);
                // A null reply, or one without an available patch, ends the flow after the success
                // event without a download.
                if (bean != null && bean.isAvailable()) {
                    download(bean.data);
                }
            }

            @Override
            public void onFinish() {
            }
        }, true, true);
    }

    private static void download(final HotCheckModel model) {
        // model is kept final because the install needs it again once the file arrives.
        HotPatchManager.downloadHotPatch(model, new HotPatchManager.HotPatchCallback<File>() {
            @Override
            public void onStart() {
                WlbStatisticHelper.onEvent(TrackingEvents.HOTFIX_DOWNLOAD_START);
            }

            @Override
            public void onFail(int resultcode, int httpcode) {
                WlbStatisticHelper.onEvent(TrackingEvents.HOTFIX_DOWNLOAD_FAIL_PREFIX + resultcode);
            }

            @Override
            public void onSuccess(File patch) {
                WlbStatisticHelper.onEvent(TrackingEvents.HOTFIX_DOWNLOAD_SUCCESS);
                // The task type is read from the SDK's shared static task at install time, not
                // passed down from the check.
                HotPatchManager.installPatch(patch, model, HotPatchManager.sHotPatchTask.currentTaskType);
            }

            @Override
            public void onFinish() {
            }
        });
    }
}
