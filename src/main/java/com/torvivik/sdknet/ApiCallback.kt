/*
 * onSuccess may receive null, and onError's message and throwable may be null too.
 */
package com.torvivik.sdknet

/**
 * Result of a [com.torvivik.sdknet.retrofit.Request]; see ApiCall for the order of the calls.
 */
interface ApiCallback<T> {
    fun onFinish()

    fun onStart()

    fun onSuccess(result: T?)

    fun onError(code: Int, msg: String?, t: Throwable?)
}
