/*
 * init builds the single instance around the app's callback, and netInstance throws until init has
 * run. createService makes Retrofit services from that one client. Its interceptor asks the
 * callback for the token on every request, so a refreshed token applies from the next request on.
 * BaseJsonCallback reaches the callback through onBadRequest and onTokenExpired.
 */
package com.torvivik.sdknet

import com.torvivik.sdknet.retrofit.adapter.RequestCallAdapterFactory
import com.torvivik.sdknet.retrofit.converter.ResponseConverterFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

/**
 * The Retrofit side of the network core, set up once by [init] with the app's [NetCallback]: requests to the app's
 * server carry the login token, and the server's verdicts on a session reach the app through the callback.
 */
class SdkNet private constructor(debug: Boolean, private val callback: NetCallback) {

    /**
     * Built once per instance; connect and read each time out after 15 seconds.
     */
    private val retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .addInterceptor { chain ->
                        val token = callback.getToken()
                        // A null or empty token sends the request unchanged, without the header.
                        val request = chain.request()
                        chain.proceed(if (token.isNullOrEmpty()) request
                        else request.newBuilder().header(NetConstants.KEY_HEADER_TOKEN, token).build())
                    }
                    .build())
            .addCallAdapterFactory(RequestCallAdapterFactory())
            .addConverterFactory(ResponseConverterFactory())
            // In debug builds a broken service interface fails at once rather than at its first call.
            .validateEagerly(debug)
            .build()

    fun getToken(): String? = callback.getToken()

    fun getSignKey(): String? = callback.getSignKey()

    /** The server could not read a request (it answered BADREQUEST): the login token is refreshed. */
    fun onBadRequest() = callback.onRefreshToken()

    /** The server answered 401. */
    fun onTokenExpired() = callback.onSessionExpired()

    companion object {
        // Service paths are resolved against this base, which Retrofit requires to end in "/".
        const val BASE_URL = "https://www.app.example/"

        // A second init replaces it, and services created earlier keep the old Retrofit.
        private var instance: SdkNet? = null

        @JvmStatic
        fun init(debug: Boolean, callback: NetCallback) {
            instance = SdkNet(debug, callback)
        }

        @JvmStatic
        fun netInstance(): SdkNet = instance ?: throw IllegalStateException("SdkNet.init has not been called")

        @JvmStatic
        fun <T> createService(service: Class<T>): T = netInstance().retrofit.create(service)
    }
}
