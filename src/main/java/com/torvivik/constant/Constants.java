/*
 * Grouped constants for the launch and main screens. IntentKey.TAB is a compile-time constant
 * taken from AppConstants, so both names always give main_tab.
 */
package com.torvivik.constant;

import com.torvivik.config.AppConstants;

/**
 * Keys and timings of the launch and main screens.
 */
public class Constants {

    public static class Config {
        /** Length of the launch screen's countdown, ms. */
        public static final long LAUNCH_COUNTDOWN = 3000L;
        /** Two back presses within this many ms leave the app. */
        public static final long EXIT_INTERVAL = 2000L;
        public static final String KEY_BUBBLE_PENDING = "key_bubble_pending";
    }

    public static class IntentKey {
        /** The tab to show (1 home, 2 mine); the same extra a push sends. */
        public static final String TAB = AppConstants.IntentExtras.MAIN_JUMP_TYPE;
        public static final String ACTION = "action";
        public static final String ACTION_JUMP = "jump";
        public static final String TASK_TYPE = "task_type";
        public static final String URL = "url";
        public static final String TITLE = "title";
        public static final String FROM_NOTIFICATION = "from_notification";
        /** The route a push or link meant (PushRouter), and its extras. */
        public static final String PATH = "path";
        public static final String BUNDLE = "bundle";
    }

    public static class ExtraKeys {
        public static final String THIRD_PARTY_ID = "third_party_id";
        public static final String FROM_SOURCE = "from_source";
    }

    public static class PrefKey {
        public static final String GOODS_DETAIL_VISITED = "goods_detail_visited";
    }
}
