/*
 * Static API-level and ROM tests that the request flow uses to choose between checking paths,
 * built from Build.VERSION.SDK_INT, the ROM detector and, in one case, Build.MODEL.
 */
package com.galdetix.epermission.checker;

import android.os.Build;
import android.text.TextUtils;

import com.galdetix.epermission.rom.RomDetector;

/**
 * 权限相关的系统版本和机型判断
 */
public class PermissionUtils {
    public static boolean initialized = false;

    /**
     * The answer rests only on API level and ROM: API 23 and above gives true, API 21 and 22 give
     * true only on Xiaomi, and anything older gives false.
     */
    public static boolean needsRuntimePermission(String... permissions){
        boolean needRuntimePermission = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (RomDetector.isXiaomi()) { // 小米 6.0 以下也需要进行权限申请
                    needRuntimePermission = true;
                }
            } else { // 6.0 以上版本需要进行权限申请
                needRuntimePermission = true;
            }
        }
        return needRuntimePermission;
    }
    /**
     * 检测是否为 5.0 至 8.0 以下的特殊 ROM
     */
    public static boolean isRestrictedRom(String permission) {
        // True only for vivo, OPPO or Meizu at API 21 through 25.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return RomDetector.isVivo()
                    || RomDetector.isOppo()
                    || RomDetector.isMeizu();
        }
        return false;
    }

    /**
     * 判断是否支持特殊校验：vivo 7.0，以及除 x9s、y75a 以外的 vivo 7.1 设备
     */
    public static boolean isSpecialCaseSupported(String ... permissions) {
        // Only vivo at exactly API 24 or 25 qualifies; at API 25 the model name decides.
        if (RomDetector.isVivo()) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                return true;
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                boolean isSpecialModel = isSpecialModel(Build.MODEL);
                return !isSpecialModel;
            }
        }
        return false;
    }
    private static boolean isSpecialModel(String model) {
        // A case-insensitive substring test, so any model name containing x9s or y75a counts; an
        // empty or null model never does.
        return !TextUtils.isEmpty(model) && (model.toLowerCase().contains("x9s") || model.toLowerCase().contains("y75a"));
    }



}
