/*
 * Builds EventJsonData events, each a numeric type code plus a JSON body. Launch start (1), launch
 * end (2), positional click (5) and error (8) assemble their own fields, while count property (3),
 * self-defined (6) and network monitor (7) wrap a caller's JSON object as is. Every builder
 * returns null on empty or zero input, and the assembling ones also log and return null if
 * building the JSON throws. EventUtils maps the same codes back to EventJsonData when unpacking.
 */
package com.pelvivia.internal.event;

import android.text.TextUtils;

import com.pelvivia.util.WlbLogger;
import com.pelvivia.util.WlbTextUtils;
import com.pelvivia.util.WlbUtilities;
import com.pelvivia.util.encrypt.WlbMd5Utils;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class EventFactory {

	private static final String DATE_PATTTERN = "yyyy-MM-dd";
	private static final String TIME_PATTERN = "HH:mm:ss";

	private static final String TAG = "EventFactory";

	/**
	 * timeMs is only checked against zero; the date and time fields come from the current clock at
	 * the moment of the call.
	 */
	public static EventJsonData createEventLaunchStart(String launchSession, long timeMs) {
		if (TextUtils.isEmpty(launchSession) || timeMs == 0) {
			return null;
		}
		JSONObject content = new JSONObject();
		EventJsonData event = null;
		try {
			// putOpt skips null values, so a null formatted date or time leaves that key out of
			// the body.
			content.putOpt("session_id", launchSession);
			long nowTimeMs = System.currentTimeMillis();
			String date = WlbUtilities.formatTime(nowTimeMs, DATE_PATTTERN);
			String time = WlbUtilities.formatTime(nowTimeMs, TIME_PATTERN);
			content.putOpt("date", date);
			content.putOpt("time", time);
			event = new EventJsonData(1, content);
		} catch (Throwable e) {
			WlbLogger.t(TAG).e(e, "createEventLaunchStart error");
		}
		return event;
	}

	public static EventJsonData createEventLaunchEnd(String launchSession, long launchTimeMs,
	                                                 long stayTimeMs) {
		// A stayTimeMs of zero is rejected here, but any value under 1000 ms still passes and
		// gives a duration of 0.
		if (TextUtils.isEmpty(launchSession) || launchTimeMs == 0 || stayTimeMs == 0) {
			return null;
		}
		JSONObject content = new JSONObject();
		EventJsonData event = null;
		try {
			content.putOpt("session_id", launchSession);
			String date = WlbUtilities.formatTime(launchTimeMs, DATE_PATTTERN);
			String time = WlbUtilities.formatTime(launchTimeMs, TIME_PATTERN);
			content.putOpt("date", date);
			content.putOpt("time", time);
			// Truncates to whole seconds, so 90500 ms becomes 90; the int cast below keeps only
			// the low 32 bits of larger values.
			long stayTimeSecond = TimeUnit.MILLISECONDS.toSeconds(stayTimeMs);
			content.putOpt("duration", (int) stayTimeSecond);
			event = new EventJsonData(2, content);
		} catch (Throwable e) {
			WlbLogger.t(TAG).e(e, "createEventLaunchEnd error");
		}
		return event;
	}

	public static EventJsonData createEventPosClick(String actionId, float left, float top,
	                                                String versionName) {
		if (WlbTextUtils.isAnyEmpty(actionId, versionName)) {
			return null;
		}
		JSONObject content = new JSONObject();
		EventJsonData event = null;
		try {
			content.putOpt("actionID", actionId);
			content.putOpt("version", versionName);
			// Coordinates are sent as strings, so 12.5f becomes "12.5", while actionTime below
			// stays numeric epoch milliseconds.
			content.putOpt("left", String.valueOf(left));
			content.putOpt("top", String.valueOf(top));
			long nowTimeMs = System.currentTimeMillis();
			content.putOpt("actionTime", nowTimeMs);
			event = new EventJsonData(5, content);
		} catch (Throwable e) {
			WlbLogger.t(TAG).e(e, "createEventPosClick error");
		}
		return event;
	}

	public static EventJsonData createEventError(String tag, String msg, String versionName) {
		if (WlbTextUtils.isAnyEmpty(tag, msg, versionName)) {
			return null;
		}
		JSONObject content = new JSONObject();
		EventJsonData event = null;
		try {
			content.putOpt("tag", tag);
			content.putOpt("msg", msg);
			// Hash of the full message text, so two errors with the same msg carry the same
			// msgMD5.
			String md5 = WlbMd5Utils.md5String(msg);
			content.putOpt("msgMD5", md5);
			content.putOpt("version", versionName);
			long nowTimeMs = System.currentTimeMillis();
			String date = WlbUtilities.formatTime(nowTimeMs, DATE_PATTTERN);
			String time = WlbUtilities.formatTime(nowTimeMs, TIME_PATTERN);
			content.putOpt("date", date);
			content.putOpt("time", time);
			event = new EventJsonData(8, content);
		} catch (Throwable e) {
			WlbLogger.t(TAG).e(e, "createEventError error");
		}
		return event;
	}

	public static EventJsonData createCountPropEvent(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		// Only a null object is rejected; the body is not checked or extended.
		return new EventJsonData(3, jsonObject);
	}
	public static EventJsonData createEventSelfDefined(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		return new EventJsonData(6, jsonObject);
	}

	public static EventJsonData createEventNetMonitor(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		return new EventJsonData(7, jsonObject);
	}
}
