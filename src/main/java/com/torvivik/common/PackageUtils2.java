/*
 * Wraps PackageManager queries for this app and for other packages: meta-data, version, channel,
 * signing certificate, install checks, APK archive inspection, launching and installing. Version
 * code, version name and channel can be set through static setters. The version getters prefer the
 * set values and fall back to the installed package info. The channel getter does the reverse,
 * preferring the channel read from the package and falling back to the set value. Several helpers
 * take their context from CommonProfile instead of a parameter, so that context must be ready
 * before they run. Most errors are swallowed and become "", null, 0 or false.
 */
package com.torvivik.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.leon.channel.helper.ChannelReaderUtil;
import com.torvivik.statistic.WlbStatisticHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

public class PackageUtils2 {

    /**
     * Package names checked by the isXxxInstalled helpers below.
     */
    public static final String TAOBAO_PACKAGE = "com.taobao.taobao";
    public static final String JD_PACKAGE = "com.jingdong.app.mall";
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String PDD_PACKAGE = "com.xunmeng.pinduoduo";

    /**
     * 版本号，可通过setVersionCode设置
     */
    private static int versionCode;
    /**
     * 版本名，可通过setVersionName设置
     */
    private static String versionName;

    /**
     * 渠道号，可通过setChannel设置
     */
    private static String channel;

    /**
     * Only static members are used, so instances are not created.
     */
    private PackageUtils2() {
    }

    /**
     * 获取配置文件对应的字符串
     *
     * @param context context
     * @param keyName keyName
     */
    public static String getMetaData(Context context, String keyName) {
        // "" is returned for a null context, an empty key, a failed lookup or an app without
        // meta-data.
        String value = "";
        if (context == null || TextUtils.isEmpty(keyName)) {
            return value;
        }

        ApplicationInfo appInfo;
        try {
            // The package name comes from getPackageName, which itself returns "" on failure.
            appInfo = context.getPackageManager().getApplicationInfo(getPackageName(context), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return value;
        }
        if (appInfo == null || appInfo.metaData == null) {
            return value;
        }

        if (appInfo.metaData.containsKey(keyName)) {
            value = appInfo.metaData.getString(keyName);
            // Integer meta-data is stored as an int, so getString gives null and the value is read
            // with getInt instead: 123 becomes "123". A key holding neither type gives getInt's
            // default, "0".
            if (TextUtils.isEmpty(value)) {
                value = "" + appInfo.metaData.getInt(keyName);
            }
        }
        return value;
    }

    /**
     * 某个intent是否能被解析
     *
     * @return true:能被解析,false:不能被解析
     */
    public static boolean isIntentResolvable(Context context, Intent intent) {
        try {
            List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentActivities(intent, 0);
            // True when at least one activity matches; any exception, such as from a null context
            // or intent, gives false.
            return resolveInfo.isEmpty() ? false : true;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * 判断是否是受信任的app打开 intent
     *
     * @param intent Intent
     * @return boolean true:是
     */
    public static boolean isTrustedAppIntent(Context context, Intent intent) {
        try {
            List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(intent, 0);
            // An intent that no activity resolves to returns false.
            if (resolveInfoList.size() > 0) {
                // Only the first resolved activity is checked, and its package name must equal
                // one of these names exactly.
                ResolveInfo resolveInfo = resolveInfoList.get(0);
                if (resolveInfo != null && resolveInfo.activityInfo != null && !TextUtils.isEmpty(resolveInfo.activityInfo.packageName)
                        && (resolveInfo.activityInfo.packageName.equals("com.taobao.taobao") || resolveInfo.activityInfo.packageName.equals("com.tmall.wireless") ||
                        resolveInfo.activityInfo.packageName.equals("com.eg.android.AlipayGphone") || resolveInfo.activityInfo.packageName.equals("com.tencent.mm") || resolveInfo.activityInfo.packageName.equals("com.alipay.security.mobile.authenticator"))) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }


    /**
     * 获取友盟统计渠道
     *
     * @return 渠道号
     */
    public static String getUmengChannel(Context context) {
        // Same empty-result rules as getMetaData.
        return getMetaData(context, "UMENG_CHANNEL");
    }

    /**
     * 获取签名的MD5串
     */
    public static String getSignatureMd5(Context context) {
        String md5 = "";
        // getPackageInfo2 returns null for a null context or a failed lookup, leaving the result
        // "".
        PackageInfo packageInfo = getPackageInfo2(context, PackageManager.GET_SIGNATURES);
        if (packageInfo != null) {
            // Only the first signature is hashed, through Md5Utils.md5(byte[]), giving 32 hex
            // characters.
            md5 = Md5Utils.md5(packageInfo.signatures[0].toByteArray());
        }
        return md5;
    }

    private static PackageInfo getPackageInfoDefault(Context context) {
        return getPackageInfo2(context, 0);
    }

    /**
     * The flag is passed straight to getPackageInfo; exceptions are swallowed, so callers only
     * ever see null.
     */
    private static PackageInfo getPackageInfo2(Context context, int flag) {
        PackageInfo packageInfo = null;
        try {
            if (context != null) {
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), flag);
            }
        } catch (Exception e) {
        }
        return packageInfo;
    }

    /**
     * 获取apk文件的图标
     *
     * @param context      context
     * @param archiveSrc apk文件的绝对路径
     */
    public static Drawable getArchiveIcon(Context context, String archiveSrc) {
        if (context == null) {
            return null;
        }

        Drawable icon = null;
        PackageManager pm = context.getPackageManager();
        // Parses the APK file at archiveSrc without installing it.
        PackageInfo pkgInfo = pm.getPackageArchiveInfo(archiveSrc, PackageManager.GET_ACTIVITIES);

        if (pkgInfo != null) {
            ApplicationInfo appInfo = pkgInfo.applicationInfo;
            if (appInfo != null) {
                // Points the parsed info at the archive file so loadIcon reads the icon from that
                // APK.
                appInfo.sourceDir = archiveSrc;
                appInfo.publicSourceDir = archiveSrc;
                icon = appInfo.loadIcon(pm);
            }
        }
        return icon;
    }

    public static boolean isTaobaoInstalled() {
        // Uses CommonProfile's context, so it returns false if that context is null.
        return isPackageInstalled(CommonProfile.Companion.getContext(), TAOBAO_PACKAGE);
    }

    public static boolean isJdInstalled() {
        return isPackageInstalled(CommonProfile.Companion.getContext(), JD_PACKAGE);
    }

    public static boolean isWechatInstalled() {
        return isPackageInstalled(CommonProfile.Companion.getContext(), WECHAT_PACKAGE);
    }


    /**
     * 判断某个包名的app是否安装
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean isExit = false;
        if (context == null || TextUtils.isEmpty(packageName))
            return false;

        try {
            // Scans the full installed-package list for an exact name match and stops at the first
            // hit; isPackageExists instead asks for the one package directly.
            List<PackageInfo> packageInfoList = context.getPackageManager().getInstalledPackages(0);
            if (packageInfoList != null) {
                for (int i = 0; i < packageInfoList.size(); i++) {
                    String pName = packageInfoList.get(i).packageName;
                    if (!TextUtils.isEmpty(pName) && pName.equals(packageName)) {
                        isExit = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isExit;
    }

    /**
     * 获取本应用程序的包名
     */
    public static String getPackageName(Context context) {

        try {
            // A null context or a failed lookup gives "".
            return context == null ? "" : context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取apk文件的包名
     *
     * @param context  context
     * @param archive apk文件的绝对路径
     */
    public static String getArchivePackageName(Context context, String archive) {
        if (context == null) {
            return "";
        }

        String pkgName = "";
        try {
            // Only packageName is used from the parsed archive; an unparsable file leaves "".
            PackageInfo pkgInfo = context.getPackageManager().getPackageArchiveInfo(archive, PackageManager.GET_ACTIVITIES);
            if (pkgInfo != null) {
                pkgName = pkgInfo.packageName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pkgName;
    }

    /**
     * 获取本应用程序的名字
     */
    public static String getAppName(Context context) {
        if (context == null) {
            return "";
        }
        PackageManager packageManager = context.getPackageManager();

        // loadLabel returns a CharSequence, hence toString.
        return context.getApplicationInfo().loadLabel(packageManager).toString();
    }

    /**
     * 获取当前版本号，优先使用设置的版本号
     */
    public static int getVersionCode() {
        // A set code wins only when positive; 0, the default before setVersionCode is called,
        // falls back to the installed versionCode.
        int versionCode = getVersionCodeField();
        if (versionCode <= 0) {
            versionCode = getCurrentVersionCode();
        }
        return versionCode;
    }

    /**
     * 获取当前版本名，优先使用设置的版本名
     */
    public static String getVersionName() {
        String versionName = getVersionNameField();
        // A null or empty set name falls back to the installed versionName.
        if (TextUtils.isEmpty(versionName)) {
            versionName = getCurrentVersionName();
        }
        return versionName;
    }


    /**
     * 获取安装包的版本号
     */
    public static int getCurrentVersionCode() {
        PackageInfo pi = getPackageInfoDefault(CommonProfile.Companion.getContext());
        // 0 when the package info cannot be read.
        return pi != null ? pi.versionCode : 0;
    }

    /**
     * 获取安装包的版本名
     */
    public static String getCurrentVersionName() {
        PackageInfo pi = getPackageInfoDefault(CommonProfile.Companion.getContext());
        // "" when the package info cannot be read.
        return pi != null ? pi.versionName : "";
    }

    /**
     * 获取应用包versionCode字段
     */
    public static int getVersionCodeField() {
        // Returns the set value as is, 0 until setVersionCode is called.
        return versionCode;
    }

    /**
     * 获取应用包versionName字段的信息
     */
    public static String getVersionNameField() {
        return versionName;
    }

    /**
     * 读取渠道号
     */
    public static String getChannel() {
        // Reads the channel embedded in the APK, with "" as the default. If that is empty, the
        // "channel_catch_failure" event is sent through WlbStatisticHelper and the set channel is
        // returned, which is null if setChannel was never called.
        String pkgChannel = ChannelReaderUtil.getChannel(CommonProfile.Companion.getContext(), "");
        if (TextUtils.isEmpty(pkgChannel)) {
            WlbStatisticHelper.onEvent("channel_catch_failure");

            //无法读取到包中的渠道号时，使用设置的渠道号
            pkgChannel = channel;
        }
        return pkgChannel;
    }

    /**
     * 获取MetaData中的 "UMENG_CHANNEL"
     */
    public static String getMetaDataChannel(Context context) {
        // Null for a null context, a null manager, missing meta-data or a failed lookup.
        // Concatenating with "" turns any value type into text, so an absent key gives the text
        // "null", not null.
        String data = null;
        if (context != null) {
            try {
                PackageManager manager = context.getPackageManager();
                if (manager != null) {
                    ApplicationInfo info = manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    if (info != null && info.metaData != null) {
                        data = info.metaData.get("UMENG_CHANNEL") + "";
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * 从Apk的路径中安装应用
     */
    public static void installApkFromPath(Context context, String apkPath) {
        // A null context or an empty path does nothing.
        if (context == null || TextUtils.isEmpty(apkPath)) return;

        File apk = new File(apkPath);
        installApk(context, apk);
    }

    /**
     * 安装应用
     */
    public static void installApk(Context context, File file) {
        // A null or missing file returns silently without starting anything.
        if (context == null || file == null || !file.exists()) return;
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // Needed because context may not be an Activity, and starting an activity from a
            // non-Activity context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri contentUri = FileProvider.getUriForFile(context, getProviderAuthority(), file);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 根据包名判断該应用是否存在
     */
    public static boolean isPackageExists(String packageName, Context context) {
        if (TextUtils.isEmpty(packageName) || context == null) {
            return false;
        }

        PackageManager manager = context.getPackageManager();
        try {
            // getPackageInfo throws when the package is not installed, which gives false.
            manager.getPackageInfo(packageName, 1);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 判断应用是否安装在外部存储
     */
    public static boolean isSystemApp(Context context, String pkgName) {
        boolean ret = false;
        if (context != null) {
            try {
                ApplicationInfo pkgInfo = context.getPackageManager()
                        .getApplicationInfo(pkgName, 0);
                int storageFlags = ApplicationInfo.FLAG_EXTERNAL_STORAGE;
                // True only when the package is flagged as installed on external storage; a null
                // context or a failed lookup leaves false.
                ret = (pkgInfo.flags & storageFlags) != 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * 获取签名算法名的MD5
     */
    public static String getSignatureHash(Context context) {
        String certificateMd5 = "";
        try {

            // The result is the MD5 of the certificate's signature algorithm name, not of the
            // certificate bytes. A null context gives "", and any exception gives null.
            if (context == null) {
                return "";
            }
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context
                    .getPackageName(), PackageManager.GET_SIGNATURES);
            byte[] cert = info.signatures[0].toByteArray();

            certificateMd5 = getCertificateAlgorithm(cert);
            certificateMd5 = Md5Utils.md5(certificateMd5);
        } catch (Exception e) {
            e.printStackTrace();
            certificateMd5 = null;
        }
        return certificateMd5;

    }

    /**
     * Parses the bytes as an X.509 certificate and returns its signature algorithm name, printing
     * several certificate fields to standard output. A parse failure returns "".
     */
    private static String getCertificateAlgorithm(byte[] bt) {
        String signName = "";
        try {
            ByteArrayInputStream certStream = new ByteArrayInputStream(bt);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) cf
                    .generateCertificate(certStream);

            String publicKey = cert.getPublicKey().toString();
            String signNumber = cert.getSerialNumber().toString();
            signName = cert.getSigAlgName();
            System.out.println("signName:" + signName);
            System.out.println("pubKey:" + publicKey);
            System.out.println("signNumber:" + signNumber);
            System.out.println("subjectDN:" + cert.getSubjectDN().toString());
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        return signName;
    }

    /**
     * 获取当前的签名
     */
    public static String getSignatureChars(Context context) {
        if (context == null) {
            return "";
        }

        String pkgName = context.getPackageName();
        String sig = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    pkgName,
                    PackageManager.GET_SIGNATURES);
            StringBuffer buf = new StringBuffer();
            Signature[] signs = info.signatures;
            // Joins the toCharsString hex text of every signature in array order; any failure
            // leaves "".
            for (Signature sign : signs) {
                buf.append(sign.toCharsString());
            }
            sig = buf.toString();
        } catch (Exception e) {
        }

        return sig;
    }

    /**
     * 启动app[调用系统的包管理器用于启动第三方应用]
     *
     * @param context   context
     * @param packageName 需要启动的app的包名
     */
    public static void launchApp(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return;
        }

        try {
            // getLaunchIntentForPackage returns null when the package is missing or has no
            // launcher activity; in that case nothing is started.
            Intent intent = context.getPackageManager()
                    .getLaunchIntentForPackage(packageName);

            if (intent != null) {
                // A new task is needed because context may not be an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*****
     * 获取FileProvider的authority
     */
    public static String getProviderAuthority() {
        // installApk passes this authority to FileProvider, so it must match the authority
        // declared for the provider.
        String packageName = CommonProfile.Companion.getPACKAGE_NAME();
        return packageName + ".provider";
    }


    /**
     * 直接设置versionCode
     *
     * @param versionCode 版本号
     */
    public static void setVersionCode(int versionCode) {
        // Only a positive value overrides the installed code in getVersionCode.
        PackageUtils2.versionCode = versionCode;
    }


    /**
     * 直接设置versionName
     *
     * @param versionName 版本名
     */
    public static void setVersionName(String versionName) {
        PackageUtils2.versionName = versionName;
    }


    /**
     * 直接设置channel
     *
     * @param channel 渠道号
     */
    public static void setChannel(String channel) {
        // Used only when no channel can be read from the package.
        PackageUtils2.channel = channel;
    }

    /**
     * 是否安装了拼多多
     */
    public static boolean isPinduoduoInstalled() {
        return isPackageInstalled(CommonProfile.Companion.getContext(), PDD_PACKAGE);
    }
}
