/*
 * Declares a Retrofit form-encoded POST that sends one tbAuthCode field and returns a Request
 * wrapping a CommonResponse of TbAuthData.
 */
package com.torvivik.api

import com.torvivik.alibc.bean.TbAuthData
import com.torvivik.sdknet.CommonResponse
import com.torvivik.sdknet.retrofit.Request
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface CommonApi {
    @FormUrlEncoded
    @POST("/user/taobaoAuthorization")
    fun bindTbAuth(@Field("tbAuthCode") code: String?): Request<CommonResponse<TbAuthData>>
}
