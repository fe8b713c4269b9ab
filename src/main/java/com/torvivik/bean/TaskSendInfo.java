package com.torvivik.bean;

public class TaskSendInfo {
    /**
     * viewTime is a long while the other durations are ints; no units are set here.
     */
    public long viewTime; // 商品页面时间
    public int sequenceId; // 任务id
    public int stayTime; // 停留时长
    public int backRuntime; // 后台运行时长
    public int listGoodsNum; // 列表打开商品个数
    public int detailGoodsNum; // 商品页打开商品个数
    public int serachTimes; // 搜索次数

    public TaskSendInfo() {
    }

}
