/*
 * Identifies the phone's ROM family and version from system properties read through the getprop
 * shell command. It falls back to Build.DISPLAY and then Build.MANUFACTURER when none of the
 * probed properties is set. matchesRom runs the detection once, caches the name and version in
 * static fields and answers from the cache afterwards. The is* checks and both getters go through
 * it.
 */
package com.galdetix.epermission.rom;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class RomDetector {
    private static final String TAG = "RomUtil";

    public static final String BRAND_HUAWEI = "HUAWEI";
    public static final String BRAND_XIAOMI = "XIAOMI";
    public static final String BRAND_MEIZU = "MEIZU";
    public static final String BRAND_SMARTISAN = "SMARTISAN";
    public static final String BRAND_OPPO = "OPPO";
    public static final String BRAND_VIVO = "VIVO";
    public static final String BRAND_ONEPLUS = "ONEPLUS";
    public static final String BRAND_LETV = "LETV";
    public static final String BRAND_YULONG = "YULONG";
    public static final String BRAND_SAMSUNG = "SAMSUNG";
    public static final String BRAND_SONY = "SONY";
    public static final String BRAND_LG = "LG";
    public static final String BRAND_LENOVO = "LENOVO";
    public static final String BRAND_ZTE = "ZTE";
    public static final String BRAND_AMIGO = "AMIGO";
    public static final String BRAND_QIKU = "QIKU";

    private static final String BUILD_DISPLAY_ID_PROP = "ro.build.display.id";

    private static final String EMUI_VERSION_PROP = "ro.build.version.emui";

    private static final String OPPO_ROM_VERSION_PROP = "ro.build.version.opporom";

    private static final String MIUI_VERSION_NAME_PROP = "ro.miui.ui.version.name";

    private static final String SMARTISAN_VERSION_PROP = "ro.smartisan.version";

    private static final String VIVO_OS_VERSION_PROP = "ro.vivo.os.version";

    private static final String LETV_RELEASE_VERSION_PROP = "ro.letv.release.version";

    private static final String GN_SV_VERSION_PROP = "ro.gn.sv.version";

    private static final String LENOVO_VERSION_PROP = "ro.lenovo.lvp.version";

    private static final String GN_ROM_VERSION_NUM_PROP = "ro.gn.gnromvernumber";

    /**
     * Null until the first detection and never reset afterwards, so detection runs once per
     * process.
     */
    private static String romName;
    private static String romVersion;

    public static boolean isHuawei() {
        return matchesRom(BRAND_HUAWEI);
    }

    public static boolean isXiaomi() {
        return matchesRom(BRAND_XIAOMI);
    }

    public static boolean isVivo() {
        return matchesRom(BRAND_VIVO);
    }

    public static boolean isOppo() {
        return matchesRom(BRAND_OPPO);
    }

    public static boolean isMeizu() {
        return matchesRom(BRAND_MEIZU);
    }

    /**
     * romName can only be one of the detected brand names or the uppercased manufacturer, so "360"
     * matches only through the manufacturer fallback.
     */
    public static boolean isQiku() {
        return matchesRom(BRAND_QIKU) || matchesRom("360");
    }

    public static boolean isSmartisan() {
        return matchesRom(BRAND_SMARTISAN);
    }

    public static boolean isSamsung() {
        return matchesRom(BRAND_SAMSUNG);
    }

    public static boolean isAmigo() {
        return matchesRom(BRAND_AMIGO);
    }

    public static boolean isLg() {
        return matchesRom(BRAND_LG);
    }

    public static boolean isLenovo() {
        return matchesRom(BRAND_LENOVO);
    }

    public static boolean isZte() {
        return matchesRom(BRAND_ZTE);
    }

    public static boolean isLetv() {
        return matchesRom(BRAND_LETV);
    }

    public static boolean isSony() {
        return matchesRom(BRAND_SONY);
    }

    public static boolean isYulong() {
        return matchesRom(BRAND_YULONG);
    }

    public static boolean isOneplus() {
        return matchesRom(BRAND_ONEPLUS);
    }

    /**
     * matchesRom("") is called only to run detection and fill the cache; its boolean result is
     * discarded.
     */
    public static String getRomName() {
        if (null == romName) {
            matchesRom("");
        }
        return romName;
    }

    public static String getRomVersion() {
        if (null == romVersion) {
            matchesRom("");
        }
        return romVersion;
    }

    /**
     * Uses contains, not equals, and is case-sensitive, so callers should pass the uppercase
     * BRAND_* values. Properties are probed in a fixed order (MIUI, EMUI, OPPO ROM, vivo OS,
     * Smartisan), then Meizu, and the first non-empty one wins. For example, a device with
     * ro.miui.ui.version.name set to "V12" caches "XIAOMI" and "V12", and matchesRom("XIAOMI")
     * returns true.
     */
    public static boolean matchesRom(String brand) {
        boolean matches = false;
        // Cached path: once romName is set, no further properties are read.
        if (null != romName) {
            return romName.contains(brand);
        }
        // romVersion is overwritten at each probe, so after a miss it holds that probe's empty or
        // null value until a later step assigns it.
        romVersion = getSystemProperty(MIUI_VERSION_NAME_PROP);
        if (!TextUtils.isEmpty(romVersion)) {
            romName = BRAND_XIAOMI;
            matches = romName.contains(brand);
            return matches;
        }

        romVersion = getSystemProperty(EMUI_VERSION_PROP);
        if (!TextUtils.isEmpty(romVersion)) {
            romName = BRAND_HUAWEI;
            matches = romName.contains(brand);
            return matches;
        }

        romVersion = getSystemProperty(OPPO_ROM_VERSION_PROP);
        if (!TextUtils.isEmpty(romVersion)) {
            romName = BRAND_OPPO;
            matches = romName.contains(brand);
            return matches;
        }

        romVersion = getSystemProperty(VIVO_OS_VERSION_PROP);
        if (!TextUtils.isEmpty(romVersion)) {
            romName = BRAND_VIVO;
            matches = romName.contains(brand);
            return matches;
        }

        romVersion = getSystemProperty(SMARTISAN_VERSION_PROP);
        if (!TextUtils.isEmpty(romVersion)) {
            romName = BRAND_SMARTISAN;
            matches = romName.contains(brand);
            return matches;
        }

        romVersion = Build.DISPLAY;
        // Uppercasing makes the Meizu test case-insensitive; romVersion then keeps the full
        // display string.
        if (romVersion.toUpperCase().contains(BRAND_MEIZU)) {
            romName = BRAND_MEIZU;
            matches = romName.contains(brand);
            return matches;
        }

        romVersion = "unknown";
        // Manufacturer "samsung" becomes "SAMSUNG", so isSamsung is true while getRomVersion
        // reports "unknown".
        romName = Build.MANUFACTURER.toUpperCase();
        matches = romName.contains(brand);
        return matches;
    }

    /**
     * 读取系统属性
     *
     * @param propertyName 属性名
     * @return 属性值
     */
    public static String getSystemProperty(String propertyName) {
        // Returns only the first line of getprop output, which is empty or null when the property
        // is unset. Callers therefore test the result with TextUtils.isEmpty. Any exception is
        // printed and gives null.
        String line;
        BufferedReader input = null;
        try {
            // The property name is appended to the command string, which exec splits on whitespace
            // into arguments.
            Process p = Runtime.getRuntime().exec("getprop " + propertyName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
        } catch (Exception ex) {
            line = null;
            ex.printStackTrace();

        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }

}
