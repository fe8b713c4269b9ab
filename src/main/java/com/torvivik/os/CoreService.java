package com.torvivik.os;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.torvivik.os.daemon.processpull.guard.DaemonGuard;

/**
 * The app's long-running service, in the push process (":pushservice", beside the push SDKs' services): it keeps
 * that process alive and, each time the process comes up, lets DaemonGuard count the restarts.
 */
public class CoreService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        DaemonGuard.checkDaemon(DaemonGuard.getCurrentProcessName(this));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
