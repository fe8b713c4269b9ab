/*
 * Acts as the process-wide uncaught-exception handler. It first lets CrashRecovery decide whether
 * the crash should open the recovery screen, then reports the crash, waits briefly and kills the
 * process. When recovery starts, every tracked activity is finished and the earlier default
 * handler is skipped; otherwise that earlier handler gets the crash before the kill. The single
 * shared instance keeps a context and the handler that was the default when it was built.
 */
package com.pelvivia.internal.crash;

import android.content.Context;
import android.os.Process;

import com.pelvivia.internal.ActivityLifeMonitor;
import com.pelvivia.internal.SdkAppState;
import com.pelvivia.internal.client.WlbClientManager;
import com.pelvivia.internal.client.ability.IClientImpl;
import com.pelvivia.internal.reporter.AppReporter;
import com.pelvivia.util.WlbLogger;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = CrashHandler.class.getSimpleName();

	private static final String KEY_CRASH_REPORT_TIME = "crash_report_time";

	private static CrashHandler sInstance;

	private Context mContext;
	/**
	 * Captured once in the constructor, so only a handler that was the default before the first
	 * getInstance call is chained to.
	 */
	private Thread.UncaughtExceptionHandler mDefaultExHandler;

	CrashHandler(Context context) {
		mContext = context;
		mDefaultExHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	/**
	 * Lazily creates the one instance; a context passed on any later call is ignored.
	 */
	public static CrashHandler getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new CrashHandler(context);
		}
		return sInstance;
	}

	private void reportRecoveryStart(Context context) {
		WlbLogger.t(TAG).w("reportRecoveryStart");
		IClientImpl client = WlbClientManager.getMainClient(context);
		if (client != null) {
			client.onEvent("wlb crash recovery start success");
		}
	}

	private void throwDefault(Thread thread, Throwable ex) {
		if (mDefaultExHandler != null) {
			mDefaultExHandler.uncaughtException(thread, ex);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// A null thread or throwable returns at once, without reporting, killing the process or
		// calling the earlier handler.
		if (thread == null || ex == null) {
			return;
		}
		WlbLogger.t(TAG).e(ex, "捕获异常，thread=%s", thread.getName());

		Context context = mContext;
		boolean isRecoveryStarted = CrashRecovery.handleException(context, ex);
		if (isRecoveryStarted) {
			reportRecoveryStart(context);
		}

		AppReporter.reportCrash(context, ex);

		try {
			// Gives the reporting calls above 500 ms before teardown; an interrupt is only printed
			// and teardown still proceeds.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		if (isRecoveryStarted) {
			ActivityLifeMonitor monitor = SdkAppState.getActLifeMonitor();
			if (monitor != null) {
				monitor.finishAllActivity();
			}
		} else {
			throwDefault(thread, ex);
		}
		// Reached on both branches, so the process is killed even if the earlier handler returns
		// normally.
		Process.killProcess(Process.myPid());
	}
}
