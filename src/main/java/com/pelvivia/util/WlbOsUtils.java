/*
 * Identifies the vendor ROM the device runs and reports its name and version. getRomInfo walks a
 * fixed list of RomInfo matchers in insertion order and takes the first whose match returns true.
 * If none matches it falls back to a constant unknown entry, and it caches the choice in sRomInfo
 * for the life of the process. Brand entries compare against Build.BRAND and read their version
 * from a system property through WlbUtilities.getSystemProperty.
 */
package com.pelvivia.util;

import android.os.Build;
import android.text.TextUtils;

import java.util.LinkedList;
import java.util.List;

public class WlbOsUtils {
    public abstract static class RomInfo {
        /**
         * Return the name of ROM such as 'EMUI' or others.
         */
        public abstract String getRomName();

        /**
         * Return the version name of ROM.
         */
        public abstract String getRomVersion();

        /**
         * Drops everything before the first digit: "Build_V5.2" gives "5.2". A string with no
         * digit, or an empty one, gives "".
         */
        protected String extractRomVersion(String rawRomVersion) {
            if (!TextUtils.isEmpty(rawRomVersion)) {
                int firstDigitPos = -1;// first digit position in string
                int pos = 0;
                for (int length = rawRomVersion.length(); pos < length; pos++) {
                    if (Character.isDigit(rawRomVersion.charAt(pos))) {
                        firstDigitPos = pos;
                        break;
                    }
                }

                return firstDigitPos != -1 ? rawRomVersion.substring(firstDigitPos, rawRomVersion.length()) : "";
            }
            return "";
        }

        /**
         * Returns whether the ROM found in current OS environment matches this
         * kind of ROM.
         */
        protected abstract boolean match();
    }

    private static class UnknownRomInfo extends RomInfo {
        @Override
        public String getRomName() {
            return "unknow";
        }

        @Override
        public String getRomVersion() {
            return "unknow";
        }

        @Override
        protected boolean match() {
            return false;
        }
    }

    private static class YunOsRomInfo extends RomInfo {
        @Override
        public String getRomName() {
            return "yunos";
        }

        @Override
        public String getRomVersion() {
            // Returns the property as read, without passing it through extractRomVersion.
            return WlbUtilities.getSystemProperty("ro.yunos.version", "");
        }

        @Override
        protected boolean match() {
            String yunos = WlbUtilities.getSystemProperty("ro.yunos.version", "");
            String jvm = WlbUtilities.getSystemProperty("java.vm.name", "");
            // Matches when the version property is non-empty, or when the VM name, lower-cased,
            // contains a fixed marker.
            return !TextUtils.isEmpty(yunos) || !TextUtils.isEmpty(jvm) && jvm.toLowerCase().contains("lemur");
        }

    }

    /**
     * Matches by brand and reads its version from a per-entry property key. Several entries can
     * share one ROM name and key.
     */
    private static class BrandPatternRomInfo extends RomInfo {
        private String osBrand;

        private String romName;

        private String romVersionPropKey;

        public BrandPatternRomInfo(String osBrand, String romName, String romVersionPropKey) {
            this.osBrand = osBrand;
            this.romName = romName;
            this.romVersionPropKey = romVersionPropKey;
        }

        @Override
        public String getRomName() {
            return romName;
        }

        @Override
        public String getRomVersion() {
            String rawRomVersion = WlbUtilities.getSystemProperty(romVersionPropKey, "");
            if (!TextUtils.isEmpty(rawRomVersion)) {
                return extractRomVersion(rawRomVersion);
            }

            return "";
        }

        @Override
        protected boolean match() {
            // The comparison ignores case, so the mixed-case brand strings in the list still
            // match. A null or empty brand never matches.
            return !TextUtils.isEmpty(osBrand) && osBrand.equalsIgnoreCase(Build.BRAND);
        }
    }

    private static final List<RomInfo> PREDEFINED_ROM_INFOS = new LinkedList<RomInfo>();

    private static final RomInfo UNKNOWN_ROM_INFO = new UnknownRomInfo();

    static {
        // The order here is the lookup order: the first entry is tried before any brand check, and
        // the earliest matching entry wins.
        PREDEFINED_ROM_INFOS.add(new YunOsRomInfo());
        PREDEFINED_ROM_INFOS.add(new BrandPatternRomInfo("vivo", "Funtouch OS", "ro.vivo.os.build.display.id"));
        PREDEFINED_ROM_INFOS.add(new BrandPatternRomInfo("oppo", "Color OS", "ro.build.version.opporom"));
        PREDEFINED_ROM_INFOS.add(new BrandPatternRomInfo("huawei", "EMUI", "ro.build.version.emui"));
        PREDEFINED_ROM_INFOS.add(new BrandPatternRomInfo("honor", "EMUI", "ro.build.version.emui"));
        PREDEFINED_ROM_INFOS.add(new BrandPatternRomInfo("Xiaomi", "MIUI", "ro.build.version.incremental"));
        PREDEFINED_ROM_INFOS.add(new BrandPatternRomInfo("Meizu", "Flyme OS", "ro.build.display.id"));
        PREDEFINED_ROM_INFOS.add(new BrandPatternRomInfo("gionee", "Amigo", "ro.build.display.id"));
    }

    private static RomInfo sRomInfo;

    public static RomInfo getRomInfo() {
        RomInfo result;
        // The unknown fallback is stored too, so once a result is cached later calls return it
        // without rescanning and never see changed properties.
        if (null == sRomInfo) {
            result = null;
            for (RomInfo item : PREDEFINED_ROM_INFOS) {
                if (item.match()) {
                    result = item;
                    break;
                }
            }
            if (result == null) {
                result = UNKNOWN_ROM_INFO;
            }
            sRomInfo = result;
        } else {
            result = sRomInfo;
        }

        return result;
    }
}
