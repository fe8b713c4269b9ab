/*
 * Fires two requests at once and delivers one merged result, coordinating both callbacks through
 * local flags and a Handler they both capture. onStart is sent before either request is enqueued.
 * An error from this request goes straight to the caller, while an error from other only turns its
 * half into null.
 */
package com.torvivik.sdknet

import android.os.Handler
import com.torvivik.sdknet.retrofit.Request

/**
 * Runs this request and [other] together and hands the result of [mergeFunc] to [callback].
 * Once this request succeeds, [other] gets [timeout] ms before it is cancelled and merged as null.
 */
fun <T, E, R> Request<T>.mergeRequest(
    other: Request<E>,
    callback: ApiCallback<R>,
    mergeFunc: (T?, E?) -> R?,
    timeout: Long = 10000
) {
    var resultFirst: T? = null
    var resultSec: E? = null
    // These flags record how other ended, so the first callback can decide whether to merge at
    // once or wait.
    var isFirstFinish = false
    var isSecondFinish = false
    var isSecondError = false
    // Created only when this request succeeds before other ends; both sides clear it to stop the
    // pending timeout.
    var handler: Handler? = null
    callback.onStart()
    this.enqueue(object : SimpleApiCallback<T>() {

        // Cancels any pending timeout; a later result from other is then dropped because
        // isFirstFinish stays false.
        override fun onError(code: Int, msg: String?, t: Throwable?) {
            handler?.removeCallbacksAndMessages(null)
            callback.onError(code, msg, t)
            callback.onFinish()
        }

        override fun onSuccess(result: T?) {
            isFirstFinish = true
            resultFirst = result
            if (isSecondFinish) {
                callback.onSuccess(mergeFunc.invoke(resultFirst, resultSec))
                callback.onFinish()
            } else if (isSecondError) {
                callback.onSuccess(mergeFunc.invoke(resultFirst, null))
                callback.onFinish()
            } else {
                // Handler() binds to the looper of the thread delivering this success, so the
                // timeout runs there. With the default 10000 and success at 2 s, other is
                // cancelled and merged as null at about 12 s.
                handler = Handler()
                handler?.postDelayed(object : Runnable {
                    override fun run() {
                        other.cancel()
                        callback.onSuccess(mergeFunc.invoke(resultFirst, null))
                    }

                }, timeout)
            }
        }
    })

    other.enqueue(object : SimpleApiCallback<E>() {

        override fun onSuccess(result: E?) {
            // Clearing the handler first stops the timeout from also merging this pair.
            handler?.removeCallbacksAndMessages(null)
            isSecondFinish = true
            resultSec = result
            if (isFirstFinish) {
                callback.onSuccess(mergeFunc.invoke(resultFirst, resultSec))
                callback.onFinish()
            }
        }

        override fun onError(code: Int, msg: String?, t: Throwable?) {
            handler?.removeCallbacksAndMessages(null)
            isSecondError = true
            if (isFirstFinish) {
                callback.onSuccess(mergeFunc.invoke(resultFirst, null))
                callback.onFinish()
            }
        }
    })
}
