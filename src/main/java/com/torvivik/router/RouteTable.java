/*
 * Three fixed path tables indexed from 1, where slot 0 is an empty placeholder. Any index outside
 * 1 to length minus 1 returns an empty string. Example: getMainPath(5) gives /web/order, while
 * getMainPath(0) and getMainPath(6) give an empty string.
 */
package com.torvivik.router;

/**
 * 按索引获取路由路径，索引越界时返回空串
 */
public class RouteTable {

    private static String[] mainPaths = {
            "",                                  // 索引 0 不使用
            "/web/banner",
            "/goods/list",
            "/goods/detail",
            "/main/activity",
            "/web/order",
    };

    private static String[] invitePaths = {
            "",
            "/web/banner",
            "/goods/list",
            "/goods/detail",
            "/nlogin/invite/friend",
    };

    /**
     * Same entries as invitePaths with slots 3 and 4 swapped, so index 3 gives the invite page
     * here.
     */
    private static String[] altPaths = {
            "",
            "/web/banner",
            "/goods/list",
            "/nlogin/invite/friend",
            "/goods/detail",
    };

    // ===== 公共 API =====

    public static String getMainPath(int index) {
        if (index > 0 && index < mainPaths.length) {
            return mainPaths[index];
        }
        return "";
    }

    public static String getInvitePath(int index) {
        if (index > 0 && index < invitePaths.length) {
            return invitePaths[index];
        }
        return "";
    }

    public static String getAltPath(int index) {
        if (index > 0 && index < altPaths.length) {
            return altPaths[index];
        }
        return "";
    }
}
