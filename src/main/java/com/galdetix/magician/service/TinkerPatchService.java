/*
 * Installs patch files in the worker thread of an IntentService. startActionOpt and
 * startActionMoveAndOpt pack a patch path, md5, target version, patch type and an extra md5 into
 * an intent, and onHandleIntent routes it either to patch installation or to starting the
 * launcher. runPatchInstall raises the process priority and calls installPatch, which validates
 * and, for the move action, copies the patch file, then picks an installer by type: 1 is upgrade
 * and 2 is hotpatch. It then hands a PatchResult to the result service named by Tinker. The fields
 * patchPath, patchType, rawPatchFilePath and installer carry state between these steps; onDestroy
 * kills the process two seconds after the service stops.
 */
package com.galdetix.magician.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;

import com.galdetix.magician.hotpatch.HotpatchPatchInstaller;
import com.galdetix.magician.loader.TinkerRuntimeException;
import com.galdetix.magician.loader.api.IProguard;
import com.galdetix.magician.loader.api.MagicianLog;
import com.galdetix.magician.loader.api.MagicianReporter;
import com.galdetix.magician.loader.shareutil.SharePatchFileUtil;
import com.galdetix.magician.loader.shareutil.ShareTinkerInternals;
import com.galdetix.magician.loader.shareutil.IntentShareUtil;
import com.galdetix.magician.tinker.Tinker;
import com.galdetix.magician.util.LaunchUtils;

import java.io.File;

/**
 * Installs a patch file and hands the result over to the configured result service.
 */
public class TinkerPatchService extends IntentService implements IProguard {

    private static final String      TAG                = "Magician.TinkerPatchService";
    public static final  String      ACTION_RESTART_MANI_PROCESS       = "restart_main_process";
    private static final String      ACTION_EXTRACT            = "extract_opt";
    private static final String      ACTION_MOVE_AND_EXTRACT   = "move_extract_opt";
    public static final  String      EXTRA_PATCH_TARGET_VERSION_CODE       = "patch_target_version_code";
    /**
     * One notification id shared by this service and InnerService, so both startForeground calls
     * refer to the same notification.
     */
    public static final  int         NOTIFY_FORGROUND_FAKE = 17;
    private static final String      EXTRA_PATCH_PATH       = "patch_path";
    public static final  String      EXTRA_PATCH_TYPE = "patch_type";
    /**
     * Set in installPatch from patchType: UpgradePatchInstaller for 1, HotpatchPatchInstaller for
     * 2.
     */
    private PatchInstaller installer;
    private Tinker tinker;
    /**
     * Set only when the move action has copied and verified the patch; it reaches the result
     * service, where DefaultTinkerResultService deletes that source file on success.
     */
    private String rawPatchFilePath;
    private String patchPath;
    /**
     * Read from the intent in onHandleIntent, defaulting to 0, and then used by every reporter
     * call and by the installer choice.
     */
    private int patchType = 0;

    public TinkerPatchService() {
        super(TAG);
        tinker = Tinker.getInstance();
    }

    public static void startActionOpt(Context context, String patchPath,
                                      String md5, String targetVersionCode,
                                      int patchType,
                                      String diffExtraZipMd5) {
        // An empty path starts nothing.
        if (TextUtils.isEmpty(patchPath)) {
            return;
        }
        Intent intent = new Intent(context, TinkerPatchService.class);
        // ACTION_EXTRACT installs the patch from where it already lies; see extractPatchFile.
        intent.setAction(ACTION_EXTRACT);
        intent.putExtra(EXTRA_PATCH_PATH, patchPath);
        intent.putExtra("md5", md5);
        intent.putExtra(EXTRA_PATCH_TARGET_VERSION_CODE, targetVersionCode);
        intent.putExtra(EXTRA_PATCH_TYPE, patchType);
        intent.putExtra("key_diff_res_apk_md5", diffExtraZipMd5);
        // startService can throw, for example when the platform refuses a background service
        // start; the failure is only printed.
        try {
            context.startService(intent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void startActionMoveAndOpt(Context context, String patchPath,
                                             String md5, String targetVersionCode,
                                             int patchType,
                                             String diffExtraZipMd5) {
        if (TextUtils.isEmpty(patchPath)) return;
        Intent intent = new Intent(context, TinkerPatchService.class);
        // ACTION_MOVE_AND_EXTRACT first copies the patch into the patch directory and installs
        // from the copy.
        intent.setAction(ACTION_MOVE_AND_EXTRACT);
        intent.putExtra(EXTRA_PATCH_PATH, patchPath);
        intent.putExtra("md5", md5);
        intent.putExtra(EXTRA_PATCH_TARGET_VERSION_CODE, targetVersionCode);
        intent.putExtra(EXTRA_PATCH_TYPE, patchType);
        intent.putExtra("key_diff_res_apk_md5", diffExtraZipMd5);
        try {
            context.startService(intent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            MagicianLog.e(TAG, "TinkerPatchService received a null intent, ignoring.");
            return;
        }

        final String action = intent.getAction();
        if (ACTION_RESTART_MANI_PROCESS.equals(action)) {
            // start the launcher when we are not running in the main process
            startLauncherIfBackground();
        } else if (ACTION_EXTRACT.equals(action) || ACTION_MOVE_AND_EXTRACT.equals(action)) {
            // patchType must be set before runPatchInstall, because the reporter calls and the
            // installer choice read this field.
            patchType = intent.getIntExtra(EXTRA_PATCH_TYPE, 0);
            runPatchInstall(intent);
        }
    }

    private void startLauncherIfBackground() {
        if (!ShareTinkerInternals.isInMainProcess(this)) {
            MagicianLog.i(TAG, "Ready to start launcher");
            LaunchUtils.startLauncherIntent(this);
        }
    }

    private void runPatchInstall(Intent intent) {
        tinker.getPatchReporter().onPatchServiceStart(intent, patchType);

        increasePatchProcessPriority();

        PatchResult patchResult = new PatchResult();
        // elapsedRealtime is monotonic, so the reported cost does not shift with wall-clock
        // changes.
        long begin = SystemClock.elapsedRealtime();
        boolean success = false;
        try {
            MagicianReporter.reportEvent(patchType, "magician_install_start");
            success = installPatch(intent, patchResult);
        } catch (Throwable throwable) {
            MagicianLog.printErrStackTrace(TAG, throwable);
            MagicianReporter.reportException(TAG, throwable);
            // An install that throws leaves success false and stores the exception in the result
            // for the result service.
            patchResult.e = throwable;
            tinker.getPatchReporter().onPatchException(new File(patchPath), throwable, patchType);
        }
        long cost = SystemClock.elapsedRealtime() - begin;
        // patchPath here is the value installPatch read from the intent.
        tinker.getPatchReporter().onPatchResult(new File(patchPath), success, cost, patchType);

        patchResult.isSuccess = success;
        patchResult.rawPatchFilePath = rawPatchFilePath;
        patchResult.costTime = cost;
        patchResult.patchType = patchType;

        // The result goes to the service class Tinker names. DefaultTinkerResultService, for
        // example, deletes the raw file and records the target version on success, and restarts
        // the download as type 1 when a type 2 install fails.
        AbstractResultService.runResultService(getApplicationContext(), patchResult, tinker.getResultServiceClassName());
    }

    private boolean installPatch(Intent intent, PatchResult patchResult) {
        boolean isSuccess = false;
        if (patchResult == null) {
            return false;
        }
        patchPath = intent.getStringExtra(EXTRA_PATCH_PATH);
        // Both the Tinker switch and the shared-preferences switch must be on; otherwise nothing
        // is installed.
        if (!tinker.isTinkerEnabled() || !ShareTinkerInternals.isTinkerEnableWithSharedPreferences(this)) {
            MagicianLog.e(TAG, "UpgradePatch :patch is disabled, just return");
            return false;
        }

        String action = intent.getAction();

        if (ACTION_EXTRACT.equals(action) || ACTION_MOVE_AND_EXTRACT.equals(action)) {
            //copy file
            String md5 = intent.getStringExtra("md5");
            // extractPatchFile returns null when the path is empty, the md5 does not match, or any
            // directory, copy or verify step fails.
            File patchFile = extractPatchFile(action, patchPath, md5);
            if (!SharePatchFileUtil.isLegalFile(patchFile)) {
                tinker.getPatchReporter().onCheckPatchFileFailed(patchFile, md5, patchType);
                return false;
            }

            // Type 2 also passes the key_diff_res_apk_md5 extra to HotpatchPatchInstaller.
            if (patchType == 1) {
                installer = new UpgradePatchInstaller(getApplicationContext(), tinker);
            } else if(patchType == 2){
                String diffExtraZipMd5 = intent.getStringExtra("key_diff_res_apk_md5");
                installer = new HotpatchPatchInstaller(getApplicationContext(), tinker, diffExtraZipMd5);
            }

            // With no installer set, the patch type is reported as unavailable and the install
            // fails.
            if (installer == null) {
                tinker.getPatchReporter().onPatchTypeUnAvailable(patchFile, patchType);
                return false;
            }

            MagicianLog.i(TAG, "before installPatch.tryInstallPatch : " + patchFile.getPath());
            isSuccess = installer.tryInstallPatch(intent, patchFile, md5, patchResult);
        }
        return isSuccess;
    }

    public static String getPatchPathExtra(Intent intent) {
        if (intent ==  null) {
            // A null intent is treated as a programming error and throws, rather than returning
            // null.
            throw new TinkerRuntimeException("getPatchPathExtra, but intent is null");
        }
        return IntentShareUtil.getStringExtra(intent, EXTRA_PATCH_PATH);
    }

    private File extractPatchFile(String action, String path, String md5) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        File patchFile = new File(path);
        // The source file must match the md5 before either action goes on.
        if (!SharePatchFileUtil.isLegalFile(patchFile, md5)) {
            return null;
        }

        //only support keep patch file in ACTION_EXTRACT.
        if (ACTION_EXTRACT.equals(action)) {
            return patchFile;
        }

        // For the move action the copy lands at patchDirectory/dirName/fileName, with both names
        // derived from the md5 by SharePatchFileUtil.
        File patchDirectory = SharePatchFileUtil.getPatchDirectory(super.getApplicationContext());
        String dirName = SharePatchFileUtil.getPatchVersionDirName(md5);
        if (patchDirectory == null || dirName == null) {
            return null;
        }
        File patchDesDir = new File(patchDirectory, dirName);
        if (!patchDesDir.exists()) {
            // If the directory cannot be created, the install fails with a null file.
            if(!patchDesDir.mkdirs()) {
                return null;
            }
        }

        String fileName = SharePatchFileUtil.getPatchVersionFile(md5);
        if (fileName == null) {
            return null;
        }
        File destPatchFile = new File(patchDesDir, fileName);
        try {
            SharePatchFileUtil.copyFileUsingStream(patchFile, destPatchFile);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // The copy is checked against the md5 again, so a copy that differs from the source is
        // rejected.
        if (!SharePatchFileUtil.isFileMd5Matched(destPatchFile, md5)) {
            return null;
        }
        //check ok, we set the original patch file;
        rawPatchFilePath = path;
        return destPatchFile;
    }

    /**
     * Raises the process priority with a fake foreground notification.
     * Skipped on Android O (>=26) and on ZUK devices.
     */
    private void increasePatchProcessPriority() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            MagicianLog.i(TAG, "for system version >= Android O, we just ignore increasingPriority job to avoid crash or toasts.");
            return;
        }
        // startForeground may crash on ZUK devices
        if ("ZUK".equals(Build.MANUFACTURER)) {
            MagicianLog.i(TAG, "for ZUK device, we just ignore increasingPriority job to avoid crash.");
            return;
        }

        MagicianLog.i(TAG, "try to increase patch process priority");
        try {
            Notification notification = new Notification();
            startForeground(NOTIFY_FORGROUND_FAKE, notification);
            // From JELLY_BEAN_MR2 on, InnerService also goes foreground with the same id and then
            // stops itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                startService(new Intent(this, InnerService.class));
            }
        } catch (Throwable e) {
            MagicianLog.i(TAG, "try to increase patch process priority error:" + e);
        }
    }

    /**
     * Goes foreground with the shared id in onCreate and calls stopSelf at once; its onDestroy
     * then removes the notification with stopForeground(true).
     */
    public static class InnerService extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
        @Override
        public void onCreate() {
            super.onCreate();
            try {
                Notification notification = new Notification();
                startForeground(NOTIFY_FORGROUND_FAKE, notification);
            } catch (Throwable e) {
                MagicianLog.e(TAG, "InnerService set service for push exception:%s.", e);
            }
            super.stopSelf();
        }

        @Override
        public void onDestroy() {
            stopForeground(true);
            super.onDestroy();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MagicianLog.i(TAG, "onDestroy");
        // The Handler binds to the looper of the thread calling onDestroy, the main thread. After
        // 2000 ms it kills this whole process, including any other component running in it.
        Handler handler =  new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }, 2 * 1000);
    }
}
