/*
 * Holds the host's upgrade settings, built from an app key and then chained through setters that
 * each return this, e.g. new
 * UpgradeConfig(key).setLoadingDialogMaker(m).setNeedReportIgnoreTime(true). Values never assigned
 * keep Java defaults: false, 0 and null, apart from appkey and ext, which start empty. The dialog
 * makers are read back by the upgrade screens; DialogRequest, for one, gets the loading maker from
 * here.
 */
package com.jaltetor.upgradecore.config;

import com.jaltetor.commonlib.interfacz.ILoadingDialogMaker;
import com.jaltetor.commonlib.interfacz.INotWifiDialogMaker;
import com.jaltetor.commonlib.interfacz.IUpgradeDialogMaker;

import java.util.ArrayList;

/**
 * 升级参数配置
 */
public class UpgradeConfig {
    /**
     * The constructor replaces this empty start with its argument, null included.
     */
    private String appkey = "";
    private String ext = "";
    private boolean needReportIgnoreTime;
    private boolean uMengStatisticsSwitch;
    /** 自动检测的最小间隔（毫秒） */
    private long intervalRequestTim;
    private ArrayList<String> popWhiteList;
    private ArrayList<String> popBlackList;
    private IUpgradeDialogMaker upgradeDialogMaker;
    private INotWifiDialogMaker notWifiDialogMaker;
    private ILoadingDialogMaker loadingDialogMaker;

    public UpgradeConfig(String appkey) {
        this.appkey = appkey;
    }

    public String getAppkey() {
        return appkey;
    }

    public String getExt() {
        return ext;
    }

    public boolean isNeedReportIgnoreTime() {
        return needReportIgnoreTime;
    }

    public UpgradeConfig setNeedReportIgnoreTime(boolean needReportIgnoreTime) {
        this.needReportIgnoreTime = needReportIgnoreTime;
        return this;
    }

    public boolean isuMengStatisticsSwitch() {
        return uMengStatisticsSwitch;
    }

    public long getIntervalRequestTim() {
        return intervalRequestTim;
    }

    /**
     * Returns the live list itself, null unless assigned, so callers must check for null and any
     * change they make shows in this config.
     */
    public ArrayList<String> getPopWhiteList() {
        return popWhiteList;
    }

    public ArrayList<String> getPopBlackList() {
        return popBlackList;
    }

    public IUpgradeDialogMaker getUpgradeDialogMaker() {
        return upgradeDialogMaker;
    }

    public UpgradeConfig setUpgradeDialogMaker(IUpgradeDialogMaker upgradeDialogMaker) {
        this.upgradeDialogMaker = upgradeDialogMaker;
        return this;
    }

    public INotWifiDialogMaker getNotWifiDialogMaker() {
        return notWifiDialogMaker;
    }

    public UpgradeConfig setNotWifiDialogMaker(INotWifiDialogMaker notWifiDialogMaker) {
        this.notWifiDialogMaker = notWifiDialogMaker;
        return this;
    }

    /**
     * Null when the host gave no loading maker; DialogRequest then finishes its page at once
     * instead of showing a spinner.
     */
    public ILoadingDialogMaker getLoadingDialogMaker() {
        return loadingDialogMaker;
    }

    public UpgradeConfig setLoadingDialogMaker(ILoadingDialogMaker loadingDialogMaker) {
        this.loadingDialogMaker = loadingDialogMaker;
        return this;
    }
}
