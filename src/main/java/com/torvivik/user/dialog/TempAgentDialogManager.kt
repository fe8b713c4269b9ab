/*
 * Decides whether the agent expiry or award popup may be shown and remembers, in SharedPrefs, that
 * it was shown. setGrowthPopupInfo stores the data and derives mDialogType. canShow checks login,
 * a valid GrowthPopup and the stored record, and needShow checks the current screen and competing
 * popups. The record key combines type, uid and expire time, so a new expire time or type makes
 * the popup eligible again. State lives in the shared singleton and is reset by clearData.
 */
package com.torvivik.user.dialog

import android.app.Activity
import android.text.TextUtils
import com.torvivik.bean.AgentExpireInfo
import com.torvivik.bean.GrowthPopup
import com.torvivik.collect.UserHelper
import com.torvivik.common.SharedPrefs
import com.torvivik.activity.MainActivity
import com.torvivik.home.banner.DialogManager
import com.torvivik.home.banner.manager.AppUpgradeDialogManager
import com.torvivik.os.ActivityTracker
import com.torvivik.search.callback.SmartSearchManager

class TempAgentDialogManager() {
    var mAgentExpireInfo: AgentExpireInfo? = null
    var mGrowthPopup: GrowthPopup? = null

    private var mDialogType: Int = IDLE
    private var mShowing = false


    fun setGrowthPopupInfo(expireInfo: AgentExpireInfo?, growthPopup: GrowthPopup?) {
        mAgentExpireInfo = expireInfo
        mGrowthPopup = growthPopup
        // The type is derived immediately because the cache key, and therefore canShow, depend on
        // mDialogType.
        analyzeExpireInfo()
    }


    /**
     * 记录弹框界面显示在sp中
     */
    fun recordTempAgentDialogInfo() {
        val cacheKey = createDialogCacheKey()
        // An empty key means no logged-in uid, IDLE type or no expire info, and then nothing is
        // recorded.
        if (!TextUtils.isEmpty(cacheKey)) SharedPrefs.putString(
            TEMP_AGENT_DIALOG,
            cacheKey,
            SHOWED
        )
    }

    /**
     * 缓存中是否有该界面显示的记录
     *
     * @return {@code true} exist,
     * {@code false} not exist.
     */
    private fun isDialogShowedInCache(): Boolean {
        var showed = true
        val cacheKey =
            createDialogCacheKey()
        // An empty key counts as already shown, so canShow fails while the type is unknown.
        if (TextUtils.isEmpty(cacheKey)) {
            showed = true
        } else {
            val value = SharedPrefs.getString(TEMP_AGENT_DIALOG, cacheKey, "")
            // Only a missing or empty stored value means not shown. Any other value counts as
            // shown.
            if (TextUtils.isEmpty(value)) {
                showed = false
            }
        }
        return showed
    }

    /**
     * 拼接key
     */
    private fun createDialogCacheKey(): String {
        val userHelper = UserHelper.getInstance()
        if (!userHelper.isLoggedIn()) return ""
        val user = userHelper.getUser()
        if (user == null) return ""
        val uid = user.getUid()
        if (TextUtils.isEmpty(uid) || IDLE == mDialogType || mAgentExpireInfo == null) return ""
        // Example: EXPIRE (1), uid "42" and expire time 1000 give the key "1421000".
        return mDialogType.toString() + uid + mAgentExpireInfo!!.getAgentExpireTime().toString()
    }

    /**
     * 分析类型  过期了 显示 过期的弹框  。没过期显示 恭喜获得信息
     */
    private fun analyzeExpireInfo() {
        if (mAgentExpireInfo == null) return
        val agentExpireTime = mAgentExpireInfo!!.getAgentExpireTime() ?: return
        // When either time is missing, or currentTime is not positive, mDialogType keeps its
        // previous value.
        val currentTime: Long = mAgentExpireInfo!!.getCurrentTime() ?: return
        if (currentTime > 0) {
            // Equal times count as expired. With expire 400, currentTime 400 gives EXPIRE and 300
            // gives AWARD.
            if (currentTime >= agentExpireTime) {
                mDialogType = EXPIRE
            } else {
                mDialogType = AWARD
            }
        }
    }

    /**
     * 是否满足数据展示条件
     * 登录、agentExpireInfo  非空
     *
     * @return 返回状态
     */
    fun canShow(): Boolean {
        val userHelper: UserHelper = UserHelper.getInstance()
        if (userHelper.isLoggedIn() && (mGrowthPopup != null && mGrowthPopup!!.isValid()) && mAgentExpireInfo != null && !isDialogShowedInCache()) {
            return true
        }
        return false
    }

    /**
     * 是否可以去触发弹框显示
     *
     * @return 返回是否需要展示
     */
    fun needShow(): Boolean {
        var canShow = true
        val currentActivity: Activity? = ActivityTracker.getInstance().currentActivity
        // Any activity other than MainActivity, or MainActivity while isUserShowing is false,
        // blocks the popup.
        if (currentActivity is MainActivity && currentActivity.isUserShowing()) {
            // 版本更新
            val pending =
                (AppUpgradeDialogManager.fromRegistry().isStarred()
                        || AppUpgradeDialogManager.fromRegistry().isDone()
                        || DialogManager.getInstance().isEnabled())
                        && !DialogManager.getInstance().isPending()
            // The popup is blocked unless the upgrade manager is starred or done, or DialogManager
            // is enabled, and DialogManager is not pending.
            if (!pending) {
                canShow = false
            }
            val searchBarTipShowing =
                !SmartSearchManager.instance.isWaiting() && !SmartSearchManager.instance
                    .isShowing()
            // The popup is also blocked while the search manager is waiting or showing.
            if (!searchBarTipShowing) {
                canShow = false
            }
        } else {
            canShow = false
        }
        return canShow
    }

    fun isShowing(): Boolean {
        return mShowing
    }

    fun setShowing(showing: Boolean?) {
        // A null argument is treated as not showing.
        mShowing = showing ?: false
    }

    /**
     * This resets to IDLE, so canShow fails until new info is set. Records already in SharedPrefs
     * are left untouched.
     */
    fun clearData() {
        mGrowthPopup = null
        mShowing = false
        mDialogType = IDLE
        mAgentExpireInfo = null
    }

    companion object {
        @Volatile
        private var INSTANCE: TempAgentDialogManager? = null

        private const val TEMP_AGENT_DIALOG = "temp_agent_dialog"
        private const val SHOWED = "1"
        private const val AWARD = 0
        private const val EXPIRE = 1
        private const val IDLE = -1

        @JvmStatic
        val instance: TempAgentDialogManager
            get() {
                // Double-checked locking creates at most one instance and locks only on the first
                // access.
                if (INSTANCE == null) {
                    synchronized(TempAgentDialogManager::class.java) {
                        if (INSTANCE == null) {
                            INSTANCE = TempAgentDialogManager()
                        }
                    }
                }
                return INSTANCE!!
            }
    }
}
