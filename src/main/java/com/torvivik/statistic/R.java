package com.torvivik.statistic;

public final class R {

    public static final class array {
        public static final int wlb_hot_apps_filter_packages = 2130837531;
    }

    public static final class id {
        public static final int btn_launch = 2131165278;
        public static final int text_desc = 2131165834;
        public static final int text_state = 2131165835;
    }

    public static final class layout {
        public static final int wlb_activity_recovery = 2131296501;
    }

    public static final class string {
        public static final int app_name = 2131492944;
        public static final int wlb_recovery_desc = 2131493700;
        public static final int wlb_recovery_launch = 2131493701;
        public static final int wlb_recovery_state_complete = 2131493702;
        public static final int wlb_recovery_state_doing = 2131493703;
    }
}
