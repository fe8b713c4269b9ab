/*
 * downloadLaunchImage fetches a banner picture into a .part file, renames it to md5(url).jpg on
 * success and deletes the part on error. isLaunchImageCached counts only a non-empty regular file
 * as present, and clearLaunchImages empties the folder. All three resolve the folder through
 * getLaunchDir, so they agree on where the files live.
 */
package com.torvivik.home.data;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;
import com.torvivik.activity.LaunchActivity;
import com.torvivik.common.Md5Utils;
import com.torvivik.os.ActivityTracker;

import java.io.File;

/**
 * The launch screen's image cache: one file per banner picture, named md5(url).jpg, in the folder
 * LaunchActivity reads (LAUNCH_DIR under external storage when mounted, else under the app's files).
 */
public class HomeHelper {

    private static final String IMAGE_SUFFIX = ".jpg";
    private static final String PART_SUFFIX = ".part";

    public static boolean isLaunchImageCached(File dir, String fileName) {
        File file = new File(dir, fileName);
        // A missing file, a folder or a zero-length file all count as not cached.
        return file.isFile() && file.length() > 0;
    }

    public static void clearLaunchImages() {
        // listFiles gives null when the folder doesn't exist, which is treated as nothing to
        // delete; leftover .part files are deleted as well.
        File[] files = getLaunchDir(ActivityTracker.getApplication()).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Shown from the next launch on. The picture is written under a temporary name and renamed when
     * complete, so a broken download is never taken for a cached image.
     */
    public static void downloadLaunchImage(Context context, String url) {
        // Nothing happens without a context or a URL.
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        final File dir = getLaunchDir(context);
        // The same URL always maps to the same name, so callers can check the cache with
        // md5(url).jpg.
        final String fileName = Md5Utils.md5(url) + IMAGE_SUFFIX;
        // The request is tagged with its URL, so OkGo can cancel it by that URL.
        OkGo.<File>get(url).tag(url).execute(new FileCallback(dir.getAbsolutePath(), fileName + PART_SUFFIX) {
            @Override
            public void onSuccess(Response<File> response) {
                response.body().renameTo(new File(dir, fileName));
            }

            @Override
            public void onError(Response<File> response) {
                new File(dir, fileName + PART_SUFFIX).delete();
            }
        });
    }

    private static File getLaunchDir(Context context) {
        // External storage is used only while it is mounted; otherwise the app's private files
        // folder holds the images.
        File root = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : context.getFilesDir();
        return new File(root, LaunchActivity.LAUNCH_DIR);
    }
}
