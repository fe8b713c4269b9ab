/*
 * Receives the jump and close actions that a dialog reports.
 */
package com.torvivik.home.selection;

public interface DialogListener {

    void onJump();

    void onClose();
}
