/*
 * Holds a context and a permission list and supplies the checks that this package's request
 * classes run against them. The create methods bind a request to this strategy and start it at
 * once; createRequest picks the caching kind. requestPermission is the pre-check:
 * splitPermissionsAndRequest sorts the list with checkAll plus a second test, and on Xiaomi at API
 * 23 and above, denied entries that the platform reports as granted are asked for again through
 * ResultSplitRequest. handleResult judges each permission after a system request, and most steps
 * record check results through PermissionTracker.
 */
package com.galdetix.epermission.checker;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import com.galdetix.epermission.base.ListPermissionStrategy;
import com.galdetix.epermission.callback.ListPermissionCallback;
import com.galdetix.epermission.rom.DeviceEventLogger;
import com.galdetix.epermission.rom.EPermissionLog;
import com.galdetix.epermission.rom.MainThreadExecutor;
import com.galdetix.epermission.rom.PermissionTracker;
import com.galdetix.epermission.rom.RomDetector;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 多个权限请求策略
 */
public class MultiPermissionRequest extends ListPermissionStrategy {
    /**
     * Copied into each request created here through setPermissions; handleResult reads grant
     * results at the same index as this array.
     */
    protected String[] permissions; //权限列表
    public MultiPermissionRequest(Context context, String[] permissions){
        super(context);
        this.permissions = permissions;
    }

    /**
     * Default request kind: pre-check first, then ask only for what failed.
     */
    @Override
    public Object createRequest(ListPermissionCallback callback) {
        return createCachingRequest(callback);
    }

    /**
     * 创建直接请求权限请求
     */
    public DirectPermissionRequest createDirectRequest(ListPermissionCallback callback) {
        // request runs before the object is returned, so callers get a request already in
        // progress; the same holds for the other two create methods.
        DirectPermissionRequest directRequest = new DirectPermissionRequest(this);
        directRequest.setCallback(callback);
        directRequest.setPermissions(permissions);
        directRequest.request();
        return directRequest;
    }
    /**
     * 创建缓存权限请求
     */
    public CachingPermissionRequest createCachingRequest(ListPermissionCallback callback) {
        CachingPermissionRequest cachingRequest = new CachingPermissionRequest(this);
        cachingRequest.setCallback(callback);
        cachingRequest.setPermissions(permissions);
        cachingRequest.request();
        return cachingRequest;
    }

    /**
     * 创建单个权限请求
     */
    public SinglePermissionRequest createSingleRequest(ListPermissionCallback callback) {
        // The setters return the request, which allows the chain; this kind reruns the full
        // pre-check after its UI returns.
        SinglePermissionRequest singleRequest = new SinglePermissionRequest(this);
        singleRequest
                .setPermissions(permissions)
                .setCallback(callback)
                .request();
        return singleRequest;
    }
    /**
     * Synchronous all-or-nothing check: each permission must pass both checkAll and checkStrict,
     * and the loop stops at the first failure. A null context or list gives false, and an empty
     * array gives true.
     */
    public boolean hasAllPermissions() {
        if (context == null || permissions == null) {
            return false;
        }
        for (String permission : permissions) {
            PermissionTracker.logCheckRuntimeStart(context, permission);
            if (PermissionChecker.checkAll(context, new String[]{permission})
                    && PermissionChecker.checkStrict(context, permission)) {
                PermissionTracker.logCheckRuntimeSuccess(context, permission);
            } else {
                PermissionTracker.logCheckRuntimeFailed(context, permission);
                return false;
            }
        }
        return true;
    }
    @Override
    public void requestPermission(final ListPermissionCallback callback) {
        // Returns without ever calling back when the context, list or callback is null.
        if (context == null || permissions == null || callback == null) {
            return;
        }
        // onGranted from the split means every permission passed both local checks, so it is only
        // logged and forwarded.
        splitPermissionsAndRequest(new ListPermissionCallback() {
            @Override
            public void onGranted(List<String> grantedPermissions) {
                PermissionTracker.logCheckRuntimeSuccesses(context, grantedPermissions);
                if (callback != null) {
                    callback.onGranted(grantedPermissions);
                }
            }

            @Override
            public void onResult(final List<String> deniedPermissions, final List<String> grantedPermissions) {
                final List<String> maybeGrantedPermissions = new ArrayList<>(); //判断部分权限是否已经拿到权限
                // 部分 ROM 上需要在返回结果的时候再做一次权限检测，并将权限检测失败但实际可能已经获取权限的权限列表
                // 结果分割给重新判断
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && RomDetector.isXiaomi()) {
                    // On Xiaomi at API 23 and above, a denied permission that
                    // context.checkPermission reports as granted for this process is collected for
                    // one more system request.
                    for (String deniedPermission : deniedPermissions) {
                        if (context.checkPermission(deniedPermission, Process.myPid(), Process.myUid())
                                == PackageManager.PERMISSION_GRANTED) {
                            maybeGrantedPermissions.add(deniedPermission);
                        }
                    }
                }
                // The split request only runs at API 23 and above, which this branch guarantees.
                // On onGranted, and also when the system returns null arrays, every collected
                // permission moves to granted; on onResult only those the system granted move.
                // Example: denied [A, B], collected [B], B granted, giving denied [A] with B added
                // to granted, then onResult.
                if (!maybeGrantedPermissions.isEmpty()) {
                    ResultSplitRequest resultSplitRequest = new ResultSplitRequest(MultiPermissionRequest.this);
                    resultSplitRequest
                            .setPermissions(maybeGrantedPermissions.toArray(new String[0]))
                            .setCallback(new ListPermissionCallback() {
                        @Override
                        public void onGranted(List<String> noUseGrantedPermissions) {
                            // Both lists are changed in place; they are the ArrayLists built in
                            // splitPermissionsAndRequest.
                            grantedPermissions.addAll(maybeGrantedPermissions);
                            deniedPermissions.removeAll(maybeGrantedPermissions);
                            PermissionTracker.logCheckRuntimeFailures(context, deniedPermissions);
                            PermissionTracker.logCheckRuntimeSuccesses(context, grantedPermissions);
                            // Turns into onGranted when the recheck cleared every denial.
                            if (deniedPermissions.isEmpty()) {
                                callback.onGranted(grantedPermissions);
                            } else {
                                callback.onResult(deniedPermissions, grantedPermissions);
                            }
                        }

                        @Override
                        public void onResult(List<String> noUseDeniedPermissions, List<String> noUseGrantedPermissions) {
                            grantedPermissions.addAll(noUseGrantedPermissions);
                            deniedPermissions.removeAll(noUseGrantedPermissions);
                            PermissionTracker.logCheckRuntimeFailures(context, deniedPermissions);
                            PermissionTracker.logCheckRuntimeSuccesses(context, grantedPermissions);
                            if (deniedPermissions.isEmpty()) {
                                callback.onGranted(grantedPermissions);
                            } else {
                                callback.onResult(deniedPermissions, grantedPermissions);
                            }
                        }
                    }).request();
                } else {
                    // Nothing to recheck, so the split's lists are logged and forwarded as they
                    // are.
                    PermissionTracker.logCheckRuntimeFailures(context, deniedPermissions);
                    PermissionTracker.logCheckRuntimeSuccesses(context, grantedPermissions);
                    if (callback != null) {
                        callback.onResult(deniedPermissions, grantedPermissions);
                    }
                }
            }
        });
    }
    /**
     * 将请求的权限根据校验结果进行拆分，部分权限通过系统接口校验已经拿到权限，但是实际没有拿到，这部分权限需要进行
     * 再次校验，看是否已经获取到权限
     */
    private void splitPermissionsAndRequest(final ListPermissionCallback callback) {
        if (context == null || permissions == null || callback == null) {
            return;
        }
        // First pass tests checkAll alone, one permission at a time, logging a check start for
        // each.
        final List<String> preGrantedPermissions = new ArrayList<>();
        final List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            PermissionTracker.logCheckRuntimeStart(context, permission);
            if (PermissionChecker.checkAll(context, new String[]{permission})) {
                preGrantedPermissions.add(permission);
            } else {
                deniedPermissions.add(permission);
            }
        }
        // With nothing passing, the result is posted to the main thread with every permission
        // denied; an empty permission array also ends here, as onResult with two empty lists.
        if (preGrantedPermissions.isEmpty()) {
            MainThreadExecutor.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(deniedPermissions, preGrantedPermissions);
                }
            });
            return;
        }
        // 对当前 ROM 是否支持特殊判断
        if (PermissionUtils.isSpecialCaseSupported(permissions)) {
            // On vivo API 24, and on API 25 apart from x9s and y75a models, passes from the first
            // check are asked from the system again; whatever the system refuses is appended to
            // the denied list.
            ResultSplitRequest resultSplitRequest = new ResultSplitRequest(this);
            resultSplitRequest
                    .setPermissions(preGrantedPermissions.toArray(new String[0]))
                    .setCallback(new ListPermissionCallback() {
                @Override
                public void onGranted(List<String> grantedPermissions) {
                    // ResultSplitRequest reports onGranted with all its permissions when the
                    // system returns null arrays.
                    if (deniedPermissions.isEmpty()) {
                        callback.onGranted(grantedPermissions);
                    } else {
                        callback.onResult(deniedPermissions, grantedPermissions);
                    }
                }

                @Override
                public void onResult(List<String> noUseDeniedPermissions, List<String> grantedPermissions) {
                    deniedPermissions.addAll(noUseDeniedPermissions);
                    callback.onResult(deniedPermissions, grantedPermissions);
                }
            }).request();
        } else {
            // 权限列表，进行权限二次检测
            MainThreadExecutor.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Elsewhere each pass is retested with checkStrict on the main thread, and
                    // failures join the denied list. Example: [A, B, C], checkAll passes A and B,
                    // checkStrict fails B, giving onResult(denied [C, B], granted [A]).
                    List<String> grantedPermissions = new ArrayList<>();
                    for (String permission : preGrantedPermissions) {
                        if (!PermissionChecker.checkStrict(context, permission)) {
                            deniedPermissions.add(permission);
                        } else {
                            grantedPermissions.add(permission);
                        }
                    }
                    if (deniedPermissions.isEmpty()) {
                        callback.onGranted(grantedPermissions);
                    } else {
                        callback.onResult(deniedPermissions, grantedPermissions);
                    }
                }
            });
        }
    }

    /**
     * The request classes build grantResults in the order of this.permissions, and each entry is
     * read at the same index; without a context, list or callback this returns without calling
     * back.
     */
    @Override
    public void handleResult(int[] grantResults, ListPermissionCallback callback) {
        if (context == null || permissions == null || callback == null) {
            return;
        }
        List<String> grantedPermissions = new ArrayList<>();
        List<String> deniedPermissions = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            PermissionTracker.logCheckRuntimeStart(context, permission);
            // A checkAll failure is denied at once. Otherwise a system DENIED result is denied
            // with device and warning logs, and any other result is accepted only if checkStrict
            // also passes. Example: [A, B] with [0, -1], both pass checkAll and A passes
            // checkStrict, giving granted [A] and denied [B].
            if (PermissionChecker.checkAll(context, new String[]{permission})) {
                if (grantResults != null && permissions.length == grantResults.length) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        PermissionTracker.logCheckRuntimeFailed(context, permission);
                        DeviceEventLogger.logCheckPermissionResult(context);
                        // 部分设备上会出现权限检测已失败，但运行时权限检测接口返回还是成功,记录 check 失败的日志
                        EPermissionLog.logWarn("onPermissionResultFailed:" + permission);
                        deniedPermissions.add(permission);
                        continue;
                    } else if (PermissionChecker.checkStrict(context, permission)) {
                        PermissionTracker.logCheckRuntimeSuccess(context, permission);
                        grantedPermissions.add(permission);
                    } else {
                        PermissionTracker.logCheckRuntimeFailed(context, permission);
                        deniedPermissions.add(permission);
                        continue;
                    }
                }
            } else {
                PermissionTracker.logCheckRuntimeFailed(context, permission);
                deniedPermissions.add(permission);
                continue;
            }
        }
        // Any denial at all turns the outcome into onResult with both lists.
        if (deniedPermissions.isEmpty()) {
            callback.onGranted(grantedPermissions);
        } else {
            callback.onResult(deniedPermissions, grantedPermissions);
        }
    }

    // 低于 6.0、权限为空或存在无需显示 rationale 的权限时返回 true
    public boolean canSkipRationale() {
        // Example: for [A, B] where no rationale is wanted for A, this returns true at A. The
        // result is false only when every permission wants one, and so also for an empty array at
        // API 23 and above.
        if (permissions == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (!shouldShowRationale(context, permission)) {
                return true;
            }
        }
        return false;
    }
    public static boolean shouldShowRationale(Context context, String permission) {
        boolean showRationale = false;
        // Below API 23, or with a null context or permission, the answer stays false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permission != null) {
            if (context instanceof Activity) { // 如果是 Activity 调用相应接口
                showRationale = ((Activity) context).shouldShowRequestPermissionRationale(permission);
            } else { // 下面是通过反射进行调用
                // For a non-Activity context the method is looked up by name on the runtime
                // PackageManager class; getMethod finds only public methods, and any exception
                // during lookup or call leaves the answer false.
                try {
                    PackageManager packageManager = context.getPackageManager();
                    Method method = packageManager.getClass().getMethod("shouldShowRequestPermissionRationale", String.class);
                    if (!method.isAccessible()) {
                        method.setAccessible(true);
                    }
                    showRationale = (boolean) method.invoke(packageManager, permission);
                } catch (Exception e) {
                    // no-op
                }
            }
        }
        return showRationale;
    }

    /**
     * 拉起权限请求 Ui
     */
    @Override
    public void launchPermissionUi(Activity activity,int requestCode){
        // Hands the given request code to PermissionUiLauncher; SinglePermissionRequest passes 1.
        PermissionUiLauncher.launch(activity,requestCode);
    }

}
