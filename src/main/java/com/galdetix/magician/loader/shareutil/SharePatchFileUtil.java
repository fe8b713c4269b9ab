/*
 * Static helpers for the patch store under filesDir/magician: the patch.info and lock paths,
 * version directory and apk names derived from the patch md5, the target version list kept in
 * multi-process shared preferences, file checks and md5 hashing, optimized dex paths, and copies,
 * deletes and quiet closes. The md5, version and legality checks feed TinkerApplication's load
 * decision and SimplePatchListener's check.
 */
package com.galdetix.magician.loader.shareutil;

import android.content.Context;
import android.os.Build;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.zip.ZipFile;

/**
 * Files of the patch store: where patches live, md5 checks and safe copies and deletes.
 */
public class SharePatchFileUtil {
    private static final String PATCH_DIRECTORY = "magician";
    /**
     * Opened with MODE_MULTI_PROCESS so a value committed in one process is re-read when another
     * process opens the preferences.
     */
    private static final String SHARE_CONFIG = "magician_share_config";
    private static final String KEY_TARGET_VERSION = "hot_patch_target_version";

    public static File getPatchDirectory(Context context) {
        return new File(context.getFilesDir(), PATCH_DIRECTORY);
    }

    public static File getPatchInfoFile(String patchDirectory) {
        return new File(patchDirectory, "patch.info");
    }

    public static File getPatchInfoLockFile(String patchDirectory) {
        return new File(patchDirectory, "info.lock");
    }

    /** "patch-" and the first 8 digits of the md5; null for an invalid md5. */
    public static String getPatchVersionDirName(String md5) {
        // e.g. md5 3f2a9c017b6e44d8a05c9e1b2d7f6a83 gives patch-3f2a9c01, and getPatchVersionFile
        // gives patch-3f2a9c01.apk.
        return checkIfMd5Valid(md5) ? "patch-" + md5.substring(0, 8) : null;
    }

    public static String getPatchVersionFile(String md5) {
        String dir = getPatchVersionDirName(md5);
        return dir == null ? null : dir + ".apk";
    }

    public static boolean checkIfMd5Valid(String md5) {
        // Exactly 32 hex digits in either case; null fails.
        return md5 != null && md5.matches("[0-9a-fA-F]{32}");
    }

    /** The version name of the installed app, which a patch must name as its target. */
    public static String getBaseVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // A missing package info yields null, which no target list matches.
            return null;
        }
    }

    /** Records the app versions the installed patch was made for (comma list). */
    public static void setHotPatchTargetVersion(Context context, String versionNames) {
        // commit writes synchronously, so the value is stored when the method returns.
        context.getSharedPreferences(SHARE_CONFIG, Context.MODE_MULTI_PROCESS).edit()
                .putString(KEY_TARGET_VERSION, versionNames).commit();
    }

    public static String getHotPatchTargetVersion(Context context) {
        return context.getSharedPreferences(SHARE_CONFIG, Context.MODE_MULTI_PROCESS)
                .getString(KEY_TARGET_VERSION, null);
    }

    public static boolean isLegalFile(File file) {
        // Rejects null, missing, unreadable, directory and zero-length files.
        return file != null && file.exists() && file.canRead() && file.isFile() && file.length() > 0;
    }

    public static boolean isLegalFile(File file, String md5) {
        return isLegalFile(file) && isFileMd5Matched(file, md5);
    }

    public static boolean isFileMd5Matched(File file, String md5) {
        String local = getLocalFileMd5(file);
        // An unreadable file gives a null hash and never matches; a null md5 never matches either.
        return local != null && local.equalsIgnoreCase(md5);
    }

    /** Lower-case hex md5 of the file, or null when it can't be read. */
    public static String getLocalFileMd5(File file) {
        if (!isLegalFile(file)) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            return md5(in);
        } catch (Exception e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Reads the stream to its end without closing it; the caller owns it.
     */
    public static String md5(InputStream in) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            digest.update(buffer, 0, n);
        }
        StringBuilder hex = new StringBuilder(32);
        for (byte b : digest.digest()) {
            // Two lower-case digits per byte, e.g. byte -1 masks to 255 and prints ff, so 16
            // digest bytes give 32 characters.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /**
     * Where the dex optimizer writes the optimized form of a dex.
     */
    public static String optimizedPathFor(File dex, File optimizedDirectory) {
        String name = dex.getName();
        // e.g. classes2.jar becomes classes2.jar.dex, while classes.dex stays as it is.
        if (!name.endsWith(".dex")) {
            name = name + ".dex";
        }
        return new File(optimizedDirectory, name).getPath();
    }

    /**
     * From Android O the system ignores the output path of a dex optimization and keeps the
     * optimized code itself, so a missing or empty output there is no failure.
     */
    public static boolean shouldAcceptEvenIfIllegal(File file) {
        // e.g. on API 28 a zero-length output is accepted; on API 25 it is not.
        return Build.VERSION.SDK_INT >= 26 && (!file.exists() || file.length() == 0);
    }

    public static void copyFileUsingStream(File source, File dest) throws IOException {
        FileInputStream in = new FileInputStream(source);
        try {
            copyFileUsingStream(in, dest);
        } finally {
            closeQuietly(in);
        }
    }

    /** Copies the stream into dest, replacing it; the stream stays open. */
    public static void copyFileUsingStream(InputStream in, File dest) throws IOException {
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // false: an existing dest is truncated, not appended to.
        FileOutputStream out = new FileOutputStream(dest, false);
        try {
            byte[] buffer = new byte[16384];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            closeQuietly(out);
        }
    }

    public static boolean safeDeleteFile(File file) {
        // Returns false only when the file exists and delete fails.
        return file == null || !file.exists() || file.delete();
    }

    /** Deletes a file, or a directory with all it holds. */
    public static void deleteDir(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // Children go first because File.delete fails on a non-empty directory; a null listing
        // just goes on to delete the entry itself.
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        file.delete();
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Close errors are swallowed; a null argument does nothing.
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static void closeZip(ZipFile zipFile) {
        if (zipFile != null) {
            try {
                zipFile.close();
            } catch (IOException ignored) {
            }
        }
    }
}
