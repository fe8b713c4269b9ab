/*
 * Puts banner clicks behind a login check. When a banner needs a check and no user is logged in,
 * it opens the login or register screen and registers itself with TrimManager. When onTrim() is
 * called, it replays the saved banner's click. A true result from shouldTrim means the click was
 * intercepted and the caller should not handle it.
 */
package com.torvivik.interceptor

import com.torvivik.bean.BaseBanner
import com.torvivik.collect.UserHelper
import com.torvivik.login.LoginActivity
import com.torvivik.login.RegisterActivity
import com.torvivik.os.ActivityTracker
import java.util.HashMap

class BaseBannerLoginIntercepor : TrimListener<BaseBanner> {

    private var mBaseBanner: BaseBanner? = null

    /**
     * 拦截的话，返回值为true
     * 不拦截返回值为false
     */
    override fun shouldTrim(banner: BaseBanner?): Boolean {
        // Saved even when nothing is intercepted; onTrim() replays the click of the last banner
        // passed in.
        mBaseBanner = banner

        if (banner != null && needInterceptor(banner)) {
            // The listener is registered before either screen is chosen. If the banner needs
            // neither login nor registration, false is returned but this instance still stays the
            // TrimManager listener.
            TrimManager.getInstance().setListener(this)

            if (banner.needToLogin()) {
                // Login wins when a banner asks for both login and registration.
                LoginActivity.startWithInterceptFlag(ActivityTracker.getApplication(), true)
                return true
            } else if (banner.needToRegister()) {
                // These flags ask the register screen to show a login button and mark the launch
                // as intercepted.
                val params = HashMap<String, Any>()
                params["key_need_loginbtn"] = true
                params["login_intercept_flag"] = true
                RegisterActivity.startWithParams(ActivityTracker.getApplication(), params)
                return true
            }
        }

        return false
    }

    override fun onTrim() {
        mBaseBanner?.dealClick()
    }

    companion object {

        /**
         * True only for a non-null banner whose needCheck() holds while UserHelper reports no
         * login. A null banner is never intercepted.
         */
        fun needInterceptor(banner: BaseBanner?): Boolean {
            if (banner != null && banner.needCheck()) {
                val hasLogged = UserHelper.getInstance().isLoggedIn
                if (!hasLogged) {
                    return true
                }
            }
            return false
        }
    }
}
