package com.torvivik.event;

/**
 * 刷新token成功
 */

public class RefreshTokenSuccessEvent {
}
