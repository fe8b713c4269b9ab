/*
 * Callback interface that delivers a single true or false outcome.
 */
package com.torvivik.home.view;

public interface BooleanCallback {
    void onResult(boolean result);
}
