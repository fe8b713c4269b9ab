/*
 * Two-outcome result hook: onSuccess or onError, neither carrying any detail.
 */
package com.jd.jdsdk

/**
 * Result of JDSdkWrapper.openUrl, posted on the main thread.
 */
interface IJDCallback {
    fun onSuccess()

    fun onError()
}
