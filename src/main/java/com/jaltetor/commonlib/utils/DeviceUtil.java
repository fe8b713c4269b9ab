/*
 * Collects device identifiers for the library. Each getter returns an empty string rather than
 * throwing when the context is null or the system call fails. getMac is the one that keeps state:
 * it first reads a value cached in shared preferences and queries the hardware only when that is
 * empty. It then falls back to the wlan0 interface through getWlanMacAddress and saves any
 * non-empty result.
 */
package com.jaltetor.commonlib.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.util.Enumeration;

public class DeviceUtil {

    public static String getAndroidId(Context context) {
        if (context == null)
            return "";
        try {
            String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidID != null)
                return androidID;
            else
                return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * A SecurityException, raised when the phone-state permission is missing, is caught and
     * becomes an empty string. A null from getDeviceId is passed through to the caller.
     */
    public static String getIMEI(Context context) {
        if (context == null)
            return "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null)
                return tm.getDeviceId();
            else
                return "";
        } catch (SecurityException s) {
            s.printStackTrace();
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Handled like getIMEI; a null from getSubscriberId reaches the caller unchanged.
     */
    public static String getIMSI(Context context) {
        if (context == null)
            return "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null)
                return tm.getSubscriberId();
            else
                return "";
        } catch (SecurityException s) {
            s.printStackTrace();
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Unlike the other getters, context has no null check here. It must be non-null whenever no
     * value is cached yet.
     */
    public static String getMac(Context context) {
        // Cached under file common_device_mac_values with key MAC; once a value is stored, the
        // hardware is never queried again.
        String macAddress = SPUtil.getValue("common_device_mac_values", "MAC", "");
        if (TextUtils.isEmpty(macAddress)) {
            String mac = "";
            try {
                WifiManager wifiMan = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifiMan != null) {
                    WifiInfo wifiInfo = wifiMan.getConnectionInfo();
                    if (wifiInfo != null) {
                        // If the wifi service or the connection info is missing, macAddress keeps
                        // the null or empty value read from preferences, and mac ends up empty.
                        macAddress = wifiInfo.getMacAddress();
                    }
                }
                if (macAddress != null) {
                    // Colons are removed so the value matches the unseparated hex form that
                    // getWlanMacAddress produces.
                    mac = macAddress.replaceAll(":", "");
                } else {
                    mac = "";
                }
            } catch (Exception e) {
            }
            // When the reported value equals this fixed string, the interface list is read
            // instead. A null result from it, before Lollipop or with no wlan0, becomes an empty
            // string below.
            if ("020000000000".equals(mac))
                mac = getWlanMacAddress();
            if (mac == null)
                macAddress = "";
            else {
                macAddress = mac.trim();
            }
            // Empty results are not cached, so a later call tries the hardware again.
            if(!TextUtils.isEmpty(macAddress)){
                SPUtil.setValue("common_device_mac_values", "MAC", macAddress);
            }
        }
        return macAddress;
    }

    // 以下为mac地址判断逻辑
    private static String getWlanMacAddress() {
        // The NetworkInterface lookup only runs on API 21 and later; older devices get null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return null;
        String wifiMac = null;
        try {

            for (Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces(); nis.hasMoreElements(); ) {
                NetworkInterface ni = nis.nextElement();
                // Only the interface named wlan0 counts; if it has no hardware address it is
                // skipped and the result stays null.
                if ("wlan0".equals(ni.getName())) {
                    byte[] macBytes = ni.getHardwareAddress();
                    if (macBytes == null || macBytes.length == 0)
                        continue;
                    StringBuilder wifiMacBuff = new StringBuilder();
                    for (byte tempM : macBytes) {
                        // Each byte becomes two uppercase hex digits, and %02X treats the byte as
                        // unsigned, so byte -1 gives FF. The whole string is lowercased
                        // afterwards.
                        wifiMacBuff.append(String.format("%02X", tempM));
                    }

                    wifiMac = wifiMacBuff.toString().toLowerCase();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wifiMac;
    }

}
