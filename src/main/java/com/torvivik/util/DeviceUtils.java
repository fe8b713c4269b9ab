/*
 * Names the ROM through the statistics SDK's WlbOsUtils and compares that name with the two ROM
 * constants. It also reports the device model from Build.
 */
package com.torvivik.util;

import android.os.Build;
import android.text.TextUtils;

import com.pelvivia.util.WlbOsUtils;

/**
 * ROM detection, through the statistics SDK's ROM table (brand and system property).
 */
public class DeviceUtils {

    private static final String ROM_MIUI = "MIUI";
    /**
     * The name the ROM table gives vivo's system.
     */
    private static final String ROM_VIVO = "Funtouch OS";

    /** The ROM's name, e.g. "MIUI" ("unknow" for a brand not in the table). */
    public static String getRomName() {
        return WlbOsUtils.getRomInfo().getRomName();
    }

    public static boolean isMiuiRom(String romName) {
        // Case-sensitive exact match; null or any other name gives false.
        return ROM_MIUI.equals(romName);
    }

    public static boolean isVivoRom(String romName) {
        return ROM_VIVO.equals(romName);
    }

    /** The device's model name, as the system reports it. */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /** Whether the model is one the system names (an unnamed model can't be told apart). */
    public static boolean isSupportedModel(String model) {
        // Null, empty and "unknown" in any letter case give false.
        return !TextUtils.isEmpty(model) && !"unknown".equalsIgnoreCase(model);
    }
}
