/*
 * Singleton builder that starts an update check. Only the autoCheck flag reaches UpdateManager2,
 * where it becomes the isManual argument with its value inverted.
 */
package com.torvivik.update

import android.content.Context

/**
 * 首页启动时的更新检测，经 UpdateManager2 交给升级 SDK
 */
class UpdateChecker private constructor() {
    /**
     * Defaults to false, so check() without setAutoCheck(true) runs as a manual check.
     */
    private var autoCheck = false

    fun setAutoCheck(autoCheck: Boolean): UpdateChecker {
        this.autoCheck = autoCheck
        return this
    }

    /**
     * The SDK shows its toasts and its loading dialog on manual checks only, so both follow setAutoCheck.
     */
    fun setShowToast(showToast: Boolean): UpdateChecker {
        // The argument is ignored; the method only returns this so calls can be chained.
        return this
    }

    fun setShowLoading(showLoading: Boolean): UpdateChecker {
        return this
    }

    fun check(context: Context) {
        // autoCheck true gives isManual false, and the reverse.
        UpdateManager2.checkUpdate(!autoCheck, context)
    }

    companion object {
        private val INSTANCE = UpdateChecker()

        @JvmStatic
        fun getInstance(): UpdateChecker {
            return INSTANCE
        }
    }
}
