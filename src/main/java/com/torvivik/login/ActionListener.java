/*
 * Callback pair marking the start and the finish of an action.
 */
package com.torvivik.login;

public interface ActionListener {
    void onStart();

    void onFinish();
}
