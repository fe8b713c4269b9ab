/*
 * Mutable carrier for one download's state. The no-argument constructor and the setters let a JSON
 * parser fill it, and the full constructor builds a complete update in one step.
 */
package com.torvivik.bean;

/**
 * The state of the app download a web page started, handed to its JS downloadChange(json) and kept
 * in SharedPrefs "download_data": tag and key the page gave, type (2 in progress, 9 downloaded),
 * progress in percent, state ("1" running, "10" installed, "0" file gone).
 */
public class DownloadChange {
    private String tag;
    private String type;
    /**
     * Percent from 0 to 100; a plain int, so it reads 0 until set.
     */
    private int progress;
    private String key;
    private String state;

    /**
     * Needed for JSON parsing, which creates the object empty and then fills it through the
     * setters.
     */
    public DownloadChange() {
    }

    /**
     * Sets every field at once; type and state are strings, e.g. type "2", progress 40 and state
     * "1" describe a running download at 40 percent.
     */
    public DownloadChange(String tag, String type, int progress, String key, String state) {
        this.tag = tag;
        this.type = type;
        this.progress = progress;
        this.key = key;
        this.state = state;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
