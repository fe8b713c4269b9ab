/*
 * Serves as the SDK entry point. init checks manifest values and the current process, then
 * initializes SdkAppState; getAppClient hands out a cached main client. init is synchronized and
 * does nothing after one success. It stops with a logged error when the project name, app key or
 * main channel from WlbProjectInfoUtils is empty. It also stops when running outside the main
 * process unless multi-process support was enabled in WlbConfigure.
 */
package com.pelvivia;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.pelvivia.internal.SdkAppState;
import com.pelvivia.internal.client.ClientBuilder;
import com.pelvivia.internal.client.WlbClientManager;
import com.pelvivia.util.WlbLogger;
import com.pelvivia.util.WlbProjectInfoUtils;
import com.pelvivia.util.WlbUtilities;

/**
 * SDK 入口
 */
public final class WlbStatistic {

  public static final String TAG = "WlbStatistic";
  private static boolean sInitSuccess;
  private static IWlbClient sAppClient;

  public static IWlbClient getAppClient(Context context) {
    if (context == null) {
      WlbLogger.t(TAG).e("context 不能为空");
      return null;
    }

    // Once cached, the first client is returned for every later context.
    if (sAppClient != null) {
      return sAppClient;
    }

    IWlbClient client = WlbClientManager.getMainClient(context);
    sAppClient = client;
    return client;
  }

  public synchronized static void init(Application app) {
    // The debug flag is read once at entry, so the success logs follow its state at that moment.
    boolean debugEnable = WlbLogger.isDebugEnable();
    final long startTime = System.currentTimeMillis();
    if (sInitSuccess) {
      WlbLogger.t(TAG).w("has init success once");
    } else if (app == null || app.getApplicationContext() == null) {
      WlbLogger.t(TAG).e("init fail, app can not be null");
    } else {
      String appProject = WlbProjectInfoUtils.getProjectName(app, "");
      if (TextUtils.isEmpty(appProject)) {
        WlbLogger.t(TAG).e("init fail, projectName is empty in manifest, key=WLB_PROJECT_NAME");
        return;
      }
      String appKey = WlbProjectInfoUtils.getAppKey(app, "");
      if (TextUtils.isEmpty(appKey)) {
        WlbLogger.t(TAG).e("init fail, appKey is empty in manifest, key=WLB_APPKEY");
        return;
      }

      String mainChannel = WlbProjectInfoUtils.getMainChannel(app, "");
      if (TextUtils.isEmpty(mainChannel)) {
        WlbLogger.t(TAG).e("init fail, umeng channel and wlb channel can not both empty");
        return;
      }

      boolean process = WlbUtilities.isOnMainProcess(app);

      // On a secondary process, init proceeds only if WlbConfigure.setMultiProcessEnable(true) was
      // called first. Otherwise sInitSuccess stays false and a later call can retry.
      if (!process && !WlbConfigure.istMultiProcessEnable()) {
        WlbLogger.t(TAG).e("multiprocess is disable");
      } else {

        SdkAppState.initialize(app);

        // Set only after SdkAppState.initialize returns, so an exception there leaves init
        // retryable.
        sInitSuccess = true;

        if (debugEnable) {
          WlbLogger.t(TAG).i("---  init success  ---");
          WlbLogger.t(TAG).i("init spend: %d ms", System.currentTimeMillis() - startTime);
        }
      }
    }
  }

  public static ClientBuilder newClientBuilder(Context context) {
    return new ClientBuilder(context);
  }
}
