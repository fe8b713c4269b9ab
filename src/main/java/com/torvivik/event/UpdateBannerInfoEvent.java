package com.torvivik.event;

/**
 * 刷新Banner信息
 */

public class UpdateBannerInfoEvent {

}
