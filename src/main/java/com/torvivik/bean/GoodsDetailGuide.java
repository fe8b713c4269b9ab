/*
 * Serializable, so it can be put into a Bundle or an Intent extra. The text comes in a black part
 * and a red part, and isValid decides whether there is anything to show.
 */
package com.torvivik.bean;

import android.text.TextUtils;

/**
 * The detail page's "become an agent" guide: its two-part text, the guide button and the page it
 * opens.
 */
public class GoodsDetailGuide implements java.io.Serializable {
    private String textBlack;
    private String textRed;
    private String guide;
    private String url;

    public String getTextBlack() {
        return textBlack;
    }

    public void setTextBlack(String textBlack) {
        this.textBlack = textBlack;
    }

    public String getTextRed() {
        return textRed;
    }

    public void setTextRed(String textRed) {
        this.textRed = textRed;
    }

    public String getGuide() {
        return guide;
    }

    public void setGuide(String guide) {
        this.guide = guide;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Valid when either text part has content; e.g. an empty textBlack with a non-empty textRed is
     * valid, while guide and url alone are never enough.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(textBlack) || !TextUtils.isEmpty(textRed);
    }
}
