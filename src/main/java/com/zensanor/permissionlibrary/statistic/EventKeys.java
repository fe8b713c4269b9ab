/*
 * Groups the string constants that EventBuilderImpl joins into event keys: permission codes,
 * actions, element positions, phases and dialog pages. The dialogs use DialogKeys as the page,
 * PositionKeys as the element and ActionKeys as the action, so a cancel click with an empty extra
 * becomes tsy_qx_dj. Values go verbatim into the sent key and are case-sensitive; PermissionKeys
 * values are upper case, while all the other groups are lower case.
 */
package com.zensanor.permissionlibrary.statistic;

/**
 * 统一管理权限申请的统计点
 */
public class EventKeys {
    public class PermissionKeys {
        public static final String TXL = "TXL";
        public static final String SBXX = "SBXX";
        public static final String CCKJ = "CCKJ";
        public static final String LY = "LY";
        public static final String DW = "DW";
        public static final String SXT = "SXT";
    }

    public class ActionKeys {
        public static final String CS = "cs";
        public static final String TY = "ty";
        public static final String SB = "sb";
        public static final String CLICK_SYSTEM_PERMISSION = "djty_sybyqx";
        public static final String SHOW_FIRST_BG = "scbg";
        public static final String BG = "bg";
        public static final String ENTER_BG = "ecbg";
        public static final String CLICK = "dj";
    }

    public class PositionKeys {
        public static final String SC = "sc";
        public static final String EC = "ec";
        public static final String XCZS = "xczs";
        public static final String ZDL = "zdl";
        public static final String QSQ = "qsq";
        public static final String QSZ = "qsz";
        public static final String QX = "qx";
    }

    public class PhaseKeys {
        public static final String DYC = "dyc";
        public static final String DEC = "dec";
    }

    public class DialogKeys {
        public static final String SQJG = "sqjg";
        public static final String TSY = "tsy";
        public static final String QD = "qd";
        public static final String WXTS = "wxts";
    }
}
