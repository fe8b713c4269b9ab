/*
 * A request for notification permission. Launching it logs the start with PermissionTracker, then
 * asks the owning strategy to open its settings screen with request code 1.
 */
package com.galdetix.epermission.settings;

import android.app.Activity;

import com.galdetix.epermission.base.StrategyPermissionRequest;
import com.galdetix.epermission.rom.PermissionTracker;

public class NotificationSettingsRequest extends StrategyPermissionRequest<NotificationPermission> {

	public NotificationSettingsRequest(NotificationPermission strategy) {
		super(strategy);
	}

	@Override
	public void launchRequest(Activity activity) {
		PermissionTracker.logRequestNotificationStart(context);
		strategy.launchPermissionUi(activity, 1);
	}

}
