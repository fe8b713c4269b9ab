/*
 * Shows an upgrade prompt built from an UpdateResponse passed as a serializable Intent extra, then
 * either starts UpdateDownloadService with that same response or closes. showUpdateDialog packs
 * the response under KEY_EXTRA_RESPONSE and marks AppUpgradeManager as shown. Both buttons disable
 * AppUpgradeManager and finish, and closing during a forced update also posts ForceCancelEvent.
 */
package com.torvivik.update

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.widget.ImageButton
import android.widget.TextView
import com.torvivik.R
import com.torvivik.base.BaseActivity
import com.torvivik.event.ForceCancelEvent
import com.torvivik.home.banner.manager.AppUpgradeManager
import com.torvivik.statistic.WlbStatisticHelper
import com.torvivik.util.EventBusUtil

/**
 * 主要负责显示升级提示窗进行升级
 */
class UpdateActivity : BaseActivity() {

    private lateinit var tvUpgradeContent: TextView

    private lateinit var tvUpgrade: TextView

    private lateinit var tvVersion: TextView

    private lateinit var response: UpdateResponse

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_dialog)
        WlbStatisticHelper.onEvent("open_update_dialog")
        initView()
        initData()
    }

    /**
     * initView must run first because this writes into the lateinit views; the cast throws if the
     * extra is missing, since null cannot be cast to the non-null type.
     */
    private fun initData() {
        val intent = intent
        val serializableExtra = intent?.getSerializableExtra(KEY_EXTRA_RESPONSE)
        response = serializableExtra as UpdateResponse
        val userVersion = response.user_version
        tvUpgradeContent.text = response.updatelog
        val valueStr = "v $userVersion"
        val ssb = SpannableStringBuilder(valueStr)
        val absoluteSizeSpan = AbsoluteSizeSpan(18, true)
        // Only the first character gets the 18dp size (true means dip units): for "v 2.1" the span
        // covers index 0 to 1, leaving the number at the TextView's own size.
        ssb.setSpan(absoluteSizeSpan, 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        tvVersion.text = ssb
    }

    private fun initView() {
        tvVersion = findViewById<TextView>(R.id.tvVersion)
        tvUpgradeContent = findViewById<TextView>(R.id.tvUpgradeContent)
        tvUpgrade = findViewById<TextView>(R.id.tvUpgrade)
        tvUpgrade.setOnClickListener {
            startDownloadService()
        }
        val mBtnClose = findViewById<ImageButton>(R.id.btnClose)
        mBtnClose.setOnClickListener {
            val appUpgradeManager = AppUpgradeManager.getInstance()
            appUpgradeManager.isEnabled = false
            finishActivity()
            WlbStatisticHelper.onEvent("sj_c_qx")
            val updateHelper = UpdateHelper.getInstance()
            if (updateHelper.isForceUpdate()) {
                EventBusUtil.postEvent(ForceCancelEvent())
            }
        }
    }

    private fun startDownloadService() {
        val intent = Intent(this, UpdateDownloadService::class.java)
        intent.putExtra(KEY_EXTRA_RESPONSE, response)
        // A failure to start the service is only logged; the dialog still closes and the click is
        // still recorded.
        try {
            startService(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val appUpgradeManager = AppUpgradeManager.getInstance()
        appUpgradeManager.isEnabled = false
        finishActivity()
        WlbStatisticHelper.onEvent("sj_c_sj")
    }

    fun finishActivity() {
        finish()
    }

    companion object {
        const val KEY_EXTRA_RESPONSE: String = "response"

        fun showUpdateDialog(context: Context?, data: UpdateResponse?) {
            val i = Intent(context, UpdateActivity::class.java)
            i.putExtra(KEY_EXTRA_RESPONSE, data)
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; a
            // null context also lands here, yet nothing starts while isShown is still set.
            if (context !is Activity) {
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context?.startActivity(i)
            val appUpgradeManager = AppUpgradeManager.getInstance()
            appUpgradeManager.isShown = true
        }
    }
}
