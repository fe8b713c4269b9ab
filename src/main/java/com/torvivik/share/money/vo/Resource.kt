package com.torvivik.share.money.vo

/**
 * A load's state with its data (on success) or message (on error), as the view models post it.
 */
class Resource<T>(val status: Status, val data: T?, val message: String?)
