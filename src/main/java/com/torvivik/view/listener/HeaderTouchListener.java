/*
 * A single callback that carries the touch state as a boolean flag.
 */
package com.torvivik.view.listener;

/**
 * Told whether a finger is down on the cart header (true on down, false on up or cancel).
 */
public interface HeaderTouchListener {
    void onHeaderTouch(boolean touching);
}
