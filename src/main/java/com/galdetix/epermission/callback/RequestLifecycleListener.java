package com.galdetix.epermission.callback;

/**
 * 申请权限时使用透明Activity，权限申请请求的生命周期状态
 * 自定义页面模式下,自行实现关于该页面申请结果的状态通知点
 */

public interface RequestLifecycleListener {

    /**
     * 准备开始申请请求时
     */
    void start();

    /**
     * 申请请求后的Activity已经回到前台
     */
    void onResume();
}
