/*
 * Wraps PackageManager queries about this app and other installed packages: manifest meta-data,
 * install and version checks, signing certificates, installed package lists, APK archive info and
 * app launching. Methods without a Context argument get one from AppContextHolder.getContext().
 * Version lookups go through getVersionInfo, and signature digests go through computeMd5 and
 * toHexString. listPackageNames falls back to listPackagesViaShell when the system returns a short
 * list. Failures are generally caught and reported as null, "", 0 or false.
 */
package com.zensanor.commonlib.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;

import com.zensanor.commonlib.AppContextHolder;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * APP交互控制工具
 */

public class PackageUtils2 {

    /**
     * 从manifest中获取meta-data配置值
     *
     * @param context 上下文
     * @param key     配置在manifest中的key
     */
    public static String getMetaData(Context context, String key) {
        // "" is returned for a null context, an empty key, a failed lookup or a key that is
        // absent.
        String result = "";
        if (context == null || TextUtils.isEmpty(key)) {
            return result;
        }

        ApplicationInfo applicationInfo;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (Exception e) {
            return result;
        }
        if (applicationInfo != null && applicationInfo.metaData != null
                && applicationInfo.metaData.containsKey(key)) {
            // getString yields null for a non-string value, so the value is read again as an int
            // and written in decimal: an integer 5 gives "5". Bundle.getInt returns 0 for a value
            // of another type, so an empty string also ends up as "0".
            result = applicationInfo.metaData.getString(key);
            if (TextUtils.isEmpty(result)) {
                result = "" + applicationInfo.metaData.getInt(key);
            }
        }

        return result;
    }

    public static boolean isPackageInstalled(String packageName) {
        // minVersion -1 lets any installed package with a non-negative versionCode pass, so
        // install state alone decides.
        return isInstalledWithMinVersion(AppContextHolder.getContext(), packageName, -1);
    }

    /**
     * 是否安装了相应的版本或更高版本
     *
     * @param pkgName    包名
     * @param minVersion 最小版本
     */
    public static boolean isInstalledWithMinVersion(Context ct, String pkgName, int minVersion) {
        if (ct == null || TextUtils.isEmpty(pkgName)) {
            return false;
        }
        PackageInfo info = null;
        try {
            PackageManager pm = ct.getPackageManager();
            if (pm != null) {
                // An unknown package throws NameNotFoundException, which is caught and leaves info
                // null, so the result is false.
                info = pm.getPackageInfo(pkgName, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info != null && info.versionCode >= minVersion;
    }

    /**
     * @return current version code
     */
    public static int getVersionCode() {
        Context context = AppContextHolder.getContext();
        // Looks up this app's own package; a failed lookup gives 0.
        Pair<Integer, String> versionInfo = getVersionInfo(context, context.getPackageName());
        return versionInfo == null ? 0 :  versionInfo.first;
    }

    /**
     * @return current version name
     */
    public static String getVersionName() {
        Context context = AppContextHolder.getContext();
        Pair<Integer, String> versionInfo = getVersionInfo(context, context.getPackageName());
        // versionName may itself be null; only a failed lookup maps to "".
        return versionInfo == null ? "" : versionInfo.second;
    }

    /**
     * @param package_name 包名
     * @return 获取指定包名的应用程序版本号，失败返回0
     */
    public static int getVersionCodeOf(String package_name) {
        int ret = 0;
        if (!TextUtils.isEmpty(package_name)) {
            Context context = AppContextHolder.getContext();
            // An empty name or an unknown package yields 0.
            Pair<Integer, String> versionInfo = getVersionInfo(context, package_name);
            if (versionInfo != null) {
                ret = versionInfo.first;
            }
        }
        return ret;
    }

    public static Pair<Integer, String> getVersionInfo(@NonNull Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                packageInfo = packageManager.getPackageInfo(packageName, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Pairs versionCode with versionName; null when the package is not found or no
        // PackageManager is available.
        return packageInfo != null ? android.util.Pair.create(packageInfo.versionCode, packageInfo.versionName) : null;
    }

    /**
     * 指定包名的应用程序是否安装在外部存储
     */
    public static boolean isSystemApp(Context context, String packageName) {
        // Returns true only when the package's flags contain FLAG_EXTERNAL_STORAGE; a null
        // context, an unknown package or any other failure gives false.
        boolean result = false;
        if (context != null) {
            try {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName,
                        0);
                int flag = applicationInfo.flags;
                if ((flag & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    /**
     * 获取当前应用签名证书的签名算法名，经 TextEncoder 编码后返回
     */
    public static String getSignatureInfo(Context ctx) {
        try {
            String sgInfo = "";
            if (ctx != null) {
                PackageManager pm = ctx.getPackageManager();
                // 当前应用的包名
                String packageName = ctx.getPackageName();
                // 返回包括在包中的签名信息
                int flags = PackageManager.GET_SIGNATURES;
                PackageInfo packageInfo = null;
                // 获得包的所有内容信息类
                packageInfo = pm.getPackageInfo(packageName, flags);
                // 签名信息
                Signature[] signatures = packageInfo.signatures;
                // Only the first signature is read. A null ctx returns "", but any exception, for
                // example from a package with no signatures, returns null.
                byte[] cert = signatures[0].toByteArray();
                // 解析证书，获取签名算法名
                String certString = parseCertificate(cert);
                sgInfo = TextEncoder.encode(certString);
            }
            return sgInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String parseCertificate(byte[] certBytes) {
        String sign = "";
        InputStream stream = null;
        try {
            stream = new ByteArrayInputStream(certBytes);
            // The encoded bytes are parsed as an X.509 certificate. The public key, serial number
            // and subject are printed to standard output, but only the signature algorithm name is
            // returned; a CertificateException leaves "".
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) certFactory.generateCertificate(stream);

            String pubKey = cert.getPublicKey().toString();
            String signNumber = cert.getSerialNumber().toString();
            System.out.println("signName:" + cert.getSigAlgName());
            System.out.println("pubKey:" + pubKey);
            System.out.println("signNumber:" + signNumber);
            System.out.println("subjectDN:" + cert.getSubjectDN().toString());
            sign = cert.getSigAlgName();
        } catch (CertificateException e) {
            e.printStackTrace();

        }
        return sign;
    }

    /**
     * 获取指定包名应用的签名字符串
     */
    public static String getSignatureChars(Context ctx, String packageName) throws PackageManager.NameNotFoundException {
        PackageManager pm = ctx.getPackageManager();
        int flags = PackageManager.GET_SIGNATURES;
        PackageInfo packageInfo = null;
        // NameNotFoundException for an unknown package goes up to the caller rather than being
        // caught here.
        packageInfo = pm.getPackageInfo(packageName, flags);
        if (packageInfo == null) {
            return "";
        }

        if (0 < packageInfo.signatures.length) {
            // toCharsString renders the first signature's bytes as hex characters; with no
            // signatures the result is "".
            return packageInfo.signatures[0].toCharsString();
        } else {
            return "";
        }
    }

    /**
     * 启动指定包名的应用
     *
     * @param ctx         上下文context
     * @param packagename 包名
     */
    public static void launchApp(Context ctx, String packagename) {
        if (ctx != null && !TextUtils.isEmpty(packagename)) {
            try {
                PackageManager packageManager = ctx.getPackageManager();
                Intent intent = packageManager.getLaunchIntentForPackage(packagename);
                if (intent != null) {
                    // FLAG_ACTIVITY_NEW_TASK is required when ctx is not an Activity, such as an
                    // application context. A package with no launcher entry yields a null intent,
                    // and nothing starts.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ctx.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取非系统应用列表
     */
    public static List<String> getNonSystemPackageNames() {
        return listPackageNames(2);
    }

    /**
     * 获取手机已安装应用列表
     *
     * @param flag 1：所有已安装应用 2：非系统应用
     */
    public static List<String> listPackageNames(int flag) {
        List<String> packageNameList = null;
        try {
            PackageManager pm = AppContextHolder.getContext().getPackageManager();
            List<PackageInfo> packageInfoList = pm.getInstalledPackages(PackageManager.GET_SIGNATURES);
            if (packageInfoList == null)
                return null;
            // when 10 or fewer packages are returned, list them via the shell instead
            if (packageInfoList.size() <= 10)
                packageInfoList = listPackagesViaShell(pm);
            // The shell fallback returns whatever it collected, possibly an empty list, which
            // gives an empty result; any exception in this block returns null instead.
            packageNameList = new ArrayList<String>();
            for (int i = 0; i < packageInfoList.size(); i++) {
                PackageInfo packageInfo = packageInfoList.get(i);
                // flag 1 keeps every entry; any other value, not only 2, keeps just the packages
                // without FLAG_SYSTEM.
                if (flag == 1) {
                    packageNameList.add(packageInfo.packageName);
                } else if (packageInfo != null && (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {// 过滤掉系统App
                    packageNameList.add(packageInfo.packageName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            packageNameList = null;
        }
        return packageNameList;
    }

    private static List<PackageInfo> listPackagesViaShell(@NonNull PackageManager pm) {
        List<PackageInfo> packageInfoList = new ArrayList<>();
        Process process = null;
        BufferedReader reader = null;
        try {
            // Each output line has the form package:name. The text after the first colon is taken
            // as the name, and a line without a colon is used whole.
            process = Runtime.getRuntime().exec("pm list packages");
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String result;
            while ((result = reader.readLine()) != null) {
                int index = result.indexOf(':');
                if (-1 != index) {
                    result = result.substring(index + 1);
                }
                // A name that getPackageInfo rejects throws and ends the loop in the catch, so the
                // list keeps only the entries read before it.
                PackageInfo packageInfo = pm.getPackageInfo(result, PackageManager.GET_SIGNATURES);
                packageInfoList.add(packageInfo);
            }
            process.waitFor();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // The reader is closed and the process destroyed whether the loop finished or failed.
            if (null != reader) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != process) {
                process.destroy();
            }
        }
        return packageInfoList;
    }

    public static PackageInfo getApkPackageInfo(Context context, String apkFilePath) {
        // Only paths ending in ".apk" are parsed; getPackageArchiveInfo returns null for a file it
        // cannot read as a package.
        if (context == null || TextUtils.isEmpty(apkFilePath) || !apkFilePath.endsWith(".apk")) {
            return null;
        }

        try {
            PackageManager pm = context.getPackageManager();
            return pm.getPackageArchiveInfo(apkFilePath, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getApkPackageName(Context context, String apkFilePath) {
        PackageInfo info = getApkPackageInfo(context, apkFilePath);
        return info != null ? info.packageName : null;
    }

    public static Drawable getApkIcon(Context context, String apkFilePath) {
        PackageInfo info = getApkPackageInfo(context, apkFilePath);
        Drawable drawable = null;

        PackageManager pm = context.getPackageManager();
        if (info != null && pm != null) {
            final ApplicationInfo appInfo = info.applicationInfo;
            if (appInfo != null) {
                // Pointing both source paths at the APK lets loadIcon read the icon from the
                // archive's own resources.
                appInfo.sourceDir = apkFilePath;
                appInfo.publicSourceDir = apkFilePath;
                drawable = appInfo.loadIcon(pm);
            }
        }
        return drawable;
    }

    /**
     * 获取应用程序名称
     */
    public static String getAppLabel(Context context, String packName) {
        if (context == null || TextUtils.isEmpty(packName)) {
            return null;
        }
        String appLable = null;
        try {
            PackageManager pm = context.getPackageManager();
            // An unknown package throws here and leaves null; otherwise the CharSequence label is
            // converted with String.valueOf.
            ApplicationInfo appInfo = pm.getApplicationInfo(packName, 0);
            // 通过Info拿到Label,CharSequence类型
            appLable = String.valueOf(pm.getApplicationLabel(appInfo));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return appLable;
    }

    /**
     * 获取指定包应用签名字符串的MD5值
     *
     * @param pkgName 包名
     * @return 签名的MD5字符串
     */
    public static String getPackageMd5(Context ctx, String pkgName) {
        try {
            if (ctx != null && !TextUtils.isEmpty(pkgName)) {
                PackageManager pm = ctx.getPackageManager();
                // Produces the MD5 of the first signature's encoded bytes as 32 lowercase hex
                // digits. A null context, an empty name, an unknown package or missing signatures
                // give "".
                PackageInfo pi = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
                Signature signatures[] = pi.signatures;
                byte[] sigBytes = signatures[0].toByteArray();
                return computeMd5(sigBytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    private static String computeMd5(byte[] data) throws NoSuchAlgorithmException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(data);
        byte[] digest = md5.digest();

        return toHexString(digest);
    }

    private static String toHexString(byte[] block) {
        if (block != null) {
            StringBuilder buf = new StringBuilder(block.length * 2);
            for (int b = 0; b < block.length; b++) {
                // Masking with 0xFF turns the signed byte into 0..255 before hex conversion, so -1
                // becomes 255 and "ff". The zero pad turns 10 into "0a", so each byte gives two
                // digits.
                String s = Integer.toString(block[b] & 0x00FF, 16);
                if (s.length() == 1) {
                    s = "0" + s;
                }
                buf.append(s);
            }
            return buf.toString();
        }
        // A null block gives null.
        return null;
    }

}
