package com.torvivik.bean;

/**
 * Four plain strings with no defaults, so any may be null.
 */
public class ShareData {
    public String icon;//分享图标链接
    public String title;//分享标题
    public String link;//分享链接
    public String content;//分享内容
}
