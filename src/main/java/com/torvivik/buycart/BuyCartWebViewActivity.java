/*
 * Shows a cart page inside a WebView behind a pull-to-refresh layout, injects a script into the
 * page once it finishes loading, and then shows how many coupons and how much money the cart items
 * yield. Login state has three levels, computed by updateLoginState, and it drives both the header
 * styling (updateHeaderStyle) and whether loading starts at all (onLoginChanged, loadWebPage). A
 * refresh runs onLoginChanged or setRefreshState, then the refresh listener or loadWebPage, then
 * the WebViewClient callbacks, which switch between content, loading and empty views. The cart
 * data results come back through the BuyCartView callbacks (onDataEmpty, onCouponUpdated,
 * onCacheCleared), which update resultText, the coupon numbers and an optional one-time guide
 * popup. onCreate registers the activity with the event bus and attaches the presenter, and
 * onDestroy releases both.
 */
package com.torvivik.buycart;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.baichuan.android.trade.model.OpenType;
import com.lzy.okgo.OkGo;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;
import com.torvivik.R;
import com.torvivik.alibc.TaobaoAuthManager;
import com.torvivik.api.HttpUtils;
import com.torvivik.base.BaseActivity;
import com.torvivik.buycart.callback.BuyCartView;
import com.torvivik.buycart.manager.BuyCartManager;
import com.torvivik.buycart.presenter.CartDataPresenter;
import com.torvivik.buycart.view.CouponResultView;
import com.torvivik.event.UpdateUserInfoEvent;
import com.torvivik.event.UpdateUserTypeEvent;
import com.torvivik.home.view.EmptyView;
import com.torvivik.os.ActivityTracker;
import com.torvivik.statistic.WlbStatisticHelper;
import com.torvivik.common.ActivityUtils;
import com.torvivik.util.EventBusUtil;
import com.torvivik.utils.ScriptUtil;
import com.torvivik.util.StatusBarUtil;
import com.torvivik.util.ToastUtil;
import com.torvivik.view.BuyCartHeaderLinearLayout;
import com.torvivik.view.MaterialHeader;
import com.torvivik.view.ScrollWebView;
import com.torvivik.view.WebProgressBar;
import com.torvivik.view.popwindow.AnchorPopupWindow;
import com.torvivik.webview.CouponWebViewActivity;
import com.torvivik.webview.JavaInterface;
import com.torvivik.webview.WebViewActivity;
import com.torvivik.webview.WebViewManager;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BuyCartWebViewActivity extends BaseActivity implements BuyCartView {
    /**
     * Picks the network-error variant of the empty view in setEmptyViewType. Any other value shows
     * the plain empty variant.
     */
    private static final int NETWORK_ERROR_TYPE = 1;
    private static final int DEFAULT_ERROR_TYPE = 2;
    /**
     * Values of resultState. setResultState maps each one to the text of resultText, and
     * onResultClicked maps each one to the action taken on a tap.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_COUPON = 1;
    private static final int STATE_REBATE = 2;
    private static final int STATE_NO_NETWORK = 3;
    private static final int STATE_LOADING = 4;
    private static final int STATE_JS_ERROR = 5;
    private static final String LOGIN_URL_MOBILE = "login.m.taobao.com/login";
    private static final String LOGIN_URL_PC = "login.taobao.com/member/login";
    /**
     * Three login levels. LOGIN_NOT_LOGGED means the auth helper is missing or unauthorized,
     * LOGIN_TAOBAO means the helper is authorized but BuyCartManager is not, and LOGIN_LOGGED
     * means both are authorized.
     */
    private static final int LOGIN_NOT_LOGGED = 0;
    private static final int LOGIN_TAOBAO = 1;
    private static final int LOGIN_LOGGED = 2;
    /**
     * Delay between deciding to show the guide and actually showing it, giving resultText time to
     * settle before the popup anchors to it.
     */
    private static final long GUIDE_SHOW_DELAY_MS = 250L;

    private ScrollWebView webView;
    private TextView titleText;
    private ImageView backButton;
    private WebViewClient webViewClient;
    private WebChromeClient chromeClient;

    private TextView helpText;
    private TextView resultText;
    private ImageView headerBg;
    private BuyCartHeaderLinearLayout header;
    private LinearLayout titleBar;
    private RelativeLayout rootLayout;
    private FrameLayout contentLayout;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout alibcLoginLayout;

    private EmptyView emptyView;
    private View loadingView;
    private WebProgressBar progressBar;
    private CouponResultView couponNumView;
    private CouponResultView couponAmountView;

    private JavaInterface jsInterface;
    private CartDataPresenter dataPresenter;
    private TaobaoAuthManager loginHelper;
    private AnchorPopupWindow guidePopup;
    private AnimationDrawable fingerAnim;

    /**
     * Pixel height of the refresh header, read once in onCreate. It sets the header height and
     * scales the background parallax while pulling.
     */
    private int headerHeight;
    /**
     * Starts as STATE_LOADING so that a tap on the result text does nothing until a real result
     * arrives, because onResultClicked ignores this state.
     */
    private int resultState = STATE_LOADING;
    /**
     * Set by onReceivedError and cleared by onPageStarted. While it is true, onPageFinished and
     * onProgressChanged leave the error view alone and do not swap back to web content.
     */
    private boolean loadError = false;
    /**
     * Holds LOGIN_LOGGED only until updateLoginState runs in onCreate. Every is*Login helper reads
     * this field rather than querying the managers again.
     */
    private int loginState = LOGIN_LOGGED;
    /**
     * Cleared before opening help, a result page or the guide target, so the next onStart does not
     * trigger a refresh. onLoginChanged sets it back to true after each use.
     */
    private boolean shouldRefreshOnResume = true;

    /**
     * Launches from the application context through ActivityUtils, so callers need no Activity
     * reference.
     */
    public static void start() {
        ActivityUtils.startActivity(ActivityTracker.getApplication(), BuyCartWebViewActivity.class);
    }

    /**
     * Order matters here. Views must be bound before listeners and the refresh layout are set up,
     * and the login state must be known before resetViews and initWebView. The actual first load
     * waits for onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_cart);
        StatusBarUtil.addStatusBarPadding(findViewById(R.id.buy_cart_top_status_view));

        loginHelper = new TaobaoAuthManager(this);
        dataPresenter = new CartDataPresenter();
        dataPresenter.attachView(this);
        EventBusUtil.register(this);
        headerHeight = getResources().getDimensionPixelOffset(R.dimen.buy_cart_refresh_header_height);

        bindViews();
        setListeners();
        initRefreshLayout();
        updateLoginState();
        resetViews();
        initWebView();
    }

    private void bindViews() {
        rootLayout = findViewById(R.id.rl_buy_cart);
        webView = findViewById(R.id.buy_car_web_view);
        titleText = findViewById(R.id.tv_buy_cart_title);
        backButton = findViewById(R.id.iv_buy_cart_back);
        helpText = findViewById(R.id.tv_buy_cart_help);
        header = findViewById(R.id.ll_buy_cart_header);
        titleBar = findViewById(R.id.rl_title);
        refreshLayout = findViewById(R.id.buy_cart_refresh_layout);
        headerBg = findViewById(R.id.buy_cart_header_bg);
        emptyView = findViewById(R.id.buy_cart_empty_view);
        loadingView = findViewById(R.id.activity_data_loading_view);
        progressBar = findViewById(R.id.progress_bar);
        contentLayout = findViewById(R.id.buy_cart_content);
        alibcLoginLayout = findViewById(R.id.ll_buy_cart_alibc_unlogin);
        couponNumView = findViewById(R.id.crv_buy_cart_coupon_num);
        couponAmountView = findViewById(R.id.crv_buy_cart_coupon_amount);
        resultText = findViewById(R.id.tv_buy_cart_result);
    }

    private void initRefreshLayout() {
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableOverScrollBounce(true);
        refreshLayout.setHeaderHeightPx(headerHeight);
        // The cast assumes the layout's refresh header is a MaterialHeader. The null check only
        // covers the case where there is no header at all.
        MaterialHeader header = (MaterialHeader) refreshLayout.getRefreshHeader();
        if (header != null) {
            header.setProgressColors(new int[]{getApplicationContext().getResources().getColor(R.color.refresh_color)});
        }
        // Dashes are the placeholder until real coupon data arrives. The same placeholder is
        // restored on JS error and on the empty or error view.
        updateCoupon("-", "-");
        // The finger animation drawable is loaded once and shared by every guide popup.
        // createGuidePopup attaches it, and onDestroy stops it and drops it.
        fingerAnim = (AnimationDrawable) getResources().getDrawable(R.drawable.buy_cart_guide_finger_anim);
    }

    private void setListeners() {
        // Whenever the page scrolls, pull-to-refresh is re-enabled, but only at the fully
        // logged-in level. This restores refresh after a header touch disabled it.
        webView.setOnWebViewScrollChangeListener(() -> setRefreshEnabled(isLoggedIn()));
        // Turns refresh off while the header strip is being touched, so a drag on it is not taken
        // as a pull-to-refresh gesture.
        header.setOnHeaderTouchListener(touching -> setRefreshEnabled(!touching));
        // Every pull-to-refresh, including those started by autoRefresh in setRefreshState, ends
        // up here. The page loads only if the auth helper is authorized.
        refreshLayout.setOnRefreshListener((OnRefreshListener) layout -> {
            if (loginHelper != null && loginHelper.isAuthorized()) {
                WlbStatisticHelper.onEvent("gwc_c_refresh");
                loadWebPage();
            }
        });
        refreshLayout.setOnMultiPurposeListener(new SimpleMultiPurposeListener() {
            @Override
            public void onHeaderPulling(RefreshHeader header, float headerMovingRatio, int offset, int headerHeight, int maxDragHeight) {
                // Slides the header background in step with the pull. For example, with
                // headerHeight 200 px and a ratio of 0.25 the offset is -150 px, and at a ratio of
                // 1 it is 0.
                headerBg.setTranslationY(-BuyCartWebViewActivity.this.headerHeight * (1f - headerMovingRatio));
            }

            @Override
            public void onHeaderReleasing(RefreshHeader header, float headerMovingRatio, int offsetPx, int headerHeight, int maxDragHeight) {
                headerBg.setTranslationY(-BuyCartWebViewActivity.this.headerHeight * (1f - headerMovingRatio));
            }
        });
        // The remaining click handlers follow. Help and the result text are routed through
        // openHelp and onResultClicked so that shouldRefreshOnResume is cleared before leaving the
        // page.
        backButton.setOnClickListener(v -> finish());
        helpText.setOnClickListener(v -> {
            WlbStatisticHelper.onEvent("gwc_c_help");
            openHelp();
        });
        findViewById(R.id.buy_cart_alibc_login_btn).setOnClickListener(v -> {
            if (loginHelper != null) {
                WlbStatisticHelper.onEvent("gwc_c_sq");
                loginHelper.authorize();
            }
        });
        resultText.setOnClickListener(v -> onResultClicked());
        emptyView.setOnEmptyClickListener(() -> setRefreshState(true, true));

        if (loginHelper != null) {
            loginHelper.setListener(new TaobaoAuthManager.AuthListener() {
                @Override
                public void onAuthSuccess() {
                    updateLoginState();
                    onLoginChanged();
                    // The header restyle is posted 30 ms later and skipped if the activity is no
                    // longer usable by then. onLoginChanged has already applied the new state to
                    // refresh and loading.
                    postRunnableDelayed(() -> {
                        if (!ActivityUtils.isUnusable(BuyCartWebViewActivity.this)) {
                            updateHeaderStyle();
                        }
                    }, 30L);
                    WlbStatisticHelper.onEvent("gwc_c_sqsuccess");
                }

                @Override
                public void onAuthFailure() {
                    WlbStatisticHelper.onEvent("gwc_c_sqfail");
                }
            });
        }
    }

    /**
     * Runs on every return to the foreground. It restyles for the current login state and, unless
     * shouldRefreshOnResume was cleared, starts a refresh.
     */
    @Override
    protected void onStart() {
        super.onStart();
        updateHeaderStyle();
        onLoginChanged();
    }

    /**
     * The guide popup is dismissed and discarded whenever the activity stops, so a later showGuide
     * builds a fresh one.
     */
    @Override
    protected void onStop() {
        super.onStop();
        dismissGuide();
    }

    /**
     * Checks the auth helper first and BuyCartManager second, so a missing or unauthorized helper
     * always yields LOGIN_NOT_LOGGED whatever the manager reports.
     */
    private void updateLoginState() {
        if (!(loginHelper != null && loginHelper.isAuthorized())) {
            loginState = LOGIN_NOT_LOGGED;
        } else if (!BuyCartManager.getInstance().isAuthorized()) {
            loginState = LOGIN_TAOBAO;
        } else {
            loginState = LOGIN_LOGGED;
        }
    }

    /**
     * Builds one WebViewClient and one WebChromeClient and keeps them in fields, because
     * loadWebPage passes both to loginHelper.openInWebView on the first load.
     */
    private void initWebView() {
        if (webView != null) {
            WebViewManager.addConfigToWebView(webView);

            // Cookies are enabled for the whole app process through CookieManager, not just for
            // this view.
            CookieManager.getInstance().setAcceptCookie(true);

            jsInterface = new JavaInterface(this, webView);
            // Page scripts reach jsInterface under the name "interface". onDestroy calls
            // jsInterface.destory.
            webView.addJavascriptInterface(jsInterface, "interface");

            webViewClient = new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true cancels the WebView's own navigation, which is the case for
                    // every non-login URL, including null or empty ones, after they are handed to
                    // the coupon page.
                    boolean result = true;
                    // Taobao login pages load in place; any other link opens in the coupon page
                    if (!TextUtils.isEmpty(url) && (url.contains(LOGIN_URL_MOBILE)
                            || url.contains(LOGIN_URL_PC))) {
                        result = super.shouldOverrideUrlLoading(view, url);
                    } else {
                        // The coupon page is launched from the application context with an empty
                        // title, so any link the cart page follows leaves this screen.
                        CouponWebViewActivity.launchCouponPage(ActivityTracker.getApplication(), "", url, true);
                    }
                    return result;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    if (webView != null) {
                        // Each new page starts at the top. Otherwise a reload would keep the
                        // previous scroll offset.
                        webView.scrollTo(0, 0);
                    }
                    // A small nonzero start value makes the bar visible straight away, before the
                    // first onProgressChanged arrives.
                    setProgress(2.0F);
                    setProgressVisible(true);
                    loadError = false;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Acts only on a load that is fully complete and error-free. onPageFinished
                    // can fire for partial loads or after an error, and those must not replace the
                    // error view.
                    if (!ActivityUtils.isUnusable(BuyCartWebViewActivity.this) && !loadError &&
                            webView != null && webView.getProgress() == 100) {
                        setProgress(100.0F);
                        showWebContent();
                        setProgressVisible(false);
                        // The script is injected only when the finished URL is the cart URL
                        // (prefix match) and the user is at LOGIN_LOGGED. Any other page, such as
                        // a login page, ends in the JS error state.
                        if (!url.startsWith(BuyCartManager.getInstance().getCartUrl()) || !isLoggedIn()) {
                            showJsError();
                        } else {
                            String script = ScriptUtil.getScript(BuyCartManager.getInstance().getScriptName());
                            if (webView == null || TextUtils.isEmpty(script)) {
                                showJsError();
                            } else {
                                // Runs the named script in the current page through a javascript:
                                // URL. An empty script lookup falls through to showJsError
                                // instead.
                                webView.loadUrl("javascript:" + script);
                            }
                        }
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    // Flagging the error first stops the later onPageFinished and
                    // onProgressChanged calls from showing the web content over the error view.
                    loadError = true;
                    showErrorState(NETWORK_ERROR_TYPE);
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Any certificate error cancels the load. The page then stays on whatever view
                    // was showing, because neither the error view nor the content view is chosen
                    // here.
                    handler.cancel();
                }
            };
            if (webView != null) {
                webView.setWebViewClient(webViewClient);
            }

            // Progress values are ignored once loadError is set. Between 21 and 99 the content is
            // revealed early. For example, 50 shows the page while 15 and 100 do not, since 100 is
            // left to onPageFinished.
            chromeClient = new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    if (!loadError) {
                        progressBar.setProgress(newProgress);
                        if (newProgress > 20 && newProgress < 100) {
                            showWebContent();
                        }
                    }
                }
            };
            if (webView != null) {
                webView.setWebChromeClient(chromeClient);
            }
        }
    }

    /**
     * Only loads when the user is past LOGIN_NOT_LOGGED and a WebView and auth helper exist.
     * Otherwise it just stops the refresh spinner so a pull does not hang.
     */
    private void loadWebPage() {
        if (webView != null && loginHelper != null && !isNotLoggedIn()) {
            if (!HttpUtils.isNetworkAvailable()) {
                showErrorState(NETWORK_ERROR_TYPE);
            } else {
                setResultState(STATE_LOADING);
                // An empty URL means nothing has been loaded yet. The first load goes through the
                // auth helper with the cart URL, and every later load reloads the current page.
                if (TextUtils.isEmpty(webView.getUrl())) {
                    loginHelper.openInWebView(webView, webViewClient, chromeClient, BuyCartManager.getInstance().getCartUrl(), OpenType.H5);
                } else {
                    webView.reload();
                }
            }
        } else {
            setRefreshing(false);
        }
    }

    /**
     * Does nothing but show a toast when the network is down. Otherwise it asks the presenter for
     * each item id BuyCartManager extracts from the URL, and each result arrives through the
     * BuyCartView callbacks.
     */
    public void loadCartItems(String url) {
        if (!HttpUtils.isNetworkAvailable()) {
            showToast(R.string.network_request_failed);
        } else {
            List<String> cartItems = BuyCartManager.getInstance().getCartItems(url);
            if (cartItems != null && !cartItems.isEmpty() && dataPresenter != null) {
                // Pending requests from an earlier load are cancelled before new ones are issued,
                // so stale results cannot mix with the new batch.
                clearCartCache();
                for (String itemId : cartItems) {
                    dataPresenter.requestItem(itemId, BuyCartManager.getInstance().getSource());
                }
            } else {
                // A missing or empty item list, or a missing presenter, is treated as no data. The
                // result text and guide are updated and the coupon counts are reloaded from
                // BuyCartManager.
                onDataEmpty();
                onCouponUpdated();
            }
        }
    }

    /**
     * Stops the spinner, puts dashes in the coupon fields and switches resultText to the JS error
     * text. A tap on it then retries through onResultClicked.
     */
    public void showJsError() {
        setRefreshing(false);
        updateCoupon("-", "-");
        setResultState(STATE_JS_ERROR);
    }

    /**
     * Initial view state: the loading view covers the page and the WebView is invisible but still
     * laid out, so it can load behind the loading view.
     */
    protected void resetViews() {
        setLoadingVisible(true);
        setWebViewVisible(false);
        showEmptyView(false, DEFAULT_ERROR_TYPE);
    }

    /**
     * Also sets the result text to STATE_NO_NETWORK and dashes the coupon fields by way of
     * showEmptyView, whatever errorType is passed.
     */
    protected void showErrorState(int errorType) {
        setLoadingVisible(false);
        setWebViewVisible(false);
        setProgressVisible(false);
        setRefreshing(false);
        showEmptyView(true, errorType);
    }

    protected void showWebContent() {
        setLoadingVisible(false);
        setWebViewVisible(true);
        showEmptyView(false, DEFAULT_ERROR_TYPE);
    }

    /**
     * Uses INVISIBLE rather than GONE, so the WebView keeps its size and can keep rendering while
     * it is hidden.
     */
    protected void setWebViewVisible(boolean visible) {
        if (webView != null) {
            webView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    protected void setProgress(float progress) {
        progressBar.setProgress(progress);
    }

    protected void setProgressVisible(boolean visible) {
        if (progressBar != null) {
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected void setLoadingVisible(boolean visible) {
        if (loadingView != null) {
            loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Always passes false for hideAnimate. A true argument still goes through the login checks in
     * setRefreshState.
     */
    private void setRefreshing(boolean refreshing) {
        setRefreshState(refreshing, false);
    }

    /**
     * Starting a refresh at the LOGIN_TAOBAO level calls loadWebPage directly. At other levels,
     * autoRefresh triggers the refresh listener, and the listener loads only when the helper is
     * authorized. A refresh already in progress is not restarted.
     */
    private void setRefreshState(boolean refreshing, boolean hideAnimate) {
        if (refreshLayout != null) {
            if (refreshing) {
                if (isTaobaoLogin()) {
                    loadWebPage();
                } else if (!refreshLayout.isRefreshing()) {
                    // hideAnimate false uses the three-argument autoRefresh (zero delay, duration
                    // 1, drag rate 1f). true uses the single-argument form with zero delay.
                    if (!hideAnimate) {
                        refreshLayout.autoRefresh(0, 1, 1f);
                    } else {
                        refreshLayout.autoRefresh(0);
                    }
                }
            } else {
                // A delay of 0 collapses the header at once.
                refreshLayout.finishRefresh(0);
            }
        }
    }

    /**
     * Hiding the empty view changes nothing else. Showing it also sets the variant, the result
     * text and the coupon placeholders.
     */
    protected void showEmptyView(boolean show, int errorType) {
        if (emptyView != null) {
            emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (show) {
            setEmptyViewType(errorType);
            setResultState(STATE_NO_NETWORK);
            updateCoupon("-", "-");
        }
    }

    private void setEmptyViewType(int errorType) {
        if (emptyView != null) {
            if (errorType == NETWORK_ERROR_TYPE) {
                emptyView.showNetError();
            } else {
                emptyView.showEmpty();
            }
        }
    }

    /**
     * Each view gets one of three looks from loginState. LOGIN_LOGGED gets the coloured header and
     * white title, LOGIN_TAOBAO gets a white page with the content visible but no header, and
     * LOGIN_NOT_LOGGED gets a white page with only alibcLoginLayout shown.
     */
    private void updateHeaderStyle() {
        if (rootLayout != null) {
            if (isLoggedIn()) {
                rootLayout.setBackgroundResource(R.drawable.common_header_bg);
            } else {
                rootLayout.setBackgroundColor(Color.WHITE);
            }
        }
        if (headerBg != null) {
            headerBg.setVisibility(isLoggedIn() ? View.VISIBLE : View.GONE);
        }
        if (titleBar != null) {
            titleBar.setBackgroundColor(isLoggedIn() ? Color.TRANSPARENT : Color.WHITE);
        }
        if (titleText != null) {
            // Picks one of three title strings, one per login level.
            titleText.setText(isNotLoggedIn() ? R.string.buy_cart :
                    (isTaobaoLogin() ? R.string.buy_cart_tb : R.string.buy_cart_title));
            Resources resources = getResources();
            titleText.setTextColor(isLoggedIn() ? resources.getColor(R.color.white) : resources
                    .getColor(R.color.buy_cart_no_login_title_color));
        }
        if (backButton != null) {
            backButton.setImageResource(isLoggedIn() ? R.drawable.common_icon_back_white :
                    R.drawable.common_icon_back_black);
        }
        if (helpText != null) {
            helpText.setVisibility(isLoggedIn() ? View.VISIBLE : View.INVISIBLE);
        }
        if (contentLayout != null) {
            contentLayout.setVisibility(isNotLoggedIn() ? View.GONE : View.VISIBLE);
        }
        if (header != null) {
            header.setVisibility(isLoggedIn() ? View.VISIBLE : View.GONE);
        }
        if (alibcLoginLayout != null) {
            alibcLoginLayout.setVisibility(isNotLoggedIn() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Runs on start and after a successful auth. At LOGIN_LOGGED it refreshes only if
     * shouldRefreshOnResume is set, at LOGIN_TAOBAO it always loads, and at LOGIN_NOT_LOGGED it
     * does nothing.
     */
    private void onLoginChanged() {
        if (refreshLayout != null) {
            setRefreshEnabled(isLoggedIn());
        }
        if (isLoggedIn()) {
            if (shouldRefreshOnResume) {
                setRefreshing(true);
            }
        } else if (isTaobaoLogin()) {
            loadWebPage();
        }
        // Set back to true after every call, so clearing the flag skips exactly one refresh.
        shouldRefreshOnResume = true;
    }

    /**
     * num is shown as given. amount is first run through the format resource and then split into
     * two styled spans.
     */
    private void updateCoupon(String num, String amount) {
        couponNumView.setNumber(num);
        couponAmountView.setNumber(buildAmountSpan(formatCouponAmount(amount)));
    }

    /**
     * A coupon takes priority over a rebate. When neither is present the state becomes STATE_NONE,
     * and a tap then opens help.
     */
    private void updateResultState() {
        if (BuyCartManager.getInstance().hasCoupon()) {
            setResultState(STATE_COUPON);
        } else if (BuyCartManager.getInstance().hasRebate()) {
            setResultState(STATE_REBATE);
        } else {
            setResultState(STATE_NONE);
        }
    }

    /**
     * The state is stored even for a value outside the known cases. In that case textId stays 0
     * and the text, enabled flag and colour are left as they were.
     */
    private void setResultState(int state) {
        resultState = state;
        int textId = 0;
        switch (state) {
            case STATE_NONE:
                textId = R.string.buy_cart_result_none;
                break;
            case STATE_COUPON:
                textId = R.string.buy_cart_result_coupon;
                break;
            case STATE_REBATE:
                textId = R.string.buy_cart_result_rebate;
                break;
            case STATE_NO_NETWORK:
                textId = R.string.buy_cart_result_no_network;
                break;
            case STATE_LOADING:
                textId = R.string.buy_cart_loading;
                break;
            case STATE_JS_ERROR:
                textId = R.string.buy_cart_result_load_js_error;
        }
        if (textId != 0) {
            resultText.setText(getResources().getText(textId));
            // Only the loading state disables the text and greys it. Every other state is
            // tappable.
            resultText.setEnabled(!(STATE_LOADING == state));
            resultText.setClickable(!(STATE_LOADING == state));
            resultText.setTextColor(getResources().getColor(STATE_LOADING == state ?
                    R.color.buy_cart_coupon_result_btn_disable :
                    R.color.buy_cart_coupon_result_btn_enable));
        }
    }

    private String formatCouponAmount(String amount) {
        return String.format(getResources().getString(R.string.buy_cart_coupon_amount_format), amount);
    }

    /**
     * Styles the first character with CouponAmountIcon and the rest with CouponAmount. An empty
     * input becomes "¥0". For a 5-character string the spans cover index 0 to 1 and 1 to 5.
     */
    private SpannableString buildAmountSpan(String amount) {
        if (TextUtils.isEmpty(amount)) {
            amount = "¥0";
        }
        SpannableString spannableString = new SpannableString(amount);
        spannableString.setSpan(new TextAppearanceSpan(ActivityTracker.getApplication(), R.style.CouponAmountIcon), 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new TextAppearanceSpan(ActivityTracker.getApplication(), R.style.CouponAmount), 1, amount.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    /**
     * Nothing happens when BuyCartManager has no help URL. In that case shouldRefreshOnResume
     * stays as it was.
     */
    private void openHelp() {
        String url = BuyCartManager.getInstance().getHelpUrl();
        if (!TextUtils.isEmpty(url)) {
            shouldRefreshOnResume = false;
            WebViewActivity.launchPage(ActivityTracker.getApplication(), null, url);
        }
    }

    /**
     * Cancels every OkGo request tagged with a key from BuyCartManager's tag list, then clears the
     * list it was given.
     */
    private void clearCartCache() {
        List<String> allCartKeys = BuyCartManager.getInstance().getCartTags();
        if (allCartKeys != null && !allCartKeys.isEmpty()) {
            for (String key : allCartKeys) {
                OkGo.getInstance().cancelTag(key);
            }
            allCartKeys.clear();
        }
    }

    /**
     * The null check makes this safe to call from listeners that may fire before or after the
     * refresh layout exists.
     */
    private void setRefreshEnabled(boolean enabled) {
        if (refreshLayout != null) {
            refreshLayout.setEnableRefresh(enabled);
        }
    }

    /**
     * Called once the item data is finished, and also by loadCartItems when there are no items. It
     * ends the refresh, sets the result text from BuyCartManager, and may show the guide.
     */
    @Override
    public void onDataEmpty() {
        if (!ActivityUtils.isUnusable(this) && refreshLayout != null) {
            setRefreshing(false);
            updateResultState();
            showGuide();
        }
    }

    @Override
    public void showToast(int messageId) {
        if (!ActivityUtils.isUnusable(this)) {
            ToastUtil.showShortToast(messageId);
        }
    }

    @Override
    public void onCouponUpdated() {
        if (!ActivityUtils.isUnusable(this)) {
            loadCouponInfo();
        }
    }

    @Override
    public void onCacheCleared() {
        if (!ActivityUtils.isUnusable(this)) {
            clearCartCache();
        }
    }

    /**
     * Reads the totals from BuyCartManager. The float is turned into a string with String.valueOf,
     * so 12.5f becomes "12.5" and 0f becomes "0.0" before formatting.
     */
    private void loadCouponInfo() {
        int couponNum = BuyCartManager.getInstance().getCouponCount();
        float couponAmount = BuyCartManager.getInstance().getCouponAmount();
        updateCoupon(String.valueOf(couponNum), String.valueOf(couponAmount));
    }

    /**
     * The guide is only considered when the result is a coupon or rebate and BuyCartManager allows
     * it. The popup is built lazily and shown 250 ms later below resultText, unless the activity
     * has become unusable by then.
     */
    private void showGuide() {
        if ((STATE_COUPON == resultState || STATE_REBATE == resultState) && resultText != null && BuyCartManager
                .getInstance().shouldShowGuide()) {
            resultText.postDelayed(() -> {
                if (!ActivityUtils.isUnusable(BuyCartWebViewActivity.this)) {
                    if (resultText != null) {
                        if (guidePopup == null) {
                            guidePopup = createGuidePopup();
                        }
                        if (guidePopup != null) {
                            guidePopup.showAtGravityWithOffset(resultText, Gravity.BOTTOM, 0f);
                            startFingerAnim();
                        }
                    }
                }
            }, GUIDE_SHOW_DELAY_MS);
        }
    }

    /**
     * Tapping the popup body dismisses it and then acts like a tap on the result text. Any
     * dismissal, including an outside touch, marks the guide as shown and stops the finger
     * animation.
     */
    private AnchorPopupWindow createGuidePopup() {
        AnchorPopupWindow popup = new AnchorPopupWindow(this);
        View contentView = LayoutInflater.from(this).inflate(R.layout.buy_cart_guide_tips, null);
        ((ImageView) contentView.findViewById(R.id.iv_finger)).setImageDrawable(fingerAnim);
        contentView.setOnClickListener(v -> {
            dismissGuide();
            onResultClicked();
        });
        popup.setOnDismissListener(() -> {
            BuyCartManager.getInstance().markGuideShown();
            stopFingerAnim();
        });
        popup.setContent(contentView);
        popup.setOutsideTouchable(true);
        return popup;
    }

    private void dismissGuide() {
        if (guidePopup != null) {
            guidePopup.dismiss();
            // The popup is also detached from the activity and dropped, so the next showGuide
            // builds a new instance.
            guidePopup.clearActivity();
            guidePopup = null;
        }
    }

    /**
     * The animation starts only while the popup is actually showing, and it is not restarted if it
     * is already running.
     */
    private void startFingerAnim() {
        if (guidePopup != null && guidePopup.isShowing()) {
            if (fingerAnim != null && !fingerAnim.isRunning()) {
                fingerAnim.start();
            }
        }
    }

    private void stopFingerAnim() {
        if (fingerAnim != null) {
            fingerAnim.stop();
        }
    }

    /**
     * Every action that leaves the page clears shouldRefreshOnResume. The error states set it back
     * to true and retry at once. STATE_LOADING reaches the default branch and does nothing.
     */
    private void onResultClicked() {
        shouldRefreshOnResume = false;
        switch (resultState) {
            case STATE_COUPON:
                WlbStatisticHelper.onEvent("gwc_c_coupon");
                BuyCartFoundCouponActivity.start(getResources().getString(R.string.buy_cart_found_coupon_title));
                break;
            case STATE_REBATE:
                WlbStatisticHelper.onEvent("gwc_c_fanli");
                BuyCartFoundCouponActivity.start(getResources().getString(R.string.buy_cart_found_rebate_title));
                break;
            case STATE_NONE:
                WlbStatisticHelper.onEvent("gwc_c_gl");
                openHelp();
                break;
            case STATE_NO_NETWORK:
            case STATE_JS_ERROR:
                shouldRefreshOnResume = true;
                setRefreshState(true, true);
                break;
            default:
                break;
        }
    }

    /**
     * Both event handlers run on the main thread and reload the coupon totals from BuyCartManager.
     * The info event does so only for logout updates.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dealUserTypeUpdateEvent(UpdateUserTypeEvent event) {
        if (!ActivityUtils.isUnusable(this)) {
            loadCouponInfo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dealUpdateUserInfoEvent(UpdateUserInfoEvent event) {
        if (!ActivityUtils.isUnusable(this) && event != null && event.getUpdateType() == UpdateUserInfoEvent.LOGOUT) {
            loadCouponInfo();
        }
    }

    /**
     * The WebView is removed from its parent before it is stopped and destroyed. Unregistering
     * from the event bus pairs with the registration in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            // Nulling the field after destroy makes every later callback that checks webView skip
            // its work.
            webView.setVisibility(View.GONE);
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
            System.gc();
        }
        if (loginHelper != null) {
            loginHelper.release();
        }
        if (jsInterface != null) {
            jsInterface.destory();
        }
        if (dataPresenter != null) {
            dataPresenter.detach();
        }
        if (guidePopup != null) {
            guidePopup.clearActivity();
            guidePopup = null;
        }
        if (fingerAnim != null) {
            if (fingerAnim.isRunning()) {
                fingerAnim.stop();
            }
            fingerAnim = null;
        }
        EventBusUtil.unregister(this);
    }

    /**
     * These three checks read the cached loginState, so they reflect the managers only as of the
     * last updateLoginState call.
     */
    private boolean isNotLoggedIn() {
        return loginState == LOGIN_NOT_LOGGED;
    }

    private boolean isTaobaoLogin() {
        return loginState == LOGIN_TAOBAO;
    }

    private boolean isLoggedIn() {
        return loginState == LOGIN_LOGGED;
    }
}
