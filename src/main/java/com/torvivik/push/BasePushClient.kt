/*
 * Declares a single abstract hook that handles an incoming push Intent, which may be null.
 */
package com.torvivik.push

import android.content.Intent

abstract class BasePushClient {
    abstract fun dealMessage(intent: Intent?)
}
