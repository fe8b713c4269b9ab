/*
 * Reports a finished task to the server once per task type and credits the reward on success. Both
 * sendOneTaskInfo overloads run the same steps, one for each activity base class: they check login
 * binding and TaskManager state, use TaskManager's detailShown flag as an in-flight guard, call
 * ServerApi.finishTask, and on a 200 response update the done state, coin count, ban time and
 * statistics before releaseTaskLock shows and clears the coins. The static resetRunnable is shared
 * by both overloads and holds a 15-second timer that clears detailShown while a request is
 * pending.
 */
package com.torvivik.collect;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.galdetix.goldcoin.CoinToast;
import com.orhanobut.logger.Logger;
import com.torvivik.api.ServerApi;
import com.torvivik.network.callback.BaseJsonCallback;
import com.torvivik.base.BaseActivity;
import com.torvivik.base.BaseFragmentActivity;
import com.torvivik.bean.TaskData;
import com.torvivik.bean.TaskSendInfo;
import com.torvivik.event.UpdateTaskInfoEvent;
import com.torvivik.sdknet.CommonResponse;
import com.torvivik.statistic.WlbStatisticHelper;
import com.torvivik.util.EventBusUtil;

import org.json.JSONObject;

public class TaskHelper {
    private static final String logTag = "TaskHelper";
    /**
     * Timer that clears detailShown; non-null means one is already posted, so repeat calls during
     * a pending request post no second timer. Only onFinish sets it back to null, even after the
     * timer has run.
     */
    private static Runnable resetRunnable;

    public static void sendOneTaskInfo(BaseActivity activity, int taskType) {
        Logger.t(logTag).d("sendOneTaskInfo:" + taskType);
        if (activity == null) {
            return;
        }
        // All four must hold: a bound star pass id, the task not yet done, a risk ban time of 0 or
        // less, and isEnabled false; otherwise the call does nothing.
        if (UserHelper.getInstance().isStarPassBound()
                && !TaskManager.getInstance().isTaskDone(taskType)
                && TaskManager.getInstance().getRiskBanTime() <= 0
                && !TaskManager.getInstance().isEnabled()) {
            // detailShown true means a report is already in flight, so this call sends nothing and
            // only makes sure a reset timer exists.
            if (TaskManager.getInstance().isDetailShown()) {
                //维护一个定时器，如果存在说明detailShown状态已经是true
                if (resetRunnable == null) {
                    resetRunnable = new Runnable() {
                        @Override
                        public void run() {
                            TaskManager.getInstance().setDetailShown(false);
                        }
                    };
                    // After 15000 ms the flag is cleared, so a later call can send again even if
                    // onFinish has not run.
                    activity.postRunnableDelayed(resetRunnable, 15000);
                }
            } else {
                // Set before the request starts so any call made while it is pending takes the
                // branch above.
                TaskManager.getInstance().setDetailShown(true);
                TaskSendInfo taskSendInfo = TaskManager.getInstance().buildSendInfo(taskType);
                Logger.t(logTag).d("taskSendInfo:" + JSON.toJSONString(taskSendInfo));
                ServerApi.finishTask(taskType, taskSendInfo, new BaseJsonCallback<CommonResponse<TaskData>>() {
                    @Override
                    public void onSuccessResult(CommonResponse<TaskData> taskDataCommonResponse) {
                        if (taskDataCommonResponse != null) {
                            // Only code 200 with data is acted on; other responses change nothing
                            // here, and onFinish still clears the flag.
                            if (taskDataCommonResponse.getCode() == 200 && taskDataCommonResponse.getData() != null) {
                                TaskData taskData = taskDataCommonResponse.getData();
                                Logger.t(logTag).d("taskData" + JSON.toJSONString(taskData));

                                // Status 1 and 2 both mark the task done so it is not reported
                                // again; only status 1 credits coins and records statistics.
                                if (taskData.getStatus() == 1 || taskData.getStatus() == 2) {
                                    TaskManager.getInstance().markTaskDone(taskType);
                                    //如果是成功，触发获得金币
                                    if (taskData.getStatus() == 1) {
                                        EventBusUtil.postEvent(new UpdateTaskInfoEvent());
                                        //任务奖励币数量
                                        TaskManager.getInstance().addTaskCount(taskType, taskData.getAmount());
                                        try {
                                            //埋点
                                            JSONObject jsonObject = new JSONObject();
                                            jsonObject.put("task_cat", "trigger");
                                            jsonObject.put("trigger_time", System.currentTimeMillis());
                                            // Task types 3, 5, 6 and 9 get a task_name, and 3 and
                                            // 6 also fire extra counter events; any other type is
                                            // sent with only task_cat and trigger_time.
                                            if (taskType == 3) {
                                                WlbStatisticHelper.onEvent("xqrw_20");
                                                WlbStatisticHelper.onEvent("xqrw_17");
                                                jsonObject.put("task_name", "liulan9.9");
                                            } else if (taskType == 5) {
                                                jsonObject.put("task_name", "sousuo");
                                            } else if (taskType == 6) {
                                                WlbStatisticHelper.onEvent("xqrw_22");
                                                jsonObject.put("task_name", "lingquyouhuiquan");
                                            } else if (taskType == 9) {
                                                jsonObject.put("task_name", "kanshipin");
                                            }
                                            WlbStatisticHelper.onSelfDefinedEvent(activity, jsonObject);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }

                                // isBan 1 records the current time as the risk ban time and any
                                // other value records 0; the entry check above lets sends through
                                // only while getRiskBanTime() is 0 or less.
                                if (taskData.getIsBan() == 1) {
                                    TaskManager.getInstance().setRiskBanTime(System.currentTimeMillis());
                                } else {
                                    TaskManager.getInstance().setRiskBanTime(0);
                                }

                                // Runs for every 200 response with data, whatever the status, so a
                                // zero count shows no toast but is still reset.
                                releaseTaskLock(activity, taskType);
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(int errorCode, String errorMsg) {
                        Logger.t(logTag).d("onerror:" + errorMsg);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs after success or error, clearing the in-flight flag and cancelling
                        // any pending reset timer so the next call can send at once.
                        TaskManager.getInstance().setDetailShown(false);
                        if (activity != null && resetRunnable != null) {
                            activity.removeRunnable(resetRunnable);
                            resetRunnable = null;
                        }
                    }
                });
            }
        }
    }

    /**
     * Same flow as the BaseActivity overload, for BaseFragmentActivity hosts; both share
     * resetRunnable and TaskManager's flags, so a change to one needs the same change in the
     * other.
     */
    public static void sendOneTaskInfo(BaseFragmentActivity activity, int taskType) {
        Logger.t(logTag).d("sendOneTaskInfo:" + taskType);
        if (activity == null) {
            return;
        }
        if (UserHelper.getInstance().isStarPassBound()
                && !TaskManager.getInstance().isTaskDone(taskType)
                && TaskManager.getInstance().getRiskBanTime() <= 0
                && !TaskManager.getInstance().isEnabled()) {
            if (TaskManager.getInstance().isDetailShown()) {
                //维护一个定时器，如果存在说明detailShown状态已经是true
                if (resetRunnable == null) {
                    resetRunnable = new Runnable() {
                        @Override
                        public void run() {
                            TaskManager.getInstance().setDetailShown(false);
                        }
                    };
                    activity.postRunnableDelayed(resetRunnable, 15000);
                }
            } else {
                // As in the other overload, the flag goes up before the request, so calls made
                // while it is pending only arm the reset timer.
                TaskManager.getInstance().setDetailShown(true);
                TaskSendInfo taskSendInfo = TaskManager.getInstance().buildSendInfo(taskType);
                Logger.t(logTag).d("taskSendInfo:" + JSON.toJSONString(taskSendInfo));
                ServerApi.finishTask(taskType, taskSendInfo, new BaseJsonCallback<CommonResponse<TaskData>>() {
                    @Override
                    public void onSuccessResult(CommonResponse<TaskData> taskDataCommonResponse) {
                        if (taskDataCommonResponse != null) {
                            if (taskDataCommonResponse.getCode() == 200 && taskDataCommonResponse.getData() != null) {
                                TaskData taskData = taskDataCommonResponse.getData();
                                Logger.t(logTag).d("taskData" + JSON.toJSONString(taskData));

                                if (taskData.getStatus() == 1 || taskData.getStatus() == 2) {
                                    TaskManager.getInstance().markTaskDone(taskType);
                                    //如果是成功，触发获得金币
                                    if (taskData.getStatus() == 1) {
                                        EventBusUtil.postEvent(new UpdateTaskInfoEvent());
                                        //任务奖励币数量
                                        TaskManager.getInstance().addTaskCount(taskType, taskData.getAmount());
                                        try {
                                            //埋点
                                            JSONObject jsonObject = new JSONObject();
                                            jsonObject.put("task_cat", "trigger");
                                            jsonObject.put("trigger_time", System.currentTimeMillis());
                                            if (taskType == 3) {
                                                WlbStatisticHelper.onEvent("xqrw_20");
                                                WlbStatisticHelper.onEvent("xqrw_17");
                                                jsonObject.put("task_name", "liulan9.9");
                                            } else if (taskType == 5) {
                                                jsonObject.put("task_name", "sousuo");
                                            } else if (taskType == 6) {
                                                WlbStatisticHelper.onEvent("xqrw_22");
                                                jsonObject.put("task_name", "lingquyouhuiquan");
                                            } else if (taskType == 9) {
                                                jsonObject.put("task_name", "kanshipin");
                                            }
                                            WlbStatisticHelper.onSelfDefinedEvent(activity, jsonObject);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }

                                if (taskData.getIsBan() == 1) {
                                    TaskManager.getInstance().setRiskBanTime(System.currentTimeMillis());
                                } else {
                                    TaskManager.getInstance().setRiskBanTime(0);
                                }

                                releaseTaskLock(activity, taskType);
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(int errorCode, String errorMsg) {
                        Logger.t(logTag).d("onerror:" + errorMsg);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Clears the in-flight flag and cancels the pending timer through this
                        // activity once the request ends either way.
                        TaskManager.getInstance().setDetailShown(false);
                        if (activity != null && resetRunnable != null) {
                            activity.removeRunnable(resetRunnable);
                            resetRunnable = null;
                        }
                    }
                });
            }
        }
    }

    /**
     * Shows the coins just credited to this task as a coin toast, then resets TaskManager's count for
     * it through unlockTask.
     */
    static void releaseTaskLock(Activity activity, int taskId){
        int count = TaskManager.getInstance().getTaskCount(taskId);
        // For example, if the count was 0 and the server returned status 1 with amount 20, count
        // reads 20 and a 20-coin toast shows; with status 2 nothing was added, so no toast
        // appears.
        if (count > 0) {
            CoinToast.show(activity, count);
        }
        unlockTask(taskId);
    }

    private static void unlockTask(int taskId) {
        // Clearing the count keeps a later report from showing this report's coins again.
        TaskManager.getInstance().resetTaskCount(taskId);
    }


}
