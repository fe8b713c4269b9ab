/*
 * Overlay request whose launchRequest, given the host Activity, logs the start and opens the
 * strategy's permission UI under REQUEST_CODE; checking, callbacks and result handling come from
 * StrategyPermissionRequest.
 */
package com.galdetix.epermission.overlay;

import android.app.Activity;

import com.galdetix.epermission.base.StrategyPermissionRequest;
import com.galdetix.epermission.rom.PermissionTracker;

public class OverlaySettingsRequest extends StrategyPermissionRequest<OverlayPermission> {

    public OverlaySettingsRequest(OverlayPermission strategy) {
        super(strategy);
    }

    @Override
    public void launchRequest(Activity activity) {
        PermissionTracker.logRequestWindowStart(context);
        strategy.launchPermissionUi(activity, REQUEST_CODE);
    }
}
