/*
 * SdkNet reads getToken for every request's header, calls onSessionExpired on a 401 reply and
 * calls onRefreshToken on a BADREQUEST reply.
 */
package com.torvivik.sdknet

/**
 * The app's hooks for the network core: the login token and sign key it sends, and what to do when
 * the server reports an expired session or a request it could not read.
 */
interface NetCallback {
    fun getToken(): String?

    fun onSessionExpired()

    fun onRefreshToken()

    fun getSignKey(): String?
}
