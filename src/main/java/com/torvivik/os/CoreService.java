/*
 * Runs only as a started service: each onStartCommand passes the name of the process running it to
 * DaemonGuard.checkDaemon. onBind returns null, so clients cannot bind to it.
 */
package com.torvivik.os;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.torvivik.os.daemon.processpull.guard.DaemonGuard;

/**
 * The long-running service of the ":pushservice" process (see the manifest), started at launch.
 * Each start runs the daemon guard there, which counts how often the process had to come up
 * again; sticky, so the system restarts it after the process is killed.
 */
public class CoreService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DaemonGuard.checkDaemon(DaemonGuard.getCurrentProcessName(this));
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
