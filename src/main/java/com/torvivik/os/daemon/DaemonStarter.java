/*
 * Only reads and writes SharedPrefs: when daemonprocesscrash is true it sets daemonrepeatopen to
 * true, and it never clears either flag.
 */
package com.torvivik.os.daemon;

import com.torvivik.common.SharedPrefs;

/**
 * The main process's side of the daemon guard (os.daemon.processpull.guard.DaemonGuard), run when
 * the main process has started. A main process the guard recorded as not revived
 * ("daemonprocesscrash") has come up again, so the guard is told the daemon could pull it up
 * ("daemonrepeatopen") and goes on checking.
 */
public class DaemonStarter {

    public static void start() {
        // The flag defaults to false, so before the guard has written anything this does nothing.
        if (SharedPrefs.getBoolean("daemonprocesscrash", false)) {
            SharedPrefs.put("daemonrepeatopen", true);
        }
    }
}
