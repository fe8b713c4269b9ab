/*
 * Builds the upgrade-check request and downloads update packages for the app. requestFullConfig
 * posts device, version and channel data gathered by buildUpdateParams and passes the parsed
 * CommonResponse or an error code to an UpdateCallback. downloadDexUpdate and downloadFullUpdate
 * check their arguments and then share downloadFile. downloadFile runs an OkDownload task into a
 * per-directory folder, copies the result to download.apk there, deletes the task and forwards
 * each event to the caller's DownloadListener.
 */
package com.jaltetor.upgradecore.engine;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.leon.channel.helper.ChannelReaderUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.pelvivia.WlbInfoUtils;
import com.torvivik.common.JsonUtils;
import com.torvivik.common.Md5Utils;
import com.torvivik.util.NetworkUtils2;
import com.jaltetor.commonlib.http.HttpManager;
import com.jaltetor.commonlib.http.NormalJsonCallback;
import com.jaltetor.commonlib.utils.CommonUtil;
import com.jaltetor.commonlib.utils.DeviceUtil;
import com.jaltetor.commonlib.utils.EncodeUtil;
import com.jaltetor.commonlib.utils.FileUtil;
import com.jaltetor.commonlib.utils.LogUtils;
import com.jaltetor.commonlib.utils.NetStateUtils;
import com.jaltetor.commonlib.utils.PackageUtil;
import com.jaltetor.commonlib.utils.PlantStorageUtil;
import com.jaltetor.commonlib.utils.SPUtil;
import com.jaltetor.commonlib.utils.ThreadPool;
import com.jaltetor.upgradecore.bean.CommonResponse;
import com.jaltetor.upgradecore.config.UpgradeConfig;
import com.jaltetor.upgradecore.manager.UpgradeManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/***
 * app版本更新 网络请求
 *
 */
public class UpdateNetHelper {
    private static final String TAG = "UpdateNetHelper";

    /** 获取升级接口返回结果的回调 */
    public interface UpdateCallback<T> {
        /**
         * Receives the parsed upgrade response, which is never null when called from
         * requestFullConfig.
         */
        void onSuccess(T result);

        /**
         * Receives the HTTP error code and message, or 603 when the request succeeded but no
         * response object came back.
         */
        void onError2(int errorcode, String errMsg);
    }

    /**
     * 获取某个目录下的全路径名（以文件分隔符结尾）
     */
    public static String getFilesDirPath(String dirName) {
        // Appends a separator so callers can concatenate file names directly; for dirName
        // "full_update" the result ends in "full_update/".
        return PlantStorageUtil.getFilesDir(CommonUtil.getApplication(), dirName) + File.separator;
    }

    /**
     * 构建升级请求参数
     */
    private static Map<String, String> buildUpdateParams(Context context, boolean isSilent) {
        String appkey = "";
        String ext = "";
        String channel = "";
        boolean needReportIgnoreTime = false;
        // When no UpgradeConfig is set, appkey and ext stay empty strings and the ignore-time
        // fields are never added.
        UpgradeConfig upgradeConfig = UpgradeManager.getUpgradeConfig();
        if (upgradeConfig != null) {
            appkey = upgradeConfig.getAppkey();
            ext = upgradeConfig.getExt();
            needReportIgnoreTime = upgradeConfig.isNeedReportIgnoreTime();
        }
        int versionCode = PackageUtil.getVersionCode();
        String versionCodeStr = String.valueOf(versionCode);
        String versionName = PackageUtil.getVersionName();
        String iemi = DeviceUtil.getIMEI(context);
        String mac = DeviceUtil.getMac(context);
        String imsi = DeviceUtil.getIMSI(context);
        String devId = DeviceUtil.getAndroidId(context);
        String sdkVer = String.valueOf(Build.VERSION.SDK_INT);

        String networkType = NetStateUtils.getNetworkType();
        // Both preference keys are scoped to the running version code. For version 120 they are
        // "120_first_start_time" and "120_ignore_time", so counters from an older version are not
        // read after an upgrade.
        String installTimeKey = versionCodeStr + "_first_start_time";
        String packageName = PackageUtil.getPackageName(CommonUtil.getContext());
        String ignoreTimesKey = versionCodeStr + "_ignore_time";

        // A missing preference reads as 0, so a fresh install reports first_start_time and
        // ignore_time as "0".
        long firstInstallTime = SPUtil.getValue(installTimeKey, 0l);
        long ignoreTime = SPUtil.getValue(ignoreTimesKey, 0l);
        String oldMd5 = SPUtil.getValue("key_remove_extra_string_installed_apk_md5", "");

        // Reads the channel string embedded in the installed package, with an empty string as the
        // fallback.
        channel = ChannelReaderUtil.getChannel(CommonUtil.getContext(), "");

        Map<String, String> params = new HashMap<>();
        Map<String, String> paramsData = new HashMap<>();
        paramsData.put("appkey", appkey);
        paramsData.put("user_version", versionName);
        paramsData.put("version", versionCodeStr);
        paramsData.put("old_md5", oldMd5);
        paramsData.put("type", "update");
        paramsData.put("channel", channel);
        paramsData.put("updateAppVersion", "3.0");
        paramsData.put("os_version", Build.VERSION.RELEASE);
        // Only the MD5 of the IMEI is sent in this field, not the raw value.
        paramsData.put("uniDevice", Md5Utils.md5(iemi));
        // 允许上传忽略记录的时间，且不是静默升级时，上传首次启动时间和忽略时间
        if (needReportIgnoreTime && !isSilent) {
            paramsData.put("first_start_time", String.valueOf(firstInstallTime));
            paramsData.put("ignore_time", String.valueOf(ignoreTime));
        }
        paramsData.put("sdk_version", "1.0.11.1-gsqsz");
        paramsData.put("phone_model", Build.MODEL);
        paramsData.put("network_type", networkType);
        paramsData.put("ext", ext);

        // Extra device fields are grouped in their own map and serialized to one JSON string under
        // "dimension", nested inside the outer data map.
        Map<String, String> dimension = new HashMap<>();
        dimension.put("mac", mac);
        dimension.put("imsi", imsi);
        dimension.put("android_id", devId);
        dimension.put("phone_brand", Build.BRAND);
        dimension.put("os_version_code", sdkVer);
        dimension.put("uuid", WlbInfoUtils.getWlbUUid(context, ""));

        paramsData.put("package_name", packageName);
        paramsData.put("dimension", JsonUtils.toJson(dimension));
        LogUtils.d(TAG, "update params is : " + paramsData.toString());
        params.put("authkey", EncodeUtil.AUTH_KEY);
        // The whole field map is encoded into the single "data" parameter, and "authkey" is sent
        // beside it. The server therefore sees only these two top-level fields.
        params.put("data", EncodeUtil.dateEncode(paramsData));
        LogUtils.d(TAG, "encode update params is : " + params.get("data"));
        return params;
    }

    /**
     * 获取全量配置的接口
     */
    public static void requestFullConfig(Context context, boolean isManual, final UpdateCallback<CommonResponse> callback) {
        if (callback != null) {
            // isManual is inverted into isSilent. A user-triggered check therefore reports
            // first-start and ignore times when the config allows it, and an automatic check never
            // does. With a null callback no request is sent at all.
            HttpManager.startHttpForPost("https://update.example/backend/index.php?r=NormalDiffApi", buildUpdateParams(context, !isManual),
                    new NormalJsonCallback() {
                        @Override
                        public void onBaseSuccess(Object response) {
                            handleResponse((CommonResponse) response);
                        }

                        @Override
                        public void onError(int errorcode, String errMsg) {
                            callback.onError2(errorcode, errMsg);
                        }

                        public void handleResponse(CommonResponse response) {
                            if (response != null) {
                                callback.onSuccess(response);
                            } else {
                                // A success callback carrying a null body is turned into error
                                // 603, so onSuccess always gets a non-null response.
                                callback.onError2(603, "升级配置错误");
                            }
                        }
                    }, "full_config");
        }
    }

    /**
     * 下载dex_update目录下的更新包
     */
    public static void downloadDexUpdate(String dexUpdateUrl, String tag, DownloadListener downloadListener) {
        // An empty URL or tag fails right away with onError(null), without touching the network or
        // OkDownload.
        if (TextUtils.isEmpty(dexUpdateUrl) || TextUtils.isEmpty(tag)) {
            if (downloadListener != null) {
                downloadListener.onError(null);
            }
            return;
        }
        // Dex packages go to the "dex_update" folder. They land under the same download.apk name
        // used for full packages, but in a separate directory.
        downloadFile(dexUpdateUrl, tag, "dex_update", downloadListener);
    }

    /**
     * 下载某个目录下边的文件
     */
    private static void downloadFile(final String url, final String downloadTag, final String dirName, final DownloadListener downloadListener) {
        // Without a connection, the listener gets onError(null) and no task is created or
        // registered.
        if (!NetworkUtils2.isNetworkConnected(CommonUtil.getContext())) {
            if (downloadListener != null) {
                downloadListener.onError(null);
            }
        } else {
            // 开启下载前处理已存在的同tag下载记录
            OkDownload.getInstance();
            // A saved record for the same tag is put back into OkDownload before a request is
            // built under that tag.
            final Progress pro = DownloadManager.getInstance().get(downloadTag);
            if (pro != null) {
                OkDownload.restore(pro);
            }
            final DownloadTask task = OkDownload.request(downloadTag, OkGo.<File>get(url));
            // save() persists the task record, and files are written into the directory returned
            // by getFilesDirPath for dirName.
            task.save().folder(getFilesDirPath(dirName)).register(new DownloadListener(downloadTag) {
                @Override
                public void onStart(Progress progress) {
                    LogUtils.d(TAG, "download:" + url + "-->start");
                    if (downloadListener != null) {
                        downloadListener.onStart(progress);
                    }
                }

                @Override
                public void onFinish(final File file, final Progress progress) {
                    LogUtils.d(TAG, "download:" + url + "-->finish");
                    // Copying and permission work run on the shared thread pool rather than on the
                    // download callback thread.
                    ThreadPool.getInstance().addTask(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The target name is fixed, so each finished download overwrites
                                // the previous download.apk in that folder.
                                File targetFile = new File(getFilesDirPath(dirName), "download.apk");
                                FileUtil.copyFileUsingFileChannels(file, targetFile);
                                // When the permission grant fails, the same onError path runs,
                                // which removes the task and reports failure instead of finishing.
                                if (!FileUtil.grantFilePermission(targetFile.getAbsolutePath())) {
                                    onError(progress);
                                } else {
                                    LogUtils.d(TAG, "targetFile status is:" + (targetFile.exists()?"ready":"not ready"));
                                    LogUtils.d(TAG, "downloadListener status is:" + ((downloadListener == null) ? "not ready" : "ready"));
                                    // The task is removed only after the copy. remove(true) also
                                    // deletes OkDownload's own downloaded file, so copying
                                    // afterwards would lose the package.
                                    task.remove(true);
                                    LogUtils.d(TAG, "file status is:" + ((file.exists()) ? "exit " : "not exists"));
                                    if (downloadListener != null) {
                                        // The caller gets the copied download.apk, not the file
                                        // OkDownload wrote, which may already be deleted.
                                        downloadListener.onFinish(targetFile, progress);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Any exception from copying or granting permission goes through
                                // onError, so the listener sees a failure rather than silence.
                                onError(progress);
                            }
                        }
                    });
                }

                @Override
                public void onProgress(Progress progress) {
                    if (progress != null) {
                        LogUtils.d(TAG, "download:" + url + "-->progress:" + progress.fraction);
                    }
                    if (downloadListener != null) {
                        downloadListener.onProgress(progress);
                    }
                }

                @Override
                public void onError(Progress progress) {
                    if (progress != null && progress.exception != null) {
                        String msg = progress.exception.getMessage();
                        LogUtils.d(TAG, "download:" + url + "-->onTransError:" + msg);
                    }
                    // The failed task and its file are removed, so a later download with the same
                    // tag finds no stored record to restore.
                    task.remove(true);
                    if (downloadListener != null) {
                        downloadListener.onError(progress);
                    }
                }

                @Override
                public void onRemove(Progress progress) {
                    LogUtils.d(TAG, "download:" + url + "-->onRemove");
                    if (downloadListener != null) {
                        downloadListener.onRemove(progress);
                    }
                }
            });
            LogUtils.d(TAG, "download task start");
            // The task starts only after the listener is registered, so no event fires before it
            // is attached.
            task.start();
        }
    }

    /**
     * 下载全量更新的包
     */
    public static void downloadFullUpdate(String fullUpdateUrl, String tag, DownloadListener downloadListener) {
        if (TextUtils.isEmpty(fullUpdateUrl) || TextUtils.isEmpty(tag)) {
            if (downloadListener != null) {
                downloadListener.onError(null);
            }
            return;
        }
        // Full packages use the "full_update" folder and follow the same argument checks as dex
        // packages.
        downloadFile(fullUpdateUrl, tag, "full_update", downloadListener);
    }
}
