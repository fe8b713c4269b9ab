/*
 * Installs an upgrade patch archive in a fixed order, stopping at the first failed step. It reads
 * the existing patch info under a lock and builds the new info. It then checks the version file,
 * extracts the .dex and matching .so entries, optimizes the dex files, waits for and verifies the
 * optimized output, and runs checkPatchFile. The inherited installInfo carries the extracted dex
 * paths and the expected optimized files from one step to the next, so extraction must run before
 * optimization and checking. The patch info is rewritten only after every step has succeeded.
 */
package com.galdetix.magician.service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.galdetix.magician.loader.ParallelDexOptimizer;
import com.galdetix.magician.loader.TinkerRuntimeException;
import com.galdetix.magician.loader.api.MagicianLog;
import com.galdetix.magician.loader.api.MagicianReporter;
import com.galdetix.magician.loader.shareutil.ElfFile;
import com.galdetix.magician.loader.shareutil.SharePatchFileUtil;
import com.galdetix.magician.loader.shareutil.SharePatchInfo;
import com.galdetix.magician.loader.shareutil.SharePatchVersionInfo;
import com.galdetix.magician.tinker.Tinker;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UpgradePatchInstaller extends PatchInstaller {

    private static final String TAG = "Magician.BaseInstallPatch";

    public UpgradePatchInstaller(Context context, Tinker tinker) {
        super(context, tinker);
    }

    @Override
    public int getPatchType() {
        // This same value 1 is also passed to the SharePatchInfo constructor and as the last
        // argument of each reporter call in this class.
        return 1;
    }

    @Override
    public boolean tryInstallPatch(Intent intent, File patchFile, String patchMd5, PatchResult patchResult) {

        this.patchFile = patchFile;
        // This is set before any check runs, so the result carries the patch md5 even when the
        // install returns false.
        patchResult.patchVersion = patchMd5;
        boolean result = true;

        SharePatchInfo newInfo;
        String patchDirectory = tinker.getPatchDirectory().getAbsolutePath();
        File patchInfoLockFile = SharePatchFileUtil.getPatchInfoLockFile(patchDirectory);

        // A null result means no readable info exists, and the patch is then installed as a fresh
        // one with an empty old version and "odex" mode.
        SharePatchInfo oldInfo = SharePatchInfo.readPatchInfoWithLock(
                SharePatchFileUtil.getPatchInfoFile(patchDirectory), patchInfoLockFile);
        if (oldInfo != null) {
            // If any of these three fields is null, the info counts as corrupted and the install
            // stops before any file is touched.
            if (oldInfo.oldVersion == null || oldInfo.newVersion == null || oldInfo.dexMode == null) {
                MagicianLog.e(TAG, "UpgradePatch tryPatch:onPatchInfoCorrupted");
                tinker.getPatchReporter().onReadPatchInfoFailed(patchFile, oldInfo.oldVersion,
                        oldInfo.newVersion, 1);
                return false;
            }
            //great, we have found the info file
            String oldVersion = oldInfo.oldVersion;
            // The running version stays as the old one and this patch becomes the new one. For
            // example, info holding old "A" and new "B" gives old "A" and new "C" when installing
            // a patch with md5 "C".
            String newVersion = patchMd5;
            String oatDex = oldInfo.dexMode;
            // an interpret-mode install is switched to the changing mode
            if ("interpret".equals(oatDex)) {
                oatDex = "changing";
            }

            // The device build fingerprint is stored with the info.
            newInfo = new SharePatchInfo(oldVersion, newVersion, Build.FINGERPRINT, oatDex, 1, patchMd5);
        } else {
            //if there is no old info file, we just treat it as a new patch, not upgrade
            newInfo = new SharePatchInfo("", patchMd5, Build.FINGERPRINT, "odex", 1, patchMd5);
        }


        File dir = patchFile.getParentFile();
        // A missing version file (null) is allowed, but a file read with an empty rawInfo aborts
        // the install.
        SharePatchVersionInfo latestVersionInfo = SharePatchVersionInfo.readVersionInfo(dir);
        //version file check
        if (latestVersionInfo != null && TextUtils.isEmpty(latestVersionInfo.rawInfo)) {
            tinker.getPatchReporter().onReadPatchVersionInfoFailed(patchFile, 1);
            return false;
        }
        // Extraction comes first because optimizeDexFiles and checkDexOptFiles work only on the
        // paths recorded here.
        if (!extractFiles(patchFile)) {
            MagicianLog.e(TAG, "UpgradePatch tryPatch:new patch recover, unzip apk file failed");
            return false;
        }

        if (!optimizeDexFiles(dir)) {
            MagicianLog.e(TAG, "UpgradePatch tryPatch:new patch recover, dex file opt failed");
            // The code -3 marks an optimization failure, -4 a failed check of the optimized
            // output, and extractFiles reports -1 on any exception.
            tinker.getPatchReporter().onExtractFilesFailed(patchFile, -3, 1);
            return false;
        }

        //we wil check dex opt result
        if (!checkDexOptFiles(dir)) {
            MagicianLog.e(TAG, "UpgradePatch tryPatch:new patch recover, check dex opt file failed");
            tinker.getPatchReporter().onExtractFilesFailed(patchFile, -4, 1);
            return false;
        }

        if (!checkPatchFile(dir)) {
            // A false result from checkPatchFile is reported as a failure to write the patch
            // version info.
            MagicianLog.e(TAG, "UpgradePatch tryPatch:new patch recover, rewrite patch version info failed");
            tinker.getPatchReporter().onWritePatchVersionInfoFailed(patchFile, 1);
            return false;
        }

        // Write the newly patch info only if patch items are all installed.
        if (!SharePatchInfo.rewritePatchInfoWithLock(tinker.getPatchInfoFile(), newInfo,
                SharePatchFileUtil.getPatchInfoLockFile(tinker.getPatchDirectory().getAbsolutePath()))) {
            // Every earlier step returns before reaching this point on failure, so a failed run
            // never writes the new info.
            MagicianLog.e(TAG, "UpgradePatch tryPatch:new patch recover, rewrite patch info failed");
            tinker.getPatchReporter().onWritePatchInfoFailed(patchFile, newInfo.oldVersion, newInfo.newVersion, 1);
            return false;
        }

        // getStringExtra gives null when the intent lacks this extra.
        patchResult.targetVersion = intent.getStringExtra("patch_target_version_code");
        MagicianLog.i(TAG, "All operations done, it is ok");

        return result;
    }

    /**
     * Only entries ending in .dex or .so are handled. Dex entries go under dir/dex/ and are
     * recorded by absolute path, while .so entries go directly under dir and are recorded by entry
     * name. If a file already on disk matches its md5 in installInfo, it is kept and recorded
     * without being copied again; any other existing file is deleted and extracted anew. The
     * result is that of extractNativeLibs, or false on any exception.
     */
    private boolean extractFiles(File patchFile) {
        File extractTo = patchFile.getParentFile();
        final List<String> libs = new ArrayList<>(1);
        ZipFile zipFile = null;
        boolean result = false;
        try {
            installInfo.clearPaths();
            zipFile = new ZipFile(patchFile);
            ZipEntry entry;
            Enumeration<? extends ZipEntry> entryIterator = zipFile.entries();
            while (entryIterator.hasMoreElements()) {
                entry = entryIterator.nextElement();
                final String entryName = entry.getName();

                if (!entryName.endsWith(".so")
                    && !entryName.endsWith(".dex")) {
                    continue;
                }
                File extractedFile;
                if (entryName.endsWith(".dex")) {
                    // The entry name keeps its folders, so "a/classes.dex" lands at
                    // dir/dex/a/classes.dex.
                    String entryPath = extractTo.getAbsolutePath() + "/dex/" + entryName;
                    extractedFile = new File(entryPath);
                    // A name such as "../x.dex" resolves outside dex/. The resulting exception
                    // goes to the catch block and fails the whole extraction.
                    if (!isInsideDirectory(extractedFile, new File(extractTo, "dex"))) {
                        throw new IOException("zip entry outside of target directory: " + entryName);
                    }
                    if (extractedFile.exists()) {
                        // The md5 map is keyed by the absolute entry path built above.
                        if (installInfo != null
                                && installInfo.pathMd5Map.keySet().contains(entryPath)
                                && SharePatchFileUtil.isLegalFile(extractedFile, installInfo.pathMd5Map.get(entryPath))
                        ) {
                            installInfo.addPath(entryPath);
                            continue;
                        } else {
                            // A file whose md5 is unknown or does not match is removed and then
                            // rewritten from the zip below.
                            extractedFile.delete();
                        }
                    }
                    installInfo.addPath(entryPath);
                } else {
                    extractedFile = new File(extractTo, entryName);
                    if (!isInsideDirectory(extractedFile, extractTo)) {
                        throw new IOException("zip entry outside of target directory: " + entryName);
                    }
                    if (extractedFile.exists()) {
                        // For .so files the md5 map is keyed by the raw entry name.
                        if (installInfo != null
                                && installInfo.relativeMd5Map.keySet().contains(entryName)
                                && SharePatchFileUtil.isLegalFile(extractedFile, installInfo.relativeMd5Map.get(entryName))) {
                            installInfo.addRelativePath(entryName);
                            // A verified .so file already on disk skips the ABI loop below, so it
                            // adds nothing to libs.
                            continue;
                        } else {
                            extractedFile.delete();
                        }
                    }
                    // A .so entry is kept only if its name contains one of the device ABIs. The
                    // first match is collected for extractNativeLibs, and non-matching entries
                    // are skipped without being recorded.
                    boolean isLibraryOfCurrentDevice = false;
                    for (String cpuAbi : SharePatchVersionInfo.getCpuAbis()) {
                        // Each matching entry adds its ABI, so libs can hold the same ABI once per
                        // matching .so entry.
                        if (entryName.contains(cpuAbi)) {
                            isLibraryOfCurrentDevice = true;
                            libs.add(cpuAbi);
                            break;
                        }
                    }
                    if (!isLibraryOfCurrentDevice) {
                        continue;
                    }
                    installInfo.addRelativePath(entryName);
                }
                File parentFile = extractedFile.getParentFile();
                // Entries inside subfolders need their folders created before the copy.
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
                InputStream inputStream = zipFile.getInputStream(entry);
                SharePatchFileUtil.copyFileUsingStream(inputStream, extractedFile);
            }



            // result stays false if anything above throws. The zip is still open here for
            // extractNativeLibs and is closed in finally.
            result = extractNativeLibs(extractTo, zipFile, libs);

        } catch (Exception e) {
            // This includes the IOException thrown for entries outside the target directory, which
            // is reported with code -1.
            MagicianReporter.reportException("TinkerPatchService.extractFiles", e);
            tinker.getPatchReporter().onExtractFilesFailed(patchFile, -1, 1);
            MagicianLog.printErrStackTrace(TAG, e);
        } finally {
            SharePatchFileUtil.closeZip(zipFile);
        }
        return result;
    }

    /**
     * Compares canonical paths and requires a trailing separator on the base. For example, with
     * base "/d/dex", the path "/d/dexother/x" is rejected while "/d/dex/x" is accepted.
     */
    private static boolean isInsideDirectory(File file, File directory) throws IOException {
        String base = directory.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Returns false at the first file that is neither legal nor accepted anyway; count is used
     * only in the log message.
     */
    private boolean waitForDexOptFiles(List<File> dexOpts, int count) {
        for (File dexOpt : dexOpts) {
            //for parallel opt, we wait
            if (!SharePatchFileUtil.isLegalFile(dexOpt)) {
                if (SharePatchFileUtil.shouldAcceptEvenIfIllegal(dexOpt)) {
                    continue;
                }
                MagicianLog.e(TAG, "parallel dex optimizer file %s is not exist, just wait %d times",
                        dexOpt.getName(), count);
                return false;
            }
        }
        return true;
    }



    private boolean optimizeDexFiles(@NonNull File patchDirectory) {
        // With no recorded dex paths the method returns false, so tryInstallPatch reports -3.
        if (installInfo.getPaths().isEmpty()) {
            return false;
        }
        final List<File> dexFiles = new ArrayList<>();

        for (String path : installInfo.getPaths()) {
            File file = new File(path);
            dexFiles.add(file);
        }

        String optimizeDexDirectory = patchDirectory.getAbsolutePath() + "/odex/";
        File optimizeDexFile = new File(optimizeDexDirectory);
        if (!optimizeDexFile.exists() && !optimizeDexFile.mkdirs()) {
            MagicianLog.w(TAG, "patch recover, make optimizeDexDirectoryFile fail");
            return false;
        }

        // The expected output path of each dex is registered before optimizing, and
        // checkDexOptFiles later polls exactly these files.
        for (File fileDex : dexFiles) {
            String optimizedPath = SharePatchFileUtil.optimizedPathFor(fileDex, optimizeDexFile);
            installInfo.addFile(new File(optimizedPath));
        }

        MagicianLog.i(TAG, "patch recover, try to optimize dex file count:%d, optimizeDexDirectory:%s",
                installInfo.getPaths().size(), optimizeDexDirectory);

        boolean parallelOTAResult = true;
        List<File> failDexes = new Vector<>();
        // The one-element array lets the anonymous callback store a value, since it can only
        // capture effectively final locals. Only the throwable of the last failure is kept.
        Throwable[] failThrowable = new Throwable[1];


        ParallelDexOptimizer.optimize(dexFiles, optimizeDexFile, new ParallelDexOptimizer.OptimizeCallback() {
            long start;

            @Override
            public void onStart(File src, File dest) {
                start = System.currentTimeMillis();
                MagicianLog.i(TAG, "start to parallel optimize dex %s, size: %d", src.getPath(), src.length());
            }

            @Override
            public void onSuccess(File src, File dest, File opt) {
                MagicianLog.i(TAG, "success to parallel optimize dex %s, opt file:%s, opt file size: %d, use time %d",
                        src.getPath(), opt.getPath(), opt.length(), System.currentTimeMillis() - start);
            }

            @Override
            public void onFail(File src, File dest, Throwable thr) {
                MagicianLog.i(TAG, "fail to parallel optimize dex %s use time %d",
                        src.getPath(), System.currentTimeMillis() - start);
                failDexes.add(src);
                failThrowable[0] = thr;
            }
        });

        // All failed sources are reported together with the last throwable.
        if (!failDexes.isEmpty()) {
            parallelOTAResult = false;
            tinker.getPatchReporter().onPatchDexOptFail(patchDirectory, failDexes, failThrowable[0], 1);
        }

        return parallelOTAResult;
    }

    private boolean checkDexOptFiles(@NonNull File patchDirectory) {
        // The paths are empty only if extraction recorded none, and optimizeDexFiles has already
        // returned false in that case.
        if (installInfo.getPaths().isEmpty()) {
            // No need to check dex files. Return directly.
            return true;
        }
        // Polling allows 30 rounds per dex, capped at 120. For example, 3 dex files give 90 rounds
        // and 5 give 150, capped to 120. Each round that finds a file missing sleeps 10 s, so the
        // wait is at most 1200 s.
        int checkTimes = installInfo.getPaths().size() * 30;

        if (checkTimes > 120) {
            checkTimes = 120;
        }

        MagicianLog.i(TAG, "raw dex count: %d, dex opt dex count: %d, final wait times: %d",
                installInfo.getPaths().size(), installInfo.getFiles().size(), checkTimes);

        for (int i = 0; i < checkTimes; i++) {
            // A round that finds every file ready does not sleep, and the loop still runs through
            // the remaining rounds.
            if (!waitForDexOptFiles(installInfo.getFiles(), i + 1)) {
                try {
                    Thread.sleep(10000L);
                } catch (InterruptedException e) {
                    // An interrupted sleep is only logged, and polling goes on.
                    MagicianLog.e(TAG, "thread sleep InterruptedException e:" + e);
                }
            }
        }

        List<File> failedDexes = new ArrayList<>();
        // This final pass collects every missing file instead of stopping at the first one.
        for (File optFile : installInfo.getFiles()) {
            MagicianLog.i(TAG, "check dex optimizer file exist: %s, size %d",
                    optFile.getPath(), optFile.length());

            if (!SharePatchFileUtil.isLegalFile(optFile)) {
                if (SharePatchFileUtil.shouldAcceptEvenIfIllegal(optFile)) {
                    continue;
                }

                MagicianLog.e(TAG, "final parallel dex optimizer file %s is not exist, return false",
                        optFile.getName());

                failedDexes.add(optFile);
            }
        }
        if (!failedDexes.isEmpty()) {
            tinker.getPatchReporter().onPatchDexOptFail(patchDirectory, failedDexes,
                    new TinkerRuntimeException("checkDexOptExist failed"), 1);
            return false;
        }

        //in art, check all the opt dex file format
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The earlier check returned on any missing file, so failedDexes is empty here and
            // will gather only format failures; thr keeps the last parse error.
            Throwable thr = null;
            for (File optFile : installInfo.getFiles()) {
                if (SharePatchFileUtil.shouldAcceptEvenIfIllegal(optFile)) {
                    continue;
                }
                MagicianLog.i(TAG, "check dex optimizer file format: %s, size %d",
                        optFile.getName(), optFile.length());

                int fileType;
                try {
                    // A file whose type cannot be read is skipped rather than failed.
                    fileType = ElfFile.getFileType(optFile);
                } catch (IOException e) {
                    continue;
                }
                // type 1: the optimized file must parse as an elf file
                if (fileType == 1) {
                    // Only whether the file parses matters, so a file that opens is closed
                    // straight away.
                    ElfFile elfFile;
                    try {
                        elfFile = new ElfFile(optFile);
                    } catch (Throwable t) {
                        MagicianLog.e(TAG, "final parallel dex optimizer file %s is not elf format, return false",
                                optFile.getName());
                        failedDexes.add(optFile);
                        thr = t;
                        continue;
                    }
                    try {
                        elfFile.close();
                    } catch (IOException e) {
                        // ignored
                    }
                }
            }
            if (!failedDexes.isEmpty()) {
                TinkerRuntimeException exception;
                // The cause is attached only when a parse error was caught.
                if (thr == null) {
                    exception = new TinkerRuntimeException("checkDexOptFormat failed");
                } else {
                    exception = new TinkerRuntimeException("checkDexOptFormat failed", thr);
                }
                tinker.getPatchReporter().onPatchDexOptFail(patchDirectory, failedDexes, exception, 1);
                return false;
            }
        }

        // Reached when every expected file is present and, on Lollipop and later, each file read
        // as type 1 parses as ELF.
        return true;
    }

}
