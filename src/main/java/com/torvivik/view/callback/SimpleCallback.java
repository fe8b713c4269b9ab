/*
 * Callback with one method that takes no arguments and returns nothing.
 */
package com.torvivik.view.callback;

public interface SimpleCallback {
    public void execute();
}
