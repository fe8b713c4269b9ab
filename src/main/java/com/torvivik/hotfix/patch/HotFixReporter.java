/*
 * The SDK's default reporter handles the service start first, and only then does the install-start
 * event fire, so the count follows the default handling.
 */
package com.torvivik.hotfix.patch;

import android.content.Context;
import android.content.Intent;

import com.galdetix.magician.reporter.DefaultPatchReporter;
import com.torvivik.statistic.TrackingEvents;
import com.torvivik.statistic.WlbStatisticHelper;

/**
 * The app's patch reporter: the SDK's default handling, and the start of each install counted.
 */
public class HotFixReporter extends DefaultPatchReporter {

    public HotFixReporter(Context context) {
        super(context);
    }

    @Override
    public void onPatchServiceStart(Intent intent, int patchType) {
        super.onPatchServiceStart(intent, patchType);
        WlbStatisticHelper.onEvent(TrackingEvents.HOTFIX_INSTALL_START);
    }
}
