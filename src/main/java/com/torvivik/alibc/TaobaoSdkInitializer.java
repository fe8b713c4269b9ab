/*
 * Starts the trade SDK's asynchronous init with the Application. On success it turns
 * setShouldUseAlipay on and setSyncForTaoke off, then records an event; on failure it only records
 * an event.
 */
package com.torvivik.alibc;

import android.app.Application;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.torvivik.statistic.WlbStatisticHelper;

/**
 *  淘宝sdk初始化相关
 */
public class TaobaoSdkInitializer {
    public static void initSdk(Application application) {
        if (application == null) {
            // A null application skips init without any event.
            return;
        }
        AlibcTradeSDK.asyncInit(application, new AlibcTradeInitCallback() {

            @Override
            public void onSuccess() {
                // These options are set only after init reports success, since they are applied
                // inside the success callback.
                AlibcTradeSDK.setShouldUseAlipay(true);
                AlibcTradeSDK.setSyncForTaoke(false);
                WlbStatisticHelper.onEvent("alibc_init_sucess");
            }

            @Override
            public void onFailure(int code, String msg) {
                WlbStatisticHelper.onEvent("alibc_init_failed");
            }
        });
    }
}
