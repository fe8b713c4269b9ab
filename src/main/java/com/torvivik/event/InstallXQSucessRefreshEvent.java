package com.torvivik.event;

/**
 * 安装成功后刷新
 */
public class InstallXQSucessRefreshEvent {

}
