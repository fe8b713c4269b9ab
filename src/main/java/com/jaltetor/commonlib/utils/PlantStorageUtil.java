/*
 * Resolves absolute paths: the external storage root, and a named folder under the app's private
 * files directory.
 */
package com.jaltetor.commonlib.utils;

import android.app.Application;
import android.os.Environment;

import java.io.File;

/**
 * 存储路径
 */
public class PlantStorageUtil {

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * 应用 files 目录下的子目录（不存在时创建）
     */
    public static String getFilesDir(Application application, String dirName) {
        // dirName may hold path separators; mkdirs then creates every missing level.
        File dir = new File(application.getFilesDir(), dirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
