/*
 * Confirms that the system has recorded this process as not responding and, if so, captures the
 * stack of every thread. It reports both through AppReporter. startTrace polls ActivityManager for
 * about ten seconds, then collects traces cut to roughly 20,000 characters per thread and sends
 * them as an ANRTraceInfo. A single instance holding the application context is shared through
 * getInstance.
 */
package com.pelvivia.internal.anr;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import com.pelvivia.internal.reporter.AppReporter;
import com.pelvivia.util.WlbLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ANRTrace implements ITrace {

    private static final String TAG = "ANRTrace";

    private static ANRTrace ANR_TRACE;

    private Context mContext;

    private ANRTrace(Context context) {
        mContext = context.getApplicationContext();
    }

    public static Map<String, String> collectTraceMap(long stackLimitSize) {
        Map<String, String> traces = new HashMap<>();
        Map<Thread, StackTraceElement[]> stackMap = Thread.getAllStackTraces();
        Thread mainLooperThread = Looper.getMainLooper().getThread();
        // The main looper thread is added if it is absent, so its stack is always in the result.
        if(!stackMap.containsKey(mainLooperThread)) {
            stackMap.put(mainLooperThread, mainLooperThread.getStackTrace());
        }
        for(Map.Entry<Thread, StackTraceElement[]> entry: stackMap.entrySet()) {
            StringBuilder builder = new StringBuilder();
            for(StackTraceElement e: entry.getValue()) {
                // The length is checked before each frame is appended, so a trace can pass the
                // limit by one frame before the cut note is written. A limit of zero or below
                // keeps every frame.
                if(stackLimitSize <= 0 || builder.length() < stackLimitSize) {
                    builder.append(e.toString()).append("\n");
                } else {
                    builder.append("\n[Stack over limit size :").append(stackLimitSize).append(" , has been cut!]");
                    break;
                }
            }
            // Keys have the form name(id), so threads with the same name stay separate.
            traces.put(entry.getKey().getName() + "(" + entry.getKey().getId() + ")", builder.toString());
        }
        return traces;
    }

    public static ActivityManager.ProcessErrorStateInfo findANRStateInfo(Context mContext, long limitTime) {
        ActivityManager.ProcessErrorStateInfo isfo = null;
        if(mContext == null) {
            return isfo;
        }
        if(limitTime < 0) {
            limitTime = 0;
        }
        WlbLogger.t(TAG).d("findANRStateInfo start");
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        if(activityManager != null) {
            long delta = 500;
            // Polls every 500 ms. With the 10,000 ms limit used by startTrace, maxCount is 20, so
            // the loop checks 21 times and sleeps after each check, about 10.5 seconds in all
            // before giving up. A negative limit becomes zero, which gives one check and one
            // sleep.
            long maxCount = limitTime / delta;

            long count = 0;
            while (true) {
                WlbLogger.t(TAG).d("finding count:" + count);
                List<ActivityManager.ProcessErrorStateInfo> errorStateInfoList = activityManager.getProcessesInErrorState();
                if(errorStateInfoList == null) {
                } else {
                    for (ActivityManager.ProcessErrorStateInfo info : errorStateInfoList) {
                        // Only an entry for this process id, in the not-responding state and with
                        // a non-empty long message, is accepted; errors from other processes are
                        // ignored.
                        if (info.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING
                                && info.pid == Process.myPid()
                                && !TextUtils.isEmpty(info.longMsg)) {
                            WlbLogger.t(TAG).d("found");
                            return info;
                        }
                    }
                }
                try {
                    // An interrupted sleep is logged and the loop continues, so an interruption
                    // does not shorten the wait.
                    Thread.sleep(delta);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if(count >= maxCount) {
                    break;
                }
                count ++;
            }
            WlbLogger.t(TAG).d("findANRStateInfo finished with no system anr info");
        }
        return isfo;
    }
    public static synchronized ANRTrace getInstance(Context context) {
        if(ANR_TRACE == null) {
            ANR_TRACE = new ANRTrace(context);
        }
        return ANR_TRACE;
    }

    private static final long LIMIT_LOG_SIZE = 20000;
    private static final long TIME_FIND_SYS_ERROR_STATE_INFO = 10000;

    private void report(ANRTraceInfo anrTraceInfo) {
        WlbLogger.t(TAG).d(anrTraceInfo.toString());
        AppReporter.reportANR(mContext, anrTraceInfo.toJson());
    }

    @Override
    public boolean startTrace() {
        boolean startTrace = false;
        // Blocks the calling thread for up to about ten seconds while waiting for the system
        // record. Traces are collected only once that record is found.
        ActivityManager.ProcessErrorStateInfo anrStateInfo = findANRStateInfo(mContext, TIME_FIND_SYS_ERROR_STATE_INFO);
        if (anrStateInfo != null) {
            Map<String, String> traceMap = ANRTrace.collectTraceMap(LIMIT_LOG_SIZE);
            if (traceMap != null && traceMap.size() != 0) {
                report(new ANRTraceInfo(traceMap, anrStateInfo));
                startTrace = true;
            } else {
                WlbLogger.t(TAG).d("not found traceStacks");
            }
        } else {
            WlbLogger.t(TAG).d("not found anrStateInfo");
        }
        return startTrace;
    }

}
