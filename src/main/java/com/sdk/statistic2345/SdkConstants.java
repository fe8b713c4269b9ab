/*
 * Holds the SharedPreferences key names and store file names used by the SDK classes. Changing a
 * value points reads at a new key or file, so data saved under the old name is no longer found.
 */
package com.sdk.statistic2345;

/**
 * constants
 */
public class SdkConstants {

    public static class PrefKeys {
        public static String iccidKey = "iccid";
        public static String lastSendStampKey = "statistic_last_send_stamp";
        public static String uidKey = "uid";
        public static String macKey = "mac";
        public static String androidIdKey = "android_id";
        public static String imeiKey = "imei";
    }

    public static class StoreNames {
        public static String eventStore = "static_sdk_event";
        public static String errorStore = "static_sdk_error";
        public static String deviceDataStore = "static_sdk_device_data";
    }

}
