package com.torvivik.event;

/**
 * 刷新用户的Banner信息
 */

public class UpdateUserBannerEvent {

}
