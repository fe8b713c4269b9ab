/*
 * Bound service that receives events from other processes as strings, unpacks them, and hands each
 * remote event to the client registered in this process under the event's project name. Strings
 * that are empty, fail validation or are not remote events are dropped without an error.
 */
package com.pelvivia.internal.client;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.pelvivia.IWlbService;
import com.pelvivia.internal.client.ability.IClientImpl;
import com.pelvivia.internal.event.AbstractEvent;
import com.pelvivia.internal.event.EventRemote;
import com.pelvivia.internal.event.EventUtils;
import com.pelvivia.util.WlbLogger;
import com.pelvivia.util.WlbTextUtils;

/**
 * 用于跨进程通信
 */
public class WlbService extends Service {

    private static final String TAG = WlbService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    IWlbService.Stub mBinder = new IWlbService.Stub() {

        @Override
        public void addEvent(String data) {
            if(!TextUtils.isEmpty(data)){
                if (WlbLogger.isDebugEnable()) {
                    WlbLogger.t(TAG).d("add event: %s", data);
                }
                AbstractEvent event = EventUtils.unpackFromStr(data, 101);
                // Only an unpacked event that passes isEventValid and is an EventRemote goes
                // further; every other result is ignored.
                if(EventUtils.isEventValid(event)){
                    if(event instanceof EventRemote) {
                        EventRemote remote = (EventRemote) event;
                        handEventRemote(remote);
                    }
                }
            }
        }
    };

    private void handEventRemote(EventRemote eventRemote){
        String projectName = eventRemote.getProjectName();
        AbstractEvent event = eventRemote.getRawEvent();
        // Both a project name and a wrapped event are needed to route the event to a client.
        if(!WlbTextUtils.isAnyEmpty(projectName) && null != event){
            if (WlbLogger.isDebugEnable()) {
                WlbLogger.t(TAG).d("handEventRemote  addEvent: %s", event.toString());
            }
            // If no client in this process has that project name, for example because getClient
            // was never called for it here, the event is discarded.
            IClientImpl client = WlbClientManager.getClientOfProject(projectName);
            if (null != client) {
                client.addEvent(event);
            }
        }
    }

}
