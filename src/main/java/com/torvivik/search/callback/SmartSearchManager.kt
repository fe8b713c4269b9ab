/*
 * Reads the clipboard, filters the text, and offers the user one of two dialogs on the current
 * screen. If the text matches the tkl pattern, it is first resolved to a Goods through
 * SmartSearchPresenter; otherwise it is offered as a search keyword. dealClipBoardText classifies
 * the text on a pool thread. The presenter answers through onTklSuccess or onTklFailure, and
 * show() later replays a result that was held back while other dialogs had priority. The volatile
 * fields carry this state between the calling thread, the pool and the main thread. Shown dialogs
 * post TempAgentDialogEvent(1), and onDialogClosed posts the plain event.
 */
package com.torvivik.search.callback

import android.app.Activity
import android.text.TextUtils
import android.webkit.URLUtil
import com.torvivik.bean.Goods
import com.torvivik.bean.SmartSearchConfig
import com.torvivik.common.ActivityUtils
import com.torvivik.common.SharedPrefs
import com.torvivik.detail.GoodsDetailActivity
import com.torvivik.event.TempAgentDialogEvent
import com.torvivik.activity.LaunchActivity
import com.torvivik.activity.MainActivity
import com.torvivik.home.banner.DialogManager
import com.torvivik.home.banner.manager.AppUpgradeDialogManager
import com.torvivik.login.LoginActivity
import com.torvivik.login.RegisterActivity
import com.torvivik.os.ActivityTracker
import com.torvivik.search.SearchResultActivity
import com.torvivik.statistic.WlbStatisticHelper
import com.torvivik.statistic.ThreadUtils
import com.torvivik.util.ClipboardUtils
import com.torvivik.util.EventBusUtil
import com.torvivik.util.StringChecks
import com.torvivik.util.UrlUtils
import com.torvivik.webview.WebViewActivity

/**
 * The constructor is private, so instances come only from the instance getter.
 */
class SmartSearchManager private constructor() {

    /**
     * Holds at most one dialog. A new dialog replaces it, and the click listeners set it back to
     * null.
     */
    @Volatile
    private var mDialog: BaseSmartDialog? = null

    @Volatile
    private var mTklGoods: Goods? = null

    @Volatile
    private var mClipBoardText: String = ""

    /**
     * WAIT_STATE holds a ready result back until show() finds NOT_WAIT_STATE. dealDialogState
     * recomputes it.
     */
    @Volatile
    private var mDialogState: String = WAIT_STATE

    /**
     * Moves from IDLE to INVALID, SMART_SEARCH_WORD or TKL_REQUESTING, and on success to
     * TKL_DATA_READY. It returns to IDLE as soon as a dialog is shown, so show() cannot display
     * the same result twice.
     */
    @Volatile
    private var mClipBoardTextState: Int = IDLE

    /**
     * Lookups use the raw clipboard text, while inserts use the tkl string that the presenter
     * reports back.
     */
    private val mGoodsMap: HashMap<String, Goods> = HashMap()

    /**
     * Nullable because clearData sets it to null, which makes later tkl requests no-ops.
     */
    private var mPresenter: SmartSearchPresenter? = SmartSearchPresenter()
    /**
     * Supplies blackWords for isValid and tklReg for isTklStr. When it is null, the blacklist
     * check is skipped.
     */
    var smartSearchConfig: SmartSearchConfig? = null

    companion object {
        /**
         * Applied both to the character count and to UrlUtils.getLength of the sanitized text.
         */
        const val AUTO_SEARCH_MAX_LENGTH = 500
        private const val WAIT_STATE = "wait_state"
        private const val NOT_WAIT_STATE = "not_wait_state"

        private const val IDLE = -1
        private const val INVALID = 0
        private const val SMART_SEARCH_WORD = 1
        private const val TKL_REQUESTING = 2
        private const val TKL_DATA_READY = 3

        /**
         * One of four marker characters, then 9 to 11 letters or digits, then the same marker
         * again through the backreference. For example, "#abc123XYZ#" matches because the middle
         * has 9 characters.
         */
        const val DEFAULT_REG_TEXT = "(￥|\\\$|€|#)[a-zA-z0-9]{9,11}\\1"

        /**
         * Set to true in SharedPrefs when the user opens goods from the tkl dialog.
         */
        const val KEY_TKL_SEARCH = "key_tkl_search"

        @Volatile
        private var INSTANCE: SmartSearchManager? = null

        /**
         * Double-checked locking on the volatile INSTANCE. Because clearData nulls INSTANCE, the
         * next access builds a fresh manager with a new presenter.
         */
        @JvmStatic
        val instance: SmartSearchManager
            get() {
                if (INSTANCE == null) {
                    synchronized(SmartSearchManager::class.java) {
                        if (INSTANCE == null) {
                            INSTANCE = SmartSearchManager()
                        }
                    }
                }
                return INSTANCE!!
            }
    }

    /**
     * Routes presenter results back into this manager's state machine.
     */
    init {
        mPresenter?.setCallback(object : SmartSearchCallback {
            override fun onSuccess(tkl: String, goods: Goods?) {
                onTklSuccess(tkl, goods)
            }

            override fun onFailure() {
                onTklFailure()
            }
        })
    }

    /**
     * Runs on the main thread. If the activity is unsuitable or mTklGoods is missing, it only
     * posts the closed event. The coupon layout is chosen from hasCoupon, and the clipboard state
     * is reset after the dialog is shown.
     */
    private fun sendTklDialog() {
        ThreadUtils.executeOnMainThread {
            val topActivity = ActivityTracker.getInstance().currentActivity
            if (!isValidActivity(topActivity) || mTklGoods == null) {
                onDialogClosed()
                return@executeOnMainThread
            }
            if (ActivityUtils.isUnusable(topActivity)) {
                onDialogClosed()
                return@executeOnMainThread
            }

            // Only a dialog that is still showing is dismissed. A non-showing reference is simply
            // overwritten.
            if (mDialog != null) {
                if (mDialog!!.isShowing) {
                    mDialog!!.dismiss()
                    mDialog = null
                }
            }

            mDialog = TklDialog(topActivity!!, if (mTklGoods!!.hasCoupon()) TklDialog.HAS_COUPON else TklDialog.NO_COUPON)
            mDialog?.setOwnerActivity(topActivity)
            mDialog?.setContent(mTklGoods)
            mDialog?.setClickListener(object : OnSmartSearchDialogClickListener {
                override fun onClosed() {
                    WlbStatisticHelper.onEvent("is_c_cancel")
                    mTklGoods = null
                    mDialog = null
                    onDialogClosed()
                }

                override fun onConfirmed(itemType: Goods.ItemType) {
                    //设置从tkl识别进入的，SharedPreferences设置为true
                    SharedPrefs.putBoolean(KEY_TKL_SEARCH, true)
                    WlbStatisticHelper.onEvent("tkl_c_qkk")
                    GoodsDetailActivity.startWithGoods(
                        ActivityTracker.getApplication(),
                        mTklGoods,
                        "tkl"
                    )
                    // Cleared so that show() and later clipboard checks do not reuse goods that
                    // have already been handled.
                    mTklGoods = null
                    mDialog = null
                    onDialogClosed()
                }
            })
            // The dialog cannot be cancelled, so onClosed and onConfirmed are its only exits, and
            // both post the closed event.
            mDialog?.setCancelable(false)
            EventBusUtil.postEvent(TempAgentDialogEvent(1))
            mDialog?.show()
            WlbStatisticHelper.onEvent("tkl_s")
            mClipBoardTextState = IDLE
            mClipBoardText = ""
        }
    }

    /**
     * The keyword is captured before mClipBoardText is reset below, because the listeners run
     * later and still need it.
     */
    private fun sendSmartSearchDialog() {
        ThreadUtils.executeOnMainThread {
            val topActivity = ActivityTracker.getInstance().currentActivity
            if (!isValidActivity(topActivity) || TextUtils.isEmpty(mClipBoardText)) {
                onDialogClosed()
                return@executeOnMainThread
            }
            if (ActivityUtils.isUnusable(topActivity)) {
                onDialogClosed()
                return@executeOnMainThread
            }

            if (mDialog != null) {
                if (mDialog!!.isShowing) {
                    mDialog!!.dismiss()
                    mDialog = null
                }
            }

            val keyword = mClipBoardText
            mDialog = SmartSearchDialog(topActivity!!)
            mDialog?.setOwnerActivity(topActivity)
            mDialog?.setContent(keyword)
            mDialog?.setClickListener(object : OnSmartSearchDialogClickListener {
                override fun onClosed() {
                    WlbStatisticHelper.onEvent("is_c_cancel")
                    // Stores the cancelled keyword. isValid then empties that exact text, so the
                    // same keyword is not offered again.
                    SharedPrefs.putString("last_cancel_search_content", keyword)
                    mDialog = null
                    onDialogClosed()
                }

                override fun onConfirmed(itemType: Goods.ItemType) {
                    // Only TB and PDD are logged, but the search starts for every item type.
                    if (itemType === Goods.ItemType.TB) {
                        WlbStatisticHelper.onEvent("is_c_search")
                    } else if (itemType === Goods.ItemType.PDD) {
                        WlbStatisticHelper.onEvent("is_c_pdd")
                    }
                    SearchResultActivity.start(
                        ActivityTracker.getApplication(),
                        keyword,
                        1,
                        null,
                        itemType
                    )
                    mDialog = null
                    onDialogClosed()
                }
            })
            mDialog?.setCancelable(false)
            EventBusUtil.postEvent(TempAgentDialogEvent(1))
            mDialog?.show()
            WlbStatisticHelper.onEvent("is_s")
            mClipBoardTextState = IDLE
            mClipBoardText = ""
        }
    }

    fun isShowing(): Boolean {
        return mDialog?.isShowing ?: false
    }

    /**
     * Replays a pending result. A dialog appears only for SMART_SEARCH_WORD or TKL_DATA_READY when
     * no other dialog has priority. Every other case, including TKL_REQUESTING, posts the closed
     * event instead.
     */
    fun show() {
        val activity = ActivityTracker.getInstance().currentActivity
        if (isValidActivity(activity)) {
            dealDialogState()
            if (NOT_WAIT_STATE == mDialogState) {
                if (mClipBoardTextState == SMART_SEARCH_WORD) {
                    sendSmartSearchDialog()
                    return
                } else if (mClipBoardTextState == TKL_DATA_READY) {
                    sendTklDialog()
                    return
                }
            }
        }
        onDialogClosed()
    }

    // 判断智能搜索弹窗是否需要等待其他弹窗
    private fun dealDialogState() {
        // On MainActivity with the recommend view showing, only an enabled and non-pending
        // DialogManager releases the wait. Elsewhere, the upgrade manager being hidden or visible
        // also counts, as long as DialogManager is not pending.
        val isMainAndRecommendShowing =
            DialogManager.getInstance().isEnabled && !DialogManager.getInstance().isPending
        val isNewNoticeDialogShow =
            (AppUpgradeDialogManager.fromRegistry().isHidden || AppUpgradeDialogManager.fromRegistry().isVisible || DialogManager.getInstance().isEnabled) && !DialogManager.getInstance().isPending
        val activity = ActivityTracker.getInstance().currentActivity
        mDialogState = if (activity is MainActivity) {
            if (activity.isRecommendShowing) {
                if (isMainAndRecommendShowing) NOT_WAIT_STATE else WAIT_STATE
            } else {
                if (isNewNoticeDialogShow) NOT_WAIT_STATE else WAIT_STATE
            }
        } else {
            if (isNewNoticeDialogShow) NOT_WAIT_STATE else WAIT_STATE
        }
    }

    /**
     * Excludes the launch, login, register and web view screens, and a null activity.
     */
    private fun isValidActivity(activity: Activity?): Boolean {
        return activity != null && (activity !is LaunchActivity) && (activity !is LoginActivity) && (activity !is RegisterActivity) && (activity !is WebViewActivity)
    }

    // 返回可用于智能搜索的文本，被过滤时返回空串
    private fun isValid(clipBoardText: CharSequence): String {
        if (TextUtils.isEmpty(clipBoardText)) {
            return ""
        }
        // Compared against the raw, untrimmed text.
        if (SharedPrefs.getString("key_copy_text") == clipBoardText) {
            return ""
        }

        // Trims characters at or below a space from both ends. For example, "  ab " gives start 2
        // and end 3, so the result is "ab". All-blank text ends with start past end, which yields
        // an empty substring.
        var start = 0
        var end = clipBoardText.toString().length - 1
        var startSet = false
        var endSet: Boolean
        while (start <= end) {
            endSet = clipBoardText.toString()[if (!startSet) start else end] <= ' '
            if (!startSet) {
                if (!endSet) {
                    startSet = true
                } else {
                    start++
                }
            } else {
                if (!endSet) {
                    break
                }
                end--
            }
        }

        // Spaces inside the text are also removed, so "red shoes" becomes "redshoes".
        var sanitizedContent: String = clipBoardText.toString().subSequence(start, end + 1).toString().replace(" ", "")
        if (TextUtils.isEmpty(sanitizedContent) || sanitizedContent.length > AUTO_SEARCH_MAX_LENGTH || UrlUtils.getLength(sanitizedContent) > AUTO_SEARCH_MAX_LENGTH) {
            return ""
        }

        // Empty entries are skipped because contains("") would reject every text.
        val blackWords = smartSearchConfig?.blackWords
        if (blackWords != null) {
            for (word in blackWords) {
                if (!TextUtils.isEmpty(word) && sanitizedContent.contains(word)) {
                    return ""
                }
            }
        }

        // The checks below reject the user's own invitation code, phone numbers, email addresses,
        // values stored in SharedPrefs under known keys, and network URLs.
        if (SharedPrefs.getString("invitation_code") == sanitizedContent) {
            return ""
        }

        if (StringChecks.isPhoneNumber(sanitizedContent)) {
            return ""
        }

        if (StringChecks.isEmailAddress(sanitizedContent)) {
            return ""
        }

        if (SharedPrefs.getString("key_webview_copy_value") == sanitizedContent) {
            return ""
        }

        if (SharedPrefs.getString("copy_self_top_code") == sanitizedContent) {
            return ""
        }

        if (URLUtil.isNetworkUrl(sanitizedContent)) {
            return ""
        }
        // The last cancelled keyword is also turned into the empty string, which callers treat as
        // filtered out.
        if (TextUtils.equals(
                SharedPrefs.getString("last_cancel_search_content", null),
                sanitizedContent
            )
        ) {
            sanitizedContent = ""
        }
        return sanitizedContent
    }

    /**
     * The configured regex is checked, and DEFAULT_REG_TEXT is passed along as the fallback
     * pattern.
     */
    private fun isTklStr(clipBoardText: String): Boolean {
        val regex = smartSearchConfig?.tklReg
        return !TextUtils.isEmpty(clipBoardText) && StringChecks.matchesRegex(clipBoardText, regex, DEFAULT_REG_TEXT)
    }

    /**
     * The dialog state and the clipboard are read on the calling thread; the filtering runs on
     * ThreadUtils.executeOnPool. An empty clipboard calls show(), so any result that was already ready
     * can still be displayed.
     */
    fun dealClipBoardText() {
        dealDialogState()
        val clipBoardText = ClipboardUtils.getText(ActivityTracker.getApplication())

        ThreadUtils.executeOnPool {
            if (!TextUtils.isEmpty(clipBoardText)) {
                // 与上次处理的内容相同时不再处理
                if (!TextUtils.equals(clipBoardText, mClipBoardText)) {
                    // The raw clipboard is compared with the sanitized value kept from the last
                    // run. Text that differs only by spaces is therefore processed again.
                    mClipBoardText = isValid(clipBoardText)
                    if (TextUtils.isEmpty(mClipBoardText)) {
                        mClipBoardTextState = INVALID
                    } else {
                        // Clears the clipboard once the text is accepted, so a later call does not
                        // pick it up again.
                        ClipboardUtils.clearText(ActivityTracker.getApplication())
                        // 已解析过的淘口令直接使用缓存的商品
                        if (mGoodsMap.containsKey(clipBoardText.toString())) {
                            mClipBoardTextState = TKL_DATA_READY
                            mTklGoods = mGoodsMap[clipBoardText.toString()]
                            if (mDialogState == NOT_WAIT_STATE) {
                                sendTklDialog()
                            }
                        } else if (isTklStr(mClipBoardText)) {
                            // The result arrives asynchronously in onTklSuccess or onTklFailure.
                            mClipBoardTextState = TKL_REQUESTING
                            mPresenter?.getGoodsByTkl(mClipBoardText)
                        } else {
                            mClipBoardTextState = SMART_SEARCH_WORD
                            // While waiting, the state stays SMART_SEARCH_WORD so that show() can
                            // display the dialog later.
                            if (mDialogState == NOT_WAIT_STATE) {
                                sendSmartSearchDialog()
                            }
                        }
                    }
                }
            } else {
                // With nothing new on the clipboard, this gives any held result a chance to
                // appear. show() itself schedules dialogs on the main thread.
                show()
            }
        }
    }

    /**
     * Falls back to offering the same text as a plain search keyword.
     */
    private fun onTklFailure() {
        mClipBoardTextState = SMART_SEARCH_WORD
        if (NOT_WAIT_STATE == mDialogState) {
            sendSmartSearchDialog()
        }
    }

    /**
     * A null Goods is handled as a failure. The cache keeps the first Goods stored for each tkl.
     */
    private fun onTklSuccess(tkl: String, goods: Goods?) {
        if (goods == null) {
            onTklFailure()
        } else {
            mTklGoods = goods
            mClipBoardTextState = TKL_DATA_READY
            if (!mGoodsMap.containsKey(tkl)) {
                mGoodsMap[tkl] = goods
            }
            if (NOT_WAIT_STATE == mDialogState) {
                sendTklDialog()
            }
        }
    }

    /**
     * True while held back or while any result is pending, meaning every state except IDLE and
     * INVALID.
     */
    fun isWaiting(): Boolean {
        return (WAIT_STATE == mDialogState || mClipBoardTextState == TKL_REQUESTING || mClipBoardTextState == TKL_DATA_READY
                || mClipBoardTextState == SMART_SEARCH_WORD)
    }

    /**
     * Only drops the dialog reference without dismissing it. Detaches and releases the presenter
     * and clears INSTANCE, so the next access to instance builds a new manager.
     */
    fun clearData() {
        mGoodsMap.clear()
        mTklGoods = null
        mClipBoardTextState = IDLE
        mDialogState = WAIT_STATE
        mDialog = null
        mClipBoardText = ""
        mPresenter?.onCallback()
        mPresenter = null
        INSTANCE = null
    }

    fun clearCache() {
        mGoodsMap.clear()
    }

    /**
     * The argument-less event is the counterpart of TempAgentDialogEvent(1), which is posted when
     * a dialog is shown.
     */
    private fun onDialogClosed() {
        EventBusUtil.postEvent(TempAgentDialogEvent())
    }

}
