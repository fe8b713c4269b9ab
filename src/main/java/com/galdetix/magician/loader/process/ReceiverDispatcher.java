/*
 * IProcessClient stub that each managed process registers with the main process.
 * resolveProcessAddress picks sub-process or main-process resolution from this process's name.
 * dispatch delivers a forwarded broadcast by creating the named receiver class once, caching it,
 * and running its onReceive on the main thread.
 */
package com.galdetix.magician.loader.process;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galdetix.magician.loader.IProcessClient;
import com.galdetix.magician.loader.api.RuntimeEnv;
import com.galdetix.magician.loader.hotplug.ComponentResolver;
import com.galdetix.magician.loader.shareutil.ShareTinkerInternals;

import java.util.HashMap;
import java.util.Map;

/**
 * Broadcast cross-process forwarding
 * <p>
 */
class ReceiverDispatcher extends IProcessClient.Stub {

    private Handler handler;
    private String processName;

    ReceiverDispatcher(ProcessManager manager, String processName) {
        this.processName = processName;
        // Incoming binder calls run on binder threads, so this main-looper handler moves onReceive
        // onto the main thread.
        handler = new Handler(Looper.getMainLooper());
    }


    @Override
    public String resolveProcessAddress(String packageName,
                                        int version, boolean standalone) {
        if (TextUtils.isEmpty(processName)) {
            return null;
        }
        // Same ":p" test as ProcessIndexes.isSubProcessName.
        if (processName.contains(":p")) {
            return ComponentResolver.resolveInSubProcess(processName, packageName, version, standalone);
        } else {
            return ComponentResolver.resolve(packageName, version, standalone);
        }
    }

    @Override
    public void dispatch(String receiverClass, Intent intent) {
        if (ShareTinkerInternals.isNullOrNil(receiverClass) || intent == null) {
            return;
        }
        final Context context = RuntimeEnv.getInstance().getContext();
        final BroadcastReceiver receiver = receivers.get(receiverClass);
        BroadcastReceiver finalReceiver = receiver;
        if (finalReceiver == null) {
            try {
                // Loaded with the application context's class loader and built with its
                // no-argument constructor; any failure is rethrown as a RuntimeException.
                finalReceiver = (BroadcastReceiver) context
                        .getClassLoader()
                        .loadClass(receiverClass)
                        .newInstance();
                // Cached by class name, so later broadcasts for the same class reuse this
                // instance.
                receivers.put(receiverClass, finalReceiver);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        final BroadcastReceiver target = finalReceiver;
        handler.post(new Runnable() {
            @Override
            public void run() {
                target.onReceive(context, intent);
            }
        });
    }

    /**
     * Filled lazily by dispatch, with one instance per receiver class name.
     */
    private Map<String, BroadcastReceiver> receivers = new HashMap<>();

}
