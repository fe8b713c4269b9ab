/*
 * Checks the diff patch's extra zip against an md5 given at construction before native libraries
 * are extracted, and otherwise behaves as UpgradePatchInstaller. The expected md5 is only read in
 * extractNativeLibs: on a mismatch or read error it reports the event or exception and refuses
 * extraction, else it hands over to the parent's extraction.
 */
package com.galdetix.magician.hotpatch;

import android.content.Context;

import com.galdetix.magician.loader.api.MagicianLog;
import com.galdetix.magician.loader.api.MagicianReporter;
import com.galdetix.magician.loader.shareutil.SharePatchFileUtil;
import com.galdetix.magician.service.UpgradePatchInstaller;
import com.galdetix.magician.tinker.Tinker;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Installs a diff patch (type 2): like a full patch, but the extra zip with its native libraries
 * (assets/magician) must have the md5 the check response gave (diff_res_apk_md5).
 */
public class HotpatchPatchInstaller extends UpgradePatchInstaller {
    private static final String TAG = "Magician.HotpatchInstaller";

    private final String diffExtraZipMd5;

    public HotpatchPatchInstaller(Context context, Tinker tinker, String diffExtraZipMd5) {
        super(context, tinker);
        this.diffExtraZipMd5 = diffExtraZipMd5;
    }

    @Override
    public int getPatchType() {
        // Also passed as the state of the mismatch event below.
        return 2;
    }

    @Override
    public boolean extractNativeLibs(File extractTo, ZipFile patchFile, List<String> requireExtractLibSoNames) {
        ZipEntry extraZip = patchFile.getEntry("assets/magician");
        // A patch without the entry skips the check and goes straight to the normal extraction.
        if (extraZip != null) {
            InputStream in = null;
            try {
                in = patchFile.getInputStream(extraZip);
                String md5 = SharePatchFileUtil.md5(in);
                // A null expected md5 never equals the computed one, so such a patch is refused
                // whenever it carries the extra zip.
                if (!md5.equalsIgnoreCase(diffExtraZipMd5)) {
                    MagicianLog.e(TAG, "diff extra zip md5 " + md5 + " is not " + diffExtraZipMd5);
                    MagicianReporter.reportEvent(getPatchType(), "magician_diff_extra_md5_mismatch");
                    return false;
                }
            } catch (Exception e) {
                MagicianReporter.reportException(TAG, e);
                return false;
            } finally {
                // Runs on every path, including the early false returns.
                SharePatchFileUtil.closeQuietly(in);
            }
        }
        return super.extractNativeLibs(extractTo, patchFile, requireExtractLibSoNames);
    }
}
