/*
 * Sets up push registration once per app start: Xiaomi push on MIUI ROMs, otherwise Umeng push
 * plus Huawei registration. The ROM check runs once when the companion loads and fixes which path
 * initPush takes. On the Umeng path, a successful registration passes the token to setAppInfo and
 * tracePushInfo and then refreshes the push alias. Notification clicks with custom actions go to
 * PushRouter.
 */
package com.torvivik.push

import android.app.Application
import android.content.Context
import android.text.TextUtils
import com.torvivik.bean.GSQUser
import com.torvivik.collect.UserHelper
import com.torvivik.common.log.Logger
import com.torvivik.common.setAppInfo
import com.torvivik.os.ActivityTracker
import com.torvivik.statistic.WlbStatisticHelper
import com.torvivik.util.DeviceUtils
import com.torvivik.util.ProcessUtils
import com.torvivik.util.PushAliasManager
import com.umeng.message.IUmengRegisterCallback
import com.umeng.message.PushAgent
import com.umeng.message.UmengNotificationClickHandler
import com.umeng.message.entity.UMessage
import com.xiaomi.mipush.sdk.MiPushClient
import org.android.agoo.huawei.HuaWeiRegister

class PushManager {
    companion object {
        /**
         * Computed once when the companion loads, so every later call sees the same choice.
         */
        private var useMiPush: Boolean = DeviceUtils.isMiuiRom(DeviceUtils.getRomName())

        @JvmStatic
        fun canUseMiPush(): Boolean {
            return useMiPush
        }

        @JvmStatic
        fun initPush(application: Application?) {
            // A null application turns the whole call into a no-op. The Xiaomi and Umeng calls use
            // ActivityTracker's application, while the Huawei call uses this parameter.
            application?.let {
                if (canUseMiPush()) {
                    // Xiaomi push is only registered from the main process
                    if (ProcessUtils.isMainProcess(ActivityTracker.getApplication())) {
                        MiPushClient.registerPush(ActivityTracker.getApplication(),
                            "YOUR_MI_APP_ID",
                            "YOUR_MI_APP_KEY"
                        )
                    }
                } else {
                    val mPushAgent: PushAgent = PushAgent.getInstance(ActivityTracker.getApplication())
                    // Only custom-action clicks are overridden; the raw message, possibly null,
                    // goes to PushRouter.
                    mPushAgent.notificationClickHandler = object : UmengNotificationClickHandler() {
                        override fun dealWithCustomAction(context: Context?, msg: UMessage?) {
                            PushRouter.routeUMessage(msg)
                        }
                    }
                    mPushAgent.setDisplayNotificationNumber(10)
                    mPushAgent.setResourcePackageName("com.torvivik")
                    mPushAgent.register(object : IUmengRegisterCallback {

                        override fun onSuccess(deviceToken: String) {
                            Logger.d("UMENG_PUSH", "注册成功：deviceToken：-------->  $deviceToken")
                            // An empty token skips the info and statistics calls, but the alias
                            // update below still runs on every success.
                            if (!TextUtils.isEmpty(deviceToken)) {
                                // This path passes platform code 1 to both calls; tracePushInfo
                                // ignores a platform that is null or not above zero.
                                setAppInfo(deviceToken, 1)
                                tracePushInfo(deviceToken, 1)
                            }
                            PushAliasManager.updateAlias()
                        }

                        override fun onFailure(s: String, s1: String) {
                            Logger.e("UMENG_PUSH", "注册失败：-------->  s:$s,s1:$s1")
                        }
                    })
                    HuaWeiRegister.register(application)
                }
            }
        }

        @JvmStatic
        fun tracePushInfo(deviceToken: String?, platform: Int?) {
            // Reports nothing unless the token is non-empty and the platform is positive.
            if (!TextUtils.isEmpty(deviceToken) && platform != null && platform > 0) {
                // Fallback uid, kept when no user is logged in, the user is null, or its uid is
                // empty.
                var uid = "000000"
                val userHelper: UserHelper = UserHelper.getInstance()
                if (userHelper.isLoggedIn()) {
                    val loggedInHelper: UserHelper = UserHelper.getInstance()
                    val user: GSQUser? = loggedInHelper.getUser()
                    if (user != null) {
                        uid = if (!TextUtils.isEmpty(user.uid)) user.uid else "000000"
                    }
                }
                // Builds tuisong_<platform>_<token>_<uid>; for example, platform 1, token abc and
                // a logged-out user give tuisong_1_abc_000000.
                val builder: StringBuilder = StringBuilder()
                builder.append("tuisong_")
                .append(platform)
                .append("_")
                .append(deviceToken)
                .append("_")
                .append(uid)
                WlbStatisticHelper.onEvent(builder.toString())
            }
        }
    }
}
