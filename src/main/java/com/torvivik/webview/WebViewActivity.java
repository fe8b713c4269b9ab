/*
 * onCreate runs a fixed order: the title and URL extras, onReadIntent, view lookup, click binding,
 * WebView setup, then the first load. The WebView follows the activity's resume and pause, and
 * onDestroy dismisses the dialog, releases the bridge and destroys the view. Subclasses change
 * closing through closePage and reloading through loadInitialUrl.
 */
package com.torvivik.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.torvivik.R;
import com.torvivik.base.BaseActivity;
import com.torvivik.config.AppConstants;
import com.torvivik.util.AppLauncher;
import com.torvivik.util.RouterHelper;
import com.torvivik.view.LoadingDialog;
import com.torvivik.view.WebProgressBar;

/**
 * The app's web page (route "/web/banner"): shows the page of the extras "webview_title"/"webview_url" (as
 * RouterHelper.buildWebViewBundle writes them) with the JS bridge JavaInterface as "interface", whose share calls
 * go to the app's share; a page opened with "GSQNeedShare" "1" offers sharing itself in the title bar. Subclasses
 * read their own extras in onReadIntent and follow the loads through onPageLoadStart/onPageLoadFinished.
 */
@Route(path = "/web/banner")
public class WebViewActivity extends BaseActivity implements WebViewShareListener {
    public static final String KEY_TITLE = "webview_title";
    public static final String KEY_URL = "webview_url";
    /**
     * The right-hand button is shown only when both the right title and the right link are
     * present.
     */
    private static final String KEY_RIGHT_TITLE = "webview_right_title";
    private static final String KEY_RIGHT_LINK = "webview_right_link";

    protected WebView webView;
    protected WebViewClient webViewClient;
    protected WebChromeClient chromeClient;
    /**
     * When this comes non-empty from the intent, it wins over the title the page reports.
     */
    protected String pageTitle;
    protected String pageUrl;
    protected View backView;
    protected TextView titleView;
    /** The notice under the title bar: shown when the page can't be loaded. */
    protected View noticeView;
    /** Set by pages that read the "extra_info" extra themselves. */
    protected boolean extraInfoLoaded;
    private TextView rightView;
    private View shareView;
    private WebViewShareHelper shareHelper;
    private WebProgressBar progressBar;
    private JavaInterface javaInterface;
    private LoadingDialog loadingDialog;

    /**
     * Passes no action and does not force a new task, although start still adds one when the
     * context is not an Activity.
     */
    public static void launchPage(Context context, String title, String url) {
        start(context, title, url, false, null);
    }

    public static void start(Context context, String title, String url, boolean newTask, String action) {
        // A null context or an empty URL starts nothing.
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_URL, url);
        if (!TextUtils.isEmpty(action)) {
            intent.setAction(action);
        }
        // An Activity can only be started from a context that is not an Activity as a new task.
        if (newTask || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        Intent intent = getIntent();
        pageTitle = intent.getStringExtra(KEY_TITLE);
        pageUrl = intent.getStringExtra(KEY_URL);
        // Called before initView so that subclass fields from the intent are ready for the views
        // and the first load.
        onReadIntent(intent);
        initView();
        bindEvent();
        initWebView();
        // Loads last, after the clients and the bridge are attached, so the first page already
        // reaches onPageLoadStart and onPageLoadFinished and can call "interface".
        loadInitialUrl();
    }

    /** Reads a page's own extras, before the views are set up. */
    protected void onReadIntent(Intent intent) {
    }

    protected void initView() {
        webView = findViewById(R.id.web_view);
        backView = findViewById(R.id.web_back);
        titleView = findViewById(R.id.web_title);
        rightView = findViewById(R.id.web_right);
        noticeView = findViewById(R.id.web_notice);
        progressBar = findViewById(R.id.web_progress);
        shareView = findViewById(R.id.web_share);
        titleView.setText(pageTitle);
        // The share icon appears only when the extra equals RouterHelper.VALUE_ONE; otherwise the
        // layout's own visibility stays.
        if (RouterHelper.VALUE_ONE.equals(getIntent().getStringExtra(AppConstants.IntentExtras.NEED_SHARE))) {
            shareView.setVisibility(View.VISIBLE);
        }
        String rightTitle = getIntent().getStringExtra(KEY_RIGHT_TITLE);
        if (!TextUtils.isEmpty(rightTitle) && !TextUtils.isEmpty(getIntent().getStringExtra(KEY_RIGHT_LINK))) {
            rightView.setText(rightTitle);
            rightView.setVisibility(View.VISIBLE);
        }
    }

    protected void bindEvent() {
        backView.setOnClickListener(v -> closePage());
        // Opens the right-hand link as a new web page, titled with the button text.
        rightView.setOnClickListener(v -> launchPage(this, rightView.getText().toString(),
                getIntent().getStringExtra(KEY_RIGHT_LINK)));
        // Type 0 makes WebViewShareHelper show its dialog.
        shareView.setOnClickListener(v -> shareWithType(0));
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initWebView() {
        WebViewManager.addConfigToWebView(webView);
        webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Web pages stay in the page; other schemes (taobao://, tel: …) go to the app that opens them.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    // Returning false lets the WebView load http and https itself.
                    return false;
                }
                AppLauncher.openExternalUrl(WebViewActivity.this, url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // A new load hides any notice left by an earlier failed load.
                noticeView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                onPageLoadStart(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                onPageLoadFinished(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The notice stays until the next onPageStarted hides it.
                noticeView.setVisibility(View.VISIBLE);
            }
        };
        chromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs from 0 to 100.
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A title given at the start stays.
                if (TextUtils.isEmpty(pageTitle) && !TextUtils.isEmpty(title)) {
                    titleView.setText(title);
                }
            }
        };
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        // The bridge sends its share calls to this activity, which passes them on to shareHelper.
        javaInterface = new JavaInterface(this, webView);
        shareHelper = new WebViewShareHelper(this);
        javaInterface.setShareListener(this);
        webView.addJavascriptInterface(javaInterface, "interface");
    }

    /** Shares the page itself, its title and link (a type of 0 or less lets the user pick). */
    @Override
    public void shareWithType(int type) {
        // Shares whatever the title bar shows, with the app name as the content and pageUrl as the
        // link. pageUrl is the URL given at start, not the page reached later by following links.
        shareHelper.shareWithShareData(type, titleView.getText().toString(), getString(R.string.app_name), null,
                pageUrl, null);
    }

    @Override
    public void shareWithShareData(int type, String title, String content, String icon, String url, String statistic) {
        shareHelper.shareWithShareData(type, title, content, icon, url, statistic);
    }

    protected void loadInitialUrl() {
        // Does nothing when the URL is empty or when webView has not been looked up yet.
        if (!TextUtils.isEmpty(pageUrl) && webView != null) {
            webView.loadUrl(pageUrl);
        }
    }

    protected void onPageLoadStart(String url) {
    }

    protected void onPageLoadFinished(String url) {
    }

    /** Back in front (e.g. from an app the page opened): the loading dialog shown meanwhile goes. */
    protected void onResumeCheck() {
        hideLoadingDialog();
    }

    public void showLoadingDialog(int textId) {
        // Dismisses any earlier dialog first, so only one is shown at a time.
        hideLoadingDialog();
        loadingDialog = new LoadingDialog(this).setMessage(getString(textId)).setCancelable(true);
        loadingDialog.show();
    }

    public void hideLoadingDialog() {
        // Cleared after dismiss, so a second call does nothing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    protected void closePage() {
        // Both the back view and a back press with no web history close the page through here, so
        // subclasses can override it.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onPause() {
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Walks back through the WebView's history before leaving the page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            closePage();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog goes and the bridge is released before the WebView is taken out of its parent
        // and destroyed, and all of this happens before the activity finishes its own teardown.
        hideLoadingDialog();
        javaInterface.destory();
        ((ViewGroup) webView.getParent()).removeView(webView);
        webView.destroy();
        super.onDestroy();
    }
}
