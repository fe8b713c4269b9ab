/*
 * Reads activity state from two sources: the ActivityTracker records, which dumpActivities turns
 * into a text report with each activity's fragments listed under it, and the system
 * ActivityManager, which the two top-of-stack methods query for the front task. Both query methods
 * return an empty string instead of throwing when the lookup fails.
 */
package com.torvivik.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.torvivik.os.ActivityTracker;
import com.torvivik.os.ItemRegistry;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ActivityUtils {
	private static String TAG = "ApplicationUtils";

	public static List<Activity> getActivities() {
		return ActivityTracker.getInstance().getStartedActivities();
	}

	@TargetApi(14)
	public static String dumpActivities() {
        StringBuilder sb = new StringBuilder("");
        // LinkedHashMap iteration keeps the tracker's insertion order, so records print in that
        // order; a null map yields an empty string.
        LinkedHashMap<Integer, ItemRegistry> items = ActivityTracker.getInstance().getActivityRecords();
        if (items != null) {
            for (Map.Entry<Integer, ItemRegistry> entry : items.entrySet()) {
                ItemRegistry registry = entry.getValue();
                // Each record starts on a new line; when enabled is set, the label gets the
                // destroyed marker and source is printed after the destroy-time caption.
                sb.append("\n")
                        .append(registry.label)
                        .append(registry.enabled ? "(destoryed)" : "")
                        .append("      onCreate Time: ").append(registry.value)
                        .append(registry.enabled ? "  onDestory Time: " : "").append(registry.enabled ? registry.source : "");
                appendFragments(sb, registry.items);
            }
        }
        return sb.toString();
	}
    /**
     * Writes one line of fragments for an activity as key#text, adding ->prefix when a prefix is
     * set; null entries and entries whose prefix is INVISIBLE are skipped, and any Throwable is
     * swallowed so one bad entry cannot break the dump.
     */
    private static void appendFragments(StringBuilder sb, ArrayMap<Integer, ItemRegistry.ItemInfo> fragments) {
        try {
            if (sb == null || fragments == null || fragments.isEmpty()) {
                return;
            }
            StringBuilder fragmentSb = new StringBuilder();
            for (int i = 0; i < fragments.size(); i++) {
                ItemRegistry.ItemInfo fragment = fragments.valueAt(i);
                if (fragment == null) {
                    continue;
                }
                if (fragment.prefix != null && fragment.prefix.equals("INVISIBLE")) {
                    continue;
                }
                fragmentSb.append(", ").append(fragment.key).append("#").append(fragment.text);
                if (!TextUtils.isEmpty(fragment.prefix)) {
                    fragmentSb.append("->").append(fragment.prefix);
                }
            }
            if (!TextUtils.isEmpty(fragmentSb.toString())) {
                // Every entry starts with a separator, so only the leading one is cut; two
                // fragments give text like 1#a, 2#b->x.
                String text = fragmentSb.toString().substring(", ".length());
                sb.append("\n").append(text);
            }
        } catch (Throwable t) {

        }
    }


	public static String getTopActivityName(Context context) {
		String strName = "";
		try {
		    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		    // Asking for one task returns only the front task; a null or empty result is caught
		    // below and leaves the empty string.
		    List<RunningTaskInfo> taskList = am.getRunningTasks(1);
		    ComponentName cn = taskList.get(0).topActivity;
		    // Package and short class name are joined with no separator in between.
		    strName = cn.getPackageName() + cn.getShortClassName();
		} catch (Exception e) {
			
		}
	    return strName;
	}

	public static String getTopPackageName(Context context) {
		String packageName = "";
		try {
			ActivityManager am = (ActivityManager) context
			        .getSystemService(Context.ACTIVITY_SERVICE);
			List<RunningTaskInfo> taskList = am.getRunningTasks(1);
			packageName = taskList.get(0).topActivity.getPackageName();
		} catch (Exception e) {
			
		}
		return packageName;
	}

}
