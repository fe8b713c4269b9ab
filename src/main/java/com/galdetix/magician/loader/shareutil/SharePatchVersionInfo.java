/*
 * Records patch file paths with their MD5 digests and persists them as one "files" property in
 * patch_ver.info under a patch directory, with both reading and writing guarded by a file lock on
 * info_ver.lock. Callers collect absolute and relative paths through the add methods, then
 * calculateMd5Maps hashes each file into two maps. rewriteVersionInfoWithLock serialises both maps
 * as "path:md5,...;relative:md5,..." and verifies the write by reading it back.
 * readVersionInfoWithLock parses that text into a new instance and derives directory names from
 * the relative keys.
 */
package com.galdetix.magician.loader.shareutil;

import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.galdetix.magician.loader.TinkerRuntimeException;
import com.galdetix.magician.loader.api.MagicianLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

public class SharePatchVersionInfo {

    /**
     * Raw "files" property text as read from disk; it is set only by readVersionInfoFile, and
     * rewriteVersionInfoFile compares it with what it wrote to confirm the write.
     */
    public   String                rawInfo;
    /**
     * Paths hashed as given, with no base directory; addPath keeps only the first occurrence of
     * each path, in insertion order.
     */
    protected List<String>         pathList = new ArrayList<>(1);
    /**
     * Paths resolved against the base directory passed to calculateMd5Maps.
     */
    protected List<String>         relativePathList = new ArrayList<>(1);
    /**
     * Duplicates are detected with File.equals, which compares abstract pathnames rather than
     * resolved files.
     */
    protected List<File>           fileList = new ArrayList<>(1);
    /**
     * Keys are path strings exactly as added and values are MD5 hex strings; this map forms the
     * section before the ';' in the stored text.
     */
    public HashMap<String, String> pathMd5Map = null;
    public HashMap<String, String> relativeMd5Map = null;
    /**
     * Distinct middle directory segments of the relative keys, filled only when info is read from
     * disk.
     */
    public ArrayList<String> dirNames = null;

    public SharePatchVersionInfo() {

    }

    /**
     * Used by the reader; the maps are kept by reference, not copied.
     */
    public SharePatchVersionInfo(HashMap<String, String> pathMd5Map, HashMap<String, String> relativeMd5Map) {
        this.pathMd5Map = pathMd5Map;
        this.relativeMd5Map = relativeMd5Map;
    }

    /**
     * Leaves fileList and both MD5 maps untouched.
     */
    public void clearPaths() {
        this.pathList.clear();
        this.relativePathList.clear();
    }

    /**
     * contains is a linear scan, so adding n distinct paths costs O(n^2) comparisons.
     */
    public void addPath(String path) {
        if (!this.pathList.contains(path)) {
            this.pathList.add(path);
        }

    }

    /**
     * Returns the live list, so caller edits change what calculateMd5Maps later hashes.
     */
    public List<String> getPaths() {
        return this.pathList;
    }

    public void addRelativePath(String path) {
        if (!this.relativePathList.contains(path)) {
            this.relativePathList.add(path);
        }

    }

    public List<String> getRelativePaths() {
        return this.relativePathList;
    }

    public void addFile(File file) {
        if (!this.fileList.contains(file)) {
            this.fileList.add(file);
        }

    }

    public List<File> getFiles() {
        return this.fileList;
    }

    /**
     * If the relative pass throws for a missing file, pathMd5Map has already been replaced while
     * relativeMd5Map keeps its old value.
     */
    public void calculateMd5Maps(File baseDir) {
        this.pathMd5Map = this.computeMd5Map(this.pathList, (File) null);
        this.relativeMd5Map = this.computeMd5Map(this.relativePathList, baseDir);
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * A null baseDir uses each path as is; any missing file aborts the whole map with
     * TinkerRuntimeException, so no partial map is returned.
     */
    private HashMap<String, String> computeMd5Map(@NonNull List<String> paths, File baseDir) {
        HashMap<String, String> md5Map = new HashMap<>();

        for (String path : paths) {
            File file = baseDir == null ? new File(path) : new File(baseDir, path);
            if (!file.exists()) {
                MagicianLog.e("Magician.SharePatchVersionInfo", "getFileMd5Map file not exists : " + path);
                throw new TinkerRuntimeException("Target file does not exist!");
            }
            md5Map.put(path, SharePatchFileUtil.getLocalFileMd5(file));
        }

        return md5Map;
    }

    /**
     * Same locked read, without status reporting.
     */
    public static SharePatchVersionInfo readVersionInfo(@NonNull File patchDirectory) {
        return readVersionInfoWithLock((Intent) null, patchDirectory);
    }

    /**
     * Puts status -1 on the intent when the file is absent and -2 when it exists but cannot be
     * parsed; success adds no extra. Any exception, including failure to get the lock, is rethrown
     * wrapped in TinkerRuntimeException, and the lock is released in finally.
     */
    public static SharePatchVersionInfo readVersionInfoWithLock(Intent intent, @NonNull File patchDirectory) {
        SharePatchVersionInfo info = null;
        SharePatchInfoLock lock = null;
        try {
            SharePatchVersionInfo result;
            try {
                // Taken before the existence check, so a rewrite holding the same lock cannot
                // replace or delete the file between the check and the read.
                lock = SharePatchInfoLock.getFileLock(new File(patchDirectory, "info_ver.lock"));
                File versionFile = new File(patchDirectory, "patch_ver.info");
                if (!versionFile.exists()) {
                    if (intent != null) {
                        intent.putExtra("intent_patch_version_file_op_status", -1);
                    }

                    return null;
                }

                info = readVersionInfoFile(versionFile);
                if (intent != null && info == null) {
                    intent.putExtra("intent_patch_version_file_op_status", -2);
                }

                result = info;
            } catch (Exception e) {
                TinkerRuntimeException exception = new TinkerRuntimeException("Read patch version info file failed", e);
                throw exception;
            }

            return result;
        } finally {
            if (lock != null) {
                try {
                    lock.close();
                } catch (IOException e) {
                    MagicianLog.i("Magician.SharePatchVersionInfo", "releaseInfoLock error", e);
                }
            }

        }
    }

    /**
     * Returns null unless an attempt yields a non-empty absolute-path map; the relative map may
     * still be empty.
     */
    private static SharePatchVersionInfo readVersionInfoFile(File versionFile) {
        SharePatchVersionInfo info = null;
        if (versionFile == null) {
            return null;
        } else {
            HashMap<String, String> pathMd5Map = new HashMap<>();
            HashMap<String, String> relativeMd5Map = new HashMap<>();
            String files = null;
            int tries = 0;
            boolean parsed = false;

            // Read up to twice in case the file is being written concurrently
            while (tries < 2 && !parsed) {
                ++tries;
                Properties properties = new Properties();
                FileInputStream stream = null;

                try {
                    stream = new FileInputStream(versionFile);
                    properties.load(stream);
                    files = properties.getProperty("files");
                } catch (IOException e) {
                    MagicianLog.e("Magician.SharePatchVersionInfo", "read property failed, e:" + e);
                } finally {
                    SharePatchFileUtil.closeQuietly(stream);
                }

                // A missing or empty property skips parsing, so the loop tries once more and then
                // gives up.
                if (!TextUtils.isEmpty(files)) {
                    parseVersionInfo(files, pathMd5Map, relativeMd5Map);
                    // Empty when the first section had any malformed entry, since parseMd5Map
                    // discards the whole section.
                    if (pathMd5Map.isEmpty()) {
                        MagicianLog.w("Magician.SharePatchVersionInfo", "path version info file  corrupted:" + versionFile.getAbsolutePath());
                    } else {
                        parsed = true;
                    }
                }
            }

            if (parsed) {
                info = new SharePatchVersionInfo(pathMd5Map, relativeMd5Map);
                info.dirNames = extractDirNames(relativeMd5Map);
                info.rawInfo = files;
            }

            return info;
        }
    }

    /**
     * Example with '/' as separator: key "lib/armeabi/libfoo.so" gives first=3 and last=11, so
     * dirName is "armeabi". Keys with a single separator are skipped because first equals last.
     */
    private static ArrayList<String> extractDirNames(@NonNull HashMap<String, String> md5Map) {
        ArrayList<String> dirNames = new ArrayList<>();

        for (String path : md5Map.keySet()) {
            int first = path.indexOf(File.separator);
            int last = path.lastIndexOf(File.separator);
            if (first != -1 && last != -1 && last > first) {
                String dirName = path.substring(first + 1, last);
                if (!dirNames.contains(dirName)) {
                    dirNames.add(dirName);
                }
            }
        }

        return dirNames;
    }

    // Format: "path:md5,path:md5;relativePath:md5,relativePath:md5"
    private static void parseVersionInfo(@NonNull String files, @NonNull HashMap<String, String> pathMd5Map, @NonNull HashMap<String, String> relativeMd5Map) {
        try {
            String[] parts = files.split(";");
            if (parts.length >= 1) {
                pathMd5Map.clear();
                pathMd5Map.putAll(parseMd5Map(parts[0]));
            }

            if (parts.length >= 2) {
                relativeMd5Map.clear();
                relativeMd5Map.putAll(parseMd5Map(parts[1]));
            }
        } catch (Exception e) {
            MagicianLog.printErrStackTrace("Magician.SharePatchVersionInfo", e);
        }

    }

    // Returns an empty map if any entry is malformed
    private static HashMap<String, String> parseMd5Map(@NonNull String value) {
        HashMap<String, String> md5Map = new HashMap<>();
        if (!TextUtils.isEmpty(value)) {
            String[] entries = value.split(",");

            for (String entry : entries) {
                String[] pair = entry.split(":");
                if (pair.length == 2 && SharePatchFileUtil.checkIfMd5Valid(pair[1])) {
                    md5Map.put(pair[0], pair[1]);
                }
            }

            if (md5Map.size() != entries.length) {
                md5Map = new HashMap<>();
            }
        }

        return md5Map;
    }

    /**
     * API 21 and later return SUPPORTED_ABIS in the platform's preference order as a fixed-size
     * list. Older devices get CPU_ABI followed by CPU_ABI2.
     */
    public static List<String> getCpuAbis() {
        List<String> abis;
        if (Build.VERSION.SDK_INT >= 21) {
            abis = Arrays.asList(Build.SUPPORTED_ABIS);
        } else {
            abis = new ArrayList<>(2);
            abis.add(Build.CPU_ABI);
            abis.add(Build.CPU_ABI2);
        }

        return abis;
    }

    /**
     * Serialises only the two MD5 maps, not the path lists. Unlike the read, it reports failure by
     * returning false instead of throwing.
     */
    public static boolean rewriteVersionInfoWithLock(@NonNull SharePatchVersionInfo info, @NonNull File patchDirectory) {
        SharePatchInfoLock lock = null;

        boolean result;
        try {
            lock = SharePatchInfoLock.getFileLock(new File(patchDirectory, "info_ver.lock"));
            File versionFile = new File(patchDirectory, "patch_ver.info");
            // HashMap iteration order sets the entry order, and the later verification compares
            // against this exact string.
            String files = md5MapToString(info.pathMd5Map) + ";" + md5MapToString(info.relativeMd5Map);
            MagicianLog.e("Magician.SharePatchVersionInfo", "rewriteVersionInfoFileWithLock : start rewriteVersionInfoFile : " + files);
            result = rewriteVersionInfoFile(versionFile, files);
            return result;
        } catch (Exception e) {
            MagicianLog.printErrStackTrace("Magician.SharePatchVersionInfo", e);
            result = false;
        } finally {
            if (lock != null) {
                try {
                    lock.close();
                } catch (IOException e) {
                    MagicianLog.i("Magician.SharePatchVersionInfo", "releaseInfoLock error", e);
                }
            }

        }

        return result;
    }

    /**
     * Drops the trailing comma, and an empty map gives "". Two empty maps therefore produce ";",
     * which rewriteVersionInfoFile writes but cannot verify, because the read-back finds no
     * absolute entries.
     */
    private static String md5MapToString(@NonNull HashMap<String, String> md5Map) {
        StringBuilder builder = new StringBuilder();

        for (String path : md5Map.keySet()) {
            builder.append(path).append(":").append(md5Map.get(path)).append(",");
        }

        if (builder.length() > 1) {
            builder.deleteCharAt(builder.length() - 1);
        }

        return builder.toString();
    }

    /**
     * Returns false at once for a null file or empty text, and creates missing parent directories
     * before writing.
     */
    private static boolean rewriteVersionInfoFile(File versionFile, String files) {
        boolean success = false;
        if (versionFile == null) {
            return success;
        } else if (TextUtils.isEmpty(files)) {
            return success;
        } else {
            File parentFile = versionFile.getParentFile();
            if (!parentFile.exists() && !parentFile.mkdirs()) {
                MagicianLog.e("Magician.SharePatchVersionInfo", "rewriteVersionInfoFile : mkdirs fail : " + versionFile.getPath());
                return success;
            } else {
                int tries = 0;

                // Write, then read back to verify; retry once on mismatch
                while (tries < 2 && !success) {
                    ++tries;
                    Properties properties = new Properties();
                    properties.put("files", files);
                    FileOutputStream stream = null;

                    try {
                        // Opened with append false, so each attempt truncates the previous
                        // content.
                        stream = new FileOutputStream(versionFile, false);
                        properties.store(stream, "add new version info files");
                    } catch (Exception e) {
                        MagicianLog.printErrStackTrace("Magician.SharePatchVersionInfo", e);
                    } finally {
                        SharePatchFileUtil.closeQuietly(stream);
                    }

                    // readVersionInfoFile takes no lock, so the read-back runs while the caller
                    // still holds info_ver.lock. Properties escapes ':' on store and restores it
                    // on load, so rawInfo equals files when the data round-trips.
                    SharePatchVersionInfo readInfo = readVersionInfoFile(versionFile);
                    if (readInfo != null && files.equals(readInfo.rawInfo)) {
                        success = true;
                    } else {
                        success = false;
                    }

                    MagicianLog.e("Magician.SharePatchVersionInfo", "rewriteVersionInfoFile : isWriteInfoSuccessful : " + success + " info : " + files + " rawInfo:" + (readInfo == null ? "null" : readInfo.rawInfo));
                    if (!success) {
                        // A failed attempt removes the file so no unverified info stays readable;
                        // after two failures the file is absent and a locked read reports status
                        // -1.
                        versionFile.delete();
                    }
                }

                return success;
            }
        }
    }
}
