/*
 * Deletes file trees, reads and copies files, loads properties, changes permissions through the
 * chmod command, and reads bundled assets. Most methods catch their own errors and report failure
 * through the return value (null, false, an empty string or a file left unchanged) instead of
 * throwing. The asset methods first check the Context with ContextUtils.isContextUsable.
 */
package com.zensanor.commonlib.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Properties;

public class FileUtils {
    /**
     * 删除指定目录下文件及目录
     *
     * @param filterPath 要删除的目录
     */
    public static void deleteFile(String filterPath) {
        // A null or empty path is ignored.
        if (!TextUtils.isEmpty(filterPath)) {
            File file = new File(filterPath);
            deleteFileOrDir(file);
        }
    }

    /**
     * 删除指定目录下文件及目录
     *
     * @param file 要删除的目录
     */
    public static void deleteFileOrDir(File file) {
        // Deletion is depth-first: children are deleted before the directory, because File.delete
        // fails on a non-empty directory. Delete results are not checked, so a child that stays
        // behind also keeps its parent in place.
        if (file != null && file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null && files.length > 0) {
                    for (File f : files) {
                        deleteFileOrDir(f);
                    }
                }
                file.delete();
            } else if (file.exists()) {
                file.delete();
            }
        }
    }

    public static void grantAccess(String path) {
        try {
            // The parent directory gets 771 and the file gets 755. A path with no "/" makes
            // substring throw, which is caught, and nothing is changed. Exit codes are not
            // checked.
            String[] command = {"chmod", "771", path.substring(0, path.lastIndexOf("/"))};
            // waitFor makes each chmod finish before the next one starts, so the directory mode is
            // set before the file mode.
            Process process = Runtime.getRuntime().exec(command);
            process.waitFor();
            process.destroy();

            command = new String[]{"chmod", "755", path};
            process = Runtime.getRuntime().exec(command);
            process.waitFor();
            process.destroy();

            Runtime.getRuntime().gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将文本文件中的内容读入到buffer中
     *
     * @param file 文件路径
     */
    public static String readFileToString(File file) {
        if (null != file && file.exists()) {
            FileInputStream in = null;
            String cache = null;
            try {
                in = new FileInputStream(file);
                // The buffer is sized from available() and filled by one read call, then decoded
                // as UTF-8. Any exception gives null, and the stream is closed in finally either
                // way.
                int len = in.available();
                byte[] buffer = new byte[len];
                in.read(buffer);
                cache = new String(buffer, "utf-8");
                return cache;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static Properties loadProperties(File file) {
        Properties p = null;
        // Null is returned only for a null or missing file; if loading fails, the returned
        // Properties may be empty or hold the entries read so far.
        if (file == null || !file.exists()) {
            return null;
        }
        p = new Properties();
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(file);
            p.load(fin);
            fin.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return p;
    }

    public static boolean copyFile(String src, String dst) {
        InputStream in;
        OutputStream out;
        boolean b = false;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);

            byte[] buffer = new byte[1024];
            int read;
            // Data is copied in 1024-byte chunks until end of stream. The result is true only when
            // every step completes; any exception leaves it false.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.close();
            b = true;
        } catch (Exception e) {
        }
        return b;
    }

    public static String readAssetText(Context ctx, String path) {
        if (!ContextUtils.isContextUsable(ctx) || TextUtils.isEmpty(path)) {
            return null;
        }

        StringBuilder data = new StringBuilder();
        try {
            AssetManager assets = ctx.getAssets();
            BufferedReader br = new BufferedReader(new InputStreamReader(assets.open(path)));
            String temp = null;
            // readLine drops line breaks, so lines are joined with no separator: "a" and "b"
            // become "ab". The reader uses the platform default charset.
            while ((temp = br.readLine()) != null) {
                data.append(temp);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On an IOException the partial text is discarded, so the method returns "" rather
            // than a fragment.
            data.delete(0, data.length());
        }
        return data.toString().trim();
    }

    public static boolean assetExists(Context ctx, String path) {
        if (!ContextUtils.isContextUsable(ctx) || TextUtils.isEmpty(path)) {
            return false;
        }

        boolean ret = false;
        try {
            AssetManager assets = ctx.getAssets();
            // Existence is tested by opening the asset: open throws when the asset is missing,
            // which leaves ret false.
            InputStream inputStream = assets.open(path);
            if (inputStream != null) {
                ret = true;
            }
        } catch (Exception e) {
        }
        return ret;
    }
}
