/*
 * Validates a received patch and starts TinkerPatchService on it. onPatchReceived reads path, md5
 * and length from the bundle and runs patchCheck; a refusal code goes to the load reporter,
 * otherwise the service is started with the target versions, patch type and diff md5, and
 * key_need_to_move picks which of the service's two start actions is used.
 */
package com.galdetix.magician.listener;

import android.content.Context;
import android.os.Bundle;

import com.galdetix.magician.loader.shareutil.SharePatchFileUtil;
import com.galdetix.magician.loader.shareutil.ShareTinkerInternals;
import com.galdetix.magician.service.TinkerPatchService;
import com.galdetix.magician.tinker.Tinker;

import java.io.File;

/**
 * Checks a downloaded patch and, when it may be installed, starts the patch service with it.
 */
public class SimplePatchListener {
    public static final int ERROR_PATCH_DISABLE = -1;
    public static final int ERROR_PATCH_NOTEXIST = -2;

    protected final Context context;

    public SimplePatchListener(Context context) {
        this.context = context;
    }

    /** Returns 0 when the patch service was started, else the refusal code the load reporter got. */
    public int onPatchReceived(Bundle bundle) {
        String path = bundle.getString("key_raw_patch_path");
        String md5 = bundle.getString("key_md5");
        // A missing file_length reads as 0, which no legal, non-empty patch file matches, so the
        // patch is refused with ERROR_PATCH_NOTEXIST.
        int code = patchCheck(path, md5, bundle.getLong("file_length"));
        if (code != 0) {
            // String.valueOf turns a null path into "null", so File never receives null here.
            Tinker.getInstance().getLoadReporter().onLoadPatchListenerReceiveFail(new File(String.valueOf(path)), code);
            return code;
        }
        String targetVersions = bundle.getString("key_patch_target_version_names");
        int patchType = bundle.getInt("key_patch_type");
        String diffMd5 = bundle.getString("key_diff_res_apk_md5");
        if (bundle.getBoolean("key_need_to_move")) {
            TinkerPatchService.startActionMoveAndOpt(context, path, md5, targetVersions, patchType, diffMd5);
        } else {
            TinkerPatchService.startActionOpt(context, path, md5, targetVersions, patchType, diffMd5);
        }
        return 0;
    }

    protected int patchCheck(String path, String md5, long length) {
        // Patching turned off, in Tinker or in the shared preferences, is reported before any file
        // problem.
        if (!Tinker.getInstance().isTinkerEnabled() || !ShareTinkerInternals.isTinkerEnableWithSharedPreferences(context)) {
            return ERROR_PATCH_DISABLE;
        }
        File patchFile = path == null ? null : new File(path);
        // The cheap length comparison runs before hashing the whole file.
        if (patchFile == null || patchFile.length() != length || !SharePatchFileUtil.isLegalFile(patchFile, md5)) {
            return ERROR_PATCH_NOTEXIST;
        }
        return 0;
    }
}
