/*
 * Caches the version code, version name and meta-data read from the loaded patch apk's own
 * manifest; TinkerApplication calls ensureLoaded once the patch's dex is in place, and the getters
 * return the defaults until a parse succeeds.
 */
package com.galdetix.magician.loader.hotplug.component;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.File;

/**
 * What the loaded patch declares in its own manifest: its version and meta-data. The loader
 * fills it once the patch is loaded.
 */
public class HotPatchInfo {
    public static boolean loaded = false;
    private static int versionCode = -1;
    private static String versionName = "";
    private static Bundle metaData;

    /** Reads the patch apk's package info; loaded stays false when it can't be parsed. */
    public static synchronized void ensureLoaded(Context context, File patchApk) {
        // After one successful parse later calls return at once; a failed parse leaves loaded
        // false, so the next call tries again.
        if (loaded) {
            return;
        }
        // GET_META_DATA is needed for applicationInfo.metaData to be filled.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(patchApk.getAbsolutePath(), PackageManager.GET_META_DATA);
        if (info != null) {
            versionCode = info.versionCode;
            versionName = info.versionName;
            metaData = info.applicationInfo == null ? null : info.applicationInfo.metaData;
            loaded = true;
        }
    }

    public static int getVersionCode() {
        return versionCode;
    }

    public static String getVersionName() {
        return versionName;
    }

    public static Bundle getMetaData() {
        return metaData;
    }
}
