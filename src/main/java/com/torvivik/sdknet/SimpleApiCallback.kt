/*
 * Empty bodies for all four ApiCallback methods, so a subclass overrides only the events it
 * handles.
 */
package com.torvivik.sdknet

/**
 * An [ApiCallback] that does nothing; override what is needed.
 */
open class SimpleApiCallback<T> : ApiCallback<T> {
    override fun onFinish() {
    }

    override fun onStart() {
    }

    override fun onSuccess(result: T?) {
    }

    override fun onError(code: Int, msg: String?, t: Throwable?) {
    }
}
