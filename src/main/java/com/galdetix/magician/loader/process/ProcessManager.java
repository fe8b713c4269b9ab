/*
 * Coordinates the cross-process link for one process. In the main process, start builds the local
 * ProcessManagerServer and registers this process with it. Elsewhere it connects to the main
 * process through ProcessManagerProxy, which then calls registerSelf. fetchRemote finds another
 * process's client and wakes an indexed sub-process when none is registered.
 */
package com.galdetix.magician.loader.process;

import android.os.IBinder;

import com.galdetix.magician.loader.IProcessClient;
import com.galdetix.magician.loader.api.MagicianLog;
import com.galdetix.magician.loader.api.MagicianReporter;
import com.galdetix.magician.loader.api.RuntimeEnv;

class ProcessManager {

    private ProcessManagerServer serverStub;

    private long connectTime;
    private ReceiverDispatcher receiver
            = new ReceiverDispatcher(this, MagicianProcess.getProcessName());

    void start() {
        if (MagicianProcess.isMainProcess()) {
            // Must come before registerSelf, because getLoader returns this stub only once it
            // exists and would otherwise try to connect.
            createServer();
            registerSelf();
            connectTime = ProcessManagerProxy.getStartTime();
        } else {
            bindProxy();
        }
    }

    private void createServer() {
        serverStub = new ProcessManagerServer(this);
    }

    private void bindProxy() {
        ProcessManagerProxy.connect();
    }

    void registerSelf() {
        try {
            ProcessManagerProxy.getLoader().registerProcess(
                    MagicianProcess.getProcessName(),
                    MagicianProcess.getProcessIndex(), receiver
            );
        } catch (Throwable thr) {
            // Registration errors are only logged, so start never fails on them.
            MagicianLog.printErrStackTrace("ProcessManager", thr);
        }
    }

    final IBinder getServerBinder() {
        return serverStub;
    }

    final IProcessClient fetchRemote(String processName) {
        IProcessClient client = ProcessManagerProxy.lookup(processName);
        if (client != null) {
            return client;
        }
        Integer subProcessIndex = ProcessIndexes.getProcessIndex(processName);
        // Names outside ProcessIndexes give null; the others, the main process's -1 included, go
        // to wakeUpProcess.
        if (subProcessIndex == Integer.MIN_VALUE) {
            return null;
        }
        boolean wake = ProcessProviderHelper.wakeUpProcess(RuntimeEnv.getInstance().getContext(),
                subProcessIndex);
        if (!wake) {
            MagicianReporter.report(RuntimeEnv.patchState, "awake_sub_process_failed");
            return null;
        }
        // Succeeds only if the woken process has registered itself by the time of this second
        // lookup.
        client = ProcessManagerProxy.lookup(processName);
        if (client == null) {
            MagicianReporter.report(RuntimeEnv.patchState, "awake_success_fetch_failed");
        }
        return client;
    }


    long getConnectTime() {
        return connectTime;
    }

    void setConnectTime(long connectTime) {
        this.connectTime = connectTime;
    }

    ProcessManagerServer getServer() {
        return serverStub;
    }
}
