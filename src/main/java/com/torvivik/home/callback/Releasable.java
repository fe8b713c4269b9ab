/*
 * One-method interface for objects that can be told to release.
 */
package com.torvivik.home.callback;

public interface Releasable {
    void release();
}
