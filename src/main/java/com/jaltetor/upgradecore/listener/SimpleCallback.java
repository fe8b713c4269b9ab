/*
 * A single callback that takes no arguments and returns nothing.
 */
package com.jaltetor.upgradecore.listener;

public interface SimpleCallback {
    void onCallback();
}
