/*
 * Search keyword with a mode flag; canUseSearch is true only when isSearch equals
 * NEED_USE_SEARCH_HINT. No-arg instances start with an empty title and ONLY_SHOW_HOME.
 */
package com.torvivik.bean;

import java.io.Serializable;

/**
 * 搜索关键字对象
 */

public class SearchKeyWord implements Serializable {

    public static final int ONLY_SHOW_HOME = 0;// tab处搜索按钮只跳转至首页
    public static final int NEED_USE_SEARCH_HINT = 1;// tab处搜索按钮跳转至具体的搜索

    public String title = "";
    public int isSearch = ONLY_SHOW_HOME;

    public SearchKeyWord() {
    }

    public SearchKeyWord(String keyWord, int isSearch) {
        this.title = keyWord;
        this.isSearch = isSearch;
    }

    public boolean canUseSearch() {
        return isSearch == NEED_USE_SEARCH_HINT;
    }
}
