/*
 * Extends BaseBanner with time-window and display-duration fields and has no logic of its own.
 */
package com.torvivik.bean;

public class LaunchBanner extends BaseBanner {
    /*过期时间*/
    public long endTime;
    /*开始时间*/
    public long startTime;
    /**
     * 启动页的展示时间
     */
    public int displayTime;
}
