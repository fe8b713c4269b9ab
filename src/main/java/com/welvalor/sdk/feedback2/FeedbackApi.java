/*
 * Sends the feedback SDK's requests with OkGo and hands each outcome to a FeedbackCallback
 * together with the caller's taskId. Every network method follows the same path: check that
 * FeedbackConfig has an app key, build a JSON payload that always carries the device's ANDROID_ID,
 * encode it with AppUtils.xorEncode and the configured secret key, and POST it as the post field
 * beside appid, platform and sdk_version. buildFeedbackBundle stores user input under fixed keys
 * that submitFeedback and submitFeedbackWithType read back, so both sides must use the same key
 * names. The only shared state is the FeedbackConfig singleton.
 */
package com.welvalor.sdk.feedback2;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.welvalor.sdk.FeedbackConfig;
import com.welvalor.sdk.util.AppUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.io.File;

import org.json.JSONObject;

public class FeedbackApi {

    /**
     * 将反馈信息以键值对的形式放入 Bundle
     * @param content 内容
     * @param contact 联系方式
     * @param memo 备注信息
     * @param imageId 上传图片得到的编号
     * @param from 反馈来源
     * @return 反馈参数
     */
    public static Bundle buildFeedbackBundle(String content, String contact, String memo, String imageId, String from) {
        // Empty or null values are left out rather than stored. The submit methods then read null
        // for them, and sendFeedback turns that into an empty string.
        Bundle params = new Bundle();
        if (!TextUtils.isEmpty(content)) {
            params.putString("feedback_content", content);
        }
        if (!TextUtils.isEmpty(contact)) {
            params.putString("feedback_contact", contact);
        }
        if (!TextUtils.isEmpty(memo)) {
            params.putString("feedback_memo", memo);
        }
        if (!TextUtils.isEmpty(imageId)) {
            params.putString("feedback_imageid",imageId);
        }
        if (!TextUtils.isEmpty(from)){
            params.putString("feedback_from",from);
        }
        return params;
    }

    /**
     * @param context 上下文
     * @param startIndex 列表起始索引
     * @param requestCount 拉取个数
     * @param taskId 任务 id
     * @param callback 回调
     */
    public static void getFeedbackList(Context context, int startIndex, int requestCount, final long taskId, final FeedbackCallback callback) {
        // Delegates to requestFeedbackList. getMyFeedbackList and getProblemList reuse the same
        // request with other endpoints.
        requestFeedbackList(context, startIndex, requestCount, taskId, callback, "https://api.example/feedback/list");
    }

    /**
     * Shared paged-list request: it validates the config, encodes paging and identity fields,
     * posts to requestUrl and forwards the body or the error to callback.
     */
    private static void requestFeedbackList(Context context, int startIndex, int requestCount, final long taskId, final FeedbackCallback callback, String requestUrl) {
        FeedbackConfig feedbackConfig = FeedbackConfig.getInstance();
        // A missing app key or URL fails through the callback without any network call. With a
        // null callback the method just returns silently.
        if (!feedbackConfig.isAppKeyProvided() || TextUtils.isEmpty(requestUrl)) {
            if (callback != null) {
                callback.onError(taskId, new RuntimeException("request feedback list error"));
            }
            return;
        }
        String data = null;
        try {
            JSONObject jo = new JSONObject();
            // Paging values go out as strings: startIndex 0 and requestCount 20 give
            // {"reqnum":"20","startindex":"0",...}.
            jo.put("reqnum", String.valueOf(requestCount));
            jo.put("startindex", String.valueOf(startIndex));
            jo.put("mobileid", DeviceInfo.getAndroidId(context));
            // passid is added only when the config holds one, so the key is absent while it is
            // unset.
            if (feedbackConfig.getPassId() != null) {
                jo.put("passid", feedbackConfig.getPassId());
            }
            String aesKey = feedbackConfig.getSecretKey();
            data = AppUtils.xorEncode(jo.toString(), aesKey);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The three common fields go out as plain form fields next to the encoded post field.
        PostRequest request = (PostRequest) ((PostRequest) ((PostRequest) OkGo
                .post(requestUrl)
                .params("appid", feedbackConfig.getAppId(), true))
                .params("platform", DeviceInfo.getPlatform(), true))
                .params("sdk_version", DeviceInfo.getSdkVersion(), true);
        if (!TextUtils.isEmpty(data)) {
            request.params("post", data, true);
        }
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // A null response is reported as an error with a null throwable, so callbacks must
                // accept onError(taskId, null).
                if (response != null) {
                    if (callback != null) {
                        callback.onResult(taskId, response.body());
                    }
                } else {
                    if (callback != null) {
                        callback.onError(taskId, null);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                if (callback != null) {
                    // Passes on the exception carried by the failed response, or null when there
                    // is no response at all.
                    callback.onError(taskId, response != null ? response.getException() : null);
                }
            }
        });

    }


    /**
     * Like submitFeedback, but it posts to the problem-type endpoint and forwards typeId. Passing
     * -1 still makes sendFeedback leave problem_type_id out.
     */
    public static void submitFeedbackWithType(Context context, final long taskId, final int typeId, Bundle params, FeedbackCallback callback) {
        // A null Bundle is rejected through the callback. Keys missing from a non-null Bundle
        // simply read as null.
        if (params == null) {
            if (callback != null) {
                callback.onError(taskId, new RuntimeException("params error"));
            }
            return;
        }
        String content = params.getString("feedback_content");
        String contact = params.getString("feedback_contact");
        String memo = params.getString("feedback_memo");
        String imageId = params.getString("feedback_imageid");
        String from = params.getString("feedback_from");
        sendFeedback(context, taskId, content, contact, typeId, memo, imageId, from, callback, "https://api.example/FeedbackProblem/addFeedback");
    }

    /**
     * 提交反馈
     * @param context 上下文，最好传递 APP 的上下文
     * @param taskId 任务 id
     * @param params 以键值对的形式存放反馈信息的 Bundle
     * @param callback 回调
     */
    public static void submitFeedback(Context context, final long taskId, Bundle params, final FeedbackCallback callback) {
        if (params == null) {
            if (callback != null) {
                callback.onError(taskId, new RuntimeException("params error"));
            }
            return;
        }
        String content = params.getString("feedback_content");
        String contact = params.getString("feedback_contact");
        String memo = params.getString("feedback_memo");
        String imageId = params.getString("feedback_imageid");
        String from = params.getString("feedback_from");
        // 问题分类的子类型的 id，-1 表示不带分类
        int problemTypeId = -1;
        // Posts to the general add endpoint rather than the problem-type one used by
        // submitFeedbackWithType.
        sendFeedback(context, taskId, content, contact, problemTypeId, memo, imageId, from, callback, "https://api.example/feedback/add");
    }


    /**
     * 获取问题分类列表
     * @param context 上下文，最好传递 APP 的上下文
     * @param taskId 任务 id
     * @param callback 回调
     */
    public static void getProblemTypeList(Context context, final long taskId, final FeedbackCallback callback) {

        // The endpoint here is fixed, so only the app key is checked, unlike the list and submit
        // paths, which also check the URL.
        FeedbackConfig feedbackConfig = FeedbackConfig.getInstance();
        if (!feedbackConfig.isAppKeyProvided()) {
            if (callback != null) {
                callback.onError(taskId, new RuntimeException("FeedbackConfig is invalid! Please check!"));
            }
            return;
        }
        String data = null;
        try {
            JSONObject jo = new JSONObject();
            // The payload holds only the device id, so every device gets its list from the same
            // request shape.
            jo.put("mobileid", DeviceInfo.getAndroidId(context));
            String aesKey = feedbackConfig.getSecretKey();
            data = AppUtils.xorEncode(jo.toString(), aesKey);
        } catch (Exception e) {
            e.printStackTrace();
        }

        PostRequest request = (PostRequest) ((PostRequest) ((PostRequest) OkGo
                .post("https://api.example/FeedbackProblem/GetProblemTypeList")
                .params("appid", feedbackConfig.getAppId(), true))
                .params("platform", DeviceInfo.getPlatform(), true))
                .params("sdk_version", DeviceInfo.getSdkVersion(), true);
        if (!TextUtils.isEmpty(data)) {
            request.params("post", data, true);
        }
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response != null) {
                    if (callback != null) {
                        callback.onResult(taskId, response.body());
                    }
                } else {
                    if (callback != null) {
                        callback.onError(taskId, null);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                if (callback != null) {
                    callback.onError(taskId, response != null ? response.getException() : null);
                }
            }
        });
    }

    /**
     * 更新反馈的状态
     * @param context 上下文，最好传递 APP 的上下文
     * @param taskId 任务 id
     * @param requestId 反馈 id
     * @param isHelp 状态值
     * @param callback 回调
     */
    public static void updateStatus(Context context, final long taskId, String requestId, int isHelp, final FeedbackCallback callback) {

        FeedbackConfig feedbackConfig = FeedbackConfig.getInstance();
        if (!feedbackConfig.isAppKeyProvided()) {
            if (callback != null) {
                callback.onError(taskId, new RuntimeException("FeedbackConfig is invalid! Please check!"));
            }
            return;
        }
        String data = null;
        try {
            JSONObject jo = new JSONObject();
            jo.put("mobileid", DeviceInfo.getAndroidId(context));
            // A null requestId is dropped from the JSON by org.json, so the server then receives
            // no id key.
            jo.put("id", requestId);
            // isHelp goes out as its decimal string, so 1 becomes "1".
            jo.put("isHelp", String.valueOf(isHelp));
            String aesKey = feedbackConfig.getSecretKey();
            data = AppUtils.xorEncode(jo.toString(), aesKey);
        } catch (Exception e) {
            e.printStackTrace();
        }

        PostRequest request = (PostRequest) ((PostRequest) ((PostRequest) OkGo
                .post("https://api.example/FeedbackProblem/UpdateStatus")
                .params("appid", feedbackConfig.getAppId(), true))
                .params("platform", DeviceInfo.getPlatform(), true))
                .params("sdk_version", DeviceInfo.getSdkVersion(), true);
        if (!TextUtils.isEmpty(data)) {
            request.params("post", data, true);
        }
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response != null) {
                    if (callback != null) {
                        callback.onResult(taskId, response.body());
                    }
                } else {
                    if (callback != null) {
                        callback.onError(taskId, null);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                if (callback != null) {
                    callback.onError(taskId, response != null ? response.getException() : null);
                }
            }
        });
    }

    /**
     * Builds the full feedback payload from the user's text plus device details gathered through
     * DeviceInfo, then posts it to requestUrl. Both submit methods end here.
     */
    private static void sendFeedback(Context context, final long taskId, String content, String contact, int problemTypeId,
                                     String memo, String imgIds, String from, final FeedbackCallback callback, String requestUrl) {
        FeedbackConfig feedbackConfig = FeedbackConfig.getInstance();
        if (!feedbackConfig.isAppKeyProvided() || TextUtils.isEmpty(requestUrl)) {
            if (callback != null) {
                callback.onError(taskId, new RuntimeException("error"));
            }
            return;
        }
        String data = null;
        try {
            JSONObject jo = new JSONObject();
            jo.put("mobileid", DeviceInfo.getAndroidId(context));
            // User-supplied strings are mapped from null to empty, so their keys are always
            // present. ver is the exception, because a null app version removes its key.
            jo.put("feedback", content == null ? "" : content);
            jo.put("ver", DeviceInfo.getAppVersion(context));
            jo.put("brand", DeviceInfo.getBrand());
            jo.put("model", DeviceInfo.getModel());
            jo.put("operator", DeviceInfo.getOperatorName(context));
            // network holds the generation label such as "4G" or "WiFi", while network_type holds
            // the connected flag "1" or an empty string.
            jo.put("network", DeviceInfo.getNetworkGeneration(context));
            jo.put("network_type", DeviceInfo.getNetworkType(context));
            jo.put("sys", DeviceInfo.getOsVersion());
            jo.put("contact", contact == null ? "" : contact);
            jo.put("memo", memo == null ? "" : memo);
            jo.put("gps", DeviceInfo.getLocation(context));
            jo.put("gps_area", DeviceInfo.getGpsArea(context));
            jo.put("img_ids", imgIds == null ? "" : imgIds);
            jo.put("from", from == null ? "" : from);
            if (feedbackConfig.getPassId() != null) {
                jo.put("passid", feedbackConfig.getPassId());
            }
            // problem_type_id is added as a JSON number, and only for a real type id, because -1
            // marks "no type".
            if (problemTypeId != -1) {
                jo.put("problem_type_id", problemTypeId);
            }
            // The whole JSON text is encoded with the configured secret key, and only that encoded
            // string travels under post.
            String aesKey = feedbackConfig.getSecretKey();
            data = AppUtils.xorEncode(jo.toString(), aesKey);
        } catch (Exception e) {
            e.printStackTrace();
        }

        PostRequest request = (PostRequest) ((PostRequest) ((PostRequest) OkGo
                .post(requestUrl)
                .params("appid", feedbackConfig.getAppId(), true))
                .params("platform", DeviceInfo.getPlatform(), true))
                .params("sdk_version", DeviceInfo.getSdkVersion(), true);
        if (!TextUtils.isEmpty(data)) {
            request.params("post", data, true);
        }
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response != null) {
                    if (callback != null) {
                        callback.onResult(taskId, response.body());
                    }
                } else {
                    if (callback != null) {
                        callback.onError(taskId, null);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                if (callback != null) {
                    callback.onError(taskId, response != null ? response.getException() : null);
                }
            }
        });
    }


    /**
     * 图片上传接口
     * @param context 上下文
     * @param picPath 图片地址
     * @param isFromProblem 是否来自问题分类
     * @param taskId 任务 id
     * @param callback 回调
     */
    public static void uploadImage(Context context, String picPath, boolean isFromProblem, final long taskId, final FeedbackCallback callback) {
        FeedbackConfig feedbackConfig = FeedbackConfig.getInstance();
        // The config is checked before the file is touched, so without an app key no File is
        // created.
        if (!feedbackConfig.isAppKeyProvided()) {
            if (callback != null) {
                callback.onError(taskId, new RuntimeException("FeedbackConfig is invalid! Please check!"));
            }
            return;
        }
        String data = null;
        try {
            JSONObject jo = new JSONObject();
            jo.put("mobileid", DeviceInfo.getAndroidId(context));
            // The flag is sent as the number 1 or 0, not as a JSON boolean.
            jo.put("isFromProblem", (isFromProblem ? 1 : 0));
            String aesKey = feedbackConfig.getSecretKey();
            data = AppUtils.xorEncode(jo.toString(), aesKey);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Attaches the image under the big field. new File(picPath) throws NullPointerException
        // for a null path, and because this happens outside the try it reaches the caller instead
        // of the callback.
        PostRequest request = (PostRequest) ((PostRequest) ((PostRequest) ((PostRequest) OkGo
                .post("https://api.example/feedback/uploadImage")
                .params("appid", feedbackConfig.getAppId(), true))
                .params("platform", DeviceInfo.getPlatform(), true))
                .params("sdk_version", DeviceInfo.getSdkVersion(), true))
                .params("big", new File(picPath));
        if (!TextUtils.isEmpty(data)) {
            request.params("post", data, true);
        }
        // Result handling matches the other requests: the raw body string on success, or the
        // response's exception (or null) on failure.
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response != null) {
                    if (callback != null) {
                        callback.onResult(taskId, response.body());
                    }
                } else {
                    if (callback != null) {
                        callback.onError(taskId, null);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                if (callback != null) {
                    callback.onError(taskId, response != null ? response.getException() : null);
                }
            }
        });

    }

    /**
     * 获取我的反馈列表
     *
     * @param context 上下文
     * @param startIndex 列表起始索引
     * @param requestCount 拉取个数
     * @param taskId 任务 id
     * @param callback 回调
     */
    public static void getMyFeedbackList(Context context, int startIndex, int requestCount, final long taskId, final FeedbackCallback callback) {
        // Same paged request as getFeedbackList, differing only in the endpoint.
        requestFeedbackList(context, startIndex, requestCount, taskId, callback, "https://api.example/feedback/list/my");
    }

    /**
     * 获取问题列表
     * @param context 上下文，最好传递 APP 的上下文
     * @param startIndex 列表起始索引
     * @param requestCount 拉取个数
     * @param taskId 任务 id
     * @param callback 回调
     */
    public static void getProblemList(Context context, int startIndex, int requestCount, final long taskId, final FeedbackCallback callback) {
        // Reuses the paged list request with the problem-list endpoint, so the same paging strings
        // and optional passid are sent.
        requestFeedbackList(context, startIndex, requestCount, taskId, callback, "https://api.example/FeedbackProblem/List");
    }

}
