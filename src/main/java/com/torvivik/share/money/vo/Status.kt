/*
 * Three states. Resource pairs one with its data or message.
 */
package com.torvivik.share.money.vo

/**
 * State of a load the earn pages watch.
 */
enum class Status {
    SUCCESS, ERROR, LOADING
}
