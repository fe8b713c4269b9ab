package com.galdetix.magician.service;

import android.support.annotation.CallSuper;
import android.text.TextUtils;

import com.galdetix.magician.api.upgrade.HotPatchManager;
import com.galdetix.magician.loader.api.MagicianLog;
import com.galdetix.magician.loader.shareutil.SharePatchFileUtil;
import com.galdetix.magician.tinker.Tinker;
import com.galdetix.magician.tinker.TinkerLoadResult;
import com.galdetix.magician.util.TinkerServiceInternals;

import java.io.File;

/**
 * The default result service: cleans up after a patch install and records the target version,
 * or restarts the hot patch download when the install failed.
 */
public class DefaultTinkerResultService extends AbstractResultService {

    private static final String TAG = "Magician.DefaultTinkerResultService";

    /**
     * Runs once the patch process has reported back. A null result is only logged and nothing else
     * happens.
     */
    @CallSuper
    @Override
    public void onPatchResult(final PatchResult result) {
        if (result == null) {
            MagicianLog.e(TAG, "DefaultTinkerResultService received null result!!!!");
            return;
        } else {
            MagicianLog.i(TAG, "DefaultTinkerResultService received a result:%s ", result.toString());
        }

        // first, we want to kill the recover process
        TinkerServiceInternals.killTinkerPatchServiceProcess(getApplicationContext());

        // On success the pending check task is cancelled and any raw patch file is removed. The
        // target version is stored only when checkIfNeedKill says the patch differs from the
        // loaded one.
        if (result.isSuccess) {
            HotPatchManager.cancleCheckTask();
            String rawPatchFilePath = result.rawPatchFilePath;
            if (!TextUtils.isEmpty(rawPatchFilePath)) {
                deleteRawPatchFileIfNeed(new File(rawPatchFilePath));
            }

            //! Note that we have not added the task of stopping the main process

            if (checkIfNeedKill(result)) {
                SharePatchFileUtil.setHotPatchTargetVersion(getApplicationContext(), result.targetVersion);
            } else {
                MagicianLog.i(TAG, "I have already install the newly patch version!");
            }
        } else {
            MagicianLog.i(TAG, "onPatchResult  fail : patchType@" + result.patchType);
            // Only a failed type 2 install is retried, and only while the task still holds usable
            // patch info. The task type is set to 1 (full) before the download restarts.
            if (result.patchType == 2
                    && HotPatchManager.sHotPatchTask.hotCheckModel != null
                    && HotPatchManager.sHotPatchTask.hotCheckModel.isAviliable()) {
                MagicianLog.i(TAG, "onPatchResult  fail : restart download for PATCH_HOT");
                HotPatchManager.sHotPatchTask.setCurrentTaskType(1);
                HotPatchManager.downloadHotPatch(HotPatchManager.sHotPatchTask.hotCheckModel, null);
            }
        }
    }

    @Override
    public void deleteRawPatchFileIfNeed(File rawFile) {
        // A null file, or one that fails isLegalFile, is left alone.
        if (rawFile != null && SharePatchFileUtil.isLegalFile(rawFile)) {
            MagicianLog.w(TAG, "deleteRawPatchFile rawFile path: %s", rawFile.getPath());
            SharePatchFileUtil.safeDeleteFile(rawFile);
        }
    }

    /**
     * Returns false only when the result's patch version equals the currently loaded version. A
     * null result, an unloaded tinker or a missing load result all give true.
     */
    @Override
    public boolean checkIfNeedKill(PatchResult result) {
        boolean check = true;
        if (result != null) {
            // tinker is not loaded, there is no current version to compare with
            if (!Tinker.getInstance().isTinkerLoaded()) {
                return true;
            }
            TinkerLoadResult tinkerLoadResult = Tinker.getInstance().getTinkerLoadResultIfPresent();

            if (tinkerLoadResult == null) {
                return true;
            }

            String currentVersion = tinkerLoadResult.currentVersion;
            if (result.patchVersion != null && result.patchVersion.equals(currentVersion)) {
                check = false;
            }
        }
        return check;
    }
}
