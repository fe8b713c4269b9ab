/*
 * Shows one product's detail page and drives a browsing-task report for it. onCreate binds the
 * views, reads the Goods extra into a list header (picture, title, prices, coupon, sales) and
 * starts an auto refresh; the refresh fires three independent requests for share data, the coupon
 * link and the detail images shown below the header. The task path starts in handleFirstVisit or
 * in the footer guide's dismissal and runs into checkTaskState. checkTaskState may call
 * sendTaskReport, and a one-second Timer retries it while it returns a negative code. Counters,
 * timestamps and flags for the task live in the AppConfig singleton, not in this activity. The
 * foreground flag set in onResume and cleared in onStop decides whether a reward dialog is shown
 * or the analytics event is posted right away.
 */
package com.torvivik.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSON;
import com.blog.www.guideview.Guide;
import com.blog.www.guideview.GuideBuilder;
import com.common.runtime.error.util.internal.log.ErrorLogger;
import com.orhanobut.logger.Logger;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.torvivik.R;
import com.torvivik.app.MyApplication;
import com.torvivik.base.BaseActivity;
import com.torvivik.base.TimeoutCallback;
import com.torvivik.bean.CommonResponse;
import com.torvivik.bean.Coupon;
import com.torvivik.bean.Goods;
import com.torvivik.bean.GoodsDetailPics;
import com.torvivik.bean.GoodsShare;
import com.torvivik.bean.IndexData;
import com.torvivik.bean.TaskData;
import com.torvivik.bean.TaskSendInfo;
import com.torvivik.constant.Constants;
import com.torvivik.event.UpdateTaskInfoEvent;
import com.torvivik.event.UpdateUserInfoEvent;
import com.torvivik.event.UpdateUserTypeEvent;
import com.torvivik.home.adapter.GoodsDetailAdapter;
import com.torvivik.home.manager.HomeHelper;
import com.torvivik.home.manager.IndexDataManager;
import com.torvivik.home.view.GuideTipView;
import com.torvivik.home.view.SharePopup;
import com.torvivik.login.LoginActivity;
import com.torvivik.manager.ActivityRouter;
import com.torvivik.manager.AppConfig;
import com.torvivik.manager.GoodsGuideManager;
import com.torvivik.manager.LoginManager;
import com.torvivik.manager.StatisticsUtil;
import com.torvivik.network.AccountApi;
import com.torvivik.network.NetworkUtil;
import com.torvivik.network.callback.ApiCallback;
import com.torvivik.network.callback.ApiCallback2;
import com.torvivik.umeng.AnalyticsUtils;
import com.torvivik.utils.ClipboardUtil;
import com.torvivik.utils.EventBusUtil;
import com.torvivik.utils.ImageLoader;
import com.torvivik.utils.PreferenceUtil;
import com.torvivik.view.MaterialHeader;
import com.torvivik.view.RewardDialog;
import com.torvivik.view.TagImageSpan;
import com.torvivik.webview.WebViewActivity;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * 商品详情页面
 * <p>该页面会加载宝贝详情图</p>
 * <p>启动该页面需要传入商品数据</p>
 */

public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tag for every Logger.t call in the task flow, so those logs group under one tag.
     */
    private static final String TAG = "TaskReport";

    private ImageView ivBack;
    private LinearLayout shareLayout;
    private TextView tvShare;
    private TextView tvBuy;
    private SmartRefreshLayout refreshLayout;
    private MaterialHeader refreshHeader;
    private ListView listView;
    private View headerView;

    private LinearLayout llGoodsDetail;
    private TextView tvTitle;
    private ImageView ivPic;
    private TextView tvPriceType;
    private TextView tvDiscountPriceDesc;
    private TextView tvDiscountPrice;
    private TextView tvTaobaoPrice;
    private TextView tvMonthSales;
    private TextView tvCoupon;
    private LinearLayout couponLayout;
    private View llActivityHint;
    private TextView tvActivityHint;

    private GoodsDetailAdapter goodsDetailAdapter;
    private Goods goods;
    private SharePopup sharePopup;
    /**
     * Filled only by a successful loadShareInfo response; while both this and shareUrl are empty,
     * the share button waits a second and then shows an error toast.
     */
    private String taoCode;
    private String shareUrl;
    /**
     * Appended to every analytics event name, e.g. "share_" plus a value X gives "share_X"; when
     * the extra is absent this is null and the names end in "null" by Java string concatenation.
     */
    private String activityToDetail;

    private boolean shareTriggered;//标记用户是否点击了分享
    /**
     * Set by openTaobaoUrl's show listener; onResume consumes it once and routes with
     * ActivityRouter.
     */
    private boolean pendingReturn;//标记是否打开了taobao的tip 等待用户接下来的返回
    /**
     * Built when a report succeeds; if the page is still in the foreground it is held here and
     * onStop posts it with the final trigger_time and stay_duration, otherwise it is posted at
     * once.
     */
    private JSONObject taskJson;// 任务埋点事件json，onStop时补充停留时长后上报

    /**
     * Captured only in onStop, so a report that succeeds while the page is in the foreground
     * writes the value from the previous stop (0 before the first stop); onStop overwrites it
     * before posting.
     */
    private long stayDuration;//在该页面的停留时长

    /**
     * A new Timer is made on each start because a cancelled java.util.Timer cannot schedule again;
     * only startTaskTimer and stopTaskTimer assign these two fields.
     */
    private Timer timer = null;
    private TimerTask timerTask = null;
    private static final int DEFAULT_DELAY_MS = 2 * 1000;
    /**
     * A send marked in progress for 60000 ms or more is treated as lost, e.g. marked at t and
     * checked at t+61000 clears the flag and the check goes on.
     */
    private static final int SENDING_TIMEOUT_MS = 60 * 1000;//xms后认为发送任务超时 可重发
    private static final int TICK_INTERVAL_MS = 1000;//每1s监测一次任务状态
    private static final int DELAY_MS = 2 * 1000;

    /**
     * True between onResume and onStop; the report callback reads it to choose between showing the
     * reward and posting the event immediately.
     */
    private boolean inForeground = false;

    /**
     * Returns silently on a null context or goods; goods travels as a Serializable extra and
     * loadIntentData reads it back with getSerializableExtra.
     */
    public static void start(Context context, Goods goods, String activityToDetail) {
        if (goods == null || context == null) {
            return;
        }
        Intent intent = new Intent(context, GoodsDetailActivity.class);
        intent.putExtra("goods", goods);
        intent.putExtra("activity_to_detail", activityToDetail);
        context.startActivity(intent);
    }

    /**
     * Stops any earlier timer first, so at most one polling task exists; the zero delay runs the
     * first check at once on the Timer's own thread, then every TICK_INTERVAL_MS.
     */
    private void startTaskTimer() {
        stopTaskTimer();//先停再启
        timer = new Timer();
        if (timer != null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    int ret = checkTaskState();
                    // The task cancels its own timer from inside run; only -1 keeps it polling,
                    // while 0 (sent) and the positive codes end it.
                    if (ret >= 0) {//非负时无需再检测 停止定时器
                        stopTaskTimer();
                    }
                }
            };
            if (timerTask != null) {
                timer.schedule(timerTask, 0, TICK_INTERVAL_MS);
            }
        }
    }

    /**
     * Cancels the task, then the timer, and nulls both; it does nothing when nothing is running,
     * so onStop, startTaskTimer and the tick can all call it.
     */
    private void stopTaskTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Returns false for zero or negative timestamps, so a device that never sent is not treated as
     * a new day; otherwise it compares DAY_OF_YEAR in the default time zone, e.g. a send at 23:50
     * checked at 00:10 the next day gives different day numbers and true.
     */
    private boolean isNewDay(long timestampMs) {
        boolean isNewDay = false;
        if (timestampMs > 0) {
            Calendar calendarNow = Calendar.getInstance();
            calendarNow.setTimeInMillis(System.currentTimeMillis());
            int currentDay = calendarNow.get(Calendar.DAY_OF_YEAR);

            Calendar calendarPre = Calendar.getInstance();
            calendarPre.setTimeInMillis(timestampMs);
            int preDay = calendarPre.get(Calendar.DAY_OF_YEAR);

            if (currentDay != preDay) {
                isNewDay = true;
            }
        }
        return isNewDay;
    }

    //当前任务统计硬控条件：
    //1、任务达到 统计时长、浏览商品、列表、搜索 条件后， 最小间隔一定时间后发送任务
    //2、风控：被封禁时不发送
    //3、过滤日期：任务过了统计日期，放弃该任务，不发送，重置统计数据

    /**
     * 返回
     * 0 已发送
     * -1 不可发送 应再试
     * 1 不再需要发 直至用户重新开始浏览
     * 2 不再发 风控不让发
     * 3 跨天 放弃并重置统计数据
     * 4 云端停止了任务上报
     */
    private int checkTaskState() {
        // 1 is the "nothing to send" code returned by the login, in-flight and invalid-data
        // branches below.
        int retCode = 1;

        long lastSendTime = AppConfig.getInstance().getLastSendTime();
        long currentTime = System.currentTimeMillis();
        long startTime = AppConfig.getInstance().getViewStartTime();
        // Adds the time since the view start mark to the accumulated view time and moves the mark
        // to now, so each tick counts only its own second, e.g. mark 10000 and now 11000 adds 1000
        // and the mark becomes 11000.
        if (startTime > 0) {
            AppConfig.getInstance().addViewTime(System.currentTimeMillis() - startTime);
            AppConfig.getInstance().setViewStartTime(System.currentTimeMillis());
        }

        //先判断登录状态
        if (!LoginManager.getInstance().isUniLogin()) {
            Logger.t(TAG).d("Login status is not in unilogin, can not send task");
            return retCode;
        }

        //无网情况下不发 稍后重试
        if (!NetworkUtil.isNetworkAvailable()) {
            return -1;
        }

        //判断云是否停止了任务上报
        if (AppConfig.getInstance().isTaskStopped()) {
            Logger.t(TAG).d("Task is controlled by cloud, can not send task");
            return 4;
        }
        //判断是否在发送时 确保60秒内无多次等待重复发送
        if (AppConfig.getInstance().isTaskSending()) {
            if ((currentTime - AppConfig.getInstance().getLastSendTime()) < SENDING_TIMEOUT_MS) {
                Logger.t(TAG).d("Task is sending, please wait for task completed");
                return retCode;
            } else {
                AppConfig.getInstance().setTaskSending(false);//发送超时，重置发送状态
            }
        }

        //判断任务要求 浏览次数、统计时间是否满足
        if (!AppConfig.getInstance().isTaskDataValid()) {
            Logger.t(TAG).d("Task data is not valid, can not send");
            return retCode;
        }

        //风控封禁判断
        if (AppConfig.getInstance().isRiskControlled()) {
            if (AppConfig.getInstance().isRiskControlExpired()) {// 恢复了 需再发
                retCode = -1;
                AppConfig.getInstance().setBanTime(0);
                AppConfig.getInstance().setStopTime(0);
            } else {// 仍然在封禁状态 不发
                Logger.t(TAG).d("Current user is risk controlled, can not send on this day");
                return 2;
            }
        } else {//未封禁
            // Uses the lastSendTime read at the top; when it falls on another calendar day, the
            // counters are reset (argument false) and 3 abandons the report.
            if (isNewDay(lastSendTime)) {// 过了 重计数 不再需发
                Logger.t(TAG).d("Task data is over day, abandoned, not send and reset the statistics");
                AppConfig.getInstance().resetTaskData(false);// 过了 重置数据
                return 3;
            } else {//未过 检测条件 再监测是否需要发送

                //浏览时长超过发送间隔后才发送
                if ((AppConfig.getInstance().getViewTime() - AppConfig.getInstance().getLastViewTime()) > AppConfig.getInstance().getSendInterval() * 1000) {
                    sendTaskReport();
                    retCode = 0;
                } else {//时长没到 等等
                    Logger.t(TAG).d("Data ready but interval time is not reached, please wait");
                    retCode = -1;
                }
            }
        }
        return retCode;
    }

    /**
     * Shows the stored amount and then clears it, so the same reward cannot show twice; does
     * nothing while the amount is 0 or less.
     */
    private void showGoldCoinReward() {
        if (AppConfig.getInstance().getRewardGoldCoin() > 0) {
            com.galdetix.goldcoin.GoldCoinHelper.showReward(this, AppConfig.getInstance().getRewardGoldCoin());
            AppConfig.getInstance().clearRewardGoldCoin();
        }
    }


    /**
     * 上报任务信息：条件是任务成立依据
     */
    private void sendTaskReport() {
        //判断云是否停止了任务上报
        if (AppConfig.getInstance().isTaskStopped() || !LoginManager.getInstance().isUniLogin() || !NetworkUtil.isNetworkAvailable()) {
            return;
        }
        TaskSendInfo taskInfo = new TaskSendInfo();

        taskInfo.sequenceId = AppConfig.getInstance().getSequenceId();
        taskInfo.detailGoodsNum = AppConfig.getInstance().getDetailGoodsNum();
        taskInfo.listGoodsNum = AppConfig.getInstance().getListGoodsNum();
        taskInfo.serachTimes = AppConfig.getInstance().getSearchTimes();
        long startTime = AppConfig.getInstance().getViewStartTime();
        // Same accrual as in checkTaskState, so the reported time runs up to this moment; integer
        // division then turns it into whole seconds, e.g. 45900 ms becomes 45.
        if (startTime > 0) {
            AppConfig.getInstance().addViewTime(System.currentTimeMillis() - startTime);
            AppConfig.getInstance().setViewStartTime(System.currentTimeMillis());
        }
        taskInfo.viewTime = AppConfig.getInstance().getViewTime() / 1000;

        Logger.t(TAG).d("This view time is " + AppConfig.getInstance().getViewTime() + ", and last view time is " + AppConfig.getInstance().getLastViewTime());

        Logger.t(TAG).d("Task ready and send condition is satisfied, send now");
        Logger.t(TAG).d("Task info, sequenceId is " + taskInfo.sequenceId + ", detailGoodsNum is " + taskInfo.detailGoodsNum
                + ", listGoodsNum is " + taskInfo.listGoodsNum + ", serachTimes is " + taskInfo.serachTimes
                + ", viewTime is " + taskInfo.viewTime);

        // Marked before the async request; both callbacks clear it, and checkTaskState clears it
        // after SENDING_TIMEOUT_MS if neither runs.
        AppConfig.getInstance().setTaskSending(true);

        AccountApi.sendTask(8, taskInfo, new ApiCallback<CommonResponse<TaskData>>() {
            @Override
            public void onSuccess(CommonResponse<TaskData> data) {
                //请求结束 重置发送状态
                AppConfig.getInstance().setTaskSending(false);
                Logger.t(TAG).d("Task receive success response, and sequence id is " + AppConfig.getInstance().getSequenceId());

                if (data != null && data.getCode() == 200 && data.getData() != null) {

                    Logger.t(TAG).d("Receive valid response data, status 200");

                    TaskData taskData = data.getData();

                    if (taskData != null) {
                        Logger.t(TAG).d("data.status is " + taskData.getStatus() + ", data.stop " + taskData.getStop() + ", data.isBan " + taskData.getIsBan() + ", data.amount " + taskData.getAmount());
                    }

                    // Status 1 counts as a completed task: it records the event, builds taskJson,
                    // notifies listeners, advances the sequence id, clears the counters so the
                    // next report starts from zero, and stores any positive reward amount.
                    if (taskData.getStatus() == 1) {

                        StatisticsUtil.onEvent(getApplicationContext(), "xqrw_24");//完成一次浏览商品任务
                        try {
                            taskJson = new JSONObject();
                            taskJson.put("task_name", "liulanshangpin");
                            taskJson.put("task_cat", "goods");
                            taskJson.put("trigger_time", System.currentTimeMillis());
                            taskJson.put("details_num", AppConfig.getInstance().getDetailGoodsNum());
                            taskJson.put("list_num", AppConfig.getInstance().getListGoodsNum());
                            taskJson.put("stay_duration", stayDuration);

                            // When the response arrives after onStop, onStop has already run and
                            // will not post, so the event is posted here and dropped.
                            if (!inForeground) {
                                StatisticsUtil.onTaskEvent(getApplicationContext(), taskJson);
                                taskJson = null;
                            }
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                        }
                        EventBusUtil.post(new UpdateTaskInfoEvent());

                        AppConfig.getInstance().updateSequenceId();

                        AppConfig.getInstance().clearTaskCount();

                        if (taskData.getAmount() > 0) {
                            AppConfig.getInstance().setRewardGoldCoin(taskData.getAmount());
                        }

                        // Only in the foreground: a first reward (isFirst 1) opens a RewardDialog
                        // whose button opens the star banner page when IndexDataManager has one,
                        // and clears the stored amount; otherwise showGoldCoinReward is used. In
                        // the background the amount stays stored in AppConfig.
                        if (inForeground) {//当前在详情页 显示奖励
                            Logger.t(TAG).d("data " + JSON.toJSONString(taskData));
                            if (taskData.getIsFirst() == 1) {
                                AppConfig.getInstance().setFirstRewardShown(true);
                                RewardDialog rewardDialog = RewardDialog.create(GoodsDetailActivity.this);
                                rewardDialog.setAmount("" + taskData.getAmount());
                                rewardDialog.setRewardTitle(taskData.getTitle());
                                rewardDialog.setListener(new RewardDialog.RewardDialogListener() {
                                    @Override
                                    public void onButtonClick() {
                                        IndexData indexData = IndexDataManager.getInstance().getIndexData();
                                        if (indexData != null && indexData.getStarBanner() != null) {
                                            String target = indexData.getStarBanner().getUrl();
                                            String title = indexData.getStarBanner().getTitle();
                                            WebViewActivity.start(GoodsDetailActivity.this, title, target, true, "");
                                        }
                                    }
                                });
                                rewardDialog.show();
                                AppConfig.getInstance().clearRewardGoldCoin();
                            } else {
                                showGoldCoinReward();
                            }
                        }
                    }

                    long currentTime = System.currentTimeMillis();

                    // Applied for every 200 response, whatever the status: the current time is
                    // stored as the ban or stop time, or 0 to clear it; these are the same times
                    // checkTaskState resets to 0 when the risk control expires.
                    if (taskData.getIsBan() == 1) {
                        Logger.t(TAG).d("Receive risk ban controll, time is " + currentTime);
                        AppConfig.getInstance().setBanTime(currentTime);
                    } else {
                        AppConfig.getInstance().setBanTime(0);
                    }

                    //判断云是否停止了任务上报
                    if (taskData.getStop() == 1) {
                        Logger.t(TAG).d("Receive risk stop controll, time is " + currentTime);
                        AppConfig.getInstance().setStopTime(currentTime);
                    } else {
                        AppConfig.getInstance().setStopTime(0);
                    }
                }
            }

            @Override
            public void onFailure(int responseCode, String errorMsg) {
                Logger.t(TAG).d("Send task on network erro, and task sequence id is " + AppConfig.getInstance().getSequenceId());
                AppConfig.getInstance().setTaskSending(false);
            }
        });
        // Recorded when the request is issued, not when it answers, so both the interval gap and
        // the 60 s in-flight window in checkTaskState are measured from this point.
        AppConfig.getInstance().setLastSendTime(System.currentTimeMillis());
        AppConfig.getInstance().setLastViewTime(AppConfig.getInstance().getViewTime());
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopTaskTimer();
        stayDuration = getStayDuration();
        inForeground = false;
        //完成浏览任务埋点统计
        if (taskJson != null) {
            try {
                taskJson.put("trigger_time", System.currentTimeMillis());
                taskJson.put("stay_duration", stayDuration);
                StatisticsUtil.onTaskEvent(getApplicationContext(), taskJson);
                taskJson = null;
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stores the visited flag each time the page pauses.
        PreferenceUtil.putBoolean(Constants.PrefKey.GOODS_DETAIL_VISITED, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingReturn) {
            pendingReturn = false;
            ActivityRouter.route(this, 6);
        }

        inForeground = true;
        AppConfig.getInstance().startViewTiming();
    }

    /**
     * 首次进入详情页
     */
    private void handleFirstVisit() {
        if (AppConfig.getInstance().isFirstGuideEntry()) {//首次引导进入，不发上报，显示引导框
            AppConfig.getInstance().setFirstGuideEntry(false);
            if (!AppConfig.getInstance().isCouponGuideShown()) {
                AppConfig.getInstance().setCouponGuideShown();
                showCouponGuide();
            }
        } else if (!AppConfig.getInstance().hasVisitedGoodsDetail()) {//第一次请求流程 无引导时直接发送上报

            Logger.t(TAG).d("isFirstGoodsDetail ");
            if (goods != null) {
                AppConfig.getInstance().addViewedGoods(goods.getGoodsId());
            }
            // While the footer guide is pending, the report is deferred to that guide's onDismiss,
            // which repeats addViewedGoods and the send.
            if (!GoodsGuideManager.getInstance().isShowGuide()) {
                sendTaskReport();
            }
        } else {
            Logger.t(TAG).d("setStayTimeCallback ");
            setStayTimeCallback(DEFAULT_DELAY_MS, new TimeoutCallback() {

                @Override
                public void onTimeout() {
                    if (goods != null) {
                        AppConfig.getInstance().addViewedGoods(goods.getGoodsId());
                    }
                    // Only a negative code starts the timer; 0 means sent and the positive codes
                    // leave nothing to retry.
                    int ret = checkTaskState();//借助判断是否在发送中 不再需发 超时可重发
                    if (ret < 0) {//需再发的状况 启动定时器 检测状态
                        startTaskTimer();
                    }
                }
            });
        }
    }

    /**
     * 优惠券引导提示
     */
    private void showCouponGuide() {
        // Runs 300 ms later; the guide does not dismiss itself and lets touches outside pass
        // through.
        postRunnableDelayed(new Runnable() {
            @Override
            public void run() {
                GuideBuilder builder = new GuideBuilder();
                builder.setTargetView(couponLayout)
                        .setTargetViewId(R.id.lv_get_coupon)
                        .setAlpha(180)
                        .setHighTargetCorner(0)
                        .setHighTargetPaddingLeft(0)
                        .setHighTargetPaddingTop(0)
                        .setHighTargetPaddingRight(0)
                        .setHighTargetPaddingBottom(0)
                        .setAutoDismiss(false)
                        .setOutsideTouchable(true);
                builder.addComponent(new GuideTipView(R.drawable.guide_coupon_tip, 2, 48, 0, 35));

                Guide controller = builder.createGuide();
                controller.setShouldCheckLocInWindow(true);
                controller.show(GoodsDetailActivity.this);
            }
        }, 300);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // bindViews must run before setListeners and loadIntentData, which use the bound views;
        // handleFirstVisit runs after loadIntentData so goods is set for addViewedGoods.
        super.onCreate(savedInstanceState);
        HomeHelper.getInstance().init();
        setContentView(R.layout.activity_goods_detail);
        bindViews();
        setListeners();
        loadIntentData(getIntent());
        handleFirstVisit();
        showHeaderGuide();
    }

    private void bindViews() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        shareLayout = (LinearLayout) findViewById(R.id.lv_share);
        couponLayout = (LinearLayout) findViewById(R.id.lv_get_coupon);
        tvShare = (TextView) findViewById(R.id.tv_share);
        tvBuy = (TextView) findViewById(R.id.tv_buy);

        llActivityHint = findViewById(R.id.ll_activity_hint);
        tvActivityHint = (TextView) findViewById(R.id.tv_activity_hint);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.srl_refresh);
        // Pull-to-refresh is on and load-more is off; the refresh is the only loading path for the
        // remote data.
        refreshHeader = (MaterialHeader) refreshLayout.getRefreshHeader();
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshHeader.setColorSchemeColors(new int[]{getResources().getColor(R.color.refresh_color)});

        listView = (ListView) findViewById(R.id.lv_list);
        //header
        headerView = getLayoutInflater().inflate(R.layout.view_goods_detail_header, null);

        llGoodsDetail = (LinearLayout) headerView.findViewById(R.id.ll_goods_detail);
        tvMonthSales = (TextView) headerView.findViewById(R.id.tv_month_sales);
        tvCoupon = (TextView) headerView.findViewById(R.id.tv_coupon);

        tvDiscountPriceDesc = (TextView) headerView.findViewById(R.id.tv_discount_price_desc);
        tvDiscountPrice = (TextView) headerView.findViewById(R.id.tv_discount_price);

        tvPriceType = (TextView) headerView.findViewById(R.id.tv_price_type);
        tvTaobaoPrice = (TextView) headerView.findViewById(R.id.tv_taobao_price);
        // Strike-through marks the original price next to the discounted one.
        tvTaobaoPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        tvTitle = (TextView) headerView.findViewById(R.id.tv_title);
        ivPic = (ImageView) headerView.findViewById(R.id.iv_pic);
        //分享弹窗
        sharePopup = new SharePopup(this);
        // Each share type logs an event with the activityToDetail suffix; the two copy types put
        // taoCode or shareUrl on the clipboard, which are still null if loadShareInfo has not
        // succeeded.
        sharePopup.setOnShareClickListener(type -> {
            shareTriggered = true;
            switch (type) {
                case TAO_CODE:
                    AnalyticsUtils.onGoodsEvent("share_taolink"+activityToDetail, goods.getGoodsId(), MyApplication.getContext());
                    ClipboardUtil.copy(MyApplication.getContext(), taoCode);
                    showToast(R.string.copy_success);
                    break;
                case COPY_LINK:
                    AnalyticsUtils.onGoodsEvent("share_copy"+activityToDetail, goods.getGoodsId(), MyApplication.getContext());
                    ClipboardUtil.copy(MyApplication.getContext(), shareUrl);
                    showToast(R.string.copy_success);
                    break;
                case WINXIN_FRIEND:
                    AnalyticsUtils.onGoodsEvent("share_wefriend"+activityToDetail, goods.getGoodsId(), MyApplication.getContext());
                    // The header's detail block is hidden for the duration of the shareGoodsImage
                    // call and shown again right after it returns.
                    llGoodsDetail.setVisibility(View.GONE);
                    HomeHelper.getInstance().shareGoodsImage(headerView, shareUrl, Wechat.NAME, goods.getPicUrl());
                    llGoodsDetail.setVisibility(View.VISIBLE);
                    break;
                case WINXIN_MOMENTS:
                    AnalyticsUtils.onGoodsEvent("share_wechat"+activityToDetail, goods.getGoodsId(), MyApplication.getContext());
                    llGoodsDetail.setVisibility(View.GONE);
                    HomeHelper.getInstance().shareGoodsImage(headerView, shareUrl, WechatMoments.NAME, goods.getPicUrl());
                    llGoodsDetail.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        });

        listView.addHeaderView(headerView);
        goodsDetailAdapter = new GoodsDetailAdapter(this);//adapter
        listView.setAdapter(goodsDetailAdapter);
    }

    private void setListeners() {
        // Registers the EventBus subscribers below; onDestroy unregisters.
        EventBusUtil.register(this);
        ivBack.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        //刷新
        refreshLayout.setOnRefreshListener(layout -> {
            AnalyticsUtils.onEvent("goods_detail_refresh", MyApplication.getContext());
            if (!NetworkUtil.isNetworkAvailable()) {
                showToast(R.string.network_request_failed);
                refreshLayout.finishRefresh(0);
            } else {
                if (goods != null && !TextUtils.isEmpty(goods.getPicUrl())) {
                    ImageLoader.withView(ivPic).load(goods.getPicUrl());
                }
                loadShareInfo();
                loadCouponInfo();
                loadDetailPics();
            }
        });
        // Triggers the first load of share, coupon and image data.
        refreshLayout.autoRefresh();
    }

    /**
     * When goods is null every header field keeps its layout default, and onClick ignores every
     * click.
     */
    private void loadIntentData(Intent intent) {
        if (intent != null) {
            goods = (Goods) intent.getSerializableExtra("goods");
            activityToDetail = intent.getStringExtra("activity_to_detail");
        }
        if (goods != null) {
            //顶部区域
            ImageLoader.with(context).display(goods.getPicUrl(), ivPic);

            // The title starts with two spaces; the span replaces the first one with the logo
            // (goodsType 1 picks one drawable, any other value the other), and the second space
            // separates the logo from the text.
            TagImageSpan imageSpan = new TagImageSpan(MyApplication.getContext(), goods.getGoodsType() == 1 ? R.drawable.detail_logo_tmll : R.drawable.detail_logo_taobao);
            SpannableString spannableString = new SpannableString("  " + goods.getTitle());
            spannableString.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tvTitle.setText(spannableString);

            tvPriceType.setText(goods.getGoodsType() == 1 ? R.string.tmall_price : R.string.taobao_price);
            tvDiscountPrice.setText(goods.getRebatePrice() + "");

            if (goods.hasCoupon()) {
                tvDiscountPriceDesc.setText(R.string.price_with_voucher);
                //优惠券信息
                if (goods.getDoubleCoupon() > 0) {
                    tvCoupon.setVisibility(View.VISIBLE);
                    tvCoupon.setText(getString(R.string.voucher_money, goods.getCouponPrice()));
                } else {
                    tvCoupon.setVisibility(View.GONE);
                }

                tvBuy.setText(R.string.get_voucher_buy_now);
            } else {
                tvDiscountPriceDesc.setText(R.string.price_discount);
                tvCoupon.setVisibility(View.GONE);
                tvBuy.setText(R.string.buy_now);
            }

            //在淘宝的价格
            tvTaobaoPrice.setText(goods.getCostPrice() + "");
            tvMonthSales.setText(getString(R.string.month_sales_nums) + goods.getPurchaseNum());

            updateShareAndActivityHint();
        }
    }

    /**
     * Runs only while GoodsGuideManager's flag is set, and shows the footer guide 300 ms later.
     */
    private void showHeaderGuide() {
        if (GoodsGuideManager.getInstance().isShowGuide()) {
            postRunnableDelayed(new Runnable() {
                @Override
                public void run() {
                    showFooterGuide();
                }
            }, 300);
        }
    }

    private void showFooterGuide() {
        GuideBuilder builder = new GuideBuilder();
        View footer = findViewById(R.id.ll_footer);
        builder.setTargetView(footer)
                .setTargetViewId(R.id.ll_footer)
                .setAlpha(180)
                .setHighTargetCorner(0)
                .setHighTargetPaddingLeft(0)
                .setHighTargetPaddingTop(0)
                .setHighTargetPaddingRight(0)
                .setHighTargetPaddingBottom(0)
                .setAutoDismiss(true)
                .setOutsideTouchable(false);

        // Screen height in dp. Example: 1920 px at density 3 is 640 dp, and a footer measured at
        // 150 px is 50 dp, so top = 320 − 50 − 70 = 200; it stays 200 when the height is 0, and is
        // passed negated as the tip's last offset.
        int scrrenHeight = (int) (this.getResources().getDisplayMetrics().heightPixels / this.getResources().getDisplayMetrics().density);
        int top = 200;
        if (scrrenHeight > 0) {
            top = (scrrenHeight / 2) - (int) (footer.getMeasuredHeight() / this.getResources().getDisplayMetrics().density) - 70;
        }
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {

            }

            @Override
            public void onDismiss() {
                GoodsGuideManager.getInstance().setShowGuide(false);
                if (!AppConfig.getInstance().hasVisitedGoodsDetail()) {
                    Logger.t(TAG).d("isFirstGoodsDetail ");
                    if (goods != null) {
                        AppConfig.getInstance().addViewedGoods(goods.getGoodsId());
                    }
                    sendTaskReport();
                }
            }
        });
        builder.addComponent(new GuideTipView(R.drawable.goods_detail_up_tip, 2, 16, 0, -top));

        Guide controller = builder.createGuide();
        controller.setShouldCheckLocInWindow(true);
        controller.show(this);
    }

    private void updateShareAndActivityHint() {
        // Only proxy users get the subsidy hint and earning label. Earn sum and activity number
        // are added as BigDecimal and shown when positive, e.g. 1.5 + 2.0 shows "3.5". For other
        // users only the share label is reset, and the hint's visibility is left as it was.
        if (LoginManager.getInstance().isProxy()) {
            if (goods.hasActivity() && goods.getDoubleActivityNum() > 0) {
                BigDecimal subsidy = BigDecimal.valueOf(goods.getDoubleEarnsum()).add(BigDecimal.valueOf(goods.getDoubleActivityNum()));
                if (subsidy.compareTo(BigDecimal.ZERO) == 1) {
                    tvActivityHint.setText(getString(R.string.proxy_activity_hint, subsidy.toString()));
                    llActivityHint.setVisibility(View.VISIBLE);
                } else {
                    llActivityHint.setVisibility(View.GONE);
                }
            } else {
                llActivityHint.setVisibility(View.GONE);
            }

            //按钮区域
            if (goods.getDoubleEarnsum() > 0) {
                tvShare.setText(getString(R.string.share_eran_money, goods.getEarnSum()));
            } else {
                tvShare.setText(R.string.share_now);
            }
        } else {
            tvShare.setText(R.string.share_now);
        }
    }

    //获取分享的数据
    private void loadShareInfo() {
        // Runs only when logged in; success ends the refresh and hands the share data to the
        // popup, while failure only logs and leaves the refresh to the other callbacks.
        if (LoginManager.getInstance().isLogin()) {
            if (goods != null) {

                AccountApi.getGoodsShare(goods, new ApiCallback2<CommonResponse<GoodsShare>>() {
                    @Override
                    public void onSuccess(CommonResponse<GoodsShare> data) {
                        refreshLayout.finishRefresh(0);
                        if (data != null && data.getCode() == 200 && data.getData() != null) {
                            taoCode = data.getData().getTkl();
                            shareUrl = data.getData().getShareUrl();
                            sharePopup.setShareData(taoCode, shareUrl);
                        }
                    }

                    @Override
                    public void onFailure(int responseCode, String errorMsg) {
                        Logger.d("分享的数据response==" + errorMsg);
                    }
                });
            }
        }
    }

    //获取优惠券的数据
    private void loadCouponInfo() {
        // Fetches only when goods has no coupon click URL yet; the result is stored on goods,
        // where the coupon click reads it.
        if (LoginManager.getInstance().isLogin() && goods != null) {
            if (TextUtils.isEmpty(goods.getCouponClickUrl())) {
                AccountApi.getCoupon(goods, new ApiCallback2<CommonResponse<Coupon>>() {
                    @Override
                    public void onSuccess(CommonResponse<Coupon> data) {
                        Logger.d("分享的数据==" + com.alibaba.fastjson.JSONObject.toJSONString(data));
                        refreshLayout.finishRefresh(0);
                        if (data != null && data.getCode() == 200 && data.getData() != null) {
                            goods.setCouponClickUrl(data.getData().getCouponClickUrl());
                        }
                    }

                    @Override
                    public void onFailure(int responseCode, String errorMsg) {
                        Logger.d("分享的数据==" + errorMsg + responseCode);
                    }
                });
            }

        }
    }

    //加载详情图片
    private void loadDetailPics() {
        // Ends the refresh in onFinish, so the animation stops even when this request fails.
        if (goods != null) {
            AccountApi.getGoodsDetailPics(goods.getGoodsId(), new ApiCallback2<CommonResponse<GoodsDetailPics>>() {
                @Override
                public void onSuccess(CommonResponse<GoodsDetailPics> data) {
                    if (data != null && data.getCode() == 200 && data.getData() != null) {
                        goodsDetailAdapter.setImageList(data.getData().getImgList());
                    }
                }

                @Override
                public void onFailure(int responseCode, String errorMsg) {

                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    refreshLayout.finishRefresh(0);
                }
            });
        }
    }

    @Override
    public void onClick(View view) {

        // With no goods, every click is ignored, including back.
        if (goods == null) {
            return;
        }

        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // With a coupon it prefers couponClickUrl and falls back to goodsUrl; without one it
            // uses goodsUrl only. An empty target does nothing, and a logged-out user is sent to
            // login.
            case R.id.lv_get_coupon:
                AnalyticsUtils.onGoodsEvent("conpon_"+activityToDetail, goods.getGoodsId(), MyApplication.getContext());
                Logger.d("conpon_"+activityToDetail);
                Logger.d(com.alibaba.fastjson.JSONObject.toJSONString(goods));

                if (LoginManager.getInstance().isLogin()) {
                    String target = null;
                    if (goods.hasCoupon()) {
                        if (TextUtils.isEmpty(goods.getCouponClickUrl())){
                            target = goods.getGoodsUrl();
                        } else {
                            target = goods.getCouponClickUrl();
                        }
                    } else {
                        if (!TextUtils.isEmpty(goods.getGoodsUrl())) {
                            target = goods.getGoodsUrl();
                        }
                    }

                    if (!TextUtils.isEmpty(target)) {
                        openTaobaoUrl(target);
                    }
                } else {
                    LoginActivity.start(this);
                }
                break;
            case R.id.lv_share:
                AnalyticsUtils.onGoodsEvent("share_"+activityToDetail, goods.getGoodsId(), MyApplication.getContext());
                Logger.d("share_"+activityToDetail);
                if (LoginManager.getInstance().isLogin()) {
                    // If the share data has not arrived, it waits 1000 ms once and checks again,
                    // then shows either the popup or an error toast.
                    if (TextUtils.isEmpty(taoCode) && TextUtils.isEmpty(shareUrl)) {
                        postRunnableDelayed(() -> {
                            if (TextUtils.isEmpty(taoCode) && TextUtils.isEmpty(shareUrl)) {
                                showToast(R.string.get_shareurl_error);
                            } else {
                                sharePopup.show(view);
                            }
                        }, 1000);
                    } else {
                        sharePopup.show(view);
                    }
                } else {
                    LoginActivity.start(this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The show listener sets pendingReturn, so the next onResume runs the route step.
     */
    private void openTaobaoUrl(String url) {
        com.guidebuy.alibc.AlibcShowManager alibcShowManager = new com.guidebuy.alibc.AlibcShowManager(GoodsDetailActivity.this);
        alibcShowManager.setOnShowListener(new com.guidebuy.alibc.AlibcShowManager.OnShowListener() {
            @Override
            public void onShow() {
                pendingReturn = true;
            }
        });
        alibcShowManager.show(url);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dealUserTypeUpdateEvent(UpdateUserTypeEvent event) {
        updateShareAndActivityHint();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dealLoginStatusEvent(UpdateUserInfoEvent event) {
        if (event != null && event.getUpdateType() == UpdateUserInfoEvent.LOGIN) {
            loadCouponInfo();
            loadShareInfo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtil.unregister(this);
        GoodsGuideManager.getInstance().setShowGuide(false);
    }
}
