/*
 * onSuccess receives the list of paths; onFail carries no reason.
 */
package com.torvivik.share.poster

/**
 * Result of PosterClient.createPosters, on the main thread: the saved poster paths, or a failure.
 */
interface IPosterListener {
    fun onSuccess(data: List<String>)

    fun onFail()
}
