package com.torvivik.event;

/**
 * 用户状态更新
 */

public class UpdateUserTypeEvent {
}
