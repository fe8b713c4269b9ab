/*
 * Callback interface that hands a single boolean result to its implementer.
 */
package com.torvivik.view.callback;

public interface BooleanCallback {

    public void onResult(boolean ret);

}
