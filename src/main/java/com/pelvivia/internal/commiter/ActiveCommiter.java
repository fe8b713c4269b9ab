/*
 * Sends two one-time reports for the device, first a newly report and later an active report,
 * through the base loop every 30 seconds. Progress is kept in a record fetched with the IMSI and
 * saved after each send attempt, so it survives restarts. doCommit sends the newly report until it
 * succeeds. It then sends the active report once enough time has passed since the newly launch and
 * the app has stayed in the foreground long enough. After that it only pauses for an hour at each
 * step. Waits use delayLoop, so each wait pauses the loop instead of polling every 30 seconds.
 */
package com.pelvivia.internal.commiter;

import android.content.Context;
import android.text.TextUtils;

import com.pelvivia.internal.HttpRequestHelper;
import com.pelvivia.internal.bean.BodyActive;
import com.pelvivia.internal.client.ability.IClientImpl;
import com.pelvivia.internal.model.ActiveStrategy;
import com.pelvivia.internal.model.ForegroundRecorder;
import com.pelvivia.internal.response.SendDataResponse;
import com.pelvivia.util.WlbDeviceUtils;
import com.pelvivia.util.WlbLogger;

import java.util.concurrent.TimeUnit;

public class ActiveCommiter extends AbsCommiter {

    private final String mTag;
    /**
     * Counts consecutive failed sends across both reports; any success resets it to zero.
     */
    private int mRetryCount;

    public ActiveCommiter(IClientImpl client) {
        super(client);
        mTag = "ActCmt-" + client.getProjectName();
    }

    @Override
    protected void doCommit() {
        // After three failed sends in a row, the loop pauses for one hour and the count starts
        // over, so the next three attempts begin after the pause.
        if (mRetryCount >= 3) {
            WlbLogger.t(mTag).e("retry count %d, deley 1h", mRetryCount);
            delayLoop(TimeUnit.HOURS, 1);
            mRetryCount = 0;
            return;
        }
        Context context = getContext();
        IClientImpl client = getClientHandler();
        String imsi = WlbDeviceUtils.getIMSI(context, "");
        // Without an IMSI no record can be fetched, so the loop checks again once an hour.
        if (TextUtils.isEmpty(imsi)) {
            WlbLogger.t(mTag).v("imsi is impty");
            delayLoop(TimeUnit.HOURS, 1);
        } else {
            ActiveStrategy.ActiveRecord record = ActiveStrategy.getOrCreateRecord(context, imsi);
            //有激活的 延时,是否有新增的
            if (record.hasSendActive) {
                WlbLogger.t(mTag).v("hasSendActive complete");
                delayLoop(TimeUnit.HOURS, 1);
            } else {
                WlbLogger.t(mTag).v("record=%s", record);
                if (record.hasSendNewly) {// 有新增的 激活
                    WlbLogger.t(mTag).v("hasSendNewly, now send active");
                    commitActive(client, record);
                } else {// 新增
                    commitNewly(client, record);
                }
            }
        }
    }

    @Override
    protected String getLogTag() {
        return mTag;
    }

    @Override
    public void startLoopCommit() {
        startLoop(TimeUnit.SECONDS, 30);
    }

    /**
     * 激活 发送
     *
     * @param record 记录
     */
    private void commitActive(IClientImpl client, ActiveStrategy.ActiveRecord record) {
        WlbLogger.t(mTag).d("commitActive");
        Context context = client.getContext();
        int activeSeconds = ActiveStrategy.getActiveIntervalSeconds(context);
        // For example, with a newly launch at time T and 86400 active seconds, the active report
        // cannot be sent before T plus 86400000 ms, and the loop sleeps for whatever time remains.
        long activeLaunchMinMillis = record.newlyLaunchTimeMills + TimeUnit.SECONDS.toMillis(activeSeconds);
        if (System.currentTimeMillis() < activeLaunchMinMillis) {
            WlbLogger.t(mTag).d("激活距离新增上报间隔还有%d小时", TimeUnit.MILLISECONDS.toHours(activeLaunchMinMillis - System.currentTimeMillis()));
            delayLoop(TimeUnit.MILLISECONDS, activeLaunchMinMillis - System.currentTimeMillis());
        } else {
            int throttleSeconds = ActiveStrategy.getActiveThrottleSeconds(context);
            long throttleMillis = TimeUnit.SECONDS.toMillis(throttleSeconds);
            long sumForeMills = ForegroundRecorder.getStayMillisOfLaunch();
            // For example, a throttle of 60 seconds and 45000 ms spent in the foreground during
            // this launch give a pause of 15000 ms before the next check.
            if (sumForeMills < throttleMillis) {
                WlbLogger.t(mTag).d("前台使用时间不足%d秒", throttleSeconds);
                delayLoop(TimeUnit.MILLISECONDS, throttleMillis - sumForeMills);
            } else {
                // The active time is fixed on the first attempt, so retries resend the same
                // timestamp; saving the record keeps it across restarts.
                if (record.activeTimeMillis == 0) {
                    record.activeTimeMillis = System.currentTimeMillis();
                }
                BodyActive bodyActive = BodyActive.create(client, record.activeTimeMillis, throttleSeconds);
                WlbLogger.t(mTag).d("bodyActivate: %s", bodyActive);
                // A null body skips the send without counting a failure or saving the record.
                if (null != bodyActive) {
                    SendDataResponse response = HttpRequestHelper.postActivateData(client, bodyActive);
                    WlbLogger.t(mTag).d("response: %s", response);
                    if (null != response && response.isSuccess()) {
                        mRetryCount = 0;
                        record.hasSendActive = true;
                    } else {
                        // A failed send does not pause the loop here; it tries again after its
                        // usual interval until doCommit sees three failures.
                        mRetryCount += 1;
                        WlbLogger.t(mTag).e("retry count %d", mRetryCount);
                    }
                    ActiveStrategy.saveRecordLocal(context, record);
                }
            }
        }
    }

    /**
     * 新增 发送
     *
     * @param record 新增记录
     */
    private void commitNewly(IClientImpl client, ActiveStrategy.ActiveRecord record) {
        WlbLogger.t(mTag).d("commitNewly");
        Context context = client.getContext();
        int throttleSeconds = ActiveStrategy.getNewlyThrottleSeconds(context);
        long throttleMillis = TimeUnit.SECONDS.toMillis(throttleSeconds);
        long sumForeMills = ForegroundRecorder.getStayMillisOfLaunch();
        // Uses the same foreground check as the active report, but with the newly throttle.
        if (sumForeMills < TimeUnit.SECONDS.toMillis(throttleSeconds)) {
            WlbLogger.t(mTag).d("前台使用时间不足%d秒", throttleSeconds);
            delayLoop(TimeUnit.MILLISECONDS, throttleMillis - sumForeMills);
        } else {
            // Set only on the first attempt; commitActive later adds the active interval to this
            // time to find the earliest moment for the active report.
            if (record.newlyLaunchTimeMills == 0) {
                record.newlyLaunchTimeMills = System.currentTimeMillis();
            }
            BodyActive bodyActive = BodyActive.create(client, record.newlyLaunchTimeMills, throttleSeconds);
            WlbLogger.t(mTag).d("bodyActivate: %s", bodyActive);
            if (null != bodyActive) {
                SendDataResponse response = HttpRequestHelper.postActivateData(client, bodyActive);
                WlbLogger.t(mTag).d("response: %s", response);
                if (null != response && response.isSuccess()) {
                    mRetryCount = 0;
                    record.hasSendNewly = true;
                } else {
                    mRetryCount += 1;
                    WlbLogger.t(mTag).e("retry count %d", mRetryCount);
                }
                ActiveStrategy.saveRecordLocal(context, record);
            }
        }
    }
}
