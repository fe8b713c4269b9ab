/*
 * Sends form POSTs through OkGo and hands the parsed reply to a NormalJsonCallback. A success
 * parses the body into CommonResponse with fastjson and calls onBaseSuccess, while parse errors
 * and failed requests go to onError. init must run once with the Application before any request.
 */
package com.jaltetor.commonlib.http;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.jaltetor.commonlib.utils.LogUtils;
import com.jaltetor.upgradecore.bean.CommonResponse;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.Map;

/**
 * 网络请求（OkGo），响应体按 CommonResponse 解析
 */
public class HttpManager {

    public static void init(Application application) {
        OkGo.getInstance().init(application);
    }

    /**
     * 表单 POST。An unreadable body reports -2, a failed request its HTTP status (-1 without one).
     */
    public static void startHttpForPost(String url, Map<String, String> params, final NormalJsonCallback callback, Object tag) {
        // The tag is passed to OkGo so requests can later be cancelled by tag.
        OkGo.<String>post(url).tag(tag).params(params).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                CommonResponse result;
                try {
                    // Only an exception from parsing goes to onError; whatever parseObject returns
                    // goes on to onBaseSuccess.
                    result = JSON.parseObject(response.body(), CommonResponse.class);
                } catch (Exception e) {
                    LogUtils.e("HttpManager", "parse error: " + e);
                    callback.onError(-2, String.valueOf(e.getMessage()));
                    return;
                }
                callback.onBaseSuccess(result);
            }

            @Override
            public void onError(Response<String> response) {
                Throwable e = response.getException();
                // For example, a 500 reply arrives as onError(500, message). String.valueOf turns
                // a null message into the text "null".
                callback.onError(response.code(), e == null ? "" : String.valueOf(e.getMessage()));
            }
        });
    }
}
