/*
 * One no-argument notification hook; implementers put their action in onCallback.
 */
package com.torvivik.base;

public interface Callback {
    void onCallback();
}
