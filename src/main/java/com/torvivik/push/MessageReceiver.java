/*
 * Handles Xiaomi push callbacks: a tapped notification is reported back to the SDK, counted and
 * handed to a transparent permission activity with the message, while a successful register
 * command saves the device token under type 2, traces it and refreshes the push alias. Other
 * callbacks defer to the base class, and pass-through messages are also logged.
 */
package com.torvivik.push;

import android.content.Context;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.torvivik.common.DeviceUtils;
import com.torvivik.permission.PermissionTransparentActivity;
import com.torvivik.statistic.WlbStatisticHelper;
import com.torvivik.util.PushAliasManager;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

public class MessageReceiver extends PushMessageReceiver {

    public static final String TAG = MessageReceiver.class.getSimpleName();

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        super.onReceivePassThroughMessage(context, miPushMessage);
        Logger.d(("onReceivePassThroughMessage"));
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        super.onNotificationMessageClicked(context, miPushMessage);
        Logger.d(("onNotificationMessageClicked"));
        MiPushClient.reportMessageClicked(context, miPushMessage);
        // Reporting is called even for a null message; only the statistic and the activity launch
        // need one.
        if (miPushMessage != null) {
            WlbStatisticHelper.onEvent("targetsdk_permissions_s_mipush");
            PermissionTransparentActivity.startActivity(context, "XMiPushClient", miPushMessage);
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        super.onNotificationMessageArrived(context, miPushMessage);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        super.onCommandResult(context, miPushCommandMessage);
        if(miPushCommandMessage != null) {
            // The register command's first argument carries the token; with no arguments it stays
            // null.
            String cmdArg1 = ((miPushCommandMessage.getCommandArguments() != null && miPushCommandMessage.getCommandArguments().size() > 0) ? miPushCommandMessage.getCommandArguments().get(0) : null);
            String command = miPushCommandMessage.getCommand();
            if(MiPushClient.COMMAND_REGISTER.equals(command)) {
                // A result code of 0 is success; other codes leave the token and alias untouched.
                if(miPushCommandMessage.getResultCode() == 0L) {
                    com.torvivik.common.log.Logger.d("MI_PUSH", "注册成功：deviceToken：-------->" + cmdArg1);
                    // An empty or null token skips storing and tracing, but the alias update below
                    // still runs.
                    if(!TextUtils.isEmpty(cmdArg1)) {
                        DeviceUtils.setAppInfo(cmdArg1, 2);
                        PushManager.tracePushInfo(cmdArg1, 2);
                    }
                    PushAliasManager.updateAlias();
                }
            }
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        super.onReceiveRegisterResult(context, miPushCommandMessage);
    }

}
