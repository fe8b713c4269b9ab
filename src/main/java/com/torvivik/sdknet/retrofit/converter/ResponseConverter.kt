/*
 * Turns a Retrofit response body into T. It reads the whole text, returns it unparsed when T is
 * String, maps a literal marker and a JSON code of 401 to exceptions, and otherwise parses the
 * text with fastjson.
 */
package com.torvivik.sdknet.retrofit.converter

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.torvivik.sdknet.retrofit.exception.BadRequestException
import com.torvivik.sdknet.retrofit.exception.EmptyResponseException
import com.torvivik.sdknet.retrofit.exception.UnauthorizedException
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Converter
import java.io.IOException
import java.lang.reflect.Type

/**
 * Retrofit responseBody 转 T
 */
class ResponseConverter<T> internal constructor(val type: Type?) : Converter<ResponseBody, T> {

    @Throws(IOException::class)
    override fun convert(value: ResponseBody?): T? {
        try {
            val s = (value?.string() ?: throw EmptyResponseException())
            // The String check comes first, so raw text skips both the marker and code checks.
            if (type == String::class.java) return s as T
            if (TextUtils.equals(s, "BADREQUEST")) throw BadRequestException()
            val jsonObject = JSONObject(s)
            // getInt throws when the text is not a JSON object or has no integer code, so every
            // non-String body must carry one.
            if (jsonObject.getInt("code") == 401) throw UnauthorizedException()
            val response: T? = JSON.parseObject(s, type)
            return response

        } finally {
            // Runs on success and on every throw, so the body is always released.
            value?.close()
        }
    }

}
