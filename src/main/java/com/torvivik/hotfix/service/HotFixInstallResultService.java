/*
 * The default result handling runs first. Only a non-null result is counted, as success or failure
 * by its isSuccess flag, so a null result leaves no event.
 */
package com.torvivik.hotfix.service;

import com.galdetix.magician.service.DefaultTinkerResultService;
import com.galdetix.magician.service.PatchResult;
import com.torvivik.statistic.TrackingEvents;
import com.torvivik.statistic.WlbStatisticHelper;

/**
 * The app's result service: the SDK's default handling, and each install's outcome counted.
 */
public class HotFixInstallResultService extends DefaultTinkerResultService {

    @Override
    public void onPatchResult(PatchResult result) {
        super.onPatchResult(result);
        if (result != null) {
            WlbStatisticHelper.onEvent(result.isSuccess ? TrackingEvents.HOTFIX_INSTALL_SUCCESS
                    : TrackingEvents.HOTFIX_INSTALL_FAIL);
        }
    }
}
