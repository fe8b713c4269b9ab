/*
 * Plain string constants in nested classes. Whoever writes an intent extra or stored value and
 * whoever reads it must use the same constant, so changing a value breaks anything that wrote or
 * reads the old string.
 */
package com.torvivik.config;

/**
 * Keys and fixed values shared by routing, downloads and the partner apps of the union login.
 */
public class AppConstants {

    /**
     * The five package names and the five HASH constants are declared in the same order.
     */
    public static class ThirdPartyConfig {
        /** Storage folder of the app, appended to the storage root. */
        public static final String APP_PATH = "/goushengqian";
        /** Partner apps of the union login and their signature hashes; their values are not in the tree. */
        public static final String PLANET_PACKAGE = "com.example.planet";
        public static final String BROWSER_PACKAGE = "com.example.browser";
        public static final String WEATHER_PACKAGE = "com.example.weather";
        public static final String MARKET_PACKAGE = "com.example.market";
        public static final String CALENDAR_PACKAGE = "com.example.calendar";
        public static final String HASH_560D = "YOUR_PLANET_SIGNATURE_HASH";
        public static final String HASH_293C = "YOUR_BROWSER_SIGNATURE_HASH";
        public static final String HASH_AEE5 = "YOUR_WEATHER_SIGNATURE_HASH";
        public static final String HASH_D1B6 = "YOUR_MARKET_SIGNATURE_HASH";
        public static final String HASH_A28E = "YOUR_CALENDAR_SIGNATURE_HASH";
        public static final String GSQ_TOKEN = "YOUR_UNION_LOGIN_TOKEN";
        public static final String SECRET_TOKEN = "YOUR_UNION_LOGIN_SECRET";
    }

    /**
     * Constants.IntentKey.TAB reuses MAIN_JUMP_TYPE, so a push and the app's own intents choose
     * the tab under the same key.
     */
    public static class IntentExtras {
        /** File name of the app a web page downloads (SharedPrefs key). */
        public static final String FILENAME = "download_file_name";
        /** The main screen's tab a push opens. */
        public static final String MAIN_JUMP_TYPE = "main_tab";
        public static final String TARGET_PAGE = "target_page";
        /**
         * These keys are matched as exact, case-sensitive strings; a lookup under any other
         * spelling finds nothing.
         */
        public static final String BANNER_ID = "GSQBannerId";
        public static final String NEED_SHARE = "GSQNeedShare";
        public static final String STATICS = "GSQStatistic";
        /** The key RouterHelper.parseUri stores the source page under. */
        public static final String SOURCE_PAGE = "GSQSourcePage";
    }
}
