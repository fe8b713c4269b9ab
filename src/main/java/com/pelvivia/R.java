package com.pelvivia;

public final class R {

  public static final class string {
    public static final int wlb_recovery_desc = 0x7f0c0344;
    public static final int wlb_recovery_launch = 0x7f0c0345;
    public static final int wlb_recovery_state_complete = 0x7f0c0346;
    public static final int wlb_recovery_state_doing = 0x7f0c0347;
  }

  public static final class layout {
    public static final int wlb_activity_recovery = 0x7f0900f5;
  }

  public static final class id {
    public static final int btn_launch = 0x7f07005e;
    public static final int text_desc = 0x7f07028a;
    public static final int text_state = 0x7f07028b;
  }

  public static final class array {
    public static final int wlb_hot_apps_filter_packages = 0x7f02001b;
  }
}
