/*
 * Two public fields, a title and a page URL, filled by JSON parsing.
 */
package com.torvivik.bean;

/**
 * The growth-value entry of the config (title and page).
 */
public class GrowthInfo {
    public String title;
    public String url;
}
