/*
 * Display history of one banner, stored as JSON by FullScreenBannerDialogManager.
 */
package com.torvivik.home.dialog.state;

/**
 * 弹出记录
 */
public class DisplayRecord {
    public int showCount;
    public long lastShownTime;
    public long createdAt;
}
