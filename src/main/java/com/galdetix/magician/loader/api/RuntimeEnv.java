/*
 * Holds process-wide loader state in one eagerly created instance plus static fields. It keeps the
 * debug flag, app package data, a channel id read from manifest meta-data, the current intent that
 * decides whether the process runs for a patch, and the registered intent interceptors. init must
 * receive a context before the package getters, the channel or getPatchDownloadDir are used,
 * because they all read from that context.
 */
package com.galdetix.magician.loader.api;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.galdetix.magician.loader.shareutil.IntentInterceptor;
import com.galdetix.magician.loader.shareutil.IntentShareUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RuntimeEnv {
    private static final RuntimeEnv instance = new RuntimeEnv();
    /**
     * Static, so every reader sees the same value; MagicianLog copies it once, when that class
     * loads.
     */
    public static boolean debug = false;
    public static int versionCodeMagician = 3;
    public static String magicianVersionName = "3.0";
    public static int magicianVersionCode = 3;
    public static String channel = "";
    /**
     * setIntent resets this to 0 whenever the new intent is not a patch intent.
     */
    public static int patchState = 0;

    public static RuntimeEnv getInstance() {
        return instance;
    }

    private RuntimeEnv() {}

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    private Context context;
    private Application application;

    private int versionCode;
    private String versionName;
    private String appLabel;
    private String packageName;

    private Intent intent;

    public Context getContext() {
        return context;
    }

    public void init(Context context) {
        this.context = context;
        loadPackageInfo();
    }

    public Application getApplication() {
        return application;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    private void loadPackageInfo() {
        // Package data is loaded only while the label is still empty, so a second init keeps the
        // first values. A failed lookup leaves them unset, while the channel is re-read on every
        // call.
        if (TextUtils.isEmpty(getAppLabel())) {
            try {
                packageName = context.getPackageName();

                PackageManager pm = context.getPackageManager();

                PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_GIDS);

                versionCode = packageInfo.versionCode;
                versionName = packageInfo.versionName;
                appLabel = packageInfo.applicationInfo.loadLabel(pm).toString();
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
        }

        channel = MagicianCompat.getMagicianChannel(context);

        // A missing MAGICIAN_APP_ID does not stop initialisation; it only logs an error and shows
        // a long toast.
        if (TextUtils.isEmpty(channel)) {
            Log.e("magician_RuntimeEnv", Log.getStackTraceString(new IllegalArgumentException("check magician channel fail : cannot get available magician channel value."
                    + "place check the meta-data in manifest.xml, whether or not set the meta-data on key 'MAGICIAN_APP_ID'")));
            Toast.makeText(context, "MAGICIAN init FAIL ：未找到 MAGICIAN_APP_ID，请检查是否已经在AndroidManifest.xml中设置key为‘MAGICIAN_APP_ID’的meta-data ！", Toast.LENGTH_LONG).show();
        }
        MagicianLog.d("magician_RuntimeEnv", getDebugInfo() + "");
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getAppLabel() {
        return appLabel;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
        if (!hasPatchIntent()) {
            patchState = 0;
        }
    }

    public boolean hasPatchIntent() {
        // A patch intent is one whose patch state from IntentShareUtil equals 0. A null intent
        // never counts.
        return intent != null && IntentShareUtil.getPatchState(intent) == 0;
    }

    /**
     * 获取补丁下载目录，优先外部存储；空间不足或出错时返回 null
     */
    public String getPatchDownloadDir(long maxNeedInBytes) {
        String path = null;
        File dir = null;
        try {
            // External storage is used only when it is mounted, writable and has more than twice
            // the requested bytes free. Otherwise the internal files directory is tried with the
            // same test.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                if (dir == null) {
                    dir = getDownloadFallbackDir(context, maxNeedInBytes);
                    if (dir == null) {
                        return null;
                    }
                } else {
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    long freeSpace = dir.getUsableSpace();

                    // For example, asking for 10 MB keeps a directory with 25 MB free, but falls
                    // back when exactly 20 MB is free, since 20 >= 20.
                    if (!dir.exists() || !dir.canWrite() || maxNeedInBytes * 2 >= freeSpace) {
                        dir = getDownloadFallbackDir(context, maxNeedInBytes);
                        if (dir == null) {
                            return null;
                        }
                    }
                }
            } else {
                dir = getDownloadFallbackDir(context, maxNeedInBytes);
                if (dir == null) {
                    return null;
                }
            }

            // Either way the result is a patch_download subfolder, created if missing. Any
            // exception makes the method return null.
            dir = new File(dir,"patch_download");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            path = dir.getPath();
        } catch (Throwable t) {
        }
        return path;
    }

    private static File getDownloadFallbackDir(Context context, long maxNeedInBytes) {
        File file =  context.getFilesDir();
        long freeSpace = file.getUsableSpace();

        if (maxNeedInBytes * 2 < freeSpace) {
            return file;
        }
        return null;
    }

    /**
     * Builds a five-line summary: a header line, then lines such as 'magician version name :3.0'
     * followed by the code, channel and debug lines.
     */
    public static String getDebugInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("magician info : \n");
        sb.append("magician version name :").append(magicianVersionName).append("\n");
        sb.append("magician version code :").append(magicianVersionCode).append("\n");
        sb.append("magician channel :").append(channel).append("\n");
        sb.append("magician debug :").append(getInstance().isDebug()).append("\n");
        return sb.toString();
    }

    private List<IntentInterceptor> interceptors;

    /**
     * The list is created on the first add, so getIntentInterceptors returns null before that.
     * Null and repeated interceptors are ignored.
     */
    public void addIntentInterceptor(final IntentInterceptor interceptor) {
        if (interceptors == null)
            interceptors = new ArrayList<>(1);
        if (interceptor != null && !interceptors.contains(interceptor))
            interceptors.add(interceptor);
    }

    public void removeIntentInterceptor(final IntentInterceptor interceptor) {
        if (interceptor != null && interceptors != null)
            interceptors.remove(interceptor);
    }

    public List<IntentInterceptor> getIntentInterceptors() {
        return interceptors;
    }
}
