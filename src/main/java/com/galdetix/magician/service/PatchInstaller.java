/*
 * Holds what a patch installer needs: the patch and output files, context, Tinker instance and a
 * version-info record, for subclasses that each report a patch type and implement the install.
 * checkPatchFile fills installInfo by computing md5 maps for a patch file and rewriting the
 * version info under a lock. extractNativeLibs later reads the relativeMd5Map filled there. It
 * copies the nested "assets/magician" archive to the cache directory, then writes each required
 * .so entry under extractTo/lib. It skips files already present with a matching md5 and records
 * every kept or written path in installInfo.
 */
package com.galdetix.magician.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galdetix.magician.loader.api.MagicianLog;
import com.galdetix.magician.loader.api.MagicianReporter;
import com.galdetix.magician.loader.shareutil.SharePatchFileUtil;
import com.galdetix.magician.loader.shareutil.SharePatchVersionInfo;
import com.galdetix.magician.tinker.Tinker;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Base class of the patch installers, with the shared native library extraction.
 */
public abstract class PatchInstaller {
    private static final String TAG = "Magician.BaseInstallPatch";

    public File patchFile;
    public File outputFile;
    protected Context context;
    protected Tinker tinker;
    /**
     * Created empty in the constructor, filled by calculateMd5Maps in checkPatchFile and extended
     * by addRelativePath during native library extraction.
     */
    public SharePatchVersionInfo installInfo;

    public PatchInstaller(Context context, Tinker tinker) {
        this.context = context;
        this.tinker = tinker;
        this.installInfo = new SharePatchVersionInfo();
    }

    public abstract int getPatchType();

    /**
     * Installs the given patch file.
     *
     * @param intent     intent
     * @param patchFile  patch file
     * @param patchMd5   patch md5
     * @param patchResult patch result
     * @return whether the patch was installed
     */
    public abstract boolean tryInstallPatch(Intent intent, File patchFile, String patchMd5, PatchResult patchResult);

    /**
     * Any exception from the md5 calculation or the locked rewrite is logged and turned into
     * false; otherwise the rewrite's own result is returned.
     */
    protected boolean checkPatchFile(File patchFile) {
        boolean result = false;
        try {
            installInfo.calculateMd5Maps(patchFile);
            result = SharePatchVersionInfo.rewriteVersionInfoWithLock(installInfo, patchFile);
        } catch (Throwable throwable) {
            MagicianLog.printErrStackTrace(TAG, throwable);
        }
        return result;
    }

    public boolean extractNativeLibs(File extractTo, ZipFile patchFile, List<String> requireExtractLibSoNames) {
        // An empty relative path list counts as success, and nothing is extracted.
        if (installInfo.getRelativePaths().isEmpty()) {
            return true;
        }
        boolean result = true;
        ZipFile zipFile = null;
        File magicianTmpFile = null;
        try {
            // The libraries sit in a nested zip at assets/magician; it is copied to a cache file
            // because java.util.zip.ZipFile opens files on disk, not streams.
            ZipEntry magicianEntry = patchFile.getEntry("assets/magician");
            if (magicianEntry != null) {
                magicianTmpFile = new File(context.getCacheDir(), "magician");
                SharePatchFileUtil.copyFileUsingStream(patchFile.getInputStream(magicianEntry), magicianTmpFile);
                if (SharePatchFileUtil.isLegalFile(magicianTmpFile)) {
                    zipFile = new ZipFile(magicianTmpFile);
                    Enumeration<? extends ZipEntry> entries = zipFile.entries();
                    while (entries.hasMoreElements()) {
                        ZipEntry entry = entries.nextElement();
                        String name = entry.getName();
                        if (name.endsWith(".so")) {
                            // For extractTo /data/p and entry armeabi/libx.so, the target is
                            // /data/p/lib/armeabi/libx.so.
                            String soFilePath = extractTo.getAbsolutePath() + "/lib/" + name;
                            File soFile = new File(soFilePath);
                            // Canonical paths resolve ".." segments, so an entry such as ../x.so
                            // that would land outside extractTo/lib is logged and skipped.
                            if (!isInsideDirectory(soFile, new File(extractTo.getAbsolutePath() + "/lib"))) {
                                MagicianLog.e(TAG, "extractNativeLibs, entry outside lib directory: " + name);
                                continue;
                            }
                            if (soFile.exists()) {
                                // An existing file is kept only if its name has a recorded md5 and
                                // the file matches it; in every other case it is deleted and may
                                // be rewritten below.
                                if (installInfo != null && installInfo.relativeMd5Map.keySet().contains(name)) {
                                    if (SharePatchFileUtil.isLegalFile(soFile, installInfo.relativeMd5Map.get(name))) {
                                        //已安装解压完成的文件，直接跳过
                                        if (requireExtractLibSoNames.contains(getFirstPathSegment(name))) {
                                            installInfo.addRelativePath("lib/" + name);
                                        }
                                        continue;
                                    }
                                }
                                soFile.delete();

                            }
                            // An entry is wanted when its first path segment equals one of
                            // requireExtractLibSoNames, e.g. "armeabi" for armeabi/libx.so;
                            // entries in other folders are not written.
                            boolean match = false;
                            for (String requireExtractLibSoName : requireExtractLibSoNames) {
                                if (TextUtils.equals(getFirstPathSegment(name), requireExtractLibSoName)) {
                                    match = true;
                                    break;
                                }
                            }
                            if (match) {
                                // The path is recorded before the copy, so a copy that throws
                                // still leaves it in installInfo while the method returns false.
                                installInfo.addRelativePath("lib/" + name);
                                File parentFile = soFile.getParentFile();
                                if (!parentFile.exists()) {
                                    parentFile.mkdirs();
                                }
                                SharePatchFileUtil.copyFileUsingStream(zipFile.getInputStream(entry), soFile);
                            }
                        }
                    }
                }
            } else {
                // 如果没有“assets/magician”说明有问题了
                MagicianReporter.reportEvent(getPatchType(), "magician_wrong_soextract_1");
                result = false;
            }
        } catch (Throwable throwable) {
            MagicianReporter.reportException(TAG,throwable);
            MagicianLog.printErrStackTrace(TAG, throwable);
            // Any failure, including a failing canonical path lookup in isInsideDirectory, ends
            // the whole loop and makes the result false.
            result = false;
        } finally {
            // The zip is closed and the temporary cache copy deleted on every exit path, success
            // or failure.
            SharePatchFileUtil.closeZip(zipFile);
            SharePatchFileUtil.safeDeleteFile(magicianTmpFile);
        }
        return result;
    }

    private boolean isInsideDirectory(File file, File directory) throws IOException {
        // The trailing separator keeps a sibling such as /data/p/lib2/x.so from passing as inside
        // /data/p/lib.
        String directoryPath = directory.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(directoryPath);
    }

    private String getFirstPathSegment(String name) {
        String result = "";
        try {
            // Splits on File.separator, "/" on Android; if splitting throws, the trace is printed
            // and an empty string is returned.
            result = name.split(File.separator)[0];
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return result;
    }
}
