/*
 * Single-method callback that signals a home screen refresh.
 */
package com.torvivik.home.iview

interface IHomeCallbackNew {
   fun onRefresh()
}
