/*
 * Callback that receives each image URL as an adapter displays it.
 */
package com.torvivik.detail;

/**
 * 加载图片时的回调
 */

public interface OnImageSelectedListener {
    void onImageSelected(String url);
}
