/*
 * Takes a push intent, records a statistics event, and parses the "client_extra" string as JSON
 * into a UMessage that PushRouter then routes. A null intent or an empty extra routes nothing.
 */
package com.torvivik.push

import android.content.Intent
import android.text.TextUtils
import com.torvivik.common.log.Logger
import com.torvivik.statistic.WlbStatisticHelper
import com.umeng.message.entity.UMessage
import org.json.JSONObject

class UmengPushClient : BasePushClient() {
    companion object {
        const val TAG = "UmengPushClient"
    }

    override fun dealMessage(intent: Intent?) {
        WlbStatisticHelper.onEvent("targetsdk_permissions_grant_huawei")
        intent?.let {
            val clientExtra = it.getStringExtra("client_extra")
            try {
                Logger.d("UMENGPUSH", clientExtra)
                // isEmpty is true for both null and "", so JSONObject is never given a missing
                // value; malformed JSON throws and is printed by the catch below.
                if (!TextUtils.isEmpty(clientExtra)) {
                    val json = JSONObject(clientExtra)
                    PushRouter.routeUMessage(UMessage(json))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
