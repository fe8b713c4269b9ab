/*
 * Static registry and entry point for cross-process calls. getLoader hands out the
 * IProcessManager: the local server in the main process, or else a proxy for the binder fetched
 * from the main process's provider, reconnected after that binder dies. register, lookup and
 * unregister keep a map from process name to ProcessRecord under one lock. Each record watches its
 * binder and removes itself when the remote process dies.
 */
package com.galdetix.magician.loader.process;

import android.os.IBinder;
import android.os.RemoteException;

import com.galdetix.magician.loader.IProcessClient;
import com.galdetix.magician.loader.IProcessManager;
import com.galdetix.magician.loader.api.MagicianLog;
import com.galdetix.magician.loader.api.MagicianReporter;
import com.galdetix.magician.loader.api.RuntimeEnv;
import com.galdetix.magician.loader.shareutil.ShareTinkerInternals;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Remote process access proxy
 * <p>
 */
public class ProcessManagerProxy {

    private static boolean initialized;
    private static long connectTime;
    private static IProcessManager loader;
    /**
     * Keyed by process name, so a later registration under the same name replaces the earlier one.
     */
    private static final Map<String, ProcessRecord> records = new HashMap<>();
    private static final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();


    static IProcessManager getLoader() {
        ProcessManager manager = MagicianProcess.getManager();
        if (manager != null) {
            // In the main process the local stub is used directly.
            IProcessManager server = manager.getServer();
            if (server != null) {
                return server;
            }
        }
        if (loader == null) {
            connect();
        }
        return loader;
    }

    static long getStartTime() {
        // Computed once; outside the main process it stays 0.
        if (!initialized) {
            initialized = true;
            if (MagicianProcess.isMainProcess()) {
                connectTime = System.currentTimeMillis();
            }
        }
        return connectTime;
    }

    static void connect() {
        IBinder binder = ProcessProviderHelper.fetchManagerBinder(RuntimeEnv.getInstance().getContext());
        if (binder == null) {
            // A missing manager binder ends this process with exit status 1.
            System.exit(1);
        }
        try {
            binder.linkToDeath(new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                    // Clearing loader makes the next getLoader call run connect again.
                    loader = null;
                }
            }, 0);
        } catch (RemoteException e) {
            MagicianReporter.reportError("ProcessManagerProxy", e);
            System.exit(1);
        }
        // Set before registerSelf, which calls getLoader; with loader still null that would
        // re-enter connect.
        loader = IProcessManager.Stub.asInterface(binder);
        ProcessManager manager = MagicianProcess.getManager();
        if (manager != null) {
            // Registers on every connect, so a reconnect after binder death also registers this
            // process again.
            manager.registerSelf();
        }
    }

    /**
     * Get the client interface of a remote process
     * <p>
     */
    public static IProcessClient getClient(String processName)
            throws RemoteException {
        return getLoader().getProcess(processName);
    }

    /****** Process management state ******/

    static void register(int pid, String name, int uid, IBinder binder, IProcessClient client) {
        final ProcessRecord record = new ProcessRecord(name, pid, uid, binder, client);
        try {
            // If linking fails, the record is still stored but nothing removes it on death; lookup
            // still filters it through isAlive and pingBinder.
            record.binder.linkToDeath(record, 0);
        } catch (Throwable thr) {
            MagicianLog.printErrStackTrace("ProcessManagerProxy", thr);
        }
        runLocked(new LockedAction<Void>() {
            @Override
            public Void run() {
                records.put(record.name, record);
                return null;
            }
        });
    }

    static IProcessClient lookup(String processName) {
        if (ShareTinkerInternals.isNullOrNil(processName)) {
            return null;
        }
        return runLocked(new LockedAction<IProcessClient>() {
            @Override
            public IProcessClient run() {
                ProcessRecord record = records.get(processName);
                if (!isAlive(record)) {
                    return null;
                }
                // pingBinder also sends a ping transaction, so a client is returned only when the
                // remote side answers.
                if (!record.binder.pingBinder()) {
                    return null;
                }
                return record.client;
            }
        });
    }

    private static boolean isAlive(ProcessRecord record) {
        return record != null && record.binder != null &&
                record.client != null && record.binder.isBinderAlive();
    }

    private static void unregister(final ProcessRecord record) {
        if (record != null) {
            runLocked(new LockedAction<Void>() {
                @Override
                public Void run() {
                    ProcessRecord exists = records.get(record.name);
                    // Removes the entry only if it is still this record. A process that died after
                    // a newer registration replaced it under the same name therefore does not drop
                    // the newer one.
                    if (exists == record) {
                        records.remove(exists.name);
                    }
                    return null;
                }
            });
        }
    }

    private static <T> T runLocked(LockedAction<T> action) {
        if (action == null) {
            return null;
        }
        // exclusive lock, since actions may modify the records map
        try {
            lock.writeLock().lock();
            return action.run();
        } finally {
            lock.writeLock().unlock();
        }
    }

    private interface LockedAction<T> {

        T run();
    }

    /**
     * One registered remote process; it is its own death recipient, linked in register.
     */
    private final static class ProcessRecord implements IBinder.DeathRecipient {

        int pid;
        String name;
        int uid;
        IBinder binder;
        IProcessClient client;

        ProcessRecord(String name,
                      int pid,
                      int uid,
                      IBinder binder, IProcessClient client) {
            this.name = name;
            this.pid = pid;
            this.uid = uid;
            this.binder = binder;
            this.client = client;
        }

        @Override
        public void binderDied() {
            unregister(this);
        }
    }

}
