/*
 * Base for the app's real Application logic: TinkerApplication builds the named subclass by
 * reflection once the patch is in place and forwards its own lifecycle calls to the empty hooks
 * below, which subclasses override. The getters expose the host Application, the flags and the
 * loader's result intent.
 */
package com.galdetix.magician.entry;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * The app's real Application logic. TinkerApplication creates the subclass it is named with,
 * after the patch is loaded, and passes each lifecycle call on to it.
 */
public class DefaultApplicationLike {
    private final Application application;
    private final int tinkerFlags;
    private final Intent tinkerResultIntent;

    /**
     * TinkerApplication looks this constructor up by exactly these six parameter types, so
     * subclasses must keep it public with the same signature; the verify flag and the two start
     * times are accepted but not stored.
     */
    public DefaultApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                                  long applicationStartElapsedTime, long applicationStartMillisTime,
                                  Intent tinkerResultIntent) {
        this.application = application;
        this.tinkerFlags = tinkerFlags;
        this.tinkerResultIntent = tinkerResultIntent;
    }

    public Application getApplication() {
        return application;
    }

    public int getTinkerFlags() {
        return tinkerFlags;
    }

    /** The loader's result: patch state, loaded version and cost (IntentShareUtil). */
    public Intent getTinkerResultIntent() {
        return tinkerResultIntent;
    }

    public void onBaseContextAttached(Context base) {
    }

    public void onCreate() {
    }

    public void onLowMemory() {
    }

    public void onTrimMemory(int level) {
    }

    public void onTerminate() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }
}
