package com.torvivik.os.daemon;

import android.content.Intent;

import com.torvivik.common.SharedPrefs;
import com.torvivik.os.ActivityTracker;
import com.torvivik.os.CoreService;

/**
 * Keeps the push process up. The native daemon that watches it (daemon_api20/21, loaded in initDaemonSo) is not
 * here, so the process is (re)started through CoreService, unless DaemonGuard has switched the daemon off
 * ("daemonisopen") after the main process could not be brought back.
 */
public class DaemonStarter {

    public static void start() {
        if (!SharedPrefs.getBoolean("daemonisopen", true)) {
            return;
        }
        try {
            ActivityTracker.getApplication().startService(new Intent(ActivityTracker.getApplication(), CoreService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
