package com.torvivik.event;

/**
 * 强制关闭弹框
 */

public class ForceCancelEvent {

}
