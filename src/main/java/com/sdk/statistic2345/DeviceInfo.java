/*
 * Collects device and app identifiers for statistics reporting, caching several of them in a
 * private SharedPreferences store so that later calls return the stored value instead of querying
 * the system again. getUuid combines the IMEI, IMSI, Android ID and MAC results, encrypts them and
 * saves the token to a file on external storage, so later calls read it back from there. getUid
 * takes the first usable value among the IMEI, the MAC or a RandomSuffixUtil value and stores it.
 * The identifier getters return an empty string instead of null, and most of them return it right
 * away when no Context was given.
 */
package com.sdk.statistic2345;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.sdk.statistic2345.util.AesEncryptor;
import com.sdk.statistic2345.util.ChannelUtil;
import com.sdk.statistic2345.util.RandomSuffixUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * device info
 */

public final class DeviceInfo {
    /**
     * Stays null when the constructor got a null Context; the getters that read it check context
     * first, which is set in the same branch.
     */
    private SharedPreferences prefs;
    private Context context;

    public DeviceInfo(Context context) {
        if (null != context) {
            this.context = context;
            prefs = this.context.getSharedPreferences(SdkConstants.StoreNames.deviceDataStore, Context.MODE_PRIVATE);
        }
    }

    /**
     * 编译时间戳
     */
    public long getBuildTime() {
        // Build.TIME is in milliseconds, so dividing by 1000 gives whole seconds, e.g.
        // 1500000000123 becomes 1500000000.
        return Build.TIME / 1000;
    }

    /**
     * uuid
     */
    public String getUuid() {
        if (null == context) {
            return "";
        }
        String uuid = null;

        // Holds the whole matching line, e.g. "uuid:ab12", or an empty string when the file is
        // absent, unreadable or has no such line.
        String value = readUuidFile();

        // 文件中的内容形如 "uuid:xxx"，去掉前缀
        if (!TextUtils.isEmpty(value)) {
            int len = value.length();
            // Only a value longer than six characters counts; substring(5) drops the
            // five-character "uuid:" prefix, so "uuid:ab12" gives "ab12".
            if (len > 6) {
                value = value.substring(5, len);
                return value;
            }
        }

        // Empty identifiers add nothing to the concatenation; the MAC is stripped of ':' and '.'
        // and lowercased again, which leaves an already normalized value unchanged.
        String planText = getImei() + getImsi() + getAndroidId() + getMacAddress().replaceAll(":", "").replaceAll("\\.", "").toLowerCase(Locale.US);
        // A null result skips the file write below, and the method then returns an empty string.
        String encryptString = AesEncryptor.encrypt("PLACEHOLDERKEY16", planText);
        uuid = encryptString;

        if (null != uuid) {
            try {
                writeUuidFile(uuid.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (uuid == null) {
            uuid = "";
        }
        return uuid;
    }

    /**
     * Replaces the file's contents with a single line, "uuid:" followed by the token. Any
     * exception is printed and swallowed, so getUuid cannot tell that the write failed.
     */
    private void writeUuidFile(String uuid) {
        try {
            String path = Environment.getExternalStorageDirectory() + "/.system_uuid";
            File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }

            FileOutputStream fos = new FileOutputStream(file);
            OutputStreamWriter osw = new OutputStreamWriter(fos);
            BufferedWriter bufferedWriter = new BufferedWriter(osw);

            String content = "uuid:" + uuid;
            bufferedWriter.write(content);
            bufferedWriter.flush();
            bufferedWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String readUuidFile() {
        String uuid = null;
        try {
            // Must match the path in writeUuidFile, or getUuid will never find the saved token and
            // will rebuild it on every call.
            String path = Environment.getExternalStorageDirectory() + "/.system_uuid";
            File file = new File(path);
            if (file.exists()) {
                FileInputStream fis = new FileInputStream(file);
                InputStreamReader isr = new InputStreamReader(fis);
                BufferedReader bufferedReader = new BufferedReader(isr);

                String line = "";
                // Stops at the first line that contains "uuid:" and is longer than six characters,
                // or at end of file, where readLine gives null.
                while (null != line) {
                    line = bufferedReader.readLine();
                    if (null != line && line.contains("uuid:")) {
                        int len = line.length();
                        if (len > 6) {
                            uuid = line;
                            break;
                        }
                    }
                }

                fis.close();
            } else {
                // A missing file is created empty here, so it has no uuid line until writeUuidFile
                // fills it.
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null == uuid) {
            uuid = "";
        }
        return uuid;
    }

    /**
     * 设备独立标示
     */
    public String getImei() {
        if (null == context) {
            return "";
        }
        String imei = "";
        // A stored non-empty IMEI is returned without touching TelephonyManager; an empty result
        // is never stored, so it is looked up again on the next call.
        imei = prefs.getString(SdkConstants.PrefKeys.imeiKey, "");
        if (TextUtils.isEmpty(imei)) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Any exception, such as a denied permission or a null TelephonyManager, is caught
                // below and yields an empty string.
                imei = tm.getDeviceId();
                if (!TextUtils.isEmpty(imei)) {
                    imei = imei.trim();
                    prefs.edit().putString(SdkConstants.PrefKeys.imeiKey, imei).apply();
                } else {
                    imei = "";
                }
            } catch (Exception ex) {
                imei = "";
            }
        }
        return imei;
    }

    /**
     * 用户标示
     */
    public String getImsi() {
        String imsi = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "";
            }

            // Prefers the subscriber ID; without it, falls back to the SIM operator code joined to
            // the Android ID, e.g. "46000" and "a1b2" give "46000@a1b2". Nothing here is stored in
            // prefs.
            imsi = tm.getSubscriberId();
            if (TextUtils.isEmpty(imsi)) {
                imsi = tm.getSimOperator();
                if (!TextUtils.isEmpty(imsi)) {
                    imsi += "@" + getAndroidId();
                } else {
                    imsi = "";
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            imsi = "";
        }

        return imsi;
    }

    public String getAndroidId() {
        if (null == context) {
            return "";
        }

        String androidId = "";
        androidId = prefs.getString(SdkConstants.PrefKeys.androidIdKey, "");
        if (TextUtils.isEmpty(androidId)) {
            try {
                // The value is stored before it is trimmed. A stored non-empty value skips this
                // branch on later calls, and is then returned without being trimmed.
                androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                prefs.edit().putString(SdkConstants.PrefKeys.androidIdKey, androidId).apply();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (null == androidId) {
                androidId = "";
            } else {
                androidId = androidId.trim();
            }
        }
        return androidId;
    }

    public String getMacAddress() {
        if (null == context) {
            return "";
        }
        String mac = "";
        // Stored values are already normalized as lowercase text without ':' or '.', e.g.
        // "AA:BB:CC:DD:EE:FF" is kept as "aabbccddeeff".
        mac = prefs.getString(SdkConstants.PrefKeys.macKey, "");
        try {
            if (TextUtils.isEmpty(mac)) {
                // A null WifiManager throws here, and the catch below turns that into an empty
                // MAC.
                WifiInfo info = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
                if (null != info) {
                    mac = info.getMacAddress();
                }
                if (null != mac) {
                    mac = mac.replaceAll(":", "").replaceAll("\\.", "").toLowerCase(Locale.US).trim();
                    prefs.edit().putString(SdkConstants.PrefKeys.macKey, mac).apply();
                } else {
                    mac = "";
                }
            }
        } catch (Exception e) {
            mac = "";
        }
        // 固定的无效地址，改为读取 wlan0 网卡地址
        if ("020000000000".equals(mac)) {
            mac = getWlanMacAddress();
        }
        if (null == mac) {
            mac = "";
        } else {
            mac = mac.trim();
        }
        return mac;
    }

    /**
     * Looks for the interface named wlan0, formats its hardware bytes and stores the result as the
     * MAC. Returns null before Lollipop, when no wlan0 interface has an address, or on any
     * exception.
     */
    private String getWlanMacAddress() {
        String wlanMac = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            if (interfaces != null && !interfaces.isEmpty()) {
                for (NetworkInterface networkInterface : interfaces) {
                    if ("wlan0".equals(networkInterface.getName())) {
                        byte[] macBytes = networkInterface.getHardwareAddress();
                        if (macBytes == null || macBytes.length == 0) {
                            continue;
                        }

                        StringBuilder builder = new StringBuilder();
                        for (byte b : macBytes) {
                            // %02X prints a signed byte as two unsigned hex digits, e.g. (byte)
                            // -86 becomes "AA". No separators are added, so the ':' removal below
                            // changes nothing.
                            builder.append(String.format("%02X", b));
                        }

                        wlanMac = builder.toString().replaceAll(":", "").toLowerCase(Locale.US).trim();
                        if (!TextUtils.isEmpty(wlanMac)) {
                            prefs.edit().putString(SdkConstants.PrefKeys.macKey, wlanMac).apply();
                        }
                        return wlanMac;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 设备唯一标识
     */
    public String getUid() {
        if (null == context) {
            return "";
        }

        String uid = "";
        // Once a uid is stored it is returned on every later call, even if the IMEI or MAC changes
        // or becomes available.
        uid = prefs.getString(SdkConstants.PrefKeys.uidKey, "");
        if (TextUtils.isEmpty(uid)) {
            uid = getImei();
            // "0" counts as missing, so the order is IMEI, then MAC, then the RandomSuffixUtil
            // value built from "#" and 14.
            if (TextUtils.isEmpty(uid) || "0".equals(uid)) {
                uid = getMacAddress();
                if (TextUtils.isEmpty(uid) || "0".equals(uid)) {
                    uid = RandomSuffixUtil.appendRandomSuffix("#", 14);
                }
            }
            if (!TextUtils.isEmpty(uid)) {
                prefs.edit().putString(SdkConstants.PrefKeys.uidKey, uid).apply();
            }
        }
        if (null == uid) {
            uid = "";
        } else {
            uid = uid.trim();
        }
        return uid;
    }

    /**
     * 设备品牌
     */
    public String getBrand() {
        return Build.BRAND;
    }

    /**
     * 设备型号
     */
    public String getModel() {
        return Build.MODEL;
    }

    /**
     * 客户端类型。android
     */
    public String getOsName() {
        return "Android";
    }

    /**
     * 客户端版本Android OS release版本
     */
    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Uses the Context passed in, not the one held by this instance.
     */
    public String getChannel(Context context) {
        return ChannelUtil.getChannel(context);
    }

    /**
     * 开机后经过的时间（秒）
     */
    public long getElapsedSeconds() {
        // elapsedRealtime counts milliseconds since boot, including deep sleep, and is truncated
        // here to whole seconds.
        return SystemClock.elapsedRealtime() / 1000;
    }

    /**
     * sim serials
     */
    public String getSimSerial() {
        if (null == context) {
            return "";
        }

        String serials = "";
        // Only a non-empty serial is stored, so a missing SIM is looked up again on each call.
        serials = prefs.getString(SdkConstants.PrefKeys.iccidKey, "");
        if (TextUtils.isEmpty(serials)) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                serials = tm.getSimSerialNumber();
                if (!TextUtils.isEmpty(serials)) {
                    prefs.edit().putString(SdkConstants.PrefKeys.iccidKey, serials).apply();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (null == serials) {
                serials = "";
            }
        }
        return serials;
    }

    /**
     * 设备序列号
     */
    public String getSerial() {
        return Build.SERIAL;
    }

    /**
     * 硬件制造商
     */
    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * 系统递增版本
     */
    public String getBuildIncremental() {
        return Build.VERSION.INCREMENTAL;
    }

    /**
     * Classifies the host app's own package and gives 3 when no Context was supplied.
     */
    public int getSelfAppType() {
        if (context != null) {
            return getPackageType(context.getPackageName());
        } else {
            return 3;
        }
    }

    /**
     * 1：系统应用，2：非系统应用，3：无法判断
     */
    public int getPackageType(String packageName) {
        // 1 only when the package is found and has FLAG_SYSTEM. A found package without the flag,
        // or without applicationInfo, gives 2. An empty name, no Context, no PackageManager, or
        // any throwable (including an unknown package) leaves 3.
        int type = 3;
        if (!TextUtils.isEmpty(packageName) && context != null) {
            try {
                PackageManager pm = context.getPackageManager();
                if (pm != null) {
                    PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
                    if (packageInfo != null && packageInfo.applicationInfo != null
                            && (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        type = 1;
                    } else {
                        type = 2;
                    }
                }
            } catch (Throwable ignore) {
            }
        }
        return type;
    }

}
