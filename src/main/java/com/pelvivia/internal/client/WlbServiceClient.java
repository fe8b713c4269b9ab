/*
 * A process-wide singleton that packs events to strings, queues them, and binds to WlbService when
 * needed. send and both connection callbacks are synchronized on the instance, so the queue, the
 * service proxy and the bound flag change together. Queued strings go out in order once the proxy
 * exists. A failed send unbinds and keeps the rest of the queue.
 */
package com.pelvivia.internal.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.pelvivia.IWlbService;
import com.pelvivia.internal.event.EventUtils;
import com.pelvivia.internal.event.IEvent;
import com.pelvivia.util.WlbLogger;

import java.util.LinkedList;
import java.util.List;

/**
 * Hands the events of a process other than the main one to WlbService, which records them in the
 * main process. Events wait here until the service is bound.
 */
class WlbServiceClient implements ServiceConnection {

    private static final String TAG = "WlbServiceClient";
    private static WlbServiceClient sInstance;

    private final Context mContext;
    private final List<String> mPending = new LinkedList<>();
    private IWlbService mService;
    /**
     * True from a successful bindService until a disconnection or a failed send. It stops send
     * from binding again while a connection is pending.
     */
    private boolean mBound;

    private WlbServiceClient(Context context) {
        mContext = context.getApplicationContext();
    }

    static synchronized WlbServiceClient get(Context context) {
        if (sInstance == null) {
            sInstance = new WlbServiceClient(context);
        }
        return sInstance;
    }

    /**
     * event is an EventRemote naming the project it belongs to.
     */
    synchronized void send(IEvent event) {
        String data = EventUtils.packToStr(event);
        if (data == null) {
            return;
        }
        mPending.add(data);
        if (mService != null) {
            flush();
        } else if (!mBound) {
            // If bindService returns false, mBound stays false and the next send tries again. The
            // event stays queued either way.
            mBound = mContext.bindService(new Intent(mContext, WlbService.class), this, Context.BIND_AUTO_CREATE);
        }
    }

    /** Sends the queued events; a failed one stays queued for the next connection. */
    private void flush() {
        while (!mPending.isEmpty()) {
            try {
                // The head is removed only after it was sent, so order is kept and a failed event
                // is the first one retried.
                mService.addEvent(mPending.get(0));
                mPending.remove(0);
            } catch (Exception e) {
                WlbLogger.t(TAG).e(e, "addEvent error");
                mService = null;
                // Clearing mBound lets the next send bind again; until then the queue waits.
                mContext.unbindService(this);
                mBound = false;
                return;
            }
        }
    }

    @Override
    public synchronized void onServiceConnected(ComponentName name, IBinder binder) {
        mService = IWlbService.Stub.asInterface(binder);
        // asInterface returns null for a null binder. In that case the queue keeps waiting.
        if (mService != null) {
            flush();
        }
    }

    @Override
    public synchronized void onServiceDisconnected(ComponentName name) {
        // Queued events are kept, and because mBound is now false, the next send binds again.
        mService = null;
        mBound = false;
    }
}
