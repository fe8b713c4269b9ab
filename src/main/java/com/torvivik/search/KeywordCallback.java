/*
 * Callback interface that receives the current keyword as a string.
 */
package com.torvivik.search;

/**
 * 回调当前关键词
 *
 */

public interface KeywordCallback {
    void  onKeyword(String keyword);
}
