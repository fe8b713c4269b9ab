package com.torvivik.interceptor

import android.content.Intent
import com.torvivik.collect.UserHelper
import com.torvivik.common.SharedPrefs
import com.torvivik.router.RouteBuilder
import com.torvivik.router.target.PathTarget

/**
 * When no user is logged in, this opens login or register and keeps the original route so
 * onTrim() can replay it.
 */
class PushLoginInterceptor : TrimListener<RouteBuilder> {

    private var mRouterOptions: RouteBuilder? = null

    /**
     * Returns true when it redirected to login; false lets the caller go on with the original
     * route.
     */
    override fun shouldTrim(routerOptions: RouteBuilder?): Boolean {

        val hasLogged = UserHelper.getInstance().isLoggedIn

        if (!hasLogged) {

            // Saved and registered as the TrimManager listener so onTrim() can navigate to the
            // original destination later.
            mRouterOptions = routerOptions
            TrimManager.getInstance().setListener(this)

            val options = RouteBuilder.onTrim()
                .withFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK)
                .withBoolean("login_intercept_flag", true)

            val hasLoginRecord =
                SharedPrefs.getBoolean("key_has_login_record", false)
            // Users with a login record go to the login page; others go to register with
            // key_need_loginbtn set.
            if (hasLoginRecord) {
                options.withTarget(PathTarget("/login/login"))
            } else {
                options.withBoolean("key_need_loginbtn", true)
                options.withTarget(PathTarget("/login/register"))
            }
            options.navigate()

            return true
        } else {
            return false
        }
    }

    override fun onTrim() {
        mRouterOptions?.navigate()
    }

    companion object {

        @JvmStatic
        fun newInstance(): PushLoginInterceptor {
            return PushLoginInterceptor()
        }
    }
}
