/*
 * Takes a push intent, records a statistics event, and hands the MiPushMessage stored under
 * "client_extra" to PushRouter.
 */
package com.torvivik.push

import android.content.Intent
import com.torvivik.statistic.WlbStatisticHelper
import com.xiaomi.mipush.sdk.MiPushMessage

class XMiPushClient : BasePushClient() {
    companion object {
        const val TAG = "XMiPushClient"
    }

    override fun dealMessage(intent: Intent?) {
        WlbStatisticHelper.onEvent("targetsdk_permissions_grant_mipush")
        // The safe cast gives null for a null intent, a missing extra or a value of another type,
        // and that null is still passed to the router.
        val miPushMessage: MiPushMessage? = intent?.getSerializableExtra("client_extra") as? MiPushMessage
        PushRouter.routeMiPushMessage(miPushMessage)
    }
}
