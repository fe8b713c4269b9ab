/*
 * Detects crash loops. A crash is counted only when it happens within 10 seconds of launch, and
 * repeats of the same crash, judged by the MD5 of the stack trace, are counted in a record kept in
 * memory and in the "wlb_crash_recovery" preferences. Once one crash reaches three counts, the
 * recovery activity is started in a new task. Example: one stack trace crashing 2, 4 and 3 seconds
 * after three launches gives counts 1, 2 and 3, and the third call starts recovery; a different
 * trace in between resets the count to 1.
 */
package com.pelvivia.internal.crash;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelvivia.WlbConfigure;
import com.pelvivia.internal.model.ForegroundRecorder;
import com.pelvivia.util.WlbLogger;
import com.pelvivia.util.WlbUtilities;
import com.pelvivia.util.encrypt.WlbMd5Utils;
import com.pelvivia.util.json.IJsonAble;
import com.pelvivia.util.sp.IPrefAccessor;
import com.pelvivia.util.sp.WlbSpUtils;

import java.util.concurrent.TimeUnit;

public class CrashRecovery {

	private static final String TAG = CrashRecovery.class.getSimpleName();

	private static final String KEY_CRASH_ERROR_RECORD = "crash_error_record";
	private static final int ERROR_THROTTLE_COUNT = 3;
	private static final int ERROR_THROTTLE_SECONDS = 10;

	/**
	 * In-memory copy of the persisted record; the copy in preferences is what carries the count
	 * across process restarts.
	 */
	private static ErrorRecord sErrorRecord;

	public static class ErrorRecord implements IJsonAble {

		private String errorMd5;

		private int count;

		private int getCount() {
			return count;
		}

		private void onNewError(Throwable e) {
			String oldMd5 = errorMd5;
			String error = WlbUtilities.getStackTraceString(e);
			String newMd5 = WlbMd5Utils.md5String(error);
			WlbLogger.t(TAG).i("oldMd5=%s, newMd5=%s,\nerror=%s ", oldMd5, newMd5, error);
			// The hash comparison ignores case; an empty stored hash, as on a fresh record, always
			// starts a new count of 1.
			if (!TextUtils.isEmpty(oldMd5) && oldMd5.equalsIgnoreCase(newMd5)) {
				count++;
				WlbLogger.t(TAG).i("相同错误，增加计数: %d", count);
			} else {
				WlbLogger.t(TAG).i("不同错误，重置计数");
				errorMd5 = newMd5;
				count = 1;
			}
		}

	}

	private static IPrefAccessor getPrefAccessor(Context context) {
		return WlbSpUtils.getPrefAccessor(context, "wlb_crash_recovery");
	}

	/**
	 * Reads preferences only on the first call in a process; a null result from the accessor
	 * yields an empty record with count 0.
	 */
	private static ErrorRecord getOrCreateRecord(Context context) {
		if (sErrorRecord != null) {
			return sErrorRecord;
		}
		ErrorRecord record = getPrefAccessor(context).getJsonAbleObject(
			KEY_CRASH_ERROR_RECORD, ErrorRecord.class);
		if (record == null) {
			record = new ErrorRecord();
		}
		sErrorRecord = record;
		return record;
	}

	private static void saveRecordLocal(Context context, ErrorRecord record) {
		getPrefAccessor(context).putJsonAbleObject(KEY_CRASH_ERROR_RECORD, record);
	}

	private static ErrorRecord recordError(Context context, Throwable throwable) {
		ErrorRecord record = getOrCreateRecord(context);
		record.onNewError(throwable);
		// Saved right after each change because the crash handler kills the process shortly
		// afterwards.
		saveRecordLocal(context, record);
		return record;
	}

	private static boolean startRecoveryActivity(Context context) {
		WlbLogger.t(TAG).i("startRecoveryActivity");
		Intent intent = new Intent(context, WlbRecoveryActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The returned start result is what the crash handler uses to choose between finishing
		// activities and delegating to the earlier handler.
		return WlbUtilities.startActivitySafely(context, intent);
	}

	static boolean handleException(Context context, Throwable throwable) {
		if (!WlbConfigure.isCrashRecoveryEnable()) {
			return false;
		}
		if (context == null || throwable == null) {
			return false;
		}
		// Crashes outside this window return false without touching the record, so they neither
		// raise nor reset the count.
		long stayTime = ForegroundRecorder.getStayMillisOfLaunch();
		if (stayTime > TimeUnit.SECONDS.toMillis(ERROR_THROTTLE_SECONDS)) {
			WlbLogger.t(TAG).w("异常超过闪退定义时间，忽略");
			return false;
		}
		ErrorRecord record = recordError(context, throwable);
		if (record.getCount() >= ERROR_THROTTLE_COUNT) {
			return startRecoveryActivity(context);
		}
		return false;
	}

}
