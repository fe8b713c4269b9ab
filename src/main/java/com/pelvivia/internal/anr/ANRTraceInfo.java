/*
 * Holds the per-thread stack traces and the system's error-state record for one process that
 * stopped responding. toJson turns them into a JSON string with the process name, pid, the short
 * and long messages, and a threads object built from the traces map.
 */
package com.pelvivia.internal.anr;

import android.app.ActivityManager;

import java.util.Map;

import org.json.JSONObject;

/**
 * An ANR as the system recorded it, with the stack of every thread.
 */
public class ANRTraceInfo {

    private final Map<String, String> mTraces;
    private final ActivityManager.ProcessErrorStateInfo mStateInfo;

    public ANRTraceInfo(Map<String, String> traces, ActivityManager.ProcessErrorStateInfo stateInfo) {
        mTraces = traces;
        mStateInfo = stateInfo;
    }

    /**
     * A failure while filling the object is only printed, so the returned string may hold just the
     * fields put before it. putOpt leaves out shortMsg and longMsg when they are null.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("processName", mStateInfo.processName);
            json.put("pid", mStateInfo.pid);
            json.putOpt("shortMsg", mStateInfo.shortMsg);
            json.putOpt("longMsg", mStateInfo.longMsg);
            json.put("threads", new JSONObject(mTraces));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    public String toString() {
        return "ANRTraceInfo" + toJson();
    }
}
