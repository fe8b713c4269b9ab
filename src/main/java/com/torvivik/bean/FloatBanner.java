/*
 * Adds only an integer location to the fields inherited from BaseBanner.
 */
package com.torvivik.bean;

/**
 * 浮动广告条
 */

public class FloatBanner extends BaseBanner {
    public int location;//浮动广告条展现位置
}
