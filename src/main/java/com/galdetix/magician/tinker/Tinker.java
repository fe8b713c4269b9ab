/*
 * Holds this process's patch state as a singleton. TinkerInstaller builds an instance and passes
 * it to create, and the rest of the framework reaches it through getInstance, which throws until
 * then. Every field is fixed at construction except tinkerFlags, which setTinkerDisable sets to
 * zero. The load result decides isTinkerLoaded, and all cleanup is rooted in the patch directory,
 * removing either the whole store or one version folder.
 */
package com.galdetix.magician.tinker;

import android.content.Context;

import com.galdetix.magician.listener.SimplePatchListener;
import com.galdetix.magician.loader.TinkerRuntimeException;
import com.galdetix.magician.loader.shareutil.IntentShareUtil;
import com.galdetix.magician.loader.shareutil.SharePatchFileUtil;
import com.galdetix.magician.reporter.DownloadReporter;
import com.galdetix.magician.reporter.PatchReporter;
import com.galdetix.magician.reporter.SimpleLoadReporter;

import java.io.File;

/**
 * The installed patch framework of this process: its reporters, listener, result service, the
 * patch store and what the loader did at start. TinkerInstaller creates it.
 */
public class Tinker {
    /**
     * The last create call wins, and nothing here sets it back to null.
     */
    private static Tinker sInstance;

    private final File patchDirectory;
    private final SimpleLoadReporter loadReporter;
    private final PatchReporter patchReporter;
    private final SimplePatchListener listener;
    private final DownloadReporter downloadReporter;
    private final String resultServiceClassName;
    private final TinkerLoadResult loadResult;
    /**
     * Any nonzero value counts as enabled; this class never tests individual bits.
     */
    private int tinkerFlags;

    Tinker(Context context, int tinkerFlags, SimpleLoadReporter loadReporter, PatchReporter patchReporter,
           SimplePatchListener listener, DownloadReporter downloadReporter, String resultServiceClassName,
           TinkerLoadResult loadResult) {
        this.tinkerFlags = tinkerFlags;
        // Resolved once here, so every later deletion works on the same folder.
        this.patchDirectory = SharePatchFileUtil.getPatchDirectory(context);
        this.loadReporter = loadReporter;
        this.patchReporter = patchReporter;
        this.listener = listener;
        this.downloadReporter = downloadReporter;
        this.resultServiceClassName = resultServiceClassName;
        this.loadResult = loadResult;
    }

    /** The last installed instance; each Application start installs a new one. */
    static void create(Tinker tinker) {
        sInstance = tinker;
    }

    public static Tinker getInstance() {
        if (sInstance == null) {
            throw new TinkerRuntimeException("Tinker is not installed, call TinkerInstaller.install first");
        }
        return sInstance;
    }

    public boolean isTinkerEnabled() {
        return tinkerFlags != 0;
    }

    /** Turns patching off for the rest of this process. */
    public void setTinkerDisable() {
        tinkerFlags = 0;
    }

    public boolean isTinkerLoaded() {
        // Only STATE_PATCH_RUNNING counts as loaded; a null load result means not loaded.
        return loadResult != null && loadResult.loadCode == IntentShareUtil.STATE_PATCH_RUNNING;
    }

    public TinkerLoadResult getTinkerLoadResultIfPresent() {
        return loadResult;
    }

    public SimpleLoadReporter getLoadReporter() {
        return loadReporter;
    }

    public PatchReporter getPatchReporter() {
        return patchReporter;
    }

    public SimplePatchListener getPatchListener() {
        return listener;
    }

    public DownloadReporter getDownloadReporter() {
        return downloadReporter;
    }

    public String getResultServiceClassName() {
        return resultServiceClassName;
    }

    public File getPatchDirectory() {
        return patchDirectory;
    }

    public File getPatchInfoFile() {
        return SharePatchFileUtil.getPatchInfoFile(patchDirectory.getAbsolutePath());
    }

    /** Removes every installed patch. */
    public void cleanPatch() {
        // Deletes the whole store, including the patch info file and the patch.retry record that
        // UpgradePatchRetry keeps in the same folder.
        SharePatchFileUtil.deleteDir(patchDirectory);
    }

    /**
     * Removes one patch version: given a folder of the patch store, that folder; given a patch
     * file, the version folder of its md5.
     */
    public void cleanPatchByVersion(File file) {
        if (file == null) {
            return;
        }
        if (file.isDirectory()) {
            // Only folders strictly inside the store are deleted. The trailing separator stops a
            // sibling from matching by prefix: with the store at /data/x/patch, the folder
            // /data/x/patch2 does not start with "/data/x/patch/". It also keeps the store itself
            // out, so passing patchDirectory deletes nothing.
            if (file.getAbsolutePath().startsWith(patchDirectory.getAbsolutePath() + File.separator)) {
                SharePatchFileUtil.deleteDir(file);
            }
            return;
        }
        // For a file, the folder name comes from the md5 of its contents; when no name comes back,
        // nothing is deleted.
        String dirName = SharePatchFileUtil.getPatchVersionDirName(SharePatchFileUtil.getLocalFileMd5(file));
        if (dirName != null) {
            SharePatchFileUtil.deleteDir(new File(patchDirectory, dirName));
        }
    }
}
