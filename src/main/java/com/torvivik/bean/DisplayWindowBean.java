/*
 * Keeps each window as a raw fastjson JSONObject, so its fields are read by key according to the
 * window's type.
 */
package com.torvivik.bean;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * The home display windows (/index/windowBanner): each window has a type (goods windows or a
 * banner window), a title, an icon, a link to more and its items.
 */
public class DisplayWindowBean {
    public List<JSONObject> list;
}
