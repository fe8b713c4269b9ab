/*
 * Keeps one day's progress for an in-app task flow in a single shared instance: counts of viewed
 * goods, searches and completed tasks, usage time, a per-day sequence number and two risk
 * timestamps. The constructor sets up three default delay ranges and calls loadState. loadState
 * restores duration, sequence and id sets only when the stored send time falls on today and no
 * risk time is dated today; otherwise resetTaskState or in-memory defaults apply. Most mutators
 * also write to SharedPrefs, so a restart on the same day resumes. buildSendInfo collects the
 * current figures into a TaskSendInfo.
 */
package com.torvivik.collect;

import android.text.TextUtils;

import com.torvivik.bean.ConfigInfo;
import com.torvivik.bean.LoginInfo;
import com.torvivik.bean.TaskSendInfo;
import com.torvivik.common.SharedPrefs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

/**
 * 任务状态管理器
 */
public class TaskManager {
    /**
     * Fallback for getTaskListUrl, used when neither the cached field nor the stored preference
     * holds a non-empty value.
     */
    public static final String TASK_LIST_URL="https://www.savings-app.example/h5/v1/task-list.html?move=1";
    // 任务类型
    public static final int TASK_TYPE_NONE = 0;
    /**
     * NO_TASK below has the same value, -1, so a type compared against NO_TASK matches this one as
     * well.
     */
    public static final int TASK_TYPE_UNION_APP = -1; // 打开联盟APP
    public static final int TASK_TYPE_1 = 1;
    public static final int TASK_TYPE_2 = 2;
    public static final int TASK_TYPE_SEARCH = 5; // 执行搜索任务
    public static final int TASK_TYPE_CHEAP_GOODS = 3; // 点击超低价专区商品
    public static final int TASK_TYPE_4= 4;
    public static final int TASK_TYPE_COUPON = 6; // 领取优惠券
    public static final int TASK_TYPE_9 = 9;
    public static final int TASK_TYPE_8 = 8;
    public static final int NO_TASK = -1;
    /**
     * These are used both as taskCounts indexes (0, 3, 4) and as sizes; SLOT_COUNT_3 is the
     * minimum number of ranges that setRanges and getRandomDelay accept.
     */
    public static final int SLOT_INDEX_0 = 0;
    public static final int SLOT_COUNT_3 = 3;
    public static final int SLOT_INDEX_3 = 3;
    public static final int SLOT_COUNT_1 = 1;
    public static final int SLOT_COUNT_2 = 2;
    public static final int SLOT_INDEX_4 = 4;
    // 数据保存
    private static final String PREF_NAME = "normaltask";
    /**
     * Keys inside the "normaltask" preference file. The task flags and guide flags further down
     * use the SharedPrefs overloads that take no file name.
     */
    private static final String USE_DURATION_KEY = "useduration";
    private static final String RISK_BAN_TIME_KEY = "riskbantime";
    private static final String RISK_STOP_TIME_KEY = "riskstoptime";
    private static final String DETAIL_ID_LIST_KEY = "detailidlist";
    private static final String GOODS_ID_LIST_KEY = "goodsidlist";
    private static final String LAST_SEND_TIME_KEY = "lastsendtime";
    private static final String SEQUENCE_ID_KEY = "sequenceid";
    /**
     * volatile lets the double-checked lock in getInstance hand other threads a fully constructed
     * object.
     */
    private static volatile TaskManager instance;
    // 执行数据
    private boolean enabled = true; // 是否开启开关
    /**
     * This counter and goodsCount grow only when an id is new in this process. loadState restores
     * the id sets but not these counters, so after a same-day restart they start at 0 while the
     * sets already hold the day's ids.
     */
    private int detailCount = 0; // 详情页商品个数
    private int goodsCount = 0; // 商品曝光个数
    private int searchCount = 0; // 搜索次数
    private long lastSendTime = 0; // 上次发送上传的时间毫秒
    private long useDuration = 0; // 使用时长毫秒
    private long viewTime = 0; // 可见时长
    private long lastUseDuration = 0; // 上次使用时长
    /**
     * buildSendInfo divides this by 1000 and reports it as stayTime.
     */
    private long sessionStartTime; //本次停留的时间毫秒
    /**
     * Public, so it can also be changed directly, bypassing setBackRunTime; the same holds for the
     * public flags below.
     */
    public long backRunTime; //后台运行的时间毫秒
    private long stayDuration = 0; // 停留时长
    private long riskBanTime = 0; // 被禁的时间毫秒
    private long riskStopTime = 0; // 被停止的时间毫秒
    private long backgroundDuration = 0; //已使用的后台时间
    public boolean isSubmitting;
    public boolean isRunning;
    public boolean hasPendingSend;
    /**
     * Starts at 1, and loadState clamps stored values below 1 back to 1; getRandomDelay picks its
     * range from this number.
     */
    private int sequenceId = SLOT_INDEX_0 + 1; // 当天第几个商品
    private int pendingCount = 0; // 待完成任务
    /**
     * Five slots; callers reach them through indexForTaskType, which maps task types onto indexes
     * 0, 2, 3 and 4.
     */
    private int[] taskCounts = new int[]{0, 0, 0, 0, 0}; // 完成任务数
    private boolean guideShown = false; // 标记当前任务引导页是否已显示（本次打开）
    private boolean detailShown = false; // 标记当前首个商品介绍是否已显示（本次）
    private HashSet<String> detailIds = new HashSet<>(); // 查看详情页的商品 ID
    private HashSet<String> goodsIds = new HashSet<>(); // 曝光商品 ID
    /**
     * Holds at least three ranges at all times: the constructor adds three, and setRanges only
     * swaps in lists of three or more.
     */
    private ArrayList<RandomRange> ranges = new ArrayList<>(SLOT_COUNT_3); // 随机延迟
    private boolean riskFlagged = false;
    private boolean taskInited = false;
    public boolean isPaused,isBackground;

    /**
     * 私有构造
     */
    private TaskManager() {
        // nextRandom returns min+1 to max, so these defaults give delays of 16–30, 21–50 and
        // 31–80.
        RandomRange range1 = new RandomRange(15, 30);
        RandomRange range2 = new RandomRange(20, 50);
        RandomRange range3 = new RandomRange(30, 80);
        ranges.add(range1);
        ranges.add(range2);
        ranges.add(range3);

        // Because loadState runs inside the constructor, the first getInstance call reads
        // preferences and, on a new day, writes the reset values too.
        loadState();
    }

    /**
     * 获取任务管理器实例
     *
     * @return 返回任务管理器
     */
    public static TaskManager getInstance() {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (TaskManager.class) {
                if (instance == null) {
                    instance = new TaskManager();
                }
            }
        }

        return instance;
    }

    /**
     * 重启或重载后读取当前状态
     */
    private synchronized void loadState() {
        // Loaded before any branch, so hasRiskTime and isRiskExpired see the stored times even
        // when the method returns early below.
        riskBanTime = SharedPrefs.getLong(PREF_NAME, RISK_BAN_TIME_KEY, 0);
        riskStopTime = SharedPrefs.getLong(PREF_NAME, RISK_STOP_TIME_KEY, 0);
        // 读取上次时间
        lastSendTime = SharedPrefs.getLong(PREF_NAME, LAST_SEND_TIME_KEY, 0);
        // No saved time: the current time is kept in memory only, and nothing else is reset or loaded.
        if (lastSendTime <= 0) {
            // Kept in memory only; nothing is written until setLastSendTime is called.
            lastSendTime = System.currentTimeMillis();
        } else {
            // Only the day-of-year field is compared when deciding whether a timestamp is from
            // today.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            int today = calendar.get(Calendar.DAY_OF_YEAR);

            calendar.setTimeInMillis(lastSendTime);
            if (today != calendar.get(Calendar.DAY_OF_YEAR)) { // 不是当天
                // On a different day, resetTaskState(false) clears sequence, duration, ids, flags
                // and counts but keeps both risk times.
                resetTaskState(false);
            } else {
                long stopTime = SharedPrefs.getLong(PREF_NAME, RISK_BAN_TIME_KEY, 0);

                long stopTime1 = SharedPrefs.getLong(PREF_NAME, RISK_STOP_TIME_KEY, 0);
                // The later of the two stored risk times decides. A time recorded today returns
                // early, leaving duration, sequence and id sets at their defaults for this run.
                // These stored times are read into locals here; the riskBanTime and riskStopTime
                // fields are set at the start of loadState.
                if (stopTime <= stopTime1) stopTime = stopTime1;
                // Example: ban time 0 and stop time today at 09:00. stopTime becomes the 09:00
                // value, matches today, and the method returns.
                if (stopTime > 0) {
                    calendar.setTimeInMillis(stopTime);
                    if (calendar.get(Calendar.DAY_OF_YEAR) == today) { // 被禁时间在同一天
                        return;
                    }
                }

                // 读取当天使用时长
                useDuration = SharedPrefs.getLong(PREF_NAME, USE_DURATION_KEY, 0);
                // lastUseDuration starts equal to the restored total, so the two are equal until
                // more duration is added.
                lastUseDuration = useDuration;
                //读取当天第几个商品
                int sequence = SharedPrefs.getInt(PREF_NAME, SEQUENCE_ID_KEY, 1);
                // A stored 0 or negative value becomes 1.
                sequenceId = sequence >= 1 ? sequence : 1;
                // 读取曝光商品 ID
                Set<String> goodsIdList = SharedPrefs.getStringSet(PREF_NAME, GOODS_ID_LIST_KEY, null);
                // Cleared before the copy so the in-memory set matches the stored one instead of
                // merging with it.
                goodsIds.clear();
                // A null result means the key is absent and leaves the set empty.
                if (goodsIdList != null && goodsIdList.size() > 0) {
                    goodsIds.addAll(goodsIdList);
                }

                // 读取详情商品 ID
                Set<String> detailIdList = SharedPrefs.getStringSet(PREF_NAME, DETAIL_ID_LIST_KEY, null);
                detailIds.clear();
                if (detailIdList != null && detailIdList.size() > 0) {
                    detailIds.addAll(detailIdList);
                }
            }
        }
    }

    /**
     * Not synchronized itself; its caller here is the synchronized resetTaskState.
     */
    private void resetSequence() {
        sequenceId = 1;
        SharedPrefs.putInt(PREF_NAME, SEQUENCE_ID_KEY, 1);
    }

    /**
     * 重置使用时长
     */
    private synchronized void resetUseDuration() {
        useDuration = 0;
        lastUseDuration = 0;
        SharedPrefs.putLong(PREF_NAME, USE_DURATION_KEY, 0);
    }

    /**
     * 清除记录的详情商品 ID 列表
     */
    private synchronized void clearDetailIds() {
        detailIds.clear();
        // Writes the now-empty set, so the stored list is cleared as well.
        SharedPrefs.putStringSet(PREF_NAME, DETAIL_ID_LIST_KEY, detailIds);
    }

    /**
     * 清除曝光商品 ID 列表
     */
    private synchronized void clearGoodsIds() {
        goodsIds.clear();
        SharedPrefs.putStringSet(PREF_NAME, GOODS_ID_LIST_KEY, goodsIds);
    }

    /**
     * 清空每日任务完成数
     */
    public synchronized void resetAllCounts() {
        // Zeroes all five slots, the same effect as resetTaskCounts.
        taskCounts[SLOT_INDEX_0] = 0;
        taskCounts[1] = 0;
        taskCounts[2] = 0;
        taskCounts[SLOT_INDEX_3] = 0;
        taskCounts[SLOT_INDEX_4] = 0;
    }

    /**
     * 强行重置所有数据
     *
     * @param isNeedResetRisk 是否需要重置风控数据
     */
    public synchronized void resetTaskState(boolean isNeedResetRisk) {
        // setLastSendTime(0) stores 0, and then the field alone is set to now. If no send is
        // recorded before the next start, loadState reads 0 and takes its "no saved time" path.
        resetSequence();
        resetUseDuration();
        setLastSendTime(0);
        lastSendTime = System.currentTimeMillis();
        // Risk times are cleared only on request; the day-change path in loadState passes false.
        if (isNeedResetRisk) {
            setRiskBanTime(0);
            setRiskStopTime(0);
        }
        clearDetailIds();
        clearGoodsIds();
        // Touches only the unprefixed task flags, not the pass-id-prefixed guide keys used further
        // down.
        clearTaskFlags();
        resetAllCounts();
        // 浏览统计
        detailCount = 0;
        goodsCount = 0;
        searchCount = 0;
        pendingCount = 0;
    }

    /**
     * Four of these keys are the ones getTaskKey returns, so this resets what isTaskDone reports.
     * first_goods_detail here is the bare key, while hasFirstGoodsDetail reads a pass-id-prefixed
     * key when a user is logged in.
     */
    public synchronized void clearTaskFlags() {
        SharedPrefs.putBoolean("task_open_union_app", false); // 当日首次打开联盟 APP
        SharedPrefs.putBoolean("task_hot_goods", false); // 首次点击爆款商品
        SharedPrefs.putBoolean("task_cheap_goods", false);  // 首次点击超低价商品
        SharedPrefs.putBoolean("task_new_goods", false); // 首次点击新店商品
        SharedPrefs.putBoolean("task_one_search", false); // 当日首次执行搜索任务
        SharedPrefs.putBoolean("task_one_coupon", false); // 首次领券
        SharedPrefs.putBoolean("task_one_share", false); // 首次分享
        SharedPrefs.putBoolean("task_union_login", false); // 首次登录
        SharedPrefs.putBoolean("first_goods_detail", false); // 首次点击商品详情
    }

    /**
     * 获取任务完成数总和
     *
     * @return 返回任务完成数总和
     */
    public synchronized int getTotalTaskCount() {
        int total = 0;
        if (taskCounts != null) {
            for (int i = 0; i < taskCounts.length; i++) {
                total += taskCounts[i];
            }
        }

        return total;
    }

    /**
     * 获取某类任务完成计数
     */
    public synchronized int getTaskCount(int taskType) {
        // indexForTaskType returns only 0, 2, 3 or 4, so the array index is always in range.
        int slot = indexForTaskType(taskType);
        return taskCounts[slot];
    }

    /**
     * 重置任务完成计数
     */
    public synchronized void resetTaskCounts() {
        if (taskCounts != null) {
            for (int i = 0; i < taskCounts.length; i++) {
                taskCounts[i] = 0;
            }
        }
    }

    /**
     * 重置某类任务完成计数
     */
    public synchronized void resetTaskCount(int taskType) {
        int slot = indexForTaskType(taskType);
        taskCounts[slot] = 0;
    }

    public synchronized void addTaskCount(int taskType, int count) {
        int slot = indexForTaskType(taskType);
        // count is not checked, so a negative count lowers the slot.
        taskCounts[slot] = taskCounts[slot] + count;
    }

    // 统一任务完成记录数组下标
    private int indexForTaskType(int type) {
        // Example: TASK_TYPE_8 maps to 4, and TASK_TYPE_2, which is not listed, falls through to
        // 0.
        int result = SLOT_INDEX_0;
        switch (type) {
            case TaskManager.TASK_TYPE_CHEAP_GOODS:// 超低价
                result = 2;
                break;
            case TaskManager.TASK_TYPE_SEARCH: // 搜索
                result = SLOT_INDEX_3;
                break;
            case TaskManager.TASK_TYPE_COUPON:
            // These three types share slot 4, so a count added for one is returned for the others,
            // and resetting one resets all three.
            case TaskManager.TASK_TYPE_UNION_APP:// 打开联盟APP 共用一个计数
            case TaskManager.TASK_TYPE_8:
                result = SLOT_INDEX_4;
                break;
        }
        return result;
    }

    /**
     * 获取待完成任务数
     */
    public synchronized int getPendingCount() {
        return pendingCount;
    }

    /**
     * 重置待完成任务数
     */
    public synchronized void resetPendingCount() {
        pendingCount = 0;
    }

    /**
     * 增加待完成任务数
     *
     * @param count 任务数
     */
    public synchronized void addPendingCount(int count) {
        // No clamp; a negative count can take pendingCount below zero.
        pendingCount += count;
    }

    /**
     * 设置开关
     *
     * @param enabled 是否开启
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 获取开关状态
     *
     * @return 返回开关状态
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 判断是否浏览过商品详情
     *
     * @return 是否浏览过
     */
    public synchronized boolean hasDetails() {
        return detailCount > 0;
    }

    /**
     * 重置内存中的统计
     */
    public synchronized void resetCounts() {
        detailCount = 0;
        goodsCount = 0;
        searchCount = 0;
    }

    /**
     * 是否存在被禁时间
     *
     * @return 返回是否存在被禁时间
     */
    public synchronized boolean hasRiskTime() {
        // True if either timestamp has been set, regardless of how old it is.
        return riskBanTime > 0 || riskStopTime > 0;
    }

    /**
     * 获取被禁是否已超过 12 小时
     *
     * @return 返回被禁是否过期
     */
    public synchronized boolean isRiskExpired() {
        boolean result = false;
        // The later of the two timestamps decides. Example: ban at 08:00 and stop 0, checked at
        // 20:00:01. The gap is 12 hours plus 1 second, above 43,200,000 ms, so the result is true;
        // at exactly 12 hours it is false.
        long record = riskBanTime > riskStopTime ? riskBanTime : riskStopTime;
        if (record > 0 && (System.currentTimeMillis() - record) > 12 * 3600 * 1000) {
            result = true;
        }

        return result;
    }

    /**
     * 获取当前详情商品的个数
     *
     * @return 返回详情商品的个数
     */
    public synchronized int getDetailCount() {
        return detailCount;
    }

    /**
     * 获取商品曝光个数
     */
    public synchronized int getGoodsCount() {
        return goodsCount;
    }

    /**
     * 获取搜索次数
     */
    public synchronized int getSearchCount() {
        return searchCount;
    }

    public synchronized void incSearchCount() {
        // Not persisted; a restart or resetCounts brings it back to 0.
        this.searchCount++;
    }

    /**
     * 获取上次发送上传的时间毫秒
     *
     * @return 时间毫秒
     */
    public synchronized long getLastSendTime() {
        return lastSendTime;
    }

    /**
     * 设置本次发送上传的时间毫秒
     *
     */
    public synchronized void setLastSendTime(long time) {
        lastSendTime = time;
        // Storing 0 here, as resetTaskState does, makes the next loadState treat the time as
        // missing.
        SharedPrefs.putLong(PREF_NAME, LAST_SEND_TIME_KEY, time);
    }

    /**
     * 获取当任务引导页是否已显示
     *
     * @return 是否已显示
     */
    public synchronized boolean isGuideShown() {
        return guideShown;
    }

    /**
     * 设置当前任务引导页是否已显示
     *
     * @param shown 是否已显示
     */
    public synchronized void setGuideShown(boolean shown) {
        guideShown = shown;
    }

    /**
     * 获取当前商品介绍是否已显示（本次）
     *
     * @return 是否已显示
     */
    public synchronized boolean isDetailShown() {
        return detailShown;
    }

    /**
     * 设置当前商品介绍是否已显示（本次）
     *
     * @param shown 是否已显示
     */
    public synchronized void setDetailShown(boolean shown) {
        detailShown = shown;
    }

    /**
     * 获取上次使用时长
     *
     * @return 上次使用时长
     */
    public synchronized long getLastUseDuration() {
        return lastUseDuration;
    }

    /**
     * 设置上次使用时长
     *
     * @param time 上次使用时长
     */
    public synchronized void setLastUseDuration(long time) {
        // Memory only, unlike addUseDuration.
        lastUseDuration = time;
    }

    /**
     * 获取使用时长
     *
     * @return 返回使用时长
     */
    public synchronized long getUseDuration() {
        return useDuration;
    }

    /**
     * 增加使用时长
     *
     * @param duration 更新时长
     */
    public synchronized void addUseDuration(long duration) {
        useDuration += duration;
        // The running total is written on every call, so the stored value tracks the latest
        // in-memory total.
        SharedPrefs.putLong(PREF_NAME, USE_DURATION_KEY, useDuration);
    }

    /**
     * 获取可见时长
     *
     * @return 返回可见时长
     */
    public synchronized long getViewTime() {
        return viewTime;
    }

    /**
     * 设置可见时长
     */
    public synchronized void setViewTime(long duration) {
        viewTime = duration;
    }

    /**
     * 获取停留时长
     *
     * @return 返回停留时长
     */
    public synchronized long getStayDuration() {
        return stayDuration;
    }

    /**
     * 设置停留时长
     *
     * @param duration 时长
     */
    public synchronized void setStayDuration(long duration) {
        stayDuration = duration;
    }

    /**
     * 获取后台时长
     *
     * @return 返回后台时长
     */
    public synchronized long getBackgroundDuration() {
        return backgroundDuration;
    }

    /**
     * 设置后台时长
     *
     * @param duration 设置后台时长
     */
    public synchronized void setBackgroundDuration(long duration) {
        backgroundDuration = duration;
    }

    /**
     * 获取当天商品序号
     *
     * @return 返回商品序号
     */
    public synchronized int getSequenceId() {
        return sequenceId;
    }

    /**
     * 增加商品序号
     */
    public synchronized void incSequenceId() {
        sequenceId++;
        // Persisted right away, so loadState resumes from this number on a same-day restart.
        SharedPrefs.putInt(PREF_NAME, SEQUENCE_ID_KEY, sequenceId);
    }

    public synchronized ArrayList<RandomRange> getRanges() {
        // Returns the live list, not a copy. A caller changing it affects getRandomDelay, until
        // setRanges replaces the reference.
        return ranges;
    }

    public synchronized void setRanges(ArrayList<ConfigInfo.RuleItem> info) {
        // With fewer than three entries the current ranges stay.
        if (info == null || info.size() < SLOT_COUNT_3) return;

        ArrayList<RandomRange> temp = new ArrayList<>();
        for (int i = 0; i < info.size(); i++) {
            ConfigInfo.RuleItem ruleItem = info.get(i);
            // Null items are skipped, and the count is checked again below. Example: three items
            // with one null leave two, so the update is rejected.
            if (ruleItem != null) {
                // The RandomRange constructor adjusts min and max, so bad config values still give
                // a usable range.
                temp.add(new RandomRange(ruleItem.min, ruleItem.max));
            }
        }

        if (temp.size() >= SLOT_COUNT_3) {
            ranges = temp;
        }
    }

    /**
     * 是否查看过某个商品详情
     *
     * @param id 商品 ID
     * @return 返回是否查看过某个商品详情
     */
    public synchronized boolean containsDetailId(String id) {
        return detailIds.contains(id);
    }

    /**
     * 是否曝光过某个商品
     *
     * @param id 商品 ID
     * @return 返回是否曝光过某个商品
     */
    public synchronized boolean containsGoodsId(String id) {
        return goodsIds.contains(id);
    }

    /**
     * 增加已查看的商品详情 ID
     *
     * @param id 商品 ID
     */
    public synchronized void addDetailId(String id) {
        if (detailIds.add(id)) {
            detailCount++;
        }

        SharedPrefs.putStringSet(PREF_NAME, DETAIL_ID_LIST_KEY, detailIds);
    }

    /**
     * 增加曝光商品 ID
     *
     * @param id 商品 ID
     */
    public synchronized void addGoodsId(String id) {
        if (goodsIds.add(id)) {
            goodsCount++;
        }

        SharedPrefs.putStringSet(PREF_NAME, GOODS_ID_LIST_KEY, goodsIds);
    }

    /**
     * 获取当前商品随机区间随机得到的一个值
     *
     * @return 返回随机值
     */
    public synchronized int getRandomDelay() {
        // Sequence 1–5 selects index 0, 6–10 index 1, and anything else, meaning 0 or below or
        // above 10, index 2. Example: sequence 7 selects (20, 50) by default and yields 21–50.
        int temp = 1;
        if (sequenceId >= 1 && sequenceId <= 5) {
            temp = 0;
        } else if (sequenceId < 6 || sequenceId > 10) {
            temp = 2;
        }

        if (ranges != null && ranges.size() >= SLOT_COUNT_3) {
            RandomRange range = ranges.get(temp);
            int result = range.nextRandom();
            // nextRandom gives at least min+1, which is 2 or more, so the final return 0 is
            // reached only if ranges is null or short.
            if (result > 0) {
                return result;
            }
        }

        return 0;
    }

    /**
     * 是否当天已执行过一次【打开联盟APP】任务等
     *
     * @param taskType 任务类型
     * @return 是否已执行
     */
    public synchronized boolean isTaskDone(int taskType) {
        // The flag is stored under getTaskKey's key for the type; clearTaskFlags sets these flags
        // back to false.
        return SharedPrefs.getBoolean(getTaskKey(taskType), false);
    }

    /**
     * 标记某项已执行【打开联盟APP】任务等
     *
     * @param taskType 任务类型
     */
    public synchronized void markTaskDone(int taskType) {
        SharedPrefs.putBoolean(getTaskKey(taskType), true);
    }

    /**
     * 构建任务发送信息
     *
     * @param taskType 当前任务类型
     * @return 返回发送对象
     */
    public TaskSendInfo buildSendInfo(int taskType) {
        // Not synchronized: each getter below takes the lock on its own, so another thread's
        // update between calls can mix figures from slightly different moments.
        TaskSendInfo sendInfo = new TaskSendInfo();

        // 详情页商品个数
        sendInfo.detailGoodsNum = getDetailCount();
        // 搜索次数
        sendInfo.serachTimes = getSearchCount();
        //浏览时长
        sendInfo.viewTime = getUseDuration() / 1000;
        //停留时长
        sendInfo.stayTime = (int) (getSessionStartTime() / 1000);
        // The long seconds value is narrowed to int.
        sendInfo.backRuntime = (int) (getBackRunTime() / 1000);
        // Types not listed here leave listGoodsNum as the new TaskSendInfo had it.
        switch (taskType) {
            case TaskManager.TASK_TYPE_UNION_APP:
            case TaskManager.TASK_TYPE_COUPON: //领券
            case TaskManager.TASK_TYPE_8:
                // 列表商品个数
                sendInfo.listGoodsNum = TaskManager.getInstance().getGoodsCount();

                break;
            case TaskManager.TASK_TYPE_CHEAP_GOODS:
                // 列表商品个数
                sendInfo.listGoodsNum = 1;
                break;
            case TaskManager.TASK_TYPE_SEARCH: // 联盟搜索特殊处理
                // 列表商品个数
                sendInfo.listGoodsNum = 1;
                break;
            default:
                break;
        }
        return sendInfo;
    }

    /**
     * 获取某项任务执行的缓存 Key
     *
     * @param taskType 一级任务类型
     */
    public String getTaskKey(int taskType) {
        // Types without a case, including TASK_TYPE_8, TASK_TYPE_1 and TASK_TYPE_2, return the
        // initial value.
        String taskKey = "";
        switch (taskType) {
            case TaskManager.TASK_TYPE_UNION_APP: // 首次打开联盟APP
                taskKey = "task_open_union_app";
                break;
            case TaskManager.TASK_TYPE_CHEAP_GOODS: // 首次点击超低价商品
                taskKey = "task_cheap_goods";
                break;
            case TaskManager.TASK_TYPE_SEARCH: // 当日首次执行搜索任务
                taskKey = "task_one_search";
                break;
            case TaskManager.TASK_TYPE_COUPON: // 首次领券
                taskKey = "task_one_coupon";
                break;
            default:
                break;
        }

        return taskKey;
    }

    /**
     * 获取被禁时间
     */
    public long getRiskBanTime() {
        return riskBanTime;
    }

    /**
     * 设置被禁时间
     *
     * @param riskBanTime 禁止时间
     */
    public void setRiskBanTime(long riskBanTime) {
        this.riskBanTime = riskBanTime;
        // Persisted right away; loadState reads this key both into the field and into its same-day
        // check.
        SharedPrefs.putLong(PREF_NAME, RISK_BAN_TIME_KEY, riskBanTime);
    }

    /**
     * 获取被强行禁时间
     */
    public long getRiskStopTime() {
        return riskStopTime;
    }

    /**
     * 设置被强行禁时间
     *
     * @param riskStopTime 禁止时间
     */
    public void setRiskStopTime(long riskStopTime) {
        this.riskStopTime = riskStopTime;
        SharedPrefs.putLong(PREF_NAME, RISK_STOP_TIME_KEY, riskStopTime);
    }

    /**
     * 获取本次停留时间
     *
     * @return 停留时间毫秒
     */
    public long getSessionStartTime() {
        return sessionStartTime;
    }

    /**
     * 设置本次停留时间
     *
     * @param sessionStartTime 停留时间毫秒
     */
    public void setSessionStartTime(long sessionStartTime) {
        this.sessionStartTime = sessionStartTime;
    }

    public long getBackRunTime() {
        return backRunTime;
    }

    public void setBackRunTime(long backRunTime) {
        this.backRunTime = backRunTime;
    }

    public boolean isRiskFlagged() {
        return riskFlagged;
    }

    public void setRiskFlagged(boolean riskFlagged) {
        this.riskFlagged = riskFlagged;
    }

    public boolean isTaskInited() {
        return taskInited;
    }

    public void setTaskInited(boolean taskInited) {
        this.taskInited = taskInited;
    }

    public boolean isSubmitting() {
        return isSubmitting;
    }

    public void setSubmitting(boolean submitting) {
        isSubmitting = submitting;
    }

    public boolean isRunning() {
        return isRunning;
    }

    public void setRunning(boolean running) {
        isRunning = running;
    }

    public boolean hasPendingSend() {
        return hasPendingSend;
    }

    public void setPendingSend(boolean pendingSend) {
        hasPendingSend = pendingSend;
    }

    public boolean isPaused() {
        return isPaused;
    }

    public void setPaused(boolean paused) {
        isPaused = paused;
    }

    public boolean isBackground() {
        return isBackground;
    }

    public void setBackground(boolean background) {
        isBackground = background;
    }

    /**
     * 获取当日任务引导是否已展示
     *
     * @return 是否已展示
     */
    public boolean hasGuideDay() {
        boolean result = false;
        // When a user with a non-empty pass id is logged in, the key is the pass id plus the
        // suffix, so each account keeps its own flag. Otherwise the bare suffix is shared by the
        // logged-out state.
        LoginInfo loginInfo = UserHelper.getInstance().getLoginInfo();
        if (loginInfo != null && !TextUtils.isEmpty(loginInfo.getPassId())) {
            result = SharedPrefs.getBoolean(loginInfo.getPassId() + "task_guide_day", false);
        } else {
            result = SharedPrefs.getBoolean("task_guide_day", false);
        }

        return result;
    }

    /**
     * 标记当日任务引导是已展示
     */
    public void markGuideDay() {
        // This class writes only true to these guide keys, and resetTaskState does not touch them,
        // so a day change leaves them set.
        LoginInfo loginInfo = UserHelper.getInstance().getLoginInfo();
        if (loginInfo != null && !TextUtils.isEmpty(loginInfo.getPassId())) {
            SharedPrefs.putBoolean(loginInfo.getPassId() + "task_guide_day", true);
        } else {
            SharedPrefs.putBoolean("task_guide_day", true);
        }
    }

    /**
     * 获取优惠券引导是否已展示
     *
     * @return 是否已展示
     */
    public boolean hasGuideCoupon() {
        boolean result = false;
        LoginInfo loginInfo = UserHelper.getInstance().getLoginInfo();
        if (loginInfo != null && !TextUtils.isEmpty(loginInfo.getPassId())) {
            result = SharedPrefs.getBoolean(loginInfo.getPassId() + "task_guide_coupon", false);
        } else {
            result = SharedPrefs.getBoolean("task_guide_coupon", false);
        }

        return result;
    }

    /**
     * 标记优惠券引导已展示
     */
    public void markGuideCoupon() {
        // Uses the same pass-id prefix rule as hasGuideCoupon, so the write and the later read use
        // the same key for the same login.
        LoginInfo loginInfo = UserHelper.getInstance().getLoginInfo();
        if (loginInfo != null && !TextUtils.isEmpty(loginInfo.getPassId())) {
            SharedPrefs.putBoolean(loginInfo.getPassId() + "task_guide_coupon", true);
        } else {
            SharedPrefs.putBoolean("task_guide_coupon", true);
        }
    }

    /**
     * 获取搜索引导是否展示
     *
     * @return 是否已展示
     */
    public boolean hasGuideSearch() {
        boolean result = false;
        LoginInfo loginInfo = UserHelper.getInstance().getLoginInfo();
        if (loginInfo != null && !TextUtils.isEmpty(loginInfo.getPassId())) {
            result = SharedPrefs.getBoolean(loginInfo.getPassId() + "task_guide_search", false);
        } else {
            result = SharedPrefs.getBoolean("task_guide_search", false);
        }

        return result;
    }

    /**
     * 标记搜索引导已展示
     */
    public void markGuideSearch() {
        LoginInfo loginInfo = UserHelper.getInstance().getLoginInfo();
        if (loginInfo != null && !TextUtils.isEmpty(loginInfo.getPassId())) {
            SharedPrefs.putBoolean(loginInfo.getPassId() + "task_guide_search", true);
        } else {
            SharedPrefs.putBoolean("task_guide_search", true);
        }
    }

    /**
     * 获取推荐页引导是否展示
     *
     * @return 是否已展示
     */
    public boolean hasGuideRecommend() {
        boolean result = false;
        LoginInfo loginInfo = UserHelper.getInstance().getLoginInfo();
        if (loginInfo != null && !TextUtils.isEmpty(loginInfo.getPassId())) {
            result = SharedPrefs.getBoolean(loginInfo.getPassId() + "task_guide_recommend", false);
        } else {
            result = SharedPrefs.getBoolean("task_guide_recommend", false);
        }

        return result;
    }

    /**
     * 标记推荐引导已展示
     */
    public void markGuideRecommend() {
        LoginInfo loginInfo = UserHelper.getInstance().getLoginInfo();
        if (loginInfo != null && !TextUtils.isEmpty(loginInfo.getPassId())) {
            SharedPrefs.putBoolean(loginInfo.getPassId() + "task_guide_recommend", true);
        } else {
            SharedPrefs.putBoolean("task_guide_recommend", true);
        }
    }

    /**
     * 获取是否是第一次商品详情页标记
     *
     * @return 是否是第一次商品详情页
     */
    public boolean hasFirstGoodsDetail() {
        boolean result = false;
        LoginInfo loginInfo = UserHelper.getInstance().getLoginInfo();
        if (loginInfo != null && !TextUtils.isEmpty(loginInfo.getPassId())) {
            result = SharedPrefs.getBoolean(loginInfo.getPassId() + "first_goods_detail", false);
        } else {
            result = SharedPrefs.getBoolean("first_goods_detail", false);
        }

        return result;
    }

    /**
     * 标记是否是第一次商品详情页
     *
     * @param isFirst 是否某个用户的第一次
     */
    public void setFirstGoodsDetail(boolean isFirst) {
        // Unlike the markGuide methods, this can also write false, under the same prefixed or bare
        // key.
        LoginInfo loginInfo = UserHelper.getInstance().getLoginInfo();
        if (loginInfo != null && !TextUtils.isEmpty(loginInfo.getPassId())) {
            SharedPrefs.putBoolean(loginInfo.getPassId() + "first_goods_detail", isFirst);
        } else {
            SharedPrefs.putBoolean("first_goods_detail", isFirst);
        }
    }

    /**
     * 标记H5是否已加载
     */
    public void setFirstInTaskWeb(boolean isFirst) {
        // Same key scheme as the guide flags, so isFirstInTaskWeb reads back what this writes for
        // the same login.
        LoginInfo loginInfo = UserHelper.getInstance().getLoginInfo();
        if (loginInfo != null && !TextUtils.isEmpty(loginInfo.getPassId())) {
            SharedPrefs.putBoolean(loginInfo.getPassId() + "first_in_task_web", isFirst);
        } else {
            SharedPrefs.putBoolean("first_in_task_web", isFirst);
        }
    }

    /**
     * 获取H5是否已加载
     */
    public boolean isFirstInTaskWeb() {
        boolean result = false;
        LoginInfo loginInfo = UserHelper.getInstance().getLoginInfo();
        if (loginInfo != null && !TextUtils.isEmpty(loginInfo.getPassId())) {
            result = SharedPrefs.getBoolean(loginInfo.getPassId() + "first_in_task_web", false);
        } else {
            result = SharedPrefs.getBoolean("first_in_task_web", false);
        }

        return result;
    }

    public void setTaskListUrl(String url) {
        taskListUrl=url;
        // The value is both cached and stored. An empty value here makes getTaskListUrl fall back
        // to the constant.
        SharedPrefs.putString("key_tasklist_url",url);
    }

    public String getTaskListUrl() {
        // Lookup order: cached field, then stored preference, then the constant. The second check
        // covers a stored empty value.
        if(TextUtils.isEmpty(taskListUrl)) {
            taskListUrl= SharedPrefs.getString("key_tasklist_url", TaskManager.TASK_LIST_URL);
        }
        if(TextUtils.isEmpty(taskListUrl)){
            taskListUrl=TaskManager.TASK_LIST_URL;
        }
        return taskListUrl;
    }

    public void setTaskListTitle(String title){
        taskListTitle=title;
        // An empty title is looked up in preferences again on every getTaskListTitle call.
        SharedPrefs.putString("key_tasklist_title",title);
    }

    public String getTaskListTitle() {
        if(TextUtils.isEmpty(taskListTitle)) {
            taskListTitle= SharedPrefs.getString("key_tasklist_title", "");
        }
        return taskListTitle;
    }

    public String getTaskTabImageUrl(){
        // Read on every call without caching; this class has no matching setter.
        return SharedPrefs.getString("key_tasktab_imageurl","");
    }

    /**
     * Filled lazily by the getters above, or directly by the setters.
     */
    private String taskListUrl;
    private String taskListTitle;

    /**
     * 随机区间实体
     */
    public static class RandomRange {
        public int min = 0;
        public int max = 0;

        /**
         * 构造区间
         *
         * @param min 区间小值
         * @param max 区间大值
         */
        public RandomRange(int min, int max) {
            // Adjusts the bounds so that max - min is at least 1. Example: (0, 0) becomes (1, 2),
            // and (10, 5) becomes (10, 11).
            if (min <= 0) min = 1;
            if (max <= min) max = min + 1;
            this.min = min;
            this.max = max;
        }

        /**
         * 区间随机生成
         *
         * @return 返回随机值
         */
        public int nextRandom() {
            Random random = new Random();
            // nextInt(max - min) returns 0 to max-min-1, and adding min+1 shifts this to min+1
            // through max. Example: (15, 30) gives nextInt(15), so 0–14, plus 16, which is 16–30.
            // A new Random is created on each call.
            return random.nextInt(max - min) + min + 1;
        }
    }

}
