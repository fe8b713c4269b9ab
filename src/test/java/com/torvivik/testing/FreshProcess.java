/*
 * Each reset is done by reflection on private static fields, or through the app's own reset
 * method, all in one pass in onSetupApplicationState. clearStatic empties a map or collection in
 * place and nulls any other value. Any missing class, field or method stops setup with an
 * IllegalStateException, so a renamed member fails every test rather than leaving state behind.
 */
package com.torvivik.testing;

import android.os.Looper;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Map;

/**
 * Each test's application stands for a new process of the app, but the test JVM keeps the static
 * state of library classes across tests. This clears what a library refuses to set up twice in one
 * process: LeakCanary's installed RefWatcher (MyApplicationLike installs LeakCanary on every start), and
 * ARouter's init flags and route tables (AppStarter inits ARouter on every start; it would keep the first
 * test's application, starting every later screen from it).
 * It also drops what the app itself keeps for the life of its process: SharedPrefs' cached preferences (an
 * earlier test's values), the home popup sequence and cached first page, the user held in memory (an earlier
 * test's login), the task switches, the statistics SDK's start and clients (whose event store would hold every
 * earlier test's events before this test's), and CoinToast's flag of a toast still up (a toast an earlier test
 * left up would drop every later one).
 * And it stands for the device's native libraries, which the JVM has none of: SoLoader (which
 * Fresco.initialize runs even with native code disabled) is put in its test mode, loading nothing.
 * EventBus's default bus starts anew too: screens an earlier test left open would hear this test's events.
 * And no request an earlier test's app sent is still under way: OkGo's calls are cancelled, so none delivers its
 * answer (a config, a goods detail) into this test's app.
 * Registered in META-INF/services; runs before each test's application is created.
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {

    /**
     * Called before each test's application exists, so every flag is reset before the app's start
     * code runs again.
     */
    @Override
    public void onSetupApplicationState() {
        try {
            Field field = Class.forName("com.squareup.leakcanary.internal.LeakCanaryInternals")
                    .getDeclaredField("installedRefWatcher");
            field.setAccessible(true);
            // A null watcher lets LeakCanary install again.
            field.set(null, null);
            com.facebook.soloader.SoLoader.setInTestMode();
            // Both the public facade and its internal class keep a hasInit flag, and both are
            // cleared.
            for (String router : new String[]{"com.alibaba.android.arouter.launcher.ARouter",
                    "com.alibaba.android.arouter.launcher._ARouter"}) {
                field = Class.forName(router).getDeclaredField("hasInit");
                field.setAccessible(true);
                field.set(null, false);
            }
            field = Class.forName("com.alibaba.android.arouter.core.InterceptorServiceImpl").getDeclaredField("interceptorHasInit");
            field.setAccessible(true);
            field.set(null, false);
            // With the default instance null, EventBus.getDefault builds a new bus on its next
            // call.
            field = Class.forName("org.greenrobot.eventbus.EventBus").getDeclaredField("defaultInstance");
            field.setAccessible(true);
            field.set(null, null);
            // Warehouse.clear is static, so it is invoked with no receiver, emptying the route
            // tables.
            Method clear = Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredMethod("clear");
            clear.setAccessible(true);
            clear.invoke(null);
            // The cache is emptied in place or nulled, depending on what clearStatic finds.
            clearStatic(com.torvivik.common.SharedPrefs.class, "preferenceCache");
            com.torvivik.home.banner.DialogManager.getInstance().reset();
            clearStatic(com.torvivik.home.goods2.HomeDataCache.class, "instance");
            clearStatic(com.torvivik.collect.UserHelper.class, "instance");
            clearStatic(com.torvivik.collect.TaskManager.class, "instance");
            // The SDK's start flag and, below, its clients are cleared together.
            field = com.pelvivia.WlbStatistic.class.getDeclaredField("sInitSuccess");
            field.setAccessible(true);
            field.set(null, false);
            clearStatic(com.pelvivia.WlbStatistic.class, "sAppClient");
            for (String name : new String[]{"sClientMap", "sClientList", "sMainProjectClient", "sWlbSelfClient"}) {
                clearStatic(com.pelvivia.internal.client.WlbClientManager.class, name);
            }
            field = com.galdetix.goldcoin.CoinToast.class.getDeclaredField("isShowing");
            field.setAccessible(true);
            field.set(null, false);
            field = com.zendevan.ClickThrottle.class.getDeclaredField("lastClickTime"); // the test clock starts anew
            field.setAccessible(true);
            field.set(null, 0L);
            if (Looper.getMainLooper() != null) { // OkGo, which delivers on it, is set up from the first test on
                // cancelAll cancels both queued and running calls on OkHttp's dispatcher.
                com.lzy.okgo.OkGo.getInstance().getOkHttpClient().dispatcher().cancelAll();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A Map or Collection value is cleared in place, which also works where the field is final and
     * can't be set; anything else, including null, is set to null.
     */
    private static void clearStatic(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        if (field.get(null) instanceof Map) {
            ((Map<?, ?>) field.get(null)).clear();
        } else if (field.get(null) instanceof Collection) {
            ((Collection<?>) field.get(null)).clear();
        } else {
            field.set(null, null);
        }
    }
}
