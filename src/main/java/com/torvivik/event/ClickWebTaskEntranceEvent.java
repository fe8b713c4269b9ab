package com.torvivik.event;

/**
 * touch web任务入口，打开web活动
 */

public class ClickWebTaskEntranceEvent {
}
