/*
 * Thin wrappers over the default EventBus instance. register and unregister check the current
 * registration first, so repeated or unmatched calls are no-ops rather than errors.
 */
package com.torvivik.util;

import org.greenrobot.eventbus.EventBus;

/**
 * Description: EventBus相关操作工具类
 */
public class EventBusUtil {

    /**
     * 注册EventBus订阅者
     *
     * @param subscriber 订阅者
     */
    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    /**
     * 取消EventBus订阅者
     *
     * @param subscriber 订阅者
     */
    public static void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    /**
     * 发布事件
     *
     * @param event 事件内容
     */
    public static void postEvent(Object event) {
        EventBus.getDefault().post(event);
    }

    /**
     * 发布粘性事件
     *
     * @param event 事件内容
     */
    public static void postStickyEvent(Object event) {
        // A sticky event is kept as the latest event of its type and delivered to sticky
        // subscribers that register later, until removed.
        EventBus.getDefault().postSticky(event);
    }

    /**
     * 移除粘性事件
     *
     * @param event 事件内容
     */
    public static void removeStickyEvent(Object event) {
        if (event != null) {
            EventBus.getDefault().removeStickyEvent(event);
        }
    }
}
