/*
 * Holds one banner deserialized from JSON and turns a click on it into navigation. dealClick first
 * lets the login interceptor stop the click, then asks parseTargetOptions for a RouteBuilder and
 * hands it to RouterHelper. parseTargetOptions picks a branch by typeFlag and fills a string map
 * that RouterHelper turns into a Bundle for the route. For web links it may instead open Taobao,
 * JD or an external app directly and return null, so a null result can mean either "already
 * handled" or "nothing to open".
 */
package com.torvivik.bean

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.alibaba.baichuan.android.trade.model.OpenType
import com.alibaba.fastjson.annotation.JSONField
import com.jd.jdsdk.IJDCallback
import com.jd.jdsdk.JDSdkWrapper
import com.torvivik.alibc.AlibcSdkHelper
import com.torvivik.common.PackageUtils2
import com.torvivik.interceptor.BaseBannerLoginIntercepor
import com.torvivik.os.ActivityTracker
import com.torvivik.router.RouteBuilder
import com.torvivik.router.RouteTable
import com.torvivik.router.target.LabeledTarget
import com.torvivik.router.target.PathTarget
import com.torvivik.util.AppLauncher
import com.torvivik.util.RouterHelper
import java.io.Serializable

open class BaseBanner : Serializable {

    /**
     * typeFlag values that select the branch in parseTargetOptions; any other value produces no
     * route.
     */
    companion object {
        const val LINK_WEBVIEW = 1
        const val LINK_ACTION = 2
        const val LINK_DETAIL = 3
        const val LINK_INVATE_FIREND = 4
    }

    var id: Int = 0
    var title: String = ""
    var picUrl: String = ""
    var typeFlag: Int = 0
    var url: String = ""
    var deepLinkUrl: String = ""
    var statistics: String = ""
    var goodsId: String = ""
    /**
     * Maps the JSON key "isShare"; the value is passed as a string into the web view bundle.
     */
    @JSONField(name = "isShare")
    var canShare: Int = 0
    /**
     * Maps the JSON key "isCheck": 1 means login is needed, 2 means registration, and any nonzero
     * value makes needCheck true.
     */
    @JSONField(name = "isCheck")
    var needCheckLogin: Int = 0
    var useLocalRes: Boolean = false
    var localResourceId: Int = 0
    var baiChuanSign: Int = 0
    var taobaoH5: Int = 0
    var extraInfo: String = ""
    var goodsSource: Int = 0

    /**
     * Values compared against baiChuanSign in the LINK_WEBVIEW branch to choose the Taobao or JD
     * SDK.
     */
    val BAICHUAN_SIGN_TB = 1
    val BAICHUAN_SIGN_JD = 3

    /**
     * Returns null when the route path for typeFlag is empty, when a branch builds no extras, or
     * when an SDK or external app already took over the click.
     */
    fun parseTargetOptions(): RouteBuilder? {
        val routePath = RouteTable.getInvitePath(this.typeFlag)

        var goalOptions: RouteBuilder? = null
        val layerUrl = hashMapOf<String, String>()
        var extras: Bundle? = null
        if (routePath.isNullOrEmpty().not()) {
            when (typeFlag) {
                LINK_DETAIL -> {
                    // An empty goodsId leaves extras null, so no route is returned.
                    if (!TextUtils.isEmpty(goodsId)) {
                        layerUrl["GSQGoodsId"] = goodsId
                        layerUrl["GSQStatistic"] = statistics
                        layerUrl["GSQExtraInfo"] = extraInfo
                        layerUrl["GSQGoodsSource"] = goodsSource.toString()
                        extras = RouterHelper.buildGoodsDetailBundle(layerUrl)
                    }
                }
                LINK_WEBVIEW -> {
                    // The Taobao and JD paths run only when that app is installed; after opening
                    // Taobao, extras stay null, so the method returns null.
                    if (baiChuanSign == BAICHUAN_SIGN_TB && PackageUtils2.isTaobaoInstalled()) {
                        AlibcSdkHelper.openTrade(ActivityTracker.getInstance().currentActivity, url, OpenType.Native, "taobao", null)
                    } else if (baiChuanSign == BAICHUAN_SIGN_JD && PackageUtils2.isJdInstalled()) {
                        // JD opens asynchronously, so the fallback route is built and navigated
                        // inside onError rather than returned.
                        JDSdkWrapper.openUrl(ActivityTracker.getApplication(), url, object : IJDCallback {
                            override fun onSuccess() {

                            }

                            // Falls back to the in-app web view when the JD app cannot open the link
                            override fun onError() {
                                val extras = buildWebViewBundle()
                                if (extras != null) {
                                    extras.let {
                                        RouteBuilder.onTrim().withExtras(extras)?.let {
                                            it.withFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                            if (it.target == null) {
                                                it.withTarget(PathTarget(routePath))
                                            }
                                            RouterHelper.navigate(it)
                                        }
                                    }
                                }
                            }

                        })
                        // Returns null at once; any navigation for this path happens in the
                        // callback.
                        return goalOptions
                    } else if (!AppLauncher.openExternalUrl(
                                    ActivityTracker.getApplication(),
                                    deepLinkUrl)
                            && !TextUtils.isEmpty(url)) {
                        // Reached only when deepLinkUrl could not be opened externally and url is
                        // nonempty, e.g. deepLinkUrl "" with url set gives the in-app web view.
                        extras = buildWebViewBundle()
                    }
                }

                LINK_ACTION -> if (!TextUtils.isEmpty(url)) {
                    layerUrl["GSQTitle"] = title
                    layerUrl["GSQUrl"] = url
                    layerUrl["GSQStatistic"] = statistics
                    layerUrl["GSQExtraInfo"] = extraInfo
                    extras = RouterHelper.buildDataBundle(layerUrl)
                }

                // Gets a target but no extras, so the extras check below leaves it as is and the
                // path target is not applied.
                LINK_INVATE_FIREND -> goalOptions = RouteBuilder
                        .onTrim()
                        .withTarget(LabeledTarget(routePath, "nlogin"))
                else -> {
                }
            }

            // An empty bundle counts as no destination, so a branch that built nothing yields
            // null.
            if (null != extras && !extras.isEmpty) {
                goalOptions = RouteBuilder.onTrim().withExtras(extras)
            }

            // NEW_TASK is needed because navigation may start from the application context, which
            // is not an Activity.
            goalOptions?.let {
                it.withFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                if (it.target == null) {
                    it.withTarget(PathTarget(routePath))
                }
            }
        }
        return goalOptions
    }

    /**
     * Collects the fields a web view page reads and lets RouterHelper build the Bundle; shared by
     * the normal path and the JD fallback.
     */
    private fun buildWebViewBundle(): Bundle? {
        val dataGroup = hashMapOf<String, String>()
        dataGroup["GSQTitle"] = title
        dataGroup["GSQUrl"] = url
        dataGroup["GSQBannerId"] = id.toString()
        dataGroup["GSQNeedShare"] = canShare.toString()
        dataGroup["GSQStatistic"] = statistics
        dataGroup["GSQExtraInfo"] = extraInfo
        return RouterHelper.buildWebViewBundle(dataGroup)
    }

    private fun isValidUriStr(uriStr: String?): Boolean {
        if (TextUtils.isEmpty(uriStr)) return false
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uriStr))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return PackageUtils2.isIntentResolvable(ActivityTracker.getApplication(), intent)
    }

    /**
     * The invite type always needs the check, whatever isCheck holds.
     */
    fun needCheck(): Boolean {
        return needCheckLogin != 0 || LINK_INVATE_FIREND == typeFlag
    }

    fun dealClick() {
        val context = ActivityTracker.getApplication()
        dealClick(context)
    }

    fun dealClick(context: Context) {
        // The click stops here only when the banner needs interception and the interceptor reports
        // that it handled it.
        if (BaseBannerLoginIntercepor.needInterceptor(this)
                && BaseBannerLoginIntercepor().shouldTrim(this)) {
            return
        }
        val options = parseTargetOptions()
        if (options != null) {
            RouterHelper.navigate(options)
        }
    }

    fun needToLogin(): Boolean {
        return needCheckLogin == 1
    }

    fun needToRegister(): Boolean {
        return needCheckLogin == 2
    }

    private fun isTaobaoH5(): Boolean {
        return taobaoH5 == 1
    }

    /**
     * Compares typeFlag, picUrl, url, title, id, canShare, deepLinkUrl, statistics,
     * needCheckLogin, goodsId and taobaoH5; TextUtils.equals treats two nulls as equal.
     */
    override fun equals(obj: Any?): Boolean = if (obj == null) {
        false
    } else if (this === obj) {
        true
    } else if (obj !is BaseBanner) {
        false
    } else typeFlag == obj.typeFlag && TextUtils.equals(this.picUrl, obj.picUrl) && TextUtils.equals(this.url, obj.url) && TextUtils.equals(title, obj.title) && id == obj.id && canShare == obj.canShare && TextUtils.equals(deepLinkUrl, obj.deepLinkUrl) && TextUtils.equals(statistics, obj.statistics) && needCheckLogin == obj.needCheckLogin && TextUtils.equals(goodsId, obj.goodsId) && taobaoH5 == obj.taobaoH5

}
