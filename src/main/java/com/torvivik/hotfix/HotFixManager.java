package com.torvivik.hotfix;

import com.galdetix.magician.api.upgrade.HotCheckBean;
import com.galdetix.magician.api.upgrade.HotCheckModel;
import com.galdetix.magician.api.upgrade.HotPatchManager;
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

    public static void checkPatch(String channel) {
        HotPatchManager.requestAndCheckPatch(channel, HOTFIX_APP_KEY, new HotPatchManager.HotPatchCallback<HotCheckBean>() {
            @Override
            public void onStart() {
                WlbStatisticHelper.onEvent(TrackingEvents.HOTFIX_REQUEST_START);
            }

            @Override
            public void onFail(int resultcode, int httpcode) {
                WlbStatisticHelper.onEvent(TrackingEvents.HOTFIX_REQUEST_FAIL_PREFIX + resultcode);
            }

            @Override
            public void onSuccess(HotCheckBean bean) {
                WlbStatisticHelper.onEvent(TrackingEvents.HOTFIX_REQUEST_SUCCESS);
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
                HotPatchManager.installPatch(patch, model, HotPatchManager.sHotPatchTask.currentTaskType);
            }

            @Override
            public void onFinish() {
            }
        });
    }
}
