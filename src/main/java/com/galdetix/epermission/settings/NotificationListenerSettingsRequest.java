/*
 * A request for notification listener access. Launching it records the start with
 * PermissionTracker, then has the owning strategy open the listener settings screen with request
 * code 1.
 */
package com.galdetix.epermission.settings;

import android.app.Activity;

import com.galdetix.epermission.base.StrategyPermissionRequest;
import com.galdetix.epermission.rom.PermissionTracker;

public class NotificationListenerSettingsRequest extends StrategyPermissionRequest<NotificationListenerPermission> {

	public NotificationListenerSettingsRequest(NotificationListenerPermission strategy) {
		super(strategy);
	}

	@Override
	public void launchRequest(Activity activity) {
		PermissionTracker.logRequestNotificationListenerStart(context);
		strategy.launchPermissionUi(activity, 1);
	}
}
