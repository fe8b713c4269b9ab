/*
 * Picks which of a patch's native ABIs to load, walking the device's own ABI list in preference
 * order and returning the first entry the patch also ships. On API 21 and later that list is the
 * 64-bit or the 32-bit one, depending on whether the running VM is 64-bit.
 */
package com.galdetix.magician.loader.api;

import android.annotation.TargetApi;
import android.os.Build;

import java.lang.reflect.Method;
import java.util.List;

public class AbiMatcher {
	/**
	 * Asks the VMRuntime instance for is64Bit through reflection. Any failure, or a device before
	 * API 21, reports false, so the caller then searches the 32-bit list.
	 */
	@TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
	private static boolean is64BitRuntime() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			try {
				Class<?> clazz = Class.forName("dalvik.system.VMRuntime");
				Method method = clazz.getMethod("getRuntime");

				Object rt = method.invoke(null);
				//返回布尔值
				return ((Boolean) clazz.getMethod("is64Bit", new Class[] {}).invoke(rt, new Object[]{})).booleanValue();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 返回当前设备支持且在 patchAbis 中的第一个 ABI，没有匹配时返回空字符串
	 */
	public static String chooseSupportedAbi(List<String> patchAbis) {
		if (patchAbis != null && patchAbis.size() > 0) {
			if (Build.VERSION.SDK_INT >= 21) {
				if (is64BitRuntime()) {
					// Device order wins over patch order. With device ABIs [arm64-v8a] and
					// patchAbis [armeabi-v7a, arm64-v8a], the result is arm64-v8a.
					for (String abi64 : Build.SUPPORTED_64_BIT_ABIS) {
						if (patchAbis.contains(abi64)) {
							return abi64;
						}
					}
				} else {
					for (String abi32 : Build.SUPPORTED_32_BIT_ABIS) {
						if (patchAbis.contains(abi32)) {
							return abi32;
						}
					}
				}
			} else {
				for (String abi : new String[]{Build.CPU_ABI, Build.CPU_ABI2}) {
					if (patchAbis.contains(abi)) {
						return abi;
					}
				}
			}
		}
		return "";
	}
}
