/*
 * Reads the app's own version code, version name and manifest meta-data through PackageManager. It
 * also asks WlbPMUtils whether the app is a system app. The version getters share getPackageInfo
 * and cache their first successful result in static fields. A null Context or a failed lookup
 * returns the caller's default.
 */
package com.pelvivia.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class WlbApkInfoUtils {
	private static final String TAG = WlbApkInfoUtils.class.getSimpleName();

	/** 记住 应用自己的versionCode */
	private static int sAppVersionCode;
	/** 记住 应用自己的versionName */
	private static String sAppVersionName;

	/**
	 * 获取应用的 versionCode.
	 * 
	 * @param pContext
	 *            Application Context.
	 * @param pDefault
	 *            默认返回值。
	 * @return {@link #sAppVersionCode}
	 *         如果先前{@link #sAppVersionCode}的值为0，则会给{@link #sAppVersionCode}赋值。
	 */
	public static int getAppVersionCode(Context pContext, int pDefault) {
		if (pContext != null) {
			// Zero means the cache is unfilled. Once it is set, the cached value is returned for
			// any Context, while a real version code of 0 is looked up again on every call.
			if (sAppVersionCode != 0) {
				return sAppVersionCode;
			}
			PackageInfo packageInfo = getPackageInfo(pContext);
			if (packageInfo != null) {
				sAppVersionCode = packageInfo.versionCode;
				return sAppVersionCode;
			}
		}
		return pDefault;
	}

	/**
	 * 获取应用的 versionName.
	 * 
	 * @param pContext
	 *            Application Context.
	 * @param pDefault
	 *            默认返回值。
	 * @return {@link #sAppVersionName}
	 *         如果先前{@link #sAppVersionName}的值为空，则会给{@link #sAppVersionName}赋值。
	 */
	public static String getAppVersionName(Context pContext, String pDefault) {
		if (pContext != null) {
			// A null or empty versionName is never treated as cached, so it is read again on each
			// call.
			if (!TextUtils.isEmpty(sAppVersionName)) {
				return sAppVersionName;
			}
			PackageInfo packageInfo = getPackageInfo(pContext);
			if (packageInfo != null) {
				sAppVersionName = packageInfo.versionName;
				return sAppVersionName;
			}
		}
		return pDefault;
	}

	/**
	 * 返回AndroidManifest.xml里<meta-data>中name标签所定义的value值
	 * 
	 * @param pContext
	 *            Application Context.
	 * @param pName
	 *            <meta-data android:name="METADATA_NAME"
	 *            android:value="METADATA_VALUE"/> 中的 METADATA_NAME
	 * @return METADATA_VALUE
	 */
	public static String getManifestMetaData(Context pContext, String pName, String defaultResult) {
		if (pContext == null) {
			return defaultResult;
		}

		if (TextUtils.isEmpty(pName)) {
			return defaultResult;
		}

		String result = defaultResult;
		PackageManager pm = pContext.getPackageManager();
		try {
			ApplicationInfo applicationInfo = pm
				.getApplicationInfo(pContext.getPackageName(),
					PackageManager.GET_META_DATA);
			// If metaData is null, the resulting exception is caught below and defaultResult is
			// kept.
			Object objectValue = applicationInfo.metaData.get(pName);
			if (objectValue != null) {
				// Non-string values come back as text, e.g. an integer 5 becomes "5".
				result = objectValue.toString();
			}
		} catch (Exception e) {
			WlbLogger.t(TAG).e(e, "getManifestMetaData error with key: %s", pName);
		}

		return result;
	}

	/**
	 * 获取当前应用的 PackageInfo
	 * 
	 * @param pContext
	 *            Application Context.
	 */
	private static PackageInfo getPackageInfo(Context pContext) {
		if (pContext != null) {
			try {
				return pContext.getPackageManager().getPackageInfo(
					pContext.getPackageName(), 0);
			} catch (Exception e) {
				WlbLogger.t(TAG).e(e, "getPackageInfo error");
			}
		}
		return null;
	}

    /**
     * context must be non-null, because getPackageName is called on it directly.
     */
    public static boolean isSystemApp(Context context) {
        return WlbPMUtils.isSystemApp(context, context.getPackageName());
    }
}
