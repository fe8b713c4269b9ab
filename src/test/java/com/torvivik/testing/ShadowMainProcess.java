/*
 * Replaces Robolectric's Process.myPid with a version that passes a set pid through unchanged and
 * swaps only the default.
 */
package com.torvivik.testing;

import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

/**
 * Makes the test JVM the app's main process: Robolectric's pid is 0 unless a test sets one, and
 * code that looks its process up by pid (com.pelvivia's WlbUtilities.isOnMainProcess) takes pid 0
 * for no process at all. Registered for every test in robolectric.properties.
 */
@Implements(Process.class)
public class ShadowMainProcess extends ShadowProcess {

    private static final int MAIN_PID = 4242;

    @Implementation
    protected static int myPid() {
        int pid = ShadowProcess.myPid();
        // A pid a test set is kept, and only the default 0 is replaced. For example, 0 becomes
        // 4242 while 31 stays 31.
        return pid == 0 ? MAIN_PID : pid;
    }
}
