/*
 * Mutable holder for the upgrade answer's data block, wrapped by CommonResponse: version and log
 * text, the full package's link, size and checksum, the patch fields and the prompt settings. Each
 * field has a getter and setter that repeat its snake_case name. Two booleans, fromManualCheck and
 * tagApkReady, carry the local state noted on them. Being Serializable, the whole object can go
 * through Java serialization, for example into an Intent extra, and toString prints every field
 * for logs.
 */
package com.jaltetor.upgradecore.bean;

import java.io.Serializable;

/**
 * 升级接口返回的 data：新版本信息、下载地址与校验值、差分包信息、提示频率
 */
public class UnityUpdateResponse implements Serializable {
    /**
     * Fixed at 1, so added fields keep older serialized copies readable, with the new fields at
     * their defaults; changing a field's type breaks reading those copies.
     */
    private static final long serialVersionUID = 1L;

    private String updatetype;
    /**
     * Like diff_filesize, diff_g_ceil and notice_type, this primitive stays 0 when never set, so a
     * missing value cannot be told from an explicit 0.
     */
    private int update_level;
    /**
     * Held as text, not a boolean; whatever reads it has to compare or parse the string itself.
     */
    private String need_update;
    private String packname;
    private String updatelog;
    private String version;
    private String user_version;
    private String downurl;
    /**
     * The full package size is text while diff_filesize is a long, so comparing the two sizes
     * means parsing this one first.
     */
    private String filesize;
    private String md5;
    private String diff_downurl;
    private String diff_file_md5;
    private String diff_check_merge_md5;
    private long diff_filesize;
    private float diff_g_ceil;
    private String diff_network_type;
    private int notice_type;
    /**
     * Text, even though notice_type next to it is an int.
     */
    private String notice_num;
    /** 来自手动检测 */
    private boolean fromManualCheck;
    /** 安装包已下载好 */
    private boolean tagApkReady;

    public String getUpdatetype() {
        return updatetype;
    }

    public void setUpdatetype(String updatetype) {
        this.updatetype = updatetype;
    }

    public int getUpdate_level() {
        return update_level;
    }

    public void setUpdate_level(int update_level) {
        this.update_level = update_level;
    }

    public String getNeed_update() {
        return need_update;
    }

    public void setNeed_update(String need_update) {
        this.need_update = need_update;
    }

    public String getPackname() {
        return packname;
    }

    public void setPackname(String packname) {
        this.packname = packname;
    }

    public String getUpdatelog() {
        return updatelog;
    }

    public void setUpdatelog(String updatelog) {
        this.updatelog = updatelog;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUser_version() {
        return user_version;
    }

    public void setUser_version(String user_version) {
        this.user_version = user_version;
    }

    public String getDownurl() {
        return downurl;
    }

    public void setDownurl(String downurl) {
        this.downurl = downurl;
    }

    public String getFilesize() {
        return filesize;
    }

    public void setFilesize(String filesize) {
        this.filesize = filesize;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getDiff_downurl() {
        return diff_downurl;
    }

    public void setDiff_downurl(String diff_downurl) {
        this.diff_downurl = diff_downurl;
    }

    public String getDiff_file_md5() {
        return diff_file_md5;
    }

    public void setDiff_file_md5(String diff_file_md5) {
        this.diff_file_md5 = diff_file_md5;
    }

    public String getDiff_check_merge_md5() {
        return diff_check_merge_md5;
    }

    public void setDiff_check_merge_md5(String diff_check_merge_md5) {
        this.diff_check_merge_md5 = diff_check_merge_md5;
    }

    public long getDiff_filesize() {
        return diff_filesize;
    }

    public void setDiff_filesize(long diff_filesize) {
        this.diff_filesize = diff_filesize;
    }

    public float getDiff_g_ceil() {
        return diff_g_ceil;
    }

    public void setDiff_g_ceil(float diff_g_ceil) {
        this.diff_g_ceil = diff_g_ceil;
    }

    public String getDiff_network_type() {
        return diff_network_type;
    }

    public void setDiff_network_type(String diff_network_type) {
        this.diff_network_type = diff_network_type;
    }

    public int getNotice_type() {
        return notice_type;
    }

    public void setNotice_type(int notice_type) {
        this.notice_type = notice_type;
    }

    public String getNotice_num() {
        return notice_num;
    }

    public void setNotice_num(String notice_num) {
        this.notice_num = notice_num;
    }

    public boolean isFromManualCheck() {
        return fromManualCheck;
    }

    public void setFromManualCheck(boolean fromManualCheck) {
        this.fromManualCheck = fromManualCheck;
    }

    /**
     * False by default, so an object that never had it set reports the package as not ready.
     */
    public boolean isTagApkReady() {
        return tagApkReady;
    }

    public void setTagApkReady(boolean tagApkReady) {
        this.tagApkReady = tagApkReady;
    }

    @Override
    public String toString() {
        // Strings go inside quotes by concatenation, so a null prints as 'null', the same as the
        // literal text null; every field is printed in full, updatelog and both download links
        // included.
        return "UnityUpdateResponse{"
                + "updatetype='" + updatetype + "'"
                + ", update_level=" + update_level
                + ", need_update='" + need_update + "'"
                + ", packname='" + packname + "'"
                + ", updatelog='" + updatelog + "'"
                + ", version='" + version + "'"
                + ", user_version='" + user_version + "'"
                + ", downurl='" + downurl + "'"
                + ", filesize='" + filesize + "'"
                + ", md5='" + md5 + "'"
                + ", diff_downurl='" + diff_downurl + "'"
                + ", diff_file_md5='" + diff_file_md5 + "'"
                + ", diff_check_merge_md5='" + diff_check_merge_md5 + "'"
                + ", diff_filesize=" + diff_filesize
                + ", diff_g_ceil=" + diff_g_ceil
                + ", diff_network_type='" + diff_network_type + "'"
                + ", notice_type=" + notice_type
                + ", notice_num='" + notice_num + "'"
                + ", fromManualCheck=" + fromManualCheck
                + ", tagApkReady=" + tagApkReady
                + '}';
    }
}
