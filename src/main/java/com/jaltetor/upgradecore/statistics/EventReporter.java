/*
 * Forwards a named event to the WlbStatistic client for the given context. When
 * UpgradeManager.isReportToUmeng() allows, it also sends the event to MobclickAgent. A null
 * context or an empty key is dropped before either call.
 */
package com.jaltetor.upgradecore.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.pelvivia.WlbStatistic;
import com.umeng.analytics.MobclickAgent;
import com.jaltetor.upgradecore.manager.UpgradeManager;

public class EventReporter {
    public static void sendEvent(Context cx, String eventKey) {
        if (cx != null && !TextUtils.isEmpty(eventKey)) {
            WlbStatistic.getAppClient(cx).onEvent(eventKey);
            sendUmengEvent(cx, eventKey);
        }
    }

    private static void sendUmengEvent(Context cx, String eventKey) {
        if (cx != null && !TextUtils.isEmpty(eventKey)) {
            if (UpgradeManager.isReportToUmeng()) {
                try {
                    // Exceptions from the MobclickAgent call are caught and discarded here, so
                    // they do not reach sendEvent's caller.
                    MobclickAgent.onEvent(cx, eventKey);
                } catch (Exception exception) {
                }
            }
        }
    }
}
