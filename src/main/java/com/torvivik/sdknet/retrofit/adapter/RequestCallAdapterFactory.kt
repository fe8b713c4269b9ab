/*
 * Lets Retrofit build service methods declared to return Request<T>. Other return types get null,
 * so the next factory is tried. A raw Request throws, and the upper bound of T becomes the
 * response type.
 */
package com.torvivik.sdknet.retrofit.adapter

import com.torvivik.sdknet.retrofit.Request
import retrofit2.CallAdapter
import retrofit2.Retrofit
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Adapts service methods that return [Request]<T>.
 */
class RequestCallAdapterFactory : CallAdapter.Factory() {
    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        if (getRawType(returnType) != Request::class.java) return null
        if (returnType !is ParameterizedType) throw IllegalStateException("Request must be parameterized: Request<T>")
        return RequestCallAdapter<Any>(getParameterUpperBound(0, returnType))
    }
}
