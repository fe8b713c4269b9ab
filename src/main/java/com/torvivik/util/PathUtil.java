/*
 * Treats a path as absolute only when it starts with '/'; null or empty paths are not.
 */
package com.torvivik.util;

/**
 * 路径相关工具类
 */
public class PathUtil {

	/**
	 * 判断路径是否是绝对路径
	 */
	public static boolean isAbsolutePath(String path) {
		if (path == null || path.length() == 0) {
			return false;
		}
		
		String pathFlag = path.substring(0, 1);
		return pathFlag.equals("/");
	}

}
