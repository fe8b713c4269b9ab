/*
 * Keeps string properties in a hidden file at the root of external storage, separate from the
 * app's private data. Every call loads the whole file into a java.util.Properties. putString then
 * sets one key and rewrites the file in full. Both reads and writes give up, returning the default
 * or doing nothing, when WlbFileUtils reports external storage as not writable.
 */
package com.pelvivia.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Properties;

/**
 * 系统级的Properties获取存储工具
 */
public class WlbSystemProp {

    /**
     * Gsign
     */
    public static final String PROP_GSIGN = "prop_gsign";

    /**
     * GUID
     */
    public static final String PROP_GUID = "prop_guid";

    /**
     * IMEI
     */
    public static final String PROP_IMEI = "prop_imei";

    /**
     * MAC地址
     */
    public static final String PROP_MAC = "prop_mac";

    /**
     * UID
     */
    public static final String PROP_UID = "prop_uid";

    /**
     * UUID
     */
    public static final String PROP_UUID = "prop_uuid";

    private static final String WLB_PROP_FILE_NAME = ".wlb_sys_prop";

    /**
     * 获取文件路径
     * 
     * @return 用于存储的文件
     */
    private static File getFile() {
        // The file sits directly under the shared external storage root, not in an app-specific
        // directory.
        File root = Environment.getExternalStorageDirectory();
        return new File(root, WLB_PROP_FILE_NAME);
    }

    /**
     * 获取属性
     * 
     * @param context 上下文
     * @param key 属性名称
     * @param defv 获取失败后的默认值
     * @return 属性值
     */
    public static String getString(Context context, String key, String defv) {
        if (context == null || TextUtils.isEmpty(key)) {
            return defv;
        }
        // Reads also require writable storage, so a read-only mount yields defv.
        if (!WlbFileUtils.isExternalStorageWritable(context)) {
            return defv;
        }
        Properties prop = new Properties();
        File welcomeFile = getFile();
        if (welcomeFile.exists()) {
            FileReader fs = null;
            try {
                fs = new FileReader(welcomeFile);
                prop.load(fs);
                fs.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                WlbIoUtils.closeSilently(fs);
            }
            // Keys absent from what was loaded fall back to defv; when the file does not exist,
            // defv is returned without reading anything.
            defv = prop.getProperty(key, defv);
        }
        return defv;
    }

    /**
     * 存储属性
     * 
     * @param context 上下文
     * @param key 属性名称
     * @param value 属性值
     * @param clear 是否覆盖
     */
    public static void putString(Context context, String key, String value, boolean clear) {
        // An empty key or value is rejected, so this method never stores an empty property.
        if (context == null || WlbTextUtils.isAnyEmpty(key, value)) {
            return;
        }
        if (!WlbFileUtils.isExternalStorageWritable(context)) {
            return;
        }
        Properties properties = new Properties();
        File welcomeFile = getFile();
        FileReader fr = null;
        if (welcomeFile != null) {
            try {
                if (welcomeFile.exists()) {
                    fr = new FileReader(welcomeFile);
                    properties.load(fr);
                    fr.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                WlbIoUtils.closeSilently(fr);
            }
        }
        // When clear is false, an existing non-empty value is kept and the method returns before
        // touching the file. For example, a stored prop_guid stays as it is when
        // putStringNoOverlay passes a new one.
        String val = properties.getProperty(key, "");
        if (TextUtils.isEmpty(val) || clear) {
            properties.setProperty(key, value);
        } else {
            return;
        }
        FileWriter fs = null;
        try {
            // createNewFile runs only when the file is missing, and nothing is written if it
            // cannot be created; store rewrites every loaded property, not just the changed key.
            if (welcomeFile.exists() || welcomeFile.createNewFile()) {
                fs = new FileWriter(welcomeFile);
                properties.store(fs, null);
                fs.close();
            } else {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            WlbIoUtils.closeSilently(fs);
        }
    }

    /**
     * 存储属性（属性存在的情况下，不覆盖）
     * 
     * @param context 上下文
     * @param key 属性名称
     * @param value 属性值
     */
    public static void putStringNoOverlay(Context context, String key, String value) {
        // Write-once use: the value lands only when the key is absent or empty in the file.
        putString(context, key, value, false);
    }

}
