/*
 * Search history item that is either a header row or a content row, carrying a word and an
 * optional text color. A color string is parsed into an int, with a fallback default when parsing
 * fails. Records are equal and hash by word alone, so records with the same word collapse into one
 * in hash-based sets.
 */
package com.torvivik.search.model;

import android.graphics.Color;
import android.text.TextUtils;

import com.torvivik.bean.BaseBanner;

import java.io.Serializable;

/**
 * 搜索记录
 *
 */

public class SearchRecord extends BaseBanner implements Serializable {

    public static final int HEADER = 0;
    public static final int CONTENT = 1;

    private static final int DEFAULT_COLOR = Color.parseColor("#333333");

    public int type = CONTENT;

    public String word;
    public String color = "";
    public int textColor = DEFAULT_COLOR;

    public SearchRecord() {
    }

    public SearchRecord(int type, String word) {
        this.type = type;
        this.word = word;
    }

    public SearchRecord(int type, String word, String colorStr) {
        this.type = type;
        this.word = word;
        this.color = colorStr;
        // Parsed once here; a null or unparsable string gives the default color.
        this.textColor = parseColor(colorStr);
    }

    public String getColor() {
        return color;
    }

    public int getParsedColor() {
        // An empty color returns the stored textColor; otherwise the string is parsed again on
        // every call, so later changes to the public field take effect.
        return TextUtils.isEmpty(color) ? textColor : parseColor(color);
    }

    private int parseColor(String colorStr) {
        if (colorStr == null) {
            return DEFAULT_COLOR;
        }

        int color;

        // Trim first so " #FF0000 " parses; anything Color.parseColor rejects, such as "abc",
        // falls back to the default.
        colorStr = colorStr.trim();
        try {
            color = Color.parseColor(colorStr);
        } catch (Exception e) {
            color = DEFAULT_COLOR;
        }
        return color;
    }


    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SearchRecord) {
            SearchRecord other = (SearchRecord) obj;
            // Only the word counts: type and color are ignored.
            return TextUtils.equals(this.word, other.word);
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Null and empty words both hash to 0, consistent with word-based equals.
        return TextUtils.isEmpty(word) ? 0 : word.hashCode();
    }
}
