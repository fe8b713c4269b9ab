/*
 * Wraps each Retrofit Call in a Request that carries a main-thread executor, and reports the
 * stored response type so Retrofit picks the matching body converter.
 */
package com.torvivik.sdknet.retrofit.adapter

import com.torvivik.sdknet.call.MainExecutor
import com.torvivik.sdknet.retrofit.Request
import retrofit2.Call
import retrofit2.CallAdapter
import java.lang.reflect.Type

/**
 * Call -> Request
 */
class RequestCallAdapter<T>(private val responseType: Type) : CallAdapter<T, Request<T>> {

    /**
     * Created on the first adapt call, then reused for every Request this adapter returns.
     */
    private val mainExecutorDelegate = lazy { MainExecutor() }

    override fun adapt(deletegate: Call<T>): Request<T>? {
        return Request(deletegate, mainExecutor)
    }

    override fun responseType(): Type? {
        return responseType
    }

    /**
     * 主线程Executor
     */
    private val mainExecutor: MainExecutor
        get() = mainExecutorDelegate.value

}
