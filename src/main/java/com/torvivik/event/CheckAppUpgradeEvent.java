package com.torvivik.event;

/**
 * 检测App是否需要升级
 */

public class CheckAppUpgradeEvent {
}
