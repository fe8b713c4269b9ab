/*
 * Reacts to each stage of applying a patch by logging, sending a report key through
 * MagicianReporter, and removing patch data through Tinker or SharePatchFileUtil. A static
 * dexOptCheckFailed flag links three callbacks: onPatchServiceStart clears it, onPatchDexOptFail
 * sets it when the failure comes from a dex opt check, and onPatchResult then skips telling
 * UpgradePatchRetry about the result. Most failure paths choose between cleanPatchByVersion on the
 * given file, cleanPatch, and deleting a directory or single dex files. Most of the overridden
 * methods carry @CallSuper, so subclasses keep this cleanup by calling super.
 */
package com.galdetix.magician.reporter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.CallSuper;

import com.galdetix.magician.loader.api.MagicianLog;
import com.galdetix.magician.loader.api.MagicianReporter;
import com.galdetix.magician.loader.shareutil.SharePatchFileUtil;
import com.galdetix.magician.loader.shareutil.ShareTinkerInternals;
import com.galdetix.magician.tinker.Tinker;
import com.galdetix.magician.util.UpgradePatchRetry;

import java.io.File;
import java.util.List;

public class DefaultPatchReporter implements PatchReporter {
    private static final String TAG = "Magician.DefaultPatchReporter";

    protected final Context context;
    /**
     * Because the flag is static, every instance in the process shares it, and it keeps its value
     * from one patch run to the next until onPatchServiceStart resets it.
     */
    private static boolean dexOptCheckFailed = false;

    public DefaultPatchReporter(Context context) {
        this.context = context;
    }

    @Override
    @CallSuper
    public void onPatchServiceStart(Intent intent, int patchType) {
        MagicianLog.i(TAG, "patchReporter onPatchServiceStart: patch service start");

        // The flag is reset before the retry bookkeeping, so a check failure from an earlier run
        // cannot suppress the result notification of this run.
        dexOptCheckFailed = false;
        UpgradePatchRetry.getInstance(context).onPatchServiceStart(intent);
    }

    @Override
    public void onPatchPackageCheckFail(File patchFile, int errorCode, String filesSpace, int patchType) {
        MagicianLog.i(TAG,
                "patchReporter onPatchPackageCheckFail: package check failed. path: %s, code: %d",
                patchFile.getAbsolutePath(), errorCode);

        // The key joins the code and the files space; for example, errorCode -4 with filesSpace
        // "2" reports "magician_report_patch_packagecheck_-4_2".
        MagicianReporter.report(patchType, "magician_report_patch_packagecheck_" + errorCode + "_" + filesSpace);

        // Only codes -3, -4 and -8 remove the patch by version; any other code is reported and the
        // files are left in place.
        if (errorCode == -3
                || errorCode == -4
                || errorCode == -8) {
            Tinker.getInstance().cleanPatchByVersion(patchFile);
        }
    }

    @Override
    public void onPatchTypeExtractFail(File patchFile, File extractTo, String filename, int fileType, int patchType) {
        MagicianLog.i(TAG,
                "patchReporter onPatchTypeExtractFail: file extract fail type: %s, path: %s, extractTo: %s, fail msg: %s",
                ShareTinkerInternals.getTypeString(fileType), patchFile.getPath(), extractTo.getPath(), filename);

        // Two keys are sent; for fileType 3 and filename "classes.dex" they are
        // "magician_report_fail_extract_file_3" and "#3magician_patchextract_fail_classes.dex".
        MagicianReporter.report(patchType, "magician_report_fail_extract_file_" + fileType);
        MagicianReporter.report(patchType, "#" + fileType + "magician_patchextract_fail_" + filename);

        Tinker.getInstance().cleanPatchByVersion(patchFile);
    }

    @Override
    @CallSuper
    public void onPatchDexOptFail(File patchFile, List<File> failDexes, Throwable throwable, int patchType) {
        MagicianLog.printErrStackTrace(TAG, throwable, "onPatchDexOptFail:");
        MagicianReporter.report(patchType, "magician_report_fail_opt");
        MagicianReporter.reportException(TAG, throwable);

        // on dex opt check failures only the failed dex files are removed
        if (!throwable.getMessage().contains("checkDexOptExist failed")
                && !throwable.getMessage().contains("checkDexOptFormat failed")) {
            SharePatchFileUtil.deleteDir(patchFile);
        } else {
            // Setting the flag here makes the later onPatchResult skip onPatchServiceResult for
            // this run.
            dexOptCheckFailed = true;
            deleteDexFiles(failDexes);
        }
    }

    @Override
    @CallSuper
    public void onPatchResult(File patchFile, boolean success, long cost, int patchType) {
        if (patchFile != null) {
            MagicianLog.i(TAG,
                    "patchReporter onPatchResult: patch all result path:%s, success:%b, cost:%d",
                    patchFile.getAbsolutePath(), success, cost
            );

            // A null patchFile skips both the log line and the retry notification.
            if (!dexOptCheckFailed) {
                UpgradePatchRetry.getInstance(context).onPatchServiceResult();
            }
        }
    }

    @Override
    @CallSuper
    public void onPatchException(File patchFile, Throwable e, int patchType) {
        // The body runs only when both the file and the throwable are present; it disables Tinker
        // first and then cleans the patch for this version.
        if (patchFile != null && e != null) {
            MagicianReporter.report(patchType, "magician_report_fail_exception");
            MagicianLog.i(TAG,
                    "patchReporter onPatchException: patch exception path:%s, throwable:%s",
                    patchFile.getAbsolutePath(), e.getMessage()
            );

            MagicianLog.printErrStackTrace(TAG, e, "tinker patch exception");

            Tinker.getInstance().setTinkerDisable();
            Tinker.getInstance().cleanPatchByVersion(patchFile);
        }
    }

    @Override
    @CallSuper
    public void onReadPatchInfoFailed(File directory, String oldVerName, String newVerName, int patchType) {
        MagicianLog.i(TAG, "Something wrong when read patch info");
        // Patch info failures clear all patches with cleanPatch, while the version info failures
        // below clean only the given version directory.
        Tinker.getInstance().cleanPatch();
        MagicianReporter.report(patchType, "magician_report_fail_read_patch");
    }

    @Override
    @CallSuper
    public void onWritePatchInfoFailed(File directory, String oldVerName, String newVerName, int patchType) {
        MagicianLog.i(TAG, "Something wrong when write patch info");
        Tinker.getInstance().cleanPatch();
        MagicianReporter.report(patchType, "magician_report_fail_write_patch");
    }

    @Override
    @CallSuper
    public void onReadPatchVersionInfoFailed(File currentVersionDirectory, int patchType) {
        MagicianLog.i(TAG, "Something wrong when read patch version info");
        Tinker.getInstance().cleanPatchByVersion(currentVersionDirectory);
        MagicianReporter.report(patchType, "magician_report_fail_read_patchinfo");
    }

    @Override
    @CallSuper
    public void onWritePatchVersionInfoFailed(File currentVersionDirectory, int patchType) {
        MagicianLog.i(TAG, "Something wrong when write patch version info");
        Tinker.getInstance().cleanPatchByVersion(currentVersionDirectory);
        MagicianReporter.report(patchType, "magician_report_fail_write_patchinfo");
    }

    @Override
    @CallSuper
    public void onExtractFilesFailed(File extractedDirectory, int fileType, int patchType) {
        // With a null directory nothing is cleaned and no report is sent, unlike the two check
        // callbacks below, which report even for a null file.
        if (extractedDirectory != null) {
            MagicianLog.i(TAG, "Something wrong when extract file:" + extractedDirectory.getName());
            Tinker.getInstance().cleanPatchByVersion(extractedDirectory);
            MagicianReporter.report(patchType, "magician_report_fail_extract_file_" + fileType);
        }
    }

    @Override
    @CallSuper
    public void onCheckPatchFileFailed(File fileToCheck, String alignType, int patchType) {
        if (fileToCheck != null) {
            // The whole parent directory of the file is removed, not just the file, and only when
            // the file still exists.
            if (fileToCheck.exists()) {
                MagicianLog.i(TAG, "patch file is not illegal!");
                SharePatchFileUtil.deleteDir(fileToCheck.getParentFile());
            }
        }
        MagicianReporter.report(patchType, "magician_report_fail_check_patchfile");
    }

    @Override
    @CallSuper
    public void onPatchTypeUnAvailable(File patchFile, int patchType) {
        if (patchFile != null) {
            if (patchFile.exists()) {
                MagicianLog.i(TAG, "patch type is not Available!");
                SharePatchFileUtil.deleteDir(patchFile.getParentFile());
            }
        }
        MagicianReporter.report(patchType, "magician_report_patchtype_error");
    }


    /**
     * Each listed file goes through safeDeleteFile one at a time; an empty list deletes nothing.
     */
    private void deleteDexFiles(List<File> fileNotFound) {
        for (File dex : fileNotFound) {
            SharePatchFileUtil.safeDeleteFile(dex);
        }
    }

}
