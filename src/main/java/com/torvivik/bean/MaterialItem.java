/*
 * Public fields filled by JSON parsing. startTime and shareNum are kept as the server's strings
 * and are not parsed, and either picture list may be null.
 */
package com.torvivik.bean;

import java.util.List;

/**
 * One publicity material of the earn page (/recommend/materialList): the poster's icon and title, the
 * text (content, with "<br>" line breaks from the server), when it starts, how often it was shared,
 * the thumbnails shown (imageList) and the pictures saved and shared (picUrls).
 */
public class MaterialItem {
    public String id;
    public String icon;
    public String title;
    public String content;
    public String startTime;
    public String shareNum;
    public List<String> imageList;
    public List<String> picUrls;
}
