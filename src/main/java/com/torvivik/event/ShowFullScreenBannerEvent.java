package com.torvivik.event;

/**
 * 显示全屏Banner
 */

public class ShowFullScreenBannerEvent {
}
