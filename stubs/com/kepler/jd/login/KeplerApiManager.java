// Stand-in for the JD Kepler SDK (com.kepler.jd.login.KeplerApiManager): set-up with the app key, and opening a JD
// page in the JD app, which is there only if a JD app on the device takes the link.
package com.kepler.jd.login;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.kepler.jd.Listener.AsyncInitListener;
import com.kepler.jd.Listener.OpenAppAction;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;

public class KeplerApiManager {
    private static final int OPEN_START = 1;
    private static final int OPEN_SUCCESS = 0;
    private static final int OPEN_NO_JD_APP = 3;
    private static final String JD_PACKAGE = "com.jingdong.app.mall";

    private static final KeplerApiManager INSTANCE = new KeplerApiManager();
    private static String appKey;

    public static void asyncInitSdk(Application application, String key, String secret, AsyncInitListener listener) {
        if (application == null || key == null || key.isEmpty() || secret == null || secret.isEmpty()) {
            listener.onFailure();
            return;
        }
        appKey = key;
        listener.onSuccess();
    }

    public static KeplerApiManager getWebViewService() {
        return INSTANCE;
    }

    public void openAppWebViewPage(Context context, String url, KeplerAttachParameter parameter, OpenAppAction action) {
        action.onStatus(OPEN_START, url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(JD_PACKAGE)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (appKey == null || intent.resolveActivity(context.getPackageManager()) == null) {
            action.onStatus(OPEN_NO_JD_APP, url);
            return;
        }
        context.startActivity(intent);
        action.onStatus(OPEN_SUCCESS, url);
    }
}
