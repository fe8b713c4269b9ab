/*
 * Reacts to activity lifecycle events: when an activity whose class name matches
 * HotPlugConfig.hookedActivityName is created, it logs the name and reports the current
 * RuntimeEnv.patchState, and on each resume and pause it calls StatisticUtils.commitEvents. The
 * callbacks act only once the Application registers them, and the other callbacks do nothing.
 */
package com.galdetix.magician.api;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.galdetix.magician.loader.api.MagicianLog;
import com.galdetix.magician.loader.api.MagicianReporter;
import com.galdetix.magician.loader.api.RuntimeEnv;
import com.galdetix.magician.loader.hotplug.HotPlugConfig;
import com.galdetix.magician.util.StatisticUtils;

public class MagicianActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        // The empty check keeps an unset hooked name from ever matching; the match is on the
        // runtime class's full name, so a subclass of the hooked activity does not count.
        if( !TextUtils.isEmpty(HotPlugConfig.hookedActivityName)
                && TextUtils.equals(HotPlugConfig.hookedActivityName,activity.getClass().getName())){

            MagicianLog.i("MagicianActivityLifecycleCallbacks", "onActivityCreated : " + activity.getClass().getName() );

            MagicianReporter.report(RuntimeEnv.patchState ,"magician_activity_hooked_create");
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Paired with the same call in onActivityPaused, so events are committed at every switch
        // between foreground activities.
        StatisticUtils.commitEvents();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        StatisticUtils.commitEvents();
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
