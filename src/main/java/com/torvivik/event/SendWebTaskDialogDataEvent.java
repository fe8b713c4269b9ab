package com.torvivik.event;

/**
 * 给弹窗传参
 */

public class SendWebTaskDialogDataEvent {
}
