// Stand-in for Xiaomi push (com.xiaomi.push.service.receivers.NetworkStatusReceiver), not served by any
// registry: the SDK reconnects its push channel when the network comes back; the stand-in keeps no connection,
// so there is nothing to reconnect.
package com.xiaomi.push.service.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkStatusReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
