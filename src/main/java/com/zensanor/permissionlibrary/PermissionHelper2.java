/*
 * Drives the runtime permission flow, using PermissionConfig's item list and the epermission
 * PermissionManager. loadPermissionList() flattens the configured items into the shared static
 * lists allPermissions and necessaryPermissions, which the flow and the necessary-permission
 * checks then read. startPermissionFlow() shows PermissionFragment on the first run; after that it
 * requests every listed permission and either reports the outcome through this package's
 * PermissionManager or shows the fragment again. updatePermissionStates() writes request results
 * back into the items, and getDeniedPermissionText() turns the items back into display text. The
 * remaining helpers show the settings and tips dialogs and build button backgrounds from the
 * configured colours.
 */
package com.zensanor.permissionlibrary;

import android.Manifest;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.zensanor.commonlib.AppContextHolder;
import com.zensanor.commonlib.util.ContextUtils;
import com.zensanor.commonlib.util.SpUtils;
import com.zensanor.commonlib.util.ViewUtils;
import com.zensanor.permissionlibrary.fragment.PermissionFragment;
import com.zensanor.permissionlibrary.fragment.PermissionSettingDialog;
import com.zensanor.permissionlibrary.fragment.PermissionTipsDialog;
import com.zensanor.permissionlibrary.model.PermissionItem;
import com.zensanor.permissionlibrary.statistic.EventBuilderImpl;
import com.galdetix.epermission.callback.ListPermissionCallback;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper2 {

    /**
     * Both lists are filled only by loadPermissionList() and are public and mutable, so every
     * reader shares the same contents.
     */
    public static List<String> allPermissions = new ArrayList<>();
    public static List<String> necessaryPermissions = new ArrayList<>();
    private static final String KEY_IS_FIRST_SHOW = "is_first_show";
    private static final String NAME_SEPARATOR = "、";
    private static final String LAST_SEPARATOR = "和";
    private static final String AND_SEPARATOR = "&";

    /**
     * Written by updatePermissionStates() only when at least one label was collected, so an
     * earlier value stays when none is.
     */
    public static String deniedPermissionText = null;//被拒绝掉的权限标识

    //加载所有权限数据
    public static void loadPermissionList() {
        List<PermissionItem> permissionItems = PermissionConfig.getInstance().getPermissionItems();

        // Returning here, before the clear calls, leaves the previous contents of both lists
        // untouched.
        if (permissionItems == null || permissionItems.isEmpty()) return;

        allPermissions.clear();
        necessaryPermissions.clear();

        for (PermissionItem permissionItem : permissionItems) {
            if (permissionItem == null) continue;

            // An item with a non-empty permissions array contributes every entry of that array and
            // its single permission field is ignored. Otherwise the single field is added, even if
            // null. Duplicates across items are kept: two items that both name CAMERA add it
            // twice.
            if (permissionItem.permissions == null || permissionItem.permissions.length <= 0) {
                allPermissions.add(permissionItem.permission);

                if (permissionItem.necessary)
                    necessaryPermissions.add(permissionItem.permission);

            } else {
                for (int i = 0; i < permissionItem.permissions.length; i++) {
                    allPermissions.add(permissionItem.permissions[i]);
                    if (permissionItem.necessary)
                        necessaryPermissions.add(permissionItem.permissions[i]);
                }
            }
        }

        PermissionLog.logDebug("needPermissionList:" + allPermissions);
        PermissionLog.logDebug("necessaryPermissionList:" + necessaryPermissions);
    }

    /**
     * Refreshes the lists first, so changes made to the configured items since the last call take
     * effect. An empty list ends the flow with notifyAllDenied().
     */
    public static void startPermissionFlow(FragmentActivity activity) {
        loadPermissionList();// 刷新权限数据
        if (allPermissions == null || allPermissions.isEmpty()) {
            PermissionLog.logDebug("needPermissionList is empty callBackFail");
            PermissionManager.notifyAllDenied();
            return;
        }

        // The flag reads true when it was never stored and is cleared before the fragment is
        // shown. Only the first call in the app's stored data takes the fragment branch; every
        // later call requests permissions directly.
        boolean firstShow = SpUtils.getBoolean(KEY_IS_FIRST_SHOW, true);

        if (firstShow) {// 首次展示权限申请弹窗
            SpUtils.putBoolean(KEY_IS_FIRST_SHOW, false);
            showPermissionFragment(activity);

        } else {
            // Below API 23 without allowRequestBelowM, nothing is requested and all permissions
            // are reported granted.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !PermissionConfig.getInstance().isAllowRequestBelowM()) {
                PermissionLog.logDebug("entry below m and unsupport request");
                PermissionManager.notifyAllGranted();
            } else {
                // Every listed permission is requested, not only those currently denied.
                String[] deniedPermissions = allPermissions.toArray(new String[allPermissions.size()]);
                PermissionCallback callback = new PermissionCallback() {
                    @Override
                    public void onGranted(List<String> granted) {
                        updatePermissionStates(null, granted);
                        PermissionManager.notifyAllGranted();
                    }

                    @Override
                    public void onDenied(List<String> grantedList, List<String> deniedList) {
                        // Item states and deniedPermissionText are updated before either outcome
                        // is reported.
                        updatePermissionStates(grantedList, deniedList);

                        // The branch is chosen on grantedList. When grantedList holds no necessary
                        // permission, the flow ends with notifyAllGranted(). When it holds one,
                        // the fragment is shown again if the activity is still usable, and
                        // otherwise the flow ends with notifyAllDenied().
                        if (!containsNecessaryPermission(grantedList)) {
                            PermissionManager.notifyAllGranted();

                        } else {
                            if (ContextUtils.isContextUsable(activity)) {
                                showPermissionFragment(activity);// 弹窗再次提示授权

                            } else {// Activity销毁
                                PermissionLog.logDebug("onPermissionsDenied checkActivity not available callBackFail");
                                PermissionManager.notifyAllDenied();
                            }
                        }
                    }
                };

                PermissionHelper2.requestPermissionsForResult(callback, deniedPermissions);
            }
        }
    }

    /**
     * Adds at most one PermissionFragment over the activity's content view, found by its tag.
     * commitAllowingStateLoss lets the add go through even after the activity has saved its state.
     * An unusable activity gets no fragment and no result reported, and any exception is printed
     * and swallowed.
     */
    private static void showPermissionFragment(FragmentActivity activity) {
        try {
            if (ContextUtils.isContextUsable(activity)) {
                FragmentManager fragmentManager = activity.getSupportFragmentManager();

                if (fragmentManager == null) {
                    PermissionLog.logDebug("fragmentManager is null callbackfail");
                    PermissionManager.notifyAllDenied();

                } else {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    Fragment permissionFragment = fragmentManager.findFragmentByTag("PermissionFragment");
                    if (permissionFragment instanceof PermissionFragment && permissionFragment.isAdded()) {
                        PermissionLog.logDebug("PermissionFragment is add return");

                    } else {
                        transaction.add(android.R.id.content, PermissionFragment.newInstance(), "PermissionFragment");
                        transaction.commitAllowingStateLoss();
                        PermissionLog.logDebug("showPermissionFragment");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //显示设置弹窗
    public static void showSettingDialog(FragmentActivity activity) {
        // An existing dialog under the same tag is reused when its setupWindow() returns true.
        // Otherwise a new instance is created and shown under that tag.
        try {
            if (ContextUtils.isContextUsable(activity)) {
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                Fragment dialog = fragmentManager.findFragmentByTag("PermissionSettingDialog");
                if (dialog instanceof PermissionSettingDialog) {
                    if (((PermissionSettingDialog) dialog).setupWindow())
                        return;
                }

                dialog = PermissionSettingDialog.newInstance();
                fragmentManager = activity.getSupportFragmentManager();
                if (fragmentManager != null) {
                    ((PermissionSettingDialog) dialog).show(fragmentManager.beginTransaction(), "PermissionSettingDialog");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same reuse rule as showSettingDialog and also passes the source tag to a new
     * dialog. The statistics event is committed only when a new dialog is shown, never when an
     * existing one is reused.
     */
    public static void showTipsDialog(FragmentActivity activity, String source) {
        try {
            if (ContextUtils.isContextUsable(activity)) {
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                Fragment dialog = fragmentManager.findFragmentByTag("PermissionTipsDialog");
                if (dialog instanceof PermissionTipsDialog) {
                    if (((PermissionTipsDialog) dialog).setupWindow())
                        return;
                }

                dialog = PermissionTipsDialog.newInstance();
                ((PermissionTipsDialog) dialog).setSourceTag(source);

                fragmentManager = activity.getSupportFragmentManager();
                if (fragmentManager != null) {
                    ((PermissionTipsDialog) dialog).show(fragmentManager.beginTransaction(), "PermissionTipsDialog");

                    // The event records the caller's source string as its element.
                    EventBuilderImpl.create().setPage("wxts")
                            .setElement(source).setAction("bg")
                            .commit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 申请第一个必要权限
     */
    public static void requestFirstPermission() {
        // Requests only necessaryPermissions.get(0), which depends on the order of the configured
        // items. The callbacks are empty, so the result is neither stored nor reported.
        if (necessaryPermissions == null || necessaryPermissions.isEmpty()) return;

        com.galdetix.epermission.PermissionManager.request(AppContextHolder.getContext(), necessaryPermissions.get(0))
                .createSingleRequest(new ListPermissionCallback() {
                    @Override
                    public void onGranted(List<String> list) {
                    }

                    @Override
                    public void onResult(List<String> grantedList, List<String> deniedList) {
                    }
                });
    }

    /**
     * Receives the outcome of the request wrappers below. onGranted gets the granted list, and
     * onDenied gets both lists as the library's onResult delivers them.
     */
    public interface PermissionCallback {
        void onGranted(List<String> grantedList);

        void onDenied(List<String> grantedList, List<String> deniedList);
    }

    /**
     * 动态请求权限
     *
     * @param callback    权限回调
     * @param permissions 要申请的权限列表
     */
    public static void requestPermissions(final PermissionCallback callback, String... permissions) {
        // A null callback is allowed: the request is still made and its result is dropped. The
        // request wrappers differ only in request versus requestGroups and createDirectRequest
        // versus createRequest.
        com.galdetix.epermission.PermissionManager.request(AppContextHolder.getContext(), permissions).createDirectRequest(new ListPermissionCallback() {
            @Override
            public void onGranted(List<String> grantedList) {
                if (callback != null)
                    callback.onGranted(grantedList);
            }

            @Override
            public void onResult(List<String> grantedList, List<String> deniedList) {
                if (callback != null)
                    callback.onDenied(grantedList, deniedList);
            }
        });
    }

    /**
     * Each varargs element is one group of permissions, passed together to requestGroups.
     */
    public static void requestPermissionGroups(final PermissionCallback callback, String[]... permissions) {
        com.galdetix.epermission.PermissionManager.requestGroups(AppContextHolder.getContext(), permissions).createDirectRequest(new ListPermissionCallback() {
            @Override
            public void onGranted(List<String> grantedList) {
                if (callback != null)
                    callback.onGranted(grantedList);
            }

            @Override
            public void onResult(List<String> grantedList, List<String> deniedList) {
                if (callback != null)
                    callback.onDenied(grantedList, deniedList);
            }
        });
    }

    /**
     * Reports the current state of the permissions without asking for them.
     */
    public static void checkPermissions(final PermissionCallback callback, String... permissions) {
        com.galdetix.epermission.PermissionManager.request(AppContextHolder.getContext(), permissions).requestPermission(new ListPermissionCallback() {
            @Override
            public void onGranted(List<String> grantedList) {
                if (callback != null)
                    callback.onGranted(grantedList);
            }

            @Override
            public void onResult(List<String> deniedList, List<String> grantedList) {
                if (callback != null)
                    callback.onDenied(deniedList, grantedList);
            }
        });
    }

    /**
     * startPermissionFlow uses this one; it calls createRequest rather than createDirectRequest.
     */
    public static void requestPermissionsForResult(final PermissionCallback callback, String... permissions) {
        com.galdetix.epermission.PermissionManager.request(AppContextHolder.getContext(), permissions).createRequest(new ListPermissionCallback() {
            @Override
            public void onGranted(List<String> grantedList) {
                if (callback != null)
                    callback.onGranted(grantedList);
            }

            @Override
            public void onResult(List<String> grantedList, List<String> deniedList) {
                if (callback != null)
                    callback.onDenied(grantedList, deniedList);
            }
        });
    }


    public static void requestPermissionGroupsForResult(final PermissionCallback callback, String[]... permissions) {
        com.galdetix.epermission.PermissionManager.requestGroups(AppContextHolder.getContext(), permissions).createRequest(new ListPermissionCallback() {
            @Override
            public void onGranted(List<String> grantedList) {
                if (callback != null)
                    callback.onGranted(grantedList);
            }

            @Override
            public void onResult(List<String> grantedList, List<String> deniedList) {
                if (callback != null)
                    callback.onDenied(grantedList, deniedList);
            }
        });
    }

    /**
     * Returns false for a null permission, or while necessaryPermissions is still empty because
     * loadPermissionList() has not filled it.
     */
    public static boolean isNecessaryPermission(String permission) {
        if (permission != null && necessaryPermissions != null && !necessaryPermissions.isEmpty()) {
            return necessaryPermissions.contains(permission);
        }
        return false;
    }

    /**
     * @return 是否包含必要权限
     */
    public static boolean containsNecessaryPermission(List<String> permissions) {
        // Returns true as soon as any non-empty necessary permission appears in the given list.
        // For example, necessary [CAMERA] against [RECORD_AUDIO, CAMERA] gives true, and against
        // an empty list gives false.
        if (permissions == null || permissions.isEmpty()) return false;
        if (necessaryPermissions == null || necessaryPermissions.isEmpty()) return false;
        for (String permission : necessaryPermissions) {
            if (!TextUtils.isEmpty(permission) && permissions.contains(permission))
                return true;
        }

        return false;
    }

    /**
     * @param deniedList 权限拒绝的list
     * @return 是否全部是永久拒绝
     */
    public static boolean areAllPermanentlyDenied(List<String> deniedList) {
        // Null or empty input gives true. Only necessary permissions are checked, and any that the
        // system would still ask for again (it shows a rationale) makes the result false.
        boolean allPermanentlyDenied = true;
        if (deniedList != null && !deniedList.isEmpty()) {
            for (int i = 0; i < deniedList.size(); i++) {
                String permission = deniedList.get(i);
                // A new library request is built for each permission just to ask
                // canSkipRationale().
                if (isNecessaryPermission(permission) && !com.galdetix.epermission.PermissionManager
                        .request(AppContextHolder.getContext(), permission).canSkipRationale()) {
                    allPermanentlyDenied = false;
                    break;
                }
            }
        }
        PermissionLog.logDebug("allPermanentlyDenied:" + allPermanentlyDenied);
        return allPermanentlyDenied;
    }

    /**
     * 判断是否拥有某个权限列表
     */
    public static boolean hasPermissions(String... permissions) {
        // Returns true only if the library reports that every given permission is held.
        return com.galdetix.epermission.PermissionManager.request(AppContextHolder.getContext(), permissions).hasAllPermissions();
    }

    //更新权限获取的状态
    public static void updatePermissionStates(List<String> grantedList, List<String> deniedList) {
        // Items are changed in place in the configured list. Without items, nothing is done.
        if (PermissionConfig.getInstance().getPermissionItems() == null || PermissionConfig.getInstance().getPermissionItems().isEmpty())
            return;

        StringBuilder sb = null;
        for (PermissionItem permissionItem : PermissionConfig.getInstance().getPermissionItems()) {
            if (permissionItem == null) continue;

            // For a grouped item this ends up holding the last entry of its permissions array, so
            // that entry alone decides the label.
            String permissionLabelTemp = "";

            boolean isDenied = false;
            if (permissionItem.permissions != null && permissionItem.permissions.length > 0) {
                for (int i = 0; i < permissionItem.permissions.length; i++) {
                    String permissionTemp = permissionItem.permissions[i];
                    permissionLabelTemp = permissionTemp;

                    // Checks run in array order, so in a group the last matching entry decides
                    // isDenied and granted. A permission found in both lists ends as denied,
                    // because the deniedList check runs second.
                    if (!(grantedList == null || grantedList.isEmpty()) && grantedList.contains(permissionTemp)) {
                        permissionItem.granted = false;
                        isDenied = false;
                    }

                    if (!(deniedList == null || deniedList.isEmpty()) && deniedList.contains(permissionTemp)) {
                        isDenied = true;
                        permissionItem.granted = true;
                    }
                }
            } else {
                permissionLabelTemp = permissionItem.permission;
                if (!(grantedList == null || grantedList.isEmpty()) && grantedList.contains(permissionItem.permission))
                    permissionItem.granted = false;

                if (!(deniedList == null || deniedList.isEmpty()) && deniedList.contains(permissionItem.permission)) {
                    isDenied = true;
                    permissionItem.granted = true;
                }
            }

            // Labels are collected only for items with no entry in deniedList and are joined with
            // '&'. For example, items for CAMERA and RECORD_AUDIO, neither denied, give "SXT&LY".
            // An unmapped permission contributes "unknow".
            if (!isDenied) {
                String permLabel = getPermissionLabel(permissionLabelTemp);

                if (!TextUtils.isEmpty(permLabel)) {
                    if (sb == null) {
                        sb = new StringBuilder(permLabel);
                    } else {
                        sb.append(AND_SEPARATOR).append(permLabel);
                    }
                }
            }
        }

        // When no label was collected, the previous text is kept.
        if (sb != null) {
            deniedPermissionText = sb.toString();
        }
    }

    /**
     * Builds a two-state background: the pressed state shows the normal shape with a second shape
     * drawn over it, and every other state shows the normal shape alone. Returns null for a null
     * context.
     */
    public static Drawable createButtonBackground(Context context, boolean isDisable) {
        if (context == null) return null;

        PermissionConfig mPMSConfig = PermissionConfig.getInstance();

        // The configured radius is treated as dp, and roundedCorners replaces it with 22.5dp.
        float cornerRadius = ViewUtils.dp2px(context, mPMSConfig.getCornerRadius());
        if (PermissionConfig.getInstance().isRoundedCorners()) {
            cornerRadius = ViewUtils.dp2px(context, 22.5f);
        }

        int colorStroke = mPMSConfig.getStrokeColor();
        int colorSolid = mPMSConfig.getBackgroundColor();

        // Disabled buttons ignore the configured colours and use a gray stroke on a white fill.
        if (isDisable) {
            colorStroke = context.getResources().getColor(R.color.pms_color_gray_2);
            colorSolid = context.getResources().getColor(R.color.pms_color_white);
        }

        // A negative converted radius falls back to 2dp.
        if (cornerRadius < 0) cornerRadius = ViewUtils.dp2px(context, 2.0f);
        int widthStroke = ViewUtils.dp2px(context, 0.5f);

        GradientDrawable normalDrawable = new GradientDrawable();
        normalDrawable.setCornerRadius(cornerRadius);
        normalDrawable.setColor(colorSolid);
        normalDrawable.setStroke(widthStroke, colorStroke);

        GradientDrawable pressedDrawable = new GradientDrawable();
        int colorPressedSolid = context.getResources().getColor(R.color.pms_color_black_20);
        int colorPressedStroke = colorPressedSolid;
        pressedDrawable.setCornerRadius(cornerRadius);
        pressedDrawable.setColor(colorPressedSolid);
        pressedDrawable.setStroke(widthStroke, colorPressedStroke);

        // The pressed shape is layered above the normal one rather than replacing it.
        LayerDrawable pressedLayer = new LayerDrawable(new Drawable[]{normalDrawable, pressedDrawable});

        StateListDrawable bg = new StateListDrawable();
        // Order matters: StateListDrawable uses the first state set that matches, and the empty
        // set matches every state. Adding the empty set first would hide the pressed look.
        bg.addState(new int[]{android.R.attr.state_pressed}, pressedLayer);
        bg.addState(new int[]{}, normalDrawable);

        return bg;
    }

    /**
     * Joins the titles of necessary items whose granted flag is false, in configured order.
     * Returns null when no item qualifies.
     */
    public static String getDeniedPermissionText() {
        StringBuilder sb = null;

        List<PermissionItem> permissionItems = PermissionConfig.getInstance().getPermissionItems();
        if (permissionItems == null || permissionItems.isEmpty())
            return null;

        PermissionItem permissionItem;
        for (int i = 0; i < permissionItems.size(); i++) {
            permissionItem = permissionItems.get(i);

            if (permissionItem == null) continue;
            if (!permissionItem.necessary || permissionItem.granted) continue;

            if (sb == null) {
                sb = new StringBuilder(permissionItem.title);
            } else {
                sb.append(NAME_SEPARATOR).append(permissionItem.title);
            }
        }

        if (sb != null) {
            if (sb.length() > 0) {
                // Replaces only the final separator: titles A, B and C become "A、B和C", while a
                // single title has no separator and is returned unchanged. deleteCharAt followed
                // by insert works because the separator is one character long.
                int lastSeparatorIndex = sb.lastIndexOf(NAME_SEPARATOR);
                if (lastSeparatorIndex > 0) {
                    sb.deleteCharAt(lastSeparatorIndex);
                    sb.insert(lastSeparatorIndex, LAST_SEPARATOR);
                }

                return sb.toString();
            }
        }

        return null;
    }

    /**
     * Maps a permission to a short label code, and related permissions share one code. Any other
     * non-empty permission gives "unknow", and null or empty gives null.
     */
    public static String getPermissionLabel(String permission) {
        if (TextUtils.isEmpty(permission))
            return null;

        String permLabel = "unknow";

        switch (permission) {
            case Manifest.permission.CAMERA:
                permLabel = "SXT";
                break;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                permLabel = "CCKJ";
                break;
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                permLabel = "DW";
                break;
            case Manifest.permission.READ_PHONE_STATE:
                permLabel = "SBXX";
                break;
            case Manifest.permission.RECORD_AUDIO:
                permLabel = "LY";
                break;
            case Manifest.permission.READ_CONTACTS:
            case Manifest.permission.WRITE_CONTACTS:
            case Manifest.permission.GET_ACCOUNTS:
                permLabel = "TXL";
                break;
        }

        return permLabel;
    }
}
