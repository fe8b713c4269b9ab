/*
 * Callback to notify once a permission has been granted.
 */
package com.torvivik.permission.api

interface IPermissionCallback {
    /**
     * 权限授予回调
     */
    fun onPermissionGrant()
}
