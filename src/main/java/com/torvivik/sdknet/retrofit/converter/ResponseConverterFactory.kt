/*
 * Gives every response type, whatever its annotations, to a ResponseConverter built for that type,
 * so no later converter factory is asked for bodies.
 */
package com.torvivik.sdknet.retrofit.converter

import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * Reads every response body with [ResponseConverter].
 */
class ResponseConverterFactory : Converter.Factory() {
    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *> {
        return ResponseConverter<Any>(type)
    }
}
