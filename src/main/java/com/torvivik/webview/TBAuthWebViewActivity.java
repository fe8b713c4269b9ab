/*
 * Extends WebViewActivity through its hooks: onReadIntent keeps the caller's source, and
 * onPageLoadFinished adds the script after each load, reloads included. The reported flag allows
 * at most one TBAuthResultEvent for each instance. The URL comes from SharedPrefs when the page
 * starts, so an empty stored URL means loadInitialUrl loads nothing.
 */
package com.torvivik.webview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.torvivik.alibc.TBAuthResultEvent;
import com.torvivik.common.SharedPrefs;
import com.torvivik.util.EventBusUtil;

/**
 * The Taobao authorisation page (the config's tbAuthUrl). When it has loaded, the config's script (tbAuthJs) is
 * added to it; through the JS bridge the page reports the authorisation code (tbAuthSuccess), which goes out as
 * a TBAuthResultEvent with the source that opened the page, or a failure (tbAuthFailure), after which the page
 * reloads once the Taobao app is installed. Leaving without a code reports an empty one.
 */
public class TBAuthWebViewActivity extends WebViewActivity {
    private static final String KEY_SOURCE = "tb_auth_source";
    private static final String TAOBAO_PACKAGE = "com.taobao.taobao";

    /**
     * Taken from the intent (0 when absent) and put into the event so the receiver can tell which
     * caller asked.
     */
    private int source;
    /**
     * Set by the first report, so later reports are dropped.
     */
    private boolean reported;
    /**
     * Stays null until registerInstallReceiver; onDestroy unregisters it only if it was set.
     */
    private BroadcastReceiver installReceiver;

    public static void start(Context context, int source) {
        Intent intent = new Intent(context, TBAuthWebViewActivity.class);
        intent.putExtra(KEY_URL, SharedPrefs.getString("key_tbauth_h5_url"));
        intent.putExtra(KEY_SOURCE, source);
        // Needed because start may be called with a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onReadIntent(Intent intent) {
        // Runs in onCreate before the views are set up, so source is ready before any page loads.
        source = intent.getIntExtra(KEY_SOURCE, 0);
    }

    @Override
    protected void onPageLoadFinished(String url) {
        String js = SharedPrefs.getString("key_tbauth_js_url");
        // No stored script means nothing is added; the page still works without it.
        if (!TextUtils.isEmpty(js)) {
            webView.loadUrl("javascript:(function(){var s=document.createElement('script');s.src='" + js
                    + "';document.body.appendChild(s);})()");
        }
    }

    /** The page's answer: the authorisation code. */
    public void onAuthSuccess(String param) {
        // Reports before closing, so the report(null) in onDestroy finds reported set and sends
        // nothing more.
        report(param);
        closePage();
    }

    public void registerInstallReceiver() {
        // Repeated calls register only one receiver.
        if (installReceiver != null) {
            return;
        }
        installReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A package-added intent carries "package:<name>", so the scheme-specific part is
                // the installed package's name.
                if (intent.getData() != null && TAOBAO_PACKAGE.equals(intent.getData().getSchemeSpecificPart())) {
                    loadInitialUrl();
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Without the data scheme, the filter would match only intents with no data, and package
        // broadcasts would never arrive.
        filter.addDataScheme("package");
        registerReceiver(installReceiver, filter);
    }

    private void report(String code) {
        if (!reported) {
            reported = true;
            EventBusUtil.postEvent(new TBAuthResultEvent(code, source));
        }
    }

    @Override
    protected void onDestroy() {
        if (installReceiver != null) {
            unregisterReceiver(installReceiver);
        }
        // Sends a null code only if no code was reported earlier, for example when the user leaves
        // with back.
        report(null);
        super.onDestroy();
    }
}
