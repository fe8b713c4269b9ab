/*
 * Finds an app's internal and external data directories and its shared-preference files, and
 * checks whether external storage can be used. getSharedPrefFile builds on getDataDir, and
 * isExternalStorageWritable combines the mounted state with hasExternalStoragePermissions. A null
 * context gives null or false throughout.
 */
package com.pelvivia.util;

import android.content.Context;
import android.os.Environment;

import com.pelvivia.annotations.Nullable;

import java.io.File;

public class WlbFileUtils {

    @Nullable
    public static File getDataDir(Context ctx) {
        if (ctx == null) {
            return null;
        }
        File dataDir = null;
        // API 24+ asks the context directly; earlier levels take the parent of the cache
        // directory, and only if that directory exists.
        if (WlbUtilities.ATLEAST_API_24) {
            dataDir = ctx.getDataDir();
        } else {
            File cacheDir = ctx.getCacheDir();
            if (cacheDir != null && cacheDir.exists()) {
                dataDir = cacheDir.getParentFile();
            }
        }

        return dataDir;
    }

    @Nullable
    public static File getExternalDataDir(Context ctx) {
        if (ctx == null) {
            return null;
        }
        File dataDir = null;
        // Parent of the external cache directory, which is null when external storage is
        // unavailable or the directory is missing.
        File cacheDir = ctx.getExternalCacheDir();
        if (cacheDir != null && cacheDir.exists()) {
            dataDir = cacheDir.getParentFile();
        }
        return dataDir;
    }

    @Nullable
    public static File getSharedPrefFile(Context ctx, String fileName) {
        File dataDir = getDataDir(ctx);
        if (dataDir == null || !dataDir.exists()) {
            return null;
        }

        // fileName "settings" gives dataDir/shared_prefs/settings.xml; File(File, String) resolves
        // the leading slash under dataDir.
        return new File(dataDir, "/shared_prefs/" + fileName + ".xml");
    }

    /**
     * Check if a context has readable or writable permissions to the external storage.
     */
    public static boolean hasExternalStoragePermissions(Context ctx) {
        if (ctx == null) {
            return false;
        }
        // Both permission names are passed to WlbPermissionUtils.hasPermissions, which decides the
        // result.
        String readPermission = "android.permission.READ_EXTERNAL_STORAGE";
        String writePermission = "android.permission.WRITE_EXTERNAL_STORAGE";
        return WlbPermissionUtils.hasPermissions(ctx, readPermission, writePermission);
    }

    /**
     * Checks if external storage is available for read and write
     */
    public static boolean isExternalStorageWritable(Context ctx) {
        // Needs a non-null context, mounted external storage and the permission check to pass
        // together.
        return ctx != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && hasExternalStoragePermissions(ctx);
    }
}
