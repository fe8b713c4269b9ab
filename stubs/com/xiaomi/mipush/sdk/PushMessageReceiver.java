// Stand-in for Xiaomi push (com.xiaomi.mipush.sdk.PushMessageReceiver), not served by any registry: the
// receiver the app declares for the push service's broadcasts (action com.xiaomi.mipush.RECEIVE_MESSAGE), which
// hands each message or command result to the matching callback.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Dispatches each broadcast by its extras: a command result goes to onCommandResult, plus
 * onReceiveRegisterResult for register; a message goes to the clicked, arrived or pass-through
 * callback by its state, pass-through when the state is absent or unknown. The callbacks do
 * nothing unless overridden.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String KEY_MESSAGE = "key_message";
    public static final String KEY_COMMAND = "key_command";
    /** The message's state: one of the MESSAGE_* values below. */
    public static final String KEY_MESSAGE_STATE = "message_state";
    public static final int MESSAGE_PASS_THROUGH = 0;
    public static final int MESSAGE_ARRIVED = 1;
    public static final int MESSAGE_CLICKED = 2;

    @Override
    public void onReceive(Context context, Intent intent) {
        MiPushCommandMessage command = (MiPushCommandMessage) intent.getSerializableExtra(KEY_COMMAND);
        if (command != null) {
            onCommandResult(context, command);
            if (MiPushClient.COMMAND_REGISTER.equals(command.getCommand())) {
                onReceiveRegisterResult(context, command);
            }
        }
        MiPushMessage message = (MiPushMessage) intent.getSerializableExtra(KEY_MESSAGE);
        if (message != null) {
            int state = intent.getIntExtra(KEY_MESSAGE_STATE, MESSAGE_PASS_THROUGH);
            if (state == MESSAGE_CLICKED) {
                onNotificationMessageClicked(context, message);
            } else if (state == MESSAGE_ARRIVED) {
                onNotificationMessageArrived(context, message);
            } else {
                onReceivePassThroughMessage(context, message);
            }
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
