/*
 * Gates Android logging behind isDebug and builds tags from a prefix set in initLog. Messages
 * given a subTag are tagged with the prefix plus the subTag. Messages without one are tagged with
 * the caller's source file name and prefixed with the caller's method and line, found by capturing
 * a stack trace. That capture is kept in shared static fields, which getFileLineMethod, _FUNC_ and
 * _LINE_ read back afterwards.
 */
package com.jaltetor.commonlib.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.Properties;

public class LogUtils {

	/**
	 * Until initLog runs, the tag is common_lib with no separator, so subTag Net gives
	 * common_libNet; after initLog("upd") it gives upd_Net.
	 */
	private static String tag = "common_lib";

	public static boolean isDebug = false;

	public static void initLog(String tagPrefix) {
		// Reads CommonUtil's boxed flag, so this must run after CommonUtil.init has set it, as
		// init does; a null flag fails on unboxing.
		isDebug = CommonUtil.getDebug();
		tag = tagPrefix + "_";
		if (!isDebug) {
			try {
				// When debug is off, a properties file under external storage can still turn
				// logging on if its logConfig entry is exactly true. Any failure leaves logging
				// off.
				String cfgPath = PlantStorageUtil.getExternalStoragePath() + "/zolijqwnqkjdal/test/upgradeSdkDebugConfig";
				File f = new File(cfgPath);
				if (f != null && f.exists()) {
					Properties props = FileUtil.getProperties(f);
					if (props != null) {
						if (props.containsKey("logConfig")) {
							if (TextUtils.equals("true", props.getProperty("logConfig"))) {
								isDebug = true;
							}
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}

	public static void e(String subTag, String msg) {
		if (isDebug) {
			// The empty-string prefix turns a null msg into the text null.
			Log.e(tag + subTag, "" + msg);
		}
	}

	/**
	 * 可以输出错误并带有具体错误的说明
	 */
	public static void e(String subTag, String msg, Throwable tr) {
		if (isDebug) {
			Log.e(tag + subTag, "" + msg, tr);
		}
	}

	/**
	 * 可以仅输出错误具体说明 必须是带有具体错误的说明
	 */
	public static void e(String subTag, Throwable tr) {
		if (isDebug) {
			Log.e(tag + subTag, "", tr);
		}
	}

	public static void d(String subTag, String msg) {
		if (isDebug) {
			Log.d(tag + subTag, "" + msg);
		}
	}

	public static void i(String subTag, String msg) {
		if (isDebug) {
			Log.i(tag + subTag, "" + msg);
		}
	}

	/**
	 * 可以输出警告并带有具体警告的说明
	 */
	public static void w(String subTag, String msg, Throwable tr) {
		if (isDebug) {
			Log.w(tag + subTag, "" + msg, tr);
		}
	}

	/**
	 * 可以仅输出警告具体说明 必须是带有具体警告的说明
	 */
	public static void w(String subTag, Throwable tr) {
		if (isDebug) {
			Log.w(tag + subTag, "", tr);
		}
	}

	public static void w(String subTag, String msg) {
		if (isDebug) {
			Log.w(tag + subTag, "" + msg);
		}
	}

	public static void v(String subTag, String msg) {
		if (isDebug) {
			Log.v(tag + subTag, "" + msg);
		}
	}

	public static void d(String msg) {
		if (isDebug) {
			Log.d(tag + getCallerFileName(), getCallerInfo() + " " + msg);
		}
	}

	public static void i(String msg) {
		if (isDebug) {
			Log.i(tag + getCallerFileName(), getCallerInfo() + " " + msg);
		}
	}

	public static void w(String msg) {
		if (isDebug) {
			Log.w(tag + getCallerFileName(), getCallerInfo() + " " + msg);
		}
	}

	public static void e(String msg) {
		if (isDebug) {
			Log.e(tag + getCallerFileName(), getCallerInfo() + " " + msg);
		}
	}

	public static void v(String msg) {
		if (isDebug) {
			Log.v(tag + getCallerFileName(), getCallerInfo() + " " + msg);
		}
	}

	private static Exception lastException;
	private static StackTraceElement lastStackElement;

	/**
	 * Element 0 is this method, 1 is the public logging method and 2 is its caller. It must
	 * therefore be called directly from a one-argument log method, or the index lands on the wrong
	 * frame.
	 */
	private static String getCallerInfo() {
		// Kept in shared static fields that the next capture, on any thread, overwrites.
		lastException = new Exception();
		lastStackElement = lastException.getStackTrace()[2];
		StringBuffer sb = new StringBuffer();
		sb.append(lastStackElement.getMethodName());
		sb.append("() [Line ");
		sb.append(lastStackElement.getLineNumber());
		sb.append("] ");
		return sb.toString();
	}

	private static String getCallerFileName() {
		lastException = new Exception();
		lastStackElement = lastException.getStackTrace()[2];
		return lastStackElement.getFileName();
	}

	// Reads the stack captured by the most recent logging call
	public static String getFileLineMethod() {
		// With no earlier capture, the exception is made here, so element 2 is the caller of
		// whoever called getFileLineMethod. After a log call, element 2 is that log call's caller.
		if (lastException == null) {
			lastException = new Exception();
		}
		lastStackElement = lastException.getStackTrace()[2];
		final StringBuffer buffer = new StringBuffer("[");
		buffer.append(lastStackElement.getFileName()).append(" | ");
		buffer.append(lastStackElement.getLineNumber()).append(" | ");
		buffer.append(lastStackElement.getMethodName()).append("]");
		return buffer.toString();
	}

	public static String _FUNC_() {
		if (lastException == null) {
			lastException = new Exception();
		}
		// From a stored capture, index 1 is the logging method that took it, such as d; from a
		// fresh one it is the caller of _FUNC_. Once any capture exists, a fresh one is never made
		// here.
		lastStackElement = lastException.getStackTrace()[1];
		return lastStackElement.getMethodName();
	}

	public static int _LINE_() {
		if (lastException == null) {
			lastException = new Exception();
		}
		// Chooses the same frame as _FUNC_ but returns its line number instead.
		lastStackElement = lastException.getStackTrace()[1];
		return lastStackElement.getLineNumber();
	}

}
