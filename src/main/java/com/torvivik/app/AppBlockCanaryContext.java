/*
 * Overrides four BlockCanary settings and keeps the library defaults for the rest. The version
 * name and network type come from the app's own helpers, and the notification flag from its
 * developer profile.
 */
package com.torvivik.app;

import com.github.moduth.blockcanary.BlockCanaryContext;
import com.torvivik.common.CommonProfile;
import com.torvivik.common.DeviceUtils;
import com.torvivik.common.PackageUtils2;

/**
 * BlockCanary's settings for the app: blocks of the main thread over one second are recorded,
 * tagged with the app version and network type; the notification only in a developer build.
 */
public class AppBlockCanaryContext extends BlockCanaryContext {

    @Override
    public String provideQualifier() {
        return PackageUtils2.getCurrentVersionName();
    }

    @Override
    public String provideNetworkType() {
        return DeviceUtils.getNetworkType();
    }

    @Override
    public int provideBlockThreshold() {
        return 1000;
    }

    @Override
    public boolean displayNotification() {
        return CommonProfile.Companion.getDEV_DEBUG();
    }
}
