/*
 * Resolves the app's "appCache" directory through StorageUtil.getDirAbsolutePath and creates a
 * named subdirectory beneath it on demand.
 */
package com.torvivik.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * 文件存放路径统一管理类
 */
public class AppCacheDir {
	
	/**
	 * 子目录
	 */
	private static final String CACHE_SUB_DIR = "goushengqian/";
	
	/**
	 * 基础路径
	 */
	public static String getAppCachePath(Context context) {
		if (null == context) {
			// A null context gives null, while a failed lookup leaves the empty string, which
			// getCacheDir treats the same way.
			return null;
		}
		String appCachePath = "";
		try {
			appCachePath = StorageUtil.getDirAbsolutePath(context, "appCache");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return appCachePath;
	}
	
	/**
	 * 获取文件目录
	 */
	public static File getCacheDir(Context context, String subFileDir) {
		if (TextUtils.isEmpty(subFileDir) || null == context) {
			return null;
		}
		
		File dir = null;
		String filePath = getAppCachePath(context);
		if (!TextUtils.isEmpty(filePath)) {
			// The parts are joined by plain string concatenation, so subFileDir must begin with
			// its own separator to land inside the base directory.
			dir = new File(filePath + subFileDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
		return dir;
	}

}
