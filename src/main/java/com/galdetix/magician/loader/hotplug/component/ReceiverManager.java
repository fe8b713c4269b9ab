/*
 * Handles broadcast receivers as the service resolver handles services. registerNewReceivers
 * compares the inherited patchReceivers with the receivers the installed package declares. Each
 * patch-only receiver that has at least one intent filter goes into newReceivers and is passed to
 * addNewReceiver. registerNewReceiversLog only reads newReceivers, so its log and success or
 * failure event reflect whatever registerNewReceivers has added by then. matchActivity,
 * getActivityInfo and resolveReceiver search all patch receivers and return ActivityInfo copies
 * bound to the patch ApplicationInfo when one exists.
 */
package com.galdetix.magician.loader.hotplug.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.galdetix.magician.loader.api.MagicianLog;
import com.galdetix.magician.loader.api.MagicianReporter;
import com.galdetix.magician.loader.api.RuntimeEnv;
import com.galdetix.magician.loader.common.ArrayCheck;
import com.galdetix.magician.loader.process.MagicianProcess;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks up the broadcast receivers declared in the patch.
 */
public class ReceiverManager extends HotPatchInfo {

    /**
     * Also used as the log tag in the filter matching in resolveReceiver.
     */
    private static final String TAG = ReceiverManager.class.getSimpleName();
    private static final List<BroadcastReceiver> registeredReceivers = new ArrayList<BroadcastReceiver>();

    /**
     * Unlike the service lookup, nothing is cached: PackageManager is queried on every call. The
     * result is null if the package is not found or declares no receivers.
     */
    public static ActivityInfo[] getReceivers(Context context) {
        ActivityInfo[] receivers = null;
        try {
            receivers = context.getPackageManager().
                    getPackageInfo(
                            context.getPackageName(), PackageManager.GET_RECEIVERS
                    ).receivers;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return receivers;
    }

    /**
     * Collects the patch receivers that are not declared in the installed package.
     */
    public static void registerNewReceivers(Context context) {
        ensureLoaded(context);

        ActivityInfo[] receivers = getReceivers(context);

        int size = patchReceivers.size();
        for (int i = 0; i < size; i++) {
            ReceiverEntry entry = patchReceivers.get(i);
            List<IntentFilter> filters = entry.filters;

            // A receiver without filters is skipped even when it is new, so it never reaches
            // newReceivers.
            if (filters != null && !filters.isEmpty()) {
                if (isNewReceiver(receivers, entry)) {
                    addNewReceiver(entry.info);
                    // Keyed by class name, so a later duplicate replaces the earlier map value,
                    // while addNewReceiver still receives both.
                    newReceivers.put(entry.info.name, entry);
                }
            }
        }
    }

    public static void registerNewReceiversLog() {
        StringBuilder stringBuilder =
                new StringBuilder("registerNewReceivers - get new Receiver in patch : ");
        try {

            // Called inside the try, so anything it throws is reported as
            // magician_register_receiver_fail and rethrown wrapped in a RuntimeException.
            MagicianProcess.requestRemoteInit();

            boolean isEmpty = newReceivers.isEmpty();
            if (RuntimeEnv.debug) {
                if (!isEmpty) {
                    stringBuilder.append(" for all !");
                } else {
                    stringBuilder.append("has no new Receiver in patch");
                }
                MagicianLog.i(TAG, stringBuilder.toString());
            }

            // The success event is sent only when at least one new receiver was recorded; an empty
            // map is just logged.
            if (isEmpty) {
                MagicianLog.d(TAG, "registerNewReceivers: there is no any new receiver");
            } else {
                MagicianReporter.reportEvent(RuntimeEnv.patchState,
                        "magician_register_receiver_success");
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            MagicianReporter.reportEvent(RuntimeEnv.patchState,
                    "magician_register_receiver_fail");
            throw new RuntimeException(throwable);
        }
    }

    /**
     * If the installed array fails ArrayCheck.isNotEmpty, no names are compared and the entry
     * counts as new.
     */
    private static boolean isNewReceiver(ActivityInfo[] receivers, ReceiverEntry entry) {
        if (ArrayCheck.isNotEmpty(receivers)) {
            for (ActivityInfo receiver : receivers) {
                if (entry.info.name.equals(receiver.name)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * An explicit component is looked up by class name alone through getActivityInfo, which also
     * calls ensureLoaded. For an implicit intent, the first filter in list order that matches
     * decides the result; priority plays no part.
     */
    public static ActivityInfo matchActivity(Context context, Intent intent) {
        if (intent == null) {
            return null;
        }

        if (intent.getComponent() != null) {
            return ReceiverManager.getActivityInfo(context, intent.getComponent().getClassName());
        }

        ensureLoaded(context);

        List<ReceiverEntry> entries = patchReceivers;
        if (entries.isEmpty()) {
            return null;
        }

        for (ReceiverEntry entry : entries) {
            List<IntentFilter> filters = entry.filters;
            if (filters == null || filters.size() == 0) {
                continue;
            }

            for (IntentFilter filter : filters) {
                // With resolve set to false the intent's own type is used, so no ContentResolver
                // is needed and null is passed.
                int match = filter.match(null, intent, false, "filter_match_tag");
                if (match != IntentFilter.NO_MATCH_ACTION
                        && match != IntentFilter.NO_MATCH_CATEGORY
                        && match != IntentFilter.NO_MATCH_DATA
                        && match != IntentFilter.NO_MATCH_TYPE) {
                    return getActivityInfo(context, entry.info.name);
                }
            }
        }
        return null;
    }


    /**
     * Returns a copy of the first patch receiver with this exact class name, or null. Its metaData
     * comes from the entry rather than from the entry's ActivityInfo.
     */
    public static ActivityInfo getActivityInfo(Context context, String componentName) {
        ensureLoaded(context);

        List<ReceiverEntry> entries = patchReceivers;
        if (entries.isEmpty()) {
            return null;
        }

        for (ReceiverEntry entry : entries) {
            ActivityInfo info = entry.info;
            if (!info.name.equals(componentName)) {
                continue;
            }

            ApplicationInfo applicationInfo = getPatchApplicationInfo();
            ActivityInfo ret = new ActivityInfo(info);
            ret.metaData = entry.metaData;
            ret.applicationInfo = applicationInfo == null ? context.getApplicationInfo()
                    : applicationInfo;
            return ret;
        }

        return null;
    }

    /**
     * An explicit component is resolved through matchActivity and reported with priority 0, a null
     * filter and a match of 0. Otherwise every filter is scanned and the highest-priority match is
     * kept.
     */
    public static ResolveInfo resolveReceiver(Context context, Intent intent) {
        if (context == null || intent == null) {
            return null;
        }
        ensureLoaded(context);
        if (patchReceivers.isEmpty()) {
            return null;
        }

        ActivityInfo info = null;
        int match = 0;
        int priority = -1;
        IntentFilter resolved = null;
        if (intent.getComponent() != null) {
            info = matchActivity(context, intent);
            if (info != null) {
                priority = 0;
            }
        } else {
            for (ReceiverEntry entry : patchReceivers) {
                List<IntentFilter> filters = entry.filters;
                if (filters == null) {
                    continue;
                }
                for (IntentFilter filter : filters) {

                    int matchResult = filter.match(intent.getAction(),
                            intent.getType(),
                            intent.getScheme(),
                            intent.getData(),
                            intent.getCategories(),
                            TAG);
                    boolean isMatched = matchResult != IntentFilter.NO_MATCH_TYPE
                            && matchResult != IntentFilter.NO_MATCH_DATA
                            && matchResult != IntentFilter.NO_MATCH_ACTION
                            && matchResult != IntentFilter.NO_MATCH_CATEGORY;

                    int filterPriority = filter.getPriority();

                    // A strict comparison against a start of -1 means ties keep the earliest
                    // filter, and filters of priority -1 or lower never win.
                    if (isMatched && filterPriority > priority) {
                        info = getActivityInfo(context, entry.info.name);
                        resolved = filter;
                        match = matchResult;
                        priority = filterPriority;
                    }
                }
            }
        }


        if (info != null) {
            ResolveInfo ret = new ResolveInfo();
            ret.activityInfo = info;
            ret.filter = resolved;
            ret.match = match;
            ret.priority = priority;
            ret.resolvePackageName = context.getPackageName();
            // Icon and label come from the copied ActivityInfo that getActivityInfo produced.
            ret.icon = ret.activityInfo.icon;
            ret.labelRes = ret.activityInfo.labelRes;
            return ret;
        }
        return null;
    }

}
