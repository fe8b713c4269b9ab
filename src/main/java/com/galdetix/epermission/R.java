package com.galdetix.epermission;

public final class R {
	public static final class array {
		public static final int wlb_hot_apps_filter_packages = 0x7F02001B;
	}

	public static final class id {

		public static final int btn_launch = 0x7F07005E;
		public static final int text_desc = 0x7F07028A;
		public static final int text_state = 0x7F07028B;
	}

	public static final class layout {

		public static final int wlb_activity_recovery = 0x7F0900F5;
	}

	public static final class string {

		public static final int app_name = 0x7F0C0050;
		public static final int wlb_recovery_desc = 0x7F0C0344;
		public static final int wlb_recovery_launch = 0x7F0C0345;
		public static final int wlb_recovery_state_complete = 0x7F0C0346;
		public static final int wlb_recovery_state_doing = 0x7F0C0347;
	}
}
