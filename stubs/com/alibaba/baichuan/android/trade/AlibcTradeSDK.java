// Stand-in for the Alibaba Baichuan trade SDK (com.alibaba.baichuan.android.trade.AlibcTradeSDK), not served by
// any registry. Initialising needs no server here: it keeps the application and reports success on the main
// thread, as the SDK does once it is ready.
package com.alibaba.baichuan.android.trade;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;

public class AlibcTradeSDK {
    static volatile Application application;
    static volatile boolean useAlipay;
    static volatile boolean syncForTaoke;

    public static void asyncInit(Application app, final AlibcTradeInitCallback callback) {
        application = app;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    public static void setShouldUseAlipay(boolean use) {
        useAlipay = use;
    }

    public static void setSyncForTaoke(boolean sync) {
        syncForTaoke = sync;
    }
}
