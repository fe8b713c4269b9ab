/*
 * Static helpers that launch activities through intents, test whether an activity is the base of a
 * recent task, and tell whether an activity can still be used. The launch methods add
 * FLAG_ACTIVITY_NEW_TASK, catch exceptions and report success as a boolean. startActivity and the
 * String form of openUri only forward to the fuller overloads.
 */
package com.torvivik.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ActivityUtils {


    /**
     * Resolves clazz to a component, then returns true only if one of the ten most recent tasks
     * has it as its base activity; an instance above the base of a task is not matched. A null
     * context, a class with no resolvable activity, or any thrown exception gives false.
     */
    public static boolean isActivityRunning(Context context, Class<?> clazz) {
        boolean isRunning = false;
        if (context != null) {
            try {
                Intent intent = new Intent(context, clazz);
                ComponentName cmpName = intent.resolveActivity(context.getPackageManager());
                if (cmpName != null) {
                    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    @SuppressWarnings("deprecation") List<ActivityManager.RunningTaskInfo> runningTaskInfoList = am.getRunningTasks(10);
                    for (ActivityManager.RunningTaskInfo taskInfo : runningTaskInfoList) {
                        if (taskInfo.baseActivity.equals(cmpName)) {
                            isRunning = true;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isRunning;
    }


    /**
     * Builds an explicit ACTION_VIEW intent for clazz, copies the map into extras and starts it.
     * Returns true once startActivity returns, and false for null arguments or a thrown exception
     * such as an undeclared activity. Empty or null keys, null values and unlisted types are
     * skipped without notice, so the target just sees no extra for them.
     */
    public static boolean startActivityWithExtras(@NonNull Context context, @NonNull Class<?> clazz, HashMap<String, Object> map) {
        if (context != null && clazz != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setClass(context, clazz);
                // Without NEW_TASK, a start from a non-Activity context such as the application
                // context can be rejected by the platform.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (map != null && !map.isEmpty()) {
                    Iterator<Map.Entry<String, Object>> iterator = map.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, Object> entry = iterator.next();
                        String key = entry.getKey();
                        if (!TextUtils.isEmpty(key)) {
                            Object value = entry.getValue();
                            // Primitive wrappers are unboxed so they are stored as primitives, not as Serializable
                            if (value instanceof Bundle) {
                                intent.putExtra(key, (Bundle) value);
                            } else if (value instanceof Character) {
                                intent.putExtra(key, ((Character) value).charValue());
                            } else if (value instanceof String) {
                                intent.putExtra(key, (String) value);
                            } else if (value instanceof Short) {
                                intent.putExtra(key, ((Short) value).shortValue());
                            } else if (value instanceof Integer) {
                                intent.putExtra(key, ((Integer) value).intValue());
                            } else if (value instanceof Long) {
                                intent.putExtra(key, ((Long) value).longValue());
                            } else if (value instanceof Float) {
                                intent.putExtra(key, ((Float) value).floatValue());
                            } else if (value instanceof Double) {
                                intent.putExtra(key, ((Double) value).doubleValue());
                            } else if (value instanceof Byte) {
                                intent.putExtra(key, ((Byte) value).byteValue());
                            } else if (value instanceof Boolean) {
                                intent.putExtra(key, ((Boolean) value).booleanValue());
                            } else if (value instanceof Parcelable) {
                                intent.putExtra(key, (Parcelable) value);
                            } else if (value instanceof Serializable) {
                                intent.putExtra(key, (Serializable) value);
                            }
                        }
                    }
                }
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    public static boolean startActivity(@NonNull Context context, @NonNull Class<?> clazz) {
        return startActivityWithExtras(context, clazz, null);
    }


    /**
     * Sends an implicit ACTION_VIEW for uri and lets the system choose the handler; gives false
     * when either argument is null or no app can open it.
     */
    public static boolean openUri(@NonNull Context context, @NonNull Uri uri) {
        if (context != null && uri != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

 
    /**
     * An empty or null string gives false without being parsed.
     */
    public static boolean openUri(@NonNull Context context, @NonNull String uri) {
        return context != null && !TextUtils.isEmpty(uri) && openUri(context, Uri.parse(uri));
    }


    /**
     * True for a null or finishing activity, or one whose support FragmentManager is missing or
     * destroyed; for a FragmentActivity argument Java picks this overload over the Activity one.
     */
    public static boolean isUnusable(FragmentActivity activity) {
        return activity == null
                || activity.getSupportFragmentManager() == null
                || activity.getSupportFragmentManager().isDestroyed()
                || activity.isFinishing();
    }


    /**
     * Activity.isDestroyed needs API level 17 or later.
     */
    public static boolean isUnusable(Activity activity) {
        return activity == null
                || activity.isFinishing()
                || activity.isDestroyed();
    }

}
