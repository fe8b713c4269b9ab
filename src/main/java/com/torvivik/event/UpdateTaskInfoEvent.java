package com.torvivik.event;

/**
 * 刷新任务
 */

public class UpdateTaskInfoEvent {

}
