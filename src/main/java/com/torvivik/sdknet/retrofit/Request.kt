package com.torvivik.sdknet.retrofit

import com.torvivik.sdknet.call.ApiCall
import com.torvivik.sdknet.call.MainExecutor
import retrofit2.Call

/**
 * What the service methods return: a Retrofit call delivering on the main thread (see [ApiCall]).
 */
class Request<T>(call: Call<T>?, executor: MainExecutor) : ApiCall<T>(call, executor)
