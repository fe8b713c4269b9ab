/*
 * An immutable update-check result handed to the host app. It holds whether the update is forced,
 * the package name, the update log, two version strings, the download URL and the file size.
 */
package com.jaltetor.commonlib.bean;

/**
 * 交给接入方的升级检查结果
 */
public class UpgradeResponse {
    private final boolean needUpdate;
    private final String packname;
    private final String updatelog;
    private final String version;
    private final String user_version;
    private final String downurl;
    private final String filesize;

    /**
     * Values are stored exactly as given, with no checks; filesize stays a string.
     */
    public UpgradeResponse(boolean needUpdate, String packname, String updatelog, String version, String user_version, String downurl, String filesize) {
        this.needUpdate = needUpdate;
        this.packname = packname;
        this.updatelog = updatelog;
        this.version = version;
        this.user_version = user_version;
        this.downurl = downurl;
        this.filesize = filesize;
    }

    /** True when the update is forced (level 2, or the installed version is listed in need_update). */
    public boolean isForceUpdate() {
        return needUpdate;
    }
}
