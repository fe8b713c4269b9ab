/*
 * A single hook with no arguments or result, so it cannot report a failure back.
 */
package com.pelvivia;

/**
 * Host callback run by WlbRecoveryActivity after the app data has been wiped, on a background
 * thread.
 */
public interface WlbRecoveryCallback {

  void onReset();
}
