/*
 * Resolves, once at construction, the current process name, whether it is the main process, and
 * its index from ProcessIndexes.
 */
package com.galdetix.magician.loader.process;

import android.content.Context;

import com.galdetix.magician.loader.shareutil.ShareTinkerInternals;

/**
 * Process information, inner use
 * <p>
 */
class ProcessInfo {

    private String processName;
    private boolean mainProcess = true;
    private int processIndex = Integer.MIN_VALUE;

    ProcessInfo(Context context) {
        resolve(context);
    }

    @SuppressWarnings("ConstantConditions")
    private void resolve(Context context) {
        processName = ShareTinkerInternals.getProcessName(context);
        // A null or empty name counts as the main process, as does one equal to the package name.
        mainProcess = ShareTinkerInternals.isNullOrNil(processName) ||
                processName.equals(MagicianProcess.getPackageName());
        // Gives -1 for the main process and Integer.MIN_VALUE for a process outside the indexed
        // set.
        processIndex = ProcessIndexes.getProcessIndex(processName);
    }


    public String getProcessName() {
        return processName;
    }

    @SuppressWarnings("unused")
    public boolean isMainProcess() {
        return mainProcess;
    }

    @SuppressWarnings("unused")
    public int getProcessIndex() {
        return processIndex;
    }

}
