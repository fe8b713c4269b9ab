/*
 * Persists the patch record as a java.util.Properties file with the keys old, new, print, dexmode,
 * type and md5. Every read and write happens while holding the exclusive SharePatchInfoLock on a
 * separate lock file, so another process never sees a half-written record. A write replaces the
 * whole file, then reads it back through the same read path and compares only the new version to
 * confirm the store took. Fields are public and mutable, and the constructor copies its arguments
 * without checks.
 */
package com.galdetix.magician.loader.shareutil;

import com.galdetix.magician.loader.TinkerRuntimeException;
import com.galdetix.magician.loader.api.MagicianLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * The patch record (patch.info): which patch version is installed, the one before it, the
 * system build it was optimized on and the dex mode.
 */
public class SharePatchInfo {
    private static final String TAG = "Magician.SharePatchInfo";

    public String oldVersion;
    public String newVersion;
    public String fingerprint;
    public String dexMode;
    /**
     * Holds ShareTinkerInternals type codes such as TYPE_DEX (1); a record with no type key reads
     * back as 1.
     */
    public int patchType;
    public String md5;

    public SharePatchInfo(String oldVersion, String newVersion, String fingerprint, String dexMode, int patchType, String md5) {
        this.oldVersion = oldVersion;
        this.newVersion = newVersion;
        this.fingerprint = fingerprint;
        this.dexMode = dexMode;
        this.patchType = patchType;
        this.md5 = md5;
    }

    /** Null when the file is missing or holds no record. */
    public static SharePatchInfo readPatchInfoWithLock(File infoFile, File lockFile) {
        // A missing file returns null before the lock file is created or locked.
        if (infoFile == null || !infoFile.exists()) {
            return null;
        }
        SharePatchInfoLock lock = null;
        try {
            // Blocks until no other process holds the lock. The finally below closes it even when
            // loading or parsing throws.
            lock = SharePatchInfoLock.getFileLock(lockFile);
            Properties properties = new Properties();
            FileInputStream in = new FileInputStream(infoFile);
            try {
                properties.load(in);
            } finally {
                SharePatchFileUtil.closeQuietly(in);
            }
            // A record without a new version counts as empty, so a blank file reads as null rather
            // than as a record with a null version.
            if (properties.getProperty("new") == null) {
                return null;
            }
            // A non-numeric type throws NumberFormatException, which the catch below wraps like
            // any other read error.
            int type = Integer.parseInt(properties.getProperty("type", "1"));
            return new SharePatchInfo(properties.getProperty("old"), properties.getProperty("new"),
                    properties.getProperty("print"), properties.getProperty("dexmode"), type,
                    properties.getProperty("md5"));
        } catch (Exception e) {
            // Read errors surface unchecked, so a caller gets a record, null or this exception.
            throw new TinkerRuntimeException("read patch info failed", e);
        } finally {
            SharePatchFileUtil.closeQuietly(lock);
        }
    }

    /** Writes the record and reads it back; false when it does not read back the same. */
    public static boolean rewritePatchInfoWithLock(File infoFile, SharePatchInfo info, File lockFile) {
        SharePatchInfoLock lock = null;
        try {
            lock = SharePatchInfoLock.getFileLock(lockFile);
            Properties properties = new Properties();
            // Null optional fields are stored as empty strings, so they read back as "" rather
            // than null.
            properties.setProperty("old", info.oldVersion == null ? "" : info.oldVersion);
            properties.setProperty("new", info.newVersion);
            properties.setProperty("print", info.fingerprint == null ? "" : info.fingerprint);
            properties.setProperty("dexmode", info.dexMode == null ? "" : info.dexMode);
            properties.setProperty("type", String.valueOf(info.patchType));
            properties.setProperty("md5", info.md5 == null ? "" : info.md5);
            // Passing false truncates the existing file, so the whole record is rewritten each
            // time.
            FileOutputStream out = new FileOutputStream(infoFile, false);
            try {
                properties.store(out, null);
            } finally {
                SharePatchFileUtil.closeQuietly(out);
            }
        } catch (IOException e) {
            // Only IOException is turned into false here; other exceptions propagate after the
            // lock is closed.
            MagicianLog.printErrStackTrace(TAG, e);
            return false;
        } finally {
            SharePatchFileUtil.closeQuietly(lock);
        }
        // The finally above has already released the lock that this read takes again; locking the
        // same file twice from one JVM throws OverlappingFileLockException. Only newVersion is
        // compared, so a record whose other fields differ still counts as written.
        SharePatchInfo read = readPatchInfoWithLock(infoFile, lockFile);
        return read != null && info.newVersion.equals(read.newVersion);
    }
}
