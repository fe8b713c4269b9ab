/*
 * Adapts a Retrofit call to an ApiCallback: enqueue fires onStart at once, then turns each
 * response or failure into either a body for onSuccess or a code, message and throwable for
 * onError. Each outcome is posted through the MainExecutor and followed by onFinish, unless cancel
 * has already set the shared canceled flag. Error text comes from getErrorMeg, which picks a
 * message style by ApiEncryptionSwitch. execute runs the same call synchronously instead.
 */
package com.torvivik.sdknet.call

import com.torvivik.debug.ApiEncryptionSwitch
import com.torvivik.sdknet.ApiCallback
import com.torvivik.sdknet.SdkNet
import com.torvivik.sdknet.retrofit.exception.BadRequestException
import com.torvivik.sdknet.retrofit.exception.UnauthorizedException
import java.net.SocketTimeoutException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Wraps a Retrofit call so results reach the callback through executor, and none are posted after
 * cancel(). With a null call, enqueue only invokes onStart and execute returns null.
 */
open class ApiCall<T>(private val call: Call<T>?, private val executor: MainExecutor) {
    /**
     * Checked only when a result is about to be posted; a runnable already handed to the executor
     * still runs after cancel.
     */
    private var canceled = false

    fun enqueue(callback: ApiCallback<T>?) {
        callback?.onStart()
        call?.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>?) {
                // A null response is reported as code 400 with the fixed message and no throwable.
                if (response == null) {
                    notifyError(400, "服务端响应异常", null, callback)
                    return
                }

                if (!response.isSuccessful) {
                    notifyError(response.code(), response.message(), HttpException(response), callback)

                } else {
                    val body = response.body()
                    // A 2xx with no body, such as a 204, still goes to onError with that HTTP
                    // code; with the switch off the message reads "HTTP ERROR: 204".
                    if (body == null) {
                        notifyError(response.code(), getErrorMeg(response.code(), null), HttpException(response), callback)
                    } else {
                        notifySuccess(body, callback)
                    }
                }
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                // Failures map to codes: timeout 2000, BadRequestException 3000 after
                // onBadRequest, UnauthorizedException 401 after onTokenExpired, anything else 400.
                if (t is SocketTimeoutException) {
                    notifyError(2000, getErrorMeg(null, t), t, callback)
                } else if (t is BadRequestException) {
                    SdkNet.netInstance().onBadRequest()
                    notifyError(3000, getErrorMeg(null, t), t, callback)
                } else if (t is UnauthorizedException) {
                    SdkNet.netInstance().onTokenExpired();
                    notifyError(401,getErrorMeg(null, t),t,callback)
                } else {
                    notifyError(400, "服务端响应异常", t, callback)

                }
            }

        })
    }

    /**
     * Skips the executor, callback and canceled flag; a non-2xx throws HttpException, a 2xx
     * returns the body, which may be null.
     */
    @Throws(Throwable::class)
    fun execute(): T? = call?.execute()?.run {
        if (!isSuccessful)
            throw HttpException(this)
        else body()
    }

    /**
     * When the switch is open every error gets the same user message, so the code and throwable
     * are ignored.
     */
    private fun getErrorMeg(httpCode: Int?, t: Throwable?): String {
        return if (ApiEncryptionSwitch.isOpen())
            getUserFriendlyMsg(httpCode, t)
        else getDeveloperFriendlyMsg(httpCode, t)
    }

    protected fun getDeveloperFriendlyMsg(code: Int?, t: Throwable?): String {
        return when {
            // An HTTP code takes priority, so failure paths pass null to reach the throwable
            // checks.
            code != null -> "HTTP ERROR: $code"
            t is SocketTimeoutException -> "SOCKET TIME OUT"
            t is BadRequestException -> "BADREQUEST"
            t is UnauthorizedException -> "TOKEN EXPIRE 401"
            else -> t?.message ?: "UN_KNOWN"
        }
    }

    protected fun getUserFriendlyMsg(code: Int?, t: Throwable?): String {
        return "服务端响应异常"
    }

    private fun notifySuccess(result: T, callback: ApiCallback<T>?) {
        if (!canceled)
            executor.execute(Runnable {
                callback?.onSuccess(result)
                callback?.onFinish()
            })

    }

    private fun notifyError(code: Int, msg: String, t: Throwable?, callback: ApiCallback<T>?) {
        if (!canceled)
            executor.execute(Runnable {
                callback?.onError(code, msg, t)
                callback?.onFinish()
            })

    }

    /**
     * After this, notifySuccess and notifyError drop results, so a canceled call may end without
     * onError or onFinish.
     */
    fun cancel() {
        this.call?.cancel()
        canceled = true
    }
}
