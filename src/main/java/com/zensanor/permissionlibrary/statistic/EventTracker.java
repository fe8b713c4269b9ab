/*
 * Wrapper over the WlbStatistic library: init registers the application, and both tracking methods
 * pass the event name to the app client's onEvent.
 */
package com.zensanor.permissionlibrary.statistic;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.pelvivia.IWlbClient;
import com.pelvivia.WlbStatistic;

import java.util.HashMap;

public class EventTracker {

    private static final String TAG = EventTracker.class.getSimpleName();

    public static void init(Application context) {
        if (context != null) {
            WlbStatistic.init(context);
        }
    }

    /**
     * Every public tracking call ends here; a null context or an empty event name sends nothing.
     */
    private static void sendEvent(Context context, String event) {
        if (context != null && !TextUtils.isEmpty(event)) {
            // Without a statistics client (not initialised) the event is dropped.
            IWlbClient client = WlbStatistic.getAppClient(context);
            if (client != null) {
                client.onEvent(event);
            }
        }
    }

    public static void trackEvent(Context context, String event) {
        sendEvent(context, event);
    }

    public static void trackEventWithParams(Context context, String event, HashMap<String, String> stringStringHashMap) {
        sendEvent(context, event);
    }
}
