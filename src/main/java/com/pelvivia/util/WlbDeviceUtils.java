/*
 * Collects device facts for the SDK (memory and storage sizes, screen, proxy, brightness, volume,
 * battery, font scale, SIM state, WebView version) and device identifiers (IMEI, IMEI2, MEID,
 * serial, Android ID, IMSI, ICCID, Wi-Fi MAC, Bluetooth address) from system services, settings,
 * files and reflection. Lookups catch their own failures and return a caller default, "", 0 or
 * null instead. IMEI and MAC each have a direct getter plus a UseCache getter that reads the
 * SdkUsages global preferences, then a WlbSystemProp entry, and only then does a live lookup,
 * writing a non-empty result back to both stores. The Bluetooth address and Android ID use the
 * same pattern with the preferences alone. The migrate methods seed those stores from an outside
 * value, while IMSI and ICCID are kept in static fields for the life of the process.
 */
package com.pelvivia.util;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.pelvivia.internal.model.SdkUsages;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Locale;

/**
 * 提供设备相关信息的接口，如内存信息。
 */
public class WlbDeviceUtils {

    /**
     * Log tag used by every WlbLogger call in this class.
     */
    private static final String TAG = WlbDeviceUtils.class.getSimpleName();

    /**
     * Keys in the SdkUsages global preferences; once a non-empty value is stored under one, the
     * matching UseCache or getResolution call returns it without a new lookup.
     */
    private static final String KEY_SYSTEM_IMEI = "system_imei";
    private static final String KEY_SYSTEM_MAC = "system_mac";
    private static final String KEY_SYSTEM_BLUETOOTH = "system_bluetooth";
    private static final String KEY_SYSTEM_ANDROID_ID = "system_android_id";
    private static final String KEY_SYSTEM_RESOLUTION = "system_resolution";
    /**
     * Static caches, set only when a non-empty value is read, so a failed read is retried on the
     * next call.
     */
    private static String sIMSI;//缓存的 IMSI
    private static String sICCID;//缓存的 ICCID

    /**
     * 获取总内存大小，单位为 Byte。
     */
    public static long getTotalRamBytes(Context ctx) {
        if (ctx == null) {
            return 0;
        }
        // On API 16+ reads totalMem from ActivityManager; below that it parses /proc/meminfo. If
        // the service is missing on 16+, control falls through to return 0.
        if (WlbUtilities.ATLEAST_API_16) {
            ActivityManager.MemoryInfo info = getMemoryInfo(ctx);
            if (info != null) {
                return info.totalMem;
            }
        } else {
            return getTotalRamBytesApi14();
        }

        return 0;
    }

    /**
     * 获取空闲内存大小，单位为 Byte。
     */
    public static long getAvailRamBytes(Context ctx) {
        ActivityManager.MemoryInfo info = getMemoryInfo(ctx);
        if (info == null) {
            return 0;
        }
        return info.availMem;
    }

    /**
     * 获取总 ROM 大小，单位为 Byte。
     */
    public static long getTotalRomMemoryBytes() {
        // Size of the partition holding the data directory, as block count times block size.
        StatFs stats = new StatFs(Environment.getDataDirectory().getPath());
        long total;
        long blockSize;
        // Below API 18 only the int getters exist; they are widened to long before the multiply,
        // so 4096-byte blocks times 1,000,000 blocks gives 4,096,000,000, which would overflow an
        // int.
        if (WlbUtilities.ATLEAST_API_18) {
            total = stats.getBlockCountLong();
            blockSize = stats.getBlockSizeLong();
        } else {
            total = stats.getBlockSize();
            blockSize = stats.getBlockCount();
        }
        return total * blockSize;
    }

    /**
     * 获取空闲 ROM 大小，单位为 Byte。
     */
    public static long getAvailRomMemoryBytes() {
        StatFs stats = new StatFs(Environment.getDataDirectory().getPath());
        // Counts only blocks available to ordinary apps and uses the int getters at every API
        // level, widened to long before multiplying.
        long blockSize = stats.getBlockSize();
        long availBlocks = stats.getAvailableBlocks();
        return blockSize * availBlocks;
    }

    // 从 API 16 开始，SDK 开始提供 ActivityManager.MemoryInfo.totalMem
    private static long getTotalRamBytesApi14() {
        // Only the first line of /proc/meminfo is read, and it must hold "MemTotal:"; if it does
        // not, indexOf gives -1 and substring throws, which the catch turns into 0.
        BufferedReader reader = null;
        try {
            final String FILE = "/proc/meminfo";
            FileReader fstream = new FileReader(FILE);
            reader = new BufferedReader(fstream, 2048);
            String load = reader.readLine();
            // 取 "MemTotal:" 之后的数字，单位为 kB
            int memTotal = Integer.parseInt(load.substring(load.indexOf("MemTotal:")).replaceAll("\\D+", ""));
            // The value is in kB, so a count of 2,000,000 gives 2,048,000,000 bytes; the cast to
            // long comes before the multiply so that a count over about 2 million kB doesn't
            // overflow int.
            return (long) memTotal * 1024;
        } catch (Throwable e) {
            WlbLogger.t(TAG).e("getTotalRamBytesApi14 error, %s", e.getMessage());
            return 0;
        } finally {
            // Runs on success and failure alike; reader is still null if opening the file threw.
            WlbIoUtils.closeSilently(reader);
        }
    }

    /**
     * Fills a fresh MemoryInfo; returns null for a null context or a missing service, which both
     * callers map to 0.
     */
    private static ActivityManager.MemoryInfo getMemoryInfo(Context ctx) {
        if (ctx == null) {
            return null;
        }
        ActivityManager manager =
                (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        return info;
    }

    /**
     * 获取屏幕分辨率
     */
    public static String getResolution(Context ctx) {
        if (ctx == null) {
            return "";
        }

        // Computed once and then served from preferences, so the string reflects the orientation
        // and display at the first call.
        String cacheResolution = SdkUsages.getGlobalPref(ctx).getString(KEY_SYSTEM_RESOLUTION, null);
        if (!TextUtils.isEmpty(cacheResolution)) {
            return cacheResolution;
        }

        DisplayMetrics displayMetrics = ctx.getResources().getDisplayMetrics();
        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;
        // Width and height in pixels joined by an asterisk, e.g. 1080 and 2340 give "1080*2340".
        cacheResolution = widthPixels + "*" + heightPixels;
        SdkUsages.getGlobalPref(ctx).putString(KEY_SYSTEM_RESOLUTION, cacheResolution);
        return cacheResolution;
    }

    /**
     * 判断是否设置了代理
     * @return true,设置了代理
     */
    public static boolean isWifiProxy(Context ctx){
        // From ICS on it reads the JVM properties http.proxyHost and http.proxyPort, with a
        // missing port taken as -1; earlier releases use android.net.Proxy.
        final boolean IS_ICS_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        String proxyAddress;
        int proxyPort;
        if (IS_ICS_OR_LATER) {
            proxyAddress = System.getProperty("http.proxyHost");
            String portStr = System.getProperty("http.proxyPort");
            proxyPort = Integer.parseInt((portStr != null ? portStr : "-1"));
        } else {
            proxyAddress = android.net.Proxy.getHost(ctx);
            proxyPort = android.net.Proxy.getPort(ctx);
        }
        // A proxy counts only when a host is set and the port is not -1.
        return (!TextUtils.isEmpty(proxyAddress)) && (proxyPort!= -1);
    }

    /**
     * 获取亮度
     */
    public static int getScreenBrightness(Context context,int defaultInt) {
        // The default is returned when the setting is absent or the context is null, since both
        // exceptions are caught here.
        int value = defaultInt;
        try {
            value = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);

        } catch (Exception e) {
            WlbLogger.t(TAG).e("getBrightness error, %s", e.getMessage());
        }
        return value;
    }

    /**
     * 获取系统音量
     */
    public static String getSystemVolumeDesc(Context context) {
        if (context == null) {
            return "";
        }

        // Gives "current/max" for the system stream, e.g. "5/7"; any failure, including a null
        // AudioManager, leaves "".
        String volumeDesc = "";
        try {
            AudioManager audioManager =
                    (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
            volumeDesc = currentVolume + "/" + maxVolume;
        } catch (Throwable e) {
        }
        return volumeDesc;
    }

    /**
     * First Bluetooth source: the public adapter address. A device with no adapter, or an empty
     * address, leaves defaultStr.
     */
    private static String getBtAddressByAdapter(Context context,String defaultStr) {
        String result = defaultStr;
        try {
            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            if (btAdapter != null) {
                String addr = btAdapter.getAddress();
                if (!TextUtils.isEmpty(addr)) {
                    result = addr;
                }
            }
        } catch (Throwable e) {
            WlbLogger.t(TAG).e(e, "getBtAddressBySettings error, %s");
        }
        return result;
    }

    /**
     * Second source: the "bluetooth_address" secure setting.
     */
    private static String getBtAddressBySettings(Context context,String defaultStr) {
        String result = defaultStr;
        try {
            String keyBtAddr = "bluetooth_address";
            String btAddr = Settings.Secure.getString(context.getContentResolver(), keyBtAddr);
            if (!TextUtils.isEmpty(btAddr)) {
                result = btAddr;
            }
        } catch (Throwable e) {
            WlbLogger.t(TAG).e(e, "getBtAddressBySettings error, %s");
        }
        return result;
    }

    /**
     * Third source: reads the adapter's private mService field by reflection and calls getAddress
     * on it. A missing field or method, or an invocation error, is logged and leaves defaultStr.
     */
    private static String getBtAddressByReflection(Context context,String defaultStr) {
        String result = defaultStr;
        try {
            BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
            Field field = BluetoothAdapter.class.getDeclaredField("mService");
            field.setAccessible(true);
            Method method;
            Object bluetoothManagerService = field.get(defaultAdapter);
            if (bluetoothManagerService == null) {
                return result;
            }
            method = bluetoothManagerService.getClass().getMethod("getAddress");
            if (method != null) {
                Object object = method.invoke(bluetoothManagerService);
                if (object != null) {
                    result = object.toString();
                }
            }
        } catch (Throwable e) {
            WlbLogger.t(TAG).e(e, "getBtAddressByReflection error, %s");
        }
        return result;
    }

    /**
     * 获取蓝牙MAC
     */
    public static String getBtAddress(Context context,String defaultStr) {
        String result = defaultStr;
        if (context == null) {
            return result;
        }
        try {
            // Tries the adapter, the setting, then reflection, moving on only while the value is
            // still empty; null is passed as the default so that emptiness marks a failed source.
            String addr = getBtAddressByAdapter(context,null);
            if (TextUtils.isEmpty(addr)) {
                addr = getBtAddressBySettings(context,null);
            }
            if (TextUtils.isEmpty(addr)) {
                addr = getBtAddressByReflection(context,null);
            }
            // An address of fewer than three distinct characters (e.g. 02:00:00:00:00:00) is a
            // placeholder, not the device's.
            if (!TextUtils.isEmpty(addr)
                    && WlbTextUtils.getDiffCharNumber(addr.replaceAll(":", "").toLowerCase(Locale.US)) > 2) {
                // The stripped, lower-cased form is used only for the check; the address returned
                // keeps its colons and case.
                result = addr;
            }
        } catch (Throwable e) {
            WlbLogger.t(TAG).e(e, "getBtAddress error, %s");
        }
        return result;
    }

    /**
     * Seeds the preference cache read by getBtAddressUseCache. Empty values and a null context are
     * ignored, and no WlbSystemProp copy is written.
     */
    public static void migrateBlueToothAddress(Context context, String btAddress) {
        if (!TextUtils.isEmpty(btAddress) && context != null) {
            SdkUsages.getGlobalPref(context).putString(KEY_SYSTEM_BLUETOOTH, btAddress);
        }
    }

    public static String getBtAddressUseCache(Context ctx,String defaultStr) {
        if (ctx == null) {
            return defaultStr;
        }
        // A stored value wins. Otherwise a live lookup runs, and it is stored only when non-empty,
        // so a failure is retried on the next call.
        String cacheBtAddress = SdkUsages.getGlobalPref(ctx).getString(KEY_SYSTEM_BLUETOOTH, null);
        if (!TextUtils.isEmpty(cacheBtAddress)) {
            return cacheBtAddress;
        }

        String btAddress = getBtAddress(ctx,null);
        if (!TextUtils.isEmpty(btAddress)) {
            SdkUsages.getGlobalPref(ctx).putString(KEY_SYSTEM_BLUETOOTH, btAddress);
            return btAddress;
        }
        return defaultStr;
    }

    /**
     * 获取设备唯一id
     */
    public static String getAndroidID(Context ctx,String defaultStr) {
        if (ctx == null) {
            return defaultStr;
        }
        String result = defaultStr;
        try {
            // If the setting is null, toLowerCase throws; the catch logs it and defaultStr is
            // returned.
            String androidID = Settings.Secure.getString(ctx.getContentResolver(),
                    Settings.Secure.ANDROID_ID).toLowerCase(Locale.US);
            if (!TextUtils.isEmpty(androidID)) {
                result = androidID;
            }
        } catch (Throwable e) {
            WlbLogger.t(TAG).e("getAndroidID error, %s", e.getMessage());
        }
        return result;
    }

    public static String getAndroidIDUseCache(Context ctx,String defaultStr) {
        if (ctx == null) {
            return defaultStr;
        }
        // Same two-step pattern as getBtAddressUseCache: stored value first, then a live read that
        // is saved only when non-empty.
        String cacheAndroidID = SdkUsages.getGlobalPref(ctx).getString(KEY_SYSTEM_ANDROID_ID, null);
        if (!TextUtils.isEmpty(cacheAndroidID)) {
            return cacheAndroidID;
        }

        String androidId = getAndroidID(ctx,null);
        if (!TextUtils.isEmpty(androidId)) {
            SdkUsages.getGlobalPref(ctx).putString(KEY_SYSTEM_ANDROID_ID, androidId);
            return androidId;
        }
        return defaultStr;
    }

    /**
     * 获取 IMEI
     */
    public static String getIMEI(Context ctx,String defaultStr) {
        if (ctx == null) {
            return defaultStr;
        }

        String result = defaultStr;
        String imei = null;
        try {
            // Without phone-state permission getDeviceId throws SecurityException, which is logged
            // on its own; a null TelephonyManager is caught by the second clause. The IMEI keeps
            // its case.
            TelephonyManager tm =
                    (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        } catch (SecurityException e) {
            WlbLogger.t(TAG).e("getIMEI error,  no permission");
        } catch (Throwable e) {
            WlbLogger.t(TAG).e("getIMEI error, %s ", e.getMessage());
        }
        if (!TextUtils.isEmpty(imei)) {
            result = imei;
        }
        return result;
    }

    /**
     * Writes to both stores that getIMEIUseCache reads; the WlbSystemProp write goes through
     * putStringNoOverlay.
     */
    public static void migrateImei(Context context, String imei) {
        if (!TextUtils.isEmpty(imei) && context != null) {
            SdkUsages.getGlobalPref(context).putString(KEY_SYSTEM_IMEI, imei);
            WlbSystemProp.putStringNoOverlay(context,
                    "prop_imei", imei);
        }
    }

    public static String getSerial(String defaultStr) {
        String result = defaultStr;
        String serial = null;
        // API 26+ must call Build.getSerial, which throws SecurityException without permission;
        // older levels read the Build.SERIAL field.
        if (WlbUtilities.ATLEAST_API_26) {
            try {
                serial = Build.getSerial();
            } catch (SecurityException e) {
                WlbLogger.t(TAG).e("getSerial error,  no permission");
            } catch (Throwable e) {
                WlbLogger.t(TAG).e("getSerial error, %s ", e.getMessage());
            }
        } else {
            serial = Build.SERIAL;
        }
        // "unknown", in any case, counts as no value; a kept serial is lower-cased.
        if (!TextUtils.isEmpty(serial) && !serial.equalsIgnoreCase("unknown")) {
            result = serial.toLowerCase(Locale.US);
        }
        return result;
    }

    /**
     * Queries the MEID for CDMA phones.
     */
    public static String getMEID(Context ctx, String defaultStr) {
        // getMeid is called only from API 26 on; below that, or with a null context, defaultStr is
        // returned. Errors are swallowed silently.
        if (ctx == null || !WlbUtilities.ATLEAST_API_26) {
            return defaultStr;
        }
        String result = defaultStr;
        String meid = null;
        try {
            TelephonyManager tm =
                    (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            meid = tm.getMeid();
        } catch (SecurityException e) {
            // ignore
        } catch (Throwable e) {
            // ignore
        }
        if (!TextUtils.isEmpty(meid)) {
            result = meid.toLowerCase(Locale.US);
        }
        return result;
    }

    /**
     * 获取 IMEI2
     */
    public static String getIMEI2(Context ctx,String defaultStr) {
        String result = defaultStr;
        String imei2 = null;
        if (ctx != null) {
            try {
                TelephonyManager tm =
                        (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
                 // Finds getDeviceId(int) by reflection and calls it with argument 1. Any failure,
                 // including a missing method, silently leaves defaultStr.
                 Method m = tm.getClass().getMethod("getDeviceId", int.class);
                 imei2 = (String) m.invoke(tm, 1);
            } catch (Throwable e) {
            }
            if (!TextUtils.isEmpty(imei2)) {
                result = imei2;
            }
        }
        return result;
    }


    /**
     *
     * 获取IMEI,使用缓存
     */
    public static String getIMEIUseCache(Context ctx,String defaultStr) {
        if (ctx == null) {
            return defaultStr;
        }
        // Checks in three tiers: preferences, then the WlbSystemProp "prop_imei" entry, then a
        // live getIMEI. A prop hit is copied into preferences and a live hit is written to both
        // stores. Empty results are not stored, so the live lookup repeats on each call until one
        // succeeds.
        String cacheIMEI = SdkUsages.getGlobalPref(ctx).getString(KEY_SYSTEM_IMEI, null);
        if (!TextUtils.isEmpty(cacheIMEI)) {
            return cacheIMEI;
        }

        // 从持久化存储中获取
        String propIMEI = WlbSystemProp.getString(ctx, "prop_imei", "");
        if (!TextUtils.isEmpty(propIMEI)) {
            SdkUsages.getGlobalPref(ctx).putString(KEY_SYSTEM_IMEI, propIMEI);
            return propIMEI;
        }

        String imei = getIMEI(ctx,null);
        if (!TextUtils.isEmpty(imei)) {
            SdkUsages.getGlobalPref(ctx).putString(KEY_SYSTEM_IMEI, imei);
            WlbSystemProp.putStringNoOverlay(ctx, "prop_imei", imei);
            return imei;
        }
        return defaultStr;
    }

    /**
     * 通过 WifiManager 获取 MAC
     */
    private static String getMacByWifiManager(Context ctx, String defaultStr) {
        if (ctx == null) {
            return defaultStr;
        }
        String result = defaultStr;
        // Uses the application context for the Wi-Fi service; the address comes back as reported,
        // with its colons.
        WifiManager manager =
                (WifiManager)ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (manager != null) {
            WifiInfo wifiInfo = manager.getConnectionInfo();
            if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getMacAddress())) {
                result = wifiInfo.getMacAddress();
            }
        }
        return result;
    }

    /**
     * 从 /sys/class/net/wlan0/address 读取 MAC
     */
    private static String getMacByFile(String defaultStr) {
        // Returns the file's first line as is, or defaultStr when the file is absent or can't be
        // read; an empty file gives null from readLine.
        String result = defaultStr;
        try {
            String absolutePath = "/sys/class/net/wlan0/address";
            File mFile = new File(absolutePath);
            if (mFile.exists()) {
                FileReader fileReader = new FileReader(mFile);
                BufferedReader bufferedReader = new BufferedReader(fileReader);
                result = bufferedReader.readLine();
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Scans the interfaces for the one named wlan0 and hex-encodes its hardware address with no
     * separators.
     */
    private static String getMacByNetworkInterface(String defaultStr) {
        String macAddress = defaultStr;
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaces.nextElement();
                if ("wlan0".equals(networkInterface.getName())) {
                    byte[] bytes = networkInterface.getHardwareAddress();
                    if (bytes == null || bytes.length == 0) {
                        // A wlan0 entry with no hardware address is skipped; if none qualifies,
                        // defaultStr is returned.
                        continue;
                    }
                    StringBuilder buf = new StringBuilder();
                    for (byte b : bytes) {
                        // Each byte becomes two upper-case hex digits, with negative bytes printed
                        // unsigned (byte -16 gives "F0"), and the whole string is then
                        // lower-cased, so bytes 0x0A, 0x1B give "0a1b".
                        buf.append(String.format("%02X", b));
                    }
                    macAddress = buf.toString().toLowerCase();
                    return macAddress;
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return macAddress;
    }

    /**
     * 获取MAC
     */
    public static String getMAC(Context ctx,String defaultStr) {
        if (ctx == null) {
            return defaultStr;
        }

        String result = defaultStr;
        // 从 Android 6.0 开始不再支持使用 WifiInfo 获取 MAC，而是要用 networkInterface
        String macAddress;
        // NetworkInterface is used from API 23 and WifiManager below it; an empty result from
        // either falls back to the sysfs file.
        if (WlbUtilities.ATLEAST_API_23) {
            macAddress = getMacByNetworkInterface("");
        } else {
            macAddress = getMacByWifiManager(ctx, "");
        }

        if (TextUtils.isEmpty(macAddress)) {
            macAddress = getMacByFile("");
        }

        if (!TextUtils.isEmpty(macAddress)) {
            // Normalised to lower case with no colons, e.g. "AA:BB:CC:DD:EE:FF" becomes
            // "aabbccddeeff".
            result = macAddress.replaceAll(":", "").toLowerCase(Locale.US);
        }
        return result;
    }

    /**
     * Writes to both stores that getMACUseCache reads; the value is stored as given, not
     * normalised.
     */
    public static void migrateMac(Context context, String mac) {
        if (!TextUtils.isEmpty(mac) && context != null) {
            SdkUsages.getGlobalPref(context).putString(KEY_SYSTEM_MAC, mac);
            WlbSystemProp.putStringNoOverlay(context, "prop_mac", mac);
        }
    }

    public static String getMACUseCache(Context ctx,String defaultStr) {
        if (ctx == null) {
            return defaultStr;
        }
        // Same three tiers as getIMEIUseCache, using the "prop_mac" entry and getMAC.
        String cacheMac = SdkUsages.getGlobalPref(ctx).getString(KEY_SYSTEM_MAC, null);
        if (!TextUtils.isEmpty(cacheMac)) {
            return cacheMac;
        }

        String prop = WlbSystemProp.getString(ctx, "prop_mac", "");
        if (!TextUtils.isEmpty(prop)) {
            SdkUsages.getGlobalPref(ctx).putString(KEY_SYSTEM_MAC, prop);
            return prop;
        }

        String mac = getMAC(ctx,null);
        if (!TextUtils.isEmpty(mac)) {
            SdkUsages.getGlobalPref(ctx).putString(KEY_SYSTEM_MAC, mac);
            WlbSystemProp.putStringNoOverlay(ctx, "prop_mac", mac);

            return mac;
        }
        return defaultStr;
    }

    public static float getSystemFontScale(Context ctx) {
        if (ctx == null) {
            return 1.0F;
        }
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        // The ratio of 100 sp to 100 dp in pixels gives the user font scale, e.g. a scaled density
        // of 3.45 over a density of 3.0 gives 1.15.
        float result = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 100, dm)
                / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, dm);
        // Rounds to three decimals: 1.1499999 times 1000 rounds to 1150, then divides back to
        // 1.15.
        result = Math.round(result * 1000) / 1000.0F;
        return result;
    }


    /**
     * 是否有 sim 卡
     *
     * @param ctx 上下文
     */
    public static boolean hasSimCard(Context ctx) {
        if (ctx == null) {
            return false;
        }

        boolean result = false;
        try {
            TelephonyManager telephonyManager = (TelephonyManager)
                    ctx.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                // Only SIM_STATE_READY counts; absent, locked or other states, a null service and
                // any exception all give false.
                if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                    result = true;
                } else {
                    result = false;
                }
            }
        } catch (Throwable th) {
            result = false;
        }
        return result;
    }

    /**
     * 获取WebView的版本号
     */
    public static String getWebViewVersionName(Context ctx) {
        if (ctx == null) {
            return "";
        }
        // Reports the version of this one package name only, as WlbPMUtils returns it.
        String webViewPkgName = "com.google.android.webview";
        return WlbPMUtils.getPkgVersionName(ctx, webViewPkgName);
    }

    /**
     * 获取电池电量百分比
     * 接口采集不到时，使用广播获取
     */
    public static int getBatteryPercentage(Context context,int defaultInt) {
        if (context == null) {
            return defaultInt;
        }

        int value = defaultInt;
        try {
            // API 21才支持
            if (WlbUtilities.ATLEAST_API_21) {
                BatteryManager manager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
                int batteryValue = manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                if (batteryValue > 0) {
                    return batteryValue;
                }
            }
            IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            Intent intent = context.registerReceiver(null, batteryFilter);
            if (intent != null) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                if (level > 0 && scale > 0) {
                    // Integer percent, e.g. level 45 of scale 50 gives 90; a level or scale of 0
                    // or less keeps defaultInt.
                    value = level * 100 / scale;
                }
            }
        } catch (Throwable th) {
        }
        return value;
    }

    /**
     * 获取 imsi
     *
     * @return String
     */
    public static String getIMSI(Context ctx,String defaultStr) {
        if (ctx == null) {
            return defaultStr;
        }
        // A non-empty cached IMSI is returned with no new query.
        if (!TextUtils.isEmpty(sIMSI)) {
            return sIMSI;
        }
        String result = defaultStr;
        String imsi = null;
        try {
            TelephonyManager tm =
                    (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            // getSubscriberId needs phone-state permission, and a SecurityException is logged
            // separately; an empty or failed read leaves the cache unset.
            imsi = tm.getSubscriberId();
        } catch (SecurityException e) {
            WlbLogger.t(TAG).e("getIMSI error,  no permission");
        } catch (Throwable e) {
            WlbLogger.t(TAG).e("getIMSI error, %s ", e.getMessage());
        }
        if (!TextUtils.isEmpty(imsi)) {
            sIMSI = imsi;
            result = sIMSI;
        }
        return result;
    }

    public static String getICCID(Context ctx,String defaultStr) {
        if (ctx == null) {
            return defaultStr;
        }
        // Same caching as getIMSI: a non-empty static value short-circuits the query, and only a
        // non-empty read is stored.
        if (!TextUtils.isEmpty(sICCID)) {
            return sICCID;
        }
        String result = defaultStr;
        String iccId = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager)ctx.
                    getSystemService(Context.TELEPHONY_SERVICE);
            iccId= telephonyManager.getSimSerialNumber();
        } catch (SecurityException e) {
            WlbLogger.t(TAG).e("getICCID error,  no permission");
        } catch (Throwable e) {
            WlbLogger.t(TAG).e("getICCID error, %s ", e.getMessage());
        }
        if (!TextUtils.isEmpty(iccId)) {
            sICCID = iccId;
            result = sICCID;
        }
        return result;
    }
}
