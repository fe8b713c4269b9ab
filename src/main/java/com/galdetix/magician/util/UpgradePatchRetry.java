/*
 * Keeps a patch.retry Properties file in the patch store that holds one md5 and its count.
 * onPatchServiceStart bumps or resets the count each time the service starts, and
 * onPatchServiceResult deletes the file once a result arrives, so only starts that never finished
 * add up. Reaching the limit writes the md5 through ShareTinkerInternals.setFailedPatchVersion,
 * where other processes can read it.
 */
package com.galdetix.magician.util;

import android.content.Context;
import android.content.Intent;

import com.galdetix.magician.loader.shareutil.IntentShareUtil;
import com.galdetix.magician.loader.shareutil.SharePatchFileUtil;
import com.galdetix.magician.loader.shareutil.ShareTinkerInternals;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * Counts the installs of a patch that ended without a result (the patch process died). At the
 * third start of the same patch it is recorded as failed, and the patch check won't download
 * it again.
 */
public class UpgradePatchRetry {
    private static final int MAX_TIMES = 3;
    private final Context context;
    private final File retryFile;

    private UpgradePatchRetry(Context context) {
        this.context = context;
        this.retryFile = new File(SharePatchFileUtil.getPatchDirectory(context), "patch.retry");
    }

    /** The record lives in files, so an instance holds no state of its own. */
    public static UpgradePatchRetry getInstance(Context context) {
        return new UpgradePatchRetry(context);
    }

    public void onPatchServiceStart(Intent intent) {
        String md5 = intent == null ? null : IntentShareUtil.getStringExtra(intent, "md5");
        // Starts without a valid md5 are not counted.
        if (!SharePatchFileUtil.checkIfMd5Valid(md5)) {
            return;
        }
        Properties record = new Properties();
        FileInputStream in = null;
        try {
            if (retryFile.exists()) {
                in = new FileInputStream(retryFile);
                record.load(in);
            }
        } catch (Exception ignored) {
        } finally {
            SharePatchFileUtil.closeQuietly(in);
        }
        int times = 1;
        if (md5.equals(record.getProperty("md5"))) {
            try {
                // Example: the record holds md5 A with times 2 and the service starts with A, so
                // times becomes 3, reaches MAX_TIMES, and A is marked failed. A start with B
                // instead writes B with times 1. A missing or non-numeric times leaves the count
                // at 1.
                times = Integer.parseInt(record.getProperty("times")) + 1;
            } catch (NumberFormatException ignored) {
            }
        }
        if (times >= MAX_TIMES) {
            ShareTinkerInternals.setFailedPatchVersion(context, md5);
        }
        // The count is still stored after marking, so each later start of the same md5 marks it
        // again.
        record.setProperty("md5", md5);
        record.setProperty("times", String.valueOf(times));
        FileOutputStream out = null;
        try {
            // The folder is created first, since the store may not exist yet.
            retryFile.getParentFile().mkdirs();
            out = new FileOutputStream(retryFile, false);
            record.store(out, null);
        } catch (Exception ignored) {
        } finally {
            SharePatchFileUtil.closeQuietly(out);
        }
    }

    /** The install ended with a result, good or bad: nothing to count any more. */
    public void onPatchServiceResult() {
        SharePatchFileUtil.safeDeleteFile(retryFile);
    }
}
