/*
 * Static entry point of the permission library: init ties it to an Application, and a shared list
 * of PermissionUiCallback listeners is told the outcome of a permission flow. init sets up
 * AppContextHolder with the current debugMode, stores the app label, loads PermissionConfig
 * defaults and starts a fresh listener list. checkPermissions starts the flow through
 * PermissionHelper2 when the activity is usable, and otherwise reports a denial to every listener.
 */
package com.zensanor.permissionlibrary;

import android.app.Application;
import android.support.v4.app.FragmentActivity;

import com.zensanor.commonlib.AppContextHolder;
import com.zensanor.commonlib.util.ContextUtils;
import com.zensanor.commonlib.util.PackageUtils2;

import java.util.ArrayList;

public class PermissionManager {
    /**
     * Read only inside init, so setDebugMode must run before init to affect AppContextHolder.
     */
    public static boolean debugMode = false;
    public static String processName = "";

    public static ArrayList<PermissionUiCallback> listeners = null;

    public static void init(Application application) {
        if(application !=null) {
            AppContextHolder.initialize(application, debugMode);
            // Stores the label returned for the app's own package.
            processName = PackageUtils2.getAppLabel(application, application.getPackageName());
            PermissionConfig.getInstance().loadDefaults(application);
            // Replaces any existing list, so listeners added before init are dropped.
            listeners = new ArrayList<>();
        }
    }

    public static void setDebugMode(boolean debugMode) {
        PermissionManager.debugMode = debugMode;
    }

    public static PermissionConfig getPermissionCore() {
        return PermissionConfig.getInstance();
    }

    public static void notifyAllGranted(){
        if(listeners != null && listeners.size() > 0){
            // Listeners are called in the order they were added; null entries are skipped.
            for(PermissionUiCallback temp : listeners){
                if(temp != null){
                    temp.onConfirm();
                }
            }
        }
    }

    public static void notifyAllDenied(){
        if(listeners != null && listeners.size() > 0){
            for(PermissionUiCallback temp : listeners){
                if(temp != null){
                    temp.onCancel();
                }
            }
        }
    }

    /**
     * Passes the request string to each listener's one-argument onConfirm overload.
     */
    public static void notifyAllFailed(String request){
        if(listeners != null && listeners.size() > 0){
            for(PermissionUiCallback temp : listeners){
                if(temp != null){
                    temp.onConfirm(request);
                }
            }
        }
    }

    /**
     * Passes the message to each listener's one-argument onCancel overload.
     */
    public static void notifyAllError(String errMsg){
        if(listeners != null && listeners.size() > 0){
            for(PermissionUiCallback temp : listeners){
                if(temp != null){
                    temp.onCancel(errMsg);
                }
            }
        }
    }

    /**
     * 添加监听器
     * @param listener PermissionUiCallback
     */
    public static void addListener(PermissionUiCallback listener) {
        if (listener != null) {
            // Creates the list on demand so listeners can be added before init; duplicates are not
            // filtered, so a listener added twice is notified twice.
            if (listeners == null) {
                listeners = new ArrayList<>();
            }
            listeners.add(listener);
        }
    }

    /**
     * 移除监听器
     * @param listener
     */
    public static void removeListener(PermissionUiCallback listener) {
        try {
            if (null != listener) {
                if (listeners != null && listeners.size() > 0) {
                    // ArrayList.remove drops only the first equal entry.
                    listeners.remove(listener);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void checkPermissions(FragmentActivity context) {
        // A null, finishing or destroyed activity does not start the flow; listeners are told of a
        // denial instead.
        if (!ContextUtils.isContextUsable(context)) {
            PermissionLog.logDebug("entry checkPermissions activity not available callBackFail");
            PermissionManager.notifyAllDenied();
            return;
        }
        PermissionHelper2.startPermissionFlow(context);
    }
}
