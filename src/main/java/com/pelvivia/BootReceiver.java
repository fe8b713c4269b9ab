/*
 * Reacts to a broadcast by calling AppArriveReceiver.registerIfNeed with the application context,
 * which outlives the receiver's own context.
 */
package com.pelvivia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvivia.internal.AppArriveReceiver;

public class BootReceiver extends BroadcastReceiver {

  @Override public void onReceive(Context context, Intent intent) {
    if (context != null) {
      AppArriveReceiver.registerIfNeed(context.getApplicationContext());
    }
  }
}
