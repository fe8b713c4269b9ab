/*
 * Entry point of a statistics SDK: static methods track foreground sessions, record events,
 * configure reporting intervals and identifiers, and start uploads. onResume and onPause share the
 * in-memory sessionId, isForeground and the permission-request counter, and persist session state
 * through EventStore after each transition. Event methods validate their input on the caller's
 * thread, then hand storage to TaskExecutor, a thread pool or a new thread. Configuration values
 * live either in static fields or in SharedPreferences obtained from PrefsUtil. init is expected
 * first, since it sets up crash reporting, sensors, StatisticConfig and any pending upload.
 */
package com.pelvivia.log;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.pelvivia.TaskExecutor;
import com.pelvivia.common.CommonConfig;
import com.pelvivia.log.pending.PendingLogFlusher;
import com.pelvivia.log.store.EventStore;
import com.pelvivia.log.store.UploadWorker;
import com.pelvivia.model.NetInfoData;
import com.pelvivia.util.AppParamUtil;
import com.pelvivia.util.ErrorReporter;
import com.pelvivia.util.InstalledAppsUtil;
import com.pelvivia.util.LogUtil;
import com.pelvivia.util.PrefsUtil;
import com.pelvivia.util.SensorAngleManager;
import com.pelvivia.util.StartupHelper;
import com.pelvivia.util.StatisticConfig;
import com.pelvivia.util.TJDeviceInfoUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 统计模块入口
 */
public class Statistics {
	public static final String tag = "TJStatistics";
	/**
	 * Process-wide static values with no persistence; each is assigned only through its setter
	 * below, and stays null until that setter is called.
	 */
	public static String sVersionCode; // App版本号
	public static String sVersionName; // App版本名称
	public static String sOriginVersionName; // 原始版本名称
	public static String sOriginVersionCode; // 原始版本号
	public static String sHeaderExtend; // 预置头部extend字段
	public static final int MSG_ID_SEND_EVENT = 1;
	/**
	 * Master switch; in this class it is checked only by onResume and onPause, so the
	 * onEvent-style recorders still store data when it is false.
	 */
	private static boolean statisticsEnabled = true;
	private static boolean sendMd5Enabled = true;

	/**
	 * Set true by onResume and false by onPause, so it reflects the most recent lifecycle call
	 * rather than counting open screens.
	 */
	public static boolean isForeground = false;
	// 是否需要调用传感器去获取角度
	private static boolean needSensorAngle = true;

	public static void setIsNeedSensorAngle(boolean flag) {
		needSensorAngle = flag;
	}

	public static boolean isIsNeedSensorAngle() {
		return needSensorAngle;
	}

	/**
	 * Moves 0 to 1 when onResume requests permissions, and 1 to 2 when onPause swallows the pause
	 * caused by the permission dialog; from 2 on, onResume never requests again.
	 */
	private static int permissionRequestCount = 0; // 标识6.0权限状态 0:未请求权限、
													// 1:请求中 、2:请求完成

	private static String sessionId = "";

	/**
	 * Fallback values for the preference reads in getAppStartInterval and getAppActivateInterval
	 * when nothing has been stored.
	 */
	private static int appStartInterval = 10;
	private static int appActivateInterval = 30;

	/**
	 * Defaults to false, so onResume never shows a permission request unless
	 * setCanRequestPermissions(true) was called.
	 */
	private static boolean canRequestPermissions = false;

	/**
	 * 初始化统计SDK
	 * 
	 * @param context
	 */

	public static void init(Context context) {
		if (!CommonConfig.debug) {
			// 线上版正常上报crash，debug版本不上报crash
			ErrorReporter.getInstance().init(context);
		}
		if (Statistics.isIsNeedSensorAngle()) {
			SensorAngleManager.getInstance().init(context);
		}
		// checkPendingUpload reads group names from StatisticConfig, so it runs after
		// StatisticConfig.init.
		StatisticConfig.init(context);
		checkPendingUpload(context);
		StartupHelper.init(context);
	};

	/**
	 * 该函数用于统计时长，建议只在 Activity 中调用
	 * 
	 * @param activity
	 */
	public static void onResume(Activity activity) {
		onResume((Context) activity);
	}

	/**
	 * 该函数用于统计时长，建议在 Activity 或 Service 中调用
	 * 
	 * @param context
	 */
	@Deprecated
	public static void onResume(final Context context) {
		if (context == null || !statisticsEnabled) {
			return;
		}
		// The request fires only if one of the four checked permissions is missing, this is the
		// first attempt, the caller is an Activity and requests are allowed; the request asks for
		// five permissions, adding READ_EXTERNAL_STORAGE.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (context.checkSelfPermission(
					Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
					|| context.checkSelfPermission(
							Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
					|| context.checkSelfPermission(
							Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
					|| context.checkSelfPermission(
							Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				// 第一次进入时请求权限
				if (permissionRequestCount == 0 && context instanceof Activity
						&& canRequestPermissions) {
					List<String> permissionList = new ArrayList<String>();
					permissionList.add("android.permission.WRITE_EXTERNAL_STORAGE");
					permissionList
							.add("android.permission.READ_PHONE_STATE");
					permissionList
							.add("android.permission.READ_EXTERNAL_STORAGE");
					permissionList
							.add("android.permission.ACCESS_FINE_LOCATION");
					permissionList
							.add("android.permission.ACCESS_COARSE_LOCATION");
					String permissionArray[] = (String[]) permissionList
							.toArray(new String[permissionList.size()]);
					((Activity) context).requestPermissions(permissionArray, 1);
					// Returning here skips session tracking for this resume; the dialog pauses and
					// resumes the Activity, and the later resume records the session.
					permissionRequestCount++;
					return;
				}
			}
		}
		// An Activity is swapped for its application context so long-lived storage calls do not
		// hold the Activity.
		final Context appContext;
		if (context instanceof Activity) {
			appContext = context.getApplicationContext();
		} else {
			appContext = context;
		}

		if (appContext == null) {
			return;
		}

		isForeground = true;
		WeakReference<Context> contextRef = new WeakReference<Context>(context);
		// 每次onResume 在这里去重置Header里面的appname,appid
		HeaderBuilder.refreshAppInfo(appContext);

		boolean needUpdateSessionId = false;
		long cur = System.currentTimeMillis();
		long last = EventStore.getLastEndStamp(appContext);
		LogUtil.debug(tag, "cur:" + cur + "\t last+" + last);
		// A new session starts when more than 60 s passed since the saved end stamp: last 100000
		// ms and cur 170000 gives a gap of 70000, so a new id is made and launch data sent; cur
		// 130000 gives 30000, so the session continues.
		if ((cur - last) > 60 * 1000) {
			sessionId = TJDeviceInfoUtil.getSessionId();
			LogUtil.info(tag, "新的SessionId:" + sessionId);
			LogUtil.debug(tag, "要发送老的数据+本次启动数据给服务器");

			DataSender.sendLaunchData(appContext, cur);
			needUpdateSessionId = true;
		} else {
			// An empty in-memory id, for example after the process restarted inside the 60 s
			// window, is reloaded from storage so the continued session keeps its id.
			if (TextUtils.isEmpty(sessionId)) {
				sessionId = EventStore.getSavedSessionId(appContext);
			}
			LogUtil.debug(tag, "sessionid != null &&  间隔<1 mint");
		}
		// 记录App回到前台时数据存库
		EventStore.saveSessionState(appContext, sessionId, needUpdateSessionId);
		// Pending logs are flushed only after the session state is saved, so they go out under the
		// current session.
		PendingLogFlusher.flush(appContext);
	}

	/**
	 * 该函数用于统计时长，建议只在 Activity 中调用
	 * 
	 * @param activity
	 */
	public static void onPause(Activity activity) {
		onPause((Context) activity);
	}

	/**
	 * 该函数用于统计时长，建议在 Activity 或 Service 中调用
	 * 
	 * @param context
	 */
	@Deprecated
	public static void onPause(Context context) {
		// 6.0之后第一次运行会立刻去request 权限，导致Acitivity进入离开。
		// 所以这个地方做一个标识，去应对。
		if (permissionRequestCount == 1) {
			// This is the pause caused by the permission dialog opened in onResume; it is dropped
			// without recording, and the counter moves past 1 so later pauses are recorded.
			permissionRequestCount++;
			if (permissionRequestCount == Integer.MAX_VALUE) {
				permissionRequestCount = 0;
			}
			return;
		}

		if (context == null || !statisticsEnabled) {
			return;
		}

		if (context instanceof Activity) {
			context = context.getApplicationContext();
		}

		if (context == null) {
			return;
		}

		isForeground = false;
		HeaderBuilder.refreshAppInfo(context);
		// Ensures the background record carries a session id even if onResume never ran in this
		// process.
		if (TextUtils.isEmpty(sessionId)) {
			// sessionId为空时从存储中读取
			sessionId = EventStore.getSavedSessionId(context);
		}
		// 记录App退到后台数据存库
		EventStore.saveSessionState(context, sessionId, false);
	}

	/**
	 * 记录异常信息
	 *
	 * @param context
	 * @param error
	 */
	public static void reportError(Context context, String eventName,
			String error) {
		if (context == null || TextUtils.isEmpty(error)) {
			return;
		}
		ErrorReporter.getInstance().reportError(context, eventName, error);
	}

	/**
	 * 页面事件(埋点统计)
	 * 
	 * @param context
	 *            : 当前上下文
	 * @param eventId
	 *            : 当前事件ID
	 * 
	 */
	public static void onEvent(final Context context, final String eventId) {
		if (context == null || TextUtils.isEmpty(eventId)) {
			return;
		}
		// Storage runs off the calling thread; the context is captured as passed, which may be an
		// Activity.
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				EventStore.saveEvent(context, eventId);
			}
		});
	}

	public static void onEvent(final Context context, final Map<String, String> params) {
		if (context == null || params == null || params.size() == 0) {
			return;
		}

		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Any failure while saving the parameter map is printed and discarded, so
					// callers never see it.
					EventStore.saveEventParams(context,params);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 记录点击坐标(点击事件)
	 *
	 * @param context
	 * @param eventId
	 *            : 事件ID
	 * @param v
	 *            : 当前控件
	 * @param x
	 *            : 得到的点击坐标 X 轴
	 * @param y
	 *            : 得到的点击坐标 Y 轴
	 */
	public static void onClickPosEvent(final Context context, final String eventId,
			View v, float x, float y) {
		// Zero or negative view sizes are rejected so the ratios below never divide by zero.
		if (context == null || TextUtils.isEmpty(eventId) || v == null
				|| v.getWidth() <= 0 || v.getHeight() <= 0) {
			return;
		}
		// Coordinates become ratios of the view size rounded to three decimals: x 100 on width 300
		// gives 0.3333, times 1000 is 333.33, rounded to 333, so 0.333.
		final float xRatio = Math.round(x / v.getWidth() * 1000f) / 1000f;
		final float yRatio = Math.round(y / v.getHeight() * 1000f) / 1000f;

		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Both ratios go in one string joined by "!@#$!", for example "0.333!@#$!0.5".
				EventStore.saveClickPosEvent(context, eventId, xRatio + "!@#$!" + yRatio);
			}
		});
	}

	public static void updateEndStamp(final Context context) {
		// Uses the current in-memory sessionId, which is empty if neither onResume nor onPause has
		// set it in this process.
		EventStore.updateEndStamp(context, sessionId);
	}

	public static void onServiceCreate(final Context context, final String name,
			final String values) {
		// Each call starts its own thread instead of using TaskExecutor, and no inputs are checked
		// before sending.
		new Thread(new Runnable() {

			@Override
			public void run() {
				DataSender.sendServiceData(context, values, name, true);
			}
		}).start();
	}

	/*
	 * 后台事件统计
	 */
	public static void onBackgroundEvent(final Context context,
			final String eventId) {
		if (context == null || TextUtils.isEmpty(eventId)) {
			return;
		}
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Like onEvent, but saved through saveBackgroundEvent with its flag set to true.
				EventStore.saveBackgroundEvent(context, eventId, true);
			}
		});
	}

	/**
	 * 自定义设置启动送达频率
	 *
	 * @param context
	 * @param hours
	 *            大于0时生效
	 */
	public static void setAPPArriveInterval(Context context, int hours) {
		// Only positive hours are stored; zero or negative leaves the previous value, so
		// getAppArriveInterval keeps returning it or the default of 6.
		if (context == null || hours <= 0) {
			return;
		}
		PrefsUtil.getDefaultPrefs(context).edit().putInt("app_arrive_interval", hours)
				.commit();
	}

	/**
	 * 取出自定义启动送达时间间隔，未设置时默认为6。
	 *
	 * @param context
	 * @return
	 */
	public static int getAppArriveInterval(Context context) {
		int interval = PrefsUtil.getDefaultPrefs(context).getInt(
				"app_arrive_interval", 6);
		return interval;
	}
	
	public static int getAppStartInterval(Context context){
		// The static field is only the fallback; the stored preference wins whenever one exists.
		int appStartInterval = PrefsUtil.getDefaultPrefs(context).getInt(
				"appStartInterval", Statistics.appStartInterval);
		return appStartInterval;
	}

	public static void setAppStartInterval(Context context, int hours) {
		if (context == null || hours <= 0) {
			return;
		}
		SharedPreferences sharePrefs = PrefsUtil.getDefaultPrefs(context);
		// Updating the static field too makes the fallback match the stored value for the rest of
		// this process.
		Statistics.appStartInterval = hours;
		sharePrefs.edit().putInt("appStartInterval", hours).commit();
	}
	
	public static void setAppVersionCode(String versionCode){
		sVersionCode = versionCode;
	}
	
	public static void setAppVersionName(String versionName){
		sVersionName = versionName;
	}
	
	public static void setAppOriginVersionName(String versionName){
		sOriginVersionName = versionName;
	}
	
	public static void setAppOriginVersionCode(String versionCode){
		sOriginVersionCode = versionCode;
	}

	public static int getAppActivateInterval(Context context) {
		int appActivateInterval = PrefsUtil.getDefaultPrefs(context).getInt(
				"appActivateInterval", Statistics.appActivateInterval);
		return appActivateInterval;
	}

	public static void setAppActivateInterval(Context context, int hours) {
		if (context == null || hours <= 0) {
			return;
		}
		// Unlike setAppStartInterval, only the preference is written, so the static fallback stays
		// 30.
		PrefsUtil.getDefaultPrefs(context).edit().putInt("appActivateInterval", hours)
				.commit();
	}

	/**
	 * 停止统计sdk。
	 */
	public static void exitStatistic() {
		StatisticShutdown.shutdown();
	}

	/**
	 * @param isDebug
	 *            设置调试模式
	 */
	public static void setDebug(boolean isDebug) {
		// The flag is read by init, so it must be set before init to control whether crash
		// reporting starts.
		CommonConfig.debug = isDebug;
	}

	/**
	 * @return 返回是否是调试模式
	 */

	public static boolean isDebug() {
		return CommonConfig.debug;
	}

	/**
	 * 设置是否发送安装列表
	 */
	public static void setSendInstallInfo(boolean sendInstallInfo) {
		CommonConfig.sendInstallInfo = sendInstallInfo;
	}

	/**
	 * 设置是否发送加密了的手机信息，默认为true。
	 * 
	 * @param sendMd5Data
	 */
	public static void setSendMd5Data(boolean sendMd5Data) {
		Statistics.sendMd5Enabled = sendMd5Data;
	}

	/**
	 * 是否发送加密了的手机信息
	 * 
	 * @return
	 */
	public static boolean isSendMd5Data() {
		return Statistics.sendMd5Enabled;
	}

	/**
	 * 设置统计SDK总开关，默认为true, 外部应用可以指定false阻止数据采集和上报.
	 * 
	 * @param enabled
	 */
	public static void setStatistics(boolean enabled) {
		Statistics.statisticsEnabled = enabled;
	}

	/**
	 * 统计SDK总开关状态
	 * 
	 * @return
	 */
	public static boolean isStatistics() {
		return Statistics.statisticsEnabled;
	}

	/**
	 * 设置统计key.
	 * 
	 * @param context
	 * @param key
	 */
	public static void setStatisticKey(Context context, String key) {
		if (context == null || TextUtils.isEmpty(key)) {
			return;
		}
		// The shared "tj2345_common" preference file holds app_key, project_name and
		// UMENG_CHANNEL, which getAppTJParam reads back by key.
		SharedPreferences sp = PrefsUtil.getPrefs(context,
				"tj2345_common");
		sp.edit().putString("app_key", key).commit();
	}

	/**
	 * 设置项目名称
	 * 
	 * @param context
	 * @param name
	 */
	public static void setProjectName(Context context, String name) {
		if (context == null || TextUtils.isEmpty(name)) {
			return;
		}
		SharedPreferences sp = PrefsUtil.getPrefs(context,
				"tj2345_common");
		sp.edit().putString("project_name", name).commit();
	}

	/**
	 * 设置渠道号
	 * 
	 * @param context
	 * @param channel
	 */
	public static void setUmengChannel(Context context, String channel) {
		if (context == null || TextUtils.isEmpty(channel)) {
			return;
		}
		SharedPreferences sp = PrefsUtil.getPrefs(context,
				"tj2345_common");
		sp.edit().putString("UMENG_CHANNEL", channel).commit();
	}

	/**
	 * 得到App统计的项目参数
	 */
	public static String getAppTJParam(Context context, String key) {
		// Returns null for a null context or empty key, otherwise a String from preferences or
		// AppParamUtil.
		String result = null;
		if (context != null && !TextUtils.isEmpty(key)) {
			SharedPreferences sp = PrefsUtil.getPrefs(context,
					"tj2345_common");
			// A stored value wins; an empty or missing entry falls back to AppParamUtil, so for
			// "app_key" the preference value is used once setStatisticKey has stored it.
			result = sp.getString(key, "");
			if (TextUtils.isEmpty(result)) {
				result = AppParamUtil.getParam(context, key);
			}
		}
		return result;
	}

	/**
	 * 获取deviceid
	 *
	 * @param context
	 * @return
	 */
	public static String getDeviceId(Context context) {
		// A null context yields "UNKNOWN", whereas getUId returns an empty string in the same
		// case.
		if (context == null)
			return "UNKNOWN";
		if (context instanceof Activity) {
			context = context.getApplicationContext();
		}
		String deviceId = TJDeviceInfoUtil.getUuid(context);
		return deviceId;
	}

	/**
	 * 获取UID
	 * 
	 * @param context
	 * @return UID
	 */
	public static String getUId(Context context) {
		if (context == null)
			return "";
		if (context instanceof Activity) {
			context = context.getApplicationContext();
		}
		String uid = TJDeviceInfoUtil.getUID(context);
		return uid;
	}

	/**
	 * Five-thread pool used only by reportNetInfo, kept apart from TaskExecutor.
	 */
	private static ExecutorService executorService = Executors
			.newFixedThreadPool(5);

	/**
	 * 发送网络错误信息的统计
	 * 
	 * @param context
	 *            : Context
	 * @param netInfo
	 *            : 网络错误信息实体
	 */
	public static void reportNetInfo(Context context, final NetInfoData netInfo) {
		if (netInfo == null || context == null) {
			return;
		}
		// The application context is captured so the queued task does not hold an Activity.
		final Context appContext = context.getApplicationContext();
		// Recreates the pool if the field has been cleared to null.
		if (executorService == null) {
			executorService = Executors.newFixedThreadPool(5);
		}
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// JSON building and sending both run on the pool thread; any exception is
					// printed and the report dropped.
					JSONObject json = new NetInfoJsonBuilder().build(netInfo);
					DataSender.sendNetInfo(appContext, json);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 预置Head里面extend字段
	 * 
	 * @param str
	 */
	public static void setHeaderExtend(String str) {
		sHeaderExtend = str;
	}

	/**
	 * 允许SDK申请权限。 设置SDK不申请,SDK外灵活处理
	 * 
	 * @param state
	 */
	public static void setCanRequestPermissions(boolean state) {
		canRequestPermissions = state;
	}

	/**
	 * 设置区分id
	 * 
	 * @param num
	 */
	public static void setNum(String num) {
		TJDeviceInfoUtil.setNum(num);
	}

	/**
	 * 用于自定义批量数据上传
	 * 
	 * @param context
	 * @param item
	 */
	public static void onSelfDefinedEvent(Context context, JSONObject item) {
		LogUtil.debug("self_define_log", "onSelfDefinedEvent");
		if (context == null || item == null) {
			return;
		}
		// Starts the upload worker if it is idle and wakes it so the new item is picked up.
		if (!UploadWorker.getInstance(context).isRunning()) {
			UploadWorker.getInstance(context).start();
			UploadWorker.getInstance(context).wakeUp();
		}
		final String SP_NAME = StatisticConfig.getSelfDefinedGroupName();
		SharedPreferences sp = PrefsUtil.getPrefs(context, SP_NAME);
		// Key is current time in ms followed by the entry count: time 5000 with 3 stored items
		// gives "50003", so items written in the same millisecond still get distinct keys.
		sp.edit().putString(System.currentTimeMillis() + "" + sp.getAll().size(), item.toString()).commit();

	}

	/**
	 * 有待上报的数据时，启动上报线程。
	 * 
	 * @param context
	 */
	private static void checkPendingUpload(Context context) {
		// Skips the check when the worker is already running, since it will upload the stored data
		// anyway.
		if (context == null || UploadWorker.getInstance(context).isRunning()) {
			return;
		}
		JSONArray data = EventStore.loadGroupData(context, StatisticConfig.getSelfDefinedGroupName());
		JSONArray otherData = EventStore.loadGroupData(context, StatisticConfig.getEventGroupName());
		// Starting requires at least one non-empty array from either group; null or empty arrays
		// in both leave the worker stopped.
		if ((data != null && data.length() > 0)
				|| (otherData != null && otherData.length() > 0)) {
			UploadWorker.getInstance(context).start();
			UploadWorker.getInstance(context).wakeUp();
		}
	}
	
	/**
	 * 设置passid
	 *
	 * @param context
	 * @param passid
	 */
	public static void setPassId(Context context, String passid) {
		TJDeviceInfoUtil.savePassId(context, passid);
	}

	/**
	 * 获取Header信息
	 *
	 * @param context
	 * @return
	 */
	public static JSONObject getCommonMsg(Context context) {
		JSONObject json = new JSONObject();
		if (context != null) {
			try {
				// Header is added first; if the installed-app lookup or parsing throws, the
				// exception is printed and the JSON returns with the header but without
				// install_apks.
				json.put(
						"header",
						HeaderBuilder.buildHeader(context));
				String str = InstalledAppsUtil.getInstalledApps(context
						.getPackageManager());
				if (!TextUtils.isEmpty(str)) {
					json.put("install_apks", new JSONObject(str));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return json;
	}

	/**
	 * 获取点击的相对于界面的坐标点
	 *
	 * @param view
	 *            : 控件
	 * @param x
	 *            :控件x方向点
	 * @param y
	 *            :控件y方向像素点
	 * @return
	 */
	public static float[] getClickPos(View view, float x, float y) {
		// Same three-decimal ratios as onClickPosEvent; a null or zero-sized view returns {-1,
		// -1}.
		if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
			float xRatio = Math.round(x / view.getWidth() * 1000f) / 1000f;
			float yRatio = Math.round(y / view.getHeight() * 1000f) / 1000f;
			return new float[] { xRatio, yRatio };
		} else {
			return new float[] { -1, -1 };
		}
	}
	
    /**
     * 自己的app请求定位
     *
     * @param context
     */
	public static void requestLocation(Context context) {
		TJDeviceInfoUtil.requestLocation(context);
	}

    /**
     * 自己的app定位成功时，设置经纬度
     *
     * @param longitude
     * @param latitude
     */
	public static void setLocation(String longitude, String latitude) {
		TJDeviceInfoUtil.setLocation(longitude, latitude);
	}
}
