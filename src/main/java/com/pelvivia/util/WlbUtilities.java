/*
 * Static helpers for an Android app: byte-size conversion, phone-number checks, time formatting in
 * a fixed GMT+8 zone, process identification, launcher start, stack-trace text, reflective
 * system-property reads and a root check based on su binaries. isOnMainProcess compares the name
 * from getCurProcessName with the one from getMainProcessName and caches the outcome in
 * sIsMainProcess. getCurProcessName tries the ActivityManager process list first and falls back to
 * /proc/<pid>/cmdline. startLauncherActivity resolves the component with getLauncherComponent,
 * wraps it in a NEW_TASK intent and hands it to startActivitySafely.
 */
package com.pelvivia.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class WlbUtilities {

	/**
	 * Each flag is computed once, at class load, from SDK_INT and is true when the running device
	 * is at or above that API level.
	 */
	public static final boolean ATLEAST_API_16 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	public static final boolean ATLEAST_API_18 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
	public static final boolean ATLEAST_API_21 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	public static final boolean ATLEAST_API_23 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	public static final boolean ATLEAST_API_24 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
	public static final boolean ATLEAST_API_26 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

	/**
	 * A fixed +8 offset with no daylight rule, so formatTime gives the same text whatever zone the
	 * device is set to.
	 */
	private static final TimeZone TIME_ZONE_CHINA = TimeZone.getTimeZone("GMT+8");


	// 缓存是否为主进程
	private static volatile Boolean sIsMainProcess;


	private static final String TAG = WlbUtilities.class.getSimpleName();


	/**
	 * Integer division truncates at each step: 1,610,612,736 bytes becomes 1536 MB and then 1 GB,
	 * and anything under 1 GiB gives 0.
	 */
	public static long bytesToGbs(long bytes) {
		return bytesToKbs(bytesToMbs(bytes));
	}

	public static long bytesToKbs(long bytes) {
		return bytes / 1024;
	}

	/**
	 * Truncates, so 1,572,864 bytes (1.5 MiB) gives 1.
	 */
	public static long bytesToMbs(long bytes) {
		return bytes / 1024 / 1024;
	}


	/**
	 * 根据手机号长度等信息判断手机号有没有效
	 *
	 * @param phone 手机号
	 */
	public static boolean checkPhoneValid(final String phone) {
		// Short-circuit order means isAllDigit never sees null or empty input; there is no upper
		// length limit, so a 12-digit string also passes.
		return !TextUtils.isEmpty(phone) && WlbTextUtils.isAllDigit(phone) && phone.length() >= 11;
	}

	public static long currentTimeDays() {
		// Whole days since the epoch in UTC, truncated; this is not the GMT+8 calendar day that
		// formatTime uses.
		return TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis());
	}

	/**
	 * 按给定格式（东八区）把时间格式化成String，格式为空时返回空串
	 */
	public static String formatTime(final long millis, final String formatter) {
		if (TextUtils.isEmpty(formatter))
			return "";
		// A new formatter is built on each call, so callers on different threads never share one;
		// an invalid pattern throws IllegalArgumentException, which is not caught here.
		final SimpleDateFormat sf = new SimpleDateFormat(formatter, Locale.SIMPLIFIED_CHINESE);
		sf.setTimeZone(TIME_ZONE_CHINA);
		return sf.format(new Date(millis));
	}

	private static String getCurProcessName(final Context context) {
		if (context == null) {
			return "";
		}
		// Either lookup may yield "", so the result can be empty; isOnMainProcess then treats the
		// process as not main.
		String processName = getProcessNameFromRunningProcesses(context, android.os.Process.myPid());
		if (TextUtils.isEmpty(processName)) {
			processName = getProcessNameFromProcFile(android.os.Process.myPid());
		}
		return processName;
	}


	public static ComponentName getLauncherComponent(final Context context) {
		if (context != null) {
			final PackageManager pm = context.getPackageManager();
			final Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
			launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			launcherIntent.setPackage(context.getPackageName());
			// Only the first matching activity is used; a null context, or a list that
			// WlbCollectionUtils.isNotValid rejects, returns null.
			final List<ResolveInfo> activities = pm.queryIntentActivities(launcherIntent, 0);
			if (!WlbCollectionUtils.isNotValid(activities)) {
				final ResolveInfo info = activities.get(0);
				final ActivityInfo activityInfo = info.activityInfo;
				return new ComponentName(activityInfo.packageName, activityInfo.name);
			}
		}
		return null;
	}

	private static String getMainProcessName(final Context context) {
		String processName = "";
		try {
			if (context != null) {
				// applicationInfo.processName is the default process the application runs in,
				// which is what the current process name is compared against.
				processName = context.getPackageManager().getPackageInfo(
						context.getPackageName(),
						PackageManager.GET_SERVICES).applicationInfo.processName;
			}
		} catch (final Exception e) {
			// Only reachable when context is non-null, since nothing in the try block throws when
			// context is null; the package name is used as the fallback process name.
			processName = context.getPackageName();
		}

		return processName;
	}

	private static String getProcessNameFromProcFile(final int pid) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
			// cmdline ends with NUL padding and no newline, so readLine returns the whole content
			// and trim strips the trailing NULs, which are below ' '. An empty file makes readLine
			// return null, and the resulting exception is caught, returning "".
			return reader.readLine().trim();
		} catch (final Exception e) {
			WlbLogger.t(TAG).e(e, "getProcessNameFromProcFile pid=% error", pid);
			return "";
		} finally {
			WlbIoUtils.closeSilently(reader);
		}
	}

	private static String getProcessNameFromRunningProcesses(final Context context, final int pid) {
		// pid 0 is rejected up front so that it is never matched against the list.
		if (context == null || pid == 0) {
			return "";
		}
		List<ActivityManager.RunningAppProcessInfo> allProcesses = null;
		try {
			final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Any failure leaves allProcesses null, which the next check turns into "".
			allProcesses = am.getRunningAppProcesses();
		} catch (final Exception e) {
			// ignore
		}
		if (WlbCollectionUtils.isNotValid(allProcesses)) {
			return "";
		}
		for (final ActivityManager.RunningAppProcessInfo appProcess : allProcesses) {
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return "";
	}


	/**
	 * 获取堆栈信息
	 */
	public static String getStackTraceString(final Throwable tr) {
		if (tr != null) {
			// Walks the whole cause chain, so an UnknownHostException nested at any depth
			// suppresses the trace and returns "".
			for (Throwable t = tr; t != null; t = t.getCause()) {
				if (t instanceof UnknownHostException) {
					//忽略网络异常
					return "";
				}
			}
			final StringWriter stringWriter = new StringWriter();
			final PrintWriter printWriter = new PrintWriter(stringWriter);
			// printStackTrace writes the cause chain along with the top trace, so the string
			// covers all levels.
			tr.printStackTrace(printWriter);
			printWriter.flush();
			return stringWriter.toString();
		}
		return "";
	}

	/**
	 * 获取SystemProperty
	 */
	public static String getSystemProperty(final String prop, final String defaultVal) {
		if (!TextUtils.isEmpty(prop)) {
			try {
				// Reflection is used because SystemProperties is a hidden class; a missing class
				// or method, or a failed invoke, is logged and defaultVal is returned.
				final Class SystemProperties = Class.forName("android.os.SystemProperties");

				//Parameters Types
				final Class[] paramTypes = {String.class, String.class};
				final Method get = SystemProperties.getMethod("get", paramTypes);

				//Parameters
				final Object[] params = {prop, defaultVal};
				return (String) get.invoke(null, params);
			} catch (final Exception e) {
				WlbLogger.t(TAG).e(e, "getSystemProperty error with key : %s", prop);
			}
		}
		return defaultVal;
	}

	private static boolean isCanExecute(final String filePath) {
		InputStreamReader inputStreamReader = null;
		BufferedReader bufferedReader = null;
		Process process = null;
		try {
			// Runs "ls -l" and inspects index 3 of the mode string, the owner-execute slot:
			// "-rwsr-xr-x" gives 's' and "-rwxr-xr-x" gives 'x', so both return true, while
			// "-rw-r--r--" gives '-' and returns false.
			process = Runtime.getRuntime().exec("ls -l " + filePath);
			inputStreamReader = new InputStreamReader(process.getInputStream());
			bufferedReader = new BufferedReader(inputStreamReader);
			final String str = bufferedReader.readLine();
			if (str != null && str.length() >= 4) {
				final char flag = str.charAt(3);
				if (flag == 's' || flag == 'x') {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} catch (final Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (null != process) {
				// The child process is destroyed and the readers are closed on every path,
				// including early returns.
				process.destroy();
			}
			WlbIoUtils.closeSilently(inputStreamReader, bufferedReader);
		}
	}

	/**
	 * 判断设备是否root
	 *
	 * @return true is rooted, otherwise not.
	 */
	public static boolean isDeviceRoot() {
		final String xBin = "/system/xbin/su";
		final String bin = "/system/bin/su";
		// 判断文件是否存在
		return new File(bin).exists() && isCanExecute(bin) || new File(xBin).exists() && isCanExecute(xBin);
	}

	/**
	 * Checks if is main process.
	 *
	 * @param context the context
	 * @return true, if is main process
	 */
	public static boolean isOnMainProcess(final Context context) {
		if (context == null) {
			return false;
		}
		// Computed only once per process, and volatile makes the cached value visible to other
		// threads. Two threads racing here both compute the same value. A false caused by empty
		// names stays cached for the life of the process.
		if (sIsMainProcess == null) {
			final String curProcessName = getCurProcessName(context);
			final String mainProcessName = getMainProcessName(context);
			// The empty-name guard keeps two empty names from comparing equal and counting as the
			// main process.
			sIsMainProcess = !WlbTextUtils.isAnyEmpty(curProcessName, mainProcessName)
					&& curProcessName.equals(mainProcessName);
		}
		return sIsMainProcess;
	}

	/**
	 * start an activity safely.
	 *
	 * @return true if the activity was started
	 */
	public static boolean startActivitySafely(final Context context, final Intent intent) {
		if (context != null && intent != null) {
			try {
				// Any exception, such as no matching activity, is logged and turned into a false
				// return.
				context.startActivity(intent);
				return true;
			} catch (final Exception e) {
				WlbLogger.t(TAG).e("startActivitySafely occur error: %s", e.getMessage());
			}
			return false;
		}
		return false;
	}

	public static void startLauncherActivity(final Context context) {
		if (context != null) {
			final ComponentName launcherComponent = WlbUtilities.getLauncherComponent(context);
			if (launcherComponent != null) {
				final Intent intent = new Intent();
				intent.setComponent(launcherComponent);
				// NEW_TASK is required when starting an activity from a non-Activity context.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivitySafely(context, intent);
			}
		}
	}

	public static long systemBootTimeMillis() {
		// elapsedRealtime counts from boot, including deep sleep, so the difference is the
		// wall-clock boot moment; it shifts whenever the wall clock is changed.
		return System.currentTimeMillis() - SystemClock.elapsedRealtime();
	}
}
