/*
 * Adds to the commit loop a post-and-remove cycle for recorded events, with a backoff when posts
 * keep failing. Each loop step asks the subclass for pending events and posts them. On success it
 * resets the failure state and lets the subclass delete what was sent. On failure it counts, and
 * from the third failure on it pauses the loop for a growing delay. mFailCount and mDelayMillis
 * are changed only from doCommit.
 */
package com.pelvivia.internal.commiter;

import com.pelvivia.WlbConfigure;
import com.pelvivia.internal.client.ability.IClientImpl;
import com.pelvivia.internal.client.ability.IEventRecorder;
import com.pelvivia.internal.event.EventJsonData;
import com.pelvivia.internal.event.EventUtils;
import com.pelvivia.internal.event.IEvent;
import com.pelvivia.internal.reporter.SelfReporter;
import com.pelvivia.util.WlbCollectionUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

abstract class AbsEventsCommiter extends AbsCommiter {

    protected final IEventRecorder mEventRecorder;
    private int mFailCount;
    private long mDelayMillis;

    public AbsEventsCommiter(IClientImpl client, IEventRecorder recorder) {
        super(client);
        mEventRecorder = recorder;
    }

    @Override
    public void startLoopCommit() {
        // The configured interval still passes through startLoop, so it is at least 10 seconds,
        // and a value of zero or less leaves the loop unstarted.
        startLoop(TimeUnit.SECONDS, WlbConfigure.getSendIntervalSeconds());
    }

    /**
     * 提交成功之后调用
     */
    protected abstract void removePostEvents();

    /**
     * 获取经处理后,尚未发送的事件
     *
     * @param client 该client的事件
     * @return 事件列表
     */
    protected abstract List<IEvent> getPostEvents(IClientImpl client);

    /**
     * 上传数据到服务器的过程
     *
     * @param client client
     * @param events 待上传事件
     * @return true-上传成功
     */
    protected abstract boolean postEvents(IClientImpl client, List<IEvent> events);

    @Override
    protected void doCommit() {
        IClientImpl client = getClientHandler();
        String projectName = client.getProjectName();
        List<IEvent> events = getPostEvents(client);
        // An empty or invalid list skips the post and leaves the failure count as it was.
        if (!WlbCollectionUtils.isNotValid(events)) {
            boolean success = postEvents(client, events);
            if (success) {
                getLogger().d("%s, commit sucess", projectName);
                clearRetryTag();
                removePostEvents();
            } else {
                delayIfContinueFail();
            }
        }
    }

    protected List<JSONObject> extractDataList(List<EventJsonData> eventItemList) {
        List<JSONObject> dataList;
        // Returns null for an invalid input list, while a list holding only invalid items yields
        // an empty list.
        if (WlbCollectionUtils.isNotValid(eventItemList)) {
            dataList = null;
        } else {
            dataList = new LinkedList<>();
            for (EventJsonData item : eventItemList) {
                if (EventUtils.isEventValid(item)) {
                    dataList.add(item.getData());
                }
            }
        }
        return dataList;
    }

    private void clearRetryTag() {
        mFailCount = 0;
        mDelayMillis = 0;
    }

    private void delayIfContinueFail() {
        mFailCount += 1;
        getLogger().e("fail count %d", mFailCount);
        // The count is not reset after a pause, so every further failure pauses the loop again,
        // with a longer delay, until a success clears it.
        if (mFailCount >= 3) {
            long delay = getDelayMillis();
            getLogger().e("retry after %d millis", delay);
            IClientImpl client = getClientHandler();
            if (client.isMainProject()) {
                SelfReporter.reportCommitRetry(getContext(), delay);
            }
            delayLoop(TimeUnit.MILLISECONDS, delay);
        }
    }

    /**
     * Starts at 5 minutes and doubles the previous delay up to a cap of 1 hour: failures 3 through
     * 7 give 5, 10, 20, 40 and 60 minutes, and every later failure gives 60.
     */
    private long getDelayMillis() {
        long delay;
        if (mDelayMillis == 0) {
            delay = TimeUnit.MINUTES.toMillis(5);
            mDelayMillis = delay;
        } else {
            delay = Math.min(TimeUnit.HOURS.toMillis(1), 2 * mDelayMillis);
            mDelayMillis = delay;
        }
        return delay;
    }
}
