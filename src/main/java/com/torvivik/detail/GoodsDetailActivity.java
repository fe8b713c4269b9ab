package com.torvivik.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.blog.www.guideview.Guide;
import com.blog.www.guideview.GuideBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.galdetix.goldcoin.CoinToast;
import com.orhanobut.logger.Logger;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.torvivik.R;
import com.torvivik.api.HttpUtils;
import com.torvivik.base.BaseActivity;
import com.torvivik.bean.Goods;
import com.torvivik.bean.GoodsDetail;
import com.torvivik.bean.GoodsDetailRequestParams;
import com.torvivik.bean.GoodsShare;
import com.torvivik.bean.TaskData;
import com.torvivik.collect.StateFlags;
import com.torvivik.collect.TaskHelper;
import com.torvivik.collect.TaskManager;
import com.torvivik.collect.UserHelper;
import com.torvivik.common.ActivityUtils;
import com.torvivik.common.SharedPrefs;
import com.torvivik.event.TimerStartEvent;
import com.torvivik.event.UpdateUserInfoEvent;
import com.torvivik.event.UpdateUserTypeEvent;
import com.torvivik.home.goods2.ShareHelper;
import com.torvivik.home.view.EmptyView;
import com.torvivik.home.view.GoodsSharePopup;
import com.torvivik.home.view.GoodsSharePopup.ShareTarget;
import com.torvivik.home.view.GuideComponent;
import com.torvivik.image.ImageLoader;
import com.torvivik.loading.LoadingAnimation;
import com.torvivik.login.LoginActivity;
import com.torvivik.login.RegisterActivity;
import com.torvivik.obtaincoupon.AuthCouponListener;
import com.torvivik.obtaincoupon.CouponAndShareManager;
import com.torvivik.os.ActivityTracker;
import com.torvivik.statistic.ThreadUtils;
import com.torvivik.statistic.WlbStatisticHelper;
import com.torvivik.util.ClipboardUtils;
import com.torvivik.util.EventBusUtil;
import com.torvivik.util.GoodsPriceSpans;
import com.torvivik.util.NumberUtils;
import com.torvivik.util.ShareEarnHelper;
import com.torvivik.util.ToastUtil;
import com.torvivik.view.AutoPlayViewPager;
import com.torvivik.view.MaterialHeader;
import com.torvivik.view.RecyclerItemListener;
import com.torvivik.view.RecyclerViewPlus;
import com.torvivik.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Detail screen reachable by router path or by the two static starters; it is its own click
 * listener, presenter view and image-selection listener.
 */
@Route(path = "/goods/detail")
public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener, DetailView, OnImageSelectedListener {

    private ImageView ivBack;
    private LinearLayout lvProxyShare;
    private LinearLayout lvGetCoupon;
    private TextView tvShare;
    private TextView tvBuy;
    /**
     * Coupon entry inside the list header; it shares one click branch with the footer button
     * lvGetCoupon, and the two differ only in the statistics event they log.
     */
    private LinearLayout llGetCoupon;
    /**
     * Found in headerView, not in the activity layout, so it is only looked up at the end of
     * initViews after the header has been inflated.
     */
    private TextView tvRebate;
    private LinearLayout llProxyUser;

    /**
     * Inflated at most once, in bindBuyButton, when the share-earn guide has not yet been shown on
     * this device; a second inflate of a ViewStub would throw, so the prefs flag is flipped first.
     */
    private ViewStub shareGuideStub; //领卷分享引导提示
    private View shareGuideView;

    private SmartRefreshLayout refreshLayout;
    private MaterialHeader refreshHeader;
    private RecyclerViewPlus rvList;
    private RelativeLayout layoutContent;
    private LoadingAnimation loadingView;
    private EmptyView emptyView;
    private DetailImageAdapter detailImageAdapter;
    private View headerView;
    private AutoPlayViewPager bannerPager;
    private TextView tvBannerIndicator;

    private TextView tvMonthSales;
    private TextView tvDiscountPriceDesc;
    private TextView tvDiscountPrice;
    private TextView tvPrice;
    private TextView tvTitle;
    private LinearLayout llCoupon;
    private LinearLayout llProxyGuide;
    private LinearLayout rlProxyGuide;
    private TextView tvCoupon;
    private TextView tvCouponBtn;
    private TextView tvCouponDesc;
    private TextView tvGuide;
    private TextView tvProxyGuide;
    private LinearLayout layoutShop;
    private SimpleDraweeView ivShopIcon;
    private TextView tvShopTitle;
    private ViewGroup recommendContainer;
    private RecyclerView rvRecommend;

    /**
     * True between onResume and onStop; showTask only handles rewards while this is true, and
     * reportStayDuration sends its event at once only while it is false.
     */
    private boolean resumed2 = false;
    private boolean destroyed2 = false;
    /**
     * Ensures handleGuideState and maybeShowFooterGuide run once per activity instance, whichever
     * of showGoods or showDetailContent reaches them first.
     */
    private boolean firstLoaded = false;
    /**
     * Holds the delayed report runnable so that onStop and postGuideCheck can remove it before it
     * fires.
     */
    private Runnable pendingGuideTask;
    /**
     * Set only by the last branch of handleGuideState and never cleared in this class, so once
     * set, every later onStart schedules another delayed report.
     */
    private boolean pendingGuide = false;

    private GoodsSharePopup sharePopup;

    /**
     * Set and cleared by the CouponAndShareManager start/finish callbacks; while it is true, taps
     * on both coupon buttons are ignored.
     */
    private boolean shareLoadingFlag = false;

    private RecommendGoodsAdapter recommendAdapter;

    /**
     * Raised by onNeedRefresh from the share manager and consumed once in the next onResume, which
     * then sends task info of type 6.
     */
    private boolean needRefreshOnResume;

    /**
     * URLs reported through onImageSelected; onDestroy evicts each one from the ImageLoader cache
     * on a pool thread.
     */
    private Set<String> preloadUrls = new HashSet<>();

    /**
     * Starts the page with a full Goods object so its fields can be bound before the network load
     * returns; a null goods or context starts nothing. FLAG_ACTIVITY_NEW_TASK lets callers that
     * are not activities use it.
     */
    public static void startWithGoods(Context context, Goods goods, String activityFrom) {
        if (goods == null || context == null) {
            return;
        }
        Intent intent = new Intent(context, GoodsDetailActivity.class);
        intent.putExtra("goods", goods);
        intent.putExtra("activity_to_detail", activityFrom);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Starts the page with only an id, so the header stays empty until the presenter answers. No
     * source extra is passed, so parseIntent falls back to source 0.
     */
    public static void startWithGoodsId(Context context, String goodsId,String activityFrom) {
        if (TextUtils.isEmpty(goodsId) || context == null) {
            return;
        }
        Intent intent = new Intent(context, GoodsDetailActivity.class);
        intent.putExtra("goodsId", goodsId);
        intent.putExtra("activity_to_detail", activityFrom);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * Delay between entering the page and the first task report attempt.
     */
    private final static int GUIDE_DELAY_MS = 2000;//2秒
    /**
     * Retry period of the report timer while sendTaskReport keeps returning a negative state.
     */
    private static final int TIMER_PERIOD_MS = 1000;//1秒
    /**
     * How long an in-flight report (the TaskManager guideShown flag) blocks a new one before it is
     * treated as stale and reset.
     */
    private static final int TASK_TIMEOUT_MS = 60000; //1分钟
    private static final String TAG_TASK_REPORT = "TaskReport";

    /**
     * Timer and task are created together in startReportTimer and always cancelled and nulled
     * together in stopReportTimer.
     */
    private Timer reportTimer = null;
    private TimerTask reportTask = null;

    /**
     * Cancels any earlier timer first, so at most one report loop runs. The task fires at once and
     * then every second on the Timer's own background thread, which means sendTaskReport runs off
     * the main thread here; the loop ends as soon as a call returns 0 or more.
     */
    private void startReportTimer() {
        stopReportTimer();
        reportTimer = new Timer();
        if (reportTimer != null) {
            reportTask = new TimerTask() {
                @Override
                public void run() {
                    int state = sendTaskReport();
                    if (state >= 0) {
                        stopReportTimer();
                    }
                }
            };
            if (reportTask != null) {
                reportTimer.schedule(reportTask, 0, TIMER_PERIOD_MS);
            }
        }
    }

    /**
     * Called from onStop, from startReportTimer, and from inside the timer task itself once a
     * report reaches a final state.
     */
    private void stopReportTimer() {
        if (reportTask != null) {
            reportTask.cancel();
            reportTask = null;
        }
        if (reportTimer != null) {
            reportTimer.cancel();
            reportTimer = null;
        }
    }

    /**
     * 是否已经进入新的一天
     */
    private boolean isNewDay(long ms) {
        // A timestamp of zero or less means nothing was sent yet and counts as the same day.
        // Otherwise the day-of-year of now and of ms are compared: with today 120 and last send
        // 119 it returns true, and with both 120 it returns false.
        if (ms > 0) {
            Calendar curTime = Calendar.getInstance();
            curTime.setTimeInMillis(System.currentTimeMillis());
            int curDay = curTime.get(Calendar.DAY_OF_YEAR);
            curTime.setTimeInMillis(ms);
            int lastDay = curTime.get(Calendar.DAY_OF_YEAR);
            return (curDay != lastDay);
        }
        return false;
    }

    /**
     * 任务上报，返回值小于0时需要稍后重试
     */
    private int sendTaskReport() {
        // State codes used below: -1 means retry later (no network, risk window just reset, or
        // interval not reached); 0 means a request was sent; 1 means not bound, still in flight,
        // or no valid data; 2 means risk-controlled; 3 means the day rolled over and counters were
        // reset; 4 means blocked by TaskManager.isEnabled(). Only negative values keep the timer
        // going.
        int state = 1;
        long lastSendTime = TaskManager.getInstance().getLastSendTime();
        long curTime = System.currentTimeMillis();
        long backgroundTime = TaskManager.getInstance().getBackgroundDuration();
        // Adds the foreground time since the stored mark and moves the mark to now, so repeated
        // calls add only the newest slice: a mark of 10 000 ms at a time of 13 000 ms adds 3 000
        // ms and the mark becomes 13 000.
        if (backgroundTime > 0) {
            TaskManager.getInstance().addUseDuration(System.currentTimeMillis() - backgroundTime);//累加使用时长
            TaskManager.getInstance().setBackgroundDuration(System.currentTimeMillis());
        }
        if (!UserHelper.getInstance().isStarPassBound()) {
            //已登录才上报
            state = 1;
            Logger.t(TAG_TASK_REPORT).d("Login status is not in unilogin, can not send task");
            return state;
        }

        if (!HttpUtils.isNetworkAvailable()) {
            state = -1;
            return state;
        }
        // When isEnabled() returns true, the report is skipped with state 4, which also stops the
        // timer.
        if (TaskManager.getInstance().isEnabled()) {
            state = 4;
            Logger.t(TAG_TASK_REPORT).d("Task is controlled by cloud, can not send task");
            return state;
        }

        // guideShown works as an in-flight marker here: within 60 s of the last send the method
        // returns 1 and the timer stops; after that the marker is cleared and the checks below go
        // on.
        if (TaskManager.getInstance().isGuideShown()) {
            long time = curTime - TaskManager.getInstance().getLastSendTime();
            if (time < TASK_TIMEOUT_MS) {
                Logger.t(TAG_TASK_REPORT).d("Task is sending, please wait for task completed");
                return state;
            } else {
                //执行超时，重置为默认，待发送
                TaskManager.getInstance().setGuideShown(false);
            }
        }

        if (!TaskManager.getInstance().hasDetails()) {
            Logger.t(TAG_TASK_REPORT).d("Task data is not valid, can not send");
            return state;
        }

        // While a risk window is recorded, an expired window is cleared and the call returns -1 so
        // the timer retries next second with clean values; an active window returns 2.
        if (TaskManager.getInstance().hasRiskTime()) {
            //还在屏蔽时间内
            if (TaskManager.getInstance().isRiskExpired()) {
                //今天已经过了屏蔽时间了，重置数据，恢复默认
                TaskManager.getInstance().setRiskBanTime(0);
                TaskManager.getInstance().setRiskStopTime(0);
                state = -1;
                return state;
            } else {
                state = 2;//用户被风控 不让参与
                Logger.t(TAG_TASK_REPORT).d("Current user is risk controlled, can not send on this day");
                return state;
            }
        }
        // Uses the last send time fetched at the top, before any reset in this call.
        if (isNewDay(lastSendTime)) {
            //跨天了，重置数据
            Logger.t(TAG_TASK_REPORT).d("Task data is over day, abandoned, not send and reset the statistics");
            TaskManager.getInstance().resetTaskState(false);
            state = 3;
            return state;
        }

        // Foreground time gained since the last report, compared with a random delay in seconds.
        // With useDuration 95 000 ms, last 30 000 ms and randomDelay 60, 65 000 > 60 000, so the
        // request goes out with state 0; with randomDelay 70 it returns -1 and the timer tries
        // again a second later.
        long lastInterval = TaskManager.getInstance().getUseDuration() - TaskManager.getInstance().getLastUseDuration();
        if (lastInterval > TaskManager.getInstance().getRandomDelay() * 1000) {
            requestTaskData();
            state = 0;
            return state;
        } else {
            Logger.t(TAG_TASK_REPORT).d("Data ready but interval time is not reached, please wait");
            state = -1;
        }
        return state;
    }

    /**
     * 领取金币奖励
     */
    private void showTaskReward() {
        // Shows the accumulated coin count once and zeroes it, so the same reward is not toasted
        // twice.
        if (TaskManager.getInstance().getPendingCount() > 0) {
            CoinToast.show(this, TaskManager.getInstance().getPendingCount());
            TaskManager.getInstance().resetPendingCount();
        }
    }

    /**
     * 发送任务数据
     */
    private void requestTaskData() {
        // The presenter answers through showTask.
        if (presenter != null) {
            presenter.sendTaskInfo();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.torvivik.common.log.Logger.log("GoodsDetailActivity", "onPause");
        // Autoplay is stopped only when the banner is visible; onResume restarts it under the same
        // visibility check.
        if (bannerPager != null) {
            if (bannerPager.getVisibility() == View.VISIBLE) {
                bannerPager.stopAutoPlay();
            }
        }
    }

    /**
     * Filled in onStop from the base class's elapsed time and passed to the presenter as well as
     * into the stay statistics.
     */
    private long stayDuration;

    /**
     * Built by reportStayDuration; when the page was resumed at that moment it is kept and sent
     * here in onStop with a fresh trigger time and duration.
     */
    private JSONObject statJson;

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing started keeps handleGuideState from posting a check while stopped, and removing
        // the pending runnable cancels a report that has not fired yet; onStart reposts it if
        // pendingGuide is set.
        started = false;
        if (pendingGuideTask != null) {
            removeRunnable(pendingGuideTask);
            pendingGuideTask = null;
        }
        stopReportTimer();

        stayDuration = getElapsedTime();
        if (presenter != null) {
            presenter.setStayDuration(stayDuration);
        }
        resumed2 = false;
        if (statJson != null) {
            try {
                statJson.put("trigger_time", System.currentTimeMillis());
                statJson.put("stay_duration", stayDuration);
                WlbStatisticHelper.onSelfDefinedEvent(getApplicationContext(), statJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posts TimerStartEvent(false) on resume; onDestroy posts TimerStartEvent(true), both only
        // when isStarPassBound() is true.
        if (UserHelper.getInstance().isStarPassBound()) {
            EventBus.getDefault().post(new TimerStartEvent(false));
        }
        if (needRefreshOnResume) {
            needRefreshOnResume = false;
            TaskHelper.sendOneTaskInfo(this, 6);
        }

        if (bannerPager != null) {
            // Autoplay restarts only when there is more than one page child, matching showBanner,
            // which stops it for a single image.
            if (bannerPager.getVisibility() == View.VISIBLE && bannerPager.getChildCount() > 1) {
                bannerPager.startAutoPlay();
            }
        }
        resumed2 = true;
        TaskManager.getInstance().markGuideDay();
        onPageResumed();
    }

    private boolean started;

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
        // Nothing to resume unless handleGuideState chose the delayed-report branch earlier.
        if (!pendingGuide) {
            return;
        }
        postGuideCheck();
    }

    /**
     * 处理进入详情页时的引导显示与任务上报
     */
    private void handleGuideState() {
        // Three cases on the first load: a pending submission shows the coupon guide once; a user
        // with no recorded first detail records this id and requests task data at once, unless the
        // footer guide is pending, in which case its dismiss listener makes the same request;
        // otherwise a delayed report is scheduled, immediately if started and on the next onStart
        // if not.
        if (TaskManager.getInstance().isSubmitting()) {
            TaskManager.getInstance().setSubmitting(false);
            if (!TaskManager.getInstance().hasGuideCoupon()) {
                TaskManager.getInstance().markGuideCoupon();
                showCouponGuide();
            }
        } else if (!TaskManager.getInstance().hasFirstGoodsDetail()){
            //首次进入详情页发起请求
            Logger.t(TAG_TASK_REPORT).d("isFirstGoodsDetail ");
            if (goods != null) {
                TaskManager.getInstance().addDetailId(goods.getGoodsId());
            }
            if (!StateFlags.getInstance().isShowGuide()) {
                requestTaskData();
            }
        } else {
            pendingGuide = true;
            if (started) {
                postGuideCheck();
            }
        }
    }

    /**
     * Records this product id before the report so it is counted in the task data; a negative
     * result hands the retry to the 1 s timer.
     */
    private void reportTaskAndStart() {
        if (goods != null) {
            TaskManager.getInstance().addDetailId(goods.getGoodsId());
        }
        int state = sendTaskReport();
        if (state < 0) {
            startReportTimer();
        }
    }

    /**
     * 延时上报浏览任务
     */
    private void postGuideCheck() {
        // Removes a previously posted check first, so at most one delayed report is pending. The
        // runnable clears the field before it runs, so onStop does not try to remove a task that
        // has already run.
        if (pendingGuideTask != null) {
            removeRunnable(pendingGuideTask);
            pendingGuideTask = null;
        }
        pendingGuideTask = () -> {
            pendingGuideTask = null;
            reportTaskAndStart();
        };
        postRunnableDelayed(pendingGuideTask, GUIDE_DELAY_MS);
    }

    /**
     * Waits 300 ms, then highlights the footer coupon button with a tip image above it; the guide
     * does not dismiss on its own and lets outside touches through. It is skipped if the activity
     * is finishing by then.
     */
    private void showCouponGuide() {
        postRunnableDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                UserHelper.getInstance().isProxyUser();
                GuideBuilder guide = new GuideBuilder();
                guide.setTargetView(lvGetCoupon).setTargetViewId(R.id.lv_get_coupon).setAlpha(180).setHighTargetCorner(0).setHighTargetPaddingLeft(0)
                        .setHighTargetPaddingTop(0).setHighTargetPaddingRight(0).setHighTargetPaddingBottom(0).setAutoDismiss(false).setOutsideTouchable(true);
                guide.addComponent(new GuideComponent(R.drawable.guide_coupon_tip, 2, Gravity.TOP, 0, 35));
                Guide gv = guide.createGuide();
                gv.setShouldCheckLocInWindow(true);
                gv.show(GoodsDetailActivity.this);
            }
        }, 300);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareHelper.getInstance().clearSavedPath();
        setContentView(R.layout.activity_goods_detail);
        presenter = new DetailPresenter();
        presenter.setView(this);
        initViews();
        initListeners();
        parseIntent(getIntent());
        showLoading();
        destroyed2 = false;
    }

    private void initViews() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        lvProxyShare = (LinearLayout) findViewById(R.id.lv_proxy_share);
        lvGetCoupon = (LinearLayout) findViewById(R.id.lv_get_coupon);
        tvShare = (TextView) findViewById(R.id.tv_proxy_share);
        tvBuy = (TextView) findViewById(R.id.tv_buy);
        llProxyUser = (LinearLayout) findViewById(R.id.ll_proxyuser);

        shareGuideStub = (ViewStub) findViewById(R.id.stubShareGuide);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.srl_refresh);
        // The cast assumes the refresh layout's header in the layout file is a MaterialHeader.
        refreshHeader = (MaterialHeader) refreshLayout.getRefreshHeader();
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshHeader.setProgressColors(new int[]{getResources().getColor(R.color.refresh_color)});
        rvList = (RecyclerViewPlus) findViewById(R.id.lv_list);
        layoutContent = (RelativeLayout) findViewById(R.id.layout_content);
        loadingView = (LoadingAnimation) findViewById(R.id.loading);
        loadingView.initViews();
        emptyView = (EmptyView) findViewById(R.id.v_empty);
        // Inflated without a parent and returned as the first header item of detailImageAdapter,
        // so every header view field lives inside the list's first row.
        headerView =
                getLayoutInflater().inflate(R.layout.view_goods_detail_header, null);
        bannerPager = (AutoPlayViewPager) headerView.findViewById(R.id.viewpager);
        tvBannerIndicator = (TextView) headerView.findViewById(R.id.viewpager_indicator);
        tvMonthSales = (TextView) headerView.findViewById(R.id.tv_month_sales);
        tvDiscountPriceDesc = (TextView) headerView.findViewById(R.id.tv_discount_price_desc);
        tvDiscountPrice = (TextView) headerView.findViewById(R.id.tv_discount_price);
        tvPrice = (TextView) headerView.findViewById(R.id.tv_price);
        tvTitle = (TextView) headerView.findViewById(R.id.tv_title);
        llCoupon = (LinearLayout) headerView.findViewById(R.id.ll_coupon);
        llGetCoupon = (LinearLayout) headerView.findViewById(R.id.ll_get_coupon);
        tvCoupon = (TextView) headerView.findViewById(R.id.tv_coupon);
        tvCouponBtn = (TextView) headerView.findViewById(R.id.tv_coupon_btn);
        tvCouponDesc = (TextView) headerView.findViewById(R.id.tv_coupon_desc);
        tvGuide = (TextView) headerView.findViewById(R.id.tv_guide);
        tvProxyGuide = (TextView) headerView.findViewById(R.id.tv_proxy_guide);
        llProxyGuide = (LinearLayout) headerView.findViewById(R.id.ll_proxy_guide);
        rlProxyGuide = (LinearLayout) headerView.findViewById(R.id.rl_proxy_guide);
        layoutShop = (LinearLayout) headerView.findViewById(R.id.layout_shop);
        ivShopIcon = (SimpleDraweeView) headerView.findViewById(R.id.iv_shopicon);
        tvShopTitle = (TextView) headerView.findViewById(R.id.tv_shoptitle);
        recommendContainer = (ViewGroup) headerView.findViewById(R.id.recommendContainer);
        rvRecommend = (RecyclerView) headerView.findViewById(R.id.rvRecommend);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvRecommend.setLayoutManager(layoutManager);
        rvRecommend.addItemDecoration(new HorizontalSpaceDecoration());

        sharePopup = new GoodsSharePopup(this);
        // Logs a statistics event that depends on the target and on goodsSource (1 or 0; other
        // sources log nothing for the three source-specific targets), then runs the same handler
        // used when share data arrives later.
        sharePopup.setListener(target -> {
            switch (target) {
                case TAO_CODE:
                    WlbStatisticHelper.onEvent("detail_c_share_tkl_tb");
                    break;
                case COPY_LINK:
                    WlbStatisticHelper.onEvent("detail_c_share_link_ pdd");
                    break;
                case WINXIN_FRIEND:
                    if (goodsSource == 1) {
                        WlbStatisticHelper.onEvent("detail_c_share_friend_pdd");
                    } else if (goodsSource == 0) {
                        WlbStatisticHelper.onEvent("detail_c_share_friend_tb");
                    }
                    break;
                case WINXIN_MOMENTS:
                    if (goodsSource == 1) {
                        WlbStatisticHelper.onEvent("detail_c_share_wechat_pdd");
                    } else if (goodsSource == 0) {
                        WlbStatisticHelper.onEvent("detail_c_share_wechat_tb");
                    }
                    break;
                case SAVE_IMG:
                    if (goodsSource == 1) {
                        WlbStatisticHelper.onEvent("detail_c_share_save_ pdd");
                    } else if (goodsSource == 0) {
                        WlbStatisticHelper.onEvent("detail_c_share_save_tb");
                    }
                    break;
                default:
                    break;
            }
            onShareChannelSelected(target);
        });

        // The adapter reports image taps back through onImageSelected and carries headerView as
        // its header.
        detailImageAdapter = new DetailImageAdapter(this);
        detailImageAdapter.setOnImageClickListener(this);
        rvList.setAdapter(detailImageAdapter);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        detailImageAdapter.addHeader(new RecyclerViewPlus.HeaderFooterItemAdapter.ViewHolderWrapper() {
            @Override
            protected View onCreateView(ViewGroup parent) {
                return headerView;
            }
        });
        tvRebate = (TextView) headerView.findViewById(R.id.tv_rebate);
    }

    /**
     * Remembers the chosen channel first, so that when share data must be fetched,
     * onTaoShareLoaded and onPddShareLoaded can call back here with the same channel. Without
     * valid share data it starts that fetch instead of sharing.
     */
    private void onShareChannelSelected(ShareTarget target) {
        if (target == null) {
            return;
        }
        shareChannel = target;
        if (goodsShare != null && goodsShare.isValid()) {
            switch (target) {
                case TAO_CODE:
                    // Copies the text to the clipboard and also stores it under
                    // "copy_self_top_code", but only if the copy succeeded.
                    if (ClipboardUtils.copyText(ActivityTracker.getApplication(), tkl)) {
                        showToast(R.string.copy_success);
                        SharedPrefs.putString("copy_self_top_code", tkl);
                    }
                    break;
                case COPY_LINK:
                    if (ClipboardUtils.copyText(ActivityTracker.getApplication(), shareUrl)) {
                        showToast(R.string.text_copy_link_success);
                    }
                    break;
                case WINXIN_FRIEND:
                    // Targets 1 and 2 are the platform codes ShareHelper.shareGoods receives for
                    // the friend and moments channels.
                    shareToPlatform(1);
                    break;
                case WINXIN_MOMENTS:
                    shareToPlatform(2);
                    break;
                case SAVE_IMG:
                    ShareHelper.getInstance().savePoster(this, goods, goodsShare);
                    break;
                default:
                    break;
            }
        } else {
            openShareDialogByType();
        }
    }

    private void initListeners() {
        EventBusUtil.register(this);
        ivBack.setOnClickListener(this);
        lvGetCoupon.setOnClickListener(this);
        lvProxyShare.setOnClickListener(this);
        llGetCoupon.setOnClickListener(this);
        // Without a network the pull ends at once with a toast; otherwise it forces a reload, and
        // the presenter ends the pull through onLoadFinished.
        refreshLayout.setOnRefreshListener((OnRefreshListener) layout -> {
            WlbStatisticHelper.onEvent("detail_refresh");
            if (!HttpUtils.isNetworkAvailable()) {
                showToast(R.string.network_request_failed);
                refreshLayout.finishRefresh(0);
                return;
            }

            loadGoods(true);
        });
        // Retrying from the empty view goes through showLoading, which hides the empty view again
        // and reloads without forcing.
        emptyView.setOnEmptyClickListener(() -> {
            if (!HttpUtils.isNetworkAvailable()) {
                showToast(R.string.network_request_failed);

                if(refreshLayout != null) {
                    refreshLayout.finishRefresh(0);
                }

                return;
            }
            showLoading();
        });

        rvList.setListviewScrollListener(new RecyclerItemListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, final int newState) {
                com.torvivik.common.log.Logger.log("GoodsDetailActivity", "RecyclerView ScrollStateChanged:" + newState);
                // Image requests pause only while a fling is settling and resume on both idle and
                // dragging, so scrolling by finger still loads images.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    pauseImageLoading();
                } else {
                    resumeImageLoading();
                }
            }

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                //do nothing
            }
        });

        llProxyGuide.setOnClickListener(this);
    }

    private void pauseImageLoading() {
        ImageLoader.pauseRequests();
    }

    private void resumeImageLoading() {
        ImageLoader.resumeRequests();
    }

    private void parseIntent(Intent intent) {
        // Price text sizes are read first because bindGoods, called below when a Goods extra
        // exists, uses them in buildRebateSpan.
        priceBigSize = getResources().getInteger(R.integer.price_big);
        priceOtherSize = getResources().getInteger(R.integer.price_other);
        priceTextSize = getResources().getInteger(R.integer.price_text);
        if (intent != null) {
            goods = (Goods) intent.getSerializableExtra("goods");
            activityToDetail = intent.getStringExtra("activity_to_detail");
            goodsId = intent.getStringExtra("goodsId");
            extraInfo = intent.getStringExtra("extra_info");
            String sourceText = intent.getStringExtra("key_goods_source");
            // A missing or non-numeric source extra makes parseInt throw, which leaves the source
            // at 0; the starters in this class never pass this extra.
            try {
                goodsSource = Integer.parseInt(sourceText);
            } catch (Exception e) {
                goodsSource = 0;
            }
        }
        // A Goods extra wins over the id and source extras; its own extraInfo replaces the extra
        // only when it is non-empty.
        if (goods != null) {
            goodsId = goods.getGoodsId();
            goodsSource = goods.goodsSource;
            bindGoods();
            String infoText = goods.extraInfo;
            if (!TextUtils.isEmpty(infoText)) {
                extraInfo = infoText;
            }
        }
        WlbStatisticHelper.onEvent("detail_click");
        // A missing "activity_to_detail" extra is concatenated as the text "null" in these event
        // names.
        WlbStatisticHelper.onEvent("detail_c_" + activityToDetail + "_" + goodsId);
        WlbStatisticHelper.onEvent("detail_c_" + activityToDetail);
    }

    /**
     * Hides content and the empty view, shows the spinner, then starts a normal load;
     * onLoadFinished stops the spinner, and showGoods or showEmptyState decides what shows next.
     */
    private void showLoading() {
        layoutContent.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        loadingView.startAnimation();
        loadGoods(false);
    }

    /**
     * Sizes from integer resources, passed to AbsoluteSizeSpan as dip values.
     */
    int priceBigSize;
    int priceOtherSize;
    int priceTextSize;

    /**
     * Called both from parseIntent with the Intent's goods and from showGoods with loaded data;
     * for a user who is not logged in it blanks the coupon and goods URLs on the object itself
     * before binding.
     */
    private void bindGoods() {
        if (goods != null) {
            if (sharePopup != null) {
                sharePopup.bindGoods(goods);
            }
            if (goodsInfo == null) {
                goodsInfo = new GoodsPriceSpans();
            }
            // Builds the title, price and sales texts that the views below read; the second
            // argument is passed as null.
            goodsInfo.bind(goods, null);
            if (!UserHelper.getInstance().isLoggedIn()) {
                goods.setCouponClickUrl("");
                goods.setGoodsUrl("");
            }
            tvTitle.setText(goodsInfo.getTitleSpan());
            tvPrice.setText(goodsInfo.getOriginPriceSpan());
            tvDiscountPrice.setText(buildRebateSpan());
            // The same hasCoupon result picks the price caption and decides whether the coupon row
            // shows.
            if (goods.hasCoupon()) {
                tvDiscountPriceDesc.setText(R.string.price_with_voucher);
            } else {
                tvDiscountPriceDesc.setText(R.string.price_discount);
            }

            if (goods.hasCoupon()) {
                llCoupon.setVisibility(View.VISIBLE);
                tvCouponDesc.setText(goods.getCouponValidDate());
                tvCoupon.setText(getString(R.string.voucher_money_new, goods.getCouponPrice()));
                tvCouponBtn.setText(R.string.get_coupon_buy_now);
            } else {
                llCoupon.setVisibility(View.GONE);
            }
            tvMonthSales.setText(goodsInfo.getSaleText());
            bindUpgradeAndRevenue();
            bindBuyButton();
        }
    }

    /**
     * Splits the formatted rebate price into sized parts: the part before the first dot is large;
     * the rest is medium, and for large values the last one or two characters get the text size.
     * With text "12.5" and a value under 10 000, "12" is large and ".5" medium.
     */
    private SpannableString buildRebateSpan() {
        SpannableString content;
        if (goods == null) {
            content = new SpannableString("");
        } else {
            String text = NumberUtils.formatFloatCount(goods.getRebatePrice());
            content = new SpannableString(text);
            if (!TextUtils.isEmpty(text)) {

                // Without a dot, the split yields the whole text, so intPrice equals the length
                // and only the large span is set.
                String[] contentArray = text.split("\\.");
                int intPrice = contentArray[0].length();

                if (intPrice >= text.length()) {
                    intPrice = text.length();
                }

                content.setSpan(new AbsoluteSizeSpan(priceBigSize, true), 0, intPrice, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Prices from 10 000 up to below 10 000 000 size only the final character with
                // priceTextSize, and larger ones the final two; the middle span is skipped when it
                // would be empty.
                if (goods.getRebatePrice() >= 10000 && goods.getRebatePrice() < 10000000 && text.length() >= 1) {

                    if (intPrice < text.length() - 1) {
                        //价格中间部分
                        content.setSpan(new AbsoluteSizeSpan(priceOtherSize, true), intPrice, text.length() - 1,
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }

                    content.setSpan(new AbsoluteSizeSpan(priceTextSize, true), text.length() - 1, text.length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                } else if (goods.getRebatePrice() >= 10000000 && text.length() >= 2) {
                    if (intPrice < text.length() - 2) {
                        //价格中间部分
                        content.setSpan(new AbsoluteSizeSpan(priceOtherSize, true), intPrice, text.length() - 2,
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }

                    content.setSpan(new AbsoluteSizeSpan(priceTextSize, true), text.length() - 2, text.length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                } else {
                    if (intPrice < text.length()) {
                        content.setSpan(new AbsoluteSizeSpan(priceOtherSize, true), intPrice, text.length(),
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                }
            }
        }
        return content;
    }

    /**
     * Shows the footer guide only while StateFlags says one is pending, after a 300 ms delay, and
     * not once the activity is finishing.
     */
    private void maybeShowFooterGuide() {
        if (StateFlags.getInstance().isShowGuide()) {
            postRunnableDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    showFooterGuide();
                }
            }, 300);
        }
    }

    /**
     * Passes the loaded share data, the platform code and the goods to ShareHelper.
     */
    private void shareToPlatform(int target) {
        ShareHelper.getInstance().shareGoods(this, goodsShare, target, goods);
    }

    /**
     * Highlights the footer with a tip image offset from the vertical centre. Its dismiss listener
     * clears the pending-guide flag and makes the first-detail task request that handleGuideState
     * left out while this guide was pending.
     */
    private void showFooterGuide() {
        GuideBuilder guide = new GuideBuilder();
        View anchor = findViewById(R.id.ll_footer);
        guide.setTargetView(anchor).setTargetViewId(R.id.ll_footer).setAlpha(180)
                .setHighTargetCorner(0).setHighTargetPaddingLeft(0).setHighTargetPaddingTop(0).setHighTargetPaddingRight(0)
                .setHighTargetPaddingBottom(0).setAutoDismiss(true).setOutsideTouchable(false);
        int tipMargin = 0;
        // Screen height in dp. With 1920 px at density 3 that is 640 dp; with a footer of 150 px
        // (50 dp) the margin is 640/2 − 50 − 70 = 200, and it is applied negated as the
        // component's offset.
        int screenHeight = (int)(getResources().getDisplayMetrics().heightPixels / getResources().getDisplayMetrics().density);
        if (screenHeight > 0) {
            int anchorHeight = anchor.getMeasuredHeight();
             tipMargin = screenHeight / 2 - (int)((anchorHeight) / getResources().getDisplayMetrics().density) - 70;
        } else {
            tipMargin = 200;
        }
        guide.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {

            }

            @Override
            public void onDismiss() {
                StateFlags.getInstance().setShowGuide(false);
                if (!TaskManager.getInstance().hasFirstGoodsDetail()) {
                    //首次进入详情页发起请求
                    Logger.t(TAG_TASK_REPORT).d("isFirstGoodsDetail ");
                    if (goods != null) {
                        TaskManager.getInstance().addDetailId(goods.getGoodsId());
                    }
                    requestTaskData();
                }
            }
        });
        guide.addComponent(new GuideComponent(R.drawable.goods_detail_up_tip, 2, Gravity.CENTER_VERTICAL, 0, -tipMargin));
        Guide gv = guide.createGuide();
        gv.setShouldCheckLocInWindow(true);
        gv.show(this);
    }

    /**
     * The upgrade row shows only for valid upgrade data. The rebate line becomes INVISIBLE rather
     * than GONE, so the header layout keeps its space.
     */
    private void bindUpgradeAndRevenue() {
        if (goods != null) {
            if (goods.upgrade != null && goods.upgrade.isValid()) {
                rlProxyGuide.setVisibility(View.VISIBLE);
                String text = getString(R.string.detail_guide_describe, goods.upgrade.getTextBlack(), goods.upgrade.getTextRed());
                tvGuide.setText(Html.fromHtml(text));
                tvProxyGuide.setText(goods.upgrade.getGuide());
            } else {
                rlProxyGuide.setVisibility(View.GONE);
            }
            if (goods.revenue != null && goods.revenue.isValid()) {
                tvRebate.setVisibility(View.VISIBLE);
                String history = getString(R.string.rebate_describe,
                        goods.revenue.getRevenueText(),
                        NumberUtils.formatFloatCount(goods.revenue.getRevenueAmount()));
                tvRebate.setText(history);
            } else {
                tvRebate.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The share label shows an earn amount only when all-share-earn is on or the user is a proxy
     * user, and only when that amount is above zero. The buy label shows rebate plus coupon.
     */
    private void bindBuyButton() {
        if (goods != null) {
            if (!ShareEarnHelper.isAllShareEarn() && !UserHelper.getInstance().isProxyUser()) {
                tvShare.setText(R.string.share);
            } else {
                if (goods.getDoubleEarnsum() > 0) {
                    String moneyText = NumberUtils.formatFloatCount(
                            NumberUtils.doubleToFloat(goods.getDoubleEarnsum()));
                    tvShare.setText(getString(R.string.share_eran_money, moneyText));
                    // The prefs key is set to false before the stub is inflated, so the guide
                    // inflates at most once per install, even if bindGoods runs again on a
                    // refresh.
                    if (SharedPrefs.getBoolean("key_share_guide_goods_detail", true)) {
                        //在详情页没有引导过
                        SharedPrefs.putBoolean("key_share_guide_goods_detail", false);
                        String guide = getString(R.string.share_money_guide, moneyText);
                        shareGuideView = shareGuideStub.inflate();
                        if (shareGuideView != null) {
                            shareGuideView.bringToFront();
                            TextView tvRebate = (TextView) shareGuideView.findViewById(R.id.textRebate);
                            if (tvRebate != null) {
                                SpannableStringBuilder contentBuilder = new SpannableStringBuilder(guide);
                                // Colours the guide text from index 6 to the end; this assumes the
                                // formatted string is at least six characters long.
                                contentBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_gold)), 6, guide.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                tvRebate.setText(contentBuilder);
                                // Hides the bubble after 5 s unless the activity is no longer
                                // usable.
                                postRunnableDelayed(() -> {
                                    if (!ActivityUtils.isUnusable(GoodsDetailActivity.this)) {
                                        if (shareGuideView != null) {
                                            shareGuideView.setVisibility(View.GONE);
                                        }
                                    }
                                }, 5000);
                            }
                        }
                    }
                } else {
                    tvShare.setText(R.string.share);
                }
            }

            // Own-purchase amount is the revenue amount (0 when invalid) plus the coupon value
            // when there is one, rounded to 2 places: revenue 1.2 and coupon 5 give 6.2 in the buy
            // label, while 0 falls back to the plain buy text.
            float finalBuyRebate;
            //获取自购返利
            if (goods.revenue != null && goods.revenue.isValid()) {
                finalBuyRebate = goods.revenue.getRevenueAmount() + 0.0f;
            } else {
                finalBuyRebate = 0f;
            }

            //返利加上优惠券金额得到最终收益
            if (goods.hasCoupon()) {
                finalBuyRebate = NumberUtils.addFloats(finalBuyRebate, NumberUtils.doubleToFloat(goods.getDoubleCoupon()));
            }

            finalBuyRebate = NumberUtils.roundFloat(finalBuyRebate, 2);

            if (0 < finalBuyRebate) {
                tvBuy.setText(getString(R.string.get_voucher_buy_now, NumberUtils.formatFloatCount(finalBuyRebate)));
            } else {
                tvBuy.setText(R.string.buy_now);
            }

        } else {
            tvBuy.setText(R.string.buy_now);
        }
    }

    private ShareTarget shareChannel;

    /**
     * Created lazily and shared by the coupon and share paths. Its callbacks deliver share data,
     * toggle shareLoadingFlag around the request, and ask for a task refresh on the next resume.
     */
    private void initShareDialog() {
        if (shareDialog == null) {
            shareDialog = new CouponAndShareManager(this);
            shareDialog.setAuthListener(new AuthCouponListener() {
                @Override
                public void onShareReady(@org.jetbrains.annotations.Nullable GoodsShare share) {
                    if (!ActivityUtils.isUnusable(GoodsDetailActivity.this)) {
                        onShareLoaded(share);
                    }
                }

                @Override
                public void onShareFinished() {
                    shareLoadingFlag = false;
                }

                @Override
                public void onShareStarted() {
                    shareLoadingFlag = true;
                }

                @Override
                public void onNeedRefresh() {
                    needRefreshOnResume = true;
                }
            });
        }
    }

    /**
     * An empty id goes straight to the empty state with no request; force is true only for
     * pull-to-refresh and event-triggered refreshes.
     */
    private void loadGoods(boolean force) {
        if (TextUtils.isEmpty(goodsId)) {
            showEmptyState();
        } else {
            presenter.loadGoodsDetail(goodsId, goodsSource, force);
        }
    }

    /**
     * Puts the main picture at index 0 of the given list, which is changed in place. With more
     * than one image the pager starts at bannerCount × 10000 so it can be swiped both ways, and
     * the indicator shows the position modulo the count.
     */
    private void showBanner(List<String> imageUrls) {
        if (isFinishing()) {
            return;
        }
        if (imageUrls == null) {
            imageUrls = new ArrayList<>();
        }
        if (goods != null) {
            imageUrls.add(0, goods.getPicUrl());
        }
        bannerCount = imageUrls.size();
        if (bannerCount > 0) {
            if (bannerAdapter == null) {
                bannerAdapter = new GoodsDetailPageAdapter(this);
                bannerAdapter.setOnImageClickListener(this);
            }
            bannerAdapter.setImageUrls(imageUrls);
            bannerPager.setAdapter(bannerAdapter);
            bannerPager.setOffscreenPageLimit(1);
            bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // With 4 images, position 40001 shows "2/4": 40001 % 4 = 1, plus 1.
                    tvBannerIndicator.setText( (position % bannerCount + 1) + "/" + bannerCount );
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            if (bannerCount > 1) {
                //从中间位置开始，便于前后循环滑动
                bannerPager.setCurrentItem(bannerCount * 10000);
                bannerPager.startAutoPlay();
                tvBannerIndicator.setVisibility(View.VISIBLE);
            } else {
                tvBannerIndicator.setVisibility(View.GONE);
                bannerPager.stopAutoPlay();
            }
        }
    }

    /**
     * Handles the back button, both coupon entries, the upgrade/login guide row and the share
     * button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.lv_get_coupon:
            case R.id.ll_get_coupon:
                // Ignored while a share request is running or before any goods is bound; header
                // and footer taps log different coupon events, then open the same coupon flow.
                if (shareLoadingFlag || goods == null) {
                    return;
                }
                int bId = v.getId();
                if (bId == R.id.ll_get_coupon) {
                    WlbStatisticHelper.onEvent("detail_C_coupon1_" + getStatPrefix() + activityToDetail + "_" + goods.getGoodsId());
                    WlbStatisticHelper.onEvent("detail_C_coupon1_" + getStatPrefix() + activityToDetail);
                } else if (bId == R.id.lv_get_coupon){
                    WlbStatisticHelper.onEvent("detail_C_coupon2_" + getStatPrefix() + activityToDetail + "_" + goods.getGoodsId());
                    WlbStatisticHelper.onEvent("detail_C_coupon2_" + getStatPrefix() + activityToDetail);
                }
                openShareDialog();
                break;
            case R.id.ll_proxy_guide:
                // Users who are not logged in go to login if a login was recorded before,
                // otherwise to register with a login button; logged-in users open the upgrade URL,
                // if one exists, in a web page.
                if (!UserHelper.getInstance().isLoggedIn()) {
                    if (SharedPrefs.getBoolean("key_has_login_record", false)) {
                        LoginActivity.start(this);
                    } else {
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("key_need_loginbtn", true);
                        RegisterActivity.startWithParams(this, params);
                    }
                    WlbStatisticHelper.onEvent("detail_c_login");
                } else {
                    String url = null;
                    if (goods != null && goods.upgrade != null) {
                        url = goods.upgrade.getUrl();
                    }
                    if (!TextUtils.isEmpty(url)) {
                        WlbStatisticHelper.onEvent("detail_c_upgrade");
                        // Appends the source parameter with "?" or "&", depending on whether the
                        // URL already has a query.
                        if (!url.contains("?")) {
                            url = url + "?source=appDetails";
                        } else {
                            url = url + "&source=appDetails";
                        }
                        WebViewActivity.launchPage(this,"", url);
                    }
                }
                break;
            case R.id.lv_proxy_share:
                if (goods == null) {
                    return;
                }
                WlbStatisticHelper.onEvent("detail_C_share_" + (goodsSource == 1 ? "pdd" : "tb") + "_" + activityToDetail);
                WlbStatisticHelper.onEvent("detail_C_share_" + activityToDetail + "_" + goods.getGoodsId());
                // Sharing needs login; the popup itself is shown only when it has not been
                // released by onDestroy.
                if (UserHelper.getInstance().isLoggedIn()) {
                    if (sharePopup != null) {
                        sharePopup.showAt(v);
                    }
                } else {
                    LoginActivity.start(this);
                }
                break;
            default:
        }
    }

    /**
     * Coupon path: asks the manager for coupon data for the current goods; the result returns
     * through onShareReady.
     */
    private void openShareDialog() {
        initShareDialog();
        if (shareDialog != null) {
            shareDialog.obtainCouponData(goods);
        }
    }

    /**
     * Share path used when no valid share data is cached; the manager is asked for share data with
     * type 1.
     */
    private void openShareDialogByType() {
        initShareDialog();
        if (shareDialog != null) {
            shareDialog.obtainShareData(goods, 1);
        }
    }



    /**
     * Also stops the spinner, and reports a network error through the empty view whatever caused
     * the empty state.
     */
    private void showEmptyState() {
        if (isFinishing()) {
            return;
        }
        if (emptyView != null) {
            loadingView.stopAnimation();
            layoutContent.setVisibility(View.GONE);
            emptyView.showNetError();
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 用户信息变化时，更新界面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dealUserTypeUpdateEvent(UpdateUserTypeEvent event) {
        if (!ActivityUtils.isUnusable(this)) {
            if (refreshLayout != null) {
                refreshLayout.autoRefresh();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dealLoginStatusEvent(UpdateUserInfoEvent event) {
        if (!ActivityUtils.isUnusable(this)) {
            if (event != null) {
                //清掉缓存的分享链接，登录状态更新后再请求
                if (goods != null) {
                    goods.setCouponClickUrl("");
                    goods.setGoodsUrl("");

                }
                tkl = null;
                shareUrl = null;
                if (refreshLayout != null) {
                    refreshLayout.autoRefresh();
                }
            }
        }
    }

    /**
     * Leaves the last viewed goods in GoodsDetailCache; the image request parameters are stored
     * only when the images were never loaded into goods.imgList. The presenter then saves its
     * recommendations.
     */
    private void publishGoodsDetail() {
        if (goods != null) {
            GoodsDetail detail = new GoodsDetail();
            detail.item = goods;
            if (goods.imgList == null && requestParams != null) {
                detail.imageParams = requestParams;
            }
            GoodsDetailCache.getInstance().setDetail(detail);
            if (presenter != null) {
                presenter.saveRecommendGoods();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        com.torvivik.common.log.Logger.log("GoodsDetailActivity", "onDestroy");
        if (UserHelper.getInstance().isStarPassBound()) {
            EventBus.getDefault().post(new TimerStartEvent(true));
        }
        EventBusUtil.unregister(this);
        publishGoodsDetail();
        StateFlags.getInstance().setShowGuide(false);
        if (presenter != null) {
            presenter.onCallback();
        }
        // Clearing views is best effort; any Throwable is swallowed.
        try {
            bannerPager.removeAllViews();
            rvList.removeAllViews();
        } catch (Throwable e) {
        }

        if (emptyView != null) {
            emptyView.setOnEmptyClickListener(null);
        }

        if (shareDialog != null) {
            shareDialog.destroy();
            shareDialog = null;
        }
        destroyed2 = true;
        sharePopup = null;
        flushPreloadUrls();
        resumeImageLoading();
    }

    @Override
    public void showImages(List<String> imgList) {
        if (!ActivityUtils.isUnusable(this)) {
            if (detailImageAdapter != null && imgList != null && !imgList.isEmpty()) {
                detailImageAdapter.setImages(imgList);
                if (goods != null && goods.imgList == null) {
                    //缓存请求到的图片列表
                    goods.imgList = imgList;
                }
            }
        }
    }

    /**
     * 有返回大图列表时，展示
     */
    @Override
    public void showDetailList(List<String> imgList) {
        if (!ActivityUtils.isUnusable(this)) {
            showBanner(imgList);
        }
    }

    @Override
    public void onLoadFinished() {
        if (!ActivityUtils.isUnusable(this)) {
            refreshLayout.finishRefresh(0);
            if (loadingView != null) {
                loadingView.stopAnimation();
            }
        }
    }

    @Override
    public void onLoadFailed() {
        if (!ActivityUtils.isUnusable(this)) {
            if (goods == null) {
                showEmptyState();
            } else {
                showDetailContent();
            }
        }
    }

    /**
     * Passed with the recommendation request and carried onto every loaded Goods when it is
     * non-empty.
     */
    private String extraInfo;

    @Override
    public void reportStayDuration() {
        try {
            statJson = new JSONObject();
            statJson.put("task_name", "liulanshangpin");
            statJson.put("task_cat", "goods");
            statJson.put("trigger_time", System.currentTimeMillis());
            statJson.put("details_num", TaskManager.getInstance().getDetailCount());
            statJson.put("list_num", TaskManager.getInstance().getGoodsCount());
            statJson.put("stay_duration", stayDuration);
            if (!resumed2) {
                WlbStatisticHelper.onSelfDefinedEvent(ActivityTracker.getApplication(), statJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void showTask(TaskData data) {
        if (ActivityUtils.isUnusable(this)) {
            return;
        }
        if (data == null) {
            return;
        }
        if(resumed2) {
            Logger.t(TAG_TASK_REPORT).d("data " + JSON.toJSONString(data));
            // 如果是首次调用商品详情接口，【isFirst】 返回1
            if (data.getIsFirst() == 1) {
                TaskManager.getInstance().setFirstGoodsDetail(true); //首次进入刷新到本地
                TaskManager.getInstance().resetPendingCount();
            } else {
                showTaskReward();
            }
        }
    }

    @Override
    public void showGoods(Goods data) {
        if (!ActivityUtils.isUnusable(this)) {
            if (data == null || TextUtils.isEmpty(data.getTitle())) {
                showEmptyState();
            } else {
                if (!TextUtils.isEmpty(extraInfo)) {
                    data.extraInfo = extraInfo;
                }
                goods = data;
                layoutContent.setVisibility(View.VISIBLE);
                bindGoods();
                if (!firstLoaded) {
                    handleGuideState();
                    maybeShowFooterGuide();
                    firstLoaded = true;
                }
                requestRecommendGoods();
            }
        }
    }

    private void requestRecommendGoods() {
        if (presenter != null && goods != null) {
            presenter.loadRecommendGoods(goods.getGoodsId(), goods.goodsSource, goods.extraInfo);
        }
    }

    @Override
    public void showShop(String shopTitle, String shopPic) {
        if (!ActivityUtils.isUnusable(this)) {
            if (TextUtils.isEmpty(shopTitle)) {
                return;
            }
            if (goods == null) {
                return;
            }
            goods.shopTitle = shopTitle;
            goods.shopPicUrl = shopPic;
            tvShopTitle.setText(goods.shopTitle);
            if (!TextUtils.isEmpty(goods.shopPicUrl)) {
                ImageLoader.display(ivShopIcon, goods.shopPicUrl);
                ivShopIcon.setVisibility(View.VISIBLE);
            } else {
                ivShopIcon.setVisibility(View.GONE);
            }
            if (goods.getItemType() == Goods.ItemType.PDD) {
                layoutShop.setVisibility(View.GONE);
            } else {
                layoutShop.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Makes sure a banner exists, using the main picture when no image list arrived, then runs the
     * same one-time guide logic as showGoods.
     */
    public void showDetailContent() {
        if (!ActivityUtils.isUnusable(this)) {
            if (goods != null) {
                //如果没有图片，就用主图
                if (bannerCount <= 0) {
                    showBanner(null);
                }
                layoutContent.setVisibility(View.VISIBLE);
                if (!firstLoaded) {
                    handleGuideState();
                    maybeShowFooterGuide();
                    firstLoaded = true;
                }
            }
        }
    }

    @Override
    public void onImageSelected(String url) {
        if (!TextUtils.isEmpty(url)) {
            preloadUrls.add(url);
        }
    }

    /**
     * Evictions run on a pool thread, so the cache work does not block onDestroy.
     */
    public void flushPreloadUrls() {
        if (!preloadUrls.isEmpty()) {
            ThreadUtils.executeOnPool(new Runnable() {
                @Override
                public void run() {
                    for (String url : preloadUrls) {
                        ImageLoader.evictFromCache(url);
                    }
                }
            });
        }
    }

    GoodsPriceSpans goodsInfo = null;

    /**
     * 图片加载参数
     */
    private GoodsDetailRequestParams requestParams;


    @Override
    public void showImageParams(GoodsDetailRequestParams reqParams) {
        if (!ActivityUtils.isUnusable(this)) {
            requestParams = reqParams;
        }
    }

    @Override
    public void showRecommendList(List<Goods> list) {
        if (!ActivityUtils.isUnusable(this)) {
            if (list != null && list.size() != 0) {
                recommendContainer.setVisibility(View.VISIBLE);
                if (recommendAdapter == null) {
                    recommendAdapter = new RecommendGoodsAdapter(list);
                    recommendAdapter.setOnItemClickListener(new ItemClickListener() {
                        @Override
                        void onItemClick(Goods target) {
                            if (target != null) {
                                GoodsDetailActivity.startWithGoods(GoodsDetailActivity.this, target, "xs");
                                WlbStatisticHelper.onEvent("xs_c");

                            }
                        }
                    });
                    rvRecommend.setAdapter(recommendAdapter);
                    WlbStatisticHelper.onEvent("xs_s");
                } else {
                    recommendAdapter.setGoods(list);
                }
            } else {
                recommendContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onRecommendFailed() {
        if (!ActivityUtils.isUnusable(this)) {
            recommendContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Strikes through the whole text; empty input gives an empty span with no styling.
     */
    private SpannableString strikeText(String text) {
        SpannableString content;
        if (!TextUtils.isEmpty(text)) {
            content = new SpannableString(text);
            content.setSpan(new StrikethroughSpan(), 0, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        } else {
            content = new SpannableString("");
        }
        return content;
    }

    /**
     * Shows the reserve price struck through, but switches to the cost price when there is a
     * coupon or when the reserve price is lower: reserve 99 with cost 120 shows 120.
     */
    public SpannableString buildOriginalPriceSpan() {
        SpannableString content;
        if (goods == null) {
            content = new SpannableString("");
        } else {
            float price = goods.reservePrice;
            if (goods.hasCoupon()
                    || goods.reservePrice < goods.getCostPrice()) {
                price = goods.getCostPrice();
            }
            String text = NumberUtils.formatFloatCount(price);
            content = strikeText(text);
        }
        return content;
    }

    /**
     * Stores the share data and tags it with the goods source, then validates it per source: 0 and
     * 1 have their own handlers, and any other source only shows an error toast.
     */
    private void onShareLoaded(GoodsShare share) {
        if (!ActivityUtils.isUnusable(this)) {
            goodsShare = share;
            if (goodsShare != null && goods != null) {
                goodsShare.setPlatform(goods.goodsSource);
            }
            switch (goodsSource) {
                case 0:
                    onTaoShareLoaded(share);
                    break;
                case 1:
                    onPddShareLoaded(share);
                    break;
                default:
                    ToastUtil.showShortToast(R.string.detail_loadshare_error);
                    break;
            }
        }
    }

    private String qrCodeUrl;
    private String tkl;
    private String shareUrl;
    private GoodsShare goodsShare;

    /**
     * Updates which popup entries are enabled, then checks the field the chosen channel needs: the
     * token text for TAO_CODE, the link for the rest. With no channel chosen (the coupon path), it
     * calls onShareChannelSelected with null, which returns at once.
     */
    private void onTaoShareLoaded(GoodsShare share) {
        if (!ActivityUtils.isUnusable(this)) {
            if (share == null) {
                ToastUtil.showShortToast(R.string.detail_loadshare_error);
            } else {
                tkl = share.getTkl();
                shareUrl = share.getShareUrl();
                if (sharePopup != null) {
                    sharePopup.updateEnabled(tkl, shareUrl);
                }
                if (shareChannel != null) {
                    if (shareChannel == ShareTarget.TAO_CODE) {
                        //点击的复制淘口令
                        if (TextUtils.isEmpty(tkl)) {
                            ToastUtil.showShortToast(R.string.detail_loadshare_error);
                            return;
                        }
                    } else {
                        //复制链接、图片等，需要复制链接
                        if (TextUtils.isEmpty(shareUrl)) {
                            ToastUtil.showShortToast(R.string.detail_loadshare_error);
                            return;
                        }
                    }
                }
                onShareChannelSelected(shareChannel);
            }

        }
    }

    /**
     * For this source, COPY_LINK needs the share link and every other channel needs the QR code
     * URL; a missing one shows an error and stops before sharing.
     */
    private void onPddShareLoaded(GoodsShare share) {
        if (!ActivityUtils.isUnusable(this)) {
            if (share == null) {
                ToastUtil.showShortToast(R.string.detail_loadshare_error);
            } else {
                qrCodeUrl = share.qrCodeUrl;
                shareUrl = share.getShareUrl();
                if (shareChannel != null) {
                    //复制链接需要链接，其他渠道需要二维码
                    if (shareChannel == ShareTarget.COPY_LINK) {
                        if (TextUtils.isEmpty(shareUrl)) {
                            ToastUtil.showShortToast(R.string.detail_loadshare_error);
                            return;
                        }
                    } else {
                        if (TextUtils.isEmpty(qrCodeUrl)) {
                            ToastUtil.showShortToast(R.string.detail_loadshare_error);
                            return;
                        }
                    }
                }
                onShareChannelSelected(shareChannel);
            }
        }
    }

    private CouponAndShareManager shareDialog;

    private String goodsId;

    private String activityToDetail;

    private int goodsSource;

    /**
     * 统计用的前缀
     */
    private String getStatPrefix() {
        String prefix = null;
        switch (goodsSource) {
            case 0:
                prefix = "tb_";
                break;
            case 1:
                prefix = "pdd_";
                break;
            default:
                prefix = "null_";
                break;
        }
        return prefix;
    }

    private Goods goods;

    private DetailPresenter presenter;

    private GoodsDetailPageAdapter bannerAdapter;

    /**
     * Zero until showBanner runs with at least one image; showDetailContent uses that to decide
     * whether to build the fallback banner.
     */
    private int bannerCount;

}
