/*
 * Holds the Application and debug flag shared by the library. init must run first, because the
 * getters throw until it has stored an Application.
 */
package com.jaltetor.commonlib.utils;

import android.app.Application;
import android.content.Context;

/**
 * 保存常用信息
 */
public class CommonUtil {

    private static Application mApplication = null;

    /**
     * Boxed and null until init runs, so getDebug returns null before then.
     */
    private static Boolean debug ;

    public static Application getApplication() {
        if (mApplication != null) {
            return mApplication;
        }
        throw new RuntimeException("You should call init first");
    }

    public static Context getContext() {
        if (mApplication != null) {
            return mApplication.getApplicationContext();
        }
        throw new RuntimeException("You should call init first");
    }

    public static Boolean getDebug() {
        return debug;
    }

    /**
     *
     * @param application 应用在manifest 注册的Application
     * @param debug 是否允许打印debug信息
     * @param tagPrefix 打印的tag前缀
     * @param preferencesSuffix SharedPreference xml生成的文件名后缀，影响存储的文件名
     */
    public static void init(Application application , boolean debug , String tagPrefix, String preferencesSuffix) {
        if(application == null){
            throw new RuntimeException("Application is null");
        }
        mApplication = application;
        // Stored before LogUtils.initLog, which reads it back through getDebug; reversing the
        // order would unbox null on the first init.
        CommonUtil.debug = debug;

        LogUtils.initLog(tagPrefix);

        // The preference file name is the package name plus the suffix, so package a.b with suffix
        // _cfg gives a.b_cfg.
        setSharedPreferencesName(getApplication().getPackageName() + preferencesSuffix);
    }

    /**
     * 获取当前安装包
     */
    public static String getInstalledApkPath(){
        // Returns null if reading sourceDir throws; the method throws only when init has not run.
        if (mApplication != null) {
            String apkPath =null;
            try {
                apkPath = mApplication.getApplicationInfo().sourceDir;
            }catch (Exception e){
                e.printStackTrace();
            }
            return apkPath;
        }
        throw new RuntimeException("You should call init first");
    }

    public static void setSharedPreferencesName(String fileName) {
        SPUtil.setDefaultName(fileName);
    }

}
