/*
 * Holds the process-wide identity and ProcessManager for the current process. init must run first:
 * it records the package name, resolves ProcessInfo, and starts a manager only in the main process
 * or one of the three indexed sub-processes. Other processes keep no ProcessInfo, so the getters
 * return "", Integer.MIN_VALUE or false.
 */
package com.galdetix.magician.loader.process;

import android.app.Application;
import android.os.RemoteException;

/**
 * Unified management process information
 * <p>
 */
public class MagicianProcess {

    private static String packageName;
    private static ProcessInfo processInfo;
    private static ProcessManager manager;

    private static boolean initialized;

    /**
     * Unified initialization, outside call
     * <p>
     */
    public static void init(Application application) {
        if (application == null) {
            return;
        }
        if (initialized) {
            return;
        }
        // Must come before ProcessInfo, whose resolve compares the process name against this
        // package name.
        packageName = application.getApplicationInfo().packageName;
        processInfo = new ProcessInfo(application);
        if (shouldStartManager()) {
            // Assigned before start() because start and ProcessManagerProxy.connect read it back
            // through getManager().
            manager = new ProcessManager();
            manager.start();
        } else {
            processInfo = null;
        }
        // Also set when no manager starts, so a second init call does nothing.
        initialized = true;
    }

    private static boolean shouldStartManager() {
        return processInfo != null &&
                (processInfo.isMainProcess() ||
                        ProcessIndexes.isSubProcessIndex(processInfo.getProcessIndex()));
    }

    static boolean isMainProcess() {
        return processInfo != null && processInfo.isMainProcess();
    }

    public static String getProcessName() {
        return processInfo == null ? "" : processInfo.getProcessName();
    }

    static int getProcessIndex() {
        return processInfo == null ? Integer.MIN_VALUE
                : processInfo.getProcessIndex();
    }

    static ProcessManager getManager() {
        return manager;
    }


    public static String getPackageName() {
        return packageName;
    }


    public static void requestRemoteInit() throws RemoteException {
        ProcessManagerProxy.getLoader().init();
    }
}
