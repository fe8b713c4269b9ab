/*
 * Main-process implementation of IProcessManager. Other processes register their IProcessClient
 * binders here, and ProcessManagerProxy stores them. getProcess resolves another process through
 * ProcessManager.fetchRemote. init registers one shared ComponentReceiver for the intent filters
 * of every patched receiver and records which receiver classes want each action; release
 * unregisters it.
 */
package com.galdetix.magician.loader.process;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import com.galdetix.magician.loader.IProcessClient;
import com.galdetix.magician.loader.IProcessManager;
import com.galdetix.magician.loader.api.MagicianLog;
import com.galdetix.magician.loader.api.RuntimeEnv;
import com.galdetix.magician.loader.hotplug.component.ComponentManager;
import com.galdetix.magician.loader.hotplug.component.HotPatchInfo;
import com.galdetix.magician.loader.process.component.ComponentReceiver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Cross-process interface service side
 * <p>
 */
class ProcessManagerServer extends IProcessManager.Stub {

    private ProcessManager manager;
    /**
     * True once init's registration loop has finished without an exception.
     */
    private boolean registered;

    private ComponentReceiver componentReceiver;

    ProcessManagerServer(ProcessManager manager) {
        this.manager = manager;
    }

    @Override
    public void registerProcess(String name, int uid, IBinder binder) {
        IProcessClient client = null;
        try {
            // asInterface yields null only for a null binder, so a null binder is never
            // registered.
            client = IProcessClient.Stub.asInterface(binder);
        } catch (Throwable thr) {
            MagicianLog.printErrStackTrace("ProcessManagerServer", thr);
        }
        if (client != null) {
            // The caller's pid, taken from the binder transaction; for an in-process call it is
            // this process's own pid.
            ProcessManagerProxy.register(Binder.getCallingPid(),
                    name, uid, binder, client);
        }
    }

    @Override
    public IProcessClient getProcess(String processName) {
        return manager.fetchRemote(processName);
    }

    /**
     * Dynamically register broadcast queue and filtering conditions
     * <p>
     */
    @Override
    public void init() {
        if (registered) {
            return;
        }
        Map<String, HotPatchInfo.Receiver> allComponents = ComponentManager.getReceivers();
        // Returns without setting registered, so a later init call tries again once receivers
        // exist.
        if (allComponents.isEmpty()) {
            return;
        }
        try {
            Collection<HotPatchInfo.Receiver> components = allComponents.values();
            Context ctx = RuntimeEnv.getInstance().getContext();
            for (HotPatchInfo.Receiver component : components) {
                if (component.getComponentInfo() != null) {
                    registerReceivers(ctx, component);
                }
            }
            registered = true;
        } catch (Exception thr) {
            // Any failure aborts init with registered still false; receivers registered before the
            // failure stay registered.
            throw new RuntimeException(thr);
        }
    }

    private void registerReceivers(Context context, final HotPatchInfo.Receiver component) {
        // Created lazily and shared: the filters of all patched receivers go to this one instance.
        if (componentReceiver == null) {
            componentReceiver = new ComponentReceiver();
        }
        List<IntentFilter> filters = component.getIntentFilters();
        Map<String, List<String>> receivers = componentReceiver.getActionReceivers();
        for (IntentFilter filter : filters) {
            context.registerReceiver(componentReceiver, filter);
            // Example: a filter with actions A and B for receiver "x.R" adds "x.R" under both B
            // and A, and only once each however often it is seen.
            for (int index = filter.countActions() - 1; index >= 0; index--) {
                String action = filter.getAction(index);
                if (!receivers.containsKey(action)) {
                    receivers.put(action, new ArrayList<String>());
                }
                List<String> list = receivers.get(action);
                String receiverName = component.getComponentInfo().name;
                if (!list.contains(receiverName)) {
                    list.add(receiverName);
                }
            }
        }
        componentReceiver.setActionReceivers(receivers);
    }

    @Override
    public void release() {
        if (componentReceiver != null) {
            if (registered) {
                // Android's unregisterReceiver drops every filter this instance was registered
                // with in one call.
                RuntimeEnv.getInstance().getContext().unregisterReceiver(componentReceiver);
            }
        }
    }

}
