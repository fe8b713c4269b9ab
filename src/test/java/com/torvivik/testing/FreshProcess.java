package com.torvivik.testing;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

/**
 * Each test's application stands for a new process of the app, but the test JVM keeps the static
 * state of library classes across tests. This clears what a library refuses to set up twice in one
 * process: LeakCanary's installed RefWatcher (MyApplicationLike installs LeakCanary on every start).
 * Registered in META-INF/services; runs before each test's application is created.
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        try {
            Field field = Class.forName("com.squareup.leakcanary.internal.LeakCanaryInternals")
                    .getDeclaredField("installedRefWatcher");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
