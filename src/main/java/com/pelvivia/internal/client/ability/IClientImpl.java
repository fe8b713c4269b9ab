/*
 * Extends the public client interface with what the SDK's own code needs: queuing events, forcing
 * uploads, starting commit loops, and access to the project name, context, version name and
 * per-project preferences.
 */
package com.pelvivia.internal.client.ability;

import android.content.Context;

import com.pelvivia.IWlbClient;
import com.pelvivia.internal.event.IEvent;
import com.pelvivia.util.sp.IPrefAccessor;

/**
 * The SDK-side view of a project client.
 */
public interface IClientImpl extends IWlbClient {

    /** Queues an event for upload; invalid events are dropped. */
    void addEvent(IEvent event);

    /** Stores the queued events of this client and uploads at once. */
    void sendNow();

    /** sendNow for every client of the process, e.g. before a crash ends it. */
    void flushAndSendNow();

    /**
     * Callers give the value to return when no version name is set.
     */
    String getVersionName(String defValue);

    /** Starts (or restarts) the commit loops of this client. */
    void startCommit();

    String getProjectName();

    /** Whether this is the host app's own project (manifest WLB_PROJECT_NAME). */
    boolean isMainProject();

    Context getContext();

    /** Preferences kept per project. */
    IPrefAccessor getProjectPrefAccessor();

    /** Records the start of the SDK in this process. */
    void onSdkLaunch();

    void reportError(String tag, Throwable throwable);
}
