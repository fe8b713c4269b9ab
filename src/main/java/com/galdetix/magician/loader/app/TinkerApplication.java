/*
 * Loads the installed patch's dex files into the app class loader during attachBaseContext, before
 * any app class is touched, then creates the ApplicationLike by reflection and forwards every
 * lifecycle call to it. The outcome goes into a result Intent (state, patch md5, cost in
 * milliseconds) shared through RuntimeEnv and the delegate's constructor. tryLoadPatch decides in
 * stages, each able to end with no patch or a load failure, and only on success are the dex
 * elements prepended, HotPatchInfo filled and RuntimeEnv.patchState set. The delegate is loaded
 * afterwards so it can itself come from patched code.
 */
package com.galdetix.magician.loader.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.SystemClock;

import com.galdetix.magician.entry.DefaultApplicationLike;
import com.galdetix.magician.loader.TinkerRuntimeException;
import com.galdetix.magician.loader.api.MagicianLog;
import com.galdetix.magician.loader.api.RuntimeEnv;
import com.galdetix.magician.loader.hotplug.component.HotPatchInfo;
import com.galdetix.magician.loader.reflect.ReflectFields;
import com.galdetix.magician.loader.shareutil.IntentShareUtil;
import com.galdetix.magician.loader.shareutil.SharePatchFileUtil;
import com.galdetix.magician.loader.shareutil.SharePatchInfo;
import com.galdetix.magician.loader.shareutil.SharePatchVersionInfo;
import com.galdetix.magician.loader.shareutil.ShareTinkerInternals;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Application of a patchable app. Before any app class runs it loads the installed patch,
 * if there is one, then creates the ApplicationLike named by the subclass and passes it the
 * lifecycle. With no patch the app runs on its installed code.
 */
public abstract class TinkerApplication extends Application {
    private static final String TAG = "Magician.TinkerApplication";
    /** Patching is on. */
    public static final int TINKER_ENABLE = 1;

    /**
     * Name of the DefaultApplicationLike subclass; resolved only after loading, through the
     * patched class loader.
     */
    private final String delegateClassName;
    private DefaultApplicationLike applicationLike;

    protected TinkerApplication(String delegateClassName) {
        this.delegateClassName = delegateClassName;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Both start times are taken before loading, so the cost below covers the whole patch
        // load; they are also handed to the delegate.
        long elapsed = SystemClock.elapsedRealtime();
        long millis = System.currentTimeMillis();
        RuntimeEnv env = RuntimeEnv.getInstance();
        // RuntimeEnv gets its context before loading because MagicianReporter reads it when an
        // error is reported.
        env.init(this);
        env.setApplication(this);

        Intent result = new Intent();
        IntentShareUtil.setPatchState(result, tryLoadPatch(result));
        // Cost is measured on the elapsed-time clock, which wall-clock changes don't affect.
        result.putExtra(IntentShareUtil.INTENT_PATCH_COST, SystemClock.elapsedRealtime() - elapsed);
        env.setIntent(result);

        applicationLike = createDelegate(elapsed, millis, result);
        applicationLike.onBaseContextAttached(base);
    }

    private DefaultApplicationLike createDelegate(long elapsed, long millis, Intent result) {
        try {
            // false: the class is not initialized here; getClassLoader now searches any patch
            // elements first, so a patched delegate class wins.
            Class<?> delegateClass = Class.forName(delegateClassName, false, getClassLoader());
            Constructor<?> constructor = delegateClass.getConstructor(Application.class, int.class, boolean.class,
                    long.class, long.class, Intent.class);
            // TINKER_ENABLE and a false verify flag are always passed.
            return (DefaultApplicationLike) constructor.newInstance(this, TINKER_ENABLE, false, elapsed, millis, result);
        } catch (Throwable e) {
            // Any failure, including a missing six-argument constructor, stops the app start.
            throw new TinkerRuntimeException("create the ApplicationLike " + delegateClassName + " failed", e);
        }
    }

    /**
     * Loads the patch recorded in patch.info if it was made for this app version and its files
     * are in place; returns the patch state for the result intent.
     */
    private int tryLoadPatch(Intent result) {
        // Patching turned off in the shared preferences skips everything and reports no patch.
        if (!ShareTinkerInternals.isTinkerEnableWithSharedPreferences(this)) {
            return IntentShareUtil.STATE_NO_PATCH;
        }
        File patchDirectory = SharePatchFileUtil.getPatchDirectory(this);
        String directory = patchDirectory.getAbsolutePath();
        SharePatchInfo info;
        try {
            // patch.info is read under info.lock; a read failure counts as a load failure, not as
            // no patch.
            info = SharePatchInfo.readPatchInfoWithLock(SharePatchFileUtil.getPatchInfoFile(directory),
                    SharePatchFileUtil.getPatchInfoLockFile(directory));
        } catch (TinkerRuntimeException e) {
            MagicianLog.printErrStackTrace(TAG, e);
            return IntentShareUtil.STATE_LOAD_FAILED;
        }
        // A missing info, or a newVersion that isn't a 32-digit hex md5, means nothing is
        // installed.
        if (info == null || !SharePatchFileUtil.checkIfMd5Valid(info.newVersion)) {
            return IntentShareUtil.STATE_NO_PATCH;
        }
        String targets = SharePatchFileUtil.getHotPatchTargetVersion(this);
        String base = SharePatchFileUtil.getBaseVersionName(this);
        // The target list must name the running version exactly, with no trimming: targets
        // "1.2.0,1.2.1" load on 1.2.1 but not on 1.3.0; a null target list or base version means
        // no patch.
        if (targets == null || !Arrays.asList(targets.split(",")).contains(base)) {
            MagicianLog.i(TAG, "patch " + info.newVersion + " is not made for version " + base);
            return IntentShareUtil.STATE_NO_PATCH;
        }
        // For md5 3f2a9c01... this is patch-3f2a9c01/patch-3f2a9c01.apk under the patch directory.
        File versionDirectory = new File(patchDirectory, SharePatchFileUtil.getPatchVersionDirName(info.newVersion));
        File patchApk = new File(versionDirectory, SharePatchFileUtil.getPatchVersionFile(info.newVersion));
        try {
            SharePatchVersionInfo files = SharePatchVersionInfo.readVersionInfo(versionDirectory);
            if (!SharePatchFileUtil.isLegalFile(patchApk) || files == null) {
                return IntentShareUtil.STATE_NO_PATCH;
            }
            List<File> dexes = new ArrayList<>();
            // The map's keys are used as the dex paths themselves, in keySet order.
            for (String path : files.pathMd5Map.keySet()) {
                dexes.add(new File(path));
            }
            // Optimized output goes to odex inside the version directory.
            injectDex(dexes, new File(versionDirectory, "odex"));
        } catch (Throwable t) {
            MagicianLog.printErrStackTrace(TAG, t);
            return IntentShareUtil.STATE_LOAD_FAILED;
        }
        // Only after a successful injection are the patch's manifest data, patch type and version
        // recorded.
        HotPatchInfo.ensureLoaded(this, patchApk);
        RuntimeEnv.patchState = info.patchType;
        result.putExtra(IntentShareUtil.INTENT_PATCH_VERSION, info.newVersion);
        return IntentShareUtil.STATE_PATCH_RUNNING;
    }

    /** Puts the patch's dex files in front of the app's own in its class loader. */
    private void injectDex(List<File> dexes, File optimizedDirectory) throws Exception {
        // pathList is the DexPathList held by the app's dex class loader; its dexElements array is
        // searched in order when a class is loaded.
        Object pathList = ReflectFields.getFieldValue(getClassLoader(), "pathList");
        Method makePathElements = pathList.getClass().getDeclaredMethod("makePathElements", List.class, File.class, List.class);
        makePathElements.setAccessible(true);
        ArrayList<IOException> errors = new ArrayList<>();
        // Invoked with a null receiver as a static method; I/O errors come back in the list
        // instead of being thrown.
        Object[] patchElements = (Object[]) makePathElements.invoke(null, dexes, optimizedDirectory, errors);
        if (!errors.isEmpty()) {
            // The first collected error aborts the injection.
            throw errors.get(0);
        }
        Object[] current = (Object[]) ReflectFields.getFieldValue(pathList, "dexElements");
        // The new array takes the component type of the existing one so the field accepts it; with
        // 2 patch and 3 app elements it holds 5, patch at 0 and 1, so patched classes are found
        // first.
        Object[] all = (Object[]) Array.newInstance(current.getClass().getComponentType(), patchElements.length + current.length);
        System.arraycopy(patchElements, 0, all, 0, patchElements.length);
        System.arraycopy(current, 0, all, patchElements.length, current.length);
        ReflectFields.setField(pathList, "dexElements", all);
    }

    @Override
    public void onCreate() {
        // Each hook runs the framework's version first, then the delegate's, which
        // attachBaseContext always set or threw.
        super.onCreate();
        applicationLike.onCreate();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        applicationLike.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        applicationLike.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        applicationLike.onTrimMemory(level);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applicationLike.onConfigurationChanged(newConfig);
    }
}
