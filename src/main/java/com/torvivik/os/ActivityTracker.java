/*
 * Tracks the app's activities and fragments through Android lifecycle callbacks that are
 * registered once for the whole application. Activity creation adds a timestamped record to a
 * bounded map and, one second later, to a per-class queue that keeps at most three live instances
 * by finishing the oldest. Start and stop events keep a count of started activities, which sets
 * the foreground state, the time spent in the background, the total time in use that is passed to
 * TaskManager, and a token refresh. setApplication must be called before init or any method that
 * reads the application context.
 */
package com.torvivik.os;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.ArrayMap;
import android.view.View;

import com.orhanobut.logger.Logger;
import com.torvivik.base.BaseFragment;
import com.torvivik.bean.LoginInfo;
import com.torvivik.collect.TaskManager;
import com.torvivik.collect.UserHelper;
import com.torvivik.common.ActivityUtils;
import com.torvivik.os.ItemRegistry.ItemInfo;
import com.torvivik.search.helper.SearchHelper;
import com.torvivik.statistic.ThreadUtils;
import com.torvivik.util.DateUtils2;
import com.torvivik.util.ProcessUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ActivityTracker {
    private static final String TAG = "MRuntime";
    /**
     * Size at which a new activity record first tries to evict an older record of a destroyed
     * activity.
     */
    private static final int MAX_RECORDS = 50;
    /**
     * Per-class limit: when a fourth instance of one activity class is queued, the oldest of the
     * three already held is finished.
     */
    private static final int MAX_ACTIVITIES_PER_CLASS = 3;
    private static ActivityTracker instance;
    private static Application application;
    private List<Activity> startedActivities = new ArrayList<>();
    /**
     * Set in onActivityResumed and cleared in onActivityPaused, so it is null in the gap between
     * one activity pausing and the next resuming.
     */
    public Activity currentActivity;

    /**
     * Insertion-ordered, so iteration during eviction starts from the oldest record; keyed by
     * activity.hashCode() so onActivityDestroyed can find the record again.
     */
    private LinkedHashMap<Integer, ItemRegistry> activityRecords = new LinkedHashMap<>();
    /**
     * Length in milliseconds of the most recent background stint, set when an activity starts
     * after the app was backgrounded; reset to 0 as soon as the last started activity stops.
     */
    public long backgroundDuration;
    /**
     * Wall-clock time when the last started activity stopped; 0 means the app has not gone to the
     * background since the last return to the foreground.
     */
    private long backgroundStartTime;
    private final HashMap<Class<?>, ArrayDeque<Activity>> instancesByClass = new HashMap<>();
    private final List<Activity> allActivities = new ArrayList<>();
    /**
     * Bound to the main looper so the posted record updates and per-class trimming run on the
     * thread that delivers lifecycle callbacks.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public static void setApplication(Application application) {
        ActivityTracker.application = application;
    }

    @SuppressLint("CONTEXT_LEAK")
    public static Context getApplication() {
        return application;
    }

    /**
     * Lazily creates the singleton with double-checked locking on the class object; later calls
     * return the same instance.
     */
    public static ActivityTracker getInstance() {
        if (instance == null) {
            synchronized (ActivityTracker.class) {
                if (instance == null) {
                    instance = new ActivityTracker();
                }
            }
        }
        return instance;
    }

    // initialize the monitor, only in the main process
    public void init() {
        // Reads the application field, so setApplication must already have run; callbacks are
        // registered only when the process name is exactly "com.torvivik", and secondary processes
        // track nothing.
        String currentProcessName = ProcessUtils.getCurrentProcessName(getApplication());
        boolean equals = "com.torvivik".equals(currentProcessName);
        if (equals) {
            registerActivityCallbacks();
        }
    }

    private void registerActivityCallbacks() {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // One registry per activity instance; fragment callbacks write into it right away,
                // while its label and creation time are filled in later by the posted runnable.
                ItemRegistry info = new ItemRegistry();
                if (activity instanceof FragmentActivity) {
                    FragmentActivity fragmentActivity = (FragmentActivity) activity;
                    registerFragmentCallbacks(fragmentActivity, info);
                }
                handler.post(() -> {
                    // Eviction runs only when the map holds exactly MAX_RECORDS entries; it
                    // removes the first entry whose enabled flag onActivityDestroyed has set. If
                    // no record is marked yet, nothing is removed and the put below still adds
                    // one.
                    if (activityRecords.size() == MAX_RECORDS) {
                        // drop the oldest record of an already destroyed activity
                        Iterator<Map.Entry<Integer, ItemRegistry>> iterator = activityRecords.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<Integer, ItemRegistry> entry = iterator.next();
                            // Records of activities that are still alive have enabled false and
                            // are skipped, so a live activity's record is never removed here.
                            if (!entry.getValue().enabled) {
                                continue;
                            }
                            // Removing through the map rather than the iterator is followed at
                            // once by break, so iteration never continues after the change.
                            ActivityTracker.this.activityRecords.remove(entry.getKey());
                            break;
                        }
                    }
                    info.label = activity.getClass().getName();
                    info.value = DateUtils2.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
                    // The key is activity.hashCode(), the same key onActivityDestroyed uses to
                    // mark the record. This put is posted to the main looper, the same thread as
                    // onActivityDestroyed, so the record is not edited from two threads at once.
                    activityRecords.put(activity.hashCode(), info);
                });
                // keep at most MAX_ACTIVITIES_PER_CLASS instances of one activity class
                handler.postDelayed(() -> {
                    // The one-second delay defers trimming until the new activity has settled.
                    // Example: the queue holds A1, A2, A3 of one class and A4 arrives, so A1 is
                    // removed and finished and the queue becomes A2, A3, A4.
                    ArrayDeque<Activity> listStack = instancesByClass.get(activity.getClass());
                    if (listStack == null) {
                        listStack = new ArrayDeque<>();
                        instancesByClass.put(activity.getClass(), listStack);
                    }
                    if (listStack.size() == MAX_ACTIVITIES_PER_CLASS) {
                        Activity pop = listStack.removeFirst();
                        pop.finish();
                    }
                    // The activity is queued only when ActivityUtils.isUnusable returns false;
                    // otherwise the queue may end up one shorter after an instance was popped.
                    boolean canClear = !ActivityUtils.isUnusable(activity);
                    if (canClear) {
                        listStack.addLast(activity);
                    }
                }, 1000);
                // Added synchronously, unlike the posted work above, so getAllActivities and
                // hasNoActivities see the new activity immediately.
                allActivities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Every start adds one entry and every stop removes one, so the list holds the
                // activities between onStart and onStop in start order.
                startedActivities.add(activity);
                if (startedActivities.size() >= 0) {
                    // TaskManager's stored value serves as the time the current foreground session
                    // began; it is set only when it is 0 or negative, so later starts in the same
                    // session keep the first timestamp.
                    if (TaskManager.getInstance().getBackgroundDuration() <= 0) {
                        TaskManager.getInstance().setBackgroundDuration(System.currentTimeMillis());
                    }
                    // A positive backgroundStartTime means this start is a return from the
                    // background, the only case that checks the token.
                    if (backgroundStartTime > 0) {
                        LoginInfo loginInfo = UserHelper.getInstance().getLoginInfo();
                        // 刷新token
                        if (loginInfo != null && System.currentTimeMillis() - loginInfo.getTokenTime() >= 24 * 60 * 60 * 1000 && UserHelper.getInstance().isLoggedIn()) {
                            UserHelper.getInstance().refreshToken();
                        }


                    }
                    // Example: the last activity stopped at 10:00:00 and this one starts at
                    // 10:05:00, so backgroundDuration becomes 300,000 ms; backgroundStartTime is
                    // then cleared, so later starts in the same session do not recompute it.
                    if (backgroundStartTime > 0) {
                        backgroundDuration = System.currentTimeMillis() - backgroundStartTime;
                        backgroundStartTime = 0;
                        SearchHelper.getInstance().onForeground();
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                currentActivity = null;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities.remove(activity);
                // Only the stop that empties the list counts as going to the background; moving
                // between activities starts the next one before stopping the previous, so the list
                // is not empty at that point.
                if (startedActivities.size() == 0) {
                    backgroundDuration = 0;
                    backgroundStartTime = System.currentTimeMillis();

                    // This local shadows the field and holds TaskManager's session start time, not
                    // a duration.
                    long backgroundDuration = TaskManager.getInstance().getBackgroundDuration();
                    if (backgroundDuration > 0) {
                        // Example: the session began at 09:00:00 and the app is backgrounded at
                        // 09:30:00, so 1,800,000 ms is added to the usage total.
                        long backgroundDuration1 = System.currentTimeMillis() - backgroundDuration;
                        // 累计在线时长
                        TaskManager.getInstance().addUseDuration(backgroundDuration1);
                    }
                    // Clearing the stored start lets the next onActivityStarted record a fresh
                    // session start.
                    TaskManager.getInstance().setBackgroundDuration(0);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Marking rather than removing keeps the record readable through
                // getActivityRecords and makes it a candidate for eviction in onActivityCreated;
                // the record also gets a destruction timestamp.
                ItemRegistry registry = activityRecords.get(activity.hashCode());
                if (registry != null) {
                    registry.enabled = true;
                    registry.source = DateUtils2.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
                }
                ArrayDeque<Activity> activities = instancesByClass.get(activity.getClass());
                if (activities != null && !activities.isEmpty()) {
                    // Removes the instance from its class queue so the delayed trimming never
                    // finishes an already destroyed activity; empty queues are dropped so the map
                    // holds only classes with live instances.
                    activities.remove(activity);
                    if (activities.isEmpty()) {
                        instancesByClass.remove(activity.getClass());
                    }
                }
                allActivities.remove(activity);

            }
        });
    }

    /**
     * Stores, for each fragment class, the name of the latest lifecycle callback in ItemInfo.text;
     * the final true argument also delivers callbacks for nested child fragments.
     */
    private void registerFragmentCallbacks(@NonNull FragmentActivity fragmentActivity, @NonNull ItemRegistry registry) {
        if (fragmentActivity == null || registry == null) return;
        fragmentActivity.getSupportFragmentManager()
                .registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentPreAttached(FragmentManager fm, Fragment f, Context context) {
                        super.onFragmentPreAttached(fm, f, context);
                        String canonicalName = f.getClass().getName();
                        Logger.t(TAG).d("onFragmentPreAttached:\n" + canonicalName);
                        // The item map is created lazily on the first pre-attach, which is the
                        // first callback a fragment receives; the later callbacks assume it
                        // exists.
                        if (registry.items == null) {
                            registry.items = new ArrayMap<>(1);
                        }
                        ItemInfo info = new ItemInfo();
                        info.key = canonicalName;
                        info.text = "onFragmentPreAttached";
                        // The key is the class name's hash, so two fragments of the same class in
                        // one activity share a single entry, and the later pre-attach replaces the
                        // earlier one.
                        registry.items.put(canonicalName.hashCode(), info);
                    }

                    @Override
                    public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
                        super.onFragmentAttached(fm, f, context);
                        String canonicalName = f.getClass().getName();
                        Logger.t(TAG).d("onFragmentAttached:\n" + canonicalName);
                        ItemInfo info = registry.items.get(canonicalName.hashCode());
                        // A null lookup means the entry was removed or never added, and the event
                        // is then only logged.
                        if (info != null) {
                            info.text = "onFragmentAttached";
                        }
                    }

                    @Override
                    public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
                        super.onFragmentCreated(fm, f, savedInstanceState);
                        String canonicalName = f.getClass().getName();
                        Logger.t(TAG).d("onFragmentCreated:\n" + canonicalName);
                        ItemInfo info = registry.items.get(canonicalName.hashCode());
                        if (info != null) {
                            info.text = "onFragmentCreated";
                        }
                    }

                    @Override
                    public void onFragmentActivityCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
                        super.onFragmentActivityCreated(fm, f, savedInstanceState);
                        String canonicalName = f.getClass().getName();
                        Logger.t(TAG).d("onFragmentActivityCreated:\n" + canonicalName);
                        ItemInfo info = registry.items.get(canonicalName.hashCode());
                        if (info != null) {
                            info.text = "onFragmentActivityCreated";
                        }
                    }

                    @Override
                    public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                        super.onFragmentViewCreated(fm, f, v, savedInstanceState);
                        String canonicalName = f.getClass().getName();
                        Logger.t(TAG).d("onFragmentViewCreated:\n" + canonicalName);
                        ItemInfo info = registry.items.get(canonicalName.hashCode());
                        if (info != null) {
                            info.text = "onFragmentViewCreated";
                        }
                    }

                    @Override
                    public void onFragmentStarted(FragmentManager fm, Fragment f) {
                        super.onFragmentStarted(fm, f);
                        String canonicalName = f.getClass().getName();
                        Logger.t(TAG).d("onFragmentStarted:\n" + canonicalName);
                        ItemInfo info = registry.items.get(canonicalName.hashCode());
                        if (info != null) {
                            info.text = "onFragmentStarted";
                            // Visible-state transitions also record whether a BaseFragment reports
                            // itself visible to the user at that moment.
                            info.prefix = visibilityLabel(f);
                        }
                    }

                    @Override
                    public void onFragmentResumed(FragmentManager fm, Fragment f) {
                        super.onFragmentResumed(fm, f);
                        String canonicalName = f.getClass().getName();
                        Logger.t(TAG).d("onFragmentResumed:\n" + canonicalName);
                        ItemInfo info = registry.items.get(canonicalName.hashCode());
                        if (info != null) {
                            info.text = "onFragmentResumed";
                            info.prefix = visibilityLabel(f);
                        }
                    }

                    @Override
                    public void onFragmentPaused(FragmentManager fm, Fragment f) {
                        super.onFragmentPaused(fm, f);
                        String canonicalName = f.getClass().getName();
                        Logger.t(TAG).d("onFragmentPaused:\n" + canonicalName);
                        ItemInfo info = registry.items.get(canonicalName.hashCode());
                        if (info != null) {
                            info.text = "onFragmentPaused";
                            info.prefix = visibilityLabel(f);
                        }
                    }

                    @Override
                    public void onFragmentStopped(FragmentManager fm, Fragment f) {
                        super.onFragmentStopped(fm, f);
                        String canonicalName = f.getClass().getName();
                        Logger.t(TAG).d("onFragmentStopped:\n" + canonicalName);
                        ItemInfo info = registry.items.get(canonicalName.hashCode());
                        if (info != null) {
                            info.text = "onFragmentStopped";
                            info.prefix = visibilityLabel(f);
                        }
                    }

                    @Override
                    public void onFragmentSaveInstanceState(FragmentManager fm, Fragment f, Bundle outState) {
                        super.onFragmentSaveInstanceState(fm, f, outState);
                        String canonicalName = f.getClass().getName();
                        Logger.t(TAG).d("onFragmentSaveInstanceState:\n" + canonicalName);
                        ItemInfo info = registry.items.get(canonicalName.hashCode());
                        if (info != null) {
                            info.text = "onFragmentSaveInstanceState";
                        }
                    }

                    @Override
                    public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) {
                        super.onFragmentViewDestroyed(fm, f);
                        String canonicalName = f.getClass().getName();
                        Logger.t(TAG).d("onFragmentViewDestroyed:\n" + canonicalName);
                        ItemInfo info = registry.items.get(canonicalName.hashCode());
                        if (info != null) {
                            info.text = "onFragmentViewDestroyed";
                        }
                    }

                    @Override
                    public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
                        super.onFragmentDestroyed(fm, f);
                        String canonicalName = f.getClass().getName();
                        Logger.t(TAG).d("onFragmentDestroyed:\n" + canonicalName);
                        ItemInfo info = registry.items.get(canonicalName.hashCode());
                        if (info != null) {
                            info.text = "onFragmentDestroyed";
                        }
                    }

                    @Override
                    public void onFragmentDetached(FragmentManager fm, Fragment f) {
                        super.onFragmentDetached(fm, f);
                        String canonicalName = f.getClass().getName();
                        Logger.t(TAG).d("onFragmentDetached:\n" + canonicalName);
                        // Detaching is the last fragment callback, so the entry is removed rather
                        // than updated; a later attach of the same class starts a fresh entry.
                        registry.items.remove(canonicalName.hashCode());
                    }

                    // Returns an empty string for fragments that do not extend BaseFragment, since
                    // only that type exposes isUserVisible.
                    private String visibilityLabel(Fragment fragment) {
                        if (fragment instanceof BaseFragment) {
                            return ((BaseFragment) fragment).isUserVisible() ? "VISIBLE" : "INVISIBLE";
                        }
                        return "";
                    }
                }, true);
    }

    private void handleActivity(Activity activity) {
    }

    /**
     * Returns the live list itself, so callers see later additions and removals and could change
     * the tracker's state through it.
     */
    public List<Activity> getAllActivities() {
        return allActivities;
    }

    public List<Activity> getStartedActivities() {
        return startedActivities;
    }

    /**
     * Records of destroyed activities remain here, marked enabled with a destruction time in
     * source, until onActivityCreated evicts them.
     */
    public LinkedHashMap<Integer, ItemRegistry> getActivityRecords() {
        return activityRecords;
    }

    public static SharedPreferences getSharedPreferences2(String name) {
        // Needs setApplication to have run, as it goes through the stored application context.
        return ActivityTracker.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getTopActivityName() {
        if (startedActivities.size() > 0) {
            // The last entry is the most recently started activity that has not yet stopped, which
            // is taken as the top of the stack.
            Activity activity = startedActivities.get(startedActivities.size() - 1);
            if (activity != null) {
                return activity.getClass().getSimpleName();
            }
        }
        return "";
    }

    /**
     * 判断应用是否在前台
     */
    public boolean isInForeground() {
        // True between the first start and the stop of the last started activity, as kept by
        // onActivityStarted and onActivityStopped.
        return startedActivities != null && !startedActivities.isEmpty();
    }

    public boolean hasNoActivities() {
        // Counts activities from onActivityCreated until onActivityDestroyed, whether or not they
        // are started.
        return allActivities == null || allActivities.isEmpty();
    }
}
