/*
 * Resolves per-app identity values (app key, project name, channel, pass id and phone) from
 * manifest meta-data, the shared global preferences, WlbPlanetUtils and entry names inside the
 * installed APK. Most getters check a static field first and fill it only with a non-empty result.
 * Otherwise they hand back the caller's default, so a missing value is looked up again on every
 * call. Channel lookups form a fallback chain: getMetaChannel tries the APK entry first and then
 * getMainChannel, which tries WlbConfigure, then WLB_CHANNEL, then UMENG_CHANNEL. The setters
 * write the same preference keys the getters read and refresh the static fields.
 */
package com.pelvivia.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.pelvivia.WlbConfigure;
import com.pelvivia.internal.model.SdkUsages;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 获取当前项目中的静态变量信息类
 */
public class WlbProjectInfoUtils {
    /**
     * 主进程AppKey 静态变量存储
     */
    private static String sMainProjectAppkey;
    /**
     * 主进程ProjectName 静态变量存储
     */
    private static String sMainProjectName;
    /**
     * 主进程passid 静态变量存储
     */
    private static String sPassid;
    /**
     * 主进程Phone 静态变量存储
     */
    private static String sPhone;
    /**
     * 主进程MetaInfo 中的Channel 静态变量存储
     */
    private static String sMetaInfChannel;

    /**
     * Manifest meta-data names, read through WlbApkInfoUtils.getManifestMetaData.
     */
    private static final String META_APP_KEY = "WLB_APPKEY";
    private static final String META_PROJECT_NAME = "WLB_PROJECT_NAME";
    private static final String META_CHANNEL = "WLB_CHANNEL";
    private static final String META_UMENG_CHANNEL = "UMENG_CHANNEL";
    /**
     * Keys in SdkUsages.getGlobalPref, shared between the setters and getters below.
     */
    private static final String KEY_APP_FIRST_INSTALL_CHANNEL = "app_first_install_channel";
    private static final String KEY_LOCAL_PASSID = "local_passid";
    private static final String KEY_LOCAL_PHONE = "local_phone";

    private static final String TAG = WlbProjectInfoUtils.class.getSimpleName();

    /**
     * 获取AppKey
     * 
     * @param context 上下文
     * @param defv 获取失败后的默认值
     * @return AppKey
     */
    public static String getAppKey(Context context, String defv) {
        if (context == null) {
            return defv;
        }
        // Only a non-empty value is cached, so a missing manifest key costs a meta-data lookup on
        // each call; once cached, the value is returned for the rest of the process.
        if (!TextUtils.isEmpty(sMainProjectAppkey)) {
            return sMainProjectAppkey;
        } else {
            String vals = WlbApkInfoUtils.getManifestMetaData(context, META_APP_KEY, "");
            if (!TextUtils.isEmpty(vals)) {
                sMainProjectAppkey = vals;
                return vals;
            }
        }
        return defv;
    }

    /**
     * 从Preference中获取第一次安装软件的渠道号
     * 
     * @param context 上下文
     * @param defv 获取失败后的默认值
     * @return 第一次安装软件的渠道号
     */
    public static String getFirstInstallChannel(Context context, String defv) {
        if (context == null) {
            return defv;
        }
        // No cache here: each call reads the preference, and defv comes back only while
        // setFirstInstallChannel has never stored a value.
        defv = SdkUsages.getGlobalPref(context).getString(KEY_APP_FIRST_INSTALL_CHANNEL, defv);
        return defv;
    }

    /**
     * 获取主渠道
     * 
     * @param context 上下文
     * @param defv 获取失败后的默认值
     * @return 主渠道
     */
    public static String getMainChannel(Context context, String defv) {
        if (context == null) {
            return defv;
        }
        // Priority order is a channel set through WlbConfigure, then WLB_CHANNEL, then
        // UMENG_CHANNEL; null is passed as each inner default so a miss stays empty and the next
        // step runs. For example, with nothing configured, WLB_CHANNEL absent and UMENG_CHANNEL
        // set to "store", the result is "store".
        String vals = WlbConfigure.getMainChannel();
        // 然后检测手动设置的渠道号
        if (TextUtils.isEmpty(vals)) {
            vals = getWlbChannel(context, null);
        }
        // 然后检测UMENG的渠道号
        if (TextUtils.isEmpty(vals)) {
            vals = getUmengChannel(context, null);
        }
        // The caller's defv survives only when every source came back empty.
        if (!TextUtils.isEmpty(vals)) {
            defv = vals;

        }
        return defv;
    }

    /**
     * MetaInfo 中的渠道号
     * 
     * @param context 上下文
     * @param defv 获取失败后的默认值
     * @return META频道号
     */
    public static String getMetaChannel(Context context, String defv) {
        if (context == null) {
            return defv;
        }
        String vals = "";
        // Starting from empty text means an APK without a channel entry drops into the
        // getMainChannel chain, which then receives the caller's defv.
        vals = readMetaInfChannel(context, vals);
        if (!TextUtils.isEmpty(vals)) {
            defv = vals;
        } else {
            defv = getMainChannel(context, defv);
        }
        return defv;
    }

    /**
     * 获取passid
     * 
     * @param context 上下文
     * @param defv 获取失败后的默认值
     * @return passid
     */
    public static String getPassId(Context context, String defv) {
        if (context == null) {
            return defv;
        }
        if (!TextUtils.isEmpty(sPassid)) {
            return sPassid;
        } else {
            // The preference written by setPassId takes precedence over WlbPlanetUtils, and
            // whichever source is non-empty first is cached for later calls.
            String vals = SdkUsages.getGlobalPref(context).getString(KEY_LOCAL_PASSID, "");
            if (TextUtils.isEmpty(vals)) {
                vals = WlbPlanetUtils.getPlanetPassId(context, "");
            }
            if (!TextUtils.isEmpty(vals)) {
                sPassid = vals;
                return vals;
            }
            return defv;
        }
    }

    /**
     * 获取本机号码
     * 
     * @param context 上下文
     * @param defv 获取失败后的默认值
     * @return 本机号码
     */
    public static String getPhone(Context context, String defv) {
        if (context == null) {
            return defv;
        }
        if (!TextUtils.isEmpty(sPhone)) {
            return sPhone;
        } else {
            // Same lookup order as getPassId: the value stored by setPhone first, then
            // WlbPlanetUtils, caching the first non-empty one.
            String vals = SdkUsages.getGlobalPref(context).getString(KEY_LOCAL_PHONE, "");
            if (TextUtils.isEmpty(vals)) {
                vals = WlbPlanetUtils.getPlanetPhone(context, "");
            }
            if (!TextUtils.isEmpty(vals)) {
                sPhone = vals;
                return vals;
            }
            return defv;
        }
    }

    /**
     * 获取ProjectName
     * 
     * @param context 上下文
     * @param defv 获取失败后的默认值
     * @return ProjectName
     */
    public static String getProjectName(Context context, String defv) {

        if (context == null) {
            return defv;
        }
        if (!TextUtils.isEmpty(sMainProjectName)) {
            return sMainProjectName;
        } else {
            // Same caching rule as getAppKey: an empty or missing WLB_PROJECT_NAME is never
            // cached.
            String vals = WlbApkInfoUtils.getManifestMetaData(context, META_PROJECT_NAME, "");
            if (!TextUtils.isEmpty(vals)) {
                sMainProjectName = vals;
                return vals;
            }
        }
        return defv;
    }

    /**
     * 从标签中获取第三方渠道号
     * 
     * @param context 上下文
     * @param defv 获取失败后的默认值
     * @return UMENG渠道号
     */
    public static String getUmengChannel(Context context, String defv) {
        String vals;

    	// An empty meta-data value counts as missing and leaves defv in place.
    	vals = WlbApkInfoUtils.getManifestMetaData(context, META_UMENG_CHANNEL, "");
        if (!TextUtils.isEmpty(vals)) {
            defv = vals;
        }
        return defv;
    }

    /**
     * 从标签中获取手动设置的渠道号
     * 
     * @param context 上下文
     * @param defv 获取失败后的默认值
     * @return 手动设置的渠道号
     */
    public static String getWlbChannel(Context context, String defv) {
        if (context == null) {
            return defv;
        }
        // getMainChannel passes null as defv, so a missing WLB_CHANNEL returns null here;
        // TextUtils.isEmpty treats that the same as empty text.
        String vals = WlbApkInfoUtils.getManifestMetaData(context, META_CHANNEL, "");
        if (!TextUtils.isEmpty(vals)) {
            defv = vals;
        }
        return defv;
    }

    /**
     * 判断当前进程是否是主进程
     * 
     * @param context 上下文
     * @param projectName 当前进程名称
     * @return 是否主进程
     */
    public static boolean isMainProject(Context context, String projectName) {
        if (context == null || TextUtils.isEmpty(projectName)) {
            return false;
        }
        // The manifest name is fetched with an empty default, and an empty projectName was already
        // rejected, so a missing WLB_PROJECT_NAME never matches.
        if (projectName.equals(getProjectName(context, ""))) {
            return true;
        }
        return false;
    }

    /**
     * 从META-INF中读取Channel
     * 
     * @param context 上下文
     * @param defv 获取失败后的默认值
     * @return META-INF中的渠道号
     */
    private static String readMetaInfChannel(Context context, String defv) {
        if (context == null) {
            return defv;
        }
        if (!TextUtils.isEmpty(sMetaInfChannel)) {
            return sMetaInfChannel;
        } else {
            // The installed APK at sourceDir is opened as a zip archive and its entry names are
            // scanned. The channel is the text after the prefix, so an entry META-INF/channel_abc
            // gives "abc".
            ApplicationInfo appinfo = context.getApplicationInfo();
            String sourceDir = appinfo.sourceDir;
            String ret = null;
            ZipFile zipfile = null;
            try {
                zipfile = new ZipFile(sourceDir);
                Enumeration<?> entries = zipfile.entries();
                // The loop does not stop at the first match, so when several channel entries exist
                // the last one in enumeration order is kept.
                while (entries.hasMoreElements()) {
                    ZipEntry entry = ((ZipEntry) entries.nextElement());
                    String entryName = entry.getName();
                    if (entryName.startsWith("META-INF/channel_")) {
                        ret = entryName.substring("META-INF/channel_".length());
                    }
                }
            } catch (IOException e) {
            	// A read failure is logged and leaves ret null, so defv is returned and nothing is
            	// cached; the next call scans the archive again.
            	WlbLogger.t(TAG).e("getMetaInfChannel error", e.getMessage());
            } finally {
                // Runs on every path so the archive handle is released even if iteration throws;
                // zipfile is still null when the constructor itself failed.
                WlbIoUtils.closeSilently(zipfile);
            }
            if (!TextUtils.isEmpty(ret)) {
                sMetaInfChannel = ret;
                return sMetaInfChannel;
            }
            return defv;
        }

    }

    /**
     * 设置第一次安装软件的渠道号
     * 
     * @param context 上下文
     * @param channels 第一次安装软件的渠道号
     */
    public static void setFirstInstallChannel(Context context, String channels) {
        if (context == null) {
            return;
        }
        // Empty input is ignored, so a stored first-install channel cannot be cleared through this
        // method.
        if (!TextUtils.isEmpty(channels)) {
            SdkUsages.getGlobalPref(context).putString(KEY_APP_FIRST_INSTALL_CHANNEL, channels);
        }
    }

    /**
     * 设置passid
     * 
     * @param context 上下文
     * @param passid passid
     */
    public static void setPassId(Context context, String passid) {
        if (context == null) {
            return;
        }
        if (!TextUtils.isEmpty(passid)) {
            // Updating the preference and the static field together lets getPassId return the new
            // value at once without rereading storage.
            SdkUsages.getGlobalPref(context).putString(KEY_LOCAL_PASSID, passid);
            sPassid = passid;
        }
    }

    /**
     * 设置本机号码
     * 
     * @param context 上下文
     * @param phone 本机号码
     */
    public static void setPhone(Context context, String phone) {
        if (context == null) {
            return;
        }
        // Numbers rejected by WlbUtilities.checkPhoneValid are dropped silently, leaving the
        // stored value and the cached one unchanged.
        if (WlbUtilities.checkPhoneValid(phone)) {
            SdkUsages.getGlobalPref(context).putString(KEY_LOCAL_PHONE, phone);
            sPhone = phone;
        }
    }
}
