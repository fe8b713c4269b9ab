/*
 * Builds, once per process, a list of two permission entries for the phone state permission and
 * then the storage permissions, each with an icon, title and summary from app resources and marked
 * necessary. Resources are read through ActivityTracker's application, so that application must be
 * available before `instance` is first read. A failed resource lookup prints its stack trace and
 * leaves the icon null or the text empty instead of throwing, so building the list does not fail
 * on a bad resource.
 */
package com.torvivik.permission

import android.Manifest
import android.graphics.drawable.Drawable
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.support.v4.content.res.ResourcesCompat
import com.zensanor.permissionlibrary.model.PermissionItem
import com.torvivik.R
import com.torvivik.os.ActivityTracker

class PermissionManager {
    /**
     * Public and mutable, so callers can change or replace the list after construction; the init
     * block fills it with the phone entry first and the storage entry second.
     */
    var mPermissionList: ArrayList<PermissionItem>? = ArrayList()

    init {
        mPermissionList?.add(
            PermissionItem().apply {
                icon = getDrawable(R.drawable.impower_ic_empower_mobile)
                title = getString(R.string.permission_phone_name)
                summary = getString(R.string.permission_phone_summary)
                permission = Manifest.permission.READ_PHONE_STATE
                necessary = true
            })

        mPermissionList?.add(
            PermissionItem().apply {
                icon = getDrawable(R.drawable.impower_ic_empower_store)
                title = getString(R.string.permission_storage_name)
                summary = getString(R.string.permission_storage_summary)
                // The storage entry sets the `permissions` array so that one item covers both
                // write and read access; the phone entry sets the single `permission`.
                permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                necessary = true
            })
    }

    /**
     * A null id returns null without any lookup; any exception from the lookup is printed and
     * gives null.
     */
    private fun getDrawable(@DrawableRes drawableId: Int?): Drawable? {
        return drawableId?.let {
            // This `return` exits getDrawable itself, not just the let lambda.
            return try {
                ResourcesCompat.getDrawable(ActivityTracker.getApplication().resources, it, null)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }

    /**
     * A null id falls through to the trailing elvis and gives ""; a failed lookup also gives "",
     * so callers never receive null.
     */
    private fun getString(@StringRes stringId: Int?): String {
        return stringId?.let {
            return try {
                ActivityTracker.getApplication().resources.getString(it)
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        } ?: ""
    }

    companion object {
        @Volatile
        private var INSTANCE: PermissionManager? = null

        @JvmStatic
        val instance: PermissionManager
            get() = INSTANCE ?: synchronized(PermissionManager::class.java) {
                INSTANCE
                    ?: PermissionManager().also { INSTANCE = it }
            }
    }
}
